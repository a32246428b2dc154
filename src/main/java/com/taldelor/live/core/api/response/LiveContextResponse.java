/*
 * Reads a LiveContext from the "data" object of a 200 answer; any missing required key throws
 * JSONException.
 */
package com.taldelor.live.core.api.response;

import com.taldelor.live.core.model.LiveContext;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveContextResponse extends ConfigResponse<LiveContext> {
    @Override
    protected LiveContext parseData(JSONObject json) throws JSONException {
        return new LiveContext(json.getJSONObject("data"));
    }
}
