package br.com.telbetix.leitor_manga.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import app.files.FileManager;
import app.metadata.MalMetadataScraper;
import app.metadata.MetadataListener;
import app.metadata.PageSource;
import app.pridatro.Issue;
import app.pridatro.SortComparator;

import br.com.telbetix.leitor_manga.testing.AppStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.http.MangaSiteServer;

/** How the two metadata sources' answers are read: the manga site's title page and the comics API's issue. */
@RunWith(RobolectricTestRunner.class)
public class ScrapedMetadataRulesTest {

    @Test
    public void mangaTitlePageGivesStoryAndArtAuthorsGenresDecodedSummaryAndTheId() throws Exception {
        try (MangaSiteServer site = new MangaSiteServer()) {
            PreferenceManager.getDefaultSharedPreferences(AppStart.context()).edit().putString("mal_site_url", site.start()).commit();
            FileManager swords = scrape(site.titleUrl(12007));
            assertEquals("The Ninth Swordsmith", swords.fileName);
            assertEquals("Shun Takeda", swords.comicInfo);
            assertEquals("Mika Ino, Yo Hara", swords.currentPath);
            assertEquals("Action, Historical", swords.path);
            assertEquals("Metadata scraped from MyAnimeList [MAL_ID=12007] using Kuro Reader Pro", swords.context);
            assertEquals(site.titleUrl(12007), swords.callback);

            FileManager garden = scrape(site.baseUrl() + "/manga/10458");
            assertEquals("Rin Sato", garden.comicInfo);
            assertEquals("Ken Kuroda", garden.currentPath);
            assertEquals("In a city of rust & steam, a gardener and a retired war machine try to grow one living tree.", garden.providers);
            assertTrue((String) garden.context, ((String) garden.context).contains("[MAL_ID=10458]"));
        }
    }

    @Test
    public void comicsApiIssueTextCreditsAndIssueOrder() throws Exception {
        Issue issue = new Issue(new JSONObject("{\"id\":90001,\"issue_number\":\"1\",\"name\":\"Keeper\",\"cover_date\":\"2014-03-01\","
                + "\"description\":\"<p>Nell finds the <b>lamp</b>.</p><h2>Chapter Titles</h2><ul><li>One</li><li>Two</li></ul>\","
                + "\"person_credits\":[{\"name\":\"Milo Grant\",\"role\":\"penciler,inker\"}],"
                + "\"character_credits\":[{\"name\":\"Nell Brody\"}],\"volume\":{\"id\":4101,\"name\":\"Captain Harbor\"}}"));
        String n = System.lineSeparator();
        assertEquals("Nell finds the " + n + "*lamp*." + n + n + "*Chapter Titles*" + n + "One" + n + "Two", issue.description);
        assertEquals("Milo Grant", issue.personCredits.get(0).name);
        assertEquals("penciler,inker", issue.personCredits.get(0).role);
        assertEquals("Nell Brody", issue.characterCredits.get(0).name);
        assertEquals("Captain Harbor", issue.volume.name);

        List<Issue> issues = new ArrayList<>();
        for (String number : Arrays.asList("10", null, "2", "1.5")) {
            issues.add(new Issue(new JSONObject().put("id", issues.size()).putOpt("issue_number", number)));
        }
        issues.sort(new SortComparator(0));
        List<String> order = new ArrayList<>();
        for (Issue i : issues) order.add(i.issueNumber);
        assertEquals(Arrays.asList("1.5", "2", "10", null), order);
    }

    /** Runs the manga site's scraper on a title page and returns what it hands the editor. */
    static FileManager scrape(String url) throws Exception {
        CompletableFuture<FileManager> done = new CompletableFuture<>();
        PageSource source = new PageSource();
        source.url = url;
        new MalMetadataScraper(source, url, new MetadataListener() {
            @Override
            public void onError(String message) {
                done.completeExceptionally(new AssertionError(message));
            }

            @Override
            public void onSuccess(FileManager result) {
                done.complete(result);
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }
}
