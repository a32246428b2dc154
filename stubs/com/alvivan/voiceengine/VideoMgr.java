/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

import java.util.HashMap;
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
    private static int mixWidth;
    private static int mixHeight;
    private static final Map<String, int[]> overlays = new HashMap<>();

    private VideoMgr() {
    }

    public static void setVideoFrameCallback(VideoFrameCallback callback) {
        frameCallback = callback;
    }

    static VideoFrameCallback getVideoFrameCallback() {
        return frameCallback;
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

    public static void setMixVideoSize(int w, int h) {
        mixWidth = w;
        mixHeight = h;
    }

    public static synchronized void addMixOverlayVideo(String userId, int left, int top, int z, int w, int h) {
        overlays.put(userId, new int[]{left, top, z, w, h});
    }

    public static synchronized void removeMixOverlayVideo(String userId) {
        overlays.remove(userId);
    }
}
