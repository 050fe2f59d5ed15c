/*
 * Receives taps and long presses with window-relative x and y coordinates.
 */
package app.reader;

import android.view.View;

public interface TapListener {
  void onClick(View view, int x, int y);

  void onLongPress(View view, int x, int y);
}
