package sas.mobile.util;

import android.util.Log;

import java.util.Arrays;

/**
 * The collector SDK's logger. Messages are printf-style; the level runs from 0 (off) to 5 (trace),
 * and a message is written when its level is at or below the set level.
 */
public final class Logger {

    public static final int ERROR = 1, WARN = 2, INFO = 3, DEBUG = 4, TRACE = 5;

    private static volatile int level = WARN;

    private Logger() {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void error(String tag, String format, Object... args) {
        write(ERROR, tag, format, args, null);
    }

    public static void error(String tag, String message, Throwable error) {
        write(ERROR, tag, message, null, error);
    }

    public static void warn(String tag, String format, Object... args) {
        write(WARN, tag, format, args, null);
    }

    public static void info(String tag, String format, Object... args) {
        write(INFO, tag, format, args, null);
    }

    public static void debug(String tag, String format, Object... args) {
        write(DEBUG, tag, format, args, null);
    }

    /** Logs a call with its arguments, as method(arg1, arg2). */
    public static void trace(String method, Object... args) {
        if (level >= TRACE) {
            String list = Arrays.deepToString(args);
            Log.v("trace", method + "(" + list.substring(1, list.length() - 1) + ")");
        }
    }

    public static void exception(Throwable error, String tag, String format, Object... args) {
        write(ERROR, tag, format, args, error);
    }

    /** Reports a failure of the named operation with its stack trace. */
    public static void report(String tag, String what, Throwable error) {
        write(ERROR, tag, "Failure in " + what, null, error);
    }

    private static void write(int messageLevel, String tag, String format, Object[] args, Throwable error) {
        if (messageLevel > level) {
            return;
        }
        String message = format;
        if (args != null && args.length > 0) {
            try {
                message = String.format(format, args);
            } catch (RuntimeException e) {
                message = format + " " + Arrays.toString(args);
            }
        }
        int priority = messageLevel == ERROR ? Log.ERROR : messageLevel == WARN ? Log.WARN
                : messageLevel == INFO ? Log.INFO : Log.DEBUG;
        Log.println(priority, tag, error == null ? message : message + "\n" + Log.getStackTraceString(error));
    }
}
