/*
 * Starts the stand-in for the live-core socket server, stubs/socketserver/server.js (node with
 * socket.io 2.x; `npm install` in stubs/socketserver first), as a process on a free loopback port.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class SocketServerStandIn {

    private final Process process;
    public final String url;

    private SocketServerStandIn(Process process, String url) {
        this.process = process;
        this.url = url;
    }

    /** Returns once the server listens; it prints "listening PORT". */
    public static SocketServerStandIn start() throws IOException {
        Process process = new ProcessBuilder("node", "stubs/socketserver/server.js", "0")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening ")) {
            process.destroy();
            throw new IOException("socket server stand-in did not start: " + line);
        }
        return new SocketServerStandIn(process, "http://127.0.0.1:" + line.substring("listening ".length()));
    }

    public void stop() {
        process.destroy();
    }
}
