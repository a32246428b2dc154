/*
 * Stand-in for the push-streaming SDK (com.qiniu.pili.droid.streaming): camera, microphone,
 * encoder and RTMP sender are a device, so this plain stand-in only keeps state. Members are the
 * ones the RTC SDK and the qiniuLive plug-in call.
 */
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
    SW_AUDIO_CODEC,
    HW_AUDIO_CODEC,
    SW_VIDEO_WITH_SW_AUDIO_CODEC,
    HW_VIDEO_WITH_HW_AUDIO_CODEC,
    HW_VIDEO_SURFACE_AS_INPUT_WITH_HW_AUDIO_CODEC,
    HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC
}
