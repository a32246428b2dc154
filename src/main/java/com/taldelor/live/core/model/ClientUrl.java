/*
 * A Url read from a ClientUrlResponse's data; it adds nothing to Url.
 */
package com.taldelor.live.core.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientUrl extends Url {
    public ClientUrl(JSONObject json) throws JSONException {
        super(json);
    }
}
