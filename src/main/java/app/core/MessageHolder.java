package app.core;

/* Left out: imports used only by the library parts left out below.
import app.reader.BinderCall;
*/

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.security.identity.IdentityCredential;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/* Left out: imports used only by the library parts left out below.
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.x0;
*/

import br.com.telbetix.kuro_reader_pro.open.R;
import androidx.viewpager2.widget.ViewPager2;

/* Left out: imports used only by the library parts left out below.
import accessibility.ActionRunnable;
import app.accessibility.HostDelegate;

import actionmode.ActionModeBase;
import actionmode.ActionModeWrapper;

import api.ApiData;
*/

import app.ui.holder.CategoryViewHolder;

/* Left out: imports used only by the library parts left out below.
import collection.BackupTask;
import collection.CompactSet;
import collection.KeyedStore;

import app.ui4.BookSelection;
*/
import app.ui4.ComicHolder;

/* Left out: imports used only by the library parts left out below.
import common.AuthResults;
*/
import app.reader.TapListener;

/* Left out: imports used only by the library parts left out below.
import compat.ViewCompat;
*/

import app.library3.SerieData;

/* Left out: imports used only by the library parts left out below.
import error.ErrorHandler;

import app.codec.BusHandlerFactory;
import app.codec.CryptoProviderFactory;
import app.codec.ProfileInstallerAdapter;

import feature.BusFeature;
import feature.MissingFeatureException;

import menu.AutoScrollState;
import menu.FileManagerHost;
import menu.MenuModel;

import message.DeadMessage;

import metadata.HandlerMetadata;
import metadata.MetadataReader;

import pool.ObjectPool;

import registry.SubscriptionRegistry;

import app.prefs.ActivityLauncher;
import runtime.ClassHierarchy;
import app.prefs.MemoryCache;
*/

import app.adapter.CategoryPopupMenu;
import app.adapter.SeriesAdapter2;

/* Left out: imports used only by the library parts left out below.
import signal.CancelListener;

import snackbar.BookListFragment;
import snackbar.EditComicFragment;
import snackbar.SnackbarBuilder;
import snackbar.SnackbarCallback;

import subscription.Subscription;

import support.SupportItem;

import app.reader.input.DriveSyncFragmentHelper;

import com.google.android.gms.internal.auth.g;
import com.google.android.gms.internal.auth.k0;
import com.google.android.gms.internal.auth.s0_2;
import com.google.android.gms.internal.auth.u_2;
*/

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Multi-purpose holder; what the fields hold depends on {@code kind}
 * (message bus, snackbar queue, action mode callback, page accessibility and others).
 */
public final class MessageHolder implements TapListener {
   public static MessageHolder instance = null;
   public final int kind;
   public Object first;
   public Object second;
   public Object payload;
   public Object extra;

   public MessageHolder(final int kind, final Object payload) {
      this.kind = kind;
      this.payload = payload;
      this.first = null;
      this.second = null;
      this.extra = null;
   }
   
   /**
    * kind selects the field layout. 5 builds the snackbar queue, with a main-looper handler whose
    * messages go to an EditComicFragment. 7 leaves every field null. 12 sets up the CompactSets,
    * SparseArray and KeyedStore. Every other kind gets the pool, the node-to-edges map used by
    * visit, a list and a set.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public MessageHolder(final int i10) {
      this.kind = i10;
      switch(i10) {
         case 5:
            this.payload = new Object();
            final EditComicFragment editComicFragment = new EditComicFragment(0, this);
            this.first = new Handler(Looper.getMainLooper(), editComicFragment);
            break;
         case 7:
            break;
         case 12:
            this.payload = new CompactSet(0);
            this.first = new SparseArray();
            this.second = new KeyedStore();
            this.extra = new CompactSet(0);
            break;
         default:
            this.first = new ObjectPool(10);
            this.second = new BackupTask(0);
            this.payload = new ArrayList();
            this.extra = new HashSet();
            break;
      }
   }
   */
   
