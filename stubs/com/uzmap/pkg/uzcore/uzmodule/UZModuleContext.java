/*
 * Stand-in for the hybrid-app host's script call (com.uzmap.pkg.uzcore.uzmodule.UZModuleContext):
 * the JSON parameters a script passed to a module method, and the script's callback that
 * success hands results to. success(ret, true) is the last result: the host then drops the
 * callback, so later results are not delivered.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.Consumer;

public class UZModuleContext {

    private final JSONObject params;
    private Consumer<JSONObject> scriptCallback;

    public UZModuleContext(JSONObject params, Consumer<JSONObject> scriptCallback) {
        this.params = params;
        this.scriptCallback = scriptCallback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public String optString(String name, String fallback) {
        return params.optString(name, fallback);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return params.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return params.optJSONArray(name);
    }

    public synchronized void success(JSONObject ret, boolean delete) {
        if (scriptCallback != null) {
            scriptCallback.accept(ret);
        }
        if (delete) {
            scriptCallback = null;
        }
    }
}
