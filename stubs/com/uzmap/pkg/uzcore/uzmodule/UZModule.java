/*
 * Stand-in for the hybrid-app host's module base class (com.uzmap.pkg.uzcore.uzmodule.UZModule).
 * A module belongs to one web view; the host calls its jsmethod_<name>(UZModuleContext) methods
 * for the scripts. Views a module inserts go into the web view's window, above the page; the
 * stand-in host has that one window and page, whatever fixedOn and fixed ask for.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected Context mContext;
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        mContext = webView.getContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void insertViewToCurWindow(View view, ViewGroup.LayoutParams params, String fixedOn, boolean fixed) {
        ((ViewGroup) webView.getParent()).addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** The host calls this when the module's window closes; the stand-in never closes it. */
    protected void onClean() {
    }
}
