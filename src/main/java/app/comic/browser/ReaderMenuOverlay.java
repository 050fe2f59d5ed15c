/*
 * Full-window reader menu shown as a dialog over the reader. It lays a blurred, clickable scrim on
 * the activity's decor view, and shows the comic title, a quick toolbar of three viewer options
 * and a list of queued or filtered books scrolled to the current one. Callers must set comicData,
 * readerFragment and isComicBook before the view is created, because onViewCreated reads them. The
 * scrim follows the fragment's life: onAttach adds it and fades it in, or registers
 * preDrawListener when the decor is not yet shown; onDismiss fades it out; onDetach removes the
 * listener. show adds the fragment at most once, under a fixed tag.
 */
package app.comic.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ComicViewHolderHolder;
import app.folder.FileHeader;
import app.folder.TaggedValue;
import app.reader.InterpolatorFactory;
import app.reader.ReaderSettings;
import app.reader.ReaderUtils;
import app.reader.ui.LayoutListener;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui3.DeferredAction;
import app.ui.LayoutUtils;
import app.ui.ScrimBuilder;
import app.ui.ScrimView;
import app.decode.DismissHandler;
import app.util.PathUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.ComicBookData;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

public class ReaderMenuOverlay extends DialogFragment {
    public FileHeader comicFile;
    public ComicBookData comicData;
    public NewReaderFragment readerFragment;
    /**
     * Created by addBlurBackground and faded out in onDismiss; stays null when no context was
     * available.
     */
    public ScrimView scrim;
    /**
     * Registered on the decor view in onAttach when it is not yet shown; removed again in onDetach().
     */
    public final ComicViewHolderHolder preDrawListener = new ComicViewHolderHolder(3, this);
    /**
     * The activity window's decor view, which holds the scrim. It is set in onAttach only when the
     * context is an Activity.
     */
    public ViewGroup decorView;
    /**
     * When the reader is not using its file list, this flag selects the library's filtered list as
     * the book list.
     */
    public boolean isComicBook;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reader_menu_overlay, container, false);
    }

    @Override
    public final void onDetach() {
        // Paired with the registration in onAttach, so the view tree observer keeps no reference
        // to a detached fragment.
        this.decorView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        super.onDetach();
    }

    @Override
    public final void onStart() {
        Window window;
        Dialog dialog = getDialog();
        if (dialog != null && (window = dialog.getWindow()) != null) {
            // The dim is cleared here as well as in onCreateDialog so the dialog never dims the
            // scrim behind it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        super.onStart();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Insets are applied to the root view as padding. With clipping to padding turned off,
        // children may still draw into the padded edges.
        ReaderUtils.applyInsets(view, null, InterpolatorFactory.create(), true);
        ((ViewGroup) view).setClipToPadding(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Centred and matching the parent in both directions, the overlay covers the whole
                // window.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setGravity(Gravity.CENTER);
                KuroReaderApp.getInstance().prefs.applyStatusBarVisibility(dialog);
            }
        }
        TextView nameText = view.findViewById(R.id.comic_name);
        // ReaderSettings builds the title as spannable text from the current comicData.
        nameText.setText(new ReaderSettings(nameText.getContext()).buildSpannableTitle(nameText.getContext(), this.comicData));
        FlexboxLayout btnsLayout = view.findViewById(R.id.buttons_container);
        // Both containers are emptied before filling, so a recreated view does not show duplicate
        // buttons.
        btnsLayout.removeAllViews();
        btnsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, btnsLayout, 4));
        LinearLayout toolLayout = view.findViewById(R.id.quick_toolbar);
        toolLayout.removeAllViews();
        // One spec with variant 0 is reused for all three items. They are attached to the quick
        // toolbar in the order fit (1), reading direction (2), page mode (0).
        MenuItemSpec spec = new MenuItemSpec();
        spec.variant = 0;
        spec.parent = toolLayout;
        MenuItemView.attachItem(spec, new ViewerOptionItem(toolLayout, this.readerFragment, 1));
        MenuItemView.attachItem(spec, new ViewerOptionItem(toolLayout, this.readerFragment, 2));
        MenuItemView.attachItem(spec, new ViewerOptionItem(toolLayout, this.readerFragment, 0));
        initButtons(view);
        RecyclerView comicList = view.findViewById(R.id.queue_file_list);
        comicList.setHasFixedSize(true);
        view.getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false);
        comicList.setLayoutManager(linearLayoutManager);
        ArrayList arrayList = new ArrayList<>();
        // With neither a file list nor comic-book mode, the list stays empty and bookIndex stays
        // -1.
        int bookIndex = -1;
        // The reader's file list takes priority and supplies pendingItems with bookIndex.
        // Otherwise, for a comic book, filteredList is used with selectedIndex.
        if (this.readerFragment.useFileList) {
            arrayList = KuroReaderApp.getInstance().pendingItems;
            bookIndex = KuroReaderApp.getInstance().bookIndex;
        } else if (this.isComicBook) {
            arrayList = KuroReaderApp.getInstance().filteredList;
            bookIndex = KuroReaderApp.getInstance().selectedIndex;
        }
        // The flag passed is true when the list comes from the library rather than the file list.
        // Stable ids let the RecyclerView keep item views matched to items across updates.
        ComicListAdapter adapter = new ComicListAdapter(view.getContext(), this.readerFragment.archive, !this.readerFragment.useFileList, arrayList, bookIndex);
        adapter.setHasStableIds(true);
        adapter.thumbnailLoader = new DismissHandler(16, this);
        comicList.setAdapter(adapter);
        // The scroll is posted, so it runs after the current pass, once the layout manager and
        // adapter are in place. The index is -1 when no list was chosen.
        comicList.post(new ScrollToBookRunnable(linearLayoutManager, bookIndex, comicList));
        LayoutUtils.whenLaidOut(comicList, new TaggedValue(6, adapter));
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // With the bar colours cleared, the overlay draws edge to edge.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The animation style applies as the dialog window appears and leaves.
            window.setWindowAnimations(R.style.InfoPopup_Animation);
            // The extra navigation bar setup uses API level 29 calls, so it runs only on Android
            // 10 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                compat.WindowApi29.configureNavigationBar(window);
            }
        }
        return dialog;
    }

    @Override
    public final void show(FragmentManager fragmentManager, String tag) {
        // The tag argument is ignored. The fixed tag readerMenuOverlayDialog is used for both the
        // duplicate check and the add, so a second call while an overlay is registered does
        // nothing.
        if (fragmentManager.findFragmentByTag("readerMenuOverlayDialog") != null) {
            return;
        }
        try {
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            beginTransaction.add(this, "readerMenuOverlayDialog");
            // Allowing state loss lets the overlay be added even after the activity has saved its
            // state. An IllegalStateException from the manager is printed and otherwise ignored.
            beginTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void addBlurBackground() {
        // The scrim is built only while getContext() is non-null. It is attached only when decorView is
        // set.
        if (getContext() != null) {
            this.scrim = new ScrimView(getContext());
            this.scrim.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Clickable, so touches on the scrim are consumed instead of reaching the views
            // beneath it.
            this.scrim.setClickable(true);
            if (this.decorView != null) {
                // Both branches set a radius of 15 and the dialogOutColor theme colour with alpha
                // 68. When the decor has its own background, that background is also given to the
                // builder as frameBackground.
                Drawable background = this.decorView.getBackground();
                if (background != null) {
                    ScrimBuilder builder = this.scrim.attachTo(this.decorView);
                    builder.radius = 15.0f;
                    builder.frameBackground = background;
                    builder.setOverlayColor(ReaderUtils.withAlpha(ReaderUtils.resolveThemeAttribute(getContext(), R.attr.dialogOutColor), 68));
                } else {
                    ScrimBuilder builder2 = this.scrim.attachTo(this.decorView);
                    builder2.radius = 15.0f;
                    builder2.setOverlayColor(ReaderUtils.withAlpha(ReaderUtils.resolveThemeAttribute(getContext(), R.attr.dialogOutColor), 68));
                }
                // Added last, so the scrim sits above the decor view's existing children.
                this.decorView.addView(this.scrim);
            }
        }
    }

    // Looks up the buttons container; any failure is reported in a toast.
    public final void initButtons(View view) {
        try {
            FlexboxLayout buttonsLayout = view.findViewById(R.id.buttons_container);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the buttons are looked up again and status bar visibility
        // is reapplied to this fragment.
        initButtons(getView());
        KuroReaderApp.getInstance().prefs.applyFragmentStatusBarVisibility(this);
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.scrim != null) {
            try {
                // The scrim fades to fully transparent before the deferred action runs. Errors
                // from the fade are printed and do not stop the dismissal.
                Utils.fadeViewTo(this.scrim, 0.0f, new DeferredAction(4, this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context gives access to a window. For any other context, no decor view
        // is stored and no scrim is made.
        if (PathUtils.isActivity(context)) {
            this.decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            if (this.decorView.isShown()) {
                addBlurBackground();
                if (this.scrim != null) {
                    // The scrim starts transparent and fades to fully opaque, so it appears
                    // gradually instead of all at once.
                    this.scrim.setAlpha(0.0f);
                    Utils.fadeViewTo(this.scrim, 1.0f, null);
                    return;
                }
                return;
            }
            // Decor view not shown yet: defer the scrim until it is drawn.
            this.decorView.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
        }
    }
}
