package compat;

import android.view.SurfaceControl;

import androidx.annotation.RequiresApi;

/**
 * Keeps the API 29 SurfaceControl.Transaction call out of the callers' bytecode.
 */
@RequiresApi(29)
public final class SurfaceTransactions {
    private SurfaceTransactions() {
    }

    public static SurfaceControl.Transaction transaction() {
        return new SurfaceControl.Transaction();
    }
}
