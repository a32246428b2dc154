/*
 * Reads a ClientUrl from the "data" object when the code is 200; a missing object throws
 * JSONException.
 */
package com.taldelor.live.core.api.response;

import com.taldelor.live.core.model.ClientUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientUrlResponse extends ConfigResponse<ClientUrl> {
    @Override
    protected ClientUrl parseData(JSONObject json) throws JSONException {
        return new ClientUrl(json.getJSONObject("data"));
    }
}
