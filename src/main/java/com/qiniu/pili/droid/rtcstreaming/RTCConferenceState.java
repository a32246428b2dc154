package com.qiniu.pili.droid.rtcstreaming;

/**
 * States reported to {@link RTCConferenceStateChangedListener}: capture readiness and failures,
 * reconnection, publishing results and a kick by the host.
 */
public enum RTCConferenceState {
    READY,
    OPEN_CAMERA_FAIL,
    AUDIO_RECORDING_FAIL,
    RECONNECTING,
    RECONNECTED,
    RECONNECT_FAIL,
    VIDEO_PUBLISH_SUCCESS,
    VIDEO_PUBLISH_FAILED,
    AUDIO_PUBLISH_SUCCESS,
    AUDIO_PUBLISH_FAILED,
    USER_KICKOUT_BY_HOST
}
