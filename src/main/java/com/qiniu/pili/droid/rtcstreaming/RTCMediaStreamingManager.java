/*
 * Wraps a streaming manager and a conference engine so that one camera and microphone capture can
 * feed a live push stream, a conference room, or both at once. Captured frames arrive at
 * onPreviewFrame and onAudioSourceAvailable. While a conference runs, those frames go into the
 * engine; otherwise they go straight into the streaming encoder. When streaming and conference run
 * together, the engine's mix callbacks are turned on, and the mixed audio and video are what reach
 * the encoder. The volatile flags streamingStarted, conferenceStarted and mixActive gate every
 * frame push, and in camera mode startStreaming needs prepare, startCapture and the READY state
 * first.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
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
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.MicrophoneStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingEnv;
import com.qiniu.pili.droid.streaming.StreamingPreviewCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.SurfaceTextureCallback;
import com.qiniu.pili.droid.streaming.WatermarkSetting;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;
import com.qiniu.pili.droid.streaming.microphone.AudioMixer;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * 核心管理类, 控制整个链接的初始化、连接、开始流媒体推流、预览、连麦相关功能的启动和停止等。
 */

public class RTCMediaStreamingManager implements AudioSourceCallback, StreamingPreviewCallback, StreamingStateChangedListener {
    /**
     * Monitor held only around the direct microphone-to-encoder push and around clearing mixActive
     * in stopStreaming. setMixCallbackEnabled synchronizes on this object instead, not on this
     * lock.
     */
    private final Object lock = new Object();

    /**
     * Encoder side: every frame this class pushes for the live stream goes through its
     * inputVideoFrame and inputAudioFrame calls.
     */
    private MediaStreamingManager streamingManager;
    /**
     * Kept from prepare so that onStateChanged can read the facing id once the READY state
     * arrives.
     */
    private CameraStreamingSetting cameraSetting;
    /**
     * Null until READY or a successful switchCamera. It is only compared with the front id, so
     * before either of those it counts as not front.
     */
    private CameraStreamingSetting.CAMERA_FACING_ID cameraFacing;
    /**
     * Conference side. Each constructor creates it with the same flag it gives cameraMode, and
     * destroy releases it.
     */
    private ConferenceEngine rtcEngine;
    /**
     * Reused copy target for microphone audio sent to the engine; it is reallocated only when the
     * frame size changes.
     */
    private byte[] audioBuffer;

    // indicator of camera & streaming & conference state
    private boolean cameraMode = true;
    /**
     * Set true by the READY state and false by stopCapture. While it is false, startStreaming in
     * camera mode and captureFrame both refuse to run.
     */
    private boolean cameraReady = false;
    /**
     * Read inside the frame callbacks while the public methods change it; volatile makes each
     * write visible to those readers.
     */
    private volatile boolean streamingStarted = false;
    /**
     * True only between a successful startConferenceInternal and the next stopConference.
     */
    private volatile boolean conferenceStarted = false;
    /**
     * Gate checked together with streamingStarted or conferenceStarted before every frame push. It
     * turns true when either side starts. stopStreaming and stopConference reset it to whether the
     * other side still runs, and IOERROR or DISCONNECTED clear it.
     */
    private volatile boolean mixActive = false;
    /**
     * While true, audioMixCallback zeroes the mixed audio before it reaches the encoder. It
     * changes only through mute and unMute while a conference runs.
     */
    private volatile boolean mixAudioMuted = false;
    /**
     * Encoder-side mirror flag. It is derived from frontCameraMirror whenever the facing is set,
     * or written directly by setEncodingMirror.
     */
    private volatile boolean encodingMirror = false;
    /**
     * Copied from the camera setting in prepare so that switchCamera can restore front-camera
     * mirroring.
     */
    private boolean frontCameraMirror = false;

    // callback to user
    private StreamingPreviewCallback previewCallback;
    /**
     * Receives every microphone frame before this class routes it.
     */
    private AudioSourceCallback audioSourceCallback;
    /**
     * Also handed to the engine in setConferenceStateListener. It is kept here so that
     * onStateChanged can report READY and capture failures.
     */
    private RTCConferenceStateChangedListener conferenceStateListener;
    /**
     * Gets every streaming state after onStateChanged has handled it.
     */
    private StreamingStateChangedListener streamingStateListener;
    /**
     * Receives mixed frames only while mixedFrameCallbackEnabled is true.
     */
    private RTCFrameMixedCallback mixedFrameCallback;
    /**
     * Changed only in setMixedFrameCallbackEnabled, and only after the engine call returns 0.
     */
    private boolean mixedFrameCallbackEnabled = false;

    // last logged preview size
    private int previewWidth = 0;
    /**
     * Both fields start at zero, so the first preview frame of any nonzero size is logged. After
     * that, a log line appears only when the size changes.
     */
    private int previewHeight = 0;

    // capture frame related members
    private ConferenceSession frameCaptor = new ConferenceSession();

    /**
     * Receives mixed video from the engine once setMixCallbackEnabled(true) has registered it. It
     * forwards each frame to the user's mixed-frame callback and, while streaming, to the frame
     * captor and the encoder.
     */
    private ConferenceEngine.VideoMixCallback videoMixCallback = new ConferenceEngine.VideoMixCallback() {
        @Override
        public void onVideoFrame(byte[] data, int width, int height, int rotation, boolean mirror, int format, long pts) {
            // Scaled by one million before any use, so a pts of 40 becomes 40,000,000. The audio
            // mix callback passes its pts unscaled.
            pts = pts * 1000 * 1000;
            if (mixedFrameCallback != null && mixedFrameCallbackEnabled) {
                mixedFrameCallback.onVideoFrameMixed(data, width, height, format, pts);
                // With the user callback active but streaming stopped, the frame ends here. When
                // the user callback is off, the check below drops such a frame anyway.
                if (!isStreamingStarted()) {
                    return;
                }
            }
            // Both flags are required. streamingStarted stays true until the encoder is already
            // stopped, and stopStreaming sets mixActive back to true when a conference is still
            // running.
            if (streamingStarted && mixActive) {
                Logger.DEFAULT.v("RTCMediaStreaming", "on mix video " + width + " x " + height + ", " + rotation + ", " + format + ", pts = " + pts);

                // Engine format 0 maps to I420 and any other value to NV21. On the way in,
                // onPreviewFrame encodes NV21 as 1 and every other format as 0.
                int videoFormat = (format == 0) ? PLFourCC.FOURCC_I420 : PLFourCC.FOURCC_NV21;

                // This is the only path that feeds the frame captor while conference and streaming
                // run together, so captureFrame then returns the mixed picture, unrotated.
                frameCaptor
                        .inputFrame(data, width, height, 0, videoFormat);
                // Rotation is passed as 0, and the mirror flag follows the camera facing: it is
                // true only for the front camera.
                streamingManager.inputVideoFrame(data, width, height, 0,
                        cameraFacing == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT,
                        videoFormat, pts);
            }
        }
    };

