/*
 * Stand-in for the native RTC engine (com.alvivan.voiceengine, libpldroid_rtc_streaming.so): a
 * plain Java engine, no native library is loaded. Members are the ones the RTC SDK and
 * CameraMgr call.
 */
package com.alvivan.voiceengine;

public interface AlviVanCallBackInterface {
    void onEvent(int eventType, int iErrorCode, String roomID, Object param);

    void onRequestRestAPI(int requestID, int iErrorCode, String strQuery, String strResult);

    void onMemberChange(String channelId, MemberChange[] memberChange, boolean bUpdate);

    void onBroadcast(int type, String channelId, String firstParam, String secondParam, String content);

    void onAVStatistic(int type, String userId, int value);
}
