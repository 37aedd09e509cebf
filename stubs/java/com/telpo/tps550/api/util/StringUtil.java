package com.telpo.tps550.api.util;

/**
 * Stand-in for the Telpo SDK's StringUtil: only the member the app calls.
 */
public class StringUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex, two digits a byte.
     */
    public static String toHexString(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }
}
