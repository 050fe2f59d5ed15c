/*
 * Callback given a view; returns whether it handled advancing a page.
 */
package app.accessibility;

import android.view.View;

public interface PageAdvanceListener {
   boolean advancePage(View view);
}
