/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

/** Keeps the renders of remote users by index: each index draws one user. */
public final class VideoRenderer {
    private static final VideoRenderer INSTANCE = new VideoRenderer();
    private static final Map<Integer, String> users = new HashMap<>();
    private static int nextIndex = 0;

    private VideoRenderer() {
    }

    public static VideoRenderer getInstance() {
        return INSTANCE;
    }

    public static void init() {
    }

    public static synchronized int addRender(String userId, SurfaceView view) {
        int index = nextIndex++;
        users.put(index, userId);
        return index;
    }

    /** Returns 0 when the index had a render, -1 when not. */
    public static synchronized int deleteRender(int index) {
        return users.remove(index) != null ? 0 : -1;
    }
}
