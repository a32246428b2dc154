/*
 * Reads the ServerUrl for ServerUrlRequest from the "data" object of a 200 answer; its one "url"
 * key is required.
 */
package com.taldelor.live.core.api.response;

import com.taldelor.live.core.model.ServerUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUrlResponse extends ConfigResponse<ServerUrl> {
    @Override
    protected ServerUrl parseData(JSONObject json) throws JSONException {
        return new ServerUrl(json.getJSONObject("data"));
    }
}
