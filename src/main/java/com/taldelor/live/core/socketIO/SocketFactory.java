/*
 * Builds socket connections that all share one options object, created once when the class loads:
 * reconnecting on, transport upgrade on, and websocket tried before polling.
 */
package com.taldelor.live.core.socketIO;

import com.taldelor.live.core.socketIO.lib.client.core.Socket;
import com.taldelor.live.core.socketIO.lib.client.core.SocketManager;

public class SocketFactory {
    private static SocketManager.SocketOptions options;
    private static void initOptions() {
        options = new SocketManager.SocketOptions();
        options.reconnect = true;
        options.upgrade = true;
        options.transports = new String[]{"websocket", "polling"};
    }

    static {
        initOptions();
    }

    /**
     * Returns null if opening the socket throws; the exception is only printed.
     */
    public static Socket createSocket(String url) {
        Socket socket = null;
        if (options != null) {
            try {
                socket = SocketManager.open(url, options);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return socket;
    }
}
