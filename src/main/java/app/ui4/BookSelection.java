package app.ui4;

import android.view.View;

import app.archive.ExtractionListener;
import app.comic.browser.MenuItemView;
import app.folder.FileHeader;
import app.metadata.PageSource;
import app.reader.TapListener;
import app.reader.action.TapZone;
import app.reader.ui.ComicOpenTask;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.QuickReaderSettingsFragment;
import app.reader.ui3.ActionListener;
import app.reader.ui3.DialogCallback;
import app.sections.SectionRegistry;
import app.toolbar.ToolbarButtonController;

import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.ViewerActivity;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbEntry;
import br.com.telbetix.leitor_manga.filesystem.breadcrumb.BreadcrumbListener;
import br.com.telbetix.leitor_manga.flex_layout.FileManagerFlexFragment;

import display.DisplayController;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * One object serves several small callbacks; kind picks the role and the type held in host:
 * 0 ViewerActivity (error dialog: closing it finishes the viewer), 3 SectionRegistry (reader
 * toolbar buttons told of mode and page changes), 6 ComicFolderFragment, 9 LibraryFlexFragment and
 * 14 ComicContentFragment (holders only), 7 FileManagerFlexFragment (breadcrumb clicks open that
 * folder), 10 NewReaderFragment (webtoon zone taps), 11 ComicOpenTask (error dialog: OK leaves the
 * reader), 12 QuickReaderSettingsFragment (dismiss gesture), 17 ComicSaveDialog (CBZ copy target),
 * 19 app.adapter.BackgroundTask (archive unpack events go to its ExtractionListener), 20 MenuItemView
 * (taps), 25 WorkerThread (editor load error dialog: OK closes ComicEditorNewActivity). The
 * no-argument form only holds a list in value: the metadata sources of a scraping sheet (parse).
 */
public final class BookSelection implements DialogCallback, BreadcrumbListener, ActionListener, TapListener,
        DisplayController, ArchiveUnpackCallback {
    public final int kind;
    public final Object host;
    public Object value;
    /** Kind 19: the file count reported by the archive before unpacking. */
    public int count;

    public BookSelection(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    public BookSelection() {
        this.kind = -1;
        this.host = null;
        this.value = new ArrayList();
    }

    @Override
    public void onDismiss() {
        if (kind == 0) {
            ((ViewerActivity) host).finish();
        }
    }

    @Override
    public void onCancel2() {
    }

    @Override
    public void onConfirm() {
        if (kind == 11) {
            ((NewReaderFragment) ((ComicOpenTask) host).owner).viewerActivity.onBackPressed();
        } else if (kind == 25) {
            ((ComicEditorNewActivity) ((WorkerThread) host).target).finish();
        }
    }

    @Override
    public void onBreadcrumbClick(BreadcrumbEntry entry) {
        FileManagerFlexFragment fragment = (FileManagerFlexFragment) host;
        if (entry == null || entry.path == null) {
            return;
        }
        // The entry's folder is opened on the provider of the folder now shown.
        FileHeader folder = FileHeader.fromPath(entry.path, true);
        FileHeader current = (FileHeader) fragment.fileManager.path;
        if (current != null) {
            folder.provider = current.provider;
            folder.loginId = current.loginId;
        }
        fragment.loadFolder(folder, null);
    }

    @Override
    public void onAction() {
        ((QuickReaderSettingsFragment) host).dismiss();
    }

    @Override
    public void onClick(View view, int x, int y) {
        ((MenuItemView) host).onClick(view);
    }

    @Override
    public void onLongPress(View view, int x, int y) {
        ((MenuItemView) host).onLongClick(view);
    }

    /** Kind 10: a tap in a zone of the webtoon view, handled like a tap on a page. */
    @Override
    public void onZoneTap(TapZone zone) {
        NewReaderFragment fragment = (NewReaderFragment) host;
        if (zone != null) {
            if (fragment.fullscreen && fragment.settings.getBooleanPreference("one_touch_fullscreen", true)) {
                fragment.setFullscreen(false);
            } else {
                fragment.performAction(fragment.readerSettings.findActionForZone(zone, fragment.readingDirection));
            }
        }
    }

    /** Kind 10: a long press in a zone of the webtoon view runs the zone's long-tap action. */
    @Override
    public void onZoneLongPress(TapZone zone) {
        NewReaderFragment fragment = (NewReaderFragment) host;
        if (zone != null) {
            fragment.performAction(fragment.readerSettings.findAction(zone, fragment.readingDirection));
        }
    }

    /**
     * No-argument form: the source in value that serves the page link url (MyAnimeList manga
     * pages), with url set as the page to fetch. Throws "NULL_URL" for an empty link and
     * "INCOMPATIBLE_URL" when no source serves it; the scraping sheets show those as messages.
     */
    public PageSource parse(String url) throws Exception {
        if (url == null || url.trim().isEmpty()) {
            throw new Exception("NULL_URL");
        }
        for (Object item : (ArrayList) value) {
            PageSource source = (PageSource) item;
            if (Pattern.compile(PageSource.site() + "/manga/([0-9]+)(.*)").matcher(url).find()) {
                source.url = url.trim();
                return source;
            }
        }
        throw new Exception("INCOMPATIBLE_URL");
    }

    /** Kind 3: the reader's page mode (1) or webtoon mode (3) changed. */
    public void setMode(int state) {
        notifyButtons(state);
    }

    /** Kind 3: the reader moved to another page (state 2 for the buttons). */
    public void setPosition(int page) {
        notifyButtons(2);
    }

    public void notifyButtons(int state) {
        SectionRegistry registry = (SectionRegistry) host;
        ArrayList<ToolbarButtonController> buttons = new ArrayList<>(registry.allButtons);
        buttons.addAll(registry.topBarButtons);
        buttons.addAll(registry.pluginButtons);
        for (ToolbarButtonController button : buttons) {
            if (button != null) {
                button.onStateChanged(state);
            }
        }
    }

    @Override
    public void onGetFileNum(int num) {
        count = num;
    }

    @Override
    public void onProgress(String fileName, int progress) {
        ExtractionListener listener = (ExtractionListener) ((app.adapter.BackgroundTask) host).data;
        if (listener != null) {
            listener.onProgress(progress, count);
        }
    }

    @Override
    public void onUnpackToByte(String fileName, byte[] bytes) {
    }

    @Override
    public void onSucceed() {
        ExtractionListener listener = (ExtractionListener) ((app.adapter.BackgroundTask) host).data;
        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onError(String error) {
        ExtractionListener listener = (ExtractionListener) ((app.adapter.BackgroundTask) host).data;
        if (listener != null) {
            listener.onFileDone(error, false, true);
        }
    }
}
