/*
 * Sends a log text to a fixed log endpoint as a POST body of the form {"from": "Android", "text":
 * text}. The constructor sets the URL, so execute in HttpApiRequest skips the route config lookup.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.api.response.AddLogResponse;

import org.json.JSONObject;

public class AddLogRequest extends HttpApiRequest<AddLogResponse> {
	private String text;
	private String platform = "Android";

	public AddLogRequest(String text) {
		this.text = text;
		setUrl("https://log.apiserver.example/liveApi/" + getAction());
		setResponse(new AddLogResponse());
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		params.put("from", platform);
		params.put("text", text);
		return params;
	}

	@Override
	protected String getAction() {
		return "AddLog";
	}
}
