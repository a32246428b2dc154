/*
 * Gates debug logging behind a static flag. d forwards to Android's Log.d only after init(true);
 * before any init the flag is false, so nothing is logged.
 */
package com.taldelor.live.core.utils;

import android.util.Log;

public class TaldelorLog {
    private static boolean enabled;

    public static void init(boolean enable) {
        enabled = enable;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
