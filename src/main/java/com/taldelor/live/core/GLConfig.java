/*
 * Holds process-wide static configuration and the server values the live core fetches lazily: the
 * route api url, the app token and the server url. Each fetch goes through the shared
 * RequestManager. Every result reaches the caller through dispatchCallback on the main looper,
 * even when it comes from the cache. The app token needs the route config first, and the server
 * url needs either an authenticated room session's token or the app token. It also keeps an offset
 * between the local and server clocks, which GLRoomSession.auth sets.
 */
package com.taldelor.live.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taldelor.live.core.api.base.RequestManager;
import com.taldelor.live.core.api.request.AppTokenRequest;
import com.taldelor.live.core.api.request.GetRouteConfigRequest;
import com.taldelor.live.core.api.request.ServerUrlRequest;
import com.taldelor.live.core.api.response.AuthResponse;
import com.taldelor.live.core.api.response.GetRouteConfigResponse;
import com.taldelor.live.core.api.response.ServerUrlResponse;
import com.taldelor.live.core.model.AuthToken;
import com.taldelor.live.core.model.ServerUrl;

import java.util.ArrayList;
import java.util.List;

public class GLConfig {

    public final static boolean ENABLE_URL_MODE = true;

    public final static boolean ENABLE_VERIFY = true;

    // the app key
    public static String appkey;
    // the app secret
    public static String accessSecret;
    // the company identifier
    public static String companyId;

    // request manager
    private static RequestManager requestManager = new RequestManager();
    // callback handler
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    // api url
    private static String apiUrl;
    // server url
    private static ServerUrl serverUrl;
    // app token
    private static AuthToken authToken;
    // callers waiting for the app token fetch that is running
    private static List<Callback<AuthToken>> tokenCallbacks = new ArrayList<>();

    // server time in millis
    private static long serverTime;
    // local time in millis when the server time was synced
    private static long syncTimeMillis;

    /**
     * Receives a fetched value and its result code; the code treats 200 as success and passes the
     * raw response code on otherwise.
     */
    public static interface Callback<T> {
        public void onCallback(T data, int code);
    }

