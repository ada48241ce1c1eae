/*
 * Fixed aspect-ratio bounds for picture-in-picture: a 16:9 fallback, and a range from 100:239 to
 * 239:100 that PipController clamps video ratios into.
 */
package pictureinpicture;

import android.util.Rational;

public abstract class PipAspectRatios {

    private static final Rational defaultRatio = new Rational(16, 9);

    private static final Rational minRatio = new Rational(100, 239);

    private static final Rational maxRatio = new Rational(239, 100);

    public static final Rational getDefaultRatio() {
        return defaultRatio;
    }

    public static final Rational getMaxRatio() {
        return maxRatio;
    }

    public static final Rational getMinRatio() {
        return minRatio;
    }
}
