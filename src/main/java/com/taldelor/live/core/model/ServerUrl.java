/*
 * A Url read from a ServerUrlResponse's data; it adds nothing to Url.
 */
package com.taldelor.live.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUrl extends Url {
    public ServerUrl(JSONObject json) throws JSONException {
        super(json);
    }
}
