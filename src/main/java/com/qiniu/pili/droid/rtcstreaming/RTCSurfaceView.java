package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvivan.voiceengine.video.EglBase;

/**
 * The surface a remote user's video is rendered into. It shares the engine's EGL context, given
 * once through init.
 */
public class RTCSurfaceView extends SurfaceView {
    private EglBase.Context eglContext;

    public RTCSurfaceView(Context context) {
        super(context);
    }

    public RTCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Binds the view to the engine's EGL context; events, when given, hear of the surface. */
    public void init(EglBase.Context sharedContext, SurfaceHolder.Callback events) {
        if (eglContext != null) {
            throw new IllegalStateException("RTCSurfaceView already initialized");
        }
        eglContext = sharedContext;
        if (events != null) {
            getHolder().addCallback(events);
        }
    }
}