   /**
    * Builds a kind 0 bus. second must hold the SubscriptionRegistry and extra the runtime, because
    * findSubscribers, publish and toString cast them.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public MessageHolder(final ErrorHandler errorHandler) {
      this.kind = 0;
      final HashMap hashMap = new HashMap<>();
      final ArrayList list = new ArrayList<>();
      final BusFeature busFeature = new BusFeature();
      busFeature.metadataReader = new MetadataReader();
      busFeature.publicationFactory = new CryptoProviderFactory();
      busFeature.handlerFactory = new BusHandlerFactory();
      busFeature.registryFactory = new ProfileInstallerAdapter();
      hashMap.put(BusFeature.class, busFeature);
      list.add(errorHandler);
      final ArrayList list2 = new ArrayList<>();
      this.payload = list2;
      list2.addAll(Collections.unmodifiableCollection(list));
      if (list2.isEmpty()) {
         list2.add(new ErrorHandler(0));
         System.out.println("INFO: No error handler has been configured to handle exceptions during publication.\nPublication error handlers can be added by IBusConfiguration.addPublicationErrorHandler()\nFalling back to console logger.");
      }
      final ActivityLauncher runtime = new ActivityLauncher(6, false);
      final HashMap properties = new HashMap<>();
      runtime.properties = properties;
      runtime.bus = this;
      properties.put("bus.handlers.error", Collections.unmodifiableCollection(list));
      // Each bus gets a random UUID as bus.id, and toString prints it.
      final String randomUUID = UUID.randomUUID().toString();
      properties.put("bus.id", hashMap.containsKey("bus.id") ? hashMap.get("bus.id") : randomUUID);
      this.extra = runtime;
      final BusFeature configured = (BusFeature)hashMap.get(BusFeature.class);
      if (configured == null) {
         final String details = "The expected feature " + String.valueOf(BusFeature.class)
                 + " was missing. Use addFeature() in IBusConfiguration to add features.";
         final MissingFeatureException exception = new MissingFeatureException();
         exception.details = details;
         throw exception;
      }
      this.second = new SubscriptionRegistry(configured.metadataReader, configured.handlerFactory, runtime);
      this.first = configured.publicationFactory;
   }
   */
   
   /**
    * kind 1 holds exactly one of cipher (first), mac (second) or credential (extra). The others
    * stay null, so the filled field tells them apart.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public MessageHolder(final Cipher cipher) {
      this.kind = 1;
      this.first = cipher;
      this.payload = null;
      this.second = null;
      this.extra = null;
   }
   
   public MessageHolder(final Mac mac) {
      this.kind = 1;
      this.second = mac;
      this.payload = null;
      this.first = null;
      this.extra = null;
   }
   
   public MessageHolder(final IdentityCredential credential) {
      this.kind = 1;
      this.extra = credential;
      this.payload = null;
      this.first = null;
      this.second = null;
   }
   */
   
   /**
    * Argument order differs from field order: o goes to payload, and the payload argument goes to
    * first.
    */
   public MessageHolder(final Object o, final Object payload, final Object second, final Object extra, final int kind) {
      this.kind = kind;
      this.payload = o;
      this.first = payload;
      this.second = second;
      this.extra = extra;
   }
   
   /**
    * Adapts ActionModeBase calls onto a platform ActionMode.Callback. payload caches the wrappers
    * per mode, and extra caches the wrapped menus per original menu.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public MessageHolder(final Context second, final ActionMode.Callback first) {
      this.kind = 8;
      this.second = second;
      this.first = first;
      this.payload = new ArrayList();
      this.extra = new BackupTask(0);
   }
   */
   
   public MessageHolder(final SeriesAdapter2 extra, final SerieData first, final ArrayList payload, final CategoryViewHolder second) {
      this.kind = 10;
      this.extra = extra;
      this.first = first;
      this.payload = payload;
      this.second = second;
   }
   
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public MessageHolder(final ApiData apiData, final StringBuilder sb) {
      this.kind = 9;
      final Class class1 = apiData.getClass();
      this.extra = Arrays.asList(new Type[]{class1});
      this.second = com.google.api.client.util.j_2.b(class1, true);
      this.first = sb;
      this.payload = new DriveSyncFragmentHelper(apiData);
   }
   */
   
