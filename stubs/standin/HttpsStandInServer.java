/*
 * Stand-in for the remote servers that this project's code calls at fixed https hosts (the RTC
 * room-auth server, the live-core route, log and API servers). One HTTPS listener on
 * 127.0.0.1:443 serves every host, by path. The hosts in the code stay: runs reach this server
 * through -Djdk.net.hosts.file=stubs/standin/hosts and the trust store stubs/standin/truststore.p12
 * (password "standin"), whose self-signed certificate names those hosts.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HttpsStandInServer {

    private static final char[] PASSWORD = "standin".toCharArray();
    private static HttpsServer server;

    private HttpsStandInServer() {
    }

    /** Starts the listener once; later calls return the running server. */
    public static synchronized HttpsServer start() throws Exception {
        if (server == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/standin/keystore.p12")) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            server = s;
        }
        return server;
    }

    /** Serves path with handler, in place of any handler the path had. */
    public static synchronized void handle(String path, HttpHandler handler) throws Exception {
        HttpsServer s = start();
        try {
            s.removeContext(path);
        } catch (IllegalArgumentException noSuchContext) {
            // first handler for this path
        }
        s.createContext(path, handler);
    }

    /** The query parameters. */
    public static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String encoded = exchange.getRequestURI().getRawQuery();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** Answers with status and a JSON body. */
    public static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
