package com.taldelor.live.core.api.response;

import com.taldelor.live.core.api.base.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server answers {"code": ..., "data": ...}; data is read only with code 200.
 */
public class ConfigResponse<D> extends ApiResponse<D> {

    /**
     * A null body (no answer) leaves the code at 0; a body that is not such JSON throws.
     */
    public void setBody(String body) throws JSONException {
        if (body != null) {
            JSONObject json = new JSONObject(body);
            // A body without "code" throws JSONException.
            code = json.getInt("code");
            if (code == 200) {
                // For any other code, data stays null.
                data = parseData(json);
            }
        }
    }

    protected D parseData(JSONObject json) throws JSONException {
        // The default reads no data, for answers that carry only a code.
        return null;
    }
}
