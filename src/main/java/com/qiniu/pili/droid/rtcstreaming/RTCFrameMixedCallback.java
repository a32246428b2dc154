/*
 * Receives mixed video frames with size, format and timestamp, and mixed audio bytes.
 */
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCFrameMixedCallback {
    void onVideoFrameMixed(byte[] data, int width, int height, int format, long timestamp);

    void onAudioFrameMixed(byte[] data, long timestamp);
}
