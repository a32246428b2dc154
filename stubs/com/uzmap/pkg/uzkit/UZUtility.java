/*
 * Stand-in for the hybrid-app host's helpers (com.uzmap.pkg.uzkit.UZUtility): CSS sizes from
 * the scripts and dip-to-pixel conversion by the display density.
 */
package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.view.ViewGroup;

public class UZUtility {

    /** "auto" fills the parent (MATCH_PARENT); "120" and "120px" are 120 pixels. */
    public static int parseCssPixel(String css) {
        if ("auto".equals(css)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return Integer.parseInt(css.endsWith("px") ? css.substring(0, css.length() - 2) : css);
    }

    public static int dipToPix(int dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
