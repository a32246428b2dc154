/*
 * Stand-in for the hybrid-app host's web view (com.uzmap.pkg.uzcore.UZWebView). The host shows
 * the app's script page in it, filling the activity's window; modules put their own views into
 * that window beside it.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class UZWebView extends WebView {

    public UZWebView(Activity activity) {
        super(activity);
        UZResourcesIDFinder.context = activity.getApplicationContext();
        RelativeLayout window = new RelativeLayout(activity);
        window.addView(this, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        activity.setContentView(window);
    }
}
