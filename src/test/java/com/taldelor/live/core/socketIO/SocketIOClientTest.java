/*
 * Runs SocketIOClient under Robolectric against a local socket.io server (SocketServerStandIn),
 * started for each test and stopped after it. Every client a test creates is tracked so that
 * teardown disconnects it. loggedIn connects, waits for the connected listener event, then sends a
 * login packet and checks that the 200 ack echoes the user. The tests build on it to check acks, a
 * failing ack decode, heartbeats, the forced logout of a duplicate login and sending before
 * connect.
 */
package com.taldelor.live.core.socketIO;

import android.os.Looper;

import com.taldelor.live.core.Result;
import com.taldelor.live.core.socketIO.packet.BaseSocketACK;
import com.taldelor.live.core.socketIO.packet.BaseSocketNotify;
import com.taldelor.live.core.socketIO.packet.BaseSocketReq;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SocketServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 19 against the node socket.io stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketIOClientTest {
    private SocketServerStandIn server;
    /**
     * Copy-on-write list, so clients added during a test can be iterated in tearDown; each one is
     * disconnected before the server stops.
     */
    private final List<SocketIOClient> clients = new CopyOnWriteArrayList<>();

    /** Records the listener calls as words. */
    static class Events extends CopyOnWriteArrayList<String> implements SocketIOClient.Listener {
        public void onConnected(SocketIOClient client) { add("connected"); }
        public void onDisconnected(SocketIOClient client, String reason) { add("disconnected"); }
        public void onConnectFailed(SocketIOClient client) { add("connectFailed"); }
        public void onReconnecting(SocketIOClient client) { add("reconnecting"); }
        public void onReconnectError(SocketIOClient client, String reason) { add("reconnectError"); }
        public void onForceLogout(SocketIOClient client) { add("forceLogout"); }
        public void onReceiveNotify(SocketIOClient client, BaseSocketNotify packet) { add("notify " + packet.getType()); }
    }

    @Before
    public void setUp() throws Exception {
        server = SocketServerStandIn.start();
    }

    @After
    public void tearDown() {
        for (SocketIOClient client : clients) {
            client.disconnect();
        }
        server.stop();
    }

    private SocketIOClient loggedIn(String user, Events events) throws Exception {
        SocketIOClient client = new SocketIOClient(server.url);
        clients.add(client);
        client.setListener(events);
        client.connect();
        // Login is only sent once the connected event has been recorded, because a client that
        // never connected answers sends with SOCKET_NOT_INIT (see the last test).
        Result.until(() -> events.contains("connected"));
        Result<BaseSocketACK> ack = new Result<>();
        client.emitPacket(new BaseSocketReq<>("login", new JSONObject().put("user", user)), ack);
        assertEquals(200, ack.await().data.getCode());
        assertEquals(user, ack.data.getData().getString("user"));
        return client;
    }

    @Test
    public void clientSendsPacketsWithAckAndHeartbeats() throws Exception {
        Events events = new Events();
        SocketIOClient client = loggedIn("amy", events);
        assertEquals(SocketIOClient.State.Connected, client.getState());
        Result<BaseSocketACK> ack = new Result<>();
        client.emitPacket(new BaseSocketReq<>("chat", new JSONObject().put("text", "hi")), ack);
        // This is the second packet on the connection, after the login in loggedIn, so the ack
        // carries index 2; the echoed request sits under data.
        assertEquals(2, ack.await().data.getIndex());
        assertEquals("hi", ack.data.getData().getJSONObject("data").getString("text"));
        // a request that rejects its ack hears of it as a failure
        Result<BaseSocketACK> rejected = new Result<>();
        // This anonymous request's decodeACK throws, so the client's ack decoding fails and it
        // reports SocketIOClient.EXCEPTION instead of data.
        client.emitPacket(new BaseSocketReq<BaseSocketACK>("chat", new JSONObject()) {
            @Override
            public BaseSocketACK decodeACK(JSONObject data) {
                throw new IllegalStateException("not a chat answer");
            }
        }, rejected);
        assertEquals(SocketIOClient.EXCEPTION, (int) rejected.await().code);

        // the heartbeat goes out after 30 s; the stand-in answers it with a heartbeat notify
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // idleFor only advances the looper clock; the notify arrives over the socket, so the test
        // keeps polling until the listener records it.
        Result.until(() -> events.contains("notify heartbeat"));
    }

    @Test
    public void secondLoginForcesTheFirstClientOut() throws Exception {
        Events first = new Events();
        SocketIOClient client = loggedIn("amy", first);
        // The same user logs in on a second client, and the server then drops the first one.
        loggedIn("amy", new Events());
        Result.until(() -> first.contains("forceLogout"));
        assertEquals(SocketIOClient.State.Closed, client.getState());
        // The logout reaches onForceLogout only, not onReceiveNotify as a generic notify.
        assertFalse(first.contains("notify forceLogout"));
    }

    @Test
    public void sendBeforeConnectGives302() {
        Result<String> result = new Result<>();
        new SocketIOClient(server.url).sendEvent("msg", "x", result);
        // No connect() was made, so the send is answered with SOCKET_NOT_INIT.
        assertEquals(SocketIOClient.SOCKET_NOT_INIT, (int) result.await().code);
    }
}
