/*
 * A full-screen dialog searches a remote JSON API for volumes by name and shows the results and a
 * volume's issues in two vertical lists. onViewCreated reads the stored API key, or hands over to
 * VineApiDialog when there is none, and attaches click listeners to the buttons and the search
 * field. performSearch builds the request URL and starts ScrapeSearchCallback. setLoading switches
 * the progress and no-results views from any thread and records the loading flag. parseResponse
 * and handleError turn API status codes and HTTP failures into message dialogs.
 */
package app.pridatro;

import app.multimode.DispatchingCallbacks;
import app.reader.InterpolatorFactory;
import app.reader.ReaderUtils;
import app.comic.editor.EditComicFragment;
import app.comic.editor.StatusSpinnerAdapter;
import app.comic.editor.SyncIntervalSelectionListener;

import net.zendezo.HttpStatusException;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.dialogs.MessageDialog;
import androidx.fragment.app.DialogFragment;
import compat.WindowApi29;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;
import br.com.telbetix.leitor_manga.views.widget.PredictiveFrameLayout;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SearchFragment extends DialogFragment {

    /**
     * Read from preferences in onViewCreated and placed in every search URL; a null value sends
     * the user to the key dialog instead.
     */
    public String apiKey;

    public RecyclerView resultsList;
    public RecyclerView volumeIssuesList;

    public View loadingView;
    public View noResultsView;
    public View progressBar;
    public View applyView;
    public View volumeDetailsView;

    public EditText searchInput;
    public CircleButton searchButton;
    public TextView loadingText;

    public EditComicFragment helper;

    public String initialQuery;

    /**
     * Set by setLoading on the calling thread before any view changes, so it holds the latest
     * state even while the UI update is still posted.
     */
    public boolean loading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is read second, so a query restored after recreation overrides the one
        // from the arguments.
        if (getArguments() != null && getArguments().containsKey("initial_query"))
            initialQuery = getArguments().getString("initial_query");
        if (savedInstanceState != null && savedInstanceState.containsKey("initial_query"))
            initialQuery = savedInstanceState.getString("initial_query");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vine_api_search, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies the status bar visibility from the app preferences, then stretches the dialog
        // window to MATCH_PARENT in both directions each time the dialog starts.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            KuroReaderApp.getInstance().prefs.applyStatusBarVisibility(dialog);
        }
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        PredictiveFrameLayout frameLayout = (PredictiveFrameLayout) view;
        // The frame's dismiss callback and each button below get listener objects that carry this
        // fragment and a distinct code: 0 for the close button up to 4 for the back button in the
        // volume details.
        frameLayout.setDismissListener(new DispatchingCallbacks(14, this));
        View findViewById = frameLayout.getChildAt(0);
        ReaderUtils.applyInsets(findViewById, null, InterpolatorFactory.create(), true);

        View actionButton = view.findViewById(R.id.close_btn);
        actionButton.setOnClickListener(new DialogClickListener(this, 0));

        this.applyView = view.findViewById(R.id.apply_fragment);
        View applyCancel = applyView.findViewById(R.id.cancel_apply);
        applyCancel.setOnClickListener(new DialogClickListener(this, 1));

        CircleButton settingsBtn = view.findViewById(R.id.btn_api_key);
        settingsBtn.setOnClickListener(new DialogClickListener(this, 2));

        this.loadingView = view.findViewById(R.id.loading_fragment_view);
        this.noResultsView = view.findViewById(R.id.no_search_results);
        this.progressBar = view.findViewById(R.id.searching_progressbar);
        this.loadingText = view.findViewById(R.id.loading_spinner_text);

        // Without a stored key the fragment opens VineApiDialog in its place and dismisses itself;
        // the rest of the setup below still runs on this view.
        this.apiKey = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("vine_api_key", null);
        if (this.apiKey == null) {
            VineApiDialog dialog = new VineApiDialog();
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CurrentTheme_DesignDialog);
            dialog.show(requireActivity().getSupportFragmentManager(), "web_scrapper");
            dismiss();
        }

        this.searchInput = view.findViewById(R.id.filter_text_view);
        if (this.searchInput != null) {
            this.searchInput.setText(initialQuery);
        }

        // search button
        this.searchButton = view.findViewById(R.id.btn_search);
        this.searchButton.setOnClickListener(new DialogClickListener(this, 3));

        // search result list
        this.resultsList = view.findViewById(R.id.search_results);
        this.resultsList.setHasFixedSize(true);
        this.resultsList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        // The keyboard action on the search field goes to SearchActionListener, and focus is
        // requested so typing can start at once.
        searchInput.setOnEditorActionListener(new SearchActionListener(this));
        searchInput.requestFocus();

        volumeDetailsView = view.findViewById(R.id.fragment_volume_details);
        View backBtn = volumeDetailsView.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new DialogClickListener(this, 4));

        volumeIssuesList = volumeDetailsView.findViewById(R.id.volume_issues_list);
        volumeIssuesList.setHasFixedSize(true);
        volumeIssuesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        View bottom = view.findViewById(R.id.bottom_layout);
        // The bottom bar is 80dp tall with gesture navigation and 70dp otherwise, converted to
        // pixels for the current screen.
        int btnH = Utils.dpToPixelsFor(getActivity(), Utils.isGestureNavigation(getActivity()) ? 80 : 70);
        if (bottom != null) {
            bottom.getLayoutParams().height = btnH;
        }

        Spinner applySpinner = view.findViewById(R.id.apply_mode);
        List<String> list = Arrays.asList(this.getResources()
                .getStringArray(R.array.apply_mode_names));
        // The apply mode spinner lists the names from apply_mode_names and starts on the first
        // entry.
        StatusSpinnerAdapter adapter = new StatusSpinnerAdapter(view.getContext(), list, 0);

        applySpinner.setAdapter(adapter);
        applySpinner.setSelection(0);
        applySpinner.setOnItemSelectedListener(new SyncIntervalSelectionListener(1));
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window is made edge to edge: the app draws the system bar backgrounds, both bars are
        // translucent and transparent, the dim behind the dialog is removed and a custom animation
        // is set. WindowApi29 is called only on Android 10 and later.
        final BackPressDialog dialog = new BackPressDialog(this, this.requireContext(), getTheme(), 0);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            dialogWindow.setStatusBarColor(Color.TRANSPARENT);
            dialogWindow.setNavigationBarColor(Color.TRANSPARENT);
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setWindowAnimations(R.style.InfoPopup_Animation);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                WindowApi29.configureNavigationBar(dialogWindow);
            }
        }
        return dialog;
    }

    /**
     * Does nothing for an empty query. Otherwise it shows the searching state, clears the old
     * results and starts ScrapeSearchCallback with the built URL.
     */
    public void performSearch() {
        String searchQuery = searchInput.getText().toString();
        if (!TextUtils.isEmpty(searchQuery)) {
            setLoading(R.string.metadata_scrapper_searching, true, false);
            resultsList.setAdapter(null);
            try {
                final String baseUrl = ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("vine_api_url", "");
                // The base URL comes from preferences and defaults to empty, and the query is
                // URL-encoded as UTF-8. The query x men becomes x+men, giving a filter of
                // name:x+men with up to 100 results sorted by name ascending.
                final String searchResultUrl = baseUrl + "/volumes/?api_key=" + this.apiKey + "&format=json&limit=100&filter=name:" + URLEncoder.encode(searchQuery, "UTF-8") + "&sort=name:asc";

                ScrapeSearchCallback callback = new ScrapeSearchCallback(this, searchResultUrl);
                callback.start2();
            } catch (Exception e) {
                MessageDialog.show(R.drawable.ic_error_outline, R.string.cloud_error_connect_host, getContext(), e.getMessage());
                setLoading(R.string.metadata_scrapper_searching, false, false);
            }
        }
    }

    /**
     * status is a string resource for the loading text. loading toggles the loading view, progress
     * bar and search button. withSearchEnded decides whether the no-results view ends up visible.
     */
    public void setLoading(int status, boolean loading, boolean withSearchEnded) {
        this.loading = loading;
        // Views may be touched only on the main thread; from any other thread the same three
        // values are posted to the main looper in a LoadingRunnable.
        boolean isMainThread = Looper.getMainLooper().isCurrentThread();
        if (isMainThread) {
            if (this.noResultsView != null && loading) {
                this.noResultsView.setVisibility(View.GONE);
            }

            if (this.loadingView != null) {
                this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            if (this.progressBar != null) {
                this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }

            if (this.loadingText != null)
                this.searchButton.setEnabled(!loading);

            if (this.loadingText != null) {
                this.loadingText.setText(status);
            }

            // Applied last, so the no-results view is visible only when withSearchEnded is true,
            // whatever loading is.
            if (this.noResultsView != null) {
                this.noResultsView.setVisibility(withSearchEnded ? View.VISIBLE : View.GONE);
            }
        } else
            new Handler(Looper.getMainLooper()).post(
                    new LoadingRunnable(this, loading, status, withSearchEnded)
            );
    }

    /**
     * Returns the parsed object only when status_code is 1. Every other case shows a dialog and
     * returns null, so callers must check for null before reading results.
     */
    public JSONObject parseResponse(String data) {
        JSONObject response = null;
        try {
            response = new JSONObject(data);
            // optString turns a number into text and gives an empty string when the key is absent.
            // A status_code of 100 yields the text 100 and takes the invalid key branch, and a
            // missing key takes the empty branch.
            final String br = response.optString("status_code");
            if (br.equals("1")) {
                return response;
            } else if (br.isEmpty()) {
                MessageDialog.show(this.getContext(), R.drawable.ic_error_outline, R.string.metadata_vine_error_not_validated, 0);
            } else if (br != null && br.equals("100")) {
                MessageDialog.show(this.getContext(), R.drawable.ic_error_outline, R.string.metadata_vine_error_not_validated, R.string.metadata_vine_error_invalid_key);
            } else {
                // Any other code is shown as the dialog's message text.
                MessageDialog.show(R.drawable.ic_error_outline, R.string.metadata_vine_error_not_validated, this.getContext(), br);
            }
        } catch (Exception e) {
            // Malformed JSON lands here and shows the connection error with the parser's message.
            MessageDialog.show(R.drawable.ic_error_outline, R.string.cloud_error_connect_host, this.getContext(), e.getMessage());
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the status bar visibility from the app preferences to this fragment on every
        // configuration change.
        KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
    }

    /**
     * Used to handle error from the information providers.
     *
     * @param ex error info
     */
    public static void handleError(SearchFragment holder, HttpStatusException ex) {
        // A 401 body is checked for status_code in the same way as parseResponse. A 401 body that
        // cannot be parsed shows the connection error.
        if (ex.statusCode == 401) {
            try {
                JSONObject json = new JSONObject(ex.responseBody);
                final String br = json.optString("status_code");
                if (br.isEmpty()) {
                    MessageDialog.show(holder.getContext(), R.drawable.ic_error_outline, R.string.metadata_vine_error_not_validated, 0);
                } else if (br != null && br.equals("100")) {
                    MessageDialog.show(holder.getContext(), R.drawable.ic_error_outline, R.string.metadata_vine_error_not_validated, R.string.metadata_vine_error_invalid_key);
                } else {
                    MessageDialog.show(R.drawable.ic_error_outline, R.string.metadata_vine_error_not_validated, holder.getContext(), br);
                }
            } catch (Exception e) {
                MessageDialog.show(R.drawable.ic_error_outline, R.string.cloud_error_connect_host, holder.getContext(), e.getMessage());

            }
        } else if (ex.statusCode == 429) {
            // A 429 gets a fixed rate limit message. Any other status puts its code in the title,
            // so 503 gives HTTP error 503:, with the exception message as the description or
            // Unknown error when that message is null.
            final String title = "Rate limit encountered, please try again in 10 seconds", description = "Please check your current API usage limit.";
            MessageDialog.show(holder.getContext(), R.drawable.ic_error_outline, title, description);
        } else {
            String title = String.format(Locale.getDefault(), "HTTP error %d: ", ex.statusCode),
                    description = ex.getMessage() == null ? "Unknown error" : ex.getMessage();
            MessageDialog.show(holder.getContext(), R.drawable.ic_error_outline, title, description);
        }
    }
}
