/*
 * Keeps a static map of room sessions keyed by their identifying fields, so asking again with the
 * same fields returns the same session. It also tracks the session most recently created or
 * returned as the current one. registerApp must run first: it stores the app credentials in
 * GLConfig, starts the route fetch and creates the session map.
 */
package com.taldelor.live.core;

import android.content.Context;

import com.taldelor.live.core.model.RoomIdType;
import com.taldelor.live.core.utils.TaldelorLog;

import java.util.HashMap;

public class GLCore {

    // save all session
    private static HashMap<String, GLRoomSession> sessions;
    // current used session
    private static GLRoomSession currentSession;

    /**
     * Null fields are written as the text null. For example, room "ab", pwd "c", nickname "n" and
     * type ordinal 0 give 2:ab1:c1:n0.
     */
    private static String buildSessionKey(String roomid, String pwd, String nickname, RoomIdType type) {
        // Each text is prefixed by its length, so different field splits give different keys, e.g.
        // room "ab" with pwd "c" and room "a" with pwd "bc".
        return String.valueOf(roomid).length() + ":" + roomid + String.valueOf(pwd).length() + ":" + pwd
                + String.valueOf(nickname).length() + ":" + nickname + type.ordinal();
    }

    /**
     * Appends the bound account. With an empty account the key equals the four-field key, which
     * lets destroySession, always using this overload, find sessions made by the four-field
     * createSession.
     */
    private static String buildSessionKey(String roomid, String pwd, String nickname, RoomIdType type, String bindAccount) {
        return buildSessionKey(roomid, pwd, nickname, type) + bindAccount;
	}

    /**
     * Reuses the session stored for the same fields and makes it current; sessions is null until
     * registerApp runs.
     */
    public static GLRoomSession createSession(String roomid, String pwd, String nickname, RoomIdType type) {

        String key = buildSessionKey(roomid, pwd, nickname, type);
        GLRoomSession session = sessions.get(key);
        if (session == null) {
            session = new GLRoomSession(roomid, pwd, nickname, type);
            sessions.put(key, session);
        }

        currentSession = session;
        return session;
    }

    public static GLRoomSession createSession(String roomid, String pwd, String nickname, RoomIdType type, String bindAccount) {

        String key = buildSessionKey(roomid, pwd, nickname, type, bindAccount);
        GLRoomSession session = sessions.get(key);
        if (session == null) {
            session = new GLRoomSession(roomid, pwd, nickname, type, bindAccount);
            sessions.put(key, session);
        }

        currentSession = session;
        return session;
    }

    public static GLRoomSession currentSession() {
        return currentSession;
    }

    /**
     * Removes the session under its key, clears its token and validity, and drops it as current
     * when it equals the current one; equality ignores the bound account.
     */
    public static void destroySession(GLRoomSession session) {
        if (session != null) {
            String key = buildSessionKey(session.getRoomId(), session.getPwd(),
                    session.getNickName(), session.getRoomIdType(), session.getBindAccount());
            sessions.remove(key);
            session.destroy();
            if (session.equals(currentSession)) {
                currentSession = null;
            }
        }
    }

    /**
     * Each call replaces the session map, so sessions created before it can no longer be found by
     * createSession or destroySession; the route fetch starts with no callback.
     */
    public static void registerApp(Context ctx, String appKey, String secret,String companyId) {
        GLConfig.appkey = appKey;
        GLConfig.accessSecret = secret;
        GLConfig.companyId = companyId;

        // start update api url
        GLConfig.getRouteConfig(null);

        sessions = new HashMap<>();
    }

    public static void setDebugLogEnbaled(boolean enable) {
        TaldelorLog.init(enable);
    }
}