    /**
     * Receives mixed audio from the engine. The user's mixed callback gets the data before the
     * mute step below, so muting MIXAUDIO changes only what is encoded.
     */
    private ConferenceEngine.AudioMixCallback audioMixCallback = new ConferenceEngine.AudioMixCallback() {
        @Override
        public void onAudioFrame(byte[] data, int size, long pts) {
            if (mixedFrameCallback != null && mixedFrameCallbackEnabled) {
                mixedFrameCallback.onAudioFrameMixed(data, pts);
                if (!isStreamingStarted()) {
                    return;
                }
            }
            // Silences the mix by overwriting the engine's array in place; the same array is then
            // handed to the encoder.
            if (mixAudioMuted) {
                Arrays.fill(data, (byte) 0);
            }

            // Same two-flag gate as the video mix, for the same reason.
            if (streamingStarted && mixActive) {
                Logger.DEFAULT.v("RTCMediaStreaming", "output audio timestamp = " + pts);
                streamingManager.inputAudioFrame(data, pts, false);
            }
        }
    };

    /**
     * 构造 {@link RTCMediaStreamingManager}，用于纯音频连麦和推流，使用 {@link AVCodecType#SW_AUDIO_CODEC} 编码。
     */
    public RTCMediaStreamingManager(Context context) {
        // Audio-only default: the software audio codec passes the audio-only check in the
        // two-argument constructor.
        this(context, AVCodecType.SW_AUDIO_CODEC);
    }

