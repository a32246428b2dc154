package com.taldelor.live.core.socketIO.lib.client.core;

import io.socket.client.Ack;

/**
 * Called with the server's ack arguments, on the socket's event thread.
 */
public interface SocketEventListener extends Ack {
}
