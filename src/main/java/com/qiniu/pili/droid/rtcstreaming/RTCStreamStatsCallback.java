/*
 * Receives one stream statistic per call, as a user id, type code and int value.
 */
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCStreamStatsCallback {
    void onStreamStatsChanged(String userId, int statsType, int value);
}
