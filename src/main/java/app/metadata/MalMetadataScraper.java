/*
 * Downloads a MyAnimeList manga page on a background thread and turns its HTML into a FileManager
 * of metadata for a MetadataListener. The constructor stores the page holder and the listener
 * before starting the thread, so both are set before the task can call back. onSuccess fills the
 * FileManager from regex matches on the page, using PageSource's tag stripping and name reversal,
 * and hands it to the listener. onError passes the message on unchanged. pageSource.url must
 * already hold the page address, because the ID match and the callback field read it and
 * Pattern.matcher throws on null.
 */
package app.metadata;

import app.files.FileManager;
import app.util.ConnectionFactory;
import app.util.PathUtils;
import app.reader.BackgroundTask;
import app.reader.ReaderUtils;

import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MalMetadataScraper extends ReaderUtils {
    public final PageSource pageSource;
    public final MetadataListener listener;

    public MalMetadataScraper(PageSource pageSourceArg, String urlArg, MetadataListener listenerArg) {
        pageSource = pageSourceArg;
        listener = listenerArg;
        new Thread(new BackgroundTask(0, this, urlArg, true)).start();
    }

    @Override
    public final void onError(String errorMessageArg) {
        listener.onError(errorMessageArg);
    }

    @Override
    public final void onSuccess(String htmlDataArg) {
        PageSource pageSourceArg = pageSource;
        pageSourceArg.html = htmlDataArg;

        final FileManager fileManager = new FileManager();

        // The capture runs through the closing quote and bracket, so content="Berserk"> yields
        // Berserk"> and stripping leaves that tail; the trim below cuts the last two characters.
        Matcher titleMatcher = Pattern.compile("<meta property=\"og:title\" content=\"([\\s\\S]*?\">)").matcher(pageSourceArg.html);
        fileManager.fileName = titleMatcher.find() ? PageSource.stripTags(titleMatcher.group(1)) : null;

        // Two characters or fewer means only the tail was captured, so an empty title becomes null
        // rather than an empty string.
        if (fileManager.fileName != null && ((String) fileManager.fileName).length() > 2) {
            fileManager.fileName = ((String) fileManager.fileName).substring(0, ((String) fileManager.fileName).length() - 2);
        } else {
            fileManager.fileName = null;
        }

        // Without DOTALL, '.' stops at a line break, so the names must share a line with the label
        // and the closing div. Stripping removes every tag, including the captured div.
        Matcher comicInfoMatcher = Pattern.compile("<span class=\"dark_text\">Authors:</span>(.*?</div>)").matcher(pageSourceArg.html);
        if (comicInfoMatcher.find()) {
            String authorBlock = PageSource.stripTags(comicInfoMatcher.group(1));
            StringBuilder builder2 = new StringBuilder();
            // Splitting on ")," drops every closing parenthesis but the last, and the check below
            // restores it. "Miura, Kentarou (Story &amp; Art), A, B (Art)" splits into "Miura,
            // Kentarou (Story &amp; Art)" and " A, B (Art)".
            for (String authorEntry : authorBlock.split("\\),")) {
                if (!authorEntry.endsWith(")")) {
                    authorEntry = authorEntry.concat(")");
                }
                // Entities are not decoded at this point, so the suffix is matched with "&amp;".
                // It is 18 characters; " (Story)" is 8. Pieces with any other role are dropped.
                if (authorEntry.endsWith(" (Story &amp; Art)")) {
                    if (builder2.length() != 0) {
                        builder2.append(", ");
                    }
                    // reverseName turns "Miura, Kentarou" into "Kentarou Miura". Names are joined
                    // with ", ".
                    builder2.append(PageSource.reverseName(authorEntry.substring(0, authorEntry.length() - 18)));
                } else if (authorEntry.endsWith(" (Story)")) {
                    if (builder2.length() != 0) {
                        builder2.append(", ");
                    }
                    builder2.append(PageSource.reverseName(authorEntry.substring(0, authorEntry.length() - 8)));
                }
            }
            fileManager.comicInfo = builder2.toString();
        } else {
            fileManager.comicInfo = null;
        }

        // The same block is matched again to collect artists. Story & Art names land here as well,
        // so one author can appear in both lists, and Story-only names are skipped.
        Matcher currentPathMatcher = Pattern.compile("<span class=\"dark_text\">Authors:</span>(.*?</div>)").matcher(pageSourceArg.html);
        if (currentPathMatcher.find()) {
            String authorBlock = PageSource.stripTags(currentPathMatcher.group(1));
            StringBuilder builder = new StringBuilder();
            for (String authorEntry : authorBlock.split("\\),")) {
                if (!authorEntry.endsWith(")")) {
                    authorEntry = authorEntry.concat(")");
                }
                if (authorEntry.endsWith(" (Story &amp; Art)")) {
                    if (builder.length() != 0) {
                        builder.append(", ");
                    }
                    builder.append(PageSource.reverseName(authorEntry.substring(0, authorEntry.length() - 18)));
                } else if (authorEntry.endsWith(" (Art)")) {
                    if (builder.length() != 0) {
                        builder.append(", ");
                    }
                    // " (Art)" is 6 characters.
                    builder.append(PageSource.reverseName(authorEntry.substring(0, authorEntry.length() - 6)));
                }
            }
            fileManager.currentPath = builder.toString();
        } else {
            fileManager.currentPath = null;
        }

        Matcher pathMatcher = Pattern.compile("<a href=\"/manga/genre/(.*?\") title=\"(.*?\">)").matcher(pageSourceArg.html);
        StringBuilder builder3 = new StringBuilder();
        // Each genre link's title, with its captured "> tail removed, is added followed by ", ".
        // Titles of two characters or fewer are skipped.
        while (pathMatcher.find()) {
            String genreTitle = PageSource.stripTags(pathMatcher.group(2));
            if (genreTitle.length() > 2) {
                builder3.append(genreTitle.substring(0, genreTitle.length() - 2));
                builder3.append(", ");
            }
        }
        // The last separator is cut off. A page with no genre links gives null instead of an empty
        // string.
        fileManager.path = builder3.length() != 0 ? builder3.substring(0, builder3.length() - 2) : null;

        Matcher descriptionMatcher = Pattern.compile("<meta property=\"og:description\" content=\"([\\s\\S]*?\">)").matcher(pageSourceArg.html);
        fileManager.providers = descriptionMatcher.find() ? PageSource.stripTags(descriptionMatcher.group(1)) : null;

        if (fileManager.providers != null && ((String) fileManager.providers).length() > 2) {
            // Unlike the title, the description is entity-decoded with Html.fromHtml after the
            // tail is dropped, so "&amp;" becomes "&".
            fileManager.providers = Html.fromHtml(((String) fileManager.providers).substring(0, ((String) fileManager.providers).length() - 2)).toString();
        } else {
            fileManager.providers = null;
        }

        fileManager.cancelled = true;

        StringBuilder metaBuilder = new StringBuilder("Metadata scraped from MyAnimeList [");

        // Greedy matching still needs "/manga/" followed by digits. ".../manga/12345/title" gives
        // "MAL_ID=12345". Any other form, including non-https, gives UNKNOWN.
        // (The scheme is the one of PageSource.site(), so a stand-in's http address is read too.)
        Matcher malIdMatcher = Pattern.compile(PageSource.site().replaceFirst("//.*", "//(.*)") + "/manga/([0-9]+)(.*)").matcher(pageSourceArg.url);
        fileManager.context = ConnectionFactory.appendAndBuild(metaBuilder,
                malIdMatcher.find() ? PathUtils.concat("MAL_ID=", malIdMatcher.group(2)) : "MAL_ID=UNKNOWN",
                "] using Kuro Reader Pro");

        // The page address travels with the result in callback.
        fileManager.callback = pageSourceArg.url;
        listener.onSuccess(fileManager);
    }
}
