/*
 * Sends raw bytes to a USB printer. connect uses the last bulk OUT endpoint on the first
 * printer-class interface, then opens the device and claims that interface. send needs a
 * connection and fails on a negative transfer result. disconnect releases the interface and closes
 * the connection.
 */
package com.dantsu.escposprinter.connection.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

/**
 * Replacement for the ESC/POS printer library's UsbConnection (not served): sends to the bulk OUT
 * endpoint of the device's printer-class interface.
 */
public class UsbConnection extends DeviceConnection {
    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection connection = null;
    private UsbInterface usbInterface = null;
    private UsbEndpoint endpoint = null;

    public UsbConnection(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    public UsbDevice getDevice() {
        return usbDevice;
    }

    static UsbInterface printerInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    @Override
    public UsbConnection connect() throws EscPosConnectionException {
        if (connection != null) {
            return this;
        }
        usbInterface = printerInterface(usbDevice);
        endpoint = null;
        for (int i = 0; usbInterface != null && i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint candidate = usbInterface.getEndpoint(i);
            if (candidate.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && candidate.getDirection() == UsbConstants.USB_DIR_OUT) {
                endpoint = candidate;
            }
        }
        if (endpoint == null) {
            throw new EscPosConnectionException("No printer interface with a bulk OUT endpoint");
        }
        UsbDeviceConnection opened = usbManager.openDevice(usbDevice);
        if (opened == null) {
            throw new EscPosConnectionException("Unable to open the USB printer");
        }
        if (!opened.claimInterface(usbInterface, true)) {
            opened.close();
            throw new EscPosConnectionException("Unable to claim the USB printer interface");
        }
        connection = opened;
        return this;
    }

    @Override
    public void send(byte[] bytes) throws EscPosConnectionException {
        if (connection == null) {
            throw new EscPosConnectionException("USB printer not connected");
        }
        if (connection.bulkTransfer(endpoint, bytes, bytes.length, 0) < 0) {
            throw new EscPosConnectionException("USB printer did not take the data");
        }
    }

    @Override
    public void disconnect() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }
}
