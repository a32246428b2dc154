/* Stand-in for the player SDK's options (com.pili.pldroid.player.AVOptions): named integers. */
package com.pili.pldroid.player;

public class AVOptions {

    /** The stand-in player decodes nothing, so it reads no option. */
    public void setInteger(String name, int value) {
    }
}
