package com.qiniu.pili.droid.rtcstreaming;

/** Set on the conference engine, which keeps it; no subscription event is reported through it yet. */
public interface RTCMediaSubscribeCallback {
}
