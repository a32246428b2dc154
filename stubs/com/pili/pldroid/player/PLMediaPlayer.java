/*
 * Stand-in for the player SDK's media player (com.pili.pldroid.player.PLMediaPlayer). It decodes
 * nothing: prepareAsync checks the data source on the main looper and reports prepared for a
 * url it can open, or error -2 (invalid url) for a malformed one; start, pause, stop and release
 * keep the player's state, and a player no longer preparing reports nothing.
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class PLMediaPlayer {

    private static final int ERROR_CODE_INVALID_URI = -2;

    private enum State { IDLE, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED, ERROR, RELEASED }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private String dataSource;
    private PLOnPreparedListener onPrepared;
    private PLOnErrorListener onError;

    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onError = listener;
    }

    /** Nothing is played, so completion, info and buffering are never reported. */
    public void setOnCompletionListener(PLOnCompletionListener listener) {
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
    }

    /** There is no decoding to keep the device awake for. */
    public void setWakeMode(Context context, int mode) {
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void prepareAsync() {
        state = State.PREPARING;
        final long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING) {
                    return;
                }
                if (canOpen(dataSource)) {
                    state = State.PREPARED;
                    if (onPrepared != null) {
                        // The time reported is only the wait for the main looper, not the time to
                        // open a stream.
                        onPrepared.onPrepared((int) (SystemClock.uptimeMillis() - start));
                    }
                } else {
                    state = State.ERROR;
                    if (onError != null) {
                        onError.onError(ERROR_CODE_INVALID_URI);
                    }
                }
            }
        });
    }

    private static boolean canOpen(String url) {
        try {
            URI uri = new URI(url);
            return uri.getScheme() != null && (uri.getHost() != null || "file".equals(uri.getScheme()));
        } catch (URISyntaxException | NullPointerException e) {
            return false;
        }
    }

    public void start() {
        state = State.PLAYING;
    }

    public void pause() {
        state = State.PAUSED;
    }

    public void stop() {
        state = State.STOPPED;
    }

    public void release() {
        state = State.RELEASED;
        onPrepared = null;
        onError = null;
    }
}
