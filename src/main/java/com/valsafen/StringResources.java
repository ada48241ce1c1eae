package com.valsafen;

/**
 * String resource IDs, one per field. They are non-final statics, so they can be replaced at run
 * time before use.
 */
public abstract class StringResources {
    public static int stringAResId = 2131951868;

    public static int stringBResId = 2131951869;

    public static int stringCResId = 2131952039;

    public static int stringDResId = 2131952040;

    public static int stringEResId = 2131952046;

    public static int stringFResId = 2131952047;

    public static int stringGResId = 2131952048;

    public static int stringHResId = 2131952049;

    public static int stringIResId = 2131952057;

    public static int stringJResId = 2131952058;
}
