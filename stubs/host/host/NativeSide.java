/*
 * Robolectric shadows replace the static native send methods of five app classes, and each logs
 * "method: value" under QtNative, the form Kiosk.sent splits to read back what reached the native
 * side.
 */
package host;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Qt app's native (C++) side under Robolectric: a shadow of each class whose native
 * methods the C++ side implements, logging the method and its value under the tag QtNative.
 * Registered in robolectric.properties.
 */
public class NativeSide {
    public static final String TAG = "QtNative";

    static void receive(String method, String value) {
        Log.i(TAG, method + ": " + value);
    }

    @Implements(className = "com.quadeno.unipass.MyJavaNatives", isInAndroidSdk = false)
    public static class ShadowMyJavaNatives {
        @Implementation
        protected static void sendIDData(String data) {
            receive("sendIDData", data);
        }
    }

    @Implements(className = "com.quadeno.unipass.QRCodeReader", isInAndroidSdk = false)
    public static class ShadowQRCodeReader {
        @Implementation
        protected static void sendQrData(String data) {
            receive("sendQrData", data);
        }
    }

    @Implements(className = "com.quadeno.unipass.QRCodeStatus", isInAndroidSdk = false)
    public static class ShadowQRCodeStatus {
        @Implementation
        protected static void sendQrStatus(String status) {
            receive("sendQrStatus", status);
        }
    }

    @Implements(className = "com.quadeno.unipass.SimSerialNumber", isInAndroidSdk = false)
    public static class ShadowSimSerialNumber {
        @Implementation
        protected static void sendSimSerialNumber(String serialNumber) {
            receive("sendSimSerialNumber", serialNumber);
        }
    }

    @Implements(className = "com.quadeno.unipass.USBPrinterStatus", isInAndroidSdk = false)
    public static class ShadowUSBPrinterStatus {
        @Implementation
        protected static void sendUSBPrinterStatus(String status) {
            receive("sendUSBPrinterStatus", status);
        }

        @Implementation
        protected static void sendUSBPrinterError(String status) {
            receive("sendUSBPrinterError", status);
        }
    }
}
