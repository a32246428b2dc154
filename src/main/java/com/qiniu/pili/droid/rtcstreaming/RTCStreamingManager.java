/*
 * Combines a push-streaming StreamingManager and a room-based ConferenceEngine behind one API, and
 * routes caller-supplied video and audio frames to whichever one is running. While only streaming
 * runs, frames go straight to the StreamingManager. Once a conference runs, frames go to the
 * engine instead. If streaming also runs, the engine's mixed video and audio come back through
 * videoMixCallback and audioMixCallback and are pushed into the StreamingManager. The flags
 * streamingStarted, conferenceStarted and frameInputEnabled gate both paths and are kept in step
 * by the start/stop methods and onStateChanged. Callers run init before joining a room, and
 * prepare before startStreaming, which fails until prepare has built a StreamingManager.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.util.Log;

import com.qiniu.pili.droid.rtcstreaming.conference.ConferenceEngine;
import com.qiniu.pili.droid.rtcstreaming.util.Logger;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

import java.util.Arrays;
import java.util.List;

/**
 * RTC 推流管理（连麦版）
 */
public class RTCStreamingManager implements StreamingStateChangedListener {
    /**
     * Guards updateMixCallbacks so that its check of the engine's mix state and the following
     * start or stop are not interleaved by calls from different threads.
     */
    private final Object lock = new Object();

    private Context appContext;
    private ConferenceEngine conferenceEngine;
    /**
     * Null until the first prepare. resume, pause, destroy, startStreaming, stopStreaming,
     * setStreamingProfile and the listener setters check for that, but adjustVideoBitrate expects
     * prepare to have run.
     */
    private StreamingManager streamingManager;

    private StreamingStateChangedListener streamingStateListener;
    private RTCConferenceStateChangedListener conferenceStateListener;
    /**
     * These two listeners are stored so that prepare can hand them to each StreamingManager it
     * builds.
     */
    private StreamStatusCallback streamStatusCallback;
    private RTCFrameMixedCallback mixedFrameCallback;
    private StreamingSessionListener streamingSessionListener;

    private boolean streamingStarted = false;
    private boolean conferenceStarted = false;
    private boolean debugLoggingEnabled = false;

    private boolean micMuted = false;
    /**
     * Gate for every frame path, both caller input and mixed output. It is set when streaming or a
     * conference starts, cleared while either one stops or after a disconnect or I/O error, and
     * then set back to whether the other one still runs.
     */
    private boolean frameInputEnabled = false;
    private boolean videoEnabled = true;
    private boolean mixedFrameCallbackEnabled = false;
    /**
     * Written by mute/unMute and read in audioMixCallback; volatile so that a change made on one
     * thread is seen by the callback on another.
     */
    private volatile boolean mixAudioMuted = false;

    /**
     * Last frame size given to inputVideoFrame; used only to log once each time the size changes.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private AVCodecType codecType = AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC;

    /**
     * 云通信 SDK 初始化，需要在加入房间前调用
     *
     * @param context 上下文
     * @param mode    语音模式
     * @return 0:succeed
     */
    public static int init(Context context, int mode) {
        // Passes a null server region to the next overload.
        return init(context.getApplicationContext(), mode, null);
    }

    /**
     * 云通信 SDK 初始化，需要在加入房间前调用
     *
     * @param context          上下文
     * @param mode             语音模式
     * @param serverRegionName 语音服务器区域名称
     * @return 0:succeed
     */
    public static int init(Context context, int mode, String serverRegionName) {
        // Fills in the built-in app id and key strings and an empty token, then delegates to the
        // full overload.
        return init(context, "YOUR_APP_KEY",
                "YOUR_APP_SECRET",
                mode, "", serverRegionName);
    }

