/*
 * A native hook that gets the decoded text of each QR scan.
 */
package com.quadeno.unipass;

class QRCodeReader {
    public static native void sendQrData(String data);
}
