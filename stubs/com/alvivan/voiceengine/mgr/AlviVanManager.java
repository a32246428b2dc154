/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine.mgr;

import android.content.Context;

/** Holds the library name and the application context the engine runs in. */
public final class AlviVanManager {
    private static String soName;
    private static Context context;

    private AlviVanManager() {
    }

    public static void setSOName(String name) {
        soName = name;
    }

    public static void Init(Context ctx) {
        context = ctx;
    }

    public static void Uninit() {
        context = null;
    }
}
