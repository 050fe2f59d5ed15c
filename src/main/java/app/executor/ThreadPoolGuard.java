package app.executor;

/**
 * How a loader thread's uncaught failure is treated: 0 ignores it, 1 logs it, 2 rethrows it. The
 * thread factories only require one to be present.
 */
public final class ThreadPoolGuard {
    public final int kind;

    public ThreadPoolGuard(int kind) {
        this.kind = kind;
    }
}
