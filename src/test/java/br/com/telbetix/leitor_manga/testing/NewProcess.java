package br.com.telbetix.leitor_manga.testing;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Every test is a new process of the app. Robolectric makes a new Application for each test but keeps the
 * app's static fields, and KuroReaderApp publishes only the first instance it sees: without this, a test ran
 * on the first test's Application (its files, cache and settings) and database. Runs before each test's
 * Application is made (registered in META-INF/services). Robolectric makes it before its sandbox is ready,
 * so it is left out of the app packages' instrumentation, and it reaches the sandbox's classes by name.
 */
@DoNotInstrument
public final class NewProcess implements TestEnvironmentLifecyclePlugin {
    private static final String[] SINGLETONS = {"br.com.telbetix.leitor_manga.KuroReaderApp", "app.database.LibraryDatabase"};

    @Override
    public void onSetupApplicationState() {
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        try {
            for (String name : SINGLETONS) Class.forName(name, true, sandbox).getField("instance").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