    /**
     * 云通信 SDK 初始化，需要在加入房间前调用
     *
     * @param context 上下文
     * @param appId   AppID
     * @param appKey  AppKey
     * @param mode    语音模式
     * @param token   token
     * @return 0:succeed
     */
    public static int init(Context context, String appId, String appKey, int mode, String token) {
        return init(context, appId, appKey, mode, token, null);
    }

    /**
     * 云通信 SDK 初始化，需要在加入房间前调用
     *
     * @param context 上下文
     * @param appId   AppID
     * @param appKey  AppKey
     * @param mode    语音模式
     * @param token   token
     * @param serverRegionName 语音服务器区域名称
     * @return 0:succeed
     */
    public static int init(Context context, String appId, String appKey, int mode, String token, String serverRegionName) {
        Logger.logger.info("RTCStreamingManager", "init");

        // The streaming environment is set up with the application context first. Only the
        // ConferenceEngine's init code is returned, where 0 means success.
        StreamingEnv.init(context.getApplicationContext());
        return ConferenceEngine.init(context, appId, appKey, mode, token, serverRegionName);
    }

    /**
     * 逆初始化云通信 SDK
     */
    public static void deinit() {
        Logger.logger.info("RTCStreamingManager", "deinit");
        ConferenceEngine.uninit();
    }

