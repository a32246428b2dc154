package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.api.response.AuthResponse;

import org.json.JSONObject;

/**
 * Asks the api server for an app token with the registered app's key, secret and company.
 */
public class AppTokenRequest extends HttpApiRequest<AuthResponse> {

	private String appKey;

	/**
	 * Not a SessionRequest, so it sends no room or user.
	 */
	public AppTokenRequest(String appKey) {
		this.appKey = appKey;
		setResponse(new AuthResponse());
	}

	@Override
	protected JSONObject buildParams(JSONObject params) throws Exception {
		params.put("appkey", appKey);
		// GLConfig's static values are read when the request runs, so they must be set before
		// then.
		params.put("secret", GLConfig.accessSecret);
		params.put("company", GLConfig.companyId);
		return params;
	}

	@Override
	protected String getAction() {
		return "GetAppToken";
	}
}
