package com.qiniu.pili.droid.rtcstreaming;

/** The audio channels that can be muted: the microphone, the speaker and the mixed audio. */
public enum RTCAudioSource {
    MIC,
    SPEAKER,
    MIXAUDIO
}
