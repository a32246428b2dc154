/*
 * Stand-in for the Android support library's ContextCompat (android.support.v4.content), which is
 * not served any more: hands the permission check on to the framework's own Context.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
