package app.background;

import java.util.concurrent.Executor;

/**
 * The executor that runs a task at once on the calling thread. ActionHandler and ToggleHandler
 * register their work's cancellation listeners with it, so a cancellation runs them right away.
 */
public enum BookListFragment implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
