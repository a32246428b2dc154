/*
 * Callback contract for push-streaming events: connection progress and shutdown, restarts, camera
 * switching and open failures, audio recording failure, and rejected or invalid push URLs.
 */
package com.dorrobex.qiniuLive.common;

public interface OnMediaStreamEventListener {

    void onReady();

    void onIoError();

    void onUnAuthPushUrl();

    void onUnknown();

    void onConnected();

    void onConnecting();

    void onStreaming();

    void onShutdown();

    void onDisconnected();

    void onRestartStream();

    void onCameraSwitch();

    void onPreparing();

    void onInvalidatePushUrl();

    void onCameraOpenFailed();

    void onAudioRecordFailed();

}
