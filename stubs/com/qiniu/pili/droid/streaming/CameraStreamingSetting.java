/*
 * Stand-in for the push-streaming SDK (com.qiniu.pili.droid.streaming): camera, microphone,
 * encoder and RTMP sender are a device, so this plain stand-in only keeps state. Members are the
 * ones the RTC SDK and the qiniuLive plug-in call.
 */
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

public class CameraStreamingSetting {
    public static final String FOCUS_MODE_CONTINUOUS_PICTURE = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;

    public enum CAMERA_FACING_ID {
        CAMERA_FACING_BACK,
        CAMERA_FACING_FRONT,
        CAMERA_FACING_3RD
    }

    public enum PREVIEW_SIZE_LEVEL {
        SMALL,
        MEDIUM,
        LARGE
    }

    public enum PREVIEW_SIZE_RATIO {
        RATIO_4_3,
        RATIO_16_9
    }

    public enum VIDEO_FILTER_TYPE {
        VIDEO_FILTER_BEAUTY
    }

    public static class FaceBeautySetting {
        public FaceBeautySetting(float beautyLevel, float redden, float whiten) {
        }
    }

    private CAMERA_FACING_ID facingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
    private PREVIEW_SIZE_RATIO prvSizeRatio = PREVIEW_SIZE_RATIO.RATIO_16_9;
    private boolean frontCameraMirror;

    /** A facing exists when the device has a camera facing that way; the 3rd is a third camera. */
    public static boolean hasCameraFacing(CAMERA_FACING_ID id) {
        int count = Camera.getNumberOfCameras();
        if (id == CAMERA_FACING_ID.CAMERA_FACING_3RD) {
            return count > 2;
        }
        int facing = id == CAMERA_FACING_ID.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public CameraStreamingSetting setCameraFacingId(CAMERA_FACING_ID id) {
        facingId = id;
        return this;
    }

    public CAMERA_FACING_ID getCameraFacingId() {
        return facingId;
    }

    /**
     * This setter and the focus, size-level, beauty, filter and frame-only setters below keep
     * nothing and only return this, so unlike the SDK's setters none of them changes the camera;
     * only facing and preview ratio are stored.
     */
    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setRecordingHint(boolean hint) {
        return this;
    }

    public CameraStreamingSetting setResetTouchFocusDelayInMs(int delay) {
        return this;
    }

    public CameraStreamingSetting setFocusMode(String mode) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        prvSizeRatio = ratio;
        return this;
    }

    public PREVIEW_SIZE_RATIO getPrvSizeRatio() {
        return prvSizeRatio;
    }

    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) {
        return this;
    }

    public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) {
        return this;
    }

    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE filter) {
        return this;
    }

    public boolean isFrontCameraMirror() {
        return frontCameraMirror;
    }

    public CameraStreamingSetting setCaptureCameraFrameOnly(boolean only) {
        return this;
    }

    /** The camera hands out NV21 preview frames. */
    public int getStreamingPreviewCallbackFormat() {
        return PLFourCC.FOURCC_NV21;
    }
}
