/*
 * Reports the session's publish stream state as a plain int, under the SetPubStreamState action.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.response.AddLogResponse;

import org.json.JSONObject;

public class SetPubStreamStateRequest extends SessionRequest<AddLogResponse> {
	private int state;

	public SetPubStreamStateRequest(GLRoomSession session, int state) {
		super(session, new AddLogResponse());
		this.state = state;
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		super.buildParams(params);
		// The int goes through unchecked; its meaning rests with the caller and the server.
		params.put("state", state);
		return params;
	}

	@Override
	protected String getAction() {
		return "SetPubStreamState";
	}
}
