package br.com.telbetix.leitor_manga.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.viewpager2.widget.ViewPager2;

import app.archive.BaseArchive;
import app.codec.AccountUtil;
import app.codec.ListSummaryProvider;
import app.decode.LoadTask;
import app.decode.WorkerHandlerThread;
import app.parser.ComicParserFactory;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import transform.FadeTransformer;
import transform.SlideTransformer;
import transform.TransformerType;

/**
 * The rules of the first compiled parts that jobs rest on: reader page transitions, settings summaries, granted
 * folder trees, the page-size mapping of the two-page mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PartsRulesTest {

    /** The reader's page transition, picked by the stored "page_sliding_transition" value as the reader does. */
    static ViewPager2.PageTransformer transition(String stored, ViewPager2 pager) {
        return TransformerType.getTransformer(TransformerType.values()[Integer.parseInt(stored)], pager);
    }

    static View page(Context context) {
        View page = new View(context);
        page.layout(0, 0, 1000, 1500);
        return page;
    }

    @Test
    public void pageTransitionSettingPicksItsTransformer() {
        Context context = AppStart.context();
        ViewPager2 pager = new ViewPager2(context);
        assertNull(transition("1", pager)); // "Slide", the default: the pager's own slide
        assertTrue(transition("2", pager) instanceof transform.CurtainTransformer);
        assertTrue(transition("4", pager) instanceof transform.ZoomOutTransformer);

        // "None": a page under half a step away stays in place, from half a step on it is off screen
        ViewPager2.PageTransformer none = transition("0", pager);
        assertTrue(none instanceof SlideTransformer);
        View page = page(context);
        none.transformPage(page, 0.3f);
        assertEquals(-300f, page.getTranslationX(), 0.01f);
        none.transformPage(page, 0.5f);
        assertEquals(500f, page.getTranslationX(), 0.01f);

        // "Fade": pages stay in place and fade with their distance, one step away they are hidden
        ViewPager2.PageTransformer fade = transition("3", pager);
        assertTrue(fade instanceof FadeTransformer);
        fade.transformPage(page, -0.25f);
        assertEquals(250f, page.getTranslationX(), 0.01f);
        assertEquals(0.75f, page.getAlpha(), 0.01f);
        fade.transformPage(page, 1f);
        assertEquals(0f, page.getAlpha(), 0.01f);
    }

    @Test
    public void listSettingShowsItsChoiceOrNotSet() {
        Context context = AppStart.context();
        ListPreference pref = new ListPreference(context);
        pref.setKey("page_sliding_transition");
        pref.setEntries(R.array.set_page_slide_names);
        pref.setEntryValues(R.array.set_page_slide_values);
        pref.setSummaryProvider(ListSummaryProvider.getInstance());
        assertEquals(context.getString(R.string.not_set), pref.getSummary().toString()); // nothing chosen yet
        pref.setValue("3");
        assertEquals("Fade", pref.getSummary().toString());
        pref.setValue("9"); // a value the list no longer offers
        assertEquals(context.getString(R.string.not_set), pref.getSummary().toString());
    }

    @Test
    public void grantedFolderTreeGivesTheDocumentUrisOfItsPaths() {
        AppStart.afterSetup();
        Context context = AppStart.context();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String comics = root + "/Comics";
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Comics");
        context.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        KuroReaderApp.getInstance().prefs.saveGrantedUri(comics, tree.toString());

        assertTrue(AccountUtil.hasPermission(comics + "/Akira/01.cbz"));
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Comics/Akira/01.cbz"),
                AccountUtil.toUri(comics + "/Akira/01.cbz"));
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, "primary:Comics"), AccountUtil.toUri(comics));
        // a path no granted tree covers has no uri and no access
        assertFalse(AccountUtil.hasPermission(root + "/Download/a.cbz"));
        assertNull(AccountUtil.toUri(root + "/Download/a.cbz"));

        // the folder picker's first location: the device storage is "primary", other volumes by their id
        assertEquals(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Comics").toString(),
                AccountUtil.getInitialUri(comics));
        assertEquals(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "1A2B-3C4D:Manga").toString(),
                AccountUtil.getInitialUri("/storage/1A2B-3C4D/Manga"));
        assertNull(AccountUtil.getInitialUri("/data/local/tmp"));
    }

    @Test
    public void pageMappingKeepsTheComicInfoSizesAndBookmarksAndReadsTheOthers() throws Exception {
        AppStart.afterSetup();
        Context context = AppStart.context();
        Map<String, byte[]> pages = ComicFiles.pages(1);
        pages.put("02.png", ComicFiles.png(1, 1200, 600));
        pages.put("ComicInfo.xml", ("<ComicInfo><Pages><Page Image=\"0\" ImageWidth=\"600\" ImageHeight=\"900\" Bookmark=\"Tom &amp; Jerry\"/>"
                + "<Page Image=\"1\"/></Pages></ComicInfo>").getBytes(StandardCharsets.UTF_8));
        File file = ComicFiles.cbz(new File(Environment.getExternalStorageDirectory(), "Tom 01.cbz"), pages);
        BaseArchive archive = ComicParserFactory.createFromFile(context, file, true);
        // as the reader queues it when two-page mode needs the page sizes
        File ready = new File(context.getFilesDir(), "info/ready/");
        ready.mkdirs();
        LoadTask task = LoadTask.create(archive, ready);
        task.path = Utils.MD5(file.getAbsolutePath());
        WorkerHandlerThread thread = new WorkerHandlerThread(0);
        thread.start();
        while (thread.handler == null) {
            Thread.yield();
        }
        thread.handler.sendMessage(Message.obtain(thread.handler, 3, task));
        assertTrue(AppStart.until(() -> task.state == 6));
        thread.quit();

        String mapped = archive.readCachedComicInfo();
        assertTrue(mapped, mapped.contains("<Page Image=\"0\" ImageWidth=\"600\" ImageHeight=\"900\" Bookmark=\"Tom &amp; Jerry\" />"));
        assertTrue(mapped, mapped.contains("<Page Image=\"1\" ImageWidth=\"1200\" ImageHeight=\"600\" />")); // from the image
    }
}
