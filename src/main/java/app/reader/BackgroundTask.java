package app.reader;

import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

/* Left out: imports used only by the swipe-dismiss kind left out below.
import app.listener.ActionCallback;
import app.widget.DragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;
*/

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Runnable whose job is picked by kind: 0 fetches a page, 1 dispatches a lifecycle event, and any
 * other value drives a swipe-dismiss settle. target and subject hold that job's two objects and
 * are cast per kind.
 */
public final class BackgroundTask implements Runnable {
    public boolean flag;

    public final int kind;
    public final Object target;
    public final Object subject;

    /**
     * Kind 1 form: the registry goes into subject and the event into target. flag starts false, so
     * the first run dispatches.
     */
    public BackgroundTask(LifecycleRegistry registry, Lifecycle.Event event) {
        kind = 1;
        subject = registry;
        target = event;
    }

    public BackgroundTask(int kind, Object target, Object subject, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.subject = subject;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Reads the whole page at the given address; flag selects the desktop user agent
                ReaderUtils callback = (ReaderUtils) this.target;
                StringBuilder result = new StringBuilder();
                try {
                    URLConnection url = new URL((String) subject).openConnection();
                    url.setRequestProperty("User-Agent", flag ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/81.0.4044.113 Safari/537.36" : "Mozilla/5.0 (Linux; Android 11; sdk_gphone_x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.44 Mobile Safari/537.36");
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(url.getInputStream()));
                    try {
                    while (true) {
                        // readLine strips line terminators, so the text passed to onSuccess has
                        // its lines joined with no separators.
                        String line = buffer.readLine();
                        if (line == null) {
                            break;
                        }
                        result.append(line);
                    }

                    } finally {
                        buffer.close();
                    }
                    callback.onSuccess(result.toString());
                } catch (IOException e) {
                    callback.onError(e.getMessage());
                }
                break;
            }
            case 1: {
                // Dispatches the lifecycle event only once
                if (!flag) {
                    LifecycleRegistry registry = (LifecycleRegistry) subject;
                    Lifecycle.Event event = (Lifecycle.Event) target;
                    registry.handleLifecycleEvent(event);
                    flag = true;
                }
                break;
            }
            /* Left out: other kinds: material SwipeDismissBehavior's settle runnable (private fields); nothing in the app builds it.
            default: {
                // Keeps settling the swiped view; notifies the listener once it has settled and should be dismissed
                View view = (View) subject;
                SwipeDismissBehavior closeBehavior = (SwipeDismissBehavior) target;
                DragHelper helper = closeBehavior.a;
                // A missing helper counts as settled. flag decides whether the settle ends in a
                // dismissal callback.
                if (helper == null || !helper.continueSettling()) {
                    if (flag) {
                        ActionCallback listener = closeBehavior.b;
                        if (listener != null) {
                            listener.onDismiss(view);
                        }
                    }
                } else {
                    // Runs again on the next animation frame until continueSettling returns false.
                    view.postOnAnimation(this);
                }
                break;
            }
            */
        }
    }
}
