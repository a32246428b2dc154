/*
 * Collects the outcome of one asynchronous callback as a result code plus data, whichever of the
 * three callback interfaces delivers it, since every path funnels into onFinish. await blocks the
 * test thread by idling the Robolectric main looper until a code arrives, and fails after 15
 * seconds.
 */
package com.taldelor.live.core;

import android.os.Looper;

import com.taldelor.live.core.socketIO.SocketIOClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Takes one callback's code and data; await() runs the main looper until it came.
 */
public class Result<T> implements GLConfig.Callback<T>, GLRoomSession.Callback<T>,
        SocketIOClient.SocketClientCallback<T> {
    public volatile Integer code;
    public T data;

    @Override
    public void onFinish(int resultCode, T data) {
        this.data = data;
        // Code is written last and is volatile, so a thread that sees it non-null also sees the
        // data written before it.
        code = resultCode;
    }

    @Override
    public void onCallback(T data, int code) {
        onFinish(code, data);
    }

    @Override
    public void onSuccess(SocketIOClient client, T result) {
        onFinish(SocketIOClient.OK, result);
    }

    @Override
    public void onFailure(SocketIOClient client, int errorCode, String errorMessage) {
        onFinish(errorCode, null);
    }

    public Result<T> await() {
        until(() -> code != null);
        return this;
    }

    public static void until(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
