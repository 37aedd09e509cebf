/*
 * Native hooks for printer presence, and for print progress and error text.
 */
package com.quadeno.unipass;

class USBPrinterStatus {
    public static native void sendUSBPrinterStatus(String status);
    public static native void sendUSBPrinterError(String status);
}
