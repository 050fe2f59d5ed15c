/*
 * Hosts dialog content in a shared frame layout and covers what lies behind it with a scrim view.
 * The scrim goes on the decor view of the topmost other visible dialog, or else on the activity's.
 * onAttach picks that host and adds the scrim at once when it is shown; otherwise it waits through
 * a pre-draw listener that onDetach removes. onViewCreated stretches the window to full screen,
 * wires tap-outside dismissal and sizes the frame, and onConfigurationChanged repeats the sizing.
 * onDismiss fades the scrim unless another visible dialog of this class, not itself the scrim's
 * host, remains, then calls the result listener.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.comic.editor.QuickDraftDialog;
import app.cover.ViewTaskRunnable;
import app.reader.ReaderUtils;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import app.ui.ComicViewHolderHolder;

import app.ui.ScrimBuilder;
import app.ui.ScrimView;

import java.util.Iterator;
import java.util.List;

import app.util.PathUtils;

public class BaseDialogFragment extends DialogFragment {
   /**
    * Set by addScrim and stays null when no context was available, so the fade calls check it
    * first.
    */
   public ScrimView scrim;
   /**
    * Host view for the scrim, chosen in onAttach and compared in onDismiss against other dialogs'
    * decor views.
    */
   public ViewGroup decorView;
   /**
    * Registered in onAttach only when the host decor view is not yet shown.
    */
   public final ComicViewHolderHolder preDrawListener = new ComicViewHolderHolder(1, this);
   /**
    * Called from onDismiss on every dismissal, whether or not a scrim exists.
    */
   public DialogResultListener overlayController;

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Both layouts must provide dialog_content and dialog_frame ids, since the lookups below
      // cast them to ViewGroup.
      View view = inflater.inflate(this.isFixedSize() ? R.layout.alert_dialog_fragment_fixed : R.layout.alert_dialog_fragment, container, false);
      // Subclass content is inflated into the container before the view is returned, so it already
      // exists in onViewCreated.
      this.onCreateContent(inflater, (ViewGroup)view.findViewById(R.id.dialog_content));
      ((ViewGroup)view.findViewById(R.id.dialog_frame)).setClipToOutline(true);
      return view;
   }

   @Override
   public final void onDetach() {
      // The pending pre-draw listener must be removed before super.onDetach(), or a later pre-draw on the
      // host could add a scrim for a gone fragment.
      if (this.decorView != null) {
         this.decorView.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
      }
      super.onDetach();
   }

   @Override
   public void onStart() {
      Dialog dialog = this.getDialog();
      Window window;
      if (dialog != null && (window = dialog.getWindow()) != null) {
         // The dim is cleared before super.onStart() runs.
         window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      }

      super.onStart();
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // Only an activity context gets a scrim; for any other context the host lookup and scrim are
      // skipped.
      if (PathUtils.isActivity(context)) {
         ViewGroup decorView;
         findDecorView: {
            Activity activity = this.getActivity();
            if (activity != null) {
               Dialog dialog = null;
               // The list is scanned from its end, so the last added visible dialog is picked.
               List fragments = this.getParentFragmentManager().getFragments();

               // The topmost other shown dialog hosts the scrim, else the activity does.
               for(int index = fragments.size() - 1; index >= 0; --index) {
                  Fragment fragment = (Fragment)fragments.get(index);
                  // Only other dialog fragments that are visible can host the scrim.
                  if (fragment instanceof DialogFragment && fragment != this && fragment.isVisible()) {
                     dialog = ((DialogFragment)fragment).getDialog();
                     break;
                  }
               }

               if (dialog != null && dialog.getWindow() != null) {
                  decorView = (ViewGroup)dialog.getWindow().getDecorView();
                  break findDecorView;
               }

               decorView = (ViewGroup)activity.getWindow().getDecorView();
            } else {
               decorView = null;
            }
         }

         this.decorView = decorView;
         // A shown host gets the scrim now, faded in from zero alpha; otherwise the pre-draw
         // listener is left to handle it on the host's next pre-draw.
         if (this.decorView.isShown()) {
            this.addScrim();
            if (this.scrim != null) {
               this.scrim.setAlpha(0.0F);
               Utils.fadeViewTo(this.scrim, 1.0F, null);
            }
         } else {
            this.decorView.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
         }

      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      view.findViewById(R.id.dialog_content).setClipToOutline(true);
      int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
      // Mode 0 makes the listener treat its target as this fragment, so a tap reaching the root
      // view without moving past the slop dismisses a cancelable dialog.
      view.setOnTouchListener(new TouchDismissListener(touchSlop, 0, this));
      Dialog dialog = this.getDialog();
      if (dialog != null && dialog.getWindow() != null) {
         Window window = dialog.getWindow();
         // The window fills the screen, so the root view receives the outside taps.
         window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         KuroReaderApp.getInstance().prefs.applyStatusBarVisibility(dialog);
      }

      this.adjustDialogWidth(view);
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The dialog offers each key event to handleKeyEvent before its normal dispatch.
      return new KeyEventDialog(this, this.requireContext(), this.getTheme());
   }

   @Override
   public final void show(FragmentManager fragmentManager, String tag) {
      // Adds only when findFragmentByTag(tag) finds nothing, so repeated calls with one tag show a single
      // instance. If the commit throws IllegalStateException, it is only logged and the dialog is
      // not shown.
      if (fragmentManager.findFragmentByTag(tag) == null) {
         try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
         } catch (IllegalStateException e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * The default consumes nothing; a subclass returns true for each key event it handles.
    */
   public boolean handleKeyEvent(KeyEvent event) {
      return false;
   }

   /**
    * Only QuickDraftDialog instances use the fixed layout unless a subclass overrides this.
    */
   public boolean isFixedSize() {
      return this instanceof QuickDraftDialog;
   }

   /**
    * Empty by default; the container is the dialog_content view of the inflated layout.
    */
   public void onCreateContent(LayoutInflater inflater, ViewGroup container) {
   }

   /**
    * Does nothing without a context. The scrim is clickable so touches do not reach the host window. Its
    * overlay uses the dialogOutColor theme attribute at alpha 160 of 255.
    */
   public final void addScrim() {
      if (this.getContext() != null) {
         this.scrim = new ScrimView(this.getContext());
         this.scrim.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         this.scrim.setClickable(true);
         // Without a host decor view the scrim is created but not attached.
         if (this.decorView != null) {
            Drawable background = this.decorView.getBackground();
            ScrimBuilder builder;
            // The host's own background, when present, is passed on as the frame background; both
            // branches set the same radius and overlay.
            if (background != null) {
               builder = this.scrim.attachTo(this.decorView);
               builder.radius = 10.0F;
               builder.frameBackground = background;
               builder.setOverlayColor(ReaderUtils.withAlpha(ReaderUtils.resolveThemeAttribute(this.getContext(), R.attr.dialogOutColor), 160));
            } else {
               builder = this.scrim.attachTo(this.decorView);
               builder.radius = 10.0F;
               builder.setOverlayColor(ReaderUtils.withAlpha(ReaderUtils.resolveThemeAttribute(this.getContext(), R.attr.dialogOutColor), 160));
            }

            this.decorView.addView(this.scrim);
         }
      }

   }

   // Sizes the dialog frame to the platform's minimum dialog width for the current orientation.
   public final void adjustDialogWidth(View view) {
      try {
         FrameLayout frame = (FrameLayout)view.findViewById(R.id.dialog_frame);
         if (frame != null) {
            DisplayMetrics metrics = Utils.getDisplayMetricsSafe(this.getContext());
            if (metrics != null) {
               Resources resources = this.getResources();
               TypedValue value = new TypedValue();
               boolean landscape;
               // A square display counts as landscape because of the >= test.
               if (metrics.widthPixels >= metrics.heightPixels) {
                  landscape = true;
               } else {
                  landscape = false;
               }

               if (landscape) {
                  resources.getValue(R.dimen.abc_dialog_min_width_major, value, true);
               } else {
                  resources.getValue(R.dimen.abc_dialog_min_width_minor, value, true);
               }

               // The dimension is a fraction resource, so base 1 returns the plain ratio, for
               // example 0.9.
               float fraction = value.getFraction(1.0F, 1.0F);
               FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)frame.getLayoutParams();
               float frameWidth = fraction * (float)metrics.widthPixels;
               params.width = (int)frameWidth;
               if (landscape) {
                  // Landscape uses fixed 15 pixel vertical margins that are not scaled by density.
                  params.setMargins(0, 15, 0, 15);
               } else {
                  // On a 1000 by 2000 pixel portrait screen with fraction 0.9, the frame is 900
                  // wide and the margin is (2000 - 1800) / 2 = 100; a result of 15 or less leaves
                  // the margins as they were.
                  int margin = (int)((float)metrics.heightPixels - frameWidth * 2.0F);
                  margin /= 2;
                  if (margin > 15) {
                     params.setMargins(0, margin, 0, margin);
                  }
               }
            }
         }
      } catch (Exception e) {
         // Any failure here, including the layout params cast, is printed and shown as a short
         // toast rather than thrown.
         e.printStackTrace();
         Toast.makeText(this.getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
      }

   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // An orientation change alters which fraction and pixel counts apply, so the frame is sized
      // again.
      this.adjustDialogWidth(this.getView());
      KuroReaderApp.getInstance().prefs.applyDialogStatusBarVisibility(this);
   }

   @Override
   public void onDismiss(DialogInterface dialogInterface) {
      if (this.scrim != null) {
         // Searches the parent manager for another visible instance of this class.
         Iterator iterator = this.getParentFragmentManager().getFragments().iterator();

         // The scrim fades out only when no other shown dialog of this kind remains.
         while(true) {
            if (!iterator.hasNext()) {
               Utils.fadeViewTo(this.scrim, 0.0F, new ViewTaskRunnable(17, this));
               break;
            }

            Fragment fragment = (Fragment)iterator.next();
            if (fragment instanceof BaseDialogFragment && fragment != this && fragment.isVisible()) {
               Dialog other = ((BaseDialogFragment)fragment).getDialog();
               // A dialog hosting this scrim does not keep it.
               if (other == null || other.getWindow() == null || other.getWindow().getDecorView() != this.decorView) {
                  // Leaving the loop here skips the fade, so the scrim stays as it is.
                  break;
               }
            }
         }
      }

      // The listener runs after the scrim decision and before super.onDismiss.
      if (this.overlayController != null) {
         this.overlayController.onResult();
      }

      super.onDismiss(dialogInterface);
   }
}
