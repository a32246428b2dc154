/*
 * Runs the live-class core end to end in one Robolectric test. Both servers start first, since the
 * socket server's url goes to LiveApiStandIn, and registerApp uses the id and secret that
 * LiveApiStandIn was given. Every call gets a fresh Result that print awaits before reading it, so
 * each outcome is printed before the next call is made. The socket steps need the server url's
 * data, and the run ends only once the first client's listener has written its forced logout into
 * heard.
 */
package examples;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLCore;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.Result;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.socketIO.SocketIOClient;
import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.BaseSocketReq;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LiveApiStandIn;
import standin.SocketServerStandIn;

/**
 * An app's use of the live-class core, against the stand-in servers (route/log/API on
 * 127.0.0.1:443, the node socket server on a free port): registers app "demo-app", opens a
 * session for room 1001 (its password is 123456) as -Duser (amy) with -Dpwd (123456),
 * authenticates, fetches the server, client, live-context and video urls, sets live status and
 * recording time, then connects a SocketIOClient to the server url, logs in with an acked packet,
 * sends one more, and logs in a second client as the same user, which forces the first one out.
 * Prints each result code and data.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCoreExample {

    // what the clients' listeners heard
    private static final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Also records the event, because run's last wait searches heard for the exact text "first
     * client: forced logout", which connect's listener builds from the client's name.
     */
    private static void hear(String event) {
        System.out.println(event);
        heard.add(event);
    }

    /**
     * Awaiting first means the printed code and data belong to the finished call.
     */
    private static <T> void print(String call, Result<T> result) {
        result.await();
        System.out.println(call + ": code " + result.code + ", data " + result.data);
    }

    @Test
    public void run() throws Exception {
        SocketServerStandIn socketServer = SocketServerStandIn.start();
        try {
            // The room map gives room 1001 the password 123456, which is also the default of -Dpwd
            // below.
            LiveApiStandIn.start(Map.of("demo-app", "demo-secret"), Map.of("1001", "123456"),
                    socketServer.url, 3600);
            GLCore.registerApp(RuntimeEnvironment.getApplication(), "demo-app", "demo-secret", "demo-company");
            String user = System.getProperty("user", "amy");
            GLRoomSession session = GLCore.createSession("1001", System.getProperty("pwd", "123456"),
                    user, RoomIdType.TALDELOR);

            Result<AuthToken> auth = new Result<>();
            session.auth(auth);
            print("auth", auth);
            Result<ServerUrl> server = new Result<>();
            GLConfig.getServerUrl(session, server);
            print("server url", server);
            Result<Object> result = new Result<>();
            // The Result is cast to the session's callback type. A new one is made before each
            // later call, so print never shows a previous call's code or data.
            session.getClientUrl((GLRoomSession.Callback) result);
            print("client url", result);
            result = new Result<>();
            session.setLiveStatus(LiveStatus.START, null, (GLRoomSession.Callback) result);
            print("set live status START", result);
            result = new Result<>();
            // The range is the last minute by the core's clock: now = 1,000,000 gives 940,000 to
            // 1,000,000.
            long now = GLConfig.getCurrentTImeMills();
            session.setRecordingTime(now - 60000, now, (GLRoomSession.Callback) result);
            print("set recording time", result);
            result = new Result<>();
            session.getLiveContext((GLRoomSession.Callback) result);
            print("live context", result);
            result = new Result<>();
            session.getVideoUrl(false, (GLRoomSession.Callback) result);
            print("video url", result);
            result = new Result<>();
            session.getVideoUrl(true, (GLRoomSession.Callback) result);
            print("video urls", result);
            // With no server url data, the socket steps are skipped and only the session results
            // print.
            if (server.data != null) {
                SocketIOClient first = connect("first client", server.data.getUrl(), user);
                Result<BaseSocketACK> chat = new Result<>();
                first.emitPacket(new BaseSocketReq<>("chat", new JSONObject().put("text", "hello")), chat);
                print("first client chat", chat);
                // The second client's login as the same user comes first, and its disconnect
                // happens only after that login result has printed.
                connect("second client", server.data.getUrl(), user).disconnect();
                Result.until(() -> heard.contains("first client: forced logout"));
            }
        } finally {
            socketServer.stop();
        }
    }

    /**
     * The listener is set before connect so no event is missed. The wait ends on any state other
     * than Connecting. Login is then sent with the user in its JSON body, and its result is
     * printed before the client is returned.
     */
    private static SocketIOClient connect(final String name, String url, String user) throws Exception {
        SocketIOClient client = new SocketIOClient(url);
        client.setListener(new SocketIOClient.Listener() {
            // Prefixing the name keeps the two clients' events apart in heard and in the output.
            public void onConnected(SocketIOClient client) { hear(name + ": connected"); }
            public void onDisconnected(SocketIOClient client, String reason) { hear(name + ": disconnected " + reason); }
            public void onConnectFailed(SocketIOClient client) { hear(name + ": connect failed"); }
            public void onReconnecting(SocketIOClient client) { hear(name + ": reconnecting"); }
            public void onReconnectError(SocketIOClient client, String reason) { hear(name + ": reconnect error " + reason); }
            public void onForceLogout(SocketIOClient client) { hear(name + ": forced logout"); }
            public void onReceiveNotify(SocketIOClient client, BaseSocketNotify packet) { hear(name + ": notify " + packet); }
        });
        client.connect();
        Result.until(() -> client.getState() != SocketIOClient.State.Connecting);
        Result<BaseSocketACK> login = new Result<>();
        client.emitPacket(new BaseSocketReq<>("login", new JSONObject().put("user", user)), login);
        print(name + " login", login);
        return client;
    }
}
