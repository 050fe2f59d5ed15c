/*
 * Reads the pages of a comic archive through an ArchiveHandler that each subclass supplies via
 * getArchive(); usesByteCache decides whether encrypted page bytes are also kept in memory.
 * openFile or openArchive resets the entry lists and settings, then startLoading lists, sorts and
 * filters the entries into pageEntries, which every page-access method indexes by zero-based page
 * number. Page bytes come from files in cacheDir when useDiskCache is set, otherwise from the
 * handler. A ComicInfo.xml, read from the archive or from a cached copy, supplies page sizes for
 * two-page spreads and bookmarks for the table of contents, with file-name patterns as fallback.
 * close clears the open flag, the caches and the cache directory, and later reads check that flag.
 */
package app.archive;

import app.adapter.BackgroundTask;
import app.adapter.SortComparator;
import app.comicinfo.ProgressState;
import app.common.IndexedComparator;
import app.folder.FileHeader;
import app.library3.ChapterKey;
import app.library3.ChapterList;
import androidx.core.util.Pair;
import app.prefs.AppSettings;
import app.prefs.ArchiveReader;
import app.reader.ReaderUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.renderscript.RenderScript;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.image.BitmapJniWrapper;
import br.com.telbetix.leitor_manga.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import smb.login.StatusException;

public abstract class BaseArchive {

    /**
     * Set on open; extension is the text after the last dot, or the whole path when there is no
     * dot, since lastIndexOf gives -1 and -1 + 1 is 0.
     */
    public String archivePath;
    public String extension;
    public ArrayList entries;       // all ArchiveEntries
    public ArrayList pageEntries;   // image entries only
    public Context context;
    /**
     * Stored by startLoading and told about the file start, extraction progress and completion.
     */
    public ExtractionListener listener;
    /**
     * Created only by startLoading for encrypted archives when decodeStarted is false; close drops
     * the reference.
     */
    public BackgroundTask extractThread;
    public AppSettings settings;
    /**
     * Filled lazily by readCachedComicInfo with Utils.MD5 of archivePath; it names the cached
     * ComicInfo file.
     */
    public String cacheKey;

    /**
     * Checked on open: only when this returns true is byteCache created.
     */
    public abstract boolean usesByteCache();
    /**
     * Holds page bytes keyed by page index, with its running byte total in size and its bound in
     * maxSize; only readPageBytes fills it, for encrypted archives in classic reader mode.
     */
    public SizedLruCache byteCache;

    /**
     * With cacheDir non-null, page reads use files in cacheDir named by Utils.MD5 of the entry
     * name and never reach the handler; a missing file gives null, not a fallback.
     */
    public boolean useDiskCache = false;
    public File cacheDir;
    /**
     * When true, startLoading does not start background extraction, even for an encrypted archive.
     */
    public boolean decodeStarted = false;

    /**
     * Taken from the header size or from File.length, depending on the open method used.
     */
    public long fileSize = 0;

    /**
     * Replaced on each parseComicInfo call; each ProgressState holds count = Image index, message
     * = Bookmark, current = width and total = height, with -1 for a missing size.
     */
    public ChapterList pageInfos;

    /**
     * Pairs of zero-based page indices, one pair per displayed spread; a lone page has the same
     * index on both sides. Null while no usable ComicInfo was found.
     */
    public ArrayList pageSpreads;
    public boolean spreadMode = false;
    public boolean fitWidth = false;

    /**
     * Cleared first thing in close; the read and decode methods return null once it is false.
     */
    public boolean open = true;

    /**
     * Zero-based; written only by setCurrentPage.
     */
    public int currentPage = 0;

    public final long openedAt = System.currentTimeMillis();



    // --- PageInfo helpers ---

    // A page counts as wide when it is landscape and clearly wider than a regular page
    public static boolean isWidePage(ProgressState pi) {
        // current is width and total is height, as parseComicInfo fills them. Example: 1600x1200
        // passes 1600 >= 1200, then 1600 / 0.8 = 2000 against (int)(1200 * 0.7) * 2 = 1680, so it
        // is wide; 1000x1000 gives 1250 < 1400 and is not. Missing sizes (-1, -1) give -1.25
        // against 0, so they never count as wide.
        return pi.current >= pi.total && pi.current / 0.8f >= (int) (pi.total * 0.7f) * 2;
    }

    /**
     * Returns the position of the first spread holding pageIndex on either side, or -1 when there
     * are no spreads or no match.
     */
    public final int findSpreadIndex(int pageIndex) {
        if (pageSpreads != null) {
            for (int i = 0, n = pageSpreads.size(); i < n; i++) {
                Pair spread = (Pair) pageSpreads.get(i);
                if (spread.second != null && ((Integer) spread.second).intValue() == pageIndex) {
                    return pageSpreads.indexOf(spread);
                }
                if (spread.first != null && ((Integer) spread.first).intValue() == pageIndex) {
                    return pageSpreads.indexOf(spread);
                }
            }
        }
        return -1;
    }

