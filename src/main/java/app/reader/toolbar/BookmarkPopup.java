/*
 * Popup for a bookmark that already exists on the reader's saved page or the page after it. The
 * constructor inflates the layout, reads the first matching bookmark row into a ReadingProgress,
 * fills in date and page number, and queues a thumbnail of that page; the row id is kept for
 * removal. Remove deletes the row and Expand opens the full bookmarks dialog, each dismissing the
 * popup first and then calling back into the owning BookmarkMenuItem.
 */
package app.reader.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.image_loader.PoolThumbnailRequest;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.material.button.MaterialButton;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import app.reader.ui2.NewReaderFragment;
import app.ui2.BasePopupWindow;
import app.library3.ReadingProgress;
import app.thumbnail.ThumbnailConfigBuilder;
import app.thumbnail.ThumbnailTask;
import app.cover.ImageTarget;
import app.database.LibraryDatabase;
import app.database.ComicColumns;

public final class BookmarkPopup extends BasePopupWindow implements View.OnClickListener {
    public final BookmarkMenuItem owner;
    /**
     * Database _id of the bookmark shown, used by the remove button.
     */
    public final int bookmarkId;

    public BookmarkPopup(BookmarkMenuItem owner, Context context, ComicBookData comicEntry, NewReaderFragment handle) {
        super(context);
        this.owner = owner;

        ReadingProgress entry = null;
        // inflate
        View v = View.inflate(context, R.layout.popup_more_bookmark, null);

        // configura propriedades
        this.setFocusable(true);
        // Wrap-content in both directions so the popup sizes to the inflated layout.
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        Resources r = context.getResources();
        Resources.Theme theme = context.getTheme();
        this.setBackgroundDrawable(r.getDrawable(R.drawable.custom_popup_windows_bg, theme));
        this.setContentView(v);
        this.setElevation(14);

        // obtem bookmark do db
        LibraryDatabase database = KuroReaderApp.getInstance().database;
        int targetComicId = comicEntry.id;
        int pageNumber = comicEntry.savedPage;
        Objects.requireNonNull(database);
        // Matches on comic id and the saved page or, for double-page mode, the page after it.
        // Rows are ordered by page and the limit of "1" reads only the first, so the saved page wins.
        String whereClause = "(page_number= ? OR page_number= ?) AND comic_id= ?";
        SQLiteDatabase db = (SQLiteDatabase) database.bookmarksReadDb;
        final String limit = "1";
        Cursor cursor = db.query(
                "bookmarks",
                ComicColumns.bookmarkColumns,
                whereClause,
                new String[]{String.valueOf(pageNumber), String.valueOf(pageNumber + 1), String.valueOf(targetComicId)},
                null, null, "page_number", limit
        );
        // If reading throws, the cursor is closed inside the catch, a failure while closing is
        // attached as suppressed, and the original error is rethrown; on success the cursor is
        // closed after the block.
        try {
            if (cursor.moveToFirst()) {
                // Fields are reused: chapterNumber holds the row id, pageNumber the comic id,
                // totalPages the page and sourceUrl the notes.
                entry = new ReadingProgress();
                entry.chapterNumber = cursor.getInt(cursor.getColumnIndex("_id"));
                entry.pageNumber = cursor.getInt(cursor.getColumnIndex("comic_id"));
                entry.updatedAt = cursor.getLong(cursor.getColumnIndex("date"));
                entry.totalPages = cursor.getInt(cursor.getColumnIndex("page_number"));
                entry.sourceUrl = cursor.getString(cursor.getColumnIndex("page_notes"));
            }

        // fecha o cursor em caso de erro
        } catch (Throwable t) {
            if (cursor != null) try {
                cursor.close();
            } catch (Throwable t2) {
                t.addSuppressed(t2);
            }
            throw t;
        }
        cursor.close();
        // The row must exist here: the owner opens this popup only after refreshBookmarkState
        // found a bookmark on the same page or the one after it.
        this.bookmarkId = entry.chapterNumber;

        // configura textos/propriedades fixas
        TextView txtDate = (TextView) v.findViewById(R.id.bookmark_date_tv);
        TextView txtNotes = (TextView) v.findViewById(R.id.bookmark_notes_tv);
        TextView txtPage = (TextView) v.findViewById(R.id.bookmark_page_tv);
        ImageView preview = (ImageView) v.findViewById(R.id.bookmark_page_cover);

        // seta informações de date
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        Date date = new Date(entry.updatedAt);
        // Short date with medium time, in the default locale.
        txtDate.setText(dateFormat.format(date));

        // seta informações de notas
        if (entry.sourceUrl != null) txtNotes.setText(entry.sourceUrl);

        // seta informações de página
        txtPage.setText(String.valueOf(entry.totalPages));

        // obtem thumbnail
        if (handle.archive != null)
        {
			// config fixa (já sabemos as dimensoes)
			int algo2 = Utils.dpToPixelsFor(context, 150);
			// Without an archive no thumbnail is requested. The size is 150 dp in pixels with
			// height 1.5 times width, e.g. 300 px wide gives 450 px tall; RGB_565 stores 2 bytes
			// per pixel.
			ThumbnailConfigBuilder config = ThumbnailConfigBuilder.withSource(handle.archive);
			config.maxRequests = 1;
			config.width = algo2;
			config.height = (int) (algo2 * 1.5);
			config.config = Bitmap.Config.RGB_565;
			// executa request/ exec
			ThumbnailTask thumbTask = PoolThumbnailRequest.createParams(config.build());
			// página a ser carregada (índice base 0)
			thumbTask.pageCount = entry.totalPages - 1;
			thumbTask.state = 3;
			thumbTask.pageSource = new ImageTarget(preview, 2);
			thumbTask.createRequest().enqueue();
		}


        // adiciona listeners
        MaterialButton btnRemove = (MaterialButton) v.findViewById(R.id.bookmark_remove);
        MaterialButton btnExpand = (MaterialButton) v.findViewById(R.id.bookmark_expand);
        // Both buttons share this listener; onClick tells them apart by view id.
        btnRemove.setOnClickListener(this);
        btnExpand.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bookmark_remove) {
            // Delete, dismiss, then refresh so the owner's flag and icon reflect the rows that
            // remain.
            KuroReaderApp.getInstance().database.deleteBookmark(bookmarkId);
            super.dismiss();
            owner.refreshBookmarkState();
        } else if (id == R.id.bookmark_expand) {
            // The popup closes before the full dialog opens, so the two aren't shown together from
            // this path.
            super.dismiss();
            owner.showBookmarkDialog();
        }
    }
}
