package com.taldelor.live.core;

/**
 * Receives a request's response, on the main looper.
 */
public interface ApiCallback<T> {
    /**
     * Gets the response on failure too; check its code before reading its data.
     */
    public void onCallback(T ret);
}
