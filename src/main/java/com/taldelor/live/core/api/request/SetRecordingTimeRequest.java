/*
 * Reports the start and end time of the session's recording, under the SetRecordingTime action.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.response.AddLogResponse;

import org.json.JSONObject;

public class SetRecordingTimeRequest extends SessionRequest<AddLogResponse> {
	private long startTime;
	private long endTime;

	public SetRecordingTimeRequest(GLRoomSession session, long startTime, long endTime) {
		super(session, new AddLogResponse());
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		super.buildParams(params);
		// Both longs are sent as given, with no check of their order or unit.
		params.put("start_time", startTime);
		params.put("end_time", endTime);
		return params;
	}

	@Override
	protected String getAction() {
		return "SetRecordingTime";
	}
}
