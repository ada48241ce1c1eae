package compat;

import android.os.Build;
import android.view.SurfaceControl;

import androidx.annotation.RequiresApi;

/**
 * Keeps the API 29 SurfaceControl.Transaction call out of the callers' bytecode.
 */
@RequiresApi(Build.VERSION_CODES.Q)
public final class SurfaceTransactions {
    private SurfaceTransactions() {
    }

    public static SurfaceControl.Transaction transaction() {
        return new SurfaceControl.Transaction();
    }
}
