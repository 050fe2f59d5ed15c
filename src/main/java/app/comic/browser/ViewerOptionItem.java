/*
 * Reader menu entries that change how pages are shown, chosen by actionType: page display mode
 * (0), image fit (1), reading direction (2), or the table of contents (3 and any other value).
 * Each click reads the current setting and moves it one step along a fixed cycle. It then saves
 * the result to preferences or the reader, refreshes the entry's icon and subtitle, and asks the
 * reader to redraw. The entries hold a NewReaderFragment. The mode, fit and direction branches
 * allow a null reader, while the table of contents dereferences it.
 */
package app.comic.browser;

import androidx.fragment.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.archive.BaseArchive;
import app.metadata.util.ConnectionType;
import app.library3.ChapterKey;
import app.reader.TaggedCallback;
import app.reader.scale.ReaderMode;
import app.reader.ui2.NewReaderFragment;
import app.dialogs.TableOfContentsDialog;
import app.ui4.ActionDispatcher;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

public final class ViewerOptionItem extends MenuItemView {
    public final NewReaderFragment reader;
    /**
     * 0 is page mode, 1 is fit and 2 is reading direction. The second constructor's 3, and any
     * other value, fall to the table-of-contents branch in onClick.
     */
    public final int actionType;

    public ViewerOptionItem(LinearLayout parent, NewReaderFragment reader, int action) {
        super(parent.getContext());
        this.actionType = action;
        this.reader = reader;
        // The fixed defaults are replaced at once by update calls that show the saved fit or mode.
        // Action 0 and any unknown action take the page-mode defaults.
        switch (action) {
            case 1:
                this.iconRes = R.drawable.ic_fit_screen;
                this.titleRes = R.string.viewer_image_fit;
                updateFitIcon();
                return;
            case 2:
                this.iconRes = R.drawable.ic_mode_ltr;
                this.titleRes = R.string.viewer_read_mode;
                updateModeIcon();
                return;
            default:
                this.iconRes = R.drawable.ic_page_single;
                this.titleRes = R.string.viewer_page_mode;
                updateModeIcon();
                return;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            case 0:
                super.onClick(view);
                int currentPageMode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
                // Cycles 1 to 3 to 4 and back to 1. Any other stored value is saved back
                // unchanged, and then none of the branches below changes the reader.
                int nextPageMode = currentPageMode == 1 ? 3 : currentPageMode == 3 ? 4 : currentPageMode == 4 ? 1 : currentPageMode;
                KuroReaderApp.getInstance().prefs.savePageDisplayMode(nextPageMode);
                updateModeIcon();
                NewReaderFragment reader = this.reader;
                if (reader != null) {
                    if (reader.bookSelection != null) {
                        reader.bookSelection.notifyButtons(4);
                    }
                    // Any orientation value other than 2 counts as portrait. Dual pages are
                    // refused only when the landscape-only double-page preference is on and the
                    // screen is portrait. For example, mode 3 on a portrait screen with that
                    // preference set keeps the saved mode 3 but shows single pages.
                    boolean isPortrait = Utils.getScreenOrientation(reader.getActivity()) != 2;
                    boolean canDual = !(KuroReaderApp.getInstance().prefs.isDoublePageLandscape() && isPortrait);
                    // Mode 1 forces single pages, mode 3 uses dual pages when allowed, and mode 4
                    // does too but with the second flag of setDoublePageMode set. The field is
                    // assigned as well as passed to the setter.
                    if (nextPageMode == 1) {
                        NewReaderFragment reader2 = this.reader;
                        reader2.doublePageMode = false;
                        reader2.setDoublePageMode(false, false);
                    } else if (nextPageMode == 3) {
                        NewReaderFragment reader3 = this.reader;
                        reader3.doublePageMode = canDual;
                        reader3.setDoublePageMode(canDual, false);
                    } else if (nextPageMode == 4) {
                        NewReaderFragment reader4 = this.reader;
                        reader4.doublePageMode = canDual;
                        reader4.setDoublePageMode(canDual, true);
                    }
                }
                return;
            case 1:
                super.onClick(view);
                ReaderMode currentFit = KuroReaderApp.getInstance().prefs.getImageFitMode();
                // Cycles CENTER_INSIDE, FIT_AUTO, FIT_WIDTH, FIT_HEIGHT, then back to
                // CENTER_INSIDE; any other mode is left unsaved.
                if (currentFit == ReaderMode.CENTER_INSIDE) {
                    KuroReaderApp.getInstance().prefs.saveImageFitMode(ReaderMode.FIT_AUTO);
                } else if (currentFit == ReaderMode.FIT_AUTO) {
                    KuroReaderApp.getInstance().prefs.saveImageFitMode(ReaderMode.FIT_WIDTH);
                } else if (currentFit == ReaderMode.FIT_WIDTH) {
                    KuroReaderApp.getInstance().prefs.saveImageFitMode(ReaderMode.FIT_HEIGHT);
                } else if (currentFit == ReaderMode.FIT_HEIGHT) {
                    KuroReaderApp.getInstance().prefs.saveImageFitMode(ReaderMode.CENTER_INSIDE);
                }
                NewReaderFragment reader5 = this.reader;
                if (reader5 != null && reader5.bookSelection != null) {
                    reader5.bookSelection.notifyButtons(4);
                }
                // The icon is refreshed from the saved preference, so it shows whatever was
                // stored.
                updateFitIcon();
                NewReaderFragment reader6 = this.reader;
                // Pages are redrawn only while the pager is visible and has an
                // adapter.
                if (reader6 != null && reader6.comicPager != null && reader6.comicPager.getVisibility() == View.VISIBLE && reader6.pageAdapter != null) {
                    reader6.pageAdapter.refresh();
                    return;
                }
                return;
            case 2:
                super.onClick(view);
                // The value from nextDirection picks the new direction: 0 gives 2, 1 gives 3, 2
                // gives 4 and 3 gives 1, and the last two also call onArchiveReady. Afterwards the
                // pages and the adapter are refreshed, which needs pageAdapter to be set.
                if (this.reader != null) {
                    // Switch on the ordinal of the current reading direction
                    switch (ConnectionType.nextDirection(this.reader.readingDirection)) {
                        case 1:
                            this.reader.setReadingDirection(3);
                            break;
                        case 2:
                            this.reader.setReadingDirection(4);
                            this.reader.onArchiveReady();
                            break;
                        case 3:
                            this.reader.setReadingDirection(1);
                            this.reader.onArchiveReady();
                            break;
                        case 0:
                            this.reader.setReadingDirection(2);
                            break;
                    }
                    // Direction changes notify the selection with 3, where the mode and fit
                    // changes use 4.
                    if (this.reader.bookSelection != null) {
                        this.reader.bookSelection.notifyButtons(3);
                    }
                    this.reader.refreshPages();
                    this.reader.pageAdapter.refresh();
                }
                updateModeIcon();
                return;
            default:
                super.onClick(view);
                showTableOfContents();
                return;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (this.actionType) {
            // A long press on the table-of-contents entry also opens it and consumes the event;
            // other entries use MenuItemView's handling.
            case 3:
                showTableOfContents();
                super.onLongClick(v);
                return true;
            default:
                return super.onLongClick(v);
        }
    }

    /**
     * Needs a non-null reader. The dialog receives the reader's archive, the chapter for the
     * current page and a callback bound to this item. It is shown with the bottom sheet theme and
     * empty arguments on the reader's parent fragment manager.
     */
    public void showTableOfContents() {
        TableOfContentsDialog dialog = new TableOfContentsDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        Bundle args = new Bundle();
        dialog.setArguments(args);
        BaseArchive archive = this.reader.archive;
        ChapterKey chapters = this.reader.getChapterForCurrentPage();
        dialog.comicEntry = archive;
        dialog.tocItems = chapters;
        dialog.listener = new TaggedCallback(19, this);
        dialog.show(this.reader.getParentFragmentManager(), "toc_dialog");
    }

    public void updateFitIcon() {
        // Each of the four fit modes maps to its own icon and subtitle; for any other mode, the
        // previous icon and subtitle are kept and reapplied.
        ReaderMode currentFit = KuroReaderApp.getInstance().prefs.getImageFitMode();
        if (currentFit == ReaderMode.CENTER_INSIDE) {
            this.iconRes = R.drawable.ic_fit_screen;
            this.subtitleRes = R.string.image_fit_adjust_screen;
        } else if (currentFit == ReaderMode.FIT_AUTO) {
            this.iconRes = R.drawable.ic_fit_auto;
            this.subtitleRes = R.string.image_fit_fill_screen;
        } else if (currentFit == ReaderMode.FIT_WIDTH) {
            this.iconRes = R.drawable.ic_fit_width;
            this.subtitleRes = R.string.image_fit_fill_width;
        } else if (currentFit == ReaderMode.FIT_HEIGHT) {
            this.iconRes = R.drawable.ic_fit_height;
            this.subtitleRes = R.string.image_fit_fill_height;
        }
        setIcon(this.iconRes);
        setSubtitle(this.subtitleRes);
    }

    public void updateModeIcon() {
        switch (this.actionType) {
            case 0:
                // Page modes 1, 3 and 4 each have an icon and subtitle; other values keep the
                // previous ones.
                int mode = KuroReaderApp.getInstance().prefs.getPageDisplayMode();
                if (mode == 1) {
                    this.iconRes = R.drawable.ic_page_single;
                    this.subtitleRes = R.string.page_mode_normal;
                } else if (mode == 3) {
                    this.iconRes = R.drawable.ic_page_double;
                    this.subtitleRes = R.string.page_mode_dual_page;
                } else if (mode == 4) {
                    this.iconRes = R.drawable.ic_page_double_cover;
                    this.subtitleRes = R.string.page_mode_dual_page_cover_first;
                }
                setIcon(this.iconRes);
                setSubtitle(this.subtitleRes);
                return;
            default:
                // Directions 1 to 4 map to the left-to-right, right-to-left, vertical and webtoon
                // icons; with a null reader or another direction, the earlier values remain. Here
                // the icon view is set directly, and only when it exists and a resource id is
                // present.
                if (this.reader != null) {
                    if (this.reader.readingDirection == 1) {
                        this.iconRes = R.drawable.ic_mode_ltr;
                        this.subtitleRes = R.string.viewer_read_mode_LTR;
                    } else if (this.reader.readingDirection == 2) {
                        this.iconRes = R.drawable.ic_mode_rtl;
                        this.subtitleRes = R.string.viewer_read_mode_RTL;
                    } else if (this.reader.readingDirection == 3) {
                        this.iconRes = R.drawable.ic_mode_vertical;
                        this.subtitleRes = R.string.viewer_read_mode_vertical;
                    } else if (this.reader.readingDirection == 4) {
                        this.iconRes = R.drawable.ic_mode_webtoon;
                        this.subtitleRes = R.string.viewer_read_mode_webtoon;
                    }
                }
                if (getIconView() != null && this.iconRes != 0) {
                    getIconView().setImageResource(this.iconRes);
                }
                setSubtitle(this.subtitleRes);
                return;
        }
    }

    /**
     * Table-of-contents entry. Unlike the other constructor, it stores a dispatcher, and its icon
     * and title are fixed, with no update call.
     */
    public ViewerOptionItem(ViewGroup group, NewReaderFragment reader, ActionDispatcher listener) {
        super(group.getContext());
        this.actionType = 3;
        this.reader = reader;
        this.menuListener = listener;
        this.iconRes = R.drawable.ic_toc;
        this.titleRes = R.string.viewer_toc;
    }
}
