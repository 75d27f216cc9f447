/*
 * Static wrappers for the v, d, i and e levels, each passing the message through String.valueOf so
 * that a null message is written as the text "null".
 */
package com.talvatia.solutionist.artistry2.utils;

/**
 * The app's log: hands every call on to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        android.util.Log.v(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
