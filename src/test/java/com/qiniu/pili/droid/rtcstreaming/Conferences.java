package com.qiniu.pili.droid.rtcstreaming;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.HttpsStandInServer;

/** Test helper: the result code of a conference start, and waiting for the engine's thread. */
final class Conferences implements RTCStartConferenceCallback {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile int code = Integer.MIN_VALUE;

    static Conferences start() throws Exception {
        // TEMPORARY until the rtc branch's room-auth stand-in lands
        HttpsStandInServer.handle("/v1/rooms/", ex -> HttpsStandInServer.reply(ex, 200, "{\"app_key\":\"k\",\"token\":\"t\"}"));
        return new Conferences();
    }

    int code() throws InterruptedException {
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return code;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Override
    public void onStartConferenceSuccess() {
        code = 0;
        done.countDown();
    }

    @Override
    public void onStartConferenceFailed(int errorCode) {
        code = errorCode;
        done.countDown();
    }
}
