/*
 * Stand-in for the live-core route, log and API servers: https://route.apiserver.example/liveApi/,
 * https://log.apiserver.example/liveApi/ and the api url the route server hands out,
 * https://api.apiserver.example/liveApi. A handler on HttpsStandInServer under /liveApi/, by
 * action (the last path part). Requests are JSON POSTs, answers {"code", "msg", "data"} with HTTP
 * 200. It knows the apps (key and secret) and rooms (id and password) it was started with, issues
 * app tokens (GetAppToken) and room tokens (Auth, with an app token) that last tokenSeconds,
 * refuses calls without a valid one (401), a wrong secret or password (403) and unknown apps,
 * rooms or actions (404). It keeps each room's live status, push state, recording times and play
 * records, and hands out the socket server's url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LiveApiStandIn implements HttpHandler {

    public static final String API_URL = "https://api.apiserver.example/liveApi";

    private static final class Room {
        final String pwd;
        String liveStatus = "STOP";
        String stopType;
        int pushState;
        long recordingStart;
        long recordingEnd;
        final List<long[]> playRecords = new ArrayList<>();

        Room(String pwd) {
            this.pwd = pwd;
        }
    }

    private static final class Token {
        final String room; // null for an app token
        final long expires;

        Token(String room, long expires) {
            this.room = room;
            this.expires = expires;
        }
    }

    private final Map<String, String> apps;
    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final String socketUrl;
    private final long tokenSeconds;

    private LiveApiStandIn(Map<String, String> apps, Map<String, String> rooms, String socketUrl,
                           long tokenSeconds) {
        this.apps = apps;
        rooms.forEach((id, pwd) -> this.rooms.put(id, new Room(pwd)));
        this.socketUrl = socketUrl;
        this.tokenSeconds = tokenSeconds;
    }

    /** Serves /liveApi/ with fresh state, in place of any earlier stand-in. */
    public static void start(Map<String, String> apps, Map<String, String> rooms, String socketUrl,
                             long tokenSeconds) throws Exception {
        HttpsStandInServer.handle("/liveApi/", new LiveApiStandIn(apps, rooms, socketUrl, tokenSeconds));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), new JSONObject(body),
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (JSONException e) {
            answer = result(400, e.getMessage(), null);
        }
        HttpsStandInServer.reply(exchange, 200, answer.toString());
    }

    private static JSONObject result(int code, String msg, Object data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) {
        return result(200, "ok", data);
    }

    private JSONObject issue(String room, int userStatus) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Token(room, System.currentTimeMillis() + tokenSeconds * 1000));
        return ok(new JSONObject().put("access_token", token).put("expires_in", tokenSeconds)
                .put("user_status", userStatus).put("system_time", System.currentTimeMillis()));
    }

    private JSONObject answer(String action, JSONObject in, String authorization) throws JSONException {
        switch (action) {
            case "GetRouteConfig":
                return apps.containsKey(in.getString("appkey")) ? ok(API_URL) : result(404, "unknown app", null);
            case "AddLog":
                return ok(null);
            case "GetAppToken":
                String secret = apps.get(in.getString("appkey"));
                if (secret == null) {
                    return result(404, "unknown app", null);
                }
                return secret.equals(in.optString("secret")) ? issue(null, 0) : result(403, "wrong secret", null);
            default:
                break;
        }
        Token token = authorization == null ? null : tokens.get(authorization);
        if (token == null || token.expires <= System.currentTimeMillis()) {
            return result(401, "invalid token", null);
        }
        if ("GetServerUrl".equals(action)) {
            return ok(new JSONObject().put("url", socketUrl));
        }
        String roomId = in.getString("roomid");
        Room room = rooms.get(roomId);
        if ("Auth".equals(action)) {
            if (token.room != null) {
                return result(401, "an app token is needed", null);
            } else if (room == null) {
                return result(404, "unknown room", null);
            } else if (!room.pwd.equals(in.optString("pwd"))) {
                return result(403, "wrong password", null);
            }
            // user status: 1 while the room is live
            return issue(roomId, "START".equals(room.liveStatus) ? 1 : 0);
        }
        if (!roomId.equals(token.room)) {
            return result(401, "no token for this room", null);
        }
        switch (action) {
            case "GetClientUrl":
                return ok(new JSONObject().put("url", "https://api.apiserver.example/client/" + roomId
                        + "?user=" + URLEncoder.encode(in.getString("nickname"), StandardCharsets.UTF_8)));
            case "GetLiveContext":
                return ok(new JSONObject().put("roomid", roomId).put("live_status", room.liveStatus)
                        .put("stop_type", room.stopType).put("push_state", room.pushState)
                        .put("recording_start", room.recordingStart).put("recording_end", room.recordingEnd)
                        .put("play_records", room.playRecords.size()));
            case "GetVideoUrl":
                String play = "https://api.apiserver.example/live/" + roomId;
                if (!in.getBoolean("multi")) {
                    return ok(new JSONObject().put("url", play + ".m3u8"));
                }
                JSONObject urls = new JSONObject();
                for (String quality : new String[]{"high", "medium", "low"}) {
                    urls.put(quality, play + "_" + quality + ".m3u8");
                }
                return ok(new JSONObject().put("urls", urls));
            case "SetLiveStatus":
                room.liveStatus = in.getString("status");
                room.stopType = in.optString("stop_type", null);
                return ok(null);
            case "SetPubStreamState":
                room.pushState = in.getInt("state");
                return ok(null);
            case "SetRecordingTime":
                room.recordingStart = in.getLong("start_time");
                room.recordingEnd = in.getLong("end_time");
                return ok(null);
            case "AddPlayRecord":
                room.playRecords.add(new long[]{in.getLong("live_stop_time"), in.getLong("download_traffic")});
                return ok(null);
            default:
                return result(404, "unknown action " + action, null);
        }
    }
}
