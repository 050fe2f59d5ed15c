/*
 * Keeps one shared ImageSettings, built on the first getInstance call with fixed defaults,
 * registered with the app's shared preferences through a kind-0 PrefChangeListener and filled in
 * by JobRunnable job 3 on a new thread; that listener starts the same job again after each
 * preference change.
 */
package app.reader;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import br.com.telbetix.leitor_manga.KuroReaderApp;

import app.cover.ImageSize;
import app.jobs.JobRunnable;

public final class ImageSettings {

   public static ImageSettings instance = null;
   public ImageSize mode;
   public int sampleSize;
   public Bitmap.Config bitmapConfig;
   public int pageWidth;
   public int quality;
   public boolean useCache;
   public PrefChangeListener listener;

   public static ImageSettings getInstance(){
      if(instance == null){
         ImageSettings settings = new ImageSettings();
         settings.mode = ImageSize.LARGE;
         settings.sampleSize = 2;
         settings.bitmapConfig = Bitmap.Config.RGB_565;
         settings.pageWidth = 1;
         settings.quality = 90;
         settings.useCache = false;
         settings.listener = new PrefChangeListener(0, settings);

         ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).registerOnSharedPreferenceChangeListener(settings.listener);

         // instance is assigned only after this start, so the job may begin running before
         // getInstance returns.
         new Thread(new JobRunnable(3, settings)).start();
         instance = settings;
      }

      return instance;
   }

   /**
    * Undoes the registration made in getInstance when the collector finalizes this object.
    */
   @Override
   public final void finalize() throws Throwable {
      ((SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).unregisterOnSharedPreferenceChangeListener(this.listener);
      super.finalize();
   }
}
