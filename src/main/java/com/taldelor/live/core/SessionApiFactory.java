/*
 * Gives callers outside the package a SessionApi, whose constructor is package-private. Each call
 * makes a new one.
 */
package com.taldelor.live.core;

public class SessionApiFactory {
    public static SessionApi create() {
        return new SessionApi();
    }
}
