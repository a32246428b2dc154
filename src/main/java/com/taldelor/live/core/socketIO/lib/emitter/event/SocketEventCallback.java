package com.taldelor.live.core.socketIO.lib.emitter.event;

import io.socket.emitter.Emitter;

/**
 * Called with an event's arguments, on the socket's event thread.
 */
public interface SocketEventCallback extends Emitter.Listener {
}