    /**
     * RTC 推流管理器构造函数
     *
     * @param context 上下文
     */
    public RTCStreamingManager(Context context) {
        this(context, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
    }

    /**
     * RTC 推流管理器构造函数
     *
     * @param context    上下文
     */
    public RTCStreamingManager(Context context, AVCodecType codecType) {
        // The application context is kept because prepare uses it to build each StreamingManager.
        appContext = context.getApplicationContext();
        // Audio-only codec types turn video off. The engine receives this flag at construction,
        // and inputVideoFrame rejects frames when it is off.
        if (codecType == AVCodecType.HW_AUDIO_CODEC || codecType == AVCodecType.SW_AUDIO_CODEC) {
            videoEnabled = false;
        }
        // Video reaches the streamer only as byte arrays, from inputVideoFrame or
        // videoMixCallback. For that reason the two other hardware video types are mapped to
        // YUV-input hardware encoding.
        if (codecType == AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC || codecType == AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC) {
            codecType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
        }
        this.codecType = codecType;
        // One engine per manager, and its video flag is fixed here. destroy releases it, and
        // nothing in this class re-creates it.
        conferenceEngine = new ConferenceEngine(videoEnabled);
        Logger.logger.info("RTCStreamingManager", "create RTCStreamingManager " + codecType);
    }

    /**
     * 设置本地画中画窗口的绝对位置
     *
     * @param x      left
     * @param y      top
     * @param width  width
     * @param height height
     */
    public void setLocalWindowPosition(int x, int y, int width, int height) {
        conferenceEngine.setLocalWindowPosition(x, y, width, height);
    }

    /**
     * 添加远端画面渲染窗口
     */
    public void addRemoteWindow(RTCVideoWindow videoWindow) {
        conferenceEngine.addRemoteWindow(videoWindow);
    }

    /**
     * 准备推流参数，需要在开始推流前调用
     *
     * @param profile 推流参数
     * @return 设置成功返回 true, 否则返回 false
     */
    public boolean prepare(StreamingProfile profile) {
        Logger.logger.info("RTCStreamingManager", "prepare");

        // A new StreamingManager is built on every prepare, so listeners and log settings stored
        // earlier are replayed onto it below. The one an earlier prepare built is destroyed.
        if (streamingManager != null) {
            streamingManager.destroy();
        }
        streamingManager = new StreamingManager(appContext, codecType);

        // This object is the state listener, so onStateChanged can update the frame gate before
        // forwarding to streamingStateListener.
        streamingManager.setStreamingStateListener(this);
        // Replays the stored log setting and listeners onto the new manager.
        setDebugLoggingEnabled(debugLoggingEnabled);
        setStreamStatusCallback(streamStatusCallback);
        setStreamingSessionListener(streamingSessionListener);

        if (profile != null) {
            // The mix size comes from the profile's 16:9 encoding size, with the longer side as
            // width for landscape and as height otherwise. For example, 640x360 becomes 640x360 in
            // landscape and 360x640 in portrait.
            StreamingProfile.VideoEncodingSize size = profile.getVideoEncodingSize(CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9);
            if (profile.getEncodingOrientation() == StreamingProfile.ENCODING_ORIENTATION.LAND) {
                conferenceEngine.setMixVideoSize(Math.max(size.width, size.height), Math.min(size.width, size.height));
            } else {
                conferenceEngine.setMixVideoSize(Math.min(size.width, size.height), Math.max(size.width, size.height));
            }
        }

        // A null profile skips the mix size but is still passed on. The result is whatever the
        // StreamingManager's prepare returns.
        return streamingManager.prepare(profile);
    }

    /**
     * 启动底层模块（推流模块启动）
     *
     * @return 启动成功返回 true, 启动失败返回 false
     */
    public boolean resume() {
        Logger.logger.info("RTCStreamingManager", "resume");

        // Returns true without doing anything when prepare has not yet run.
        return streamingManager == null || streamingManager.resume();
    }

    /**
     * 停止底层模块（推流模块停止）
     */
    public void pause() {
        Logger.logger.info("RTCStreamingManager", "pause");

        if (streamingManager != null) {
            streamingManager.pause();
        }
    }

    /**
     * 销毁
     */
    public void destroy() {
        Logger.logger.info("RTCStreamingManager", "destroy");

        if (streamingManager != null) {
            streamingManager.destroy();
        }

        // The engine is released even when prepare never ran.
        conferenceEngine.release();
    }

    /**
     * 判断是否已经加入房间
     *
     * @return 已加入房间返回 true, 否则返回 false
     */
    public boolean isConferenceStarted() {
        return conferenceStarted;
    }

    /**
     * 判断是否已经开始推流
     *
     * @return 开始推流返回 true, 否则返回 false
     */
    public boolean isStreamingStarted() {
        return streamingStarted;
    }

    /**
     * 开始推流
     * 注：需调用 prepare 方法设置好配置参数，然后再调用该方法
     *
     * @return 启动成功返回 true, 启动失败返回 false
     */
    public boolean startStreaming() {
        // The do/while(false) block lets each failed step break to the single return while ret is
        // still false.
        boolean ret = false;

        Logger.logger.info("RTCStreamingManager", "startStreaming...");

        do {
            if (streamingManager == null) {
                Logger.logger.error("RTCStreamingManager", "startStreaming failed , not prepared or streaming manager == null !");
                break;
            }

            if (!streamingManager.startStreaming()) {
                Logger.logger.error("RTCStreamingManager", "startStreaming failed !");
                break;
            }

            // When a conference is already running, mixed frames have to flow back into the
            // stream, so the engine's mix callbacks are switched on. If that fails, streaming is
            // stopped again and the flags stay false.
            if (conferenceStarted && updateMixCallbacks(true) != 0) {
                Logger.logger.error("RTCStreamingManager", "setMixCallbackEnabled failed !");
                streamingManager.stopStreaming();
                break;
            }

            streamingStarted = true;
            frameInputEnabled = true;

            Logger.logger.info("RTCStreamingManager", "startStreaming success !");
            ret = true;
        } while (false);

        return ret;
    }

    /**
     * 停止推流
     *
     * @return 停止成功返回 true, 停止失败返回 false
     */
    public boolean stopStreaming() {
        boolean ret = false;

        Logger.logger.info("RTCStreamingManager", "stopStreaming...");

        do {
            if (streamingManager == null) {
                Logger.logger.error("RTCStreamingManager", "stopStreaming failed , not prepared or streaming manager == null !");
                break;
            }

            // Input is blocked and mix callbacks are switched off before the stream stops, so no
            // frame is pushed into a stopping manager. This also stops mixed frames from reaching
            // mixedFrameCallback.
            frameInputEnabled = false;
            updateMixCallbacks(false);

            streamingManager.stopStreaming();
            streamingStarted = false;
            // Input reopens if a conference still runs, because frames then go to the engine.
            frameInputEnabled = conferenceStarted;

            Logger.logger.info("RTCStreamingManager", "stopStreaming success !");

            ret = true;
        } while (false);

        return ret;
    }

    /**
     * 开始连麦
     */
    public void startConference(final String roomName, final String userId, final String token, final RTCStartConferenceCallback callback) {
        Logger.logger.info("RTCStreamingManager", "startConference...");

        // Without an initialized engine, the callback gets -4 and no join is attempted.
        if (!ConferenceEngine.isInited()) {
            notifyConferenceResult(callback, -4);
            return;
        }

        conferenceEngine.joinRoom(userId, roomName, token, new ConferenceEngine.ConferenceCallback() {
            @Override
            public void onSuccess() {
                // Runs once the engine reports the room joined; if local setup fails, the room's
                // publishing is stopped so a later start begins fresh.
                if (!startConferenceInternal(callback)) {
                    conferenceEngine.stopRTCStreaming();
                }
            }

            @Override
            public void onError(int result) {
                // Join errors reach the callback as the engine's code. startConferenceInternal is
                // never reached on this path.
                notifyConferenceResult(callback, result);
            }
        });
    }

    /**
     * 开始连麦
     */
    public void startConference(final String roomName, final String userId, final int mode, final String token,final String roleToken, final RTCStartConferenceCallback callback) {
        Logger.logger.info("RTCStreamingManager", "startConference...");

        if (!ConferenceEngine.isInited()) {
            notifyConferenceResult(callback, -4);
            return;
        }

        // Same flow as the other overload, but joins with a mode and a separate role token.
        conferenceEngine.joinRoomWithToken(userId, roomName, mode, token, roleToken, new ConferenceEngine.ConferenceCallback() {
            @Override
            public void onSuccess() {
                if (!startConferenceInternal(callback)) {
                    conferenceEngine.stopRTCStreaming();
                }
            }

            @Override
            public void onError(int result) {
                notifyConferenceResult(callback, result);
            }
        });
    }

    /**
     * Order matters: mix callbacks are enabled before startRTCStreaming so streamed output has mixed
     * frames from the start, and they are rolled back if it fails.
     */
    private boolean startConferenceInternal(RTCStartConferenceCallback callback) {
        boolean ret = false;

        Logger.logger.info("RTCStreamingManager", "startConferenceInternal...");

        do {
            // Mix callbacks are needed here only when streaming already runs. Otherwise
            // startStreaming switches them on later.
            if (streamingStarted) {
                int result = updateMixCallbacks(true);
                if (result != 0) {
                    notifyConferenceResult(callback, result);
                    break;
                }
            }

            int result = conferenceEngine.startRTCStreaming();
            if (result != 0) {
                Logger.logger.error("RTCStreamingManager", "joinRoom failed !");
                // Undoes the mix callbacks switched on above, so a failed start leaves the engine
                // as it was.
                updateMixCallbacks(false);
                notifyConferenceResult(callback, result);
                break;
            }

            conferenceStarted = true;
            frameInputEnabled = true;

            Logger.logger.info("RTCStreamingManager", "joinRoom success !");

            notifyConferenceResult(callback, 0);
            ret = true;
        } while (false);

        return ret;
    }

    /**
     * A result of 0 reports success and any other code reports failure with that code. A null
     * callback is ignored.
     */
    private void notifyConferenceResult(RTCStartConferenceCallback callback, int result) {
        if (callback != null) {
            if (result == 0) {
                callback.onStartConferenceSuccess();
            } else {
                callback.onStartConferenceFailed(result);
            }
        }
    }

    /**
     * 退出语音房间
     */
    public void stopConference() {
        Logger.logger.info("RTCStreamingManager", "stopConference...");

        // Same order as stopStreaming: input is blocked and mix callbacks are switched off before
        // the room is left and publishing stops.
        frameInputEnabled = false;
        updateMixCallbacks(false);

        conferenceEngine.leaveRoom();
        conferenceEngine.stopRTCStreaming();

        conferenceStarted = false;
        // Input stays open if streaming still runs, because frames then go straight to the
        // StreamingManager.
        frameInputEnabled = streamingStarted;

        Logger.logger.info("RTCStreamingManager", "stopConference success !");
    }

    /**
     * Acts only when the engine's reported mix state differs from the request; otherwise it
     * returns 0. On enable, both callbacks are registered before start so the first mixed frames
     * find them. On disable, they are cleared before stop. The result is the engine's start or
     * stop code, with 0 meaning success.
     */
    private int updateMixCallbacks(boolean enable) {
        synchronized (lock) {
            int result = 0;
            if (enable && !conferenceEngine.isMixDataCallbackEnabled()) {
                conferenceEngine.setVideoMixCallback(videoMixCallback);
                conferenceEngine.setAudioMixCallback(audioMixCallback);
                result = conferenceEngine.startMixDataCallback();
                if (result != 0) {
                    Logger.logger.error("RTCStreamingManager", "failed to setMixDataCallbackEnabled !");
                }
            } else if (!enable && conferenceEngine.isMixDataCallbackEnabled()) {
                conferenceEngine.setVideoMixCallback(null);
                conferenceEngine.setAudioMixCallback(null);

                result = conferenceEngine.stopMixDataCallback();
            }
            return result;
        }
    }

    /**
     * 动态调整视频编码码率
     *
     * @param bitrate 码率
     * @return 调用成功返回 true, 调用失败返回 false
     */
    public boolean adjustVideoBitrate(int bitrate) {
        // Needs prepare to have run first.
        return streamingManager.adjustVideoBitrate(bitrate);
    }

    /**
     * 输入视频帧数据
     *
     * @param data      视频数据
     * @param width     视频宽
     * @param height    视频高
     * @param rotation  视频旋转角度
     * @param mirror    是否需要水平翻转
     * @param format    数据格式，I420 或 NV21
     * @param timestamp 时间戳
     * @return 调用成功返回 true, 调用失败返回 false
     */
    public boolean inputVideoFrame(byte[] data, int width, int height, int rotation, boolean mirror, int format, long timestamp) {
        if (videoWidth != width || videoHeight != height) {
            Logger.logger.info("RTCStreamingManager", "inputVideoFrame " + width + " x " + height + ", " + rotation + ", " + format);
            videoWidth = width;
            videoHeight = height;
        }

        // Checks run in order. Not started, or audio-only mode, returns false before the frame
        // gate is looked at. The format check happens only when input is enabled, so an
        // unsupported format throws only then.
        if (!streamingStarted && !conferenceStarted) {
            Logger.logger.error("RTCStreamingManager", "inputVideoFrame failed, streaming or conference not started !");
            return false;
        }

        if (!videoEnabled) {
            Logger.logger.error("RTCStreamingManager", "inputVideoFrame failed, not support send video frame in pure audio mode !");
            return false;
        }

        if (frameInputEnabled) {
            if (debugLoggingEnabled) {
                Logger.logger.info("RTCStreamingManager", "input video timestamp = " + timestamp);
            }

            if (format != PLFourCC.FOURCC_I420 && format != PLFourCC.FOURCC_NV21) {
                throw new IllegalArgumentException("Only support I420 or NV21 format !");
            }

            // The engine takes the byte length and a flag of 1 for NV21 and 0 for I420.
            // videoMixCallback maps that flag back.
            if (conferenceStarted) {
                conferenceEngine.inputVideoFrame(data, data.length, width, height, rotation, mirror, format == PLFourCC.FOURCC_NV21 ? 1 : 0, timestamp);
            } else {
                streamingManager.inputVideoFrame(data, width, height, rotation, mirror, format, timestamp);
            }

            return true;
        }

        // Reached when input is gated, for example after a disconnect while no conference runs.
        return false;
    }

    /**
     * 输入音频帧数据
     *
     * @param data      音频数据
     * @param timestamp 时间戳
     * @return 调用成功返回 true, 调用失败返回 false
     */
    public boolean inputAudioFrame(byte[] data, long timestamp) {
        if (streamingStarted || conferenceStarted) {
            if (frameInputEnabled) {
                if (debugLoggingEnabled) {
                    Logger.logger.info("RTCStreamingManager", "input audio timestamp = " + timestamp);
                }

                // Each frame must be exactly 2048 bytes; any other length throws before any muting
                // or routing.
                if (data.length != 2048) {
                    throw new IllegalArgumentException("The audio sample size must be 2048 bytes !");
                }

                // Muting zeroes the caller's array in place, so the caller's buffer holds silence
                // afterwards.
                if (micMuted) {
                    for (int i = 0; i < data.length; i++) {
                        data[i] = 0;
                    }
                }

                if (conferenceStarted) {
                    conferenceEngine.inputAudioFrame(data, data.length, timestamp);
                } else {
                    streamingManager.inputAudioFrame(data, timestamp, false);
                }

                return true;
            }
        } else {
            Logger.logger.error("RTCStreamingManager", "inputAudioFrame failed, streaming or conference not started !");
        }

        return false;
    }

    /**
     * 静音某个音频源
     *
     * @param audioSource 音频来源类型
     */
    public void mute(RTCAudioSource audioSource) {
        Logger.logger.info("RTCStreamingManager", "mute audioSource : " + audioSource);

        // MIC only sets a flag, which holds until unMute and is applied in inputAudioFrame.
        // SPEAKER and MIXAUDIO act only while a conference runs; calls outside one are dropped and
        // not remembered.
        switch (audioSource) {
            case MIC:
                micMuted = true;
                break;

            case SPEAKER:
                if (conferenceStarted) {
                    conferenceEngine.setSpeakerMuted(true);
                }
                break;

            case MIXAUDIO:
                if (conferenceStarted) {
                    mixAudioMuted = true;
                }
                break;
        }
    }

    /**
     * 取消静音某个音频源
     *
     * @param audioSource 音频来源类型
     */
    public void unMute(RTCAudioSource audioSource) {
        Logger.logger.info("RTCStreamingManager", "unmute audioSource : " + audioSource);

        switch (audioSource) {
            case MIC:
                micMuted = false;
                break;

            case SPEAKER:
                if (conferenceStarted) {
                    conferenceEngine.setSpeakerMuted(false);
                }
                break;

            case MIXAUDIO:
                if (conferenceStarted) {
                    mixAudioMuted = false;
                }
                break;
        }
    }

    /**
     * 扬声器是否处于静音状态
     */
    public boolean isSpeakerMuted() {
        // The speaker state comes from the engine, not from any flag in this class.
        return conferenceEngine.isSpeakerMuted();
    }

    /**
     * 获取房间内参与者的数量
     */
    public int getParticipantsCount() {
        return conferenceEngine.getUserCount();
    }

    /**
     * 获取房间参与者列表
     */
    public List<String> getParticipants() {
        return conferenceEngine.getUserList();
    }

    /**
     * 踢掉参会者
     *
     * @param userName 用户名
     */
    public boolean kickoutUser(String userName) {
        // Both kick overloads target the engine's current room name, but go through different
        // engine methods.
        return conferenceEngine.kickUser(conferenceEngine.getRoomName(), userName);
    }

    /**
     * 踢掉参会者
     *
     * @param userId 用户id
     */
    public boolean kickoutUser(int userId) {
        return conferenceEngine.kickoutUser(conferenceEngine.getRoomName(), userId);
    }

    /**
     * 设置 RTC 的属性参数
     *
     * @param options 属性参数
     */
    public void setConferenceOptions(RTCConferenceOptions options) {
        conferenceEngine.setConferenceOptions(options);
    }

    /**
     * 动态设置推流参数
     *
     * @param profile 推流参数
     */
    public void setStreamingProfile(StreamingProfile profile) {
        if (streamingManager != null) {
            streamingManager.setStreamingProfile(profile);
        }
    }

    /**
     * 设置是否开启调试模式
     *
     * @param enabled 是否开启调试模式
     */
    public void setDebugLoggingEnabled(boolean enabled) {
        // Stored so that prepare can replay it onto a new manager. The engine log level becomes
        // VERBOSE when enabled and INFO otherwise.
        debugLoggingEnabled = enabled;
        if (streamingManager != null) {
            streamingManager.setNativeLoggingEnabled(enabled);
        }
        if (enabled) {
            conferenceEngine.setLogLevel(Log.VERBOSE);
        } else {
            conferenceEngine.setLogLevel(Log.INFO);
        }
    }

    /**
     * 设置远端画面渲染状态的监听器
     *
     * @param listener 远端画面渲染状态的监听器
     */
    public final void setRemoteWindowEventListener(RTCRemoteWindowEventListener listener) {
        conferenceEngine.setRemoteWindowEventListener(listener);
    }

    /**
     * 设置参会者加入或离开房间事件的监听器
     *
     * @param listener 房间事件的监听器
     */
    public final void setUserEventListener(RTCUserEventListener listener) {
        conferenceEngine.setUserEventListener(listener);
    }

    /**
     * 设置 RTC 模块状态监听器
     *
     * @param listener 模块状态的监听器
     */
    public final void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
        // Passed to the engine and also kept, so onStateChanged can report the streamer's READY to
        // it.
        conferenceEngine.setConferenceStateListener(listener);
        conferenceStateListener = listener;
    }

