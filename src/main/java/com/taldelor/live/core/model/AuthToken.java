package com.taldelor.live.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app or room token: {"access_token", "expires_in" (seconds), "user_status", "system_time"}.
 */
public class AuthToken {
    private String accessToken;
    // local time in millis when the token expires
    private long expireTime;
    private int userStatus;
    // server time in millis when the token was issued
    private long systemTime;

    /**
     * An empty token has a null access token and expireTime 0, so isExpired is always true.
     */
    public AuthToken() {
    }

    public AuthToken(JSONObject json) throws JSONException {
        accessToken = json.getString("access_token");
        // Expiry counts from local receipt time, e.g. expires_in 7200 gives now + 7,200,000 ms.
        expireTime = System.currentTimeMillis() + json.getLong("expires_in") * 1000;
        userStatus = json.getInt("user_status");
        systemTime = json.getLong("system_time");
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public boolean isExpired() {
        // Also true at the exact moment of expiry.
        return System.currentTimeMillis() >= expireTime;
    }

    @Override
    public String toString() {
        return "token=" + accessToken + " userStatus=" + userStatus + " systemTime=" + systemTime;
    }
}
