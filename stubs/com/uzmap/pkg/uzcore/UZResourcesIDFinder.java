/*
 * Stand-in for the hybrid-app host's resource finder (com.uzmap.pkg.uzcore.UZResourcesIDFinder).
 * Modules are built apart from the app, so they look their resources up by name in the app's
 * resources. The host's web view gives the finder the app's context.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {

    static Context context;

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResDrawableID(String name) {
        return find(name, "drawable");
    }

    private static int find(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
