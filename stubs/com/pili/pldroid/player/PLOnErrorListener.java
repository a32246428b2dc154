/* Stand-in for the player SDK's listener com.pili.pldroid.player.PLOnErrorListener. */
package com.pili.pldroid.player;

public interface PLOnErrorListener {

    boolean onError(int errorCode);
}
