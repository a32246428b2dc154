/*
 * Wraps a single RTCMediaStreamingManager behind a lazily created singleton. It previews the
 * camera, publishes a stream and joins a conference with remote video windows. initStream must run
 * first: it inflates the layout, builds the camera setting and streaming profile, prepares the
 * manager and schedules capture. Most other methods null-check mRTCStreamingManager and do nothing
 * once destroyStream has cleared it. SDK callbacks are relayed to the optional listeners set
 * through the setters. Remote windows are tracked in mWindows, and attached users are mapped to
 * their window in mWrappers.
 */
package com.dorrobex.qiniuLive.streaming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorrobex.qiniuLive.common.OnMediaStreamEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCAudioSource;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceState;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceStateChangedListener;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCRemoteWindowEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCStartConferenceCallback;
import com.qiniu.pili.droid.rtcstreaming.RTCSurfaceView;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.AudioSourceCallback;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting.CAMERA_FACING_ID;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in the one instance returned by obtain, so every caller shares the same manager,
 * windows and listeners.
 */
public class StreamingManager{
	public static final String TAG = "=StreamingManager=";
	public static final String TEST_TAG = "qiniuLive";
	
	/**
	 * Values accepted by setEncodeOriention; any other value leaves the profile's orientation as
	 * it was, but the profile is still pushed and the orientation change still notified.
	 */
	public static final int ENCODE_ORIENTATION_LAND = 0x01;
	public static final int ENCODE_ORIENTATION_PORT = 0x02;
	
	/**
	 * Created on the first obtain call and never cleared, so it outlives destroyStream; clearData
	 * only empties the window collections.
	 */
	private static StreamingManager streamManager;

	/**
	 * Holds "front" or "back" as last requested by this class, not read back from the device; the
	 * switch methods compare against it to skip a request for the camera already chosen.
	 */
	private String curCamera = "front";//后前摄像头类型

	private CameraPreviewFrameView mCameraPreviewFrameView;//视频显示窗口
	/**
	 * Set in initStream; the window click handler compares a container's first child id with it to
	 * tell whether the local preview currently sits in that container.
	 */
	private int cameraPreview_surfaceView_id; //视频 view id
	private RTCMediaStreamingManager mRTCStreamingManager;//视频
	private CameraStreamingSetting cameraStreamingSetting;//视频设置
	private StreamingProfile mStreamingProfile; //视频数据
	/**
	 * Container built from the first rectArray entry; switchView clicks it when no user id is
	 * given.
	 */
	private FrameLayout mFirstRTCWindow;


	private OnRtcStateDidChangeListener mOnRtcStateDidChangeListener;
	public static interface OnRtcStateDidChangeListener{
		void onStart();
		void onStop();
	}

	private OnRtcDidFailListener mOnRtcDidFailListener;
	public static interface OnRtcDidFailListener{
		void onError(int code);
	}

	private OnRoomOIListener mOnRoomListener;
	public static interface OnRoomOIListener{
		void onUserJoin(String userId);
		void onUserLeave(String userId);
		void onKickout();
		void onWindowAttach(String userId);
		void onWindowDetach(String userId);
	}

	private OnMediaStreamEventListener mOnMSEventListener;

	/**
	 * Every container created by addRTCVideoWindow, in creation order; getUserIdList builds its
	 * result in this order.
	 */
	private ArrayList<FrameLayout> mWindows = new ArrayList<FrameLayout>();
	@SuppressLint("UseSparseArrays")
	private Map<String, View> mWrappers = new HashMap<String, View>();
	private RTCConferenceStateChangedListener mRTCConferenceStateChangedListener;
	private CAMERA_FACING_ID currentFacingId = CAMERA_FACING_ID.CAMERA_FACING_FRONT;

	private View streamingLayout = null;

