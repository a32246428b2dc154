package com.dorrobex.qiniuLive.streaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The camera preview that qiniu_streaming_layout holds. The streaming SDK renders the camera into
 * this GLSurfaceView, and the RTC SDK swaps it with a remote window's surface on switchView.
 */
public class CameraPreviewFrameView extends GLSurfaceView {

    /**
     * The (Context, AttributeSet) constructor lets the layout inflate this view from XML.
     */
    public CameraPreviewFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
