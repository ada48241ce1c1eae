/*
 * Reads picture-in-picture options from a React Native map into PipOptions; only
 * startsAutomatically is read, defaulting to false when the map is null or lacks the key.
 */
package pictureinpicture;

import com.facebook.react.bridge.ReadableMap;

public final class PipOptionsParser {

    public static final PipOptionsParser INSTANCE = new PipOptionsParser();

    private PipOptionsParser() {}

    public final PipOptions parse(ReadableMap options) {
        boolean startsAutomatically = false;
        if (options != null && options.hasKey("startsAutomatically")) {
            startsAutomatically = options.getBoolean("startsAutomatically");
        }
        return new PipOptions(startsAutomatically);
    }
}
