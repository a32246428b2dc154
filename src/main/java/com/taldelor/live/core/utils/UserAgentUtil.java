/*
 * Builds a fixed user-agent string once, when the class loads, from the Android release name and
 * the device model.
 */
package com.taldelor.live.core.utils;

import android.os.Build;

public class UserAgentUtil {
    public static final String USER_AGENT = "TaldelorLiveCore (Android " + Build.VERSION.RELEASE
            + "; " + Build.MODEL + ")";
}
