/*
 * Handles the responses of two follow-up requests made from a search fragment once a volume is
 * chosen. In mode 0 it turns a list of issues into a sorted adapter for the volume's issue list.
 * In any other mode it turns one issue's details into a ComicInfo shown in an embedded editor for
 * applying. Both modes share the same error handling, which reports the failure through the owning
 * SearchFragment and calls its setLoading. The volume given at construction fills gaps in the
 * issue data, and the detail branch stores its editor in owner.helper, which the Back and close
 * handlers later remove.
 */
package app.pridatro;

import androidx.fragment.app.FragmentManager;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.reader.ui.TaskRunner;
import app.background.ActionHandler;
import app.reader.ActionClickListener2;
import app.comicinfo2.ComicInfo;
import app.comic.editor.EditComicFragment;
import net.zendezo.DownloadCallback;
import net.zendezo.HttpStatusException;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScrapeApplyCallback extends DownloadCallback {

    /**
     * 0 handles an issue list for the volume; any other value handles a single issue's details.
     */
    public final int mode;
    public final SearchFragment owner;
    /**
     * The volume picked from the search results. It supplies fallback values for the details and,
     * in mode 0, is passed to the issue rows' click handler and to the posted task.
     */
    public final Volume volume;

    public ScrapeApplyCallback(final SearchFragment searchFragment, final String url, final Volume volume, final int mode) {
        super(url);
        this.mode = mode;
        this.owner = searchFragment;
        this.volume = volume;
    }

    /**
     * Both modes behave the same: the fragment reports the HTTP error, then setLoading(..., false,
     * false) is called, the same call made on every handled outcome in this class.
     */
    @Override
    public final void onHttpError(final HttpStatusException ex) {
        switch (this.mode) {
            case 0: {// Volume issues update
                SearchFragment.handleError(this.owner, ex);
                this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                return;
            }
            default: { // Issue details
                SearchFragment.handleError(this.owner, ex);
                this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                return;
            }
        }
    }

    /**
     * Shows the failure message under the connect-host error title; both modes are identical.
     */
    @Override
    public final void onError(final String message) {
        switch (this.mode) {
            case 0: {// Volume issues update
                app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                        R.string.cloud_error_connect_host, this.owner.getContext(),
                        message);
                this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                return;
            }
            default: { // Issue details
                app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                        R.string.cloud_error_connect_host, this.owner.getContext(),
                        message);
                this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                return;
            }
        }
    }

    /**
     * A ConnectException may carry no message, so a fixed fallback text is shown in that case.
     */
    @Override
    public final void onConnectionError(final ConnectException ex) {
        switch (this.mode) {
            case 0: {// Volume issues update
                app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                        R.string.cloud_error_connect_host, this.owner.getContext(),
                        (ex.getMessage() != null) ? ex.getMessage() : "Unknown error");
                this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                return;
            }
            default: { // Issue details
                app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                        R.string.cloud_error_connect_host, this.owner.getContext(),
                        (ex.getMessage() != null) ? ex.getMessage() : "Unknown error");
                this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
            }
        }
    }

    /**
     * Bytes are decoded with the platform default charset and parsed by the owner. When
     * parseResponse returns null, only setLoading is called and nothing is shown.
     */
    @Override
    public final void onBytesReceived(final byte[] bytes) {
        switch (this.mode) {
            case 0: {// Volume issues update
                final JSONObject responseBody = this.owner
                        .parseResponse(new String(bytes));
                if (responseBody == null) {
                    this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                } else if (responseBody.optInt("number_of_page_results") == 0) {
                    this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                    app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                            R.string.metadata_scrapper_search_results_none, this.owner.getContext(),
                            null);
                } else {
                    // In this mode results must be an array. optJSONArray returns null for a
                    // missing key or an object, and that case is reported as no results.
                    final JSONArray results = responseBody.optJSONArray("results");
                    this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                    if (results == null) {
                        app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                                R.string.metadata_scrapper_search_results_none, this.owner.getContext(),
                                null);
                        return;
                    }
                    final ArrayList<Issue> arrayList = new ArrayList<Issue>();
                    for (int i = 0; i < results.length(); ++i) {
                        // Each element is converted on its own. Any exception, such as a
                        // non-object element failing the cast or the Issue constructor throwing,
                        // is swallowed, so only that element is dropped and the rest still load.
                        try {
                            final JSONObject object = (JSONObject) results.get(i);
                            if (object != null) {
                                arrayList.add(new Issue(object));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // Orders issues by numeric issue number, so 2 comes before 10, with name and
                    // id as tie-breakers (SortComparator mode 0).
                    Collections.sort(arrayList, new SortComparator(0));
                    final ItemAdapter adapter = new ItemAdapter(
                            this.owner.getContext(), arrayList, 0);
                    // Click handling for the issue rows travels in the adapter's tag, carrying the
                    // owner and the chosen volume.
                    adapter.tag = new ActionHandler(this.owner, 4,
                            this.volume);
                    // The adapter is installed by a task posted to the list view, so it runs on
                    // that view's UI thread rather than inside this callback.
                    this.owner.volumeIssuesList.post(new TaskRunner(this.owner,
                            this.volume, adapter, 2));
                }
                return;
            }
            default: { // Issue details: build a ComicInfo and show it for applying
                final JSONObject responseBody = this.owner
                        .parseResponse(new String(bytes));
                if (responseBody != null) {
                    if (responseBody.optInt("number_of_page_results") == 0) {
                        this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                        app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                                R.string.metadata_scrapper_search_results_none, this.owner.getContext(),
                                null);
                    } else {
                        // Unlike mode 0, the detail response carries a single object under
                        // results. An array or a missing value there is reported as no results.
                        final JSONObject issueJson = responseBody.optJSONObject("results");
                        if (issueJson == null) {
                            this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                            app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                                    R.string.metadata_scrapper_search_results_none, this.owner.getContext(),
                                    null);
                            return;
                        }
                        final Issue issue = new Issue(issueJson);
                        final ComicInfo comicInfo = new ComicInfo();
                        // issue.volume must be non-null here, or this line throws
                        // NullPointerException.
                        comicInfo.series = issue.volume.name;
                        final String coverDate = issue.coverDate;
                        int[] result = null;
                        // Parses a "yyyy-MM-dd" cover date after any leading whitespace
                        parseDate:
                        {
                            // The literal text "null" counts as no date, the same as a null
                            // string.
                            if (coverDate != null && !coverDate.equals("null")) {
                                final int length = coverDate.length();
                                int j = 0;
                                // Skips leading whitespace, then requires ten characters with '-'
                                // at offsets 4 and 7 and digits elsewhere. For example, "
                                // 2011-05-04" starts at j = 1 and yields {2011, 5, 4], while
                                // "2011-5-04" is too short and leaves result null. Characters
                                // after the tenth are ignored.
                                while (j < length) {
                                    if (!Character.isWhitespace(coverDate.charAt(j))) {
                                        final int k = j + 10;
                                        if (k > length || coverDate.charAt(j + 4) != '-' || coverDate.charAt(j + 7) != '-') {
                                            result = null;
                                            break parseDate;
                                        }
                                        for (int n = 0; n < 10; ++n) {
                                            final int index = j + n;
                                            if (n != 4 && n != 7 && (index >= length || !Character.isDigit(coverDate.charAt(index)))) {
                                                result = null;
                                                break parseDate;
                                            }
                                        }
                                        final int[] array = new int[3];
                                        final char[] charArray = coverDate.toCharArray();
                                        final String yearText = new String(charArray, j, 4);
                                        final String monthText = new String(charArray, j + 5, 2);
                                        final String dayText = new String(charArray, j + 8, 2);
                                        array[0] = Integer.parseInt(yearText);
                                        array[1] = Integer.parseInt(monthText);
                                        array[2] = Integer.parseInt(dayText);
                                        result = array;
                                        break parseDate;
                                    }
                                    ++j;
                                }
                            }
                            // Reached only for a null or "null" date or an all-whitespace string;
                            // every parse that starts leaves the block by break before this line.
                            result = null;
                        }
                        // Without a parsed date, year, month and day keep whatever ComicInfo
                        // already holds.
                        if (result != null) {
                            comicInfo.year = result[0];
                            comicInfo.month = result[1];
                            comicInfo.day = result[2];
                        }
                        final String issueNumber = issue.issueNumber;
                        // The issue number also fills volume when it parses as a whole integer.
                        // "12" sets 12, while "12.5", "1A" or null throw NumberFormatException and
                        // leave volume unchanged. number always receives the raw text.
                        try {
                            comicInfo.volume = Integer.parseInt(issueNumber);
                        } catch (NumberFormatException ignored) {

                        }
                        comicInfo.number = issueNumber;
                        comicInfo.title = issue.name;
                        comicInfo.summary = issue.description;
                        // Each credit list is joined with ", " in its original order, skipping
                        // null names. For example, names A, null, B give "A, B", and an empty list
                        // gives an empty string.
                        final StringBuilder characters = new StringBuilder();
                        final ArrayList<ItemRef> characterCredits = issue.characterCredits;
                        for (int size = characterCredits.size(), i = 0; i < size; ++i) {
                            final String name = characterCredits.get(i).name;
                            if (name != null) {
                                if (characters.length() > 0) {
                                    characters.append(", ");
                                }
                                characters.append(name);
                            }
                        }
                        comicInfo.characters = characters.toString();
                        final StringBuilder teams = new StringBuilder();
                        final ArrayList<ItemRef> teamCredits = issue.teamCredits;
                        for (int size = teamCredits.size(), i = 0; i < size; ++i) {
                            final String name = teamCredits.get(i).name;
                            if (name != null) {
                                if (teams.length() > 0) {
                                    teams.append(", ");
                                }
                                teams.append(name);
                            }
                        }
                        comicInfo.teams = teams.toString();
                        final StringBuilder locations = new StringBuilder();
                        final ArrayList<Location> locationCredits = issue.locationCredits;
                        for (int size = locationCredits.size(), i = 0; i < size; ++i) {
                            final String name = locationCredits.get(i).name;
                            if (name != null) {
                                if (locations.length() > 0) {
                                    locations.append(", ");
                                }
                                locations.append(name);
                            }
                        }
                        comicInfo.locations = locations.toString();
                        final StringBuilder writers = new StringBuilder();
                        final StringBuilder pencillers = new StringBuilder();
                        final StringBuilder inkers = new StringBuilder();
                        final StringBuilder colorists = new StringBuilder();
                        final StringBuilder letterers = new StringBuilder();
                        final StringBuilder coverArtists = new StringBuilder();
                        final StringBuilder editors = new StringBuilder();
                        // Each person's role text is split on commas, and the name is appended to
                        // every list whose role matches. A split yielding "writer" and "inker"
                        // puts the name in both lists, and any other role is ignored.
                        final ArrayList<PersonCredit> personCredits = issue.personCredits;
                        for (int size = personCredits.size(), i = 0; i < size; ++i) {
                            final PersonCredit personCredit = personCredits.get(i);
                            final String name = personCredit.name;
                            if (name != null) {
                                final ArrayList<String> roles = Utils.splitToList(personCredit.role, ',');
                                for (int roleCount = roles.size(), k = 0; k < roleCount; ++k) {
                                    final String role = roles.get(k);
                                    // Matching is exact and case-sensitive, because a switch on
                                    // String compares with equals.
                                    switch (role) {
                                        case "editor": {
                                            if (editors.length() > 0) {
                                                editors.append(", ");
                                            }
                                            editors.append(name);
                                            break;
                                        }
                                        case "writer": {
                                            if (writers.length() > 0) {
                                                writers.append(", ");
                                            }
                                            writers.append(name);
                                            break;
                                        }
                                        case "colorist": {
                                            if (colorists.length() > 0) {
                                                colorists.append(", ");
                                            }
                                            colorists.append(name);
                                            break;
                                        }
                                        case "cover": {
                                            if (coverArtists.length() > 0) {
                                                coverArtists.append(", ");
                                            }
                                            coverArtists.append(name);
                                            break;
                                        }
                                        case "inker": {
                                            if (inkers.length() > 0) {
                                                inkers.append(", ");
                                            }
                                            inkers.append(name);
                                            break;
                                        }
                                        case "penciler": {
                                            if (pencillers.length() > 0) {
                                                pencillers.append(", ");
                                            }
                                            pencillers.append(name);
                                            break;
                                        }
                                        case "letterer": {
                                            if (letterers.length() > 0) {
                                                letterers.append(", ");
                                            }
                                            letterers.append(name);
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        comicInfo.writer = writers.toString();
                        comicInfo.penciller = pencillers.toString();
                        comicInfo.inker = inkers.toString();
                        comicInfo.colorist = colorists.toString();
                        comicInfo.letterer = letterers.toString();
                        comicInfo.coverArtist = coverArtists.toString();
                        comicInfo.editor = editors.toString();
                        // Records the issue id in the notes text alongside a fixed credit line.
                        comicInfo.notes = "Created with Kuro Reader+ PRO. \nUsing info from the Vine API [Issue ID: " + issue.id + "]";
                        comicInfo.web = issue.siteDetailUrl;
                        // A count of zero or below leaves count as ComicInfo set it.
                        final int countOfIssues = this.volume.countOfIssues;
                        if (countOfIssues > 0) {
                            comicInfo.count = countOfIssues;
                        }
                        // Falls back to the volume's start year only while year still holds -1
                        // after the cover-date step. A start year that is not a positive integer,
                        // such as "0" or "abc", is ignored.
                        if (comicInfo.year == -1) {
                            final String startYear = this.volume.startYear;
                            if (startYear != null) {
                                try {
                                    final int value = Integer.parseInt(startYear);
                                    if (value > 0) {
                                        comicInfo.year = value;
                                    }
                                } catch (NumberFormatException ignored) {

                                }
                            }
                        }
                        // The volume fills summary and title only when the issue left them null;
                        // an empty string from the issue is kept.
                        if (comicInfo.summary == null) {
                            comicInfo.summary = this.volume.description;
                        }
                        if (comicInfo.title == null) {
                            final String volumeName = this.volume.name;
                            if (volumeName != null) {
                                comicInfo.title = volumeName;
                            }
                        }
                        final TextFieldUpdater publisher = this.volume.publisher;
                        if (publisher != null) {
                            comicInfo.publisher = publisher.text;
                        }
                        // The editor is built with enabled set to false and stored in owner.helper
                        // before being added. That field is what the Back handler and the
                        // apply-view close button remove when the panel is hidden.
                        final EditComicFragment helper = new EditComicFragment();
                        helper.metadata = comicInfo;
                        helper.enabled = false;
                        this.owner.helper = helper;
                        final FragmentManager fragmentManager = this.owner.getChildFragmentManager();
                        // Throws NullPointerException if getChildFragmentManager() returned null.
                        Objects.requireNonNull(fragmentManager);
                        final androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.add(R.id.apply_fragment_container, this.owner.helper, null);
                        transaction.commit();
                        // The apply button receives the same ComicInfo instance that the editor
                        // displays, under mode 6 of the listener.
                        this.owner.applyView.findViewById(R.id.apply_btn)
                                .setOnClickListener(new ActionClickListener2(this.owner, 6, comicInfo));
                        this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                        // Posted to the apply view, so the panel change runs later on the UI
                        // thread, after the transaction above has been scheduled.
                        this.owner.applyView.post(new ApplyRunnable(16, this.owner));
                    }
                } else {
                    this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
                }
            }
        }
    }
}