	/**
	 * Relays join and leave events to mOnRoomListener; with no listener set the events are
	 * dropped.
	 */
	private RTCUserEventListener mRTCUserEventListener = new RTCUserEventListener() {
		@Override
		public void onUserJoinConference(String remoteUserId) {
			if(mOnRoomListener != null){
				mOnRoomListener.onUserJoin(remoteUserId);
			}
		}

		@Override
		public void onUserLeaveConference(String remoteUserId) {
			if(mOnRoomListener != null){
				mOnRoomListener.onUserLeave(remoteUserId);
			}
		}
	};

	/**
	 * String keys accepted by initStream for video quality and encoding size; unknown keys are
	 * handled there.
	 */
	private static Map<String, Integer> mVideoQualityMap = new HashMap<String, Integer>();
	private static Map<String, Integer> mEncodingSizeMap = new HashMap<String, Integer>();

	static {
		mVideoQualityMap.put("low1", StreamingProfile.VIDEO_QUALITY_LOW1);
		mVideoQualityMap.put("low2", StreamingProfile.VIDEO_QUALITY_LOW2);
		mVideoQualityMap.put("low3", StreamingProfile.VIDEO_QUALITY_LOW3);
		mVideoQualityMap.put("medium1", StreamingProfile.VIDEO_QUALITY_MEDIUM1);
		mVideoQualityMap.put("medium2", StreamingProfile.VIDEO_QUALITY_MEDIUM2);
		mVideoQualityMap.put("medium3", StreamingProfile.VIDEO_QUALITY_MEDIUM3);
		mVideoQualityMap.put("high1", StreamingProfile.VIDEO_QUALITY_HIGH1);
		mVideoQualityMap.put("high2", StreamingProfile.VIDEO_QUALITY_HIGH2);
		mVideoQualityMap.put("high3", StreamingProfile.VIDEO_QUALITY_HIGH3);
		mEncodingSizeMap.put("1088", StreamingProfile.ENCODING_SIZE_1088);
		mEncodingSizeMap.put("720", StreamingProfile.ENCODING_SIZE_720);
		mEncodingSizeMap.put("544", StreamingProfile.ENCODING_SIZE_544);
		mEncodingSizeMap.put("480", StreamingProfile.ENCODING_SIZE_480);
		mEncodingSizeMap.put("240", StreamingProfile.ENCODING_SIZE_240);
	}

	/**
	 * Private so instances only come from obtain.
	 */
	private StreamingManager(){
	}

	/**
	 * Drops the references to containers and user mappings only; the views stay in the layout and
	 * stay registered with the SDK.
	 */
	public void clearData(){
		mWindows.clear();
		mWrappers.clear();
	}

	/**
	 * Creates the instance on the first call without any synchronization.
	 */
	public static StreamingManager obtain(){
		if(streamManager == null){
			streamManager = new StreamingManager();
		}
		return streamManager;
	}
	
	/**
	 * Does nothing before initStream, after destroyStream, or when curCamera is already "back";
	 * curCamera changes before the switch call regardless of its outcome.
	 */
	public void setBackCamera(){
		if(mRTCStreamingManager != null && !"back".equals(curCamera)){
            Log.i("LYH", "switch camera back");
            curCamera = "back";
            mRTCStreamingManager.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        }
	}

