/*
 * Tests GLCore sessions and GLConfig's cached route, app token and server url against
 * LiveApiStandIn, which accepts one app and one room. Result collects each callback's code and
 * data, and await blocks until they arrive, so every asynchronous call can be checked in line.
 * GLConfig keeps its values in static fields, so setUp clears them by reflection and restarts
 * LiveApiStandIn with a 60-second token before each test. The tests cover session reuse and
 * destruction, caching and expiry of the app token, the room calls a session makes, and the
 * failure codes for a bad password, an unknown app and a refused log connection.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.request.AddLogRequest;
import com.taldelor.live.core.api.response.AddLogResponse;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ClientUrl;
import com.taldelor.live.core.model.LiveContext;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.model.ServerUrl;
import com.taldelor.live.core.model.VideoQualityUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import standin.LiveApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 15-18 against the route/log/API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCoreTest {
    /**
     * The socket url LiveApiStandIn hands out; GLConfig.getServerUrl results are compared against
     * it.
     */
    static final String SOCKET_URL = "http://127.0.0.1:3000";

    @Before
    public void setUp() throws Exception {
        // GLConfig keeps the route, token and server url for the process: start each test afresh
        for (String name : new String[]{"apiUrl", "authToken", "serverUrl"}) {
            // The fields are static, so set(null, null) needs no instance. A renamed field makes
            // getDeclaredField throw, and every test then fails in setUp.
            Field field = GLConfig.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        standIn(60);
    }

    /**
     * tokenSeconds sets how long issued app tokens live. The maps hold the app key and room
     * password that are accepted.
     */
    static void standIn(long tokenSeconds) throws Exception {
        LiveApiStandIn.start(Map.of("app", "secret"), Map.of("1001", "123456"), SOCKET_URL, tokenSeconds);
    }

    static void register(String app) {
        GLCore.registerApp(RuntimeEnvironment.getApplication(), app, "secret", "company");
    }

    /**
     * Blocks until auth reports back, returning both the code and the token.
     */
    static Result<AuthToken> auth(GLRoomSession session) {
        Result<AuthToken> result = new Result<>();
        session.auth(result);
        return result.await();
    }

    @Test
    public void coreKeepsSessionsAndDestroyClearsCurrent() {
        register("app");
        GLRoomSession amy = GLCore.createSession("1001", "123456", "amy", RoomIdType.TALDELOR);
        // The same room, password and user return the same session object.
        assertSame(amy, GLCore.createSession("1001", "123456", "amy", RoomIdType.TALDELOR));
        GLRoomSession bob = GLCore.createSession("1001", "123456", "bob", RoomIdType.TALDELOR, "acct");
        // The most recently created session becomes current.
        assertSame(bob, GLCore.currentSession());
        assertEquals(200, (int) auth(amy).code);
        assertTrue(amy.isValid());

        GLCore.destroySession(amy);
        assertFalse(amy.isValid());
        // Destroying a session that is not current leaves the current one in place; destroying the
        // current one leaves none.
        assertSame(bob, GLCore.currentSession());
        GLCore.destroySession(bob);
        assertNull(GLCore.currentSession());
        // A destroyed session is not handed out again, so the same arguments build a new one.
        assertNotSame(amy, GLCore.createSession("1001", "123456", "amy", RoomIdType.TALDELOR));
    }

    @Test
    public void configFetchesRouteTokenAndServerUrlAndReusesThem() throws Exception {
        register("app");
        Result<String> route = new Result<>();
        GLConfig.getRouteConfig(route);
        assertEquals(LiveApiStandIn.API_URL, route.await().data);
        Result<AuthToken> token = new Result<>();
        GLConfig.getAppToken(token);
        assertEquals(200, (int) token.await().code);
        Result<ServerUrl> server = new Result<>();
        GLConfig.getServerUrl(null, server);
        assertEquals(SOCKET_URL, server.await().data.getUrl());

        // a fresh stand-in knows no app and no token: cached values need no request
        LiveApiStandIn.start(Map.of(), Map.of(), SOCKET_URL, 60);
        Result<String> cachedRoute = new Result<>();
        GLConfig.getRouteConfig(cachedRoute);
        assertEquals(LiveApiStandIn.API_URL, cachedRoute.await().data);
        Result<AuthToken> cachedToken = new Result<>();
        GLConfig.getAppToken(cachedToken);
        assertSame(token.data, cachedToken.await().data);

        // After setting the clock to 1000, reading it back lands within 2 seconds of 1000.
        GLConfig.setCurrentTimeMills(1000);
        long now = GLConfig.getCurrentTImeMills();
        assertTrue(now >= 1000 && now < 3000);
    }

    @Test
    public void appTokenCallDuringTheFetchWaitsForIt() {
        register("app");
        Result<AuthToken> first = new Result<>();
        Result<AuthToken> second = new Result<>();
        GLConfig.getAppToken(first);
        // The second call is made while the first fetch is in flight, and it receives the same
        // token object.
        GLConfig.getAppToken(second);
        assertEquals(200, (int) second.await().code);
        assertSame(first.await().data, second.data);
    }

    @Test
    public void expiredAppTokenIsFetchedAgain() throws Exception {
        standIn(1);
        register("app");
        Result<AuthToken> first = new Result<>();
        GLConfig.getAppToken(first);
        first.await();
        // 1.1 seconds outlives the 1-second token, so the next call fetches a new access token.
        Thread.sleep(1100);
        Result<AuthToken> second = new Result<>();
        GLConfig.getAppToken(second);
        assertEquals(200, (int) second.await().code);
        assertNotEquals(first.data.getAccessToken(), second.data.getAccessToken());
    }

    @Test
    public void sessionCallsReachTheRoom() {
        register("app");
        GLRoomSession session = GLCore.createSession("1001", "123456", "amy", RoomIdType.TALDELOR);
        Result<AuthToken> auth = auth(session);
        assertEquals(200, (int) auth.code);
        // auth stores the returned token on the session.
        assertSame(auth.data, session.getAuthToken());

        Result<ClientUrl> client = new Result<>();
        session.getClientUrl(client);
        assertEquals("https://api.apiserver.example/client/1001?user=amy", client.await().data.getUrl());
        Result<Void> live = new Result<>();
        session.setLiveStatus(LiveStatus.START, null, live);
        Result<Void> push = new Result<>();
        session.setPubStreamState(2, push);
        Result<Void> recording = new Result<>();
        session.setRecordingTime(100, 200, recording);
        Result<Void> play = new Result<>();
        session.addPlayRecord(300, 4096, play);
        // All four updates are started before any is awaited, and each must then report 200.
        for (Result<Void> done : new Result[]{live, push, recording, play}) {
            assertEquals(200, (int) done.await().code);
        }
        Result<LiveContext> context = new Result<>();
        session.getLiveContext(context);
        LiveContext ctx = context.await().data;
        // The live context reflects the updates: START, push state 2, recording end time 200 and
        // one play record.
        assertEquals("START", ctx.getLiveStatus());
        assertEquals(2, ctx.getPushState());
        assertEquals(200, ctx.getRecordingEndTime());
        assertEquals(1, ctx.getPlayRecords());

        Result<VideoQualityUrl> one = new Result<>();
        session.getVideoUrl(false, one);
        assertEquals("https://api.apiserver.example/live/1001.m3u8", one.await().data.getUrl());
        Result<VideoQualityUrl> multi = new Result<>();
        session.getVideoUrl(true, multi);
        // Asking for multiple qualities returns three urls.
        assertEquals(3, multi.await().data.getUrls().size());
        Result<ServerUrl> server = new Result<>();
        // With a session, getServerUrl returns the same socket url as the call without one.
        GLConfig.getServerUrl(session, server);
        assertEquals(SOCKET_URL, server.await().data.getUrl());
    }

    @Test
    public void wrongPasswordFailsAuth() {
        register("app");
        GLRoomSession session = GLCore.createSession("1001", "bad", "amy", RoomIdType.TALDELOR);
        Result<AuthToken> auth = auth(session);
        // A bad password gives 403, no token and an invalid session.
        assertEquals(403, (int) auth.code);
        assertNull(auth.data);
        assertFalse(session.isValid());
    }

    @Test
    public void routeFailureGivesMinus103() {
        register("unknown");
        GLRoomSession session = GLCore.createSession("1001", "123456", "amy", RoomIdType.TALDELOR);
        Result<ClientUrl> client = new Result<>();
        session.getClientUrl(client);
        // An unregistered app fails the route lookup, so a session call reports -103.
        assertEquals(-103, (int) client.await().code);
    }

    @Test
    public void addLogReachesTheLogServerAndRefusedConnectionGivesMinus101() {
        AddLogRequest log = new AddLogRequest("hello");
        Result<Void> result = new Result<>();
        log.setCallback(ret -> result.onFinish(ret.getCode(), null));
        // execute runs the request and reports through the callback set above.
        new com.taldelor.live.core.api.base.RequestManager().execute(log, log.getTag());
        assertEquals(200, (int) result.await().code);

        AddLogRequest refused = new AddLogRequest("hello");
        // Port 1 refuses the connection, and call() returns the response directly with -101.
        refused.setUrl("https://log.apiserver.example:1/liveApi/AddLog");
        AddLogResponse response = refused.call();
        assertEquals(-101, response.getCode());
    }
}
