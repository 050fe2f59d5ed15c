/*
 * Runs once after a layout pass to read a view's measured width into its owner and then start
 * follow-up work; mode picks the owner type the code casts to. Every branch removes this listener
 * from the view's tree observer, so later layout passes do not repeat the work. Modes 0, 1 and 3
 * store the width and call the owner's layout method. Mode 2 turns the width into screen-size
 * flags. Any other mode fills a FlexboxLayout with the reader menu items.
 */
package app.reader.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.SplitViewerSetupActivity;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.flexbox.FlexboxLayout;

import app.comic.browser.ComicActionItem;
import app.comic.browser.ComicInfoItem;
import app.comic.browser.DeleteItem;
import app.comic.browser.MenuItemSpec;
import app.comic.browser.MenuItemView;
import app.comic.browser.ReaderMenuOverlay;
import app.comic.browser.SettingsItem;
import app.comic.browser.ViewerOptionItem;
import app.reader.ui2.NewReaderFragment;
import app.reader.ui2.ReaderBaseFragment;
import app.ui4.ActionDispatcher;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final Object owner;
    public final View view;

    public LayoutListener(Object owner, View view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }

    public final void onGlobalLayout() {
        switch (this.mode) {
            case 0: //ReaderFragment
            	ReaderFragment f = (ReaderFragment) this.owner;
                f.screenWidth = view.getWidth();
                // The listener is removed before applyControlBarLayout runs, so a layout change
                // that call causes cannot re-enter this branch.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                f.applyControlBarLayout();
                return;
            case 1: //SplitViewerSetupActivity
            	SplitViewerSetupActivity svsa = (SplitViewerSetupActivity) this.owner;
                ViewGroup vg = (ViewGroup)view;
                svsa.availableWidth = vg.getWidth();
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                svsa.applyLayoutParams();
                return;
            case 2: //ReaderBaseFragment
            	// Removed before any checks, so if the width is still 0 the flags stay -1 and this
            	// listener does not try again.
            	view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            	ReaderBaseFragment rbf = (ReaderBaseFragment) this.owner;
                // -1 marks flags not yet computed; once they are set, later listeners of this mode
                // leave them alone.
                if ( rbf.screenFlags == -1 ) {
	        		float density = view.getResources().getDisplayMetrics().density;
	        		int width = view.getWidth();
	        		view.getHeight();
	        		
	        		if ( width!=0 ) {
	        			// size flags from the width in dp
	        			int scw = (int) (width / density);

	        			int type = 0;
	        			if ( scw > 600 ) type = 2;
	        			if ( scw > 900 ) type = type | 4;
	        			if ( scw >= 1000 ) type = type | 8;
	        			// onReadyForInput is called only when the pixel width differs from the
	        			// last recorded one.
	        			boolean changed = ( width != rbf.lastWidth );
	        			rbf.screenFlags = type;
	        			rbf.lastWidth = width;
	        			if ( changed ) rbf.onReadyForInput();
	        		}
                }
                return;
            case 3: //NewReaderFragment
            	NewReaderFragment nrf = (NewReaderFragment) this.owner;
                ViewGroup vgrp = (ViewGroup)view;
                nrf.availableWidth = vgrp.getWidth();

                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                nrf.applyControlBarLayout();
                return;
            default: //ReaderMenuOverlay
            	final FlexboxLayout l = (FlexboxLayout)this.view;
                l.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final ReaderMenuOverlay menuOverlay = (ReaderMenuOverlay) this.owner;
                // One ActionDispatcher (kind 19), pointing back to this overlay, is shared by
                // every item that takes a dispatcher.
                final ActionDispatcher dispatcher = new ActionDispatcher(19,(ReaderMenuOverlay)this.owner);
                final int idealColWidth = (int)(200 * Utils.getDensity(l.getContext()));
                int parentWidth = l.getWidth();
                final int colCount = Math.max(1, (int) Math.ceil((double)parentWidth / idealColWidth));
                final int colWidth = parentWidth / colCount;
                
                // Every item is attached through this same spec, with variant 1 and the
                // FlexboxLayout as parent, in the order of the calls below.
                final MenuItemSpec itemSpec = new MenuItemSpec();
                itemSpec.variant = 1;
                itemSpec.parent = l;
                FlexboxLayout parent = l;
                
                // Atalho: Configurações
                MenuItemView settings = new SettingsItem(parent.getContext());
                settings.iconRes = R.drawable.ic_settings_new;
                settings.titleRes = R.string.settings;
                MenuItemView.attachItem(itemSpec, settings);
                
                // Comic books get three extra ComicActionItems: one built from comicData alone
                // before the info item, then two with the dispatcher and 1, then 0, after it.
                if ( menuOverlay.isComicBook ) {
                	MenuItemView.attachItem(itemSpec, new ComicActionItem(parent, menuOverlay.comicData) );
                }
				// Atalho: Informações
                MenuItemView.attachItem(itemSpec, new ComicInfoItem(parent, menuOverlay.comicData, menuOverlay.comicFile, dispatcher) );
                
                if ( menuOverlay.isComicBook ) {
					MenuItemView.attachItem(itemSpec, new ComicActionItem(parent, menuOverlay.comicData, dispatcher, 1) );
					MenuItemView.attachItem(itemSpec, new ComicActionItem(parent, menuOverlay.comicData, dispatcher, 0) );
                }
                
				// Atalho: Viewer Options
				MenuItemView.attachItem(itemSpec, new ViewerOptionItem(parent, menuOverlay.readerFragment, dispatcher) );
				// This file-based action item, the viewer options and the delete item are added
				// whether or not the entry is a comic book; only DeleteItem is told isComicBook.
				MenuItemView.attachItem(itemSpec, new ComicActionItem(parent, menuOverlay.comicFile, dispatcher) );
				// Atalho: Deletar
				MenuItemView.attachItem(itemSpec, new DeleteItem(parent, menuOverlay.comicData, menuOverlay.comicFile, dispatcher, menuOverlay.isComicBook) );
	            return;
        }
    }
}
