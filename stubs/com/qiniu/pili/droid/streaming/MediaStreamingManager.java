/*
 * Stand-in for the push-streaming SDK (com.qiniu.pili.droid.streaming): camera, microphone,
 * encoder and RTMP sender are a device, so this plain stand-in only keeps state. Members are the
 * ones the RTC SDK and the qiniuLive plug-in call.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.qiniu.pili.droid.streaming.microphone.AudioMixer;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.nio.ByteBuffer;

/**
 * prepare keeps the settings and profile, resume opens the camera and microphone and reports
 * READY, startStreaming connects when a publish url is set and reports the connection states,
 * stopStreaming reports SHUTDOWN. While streaming, the frames given to inputVideoFrame and
 * inputAudioFrame are taken by the encoder and counted in the StreamStatus it reports.
 */
public class MediaStreamingManager {
    /**
     * These limits are fixed here, unlike the SDK, which takes the exposure and zoom ranges from
     * the opened camera.
     */
    private static final int MIN_EXPOSURE = -3;
    private static final int MAX_EXPOSURE = 3;
    private static final int MAX_ZOOM = 10;

    private CameraStreamingSetting cameraSetting;
    private StreamingProfile profile;

    private StreamingStateChangedListener stateListener;
    private StreamStatusCallback statusCallback;

    private boolean prepared;
    private boolean resumed;
    private boolean recording;
    private volatile boolean streaming;
    private boolean lightOn;
    private boolean pictureStreaming;
    private String pictureFile;
    private int pictureResourceId;
    private int zoom;
    private final AudioMixer audioMixer = new AudioMixer();
    private StreamingProfile.StreamStatus status = new StreamingProfile.StreamStatus();

    public MediaStreamingManager(Context context, GLSurfaceView preview, AVCodecType encodingType) {
    }

    public MediaStreamingManager(Context context, AspectFrameLayout afl, GLSurfaceView preview, AVCodecType encodingType) {
        this(context, preview, encodingType);
    }

    public MediaStreamingManager(Context context, AVCodecType encodingType) {
        this(context, null, encodingType);
    }

    public boolean prepare(CameraStreamingSetting camera, MicrophoneStreamingSetting microphone, WatermarkSetting watermark, StreamingProfile profile) {
        cameraSetting = camera;
        this.profile = profile;
        prepared = true;
        return true;
    }

    public void setStreamingProfile(StreamingProfile profile) {
        this.profile = profile;
    }

    /** Opens the camera (a video manager) and reports READY; false before prepare. */
    public boolean resume() {
        if (!prepared) {
            return false;
        }
        resumed = true;
        // READY is reported at once on the caller's thread, and no camera or microphone is opened
        // here.
        notifyState(StreamingState.READY, null);
        return true;
    }

    public void pause() {
        resumed = false;
        lightOn = false;
        stopStreaming();
    }

    public void destroy() {
        pause();
        stopMicrophoneRecording();
        prepared = false;
    }

    public boolean startMicrophoneRecording() {
        recording = prepared;
        return recording;
    }

    public void stopMicrophoneRecording() {
        recording = false;
    }

    /** Connects to the profile's publish url; without one it reports INVALID_STREAMING_URL. */
    public boolean startStreaming() {
        if (streaming) {
            return true;
        }
        if (!prepared || profile == null || profile.getPublishUrl() == null) {
            notifyState(StreamingState.INVALID_STREAMING_URL, null);
            return false;
        }
        // The four connection states are reported at once on the caller's thread and no network
        // connection is made, unlike the SDK, which reports them as the RTMP connection proceeds.
        notifyState(StreamingState.PREPARING, null);
        notifyState(StreamingState.CONNECTING, null);
        notifyState(StreamingState.CONNECTED, null);
        status = new StreamingProfile.StreamStatus();
        streaming = true;
        notifyState(StreamingState.STREAMING, null);
        return true;
    }

    public boolean stopStreaming() {
        if (!streaming) {
            return false;
        }
        streaming = false;
        notifyState(StreamingState.SHUTDOWN, null);
        return true;
    }

