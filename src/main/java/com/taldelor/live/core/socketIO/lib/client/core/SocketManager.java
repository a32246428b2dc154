/*
 * Copies the three SocketOptions fields onto IO.Options and wraps the result of IO.socket in this
 * package's Socket.
 */
package com.taldelor.live.core.socketIO.lib.client.core;

import io.socket.client.IO;

import java.net.URISyntaxException;

/**
 * Opens socket.io sockets (io.socket.client.IO); connect() on the socket starts the connection.
 */
public class SocketManager {

    public static class SocketOptions {
        public boolean reconnect;
        public boolean upgrade;
        public String[] transports;
    }

    /**
     * A url that is not a valid URI makes IO.socket throw URISyntaxException.
     */
    public static Socket open(String url, SocketOptions options) throws URISyntaxException {
        IO.Options opts = new IO.Options();
        opts.reconnection = options.reconnect;
        opts.upgrade = options.upgrade;
        opts.transports = options.transports;
        return new Socket(IO.socket(url, opts));
    }
}
