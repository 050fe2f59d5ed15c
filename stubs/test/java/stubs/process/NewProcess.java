// Stand-in for a new process of the app. On a phone each start of the app's process begins with its static
// singletons unset; here every test gets a new Application (new preferences, files and database folder) in
// the same JVM, where the app's singletons would still hold the last test's Application, database and
// listeners. Before each test's Application is made, this unsets them as a new process would find them.
// Registered as a Robolectric TestEnvironmentLifecyclePlugin (stubs/test/resources/META-INF/services).
package stubs.process;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    /** The app's process-wide singletons: class, static field. */
    private static final String[][] SINGLETONS = {
            {"br.com.telbetix.leitor_manga.KuroReaderApp", "instance"},
            {"app.database.LibraryDatabase", "instance"},
            {"app.reader.ActivityResults", "instance"},
            {"app.reader.ImageSettings", "instance"},
            {"app.core.MessageHolder", "instance"},
            {"app.accessibility.HostDelegate", "instance"},
            {"app.background.WorkLogger", "instance"},
            {"smb.SmbSessions", "instance"},
    };

    @Override
    public void onSetupApplicationState() {
        for (String[] s : SINGLETONS) {
            try {
                Field f = Class.forName(s[0], false, NewProcess.class.getClassLoader()).getDeclaredField(s[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no singleton " + s[0] + "." + s[1], e);
            }
        }
    }
}
