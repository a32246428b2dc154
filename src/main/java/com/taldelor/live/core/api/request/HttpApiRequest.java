/*
 * Base for JSON POST requests whose results reach a callback on the main thread. execute chooses
 * the URL: a subclass may set one up front; otherwise it waits for GLConfig's route config and
 * joins the API URL with the subclass's action name. sendRequest then writes the JSON from
 * buildParams and reads the reply as a string into the ConfigResponse body. dispatchCallback sets
 * any error code and posts the response to the callback. The response object a subclass sets must
 * be a ConfigResponse, because execute casts it.
 */
package com.taldelor.live.core.api.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taldelor.live.core.ApiCallback;
import com.taldelor.live.core.GLConfig;
import com.taldelor.live.core.GLRoomSession;
import com.taldelor.live.core.api.base.ApiRequest;
import com.taldelor.live.core.api.base.ApiResponse;
import com.taldelor.live.core.api.response.ConfigResponse;
import com.taldelor.live.core.utils.TaldelorLog;
import com.taldelor.live.core.utils.StringUtil;
import com.taldelor.live.core.utils.UserAgentUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

abstract public class HttpApiRequest<T extends ApiResponse> extends ApiRequest<T> {
	private static final String TAG = HttpApiRequest.class.getName();
	/**
	 * Bound to the main looper, so the callback in dispatchCallback runs on the main thread
	 * whatever thread execute was called from.
	 */
	private Handler handler;
	private HttpURLConnection connection;
	private String authToken;

	public HttpApiRequest() {
		super(null);
		handler = new Handler(Looper.getMainLooper());
	}

	protected abstract JSONObject buildParams(JSONObject params)
			throws Exception;

	/**
	 * Takes the session's access token only when the session and its auth token both exist;
	 * otherwise any token already set stays.
	 */
	public void setSession(GLRoomSession session) {
		if (session != null && session.getAuthToken() != null) {
			authToken = session.getAuthToken().getAccessToken();
		}
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	/**
	 * Returns the reply text, or null on failure. A bad URL, an exception from buildParams, a
	 * status other than 200 and I/O errors are all caught and printed here. Reply lines are joined
	 * without line breaks.
	 */
	private String sendRequest() {
		InputStream in = null;
		OutputStream out = null;
		try {
			URL url = new URL(getUrl());
			synchronized (this) {
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
			}
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.addRequestProperty("Accept", "application/json");
			connection.addRequestProperty("Content-Type", "application/json");
			connection.addRequestProperty("User-Agent", UserAgentUtil.USER_AGENT);
			if (authToken != null) {
				connection.addRequestProperty("Authorization", StringUtil.escapeNull(authToken));
			}
			connection.connect();

			out = connection.getOutputStream();
			// buildParams fills a fresh object on each call, so a subclass only adds its own
			// fields.
			JSONObject params = buildParams(new JSONObject());
			TaldelorLog.d(TAG, getUrl());
			TaldelorLog.d(TAG, "params: " + params.toString());
			byte[] bytes = StringUtil.getBytes(params.toString());
			out.write(bytes, 0, bytes.length);

			int statusCode = connection.getResponseCode();
			if (statusCode != HttpURLConnection.HTTP_OK) {
				TaldelorLog.d(TAG, "http failed: " + statusCode);
				throw new NullPointerException();
			}

			in = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					in));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			String response = builder.toString();
			TaldelorLog.d(TAG, "resp: " + response);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * Marks the response with -101 when isNetworkError() reports true, then posts the callback; a
	 * callback that throws is only printed.
	 */
	private void dispatchCallback() {
		if (isNetworkError()) {
			getResponse().setErrorCode(-101);
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				ApiCallback callback = getCallback();
				if (callback != null) {
					try {
						callback.onCallback(getResponse());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	protected abstract String getAction();

	@Override
	public T call() {
		return (T) execute();
	}

	/**
	 * Runs on the calling thread and may block while route config is fetched when no URL is set.
	 * For example, an API URL X and the action "AddLog" give X/AddLog.
	 */
	public ConfigResponse execute() {
		if (TextUtils.isEmpty(getUrl())) {
			String apiUrl = GLConfig.getApiUrl();
			final Object lock = new Object();
			final boolean[] answered = {false};
			// With no API URL yet, route config is requested and this thread waits until it has
			// answered, even when the answer came before the wait started.
			if (TextUtils.isEmpty(apiUrl)) {
				// block until the route config request has answered
				GLConfig.getRouteConfig(new GLConfig.Callback<String>() {
					public void notifyResult(String o, int status) {
						synchronized (lock) {
							answered[0] = true;
							lock.notifyAll();
						}
					}

					@Override
					public void onCallback(String o, int code) {
						notifyResult(o, code);
					}
				});
				synchronized (lock) {
					try {
						while (!answered[0]) {
							lock.wait();
						}
					} catch (InterruptedException e) {
						// An interrupt ends the wait early; the URL is then read again below and,
						// if it is still empty, the request fails with -103.
						e.printStackTrace();
					}
				}
			}
			apiUrl = GLConfig.getApiUrl();
			if (TextUtils.isEmpty(apiUrl)) {
				getResponse().setErrorCode(-103);
				dispatchCallback();
				return (ConfigResponse) getResponse();
			}
			setUrl(apiUrl + "/" + getAction());
		}

		try {
			((ConfigResponse) getResponse()).setBody(sendRequest());
		} catch (Exception e) {
			e.printStackTrace();
			// sendRequest catches its own errors and returns null, so -102 marks exceptions raised
			// while storing the body.
			getResponse().setErrorCode(-102);
		}
		dispatchCallback();
		return (ConfigResponse) getResponse();
	}
}
