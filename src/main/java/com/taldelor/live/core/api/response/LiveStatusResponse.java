package com.taldelor.live.core.api.response;

/**
 * Carries the code only.
 */
public class LiveStatusResponse extends ConfigResponse<Void> {
}
