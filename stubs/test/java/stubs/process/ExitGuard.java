// Stand-in for the end of the app's process. On a phone Runtime.exit ends the app (its restart intent then
// starts it again); here the app shares the test's JVM, so while a guard is open an exit is refused with a
// SecurityException (the caller sees the exit fail) and its status is kept for the test to read.
// It is a SecurityManager, which the project's JDK 17 still allows (with a warning; JDK 24 drops them).
package stubs.process;

import java.security.Permission;

public final class ExitGuard extends SecurityManager implements AutoCloseable {
    private final SecurityManager before = System.getSecurityManager();
    /** The status of the last exit asked for, or null. */
    public volatile Integer status;

    @SuppressWarnings("removal")
    public ExitGuard() {
        System.setSecurityManager(this);
    }

    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        this.status = status;
        throw new SecurityException("exit(" + status + ") refused: the app runs inside the test");
    }

    @SuppressWarnings("removal")
    @Override
    public void close() {
        System.setSecurityManager(before);
    }
}
