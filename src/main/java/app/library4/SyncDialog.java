/*
 * Dialog fragment that hosts a library sync: it offers setup buttons, then shows progress while a
 * LibraryUpdateTask runs. Its initial mode travels in the arguments and in saved state.
 * onViewCreated wires the buttons and decides from that mode whether to start at once. startSync
 * hides the setup panel, starts the worker and keeps it in syncWorker. The worker reports back
 * through ProgressThread, which writes into the public view fields. Dismissing the dialog sets the
 * worker's cancelled flag and releases the orientation lock.
 */
package app.library4;

import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.dialogs.ThemedDialog;
import app.dialogs.ClickDispatcher;
import app.ui2.BaseDialogFragment;

public class SyncDialog extends BaseDialogFragment {
	public TextView fileProgressText;
	public MaterialButton syncActionButton;
	public LinearProgressIndicator progressBar;
	public LibraryUpdateTask syncWorker;
	public TextView totalFilesText;
	public TextView mainProgressText;
	/**
	 * Initial display mode; stays 1 when no arguments or saved state supply one.
	 */
	public int mode = 1;

	/**
	 * The style set here is what getTheme returns later in onCreateDialog.
	 */
	public static SyncDialog newInstance(int mode) {
		SyncDialog result = new SyncDialog();
		result.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
		Bundle args = new Bundle();
		args.putInt("INIT_MODE", mode);
		result.setArguments(args);
		return result;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
			mode = args.getInt("INIT_MODE");
		Bundle savedState = savedInstanceState;
		// Saved state is read after the arguments, so on recreation the saved mode wins.
		if (savedState != null)
			mode = savedState.getInt("INIT_MODE");
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		outState.putInt("INIT_MODE", mode);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		progressBar = v.findViewById(R.id.main_progress_bar);
		mainProgressText = v.findViewById(R.id.main_progress_text);
		fileProgressText = v.findViewById(R.id.process_file_progress_text);
		totalFilesText = v.findViewById(R.id.total_files_process);
		MaterialButton button = v.findViewById(R.id.btn_current_sync_action);
		button.setOnClickListener(new ClickDispatcher(5, this));
		syncActionButton = button;
		v.findViewById(R.id.execute_maintenance).setOnClickListener(new SyncButtonListener(this, v, 0));
		v.findViewById(R.id.execute_sync).setOnClickListener(new SyncButtonListener(this, v, 1));
		v.findViewById(R.id.sync_full).setOnClickListener(new SyncButtonListener(this, v, 2));
		// This display mode is not the sync mode: mode 3 starts a sync in mode 1. Mode 1
		// auto-starts only when the preference is set. Mode 2 hides the bottom and full-sync
		// buttons and waits for a click.
		int mode = this.mode;
		if (mode == 1) {
			if (KuroReaderApp.getInstance().prefs.getBooleanPreference("sync_library_disable_dialog", false))
				startSync(v, 1);
		} else if (mode == 3) {
			startSync(v, 1);
		} else if (mode == 2) {
			v.findViewById(R.id.sync_bottom_buttons).setVisibility(View.GONE);
			v.findViewById(R.id.sync_full).setVisibility(View.GONE);
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		return new ThemedDialog(requireContext(), getTheme());
	}

	@Override
	public final boolean isFixedSize() {
		return true;
	}

	@Override
	public final void onCreateContent(LayoutInflater inflater, ViewGroup container) {
		inflater.inflate(R.layout.fragment_library_update_settings, container, true);
	}

	/**
	 * mode is passed unchanged to LibraryUpdateTask; the view field lookups in StatusUpdateTask
	 * and ProgressUpdateTask assume onViewCreated has already run.
	 */
	public final void startSync(View v, int mode) {
		// lock the screen orientation while the sync runs
		if (getActivity() != null)
			getActivity().setRequestedOrientation(14);
		// The dialog can no longer be dismissed by back or outside taps once work begins.
		setCancelable(false);
		v.findViewById(R.id.sync_setup).setVisibility(View.GONE);
		v.findViewById(R.id.sync_executing).setVisibility(View.VISIBLE);
		// The worker receives the application context, not the activity context.
		LibraryUpdateTask worker = new LibraryUpdateTask(this, v.getContext().getApplicationContext(), mode);
		// Storing the worker lets onDismiss signal it later.
		syncWorker = worker;
		worker.start();
		KuroReaderApp app = KuroReaderApp.getInstance();
		if (!app.busy)
			app.busy = true;
	}

	@Override
	public final void onDismiss(DialogInterface dlgInterface) {
		super.onDismiss(dlgInterface);
		LibraryUpdateTask worker = syncWorker;
		// Cancellation only sets a flag; the thread is not interrupted and must check the flag
		// itself.
		if (worker != null)
			worker.cancelled = true;
		if (getActivity() != null)
			getActivity().setRequestedOrientation(-1);
	}
}
