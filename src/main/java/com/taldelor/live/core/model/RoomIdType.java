/*
 * Its name, "TALDELOR", is sent as AuthRequest's "type" field.
 */
package com.taldelor.live.core.model;

public enum RoomIdType {
    TALDELOR
}
