package com.taldelor.live.core.api.request;

import com.taldelor.live.core.api.response.ServerUrlResponse;

import org.json.JSONObject;

/**
 * Asks for the socket server's url; the token set on it (app or room) is all it sends.
 */
public class ServerUrlRequest extends HttpApiRequest<ServerUrlResponse> {

	public ServerUrlRequest() {
		setResponse(new ServerUrlResponse());
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		// No fields at all; unlike session requests it adds no room or user.
		return params;
	}

	@Override
	protected String getAction() {
		return "GetServerUrl";
	}
}
