/* Stand-in for the player SDK's listener com.pili.pldroid.player.PLOnCompletionListener. */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {

    void onCompletion();
}
