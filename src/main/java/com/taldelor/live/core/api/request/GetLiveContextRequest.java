/*
 * Asks for the room's live context with the session fields alone; LiveContextResponse parses the
 * answer into a LiveContext.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.response.LiveContextResponse;

public class GetLiveContextRequest extends SessionRequest<LiveContextResponse> {
	public GetLiveContextRequest(GLRoomSession session) {
		super(session, new LiveContextResponse());
	}

	@Override
	protected String getAction() {
		return "GetLiveContext";
	}
}
