package com.qiniu.pili.droid.rtcstreaming.common;

import android.os.SystemClock;

/**
 * Drops frames so that the accepted ones stay at the target rate: a frame is accepted once per
 * 1/fps interval, and a stream that fell more than an interval behind starts counting anew
 * instead of letting a burst through. A target of 0 or less accepts every frame.
 */
public class FrameRateController {
    private long intervalNs = 0;
    private long nextFrameNs = 0;

    public synchronized void setTargetFps(int fps) {
        intervalNs = fps > 0 ? 1000000000L / fps : 0;
        // Resetting to 0 lets the very next frame through, so the new rate starts at once.
        nextFrameNs = 0;
    }

    public synchronized boolean shouldDropFrame() {
        if (intervalNs <= 0) {
            return false;
        }
        long now = SystemClock.elapsedRealtimeNanos();
        if (now < nextFrameNs) {
            return true;
        }
        // On time, the next slot is one interval after the last, e.g. 40,000,000 ns at 25 fps; a
        // whole interval or more late, counting restarts from now.
        nextFrameNs = (now - nextFrameNs >= intervalNs) ? now + intervalNs : nextFrameNs + intervalNs;
        return false;
    }
}
