/*
 * Ties a background job to an IdleTimer. Construction starts a thread that runs a ViewTaskRunnable
 * with this handle, dispatch performs the job chosen by kind, touch records activity on the timer
 * and cancel stops it. Both touch and cancel notify the timer's lock after changing its state, so
 * a thread waiting on that lock wakes up.
 */
package app.reader.ui2;

import br.com.telbetix.leitor_manga.views.widget.MiniStatusBarView;

import app.reader.IdleTimer;
import app.cover.ViewTaskRunnable;
import sync.CloudSyncReceiver;
import app.reader.ui3.DeferredAction;
import app.ui4.WorkerThread;

public final class TaskHandle {

    public Object arg;
    public int kind;
    public IdleTimer waiter;
    public int priority;
    public boolean done;
    public final boolean daemon;

    public final void cancel()
    {
        // Sets done before stopping the timer; waiter must already be assigned, or this throws
        // NullPointerException.
        done = true;
        IdleTimer timer = waiter;
        timer.stopped = true;
        synchronized (timer.lock)
        {
            timer.lock.notify();
            return;
        }
    }

    public final void dispatch()
    {
        switch (kind)
        {
            case 0: // '\0'
                final NewReaderFragment activity = (NewReaderFragment)arg;
                // Kind 0 posts a DeferredUiTask to the reader fragment's root view, so that work
                // runs on the UI thread.
                activity.rootView.post(new DeferredUiTask(1, this));
                return;

            case 1: // '\001'
                final CloudSyncReceiver mgr = (CloudSyncReceiver)arg;
                if (mgr.autoSyncEnabled)
                {
                    final int status = mgr.status;
                    // Kind 1 starts a sync worker only when auto sync is on and status is 1 or 2;
                    // otherwise it does nothing.
                    boolean doSync = (status == 1 || status == 2);
                    if (doSync)
                    {
                        new WorkerThread(6, mgr).start();
                    }
                }
                return;

            default:
                // Every other kind clears the status bar's settings at once and posts the rest to
                // its root view.
                final MiniStatusBarView bar = (MiniStatusBarView)arg;
                bar.settings = null;
                bar.rootView.post(new DeferredAction(0, this));
                return;
        }
    }

    public final void touch()
    {
        IdleTimer timer = waiter;
        synchronized (timer.lock)
        {
            timer.lastActivity = System.currentTimeMillis();
            timer.lock.notify();

            return;
        }
    }

    public TaskHandle(int priority, boolean daemon) {
    	this.done = false;
        this.priority = priority;
        this.daemon = daemon;

        if (waiter != null)
        {
            IdleTimer timer = waiter;
            timer.stopped = true;
            synchronized (timer.lock)
            {
            	timer.lock.notify();
            }
        }
        new Thread(new ViewTaskRunnable(2, this)).start();
    }

    public TaskHandle(int priority, int kind, Object arg) {
        this(priority, false);
        // kind and arg are assigned after the delegated constructor has already started the
        // thread.
        this.kind = kind;
        this.arg = arg;
    }

    public TaskHandle(CloudSyncReceiver arg, int priority) {
        this(priority, true);
        this.kind = 1;
        this.arg = arg;
    }
}