    public void inputVideoFrame(byte[] data, int width, int height, int rotation, boolean mirror, int format, long tsInNanoTime) {
        if (streaming && !pictureStreaming) {
            // The frame is only counted here, not encoded or sent, so totalBytes is the size of
            // the raw input.
            status.videoFrames++;
            status.totalBytes += data.length;
            status.lastVideoWidth = width;
            status.lastVideoHeight = height;
            notifyStatus();
        }
    }

    public void inputAudioFrame(byte[] data, long tsInNanoTime, boolean isEof) {
        takeAudio(data.length);
    }

    public void inputAudioFrame(ByteBuffer buffer, int size, long tsInNanoTime, boolean isEof) {
        takeAudio(size);
    }

    private void takeAudio(int size) {
        if (streaming) {
            status.audioFrames++;
            status.totalBytes += size;
            notifyStatus();
        }
    }

    private void notifyStatus() {
        if (statusCallback != null) {
            statusCallback.notifyStreamStatusChanged(status);
        }
    }

    private void notifyState(StreamingState state, Object extra) {
        if (stateListener != null) {
            stateListener.onStateChanged(state, extra);
        }
    }

    /**
     * Ignored in this stub; the SDK mutes the audio it sends.
     */
    public void mute(boolean mute) {
    }

    /** Switches the open camera; false for a pure audio manager or a closed camera. */
    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID id) {
        if (cameraSetting == null || !resumed) {
            return false;
        }
        cameraSetting.setCameraFacingId(id);
        lightOn = false;
        notifyState(StreamingState.CAMERA_SWITCHED, null);
        return true;
    }

    public boolean turnLightOn() {
        lightOn = cameraSetting != null && resumed;
        return lightOn;
    }

    public boolean turnLightOff() {
        boolean wasOn = lightOn;
        lightOn = false;
        return wasOn;
    }

    /**
     * Ignored in this stub, since there is no camera to adjust.
     */
    public void setExposureCompensation(int ev) {
    }

    public int getMinExposureCompensation() {
        return MIN_EXPOSURE;
    }

    public int getMaxExposureCompensation() {
        return MAX_EXPOSURE;
    }

    public void setZoomValue(int value) {
        zoom = Math.max(0, Math.min(MAX_ZOOM, value));
    }

    public int getZoom() {
        return zoom;
    }

    public int getMaxZoom() {
        return MAX_ZOOM;
    }

    public boolean isZoomSupported() {
        return cameraSetting != null;
    }

    public boolean setPreviewMirror(boolean mirror) {
        return cameraSetting != null;
    }

    public void setTextureRotation(int rotation) {
    }

    public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
        if (cameraSetting != null) {
            cameraSetting.setVideoFilter(type);
        }
    }

    public void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
        if (cameraSetting != null) {
            cameraSetting.setFaceBeautySetting(setting);
        }
    }

    public void updateWatermarkSetting(WatermarkSetting setting) {
    }

    public void setNativeLoggingEnabled(boolean enabled) {
    }

    public void notifyActivityOrientationChanged() {
    }

    public void doSingleTapUp(int x, int y) {
    }

    public void setFocusAreaIndicator(ViewGroup parent, View indicator) {
    }

    public void setPictureStreamingResourceId(int resourceId) {
        pictureResourceId = resourceId;
    }

    public void setPictureStreamingFilePath(String filePath) {
        pictureFile = filePath;
    }

    /** Streams the set picture instead of the camera, or back; false without a picture. */
    public boolean togglePictureStreaming() {
        if (pictureFile == null && pictureResourceId == 0) {
            return false;
        }
        pictureStreaming = !pictureStreaming;
        return true;
    }

    public boolean isPictureStreaming() {
        return pictureStreaming;
    }

    public boolean adjustVideoBitrate(int bitrate) {
        return streaming && bitrate > 0;
    }

    /** Plays the microphone back to the speaker while recording. */
    public boolean startPlayback() {
        return recording;
    }

    public void stopPlayback() {
    }

    public AudioMixer getAudioMixer() {
        return audioMixer;
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
        stateListener = listener;
    }

    /**
     * The listener is dropped, so preview size, fps and restart callbacks never arrive, unlike the
     * SDK.
     */
    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
        statusCallback = callback;
    }

    public void setStreamingPreviewCallback(StreamingPreviewCallback callback) {
    }

    public void setAudioSourceCallback(AudioSourceCallback callback) {
    }

    public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
    }
}
