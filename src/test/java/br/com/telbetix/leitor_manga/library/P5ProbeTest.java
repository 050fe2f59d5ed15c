package br.com.telbetix.leitor_manga.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.ui2.LibraryFlexFragment;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.testing.AppStart;
import br.com.telbetix.leitor_manga.testing.ComicFiles;
import br.com.telbetix.leitor_manga.testing.Library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P5ProbeTest {
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) out.add(v.getResources().getResourceEntryName(v.getId() == -1 ? android.R.id.text1 : v.getId()) + "=" + ((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    interface Step { void run() throws Exception; }
    static void step(Step s) {
        try { s.run(); } catch (Throwable e) { System.out.println("STEP FAILED " + e); StackTraceElement[] st = e.getStackTrace(); for (int i = 0; i < Math.min(12, st.length); i++) System.out.println("   at " + st[i]); Throwable c = e.getCause(); if (c != null) System.out.println(" cause " + c); }
    }

    @Test
    public void probe() throws Exception {
        AppStart.afterSetup();
        try (AppStart app = new AppStart()) {
            FragmentActivity a = (FragmentActivity) app.start();
            File dir = new File(Environment.getExternalStorageDirectory(), "Comics");
            new File(dir, "Saga").mkdirs();
            ComicFiles.cbz(new File(dir, "Akira v01 (1988).cbz"), ComicFiles.pages(2));
            ComicFiles.cbz(new File(dir, "Akira v02 (1988).cbz"), ComicFiles.pages(2));
            ComicFiles.cbz(new File(dir, "Saga/Saga v01 (2012).cbz"), ComicFiles.pages(2));
            ComicFiles.cbz(new File(dir, "Saga/Saga v02 (2012).cbz"), ComicFiles.pages(2));
            Library.addFolderAndScan(a, "Comics");
            RecyclerView list = a.findViewById(R.id.comicList);
            System.out.println("ALL " + texts(list, new ArrayList<>()));
            String sec = System.getProperty("p5.section", "1");
            if (sec.contains("1")) section1(a);
            if (sec.contains("2")) section2(a, app);
            if (sec.contains("3")) section3(a, app);
            if (sec.contains("4")) section4(a, app);
            if (sec.contains("5")) section5(a, app);
        }
    }

    static void idle(int ms) { for (int k = 0; k < ms / 50; k++) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); try { Thread.sleep(5); } catch (InterruptedException e) { } } }

    static java.util.List<View> windows(android.app.Activity a) {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(a.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
    }

    static void longPress(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle(1000);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        idle(300);
    }

    static void section1(FragmentActivity a) {
            step(() -> {
                View lm = a.findViewById(R.id.list_mode);
                for (int k = 0; k < 3; k++) {
                    lm.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    RecyclerView l = a.findViewById(R.id.comicList);
                    System.out.println("LISTMODE span=" + ((androidx.recyclerview.widget.GridLayoutManager) l.getLayoutManager()).getSpanCount() + " child=" + (l.getChildCount() > 0 ? l.getChildViewHolder(l.getChildAt(0)) : null) + " pref=" + androidx.preference.PreferenceManager.getDefaultSharedPreferences(a).getAll().get("main_book_list_mode"));
                }
            });
            step(() -> {
                a.findViewById(R.id.setup_categories).performClick();
                AppStart.until(() -> { androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("customization_dialog"); return d != null && d.getView() != null && d.getView().findViewById(R.id.relative_progress_bar) != null; });
                androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("customization_dialog");
                View root = d.getView();
                System.out.println("DIALOG " + texts(root, new ArrayList<>()));
                com.google.android.material.slider.Slider sl = root.findViewById(R.id.relative_progress_bar);
                System.out.println("SLIDER w=" + sl.getWidth() + " v=" + sl.getValue() + " shown=" + sl.isShown());
                RecyclerView l = a.findViewById(R.id.comicList);
                System.out.println("span before " + ((androidx.recyclerview.widget.GridLayoutManager) l.getLayoutManager()).getSpanCount() + " w=" + l.getWidth());
                long t = android.os.SystemClock.uptimeMillis();
                float y = sl.getHeight() / 2f;
                sl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, sl.getWidth() - 2, y, 0));
                sl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 5, y, 0));
                sl.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 5, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("SLIDER v=" + sl.getValue() + " span after " + ((androidx.recyclerview.widget.GridLayoutManager) l.getLayoutManager()).getSpanCount() + " pref=" + androidx.preference.PreferenceManager.getDefaultSharedPreferences(a).getAll().get("library_def_grid_display_size") + " " + texts(root, new ArrayList<>()));
                root.findViewById(R.id.list_mode_list).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                l = a.findViewById(R.id.comicList);
                System.out.println("after list_mode_list span=" + ((androidx.recyclerview.widget.GridLayoutManager) l.getLayoutManager()).getSpanCount() + " pref=" + androidx.preference.PreferenceManager.getDefaultSharedPreferences(a).getAll().get("main_book_list_mode"));
                root.findViewById(R.id.btn_categories).performClick();
                AppStart.until(() -> root.findViewById(R.id.relative_progress_bar) != null);
                System.out.println("CATS " + texts(root, new ArrayList<>()));
                root.findViewById(R.id.close_btn).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });
            for (int id : new int[]{R.id.menu_year, R.id.menu_series, R.id.menu_author, R.id.menu_folder}) step(() -> {
                a.findViewById(id).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView l = a.findViewById(R.id.comicList);
                for (int k = 0; k < 5; k++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                System.out.println("rows " + l.getChildCount() + " " + l.getAdapter().getItemCount() + " prefs " + androidx.preference.PreferenceManager.getDefaultSharedPreferences(a).getAll());
                if (l.getAdapter() instanceof app.adapter.AuthorAdapter) { app.adapter.AuthorAdapter aa = (app.adapter.AuthorAdapter) l.getAdapter(); System.out.println("author comics=" + aa.comics.size() + " ranges=" + aa.categoryRanges.size() + " unc=" + aa.uncategorized.size() + " all=" + aa.allItems.size() + " q=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().prefs.buildAuthorFilterQuery()); }
                View row = l.getChildAt(0);
                br.com.telbetix.leitor_manga.testing.Reader.tap(row, row.getWidth() / 2f, row.getHeight() / 2f);
                for (int k = 0; k < 10; k++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                System.out.println("OPENED from " + a.getResources().getResourceEntryName(id) + " " + a.getSupportFragmentManager().getFragments());
                androidx.fragment.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("CategoryExpandedPredictive");
                if (f == null) f = a.getSupportFragmentManager().findFragmentByTag("ComicListFolderTreePred");
                System.out.println("  " + f + " " + (f == null || f.getView() == null ? null : texts(f.getView(), new ArrayList<>())));
                if (f != null) { a.getOnBackPressedDispatcher().onBackPressed(); for (int k = 0; k < 10; k++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); }
                System.out.println("  after back " + a.getSupportFragmentManager().getFragments());
            });
    }

    static View popup(FragmentActivity a, int row) {
        RecyclerView l = a.findViewById(R.id.comicList);
        idle(300);
        longPress(l.getChildAt(row));
        List<View> w = windows(a);
        return w.get(w.size() - 1);
    }

    static androidx.fragment.app.Fragment frag(FragmentActivity a, String tag) {
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static void section2(FragmentActivity a, AppStart app) {
        step(() -> {
            View p = popup(a, 0);
            p.findViewById(R.id.btn_favorite).performClick();
            idle(300);
            System.out.println("FAV " + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().getComicBooks().get(0).favorite + " windows=" + windows(a).size());
            a.findViewById(R.id.menu_favorite).performClick();
            idle(300);
            RecyclerView l = a.findViewById(R.id.comicList);
            System.out.println("FAVMODE n=" + l.getAdapter().getItemCount() + " " + texts(l, new ArrayList<>()));
            a.findViewById(R.id.menu_favorite).performClick();
            idle(300);
            System.out.println("FAVMODE off n=" + ((RecyclerView) a.findViewById(R.id.comicList)).getAdapter().getItemCount());
        });
        step(() -> {
            View p = popup(a, 1);
            p.findViewById(R.id.btn_info).performClick();
            idle(1000);
            androidx.fragment.app.Fragment f = frag(a, "ComicInfoPredictiveFragment");
            System.out.println("INFO " + f + " " + (f != null && f.getView() != null ? texts(f.getView(), new ArrayList<>()) : null));
            a.getOnBackPressedDispatcher().onBackPressed();
            idle(1000);
            System.out.println("INFO after back " + frag(a, "ComicInfoPredictiveFragment"));
        });
        step(() -> {
            View p = popup(a, 0);
            p.findViewById(R.id.popup_collection).performClick();
            idle(500);
            androidx.fragment.app.Fragment f = frag(a, "manage_collection_dialog");
            System.out.println("PICKER " + f + " " + (f != null && f.getView() != null ? texts(f.getView(), new ArrayList<>()) : null));
            if (f != null) ((androidx.fragment.app.DialogFragment) f).dismiss();
            idle(300);
        });
        step(() -> {
            View p = popup(a, 0);
            p.findViewById(R.id.popup_multi_select).performClick();
            idle(500);
            RecyclerView l = a.findViewById(R.id.comicList);
            br.com.telbetix.leitor_manga.testing.Reader.tap(l.getChildAt(0), 10, 10);
            br.com.telbetix.leitor_manga.testing.Reader.tap(l.getChildAt(1), 10, 10);
            System.out.println("SELECT " + ((android.widget.TextView) a.findViewById(R.id.selectionText)).getText() + " status enabled " + a.findViewById(R.id.menu_status_action_mode).isEnabled());
            a.findViewById(R.id.menu_status_action_mode).performClick();
            idle(500);
            androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) frag(a, "batch_set_status");
            System.out.println("STATUS " + d + " " + (d != null && d.getView() != null ? texts(d.getView(), new ArrayList<>()) : null));
            ((android.widget.RadioButton) d.getView().findViewById(R.id.set_status_finished)).setChecked(true);
            d.getView().findViewById(R.id.save_button).performClick();
            AppStart.until(() -> frag(a, "batch_set_status") == null);
            idle(500);
            for (br.com.telbetix.leitor_manga.comic.ComicBookData c : br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().getComicBooks()) System.out.println("  " + c.FILENAME + " saved=" + c.savedPage + " max=" + c.maxPage + " n=" + c.numPages + " fav=" + c.favorite);
            System.out.println("actionMode " + ((LibraryFlexFragment) a.getSupportFragmentManager().getFragments().get(0)).actionMode);
        });
        step(() -> {
            LibraryFlexFragment lib = null;
            for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof LibraryFlexFragment) lib = (LibraryFlexFragment) f;
            if (!lib.actionMode) { View p = popup(a, 0); p.findViewById(R.id.popup_multi_select).performClick(); idle(500); }
            RecyclerView l = a.findViewById(R.id.comicList);
            br.com.telbetix.leitor_manga.testing.Reader.tap(l.getChildAt(1), 10, 10);
            a.findViewById(R.id.menu_favorite_action_mode).performClick();
            idle(500);
            androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) frag(a, "batch_favorite");
            System.out.println("FAVDLG " + d + " " + (d != null && d.getView() != null ? texts(d.getView(), new ArrayList<>()) : null));
            d.getView().findViewById(R.id.btn_accept).performClick();
            AppStart.until(() -> frag(a, "batch_favorite") == null);
            for (br.com.telbetix.leitor_manga.comic.ComicBookData c : br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().getComicBooks()) System.out.println("  " + c.FILENAME + " fav=" + c.favorite);
        });
        step(() -> {
            LibraryFlexFragment lib = null;
            for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) if (f instanceof LibraryFlexFragment) lib = (LibraryFlexFragment) f;
            if (!lib.actionMode) { View p = popup(a, 0); p.findViewById(R.id.popup_multi_select).performClick(); idle(500); }
            RecyclerView l = a.findViewById(R.id.comicList);
            br.com.telbetix.leitor_manga.testing.Reader.tap(l.getChildAt(0), 10, 10);
            a.findViewById(R.id.menu_collection_action_mode).performClick();
            idle(500);
            androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) frag(a, "batch_collection");
            System.out.println("BATCHCOL " + d + " " + (d != null && d.getView() != null ? texts(d.getView(), new ArrayList<>()) : null));
            if (d != null) d.dismiss();
            idle(300);
            a.findViewById(R.id.menu_delete_action_mode).performClick();
            idle(500);
            d = (androidx.fragment.app.DialogFragment) frag(a, "batch_delete");
            System.out.println("DELETE " + d + " " + (d != null && d.getView() != null ? texts(d.getView(), new ArrayList<>()) : null));
            ((android.widget.CheckBox) d.getView().findViewById(R.id.prevent_indexation)).setChecked(true);
            d.getView().findViewById(R.id.btn_accept).performClick();
            AppStart.until(() -> frag(a, "batch_delete") == null);
            idle(500);
            System.out.println("after delete n=" + ((RecyclerView) a.findViewById(R.id.comicList)).getAdapter().getItemCount() + " lib=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().getComicBooks().size());
        });
        step(() -> {
            RecyclerView l = a.findViewById(R.id.comicList);
            br.com.telbetix.leitor_manga.testing.Reader.tap(l.getChildAt(0), 10, 10);
            android.app.Activity f = app.front();
            System.out.println("READER " + f);
        });
    }

    static void section3(FragmentActivity a, AppStart app) {
        step(() -> {
            View p = popup(a, 0);
            p.findViewById(R.id.btn_remove).performClick();
            idle(500);
            androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) frag(a, "batch_delete");
            app.dialogs.DeleteComicsDialog dd = (app.dialogs.DeleteComicsDialog) d;
            System.out.println("DELETE comics=" + dd.comics + " real=" + ((android.widget.CheckBox) d.getView().findViewById(R.id.delete_real_file)).isChecked());
            ((android.widget.CheckBox) d.getView().findViewById(R.id.prevent_indexation)).setChecked(true);
            long t0 = System.currentTimeMillis();
            d.getView().findViewById(R.id.btn_accept).performClick();
            boolean gone = AppStart.until(() -> frag(a, "batch_delete") == null);
            System.out.println("gone=" + gone + " in " + (System.currentTimeMillis() - t0) + " cancel=" + dd.cancelRequested + " await=" + dd.awaitingPermission);
            idle(500);
            System.out.println("after delete n=" + ((RecyclerView) a.findViewById(R.id.comicList)).getAdapter().getItemCount() + " lib=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().getComicBooks().size());
            for (Thread th : Thread.getAllStackTraces().keySet()) if (th.getClass().getName().contains("WorkerThread")) { System.out.println("worker alive " + th); for (StackTraceElement e : th.getStackTrace()) System.out.println("   " + e); }
        });
    }

    static void section4(FragmentActivity a, AppStart app) {
        step(() -> {
            a.findViewById(R.id.menu_collection).performClick();
            idle(300);
            a.findViewById(R.id.filter_create_collection).performClick();
            idle(500);
            app.dialogs.CollectionCreateDialog d = (app.dialogs.CollectionCreateDialog) frag(a, "create_Collection_dialog");
            System.out.println("CREATE " + texts(d.getView(), new ArrayList<>()));
            d.createButton.performClick();
            idle(300);
            System.out.println("EMPTY error=" + d.nameLayout.getError() + " shown=" + (frag(a, "create_Collection_dialog") != null));
            d.nameLayout.getEditText().setText("Best");
            d.createButton.performClick();
            idle(800);
            RecyclerView l = a.findViewById(R.id.comicList);
            System.out.println("COLLECTIONS n=" + l.getAdapter().getItemCount() + " " + texts(l, new ArrayList<>()) + " db=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().database.getCollections().size());
        });
        step(() -> {
            a.findViewById(R.id.menu_all_comics).performClick();
            idle(300);
            View p = popup(a, 0);
            p.findViewById(R.id.popup_collection).performClick();
            idle(500);
            androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment) frag(a, "manage_collection_dialog");
            System.out.println("PICKER " + texts(f.getView(), new ArrayList<>()));
            RecyclerView cl = f.getView().findViewById(R.id.collection_list);
            idle(200);
            System.out.println("picker rows " + cl.getChildCount());
            View r = cl.getChildAt(0);
            View c = null;
            System.out.println("row " + texts(r, new ArrayList<>()) + " clickable " + r.isClickable() + " checkable " + c);
            (c != null ? c : r).performClick();
            idle(300);
            System.out.println("links " + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().database.getCollectionComicIds(br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().getComicBooks().get(0).id));
            f.dismiss();
            idle(300);
        });
        step(() -> {
            View p = popup(a, 1);
            p.findViewById(R.id.popup_multi_select).performClick();
            idle(300);
            RecyclerView l = a.findViewById(R.id.comicList);
            br.com.telbetix.leitor_manga.testing.Reader.tap(l.getChildAt(1), 10, 10);
            a.findViewById(R.id.menu_collection_action_mode).performClick();
            idle(500);
            app.dialogs.BatchCollectionDialog d = (app.dialogs.BatchCollectionDialog) frag(a, "batch_collection");
            RecyclerView cl = d.getView().findViewById(R.id.collection_list);
            idle(200);
            System.out.println("BATCH " + texts(d.getView(), new ArrayList<>()) + " rows " + cl.getChildCount() + " accept " + d.acceptButton.isEnabled());
            cl.getChildAt(0).performClick();
            idle(200);
            System.out.println(" after row click accept " + d.acceptButton.isEnabled() + " id=" + d.collectionId);
            d.acceptButton.performClick();
            AppStart.until(() -> frag(a, "batch_collection") == null);
            for (br.com.telbetix.leitor_manga.comic.ComicBookData c : br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().getComicBooks()) System.out.println("  " + c.FILENAME + " cols=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().database.getCollectionComicIds(c.id));
        });
        step(() -> {
            a.findViewById(R.id.menu_collection).performClick();
            idle(500);
            RecyclerView l = a.findViewById(R.id.comicList);
            System.out.println("COLS " + texts(l, new ArrayList<>()));
            View row = l.getChildAt(0);
            br.com.telbetix.leitor_manga.testing.Reader.tap(row, row.getWidth() / 2f, row.getHeight() / 2f);
            idle(500);
            androidx.fragment.app.Fragment f = frag(a, "CategoryExpandedPredictive");
            System.out.println("OPEN " + f + " " + (f != null ? texts(f.getView(), new ArrayList<>()) : null));
            if (f != null) { a.getOnBackPressedDispatcher().onBackPressed(); idle(800); }
            l = a.findViewById(R.id.comicList);
            row = l.getChildAt(0);
            longPress(row);
            androidx.fragment.app.DialogFragment info = (androidx.fragment.app.DialogFragment) frag(a, "create_Collection_dialog");
            System.out.println("INFO " + info + " " + (info != null ? texts(info.getView(), new ArrayList<>()) : null));
        });
    }

    static Object vis(android.app.Activity a) { try { java.lang.reflect.Field f = android.view.ViewRootImpl.class.getDeclaredField("mAppVisible"); f.setAccessible(true); return f.get(a.getWindow().getDecorView().getViewRootImpl()); } catch (Throwable t) { return t; } }
    static void read(FragmentActivity a, AppStart app, int row) {
        RecyclerView l = a.findViewById(R.id.comicList);
        idle(300);
        View v = l.getChildAt(row);
        System.out.println("vis0 " + vis(a));
        br.com.telbetix.leitor_manga.testing.Reader.tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
        System.out.println("vis1 " + vis(a));
        android.app.Activity r = app.front();
        System.out.println("vis2 " + vis(a));
        System.out.println("READER " + r + " " + r.getIntent().getExtras());
        br.com.telbetix.leitor_manga.testing.Reader.ready(r);
        br.com.telbetix.leitor_manga.testing.Reader.key(r, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        br.com.telbetix.leitor_manga.testing.Reader.key(r, android.view.KeyEvent.KEYCODE_BACK);
        br.com.telbetix.leitor_manga.testing.Reader.key(r, android.view.KeyEvent.KEYCODE_BACK);
        System.out.println("vis3 " + vis(a));
        android.app.Activity back = app.front();
        if (System.getProperty("p5.cycle") != null) app.started.get(0).pause().stop().restart().start().resume().postResume();
        System.out.println("vis4 " + vis(a));
        System.out.println("BACK " + back);
    }

    static void section5(FragmentActivity a, AppStart app) {
        step(() -> {
            View decor = a.getWindow().getDecorView();
            System.out.println("decor req before=" + decor.isLayoutRequested() + " root=" + decor.getViewRootImpl());
            read(a, app, 0);
            System.out.println("decor req after=" + decor.isLayoutRequested());
            try { java.lang.reflect.Field f = android.view.ViewRootImpl.class.getDeclaredField("mPausedForTransition"); f.setAccessible(true); System.out.println("pausedForTransition=" + f.get(decor.getViewRootImpl())); } catch (Throwable t) { System.out.println(t); }
            try { java.lang.reflect.Field f = android.view.ViewRootImpl.class.getDeclaredField("mStopped"); f.setAccessible(true); System.out.println("stopped=" + f.get(decor.getViewRootImpl())); } catch (Throwable t) { System.out.println(t); }
            for (String fn : new String[]{"mTraversalScheduled", "mAppVisible", "mIsInTraversal", "mWindowAttributesChanged", "mAdded", "mIsDrawing", "mLayoutRequested", "mHandlingLayoutInLayoutRequest", "mRemoved", "mDrawsNeededToReport", "mReportNextDraw", "mSyncBuffer"}) { try { java.lang.reflect.Field f = android.view.ViewRootImpl.class.getDeclaredField(fn); f.setAccessible(true); System.out.println(" vri " + fn + "=" + f.get(decor.getViewRootImpl())); } catch (Throwable t) { System.out.println(" vri " + fn + " " + t); } }
            final boolean[] ran = new boolean[2];
            new android.os.Handler(Looper.getMainLooper()).post(() -> ran[0] = true);
            android.view.Choreographer.getInstance().postFrameCallback(t -> ran[1] = true);
            decor.requestLayout(); idle(200);
            System.out.println("posted ran=" + ran[0] + " frame ran=" + ran[1]);
            for (String fn : new String[]{"mTraversalScheduled", "mLayoutRequested", "mTraversalBarrier"}) { try { java.lang.reflect.Field f = android.view.ViewRootImpl.class.getDeclaredField(fn); f.setAccessible(true); System.out.println(" vri2 " + fn + "=" + f.get(decor.getViewRootImpl())); } catch (Throwable t) { System.out.println(" vri " + fn + " " + t); } }
            System.out.println(" decor parent=" + decor.getParent() + " same=" + (decor.getParent() == decor.getViewRootImpl()));
            System.out.println("decor req after2=" + decor.isLayoutRequested());
            Thread.sleep(1100);
            read(a, app, 1);
            System.out.println("recents " + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().recentBooks);
            a.findViewById(R.id.bnt_menu_history).performClick();
            AppStart.until(() -> { RecyclerView h = a.findViewById(R.id.history_list); return h.getAdapter() != null && h.getChildCount() > 0; });
            RecyclerView h = a.findViewById(R.id.history_list);
            System.out.println("HISTORY " + h.getAdapter().getItemCount() + " " + texts(h, new ArrayList<>()) + " vis=" + h.getVisibility() + " shown=" + h.isShown() + " " + h.getWidth() + "x" + h.getHeight() + " page=" + ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem() + " lm=" + h.getLayoutManager() + " parent=" + h.getParent());
            System.out.println(" laidout=" + h.isLaidOut() + " attached=" + h.isAttachedToWindow() + " req=" + h.isLayoutRequested() + " animating=" + h.isAnimating() + " layoutFrozen=" + h.isLayoutSuppressed() + " ad=" + h.getAdapter().getClass());
            h.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(388, View.MeasureSpec.EXACTLY)); h.layout(0, 0, 320, 388);
            System.out.println(" after manual layout children=" + h.getChildCount() + " " + texts(h, new ArrayList<>()));
            for (View pv = h; pv != null && pv.getParent() instanceof View; pv = (View) pv.getParent()) System.out.println("   up " + pv + " " + pv.getWidth() + "x" + pv.getHeight() + " vis=" + pv.getVisibility());
            for (br.com.telbetix.leitor_manga.comic.ComicBookData c : br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().getComicBooks()) System.out.println("  " + c.FILENAME + " saved=" + c.savedPage + " max=" + c.maxPage + " n=" + c.numPages + " last=" + c.lastRead);
            View first = h.getChildAt(0);
            long t = android.os.SystemClock.uptimeMillis();
            float y = first.getTop() + first.getHeight() / 2f;
            h.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
            for (int k = 1; k <= 10; k++) { idle(50); h.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_MOVE, 10 + 30 * k, y, 0)); }
            h.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 310, y, 0));
            idle(1000);
            System.out.println("after swipe " + h.getAdapter().getItemCount() + " " + texts(h, new ArrayList<>()) + " recents=" + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().recentBooks.size());
            a.findViewById(R.id.menu_clear_list).performClick();
            idle(500);
            android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            System.out.println("clear dialog " + dlg);
            ((androidx.appcompat.app.AlertDialog) dlg).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle(1000);
            System.out.println("recents " + br.com.telbetix.leitor_manga.KuroReaderApp.getInstance().recentBooks.size() + " empty vis " + a.findViewById(R.id.no_comics).getVisibility());
            System.out.println("after clear " + (h.getAdapter() == null ? null : h.getAdapter().getItemCount()) + " windows " + windows(a).size() + " frags " + a.getSupportFragmentManager().getFragments());
        });
    }
}
