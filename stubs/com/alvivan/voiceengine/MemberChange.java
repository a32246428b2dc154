/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

/** One member joining or leaving a channel. */
public class MemberChange {
    public String userID;
    public boolean isJoin;

    public MemberChange(String userID, boolean isJoin) {
        this.userID = userID;
        this.isJoin = isJoin;
    }
}
