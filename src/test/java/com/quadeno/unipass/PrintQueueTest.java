/*
 * Drives the activity's ticket print queue through callPrinter against a simulated USB printer. It
 * checks what reaches the native side, the printer log and the broadcasts. Kiosk.sent gives, in
 * order, the values passed to a native method, and UsbHost's log holds the texts the printer
 * received. Printing does not finish inside callPrinter, so the tests poll with Kiosk.waitFor
 * instead of asserting straight after the calls. The last test runs the ESC/POS task directly,
 * without the activity.
 */
package com.quadeno.unipass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.thermalprinter.async.AsyncBluetoothEscPosPrint;
import com.dantsu.thermalprinter.async.AsyncEscPosPrint;
import com.dantsu.thermalprinter.async.AsyncEscPosPrinter;

import java.util.ArrayList;
import java.util.List;

import host.UsbHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintQueueTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);

    @After
    public void tearDown() {
        Kiosk.stop();
    }

    /**
     * Attaches the printer before the activity starts, then waits up to 10 s until the activity
     * holds the device, so that callPrinter finds it.
     */
    private UnipassActivity startWithPrinter() throws Exception {
        UsbHost.attachPrinter(app);
        UnipassActivity activity = Kiosk.start();
        Kiosk.waitFor(() -> activity.usbDevice != null, 10);
        return activity;
    }

    @Test
    public void queuedTicketsPrintInOrder() throws Exception {
        UnipassActivity activity = startWithPrinter();

        activity.callPrinter("Tuyến 01 - Số 0001234", "Vé thường");
        activity.callPrinter("Tuyến 01 - Số 0001235", "Vé giảm");

        // Each ticket gives two reports, first received and then the outcome, so four reports mean
        // both tickets are done; printed entries must also leave the queue.
        Kiosk.waitFor(() -> Kiosk.sent("sendUSBPrinterError").size() == 4, 10);
        assertEquals(List.of("Tuyến 01 - Số 0001234", "Tuyến 01 - Số 0001235"), Kiosk.messages(UsbHost.TAG));
        assertEquals(List.of("Vé thường - USB Java Class received", "Vé thường - Success",
                "Vé giảm - USB Java Class received", "Vé giảm - Success"), Kiosk.sent("sendUSBPrinterError"));
        assertTrue(activity.dataTicketsPrintList.isEmpty());
    }

    @Test
    public void withNoPrinterTheTicketIsReportedAndRetriedAfterThePortToggle() throws Exception {
        UnipassActivity activity = Kiosk.start();

        activity.callPrinter("Tuyến 01 - Số 0001234", "Vé thường");

        // The first two reports and the false status come at once, together with an ADB_MODE
        // broadcast; within 8 s a second attempt follows an OTG_MODE broadcast, and the ticket
        // stays queued.
        assertEquals(List.of("Vé thường - USB Java Class received", "Vé thường - USB NULL - usbDevice null"), Kiosk.sent("sendUSBPrinterError"));
        assertEquals(List.of("false"), Kiosk.sent("sendUSBPrinterStatus"));
        assertEquals(1, Kiosk.broadcasts("android.intent.action.ADB_MODE").size());
        Kiosk.waitFor(() -> Kiosk.sent("sendUSBPrinterError").size() == 4, 8);
        assertEquals(1, Kiosk.broadcasts("android.intent.action.OTG_MODE").size());
        assertEquals("Vé thường - USB NULL - usbDevice null", Kiosk.sent("sendUSBPrinterError").get(3));
        assertEquals(1, activity.dataTicketsPrintList.size());
    }

    @Test
    public void failingTicketIsRetriedFiveTimesThenDroppedAndTheNextPrints() throws Exception {
        UnipassActivity activity = startWithPrinter();
        // Without permission the connection fails, so the first ticket gives five retry reports
        // and then one error while the second ticket waits behind it.
        shadowOf(usbManager).revokePermission(activity.usbDevice, app.getPackageName());

        activity.callPrinter("Tuyến 01 - Số 0001234", "Vé thường");
        activity.callPrinter("Tuyến 01 - Số 0001235", "Vé giảm");

        String broken = "Broken connection - Unable to connect the printer";
        Kiosk.waitFor(() -> Kiosk.sent("sendUSBPrinterError").contains("Vé thường - Error - " + broken), 40);
        List<String> reports = new ArrayList<String>();
        for (String report : Kiosk.sent("sendUSBPrinterError")) {
            if (report.startsWith("Vé thường - Retry") || report.startsWith("Vé thường - Error")) {
                reports.add(report);
            }
        }
        assertEquals(List.of("Vé thường - Retry - 1 - " + broken, "Vé thường - Retry - 2 - " + broken, "Vé thường - Retry - 3 - " + broken,
                "Vé thường - Retry - 4 - " + broken, "Vé thường - Retry - 5 - " + broken, "Vé thường - Error - " + broken), reports);

        // Once permission is granted again, the second ticket prints; the printer log holds only
        // its text, so the dropped ticket was never sent.
        shadowOf(usbManager).addOrUpdateUsbDevice(activity.usbDevice, true);
        Kiosk.waitFor(() -> Kiosk.sent("sendUSBPrinterError").contains("Vé giảm - Success"), 10);
        assertEquals(List.of("Tuyến 01 - Số 0001235"), Kiosk.messages(UsbHost.TAG));
    }

    @Test
    public void bluetoothPrintReportsNoPrinterAndGoesOnAfterAFailedConnect() throws Exception {
        List<Integer> codes = new ArrayList<Integer>();
        AsyncEscPosPrint.OnPrintFinished finished = new AsyncEscPosPrint.OnPrintFinished() {
            @Override
            public void onError(AsyncEscPosPrinter printer, int codeException) {
                codes.add(codeException);
            }

            @Override
            public void onSuccess(AsyncEscPosPrinter printer) {
                codes.add(1);
            }
        };

        // Three jobs: no argument gives 2, a USB connection without permission fails to connect
        // and gives 3, and a null connection gives 2; the asserted order depends on the tasks
        // finishing in the order they were submitted.
        new AsyncBluetoothEscPosPrint(app, finished).execute();
        UsbDevice unpermitted = UsbHost.attachPrinter(app);
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(new UsbConnection(usbManager, unpermitted), 203, 72f, 48);
        new AsyncBluetoothEscPosPrint(app, finished).execute(printer.addTextToPrint("Tuyến 01"));
        new AsyncBluetoothEscPosPrint(app, finished).execute(new AsyncEscPosPrinter(null, 203, 72f, 48));

        Kiosk.waitFor(() -> codes.size() == 3, 5);
        assertEquals(List.of(2, 3, 2), codes);
        // Nothing reaches the printer, because connect fails before any send.
        assertTrue(Kiosk.messages(UsbHost.TAG).isEmpty());
    }
}
