package app.dialogs;

import androidx.fragment.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;

import app.reader.DataHolder;
import app.ui2.BaseDialogFragment;

/**
 * Loading dialog that runs its task on a background thread once started.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
	
	public static LoadingDialogFragment newInstance() {
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
		return fragment;
	}
	
	public int titleResId;
	public DataHolder task;
	private boolean started;
	
	@Override
	public final boolean isFixedSize() {
		return true;
	}
	
	@Override
	public final void onCreateContent(LayoutInflater inflater, ViewGroup root) {
		inflater.inflate(R.layout.fragment_loading_dialog,root, true);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.dialog_content).setClipToOutline(true);
		// A value of 0 keeps the title from the layout.
		if(titleResId != 0) {
			((TextView)view.findViewById(R.id.dialog_title)).setText(titleResId);
		}
	}
	
	/**
	 * Must be called before onStart() runs, because onStart() reads task there. A null task starts no thread.
	 */
	public final void configure(int titleResId, DataHolder task) {
		this.titleResId = titleResId;
		this.task = task;
		setCancelable(false);
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// Only the first call starts the thread; later calls leave the running task alone.
		if (task != null) {
			if (!started) {
				started = true;
				new Thread(new BackgroundTask(0, task)).start();
			}
		} else {
			dismiss();
		}
	}
}