   /**
    * first handles the backward page action and payload the forward one in
    * updatePageAccessibility.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public MessageHolder(final ViewPager2 viewPager2) {
      this.kind = 11;
      this.extra = viewPager2;
      this.payload = new HostDelegate(this);
      this.first = new BookSelection(15, this);
   }
   */
   
   /**
    * Creates the kind 5 snackbar queue on first use, with no locking around the null check.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public static MessageHolder getInstance() {
      if (MessageHolder.instance == null) {
         MessageHolder.instance = new MessageHolder(5);
      }
      return MessageHolder.instance;
   }
   */
   
   /**
    * Duration -2 schedules nothing. A positive value is used as the delay in milliseconds. -1
    * gives 1500 ms, and 0 or any other negative value gives 2750 ms.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public void scheduleTimeout(final BookListFragment bookListFragment) {
      final Handler handler = (Handler)this.first;
      final int b = bookListFragment.duration;
      int n;
      if (b == -2) {
         return;
      }
      if (b > 0) {
         n = b;
      }
      else if (b == -1) {
         n = 1500;
      }
      else {
         n = 2750;
      }
      // Earlier messages for this record are removed first, so at most one timeout is pending per
      // record. The record is the message token, so removeCallbacksAndMessages can cancel it
      // later.
      handler.removeCallbacksAndMessages((Object)bookListFragment);
      handler.sendMessageDelayed(Message.obtain(handler, 0, (Object)bookListFragment), (long)n);
   }
   */
   
   /**
    * Compares by identity. A null callback, or no current record, gives false.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public boolean isCurrent(final SnackbarCallback callback) {
      final BookListFragment bookListFragment = (BookListFragment)this.second;
      return bookListFragment != null && callback != null && bookListFragment.callback.get() == callback;
   }
   */
   
   /**
    * Promotes the queued record in extra to current and posts message 0 to the shared
    * SnackbarBuilder handler. If the queued callback is already gone, current is cleared so no
    * stale record stays current.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public void activateCurrent() {
      final BookListFragment next = (BookListFragment)this.extra;
      if (next != null) {
         this.second = next;
         this.extra = null;
         final SnackbarCallback callback = (SnackbarCallback)next.callback.get();
         if (callback != null) {
            final Handler handler = SnackbarBuilder.handler;
            handler.sendMessage(handler.obtainMessage(0, callback.target));
            return;
         }
         this.second = null;
      }
   }
   */

   /** Depth-first visit that appends the node after its dependencies; fails on cycles. */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public void visit(final Object node, final ArrayList sorted, final HashSet visiting) {
      // A node already emitted is skipped, so a shared dependency appears once in sorted.
      if (sorted.contains(node)) {
         return;
      }
      if (visiting.contains(node)) {
         throw new RuntimeException("This graph contains cyclic dependencies");
      }
      visiting.add(node);
      final ArrayList edges = (ArrayList)((BackupTask)this.second).get(node);
      if (edges != null) {
         final int size = edges.size();
         for (int i = 0; i < size; i++) {
            visit(edges.get(i), sorted, visiting);
         }
      }
      // Removing the node before appending keeps visiting limited to the active path. A node
      // reached again by another route is caught by the sorted check, not the cycle check.
      visiting.remove(node);
      sorted.add(node);
   }
   */
   
   /**
    * Keeps one wrapper per mode, matched by identity, so the callback sees the same ActionMode
    * object across calls. Entries are only ever added here.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public ActionModeWrapper getActionModeWrapper(final ActionModeBase mode) {
      final ArrayList list = (ArrayList)this.payload;
      final int size = list.size();
      for (int i = 0; i < size; ++i) {
         final ActionModeWrapper wrapper = (ActionModeWrapper)list.get(i);
         if (wrapper != null && wrapper.mode == mode) {
            return wrapper;
         }
      }
      final ActionModeWrapper wrapper = new ActionModeWrapper((Context)this.second, mode);
      list.add(wrapper);
      return wrapper;
   }
   */
   
