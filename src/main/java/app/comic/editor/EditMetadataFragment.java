/*
 * Shows the advanced metadata form inside a ComicEditorNewActivity and ties it to that activity's
 * single ComicInfo object. The embedded EditComicFragment and the button actions all work on that
 * same object. Changes made outside the form, such as auto-fill or clear, appear only after
 * refreshSubFragments rebinds the child sections. The order is onAttach, which captures the
 * activity, then onViewCreated, which needs it.
 */
package app.comic.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;

/**
 * Hosts the metadata editor screen. It wires the action buttons and embeds a EditComicFragment
 * that edits the activity's ComicInfo.
 */
public class EditMetadataFragment extends Fragment {
    /**
     * This is set only in onAttach, and only when the host is a ComicEditorNewActivity.
     * onViewCreated reads it without a null check, so that host is required.
     */
    public ComicEditorNewActivity activity;
    /**
     * Created in onViewCreated and null before then, which refreshSubFragments tolerates.
     */
    public EditComicFragment advancedFragment;
    public View rootView;

    /** Focuses and clicks the child view with the given id, if it exists. */
    public static void clickChild(View view, int i) {
        View viewById;
        if (view == null || (viewById = view.findViewById(i)) == null) {
            return;
        }
        viewById.requestFocus();
        viewById.performClick();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves activity null and the loading view untouched.
        if (context instanceof ComicEditorNewActivity) {
            ComicEditorNewActivity comicEditorNewActivity = (ComicEditorNewActivity) context;
            this.activity = comicEditorNewActivity;
            View view = comicEditorNewActivity.loadingView;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_edit_metadata_advanced, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.rootView = view;
        view.findViewById(R.id.close_save_btn).setOnClickListener(new MetadataActionListener(this, 0));
        this.advancedFragment = new EditComicFragment();
        // Passes the activity's ComicInfo reference itself, so edits in the form write straight
        // into the object the activity holds.
        this.advancedFragment.metadata = this.activity.comicMetadata;
        this.advancedFragment.enabled = true;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace drops any fragment already in the container. commit only schedules the
        // transaction, so the child's views do not exist yet when this method returns.
        fragmentTransaction.replace(R.id.metadata_fragment_container, this.advancedFragment, null);
        fragmentTransaction.commit();
        // Action codes 1 to 4 go to the auto-detect, clear, search and web buttons, in that order.
        // Code 0 was given to the close button above.
        this.rootView.findViewById(R.id.btn_auto).setOnClickListener(new MetadataActionListener(this, 1));
        this.rootView.findViewById(R.id.btn_clear).setOnClickListener(new MetadataActionListener(this, 2));
        this.rootView.findViewById(R.id.btn_vine_api).setOnClickListener(new MetadataActionListener(this, 3));
        this.rootView.findViewById(R.id.btn_web).setOnClickListener(new MetadataActionListener(this, 4));
    }

    /**
     * Rebinds each child section that exists, so the form shows the current metadata after code
     * outside the form has changed it. Sections not yet created are skipped.
     */
    public final void refreshSubFragments() {
        EditComicFragment metadataEditFragment = this.advancedFragment;
        if (metadataEditFragment != null) {
            EditComicFragment.StoryFragment storyFragment = metadataEditFragment.storyFragment;
            if (storyFragment != null) {
                storyFragment.bindFields();
            }
            EditComicFragment.PublishFragment publishFragment = metadataEditFragment.publishFragment;
            if (publishFragment != null) {
                publishFragment.bindFields();
            }
            EditComicFragment.AuthorsFragment authorsFragment = metadataEditFragment.authorsFragment;
            if (authorsFragment != null) {
                authorsFragment.bindFields();
            }
            EditComicFragment.NotesFragment notesFragment = metadataEditFragment.notesFragment;
            if (notesFragment != null) {
                notesFragment.bindFields();
            }
        }
    }
}
