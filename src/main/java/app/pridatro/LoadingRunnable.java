package app.pridatro;

/**
 * Posted to the main looper by SearchFragment.setLoading when it is called from another thread:
 * applies the same loading state there.
 */
public final class LoadingRunnable implements Runnable {
    public final SearchFragment fragment;
    public final boolean loading;
    public final int status;
    public final boolean withSearchEnded;

    public LoadingRunnable(SearchFragment fragment, boolean loading, int status, boolean withSearchEnded) {
        this.fragment = fragment;
        this.loading = loading;
        this.status = status;
        this.withSearchEnded = withSearchEnded;
    }

    @Override
    public void run() {
        this.fragment.setLoading(this.status, this.loading, this.withSearchEnded);
    }
}
