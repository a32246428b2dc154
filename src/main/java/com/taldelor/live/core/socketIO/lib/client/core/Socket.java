/*
 * Wraps a socket.io client socket and passes each call straight through to it. SocketManager.open
 * builds one through the package-private constructor.
 */
package com.taldelor.live.core.socketIO.lib.client.core;

import com.taldelor.live.core.socketIO.lib.emitter.event.SocketEventCallback;

/**
 * A socket.io socket (io.socket.client.Socket).
 */
public class Socket {
    private final io.socket.client.Socket socket;

    Socket(io.socket.client.Socket socket) {
        this.socket = socket;
    }

    public void on(String event, SocketEventCallback callback) {
        // SocketEventCallback is an Emitter.Listener, so it is registered as it is.
        socket.on(event, callback);
    }

    public void connect() {
        socket.connect();
    }

    public void emit(String event, Object... args) {
        // args is passed on as the varargs array.
        socket.emit(event, args);
    }

    public void emit(String event, Object[] args, SocketEventListener ack) {
        // SocketEventListener is an Ack, so the server's reply reaches it directly.
        socket.emit(event, args, ack);
    }

    /**
     * Removes every listener.
     */
    public void off() {
        socket.off();
    }

    public void close() {
        socket.close();
    }
}
