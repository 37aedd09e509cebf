/*
 * Checks, under Robolectric, how the running kiosk watches a USB printer, through the statuses it
 * sends to the native side and the broadcasts it makes. A printer is attached before the activity
 * starts and later removed through the shadow UsbManager, after which the test waits for the
 * ADB_MODE broadcast and then the OTG_MODE one.
 */
package com.quadeno.unipass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.List;

import host.UsbHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbMonitorTest {
    @After
    public void tearDown() {
        // JUnit runs this after each test, failing ones included, so a kiosk started by a test
        // whose wait timed out is still stopped.
        Kiosk.stop();
    }

    @Test
    public void monitorFindsPrinterOnceReportsItGoneAndTogglesPortAfterFourMisses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UsbDevice printer = UsbHost.attachPrinter(app);
        UnipassActivity activity = Kiosk.start();

        Kiosk.waitFor(() -> Kiosk.sent("sendUSBPrinterStatus").size() == 2, 10);
        assertEquals(List.of("true", "true"), Kiosk.sent("sendUSBPrinterStatus"));
        List<Intent> permissions = Kiosk.broadcasts("com.android.example.USB_PERMISSION");
        // The printer is reported present twice, but only one USB permission broadcast goes out.
        assertEquals(1, permissions.size());
        assertEquals(printer, activity.usbDevice);

        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(printer);
        Kiosk.waitFor(() -> Kiosk.sent("sendUSBPrinterStatus").size() == 3, 5);
        assertEquals("false", Kiosk.sent("sendUSBPrinterStatus").get(2));
        // The mode broadcasts are not sent at the moment the printer is reported gone; they come
        // later.
        assertTrue(Kiosk.broadcasts("android.intent.action.ADB_MODE").isEmpty());

        Kiosk.waitFor(() -> !Kiosk.broadcasts("android.intent.action.ADB_MODE").isEmpty(), 12);
        // This check, made once ADB_MODE has been seen, fixes the order: ADB_MODE before OTG_MODE.
        assertTrue(Kiosk.broadcasts("android.intent.action.OTG_MODE").isEmpty());
        Kiosk.waitFor(() -> !Kiosk.broadcasts("android.intent.action.OTG_MODE").isEmpty(), 4);
        // No status is sent while the modes are switched, so the loss is reported only once.
        assertEquals(3, Kiosk.sent("sendUSBPrinterStatus").size());
    }
}