    /**
     * 设置推流状态的监听器
     *
     * @param listener 状态的监听器
     */
    public final void setStreamingStateListener(StreamingStateChangedListener listener) {
        // Only stored. onStateChanged forwards every streaming state to it after updating the
        // gate.
        streamingStateListener = listener;
    }

    /**
     * 设置推流中的网路状态监听器
     */
    public final void setStreamStatusCallback(StreamStatusCallback callback) {
        // A null callback is stored but not pushed to the current manager, which keeps any earlier
        // callback until prepare builds a new one.
        if (callback != null && streamingManager != null) {
            streamingManager.setStreamStatusCallback(callback);
        }
        streamStatusCallback = callback;
    }

    /**
     * 设置编码视频、音频的监听器
     *
     * @param listener 监听器
     */
    public final void setStreamingSessionListener(StreamingSessionListener listener) {
        // Same rule as setStreamStatusCallback: null is stored but not pushed to the current
        // manager.
        if (listener != null && streamingManager != null) {
            streamingManager.setStreamingSessionListener(listener);
        }
        streamingSessionListener = listener;
    }

    /**
     * 设置音量大小监听器
     *
     * @param callback 监听器
     */
    public final void setAudioLevelCallback(RTCAudioLevelCallback callback) {
        conferenceEngine.setAudioLevelCallback(callback);
    }

