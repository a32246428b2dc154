/*
 * Turns each call into a new request object and hands it to one RequestManager, which runs it on a
 * worker thread and later answers the given callback. auth alone takes two steps: it first gets an
 * app token from GLConfig and only then sends the Auth request with that token. Because each call
 * makes its own request object, calls can overlap without sharing request state.
 */
package com.taldelor.live.core;

import com.taldelor.live.core.api.base.RequestManager;
import com.taldelor.live.core.api.request.AddPlayRecordRequest;
import com.taldelor.live.core.api.request.AuthRequest;
import com.taldelor.live.core.api.request.GetClientUrlRequest;
import com.taldelor.live.core.api.request.GetLiveContextRequest;
import com.taldelor.live.core.api.request.GetVideoUrlRequest;
import com.taldelor.live.core.api.request.HttpApiRequest;
import com.taldelor.live.core.api.request.SetLiveStatusRequest;
import com.taldelor.live.core.api.request.SetPubStreamStateRequest;
import com.taldelor.live.core.api.request.SetRecordingTimeRequest;
import com.taldelor.live.core.api.response.AddLogResponse;
import com.taldelor.live.core.api.response.AuthResponse;
import com.taldelor.live.core.api.response.ClientUrlResponse;
import com.taldelor.live.core.api.response.LiveContextResponse;
import com.taldelor.live.core.api.response.LiveStatusResponse;
import com.taldelor.live.core.api.response.VideoUrlResponse;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.LiveStatus;
import com.taldelor.live.core.model.LiveStopType;

/**
 * A session's api calls. Each sends the session's room, user and room token; auth sends the app
 * token instead. Callbacks run on the main looper.
 */
public class SessionApi {
    /**
     * Each SessionApi owns its own manager, and so its own thread pool.
     */
    private RequestManager requestManager = new RequestManager();

    SessionApi() {
    }

    /**
     * The callback is stored on the request before submission, so the request carries it to the
     * worker. The tag only labels RequestManager's log line.
     */
    private void execute(HttpApiRequest request, ApiCallback callback) {
        request.setCallback(callback);
        requestManager.execute(request, request.getTag());
    }

    public void auth(final GLRoomSession session, final ApiCallback<AuthResponse> callback) {
        // The app token comes first, and its callback decides whether the Auth request is sent at
        // all.
        GLConfig.getAppToken(new GLConfig.Callback<AuthToken>() {
            @Override
            public void onCallback(AuthToken token, int code) {
                AuthRequest request = new AuthRequest(session);
                if (code != 200) {
                    // without an app token the app token's code is the answer
                    request.getResponse().setErrorCode(code);
                    // No request is sent here: the callback gets the AuthRequest's own response,
                    // with the failed code and no data.
                    callback.onCallback(request.getResponse());
                } else {
                    // The request goes out with the app token's access token set on it.
                    request.setAuthToken(token.getAccessToken());
                    execute(request, callback);
                }
            }
        });
    }

    public void getClientUrl(GLRoomSession session, ApiCallback<ClientUrlResponse> callback) {
        execute(new GetClientUrlRequest(session), callback);
    }

    public void getLiveContext(GLRoomSession session, ApiCallback<LiveContextResponse> callback) {
        execute(new GetLiveContextRequest(session), callback);
    }

    public void getVideoUrl(GLRoomSession session, boolean requestMultiUrl,
                            ApiCallback<VideoUrlResponse> callback) {
        execute(new GetVideoUrlRequest(session, requestMultiUrl), callback);
    }

    public void setLiveStatus(GLRoomSession session, LiveStatus status, LiveStopType liveStopType,
                              ApiCallback<LiveStatusResponse> callback) {
        // liveStopType may be null, and SetLiveStatusRequest then leaves stop_type out.
        execute(new SetLiveStatusRequest(session, status, liveStopType), callback);
    }

    /**
     * This call and the two below answer with an AddLogResponse, which carries only the code.
     */
    public void setPubStreamState(GLRoomSession session, int state, ApiCallback<AddLogResponse> callback) {
        execute(new SetPubStreamStateRequest(session, state), callback);
    }

    public void setRecordingTime(GLRoomSession session, long recordingStartTime, long recordingEndTime,
                                 ApiCallback<AddLogResponse> callback) {
        execute(new SetRecordingTimeRequest(session, recordingStartTime, recordingEndTime), callback);
    }

    public void addPlayRecord(GLRoomSession session, long liveStopTime, long downloadTraffic,
                              ApiCallback<AddLogResponse> callback) {
        execute(new AddPlayRecordRequest(session, liveStopTime, downloadTraffic), callback);
    }
}
