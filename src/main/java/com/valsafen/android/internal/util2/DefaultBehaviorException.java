/*
 * Checked exception with the fixed message "Default behavior" and no cause.
 */
package com.valsafen.android.internal.util2;

public final class DefaultBehaviorException extends Exception {

    public DefaultBehaviorException() {
        super("Default behavior");
    }

}
