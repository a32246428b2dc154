/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

/** Audio side of the engine: its frame callbacks go through IAlviVanAudioCallback. */
public final class AudioMgr {
    private AudioMgr() {
    }

    public static void setAudioFrameCallback(AlviVanAudioCallbackInterface callback) {
        IAlviVanAudioCallback.callback = callback;
    }
}
