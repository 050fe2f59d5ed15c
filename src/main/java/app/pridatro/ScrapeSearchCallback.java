/*
 * Handles the response of a volume search started by a SearchFragment. On success it parses each
 * result into a Volume and posts an adapter for the fragment's results list. On errors, empty
 * results or unparsable bodies it reports the problem where it can and calls setLoading with its
 * last flag true. The success path instead calls setLoading with every flag false before building
 * the list, so the last flag is true only when no results are shown.
 */
package app.pridatro;

import br.com.telbetix.kuro_reader_pro.open.R;

import java.net.ConnectException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import net.zendezo.DownloadCallback;
import net.zendezo.HttpStatusException;
import app.reader.TaggedCallback;
import app.reader.TaskRunnable;

public final class ScrapeSearchCallback extends DownloadCallback {

    public final SearchFragment owner;

    public ScrapeSearchCallback(final SearchFragment searchFragment, final String name) {
        super(name);
        this.owner = searchFragment;
    }

    @Override
    public final void onHttpError(final HttpStatusException ex) {
        SearchFragment.handleError(this.owner, ex);
        this.owner.setLoading(R.string.metadata_scrapper_searching, false, true);
    }

    @Override
    public final void onError(final String message) {
        app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                R.string.cloud_error_connect_host, this.owner.getContext(),
                message);
        this.owner.setLoading(R.string.metadata_scrapper_searching, false, true);
    }

    @Override
    public final void onConnectionError(final ConnectException ex) {
        app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                R.string.cloud_error_connect_host, this.owner.getContext(),
                (ex.getMessage() != null) ? ex.getMessage() : "Unknown error");
        this.owner.setLoading(R.string.metadata_scrapper_searching, false, true);
    }

    @Override
    public final void onBytesReceived(final byte[] bytes) {
        // Bytes are decoded with the platform default charset. A null parse result only triggers
        // setLoading with the last flag true.
        final JSONObject responseBody = this.owner
                .parseResponse(new String(bytes));
        if (responseBody == null) {
            this.owner.setLoading(R.string.metadata_scrapper_searching, false, true);
        } else if (responseBody.optInt("number_of_page_results") == 0) {
            this.owner.setLoading(R.string.metadata_scrapper_searching, false, true);
            app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                    R.string.metadata_scrapper_search_results_none, this.owner.getContext(),
                    null);
        } else {
            final JSONArray results = responseBody.optJSONArray("results");
            if (results == null) {
                this.owner.setLoading(R.string.metadata_scrapper_searching, false, true);
                app.dialogs.MessageDialog.show(R.drawable.ic_error_outline,
                        R.string.metadata_scrapper_search_results_none, this.owner.getContext(),
                        null);
                return;
            }
            this.owner.setLoading(R.string.metadata_scrapper_searching, false, false);
            final ArrayList<Volume> arrayList = new ArrayList<Volume>();
            // An element that is not a JSON object, or that makes Volume.fromJson throw, is
            // dropped. The rest keep the response order, since no sort is applied here.
            for (int i = 0; i < results.length(); ++i) {
                try {
                    final JSONObject object = (JSONObject) results.get(i);
                    if (object != null) {
                        final Volume fromJson = Volume.fromJson(object);
                        arrayList.add(fromJson);
                    }
                } catch (Exception ignored) {
                }
            }
            final ItemAdapter searchResultsAdapter = new ItemAdapter(
                    this.owner.getContext(), arrayList, 1);
            searchResultsAdapter.tag = new TaggedCallback(3, this.owner);
            // The adapter reaches the list through a task posted to the view, so it is installed
            // on the UI thread. Row clicks go through the TaggedCallback set as the adapter's tag.
            this.owner.resultsList
                    .post(new TaskRunnable(this.owner, 10, searchResultsAdapter));
        }
    }
}
