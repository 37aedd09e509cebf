/*
 * A native hook that gets "true" or "false" from the QR reader's serial setup.
 */
package com.quadeno.unipass;

class QRCodeStatus {
    public static native void sendQrStatus(String status);
}
