package com.dantsu.escposprinter.connection.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Replacement for the ESC/POS printer library's UsbPrintersConnections (not served).
 */
public class UsbPrintersConnections {
    /**
     * The first attached USB device with a printer-class interface, or null when there is none.
     */
    public static UsbConnection selectFirstConnected(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (UsbConnection.printerInterface(device) != null) {
                return new UsbConnection(usbManager, device);
            }
        }
        return null;
    }
}
