package com.taldelor.live.core.api.base;

import com.taldelor.live.core.ApiCallback;

import java.util.concurrent.Callable;

/**
 * A request that RequestManager runs off the main thread through call().
 */
public abstract class ApiRequest<T extends ApiResponse> implements Callable<T> {
    /**
     * SessionApi replaces this through setCallback just before the request is queued.
     */
    private ApiCallback<T> callback;
    private String url;
    private T response;

    public ApiRequest(ApiCallback<T> callback) {
        this.callback = callback;
    }

    public ApiCallback<T> getCallback() {
        return callback;
    }

    public void setCallback(ApiCallback<T> callback) {
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public T getResponse() {
        return response;
    }

    protected void setResponse(T response) {
        this.response = response;
    }

    /**
     * The simple class name, e.g. "AuthRequest", which RequestManager logs.
     */
    public String getTag() {
        return getClass().getSimpleName();
    }

    /**
     * True when the server never answered and no other error was set.
     */
    public boolean isNetworkError() {
        // Needs the response the subclass set in its constructor.
        return response.getCode() == 0;
    }

    /**
     * Runs on a worker thread and returns the filled response.
     */
    @Override
    public abstract T call();
}