    /**
     * 开启或关闭音量大小监听
     */
    public final int setAudioLevelMonitorEnabled(boolean enabled) {
        return conferenceEngine.setVoiceLevelCallbackEnabled(enabled);
    }

    /**
     * 混音后的视频、音频回调
     *
     * @param callback 回调
     */
    public final void setMixedFrameCallback(RTCFrameMixedCallback callback) {
        // Only stored. The mix callbacks read it on each frame, and setMixedFrameCallbackEnabled
        // needs it set before enabling.
        mixedFrameCallback = callback;
    }

    /**
     * 设置混音后视频、音频帧回调开关
     *
     * @param enabled 回调开关
     */
    public final void setMixedFrameCallbackEnabled(boolean enabled) {
        // Needs a callback set first. Enabling also turns the engine's mix callbacks on, and
        // disabling turns them off unless a stream and a conference both run, as the streamer
        // then takes the mixed frames.
        if (mixedFrameCallback != null && updateMixCallbacks(enabled || (streamingStarted && conferenceStarted)) == 0) {
            // On failure the previous enabled state is kept.
            mixedFrameCallbackEnabled = enabled;
        } else {
            Logger.logger.error("RTCStreamingManager", "setmMixedFrameCallbackEnabled failed!");
        }
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object extra) {
        Logger.logger.info("RTCStreamingManager", "onStateChanged: " + streamingState);

        switch (streamingState) {
            // The streamer's READY is reported as the conference READY with code 0.
            case READY:
                if (conferenceStateListener != null) {
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.READY, 0);
                }
                break;

            case IOERROR:
            case DISCONNECTED:
                // After a disconnect or I/O error, frame input is blocked until the next start of
                // streaming or conference, unless a conference runs, as frames then go to it.
                frameInputEnabled = conferenceStarted;
                break;
        }

