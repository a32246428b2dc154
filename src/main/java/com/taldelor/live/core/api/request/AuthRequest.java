/*
 * Builds the Auth request by adding the password and the room id type to the session fields.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.response.AuthResponse;

import org.json.JSONObject;

public class AuthRequest extends SessionRequest<AuthResponse> {
	public AuthRequest(GLRoomSession session) {
		super(session, new AuthResponse());
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		super.buildParams(params);
		params.put("pwd", session.getPwd());
		// The enum's name is sent, so with RoomIdType's one constant this is "TALDELOR".
		params.put("type", session.getRoomIdType().name());
		return params;
	}

	@Override
	protected String getAction() {
		return "Auth";
	}
}