   /**
    * Subscriptions registered for the exact type always match. Those found through interfaces and
    * superclasses match only when a handled type equals clazz, or is a supertype of it with
    * acceptsSubtypes set. The TreeSet with Subscription.ORDER drops a subscription reached by
    * several paths and fixes the order of dispatch.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public TreeSet findSubscribers(final Class clazz) {
      Class superclass = clazz;
      final SubscriptionRegistry registry = (SubscriptionRegistry)this.second;
      final HashMap map = (HashMap)registry.subscriptionsByType;
      final TreeSet set = new TreeSet<>(Subscription.ORDER);
      final ReentrantReadWriteLock.ReadLock readLock = ((ReentrantReadWriteLock)registry.lock).readLock();
      try {
         readLock.lock();
         final ArrayList list = (ArrayList)map.get(clazz);
         if (list != null) {
            set.addAll(list);
         }
         final ArrayList list2 = new ArrayList<>();
         ClassHierarchy.collectInterfaces(clazz, list2);
         // Each superclass, up to and including Object, is added together with its interfaces. For
         // an interface argument, only its own interfaces are searched.
         while (!superclass.equals(Object.class) && !superclass.isInterface()) {
            list2.add(superclass.getSuperclass());
            superclass = superclass.getSuperclass();
            ClassHierarchy.collectInterfaces(superclass, list2);
         }
         final int size = list2.size();
         final Class[] types = new Class[size];
         list2.toArray(types);
         for (int i = 0; i < size; ++i) {
            final ArrayList list3 = (ArrayList)map.get(types[i]);
            if (list3 != null) {
               for (int size2 = list3.size(), j = 0; j < size2; ++j) {
                  final Subscription subscription = (Subscription)list3.get(j);
                  final HandlerMetadata metadata = (HandlerMetadata)subscription.owner.descriptor;
                  for (final Class clazz2 : metadata.messageTypes) {
                     if (clazz2.equals(clazz) || (clazz2.isAssignableFrom(clazz) && metadata.acceptsSubtypes)) {
                        set.add(subscription);
                        break;
                     }
                  }
               }
            }
         }
      }
      finally {
         readLock.unlock();
      }
      return set;
   }
   */
   
   /**
    * Pausing cancels the pending timeout but keeps the record current. reschedule restarts it with
    * the full duration, not the time that was left. payload is the lock shared by both methods.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public void removeScheduled(final SnackbarCallback callback) {
      synchronized (this.payload) {
         if (this.isCurrent(callback)) {
            final BookListFragment current = (BookListFragment)this.second;
            if (!current.paused) {
               current.paused = true;
               ((Handler)this.first).removeCallbacksAndMessages((Object)current);
            }
         }
      }
   }
   */
   
   /**
    * Returns false when the callback is gone and leaves any pending timeout in place. Otherwise
    * the timeout is cancelled first, so it cannot fire after the result. Message 1 carries n as
    * arg1.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public boolean postResult(final BookListFragment bookListFragment, final int n) {
      final SnackbarCallback callback = (SnackbarCallback)bookListFragment.callback.get();
      if (callback != null) {
         ((Handler)this.first).removeCallbacksAndMessages((Object)bookListFragment);
         final Handler handler = SnackbarBuilder.handler;
         handler.sendMessage(handler.obtainMessage(1, n, 0, callback.target));
         return true;
      }
      return false;
   }
   */
   
