/*
 * Hosts a four-page metadata editor for one comic. A ViewPager2 shows series, authors, publishing
 * and notes pages, and each page is a nested fragment that binds its widgets to one shared
 * ComicInfo object. onAttach captures the host activity. onViewCreated picks or creates the
 * ComicInfo, builds the pages once and wires the tab buttons. onResume hands the current ComicInfo
 * to every page again. The field objects that each page creates in bindFields write edits straight
 * into that shared object.
 */
package app.comic.editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.comicinfo.ComicInfoTables;
import app.comicinfo2.ComicInfo;
import app.metadata.util.ConnectionType;
import app.reader.ActionClickListener;
import app.util.PathUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.views.viewpager2.adapter.PageChangeCallback;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fragmento com o editor de metadados de um quadrinho, dividido em páginas
 * de série, autores, publicação e notas.
 */
public class EditComicFragment extends Fragment {

    /**
     * Root view, set in onViewCreated; updateTabs looks the tab buttons up in it, so updateTabs
     * cannot run before the view exists.
     */
    public View rootView;
    /**
     * The ComicInfo that every page edits; it may be assigned before the view is built, otherwise
     * onViewCreated fills it.
     */
    public ComicInfo metadata = null;
    public ViewPager2 viewPager;
    /**
     * Set in onAttach only when the context is a ComicEditorNewActivity; it stays null otherwise.
     */
    public ComicEditorNewActivity activity;

    /**
     * Copied into each page only when that page is first built; changing it later does not reach
     * pages that already exist.
     */
    public boolean enabled = true;

    /**
     * Always true, so every page that has an editable flag is built with it on.
     */
    public final boolean allowEditExternalGenresAndTeams = true;
    /**
     * Pages live in fields so that a recreated view reuses the same page objects instead of
     * building new ones.
     */
    public StoryFragment storyFragment;
    public PublishFragment publishFragment;
    public AuthorsFragment authorsFragment;
    public NotesFragment notesFragment;

    public EditComicFragment() {
        super();
    }

