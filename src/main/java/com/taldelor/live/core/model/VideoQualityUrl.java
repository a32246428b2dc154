/*
 * Parsed from the GetVideoUrl data, where either part may be missing. A caller therefore checks
 * getUrl for null and getUrls for empty.
 */
package com.taldelor.live.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One play url ("url"), or one per quality ("urls": {quality: url}), as requested.
 */
public class VideoQualityUrl {
    private String url;
    /**
     * LinkedHashMap keeps the qualities in the order keys() returns them. The map starts empty and
     * stays empty when there is no "urls".
     */
    private Map<String, String> urls = new LinkedHashMap<>();

    public VideoQualityUrl(JSONObject json) throws JSONException {
        // Null, not an exception, when the answer has no single url.
        url = json.optString("url", null);
        JSONObject qualities = json.optJSONObject("urls");
        if (qualities != null) {
            for (Iterator<String> it = qualities.keys(); it.hasNext(); ) {
                String quality = it.next();
                urls.put(quality, qualities.getString(quality));
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getUrls() {
        return urls;
    }

    @Override
    public String toString() {
        // For example, {"urls": {"hd": "a"}} prints "urls={hd=a}".
        return url != null ? "url=" + url : "urls=" + urls;
    }
}
