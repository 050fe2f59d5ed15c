/*
 * A Runnable holding an event code and payload; when run it hands them to onEvent of the owner's
 * context, cast to FileEventListener.
 */
package app.files;

public final class ListenerNotifier implements Runnable {
   public final FileManager owner;
   public final int code;
   public final Object data;

   public ListenerNotifier(FileManager owner, int code, Object data) {
      this.owner = owner;
      this.code = code;
      this.data = data;
   }

   @Override
   public final void run() {
      ((FileEventListener)owner.context).onEvent(code, data);
   }
}
