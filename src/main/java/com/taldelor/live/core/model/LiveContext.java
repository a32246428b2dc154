/*
 * Read from the GetLiveContext data object. The four getters expose live status, push state,
 * recording end and play records, and toString shows every field.
 */
package com.taldelor.live.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The room's state as the server keeps it.
 */
public class LiveContext {
    private String roomId;
    private String liveStatus;
    // how the last live ended, null while none has
    private String stopType;
    private int pushState;
    private long recordingStartTime;
    private long recordingEndTime;
    private int playRecords;

    public LiveContext(JSONObject json) throws JSONException {
        // Every key except stop_type is required: a missing one makes the getter throw
        // JSONException, which fails the whole LiveContextResponse parse.
        roomId = json.getString("roomid");
        liveStatus = json.getString("live_status");
        // optString with a null fallback leaves stopType null when the key is absent.
        stopType = json.optString("stop_type", null);
        pushState = json.getInt("push_state");
        recordingStartTime = json.getLong("recording_start");
        recordingEndTime = json.getLong("recording_end");
        playRecords = json.getInt("play_records");
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public int getPushState() {
        return pushState;
    }

    public long getRecordingEndTime() {
        return recordingEndTime;
    }

    public int getPlayRecords() {
        return playRecords;
    }

    @Override
    public String toString() {
        // The recording shows as start-end, for example "recording=100-200".
        return "room=" + roomId + " liveStatus=" + liveStatus + " stopType=" + stopType
                + " pushState=" + pushState
                + " recording=" + recordingStartTime + "-" + recordingEndTime
                + " playRecords=" + playRecords;
    }
}
