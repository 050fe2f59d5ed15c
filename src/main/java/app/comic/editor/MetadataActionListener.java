/*
 * Turns a click into work on the owning metadata fragment, using the stored action code. That work
 * is an exit prompt through the activity, a MetadataAutoFillTask in fill or clear mode, a search
 * or key dialog chosen by a saved preference, or a scraping editor dialog. Each dialog fragment is
 * shown on the owner's child fragment manager, so it belongs to that fragment rather than to the
 * activity.
 */
package app.comic.editor;

import androidx.fragment.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.pridatro.SearchFragment;
import app.pridatro.VineApiDialog;
import app.library3.FileNameParser;
import app.ui.ScrapingEditorFragment;
import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

/**
 * One listener class serves all the editor's action buttons. The code passed at construction picks
 * the behaviour: 0 confirms exit, 1 auto-detects, 2 clears, 3 opens the PridaTro search, and any
 * other code opens the web scraping editor.
 */
public final class MetadataActionListener implements View.OnClickListener {
    public final int action;
    public final EditMetadataFragment owner;

    public MetadataActionListener(EditMetadataFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                // owner.activity stays null when the fragment's host is not a
                // ComicEditorNewActivity, and the exit prompt is then skipped.
                ComicEditorNewActivity activity = owner.activity;
                if (activity != null) {
                    activity.confirmExit();
                }
                break;
            case 1:
                // Task mode 0 fills fields from the file name. The same string resource is set as
                // both confirmRes and messageRes.
                MetadataAutoFillTask autoFillTask = new MetadataAutoFillTask(owner, owner.getActivity(), view, 0);
                autoFillTask.confirmRes = R.string.metadata_editor_auto_detect;
                autoFillTask.messageRes = R.string.metadata_editor_auto_detect;
                autoFillTask.iconRes = R.drawable.ic_auto_outline;
                autoFillTask.show();
                break;
            case 2:
                // Task mode 1 resets every field. These settings mirror the auto-detect ones
                // except iconRes.
                MetadataAutoFillTask clearTask = new MetadataAutoFillTask(owner, owner.getActivity(), view, 1);
                clearTask.confirmRes = R.string.clear_all_data;
                clearTask.messageRes = R.string.clear_all_data;
                clearTask.iconRes = -1;
                clearTask.show();
                break;
            case 3:
                SharedPreferences preferences = (SharedPreferences) KuroReaderApp.getInstance().prefs.preferences;
                // A missing or empty "vine_api_key" value skips the search and opens the key
                // dialog below.
                String apiKey = preferences.getString("vine_api_key", null);
                if (apiKey != null && !apiKey.isEmpty()) {
                    String initialQuery = owner.activity.comicMetadata.series;
                    // Series takes priority. The title parsed from the file name, without its
                    // extension, is used only when series is null or empty. If that title is empty
                    // too, the query stays as series was.
                    if (initialQuery == null || initialQuery.isEmpty()) {
                        FileNameParser parser = FileNameParser.parse(Utils.removeExtension(owner.activity.fileHeader.filename));
                        if (parser.title != null && !parser.title.isEmpty()) {
                            initialQuery = parser.title;
                        }
                    }
                    SearchFragment searchFragment = new SearchFragment();
                    searchFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CurrentTheme_DesignDialog);
                    Bundle args = new Bundle();
                    args.putString("initial_query", initialQuery);
                    searchFragment.setArguments(args);
                    searchFragment.show(owner.getChildFragmentManager(), "vine_api_search");
                    // This break stops a successful search launch from falling through to the key
                    // dialog.
                    break;
                }
                VineApiDialog vineDialog = new VineApiDialog();
                vineDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
                vineDialog.show(owner.getChildFragmentManager(), "web_scrapper");
                break;
            default:
                ScrapingEditorFragment scrapingEditorFragment = new ScrapingEditorFragment();
                scrapingEditorFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
                // Hands the editor the owning fragment, which holds the activity, its metadata and
                // refreshSubFragments.
                scrapingEditorFragment.metadataFragment = owner;
                scrapingEditorFragment.show(owner.getChildFragmentManager(), "web_scrapper");
                break;
        }
    }
}
