package compat;

import android.os.Build;
import android.view.Surface;
import android.view.SurfaceControl;

import androidx.annotation.RequiresApi;

/**
 * Keeps the API 29 Surface(SurfaceControl) call out of the callers' bytecode.
 */
@RequiresApi(Build.VERSION_CODES.Q)
public final class SurfaceFactory {
    private SurfaceFactory() {
    }

    public static Surface createSurface(SurfaceControl surfaceControl) {
        return new Surface(surfaceControl);
    }
}
