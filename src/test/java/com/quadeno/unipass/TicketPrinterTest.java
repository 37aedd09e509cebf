/*
 * Prints example packets as slips and compares the lines the printer service logs with the
 * expected text. packet returns the first line of the example file whose JSON has the given key,
 * so each slip kind is found by a key only its packet has. Tests then change that JSON to steer
 * the layout. Most tests print a packet twice, once as it is and once through listed(). setUp
 * starts the activity before every test, and tearDown stops its polling thread.
 */
package com.quadeno.unipass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sunmi.printer.PrinterService;
import com.sunmi.printerhelper.utils.TicketPrinter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Slips as the Qt side sends them, from the README's example packets (demo/packets.txt), printed
 * through the printer service that UnipassActivity connects.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketPrinterTest {
    @Before
    public void setUp() {
        Kiosk.start();
    }

    @After
    public void tearDown() {
        Kiosk.stop();
    }

    private static JSONObject packet(String key) throws Exception {
        // The path is resolved against the working directory, so tests must run from the directory
        // that holds demo; a key found on no line fails the test with the key as its message.
        for (String line : Files.readAllLines(Paths.get("demo/packets.txt"))) {
            if (new JSONObject(line).has(key)) {
                // Each call parses a fresh object, so changes a test makes to one packet do not
                // carry into the next packet() call.
                return new JSONObject(line);
            }
        }
        throw new AssertionError(key);
    }

    /**
     * The lines the printer service printed for the packet, each as "align size [bold] [underline]: text".
     */
    private static List<String> print(Object packet) {
        // Clearing the log first makes the list hold only this packet's lines, so an empty list
        // means nothing was printed.
        ShadowLog.clear();
        TicketPrinter.getInstance().receivedDataPacket(packet.toString());
        return Kiosk.messages(PrinterService.TAG);
    }

    /**
     * The packet without the four fixed prices, so the slip lists tickets_list.
     */
    private static JSONObject listed(JSONObject packet) {
        // Changes the given object in place and returns it, so put calls can chain after it; the
        // tests below expect list lines once full_price is gone.
        packet.remove("full_price");
        return packet;
    }

    @Test
    public void deviceInfoSlipInBothLayouts() throws Exception {
        List<String> fixed = print(packet("printer_sysinfo"));
        // Index 3 is the title, so the three lines before it must keep their count; the tests
        // expect the paper feed as the last line.
        assertEquals("align 1 size 30.0 bold: Thông tin thiết bị\\n", fixed.get(3));
        assertTrue(fixed.contains("align 0 size 24.0 bold underline: Vé thường (7,000đ):\\n"));
        assertTrue(fixed.contains("align 0 size 30.0 bold: AD0000003\\n"));
        assertEquals("feed", fixed.get(fixed.size() - 1));

        // In the list layout, the per-type lines replace the fixed-price line, which must then be
        // absent.
        List<String> list = print(listed(packet("printer_sysinfo")));
        assertTrue(list.contains("align 0 size 24.0 bold underline: Vé 7,000đ\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold underline: Vé 3,000đ (HSSV)\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold underline: 140,000\\n"));
        assertFalse(list.contains("align 0 size 24.0 bold underline: Vé thường (7,000đ):\\n"));
    }

    @Test
    public void ticketSlipTitlesAndFootersPerCompany() throws Exception {
        // Each variant below changes one field of the same bill packet: the unipass flag or the
        // company code. For two codes, ticket type id 7 also changes the title, and for one of
        // them it drops the price line.
        List<String> htx195 = print(packet("printer_bill"));
        assertTrue(htx195.contains("align 1 size 30.0 bold: Phiếu Đi Xe Buýt\\n"));
        assertTrue(htx195.contains("align 0 size 30.0 bold: 7,000"));
        assertTrue(htx195.contains("align 1 size 24.0 bold: 1800 0000\\n"));

        List<String> unipass = print(packet("printer_bill").put("unipass", true));
        assertTrue(unipass.contains("align 1 size 30.0 bold: Vé Điện Tử\\n"));

        List<String> saigonbus = print(packet("printer_bill").put("company_code", "saigonbus"));
        assertTrue(saigonbus.contains("align 1 size 24.0: Mẫu số: 01/VTHK  Ký hiệu:AA/26E Số: "));
        assertTrue(saigonbus.contains("align 1 size 30.0 bold: Phiếu Thu\\n"));
        assertTrue(saigonbus.contains("align 1 size 24.0: MST: 0301234567  ĐT: 028 3822 0000\\n"));
        List<String> saigonbusPass = print(packet("printer_bill").put("company_code", "saigonbus").put("ticket_type_id", 7));
        assertTrue(saigonbusPass.contains("align 1 size 30.0 bold: Phiếu Đi Xe Buýt\\n"));
        assertFalse(saigonbusPass.contains("align 0 size 24.0: Giá vé: "));

        List<String> citranco = print(packet("printer_bill").put("company_code", "citranco").put("ticket_type_id", 7));
        assertTrue(citranco.contains("align 1 size 30.0 bold: Vé Xe Buýt\\n"));
        assertTrue(citranco.contains("align 0 size 30.0 bold: Vé Tập\\n"));

        List<String> other = print(packet("printer_bill").put("company_code", "26"));
        assertTrue(other.contains("align 1 size 24.0: Ký hiệu:1K26TAA Số: "));
        assertTrue(other.contains("align 1 size 24.0 bold: 7F3K-92QX\\n"));
    }

    @Test
    public void startTurnSlipInBothLayouts() throws Exception {
        List<String> fixed = print(packet("printer_start"));
        assertEquals("align 1 size 30.0 bold: Bắt Đầu Chuyến\\n", fixed.get(3));
        assertTrue(fixed.contains("align 0 size 24.0 bold underline: Vé giảm (3,000đ):\\n"));

        List<String> list = print(listed(packet("printer_start")));
        assertTrue(list.contains("align 0 size 24.0 bold underline: Vé 3,000đ (HSSV)\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold underline: 0\\n"));
    }

    @Test
    public void endOfTurnSlipTitlesAndTotals() throws Exception {
        List<String> fixed = print(packet("printer_finish"));
        assertEquals("align 1 size 30.0 bold: Kết Thúc Chuyến 3\\n", fixed.get(3));
        assertTrue(fixed.contains("align 0 size 24.0 bold: 16 vé\\n"));
        assertTrue(fixed.contains("align 0 size 24.0 bold: Tổng số vé: 26 vé\\n"));
        assertTrue(fixed.contains("align 0 size 24.0 bold: Tổng tiền mặt: 82,000 đồng\\n"));

        // report_type 2 changes the title from the end-of-turn title to the report title while the
        // turn number 3 stays.
        List<String> list = print(listed(packet("printer_finish")).put("report_type", 2));
        assertEquals("align 1 size 30.0 bold: Báo Cáo Chuyến 3\\n", list.get(3));
        assertTrue(list.contains("align 0 size 24.0 bold underline: Vé 7,000đ\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold: Tổng số vé: 26 vé\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold: Tổng tiền mặt: 362,000 đồng\\n"));

        JSONObject textPrice = listed(packet("printer_finish"));
        textPrice.getJSONArray("tickets_list").getJSONObject(2).put("ticket_price", "Vé tập tháng");
        // A text ticket_price is printed as that type's heading, and the slip still ends with the
        // feed.
        List<String> pass = print(textPrice);
        assertTrue(pass.contains("align 0 size 24.0 bold underline: Vé tập tháng\\n"));
        assertTrue(pass.contains("align 0 size 24.0 bold: Tổng tiền mặt: 82,000 đồng\\n"));
        assertEquals("feed", pass.get(pass.size() - 1));
    }

    @Test
    public void ticketControlSlipTitles() throws Exception {
        assertEquals("align 1 size 30.0 bold: Kiểm Soát Vé Chuyến 3\\n", print(packet("ticket_control")).get(3));
        // title_report 2 swaps the control title for the report title, in the same way report_type
        // does for the end-of-turn slip.
        List<String> report = print(listed(packet("ticket_control")).put("title_report", 2));
        assertEquals("align 1 size 30.0 bold: Báo Cáo Chuyến 3\\n", report.get(3));
        assertTrue(report.contains("align 0 size 24.0 bold: Tổng tiền mặt: 41,000 đồng\\n"));
    }

    @Test
    public void dayReportInBothLayouts() throws Exception {
        List<String> fixed = print(packet("printer_report_day"));
        assertEquals("align 1 size 30.0 bold: Báo Cáo Ngày\\n", fixed.get(3));
        assertTrue(fixed.contains("align 0 size 24.0 bold underline: Vé tiền mặt: 17 vé\\n"));
        assertTrue(fixed.contains("align 0 size 24.0 bold: Tổng tiền: 82,000 đồng\\n\\n"));
        assertTrue(fixed.contains("align 0 size 24.0 bold: Tổng tiền: 48,000 đồng\\n"));

        JSONObject packet = packet("printer_report_day");
        // Only the first turn loses full_price: the cash count drops from 17 to 16 while the money
        // totals stay at 82,000 and 48,000, and one of the per-kind total lines is not printed.
        listed(packet.getJSONArray("list_turn").getJSONObject(0));
        List<String> list = print(packet);
        assertTrue(list.contains("align 0 size 24.0 bold underline: Vé tiền mặt: 16 vé\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold: Tổng số vé thường: 10 vé\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold: Tổng số vé tập: 2 vé\\n"));
        assertFalse(list.contains("align 0 size 24.0 bold: Tổng số vé miễn: 1 vé\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold: Tổng tiền: 82,000 đồng\\n\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold underline: Vé Unipass: 9 vé\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold: Tổng tiền: 48,000 đồng\\n"));
    }

    @Test
    public void dayReportTakesGroupedAndTextPricesAndADayWithoutTurns() throws Exception {
        JSONObject grouped = packet("printer_report_day");
        // Prices given as formatted strings must give the same totals as the numbers they replace.
        grouped.getJSONArray("list_turn").getJSONObject(0).put("full_price", "7,000").put("haft_price", "3,000");
        List<String> fixed = print(grouped);
        assertTrue(fixed.contains("align 0 size 24.0 bold: Tổng tiền: 82,000 đồng\\n\\n"));
        assertTrue(fixed.contains("align 0 size 24.0 bold: Tổng tiền: 48,000 đồng\\n"));

        JSONObject text = packet("printer_report_day");
        JSONArray types = listed(text.getJSONArray("list_turn").getJSONObject(0)).getJSONArray("tickets_list");
        types.getJSONObject(0).put("ticket_price", "7,000");
        // A text price on one type still counts that type's tickets in its tally and leaves the
        // cash total at 82,000.
        types.getJSONObject(2).put("ticket_price", "Vé tập tháng");
        List<String> list = print(text);
        assertTrue(list.contains("align 0 size 24.0 bold: Tổng số vé tập: 2 vé\\n"));
        assertTrue(list.contains("align 0 size 24.0 bold: Tổng tiền: 82,000 đồng\\n\\n"));

        // An empty turn list must still print a full slip with zero counts that ends with the
        // feed.
        List<String> none = print(packet("printer_report_day").put("list_turn", new JSONArray()));
        assertTrue(none.contains("align 0 size 24.0 bold: Tổng số chuyến: 0 chuyến\\n"));
        assertTrue(none.contains("align 0 size 24.0 bold underline: Vé tiền mặt: 0 vé\\n"));
        assertEquals("feed", none.get(none.size() - 1));
    }

    @Test
    public void packetThatIsNotJsonOrLacksAHeaderKeyPrintsNothing() throws Exception {
        // Input that is not JSON, and a packet without station, must each print no line at all
        // rather than part of a slip.
        assertTrue(print("printer_bill: 0001234").isEmpty());
        JSONObject packet = packet("printer_bill");
        packet.remove("station");
        assertTrue(print(packet).isEmpty());
    }
}
