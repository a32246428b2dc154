/*
 * Logs the milliseconds elapsed between a start call and a stop call, using one static start time
 * shared by all callers.
 */
package com.dorrobex.qiniuLive.unittest;

import android.util.Log;

public class TimeTick {

    private static final String TAG = "UnitTest";

    private static long startTime;

    public static void startTick() {
        startTime = System.currentTimeMillis();
    }

    public static void stopTick() {
        long consumeTime = System.currentTimeMillis() - startTime;
        Log.e(TAG, String.format("consume %d ms", consumeTime));
    }
}
