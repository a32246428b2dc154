/*
 * Stand-in for the push-streaming SDK (com.qiniu.pili.droid.streaming): camera, microphone,
 * encoder and RTMP sender are a device, so this plain stand-in only keeps state. Members are the
 * ones the RTC SDK and the qiniuLive plug-in call.
 */
package com.qiniu.pili.droid.streaming.av.common;

/** Pixel formats as FourCC codes. */
public final class PLFourCC {
    public static final int FOURCC_I420 = 0x30323449; // 'I' '4' '2' '0'
    public static final int FOURCC_NV21 = 0x3132564E; // 'N' 'V' '2' '1'

    private PLFourCC() {
    }
}
