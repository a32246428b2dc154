/*
 * Wraps the ack's JSON and reads code and index leniently.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * The server's answer to a packet: {"code", "index", "type", ...}.
 */
public class BaseSocketACK {
    private JSONObject data;

    public BaseSocketACK(JSONObject data) {
        this.data = data;
    }

    public int getCode() {
        // optInt gives 0 when "code" is missing or is not a number.
        return data.optInt("code");
    }

    public int getIndex() {
        // A missing index also reads as 0.
        return data.optInt("index");
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
