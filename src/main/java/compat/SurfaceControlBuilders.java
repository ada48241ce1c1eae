package compat;

import android.os.Build;
import android.view.SurfaceControl;

import androidx.annotation.RequiresApi;

/**
 * Keeps the API 29 SurfaceControl.Builder call out of the callers' bytecode.
 */
@RequiresApi(Build.VERSION_CODES.Q)
public final class SurfaceControlBuilders {
    private SurfaceControlBuilders() {
    }

    public static SurfaceControl.Builder builder() {
        return new SurfaceControl.Builder();
    }
}
