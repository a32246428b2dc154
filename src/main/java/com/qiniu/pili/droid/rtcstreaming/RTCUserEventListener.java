/*
 * Callbacks for a remote user joining or leaving the conference, given that user's id.
 */
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCUserEventListener {
    void onUserJoinConference(String remoteUserId);

    void onUserLeaveConference(String remoteUserId);
}
