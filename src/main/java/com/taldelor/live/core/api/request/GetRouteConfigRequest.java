/*
 * Asks the route endpoint for configuration with a body of {"appkey": appKey}. The URL is fixed in
 * the constructor, so execute sends the request directly instead of resolving an API URL first.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.api.response.GetRouteConfigResponse;

import org.json.JSONObject;

public class GetRouteConfigRequest extends HttpApiRequest<GetRouteConfigResponse> {

	private String appKey;

	public GetRouteConfigRequest(String appKey) {
		this.appKey = appKey;
		setUrl("https://route.apiserver.example/liveApi/" + getAction());
		setResponse(new GetRouteConfigResponse());
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		params.put("appkey", appKey);
		return params;
	}

	@Override
	protected String getAction() {
		return "GetRouteConfig";
	}
}