    public void turnLightOn(){
        if(mRTCStreamingManager != null){
            mRTCStreamingManager.turnLightOn();
        }
    }
    public void turnLightOff(){
        if(mRTCStreamingManager != null){
            mRTCStreamingManager.turnLightOff();
        }
    }
	public void setFaceFrontCamera(){
		if(mRTCStreamingManager != null && !"front".equals(curCamera)){
            Log.i("LYH", "switch camera front");
            curCamera = "front";
            mRTCStreamingManager.switchCamera(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
        }
	}

	/**
	 * Flips by curCamera: "front" requests the back camera and records "back", anything else
	 * requests the front one. Unlike the setters it does not null-check mRTCStreamingManager, so
	 * it needs initStream to have run.
	 */
	public void toggleCamera(){
		if("front".equals(curCamera)){
			mRTCStreamingManager.switchCamera(CAMERA_FACING_ID.CAMERA_FACING_BACK);
			curCamera = "back";
		}else {
			mRTCStreamingManager.switchCamera(CAMERA_FACING_ID.CAMERA_FACING_FRONT);
			curCamera = "front";
		}
	}
	
	public String getCurCamera(){
		return curCamera;
	}

	/**
	 * Returns the live list, so changes by the caller affect click switching, findParentView and
	 * getUserIdList.
	 */
	public ArrayList<FrameLayout> getRemoteWindows(){
		return mWindows;
	}

	private StreamingSessionListener mStreamingSessionListener = new StreamingSessionListener(){
		@Override
		public Camera.Size onPreviewSizeSelected(List<Camera.Size> list) {
			return null;
		}

		@Override
		public int onPreviewFpsSelected(List<int[]> list) {
			return 0;
		}

		// On an SDK restart request, notifies the event listener first, then restarts publishing
		// and returns startStreaming's result to the SDK.
		@Override
		public boolean onRestartStreamingHandled(int code) {
			if(mOnMSEventListener != null){
				mOnMSEventListener.onRestartStream();
			}
			return mRTCStreamingManager.startStreaming();
		}

		@Override
		public boolean onRecordAudioFailedHandled(int code) {
			return false;
		}
	};

	/**
	 * Builds the local pipeline and returns the inflated layout for the caller to place. The
	 * preview view must exist before the manager is created on it, and listeners and the profile
	 * are set before prepare. The camera toggle and the delayed capture come after prepare. A
	 * second call replaces the manager and layout but leaves earlier containers in mWindows.
	 */
	public View initStream(Context context, FaceBeauty beauty,
						   String publishUrlFromServer,
						   JSONArray rectArray,
						   String previewSizeLevel,
						   String previewSizeRatio,
						   String videoQuailty,
						   String encodeSize,
						   String cameraPosition) {
		int streamingLayoutId = UZResourcesIDFinder.getResLayoutID("qiniu_streaming_layout");
		streamingLayout = View.inflate(context, streamingLayoutId, null);
		cameraPreview_surfaceView_id = UZResourcesIDFinder.getResIdID("cameraPreview_surfaceView");
		mCameraPreviewFrameView = (CameraPreviewFrameView) streamingLayout.findViewById(cameraPreview_surfaceView_id);

		//config settings
		CameraStreamingSetting.PREVIEW_SIZE_LEVEL prvLevel = CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM;
		// An unmatched or null level keeps MEDIUM; for example "tiny" yields MEDIUM.
		if("small".equals(previewSizeLevel)){
			prvLevel = CameraStreamingSetting.PREVIEW_SIZE_LEVEL.SMALL;
		}
		if("medium".equals(previewSizeLevel)){
			prvLevel = CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM;
		}
		if("large".equals(previewSizeLevel)){
			prvLevel = CameraStreamingSetting.PREVIEW_SIZE_LEVEL.LARGE;
		}
		// The ratio defaults to 16:9, and only "ratio_4_3" changes it.
		CameraStreamingSetting.PREVIEW_SIZE_RATIO prvRatio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
		if("ratio_4_3".equals(previewSizeRatio)){
			prvRatio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3;
		}
		if("ratio_16_9".equals(previewSizeRatio)){
			prvRatio = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
		}

		cameraStreamingSetting = new CameraStreamingSetting();
		// Always opens the front camera whatever cameraPosition says. Beauty values come straight
		// from the beauty argument, which must not be null; its enable flag is not read here.
		cameraStreamingSetting.setCameraFacingId(CAMERA_FACING_ID.CAMERA_FACING_FRONT)
				.setContinuousFocusModeEnabled(true)
				.setRecordingHint(false)
				.setResetTouchFocusDelayInMs(3000)
				.setFocusMode(CameraStreamingSetting.FOCUS_MODE_CONTINUOUS_PICTURE)
				.setCameraPrvSizeLevel(prvLevel)//设置预览尺寸
				.setCameraPrvSizeRatio(prvRatio)//设置预览尺寸比
				.setBuiltInFaceBeautyEnabled(true)
				.setFaceBeautySetting(new CameraStreamingSetting.FaceBeautySetting(
						beauty.beautyLevel,
						beauty.redden,
						beauty.whiten))
				.setVideoFilter(CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_BEAUTY);

		//用于流处理
		mRTCStreamingManager = new RTCMediaStreamingManager(context, mCameraPreviewFrameView,AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);


		//监听远程窗口的操作。
		mRTCStreamingManager.setRemoteWindowEventListener(mRTCRemoteWindowEventListener);
		mRTCStreamingManager.setUserEventListener(mRTCUserEventListener);
		mRTCStreamingManager.setDebugLoggingEnabled(false);
		mRTCStreamingManager.setStreamStatusCallback(mStreamStatusCallback);
		// Forwards each streaming state to the matching OnMediaStreamEventListener method; states
		// without a case, and every state while no listener is set, are ignored.
		mRTCStreamingManager.setStreamingStateListener(new StreamingStateChangedListener() {
			@Override
			public void onStateChanged(StreamingState streamingState, Object o) {
				if(mOnMSEventListener != null){
					switch (streamingState){
						case AUDIO_RECORDING_FAIL:
							mOnMSEventListener.onAudioRecordFailed();
							break;
						case DISCONNECTED:
							mOnMSEventListener.onDisconnected();
							break;
						case INVALID_STREAMING_URL:
							mOnMSEventListener.onInvalidatePushUrl();
							break;
						case OPEN_CAMERA_FAIL:
							mOnMSEventListener.onCameraOpenFailed();
							break;
						case UNAUTHORIZED_STREAMING_URL:
							mOnMSEventListener.onUnAuthPushUrl();
							break;
						case READY:
							mOnMSEventListener.onReady();
							break;
						case CONNECTED:
							mOnMSEventListener.onConnected();
							break;
						case CAMERA_SWITCHED:
							mOnMSEventListener.onCameraSwitch();
							break;
						case IOERROR:
							mOnMSEventListener.onIoError();
							break;
						case SHUTDOWN:
							mOnMSEventListener.onShutdown();
							break;
						case STREAMING:
							mOnMSEventListener.onStreaming();
							break;
						case CONNECTING:
							mOnMSEventListener.onConnecting();
							break;
						case UNKNOWN:
							mOnMSEventListener.onUnknown();
							break;
						case PREPARING:
							mOnMSEventListener.onPreparing();
							break;
						default:
							break;
					}
				}
			}
		});

		mRTCStreamingManager.setStreamingSessionListener(mStreamingSessionListener);

		mStreamingProfile = new StreamingProfile();
		// An unknown encodeSize key leaves the profile's default encoding size, whereas an unknown
		// quality key falls back to VIDEO_QUALITY_MEDIUM2; for example encodeSize "360" and
		// quality "best" give the default size at MEDIUM2.
		Integer videoEncodeSize = mEncodingSizeMap.get(encodeSize);
		if(videoEncodeSize != null){
			mStreamingProfile.setEncodingSizeLevel(videoEncodeSize);
		}
		Integer videoQuality = mVideoQualityMap.get(videoQuailty);
		if(videoQuality != null){
			mStreamingProfile.setVideoQuality(videoQuality);
		} else {
			mStreamingProfile.setVideoQuality(StreamingProfile.VIDEO_QUALITY_MEDIUM2);
		}
		// Audio quality, rate control, adaptive bitrate, fps control and sending buffer are fixed
		// here and not exposed to callers.
		mStreamingProfile.setAudioQuality(StreamingProfile.AUDIO_QUALITY_MEDIUM1)
				.setEncoderRCMode(StreamingProfile.EncoderRCModes.QUALITY_PRIORITY)
				.setAdaptiveBitrateEnable(true)
				.setFpsControllerEnable(true)
				.setSendingBufferProfile(new StreamingProfile.SendingBufferProfile(0.2f, 0.8f, 3.0f, 20 * 1000L));
		mStreamingProfile.setAdaptiveBitrateAdjustThreshold(3, 10);
		// A malformed URL is only reported by a long toast; setup continues without a publish URL
		// set on the profile.
		try {
			mStreamingProfile.setPublishUrl(publishUrlFromServer);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			Toast.makeText(context,"Invalid Publish Url",Toast.LENGTH_LONG).show();
		}
		mRTCStreamingManager.setAudioSourceCallback(new AudioSourceCallback() {
			@Override
			public void onAudioSourceAvailable(ByteBuffer byteBuffer, int i, long l, boolean b) {

			}
		});
		// Comes after every profile setting, including the publish URL, because prepare receives
		// the finished profile.
		mRTCStreamingManager.prepare(cameraStreamingSetting,null,null,mStreamingProfile);
		// Only a kick by the host is reported, as onKickout; every other conference state is
		// ignored here.
		mRTCStreamingManager.setConferenceStateListener(new RTCConferenceStateChangedListener() {
			@Override
			public void onConferenceStateChanged(RTCConferenceState rtcConferenceState, int i) {
				switch (rtcConferenceState) {
					case USER_KICKOUT_BY_HOST:
						if(mOnRoomListener != null){
							mOnRoomListener.onKickout();
						}
						break;
					default:
						break;
				}
			}
		});

		// The setting above always opens the front camera, so "back" is reached by toggling.
		// curCamera is set to "front" to match, which makes the toggle pick the back camera.
		curCamera = "front";
		if("back".equals(cameraPosition)){
			this.toggleCamera();
		}

		// Capture starts on the main thread half a second later, after prepare and the optional
		// camera toggle. mRTCStreamingManager is read again when this runs, so a destroyStream
		// inside that half second leaves nothing to start.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				//开始捕获图像源
				if (mRTCStreamingManager != null) {
					mRTCStreamingManager.startCapture();
				}
			}
		},500);

		// Each rect is given in dip and converted to pixels; a missing x or y is 0 and a missing w
		// or h is 120 or 160 dip, so {"x":10} yields a 120x160 dip container at (10, 0) dip.
		if (rectArray != null) {
			for (int i = 0; i < rectArray.length(); i++) {
				JSONObject rect = rectArray.optJSONObject(i);
				int x = UZUtility.dipToPix(rect.optInt("x"));
				int y = UZUtility.dipToPix(rect.optInt("y"));
				int w = UZUtility.dipToPix(rect.optInt("w", 120));
				int h = UZUtility.dipToPix(rect.optInt("h", 160));
				FrameLayout rtcWindow = this.addRTCVideoWindow(context,x, y, w, h);
				// Only the first container is remembered, for switchView's default case.
				if (i == 0) {
					mFirstRTCWindow = rtcWindow;
				}
			}
		}
		return streamingLayout;
	}

	/**
	 * Pushes the updated profile and tells the SDK the orientation changed; ignored before
	 * initStream or after destroyStream.
	 */
	public void setEncodeOriention(int orientation, Context ctx){
		if(mStreamingProfile != null && mRTCStreamingManager != null) {
			switch (orientation) {
				case ENCODE_ORIENTATION_LAND:
					mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
					break;
				case ENCODE_ORIENTATION_PORT:
					mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
					break;
			}
			mRTCStreamingManager.setStreamingProfile(mStreamingProfile);
			mRTCStreamingManager.notifyActivityOrientationChanged();
		}
	}

	/**
	 * Stops capture, then publishing, but keeps the manager, so startCapture and startStreaming
	 * can resume later.
	 */
	public void stopStream(){
		if(mRTCStreamingManager != null) {
			//停止前正在捕获图像源
			mRTCStreamingManager.stopCapture();
			//停止发布流
			mRTCStreamingManager.stopStreaming();
		}
	}

	/**
	 * Releases the manager and the SDK's global state, then nulls the field so the delayed capture
	 * task and the null-checked methods turn into no-ops; streaming again needs a new initStream.
	 */
	public void destroyStream(){
		if(mRTCStreamingManager != null) {
			mCameraPreviewFrameView = null;
			mRTCStreamingManager.stopCapture();
			//停止发布流
			mRTCStreamingManager.stopStreaming();
			//销毁发布流
			mRTCStreamingManager.destroy();
			//反初始化
			RTCMediaStreamingManager.deinit();
			mRTCStreamingManager = null;
		}
	}

	/**
	 * The options object is built even when no manager exists, and is then discarded.
	 */
	public void configConference(RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO videoSizeRatio, int videoSize, int videoQualityRangeMin, int videoQualityRangeMax, int fps){
		RTCConferenceOptions options = new RTCConferenceOptions();
		// 自定义选项
		options.setVideoEncodingSizeRatio(videoSizeRatio);
		options.setVideoEncodingSizeLevel(videoSize);
		options.setVideoBitrateRange(videoQualityRangeMin, videoQualityRangeMax);
		options.setVideoEncodingFps(fps);
		if(mRTCStreamingManager != null){
			mRTCStreamingManager.setConferenceOptions(options);
		}
	};
	
	/**
	 * The SDK call takes roomName before userId. Success and failure arrive later through the
	 * callback and go to the optional state and failure listeners.
	 */
	public void startConference(String userId,String roomName,String roomToken){
		if(mRTCStreamingManager != null){
			//使用房间名和加入房间授权来加入房间
	        mRTCStreamingManager.startConference(roomName, userId, roomToken,new RTCStartConferenceCallback() {
				
				@Override
				public void onStartConferenceSuccess() {
					if(mOnRtcStateDidChangeListener != null){
						mOnRtcStateDidChangeListener.onStart();
					}
				}
				
				@Override
				public void onStartConferenceFailed(int errorCode) {
					if(mOnRtcDidFailListener != null){
						mOnRtcDidFailListener.onError(errorCode);
					}
				}
			});
		}
	}
	
	public void startCapture(){
		if(mRTCStreamingManager != null){
			mRTCStreamingManager.startCapture();
		}
	}
	
	public void stopCapture(){
		if(mRTCStreamingManager != null){
			mRTCStreamingManager.stopCapture();
		}
	}
	
	/**
	 * Same two steps as stopStream but in reverse order: publishing stops before capture.
	 */
	public void stopStreaming(){
		if(mRTCStreamingManager != null){
			mRTCStreamingManager.stopStreaming();
			mRTCStreamingManager.stopCapture();
		}
	}
	
	/**
	 * Unlike destroyStream, it keeps mRTCStreamingManager set and calls deinit even when no
	 * manager exists.
	 */
	public void destory(){
		if(mRTCStreamingManager != null){
			mRTCStreamingManager.destroy();
		}
		RTCMediaStreamingManager.deinit();
	}
	
	/**
	 * Returns true whenever a manager exists, without looking at the SDK call's own result.
	 */
	public boolean startStreaming(){
		if(mRTCStreamingManager != null){
			mRTCStreamingManager.startStreaming();
			return true;
		}
		return false;
	}
	
	/**
	 * onStop fires right after the stop request rather than from an SDK callback, and only when a
	 * manager exists.
	 */
	public void stopConference(){
		if(mRTCStreamingManager != null){
			mRTCStreamingManager.stopConference();
			if(mOnRtcStateDidChangeListener != null){
				mOnRtcStateDidChangeListener.onStop();
			}
		}
	}
	
	public void kickoutUser(String userId){
		if(mRTCStreamingManager != null){
			mRTCStreamingManager.kickoutUser(userId);
		}
	}
	
	/**
	 * Acts on the SPEAKER audio source only.
	 */
	public void mute(boolean isMute){
		if(mRTCStreamingManager != null) {
			if(isMute){
				mRTCStreamingManager.mute(RTCAudioSource.SPEAKER);
			}else{
				mRTCStreamingManager.unMute(RTCAudioSource.SPEAKER);
			}
		}
	};
	
	/**
	 * Reads "orientation" from the module call, defaulting to "port"; any value other than "land"
	 * selects portrait. Unlike setEncodeOriention it pushes the profile without notifying the SDK
	 * of an orientation change.
	 */
	public void jsmethod_setVideoEncodeOrientation(UZModuleContext uzContext){
		String videoEncodeOrientation = uzContext.optString("orientation", "port");
		if(mStreamingProfile != null && mRTCStreamingManager != null) {
			if ("land".equals(videoEncodeOrientation)) {
				mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
			} else {
				mStreamingProfile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.PORT);
			}
			mRTCStreamingManager.setStreamingProfile(mStreamingProfile);
		}
	};

	/**
	 * @return 返回视频的容器
     */
	public FrameLayout addRTCVideoWindow(Context ctx,int x,int y,int w,int h) {
		// Adds a hidden surface view inside a new container positioned under remoteWindowLayout.
		// It needs initStream to have inflated streamingLayout first. The container's tag holds
		// its RTCVideoWindow, so findParentView can map SDK callbacks back to it.
		int remoteWindowLayoutId = UZResourcesIDFinder.getResIdID("remoteWindowLayout");
		FrameLayout remoteWindowLayout = (FrameLayout) streamingLayout.findViewById(remoteWindowLayoutId);
		final FrameLayout remoteWindow = new FrameLayout(ctx);
		RTCSurfaceView rtcSurfaceView = new RTCSurfaceView(ctx);
		FrameLayout.LayoutParams remoteWindowLayoutParams = new FrameLayout.LayoutParams(w, h);
		remoteWindowLayoutParams.leftMargin = x;
		remoteWindowLayoutParams.topMargin = y;
		remoteWindow.addView(rtcSurfaceView);
		remoteWindow.setLayoutParams(remoteWindowLayoutParams);
		remoteWindowLayout.addView(remoteWindow);
		rtcSurfaceView.setVisibility(View.INVISIBLE);
		final RTCVideoWindow rtcWindow = new RTCVideoWindow(remoteWindow, rtcSurfaceView);
		remoteWindow.setTag(rtcWindow);
		remoteWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The container's first child shows the current arrangement: if it carries the
				// preview's id, the local preview is in this container, so the two views are
				// swapped with the arguments reversed; otherwise this container's surface is
				// swapped with the preview.
				if (((FrameLayout)view).getChildAt(0).getId() == cameraPreview_surfaceView_id) {
					mRTCStreamingManager.switchRenderView(mCameraPreviewFrameView, rtcWindow.getRTCSurfaceView());
				} else {
					mRTCStreamingManager.switchRenderView(rtcWindow.getRTCSurfaceView(), mCameraPreviewFrameView);
				}
			}
		});
		mWindows.add(remoteWindow);
		// The mix overlay rect is always 120x160 dip at the origin, whatever x, y, w and h were
		// given for the container.
		rtcWindow.setAbsoluteMixOverlayRect(0, 0, UZUtility.dipToPix(120),  UZUtility.dipToPix(160));

		// The container joins the layout and mWindows either way, but is registered with the SDK
		// only when a manager exists.
		if (mRTCStreamingManager != null) {
			mRTCStreamingManager.addRemoteWindow(rtcWindow);

		}
		return remoteWindow;
	};

	/**
	 * 切换视图
     */
	public void switchView(String userId){
		// An empty or null id clicks the first container if there is one; otherwise the user's
		// attached container is clicked, which runs the swap handler from addRTCVideoWindow.
		// Unknown ids do nothing.
		if (null != mFirstRTCWindow && TextUtils.isEmpty(userId)) {
			mFirstRTCWindow.performClick();
		} else {
			View rtcView = mWrappers.get(userId);
			if(rtcView != null){
				rtcView.performClick();
			}
		}
	}

	/**
	 * Prefers a third camera, then front, then back, and updates curCamera for the last two; when
	 * the third camera is picked, curCamera keeps its previous value.
	 */
	public CAMERA_FACING_ID chooseCameraFacingId() {
		CAMERA_FACING_ID cameraFacingId;
		if (CameraStreamingSetting.hasCameraFacing(CAMERA_FACING_ID.CAMERA_FACING_3RD)) {
			cameraFacingId = CAMERA_FACING_ID.CAMERA_FACING_3RD;
		} else if (CameraStreamingSetting.hasCameraFacing(CAMERA_FACING_ID.CAMERA_FACING_FRONT)) {
			curCamera = "front";
			cameraFacingId = CAMERA_FACING_ID.CAMERA_FACING_FRONT;
		} else {
			curCamera = "back";
			cameraFacingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
		}
		return cameraFacingId;
	}

	/**
	 * 连麦状态改变
	 */
	private RTCRemoteWindowEventListener mRTCRemoteWindowEventListener = new RTCRemoteWindowEventListener(){
		@Override
		public void onRemoteWindowAttached(RTCVideoWindow rtcVideoWindow, String remoteUserId) {
			Log.i(TEST_TAG, "readered windowId : "+rtcVideoWindow.hashCode());
			// A window whose container is not in mWindows gets no mWrappers entry, but the attach
			// listener is still told.
			View v = findParentView(rtcVideoWindow);
			if(v != null){
				mWrappers.put(remoteUserId, v);
			}
			if(mOnRoomListener != null){
				mOnRoomListener.onWindowAttach(remoteUserId);
			}
		}

		@Override
		public void onRemoteWindowDetached(RTCVideoWindow rtcVideoWindow, String remoteUserId) {
			// Removing an id that was never recorded is harmless, and the detach listener fires
			// either way.
			mWrappers.remove(remoteUserId);
			if(mOnRoomListener != null){
				mOnRoomListener.onWindowDetach(remoteUserId);
			}
		}

		@Override
		public void onFirstRemoteFrameArrived(String s) {
		}
	};

	private StreamStatusCallback mStreamStatusCallback = new StreamStatusCallback(){

		@Override
		public void notifyStreamStatusChanged(StreamingProfile.StreamStatus streamStatus) {

		}
	};

	public void setRTCConferenceStateChangedListener(RTCConferenceStateChangedListener listener){
		this.mRTCConferenceStateChangedListener = listener;
	}

	/**
	 * Compares by identity against each container's tag and returns the first match, or null.
	 */
	public View findParentView(RTCVideoWindow rtcVideoWindow){
		View v = null;
		for(int index=0;index<mWindows.size();index++){
			if(rtcVideoWindow ==  mWindows.get(index).getTag()){
				v = mWindows.get(index);
				break;
			}
		}
		return v;
	};

	/**
	 * One entry per container, in mWindows order: the user id mapped to that container, or "" when
	 * every user maps elsewhere. With mWrappers empty the inner loop never runs and entries stay
	 * null. For example, containers [A, B] with only u1 on B give ["", "u1"].
	 */
	public String[] getUserIdList(){
		String[] userIdList = new String[mWindows.size()];
		for(int index=0;index<mWindows.size();index++){
			for(String userId : mWrappers.keySet()){
				if(mWindows.get(index) == mWrappers.get(userId)){
					userIdList[index] = userId;
					break;
				} else {
					userIdList[index] = "";
				}
			}
		}
		return userIdList;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, View> getWindowInfoWrapper(){
		return this.mWrappers;
	}

	public void setOnRtcStateDidChangeListener(OnRtcStateDidChangeListener listener){
		this.mOnRtcStateDidChangeListener = listener;
	}

	public void setOnRtcDidFailListener(OnRtcDidFailListener listener){
		this.mOnRtcDidFailListener = listener;
	}

	public void setOnRoomOIListener(OnRoomOIListener listener){
		this.mOnRoomListener = listener;
	}

	/**
	 * 设置推流状态监听器
     */
	public void setOnMediaStreamEventListener(OnMediaStreamEventListener l){
		// Replaces any earlier listener; null stops the streaming-state and restart notifications.
		this.mOnMSEventListener = l;
	}

	/**
	 * Beauty levels passed to the camera's face beauty setting in initStream; enable is not read
	 * there.
	 */
	public static class FaceBeauty{
		public boolean enable = false;
		public float beautyLevel = 1.0f;
		public float redden = 1.0f;
		public float whiten = 1.0f;
	}
}
