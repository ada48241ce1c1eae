package pictureinpicture;

/**
 * The picture-in-picture options that JavaScript sets on the player view.
 */
public final class PipOptions {
    private final boolean startsAutomatically;

    public PipOptions(boolean startsAutomatically) {
        this.startsAutomatically = startsAutomatically;
    }

    public boolean getStartsAutomatically() {
        return startsAutomatically;
    }
}
