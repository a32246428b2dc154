package com.taldelor.live.core.socketIO.packet;

import android.util.Base64;

import com.taldelor.live.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A packet to the socket server, sent as Base64 of JSON {"type", "index", "data"}; the server's
 * ack carries the same index.
 */
public class BaseSocketReq<T extends BaseSocketACK> {
    private String type;
    /**
     * 0 until setIndex; set it before encodePacket so the ack can be matched.
     */
    private int index;
    private JSONObject data;

    public BaseSocketReq(String type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String encodePacket() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("index", index);
            json.put("data", data);
        } catch (JSONException e) {
            // Rethrown unchecked, so encodePacket declares no exception.
            throw new IllegalStateException(e);
        }
        // NO_WRAP keeps the whole packet on one line with no newlines.
        return Base64.encodeToString(StringUtil.getBytes(json.toString()), Base64.NO_WRAP);
    }

    /**
     * Reads the ack's data object; subclasses with their own ack type override it.
     */
    @SuppressWarnings("unchecked")
    public T decodeACK(JSONObject data) {
        // Unchecked cast: a subclass with a narrower T must override this, or callers get a
        // ClassCastException.
        return (T) new BaseSocketACK(data);
    }
}
