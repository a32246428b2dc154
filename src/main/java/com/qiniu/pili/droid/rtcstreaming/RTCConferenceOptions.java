/*
 * Holds the conference encoding settings with their defaults and hands them out through getters.
 * Width and height come from three parallel tables indexed by sizeLevel, and the ratio chooses
 * which width table is read.
 */
package com.qiniu.pili.droid.rtcstreaming;

/**
 * Encoding options of the conference stream. The size level picks the picture's short side
 * (levels 0 to 4 are 240, 480, 544, 720 and 1088 lines) and the ratio its long side, so
 * getVideoEncodingWidth/Height give the landscape size; the engine swaps them for PORT.
 */
public class RTCConferenceOptions {
    public enum VIDEO_ENCODING_SIZE_RATIO {
        RATIO_4_3,
        RATIO_16_9
    }

    public enum VIDEO_ENCODING_ORIENTATION {
        LAND,
        PORT
    }

    /**
     * Index of the 480 row in the tables below.
     */
    public static final int VIDEO_ENCODING_SIZE_HEIGHT_480 = 1;

    /**
     * Level n reads column n of each table, so level 1 is 640 x 480 at 4:3 and 848 x 480 at 16:9.
     * The setter takes any int, and a level outside 0..4 throws ArrayIndexOutOfBoundsException
     * only when a size getter runs.
     */
    private static final int[] HEIGHTS = {240, 480, 544, 720, 1088};
    private static final int[] WIDTHS_4_3 = {320, 640, 720, 960, 1440};
    private static final int[] WIDTHS_16_9 = {424, 848, 960, 1280, 1920};

    private VIDEO_ENCODING_SIZE_RATIO sizeRatio = VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9;
    private VIDEO_ENCODING_ORIENTATION orientation = VIDEO_ENCODING_ORIENTATION.PORT;
    private int sizeLevel = VIDEO_ENCODING_SIZE_HEIGHT_480;
    private int minVideoBitrate = 100 * 1000;
    private int maxVideoBitrate = 300 * 1000;
    private int fps = 20;
    /**
     * Neither this field nor hardwareCodecEnabled has a setter, so getStreamStatsInterval always
     * returns 3 and isHardwareCodecEnabled always returns false.
     */
    private int streamStatsInterval = 3;
    private boolean hardwareCodecEnabled = false;

    public void setVideoEncodingSizeRatio(VIDEO_ENCODING_SIZE_RATIO ratio) {
        sizeRatio = ratio;
    }

    public void setVideoEncodingSizeLevel(int level) {
        sizeLevel = level;
    }

    /**
     * Stores both bounds as given, with no check that min is at most max.
     */
    public void setVideoBitrateRange(int min, int max) {
        minVideoBitrate = min;
        maxVideoBitrate = max;
    }

    public void setVideoEncodingFps(int fps) {
        this.fps = fps;
    }

    public int getVideoEncodingFps() {
        return fps;
    }

    public VIDEO_ENCODING_ORIENTATION getVideoEncodingOrientation() {
        return orientation;
    }

    public int getVideoEncodingWidth() {
        return sizeRatio == VIDEO_ENCODING_SIZE_RATIO.RATIO_4_3 ? WIDTHS_4_3[sizeLevel] : WIDTHS_16_9[sizeLevel];
    }

    public int getVideoEncodingHeight() {
        return HEIGHTS[sizeLevel];
    }

    public int getMinVideoBitrate() {
        return minVideoBitrate;
    }

    public int getMaxVideoBitrate() {
        return maxVideoBitrate;
    }

    public int getStreamStatsInterval() {
        return streamStatsInterval;
    }

    public boolean isHardwareCodecEnabled() {
        return hardwareCodecEnabled;
    }
}
