package com.dorrobex.qiniuLive.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * A floating window over the app, added through the WindowManager. It shows one view at the given
 * place and size; a tap on it reports onWindowClick. Its close icon, added once playback is
 * ready, removes the window and reports onWindowClose.
 */
public class FloatWindow {

    /** True from addView until the window is removed. */
    public boolean isShow = false;
    private Context mContext;
    private WindowManager mWindowManager;
    private FrameLayout mWindowView;
    private OnWindowEventListener mListener;

    public interface OnWindowEventListener {
        void onWindowClick();

        void onWindowClose();
    }

    public FloatWindow(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setOnWindowEventListener(OnWindowEventListener listener) {
        mListener = listener;
    }

    /**
     * x, y, w and h are pixels from the top left of the app's window. The window takes no focus,
     * so keys and touches outside it still reach the app.
     */
    public void addView(View view, int x, int y, int w, int h) {
        // Each call builds a new frame and keeps only it, so removeWindow removes the latest
        // window.
        mWindowView = new FrameLayout(mContext);
        mWindowView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onWindowClick();
                }
            }
        });
        // The window is laid out at exactly w by h pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(w, h,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // TOP | LEFT gravity makes x and y offsets from the top left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        mWindowManager.addView(mWindowView, params);
        isShow = true;
    }

    /** A 24 dip close icon in the window's top right corner. */
    public void addCloseIcon() {
        // Needs addView first: the icon goes into mWindowView, which is null until then.
        ImageView closeIcon = new ImageView(mContext);
        closeIcon.setImageResource(UZResourcesIDFinder.getResDrawableID("qiniu_float_close"));
        int size = UZUtility.dipToPix(24);
        mWindowView.addView(closeIcon, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is gone and isShow false before the listener hears onWindowClose.
                removeWindow();
                if (mListener != null) {
                    mListener.onWindowClose();
                }
            }
        });
    }

    public void removeWindow() {
        // Only for a window currently added: removing it a second time makes WindowManager throw.
        mWindowManager.removeView(mWindowView);
        isShow = false;
    }
}
