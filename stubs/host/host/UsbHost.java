package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Stand-in for the host's USB side under Robolectric: the ESC/POS printer at the end of the cable, which
 * logs the text it prints under the tag UsbPrinter, and Android's answer to a USB permission request, as
 * once the person allows it. The shadows are registered in robolectric.properties.
 */
public class UsbHost {
    public static final String TAG = "UsbPrinter";

    /**
     * Plugs in a USB printer: one printer-class interface with a bulk OUT endpoint.
     */
    public static UsbDevice attachPrinter(Context context) {
        UsbInterface printer = new UsbInterface(0, 0, "Printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[] {new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "Printer", 0xC0, 50);
        configuration.setInterfaces(new Parcelable[] {printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "POS", "Thermal printer",
                "1.0", new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        return device;
    }

    @Implements(UsbManager.class)
    public static class ShadowHostUsbManager extends ShadowUsbManager {
        /**
         * The person allows it: the permission is granted and the PendingIntent delivered with the device.
         */
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            grantPermission(device);
            Intent result = new Intent();
            result.putExtra(UsbManager.EXTRA_DEVICE, device);
            result.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
            try {
                pi.send(RuntimeEnvironment.getApplication(), 0, result);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "permission result not delivered: " + e);
            }
        }

        /**
         * As on Android, a detached device, or one without permission, gives no connection.
         */
        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            if (!getDeviceList().containsValue(device) || !hasPermission(device)) {
                return null;
            }
            return super.openDevice(device);
        }
    }

    @Implements(UsbDeviceConnection.class)
    public static class ShadowUsbPrinter extends ShadowUsbDeviceConnection {
        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            int end = offset + length;
            for (int i = offset; i < end; i++) {
                if (buffer[i] == 0x1B && i + 1 < end) {
                    // ESC @ initialises, ESC d n feeds n lines
                    i += buffer[i + 1] == 'd' ? 2 : 1;
                } else if (buffer[i] == 0x1D && i + 2 < end && buffer[i + 1] == 'V') {
                    // GS V m cuts; m of 65 and over takes a feed count too
                    i += (buffer[i + 2] & 0xFF) >= 65 ? 3 : 2;
                } else {
                    text.write(buffer[i]);
                }
            }
            if (text.size() > 0) {
                Log.i(TAG, text.toString(StandardCharsets.UTF_8));
            }
            return length;
        }
    }
}