    @NonNull
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_editor_basic_data, container, false);
    }

    @Override
    public final void onResume() {
        // Passes the current metadata reference to each page that exists and skips pages that are
        // still null. Only the reference changes: bindFields is not run again, so the widgets keep
        // the values they were first bound with.
        if (storyFragment != null) storyFragment.metadata = metadata;
        if (publishFragment != null) publishFragment.metadata = metadata;
        if (authorsFragment != null) authorsFragment.metadata = metadata;
        if (notesFragment != null) notesFragment.metadata = metadata;
        super.onResume();
    }

    /**
     * Intentionally saves nothing.
     */
    @Override
    public final void onSaveInstanceState(@NonNull Bundle outstate) {
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.rootView = view;
        // Resolution order: keep metadata if it is already set, else take the activity's
        // comicMetadata, else create an empty ComicInfo. If the activity exists but holds null,
        // metadata stays null, and each page's bindFields then binds nothing.
        if (metadata == null && activity != null)
            metadata = activity.comicMetadata;
        else if (metadata == null) {
            // The new object is also stored on the activity, so the activity and this fragment
            // share one instance.
            ComicInfo created = metadata = new ComicInfo();
            if (activity != null)
                activity.comicMetadata = created;
        }

        viewPager = (ViewPager2) this.rootView.findViewById((R.id.metadata_view_pager));
        // A limit of 4 exceeds the other three pages, so all four pages stay created while the
        // user swipes between them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setClipToOutline(true);
        // Each page is built only once. Its int constructor leaves the flags false, so they are
        // set here before the page is shown.
        if (storyFragment == null) {
            StoryFragment fragment = new StoryFragment(0);
            fragment.metadata = metadata;
            fragment.enabled = enabled;
            fragment.editable = allowEditExternalGenresAndTeams;
            storyFragment = fragment;
        }

        if (publishFragment == null) {
            PublishFragment fragment = new PublishFragment(0);
            fragment.metadata = metadata;
            fragment.enabled = enabled;
            fragment.editable = allowEditExternalGenresAndTeams;
            publishFragment = fragment;
        }

        if (authorsFragment == null) {
            AuthorsFragment fragment = new AuthorsFragment(0);
            fragment.metadata = metadata;
            fragment.enabled = enabled;
            fragment.editable = allowEditExternalGenresAndTeams;
            authorsFragment = fragment;
        }

        // The notes page has no editable flag and receives only enabled.
        if (notesFragment == null) {
            NotesFragment fragment = new NotesFragment(0);
            fragment.metadata = metadata;
            fragment.enabled = enabled;
            notesFragment = fragment;
        }
        // A fresh adapter is filled on every view creation. The page order here (story, authors,
        // publish, notes) differs from the field order above, and it must match the button order
        // below, because updateTabs checks button i when page i is current.
        TocPagerAdapter adapter = new TocPagerAdapter(activity);
        ArrayList pages = adapter.pages;
        pages.add(storyFragment);
        pages.add(authorsFragment);
        pages.add(publishFragment);
        pages.add(notesFragment);
        viewPager.setAdapter(adapter);
        // Index i in this array pairs button i with page i of the adapter.
        int[] buttons = {R.id.tab_series, R.id.tab_authors, R.id.tab_publishing, R.id.tab_notes};

        for (int i = 0; i < buttons.length; i++) {
            MaterialButton btn = rootView.findViewById(buttons[i]);
            btn.setOnClickListener(new PageTabClickListener(this, i));
        }
        PageChangeCallback callback = new PageChangeCallback(1, this);
        viewPager.registerOnPageChangeCallback(callback);
        // The pager always opens on the series page, since no position is saved.
        viewPager.setCurrentItem(0);
    }

    /**
     * Checks only the button whose index equals the pager's current item and unchecks the rest;
     * for example, current item 2 checks tab_publishing alone. It needs both rootView and
     * viewPager, so it works only after onViewCreated.
     */
    public final void updateTabs() {
        int index = viewPager.getCurrentItem();
        int[] buttons = {R.id.tab_series, R.id.tab_authors, R.id.tab_publishing, R.id.tab_notes};
        for (int i = 0; i < buttons.length; i++) {
            MaterialButton btn = rootView.findViewById(buttons[i]);
            btn.setChecked(index == i);
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // For any other context type, activity stays null, and onViewCreated then creates a fresh
        // ComicInfo that no activity holds.
        if (context instanceof ComicEditorNewActivity)
            activity = (ComicEditorNewActivity) context;
    }

    /**
     * Series page: bindFields binds fifteen widgets to the ComicInfo handed in by the parent.
     */
    public static class StoryFragment extends Fragment {
        public ComicInfo metadata;
        public boolean enabled;
        public boolean editable;
        /**
         * Root view of the page, stored in onViewCreated.
         */
        public View View;

        /**
         * The no-argument constructor turns both flags on; the fragment framework uses this
         * constructor when it recreates the page by itself.
         */
        public StoryFragment() {
            enabled = true;
            editable = true;
        }

        // Leaves the flags unset; the caller fills them in.
        public StoryFragment(int i) {
        }

        @NonNull
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_edit_metadata_advanced_story, container, false);
        }

        @Override
        public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            // Stored before bindFields runs, because bindFields reads it.
            this.View = view;
            bindFields();
        }

        /**
         * Reads the flags and metadata at call time. With no metadata it returns before touching
         * any widget, leaving the layout's defaults. It falls back to getView() when no root view
         * was stored yet. Each field object is created and then dropped, so all of its work
         * happens in its constructor.
         */
        public final void bindFields() {
            boolean e = this.enabled;
            if (this.View == null) {
                this.View = getView();
            }
            View view = this.View;
            ComicInfo info = this.metadata;
            if (info == null) {
                return;
            }
            new SeriesField(this, view, e, info.getSeries());
            new VolumeField(this, view, e, info.getVolume());
            new NumberField(this, view, e, info.getNumber());
            new CountField(this, view, e, info.getCount());
            new StoryTitleField(this, view, e, info.getTitle());
            new NotesSummaryField(this, view, e, info.getSummary());
            new StorylineField(this, view, e, info.getAlternateSeries());
            new StoryNumberField(this, view, e, info.getAlternateNumber());
            new StoryCountField(this, view, e, info.getAlternateCount());
            new StoryArcField(this, view, e, info.getStoryArc());
            new StoryGroupField(this, view, e, info.getSeriesGroup());
            // List-type values (characters, teams, locations) also receive editable; the
            // single-value fields get only enabled.
            new CharactersField(this, view, this.enabled, editable, info.getCharacters());
            new MainCharacterField(this, view, e, info.getMainCharacterOrTeam());
            new TeamsField(this, view, this.enabled, editable, info.getTeams());
            new LocationsField(this, view, this.enabled, editable, info.getLocations());
        }
    }

    /**
     * Publishing page: besides its text fields, it fills the language label and three spinners
     * from ComicInfo, then attaches listeners that write selections back.
     */
    public static class PublishFragment extends Fragment {
        public ComicInfo metadata;
        public boolean enabled;
        public boolean editable;
        public View View;

        public PublishFragment() {
            enabled = true;
            editable = true;
        }

        // Leaves the flags unset; the caller fills them in.
        public PublishFragment(int i) {
        }

        @NonNull
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_edit_metadata_advanced_publish, container, false);
        }

        @Override
        public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            this.View = view;
            bindFields();
        }

        public final void bindFields() {
            boolean e = this.enabled;
            if (this.View == null) {
                this.View = getView();
            }
            View view = this.View;
            ComicInfo info = this.metadata;
            if (info == null) {
                return;
            }

            new PublishingYearField(this, view, e, info.getYear());
            new PublishingMonthWatcher(this, view, e, info.getMonth());
            new PublishingDayWatcher(this, view, e, info.getDay());
            new PublisherWatcher(this, view, e, info.getPublisher());
            new ImprintWatcher(this, view, e, info.getImprint());
            new FormatWatcher(this, view, e, info.getFormat());
            new GenreWatcher(this, view, this.enabled, editable, info.getGenre());

            // Tapping the language row goes to ActionClickListener with mode 2 and this page; the
            // label below only displays the current value.
            view.findViewById(R.id.edit_comic_language).setOnClickListener(new ActionClickListener(2, this));

            TextView label = view.findViewById(R.id.edit_comic_language_value);
            if (label != null) {
                // findLanguageCode yields a string resource id, or 0 for an unknown code; on 0 the
                // label keeps whatever the layout gave it.
                if (info.getLanguageIso() != null) {
                    int name = ComicInfoTables.findLanguageCode(info.getLanguageIso());
                    if (name != 0) {
                        label.setVisibility(View.VISIBLE);
                        label.setText(name);
                    }
                } else {
                    label.setVisibility(View.VISIBLE);
                    label.setText(R.string.not_set);
                }
            }

            Spinner ratings = view.findViewById(R.id.age_ratings);
            StatusSpinnerAdapter adapter = new StatusSpinnerAdapter(view.getContext(), Arrays.asList(getResources().getStringArray(R.array.new_age_ratings)), 0);
            ratings.setAdapter(adapter);
            ratings.setEnabled(e);
            String[] datas = getResources().getStringArray(R.array.new_age_ratings_values);
            // An age rating of 1 skips the lookup and leaves the spinner on its first entry. Any
            // other rating is turned into a string and matched against the values array, whose
            // positions line up with the labels array; if nothing matches, the spinner also stays
            // on position 0.
            if (info.getAgeRating() != 1) {
                String rating = PathUtils.ageRatingToString(info.getAgeRating());
                for (int i = 0; i < datas.length; i++)
                    if (rating.equals(datas[i])) {
                        ratings.setSelection(i);
                        break;
                    }
            }

            ratings.setOnItemSelectedListener(new ArraySpinnerListener(this, datas));

            int selection;
            // Maps the parsed manga code to a spinner position. Codes 0, 1 and 2 map to
            // themselves, 4 maps to position 3, 3 maps to position 4, and any other code maps to
            // 0; for example, a code of 4 selects the fourth entry of manga_entries.
            int option = ConnectionType.parseCode(info.getManga());
            switch (option) {
                case 0:
                default:
                    selection = 0;
                    break;
                case 1:
                    selection = 1;
                    break;
                case 2:
                    selection = 2;
                    break;
                case 4:
                    selection = 3;
                    break;
                case 3:
                    selection = 4;
                    break;
            }
            StatusSpinnerAdapter manga;
            Spinner spinner = (Spinner) view.findViewById(R.id.manga_selector);
            spinner.setEnabled(e);
            manga = new StatusSpinnerAdapter(view.getContext(), Arrays.asList(getResources().getStringArray(R.array.manga_entries)), 0);
            spinner.setAdapter(manga);
            spinner.setSelection(selection);
            spinner.setOnItemSelectedListener(new ReadingDirectionListener(this));

            // Black-and-white codes 1 to 3 select the same position, and anything else selects 0.
            // FormatSelectionListener writes the position plus one back, so choosing position 2
            // stores 3.
            option = ConnectionType.parseCode(info.getBlackAndWhite());
            switch (option) {
                case 1:
                    selection = 1;
                    break;
                case 2:
                    selection = 2;
                    break;
                case 3:
                    selection = 3;
                    break;
                default:
                    selection = 0;
                    break;
            }

            Spinner bw = (Spinner) view.findViewById(R.id.black_and_white_selector);
            bw.setEnabled(e);
            StatusSpinnerAdapter bwa = new StatusSpinnerAdapter(view.getContext(), Arrays.asList(getResources().getStringArray(R.array.bw_options_entries)), 0);
            bw.setAdapter(bwa);
            bw.setSelection(selection);
            bw.setOnItemSelectedListener(new FormatSelectionListener(this));
        }
    }

    /**
     * Authors page: seven creator roles, each bound with both enabled and editable.
     */
    public static class AuthorsFragment extends Fragment {
        public ComicInfo metadata;
        public boolean enabled;
        public boolean editable;
        public View View;

        public AuthorsFragment() {
            enabled = true;
            editable = true;
        }

        // Leaves the flags unset; the caller fills them in.
        public AuthorsFragment(int i) {
        }

        @NonNull
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_edit_metadata_advanced_authors, container, false);
        }

        @Override
        public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            this.View = view;
            bindFields();
        }

        public final void bindFields() {
            boolean e = this.enabled;
            if (this.View == null) {
                this.View = getView();
            }
            View view = this.View;
            ComicInfo info = this.metadata;
            if (info == null) {
                return;
            }

            new WriterField(this, view, e, editable, info.getWriter());
            new PencillerField(this, view, e, editable, info.getPenciller());
            new InkerField(this, view, e, editable, info.getInker());
            new ColoristField(this, view, e, editable, info.getColorist());
            new LettererField(this, view, e, editable, info.getLetterer());
            new CoverField(this, view, e, editable, info.getCoverArtist());
            new EditorField(this, view, e, editable, info.getEditor());
        }
    }

    /**
     * Notes page: four plain text fields, so it carries only the enabled flag.
     */
    public static class NotesFragment extends Fragment {
        public ComicInfo metadata;
        public boolean enabled;
        public View View;

        public NotesFragment() {
            enabled = true;
        }

        // Leaves the flag unset; the caller fills it in.
        public NotesFragment(int i) {
        }

        @NonNull
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_edit_metadata_advanced_notes, container, false);
        }

        @Override
        public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            this.View = view;
            bindFields();
        }

        public final void bindFields() {
            boolean e = this.enabled;
            if (this.View == null) {
                this.View = getView();
            }
            View view = this.View;
            ComicInfo info = this.metadata;
            if (info == null) {
                return;
            }
            new NotesTextField(this, view, e, info.getNotes());
            new NotesScanField(this, view, e, info.getScanInformation());
            new NotesReviewField(this, view, e, info.getReview());
            new NotesWebField(this, view, e, info.getWeb());
        }
    }

}
