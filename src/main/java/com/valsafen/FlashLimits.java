/*
 * Sets the default flash rate to the unlimited setting, as a constant.
 */
package com.valsafen;

public abstract class FlashLimits {
    public static final FlashFrequency defaultRate = FlashFrequency.UNLIMITED;
}
