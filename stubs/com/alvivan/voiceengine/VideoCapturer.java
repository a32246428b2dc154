/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

import android.graphics.ImageFormat;
import android.os.SystemClock;

/** Where the engine's own camera (CameraMgr) delivers its preview frames. */
public final class VideoCapturer {
    private VideoCapturer() {
    }

    /** Hands the frame on to the engine as NativeEngine.inputVideoFrame does, stamped now. */
    public static void VideoCaptuered(byte[] data, int length, int fps, int orientation, boolean isFrontCamera, int width, int height, int format) {
        NativeEngine.inputVideoFrame(data, length, width, height, format == ImageFormat.NV21 ? 1 : 0,
                orientation, isFrontCamera ? 1 : 0, SystemClock.elapsedRealtime());
    }
}
