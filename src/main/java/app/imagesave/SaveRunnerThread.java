package app.imagesave;

import androidx.fragment.app.Fragment;

/**
 * Hands resultCode to the UI thread through SaveResultRunnable. When getActivity() returns null the result
 * is dropped and nothing is shown.
 */
public final class SaveRunnerThread extends Thread
{
		public final boolean showUi;
		public final SaveImagePlugin.SaveImageDialog owner;
		public final int resultCode;

		public SaveRunnerThread(SaveImagePlugin.SaveImageDialog sid, int resultCode, boolean showUi)
		{
			super();
			this.owner = sid;
			this.resultCode = resultCode;
			this.showUi = showUi;
		}

		@Override
		public final void run()
		{
			Fragment fragment = this.owner;
			if (fragment.getActivity() != null) {
				fragment.getActivity().runOnUiThread(new SaveResultRunnable(this, resultCode, showUi));
			}
		}
}
