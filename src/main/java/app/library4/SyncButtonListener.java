/*
 * Click handler for the three sync buttons that maps its action to a sync mode: 0 to 3, 1 to 2,
 * anything else to 1.
 */
package app.library4;

import android.view.View;

public final class SyncButtonListener implements View.OnClickListener {
	public final SyncDialog owner;
	public final View view;
	public final int action;

	public SyncButtonListener(SyncDialog owner, View view, int action) {
		this.action = action;
		this.owner = owner;
		// The root view captured here, rather than the clicked view, is needed because startSync
		// looks up the setup and executing panels in the whole layout.
		this.view = view;
	}

	@Override
	public final void onClick(View v) {
		switch (action) {
			case 0: owner.startSync(view, 3); break;
			case 1: owner.startSync(view, 2); break;
			default: owner.startSync(view, 1); break;
		}
	}
}
