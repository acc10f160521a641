/*
 * Static helpers that wrap Toast.makeText and show the toast at once, in short or long duration,
 * from either a CharSequence or a string resource id.
 */
package cn.zenbebex.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper. A null context (for example getActivity() after the fragment was detached)
 * shows nothing.
 */
public class T {

    /**
     * Private, so the helpers are only called statically and no instance is ever made.
     */
    private T() {
    }

    public static void showShort(Context context, CharSequence message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int overload takes a string resource id, which Toast.makeText resolves through the given
     * context.
     */
    public static void showShort(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }
}
