/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's control API. It keeps the init state, the callback, the token, the channel and
 * its members. Channel results reach the callback set with SetCallback asynchronously, on the
 * engine's event thread: event 2 for a joined channel, 3 for a refused join (no token), 5 for a
 * left channel; member lists through onMemberChange.
 */
public final class api {
    public static final int EVENT_JOINED = 2;
    public static final int EVENT_JOIN_FAILED = 3;
    public static final int EVENT_LEFT = 5;
    /** The join error reported when the engine holds no token. */
    public static final int ERROR_NO_TOKEN = -3;

    private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "engine-events");
        t.setDaemon(true);
        return t;
    });

    private static volatile boolean inited;
    private static volatile AlviVanCallBackInterface callback;
    private static volatile String token;
    private static volatile String channel;
    private static volatile String localUser;
    private static final List<String> members = new ArrayList<>();
    private static boolean speakerMute;

    private api() {
    }

    /** Returns 0, or -1 without an app key. */
    public static synchronized int init(String appKey, String ccpId, int configCode, String token) {
        if (appKey == null || appKey.isEmpty()) {
            return -1;
        }
        api.token = token;
        inited = true;
        return 0;
    }

    public static boolean isInited() {
        return inited;
    }

    public static synchronized void unInit() {
        inited = false;
        channel = null;
        members.clear();
        VideoMgr.resetMix();
    }

    public static void SetCallback(AlviVanCallBackInterface cb) {
        callback = cb;
    }

    public static void SetVideoCallback() {
    }

    public static void setExternalInputMode(boolean external) {
    }

    public static void setUserLogPath(String path) {
    }

    public static void setLogLevel(int fileLevel, int consoleLevel) {
    }

    public static void setToken(String value) {
        token = value;
    }

    /**
     * Returns 0 when the request is taken (-4 before init, -2 without user or channel); the
     * result follows as event 2, or 3 with ERROR_NO_TOKEN when no token is held.
     */
    public static int joinChannelSingleModeWithAppKey(final String userId, final String channelId, int mode, String key) {
        if (!inited) {
            return -4;
        }
        if (userId == null || channelId == null) {
            return -2;
        }
        final String heldToken = token;
        events.execute(() -> {
            if (heldToken == null || heldToken.isEmpty()) {
                report(EVENT_JOIN_FAILED, ERROR_NO_TOKEN, channelId, null);
                return;
            }
            synchronized (api.class) {
                channel = channelId;
                localUser = userId;
                members.clear();
                members.add(userId);
            }
            report(EVENT_JOINED, 0, channelId, userId);
        });
        return 0;
    }

    public static boolean isInChannel(String channelId) {
        return channelId != null && channelId.equals(channel);
    }

    /** The local user while in a channel, else null. */
    static synchronized String getLocalUser() {
        return channel != null ? localUser : null;
    }

    public static int leaveChannelAll() {
        final String left;
        synchronized (api.class) {
            left = channel;
            channel = null;
            members.clear();
        }
        VideoMgr.resetMix();
        if (left == null) {
            return -1;
        }
        events.execute(() -> report(EVENT_LEFT, 0, left, null));
        return 0;
    }

    /** Reports the channel's members as joins (not an update) through onMemberChange. */
    public static synchronized int getChannelUserList(final String channelId, int start, boolean all) {
        if (!isInChannel(channelId)) {
            return -1;
        }
        final MemberChange[] list = new MemberChange[members.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = new MemberChange(members.get(i), true);
        }
        events.execute(() -> {
            AlviVanCallBackInterface cb = callback;
            if (cb != null) {
                cb.onMemberChange(channelId, list, false);
            }
        });
        return 0;
    }

    /** Removes a member the engine knows and reports the leave as an update; -1 for others. */
    public static synchronized int kickOtherFromChannel(String userId, String kickToken, int reason) {
        final String in = channel;
        if (in == null || !members.remove(userId)) {
            return -1;
        }
        final MemberChange[] left = {new MemberChange(userId, false)};
        events.execute(() -> {
            AlviVanCallBackInterface cb = callback;
            if (cb != null) {
                cb.onMemberChange(in, left, true);
            }
        });
        return 0;
    }

    /** Another user joins the channel the engine is in (the server's part), reported as an update. */
    public static synchronized int remoteJoin(String userId) {
        final String in = channel;
        if (in == null || members.contains(userId)) {
            return -1;
        }
        members.add(userId);
        final MemberChange[] joined = {new MemberChange(userId, true)};
        events.execute(() -> callback.onMemberChange(in, joined, true));
        return 0;
    }

    private static void report(int event, int code, String channelId, Object param) {
        AlviVanCallBackInterface cb = callback;
        if (cb != null) {
            cb.onEvent(event, code, channelId, param);
        }
    }

    public static void pauseChannel() {
    }

    public static void resumeChannel() {
    }

    public static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    public static boolean getSpeakerMute() {
        return speakerMute;
    }

    public static void setMicrophoneMute(boolean mute) {
    }

    public static void setVolume(int value) {
    }

    public static void setAutoSendStatus(boolean auto) {
    }

    /** The resolution the engine captures and sends at (see VideoMgr.getWidth/getHeight). */
    public static void setVideoNetResolution(int width, int height) {
        VideoMgr.setCaptureSize(width, height);
    }

    public static void setAudioQuality(int quality) {
    }

    public static void setVideoNoFrameTimeout(int timeoutMs) {
    }

    public static void setAVStatisticInterval(int interval) {
    }

    public static void setVideoCodeBitrate(int min, int max) {
    }

    public static void setVideoHardwareCodeEnable(boolean enable) {
    }

    public static int setFarendVoiceLevelCallback(int interval) {
        if (interval < 0) {
            return -1;
        }
        return 0;
    }
}
