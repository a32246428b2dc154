/*
 * Wraps the JSON of a packet the server sends; only its type is read out.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * A packet the server sends unasked: {"type", ...}.
 */
public class BaseSocketNotify {
    private JSONObject data;

    public BaseSocketNotify(JSONObject data) {
        this.data = data;
    }

    public String getType() {
        // optString gives "" when "type" is absent.
        return data.optString("type");
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
