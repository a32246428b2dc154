/*
 * Base of ClientUrl and ServerUrl.
 */
package com.taldelor.live.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer that carries one "url".
 */
public class Url {
    private String url;

    public Url(JSONObject json) throws JSONException {
        // The key is required: without it getString throws and the whole response fails to parse.
        url = json.getString("url");
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "url=" + url;
    }
}
