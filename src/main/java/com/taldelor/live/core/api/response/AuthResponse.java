/*
 * Reads an AuthToken from the "data" object; ConfigResponse calls parseData only when the code is
 * 200.
 */
package com.taldelor.live.core.api.response;

import com.taldelor.live.core.model.AuthToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResponse extends ConfigResponse<AuthToken> {
    @Override
    protected AuthToken parseData(JSONObject json) throws JSONException {
        return new AuthToken(json.getJSONObject("data"));
    }
}
