/*
 * Wraps a native voice and video engine (the api, NativeEngine, VideoMgr and AudioMgr classes) as
 * a conference session that joins a room, publishes audio and video frames supplied by the caller,
 * and shows remote users in a pool of RTCVideoWindow views. joinRoom fetches an app key and token
 * over HTTPS on a worker thread and then enters the channel, while joinRoomWithToken enters the
 * channel directly. Both joins end in a single ConferenceCallback report made through
 * notifyJoinResult. Engine events arrive through onEvent, onMemberChange and onAVStatistic once
 * setConferenceOptions has registered this object, and they drive window attach and detach, the
 * user list and the listener calls. The code needs this order: static init, setConferenceOptions,
 * optional mix setup, join, startRTCStreaming, frame input, and finally release.
 */
package com.qiniu.pili.droid.rtcstreaming.conference;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.qiniu.pili.droid.rtcstreaming.RTCAudioLevelCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaSubscribeCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCRemoteWindowEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCStreamStatsCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.qiniu.pili.droid.rtcstreaming.common.FrameRateController;
import com.qiniu.pili.droid.rtcstreaming.util.Logger;
import com.alvivan.voiceengine.AudioMgr;
import com.alvivan.voiceengine.MemberChange;
import com.alvivan.voiceengine.NativeEngine;
import com.alvivan.voiceengine.VideoMgr;
import com.alvivan.voiceengine.AlviVanAudioCallbackInterface;
import com.alvivan.voiceengine.AlviVanCallBackInterface;
import com.alvivan.voiceengine.api;
import com.alvivan.voiceengine.mgr.AlviVanManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OverlayRectListener only as an empty hook, and AlviVanCallBackInterface so that the
 * engine can deliver events once setConferenceOptions registers this object.
 */
