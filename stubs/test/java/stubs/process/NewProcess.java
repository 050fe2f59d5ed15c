// Stand-in for a new process of the app. On a phone each start of the app's process begins with its static
// singletons unset and none of the last process's threads left; here every test gets a new Application (new
// preferences, files and database folder) in the same JVM, where the app's singletons would still hold the
// last test's Application, database and listeners, and the last test's threads could still be at work.
// Before each test's Application is made, this ends those threads, then unsets the singletons as a new
// process would find them. Whatever reaches KuroReaderApp.getInstance() between the two (a thread left at
// work, the finalizer of a dropped singleton) makes a KuroReaderApp without a Context, whose initialize()
// then fails the test at its start.
// Registered as a Robolectric TestEnvironmentLifecyclePlugin (stubs/test/resources/META-INF/services).
package stubs.process;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    /** The process-wide singletons that the app's code sets: class, static field. */
    private static final String[][] SINGLETONS = {
            {"br.com.telbetix.leitor_manga.KuroReaderApp", "instance"},
            {"app.database.LibraryDatabase", "instance"},
            {"app.reader.ActivityResults", "instance"},
            {"app.reader.ImageSettings", "instance"},
            {"app.core.MessageHolder", "instance"},
            {"app.accessibility.HostDelegate", "instance"},
            {"app.background.WorkLogger", "instance"},
            {"smb.SmbSessions", "instance"},
            {"sync.CloudSyncReceiver", "sInstance"},
            {"app.reader.ui2.NewReaderFragment", "screenFilter"},
            // libraries' ones, made with the last Application: its receivers (each start's log receiver), its cache folder
            {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"},
            {"com.bumptech.glide.Glide", "glide"},
    };

    /**
     * The last tests' singletons that have a finalize(), kept from the garbage collector: on a phone a singleton
     * lives as long as its process and is never finalized. ImageSettings' finalize() reads
     * KuroReaderApp.getInstance(), on the finalizer thread at any time after this has unset it.
     */
    private static final List<Object> KEPT = new ArrayList<>();

    /** The top-level packages of the app's own code (src/main/java, less the library classes it brings along). */
    private static final String[] APP_PACKAGES = {"actions.", "animators.", "app.", "br.", "compat.", "digest.", "display.",
            "encoding.", "events.", "gdrive.", "input.", "listeners.", "net.zendezo.", "preference.", "runnables.", "saf.",
            "scale.", "smb.", "snackbar.", "spinner.", "sync.", "sync2.", "theme.", "tooltips.", "touch.", "transform.",
            "utils.", "widgets.", "work.", "workers."};

    @Override
    public void onSetupApplicationState() {
        // AppStart.close() has waited for their work already, unless a test started the app otherwise
        List<Thread> left = end();
        if (!left.isEmpty()) System.err.println("NewProcess: the last test's threads are still at work: " + describe(left));
        for (String[] s : SINGLETONS) {
            try {
                Field f = Class.forName(s[0], false, NewProcess.class.getClassLoader()).getDeclaredField(s[1]);
                f.setAccessible(true);
                Object last = f.get(null);
                if (last != null && finalized(last.getClass())) KEPT.add(last);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no singleton " + s[0] + "." + s[1], e);
            }
        }
    }

    private static boolean finalized(Class<?> c) {
        try {
            c.getDeclaredMethod("finalize");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Waits until the app's threads have done the work they have: until each thread that runs the app's code
     * waits with no time limit (for work that nothing brings any more: a queue consumer, a wait for the main
     * thread), at most 20 seconds. A pool or looper thread waiting for its next task isn't in the app's code.
     * Returns the threads in it.
     */
    public static List<Thread> settle() {
        for (long end = System.currentTimeMillis() + 20_000, still = 0; ; ) {
            List<Thread> busy = appThreads();
            boolean waiting = true;
            for (Thread t : busy) waiting &= t.getState() == Thread.State.WAITING;
            // twice in a row: a pool thread may be about to take the next task of its queue
            still = waiting ? still + 1 : 0;
            if (still == 2 || System.currentTimeMillis() > end) return busy;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Ends the app's threads as the end of its process does: once they have done their work ({@link #settle}),
     * interrupts those still in the app's code and waits until they have left it, at most 10 seconds. Returns
     * the threads still in it.
     */
    private static List<Thread> end() {
        List<Thread> busy = settle();
        for (Thread t : busy) t.interrupt();
        for (long end = System.currentTimeMillis() + 10_000; !busy.isEmpty() && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            busy = appThreads();
        }
        return busy;
    }

    /** The threads (but the caller) running the app's code now. */
    private static List<Thread> appThreads() {
        List<Thread> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            if (t.getKey() != Thread.currentThread() && running(t.getValue())) busy.add(t.getKey());
        }
        return busy;
    }

    /** True if the stack has the app's code above the loop of a pool or looper thread (which waits for work there). */
    private static boolean running(StackTraceElement[] stack) {
        for (StackTraceElement f : stack) {
            String c = f.getClassName();
            if (c.equals("java.util.concurrent.ThreadPoolExecutor") && f.getMethodName().equals("runWorker")
                    || c.equals("android.os.Looper") && f.getMethodName().startsWith("loop")) {
                return false;
            }
            if (app(c)) return true;
        }
        return false;
    }

    private static boolean app(String className) {
        for (String p : APP_PACKAGES) {
            if (className.startsWith(p)) return true;
        }
        return false;
    }

    /** Each thread's name with the frame of the app's code nearest the top of its stack. */
    private static String describe(List<Thread> threads) {
        StringBuilder b = new StringBuilder();
        for (Thread t : threads) {
            b.append(b.length() == 0 ? "" : "; ").append(t.getName());
            for (StackTraceElement f : t.getStackTrace()) {
                if (app(f.getClassName())) {
                    b.append(" at ").append(f);
                    break;
                }
            }
        }
        return b.toString();
    }
}
