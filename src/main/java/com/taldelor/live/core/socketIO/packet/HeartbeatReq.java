/*
 * Builds the socket request named "heartbeat". It carries no payload (null) and is typed to get a
 * plain BaseSocketACK back.
 */
package com.taldelor.live.core.socketIO.packet;

public class HeartbeatReq extends BaseSocketReq<BaseSocketACK> {
    public HeartbeatReq() {
        super("heartbeat", null);
    }
}