   /**
    * A message with no subscribers is wrapped in a DeadMessage and sent to the DeadMessage
    * subscribers. A DeadMessage is never wrapped again, which stops endless re-wrapping. If nobody
    * listens to DeadMessage either, an empty Publication is still built and executed.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public Publication publish(final Object o) {
      final ActivityLauncher runtime = (ActivityLauncher)this.extra;
      final TreeSet subscribers = this.findSubscribers(o.getClass());
      Publication publication;
      if (subscribers.isEmpty() && !o.getClass().equals(DeadMessage.class)) {
         final TreeSet deadSubscribers = this.findSubscribers(DeadMessage.class);
         final DeadMessage deadMessage = new DeadMessage(5, o);
         publication = new Publication(runtime, deadSubscribers, deadMessage);
      }
      else {
         publication = new Publication(runtime, subscribers, o);
      }
      // Exceptions never leave publish. Each error handler gets the same error record. A handler
      // that throws is printed and the remaining handlers still run. The publication is returned
      // whether or not it failed.
      try {
         publication.execute();
         return publication;
      }
      catch (Throwable e) {
         // Failures while reporting to the error handlers are ignored.
         try {
            final MemoryCache error = new MemoryCache('\0', 7);
            error.message = "Error during publication of message";
            error.cause = e;
            final ArrayList handlers = (ArrayList)this.payload;
            final int size = handlers.size();
            int i = 0;
            while (i < size) {
               final Object item = handlers.get(i);
               i++;
               final ErrorHandler errorHandler = (ErrorHandler)item;
               try {
                  errorHandler.handleError(error);
               }
               catch (Throwable e1) {
                  e1.printStackTrace();
               }
            }
         }
         catch (Throwable ignored) {}
         return publication;
      }
   }
   
   @Override
   public String toString() {
      switch (this.kind) {
         case 0: {
            return MessageHolder.class.getSimpleName() + "(" + ((ActivityLauncher)this.extra).getProperty("bus.id") + ")";
         }
         default: {
            return super.toString();
         }
      }
   }
   
   public boolean dispatchCreateActionMode(final ActionModeBase mode, final Menu menu) {
      final ActionMode.Callback callback = (ActionMode.Callback)this.first;
      final ActionModeWrapper wrapper = this.getActionModeWrapper(mode);
      final BackupTask menus = (BackupTask)this.extra;
      Menu menu2;
      // Menu wrappers are cached by the original menu, so repeated creation reuses one wrapper.
      // Menu items, unlike menus, get a new wrapper on every click.
      if ((menu2 = (Menu)menus.get(menu)) == null) {
         menu2 = new FileManagerHost((Context)this.second, (MenuModel)menu);
         menus.put(menu, menu2);
      }
      return callback.onCreateActionMode(wrapper, menu2);
   }
   
   public boolean dispatchItemClicked(final ActionModeBase mode, final MenuItem menuItem) {
      return ((ActionMode.Callback)this.first).onActionItemClicked(this.getActionModeWrapper(mode), new AutoScrollState((Context)this.second, (SupportItem)menuItem));
   }
   */
   
   /**
    * The animation is cleared before the parent's transition for the view is ended, and second is
    * told afterwards.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   @Override
   public void onCancel() {
      final View view = (View)this.payload;
      view.clearAnimation();
      ((ViewGroup)this.first).endViewTransition(view);
      ((androidx.fragment.app.f_2)this.second).e();
      if (FragmentManager.I(2)) {
         Log.v("FragmentManager", "Animation from operation " + (x0)this.extra + " has been cancelled.");
      }
   }
   */
   
   @Override
   public void onClick(final View view, final int n, final int y) {
      Objects.requireNonNull(((CategoryViewHolder)this.second));
      final SeriesAdapter2 seriesAdapter2 = (SeriesAdapter2)this.extra;
      final ComicHolder categoryFilter = seriesAdapter2.categoryFilter;
      final String name = ((SerieData)this.first).name;
      final ArrayList items = (ArrayList)this.payload;
      final String title = seriesAdapter2.activity.getString(R.string.comic_title_serie);
      categoryFilter.comic.openCategoryExpanded(view, name, items, 2, title, null);
   }
   
   @Override
   public void onLongPress(final View view, final int n, final int y) {
      new CategoryPopupMenu((SeriesAdapter2)this.extra, (SerieData)this.first, (ArrayList)this.payload).showAsDropDown(view, n, y);
   }
   
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public void reschedule(final SnackbarCallback callback) {
      synchronized (this.payload) {
         if (this.isCurrent(callback)) {
            final BookListFragment current = (BookListFragment)this.second;
            if (current.paused) {
               current.paused = false;
               this.scheduleTimeout(current);
            }
         }
      }
   }
   
