package com.qiniu.pili.droid.rtcstreaming.util;

import android.graphics.Bitmap;

import com.qiniu.pili.droid.rtcstreaming.RTCFrameCapturedCallback;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

/**
 * Captures one frame on request: the next frame given to inputFrame is converted from NV21 or
 * I420 to a Bitmap and handed to the callback, on the thread that feeds the frame.
 */
public class ConferenceSession {
    private RTCFrameCapturedCallback captureCallback;

    /** A capture is pending from requestCapture(true, ...) until the next frame arrives. */
    public synchronized boolean isCapturing() {
        return captureCallback != null;
    }

    /** Requests (capture true) or cancels (false) the capture of the next frame. */
    public synchronized void requestCapture(boolean capture, RTCFrameCapturedCallback callback) {
        captureCallback = capture ? callback : null;
    }

    public void inputFrame(byte[] data, int width, int height, int rotation, int format) {
        RTCFrameCapturedCallback callback;
        synchronized (this) {
            // Taking and clearing under the lock gives one request exactly one capture, even when
            // frames arrive on several threads.
            callback = captureCallback;
            captureCallback = null;
        }
        if (callback == null) {
            return;
        }
        // The conversion and the callback run outside the lock. Any format other than I420 is read
        // as NV21.
        callback.onFrameCaptureSuccess(toBitmap(data, width, height, format == PLFourCC.FOURCC_I420));
    }

    /**
     * BT.601 YUV to RGB. NV21 has a full Y plane then interleaved V,U pairs at half resolution;
     * I420 has the Y plane, then the U plane and the V plane, each a quarter of its size.
     */
    static Bitmap toBitmap(byte[] yuv, int width, int height, boolean i420) {
        // The buffer must hold width * height * 3 / 2 bytes, e.g. 460800 for 640x480.
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // One chroma sample covers a 2x2 block, e.g. width 8, x 5, y 3 gives 1 * 4 + 2 =
                // 6.
                int chroma = (y >> 1) * (width >> 1) + (x >> 1);
                int u;
                int v;
                if (i420) {
                    u = yuv[frameSize + chroma] & 0xff;
                    v = yuv[frameSize + frameSize / 4 + chroma] & 0xff;
                } else {
                    // An NV21 chroma row is width bytes of V,U pairs; x & ~1 finds the pair, e.g.
                    // x 5 gives offset 4.
                    int vu = frameSize + (y >> 1) * width + (x & ~1);
                    v = yuv[vu] & 0xff;
                    u = yuv[vu + 1] & 0xff;
                }
                // Luma is video range, so 16 is black; 298 / 256 stretches 16..235 to 0..255.
                int c = (yuv[y * width + x] & 0xff) - 16;
                int d = u - 128;
                int e = v - 128;
                // Adding 128 rounds before the shift by 8; clamp keeps each channel in 0..255.
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
