/*
 * Stand-in for the RTC room-auth server that ConferenceEngine.requestRoomInfo calls at
 * https://rtc.qiniuapi.com/v1/rooms/<room>/auth?user=&token=, served by HttpsStandInServer.
 * It knows the rooms opened with openRoom and their room tokens. It answers 400 when the user or
 * token is missing, 404 for an unknown room, 401 for a token that is not the room's, else 200
 * with {"app_key": ..., "token": ...}: the engine token for that user in that room.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class RoomAuthStandIn {
    public static final String APP_KEY = "standin-rtc-app";
    private static final Map<String, String> roomTokens = new ConcurrentHashMap<>();

    private RoomAuthStandIn() {
    }

    /** Serves /v1/rooms/ on the HTTPS stand-in (127.0.0.1:443). */
    public static void serve() throws Exception {
        HttpsStandInServer.handle("/v1/rooms/", RoomAuthStandIn::answer);
    }

    public static void openRoom(String room, String roomToken) {
        roomTokens.put(room, roomToken);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = HttpsStandInServer.params(exchange);
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", v1, rooms, <room>, auth
        if (path.length != 5 || !"auth".equals(path[4])) {
            HttpsStandInServer.reply(exchange, 404, "{\"error\":\"no such path\"}");
            return;
        }
        String room = path[3];
        String user = params.get("user");
        String token = params.get("token");
        if (user == null || user.isEmpty() || token == null || token.isEmpty()) {
            HttpsStandInServer.reply(exchange, 400, "{\"error\":\"user and token are required\"}");
            return;
        }
        String roomToken = roomTokens.get(room);
        if (roomToken == null) {
            HttpsStandInServer.reply(exchange, 404, "{\"error\":\"no such room\"}");
        } else if (!roomToken.equals(token)) {
            HttpsStandInServer.reply(exchange, 401, "{\"error\":\"bad room token\"}");
        } else {
            HttpsStandInServer.reply(exchange, 200, "{\"app_key\":" + JSONObject.quote(APP_KEY)
                    + ",\"token\":" + JSONObject.quote(engineToken(roomToken, room, user)) + "}");
        }
    }

    /** HMAC-SHA256 of "room:user" keyed with the room token, base64url. */
    private static String engineToken(String roomToken, String room, String user) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(roomToken.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((room + ":" + user).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(sig);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