public final class ConferenceEngine implements
        RTCVideoWindow.OverlayRectListener, AlviVanCallBackInterface {
    static {
        // if .so file name is not `libpldroid_rtc_streaming.so` , configure it please !
        AlviVanManager.setSOName("pldroid_rtc_streaming");
    }

    /**
     * Process-wide flag shared by all instances. It is set only after api.init returns 0, so a
     * failed init leaves it false and can be retried, and uninit clears it so that init runs
     * again.
     */
    private static volatile boolean sdkInitialized = false;

    /**
     * Serialises joinRoomInternal and leaveRoom, so a leave waits for a running join, including
     * its HTTP request, to finish. The join callback field is guarded by this object instead,
     * through synchronized(this).
     */
    private final Object roomLock = new Object();

    private RTCConferenceStateChangedListener conferenceStateListener;
    private RTCAudioLevelCallback audioLevelCallback;
    private RTCStreamStatsCallback streamStatsCallback;
    private VideoMixCallback videoMixCallback;
    private AudioMixCallback audioMixCallback;
    /**
     * Callback of the join in progress. Each join sets it, and notifyJoinResult takes it and
     * clears it, so it is null once that join has been reported.
     */
    private ConferenceCallback joinRoomListener;

    private RTCRemoteWindowEventListener remoteWindowListener;
    private RTCUserEventListener userEventListener;
    private RTCMediaSubscribeCallback mediaSubscribeCallback;

    // userId & room
    private String roomName;
    /**
     * joinChannel writes userId and roomName before it calls the engine. isInConference, isSelf,
     * onChannelJoined and startMixDataCallback read them.
     */
    private String userId;
    /**
     * Area that the local picture fills in the mixed frame. setLocalWindowPosition sets it, or
     * setMixVideoSize defaults it to the full mix size. Only startMixDataCallback reads it, when
     * it adds the local user's overlay.
     */
    private Rect localWindowRect;

    private boolean voiceLevelEnabled = false;
    /**
     * True between startMixDataCallback and stopMixDataCallback. A repeated start or stop returns
     * 0 without doing any work.
     */
    private boolean mixDataCallbackEnabled = false;
    /**
     * Fixed by the constructor. When it is false, video is never published and no mixed video
     * size, overlay or video frame callback is set, while audio still flows.
     */
    private boolean mixerEnabled = true;
    /**
     * Gates inputVideoFrame and inputAudioFrame, which refuse frames with false while these flags
     * are false.
     */
    private volatile boolean videoPublishing = false;
    private volatile boolean audioPublishing = false;
    /**
     * These flags make each *_PUBLISH_SUCCESS state fire once per run of good frames. A failed
     * frame or stopRTCStreaming clears them, and the next frame the engine accepts sets them
     * again.
     */
    private volatile boolean audioPublishSucceeded = false;
    private volatile boolean videoPublishSucceeded = false;

    /**
     * Mixed output size, -1 until setMixVideoSize runs. startMixDataCallback configures the mixer
     * only when both values are positive, and addOverlayRectF scales relative rects by them.
     */
    private int mixWidth = -1;
    private int mixHeight = -1;

    /**
     * Per-user audio frames are only logged. Mixed frames go to audioMixCallback, which is read on
     * every call, so setAudioMixCallback takes effect at once. startMixDataCallback installs this
     * callback and stopMixDataCallback removes it.
     */
    private AlviVanAudioCallbackInterface audioFrameCallback = new AlviVanAudioCallbackInterface() {
        @Override
        public void onAudioFrameCallback(String user, byte[] data, int length, long timestamp) {
            Logger.RTC.debug(LOG_TAG, "onAudioFrameCallback user = " + user + ", len = " + length + ", pts = " + timestamp);
        }

        @Override
        public void onAudioFrameMixed(byte[] data, int length, long timestamp) {
            Logger.RTC.debug(LOG_TAG, "onAudioFrameMixed len = " + length + ", pts = " + timestamp);

            if (audioMixCallback != null) {
                audioMixCallback.onAudioFrame(data, length, timestamp);
            }
        }
    };

    /**
     * Per-user video frames are only logged. A mixed frame with positive width and height reaches
     * videoMixCallback with rotation 0 and mirroring off.
     */
    private VideoMgr.VideoFrameCallback videoFrameCallback = new VideoMgr.VideoFrameCallback() {
        @Override
        public void onVideoFrameCallback(String user, byte[] data, int length, int width, int height, int format, long timestamp) {
            Logger.RTC.debug(LOG_TAG, "onVideoFrameCallback user: " + user + ", len = " + length + ", width = " + width + ", height = " + height + ", fmt = " + format + ", pts = " + timestamp);
        }

        @Override
        public void onVideoFrameMixed(byte[] data, int length, int width, int height, int format, long timestamp) {
            Logger.RTC.debug(LOG_TAG, "onVideoFrameMixed len = " + length + ", width = " + width + ", height = " + height + ", fmt = " + format + ", pts = " + timestamp);
            if (null != videoMixCallback && width > 0 && height > 0) {
                videoMixCallback.onVideoFrame(data, width, height, 0, false, format, timestamp);
            }
        }
    };

    private static final String LOG_TAG = "MeetingSession";
    /**
     * Pool of remote windows in the order they were added. A window whose getRenderId() is null is
     * idle, and subscribeVideoStream takes the first idle one.
     */
    private ArrayList<RTCVideoWindow> remoteWindows = new ArrayList<RTCVideoWindow>();
    /**
     * Remote user ids, filled by onMemberChange with no duplicate joins. Engine event 5 and
     * release clear it.
     */
    private List<String> userList = new ArrayList<String>();

    private RTCConferenceOptions conferenceOptions = new RTCConferenceOptions();
    /**
     * Thins input video down to the fps that setConferenceOptions passes from getVideoEncodingFps.
     */
    private FrameRateController frameRateController = new FrameRateController();

    public ConferenceEngine(boolean mixerEnabled) {
        this.mixerEnabled = mixerEnabled;
    }

    /**
     * Only the first successful call does any work. While sdkInitialized is true, the arguments
     * are ignored and 0 is returned. A null logPath skips the log path and level settings. The
     * method returns the engine's init code, and 0 means success.
     */
    public static int init(Context context, String appKey, String ccpId, int configCode, String token, String logPath) {
        int ret = 0;
        Logger.RTC.info(LOG_TAG, "init SDK Version: 2.0.2");

        if (sdkInitialized) {
            Logger.RTC.info(LOG_TAG, "already init !");
            return ret;
        }

        // The application context is used, so an Activity passed in is not handed to the manager.
        AlviVanManager.Init(context.getApplicationContext());

        api.setExternalInputMode(true);

        if (logPath != null) {
            api.setUserLogPath(logPath);
            api.setLogLevel(60, 60);
        }

        ret = api.init(appKey, ccpId, configCode, token);
        if (ret != 0) {
            Logger.RTC.error(LOG_TAG, "failed to initialize engine, error code: " + ret);
        } else {
            // The flag takes the engine's own answer rather than assuming true.
            sdkInitialized = isInited();
            Logger.RTC.info(LOG_TAG, "init success !");
        }

        return ret;
    }

    /**
     * Shuts down the engine and the manager even if init never succeeded, and clears the flag so
     * that a later init starts over.
     */
    public static void uninit() {
        Logger.RTC.info(LOG_TAG, "uninit +");
        api.unInit();
        AlviVanManager.Uninit();
        sdkInitialized = false;
        Logger.RTC.info(LOG_TAG, "uninit -");
    }

    public static boolean isInited() {
        return api.isInited();
    }

    /**
     * 清理资源
     */
    public void release() {
        // 停止推流
        stopRTCStreaming();
        // 离开会议
        leaveRoom();

        // 清理远端视频窗口
        for (RTCVideoWindow remoteWindow : remoteWindows) {
            // Frees each window's renderer and then empties the pool, so windows must be added
            // again before the next subscribe.
            remoteWindow.releaseRender();
        }
        remoteWindows.clear();
        userList.clear();
        // 清除回调
        api.SetCallback((AlviVanCallBackInterface) null);
    }

    /**
     * 是否已加入会议
     *
     * @return 是否已加入会议
     */
    public boolean isInConference() {
        boolean ret = false;

        // Until a join has stored a room name, the engine is not asked and the answer is false.
        if (roomName == null) {
            ret = false;
        } else {
            Logger.RTC.info(LOG_TAG, "isInConference = " + api.isInChannel(roomName));
            ret = api.isInChannel(roomName);
        }
        return ret;
    }

    /**
     * 设置 GLSurfaceView 在最终合图中的位置
     *
     * @param left   左侧位置
     * @param top    顶部位置
     * @param right  右侧位置
     * @param bottom 底部位置
     */
    public void setLocalWindowPosition(int left, int top, int right, int bottom) {
        // Coordinates are in mixed-frame pixels. They take effect only at the next
        // startMixDataCallback, which adds the local overlay.
        localWindowRect = new Rect(left, top, right, bottom);
        Logger.RTC.info(LOG_TAG, "setLocalWindowPosition: " + left + ", " + top + ", " + right + ", " + bottom);
    }
    /**
     * 添加远端显示窗口
     *
     * @param remoteWindow 远端显示窗口
     */
    public void addRemoteWindow(RTCVideoWindow remoteWindow) {
        // Registering as the overlay listener does not affect the mixer, because
        // onOverlayRectChanged is empty.
        remoteWindows.add(remoteWindow);
        remoteWindow.setOverlayListener(this);
        Logger.RTC.info(LOG_TAG, "addRemoteWindow");
    }
    /**
     * 设置合图尺寸
     *
     * @param width  合图宽
     * @param height 合图高
     */
    public void setMixVideoSize(int width, int height) {
        // Example: setMixVideoSize(720, 1280) with no earlier setLocalWindowPosition makes the
        // local rect (0, 0, 720, 1280), which fills the whole mix. A rect set earlier is kept. The
        // mixer itself is only told in startMixDataCallback.
        mixWidth = width;
        mixHeight = height;

        // 默认总显示区域为合图输出区域
        if (localWindowRect == null) {
            localWindowRect = new Rect(0, 0, mixWidth, mixHeight);
        }
        Logger.RTC.info(LOG_TAG, "setMixVideoSize: " + width + "x" + height);
    }
    /**
     * 加入会议
     *
     * @param userId     用户ID
     * @param roomName   房间名
     * @param roomToken  房间鉴权 token
     * @param callback   加入会议结果回调
     */
    public void joinRoom(final String userId, final String roomName, final String roomToken, final ConferenceCallback callback) {
        Logger.RTC.info(LOG_TAG, "joinRoom...");

        // The check runs on the caller's thread, so a missing callback throws here and not inside
        // the worker thread.
        if (callback == null) {
            throw new IllegalArgumentException("OnJoinRoomListener can't be null !");
        }

        // Replacing the callback means that a report still pending from an earlier join now goes
        // to this callback.
        synchronized (this) {
            joinRoomListener = callback;
        }
        Logger.RTC.info(LOG_TAG, "joinRoom: " + userId + ", " + roomName);
        // Each call starts a new thread for the blocking HTTP auth and the engine join. The result
        // comes later, from that thread or from an engine event.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                joinRoomInternal(userId, roomName, roomToken);
            }
        });
        thread.start();
    }

    /**
     * 加入会议
     *
     * @param userId     用户ID
     * @param roomName   房间名
     * @param mode       加入频道的模式
     * @param appKey     app key
     * @param token      token
     * @param callback   加入会议结果回调
     */
    public void joinRoomWithToken(String userId, String roomName, int mode, String appKey, String token, final ConferenceCallback callback) {
        Logger.RTC.info(LOG_TAG, "joinRoom...");

        if (callback == null) {
            throw new IllegalArgumentException("OnJoinRoomListener can't be null !");
        }

        synchronized (this) {
            joinRoomListener = callback;
        }
        Logger.RTC.info(LOG_TAG, "joinRoom: " + userId + ", " + appKey + ", " +
                roomName);
        // Runs on the caller's thread and outside roomLock, with no auth request and no
        // already-joined check. The caller supplies the mode, app key and token.
        joinChannel(userId, roomName, mode, appKey, token);
    }

    private void joinRoomInternal(String userId, String roomName, String roomToken) {
        // The whole join runs under roomLock, so a concurrent leaveRoom waits for it.
        synchronized (roomLock) {
            Logger.RTC.info(LOG_TAG, "joinRoomInternal: " + userId + ", " + roomName);

            // 判断是否已初始化
            if (!isInited()) {
                Logger.RTC.error(LOG_TAG, "RTC Engine is not initialized !");
                notifyJoinResult(-4);
                return;
            }

            // The name is compared after trimming, because joins store the trimmed name. For
            // example, " room1 " matches a stored "room1".
            if (roomName != null && roomName.trim().equals(this.roomName) && isInConference()) {
                Logger.RTC.warn(LOG_TAG, "already joined room !");
                // Being in this room already counts as success, so repeating a join is harmless.
                // Another room is joined in its place.
                notifyJoinResult(0);
                return;
            }

            // -2 goes straight to the stored callback rather than through notifyJoinResult, so the
            // callback is not cleared.
            if (userId == null || roomName == null || roomToken == null) {
                Logger.RTC.error(LOG_TAG, "joinRoom failed, invalid params !");
                joinRoomListener.onError(-2);
                return;
            }

            // The trimmed name is used for both the auth request and the channel.
            roomName = roomName.trim();

            // 请求鉴权获取 app key & token
            JSONObject response = requestRoomInfo("rtc.qiniuapi.com", userId, roomName, roomToken);
            // A null response always follows a more specific error already reported inside
            // requestRoomInfo. Nothing is reported again: a later join may already have stored
            // its own callback, which must not hear this join's failure.
            if (response == null) {
                Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed, response is null !");
            } else {
                try {
                    String appKey = response.getString("app_key");
                    String token = response.getString("token");

                    if (appKey == null || token == null) {
                        Logger.RTC.error(LOG_TAG, "appKey or token is null !!!");
                        // 请求七牛鉴权失败
                        notifyJoinResult(-11);
                        return;
                    }
                    Logger.RTC.info(LOG_TAG, "ok, qiniu auth success !");
                    // Token joins always use mode 5. The engine's answer arrives later through
                    // onEvent.
                    joinChannel(userId, roomName, 5, appKey, token);
                } catch (JSONException e) {
                    // Reports 2010, the same code requestRoomInfo uses for a body that cannot be
                    // parsed, when app_key or token cannot be read from the reply.
                    notifyJoinResult(2010);
                }
            }
        }
    }

    private void joinChannel(String userId, String channelId, int mode, String appKey, String token) {
        // Room and user are stored before the engine call, so even a failed join leaves them set,
        // and isInConference then asks the engine about this room.
        this.roomName = channelId;
        this.userId = userId;
        if(token != null) {
            api.setToken(token);
        }

        // 加入用户会议
        int ret = api.joinChannelSingleModeWithAppKey(userId, channelId, mode, appKey);
        // A nonzero code means the join failed at once and is reported now. On 0 the outcome comes
        // later, from onEvent event 2 (success) or event 3 (error code).
        if (ret != 0) {
            notifyJoinResult(ret);
        }
    }

    /**
     * 离开会议
     */
    public void leaveRoom() {
        // Holding roomLock makes a leave wait for a join in progress. userList is not cleared
        // here; engine event 5 clears it.
        synchronized (roomLock) {
            Logger.RTC.info(LOG_TAG, "leaveRoom: " + userId + ", " + roomName);
            if (!isInConference()) {
                Logger.RTC.warn(LOG_TAG, "already leaved room !");
                return;
            }

            api.leaveChannelAll();
        }
    }

    /**
     * Runs on event 2 before the success report: the speaker is unmuted, the microphone is muted
     * (local audio is sent through inputAudioFrame) and the volume is set to 100.
     */
    private void onChannelJoined() {
        api.SetVideoCallback();
        api.setSpeakerMute(false);
        api.setMicrophoneMute(true);
        // 预加载房间内成员名单
        api.getChannelUserList(roomName, -1, true);
        api.setVolume(100);
    }

    public String getRoomName() {
        return roomName;
    }

    public void setLogLevel(int loglevel) {
        Logger.setLogLevel(loglevel);
        // Only Log.VERBOSE raises the engine's own log level. Other levels change the local Logger
        // alone.
        if (loglevel == Log.VERBOSE) {
            api.setLogLevel(60, 60);
        }
    }

    /**
     * 恢复会议
     */
    public void resumeRoom() {
        api.resumeChannel();
    }
    /**
     * 暂停会议
     */
    public void pauseRoom() {
        api.pauseChannel();
    }
    /**
     * 设置Remoindow回调
     */
    public final void setRemoteWindowEventListener(RTCRemoteWindowEventListener listener) {
        remoteWindowListener = listener;
    }
    /**
     * 设置远端用户回调
     */
    public final void setUserEventListener(RTCUserEventListener listener) {
        userEventListener = listener;
    }
    /**
     * 设置远端音视流回调
     */
    public final void setMediaSubscribeCallback(RTCMediaSubscribeCallback listener) {
        mediaSubscribeCallback = listener;
    }
    /**
     * Listeners are plain fields read at each event with no synchronisation. Set them before
     * joining so that the join's events are seen.
     */
    public final void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
        conferenceStateListener = listener;
    }

    public final void setAudioLevelCallback(RTCAudioLevelCallback callback) {
        audioLevelCallback = callback;
    }

    public final void setStreamStatsCallback(RTCStreamStatsCallback callback) {
        streamStatsCallback = callback;
    }

    public final void setVideoMixCallback(VideoMixCallback callback) {
        videoMixCallback = callback;
    }

    public final void setAudioMixCallback(AudioMixCallback callback) {
        audioMixCallback = callback;
    }

    public int startLocalVideoPublish() {
        Logger.RTC.info(LOG_TAG, "startLocalVideoPublish +");
        // Only opens the gate for inputVideoFrame, and nothing is sent until frames are fed in.
        // The method always returns 0.
        videoPublishing = true;
        Logger.RTC.info(LOG_TAG, "startLocalVideoPublish -");
        return 0;
    }

    public int stopLocalVideoPublish() {
        Logger.RTC.info(LOG_TAG, "stopLocalVideoPublish +");
        videoPublishing = false;
        // Besides closing the gate, this tells the native engine to stop video input. Stopping
        // audio has no such call.
        NativeEngine.stopInputVideoFrame();
        Logger.RTC.info(LOG_TAG, "stopLocalVideoPublish -");
        return 0;
    }

    public int startLocalAudioPublish() {
        Logger.RTC.info(LOG_TAG, "startLocalAudioPublish +");
        audioPublishing = true;

        Logger.RTC.info(LOG_TAG, "startLocalAudioPublish -");
        return 0;
    }

    public int stopLocalAudioPublish() {
        Logger.RTC.info(LOG_TAG, "stopLocalAudioPublish +");
        audioPublishing = false;

        Logger.RTC.info(LOG_TAG, "stopLocalAudioPublish -");
        return 0;
    }

    /**
     * 开始推流
     *
     * @return 错误代码
     */
    public int startRTCStreaming() {
        Logger.RTC.info(LOG_TAG, "start rtc streaming +");

        // 判断是否已经加入会议
        if (!isInConference()) {
            Logger.RTC.error(LOG_TAG, "startRTCStreaming failed, not join room !");
            // 2002 is returned when the engine reports that it is not in the stored room.
            return 2002;
        }

        // 是否需要推送视频流至 rtc
        if (!videoPublishing && mixerEnabled) {
            startLocalVideoPublish();
        }
        // 是否需要推送音频流至 rtc
        if (!audioPublishing) {
            startLocalAudioPublish();
        }

        Logger.RTC.info(LOG_TAG, "start rtc streaming success !");
        return 0;
    }

    /**
     * 停止推流
     *
     * @return 错误代码
     */
    public int stopRTCStreaming() {
        Logger.RTC.info(LOG_TAG, "stop rtc streaming");

        // Video stops only when the mixer is enabled, matching startRTCStreaming.
        if (mixerEnabled) {
            stopLocalVideoPublish();
        }
        // 停止推送音频流
        stopLocalAudioPublish();

        // 停止订阅远端音视频流
        for (RTCVideoWindow remoteWindow : remoteWindows) {
            String userId = remoteWindow.getRenderId();
            if (userId != null) {
                unsubscribeVideoStream(userId);
            }
        }

        // Reset so that the first good frame after a restart reports *_PUBLISH_SUCCESS again.
        videoPublishSucceeded = false;
        audioPublishSucceeded = false;

        Logger.RTC.info(LOG_TAG, "stop rtc streaming success !");
        return 0;
    }

    /**
     * 输入视频帧
     *
     * @param data      视频数据
     * @param size      视频数据长度
     * @param width     宽
     * @param height    高
     * @param rotation  旋转角度
     * @param isMirror  是否镜像
     * @param format    格式
     * @param timestamp 时间戳
     * @return 是否成功
     */
    public boolean inputVideoFrame(byte[] data, int size, int width, int height, int rotation, boolean isMirror, int format, long timestamp) {
        Logger.RTC.debug(LOG_TAG, "inputVideoFrame +");

        // false here means the frame was refused because publishing is off, not that the engine
        // failed.
        if (!videoPublishing) {
            // 是否正在推送视频流至 rtc
            return false;
        }

        // A dropped frame returns true. It counts as handled and changes no success or failure
        // state.
        if(frameRateController.shouldDropFrame()) {
            return true;
        }

        // 记得转换成毫秒
        long pts = timestamp / 1000 / 1000;
        boolean ret = NativeEngine.inputVideoFrame(data, size, width, height, format,
                rotation, isMirror ? 1 : 0, pts);

        // Each failed frame fires VIDEO_PUBLISH_FAILED on the calling thread, so a run of failures
        // gives one event per frame.
        if (!ret) {
            Logger.RTC.error(LOG_TAG, "inputVideoFrame failed, size = " + size);
            notifyConferenceStateChanged(RTCConferenceState.VIDEO_PUBLISH_FAILED, 0);
            videoPublishSucceeded = false;
            return false;
        }

        // VIDEO_PUBLISH_SUCCESS fires once after a start or after a failure; later good frames
        // stay silent.
        if (!videoPublishSucceeded && videoPublishing) {
            notifyConferenceStateChanged(RTCConferenceState.VIDEO_PUBLISH_SUCCESS, 0);
            videoPublishSucceeded = true;
        }

        Logger.RTC.debug(LOG_TAG, "inputVideoFrame: pts = " + pts + " ms, len = " + size + " bytes ! "
                + "w = " + width + ", h = " + height + ", fmt = " + format + ", rotation = " + rotation + ", mirror = " + isMirror);
        return true;
    }

    /**
     * 输入音频帧
     *
     * @param data      音频数据
     * @param size      长度
     * @param timestamp 时间戳
     * @return 是否成功
     */
    public boolean inputAudioFrame(byte[] data, int size, long timestamp) {
        Logger.RTC.debug(LOG_TAG, "inputAudioFrame +");

        if (!audioPublishing) {
            return false;
        }

        // The timestamp is passed as given, unlike the millisecond conversion on the video path.
        boolean ret = NativeEngine.inputAudioFrame(data, size, timestamp);
        // Reports the same way as the video path: AUDIO_PUBLISH_FAILED for each failure, and
        // AUDIO_PUBLISH_SUCCESS once per run of good frames.
        if (!ret) {
            Logger.RTC.error(LOG_TAG, "inputAudioFrame failed, size = " + size);
            notifyConferenceStateChanged(RTCConferenceState.AUDIO_PUBLISH_FAILED, 0);
            audioPublishSucceeded = false;
            return false;
        }

        if (!audioPublishSucceeded && audioPublishing) {
            notifyConferenceStateChanged(RTCConferenceState.AUDIO_PUBLISH_SUCCESS, 0);
            audioPublishSucceeded = true;
        }

        Logger.RTC.debug(LOG_TAG, "inputAudioFrame: " + size + " bytes, timestamp = " + timestamp);
        return true;
    }

    /**
     * 获取会议用户数量
     *
     * @return 会议用户数量
     */
    public int getUserCount() {
        return userList.size();
    }

    /**
     * 获取会议用户Id
     *
     * @return 会议用户Id
     */
    public List<String> getUserList() {
        // Returns the live internal list, not a copy. It changes as members come and go, and any
        // change the caller makes alters getUserCount.
        return userList;
    }

    /**
     * 踢人
     *
     * @param token           鉴权秘钥
     * @param glSurfaceViewId 待踢用户 glSurfaceViewId
     * @return 是否成功
     */
    public boolean kickoutUser(String token, int glSurfaceViewId) {
        // The view id is matched against the surface view of each attached window; idle windows
        // are skipped.
        String remoteUserId = findUserByWindowId(glSurfaceViewId);
        if (remoteUserId == null) {
            Logger.RTC.error(LOG_TAG, "kickoutUser no user attached with glSurfaceViewId: " + glSurfaceViewId);
            return false;
        }

        return kickUser(token, remoteUserId);
    }

    /**
     * 踢人
     *
     * @param token     鉴权秘钥
     * @param kickoutId 待踢用户 userId
     * @return 是否成功
     */
    public boolean kickUser(String token, String kickoutId) {
        // The third argument is fixed at 0. Only an engine result of 0 counts as success.
        int ret = api.kickOtherFromChannel(kickoutId, token, 0);
        return (ret == 0);
    }

    /**
     * 设置会议配置
     *
     * @param conferenceOptions 会议配置
     */
    public void setConferenceOptions(RTCConferenceOptions conferenceOptions) {
        Logger.RTC.info(LOG_TAG, "setConferenceOptions +");
        // 判断是否已初始化
        if (!isInited()) {
            Logger.RTC.error(LOG_TAG, "unInitialized!!!");
            return;
        }

        this.conferenceOptions = conferenceOptions;

        frameRateController.setTargetFps(conferenceOptions.getVideoEncodingFps());

        // The only place in this class where the event callback is registered. Without it, onEvent
        // does not deliver join results to the join callback, so this must run before joining.
        api.SetCallback(this);
        api.setAutoSendStatus(true);
        // Landscape passes width then height, and any other orientation swaps them. For example,
        // 640x480 options give 480x640 in portrait.
        if(conferenceOptions.getVideoEncodingOrientation() == RTCConferenceOptions.VIDEO_ENCODING_ORIENTATION.LAND) {
            api.setVideoNetResolution(conferenceOptions.getVideoEncodingWidth(), conferenceOptions.getVideoEncodingHeight());
        }else {
            api.setVideoNetResolution(conferenceOptions.getVideoEncodingHeight(), conferenceOptions.getVideoEncodingWidth());
        }
        api.setAudioQuality(0);
        api.setVideoNoFrameTimeout(10000); //无视频流超时时间:10秒
        // Sets the interval at which the engine reports the statistics that onAVStatistic
        // forwards.
        api.setAVStatisticInterval(conferenceOptions.getStreamStatsInterval());
        api.setVideoCodeBitrate(conferenceOptions.getMinVideoBitrate(), conferenceOptions.getMaxVideoBitrate());
        api.setVideoHardwareCodeEnable(conferenceOptions.isHardwareCodecEnabled());
        Logger.RTC.info(LOG_TAG, "setConferenceOptions -");
    }

    private String findUserByWindowId(int glSurfaceViewId) {
        for (RTCVideoWindow remoteViewHolder : remoteWindows) {
            String userId = remoteViewHolder.getRenderId();
            if (userId != null && remoteViewHolder.getRTCSurfaceView().getId() == glSurfaceViewId) {
                return userId;
            }
        }
        return null;
    }

    /**
     * Returns the first window without a render id in add order. When every window is in use, it
     * logs and returns null.
     */
    private RTCVideoWindow findIdleWindow() {
        for (RTCVideoWindow remoteViewHolder : remoteWindows) {
            String userId = remoteViewHolder.getRenderId();
            if (userId == null) {
                return remoteViewHolder;
            }
        }

        Logger.RTC.error(LOG_TAG, "no idle remote view holder ");
        return null;
    }

    /**
     * Matches windows by render id. It returns null when the user has no window, and
     * unsubscribeVideoStream treats that as nothing to do.
     */
    private RTCVideoWindow findWindowByUser(String userId) {
        for (RTCVideoWindow remoteViewHolder : remoteWindows) {
            String renderId = remoteViewHolder.getRenderId();
            if (renderId != null && userId.equals(renderId)) {
                return remoteViewHolder;
            }
        }

        Logger.RTC.error(LOG_TAG, "remote view holder not found: " + userId);
        return null;
    }

    /**
     * 播放远端音视频流
     *
     * @param userId 远端用户 ID
     * @return 是否成功
     */
    public boolean subscribeVideoStream(String userId) {
        Logger.RTC.info(LOG_TAG, "subscribe remote video streaming: " + userId);
        // The subscribe is refused when userId is null, when not in the room, or when every window
        // is busy. The attach result is only logged, so the true result does not depend on it.
        if (userId == null) {
            Logger.RTC.error(LOG_TAG, "subscribeVideoStream failed: userId is null !");
            return false;
        }

        if (!isInConference()) {
            Logger.RTC.error(LOG_TAG, "subscribeVideoStream failed: not in conference !");
            return false;
        }

        // 获取空闲的 GLSurfaceView
        RTCVideoWindow remoteViewHolder = findIdleWindow();
        if (remoteViewHolder == null) {
            Logger.RTC.error(LOG_TAG, "subscribeVideoStream failed: no idle window");
            return false;
        }

        // The user's area in the mix is added before the renderer is attached. If the window has
        // no rect configured, the user is left out of the mix but is still rendered.
        addWindowOverlay(remoteViewHolder, userId);
        int ret = remoteViewHolder.attachRender(userId);

        // Visibility is posted to the main looper, so the window appears after this method
        // returns. The listener runs on the current thread before that.
        setWindowVisibility(remoteViewHolder, View.VISIBLE);
        if (remoteWindowListener != null) {
            remoteWindowListener.onRemoteWindowAttached(remoteViewHolder, userId);
        }
        Logger.RTC.info(LOG_TAG, "render id = " + ret + ", user = " + userId);
        return true;
    }

    /**
     * 停止播放远端音视频流
     *
     * @param userId 远端用户 ID
     * @return 是否成功
     */
    public boolean unsubscribeVideoStream(String userId) {
        Logger.RTC.info(LOG_TAG, "unsubscribe remote video streaming: " + userId);
        if (userId == null) {
            Logger.RTC.error(LOG_TAG, "subscribeVideoStream failed: userId is null !");
            return false;
        }

        // Undoes subscribeVideoStream: mixer overlay, then renderer, then visibility and the
        // listener.
        RTCVideoWindow remoteViewHolder = findWindowByUser(userId);
        if (remoteViewHolder != null) {
            removeOverlayRect(userId);
            remoteViewHolder.removeRender();
            setWindowVisibility(remoteViewHolder, View.INVISIBLE);
            if (remoteWindowListener != null) {
                remoteWindowListener.onRemoteWindowDetached(remoteViewHolder, userId);
            }
            Logger.RTC.info(LOG_TAG, "unsubscribe remote video streaming success: " + userId);

            return true;
        }

        return false;
    }

    private void addWindowOverlay(RTCVideoWindow remoteViewHolder, String userId) {
        // A relative rect takes precedence over an absolute one.
        RectF rectf = remoteViewHolder.getRelativeMixOverlayRect();
        if (rectf != null) {
            addOverlayRectF(rectf, userId);
        } else {
            Rect rect = remoteViewHolder.getAbsoluteMixOverlayRect();
            if (rect != null) {
                addOverlayRect(rect, userId);
            } else {
                Logger.RTC.error(LOG_TAG, "Please config mix overlay rect !");
            }
        }
    }

    private void addOverlayRect(Rect rect, String userId) {
        if (rect == null) {
            Logger.RTC.error(LOG_TAG, "addRemoteWindowOverlayRect failed, invalid params !");
            return;
        }

        // Absolute pixels go to the mixer with right and bottom turned into width and height. For
        // example, Rect(0, 0, 360, 640) gives 0, 0, 360, 640.
        VideoMgr.addMixOverlayVideo(userId, rect.left, rect.top, 0, rect.width(), rect.height());
        Logger.RTC.info(LOG_TAG, "addRemoteWindowOverlayRect: userid: " + userId + ", " + rect.left + "," + rect.top + "," + rect.width() + "," + rect.height());
    }

    private void addOverlayRectF(RectF rectF, String userId) {
        if (rectF == null) {
            Logger.RTC.error(LOG_TAG, "addRemoteWindowOverlayRect failed, invalid params !");
            return;
        }

        // Fractions are scaled by the mix size and truncated. With a 720x1280 mix, RectF(0.5, 0,
        // 1, 0.5) gives left 360, top 0, width 360 and height 640. setMixVideoSize must run first;
        // while the size is -1, the values come out negative.
        int left = (int) (mixWidth * rectF.left);
        int top = (int) (mixHeight * rectF.top);
        int width = (int) (mixWidth * rectF.width());
        int height = (int) (mixHeight * rectF.height());
        VideoMgr.addMixOverlayVideo(userId, left, top, 0, width, height);

        Logger.RTC.info(LOG_TAG, "addRemoteWindowOverlayRectF: " + left + "," + top + "," + width + "," + height);
    }

    private void removeOverlayRect(String userId) {
        // The user's area is removed from the mix by user id alone.
        VideoMgr.removeMixOverlayVideo(userId);
        Logger.RTC.info(LOG_TAG, "removeRemoteWindowOverlayRect: " + userId);
    }

    /**
     * 设置扬声器是否静音
     *
     * @return 是否成功
     */
    public int setSpeakerMuted(boolean mute) {
        Logger.RTC.info(LOG_TAG, "setSpeakerMuted: " + mute);
        // The engine result is not checked, and 0 is always returned.
        api.setSpeakerMute(mute);
        return 0;
    }

    /**
     * 获取扬声器是否静音
     *
     * @return 是否静音
     */
    public boolean isSpeakerMuted() {
        return api.getSpeakerMute();
    }

    /**
     * 验证是否自己
     *
     * @param userId 远端用户 ID
     * @return 是否自己
     */
    private boolean isSelf(String userId) {
        // this.userId is null before joinChannel runs, so until then no user counts as self.
        return userId.equals(this.userId);
    }


    /**
     * 开启语音分贝变化回调
     *
     * @return 是否成功
     */
    public int setVoiceLevelCallbackEnabled(boolean enable) {
        voiceLevelEnabled = enable;
        // Passes 10 to enable and 0 to disable, and returns the engine's code.
        if (voiceLevelEnabled) {
            return api.setFarendVoiceLevelCallback(10);
        }
        return api.setFarendVoiceLevelCallback(0);
    }

    private void setWindowVisibility(final RTCVideoWindow remoteViewHolder, final int visibility) {
        // View changes must run on the UI thread. Posting to the main looper lets callers on
        // engine or worker threads use this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                remoteViewHolder.setVisibility(visibility);
            }
        });
    }

    private void notifyConferenceStateChanged(RTCConferenceState state, int code) {
        Logger.RTC.info(LOG_TAG, "notifyConferenceStateChanged: " + state + ", extra = " + code);
        // The listener runs on whichever thread hit the change, for example the thread feeding
        // frames.
        if (conferenceStateListener != null) {
            conferenceStateListener.onConferenceStateChanged(state, code);
        }
    }

    /**
     * 是否开启数据合图
     *
     * @return 是否开启数据合图
     */
    public boolean isMixDataCallbackEnabled() {
        return mixDataCallbackEnabled;
    }

    /**
     * 开启数据合图
     *
     * @return 是否成功
     */
    public int startMixDataCallback() {
        Logger.RTC.info(LOG_TAG, "setMixDataCallbackEnabled +");
        // A second start returns 0 and changes nothing.
        if (mixDataCallbackEnabled) {
            Logger.RTC.warn(LOG_TAG, "setMixDataCallbackEnabled failed, callback already started !");
            return 0;
        }

        // 设置合图大小 & 主图
        if (mixerEnabled) {
            // Both sizes come only from setMixVideoSize, which also makes sure localWindowRect is
            // set, so the local overlay can be read here.
            if (mixWidth > 0 && mixHeight > 0) {
                VideoMgr.setMixVideoSize(mixWidth, mixHeight);
                VideoMgr.addMixOverlayVideo(userId, localWindowRect.left, localWindowRect.top,0, localWindowRect.width(), localWindowRect.height());
                Logger.RTC.info(LOG_TAG, "setMixerMainVideo: " + mixWidth + "x" + mixHeight);
            }
        }

        // 设置合图回调
        if (mixerEnabled) {
            // Mixed audio frames are requested even when the mixer is disabled.
            VideoMgr.setVideoFrameCallback(videoFrameCallback);
        }
        AudioMgr.setAudioFrameCallback(audioFrameCallback);
        mixDataCallbackEnabled = true;

        Logger.RTC.info(LOG_TAG, "setMixDataCallbackEnabled success !");
        return 0;
    }

    /**
     * 关闭数据合图
     *
     * @return 是否成功
     */
    public int stopMixDataCallback() {
        Logger.RTC.info(LOG_TAG, "setMixDataCallbackDisabled +");
        if (!mixDataCallbackEnabled) {
            Logger.RTC.warn(LOG_TAG, "setMixDataCallbackDisabled failed, callback already stopped !");
            return 0;
        }

        if (mixerEnabled) {
            // Only the frame callbacks are removed. The mix size and the overlays added earlier
            // stay in the mixer.
            VideoMgr.setVideoFrameCallback(null);
            Logger.RTC.info(LOG_TAG, "clearMixerVideos !");
        }
        AudioMgr.setAudioFrameCallback(null);
        mixDataCallbackEnabled = false;

        Logger.RTC.info(LOG_TAG, "setMixDataCallbackDisabled success !");
        return 0;
    }

    private void notifyStreamStats(String userId, int streamType, int bitrate) {
        // The engine's type number is passed on unchanged as streamType.
        if (streamStatsCallback != null) {
            streamStatsCallback.onStreamStatsChanged(userId, streamType, bitrate);
        }
    }

    /**
     * The callback is taken and cleared before the first report, so each join yields at most one
     * result, and a callback that a new join stores meanwhile is kept for that join. Later
     * reports are ignored until a new join stores a callback.
     */
    private void notifyJoinResult(int code) {
        ConferenceCallback listener;
        synchronized (this) {
            listener = joinRoomListener;
            joinRoomListener = null;
        }
        if (listener != null) {
            if (code == 0) {
                listener.onSuccess();
            } else {
                listener.onError(code);
            }
        }
    }

    /**
     * Empty, so moving or resizing a window's overlay after it is attached does not update the
     * mixer. The rect is read only in subscribeVideoStream.
     */
    @Override
    public void onOverlayRectChanged(RTCVideoWindow remoteViewHolder) {

    }

    /**
     * Receives mixed frames from videoFrameCallback, which always passes rotation 0 and mirror
     * false.
     */
    public interface VideoMixCallback {
        void onVideoFrame(byte[] data, int width, int height,
                          int rotation, boolean mirror, int format, long timestamp);
    }

    /**
     * Receives each mixed audio frame with the engine's length and timestamp.
     */
    public interface AudioMixCallback {
        void onAudioFrame(byte[] data, int size, long timestamp);
    }

    /**
     * Error codes come from this class (-4, -2, -11, -1000 and 2001 to 2012), from a nonzero
     * engine join result, or from engine event 3.
     */
    public interface ConferenceCallback {
        void onSuccess();

        void onError(int errorCode);
    }

    /**
     * Every failure inside this method reports its own code through notifyJoinResult and then
     * returns null, and the caller reports nothing more, so the specific code is what the caller
     * sees. Status mapping: 400 gives 2006, 401 gives 2007, 404 and 612 give 2008, and any other
     * non-200 code gives 2001.
     */
    private JSONObject requestRoomInfo(String qiniuAuthHost, String userId, String roomName, String roomToken) {

        Logger.RTC.info(LOG_TAG, "do auth...");

        HttpURLConnection connection = null;
        try {
            // The room name is a path segment. URLEncoder turns spaces into "+", which a path
            // reads literally, so they become %20: "my room" gives my%20room. User and token stay
            // form-encoded in the query.
            String authUrl = "https://" + qiniuAuthHost +
                    "/v1/rooms/" + URLEncoder.encode(roomName, "UTF-8").replace("+", "%20") +
                    "/auth?user=" + URLEncoder.encode(userId, "UTF-8") +
                    "&token=" + URLEncoder.encode(roomToken, "UTF-8");

            URL url = new URL(authUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Connect and read each get 10 s. A timeout raises SocketTimeoutException, which is
            // reported as 2012.
            connection.setConnectTimeout(10000); // 10S
            connection.setReadTimeout(10000);

            int code = connection.getResponseCode();
            Logger.RTC.info(LOG_TAG, "auth response code: " + code);

            if (code == 200) {// 请求成功
                int length = connection.getContentLength();
                // An unknown length (-1) or an empty body is reported as 2011, because the buffer
                // is sized from this length.
                if (length <= 0) {
                    Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed, ContentLength: " + length);
                    notifyJoinResult(2011);
                    return null;
                }
                InputStream is = connection.getInputStream();
                byte[] bytes = new byte[length];
                int total = 0;

                // read until the whole body has arrived or the stream ends
                int read;
                // read may return fewer bytes than asked: for a 120-byte body, reads of 80 and
                // then 40 fill the buffer. If the stream ends early, the loop stops with total
                // below length and the part read is parsed.
                while (total < length && (read = is.read(bytes, total, length - total)) > 0) {
                    total += read;
                }
                is.close();
                if (total <= 0) {
                    Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed, InputStream read failed !");
                    notifyJoinResult(2011);
                    return null;
                }

                // Decoded with the platform default charset.
                String message = new String(bytes, 0, total);

                // A body that is not a JSON object throws JSONException, which is reported as 2010
                // below.
                return new JSONObject(message);
            } else if (code == 400) {
                Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed, responseCode: " + code);
                // 鉴权参数错误
                notifyJoinResult(2006);
            } else if (code == 401) {
                Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed, responseCode: " + code);
                notifyJoinResult(2007);
            } else if (code == 612 || code == 404) {
                Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed, responseCode: " + code);
                notifyJoinResult(2008);
            } else {
                Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed, responseCode: " + code);
                // 请求七牛鉴权失败
                notifyJoinResult(2001);
            }
        } catch (MalformedURLException e) {
            // MalformedURLException and SocketTimeoutException are IOException subclasses, so
            // their catches must stay above the IOException catch to keep codes 2009 and 2012.
            Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed:" + e.getMessage());
            notifyJoinResult(2009);
        } catch (SocketTimeoutException e) {
            Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed:" + e.getMessage());
            notifyJoinResult(2012);
        } catch (JSONException e) {
            Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed:" + e.getMessage());
            notifyJoinResult(2010);
        } catch (IOException e) {
            Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed:" + e.getMessage());
            notifyJoinResult(2011);
        } catch (Exception e) {
            Logger.RTC.error(LOG_TAG, "requestRoomInfoByToken failed:" + e.getMessage());
            // Any other exception, for example an unchecked one, maps to -1000.
            notifyJoinResult(-1000);
        } finally {
            if (connection != null) {
                // Disconnect runs on every path, including the early returns.
                connection.disconnect();
            }
        }

        // Reached after every non-200 code and every caught exception, each of which has already
        // been reported.
        return null;
    }

    @Override
    public void onEvent(int eventType, int iErrorCode, String roomID, Object param) {
        Logger.RTC.info(LOG_TAG, "onEvent: " + eventType + ", " + iErrorCode + ", " + roomID + ", " + param);
        // Event types without a comment are told apart here only by what each case does with the
        // code and param.
        switch (eventType) {
            case 2: {//加入频道成功
                // Settings are applied before the success report, so onSuccess runs with the
                // speaker and microphone already set.
                onChannelJoined();
                notifyJoinResult(0);
                break;
            }

            case 3: {
                // The engine's error code becomes the join error. If no join callback is stored,
                // it is dropped.
                notifyJoinResult(iErrorCode);
                break;
            }

            case 5: { // 离开
                // Only the member list is cleared; remote windows stay attached.
                userList.clear();
                break;
            }

            case 10: {
                if(conferenceStateListener != null){
                    // Event 10 is reported as RECONNECTING. Event 11 then gives RECONNECTED on
                    // code 0, or RECONNECT_FAIL with the engine's code.
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.RECONNECTING, 0);
                }
                break;
            }

            case 11: {
                if(conferenceStateListener != null){
                    if (iErrorCode == 0) {
                        conferenceStateListener.onConferenceStateChanged(RTCConferenceState.RECONNECTED, iErrorCode);
                    }else{
                        conferenceStateListener.onConferenceStateChanged(RTCConferenceState.RECONNECT_FAIL, iErrorCode);
                    }
                }
                break;
            }

            case 64: {
                // Detaches the user named by param only when the code is 0.
                if (iErrorCode == 0) {
                    unsubscribeVideoStream(param.toString());
                }
                break;
            }

            case 65:
                notifyConferenceStateChanged(RTCConferenceState.USER_KICKOUT_BY_HOST, 0);
                break;

            case 66: {
                if (audioLevelCallback != null) {
                    // param names the user, and iErrorCode carries the level here rather than an
                    // error.
                    audioLevelCallback.onAudioLevelChanged(param.toString(), iErrorCode);
                }
                break;
            }

            case 67: { // 无视频
                unsubscribeVideoStream(param.toString());
                break;
            }

            case 200: { // 收到远程视频流
                if (param != null) {
                    // The listener hears of the first frame before the window is attached. The
                    // subscribe can still fail if no window is idle, and nothing reports that.
                    if (remoteWindowListener != null) {
                        remoteWindowListener.onFirstRemoteFrameArrived(param.toString());
                    }
                    subscribeVideoStream(param.toString());
                }
                break;
            }

            case 208: { // 对方关闭视频
                if (param != null) {
                    Logger.RTC.info(LOG_TAG, param.toString() + " video off");
                    unsubscribeVideoStream(param.toString());
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onRequestRestAPI(int requestID, int iErrorCode, String strQuery, String strResult) {

    }

    @Override
    public void onMemberChange(String channelId, MemberChange[] memberChange, boolean bUpdate) {
        Logger.RTC.info(LOG_TAG, "onMemberChange: channel id = " + channelId + ", isUpdate = " + bUpdate + ", " + memberChange);
        // Each entry is handled in array order and updates userList, windows and listeners.
        if (memberChange == null) {
            return;
        }

        for (int i = 0; i < memberChange.length; i++) {
            MemberChange mc = memberChange[i];
            // Entries for the local user are skipped unless bUpdate is true.
            if (!bUpdate && isSelf(mc.userID)) {
                continue;
            }

            // A join for a user already in the list is ignored, so the listener hears one join
            // while the user stays.
            if (mc.isJoin && !userList.contains(mc.userID)) {
                userList.add(mc.userID);
                Logger.RTC.info(LOG_TAG, "onMemberChange: join room: channel id = " + channelId + ", user id = " + mc.userID + " count = " + userList.size());
                if(userEventListener != null){
                    userEventListener.onUserJoinConference(mc.userID);
                }
            } else if (!mc.isJoin) {
                // A leave removes, detaches and notifies even for a user who is not in the list.
                userList.remove(mc.userID);
                unsubscribeVideoStream(mc.userID);
                Logger.RTC.info(LOG_TAG, "onMemberChange: leave room: channel id = " + channelId + ", user id = " + mc.userID + " count = " + userList.size());
                if(userEventListener != null){
                    userEventListener.onUserLeaveConference(mc.userID);
                }
            }
        }
    }

    @Override
    public void onBroadcast(int type, String channelId, String firstParam, String secondParam, String content) {

    }

    @Override
    public void onAVStatistic(int type, String userId, int value) {
        Logger.RTC.debug(LOG_TAG, "stream stats changed: type = " + type + " userId = " + userId + " value = " + value);
        // Types 1 to 5 reach streamStatsCallback with the same number as streamType; any other
        // type is dropped.
        switch (type) {
            case 1: {
                notifyStreamStats(userId, 1, value);
                break;
            }

            case 2: {
                notifyStreamStats(userId, 2, value);
                break;
            }

            case 3: {
                notifyStreamStats(userId, 3, value);
                break;
            }

            case 4: {
                notifyStreamStats(userId, 4, value);
                break;
            }

            case 5: {
                notifyStreamStats(userId, 5, value);
                break;
            }

            default:
                break;
        }
    }
}
