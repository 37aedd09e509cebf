/*
 * Feeds the card and QR readers from temporary files named by system properties, starts the
 * activity, and checks what reaches the native side. attach writes one entry per line and points
 * the property at the file. tearDown clears both properties, so a later test's readers do not pick
 * up this test's files.
 */
package com.quadeno.unipass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telpo.tps550.api.nfc.Nfc;
import com.telpo.tps550.api.util.RSReader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @After
    public void tearDown() {
        Kiosk.stop();
        System.clearProperty(Nfc.CARDS);
        System.clearProperty(RSReader.QR_FILE);
    }

    private static void attach(String property, String... lines) throws Exception {
        File file = File.createTempFile("reader", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), List.of(lines));
        System.setProperty(property, file.getPath());
    }

    @Test
    public void aCardSendsItsIdAsHex() throws Exception {
        attach(Nfc.CARDS, "41 00 12 34 01 04 DE AD BE EF");
        Kiosk.start();

        Kiosk.waitFor(() -> !Kiosk.sent("sendIDData").isEmpty(), 10);
        assertEquals(List.of("DEADBEEF"), Kiosk.sent("sendIDData"));
    }

    @Test
    public void badLengthBAndUnknownCardsSendNothing() throws Exception {
        // Only the last of the four lines should yield an id. The others must be rejected, with a
        // length-mismatch log and exactly one unknown-type log among them.
        attach(Nfc.CARDS, "41 00 12 34 01 09 DE AD BE EF", "42 00 12 34 03 04 01 02 03 04", "43 00 12 34 01 01 FF",
                "41 00 56 78 01 02 CA FE");
        Kiosk.start();

        Kiosk.waitFor(() -> !Kiosk.sent("sendIDData").isEmpty(), 15);
        assertEquals(List.of("CAFE"), Kiosk.sent("sendIDData"));
        List<String> logged = Kiosk.messages("NfcActivity_tps900");
        assertTrue(logged.contains("card data length mismatch"));
        assertEquals(1, logged.stream().filter("unknow type card!!"::equals).count());
    }

    @Test
    public void qrReaderReportsTrueAndSendsEachCode() throws Exception {
        attach(RSReader.QR_FILE, "UNIPASS:0912345678", "https://qr.example/t/8F3A21");
        Kiosk.start();

        // The status is checked right after start without waiting, so it is sent during start;
        // each file line then arrives as its own sendQrData value, in file order.
        assertEquals(List.of("true"), Kiosk.sent("sendQrStatus"));
        Kiosk.waitFor(() -> Kiosk.sent("sendQrData").size() == 2, 10);
        assertEquals(List.of("UNIPASS:0912345678", "https://qr.example/t/8F3A21"), Kiosk.sent("sendQrData"));
    }
}
