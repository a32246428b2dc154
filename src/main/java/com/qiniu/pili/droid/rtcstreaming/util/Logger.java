/*
 * Loggers that each write under their own name as the Android log tag, with the caller's tag put
 * in front of the message. One shared level filters all of them, so a single setLogLevel call
 * affects every part at once.
 */
package com.qiniu.pili.droid.rtcstreaming.util;

import android.util.Log;

/**
 * The SDK's loggers over android.util.Log, one per part. setLogLevel sets the lowest priority
 * (Log.VERBOSE to Log.ERROR) that any of them logs.
 */
public final class Logger {
    public static final Logger DEFAULT = new Logger("RTCStreaming");
    public static final Logger RTC = new Logger("RTCEngine");
    public static final Logger logger = new Logger("RTCStreamingManager");
    public static final Logger windowLogger = new Logger("RTCVideoWindow");

    /**
     * Shared by every Logger and volatile, so a level set on one thread holds on the others at
     * once. It is INFO by default, so v and debug lines are dropped until setLogLevel(Log.DEBUG)
     * or lower.
     */
    private static volatile int minPriority = Log.INFO;

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static void setLogLevel(int priority) {
        minPriority = priority;
    }

    private void print(int priority, String tag, String msg) {
        if (priority >= minPriority) {
            // For example, Logger.RTC.warn("Foo", "bar") logs "Foo: bar" under the tag
            // "RTCEngine".
            Log.println(priority, name, tag + ": " + msg);
        }
    }

    public void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public void info(String tag, String msg) {
        i(tag, msg);
    }

    /**
     * The logger's own name serves as the tag as well, so DEFAULT.log("x") writes "RTCStreaming:
     * x" under "RTCStreaming".
     */
    public void log(String msg) {
        i(name, msg);
    }

    public void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public void error(String tag, String msg) {
        e(tag, msg);
    }
}
