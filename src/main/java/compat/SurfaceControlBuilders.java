package compat;

import android.view.SurfaceControl;

import androidx.annotation.RequiresApi;

/**
 * Keeps the API 29 SurfaceControl.Builder call out of the callers' bytecode.
 */
@RequiresApi(29)
public final class SurfaceControlBuilders {
    private SurfaceControlBuilders() {
    }

    public static SurfaceControl.Builder builder() {
        return new SurfaceControl.Builder();
    }
}
