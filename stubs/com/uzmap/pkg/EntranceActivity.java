/*
 * Stand-in for the hybrid-app host's main activity (com.uzmap.pkg.EntranceActivity), the one
 * that opens the app's start page. Modules only start it by class; the stand-in shows nothing.
 */
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
