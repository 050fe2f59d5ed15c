package app.runnables;

import app.dialogs.MessageDialog;
import app.imagesave.SaveImagePlugin;

import br.com.telbetix.kuro_reader_pro.open.R;

/**
 * The app's group of small Runnable bodies posted to the main thread. kind picks the body; first,
 * second and third hold what that body needs.
 * 8, 12: a reader page's bitmap is shown; 15, 16: the result of a metadata lookup reaches the
 * scraping dialog; 17: the same for the comic editor's scraping sheet.
 * 14: a save-image run ended with some pages not written: first is the SaveImageDialog, second the
 * list of failed (page, error) pairs and third the text listing them; the list is shown and the
 * dialog closes.
 */
public final class ResultRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ResultRunnable(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14: {
                SaveImagePlugin.SaveImageDialog dialog = (SaveImagePlugin.SaveImageDialog) first;
                MessageDialog.show(dialog.getContext(), R.drawable.ic_save_warning, dialog.getString(R.string.plugin_save_image_error), third.toString());
                dialog.dismiss();
                return;
            }
            case 8:
            case 12: {
                // A reader page's bitmap is ready (8: ReaderFragment, first an AppStateHolder; 12:
                // NewReaderFragment, first a ProgressHolder): second is the bitmap, third the page's
                // holder. A page that could not be decoded offers its reload button.
                android.graphics.Bitmap bitmap = (android.graphics.Bitmap) second;
                app.ui.holder.ReaderPageViewHolder holder = (app.ui.holder.ReaderPageViewHolder) third;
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
                    app.reader.ui.ReaderFragment host = (app.reader.ui.ReaderFragment) ((app.reader.ui.ViewerPageAdapter) ((app.library.AppStateHolder) first).data).host;
                    webtoon = host.viewMode == 4;
                    settings = host.settings;
                } else {
                    app.reader.ui2.NewReaderFragment host = (app.reader.ui2.NewReaderFragment) ((app.reader.ui.ViewerPageAdapter) ((app.prefs.ProgressHolder) first).holder).host;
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
                // Metadata lookup failed (first the ProgressHolder of the scraping dialog): second is its
                // generate button, third the error text.
                android.widget.Button button = (android.widget.Button) second;
                button.setEnabled(true);
                button.setText(R.string.edit_scrap_generate);
                MessageDialog.show(button.getContext(), R.drawable.ic_error_outline, button.getContext().getString(R.string.error), (String) third);
                return;
            }
            case 16: {
                // Metadata found: second is the editor, third the scraped values (title, writers,
                // artists, genres, description, note and page url), written into the editor's fields;
                // the scraping dialog then closes.
                br.com.telbetix.leitor_manga.EditComicActivity editor = (br.com.telbetix.leitor_manga.EditComicActivity) second;
                app.files.FileManager result = (app.files.FileManager) third;
                editor.setMetadataField("Series", (String) result.fileName);
                editor.setMetadataField("Writer", (String) result.comicInfo);
                editor.setMetadataField("Penciller", (String) result.currentPath);
                editor.setMetadataField("Genre", (String) result.path);
                editor.setMetadataField("Summary", (String) result.providers);
                editor.setMetadataField("Notes", (String) result.context);
                editor.setMetadataField("Web", (String) result.callback);
                ((app.dialogs.ScrapingEditorFragment) ((app.prefs.ProgressHolder) first).holder).dismiss();
                return;
            }
            case 17: {
                // Metadata found for the comic editor's scraping sheet (app.ui): second is the sheet,
                // third the scraped values, which it writes into the editor before it closes.
                ((app.ui.ScrapingEditorFragment) second).applyScraped((app.files.FileManager) third);
                return;
            }
            default:
                throw new IllegalStateException("No body for kind " + kind);
        }
    }
}
