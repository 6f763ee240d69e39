package com.mivaria.operate.support;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log. All of them except d use the OPERATE tag.
 */
public class AlLog {
    public static final String TAG = "OPERATE";

    public static void e(Throwable e, String format, Object... args) {
        Log.e(TAG, String.format(format, args), e);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void v(String format, Object... args) {
        // Formats with String.format. For example, ("platform accounts: %d", 2) logs "platform
        // accounts: 2".
        Log.v(TAG, String.format(format, args));
    }
}
