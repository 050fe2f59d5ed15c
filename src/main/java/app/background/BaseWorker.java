/*
 * Abstract worker base holding the app context, work parameters, a public stop flag and an atomic
 * progress value that starts at -256. Subclasses return ListenableFutures from getForegroundInfo
 * and startWork.
 */
package app.background;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class BaseWorker {
  public boolean stopped;
  public final Context appContext;
  public final WorkerParameters params;
  public final AtomicInteger progress = new AtomicInteger(-256);

  public BaseWorker(@NonNull Context appContext, @NonNull WorkerParameters params) {
      this.appContext = appContext;
      this.params = params;
  }

  public abstract ListenableFuture getForegroundInfo();
  public abstract ListenableFuture startWork();
}