   @Override
   public Object requestAccountBundle(final IBinder binder) throws RemoteException, IOException {
      final Account account = (Account)this.payload;
      final String scope = (String)this.first;
      final Bundle bundle = (Bundle)this.second;
      final Context context = (Context)this.extra;
      final int ignored = k0.e;
      final s0_2 service;
      if (binder == null) {
         service = null;
      }
      else {
         final IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.auth.IAuthManagerService");
         if (queryLocalInterface instanceof s0_2) {
            service = (s0_2)queryLocalInterface;
         }
         else {
            service = new u_2(binder, "com.google.android.auth.IAuthManagerService", 0);
         }
      }
      final com.google.android.gms.internal.auth.a_2 proxy = (u_2)service;
      final Parcel data = Parcel.obtain();
      data.writeInterfaceToken(proxy.f);
      g.b(data, account);
      data.writeString(scope);
      g.b(data, bundle);
      final Parcel reply = proxy.c(data, 5);
      final Bundle result = (Bundle)g.a(reply, Bundle.CREATOR);
      reply.recycle();
      if (result == null) {
         throw new IOException("Service call returned null");
      }
      return AuthResults.fromBundle(context, result);
   }
   */
   
   /**
    * All four page actions are removed before any are added, so stale actions never survive a
    * change of page, item count, orientation or input setting. Nothing is added when there is no
    * adapter, no items, or user input is off.
    */
   /* Left out: library-internal role merged in by the shrinker (event bus, snackbar queue, action mode wrapper, crypto object, auth call, pager accessibility); its library keeps its own and no app code uses it:
   public void updatePageAccessibility() {
      final BookSelection previousAction = (BookSelection)this.first;
      final HostDelegate hostDelegate = (HostDelegate)this.payload;
      final ViewPager2 viewPager2 = (ViewPager2)this.extra;
      ViewCompat.k(viewPager2, 16908360);
      ViewCompat.h(viewPager2, 0);
      ViewCompat.k(viewPager2, 16908361);
      ViewCompat.h(viewPager2, 0);
      ViewCompat.k(viewPager2, 16908358);
      ViewCompat.h(viewPager2, 0);
      ViewCompat.k(viewPager2, 16908359);
      ViewCompat.h(viewPager2, 0);
      if (viewPager2.getAdapter() == null) {
        return;
      }
      final int itemCount = viewPager2.getAdapter().getItemCount();
      if (itemCount == 0 || !viewPager2.userInputEnabled) {
         return;
      }
      if (viewPager2.getOrientation() == 0) {
         // In a right-to-left layout the two horizontal ids swap roles, so the forward action
         // still moves to the next item.
         int rtl = 0;
         if (viewPager2.layoutManager.recyclerView.getLayoutDirection() == 1) {
            rtl = 1;
         }
         int nextId;
         if (rtl != 0) {
            nextId = 16908360;
         }
         else {
            nextId = 16908361;
         }
         int previousId;
         if (rtl != 0) {
            previousId = 16908361;
         }
         else {
            previousId = 16908360;
         }
         // Forward is offered only before the last item and backward only after the first. With 3
         // items, index 0 gets only forward, index 1 gets both, and index 2 gets only backward.
         if (viewPager2.currentItem < itemCount - 1) {
            ViewCompat.l(viewPager2, new ActionRunnable(nextId, (String)null), hostDelegate);
         }
         if (viewPager2.currentItem > 0) {
            ViewCompat.l(viewPager2, new ActionRunnable(previousId, (String)null), previousAction);
            return;
         }
      }
      else {
         if (viewPager2.currentItem < itemCount - 1) {
            ViewCompat.l(viewPager2, new ActionRunnable(16908359, (String)null), hostDelegate);
         }
         if (viewPager2.currentItem > 0) {
            ViewCompat.l(viewPager2, new ActionRunnable(16908358, (String)null), previousAction);
         }
      }
   }
   */
}