        if (streamingStateListener != null) {
            streamingStateListener.onStateChanged(streamingState, extra);
        }
    }

    /**
     * Delivers each mixed video frame to mixedFrameCallback first, when it is set and enabled. The
     * frame is then pushed into the stream only while streaming runs and input is open.
     */
    private ConferenceEngine.VideoMixCallback videoMixCallback = new ConferenceEngine.VideoMixCallback() {
        @Override
        public void onVideoFrame(byte[] data, int width, int height, int rotation, boolean mirror, int format, long ts) {
            // The engine's timestamp is multiplied by 1,000,000; for example, ts = 40 gives
            // 40,000,000.
            long timestamp = ts * 1000 * 1000;

            if (mixedFrameCallback != null && mixedFrameCallbackEnabled) {
                mixedFrameCallback.onVideoFrameMixed(data, width, height, format, timestamp);
                // Returns early only when not streaming; the check below would skip the frame in
                // that case anyway.
                if (!isStreamingStarted()) {
                    return;
                }
            }

            if (streamingStarted && frameInputEnabled) {
                if (debugLoggingEnabled) {
                    Logger.logger.info("RTCStreamingManager", "output video timestamp = " + timestamp);
                }

                // format 1 selects NV21 and any other value I420.
                streamingManager.inputVideoFrame(data, width, height, rotation, mirror, format == 1 ? PLFourCC.FOURCC_NV21 : PLFourCC.FOURCC_I420, timestamp);
            }
        }
    };

    /**
     * Audio timestamps pass through unscaled, unlike video. The mute fill happens after
     * mixedFrameCallback has received the data, so the app sees unmuted audio while the stream
     * gets silence. The zero fill changes the engine's buffer in place.
     */
    private ConferenceEngine.AudioMixCallback audioMixCallback = new ConferenceEngine.AudioMixCallback() {
        @Override
        public void onAudioFrame(byte[] data, int len, long timestamp) {
            if (mixedFrameCallback != null && mixedFrameCallbackEnabled) {
                mixedFrameCallback.onAudioFrameMixed(data, timestamp);
                if (!isStreamingStarted()) {
                    return;
                }
            }

            if (mixAudioMuted) {
                Arrays.fill(data, (byte) 0x0);
            }

            if (streamingStarted && frameInputEnabled) {
                if (debugLoggingEnabled) {
                    Logger.logger.info("RTCStreamingManager", "output audio timestamp = " + timestamp);
                }

                streamingManager.inputAudioFrame(data, timestamp, false);
            }
        }
    };
}
