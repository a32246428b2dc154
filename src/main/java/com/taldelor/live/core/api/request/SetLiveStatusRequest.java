/*
 * Sets the room's live status to START or STOP, and adds a stop type only when one is given.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.response.LiveStatusResponse;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;

import org.json.JSONObject;

public class SetLiveStatusRequest extends SessionRequest<LiveStatusResponse> {
	private LiveStatus status;
	private LiveStopType stopType;

	public SetLiveStatusRequest(GLRoomSession session, LiveStatus status, LiveStopType stopType) {
		super(session, new LiveStatusResponse());
		this.status = status;
		this.stopType = stopType;
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		super.buildParams(params);
		// status must be non-null; its name is sent, so the value is "START" or "STOP".
		params.put("status", status.name());
		// no stop type when starting
		if (stopType != null) {
			// LiveStopType has only NORMAL, so whenever this key is present its value is "NORMAL".
			params.put("stop_type", stopType.name());
		}
		return params;
	}

	@Override
	protected String getAction() {
		return "SetLiveStatus";
	}
}
