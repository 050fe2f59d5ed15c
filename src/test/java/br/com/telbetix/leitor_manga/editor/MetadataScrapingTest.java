package br.com.telbetix.leitor_manga.editor;

import static br.com.telbetix.leitor_manga.editor.ComicEditorTest.chips;
import static br.com.telbetix.leitor_manga.editor.ComicEditorTest.idle;
import static br.com.telbetix.leitor_manga.editor.ComicEditorTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pridatro.SearchFragment;
import app.pridatro.VineApiDialog;
import app.ui.ScrapingEditorFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.testing.AppStart;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.http.ComicApiServer;
import stubs.http.MangaSiteServer;

/**
 * The comic editor's metadata scraping, against the local stand-ins of the manga site and of the
 * comics API, with the editor opened on a comic just behind its licence gate.
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataScrapingTest {

    @Test
    public void mangaSiteSearchPickAndGenerateFillTheEditor() throws Exception {
        try (MangaSiteServer site = new MangaSiteServer(); AppStart app = new AppStart()) {
            ComicEditorNewActivity e = mangaSheet(app, site.start(), "Lantern Road v01.cbz");
            ScrapingEditorFragment sheet = sheet(e);
            String page = browse(app, e, sheet);
            assertTrue(page, page.contains(">Lantern Road</a>"));
            copyBack(app, link(page));
            assertEquals(site.titleUrl(10021), sheet.urlInput.getText().toString());

            sheet.getDialog().findViewById(R.id.generate_button).performClick();
            assertTrue(AppStart.until(() -> sheet.getDialog() == null));
            assertEquals("Lantern Road", text(e, R.id.edit_comic_series));
            assertEquals(List.of("Haruto Mori"), chips(e, R.id.edit_comic_basic_writer));
            assertEquals("Haruto Mori", e.comicMetadata.getPenciller());
            assertEquals("Adventure, Drama, Supernatural", e.comicMetadata.getGenre());
            assertTrue(e.comicMetadata.getSummary().startsWith("Aki inherits her grandfather's lantern shop on a mountain road where travellers \"never quite arrive\"."));
            assertEquals("Metadata scraped from MyAnimeList [MAL_ID=10021] using Kuro Reader Pro", e.comicMetadata.getNotes());
            assertEquals(site.titleUrl(10021), e.comicMetadata.getWeb());
        }
    }

    @Test
    public void mangaSiteNothingFoundOtherLinksHttpErrorAndNetworkFailureAreReported() throws Exception {
        try (MangaSiteServer site = new MangaSiteServer(); AppStart app = new AppStart()) {
            ComicEditorNewActivity e = mangaSheet(app, site.start(), "Zebra Crossing v01.cbz");
            ScrapingEditorFragment sheet = sheet(e);
            assertTrue(browse(app, e, sheet).contains("<p class=\"no-results\">"));
            editor(app).start().resume();
            MaterialButton generate = sheet.getDialog().findViewById(R.id.generate_button);
            assertEquals("", sheet.urlInput.getText().toString());
            assertEquals(e.getString(R.string.error) + " | " + e.getString(R.string.error_invalid_url), alertAfter(generate::performClick));

            sheet.urlInput.setText("https://comics.example/manga/10021");
            assertEquals(e.getString(R.string.error) + " | " + e.getString(R.string.error_incompatible_url), alertAfter(generate::performClick));

            String missing = site.baseUrl() + "/manga/99999/Nothing";
            sheet.urlInput.setText(missing);
            assertEquals(e.getString(R.string.error) + " | " + missing, alertAfter(generate::performClick));
            assertTrue(generate.isEnabled());
            assertEquals(e.getString(R.string.edit_scrap_generate), generate.getText().toString());

            sheet.urlInput.setText(site.titleUrl(10021));
            site.close();
            assertTrue(alertAfter(generate::performClick).startsWith(e.getString(R.string.error) + " | Connection refused"));
            assertTrue(generate.isEnabled());
            assertNull(e.comicMetadata.getSeries());
        }
    }

    @Test
    public void comicsApiNothingFoundWrongKeyHttpErrorAndNetworkFailureAreReported() throws Exception {
        try (ComicApiServer api = new ComicApiServer(); AppStart app = new AppStart()) {
            api.start();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppStart.context());
            prefs.edit().putString("vine_api_url", api.baseUrl()).putString("vine_api_key", "revoked").commit();
            ComicEditorNewActivity e = ComicEditorTest.open(app, ComicEditorTest.comic("Zebra Crossing v01.cbz", 2, null));
            e.basicButton.performClick();
            idle();
            SearchFragment search = search(e);
            assertEquals(e.getString(R.string.metadata_vine_error_not_validated) + " | " + e.getString(R.string.metadata_vine_error_invalid_key), alertAfter(search.searchButton::performClick));
            search.dismiss();

            prefs.edit().putString("vine_api_key", api.apiKey()).commit();
            SearchFragment again = search(e);
            assertEquals(e.getString(R.string.metadata_scrapper_search_results_none), alertAfter(again.searchButton::performClick));
            assertEquals(View.VISIBLE, again.noResultsView.getVisibility());

            prefs.edit().putString("vine_api_url", api.baseUrl() + "/v2").commit();
            again.searchInput.setText("Harbor");
            assertTrue(alertAfter(again.searchButton::performClick).startsWith("HTTP error 404:  | HTTP error 404 – {\"error\":\"Object Not Found\""));

            prefs.edit().putString("vine_api_url", api.baseUrl()).commit();
            api.close();
            assertTrue(alertAfter(again.searchButton::performClick).startsWith(e.getString(R.string.cloud_error_connect_host) + " | Connection refused"));
            assertTrue(again.searchButton.isEnabled());
        }
    }

    @Test
    public void comicsApiSearchPickVolumeAndIssueThenApplyFillTheEditor() throws Exception {
        try (ComicApiServer api = new ComicApiServer(); AppStart app = new AppStart()) {
            api.start();
            PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit()
                    .putString("vine_api_url", api.baseUrl()).putString("vine_api_key", api.apiKey()).commit();
            ComicEditorNewActivity e = ComicEditorTest.open(app, ComicEditorTest.comic("Harbor 01.cbz", 2, null));
            e.basicButton.performClick();
            idle();
            SearchFragment search = search(e);
            assertEquals("Harbor", search.searchInput.getText().toString());
            search.searchButton.performClick();
            assertTrue(AppStart.until(() -> !search.loading && search.resultsList.getAdapter() != null));
            assertEquals(List.of("Captain Harbor", "Captain Harbor Annual", "Midnight Harbor"), titles(search.resultsList));

            row(search.resultsList, 0).performClick();
            assertTrue(AppStart.until(() -> !search.loading && search.volumeDetailsView.getVisibility() == View.VISIBLE));
            assertEquals("Captain Harbor", ((TextView) search.volumeDetailsView.findViewById(R.id.volume_title)).getText().toString());
            assertEquals(List.of("The Lighthouse Keeper", "Salt and Iron", "Fog Bell"), titles(search.volumeIssuesList));
            row(search.volumeIssuesList, 0).performClick();
            assertTrue(AppStart.until(() -> !search.loading && search.applyView.getVisibility() == View.VISIBLE));
            search.applyView.findViewById(R.id.apply_btn).performClick();
            idle();

            assertEquals("Captain Harbor", text(e, R.id.edit_comic_series));
            assertEquals("The Lighthouse Keeper", text(e, R.id.edit_comic_title));
            assertEquals("2014", text(e, R.id.edit_comic_publishing_year));
            assertEquals(List.of("Ada Vance"), chips(e, R.id.edit_comic_basic_writer));
            assertEquals("Milo Grant", e.comicMetadata.getPenciller());
            assertEquals("Northlight Comics", e.comicMetadata.getPublisher());
            assertTrue(e.comicMetadata.getNotes().endsWith("[Issue ID: 90001]"));
        }
    }

    @Test
    public void comicsApiKeyMissingOrWrongShowsTheCodesErrorAndAGoodOneIsSaved() throws Exception {
        try (ComicApiServer api = new ComicApiServer(); AppStart app = new AppStart()) {
            api.start();
            ComicEditorNewActivity e = ComicEditorTest.open(app, ComicEditorTest.comic("Harbor 01.cbz", 2, null));
            e.basicButton.performClick();
            idle();
            e.basicFragment.rootView.findViewById(R.id.btn_vine_api).performClick();
            idle();
            DialogFragment keyDialog = (DialogFragment) e.basicFragment.getChildFragmentManager().findFragmentByTag("web_scrapper");
            assertTrue(keyDialog instanceof VineApiDialog);
            View v = keyDialog.getView();
            TextInputLayout url = v.findViewById(R.id.metadata_vine_url), key = v.findViewById(R.id.api_key_value);
            assertEquals("https://pridatro.gamespot.com/api", url.getEditText().getText().toString());
            url.getEditText().setText(api.baseUrl() + "/");
            MaterialButton save = v.findViewById(R.id.btn_save_key);
            save.performClick();
            assertEquals(e.getString(R.string.cloud_login_field_not_empty), key.getError().toString());

            key.getEditText().setText("wrong-key");
            assertEquals(e.getString(R.string.metadata_vine_error_not_validated) + " | " + e.getString(R.string.metadata_vine_error_invalid_key), alertAfter(save::performClick));
            assertTrue(AppStart.until(save::isEnabled));

            key.getEditText().setText(api.apiKey());
            save.performClick();
            assertTrue(AppStart.until(() -> keyDialog.getDialog() == null));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppStart.context());
            assertEquals(api.apiKey(), prefs.getString("vine_api_key", null));
            assertEquals(api.baseUrl(), prefs.getString("vine_api_url", null));
        }
    }

    /** Taps the editor's comics API button, which opens the search when a key is stored. */
    static SearchFragment search(ComicEditorNewActivity e) {
        e.basicFragment.rootView.findViewById(R.id.btn_vine_api).performClick();
        idle();
        return (SearchFragment) e.basicFragment.getChildFragmentManager().findFragmentByTag("vine_api_search");
    }

    /** Does what the person does, then waits for the app's message dialog and returns its "title | message". */
    static String alertAfter(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        assertTrue(AppStart.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(android.R.id.message);
        String shown = ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                + (message == null || message.getVisibility() != View.VISIBLE ? "" : " | " + message.getText());
        d.dismiss();
        return shown;
    }

    /** The titles of a result list's rows. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /** Row i of a list, laid out on a phone-sized screen. */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(i);
    }

    /** Starts the app with the manga site setting on the stand-in, opens the editor on a comic and its web scraping sheet. */
    static ComicEditorNewActivity mangaSheet(AppStart app, String site, String comic) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("mal_site_url", site).commit();
        ComicEditorNewActivity e = ComicEditorTest.open(app, ComicEditorTest.comic(comic, 2, null));
        e.basicButton.performClick();
        idle();
        e.basicFragment.rootView.findViewById(R.id.btn_web).performClick();
        idle();
        return e;
    }

    static ScrapingEditorFragment sheet(ComicEditorNewActivity e) {
        return (ScrapingEditorFragment) e.basicFragment.getChildFragmentManager().findFragmentByTag("web_scrapper");
    }

    /** Taps the sheet's site row; the editor leaves for the browser, which loads the search page the app asked for. */
    static String browse(AppStart app, ComicEditorNewActivity e, ScrapingEditorFragment sheet) throws Exception {
        row(sheet.getDialog().findViewById(R.id.host_list), 0).performClick();
        Intent browser = shadowOf(e).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        editor(app).pause().stop();
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first title link of a search page. */
    static String link(String page) {
        Matcher m = Pattern.compile("class=\"result-title\" href=\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** The person copies a text in the browser and comes back to the editor. */
    static void copyBack(AppStart app, String text) {
        ClipboardManager clipboard = (ClipboardManager) AppStart.context().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        editor(app).start().resume();
        idle();
    }

    static ActivityController<?> editor(AppStart app) {
        return app.started.get(app.started.size() - 1);
    }
}
