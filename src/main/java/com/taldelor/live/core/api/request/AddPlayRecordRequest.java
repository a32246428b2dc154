/*
 * Reports a play record for the session, under the AddPlayRecord action: when the live stopped and
 * how much was downloaded.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.response.AddLogResponse;

import org.json.JSONObject;

public class AddPlayRecordRequest extends SessionRequest<AddLogResponse> {
	private long liveStopTime;
	private long downloadTraffic;

	public AddPlayRecordRequest(GLRoomSession session, long liveStopTime, long downloadTraffic) {
		super(session, new AddLogResponse());
		this.liveStopTime = liveStopTime;
		this.downloadTraffic = downloadTraffic;
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		// super first puts roomid, nickname and account. The two play fields follow as the
		// caller's longs, unchanged.
		super.buildParams(params);
		params.put("live_stop_time", liveStopTime);
		params.put("download_traffic", downloadTraffic);
		return params;
	}

	@Override
	protected String getAction() {
		return "AddPlayRecord";
	}
}
