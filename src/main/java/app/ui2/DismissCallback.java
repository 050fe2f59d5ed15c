/*
 * One-method callback asking its receiver to dismiss, immediately or not.
 */
package app.ui2;

public interface DismissCallback {
   void requestDismiss(boolean immediate);
}
