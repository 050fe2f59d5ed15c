/*
 * Callbacks from FileManager: numbered events with a payload, and failures to open compressed
 * assets.
 */
package app.files;

public interface FileEventListener {
   void onEvent(int event, Object callbackData);

   void onCompressedArchive();
}