    /**
     * Posts the call onto the main looper instead of making it directly, so non-null callbacks
     * always run later on the main thread; a null callback is skipped.
     */
    private static void dispatchCallback(final Callback callback, final Object data,
            final int code) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(data, code);
                }
            });
        }
    }

    /**
     * Stores the response data into the shared serverUrl whatever the code, then reports it with
     * the response code.
     */
    private static void requestServerUrl(ServerUrlRequest request,
            final Callback<ServerUrl> callback) {
        request.setCallback(new ApiCallback<ServerUrlResponse>() {
            @Override
            public void onCallback(ServerUrlResponse ret) {
                serverUrl = ret.getData();
                dispatchCallback(callback, serverUrl, ret.getCode());
            }
        });
        requestManager.execute(request, request.getTag());
    }

    public static String getApiUrl() {
        return apiUrl;
    }

    /**
     * Synchronized on the class so that checking authToken and tokenCallbacks and queuing a caller
     * cannot interleave with dispatchTokenCallbacks; a non-empty tokenCallbacks marks a fetch in
     * progress.
     */
    public static synchronized void getAppToken(final Callback<AuthToken> callback) {
        if (authToken != null && !authToken.isExpired()) {
            dispatchCallback(callback, authToken, 200);
        } else if (!tokenCallbacks.isEmpty()) {
            // a fetch is running: this caller gets its result too
            tokenCallbacks.add(callback);
        } else {
            // A placeholder token with user status -1 is stored before the request; every caller
            // until the fetch ends waits for its result.
            authToken = new AuthToken();
            authToken.setUserStatus(-1);
            tokenCallbacks.add(callback);

            // The route config is fetched before the app token. If it fails, authToken is reset to
            // null so the next call starts a fresh fetch, and every queued caller gets null with
            // the failure code.
            getRouteConfig(new Callback<String>() {
                @Override
                public void onCallback(String data, int code) {
                    if (code != 200) {
                        authToken = null;
                        dispatchTokenCallbacks(null, code);
                    } else {
                        AppTokenRequest request = new AppTokenRequest(appkey);
                        request.setCallback(new ApiCallback<AuthResponse>() {
                            @Override
                            public void onCallback(AuthResponse ret) {
                                // Whatever the token request returns replaces the placeholder, and
                                // each waiting caller gets it with the response code.
                                authToken = ret.getData();
                                dispatchTokenCallbacks(authToken, ret.getCode());
                            }
                        });

                        requestManager.execute(request, request.getTag());
                    }
                }
            });
        }
    }

    /**
     * Posts the result to every queued caller, then empties the list so the next getAppToken
     * starts a new fetch. Because the posts run later on the main thread, the callbacks see the
     * list already cleared.
     */
    private static synchronized void dispatchTokenCallbacks(AuthToken token, int code) {
        for (Callback<AuthToken> waiting : tokenCallbacks) {
            dispatchCallback(waiting, token, code);
        }
        tokenCallbacks.clear();
    }

    public static AuthToken getAuthToken() {
        return authToken;
    }

    /**
     * Returns local time shifted by the offset recorded in setCurrentTimeMills, or plain local
     * time while no server time is set (zero). For example, server time 5000 synced at local time
     * 1000 gives 1600 - 1000 + 5000 = 5600 at local time 1600.
     */
    public static long getCurrentTImeMills() {
        if (serverTime == 0) {
            return System.currentTimeMillis();
        }

        return System.currentTimeMillis() - syncTimeMillis + serverTime;
    }

    /**
     * A non-empty cached apiUrl is returned with 200. Otherwise a request is sent, and apiUrl is
     * replaced only on 200, so on failure the callback gets the previous value (null or empty)
     * with the error code.
     */
    public static void getRouteConfig(final Callback<String> callback) {
        if (!TextUtils.isEmpty(apiUrl)) {
            dispatchCallback(callback, apiUrl, 200);
        } else {
            GetRouteConfigRequest request = new GetRouteConfigRequest(appkey);
            request.setCallback(new ApiCallback<GetRouteConfigResponse>() {
                @Override
                public void onCallback(GetRouteConfigResponse ret) {
                    int code = ret.getCode();
                    if (code == 200) {
                        apiUrl = ret.getData();
                    }
                    dispatchCallback(callback, apiUrl, code);
                }
            });
            requestManager.execute(request, request.getTag());
        }
    }

    public static ServerUrl getServerUrl() {
        return serverUrl;
    }

    /**
     * Chooses the token: an authenticated session's access token is used when one is given.
     * Otherwise the app token is fetched first, and a failed fetch is reported with a null url and
     * its code.
     */
    public static void getServerUrl(GLRoomSession session, final Callback<ServerUrl> callback) {
        if (serverUrl != null) {
            dispatchCallback(callback, serverUrl, 200);
        } else {
            // Declared final so the app-token callback can set the token on it later.
            final ServerUrlRequest request = new ServerUrlRequest();
            if (session != null && session.isValid()) {
                String accessToken = session.getAuthToken().getAccessToken();
                request.setAuthToken(accessToken);
                requestServerUrl(request, callback);
            } else {
                getAppToken(new Callback<AuthToken>() {
                    @Override
                    public void onCallback(AuthToken token, int code) {
                        if (code != 200) {
                            dispatchCallback(callback, null, code);
                        } else {
                            String accessToken = token.getAccessToken();
                            request.setAuthToken(accessToken);
                            requestServerUrl(request, callback);
                        }
                    }
                });
            }
        }
    }

    /**
     * Records the server time together with the local time of the sync, so getCurrentTImeMills can
     * add the local time elapsed since then.
     */
    public static void setCurrentTimeMills(long time) {
        serverTime = time;
        syncTimeMillis = System.currentTimeMillis();
    }
}
