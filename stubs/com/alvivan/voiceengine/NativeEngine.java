/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

import java.util.Arrays;

/**
 * Frame input of the engine. A frame is accepted while the engine is in a channel (a video frame
 * when it holds a whole width x height YUV 4:2:0 picture). The local user is the one user in the
 * room who sends, so while a mix callback is set, the mix handed back is made from the local
 * user's frames (see VideoMgr.mix).
 */
public final class NativeEngine {
    /** Rotation and mirror flag of the last video frame taken. */
    static volatile int lastRotation;
    private static volatile int lastMirror;

    private NativeEngine() {
    }

    public static boolean inputVideoFrame(byte[] data, int size, int width, int height, int format, int rotation, int mirror, long pts) {
        String user = api.getLocalUser();
        if (!accepts(data, size, user) || width <= 0 || height <= 0 || size < width * height * 3 / 2) {
            return false;
        }
        lastRotation = rotation;
        lastMirror = mirror;
        VideoMgr.mix(user, Arrays.copyOf(data, size), width, height, format, pts);
        return true;
    }

    public static boolean inputAudioFrame(byte[] data, int size, long timestamp) {
        String user = api.getLocalUser();
        if (!accepts(data, size, user)) {
            return false;
        }
        byte[] frame = Arrays.copyOf(data, size);
        IAlviVanAudioCallback.onAudioFrameCallback(user, frame, size, timestamp);
        IAlviVanAudioCallback.onAudioFrameMixedCallback(frame, size, timestamp);
        return true;
    }

    /** The mirror flag (1 flips left to right) of the last video frame the engine took. */
    public static int getLastMirror() {
        return lastMirror;
    }

    private static boolean accepts(byte[] data, int size, String user) {
        return data != null && size > 0 && size <= data.length && user != null;
    }

    /** The engine keeps no frame between inputs, so there is nothing to flush. */
    public static void stopInputVideoFrame() {
    }

    /**
     * The engine reopens its camera: CameraMgr.stopCapture, then startCapture. Like the native
     * engine, which reaches its Java camera through JNI, it looks CameraMgr up by name.
     */
    public static void resetCamera() {
        try {
            Class<?> camera = Class.forName("com.alvivan.voiceengine.CameraMgr");
            camera.getMethod("stopCapture").invoke(null);
            camera.getMethod("startCapture").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("engine camera unavailable", e);
        }
    }
}
