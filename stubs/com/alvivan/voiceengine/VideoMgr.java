/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Video side of the engine: the capture settings (resolution set through api, a front camera),
 * the mix canvas with its overlays, and the frame callback the mix goes to.
 */
public final class VideoMgr {
    public interface VideoFrameCallback {
        void onVideoFrameCallback(String user, byte[] data, int length, int width, int height, int format, long timestamp);

        void onVideoFrameMixed(byte[] data, int length, int width, int height, int format, long timestamp);
    }

    private static volatile VideoFrameCallback frameCallback;
    private static int width = 640;
    private static int height = 480;
    private static final int FPS = 15;
    private static final byte BLACK_Y = 16;
    private static final byte NEUTRAL_UV = (byte) 128;
    private static int mixWidth;
    private static int mixHeight;
    /** left, top, z, width, height of each user's overlay, drawn in the order added. */
    private static final Map<String, int[]> overlays = new LinkedHashMap<>();

    private VideoMgr() {
    }

    public static void setVideoFrameCallback(VideoFrameCallback callback) {
        frameCallback = callback;
    }

    static void setCaptureSize(int w, int h) {
        width = w;
        height = h;
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static int getFps() {
        return FPS;
    }

    public static boolean isFrontCamera() {
        return true;
    }

    public static synchronized void setMixVideoSize(int w, int h) {
        mixWidth = w;
        mixHeight = h;
    }

    public static synchronized void addMixOverlayVideo(String userId, int left, int top, int z, int w, int h) {
        overlays.put(userId, new int[]{left, top, z, w, h});
    }

    public static synchronized void removeMixOverlayVideo(String userId) {
        overlays.remove(userId);
    }

    /** The engine left its channel: the mix layout goes with it. */
    static synchronized void resetMix() {
        mixWidth = 0;
        mixHeight = 0;
        overlays.clear();
    }

    /**
     * Hands a user's YUV 4:2:0 frame (format 0 I420, else NV21) to the frame callback, then the
     * mix. With a mix size and an overlay for the user, the mix is a canvas of that size where
     * each overlay shows its user's frame scaled into its rect; the local user is the only one
     * who sends video, so the other overlays show black. Otherwise the mix is the frame itself.
     */
    static void mix(String user, byte[] frame, int w, int h, int format, long pts) {
        VideoFrameCallback callback = frameCallback;
        if (callback == null) {
            return;
        }
        callback.onVideoFrameCallback(user, frame, frame.length, w, h, format, pts);
        int[] size = new int[2];
        byte[] canvas = compose(user, frame, w, h, format, size);
        if (canvas == null) {
            callback.onVideoFrameMixed(frame, frame.length, w, h, format, pts);
        } else {
            callback.onVideoFrameMixed(canvas, canvas.length, size[0], size[1], format, pts);
        }
    }

    /** The mix canvas, its size put in size; null without a mix size or an overlay for user. */
    private static synchronized byte[] compose(String user, byte[] frame, int w, int h, int format, int[] size) {
        if (mixWidth <= 0 || mixHeight <= 0 || !overlays.containsKey(user)) {
            return null;
        }
        size[0] = mixWidth;
        size[1] = mixHeight;
        int lumaSize = mixWidth * mixHeight;
        byte[] canvas = new byte[lumaSize * 3 / 2];
        Arrays.fill(canvas, 0, lumaSize, BLACK_Y);
        Arrays.fill(canvas, lumaSize, canvas.length, NEUTRAL_UV);
        for (Map.Entry<String, int[]> overlay : overlays.entrySet()) {
            int[] r = overlay.getValue();
            byte[] src = user.equals(overlay.getKey()) ? frame : null;
            draw(canvas, 0, mixWidth, mixHeight, src, 0, w, h, r[0], r[1], r[3], r[4], 1, BLACK_Y);
            if (format == 0) {
                int uvSize = lumaSize / 4;
                int srcUvSize = w * h / 4;
                draw(canvas, lumaSize, mixWidth / 2, mixHeight / 2, src, w * h, w / 2, h / 2, r[0] / 2, r[1] / 2, r[3] / 2, r[4] / 2, 1, NEUTRAL_UV);
                draw(canvas, lumaSize + uvSize, mixWidth / 2, mixHeight / 2, src, w * h + srcUvSize, w / 2, h / 2, r[0] / 2, r[1] / 2, r[3] / 2, r[4] / 2, 1, NEUTRAL_UV);
            } else {
                draw(canvas, lumaSize, mixWidth / 2, mixHeight / 2, src, w * h, w / 2, h / 2, r[0] / 2, r[1] / 2, r[3] / 2, r[4] / 2, 2, NEUTRAL_UV);
            }
        }
        return canvas;
    }

    /**
     * Scales one plane of src (sw x sh samples of bpp bytes) into the rect of dst's plane, nearest
     * sample, clipped to the plane; without src the rect is filled with fill.
     */
    private static void draw(byte[] dst, int dstOff, int dw, int dh, byte[] src, int srcOff, int sw, int sh,
                             int left, int top, int w, int h, int bpp, byte fill) {
        for (int y = Math.max(0, top); y < Math.min(dh, top + h); y++) {
            for (int x = Math.max(0, left); x < Math.min(dw, left + w); x++) {
                int from = srcOff + (((y - top) * sh / h) * sw + (x - left) * sw / w) * bpp;
                for (int b = 0; b < bpp; b++) {
                    dst[dstOff + (y * dw + x) * bpp + b] = src == null ? fill : src[from + b];
                }
            }
        }
    }
}
