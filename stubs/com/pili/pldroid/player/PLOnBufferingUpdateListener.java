/* Stand-in for the player SDK's listener com.pili.pldroid.player.PLOnBufferingUpdateListener. */
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {

    void onBufferingUpdate(int percent);
}
