package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvivan.voiceengine.video.EglBase;

/** The surface a remote user's video is rendered into; RTCVideoWindow inits it once. */
public class RTCSurfaceView extends SurfaceView {
    /**
     * Built with a context only; the engine's EGL context and surface callbacks come through init.
     */
    public RTCSurfaceView(Context context) {
        super(context);
    }

    /** Takes the engine's EGL context; the engine's renderer needs nothing kept from it here. */
    public void init(EglBase.Context sharedContext, SurfaceHolder.Callback events) {
    }
}
