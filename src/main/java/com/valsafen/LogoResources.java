/*
 * Holds a single resource id in a mutable public static int.
 */
package com.valsafen;

public abstract class LogoResources {
    public static int logoResId = 2131099679;
}
