/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine.mgr;

import android.content.Context;

/** Names the library and gives the application context; the Java engine needs neither. */
public final class AlviVanManager {
    private AlviVanManager() {
    }

    public static void setSOName(String name) {
    }

    public static void Init(Context ctx) {
    }

    public static void Uninit() {
    }
}
