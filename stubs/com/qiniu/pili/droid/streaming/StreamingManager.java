/*
 * Stand-in for the push-streaming SDK's frame-input manager (com.qiniu.pili.droid.streaming):
 * the caller feeds YUV video and PCM audio frames, which the SDK encodes and sends over RTMP. It
 * is the device part of MediaStreamingManager without camera and microphone, so it keeps the same
 * state: prepare keeps the profile, resume reports READY, startStreaming reports the connection
 * states, and frames are taken only while streaming.
 */
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingManager extends MediaStreamingManager {
    public StreamingManager(Context context, AVCodecType encodingType) {
        super(context, encodingType);
    }

    public boolean prepare(StreamingProfile profile) {
        return prepare(null, null, null, profile);
    }
}
