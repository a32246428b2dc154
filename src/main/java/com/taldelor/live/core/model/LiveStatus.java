/*
 * Sent by name as SetLiveStatusRequest's "status" field.
 */
package com.taldelor.live.core.model;

public enum LiveStatus {
    START, STOP
}
