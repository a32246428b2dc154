/*
 * Asks for the session's play url, either a single url or one url per quality.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.response.VideoUrlResponse;

import org.json.JSONObject;

public class GetVideoUrlRequest extends SessionRequest<VideoUrlResponse> {
	private boolean multi;

	public GetVideoUrlRequest(GLRoomSession session, boolean multi) {
		super(session, new VideoUrlResponse());
		this.multi = multi;
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		super.buildParams(params);
		// Sent as a JSON boolean; true asks for the per-quality urls map that VideoQualityUrl
		// reads.
		params.put("multi", multi);
		return params;
	}

	@Override
	protected String getAction() {
		return "GetVideoUrl";
	}
}
