/*
 * Stand-in for the Android support library's ActivityCompat (android.support.v4.app), which is
 * not served any more: hands the permission request on to the framework's own Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // No pre-API-23 path, unlike the support library's version.
        activity.requestPermissions(permissions, requestCode);
    }
}
