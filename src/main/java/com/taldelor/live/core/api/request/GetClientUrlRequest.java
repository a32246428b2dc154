/*
 * Asks for the client url with the session fields alone; the answer is parsed into a ClientUrl.
 */
package com.taldelor.live.core.api.request;

import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.response.ClientUrlResponse;

public class GetClientUrlRequest extends SessionRequest<ClientUrlResponse> {
	public GetClientUrlRequest(GLRoomSession session) {
		super(session, new ClientUrlResponse());
	}

	@Override
	protected String getAction() {
		return "GetClientUrl";
	}
}
