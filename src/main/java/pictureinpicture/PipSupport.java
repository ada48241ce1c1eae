package pictureinpicture;

/**
 * Holds only static hooks and is never instantiated.
 */
public abstract class PipSupport {

    // Intentionally empty; called before each remote action is created.
    public static void warmUp() {}
}
