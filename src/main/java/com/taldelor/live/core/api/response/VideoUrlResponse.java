/*
 * Reads a VideoQualityUrl from "data" of a 200 answer; either the single url or the quality map
 * may be absent.
 */
package com.taldelor.live.core.api.response;

import com.taldelor.live.core.model.VideoQualityUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUrlResponse extends ConfigResponse<VideoQualityUrl> {
    @Override
    protected VideoQualityUrl parseData(JSONObject json) throws JSONException {
        return new VideoQualityUrl(json.getJSONObject("data"));
    }
}
