/*
 * Lists an unlimited flash setting and three capped rates in hertz.
 */
package com.valsafen;

public enum FlashFrequency {
    UNLIMITED,
    LIMITED_ONE_HZ,
    LIMITED_TWO_HZ,
    LIMITED_THREE_HZ;
}
