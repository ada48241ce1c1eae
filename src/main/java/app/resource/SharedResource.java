/*
 * Provides one SharedResource built during class initialization and handed to every caller of
 * getInstance.
 */
package app.resource;

import java.io.Closeable;

public final class SharedResource implements Closeable {

    private static final SharedResource INSTANCE;
    static {
        INSTANCE = new SharedResource(false, null);
    }

    private SharedResource(boolean purge, ResourceHandle handle) {
    }

    // Always returns the shared instance; the arguments are ignored
    public static SharedResource getInstance(boolean purge, ResourceOptions options) {

        return SharedResource.INSTANCE;
    }

    /**
     * Empty and final, so closing the shared instance has no effect and can be repeated.
     */
    @Override
    public final void close() {
    }
}
