/*
 * Holds string resource ids as mutable public static ints: a title and description pair for each
 * of the forward, pause, play and back actions, plus two others.
 */
package com.valsafen;

public abstract class StringResources {
    public static int pipForwardTitleResId = 2131951868;

    public static int pipForwardDescriptionResId = 2131951869;

    public static int stringCResId = 2131952039;

    public static int stringDResId = 2131952040;

    public static int pipPauseTitleResId = 2131952046;

    public static int pipPauseDescriptionResId = 2131952047;

    public static int pipPlayTitleResId = 2131952048;

    public static int pipPlayDescriptionResId = 2131952049;

    public static int pipBackTitleResId = 2131952057;

    public static int pipBackDescriptionResId = 2131952058;
}
