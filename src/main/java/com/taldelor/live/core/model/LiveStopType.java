/*
 * Sent by name as the optional "stop_type", so its value is "NORMAL" whenever it is sent.
 */
package com.taldelor.live.core.model;

public enum LiveStopType {
    NORMAL
}
