/*
 * Drives the menu shown over one comic card: it owns the popup's views, a scrim laid over the
 * container, and the handling of every menu button. onClick carries out the chosen action and then
 * calls dismiss(false). dismiss either removes the popup window at once, or animates the cover
 * shrinking back onto the card while the menu and buttons fold away. In both cases it fades the
 * scrim out. CoverTransitionListener reads the same three buttons for the opening animation.
 */
package app.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import app.dialogs.MessageDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.CollectionPickerDialog;
import app.dialogs.CoverSelectorFragment;
import app.dialogs.DeleteComicsDialog;
import app.folder.FileHeader;
import app.reader.ReaderUtils;
import app.reader.TaggedAnimatorListener;
import app.reader.ui2.ComicInfoFragment;
import app.tasks.TaskRunnable;
import androidx.core.graphics.ColorUtils;
import app.ui.ComicViewHolderHolder;
import app.ui.ScrimBuilder;
import app.ui.ScrimView;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.ComicEditorNewActivity;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;
import br.com.telbetix.leitor_manga.views.widget.CircleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComicPopupMenu implements View.OnClickListener {
    public final ComicLibraryAdapter host;
    public final ComicBookData comic;
    public final ComicViewHolderHolder clickListener;
    /**
     * The scrim shown by showOverlay; dismiss fades it to transparent.
     */
    public ScrimView blurOverlay;
    /**
     * The view held by the window manager; the immediate dismiss removes it from there, so it must
     * have been added through WindowManager.
     */
    public ViewGroup popupView;
    public ViewGroup container;
    public TextView titleView;
    /**
     * The card the popup came from; on an animated dismiss the cover shrinks back onto its
     * comic_cover.
     */
    public final View anchorView;
    public TextView subtitleView;
    public CircleButton topButton;
    public CircleButton middleButton;
    public CircleButton bottomButton;
    public TextView detailView;
    public TextView pageCountView;
    /**
     * Set by the first dismiss; later calls skip the removal but still fade the scrim.
     */
    public boolean dismissing;
    /**
     * Set by the first info tap and not reset in this class, so one popup opens at most one info
     * fragment.
     */
    public boolean infoOpened;

    public ComicPopupMenu(ComicLibraryAdapter host, View anchorView, ComicBookData comic) {
        this.host = host;
        this.clickListener = new ComicViewHolderHolder(2, this);
        this.anchorView = anchorView;
        this.comic = comic;
    }

    public final void dismiss(boolean animate) {
        ViewGroup popup;
        if (!dismissing) {
            dismissing = true;
            popup = popupView;
            if (popup != null && popup.getParent() != null) {
                if (!animate) {
                    // On the immediate path, "window" is the WINDOW_SERVICE name; the popup is
                    // removed and the reference dropped.
                    WindowManager wm = (WindowManager) host.activity.getSystemService("window");
                    wm.removeView(popupView);
                    popupView = null;
                } else {
                    ImageView cover = popupView.findViewById(R.id.comic_cover);
                    View menu = popupView.findViewById(R.id.menu_popup);
                    menu.setClipToOutline(true);

                    // Screen coordinates put the card and the popup cover in one space, even
                    // though they sit in different windows.
                    View source = anchorView.findViewById(R.id.comic_cover);
                    int[] sourceLoc = new int[2];
                    source.getLocationOnScreen(sourceLoc);
                    int[] popupLoc = new int[2];
                    cover.getLocationOnScreen(popupLoc);

                    float sx = sourceLoc[0];
                    float sy = sourceLoc[1];
                    float sw = source.getWidth();
                    float sh = source.getHeight();
                    float px = popupLoc[0];
                    float py = popupLoc[1];
                    float pw = cover.getWidth();
                    float ph = cover.getHeight();

                    // The scale that shrinks the popup cover to the card cover's size; a 100 px
                    // card cover against a 250 px popup cover gives 0.4.
                    float scaleX = sw / pw; float scaleY = sh / ph;
                    AnimatorSet set = new AnimatorSet();

                    // Pivots sit at the top, and at the top-left for the cover, so scaling shrinks
                    // toward the corner that the translation moves onto the card.
                    menu.setPivotY(0.0f);
                    cover.setPivotY(0.0f);
                    cover.setPivotX(0.0f);

                    // Over 500 ms the four keyframes sit about 167 ms apart, so the cover keeps
                    // full size for about 333 ms and shrinks in the last third. The menu's three
                    // frames fold it to zero height in the first 250 ms.
                    ObjectAnimator coverScaleX = ObjectAnimator.ofFloat(cover, "scaleX", 1.0f, 1.0f, 1.0f, scaleX);
                    ObjectAnimator coverScaleY = ObjectAnimator.ofFloat(cover, "scaleY", 1.0f, 1.0f, 1.0f, scaleY);
                    ObjectAnimator menuScaleY = ObjectAnimator.ofFloat(menu, "scaleY", 1.0f, 0.0f, 0.0f);

                    // Five keyframes 125 ms apart: the bottom button shrinks from 0 to 125 ms, the
                    // middle from 125 to 250 ms and the top from 250 to 375 ms, so they vanish
                    // bottom first.
                    ObjectAnimator btnTopY = ObjectAnimator.ofFloat(topButton, "scaleY", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f);
                    ObjectAnimator btnTopX = ObjectAnimator.ofFloat(topButton, "scaleX", 1.0f, 1.0f, 1.0f, 0.0f, 0.0f);
                    ObjectAnimator btnMidY = ObjectAnimator.ofFloat(middleButton, "scaleY", 1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
                    ObjectAnimator btnMidX = ObjectAnimator.ofFloat(middleButton, "scaleX", 1.0f, 1.0f, 0.0f, 0.0f, 0.0f);
                    ObjectAnimator btnBotY = ObjectAnimator.ofFloat(bottomButton, "scaleY", 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                    ObjectAnimator btnBotX = ObjectAnimator.ofFloat(bottomButton, "scaleX", 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);

                    // The offset from the popup cover to the card cover. With frames 0, 0, d the
                    // cover holds still for 250 ms and slides over the last 250 ms; a card at x 40
                    // and a popup cover at x 300 give dx -260.
                    float dx = sx - px;
                    float dy = sy - py;
                    ObjectAnimator translateX = ObjectAnimator.ofFloat(cover, "translationX", 0.0f, 0.0f, dx);
                    ObjectAnimator translateY = ObjectAnimator.ofFloat(cover, "translationY", 0.0f, 0.0f, dy);

                    set.playTogether(coverScaleX, coverScaleY, menuScaleY, btnTopY, btnTopX, btnMidY, btnMidX, btnBotY, btnBotX, translateX, translateY);
                    // This branch leaves popupView attached; the listener, given tag 10 and this
                    // popup, receives the animation's callbacks.
                    set.addListener(new TaggedAnimatorListener(10, this));
                    set.setDuration(500L);
                    set.start();
                }
            }
        }
        if (blurOverlay != null) {
            // The fade runs on every call, including repeated ones, and its exceptions are printed
            // rather than thrown out of dismiss.
            try {
                Utils.fadeViewTo(blurOverlay, 0.0f, new TaskRunnable(12, this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void showOverlay() {
        Activity activity = host.activity;
        // Returns early and leaves blurOverlay null when the host has no activity, so dismiss then
        // skips the fade.
        if (activity == null) return;
        blurOverlay = new ScrimView(activity);
        blurOverlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Clickable so touches on the scrim are consumed instead of reaching the views under it.
        blurOverlay.setClickable(true);
        // The scrim is attached and shown only when container is set.
        if (container != null) {
            Drawable background = container.getBackground();
            // Both branches use radius 10 and the theme's dialogOutColor at alpha 160 of 255,
            // about 63% opaque; only a container with a background also passes it as the frame
            // background.
            if (background != null) {
                ScrimBuilder builder = blurOverlay.attachTo(container);
                builder.radius = 10.0f;
                builder.frameBackground = background;
                int dialogOutColor = ReaderUtils.resolveThemeAttribute(activity, R.attr.dialogOutColor);
                int colorWithAlpha = ColorUtils.setAlphaComponent(dialogOutColor, 160);
                builder.setOverlayColor(colorWithAlpha);
            } else {
                ScrimBuilder builder = blurOverlay.attachTo(container);
                builder.radius = 10.0f;
                int dialogOutColor = ReaderUtils.resolveThemeAttribute(activity, R.attr.dialogOutColor);
                int colorWithAlpha = ColorUtils.setAlphaComponent(dialogOutColor, 160);
                builder.setOverlayColor(colorWithAlpha);
            }
            container.addView(blurOverlay);
        }
    }

    @Override
    public final void onClick(View v) {
        Activity activity = host.activity;
        int id = v.getId();
        if (id == R.id.btn_favorite) {
            // lastRead is stamped in seconds, the unit the list adapter multiplies by 1000; the
            // change goes to the database first and then to the application's record.
            comic.favorite = !comic.favorite;
            comic.lastRead = System.currentTimeMillis() / 1000;
            KuroReaderApp.getInstance().database.updateComicFavorite(comic);
            KuroReaderApp.getInstance().updateComicBook(comic);
        } else if (id == R.id.btn_info) {
            if (!infoOpened) {
                infoOpened = true;
                FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

                FragmentTransaction transaction = supportFragmentManager.beginTransaction();

                // The same animations are used for adding and popping. The fragment is added over
                // android.R.id.content with a back stack entry, so back removes it.
                transaction.setCustomAnimations(R.anim.info_popup_animation, R.anim.info_popup_close_anim, R.anim.info_popup_animation, R.anim.info_popup_close_anim);
                transaction.setReorderingAllowed(true);
                ComicInfoFragment fragment = ComicInfoFragment.newReaderInstance(comic);
                transaction.add(android.R.id.content, fragment, "ComicInfoPredictiveFragment");
                transaction.addToBackStack("ComicInfoPredictiveFragment");
                transaction.commit();
            }
        } else if (id == R.id.btn_remove) {
            // These dialog actions need a FragmentActivity; with any other activity the tap only
            // dismisses the popup.
            if (activity instanceof FragmentActivity) {
                FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                ArrayList<ComicBookData> selectedItems = new ArrayList<>(Collections.singletonList(comic));
                DeleteComicsDialog dialog = DeleteComicsDialog.newInstance(selectedItems);
                dialog.show(supportFragmentManager, "batch_delete");
            }
        } else if (id == R.id.popup_collection) {
            if (activity instanceof FragmentActivity) {
                FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                CollectionPickerDialog dialog = CollectionPickerDialog.newInstance(comic);
                dialog.show(supportFragmentManager, "manage_collection_dialog");
            }
        } else if (id == R.id.popup_change_cover) {
            if (activity instanceof FragmentActivity) {
                FragmentManager supportFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
                CoverSelectorFragment coverSelectorFragment = CoverSelectorFragment.newInstance(comic);
                coverSelectorFragment.show(supportFragmentManager, "cover_selector");
            }
        } else if (id == R.id.popup_edit) {
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager();
                Intent intent = new Intent(activity, ComicEditorNewActivity.class);
                intent.putExtra("file_header", FileHeader.fromComicBook(comic));
                activity.startActivity(intent);
            }
        } else if (id == R.id.popup_share) {
            try {
                Intent intent = new Intent("android.intent.action.SEND");
                Uri stream;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stream = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", comic.getFile());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra("android.intent.extra.STREAM", stream);
                    intent.setType("application/*");
                    // 65536 is MATCH_DEFAULT_ONLY; each app that can take the send gets read
                    // access to the Uri.
                    List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, 65536);
                    for (ResolveInfo resolveInfo : apps) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        activity.getApplicationContext().grantUriPermission(packageName, stream, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                } else {
                    stream = Uri.fromFile(comic.getFile());
                }

                intent.putExtra("android.intent.extra.STREAM", stream);
                intent.setType("application/*");
                // keep the read grant added above
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                MessageDialog.show(activity, R.drawable.ic_warning, activity.getString(R.string.share_error), activity.getString(R.string.share_error_noapp));
            } catch (Exception e2) {
                MessageDialog.show(activity, R.drawable.ic_warning, activity.getString(R.string.share_error), activity.getString(R.string.share_error_unknown));
            }
        } else if (id == R.id.popup_multi_select) {
            host.settings.owner.setActionMode(true);
        }
        // Each tap ends by removing the popup without the shrink animation; the scrim still fades.
        dismiss(false);
    }
}
