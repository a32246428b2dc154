/*
 * Pairs an RTCSurfaceView with an optional parent view, registers the surface with VideoRenderer
 * under a user id, and records where that user's video sits in the mix, either as pixels or as
 * fractions. The constructor initializes the surface with a new EGL context. attachRender returns
 * the render index that releaseRender and removeRender later delete. Setting either overlay
 * rectangle clears the other one and notifies the overlay listener.
 */
package com.qiniu.pili.droid.rtcstreaming;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.qiniu.pili.droid.rtcstreaming.util.Logger;
import com.alvivan.voiceengine.VideoRenderer;
import com.alvivan.voiceengine.video.EglBase;

public class RTCVideoWindow {
    private String renderId;
    private View parentView;
    private RTCSurfaceView surfaceView;
    private VideoRenderer renderer;
    /**
     * -1 means no render is attached.
     */
    private int renderIndex = -1;
    private Rect absoluteRect;
    private RectF relativeRect;
    private OverlayRectListener overlayListener;

    public interface OverlayRectListener {
        void onOverlayRectChanged(RTCVideoWindow videoWindow);
    }

    /**
     * Does nothing when no render is attached, and keeps renderId, unlike removeRender.
     */
    public void releaseRender() {
        if (renderIndex >= 0) {
            VideoRenderer.deleteRender(renderIndex);
            renderIndex = -1;
        }
    }

    public RTCVideoWindow(RTCSurfaceView surfaceView) {
        this(null, surfaceView);
    }

    public RTCVideoWindow(View parentView, RTCSurfaceView surfaceView) {
        this.parentView = parentView;
        this.surfaceView = surfaceView;
        renderer = VideoRenderer.getInstance();
        VideoRenderer.init();
        try {
            // Errors are logged and rethrown, so construction fails.
            this.surfaceView.init(EglBase.create().getEglBaseContext(), null);
        } catch (Exception e) {
            Logger.windowLogger.log("RTCVideoWindow: " + e.getMessage());
            throw e;
        }

        // New windows default to media-overlay layering.
        this.surfaceView.setZOrderMediaOverlay(true);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (surfaceView != null) {
            surfaceView.setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        if (surfaceView != null) {
            surfaceView.setZOrderOnTop(onTop);
        }
    }

    public void setOverlayListener(OverlayRectListener listener) {
        overlayListener = listener;
    }

    public void setAbsoluteMixOverlayRect(int x, int y, int width, int height) {
        // Zero sizes are accepted. For example, (10, 20, 100, 50) gives a Rect with corners 10,20
        // and 110,70.
        if (x < 0 || y < 0 || width < 0 || height < 0) {
            throw new IllegalArgumentException("the param must > 0 !");
        }

        relativeRect = null;
        absoluteRect = new Rect(x, y, x + width, y + height);

        Logger.windowLogger.info("RTCVideoWindow", "setAbsolutetMixOverlayRect "
                + absoluteRect.left + "," + absoluteRect.top + "," + absoluteRect.width() + "," + absoluteRect.height());

        if (overlayListener != null) {
            overlayListener.onOverlayRectChanged(this);
        }
    }

    public void setRelativeMixOverlayRect(float x, float y, float width, float height) {
        // Each value is checked on its own, not summed. For example, (0.5, 0.5, 0.25, 0.25) gives
        // right and bottom edges of 0.75.
        if (x < 0f || x > 1f || y < 0f || y > 1f || width < 0f || width > 1f || height < 0f || height > 1f) {
            throw new IllegalArgumentException("the param must between 0.0 ~ 1.0 !");
        }

        absoluteRect = null;
        relativeRect = new RectF(x, y, x + width, y + height);

        Logger.windowLogger.info("RTCVideoWindow", "setRelativeMixOverlayRect "
                + relativeRect.left + "," + relativeRect.top + "," + relativeRect.width() + "," + relativeRect.height());

        if (overlayListener != null) {
            overlayListener.onOverlayRectChanged(this);
        }
    }

    public View getParentView() {
        return parentView;
    }

    public RTCSurfaceView getRTCSurfaceView() {
        return surfaceView;
    }

    public void setVisibility(int visibility) {
        if (parentView != null) {
            parentView.setVisibility(visibility);
        }
        surfaceView.setVisibility(visibility);
    }

    public Rect getAbsoluteMixOverlayRect() {
        return absoluteRect;
    }

    public RectF getRelativeMixOverlayRect() {
        return relativeRect;
    }

    public int attachRender(String userId) {
        renderId = userId;
        renderIndex = VideoRenderer.addRender(userId, surfaceView);
        return renderIndex;
    }

    public void removeRender() {
        // Besides deleting the render, clears both the index and the user id.
        VideoRenderer.deleteRender(renderIndex);
        renderIndex = -1;
        renderId = null;
    }

    public String getRenderId() {
        return renderId;
    }
}
