/*
 * Wraps android.util.Log in static methods that log only while isDebug is true; the one-argument
 * forms use the fixed tag "zenbebex" and the two-argument forms take the caller's tag.
 */
package cn.zenbebex.android.util;

import android.util.Log;

import cn.zenbebex.android.BuildConfig;

/**
 * Log helper. Writes to android.util.Log only in debug builds. The one-argument forms use the
 * default tag. Messages are passed on whole.
 */
public class L {

    /**
     * Public and not final, so code can switch logging on or off at runtime; it starts from the
     * build's DEBUG flag.
     */
    public static boolean isDebug = BuildConfig.DEBUG;

    private static final String TAG = "zenbebex";

    private L() {
    }

    public static void i(String msg) {
        if (isDebug) {
            // String.valueOf writes a null message as the text "null".
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
