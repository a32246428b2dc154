/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

public interface AlviVanAudioCallbackInterface {
    void onAudioFrameCallback(String user, byte[] data, int length, long timestamp);

    void onAudioFrameMixed(byte[] data, int length, long timestamp);
}
