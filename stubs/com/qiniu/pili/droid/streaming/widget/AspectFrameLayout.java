/*
 * Stand-in for the push-streaming SDK (com.qiniu.pili.droid.streaming): camera, microphone,
 * encoder and RTMP sender are a device, so this plain stand-in only keeps state. Members are the
 * ones the RTC SDK and the qiniuLive plug-in call.
 */
package com.qiniu.pili.droid.streaming.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layout that keeps the preview's aspect ratio. */
public class AspectFrameLayout extends FrameLayout {
    /**
     * Lays out as a plain FrameLayout.
     */
    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