    /**
     * Depends on pageEntries being loaded, since pages with an Image index at or past
     * getPageCount() are dropped. Page elements without Image are skipped, a number-format failure
     * drops only that page, and a parser failure leaves an empty list.
     */
    public final void parseComicInfo(String xmlContent) {
        int pageCount = getPageCount();
        int emptyIndex = ChapterList.EMPTY_INDEX;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Entity references in the XML are left unexpanded.
        factory.setExpandEntityReferences(false);
        ChapterList result = new ChapterList();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource source = new InputSource();
            source.setCharacterStream(new StringReader(xmlContent));
            // Only the first Pages element anywhere in the document is read.
            Element root = (Element) builder.parse(source).getElementsByTagName("Pages").item(0);
            if (root != null) {
                NodeList infos = root.getElementsByTagName("Page");
                if (infos != null && infos.getLength() != 0) {
                    for (int i = 0; i < infos.getLength(); i++) {
                        Element node = (Element) infos.item(i);
                        String pageNum = node.getAttribute("Image");
                        if (pageNum.isEmpty()) continue;

                        String label = node.getAttribute("Bookmark");
                        String fileSize = node.getAttribute("ImageSize");
                        String width = node.getAttribute("ImageWidth");
                        String height = node.getAttribute("ImageHeight");

                        if (width.isEmpty() || height.isEmpty()) {
                            // One page missing either size clears the flag for the whole list, and
                            // buildSpreads refuses to pair pages unless the flag is true.
                            result.needsSort = false;
                        }

                        try {
                            int pageNumber = Integer.parseInt(pageNum);
                            if (pageNumber < pageCount) {
                                ProgressState pi = new ProgressState();
                                pi.count = pageNumber;
                                if (label != null) pi.message = label;
                                // A non-numeric ImageSize throws here, so the catch below skips
                                // that page.
                                if (!fileSize.isEmpty()) Integer.parseInt(fileSize);
                                pi.current = width.isEmpty() ? -1 : Integer.parseInt(width);
                                pi.total = height.isEmpty() ? -1 : Integer.parseInt(height);
                                result.add(pi);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e) {
            // ignored, leaves the result empty
        } catch (SAXException e) {
            // ignored, leaves the result empty
        } catch (IOException e) {
            // ignored, leaves the result empty
        }
        // Assigned even when parsing failed, so any earlier result is replaced by an empty list.
        pageInfos = result;
    }

    // --- Public open / close ---

    public void openArchive(Context context, FileHeader header) throws Exception {
        // Must run before startLoading, since it creates the empty entry lists that loading fills.
        // Each failure is thrown as an Exception whose message is a fixed code string.
        this.context = context;
        this.entries = new ArrayList();
        this.pageEntries = new ArrayList();

        this.archivePath = header.path;
        this.extension = this.archivePath.substring(this.archivePath.lastIndexOf(".") + 1);

        this.settings = new AppSettings(context);

        if (usesByteCache()) {
            this.byteCache = new SizedLruCache();
        }

        // A subclass that has no handler yet fails here, after the lists, settings and byte cache
        // are already set.
        if (getArchive() != null) {
            getArchive().extractEntry(header);
            this.settings.getPageDisplayMode();
            this.fileSize = header.size;
            // Solid archives are rejected only after the handler has read the header and fileSize
            // is set.
            if (getArchive().isSolid()) {
                throw new Exception("PROTECTED_FILE_NOT_SUPPORTED");
            }
        } else {
            throw new Exception("ARCHIVE_NOT_INITIALIZED");
        }
    }

    /**
     * Same sequence as openArchive, except that the path comes from the File, the handler is given
     * that path through authenticate, and the size comes from File.length.
     */
    public void openFile(File file, Context context) throws Exception {
        this.context = context;
        this.entries = new ArrayList();
        this.pageEntries = new ArrayList();

        this.archivePath = file.getAbsolutePath();
        this.extension = this.archivePath.substring(this.archivePath.lastIndexOf(".") + 1);

        this.settings = new AppSettings(context);

        if (usesByteCache()) {
            this.byteCache = new SizedLruCache();
        }

        if (getArchive() != null) {
            getArchive().authenticate(this.archivePath);
            this.settings.getPageDisplayMode();
            this.fileSize = file.length();
            if (getArchive().isSolid()) {
                throw new Exception("PROTECTED_FILE_NOT_SUPPORTED");
            }
        } else {
            throw new Exception("ARCHIVE_NOT_INITIALIZED");
        }
    }

    // --- TOC helpers ---

    public final void fillTocFromNames(ChapterList toc) {
        // Builds a table of contents from page file names, with underscores turned to spaces and
        // the text lowercased. For "one piece - c045 (v05) - p012 [scan].jpg" the first pattern
        // captures "045" and names the item with the localized chapter format. For "manga chapter
        // 5/001.jpg" the chapter pattern captures "5". Only the first page of each distinct name
        // is kept.
        String regexAnime = "(.*) - c(.*) \\(v([0-9]+)\\) - p([0-9]+[-0-9]+?) \\[([^\\]]*)\\]?(.*)";
        String regexVolume = "(\\[[^\\]]*\\])?(.*) vol (.*) cap ([0-9]+) ([0-9]+)(.*)$";
        String regexChapter =
                " (#|#Tomo|c|cap|ch|chap|chapter|chapitre|pt|issue|\u7ae0|\uc7a5|\u5377)(\\.)?(\\s+)?(\\d+(?:[.,]\\d+)?)(\\s+vf)?";

        Pattern animePattern = Pattern.compile(regexAnime);
        Pattern.compile(regexVolume);
        // Flag 2 is Pattern.CASE_INSENSITIVE.
        Pattern chapterPattern = Pattern.compile(regexChapter, 2);

        ChapterList dirToc = new ChapterList();

        for (int i = 0; i < pageEntries.size(); i++) {
            String pageName = ((ArchiveEntry) pageEntries.get(i)).getName();
            pageName = pageName.replace("_", " ");
            pageName = pageName.toLowerCase();

            Matcher animeMatcher = animePattern.matcher(pageName);
            if (animeMatcher.find()) {
                String tocName = String.format(this.context.getString(R.string.toc_chapter_generic), animeMatcher.group(2));
                ChapterKey tocItem = new ChapterKey();
                tocItem.number = i;
                tocItem.name = tocName;
                if (!toc.containsName(tocItem)) {
                    toc.add(tocItem);
                }
            } else {
                Matcher chapterMatcher = chapterPattern.matcher(pageName);
                if (chapterMatcher.find()) {
                    String tocName = String.format(this.context.getString(R.string.toc_chapter_generic), chapterMatcher.group(4));
                    ChapterKey tocItem = new ChapterKey();
                    tocItem.number = i;
                    tocItem.name = tocName;
                    if (!toc.containsName(tocItem)) {
                        toc.add(tocItem);
                    }
                } else if (toc.isEmpty()) {
                    String folderName = null;
                    // Names ending in '/' are directory entries and give no folder name.
                    if (!pageName.endsWith("/")) {
                        // 47 is the character '/'. For "a/b/c.jpg" the slash at 3 gives "a/b",
                        // then the slash at 1 trims it to "b"; "c.jpg" at the root gives none.
                        int slash = pageName.lastIndexOf(47);
                        if (slash != -1) {
                            folderName = pageName.substring(0, slash);
                            int prevSlash = folderName.lastIndexOf(47);
                            if (prevSlash != -1) {
                                folderName = folderName.substring(prevSlash + 1);
                            }
                        }
                    }

                    if (folderName != null) {
                        ChapterKey tocItem = new ChapterKey();
                        tocItem.number = i;
                        tocItem.name = folderName;
                        if (!dirToc.containsName(tocItem)) {
                            dirToc.add(tocItem);
                        }
                    }
                }
            }
        }

        if (toc.isEmpty()) {
            toc.addAll(dirToc);
        }

        // Sorted with the same comparator getToc uses for bookmark entries.
        Collections.sort(toc, new IndexedComparator(9));
    }

    /**
     * For callers that cannot handle IOException; any exception from close is discarded.
     */
    public final void closeQuietly() {
        try {
            close();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * May return null; most methods here return null or do nothing when it does.
     */
    public abstract ArchiveHandler getArchive();

    // --- Cleanup ---

    public void close() throws IOException {
        // The open flag is cleared before anything is released, so reads that check it stop
        // returning data. For an encrypted archive with an extraction task, the handler of the
        // task's owner is called and the task reference dropped. The byte cache is then emptied,
        // the cache directory deleted and the handler closed last.
        this.open = false;
        if (getArchive() != null && getArchive().isEncrypted() && this.extractThread != null) {
            BackgroundTask task = this.extractThread;
            ArchiveHandler handler = ((BaseArchive) task.owner).getArchive();
            handler.open();
            this.extractThread = null;
        }
        if (this.byteCache != null) {
            this.byteCache.entries.clear();
            this.byteCache = null;
        }
        if (this.cacheDir != null) {
            Utils.deleteRecursively(this.cacheDir, true);
            this.cacheDir = null;
        }
        if (getArchive() != null) {
            getArchive().close();
        }
    }

    /**
     * Releases the archive when the object is collected; close may run here again after an
     * explicit close.
     */
    @Override
    public final void finalize() throws Throwable {
        close();
        super.finalize();
    }

    // --- Loading ---

    public void startLoading(ExtractionListener listener) {
        // The listener is told the extension and the encryption state before listing. All non-null
        // entries go into entries, and non-empty ones with a supported image extension go into
        // pageEntries. A null listener argument keeps the earlier this.listener, which still gets
        // the completion call below.
        if (getArchive() != null) {
            if (listener != null) {
                this.listener = listener;
                boolean isEncrypted = getArchive().isEncrypted();
                boolean isEncryptedAgain = getArchive().isEncrypted();
                listener.onFileDone(this.extension, isEncrypted, isEncryptedAgain);
            }

            List archiveEntries = getArchive().listEntries();

            try {
                // If the first comparator mode throws, the list is sorted again with mode 1
                // instead of failing the load.
                Collections.sort(archiveEntries, new EntryNameComparator(0, this));
            } catch (Exception e) {
                e.printStackTrace();
                Collections.sort(archiveEntries, new EntryNameComparator(1, this));
            }

            Iterator it = archiveEntries.iterator();
            while (it.hasNext()) {
                ArchiveEntry entry = (ArchiveEntry) it.next();
                if (entry != null) {
                    this.entries.add(entry);
                    // Zero-size entries stay in entries but never become pages.
                    if (entry.size != 0) {
                        String entryName = entry.getName();
                        // The entry is already in entries; only the image check is skipped.
                        if (entryName == null) continue;
                        String ext = Utils.getFileExtension(entryName);
                        String[] imgExts = Utils.getSupportedImageExtensions();
                        int len = imgExts.length;
                        for (int j = 0; j < len; j++) {
                            String imgExt = imgExts[j];
                            if (ext.equalsIgnoreCase(imgExt)) {
                                // Matches only names that begin with __MACOSX, so only that
                                // top-level folder is excluded.
                                if (!entry.getName().startsWith("__MACOSX")) {
                                    this.pageEntries.add(entry);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            if (this.listener != null) {
                // Encrypted archives report progress over the entry count and extract in the
                // background into cacheDir; everything else completes at once.
                if (getArchive().isEncrypted() && !this.decodeStarted) {
                    this.listener.onProgress(this.entries.size(), 0);
                    this.extractThread = new BackgroundTask(this, this.cacheDir, this.listener);
                    this.extractThread.start();
                } else {
                    this.listener.onComplete();
                }
            }
        } else if (this.listener != null) {
            this.listener.onComplete();
        }
    }

    // --- ComicInfo.xml ---

    public InputStream readComicInfoStream() {
        // Returns the bytes of the first entry whose name ends with ComicInfo.xml and can be read,
        // moving on to the next match when a read fails or gives null. It gives null for encrypted
        // archives, after close, or when no such entry exists. endsWith also matches names such as
        // "x/ComicInfo.xml".
        if (this.getArchive() != null && !this.getArchive().isEncrypted() && this.entries != null) {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                ArchiveEntry entry = (ArchiveEntry) it.next();
                if (entry.getName().endsWith("ComicInfo.xml")) {
                    try {
                        if (!this.open) {
                            return null;
                        }
                        byte[] data = getArchive().readEntry(entry);
                        if (data != null) {
                            return new ByteArrayInputStream(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as readComicInfoStream, but the bytes are decoded as UTF-8 text.
     */
    public final String readComicInfoText() {
        if (this.getArchive() != null && !this.getArchive().isEncrypted() && this.entries != null) {
            Iterator it = this.entries.iterator();
            while (it.hasNext()) {
                ArchiveEntry entry = (ArchiveEntry) it.next();
                if (entry.getName().endsWith("ComicInfo.xml")) {
                    try {
                        if (!this.open) {
                            return null;
                        }
                        byte[] data = getArchive().readEntry(entry);
                        if (data != null) {
                            return new String(data, StandardCharsets.UTF_8);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    // --- Page access ---

    public boolean isDirectlyReadable() {
        // True only with a handler that is open and neither encrypted nor solid.
        return this.getArchive() != null && !this.getArchive().isEncrypted() && !this.getArchive().isSolid() && this.getArchive().isOpen();
    }

    /**
     * Zero before an open method has created the list.
     */
    public final int getPageCount() {
        return this.pageEntries == null ? 0 : this.pageEntries.size();
    }

    /**
     * Throws for an index outside pageEntries, as ArrayList.get does.
     */
    public final String getPageName(int pageIndex) {
        return ((ArchiveEntry) this.pageEntries.get(pageIndex)).getName();
    }

    // --- Spread handling ---

    public final int getSpreadCount() {
        return this.pageSpreads == null ? 0 : this.pageSpreads.size();
    }

    /**
     * pageNumber is used as a spread index, clamped to the valid range, and the second page of
     * that spread is returned. Spreads are built on first use. Example: with spreads
     * (0,0),(1,2),(3,4), pageNumber 5 clamps to 2 and returns 4. With no spreads the index clamps
     * to 0 and the result is -1.
     */
    public final int findSpreadForPage(int pageNumber) {
        if (this.pageSpreads == null) {
            setSpreadMode(this.spreadMode, this.fitWidth);
        }
        int index = Math.max(0, Math.min(pageNumber, getSpreadCount() - 1));
        if (this.pageSpreads != null && this.pageSpreads.get(index) != null) {
            int pageIndex = (Integer) ((Pair) this.pageSpreads.get(index)).second;
            return (Integer) ((Pair) this.pageSpreads.get(index)).second;
        }
        return -1;
    }

    /**
     * In spread mode the value is a page from findSpreadForPage and may be -1. Otherwise
     * pageNumber is treated as one-based, so 1 becomes 0.
     */
    public final void setCurrentPage(int pageNumber) {
        if (this.spreadMode) {
            this.currentPage = findSpreadForPage(pageNumber);
        } else {
            this.currentPage = pageNumber - 1;
        }
    }

    /**
     * Only spread mode with fitWidth lets the cover stand alone. Spreads are rebuilt on every
     * call, outside spread mode too, and a null result clears earlier spreads.
     */
    public final void setSpreadMode(boolean spreadMode, boolean fitWidth) {
        this.spreadMode = spreadMode;
        this.fitWidth = fitWidth;
        if (spreadMode && !fitWidth) {
            this.pageSpreads = buildSpreads(false);
        } else if (spreadMode) {
            this.pageSpreads = buildSpreads(true);
        } else {
            this.pageSpreads = buildSpreads(false);
        }
    }

    /**
     * Looks for filesDir/info/ready/<cacheKey> and returns "" when the file is absent or cannot be
     * opened.
     */
    public final String readCachedComicInfo() {
        if (this.cacheKey == null) {
            this.cacheKey = Utils.MD5(this.archivePath);
        }
        String result = "";
        File infoFile = new File(this.context.getFilesDir().getAbsolutePath() + "/info/ready/", this.cacheKey);
        if (infoFile.exists()) {
            try {
                result = Utils.getStringFromStream(new FileInputStream(infoFile));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The archive's own ComicInfo is tried first; if that text is empty, the cached copy is used
     * instead. A parse is accepted only when it yields one entry per page and every Page had both
     * sizes. Indices in the pairs are positions in pageInfos, in the document's Page order.
     */
    public final ArrayList buildSpreads(boolean startWithCover) {
        InputStream infoStream = this.readComicInfoStream();
        String xmlContent = Utils.getStringFromStream(infoStream);
        boolean usingCache = false;

        if (xmlContent == null || xmlContent.isEmpty()) {
            xmlContent = this.readCachedComicInfo();
            if (xmlContent == null || xmlContent.isEmpty()) {
                return null;
            }
            usingCache = true;
        }

        this.parseComicInfo(xmlContent);

        // If the archive copy fails this check, the cached copy gets one try; if the cached copy
        // was already in use, there is no other source.
        if (this.pageInfos.size() == this.pageEntries.size() && this.pageInfos.needsSort) {
            // ok, proceed
        } else {
            if (usingCache) {
                return null;
            }
            xmlContent = this.readCachedComicInfo();
            this.parseComicInfo(xmlContent);
            if (this.pageInfos.size() == this.pageEntries.size() && this.pageInfos.needsSort) {
                // ok, proceed
            } else {
                return null;
            }
        }

        ArrayList spreads = new ArrayList();
        int i = startWithCover ? 1 : 0;
        if (startWithCover) {
            // the cover stands alone as the first spread
            spreads.add(new Pair(0, 0));
        }

        // Wide pages stand alone, a page followed by a wide page stands alone, and otherwise two
        // pages share a spread. Example with page 2 wide out of 0-4 and no cover: (0,1), (2,2),
        // (3,4); with the cover: (0,0), (1,1), (2,2), (3,4).
        while (i < this.pageInfos.size()) {
            ProgressState pi = (ProgressState) this.pageInfos.get(i);
            if (isWidePage(pi)) {
                spreads.add(new Pair(i, i));
            } else {
                int next = i + 1;
                if (next < this.pageInfos.size()) {
                    ProgressState nextPi = (ProgressState) this.pageInfos.get(next);
                    if (isWidePage(nextPi)) {
                        spreads.add(new Pair(i, i));
                    } else {
                        spreads.add(new Pair(i, next));
                        // Jumping to the paired page here, then adding 1 below, skips it as a
                        // spread start.
                        i = next;
                    }
                } else {
                    spreads.add(new Pair(i, i));
                }
            }
            i++;
        }

        // Stored as well as returned, so callers of findSpreadForPage see it without going through
        // setSpreadMode.
        this.pageSpreads = spreads;
        return spreads;
    }

    // --- ToC ---


    public ChapterList getToc() {
        // Bookmarks come only from the ComicInfo inside the archive, not from the cached copy.
        // Pages without a bookmark are dropped, each remaining bookmark becomes an item at its
        // Image index, and a repeated name keeps its first item in SortComparator order. If no
        // bookmark is found, file-name patterns are used instead.
        ChapterList toc = new ChapterList();

        String infoText = Utils.getStringFromStream(this.readComicInfoStream());
        if (infoText != null && !infoText.isEmpty()) {
            ArchiveReader reader = new ArchiveReader(infoText);
            ArrayList pageInfoList = reader.readPageInfos(this.getPageCount());
            Collections.sort(pageInfoList, new SortComparator(3));

            ChapterList cleanToc = new ChapterList();
            Iterator pageInfoIt = pageInfoList.iterator();

            while (pageInfoIt.hasNext()) {
                ProgressState pi = (ProgressState) pageInfoIt.next();
                if (!pi.message.equals("")) {
                    cleanToc.add(pi);
                }
            }

            Iterator cleanIt = cleanToc.iterator();
            while (cleanIt.hasNext()) {
                ProgressState pi = (ProgressState) cleanIt.next();
                int n = pi.count;
                String bookmark = pi.message;
                ChapterKey entry = new ChapterKey();
                entry.number = n;
                entry.name = bookmark;
                if (!toc.containsName(entry)) {
                    toc.add(entry);
                }
            }
        }

        if (!toc.isEmpty()) {
            // Marks a list that was built from bookmarks before sorting it.
            toc.needsSort = false;
            Collections.sort(toc, new IndexedComparator(9));
        } else {
            this.fillTocFromNames(toc);
        }

        return toc;
    }

    /**
     * The disk cache path returns the file's bytes or null. Otherwise it reads straight from the
     * handler without the byte cache, throws for encrypted or solid archives, and returns null
     * once closed.
     */
    public byte[] readPageData(int pageIndex) throws Exception {
        if (this.pageEntries != null && this.pageEntries.get(pageIndex) != null) {
            if (this.cacheDir != null && this.useDiskCache == true) {
                String entryName = ((ArchiveEntry) this.pageEntries.get(pageIndex)).getName();
                String path = this.cacheDir.getAbsolutePath() + "/" + Utils.MD5(entryName);
                File imgFile = new File(path);
                return imgFile.exists() ? Utils.readAllBytes(new FileInputStream(imgFile)) : null;
            }
            if (this.open && this.getArchive() != null) {
                if (this.getArchive().isEncrypted() || this.getArchive().isSolid()) {
                    throw new Exception("SOLID_PROTECTED_NOT_SUPPORTED_FAST");
                }
                return this.getArchive().readEntry((ArchiveEntry) this.pageEntries.get(pageIndex));
            }
        }
        return null;
    }

    /**
     * Unencrypted archives are always read directly. For encrypted ones in classic reader mode,
     * bytes are served from or added to byteCache by page index. Pages at or above maxSize are
     * returned without being cached.
     */
    public final byte[] readPageBytes(int pageIndex) throws IOException {
        if (getArchive() == null) {
            return null;
        }
        if (!getArchive().isEncrypted()) {
            return getArchive().readEntry((ArchiveEntry) pageEntries.get(pageIndex));
        }
        boolean classicReader = AppSettings.isClassicReader();
        if (classicReader && byteCache != null) {
            if (byteCache.entries.containsKey((Object) pageIndex)) {
                return (byte[]) byteCache.entries.get(pageIndex);
            }
            byte[] data = getArchive().readEntry((ArchiveEntry) pageEntries.get(pageIndex));
            LinkedHashMap cached = byteCache.entries;
            int limit = byteCache.maxSize;
            if (data == null) {
                return null;
            }
            if (data.length < limit) {
                byte[] previous = (byte[]) cached.put(pageIndex, data);
                byteCache.size += data.length;
                // Subtracting a replaced value keeps size equal to the sum of the stored arrays
                // when a page is stored again.
                if (previous != null) {
                    byteCache.size -= previous.length;
                }
                // evict the oldest pages until the cache fits its limit again
                while (byteCache.size > limit) {
                    Map.Entry eldest = (Map.Entry) cached.entrySet().iterator().next();
                    byte[] value = (byte[]) eldest.getValue();
                    byteCache.size -= value.length;
                    cached.remove((Integer) eldest.getKey());
                }
            }
            return data;
        }
        return getArchive().readEntry((ArchiveEntry) pageEntries.get(pageIndex));
    }

    /**
     * The caller owns the returned stream. A missing disk-cache file gives null rather than
     * falling back to the archive.
     */
    public InputStream openPageStream(int pageIndex) throws IOException, StatusException {
        InputStream result = null;
        if (this.pageEntries.get(pageIndex) != null) {
            String entryName = ((ArchiveEntry) this.pageEntries.get(pageIndex)).getName();
            if (this.cacheDir != null && this.useDiskCache == true) {
                String path = this.cacheDir.getAbsolutePath() + "/" + Utils.MD5(entryName);
                File imgFile = new File(path);
                return imgFile.exists() ? new FileInputStream(imgFile) : null;
            }
            byte[] data = this.readPageBytes(pageIndex);
            if (data != null) {
                result = new ByteArrayInputStream(data);
            }
        }
        return result;
    }

    public Bitmap decodePage(int pageIndex, boolean useARGB) throws IOException, StatusException {
        // The bounds check returns null instead of the exception ArrayList.get would throw.
        if (pageIndex < 0 || pageIndex >= this.pageEntries.size()) {
            return null;
        }
        Bitmap bmp;
        if (this.cacheDir != null && this.useDiskCache == true) {
            String entryName = ((ArchiveEntry) this.pageEntries.get(pageIndex)).getName();
            String path = this.cacheDir.getAbsolutePath() + "/" + Utils.MD5(entryName);
            File imgFile = new File(path);
            if (imgFile.exists()) {
                // ARGB_8888 keeps alpha at 4 bytes per pixel, while RGB_565 uses 2 and drops
                // alpha.
                bmp = BitmapJniWrapper.decodeBitmapFile(path, useARGB ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                return bmp;
            }
            return null;
        }

        if (this.pageEntries.get(pageIndex) != null) {
            byte[] data = this.readPageBytes(pageIndex);
            if (data != null) {
                bmp = BitmapJniWrapper.decodeBitmap(data, useARGB ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                return bmp;
            }
        }
        return null;
    }

    /**
     * The page bytes, from the disk cache or readPageBytes, are first passed through the native
     * crop/encode call. The region decoder is built over its result, and null is returned when
     * either step gives nothing.
     */
    public BitmapRegionDecoder decodeRegion(int pageIndex) throws IOException, StatusException {
        if (pageIndex < 0 || pageIndex >= this.pageEntries.size()) {
            return null;
        }

        byte[] fileData = null;

        if (this.cacheDir != null && this.useDiskCache == true) {
            String entryName = ((ArchiveEntry) this.pageEntries.get(pageIndex)).getName();
            String path = this.cacheDir.getAbsolutePath() + "/" + Utils.MD5(entryName);
            File imgFile = new File(path);
            if (imgFile.exists()) {
                fileData = Utils.readAllBytes(new FileInputStream(imgFile));
            } else {
                fileData = null;
            }
        } else if (this.pageEntries.get(pageIndex) != null) {
            fileData = this.readPageBytes(pageIndex);
        }

        if (fileData != null) {
            // flag 2: auto crop, flag 4: skip PNG processing
            int cropFlags = this.settings.isAutoCropEnabled() ? 2 : 0;
            if (!this.settings.getBooleanPreference("process_png", true)) {
                cropFlags |= 4;
            }
            byte[] cropped = BitmapJniWrapper.encodeJpegCrop(cropFlags, fileData);
            if (cropped != null) {
                // With isShareable false the decoder does not keep a shallow reference to the
                // array.
                return BitmapRegionDecoder.newInstance(cropped, 0, cropped.length, false);
            }
        }
        return null;
    }

    /**
     * Only fills outWidth and outHeight of the caller's options, which stay in bounds-only mode
     * afterwards. Outside the disk cache it reads from the handler directly, bypassing the byte
     * cache, and skips empty data.
     */
    public void readPageBounds(int pageIndex, BitmapFactory.Options options) throws IOException, StatusException {
        Bitmap bmp = null;
        options.inJustDecodeBounds = true;
        BitmapFactory.Options opts = options;

        if (this.cacheDir != null && this.useDiskCache == true) {
            String entryName = ((ArchiveEntry) this.pageEntries.get(pageIndex)).getName();
            String path = this.cacheDir.getAbsolutePath() + "/" + Utils.MD5(entryName);
            File imgFile = new File(path);
            if (imgFile.exists()) {
                bmp = BitmapFactory.decodeFile(path, opts);
            } else {
                bmp = null;
            }
        } else {
            if (this.getArchive() == null) {
                return;
            }
            byte[] data = this.getArchive().readEntry((ArchiveEntry) this.pageEntries.get(pageIndex));
            if (data != null && data.length != 0) {
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
        }

        if (bmp != null) {
            bmp.recycle();
        }
    }

    /**
     * Throws for a bad index; the handler makes the thumbnail, and library is passed through
     * unchanged.
     */
    public Bitmap decodePageScaled(int pageIndex, int width, int height, int library) {
        if (this.getArchive() == null) {
            return null;
        }
        ArchiveEntry entry = (ArchiveEntry) this.pageEntries.get(pageIndex);
        return this.getArchive().getThumbnail(entry, width, height, library);
    }

    /**
     * maxHeight 0 means full size. With auto crop enabled in the global app preferences, the page
     * is decoded as ARGB and its margins trimmed, whatever useARGB says.
     */
    public Bitmap decodeScaledPage(int pageIndex, int maxHeight, boolean useARGB) throws IOException, StatusException {
        if (maxHeight == 0) {
            long start = System.currentTimeMillis();
            boolean isTapWheel = KuroReaderApp.getInstance().prefs.isAutoCropEnabled();
            if (isTapWheel) {
                Bitmap full = this.decodePage(pageIndex, true);
                return ReaderUtils.trimBitmapMargins(full);
            }
            return this.decodePage(pageIndex, useARGB);
        }

        // With anti-aliasing on by default, the blurred scaling is tried first. If it returns
        // null, the sampled decode below still runs.
        boolean isAntiAliasing = ((SharedPreferences) this.settings.preferences).getBoolean("antialiase", true);
        if (isAntiAliasing) {
            Bitmap blurResult = this.blurPage(pageIndex, maxHeight);
            if (blurResult != null) {
                Bitmap finalBmp;
                if (useARGB) {
                    finalBmp = blurResult;
                } else {
                    finalBmp = blurResult.copy(Bitmap.Config.RGB_565, false);
                    blurResult.recycle();
                }
                return finalBmp;
            }
        }

        if (this.cacheDir != null && this.useDiskCache == true) {
            String entryName = ((ArchiveEntry) this.pageEntries.get(pageIndex)).getName();
            String path = this.cacheDir.getAbsolutePath() + "/" + Utils.MD5(entryName);
            File imgFile = new File(path);
            if (imgFile.exists()) {
                byte[] bytes = Utils.readAllBytes(new FileInputStream(imgFile));
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                int widthAfter = opt.outWidth;
                int heightAfter = opt.outHeight;
                int sampleSize = 1;
                // widthRatio is the width that keeps the aspect ratio at maxHeight. Example:
                // 4000x6000 at maxHeight 1500 gives 1000. The halves 2000x3000 exceed 1500 and
                // 1000 at sample 1 but not at 2, so 2000x3000 is decoded and scaled to 1000x1500.
                int widthRatio = (int) (maxHeight * ((float) widthAfter / heightAfter));
                if (heightAfter > maxHeight || widthAfter > widthRatio) {
                    int halfWidth = widthAfter / 2;
                    int halfHeight = heightAfter / 2;
                    while (halfHeight / sampleSize > maxHeight && halfWidth / sampleSize > widthRatio) {
                        sampleSize *= 2;
                    }
                }
                BitmapFactory.Options scaleOpts = new BitmapFactory.Options();
                scaleOpts.inScaled = true;
                scaleOpts.inSampleSize = sampleSize;
                scaleOpts.inPreferredConfig = useARGB ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                Bitmap scaledBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, scaleOpts);
                // Images already shorter than maxHeight are returned as sampled, never scaled up.
                if (heightAfter < maxHeight) {
                    return scaledBmp;
                }
                Bitmap resizedBmp = Bitmap.createScaledBitmap(scaledBmp, widthRatio, maxHeight, true);
                if (bmp != null) {
                    bmp.recycle();
                }
                // createScaledBitmap hands back the source itself when no resize is needed
                if (resizedBmp != scaledBmp) {
                    scaledBmp.recycle();
                }
                return resizedBmp;
            }
        } else if (this.pageEntries.get(pageIndex) != null && this.getArchive() != null) {
            // This branch reads from the handler directly, not through readPageBytes or the byte
            // cache.
            byte[] bytes = this.getArchive().readEntry((ArchiveEntry) this.pageEntries.get(pageIndex));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            if (bytes != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
                int widthAfter = opt.outWidth;
                int heightAfter = opt.outHeight;
                int sampleSize = 1;
                // Same sampling as the disk-cache branch above; only the source of the bytes
                // differs.
                int widthRatio = (int) (maxHeight * ((float) widthAfter / heightAfter));
                if (heightAfter > maxHeight || widthAfter > widthRatio) {
                    int halfWidth = widthAfter / 2;
                    int halfHeight = heightAfter / 2;
                    while (halfHeight / sampleSize > maxHeight && halfWidth / sampleSize > widthRatio) {
                        sampleSize *= 2;
                    }
                }
                BitmapFactory.Options scaleOpts = new BitmapFactory.Options();
                scaleOpts.inScaled = true;
                scaleOpts.inSampleSize = sampleSize;
                scaleOpts.inPreferredConfig = useARGB ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                Bitmap scaledBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, scaleOpts);
                if (heightAfter < maxHeight) {
                    return scaledBmp;
                }
                Bitmap resizedBmp = Bitmap.createScaledBitmap(scaledBmp, widthRatio, maxHeight, true);
                if (bmp != null) {
                    bmp.recycle();
                }
                // createScaledBitmap hands back the source itself when no resize is needed
                if (resizedBmp != scaledBmp) {
                    scaledBmp.recycle();
                }
                return resizedBmp;
            }
        }
        return null;
    }

    /**
     * Synchronized on this object, so decode and blur never overlap with getCover. A RenderScript
     * context is created for each call. Any exception, or a closed archive, gives null.
     */
    public Bitmap blurPage(int pageIndex, int maxHeight) {
        Bitmap result = null;
        if (!this.open) {
            return null;
        }
        try {
            synchronized (this) {
                Bitmap bmp = this.decodePage(pageIndex, true);
                if (bmp != null) {
                    RenderScript rs = RenderScript.create(this.context);
                    result = Utils.createBlurredThumbnail(rs, bmp, maxHeight);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Decodes page 0 as ARGB and blurs it. Gives null when the archive is closed, has no pages, or
     * the decode or blur throws.
     */
    public final Bitmap getCover() {
        Bitmap result = null;
        if (!this.open) {
            return null;
        }
        try {
            synchronized (this) {
                Bitmap bmp = this.decodePage(0, true);
                if (bmp != null) {
                    result = Utils.createBlurredCover(bmp);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return result;
    }

}
