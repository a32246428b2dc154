/*
 * Joins local camera and microphone capture from a MediaStreamingManager to a ConferenceEngine
 * room. The static init methods set up StreamingEnv and the engine, and deinit releases the
 * engine. Each instance is built for audio only or for audio plus video. prepare switches the
 * streaming manager to frame-only capture and registers this object as its preview, audio, state
 * and session callback, and the start and stop methods then drive capture. Captured frames go to
 * optional app callbacks, and video frames also go to the frame capturer. Frames reach the engine
 * only while conferenceStarted is true, which a successful join sets and stopConference clears.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.qiniu.pili.droid.rtcstreaming.conference.ConferenceEngine;
import com.qiniu.pili.droid.rtcstreaming.util.ConferenceSession;
import com.qiniu.pili.droid.rtcstreaming.util.Logger;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting.CAMERA_FACING_ID;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting.FaceBeautySetting;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting.VIDEO_FILTER_TYPE;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.nio.ByteBuffer;
import java.util.List;

public class RTCConferenceManager implements AudioSourceCallback,
        StreamingPreviewCallback,
        StreamingSessionListener, StreamingStateChangedListener {
    /**
     * When true, every preview frame and audio buffer adds a verbose log line; only
     * setDebugLoggingEnabled changes it.
     */
    private boolean debugLoggingEnabled = false;
    private static final String TAG = "RTCConferenceManager";
    private ConferenceEngine conferenceEngine;
    private MediaStreamingManager streamingManager;
    /**
     * Fixed by the constructor: false for audio only, true when a GLSurfaceView is given. prepare
     * checks the camera setting against it.
     */
    private boolean videoEnabled = true;
    /**
     * Together with audioCaptureStarted, these flags make repeated start or stop calls no-ops, so
     * destroy can call both stop methods whatever the current state.
     */
    private boolean videoCaptureStarted = false;
    private boolean audioCaptureStarted = false;
    /**
     * Set only in a join success callback and cleared in stopConference. It gates forwarding of
     * frames to the engine and speaker muting.
     */
    private boolean conferenceStarted = false;
    private CameraStreamingSetting cameraSetting;
    private StreamingPreviewCallback previewCallback;
    private AudioSourceCallback audioSourceCallback;
    /**
     * Reused between audio callbacks and reallocated only when the incoming size changes.
     */
    private byte[] audioBuffer;
    /**
     * Set on the READY state from cameraSetting and after each successful switchCamera. Until then
     * it is null, and onPreviewFrame treats null as a non-front camera.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID cameraFacingId;
    /**
     * Declared volatile so a write in onStateChanged is seen by captureFrame on another thread. It
     * is true after READY and false again after stopVideoCapture.
     */
    private volatile boolean cameraReady = false;
    /**
     * The front camera takes frontCameraMirror and the back camera takes false, both in prepare
     * and in switchCamera. setEncodingMirror overrides the value until the next camera switch.
     */
    private boolean encodingMirror = false;
    private boolean frontCameraMirror = false;
    private RTCConferenceStateChangedListener stateChangedListener;
    private RTCCameraParamSelectListener cameraParamSelectListener;

    /**
     * Holds the size last logged, so onPreviewFrame logs a size line only when the size changes.
     * Starting at 0 makes the first real frame log.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Receives every preview frame and serves captureFrame requests.
     */
    private ConferenceSession frameCapturer = new ConferenceSession();

    /**
     * 使用内置的AppKey与AppSecret进行初始化。
     */
    public static int init(Context ctx, int userIndex) {
        // Uses the application context and no region id.
        return init(ctx.getApplicationContext(), userIndex, null);
    }

    /**
     * 使用内置的AppKey与AppSecret进行初始化。
     */
    public static int init(Context ctx, int userIndex, String serverRegionId) {
        // Fills in the key, secret and token from constants in this class and keeps the caller's
        // user index and region.
        return init(ctx, "YOUR_APP_KEY", "YOUR_APP_SECRET",
            userIndex, "", serverRegionId);
    }

    /**
     * SDK初始化。调用{@link RTCConferenceManager#deinit()}结束。
     */
    public static int init(Context ctx, String appKey, String appSecret, int userIndex, String token) {
        // Passes a null region id.
        return init(ctx, appKey, appSecret, userIndex, token, null);
    }

    /**
     * SDK初始化。调用{@link RTCConferenceManager#deinit()}结束。
     */
    public static int init(Context ctx, String appKey, String appSecret, int userIndex, String token, String serverRegionId) {
        Logger.DEFAULT.i(TAG, "init");
        // StreamingEnv is set up before the engine. The engine's init result is returned
        // unchanged.
        StreamingEnv.init(ctx.getApplicationContext());
        return ConferenceEngine.init(ctx, appKey, appSecret, userIndex, token, serverRegionId);
    }

    /**
     * SDK反初始化。
     *
     * @see RTCConferenceManager#init(Context, int)
     */
    public static void deinit() {
        Logger.DEFAULT.i(TAG, "deinit");
        // Only the engine is uninitialised here; StreamingEnv is left as it is.
        ConferenceEngine.uninit();
    }

    /**
     * 纯音频推流。
     */
    public RTCConferenceManager(Context ctx) {
        // Defaults to software audio encoding.
        this(ctx, AVCodecType.SW_AUDIO_CODEC);
    }

    /**
     * 音视频推流。
     */
    public RTCConferenceManager(Context ctx, GLSurfaceView previewView) {
        this(ctx, previewView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
    }

    /**
     * 音视频推流。
     */
    @Deprecated
    public RTCConferenceManager(Context ctx, AspectFrameLayout aspectFrameLayout, GLSurfaceView previewView) {
        this(ctx, aspectFrameLayout, previewView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
    }

    /**
     * 纯音频推流。
     */
    public RTCConferenceManager(Context ctx, AVCodecType encodingType) {
        // Only the two audio codec types pass. Any type that includes video throws before the
        // engine or the manager is created.
        if ((encodingType != AVCodecType.HW_AUDIO_CODEC) && (encodingType != AVCodecType.SW_AUDIO_CODEC)) {
            throw new IllegalArgumentException("Error, AVCodecType must be HW_AUDIO_CODEC or SW_AUDIO_CODEC in pure audio streaming !");
        }
        videoEnabled = false;
        // false here matches videoEnabled; the video constructors pass true.
        conferenceEngine = new ConferenceEngine(false);
        streamingManager = new MediaStreamingManager(ctx, encodingType);
        Logger.DEFAULT.i(TAG, "create RTCConferenceManager encodingType = " + encodingType);
    }

    /**
     * 音视频推流。
     */
    public RTCConferenceManager(Context ctx, GLSurfaceView previewView, AVCodecType encodingType) {
        if (previewView == null) {
            throw new IllegalArgumentException("Error, GLSurfaceView Cannot be null!");
        }
        // The two listed hardware video types are replaced by the YUV-as-input variant. For
        // example, HW_VIDEO_WITH_HW_AUDIO_CODEC becomes HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC,
        // while software and YUV types pass unchanged.
        if (encodingType == AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC ||
            encodingType == AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC) {
            encodingType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
        }
        videoEnabled = true;
        conferenceEngine = new ConferenceEngine(true);
        streamingManager = new MediaStreamingManager(ctx, previewView, encodingType);
        Log.i(TAG, "create RTCConferenceManager encodingType = " + encodingType);
    }

    /**
     * 音视频推流。
     */
    @Deprecated
    public RTCConferenceManager(Context ctx, AspectFrameLayout aspectFrameLayout, GLSurfaceView previewView, AVCodecType encodingType) {
        if (previewView == null) {
            throw new IllegalArgumentException("Error, GLSurfaceView Cannot be null!");
        }
        // Same rules as the constructor without the layout; only the AspectFrameLayout is added
        // when building the manager.
        if (encodingType == AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC ||
            encodingType == AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC) {
            encodingType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
        }
        videoEnabled = true;
        conferenceEngine = new ConferenceEngine(true);
        streamingManager = new MediaStreamingManager(ctx, aspectFrameLayout, previewView, encodingType);
        Logger.DEFAULT.i(TAG, "create RTCConferenceManager encodingType = " + encodingType);
    }

    /**
     * 设置本地视频窗口的位置
     *
     * @param x       窗口左上角的x坐标
     * @param y       窗口左上角的y坐标
     * @param width   窗口的宽度
     * @param height  窗口的高度
     */
    public void setLocalWindowPosition(int x, int y, int width, int height) {
        conferenceEngine.setLocalWindowPosition(x, y, width, height);
    }

    /**
     * 添加远端视频窗口
     *
     * @param window 远端视频渲染窗口
     */
    public void addRemoteWindow(RTCVideoWindow window) {
        conferenceEngine.addRemoteWindow(window);
    }

    /**
     * 音频推流前的初始化，纯音频推流使用。
     */
    public boolean prepare(MicrophoneStreamingSetting microphoneStreamingSetting) {
        // Audio-only instances must pass a null camera setting, because the check in the full
        // prepare rejects any other value.
        return prepare(null, microphoneStreamingSetting, null);
    }

    /**
     * 音视频推流前的初始化。
     */
    public boolean prepare(CameraStreamingSetting cameraStreamingSetting, MicrophoneStreamingSetting microphoneStreamingSetting) {
        return prepare(cameraStreamingSetting, microphoneStreamingSetting, null);
    }

    /**
     * 音视频推流前的初始化。
     */
    public boolean prepare(CameraStreamingSetting cameraStreamingSetting,
                           MicrophoneStreamingSetting microphoneStreamingSetting,
                           WatermarkSetting watermarkSetting) {
        Logger.DEFAULT.i(TAG, "prepare");
        // check config
        if (videoEnabled && cameraStreamingSetting == null) {
            throw new IllegalArgumentException("CameraStreamingSetting can't be NULL !");
        }
        // Together with the check above, this makes a camera setting required exactly when
        // videoEnabled is true.
        if (!videoEnabled && cameraStreamingSetting != null) {
            throw new IllegalArgumentException("Pure audio streaming can not set CameraStreamingSetting !");
        }

        // init streaming engine
        streamingManager.setStreamingStateListener(this);
        // This object becomes the state and session listener in both modes, so READY and failure
        // states reach onStateChanged.
        streamingManager.setStreamingSessionListener(this);
        // camera init
        cameraSetting = cameraStreamingSetting;
        // cameraSetting has already been stored, even when null; onStateChanged reads it on READY.
        if (videoEnabled && cameraStreamingSetting != null) {
            // The caller's setting object is changed in place. This object is then registered as
            // the preview callback so that onPreviewFrame receives camera frames.
            cameraStreamingSetting.setCaptureCameraFrameOnly(true);
            frontCameraMirror = cameraStreamingSetting.isFrontCameraMirror();
            // For example, with frontCameraMirror true, a front camera gives encodingMirror true
            // and a back camera gives false.
            if (cameraStreamingSetting.getCameraFacingId() == CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
                encodingMirror = frontCameraMirror;
            } else {
                encodingMirror = false;
            }
            streamingManager.setStreamingPreviewCallback(this);
        }
        // mic init
        if (microphoneStreamingSetting == null) {
            // Missing microphone settings are replaced by defaults with Bluetooth SCO turned off.
            // A caller's settings object is changed by the next line instead.
            microphoneStreamingSetting = new MicrophoneStreamingSetting();
            microphoneStreamingSetting.setBluetoothSCOEnabled(false);
        }
        // With frame-only audio capture and this object as the audio source callback, microphone
        // data arrives in onAudioSourceAvailable.
        microphoneStreamingSetting.setCaptureAudioFrameOnly(true);
        streamingManager.setAudioSourceCallback(this);
        // The result is the streaming manager's own prepare result; the fourth argument is always
        // null here.
        return streamingManager.prepare(cameraStreamingSetting, microphoneStreamingSetting, watermarkSetting, null);
    }

    /**
     * 释放该实例，释放后不能继续使用其接口。
     */
    public void destroy() {
        Logger.DEFAULT.i(TAG, "destroy");
        // Capture stops through the guarded stop methods first. The manager is then destroyed
        // before the engine is released, and the instance cannot be used afterwards.
        stopVideoCapture();
        stopAudioCapture();
        streamingManager.destroy();
        conferenceEngine.release();
    }

    /**
     * 视频通话是否已开始并在房间内
     */
    public boolean isConferenceStarted() {
        return conferenceStarted;
    }

    /**
     * 设置视频通话配置。
     */
    public void setConferenceOptions(RTCConferenceOptions options) {
        Logger.DEFAULT.i(TAG, "setConferenceOptions");
        conferenceEngine.setConferenceOptions(options);
    }

    /**
     * 加入视频通话。
     */
    public void startConference(String userId, String roomName, String roomToken, final RTCStartConferenceCallback callback) {
        Logger.DEFAULT.i(TAG, "startConference...");
        // conferenceStarted turns true only in onSuccess. On error it keeps its earlier value and
        // the code goes to the caller. The callback must not be null, because both paths call it.
        conferenceEngine.joinRoom(userId, roomName, roomToken, new ConferenceEngine.ConferenceCallback() {
            @Override
            public void onSuccess() {
                Logger.DEFAULT.i(TAG, "onJoinRoomSuccess success !");
                conferenceStarted = true;
                callback.onStartConferenceSuccess();
            }

            @Override
            public void onError(int errorCode) {
                Logger.DEFAULT.e(TAG, "onJoinRoomFailed: " + errorCode);
                callback.onStartConferenceFailed(errorCode);
            }
        });
    }

    /**
     * 加入视频通话，未初始化时以错误码-4回调失败。
     */
    public void startConference(String userId,
                                String roomName, int mode,
                                String appKey, String token,
                                final RTCStartConferenceCallback callback) {
        Logger.DEFAULT.i(TAG, "startConference...");
        // When isInited() is false the callback fires at once on the calling thread with -4, and
        // conferenceEngine is not called.
        if (!ConferenceEngine.isInited()) {
            callback.onStartConferenceFailed(-4);
        } else {
            // Success and error are handled exactly as in the room-token form above.
            conferenceEngine.joinRoomWithToken(userId, roomName, mode, appKey, token, new ConferenceEngine.ConferenceCallback() {
                @Override
                public void onSuccess() {
                    Logger.DEFAULT.i(TAG, "onJoinRoomSuccess success !");
                    conferenceStarted = true;
                    callback.onStartConferenceSuccess();
                }

                @Override
                public void onError(int errorCode) {
                    Logger.DEFAULT.e(TAG, "onJoinRoomFailed: " + errorCode);
                    callback.onStartConferenceFailed(errorCode);
                }
            });
        }
    }

    /**
     * 离开视频通话。
     */
    public void stopConference() {
        Logger.DEFAULT.i(TAG, "stopConference...");
        // Streaming stops before the room is left. Clearing the flag stops onPreviewFrame and
        // onAudioSourceAvailable from feeding the engine.
        conferenceEngine.stopRTCStreaming();
        conferenceEngine.leaveRoom();
        conferenceStarted = false;
    }

    /**
     * 继续视频通话。
     */
    public void resumeConference() {
        conferenceEngine.resumeRoom();
    }

    /**
     * 暂停视频通话。
     */
    public void pauseConference() {
        conferenceEngine.pauseRoom();
    }

    /**
     * 视频采集是否已开始。
     */
    public boolean isVideoCaptureStarted() {
        return videoCaptureStarted;
    }

    /**
     * 视频采集。
     */
    public void startVideoCapture() {
        Logger.DEFAULT.i(TAG, "startVideoCapture");
        // streamingManager.resume is what starts video capture here; a second call while started
        // does nothing.
        if (!videoCaptureStarted) {
            streamingManager.resume();
            videoCaptureStarted = true;
        }
    }

    /**
     * 视频停止采集。
     */
    public void stopVideoCapture() {
        Logger.DEFAULT.i(TAG, "stopVideoCapture");
        // Cleared even if capture never started, so captureFrame fails with code 1 until the next
        // READY state.
        cameraReady = false;
        if (videoCaptureStarted) {
            streamingManager.pause();
            videoCaptureStarted = false;
        }
    }

    /**
     * 音频采集是否已开始
     */
    public boolean isAudioCaptureStarted() {
        return audioCaptureStarted;
    }

    /**
     * 音频采集
     */
    public void startAudioCapture() {
        Logger.DEFAULT.i(TAG, "startAudioCapture");
        // A second call while recording does nothing.
        if (!audioCaptureStarted) {
            streamingManager.startMicrophoneRecording();
            audioCaptureStarted = true;
        }
    }

    /**
     * 音频停止采集
     */
    public void stopAudioCapture() {
        Logger.DEFAULT.i(TAG, "stopAudioCapture");
        if (audioCaptureStarted) {
            streamingManager.stopMicrophoneRecording();
            audioCaptureStarted = false;
        }
    }

    /**
     * 开始发布本地视频
     *
     * @return 错误码
     */
    public int publishLocalVideo() {
        Logger.DEFAULT.i(TAG, "publishLocalVideo");
        // The engine's code is returned unchanged, as in the three publish methods below.
        return conferenceEngine.startLocalVideoPublish();
    }

    /**
     * 停止发布本地视频
     *
     * @return 错误码
     */
    public int unpublishLocalVideo() {
        Logger.DEFAULT.i(TAG, "unpublishLocalVideo");
        return conferenceEngine.stopLocalVideoPublish();
    }

    /**
     * 开始发布本地音频
     *
     * @return 错误码
     */
    public int publishLocalAudio() {
        Logger.DEFAULT.i(TAG, "publishLocalAudio");
        return conferenceEngine.startLocalAudioPublish();
    }

    /**
     * 停止发布本地音频
     *
     * @return 错误码
     */
    public int unpublishLocalAudio() {
        Logger.DEFAULT.i(TAG, "unpublishLocalAudio");
        return conferenceEngine.stopLocalAudioPublish();
    }

    /**
     * 对指定音源的音频做mute处理。
     */
    public void mute(RTCAudioSource audioSource) {
        Logger.DEFAULT.i(TAG, "mute audioSource : " + audioSource);
        // MIC mutes through the streaming manager in any state. SPEAKER reaches the engine only
        // during a conference and is otherwise dropped without notice. Other values do nothing.
        switch (audioSource) {
            case MIC:
                streamingManager.mute(true);
                break;
            case SPEAKER:
                if (conferenceStarted) {
                    conferenceEngine.setSpeakerMuted(true);
                }
                break;
        }
    }

    /**
     * 对指定音源的音频取消mute处理。
     */
    public void unMute(RTCAudioSource audioSource) {
        Logger.DEFAULT.i(TAG, "unmute audioSource : " + audioSource);
        switch (audioSource) {
            case MIC:
                streamingManager.mute(false);
                break;
            case SPEAKER:
                if (conferenceStarted) {
                    conferenceEngine.setSpeakerMuted(false);
                }
                break;
        }
    }

    /**
     * 判断当前音频外放输出是否被静音
     */
    public boolean isSpeakerMuted() {
        return conferenceEngine.isSpeakerMuted();
    }

    /**
     * 获取参与者数量。
     */
    public int getParticipantsCount() {
        return conferenceEngine.getUserCount();
    }

    /**
     * 获取参与者身份标识。
     */
    public List<String> getParticipants() {
        return conferenceEngine.getUserList();
    }

    /**
     * 将指定参与者踢出。
     */
    public boolean kickoutUser(String userId) {
        Logger.DEFAULT.i(TAG, "kickoutUser: " + userId);
        // Both overloads use the engine's current room name. This one removes by user id; the
        // other removes by index.
        return conferenceEngine.kickUser(conferenceEngine.getRoomName(), userId);
    }

    /**
     * 将指定参与者踢出。
     */
    public boolean kickoutUser(int userIndex) {
        Logger.DEFAULT.i(TAG, "kickoutUser: " + userIndex);
        return conferenceEngine.kickoutUser(conferenceEngine.getRoomName(), userIndex);
    }

    /**
     * Asks for a snapshot of a coming preview frame and reports the result or a failure code
     * through the callback.
     */
    public void captureFrame(RTCFrameCapturedCallback callback) {
        Logger.DEFAULT.i(TAG, "captureFrame");

        // Code 1 means no READY state has been seen since the last stopVideoCapture. Code 2 is
        // reported while a capture is pending.
        if (!cameraReady) {
            callback.onFrameCaptureFailed(1);
        } else {
            if (frameCapturer.isCapturing()) {
                callback.onFrameCaptureFailed(2);
            } else {
                // The capturer is fed from onPreviewFrame even outside a conference, so snapshots
                // work before joining a room.
                frameCapturer.requestCapture(true, callback);
            }
        }
    }

    /**
     * 关闭闪光灯。
     */
    public boolean turnLightOff() {
        return streamingManager.turnLightOff();
    }

    /**
     * 开启闪光灯。
     */
    public boolean turnLightOn() {
        return streamingManager.turnLightOn();
    }

    /**
     * 调整曝光补偿。
     */
    public void setExposureCompensation(int ev) {
        streamingManager.setExposureCompensation(ev);
    }

    public int getMinExposureCompensation() {
        return streamingManager.getMinExposureCompensation();
    }

    public int getMaxExposureCompensation() {
        return streamingManager.getMaxExposureCompensation();
    }

    /**
     * 通知界面方向已改变。
     */
    public void notifyActivityOrientationChanged() {
        streamingManager.notifyActivityOrientationChanged();
    }

    /**
     * 点击对焦区域触发聚焦。
     */
    public void doSingleTapUp(int x, int y) {
        streamingManager.doSingleTapUp(x, y);
    }

    /**
     * 设置对焦区域指示器。
     */
    public void setFocusAreaIndicator(ViewGroup rootViewGroup, View focusIndicatorView) {
        streamingManager.setFocusAreaIndicator(rootViewGroup, focusIndicatorView);
    }

    /**
     * 调整zoom参数，调整焦距。
     */
    public void setZoomValue(int zoomValue) {
        streamingManager.setZoomValue(zoomValue);
    }

    public int getMaxZoom() {
        return streamingManager.getMaxZoom();
    }

    public int getZoom() {
        return streamingManager.getZoom();
    }

    public boolean isZoomSupported() {
        return streamingManager.isZoomSupported();
    }

    /**
     * 前置/后置摄像头切换。
     */
    public boolean switchCamera(CAMERA_FACING_ID id) {
        Logger.DEFAULT.i(TAG, "switchCamera " + id);
        boolean ret = false;
        // On failure nothing changes and false is returned. On success the facing id and mirror
        // follow the prepare rule, which replaces any value set by setEncodingMirror. For example,
        // switching to the front camera with frontCameraMirror true sets encodingMirror true.
        if (!streamingManager.switchCamera(id)) {
            Logger.DEFAULT.e(TAG, "failed to switch camera !");
        } else {
            cameraFacingId = id;
            if (cameraFacingId == CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
                encodingMirror = frontCameraMirror;
            } else {
                encodingMirror = false;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * 交换两个预览窗口的位置与层级。
     */
    public void switchRenderView(SurfaceView mainView, SurfaceView minorView) {
        // Each view moves into the other's parent and takes the other's layout params, so the two
        // trade size and position.
        ViewGroup mainViewParent = (ViewGroup)mainView.getParent();
        ViewGroup minorViewParent = (ViewGroup)minorView.getParent();
        ViewGroup.LayoutParams paramsOfViewToBottom = mainView.getLayoutParams();
        ViewGroup.LayoutParams paramsOfViewToUpper = minorView.getLayoutParams();
        Logger.DEFAULT.i(TAG, "switchRenderView paramsOfViewToBottom: w = " + paramsOfViewToBottom.width + "x" + paramsOfViewToBottom.height);
        Logger.DEFAULT.i(TAG, "switchRenderView paramsOfViewToUpper: w = " + paramsOfViewToUpper.width + "x" + paramsOfViewToUpper.height);
        // Nothing is moved unless both views are attached to a parent.
        if (mainViewParent != null && minorViewParent != null) {
            mainViewParent.removeView(mainView);
            minorViewParent.removeView(minorView);
            mainView.setLayoutParams(paramsOfViewToUpper);
            minorView.setLayoutParams(paramsOfViewToBottom);
            // Index 0 puts each view first among its new parent's children, below its siblings in
            // draw order.
            mainViewParent.addView(minorView, 0);
            minorViewParent.addView(mainView, 0);
            // After the swap mainView, now in the small position, is drawn as a media overlay, and
            // minorView, now full size, is not.
            mainView.setZOrderMediaOverlay(true);
            minorView.setZOrderMediaOverlay(false);
        }

    }

    private boolean isEncodingMirror() {
        return encodingMirror;
    }

    /**
     * 设置预览渲染镜像。
     */
    public boolean setPreviewMirror(boolean enable) {
        Logger.DEFAULT.i(TAG, "setPreviewMirror: " + enable);
        // Affects only the preview render; encodingMirror and the frames sent to the engine stay
        // as they are.
        return streamingManager.setPreviewMirror(enable);
    }

    /**
     * 设置编码镜像。
     */
    public boolean setEncodingMirror(boolean enable) {
        Logger.DEFAULT.i(TAG, "setEncodingMirror: " + enable);
        // Only the flag is stored, and the method always returns true. onPreviewFrame reads the
        // flag for each frame, and the next successful switchCamera overwrites it.
        encodingMirror = enable;
        return true;
    }

    /**
     * 设置是否开启调试日志。
     */
    public void setDebugLoggingEnabled(boolean enabled) {
        // The engine log level is VERBOSE when enabled and INFO otherwise. The same flag turns the
        // per-frame verbose lines on or off.
        streamingManager.setNativeLoggingEnabled(enabled);
        if (enabled) {
            conferenceEngine.setLogLevel(Log.VERBOSE);
        } else {
            conferenceEngine.setLogLevel(Log.INFO);
        }
        this.debugLoggingEnabled = enabled;
    }

    /**
     * 设置远端窗口的数据状态回调。
     */
    public void setRTCStreamStatsCallback(RTCStreamStatsCallback callback) {
        conferenceEngine.setStreamStatsCallback(callback);
    }

    /**
     * 视频滤镜。
     */
    public final void setVideoFilterType(VIDEO_FILTER_TYPE type) {
        streamingManager.setVideoFilterType(type);
    }

    /**
     * 美颜。
     */
    public final void updateFaceBeautySetting(FaceBeautySetting faceBeautySetting) {
        streamingManager.updateFaceBeautySetting(faceBeautySetting);
    }

    /**
     * onPreviewSizeSelected asks this listener; with none set, it returns null.
     */
    public final void setCameraParamSelectListener(RTCCameraParamSelectListener callback) {
        cameraParamSelectListener = callback;
    }

    /**
     * 远端窗口事件监听。
     *
     * @param callback 远端视频窗口事件监听
     */
    public final void setRemoteWindowEventListener(RTCRemoteWindowEventListener callback) {
        conferenceEngine.setRemoteWindowEventListener(callback);
    }

    /**
     * 用户事件监听。
     */
    public final void setUserEventListener(RTCUserEventListener callback) {
        conferenceEngine.setUserEventListener(callback);
    }

    /**
     * 设置本地视频通话状态监听。
     *
     * @param callback 状态回调
     */
    public final void setConferenceStateListener(RTCConferenceStateChangedListener callback) {
        // The listener goes to the engine for room states and is also kept here for the capture
        // states sent by onStateChanged.
        conferenceEngine.setConferenceStateListener(callback);
        stateChangedListener = callback;
    }

    /**
     * 视频预览回调。
     */
    public final void setStreamingPreviewCallback(StreamingPreviewCallback callback) {
        // Called for each preview frame before the frame reaches the capturer and the engine; its
        // return value is ignored.
        previewCallback = callback;
    }

    /**
     * 自定义视频滤镜。
     */
    public final void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
        streamingManager.setSurfaceTextureCallback(callback);
    }

    /**
     * 音频数据回调。
     */
    public final void setAudioSourceCallback(AudioSourceCallback callback) {
        // Gets the ByteBuffer first, before this class reads size bytes from it for the engine.
        audioSourceCallback = callback;
    }

    /**
     * 设置音频信号音量强度回调。
     */
    public final void setAudioLevelCallback(RTCAudioLevelCallback callback) {
        conferenceEngine.setAudioLevelCallback(callback);
    }

    /**
     * 设置媒体订阅回调。
     *
     * @param callback 订阅回调
     * @see RTCMediaSubscribeCallback
     */
    public final void setMediaSubscribeCallback(RTCMediaSubscribeCallback callback){
        conferenceEngine.setMediaSubscribeCallback(callback);
    }

    /**
     * 打开或关闭音频信号音量监测功能。
     */
    public final int setAudioLevelMonitorEnabled(boolean enabled) {
        // The engine's return code is passed back unchanged.
        return conferenceEngine.setVoiceLevelCallbackEnabled(enabled);
    }

    @Override
    public int onPreviewFpsSelected(List<int[]> fpsRanges) {
        return -1;
    }

    @Override
    public Camera.Size onPreviewSizeSelected(List<Camera.Size> sizeProxies) {
        // Without a listener the method returns null.
        if (cameraParamSelectListener != null) {
            return cameraParamSelectListener.onPreviewSizeSelected(sizeProxies);
        }
        return null;
    }

    @Override
    public boolean onPreviewFrame(byte[] bytes, int width, int height, int rotation, int fmt, long tsInNanoTime) {
        // For example, a first 640x480 frame logs, later 640x480 frames do not, and a 1280x720
        // frame logs again.
        if ((previewWidth != width) || (previewHeight != height)) {
            Logger.DEFAULT.i(TAG, "onPreviewFrame " + width + " x " + height + ", " + rotation + ", " + fmt);
            previewWidth = width;
            previewHeight = height;
        }
        if (previewCallback != null) {
            previewCallback.onPreviewFrame(bytes, width, height, rotation, fmt, tsInNanoTime);
        }
        // The capturer gets every frame, whether or not a conference is running.
        frameCapturer.inputFrame(bytes, width, height, rotation, fmt);
        if (debugLoggingEnabled) {
            Logger.DEFAULT.v(TAG, "input video " + width + " x " + height + ", " + rotation + ", " + fmt + ", timestamp = " + tsInNanoTime);
        }
        // Frames reach the engine only during a conference. The return value is true only when
        // this frame was forwarded.
        if (isConferenceStarted()) {
            // 1 for NV21 frames, 0 otherwise
            int isNV21 = (fmt == PLFourCC.FOURCC_NV21) ? 1 : 0;
            // A front camera inverts encodingMirror, and any other facing, including a null one,
            // passes it as is. For example, front with encodingMirror true sends false, and back
            // with true sends true.
            boolean isMirror;
            if (cameraFacingId == CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
                isMirror = !isEncodingMirror();
            } else {
                isMirror = isEncodingMirror();
            }
            // The whole byte array is passed, with its length as the size.
            conferenceEngine.inputVideoFrame(bytes, bytes.length, width, height, rotation, isMirror, isNV21, tsInNanoTime);
            return true;
        }
        return false;
    }

    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int size, long tsInNanoTime, boolean isEof) {
        if (audioSourceCallback != null) {
            audioSourceCallback.onAudioSourceAvailable(byteBuffer, size, tsInNanoTime, isEof);
        }
        if (debugLoggingEnabled) {
            Logger.DEFAULT.v(TAG, "input audio timestamp = " + tsInNanoTime);
        }
        if (isConferenceStarted()) {
            // For example, repeated 2048-byte buffers share one array, and a switch to 4096 bytes
            // allocates a new one.
            if (audioBuffer == null || audioBuffer.length != size) {
                audioBuffer = new byte[size];
            }
            // get copies size bytes from the buffer's current position and moves the position
            // forward. It throws if fewer than size bytes remain.
            byteBuffer.get(audioBuffer, 0, size);
            conferenceEngine.inputAudioFrame(audioBuffer, size, tsInNanoTime);
        }
    }

    @Override
    public void onStateChanged(StreamingState streamingState, Object o) {
        Logger.DEFAULT.i(TAG, "onStateChanged: " + streamingState);
        // Only READY, AUDIO_RECORDING_FAIL and OPEN_CAMERA_FAIL are acted on. Every other state is
        // only logged, whatever order the cases are written in.
        switch (streamingState) {
            case READY:
                // The facing id is taken from the settings only for video instances that were
                // prepared with a camera setting.
                if (videoEnabled && cameraSetting != null) {
                    cameraFacingId = cameraSetting.getCameraFacingId();
                }
                // READY is what allows captureFrame to proceed. The listener always receives 0 as
                // the second argument for these states.
                cameraReady = true;
                if (stateChangedListener != null) {
                    stateChangedListener.onConferenceStateChanged(RTCConferenceState.READY, 0);
                }
                break;
            default:
                break;
            case AUDIO_RECORDING_FAIL:
                if (stateChangedListener != null) {
                    stateChangedListener.onConferenceStateChanged(RTCConferenceState.AUDIO_RECORDING_FAIL, 0);
                }
                break;
            case OPEN_CAMERA_FAIL:
                if (stateChangedListener != null) {
                    stateChangedListener.onConferenceStateChanged(RTCConferenceState.OPEN_CAMERA_FAIL, 0);
                }
        }
    }

    @Override
    public boolean onRecordAudioFailedHandled(int errCode) {
        return false;
    }

    @Override
    public boolean onRestartStreamingHandled(int errCode) {
        return false;
    }
}
