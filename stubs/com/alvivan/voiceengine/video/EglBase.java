/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine.video;

/** The engine's EGL base; its context is what render surfaces share. */
public class EglBase {
    public static class Context {
    }

    private final Context context = new Context();

    /**
     * Creates no EGL context.
     */
    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
