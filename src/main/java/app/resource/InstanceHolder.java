/*
 * Holds one process-wide InstanceProvider, starting as a default built with a null argument.
 */
package app.resource;

public abstract class InstanceHolder {

    private static final InstanceProvider DEFAULT;
    static {
        DEFAULT = new DefaultInstanceProvider(null);
    }

    /**
     * Volatile, so every thread sees the latest assigned provider.
     */
    private static volatile InstanceProvider current = DEFAULT;

    public static InstanceProvider getCurrent() {
        // unlocked volatile read
        return current;
    }
}