    /**
     * 构造 {@link RTCMediaStreamingManager}，用于音视频连麦和推流，使用 {@link AVCodecType#SW_VIDEO_WITH_SW_AUDIO_CODEC} 编码。
     */
    public RTCMediaStreamingManager(Context context, GLSurfaceView preview) {
        // Delegates with software video and audio; a null preview still throws in the target
        // constructor.
        this(context, preview, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
    }

    /**
     * 构造 {@link RTCMediaStreamingManager}，用于音视频连麦和推流。
     *
     * @param appContext          {@link Context}，当前的应用上下文
     * @param preview             {@link GLSurfaceView}，视频预览界面
     * @param encodingType        {@link AVCodecType}，推流的编码方式
     * @throws IllegalArgumentException 无效的 {@link GLSurfaceView}，不能为空
     */
    public RTCMediaStreamingManager(Context appContext, GLSurfaceView preview, AVCodecType encodingType) {
        // The null check comes first, so no engine or streaming manager is created for an invalid
        // view.
        if (preview == null) {
            throw new IllegalArgumentException("Error, GLSurfaceView Cannot be null!");
        }
        // Frames reach the encoder as byte arrays through inputVideoFrame, so the two other
        // hardware video modes are replaced by the YUV-input hardware mode. Software modes pass
        // through unchanged.
        if (encodingType == AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC
                || encodingType == AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC) {
            encodingType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
        }

        cameraMode = true;

        // The engine flag true matches cameraMode here; the audio-only constructor passes false to
        // both.
        rtcEngine = new ConferenceEngine(true);
        streamingManager = new MediaStreamingManager(appContext, preview, encodingType);

        Logger.DEFAULT.i("RTCMediaStreaming", "create RTCMediaStreamingManager encodingType = " + encodingType);
    }

    /**
     * 构造 {@link RTCMediaStreamingManager}，用于音视频连麦和推流。
     *
     * @param appContext          {@link Context}，当前的应用上下文
     * @param afl                 {@link AspectFrameLayout}，视频预览界面
     * @param preview             {@link GLSurfaceView}，视频预览界面
     * @param encodingType        {@link AVCodecType}，推流的编码方式
     * @throws IllegalArgumentException 无效的 {@link GLSurfaceView}，不能为空
     *
     * @deprecated
     */
    @Deprecated
    public RTCMediaStreamingManager(Context appContext, AspectFrameLayout afl, GLSurfaceView preview, AVCodecType encodingType) {
        // Same validation and codec substitution as the three-argument constructor; the only
        // difference is that the streaming manager also gets the AspectFrameLayout.
        if (preview == null) {
            throw new IllegalArgumentException("Error, GLSurfaceView Cannot be null!");
        }
        if (encodingType == AVCodecType.HW_VIDEO_WITH_HW_AUDIO_CODEC
                || encodingType == AVCodecType.HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC) {
            encodingType = AVCodecType.HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC;
        }
        cameraMode = true;
        rtcEngine = new ConferenceEngine(true);
        streamingManager = new MediaStreamingManager(appContext, afl, preview, encodingType);
        Logger.DEFAULT.i("RTCMediaStreaming", "create RTCMediaStreamingManager encodingType = " + encodingType);
    }

    /**
     * 构造 {@link RTCMediaStreamingManager}，用于纯音频连麦和推流。
     *
     * @param appContext          {@link Context}，当前的应用上下文
     * @param encodingType        {@link AVCodecType}，推流的编码方式
     * @throws IllegalArgumentException AVCodecType 必须是纯音频推流的编码方式，即如果编码方式不是
     *                                  {@link AVCodecType#HW_AUDIO_CODEC} 或 {@link AVCodecType#SW_AUDIO_CODEC}
     *                                  的时候会抛出此异常
     */
    public RTCMediaStreamingManager(Context appContext, AVCodecType encodingType) {
        // Any video codec is refused, because this constructor sets cameraMode to false and builds
        // no preview.
        if (encodingType != AVCodecType.HW_AUDIO_CODEC && encodingType != AVCodecType.SW_AUDIO_CODEC) {
            throw new IllegalArgumentException("Error, AVCodecType must be HW_AUDIO_CODEC or SW_AUDIO_CODEC in pure audio streaming !");
        }

        cameraMode = false;

        rtcEngine = new ConferenceEngine(false);
        streamingManager = new MediaStreamingManager(appContext, encodingType);
        Logger.DEFAULT.i("RTCMediaStreaming", "create RTCMediaStreamingManager encodingType = " + encodingType);
    }

    /**
     * 初始化音视频连麦，在使用连麦前，必须调用该方法。
     *
     * @param context             {@link Context}，当前的应用上下文
     * @param userId              用户 Id
     * @return 连麦初始化的结果，0 表示初始化成功
     *
     */
    public static int init(Context context, int userId){
        // Passes the application context and a null server region.
        return init(context.getApplicationContext(), userId, null);
    }

    /**
     * 初始化音视频连麦，在使用连麦前，必须调用该方法。
     *
     * @param context             {@link Context}，当前的应用上下文
     * @param userId              用户 Id
     * @param serverRegionId      {@link String}，连麦服务器的区域
     * @return 连麦初始化的结果，0 表示初始化成功
     */
    public static int init(Context context, int userId, String serverRegionId){
        String appkey = "YOUR_APP_KEY";
        String appsecret = "YOUR_APP_SECRET";
        // Forwards the region unchanged to the six-argument overload.
        return init(context, appkey, appsecret, userId, "", serverRegionId);
    }

    /**
     * 初始化音视频连麦，在使用连麦前，必须调用该方法。
     *
     * @param context             {@link Context}，当前的应用上下文
     * @param appkey              {@link String}，应用ID
     * @param appsecret           {@link String}，应用密钥
     * @param userId              用户 Id
     * @param token               {@link String}，token
     * @return 连麦初始化的结果，0 表示初始化成功
     */
    public static int init(Context context, String appkey, String appsecret, int userId, String token){
        // Passes null as the server region.
        return init(context, appkey, appsecret, userId, token, null);
    }

    /**
     * 初始化音视频连麦，在使用连麦前，必须调用该方法。
     *
     * @param context             {@link Context}，当前的应用上下文
     * @param appkey              {@link String}，应用ID
     * @param appsecret           {@link String}，应用密钥
     * @param userId              用户 Id
     * @param token               {@link String}，token
     * @param serverRegionId      {@link String}，连麦服务器的区域
     * @return 连麦初始化的结果，0 表示初始化成功
     */
    public static int init(Context context, String appkey, String appsecret, int userId, String token, String serverRegionId){
        Logger.DEFAULT.i("RTCMediaStreaming", "init");

        // Runs before the engine call and regardless of its outcome. Only the engine's code is
        // returned, with 0 meaning success.
        StreamingEnv.init(context.getApplicationContext());

        return ConferenceEngine.init(context, appkey, appsecret, userId, token, serverRegionId);
    }

    /**
     * 反初始化音视频连麦，释放全局资源。
     *
     */
    public static void deinit(){
        Logger.DEFAULT.i("RTCMediaStreaming", "deinit");

        // Undoes only the engine's global state; StreamingEnv is not touched here.
        ConferenceEngine.uninit();
    }

    /**
     * 构造 {@link RTCMediaStreamingManager}，用于音视频连麦和推流。
     *
     * @param appContext          {@link Context}，当前的应用上下文
     * @param afl                 {@link AspectFrameLayout}，视频预览界面
     * @param preview             {@link GLSurfaceView}，视频预览界面
     * @throws IllegalArgumentException 无效的 {@link GLSurfaceView}，不能为空
     *
     * @deprecated
     */
    @Deprecated
    public RTCMediaStreamingManager(Context appContext, AspectFrameLayout afl, GLSurfaceView preview) {
        // Deprecated path that delegates with the software video and audio codec.
        this(appContext, afl, preview, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
    }

    /**
     * 设置本地预览界面位置信息。
     *
     * @param left                  {@link int}，预览界面左坐标
     * @param top                          预览界面顶坐标
     * @param width                        预览界面宽度
     * @param height                       预览界面高度
     * @see #switchRenderView(SurfaceView, SurfaceView)
     * @see #addRemoteWindow(RTCVideoWindow)
     */
    public void setLocalWindowPosition(int left, int top, int width, int height) {
        // Passed straight to the engine; this class keeps no copy of the position.
        rtcEngine.setLocalWindowPosition(left, top, width, height);
    }

    /**
     * 添加远程视频窗口。
     *
     * @param remoteWindow          {@link RTCVideoWindow}，远程视频窗口
     * @see #switchRenderView(SurfaceView, SurfaceView)
     * @see #setLocalWindowPosition(int, int, int, int)
     */
    public void addRemoteWindow(RTCVideoWindow remoteWindow) {
        rtcEngine.addRemoteWindow(remoteWindow);
    }

    /**
     * 交换本地预览界面和远程视频窗口。
     *
     * @see #setLocalWindowPosition(int, int, int, int)
     * @see #addRemoteWindow(RTCVideoWindow)
     */
    public void switchRenderView(SurfaceView local, SurfaceView remote) {

        // Both parents and layout params are read before any removal, because removeView detaches
        // a view from its parent.
        ViewGroup parentOfViewToBottom = (ViewGroup) local.getParent();
        ViewGroup parentOfViewToUpper = (ViewGroup) remote.getParent();
        ViewGroup.LayoutParams paramsOfViewToBottom = local.getLayoutParams();
        ViewGroup.LayoutParams paramsOfViewToUpper = remote.getLayoutParams();

        Logger.DEFAULT.i("RTCMediaStreaming", "switchRenderView paramsOfViewToBottom: w = " + paramsOfViewToBottom.width + "x" + paramsOfViewToBottom.height);
        Logger.DEFAULT.i("RTCMediaStreaming", "switchRenderView paramsOfViewToUpper: w = " + paramsOfViewToUpper.width + "x" + paramsOfViewToUpper.height);

        // If either view has no parent, nothing is swapped, although the logging above still reads
        // both layout params.
        if (parentOfViewToBottom != null && parentOfViewToUpper != null) {
            parentOfViewToBottom.removeView(local);
            parentOfViewToUpper.removeView(remote);

            // Each view takes the other's layout params and the other's parent, so size and
            // position trade places together. For example, a full-size local view and a small
            // remote view swap slots.
            local.setLayoutParams(paramsOfViewToUpper);
            remote.setLayoutParams(paramsOfViewToBottom);

            // Index 0 puts each view first in its new parent's child order.
            parentOfViewToBottom.addView(remote, 0);
            parentOfViewToUpper.addView(local, 0);

            // The overlay flag is fixed by argument position: after the call, remote draws as the
            // media overlay surface and local does not.
            local.setZOrderMediaOverlay(false);
            remote.setZOrderMediaOverlay(true);
        }
    }

    /**
     * 音视频连麦前的准备工作。
     *
     * @param cameraStreamingSetting  {@link CameraStreamingSetting}，camera 设置
     * @param microphoneStreamingSetting        {@link MicrophoneStreamingSetting}，音频的设置
     * @return 初始化成功返回 true，否则返回 false
     */
    public boolean prepare(CameraStreamingSetting cameraStreamingSetting, MicrophoneStreamingSetting microphoneStreamingSetting) {
        // Delegates with no watermark and no streaming profile.
        return prepare(cameraStreamingSetting, microphoneStreamingSetting, null, null);
    }


    /**
     * 音视频连麦前的准备工作。
     *
     * @param cameraStreamingSetting  {@link CameraStreamingSetting}，camera 设置
     * @param microphoneStreamingSetting        {@link MicrophoneStreamingSetting}，音频的设置
     * @param streamingProfile        {@link StreamingProfile}，推流配置
     * @return 初始化成功返回 true，否则返回 false
     */
    public boolean prepare(CameraStreamingSetting cameraStreamingSetting, MicrophoneStreamingSetting microphoneStreamingSetting, StreamingProfile streamingProfile) {
        // Delegates with no watermark.
        return prepare(cameraStreamingSetting, microphoneStreamingSetting, null, streamingProfile);
    }

    /**
     * 纯音频连麦前的准备工作。
     *
     * @param audioSetting        {@link MicrophoneStreamingSetting}，音频的设置
     * @return 初始化成功返回 true，否则返回 false
     */
    public boolean prepare(MicrophoneStreamingSetting audioSetting) {
        // Audio-only: the null camera setting satisfies the audio-only check in the full prepare.
        return prepare(null, audioSetting, null, null);
    }

    /**
     * 纯音频连麦前的准备工作。
     *
     * @param audioSetting        {@link MicrophoneStreamingSetting}，音频的设置
     * @param streamingProfile    {@link StreamingProfile}，推流配置
     * @return 初始化成功返回 true，否则返回 false
     */
    public boolean prepare(MicrophoneStreamingSetting audioSetting, StreamingProfile streamingProfile) {
        return prepare(null, audioSetting, null, streamingProfile);
    }

    /**
     * 连麦前的准备工作。
     *
     * @param cameraStreamingSetting  {@link CameraStreamingSetting}，camera 设置，纯音频时必须为空
     * @param microphoneStreamingSetting        {@link MicrophoneStreamingSetting}，音频的设置
     * @param waterMarkSetting        {@link WatermarkSetting}，水印设置
     * @param streamingProfile        {@link StreamingProfile}，推流配置
     * @return 初始化成功返回 true，否则返回 false
     */
    public boolean prepare(CameraStreamingSetting cameraStreamingSetting, MicrophoneStreamingSetting microphoneStreamingSetting,
                            WatermarkSetting waterMarkSetting, StreamingProfile streamingProfile) {
        Logger.DEFAULT.i("RTCMediaStreaming", "prepare");

        // Camera mode requires a camera setting and audio-only mode forbids one. Both checks throw
        // before any state changes.
        if (cameraMode && null == cameraStreamingSetting) {
            throw new IllegalArgumentException("CameraStreamingSetting can't be NULL !");
        }

        if (!cameraMode && cameraStreamingSetting != null) {
            throw new IllegalArgumentException("Pure audio streaming can not set CameraStreamingSetting !");
        }

        // Registers this class for state changes so that cameraReady and the READY notification
        // work. The user's listener is reached through onStateChanged.
        streamingManager.setStreamingStateListener(this);

        // camera preview
        cameraSetting = cameraStreamingSetting;
        // In camera mode the setting is flagged capture-only, and this object becomes the
        // manager's preview callback, so camera frames arrive at onPreviewFrame for routing.
        if (cameraMode && cameraSetting != null) {
            cameraSetting.setCaptureCameraFrameOnly(true);
            frontCameraMirror = cameraStreamingSetting.isFrontCameraMirror();
            // Encoding mirror starts from the front-camera mirror setting only when prepare opens
            // the front camera; the back camera starts unmirrored.
            if (cameraSetting.getCameraFacingId() == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
                encodingMirror = frontCameraMirror;
            } else {
                encodingMirror = false;
            }
            streamingManager.setStreamingPreviewCallback(this);
        }

        // audio source
        MicrophoneStreamingSetting micSetting;
        // When no setting is given, a default one is built with Bluetooth SCO off.
        if (microphoneStreamingSetting == null) {
            micSetting =  new MicrophoneStreamingSetting();
            micSetting.setBluetoothSCOEnabled(false);
        } else {
            micSetting = microphoneStreamingSetting;
        }

        // Supplied and default settings alike are flagged capture-only. This object becomes the
        // audio source callback, so microphone data arrives at onAudioSourceAvailable.
        micSetting.setCaptureAudioFrameOnly(true);
        streamingManager.setAudioSourceCallback(this);

        // The mix size is set only when both the profile and the camera setting exist; otherwise
        // setMixVideoSize is not called.
        if (null != streamingProfile && cameraStreamingSetting != null) {
            StreamingProfile.VideoEncodingSize videoEncodingSize = streamingProfile.getVideoEncodingSize(cameraStreamingSetting.getPrvSizeRatio());
            // Orientation decides which side is longer. For a 640x480 encoding size, LAND gives a
            // 640x480 mix and any other orientation gives 480x640.
            if (streamingProfile.getEncodingOrientation() == StreamingProfile.ENCODING_ORIENTATION.LAND) {
                rtcEngine.setMixVideoSize(Math.max(videoEncodingSize.width, videoEncodingSize.height), Math.min(videoEncodingSize.width, videoEncodingSize.height));
            } else {
                rtcEngine.setMixVideoSize(Math.min(videoEncodingSize.width, videoEncodingSize.height), Math.max(videoEncodingSize.width, videoEncodingSize.height));
            }
        }

        // The settings are handed over only after the flags above are set, and the manager's
        // result is returned as is.
        return streamingManager.prepare(cameraStreamingSetting, micSetting, waterMarkSetting, streamingProfile);
    }

    /**
     * 启动音频采集及处理，启动摄像头采集、预览，在连麦和推流前需要调用该方法。
     *
     * @return 启动是否成功
     */
    public boolean startCapture() {
        Logger.DEFAULT.i("RTCMediaStreaming", "startCapture...");

        // The microphone starts before resume, but the returned result reflects only resume.
        streamingManager.startMicrophoneRecording();

        boolean ret = streamingManager.resume();
        if (ret) {
            Logger.DEFAULT.i("RTCMediaStreaming", "startCapture success !");
        } else {
            Logger.DEFAULT.i("RTCMediaStreaming", "startCapture failed !");
        }

        return ret;
    }

    /**
     * 停止音频采集及处理，停止摄像头采集、预览，停止推流。
     */
    public void stopCapture() {
        Logger.DEFAULT.i("RTCMediaStreaming", "stopCapture...");

        // Streaming stops first, so the encoder stops taking frames before capture is paused.
        stopStreaming();

        streamingManager.pause();
        streamingManager.stopMicrophoneRecording();
        // Cleared so that startStreaming and captureFrame refuse until the next READY state.
        cameraReady = false;

        Logger.DEFAULT.i("RTCMediaStreaming", "stopCapture success !");
    }

    /**
     * 释放资源和状态，释放后 {@link RTCMediaStreamingManager} 不再可用。
     *
     */
    public void destroy() {
        Logger.DEFAULT.i("RTCMediaStreaming", "destroy");

        // Streaming side first, then the engine. Neither stopConference nor stopStreaming is
        // called from here.
        streamingManager.destroy();
        rtcEngine.release();
    }


    /**
     * 判断连麦是否启动
     *
     * @return 连麦是否已经开始
     */
    public boolean isConferenceStarted() {
        return conferenceStarted;
    }

    /**
     * 判断推流是否启动
     *
     * @return 推流是否已经开始
     */
    public boolean isStreamingStarted() {
        return streamingStarted;
    }

    /**
     * 启动推流。
     *
     * @return 推流是否启动成功
     */
    public boolean startStreaming() {
        Logger.DEFAULT.i("RTCMediaStreaming", "startStreaming...");

        // In camera mode, streaming waits for the READY state; audio-only mode skips this check.
        if (cameraMode && !cameraReady) {
            Logger.DEFAULT.e("RTCMediaStreaming", "camera not ready.");
            return false;
        }

        // The encoder starts before the mix callback. If the callback cannot be enabled while a
        // conference runs, the encoder is stopped again and both flags stay false.
        if (!streamingManager.startStreaming()) {
            Logger.DEFAULT.e("RTCMediaStreaming", "failed to startStreaming ! ");
            return false;
        } else {
            // While a conference runs, the encoder must take the engine's mix instead of raw
            // camera frames, so the mix callback is turned on here.
            if (conferenceStarted) {
                int ec = setMixCallbackEnabled(true);
                if (ec != 0) {
                    Logger.DEFAULT.e("RTCMediaStreaming", "setMixCallbackEnabled failed: " + ec);
                    streamingManager.stopStreaming();
                    return false;
                }
            }
        }

        // The flags are set only after every step has succeeded. From here frames feed the
        // encoder, directly or through the mix callbacks when a conference runs.
        streamingStarted = true;
        mixActive = true;

        Logger.DEFAULT.i("RTCMediaStreaming", "startStreaming success !");
        return true;
    }

    /**
     * 停止推流。
     *
     * @return 推流是否停止成功
     */
    public boolean stopStreaming() {
        Logger.DEFAULT.i("RTCMediaStreaming", "stopStreaming...");

        // mixActive is cleared under the same lock that guards the direct audio push in
        // onAudioSourceAvailable. Once this block exits, no microphone frame can still be entering
        // streamingManager.inputAudioFrame, so the encoder is stopped after it.
        synchronized (lock){
            mixActive = false;
        }
        streamingManager.stopStreaming();

        // Turns the engine's mix callbacks off; this does nothing when they were never on.
        setMixCallbackEnabled(false);

        streamingStarted = false;
        // Restores the gate for the conference path, so that with a conference running, preview
        // and microphone frames keep flowing into the engine.
        mixActive = conferenceStarted;
        Logger.DEFAULT.i("RTCMediaStreaming", "stopStreaming success !");

        // Always returns true; no failure from the steps above is reported.
        return true;
    }

    /**
     * 发起连麦，结果通过回调通知
     *
     * @param roomName  {@link String}，房间名
     * @param userId    {@link String}，用户 id
     * @param roomToken {@link String}，房间 token
     * @param callback  {@link RTCStartConferenceCallback}，连麦结果回调
     */
    public void startConference(String roomName, String userId, String roomToken, final RTCStartConferenceCallback callback) {
        Logger.DEFAULT.i("RTCMediaStreaming", "joinRoom...");

        // Fails at once with -4 through the callback when the engine is not initialised, and no
        // room join is attempted.
        if (!ConferenceEngine.isInited()) {
            notifyConferenceResult(callback, -4);
            return;
        }
        // The join is asynchronous, so the result reaches the callback only through the inner
        // success or error path.
        rtcEngine.joinRoom(userId, roomName, roomToken, new ConferenceEngine.ConferenceCallback() {
            @Override
            public void onSuccess() {
                // When local setup fails after a successful join, the room is left again.
                // startConferenceInternal has already reported the error by then.
                if (!startConferenceInternal(callback)) {
                    rtcEngine.leaveRoom();
                }
            }

            @Override
            public void onError(int reason) {
                // Join errors reach the caller unchanged.
                notifyConferenceResult(callback, reason);
            }
        });
    }

    /**
     * 发起连麦，结果通过回调通知
     *
     * @param roomName  {@link String}，房间名
     * @param userId    {@link String}，用户 id
     * @param userRole  用户角色
     * @param roomToken {@link String}，房间 token
     * @param extraInfo {@link String}，附加信息
     * @param callback  {@link RTCStartConferenceCallback}，连麦结果回调
     */
    public void startConference(String roomName, String userId, int userRole, String roomToken, String extraInfo, final RTCStartConferenceCallback callback) {
        Logger.DEFAULT.i("RTCMediaStreaming", "startConference...");

        if (!ConferenceEngine.isInited()) {
            notifyConferenceResult(callback, -4);
            return;
        }
        // Same flow as the other overload, with the user role and extra info passed to the
        // token-based join.
        rtcEngine.joinRoomWithToken(userId, roomName, userRole, roomToken, extraInfo, new ConferenceEngine.ConferenceCallback() {
            @Override
            public void onSuccess() {
                if (!startConferenceInternal(callback)) {
                    rtcEngine.leaveRoom();
                }
            }

            @Override
            public void onError(int reason) {
                notifyConferenceResult(callback, reason);
            }
        });
    }

    /**
     * Runs after the room join has succeeded. When streaming is live, the mix callbacks are turned
     * on before the engine starts so that the encoder can take mixed frames. The flags are set,
     * and success is reported, only after both steps return 0.
     */
    private boolean startConferenceInternal(final RTCStartConferenceCallback callback) {
        Logger.DEFAULT.i("RTCMediaStreaming", "startConferenceInternal...");

        if (streamingStarted) {
            int ec = setMixCallbackEnabled(true);
            if (ec != 0) {
                notifyConferenceResult(callback, ec);
                return false;
            }
        }
        int ec = rtcEngine.startRTCStreaming();
        if (ec != 0) {
            Logger.DEFAULT.e("RTCMediaStreaming", "joinRoom failed !");
            // Undoes the enable above. When the mix was never on, setMixCallbackEnabled(false)
            // does nothing.
            setMixCallbackEnabled(false);
            notifyConferenceResult(callback, ec);
            return false;
        }

        // From here, onPreviewFrame and onAudioSourceAvailable send local frames to the engine
        // instead of the encoder.
        conferenceStarted = true;
        mixActive = true;

        Logger.DEFAULT.i("RTCMediaStreaming", "joinRoom success !");
        notifyConferenceResult(callback, 0);
        return true;
    }

    /**
     * Maps 0 to success and any other code to failure; a null callback drops the result silently.
     */
    private void notifyConferenceResult(final RTCStartConferenceCallback conferenceCallback, int error) {
        if (conferenceCallback != null) {
            if (error != 0) {
                conferenceCallback.onStartConferenceFailed(error);
            } else {
                conferenceCallback.onStartConferenceSuccess();
            }
        }
    }

    /**
     * 停止连麦
     *
     */
    public void stopConference() {
        Logger.DEFAULT.i("RTCMediaStreaming", "stopConference...");

        // Cleared first, so the capture callbacks stop pushing into the engine before it is
        // stopped.
        mixActive = false;

        // Engine teardown happens only if a conference actually started; otherwise this method
        // just resets the flags.
        if (conferenceStarted) {
            setMixCallbackEnabled(false);

            rtcEngine.stopRTCStreaming();
            rtcEngine.leaveRoom();
        }

        conferenceStarted = false;
        // Restores the direct encoder path when streaming is still running.
        mixActive = streamingStarted;

        Logger.DEFAULT.i("RTCMediaStreaming", "stopConference success !");
    }

    /**
     * 获取当前帧的截图。
     *
     * @param listener {@link RTCFrameCapturedCallback}，返回截图的回调
     */
    public void captureFrame(RTCFrameCapturedCallback listener) {
        Logger.DEFAULT.i("RTCMediaStreaming", "captureFrame");

        // Error 1 means READY has not been seen since the last stopCapture, and error 2 means a
        // capture is still pending. Both are reported synchronously through the listener.
        if (!cameraReady) {
            listener.onFrameCaptureFailed(1);
        } else if (frameCaptor.isCapturing()) {
            listener.onFrameCaptureFailed(2);
        } else {
            // Served from frames passed to frameCaptor.inputFrame, which onPreviewFrame and the
            // video mix callback supply.
            frameCaptor.requestCapture(true, listener);
        }
    }

    /**
     * Switches the engine's mix-data callbacks, acting only when the requested state differs from
     * the engine's; otherwise it returns 0. On enable, the callbacks are registered only after
     * startMixDataCallback returns 0. On disable, they are cleared before the mix stops.
     */
    private synchronized int setMixCallbackEnabled(boolean enabled) {
        int ec = 0;

        if (enabled && !rtcEngine.isMixDataCallbackEnabled()) {
            ec = rtcEngine.startMixDataCallback();
            if (ec != 0) {
                Logger.DEFAULT.e("RTCMediaStreaming", "failed to setMixDataCallbackEnabled !");
            } else {
                rtcEngine.setVideoMixCallback(videoMixCallback);
                rtcEngine.setAudioMixCallback(audioMixCallback);
            }
        } else if (!enabled && rtcEngine.isMixDataCallbackEnabled()) {
            rtcEngine.setVideoMixCallback(null);
            rtcEngine.setAudioMixCallback(null);
            // The stop result is returned, so a failed stop reports a nonzero code even though the
            // callbacks are already detached.
            ec = rtcEngine.stopMixDataCallback();
        }

        return ec;
    }

    /**
     * 关闭闪光灯
     *
     * @return 设置是否成功
     */
    public boolean turnLightOff() {
        return streamingManager.turnLightOff();
    }

    /**
     * 打开闪光灯
     *
     * @return 设置是否成功
     */
    public boolean turnLightOn() {
        return streamingManager.turnLightOn();
    }

    /**
     * 调整音视频连麦的预览亮度。
     *
     * @param ev 代表一个亮度值
     */
    public void setExposureCompensation(int ev) {
        streamingManager.setExposureCompensation(ev);
    }

    /**
     * 获取支持的最小预览亮度
     *
     * @return 最小预览亮度
     */
    public int getMinExposureCompensation() {
        return streamingManager.getMinExposureCompensation();
    }

    /**
     * 获取支持的最大预览亮度
     *
     * @return 最大预览亮度
     */
    public int getMaxExposureCompensation() {
        return streamingManager.getMaxExposureCompensation();
    }

    /**
     * 通知内部 Activity 旋转角度
     */
    public void notifyActivityOrientationChanged() {
        streamingManager.notifyActivityOrientationChanged();
    }

    /**
     * 设置推流的本地图片资源 id
     *
     * @param resourceId 本地图片资源 id
     */
    public void setPictureStreamingResourceId(int resourceId) {
        streamingManager.setPictureStreamingResourceId(resourceId);
    }

    /**
     * 设置推流的本地图片资源
     *
     * @param filePath 本地图片资源路径
     */
    public void setPictureStreamingFilePath(String filePath) {
        streamingManager.setPictureStreamingFilePath(filePath);
    }

    /**
     * 更新 {@link WatermarkSetting}
     *
     * @param watermarkSetting {@link WatermarkSetting}
     */
    public void updateWatermarkSetting(WatermarkSetting watermarkSetting) {
        streamingManager.updateWatermarkSetting(watermarkSetting);
    }

    /**
     * 在指定位置进行区域聚焦
     *
     * @param x 区域聚焦的中心 x
     * @param y 区域聚焦的中心 y
     */
    public void doSingleTapUp(int x, int y) {
        streamingManager.doSingleTapUp(x, y);
    }

    /**
     * 设置聚焦指示器
     *
     * @param parent    聚焦指示器的父布局
     * @param indicator 聚焦指示器
     */
    public void setFocusAreaIndicator(ViewGroup parent, View indicator) {
        streamingManager.setFocusAreaIndicator(parent, indicator);
    }

    /**
     * 设置缩放值
     *
     * @param zoom 缩放值
     */
    public void setZoomValue(int zoom) {
        streamingManager.setZoomValue(zoom);
    }

    /**
     * 获取最大缩放值
     *
     * @return 最大缩放值
     */
    public int getMaxZoom() {
        return streamingManager.getMaxZoom();
    }

    /**
     * 获取当前缩放值
     *
     * @return 当前缩放值
     */
    public int getZoom() {
        return streamingManager.getZoom();
    }

    /**
     * 是否支持缩放
     *
     * @return 是否支持缩放
     */
    public boolean isZoomSupported() {
        return streamingManager.isZoomSupported();
    }

    /**
     * 动态调节视频码率
     *
     * @param bitrate 视频编码码率
     * @return 调节成功返回 true，否则返回 false
     */
    public boolean adjustVideoBitrate(int bitrate) {
        return streamingManager.adjustVideoBitrate(bitrate);
    }

    /**
     * 切换本地图片推流
     *
     * @return 切换成功返回 true，否则返回 false
     */
    public boolean togglePictureStreaming() {
        return streamingManager.togglePictureStreaming();
    }

    /**
     * 返回当前是否是本地图片推流
     *
     * @return 是图片推流返回 true，否则返回 false
     */
    public boolean isPictureStreaming() {
        return streamingManager.isPictureStreaming();
    }

    /**
      * 开始回放
      *
      * @return 开始回放是否成功
      * @see #stopPlayback()
      */
    public boolean startPlayback() {
        return streamingManager.startPlayback();
    }

    /**
     * 停止回放
     *
     * @see #startPlayback()
     */
    public void stopPlayback() {
        streamingManager.stopPlayback();
    }

    /**
     * 获得 {@link AudioMixer}，可以对麦克风采集的声音进行混音
     *
     * @return {@link AudioMixer}
     */
    public AudioMixer getAudioMixer() {
       return streamingManager.getAudioMixer();
    }

    /**
     * 切换摄像头
     *
     * @param id 摄像头的 id
     * @return 切换操作成功返回 true，否则返回 false
     */
    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        Logger.DEFAULT.i("RTCMediaStreaming", "switchCamera " + id);

        // Facing and mirror state change only if the streaming manager accepted the switch.
        if (!streamingManager.switchCamera(id)) {
            Logger.DEFAULT.e("RTCMediaStreaming", "failed to switch camera !");
            return false;
        }
        cameraFacing = id;
        // Same rule as in prepare: the front camera takes the configured front mirror and the back
        // camera is unmirrored. Any value set through setEncodingMirror is overwritten here.
        if (cameraFacing == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) {
            encodingMirror = frontCameraMirror;
        } else {
            encodingMirror = false;
        }

        return true;
    }

    /**
     * 获取编码镜像
     *
     * @return 编码镜像
     */
    private boolean isEncodingMirror(){
        return encodingMirror;
    }

    /**
     * 设置预览镜像
     *
     */
    public boolean setPreviewMirror(boolean bMirror){
        Logger.DEFAULT.i("RTCMediaStreaming", "setPreviewMirror: " + bMirror);
        // Forwarded unchanged; encodingMirror is not touched.
        return streamingManager.setPreviewMirror(bMirror);
    }

    /**
     * 设置编码镜像
     *
     */
    public boolean setEncodingMirror(boolean bMirror){
        Logger.DEFAULT.i("RTCMediaStreaming", "setEncodingMirror: " + bMirror);
        // Takes effect on the next preview frame, since onPreviewFrame reads the flag for each
        // frame. A later switchCamera resets it.
        encodingMirror = bMirror;
        return true;
    }

    /**
     * 静音选中通道
     *
     * @param audioSource 指定所需静音的通道，可以是 MIC、SPEAKER 或 MIXAUDIO
     */
    public void mute(RTCAudioSource audioSource) {
        Logger.DEFAULT.i("RTCMediaStreaming", "mute audioSource : " + audioSource);

        // MIC mutes at the streaming manager whatever the conference state. SPEAKER and MIXAUDIO
        // are ignored unless a conference is running.
        switch (audioSource) {
            case MIC:
                streamingManager.mute(true);
                break;
            case SPEAKER:
                if (conferenceStarted) {
                    rtcEngine.setSpeakerMuted(true);
                }
                break;
            case MIXAUDIO:
                if (conferenceStarted) {
                    // Read by audioMixCallback, which zeroes the mixed audio while this is set.
                    mixAudioMuted = true;
                }
                break;
        }
    }

    /**
     * 取消静音
     *
     * @param audioSource 指定所需取消静音的通道，可以是 MIC、SPEAKER 或 MIXAUDIO
     */
    public void unMute(RTCAudioSource audioSource) {
        Logger.DEFAULT.i("RTCMediaStreaming", "unmute audioSource : " + audioSource);

        // Mirror of mute. Unmuting SPEAKER or MIXAUDIO with no conference running does nothing,
        // and stopConference does not reset mixAudioMuted.
        switch (audioSource) {
            case MIC:
                streamingManager.mute(false);
                break;
            case SPEAKER:
                if (conferenceStarted) {
                    rtcEngine.setSpeakerMuted(false);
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
     * 是否已静音
     *
     * @return 扬声器是否已经静音
     */
    public boolean isSpeakerMuted() {
        return rtcEngine.isSpeakerMuted();
    }

    /**
     * 踢出连麦中的某个成员
     *
     * @param userId 指定踢出的用户id
     */
    public boolean kickoutUser(String userId){
        Logger.DEFAULT.i("RTCMediaStreaming", "kickoutUser: " + userId);
        // The room name comes from the engine's current room.
        return rtcEngine.kickUser(rtcEngine.getRoomName(), userId);
    }

    /**
     * 踢出连麦中的某个成员
     *
     * @param userId 指定踢出的用户id
     */
    public boolean kickoutUser(int userId){
        Logger.DEFAULT.i("RTCMediaStreaming", "kickoutUser: " + userId);
        // Integer ids go through the engine's separate kickoutUser call, again with the engine's
        // current room name.
        return rtcEngine.kickoutUser(rtcEngine.getRoomName(), userId);
    }

    /**
     * 获取连麦中的成员数量
     *
     * @return 成员数量
     */
    public int getParticipantsCount() {
        return rtcEngine.getUserCount();
    }

    /**
     * 获取连麦中的成员列表
     *
     * @return 成员列表
     */
    public List<String> getParticipants() {
        return rtcEngine.getUserList();
    }

    /**
     * 设置音视频连麦的选项
     *
     * @param options 更多 {@link RTCConferenceOptions}
     */
    public void setConferenceOptions(RTCConferenceOptions options) {
        Logger.DEFAULT.i("RTCMediaStreaming", "setConferenceOptions");
        rtcEngine.setConferenceOptions(options);
    }

    /**
     * 更新 {@link StreamingProfile}
     *
     * @param profile {@link StreamingProfile}
     */
    public void setStreamingProfile(StreamingProfile profile) {
        Logger.DEFAULT.i("RTCMediaStreaming", "setStreamingProfile");
        streamingManager.setStreamingProfile(profile);
    }


    /**
     * 是否使能native debug信息
     *
     * @param enabled 是否使能native debug信息
     *
     */
    public void setDebugLoggingEnabled(boolean enabled) {
        // Native logging on the streaming side; the engine's level switches between VERBOSE and
        // INFO.
        if (streamingManager != null) {
            streamingManager.setNativeLoggingEnabled(enabled);
        }
        if (enabled) {
            rtcEngine.setLogLevel(Log.VERBOSE);
        } else {
            rtcEngine.setLogLevel(Log.INFO);
        }
    }

    /**
     * 设置预览图像的旋转。
     *
     * @param rotation 图像的旋转角度
     */
    public void setTextureRotation(int rotation) {
        streamingManager.setTextureRotation(rotation);
    }

    /**
     * 设置当前使用的视频滤镜类型
     *
     * @param type 视频滤镜类型
     */
    public final void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        streamingManager.setVideoFilterType(type);
    }

    /**
     * 动态调整美颜效果
     *
     * @param faceBeautySetting {@link CameraStreamingSetting.FaceBeautySetting}
     *
     */
    public final void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting faceBeautySetting) {
        streamingManager.updateFaceBeautySetting(faceBeautySetting);
    }

    /**
     * 设置连麦中其它成员的窗口变化回调监听
     * <p/>
     *
     * @see RTCRemoteWindowEventListener
     */
    public final void setRemoteWindowEventListener(RTCRemoteWindowEventListener remoteWindowEventListener) {
        rtcEngine.setRemoteWindowEventListener(remoteWindowEventListener);
    }

    /**
     * 设置连麦中成员进出监听
     * <p/>
     *
     * @see RTCUserEventListener
     */
    public final void setUserEventListener(RTCUserEventListener userEventListener) {
        rtcEngine.setUserEventListener(userEventListener);
    }

    /**
     * 设置连麦状态改变监听
     * <p/>
     *
     * @see RTCConferenceStateChangedListener
     */
    public final void setConferenceStateListener(RTCConferenceStateChangedListener stateListener) {
        // Given to the engine for conference events, and kept here for the states raised in
        // onStateChanged.
        rtcEngine.setConferenceStateListener(stateListener);
        conferenceStateListener = stateListener;
    }

    /**
     * 设置视频帧回调监听
     * <p/>
     *
     * @see StreamingPreviewCallback
     */
    public final void setStreamingPreviewCallback(StreamingPreviewCallback previewCallback) {
        // Stored here rather than given to streamingManager, because this class is the manager's
        // preview callback and forwards each frame itself.
        this.previewCallback = previewCallback;
    }

    /**
     * 设置 SurfaceTexture 回调，在相关事件发生时会回调之
     * <p/>
     *
     * @see SurfaceTextureCallback
     */
    public final void setSurfaceTextureCallback(SurfaceTextureCallback surfaceTextureCallback) {
        streamingManager.setSurfaceTextureCallback(surfaceTextureCallback);
    }

    /**
     * 设置状态变化接口回调
     * <p/>
     *
     * @see StreamingStateChangedListener
     */
    public final void setStreamingStateListener(StreamingStateChangedListener listener) {
        // Stored here because this class is the manager's state listener and forwards each state
        // from onStateChanged.
        this.streamingStateListener = listener;
    }

    /**
     * 设置推流会话相关回调
     * <p/>
     *
     * @see StreamingSessionListener
     */
    public final void setStreamingSessionListener(StreamingSessionListener listener) {
        streamingManager.setStreamingSessionListener(listener);
    }

    /**
     * 设置推流状态相关回调
     * <p/>
     *
     * @see StreamStatusCallback
     */
    public final void setStreamStatusCallback(StreamStatusCallback callback) {
        streamingManager.setStreamStatusCallback(callback);
    }

    /**
     * 设置麦克风采集相关回调
     * <p/>
     *
     * @see AudioSourceCallback
     */
    public final void setAudioSourceCallback(AudioSourceCallback callback) {
        // Stored here because this class is the manager's audio source callback and forwards each
        // frame first.
        audioSourceCallback = callback;
    }

    /**
     * 设置音频电平相关回调
     * <p/>
     *
     * @see RTCAudioLevelCallback
     */
    public final void setAudioLevelCallback(RTCAudioLevelCallback callback) {
        rtcEngine.setAudioLevelCallback(callback);
    }

    /**
     * 设置音视频连麦状态统计相关回调
     * <p/>
     *
     * @see RTCStreamStatsCallback
     */
    public final void setRTCStreamStatsCallback(RTCStreamStatsCallback callback) {
        rtcEngine.setStreamStatsCallback(callback);
    }

    /**
     * 设置音视频订阅状态事件回调
     * <p/>
     *
     * @see RTCMediaSubscribeCallback
     */
    public void setMediaSubscribeCallback(RTCMediaSubscribeCallback callback) {
        rtcEngine.setMediaSubscribeCallback(callback);
    }

    /**
     * 是否使能音频电平监控功能
     * <p/>
     *
     * @see #setAudioLevelCallback(RTCAudioLevelCallback)
     */
    public final int setAudioLevelMonitorEnabled(boolean enabled) {
        return rtcEngine.setVoiceLevelCallbackEnabled(enabled);
    }

    /**
     * 订阅某一路视频流
     * @param streamId 目标流ID
     *
     */
    public boolean subscribeVideoStream(String streamId){
        return rtcEngine.subscribeVideoStream(streamId);
    }

    /**
     * 取消订阅某一路视频流
     * @param streamId 目标流ID
     *
     */
    public boolean unsubscribeVideoStream(String streamId){
        return rtcEngine.unsubscribeVideoStream(streamId);
    }

    /**
     * @brief 设置音视频连麦数据回调
     *
     * @param callback   {@link RTCFrameMixedCallback}，回调
     */
    public final void setMixedFrameCallback(RTCFrameMixedCallback callback) {
        // Only stored; no frames arrive until setMixedFrameCallbackEnabled(true) succeeds.
        mixedFrameCallback = callback;
    }

    /**
     * @brief 使能音视频连麦数据回调
     *
     * @param enabled 是否使能合流数据回调
     */
    public final void setMixedFrameCallbackEnabled(boolean enabled) {
        // The flag changes only if a callback was set and the engine call returned 0.
        // setMixedFrameCallback must be called first, or enabling always fails. The engine's mix
        // stays on while streaming and conference both run, as the encoder takes the mix.
        if (mixedFrameCallback != null && setMixCallbackEnabled(enabled || (streamingStarted && conferenceStarted)) == 0) {
            // Example: disabling while streaming and conference both run calls
            // setMixCallbackEnabled(true). That returns 0 because the mix is already on, so only
            // this flag goes false.
            mixedFrameCallbackEnabled = enabled;
        } else {
            // On failure the flag keeps its previous value.
            Logger.DEFAULT.e("RTCMediaStreaming", "setmMixedFrameCallbackEnabled failed!");
        }
    }

    /**
     * Entry point for every camera frame once prepare has registered this object. The order is
     * user callback, frame captor, then engine or encoder, and it always returns true.
     */
    @Override
    public boolean onPreviewFrame(byte[] data, int width, int height, int rotatedDegrees, int fmt, long tsInNanoTime) {
        if (previewWidth != width || previewHeight != height) {
            Logger.DEFAULT.i("RTCMediaStreaming", "onPreviewFrame " + width + " x " + height + ", " + rotatedDegrees + ", " + fmt);
            previewWidth = width;
            previewHeight = height;
        }

        if (previewCallback != null) {
            previewCallback.onPreviewFrame(data, width, height, rotatedDegrees, fmt, tsInNanoTime);
        }

        // While conference and streaming both run, the captor takes the mixed picture from the
        // video mix callback, so raw frames are skipped here.
        if (!(conferenceStarted && streamingStarted)) {
            frameCaptor
                    .inputFrame(data, width, height, rotatedDegrees, fmt);
        }

        Logger.DEFAULT.v("RTCMediaStreaming", "input video " + width + " x " + height  + ", " + rotatedDegrees + ", " + fmt + ", timestamp = " + tsInNanoTime);
        boolean isNV21 = (fmt == PLFourCC.FOURCC_NV21);
        // The conference takes priority: while it runs, local frames go to the engine, and the
        // encoder gets only the mix.
        if (conferenceStarted && mixActive) {
            // The engine's mirror flag is inverted for the front camera. Front with encodingMirror
            // false passes true, and back with false passes false. Format 1 marks NV21 and 0 marks
            // anything else.
            rtcEngine.inputVideoFrame(data, data.length, width, height, rotatedDegrees,
                    (cameraFacing == CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT) ? !isEncodingMirror() : isEncodingMirror(), isNV21? 1:0, tsInNanoTime);
        } else {
            if (streamingStarted && mixActive) {
                // Without a conference, frames go straight to the encoder with their rotation,
                // format and timestamp as captured.
                streamingManager.inputVideoFrame(data, width, height, rotatedDegrees, isEncodingMirror(), fmt, tsInNanoTime);
            }
        }

        return true;
    }

    /**
     * Entry point for each microphone frame; the user callback sees the buffer before this method
     * reads from it.
     */
    @Override
    public void onAudioSourceAvailable(ByteBuffer byteBuffer, int size, long tsInNanoTime, boolean isEof) {
        if (audioSourceCallback != null) {
            audioSourceCallback.onAudioSourceAvailable(byteBuffer, size, tsInNanoTime, isEof);
        }

        Logger.DEFAULT.v("RTCMediaStreaming", "input audio timestamp = " + tsInNanoTime);
        if (conferenceStarted && mixActive) {

            // Reallocates only when the size changes, so with a steady frame size one array serves
            // every call.
            if (audioBuffer == null || audioBuffer.length != size) {
                audioBuffer = new byte[size];
            }

            // Copies size bytes out of byteBuffer, which advances its position; the engine takes a
            // byte array, not the buffer.
            byteBuffer.get(audioBuffer, 0, size);
            rtcEngine.inputAudioFrame(audioBuffer, size, tsInNanoTime);

        } else {
            // Pairs with the locked block in stopStreaming, so this check and push cannot overlap
            // the encoder being stopped.
            synchronized (lock) {
                if (streamingStarted && mixActive) {
                    streamingManager.inputAudioFrame(byteBuffer, size, tsInNanoTime, false);
                }
            }
        }
    }

    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        Logger.DEFAULT.i("RTCMediaStreaming", "onStateChanged: " + state);

        switch (state) {
            // READY fixes the camera facing from the prepared setting, and it enables
            // startStreaming and captureFrame.
            case READY:
                if (cameraMode && cameraSetting != null) {
                    cameraFacing = cameraSetting.getCameraFacingId();
                }
                cameraReady = true;
                if (conferenceStateListener != null) {
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.READY, 0);
                }
                break;
            case IOERROR:
            // Connection loss closes the gate for all pushes while streamingStarted stays true.
            // The gate reopens only when startStreaming, startConferenceInternal, stopStreaming or
            // stopConference set mixActive again.
            case DISCONNECTED:
                mixActive = false;
                break;
            // Camera and recording failures are passed on to the conference listener as conference
            // states.
            case OPEN_CAMERA_FAIL:
                if (conferenceStateListener != null) {
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.OPEN_CAMERA_FAIL, 0);
                }
                break;
            case AUDIO_RECORDING_FAIL:
                if (conferenceStateListener != null) {
                    conferenceStateListener.onConferenceStateChanged(RTCConferenceState.AUDIO_RECORDING_FAIL, 0);
                }
                break;
        }

        // Every state, handled above or not, is then forwarded to the user's listener.
        if (streamingStateListener != null) {
            streamingStateListener.onStateChanged(state, extra);
        }
    }
}
