/*
 * Here "data" is read as a string itself, not as an object holding a url.
 */
package com.taldelor.live.core.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data: the api url.
 */
public class GetRouteConfigResponse extends ConfigResponse<String> {
    @Override
    protected String parseData(JSONObject json) throws JSONException {
        return json.getString("data");
    }
}
