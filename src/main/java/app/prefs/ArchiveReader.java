package app.prefs;

import android.app.Activity;
import android.graphics.BitmapRegionDecoder;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.archive.ExtractionListener;
import app.comicinfo.ProgressState;
import app.decode.RegionDecodeListener;
import app.library3.ChapterList;
import app.reader.ui.ComicOpenTask;
import app.reader.ui.ExtractionMessageRunnable;
import app.reader.ui.ProgressUpdateTask;
import app.reader.ui.ReaderFragment;
import app.reader.ui.SplashUpdateRunnable;
import app.reader.ui.TaskRunner;
import app.reader.ui.ViewerPageAdapter;
import app.reader.ui2.NewReaderFragment;
import app.tasks.TaskRunnable;

/**
 * Three roles, told apart by the constructor:
 * - new ArchiveReader(xml): reads the Pages list of a ComicInfo document (one ProgressState per
 *   page: count = image index, message = bookmark, current = width, total = height, -1 when
 *   unknown), keeping the pages below the archive's page count;
 * - new ArchiveReader(openTask): the extraction listener of a ReaderFragment's ComicOpenTask
 *   (opener): progress and the "extracting" message go to the splash, then the reader starts;
 * - new ArchiveReader(15, adapter, holder, flag): the region-decoder listener of one page of a
 *   NewReaderFragment (the page's view holder is target).
 */
public final class ArchiveReader implements ExtractionListener, RegionDecodeListener {
    public final int kind;
    public final String xml;
    public final Object opener;
    public final Object adapter;
    public final Object target;
    /** The splash progress bar, found by ExtractionMessageRunnable / SplashUpdateRunnable. */
    public Object progressBar;

    public ArchiveReader(String xml) {
        this.kind = 0;
        this.xml = xml;
        this.opener = null;
        this.adapter = null;
        this.target = null;
    }

    public ArchiveReader(ComicOpenTask opener) {
        this.kind = 1;
        this.xml = null;
        this.opener = opener;
        this.adapter = null;
        this.target = null;
    }

    public ArchiveReader(int kind, Object adapter, Object holder, boolean unused) {
        this.kind = kind;
        this.xml = null;
        this.opener = null;
        this.adapter = adapter;
        this.target = holder;
    }

    /** The pages of the ComicInfo; needsSort stays true only when every page has its size. */
    public ChapterList toChapterList(int pageCount) {
        ChapterList result = new ChapterList();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource source = new InputSource(new StringReader(xml));
            Element pages = (Element) builder.parse(source).getElementsByTagName("Pages").item(0);
            if (pages != null) {
                NodeList infos = pages.getElementsByTagName("Page");
                for (int i = 0; i < infos.getLength(); i++) {
                    Element node = (Element) infos.item(i);
                    String image = node.getAttribute("Image");
                    if (image.isEmpty()) {
                        continue;
                    }
                    String width = node.getAttribute("ImageWidth");
                    String height = node.getAttribute("ImageHeight");
                    if (width.isEmpty() || height.isEmpty()) {
                        result.needsSort = false;
                    }
                    try {
                        int index = Integer.parseInt(image);
                        if (index < pageCount) {
                            ProgressState info = new ProgressState();
                            info.count = index;
                            info.message = node.getAttribute("Bookmark");
                            info.current = width.isEmpty() ? -1 : Integer.parseInt(width);
                            info.total = height.isEmpty() ? -1 : Integer.parseInt(height);
                            result.add(info);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public ArrayList readPageInfos(int pageCount) {
        return toChapterList(pageCount);
    }

    private ReaderFragment reader() {
        return (ReaderFragment) ((ComicOpenTask) opener).owner;
    }

    @Override
    public void onFileDone(String fileName, boolean firstFlag, boolean secondFlag) {
        Activity activity = reader().getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ExtractionMessageRunnable(this, firstFlag, secondFlag, fileName, 0));
        }
    }

    @Override
    public void onProgress(int current, int total) {
        Activity activity = reader().getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ProgressUpdateTask(this, current, total, 0));
        }
    }

    @Override
    public void onRegionDecoderReady(BitmapRegionDecoder decoder) {
        Activity activity = ((NewReaderFragment) ((ViewerPageAdapter) adapter).host).getActivity();
        if (activity != null) {
            activity.runOnUiThread(new TaskRunner(this, target, decoder, 6));
        }
    }

    /**
     * Extraction listener: the archive has listed its pages, so the splash progress is reset and
     * the reader starts. Region listener: the page's progress view makes way for the page.
     */
    @Override
    public void onComplete() {
        if (kind == 1) {
            ReaderFragment fragment = reader();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new SplashUpdateRunnable(this, 0));
                activity.runOnUiThread(fragment::onArchiveReady);
            }
        } else {
            Activity activity = ((NewReaderFragment) ((ViewerPageAdapter) adapter).host).getActivity();
            if (activity != null) {
                activity.runOnUiThread(new TaskRunnable(18, this));
            }
        }
    }
}
