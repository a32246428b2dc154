/*
 * Callback contract for player lifecycle, buffering and error events. MediaPlayerManager calls
 * some of these, turning SDK info and error codes into named calls, and passes its own remapped
 * numbers to onError.
 */
package com.dorrobex.qiniuLive.common;

public interface OnMediaPlayerEventListener {

    void onReady();

    void onPrepareTimeout();

    void onReadTimeout();

    void onDisconnected();

    void onStartBuffering();

    void onStopBuffering();

    void onIoError();

    void onUnAuth();

    void onUnknownError();

    void onFirstAudioFramePlayed();

    void onFirstVideoFrameRendered();

    void onConnectTimeout();

    void onInvalidateUrl();

    void onResNotFind();

    void onBufferEmpty();

    void onError(int errorCode);

    void unknown();

    void onPlaying();

    void onPreparing();

    void onStop();

    void onPause();

    void onHwEncodeFailed();

}
