/*
 * Either start callback stores its code (0 on success, the error code on failure) and opens the
 * one-shot latch. code() then waits up to 10 s, and the assertion fails if no callback came. await
 * polls a condition every 25 ms, up to 200 times (about 5 s), then asserts it.
 */
package com.qiniu.pili.droid.rtcstreaming;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.RoomAuthStandIn;

/** The result code of a conference start, and waiting for the engine's thread. */
final class Conferences implements RTCStartConferenceCallback {
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * MIN_VALUE means no callback has come yet. volatile because the engine's thread sets it.
     */
    private volatile int code = Integer.MIN_VALUE;

    /** A start's callback; the room-auth server serves room1 for "roomToken". */
    static Conferences start() throws Exception {
        RoomAuthStandIn.serve();
        RoomAuthStandIn.openRoom("room1", "roomToken");
        return new Conferences();
    }

    int code() throws InterruptedException {
        // await returns false on timeout, so a start that never calls back fails here instead of
        // hanging.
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
