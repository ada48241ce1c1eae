/*
 * Holds six resource ids as public static ints; they are not final, so any code can reassign them.
 */
package com.valsafen;

public abstract class DrawableResources {
    public static int pipForward15ResId = 2131231062;

    public static int drawableBResId = 2131231241;

    public static int drawableCResId = 2131231242;

    public static int pipPauseResId = 2131231243;

    public static int pipPlayResId = 2131231244;

    public static int pipBack15ResId = 2131231246;
}
