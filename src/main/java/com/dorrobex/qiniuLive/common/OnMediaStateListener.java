/*
 * Listener for an integer play state and the streaming SDK's StreamingState; MediaPlayerManager
 * sends play state 5 when prepare throws.
 */
package com.dorrobex.qiniuLive.common;

import com.qiniu.pili.droid.streaming.StreamingState;

public interface OnMediaStateListener {

    void onPlayState(int state);

    void onStreamState(StreamingState state);

}
