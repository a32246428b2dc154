/*
 * Small string helpers. escapeNull turns null into an empty string, and getBytes and getString
 * convert text to and from bytes in UTF-8, whatever the platform's default charset is.
 */
package com.taldelor.live.core.utils;

import java.nio.charset.StandardCharsets;

public class StringUtil {

    public static String escapeNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * s must not be null, or String.getBytes throws NullPointerException.
     */
    public static byte[] getBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String getString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
