/*
 * Marks a socket notification whose "type" is "forceLogout"; PacketFactory picks this class for it
 * and hands the JSON to the base class.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

/**
 * The user logged in elsewhere.
 */
public class ForceLogoutNotify extends BaseSocketNotify {
    public static final String TYPE = "forceLogout";

    public ForceLogoutNotify(JSONObject data) {
        super(data);
    }
}
