/*
 * Turns a decoded JSON notification into its packet class. A "forceLogout" type yields
 * ForceLogoutNotify. Any other type, or a missing one, yields a plain BaseSocketNotify, because
 * optString returns a non-null default.
 */
package com.taldelor.live.core.socketIO.packet;

import org.json.JSONObject;

public class PacketFactory {

    /**
     * The notify's "type" decides its class.
     */
    public static BaseSocketNotify decodeNotifyPacket(JSONObject json) {
        if (ForceLogoutNotify.TYPE.equals(json.optString("type"))) {
            return new ForceLogoutNotify(json);
        }
        return new BaseSocketNotify(json);
    }
}
