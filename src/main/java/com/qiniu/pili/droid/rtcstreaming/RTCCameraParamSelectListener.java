/*
 * Lets the app pick one camera preview size from the offered list.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.hardware.Camera;

import java.util.List;

public interface RTCCameraParamSelectListener {
    Camera.Size onPreviewSizeSelected(List<Camera.Size> sizes);
}
