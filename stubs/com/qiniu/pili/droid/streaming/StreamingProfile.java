/*
 * Stand-in for the push-streaming SDK (com.qiniu.pili.droid.streaming): camera, microphone,
 * encoder and RTMP sender are a device, so this plain stand-in only keeps state. Members are the
 * ones the RTC SDK and the qiniuLive plug-in call.
 */
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    public static final int VIDEO_QUALITY_LOW1 = 0;
    public static final int VIDEO_QUALITY_LOW2 = 1;
    public static final int VIDEO_QUALITY_LOW3 = 2;
    public static final int VIDEO_QUALITY_MEDIUM1 = 10;
    public static final int VIDEO_QUALITY_MEDIUM2 = 11;
    public static final int VIDEO_QUALITY_MEDIUM3 = 12;
    public static final int VIDEO_QUALITY_HIGH1 = 20;
    public static final int VIDEO_QUALITY_HIGH2 = 21;
    public static final int VIDEO_QUALITY_HIGH3 = 22;
    public static final int AUDIO_QUALITY_MEDIUM1 = 10;

    /** Encoding size levels; each names the short side of the picture in lines. */
    public static final int ENCODING_SIZE_240 = 0;
    public static final int ENCODING_SIZE_480 = 1;
    public static final int ENCODING_SIZE_544 = 2;
    public static final int ENCODING_SIZE_720 = 3;
    public static final int ENCODING_SIZE_1088 = 4;
    private static final int[] LINES = {240, 480, 544, 720, 1088};

    public enum ENCODING_ORIENTATION {
        LAND,
        PORT
    }

    public enum EncoderRCModes {
        QUALITY_PRIORITY
    }

    public static class SendingBufferProfile {
        public SendingBufferProfile(float lowThreshold, float highThreshold, float durationLimit, long lowThresholdTimeout) {
        }
    }

    /** What the encoder has taken since streaming started. */
    public static class StreamStatus {
        public int videoFrames;
        public int audioFrames;
        public long totalBytes;
        public int lastVideoWidth;
        public int lastVideoHeight;
    }

    public static class VideoEncodingSize {
        public final int width;
        public final int height;

        public VideoEncodingSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    private int encodingSizeLevel = ENCODING_SIZE_480;
    private ENCODING_ORIENTATION encodingOrientation = ENCODING_ORIENTATION.PORT;
    private URI publishUrl;

    public StreamingProfile setEncodingSizeLevel(int level) {
        encodingSizeLevel = level;
        return this;
    }

    /**
     * The quality, rate-control, bitrate, fps and buffer setters ignore their value; only size
     * level, orientation and publish url are kept.
     */
    public StreamingProfile setVideoQuality(int quality) {
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes mode) {
        return this;
    }

    public StreamingProfile setAdaptiveBitrateEnable(boolean enable) {
        return this;
    }

    public StreamingProfile setFpsControllerEnable(boolean enable) {
        return this;
    }

    public StreamingProfile setSendingBufferProfile(SendingBufferProfile profile) {
        return this;
    }

    public StreamingProfile setAdaptiveBitrateAdjustThreshold(int low, int high) {
        return this;
    }

    public StreamingProfile setEncodingOrientation(ENCODING_ORIENTATION orientation) {
        encodingOrientation = orientation;
        return this;
    }

    public ENCODING_ORIENTATION getEncodingOrientation() {
        return encodingOrientation;
    }

    /** Throws URISyntaxException for a url that java.net.URI rejects. */
    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        publishUrl = new URI(url);
        return this;
    }

    URI getPublishUrl() {
        return publishUrl;
    }

    /**
     * The landscape size for the level and ratio: the short side is the level's lines, the long
     * side follows the ratio, rounded down to a multiple of 8.
     */
    public VideoEncodingSize getVideoEncodingSize(CameraStreamingSetting.PREVIEW_SIZE_RATIO ratio) {
        int lines = LINES[encodingSizeLevel];
        int longSide = ratio == CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3 ? lines * 4 / 3 : lines * 16 / 9;
        return new VideoEncodingSize(longSide / 8 * 8, lines);
    }
}
