package androidx.emoji2.text;

import app.dialogs.MessageDialog;

import app.imagesave.SaveImagePlugin;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * The app's group of small Runnable bodies posted to the main thread (the shrinker moved it into
 * this package). kind picks the body; a, b and c hold what that body needs.
 * 8, 12: a reader page's bitmap is shown; 15, 16: the result of a metadata lookup reaches the
 * scraping dialog; 17: the same for the comic editor's scraping sheet.
 * 14: a save-image run ended with some pages not written: a is the SaveImageDialog, b the list of
 * failed (page, error) pairs and c the text listing them; the list is shown and the dialog closes.
 */
public final class m_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int kind;

    public m_2(Object a, Object b, Object c, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14: {
                SaveImagePlugin.SaveImageDialog dialog = (SaveImagePlugin.SaveImageDialog) a;
                MessageDialog.show(dialog.getContext(), R.drawable.ic_save_warning, dialog.getString(R.string.plugin_save_image_error), c.toString());
                dialog.dismiss();
                return;
            }
            case 8:
            case 12: {
                // A reader page's bitmap is ready (8: ReaderFragment, a an AppStateHolder; 12:
                // NewReaderFragment, a a ProgressHolder): b is the bitmap, c the page's holder. A
                // page that could not be decoded offers its reload button.
                android.graphics.Bitmap bitmap = (android.graphics.Bitmap) b;
                app.ui.holder.ReaderPageViewHolder holder = (app.ui.holder.ReaderPageViewHolder) c;
                if (bitmap == null) {
                    holder.loadFailed = true;
                    holder.reloadButton.setVisibility(android.view.View.VISIBLE);
                    return;
                }
                android.view.View frameLayout = holder.frameLayout;
                br.com.telbetix.leitor_manga.views.reader.PinchImageView imageView = holder.imageView;
                boolean webtoon;
                app.prefs.AppSettings settings;
                if (kind == 8) {
                    app.reader.ui.ReaderFragment host = (app.reader.ui.ReaderFragment) ((app.reader.ui.ViewerPageAdapter) ((app.library.AppStateHolder) a).data).host;
                    webtoon = host.viewMode == 4;
                    settings = host.settings;
                } else {
                    app.reader.ui2.NewReaderFragment host = (app.reader.ui2.NewReaderFragment) ((app.reader.ui.ViewerPageAdapter) ((app.prefs.ProgressHolder) a).holder).host;
                    webtoon = host.readingDirection == 4;
                    settings = host.settings;
                }
                // As for region pages (TaskRunner): a webtoon page takes the frame width and keeps
                // its aspect ratio; other pages use the chosen fit.
                if (webtoon) {
                    imageView.setImageFitMode(app.reader.scale.ReaderMode.WEBTOON);
                    int height = Math.round((float) bitmap.getHeight() / bitmap.getWidth() * frameLayout.getWidth());
                    frameLayout.getLayoutParams().height = height;
                    imageView.getLayoutParams().width = frameLayout.getWidth();
                    imageView.getLayoutParams().height = height;
                } else {
                    imageView.setImageFitMode(settings.getImageFitMode());
                }
                imageView.setImageBitmap(bitmap);
                return;
            }
            case 15: {
                // Metadata lookup failed (a the ProgressHolder of the scraping dialog): b is its
                // generate button, c the error text.
                android.widget.Button button = (android.widget.Button) b;
                button.setEnabled(true);
                button.setText(R.string.edit_scrap_generate);
                MessageDialog.show(button.getContext(), R.drawable.ic_error_outline, button.getContext().getString(R.string.error), (String) c);
                return;
            }
            case 16: {
                // Metadata found: b is the editor, c the scraped values (title, writers, artists,
                // genres, description, note and page url), written into the editor's fields; the
                // scraping dialog then closes.
                br.com.telbetix.leitor_manga.EditComicActivity editor = (br.com.telbetix.leitor_manga.EditComicActivity) b;
                app.files.FileManager result = (app.files.FileManager) c;
                editor.setMetadataField("Series", (String) result.fileName);
                editor.setMetadataField("Writer", (String) result.comicInfo);
                editor.setMetadataField("Penciller", (String) result.currentPath);
                editor.setMetadataField("Genre", (String) result.path);
                editor.setMetadataField("Summary", (String) result.providers);
                editor.setMetadataField("Notes", (String) result.context);
                editor.setMetadataField("Web", (String) result.callback);
                ((app.dialogs.ScrapingEditorFragment) ((app.prefs.ProgressHolder) a).holder).dismiss();
                return;
            }
            case 17: {
                // Metadata found for the comic editor's scraping sheet (app.ui): b is the sheet, c
                // the scraped values, which it writes into the editor before it closes.
                ((app.ui.ScrapingEditorFragment) b).applyScraped((app.files.FileManager) c);
                return;
            }
            default:
                throw new IllegalStateException("No body for kind " + kind);
        }
    }
}
