/*
 * Holds the session and the typed response that each subclass passes in. Subclasses call
 * super.buildParams before adding their own keys.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.base.ApiResponse;

import org.json.JSONObject;

/**
 * A SessionApi call: sends the session's room and user, with the session's token.
 */
abstract class SessionRequest<T extends ApiResponse> extends HttpApiRequest<T> {
	/**
	 * Protected so that subclasses such as AuthRequest can read further session fields.
	 */
	protected GLRoomSession session;

	SessionRequest(GLRoomSession session, T response) {
		this.session = session;
		setSession(session);
		setResponse(response);
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		params.put("roomid", session.getRoomId());
		params.put("nickname", session.getNickName());
		params.put("account", session.getBindAccount());
		return params;
	}
}
