/*
 * Full-screen dialog that previews a ComicInfo before it is applied. The caller assigns metadata
 * before the fragment is created, and onCreate dismisses the dialog when it is still null.
 * onViewCreated embeds a disabled EditComicFragment over that same object, fills the mode spinner
 * and wires the cancel and apply buttons. onCreateDialog builds a window with transparent,
 * undimmed system bars, and onStart and onConfigurationChanged re-apply the app's status bar
 * preference. The spinner's own selection listener is created in mode 0, which does nothing when a
 * selection is made.
 */
package app.comic.editor;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import compat.WindowApi29;

import app.comicinfo2.ComicInfo;
import app.multimode.DispatchingCallbacks;
import app.reader.ActionClickListener;
import app.reader.ActionClickListener2;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import java.util.Arrays;
import java.util.List;

public class ApplyMetadataDialog extends DialogFragment {
    /**
     * Must be assigned before the fragment's onCreate runs. It is a plain field, not kept in
     * arguments or saved state, so a fragment recreated by the system starts with null here and
     * dismisses itself.
     */
    public ComicInfo metadata;

    @Override
    public final void onCreate(Bundle savedInstanceView) {
        super.onCreate(savedInstanceView);
        // Nothing to apply without metadata
        if (metadata == null) {
            dismiss();
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceView) {
        // Inflated without attaching to container. The root of this layout must be a
        // PredictiveFrameLayout, because onViewCreated casts the returned view to that type.
        return inflater.inflate(R.layout.dialog_apply_metadata, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (getDialog() != null) {
            KuroReaderApp.getInstance().prefs.applyStatusBarVisibility(getDialog());
        }
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Runs after super.onStart, which shows the dialog, so the shown window is
                // stretched to fill the screen in both directions instead of keeping the theme's
                // dialog size.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Any other root type fails here with ClassCastException.
        PredictiveFrameLayout dialogView = (PredictiveFrameLayout) view;
        dialogView.setDismissListener(new DispatchingCallbacks(6, this));
        ReaderUtils.applyInsets(dialogView.getChildAt(0), null, InterpolatorFactory.create(), true);

        // Kept in the applyView field. Both buttons are looked up inside it, so they must belong
        // to the apply_fragment subtree.
        applyView = view.findViewById(R.id.apply_fragment);
        applyView.findViewById(R.id.cancel_apply).setOnClickListener(new ActionClickListener(1, this));

        view.findViewById(R.id.loading_fragment_view);

        View bottomLayout = view.findViewById(R.id.bottom_layout);

        // Bottom bar height is 80 dp when gesture navigation is active and 70 dp otherwise,
        // converted to pixels for the current activity.
        int heightPixels = Utils.dpToPixelsFor(getActivity(), Utils.isGestureNavigation(getActivity()) ? 80 : 70);

        // The bar may be absent from the layout, so its height changes only when it is found. The
        // params are edited in place before the view is laid out.
        if (bottomLayout != null) {
            ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
            bottomLayoutParams.height = heightPixels;
        }

        // Embed a read-only editor showing the metadata to apply
        EditComicFragment edit = new EditComicFragment();
        // The editor receives the same ComicInfo reference, so both fragments work on one
        // instance.
        edit.metadata = metadata;
        edit.enabled = false;

        FragmentManager manager = this.getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.apply_fragment_container, edit, null);
        // commit only schedules the transaction, so the child fragment is attached after this
        // method returns.
        transaction.commit();

        Spinner applyMode = view.findViewById(R.id.apply_mode);
        List<String> modes = Arrays.asList(getResources().getStringArray(R.array.apply_mode_names));
        SpinnerAdapter applyModeAdapter = new StatusSpinnerAdapter(view.getContext(), modes, 0);
        applyMode.setAdapter(applyModeAdapter);
        // The first mode name is preselected.
        applyMode.setSelection(0);
        // Listener mode 0 returns without acting, so changing the selection stores nothing.
        applyMode.setOnItemSelectedListener(new SyncIntervalSelectionListener(0));

        // The spinner itself is passed rather than a value, so the listener can reach whatever
        // selection is current when the button is tapped.
        applyView.findViewById(R.id.apply_btn).setOnClickListener(new ActionClickListener2(this, 2, applyMode));
    }

    /**
     * Set in onViewCreated and null until the view exists.
     */
    public View applyView;
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with the fragment's theme, so the style returned by getTheme governs this window.
        Dialog dialog = new Dialog(requireContext(), getTheme());
        Window window = dialog.getWindow();
        if (window != null) {
            // Draw behind transparent system bars
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            // Removes the dim layer normally drawn behind dialogs.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.InfoPopup_Animation);
            // The contrast call runs only on API 29 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WindowApi29.configureNavigationBar(window);
            }
        }
        return dialog;
    }
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Each configuration change delivered to this fragment re-applies the app's status bar
        // visibility rule to it.
        KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
    }


}
