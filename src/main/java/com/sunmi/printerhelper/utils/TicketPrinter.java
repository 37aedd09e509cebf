/*
 * Turns JSON packets into printed slips. receivedDataPacket parses a packet, picks one handler by
 * the first marker key it finds, and hands it the raw string. That handler parses the string
 * again, reads its fields and sends text call by call to the shared print helper, ending with a
 * paper feed. The status, start-turn and end-turn slips share one pattern: a fixed four-type
 * layout when all four price keys are present, otherwise a layout built from tickets_list. Money
 * totals go through parsePrice, and no handler keeps state between packets.
 */
package com.sunmi.printerhelper.utils;

import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no per-packet state; its only field is the instance created when the class loads, so every
 * caller of getInstance drives the same object and, through it, the same print helper singleton.
 */
public class TicketPrinter {
    private static TicketPrinter report = new TicketPrinter();

    /**
     * Returns the instance built at class load, so there is no lazy creation or locking here and
     * every call returns the same object.
     */
    public static TicketPrinter getInstance()
    {
        return report;
    }

    /**
     * Entry point for every packet. The parse here only looks for a marker key; the handler gets
     * the original string, not this object. The checks run in a fixed order and the first hit
     * wins, so a packet carrying both printer_sysinfo and printer_bill prints only the status
     * slip. A packet with none of the six keys prints nothing and raises nothing. Text that is not
     * a JSON object ends in the catch below.
     */
    public void receivedDataPacket(String packet){
        // The whole packet is logged before any parsing, with the method name as tag, so packets
        // that fail to parse still show up in the log.
        Log.d("receivedDataPacket", packet);

        try{
            JSONObject jsonPacket = new JSONObject(packet);
            // has() tests only whether the key is there; the marker's value is never read, so any
            // value selects the handler.
            if (jsonPacket.has("printer_sysinfo")) {
                printSystemStatus(packet);
            }
            else if(jsonPacket.has("printer_bill")){
                printTicket(packet);
            }
            else if(jsonPacket.has("printer_start")){
                printStartTurn(packet);
            }
            else if(jsonPacket.has("printer_finish")){
                // printer_finish and ticket_control share one slip; the second argument, 1 or 2,
                // only changes how printFinishTurn picks the title line.
                printFinishTurn(packet, 1);
            }
            else if(jsonPacket.has("ticket_control")){
                printFinishTurn(packet, 2);
            }
            else if(jsonPacket.has("printer_report_day")){
                printReportDay(packet);
            }
        }
        catch (JSONException e){
            // Only a parse failure or a non-object top level reaches this catch; JSONExceptions
            // raised while a slip is being built are caught inside the handlers themselves.
            e.printStackTrace();
        }
    }

    /**
     * Prints the device status slip: company header, version, route, plate, time and vehicle code,
     * then the starting serial of each ticket type. Every top-level key, tickets_list included, is
     * read before anything is sent, so a packet missing one of them prints nothing at all.
     * tickets_list must exist even when the fixed layout below never reads it.
     */
    private void printSystemStatus(String packet){
        try {
            JSONObject jsonObject = new JSONObject(packet);

            String company_name = jsonObject.getString("company_name");
            String address = jsonObject.getString("address");
            String app_ver = jsonObject.getString("ver");
            String route_number = jsonObject.getString("route_number");
            String car_number = jsonObject.getString("car_number");
            String car_code = jsonObject.getString("car_code");
            String date = jsonObject.getString("date");
            JSONArray tickets_list = jsonObject.getJSONArray("tickets_list");

            // The header block uses alignment 1 and the body alignment 0. Each slip sets alignment
            // before its first line, so what a previous slip left behind does not carry over.
            SunmiPrintHelper.getInstance().setAlign(1);
            SunmiPrintHelper.getInstance().printText(company_name + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(address + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("Thông tin thiết bị\n",30,true,false,null);
            SunmiPrintHelper.getInstance().setAlign(0);
            SunmiPrintHelper.getInstance().printText("Phiên bản: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(app_ver + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Tuyến: ",24,false,false,null);
            // route_number is sent with no newline, so the plate label that follows continues on
            // the same printed line.
            SunmiPrintHelper.getInstance().printText(route_number,24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Biển số xe: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Thời gian: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(date + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Mã xe: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(car_code + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Thông tin chi tiết\n",24,true,false,null);

            // The fixed layout is chosen only when all four price keys exist. Only full_price and
            // haft_price are printed; the other two just have to be present, and the collection
            // and free blocks show a heading and a serial only.
            if(jsonObject.has("full_price") && jsonObject.has("haft_price") && jsonObject.has("free_price") && jsonObject.has("collection_price")){
                // The price text gets the currency sign appended as it stands, so "7,000" prints
                // as "7,000đ". No parsing or number formatting happens on this slip.
                String full_ticket_price = jsonObject.getString("full_price") + "đ";
                SunmiPrintHelper.getInstance().printText("Vé thường (" + full_ticket_price + "):\n" ,24,true,true,null);
                SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                // Serial keys are read in the middle of printing. A packet lacking one, for
                // example haft_seri, throws after the lines above have gone out, and the slip
                // stops there without the final blank line and paper feed.
                String full_series = jsonObject.getString("full_seri");
                SunmiPrintHelper.getInstance().printText(full_series + "\n",30,true,false,null);

                String haft_ticket_price = jsonObject.getString("haft_price") + "đ";
                SunmiPrintHelper.getInstance().printText("Vé giảm (" + haft_ticket_price + "):\n" ,24,true,true,null);
                SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                String haft_series = jsonObject.getString("haft_seri");
                SunmiPrintHelper.getInstance().printText(haft_series + "\n",30,true,false,null);

                SunmiPrintHelper.getInstance().printText("Vé tập\n",24,true,true,null);
                SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                String collection_series = jsonObject.getString("collection_seri");
                SunmiPrintHelper.getInstance().printText(collection_series + "\n",30,true,false,null);

                SunmiPrintHelper.getInstance().printText("Vé miễn\n",24,true,true,null);
                SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                String free_series = jsonObject.getString("free_seri");
                SunmiPrintHelper.getInstance().printText(free_series + "\n",30,true,false,null);
            }
            else{
                // Listed layout: one block per entry, in array order. An empty tickets_list leaves
                // only the details heading, the blank line and the feed.
                for (int id = 0; id < tickets_list.length(); id++) {
                    JSONObject tempObject = tickets_list.getJSONObject(id);
                    String ticket_price;
                    // Types 3 and 7 print ticket_price alone as the heading, with no prefix and no
                    // currency sign, so for them the field can hold a label rather than an amount.
                    // A missing or non-numeric ticket_type_id throws.
                    if(tempObject.getInt("ticket_type_id") == 3 || tempObject.getInt("ticket_type_id") == 7){
                        ticket_price = tempObject.getString("ticket_price");
                        SunmiPrintHelper.getInstance().printText(ticket_price + "\n",24,true,true,null);
                    }
                    else{
                        // Every other type must carry ticket_desc. An empty description drops the
                        // parentheses: price "7,000" with desc "X" prints "Vé 7,000đ (X)", and
                        // with "" it prints "Vé 7,000đ".
                        ticket_price = tempObject.getString("ticket_price") + "đ";
                        if(tempObject.getString("ticket_desc").isEmpty()){
                            SunmiPrintHelper.getInstance().printText("Vé " + ticket_price + "\n",24,true,true,null);
                        }
                        else{
                            SunmiPrintHelper.getInstance().printText("Vé " + ticket_price + " (" + tempObject.getString("ticket_desc") + ")\n",24,true,true,null);
                        }
                    }

                    // Each entry, whatever its type, ends with the same starting-serial line, so
                    // ticket_seri is required on all of them.
                    SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                    String ticket_series = tempObject.getString("ticket_seri");
                    SunmiPrintHelper.getInstance().printText(ticket_series + "\n",30,true,false,null);
                }
            }

            // The closing blank line and feedPaper run only when every read above succeeded; any
            // JSONException skips both.
            SunmiPrintHelper.getInstance().printText("\n",24,false,false,null);
            SunmiPrintHelper.getInstance().feedPaper();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the start-of-turn slip: route and turn number on one line, plate, time, longitude,
     * latitude, station, then the starting serial of each ticket type. Field reads, the four-key
     * layout test and the per-type blocks work as in printSystemStatus. This slip additionally
     * needs turn_number, lat, lng and station, and leaves out the version and vehicle code. All of
     * these keys are read before the first line is sent.
     */
    private void printStartTurn(String packet){
        try {
            JSONObject jsonObject = new JSONObject(packet);

            String company_name = jsonObject.getString("company_name");
            String address = jsonObject.getString("address");
            String turn_number = jsonObject.getString("turn_number");
            String route_number = jsonObject.getString("route_number");
            String car_number = jsonObject.getString("car_number");
            String lat = jsonObject.getString("lat");
            String lng = jsonObject.getString("lng");
            String date = jsonObject.getString("date");
            String station = jsonObject.getString("station");
            // Fetched before the layout test, so a start packet must carry tickets_list even when
            // it also has all four price keys.
            JSONArray tickets_list = jsonObject.getJSONArray("tickets_list");

            SunmiPrintHelper.getInstance().setAlign(1);
            SunmiPrintHelper.getInstance().printText(company_name + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(address + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("Bắt Đầu Chuyến\n",30,true,false,null);
            SunmiPrintHelper.getInstance().setAlign(0);
            SunmiPrintHelper.getInstance().printText("Tuyến: ",24,false,false,null);
            // No newline after the route, so the turn number label and value follow on the same
            // line.
            SunmiPrintHelper.getInstance().printText(route_number,24,true,false,null);
            SunmiPrintHelper.getInstance().printText(" - Chuyến thứ: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(turn_number + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Biển số xe: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Thời gian: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(date + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Kinh độ: ",24,false,false,null);
            // Longitude is printed before latitude, each after its own label, both as the raw
            // strings from the packet.
            SunmiPrintHelper.getInstance().printText(lng + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Vĩ độ: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(lat + "\n",24,true,false,null);
            // Label and station go out in a single call, followed by an empty line before the
            // details heading.
            SunmiPrintHelper.getInstance().printText("Tên trạm: " + station + "\n\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("Thông tin chi tiết\n",24,true,false,null);

            // Same four-key test and the same four fixed blocks as the status slip. Here too only
            // the two printed prices are read, and serials are read mid-slip.
            if(jsonObject.has("full_price") && jsonObject.has("haft_price") && jsonObject.has("free_price") && jsonObject.has("collection_price")){
                String full_ticket_price = jsonObject.getString("full_price") + "đ";
                SunmiPrintHelper.getInstance().printText("Vé thường (" + full_ticket_price + "):\n" ,24,true,true,null);
                SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                String full_series = jsonObject.getString("full_seri");
                SunmiPrintHelper.getInstance().printText(full_series + "\n",30,true,false,null);

                String haft_ticket_price = jsonObject.getString("haft_price") + "đ";
                SunmiPrintHelper.getInstance().printText("Vé giảm (" + haft_ticket_price + "):\n" ,24,true,true,null);
                SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                String haft_series = jsonObject.getString("haft_seri");
                SunmiPrintHelper.getInstance().printText(haft_series + "\n",30,true,false,null);

                SunmiPrintHelper.getInstance().printText("Vé tập\n",24,true,true,null);
                SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                String collection_series = jsonObject.getString("collection_seri");
                SunmiPrintHelper.getInstance().printText(collection_series + "\n",30,true,false,null);

                SunmiPrintHelper.getInstance().printText("Vé miễn\n",24,true,true,null);
                SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                String free_series = jsonObject.getString("free_seri");
                SunmiPrintHelper.getInstance().printText(free_series + "\n",30,true,false,null);
            }
            else{
                // Listed layout, line for line the same as the status slip's loop: heading rule by
                // type id, then the starting-serial line.
                for (int id = 0; id < tickets_list.length(); id++) {
                    JSONObject tempObject = tickets_list.getJSONObject(id);
                    String ticket_price;
                    if(tempObject.getInt("ticket_type_id") == 3 || tempObject.getInt("ticket_type_id") == 7){
                        ticket_price = tempObject.getString("ticket_price");
                        SunmiPrintHelper.getInstance().printText(ticket_price + "\n",24,true,true,null);
                    }
                    else{
                        ticket_price = tempObject.getString("ticket_price") + "đ";
                        if(tempObject.getString("ticket_desc").isEmpty()){
                            SunmiPrintHelper.getInstance().printText("Vé " + ticket_price + "\n",24,true,true,null);
                        }
                        else{
                            SunmiPrintHelper.getInstance().printText("Vé " + ticket_price + " (" + tempObject.getString("ticket_desc") + ")\n",24,true,true,null);
                        }
                    }

                    SunmiPrintHelper.getInstance().printText("  Số series bắt đầu: ",24,false,false,null);
                    String ticket_series = tempObject.getString("ticket_seri");
                    SunmiPrintHelper.getInstance().printText(ticket_series + "\n",30,true,false,null);
                }
            }

            SunmiPrintHelper.getInstance().printText("\n",24,false,false,null);
            SunmiPrintHelper.getInstance().feedPaper();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints one passenger ticket. All eighteen keys below are read before printing starts,
     * whether or not the current company_code uses them, so a bill packet lacking any of them,
     * guid or symbol_26 for example, prints nothing. Four parts of the slip change with
     * company_code: the number header, the title, the price line and the footer. amount is printed
     * exactly as given; parsePrice is not used here.
     */
    private void printTicket(String packet){
        try {

            JSONObject jsonObject = new JSONObject(packet);

            String company_name = jsonObject.getString("company_name");
            String company_code = jsonObject.getString("company_code");
            String address = jsonObject.getString("address");
            String company_tax = jsonObject.getString("company_tax");
            String company_phone = jsonObject.getString("company_phone");
            String amount = jsonObject.getString("amount");
            String type_number = jsonObject.getString("type_number");
            String route_number = jsonObject.getString("route_number");
            String car_number = jsonObject.getString("car_number");
            String ticketNumber = jsonObject.getString("ticketNumber");
            String symbol = jsonObject.getString("symbol");
            String symbol_26 = jsonObject.getString("symbol_26");
            String guid = jsonObject.getString("guid");
            // unipass must be a JSON boolean or the text "true" or "false"; any other value throws
            // before printing.
            boolean unipass = jsonObject.getBoolean("unipass");
            String date = jsonObject.getString("date");
            String time = jsonObject.getString("time");
            String station = jsonObject.getString("station");
            // ticket_type_id 7 changes the price line for every company code and the title for one
            // of them.
            int ticket_type_id = jsonObject.getInt("ticket_type_id");

            SunmiPrintHelper.getInstance().setAlign(1);
            SunmiPrintHelper.getInstance().printText(company_name + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(address + "\n",24,false,false,null);
            // Exact, case-sensitive comparison. This code gets form number, symbol and number.
            // Every other code, unknown ones included, gets symbol_26 and the number. The number
            // is sent as its own call in both cases.
            if(company_code.equals("saigonbus")){
                SunmiPrintHelper.getInstance().printText("Mẫu số: " + type_number + "  Ký hiệu:" + symbol + " Số: ",24,false,false,null);
                SunmiPrintHelper.getInstance().printText(ticketNumber + "\n",24,true,false,null);
            }
            else{
                SunmiPrintHelper.getInstance().printText("Ký hiệu:" + symbol_26 + " Số: ",24,false,false,null);
                SunmiPrintHelper.getInstance().printText(ticketNumber + "\n",24,true,false,null);
            }
            SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);

            // Title choice. Whenever unipass is true, every branch prints the same
            // electronic-ticket title, so company_code and ticket_type_id only change the title of
            // paper tickets. Unknown codes fall to the last branch, whose titles match those of
            // the first and third branches.
            if(company_code.equals("citranco")){
                if(unipass){
                    SunmiPrintHelper.getInstance().printText("Vé Điện Tử\n",30,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Vé Xe Buýt\n",30,true,false,null);
                }
            }
            else if(company_code.equals("saigonbus")){
                // For this code a paper ticket of type 7 gets one title and every other type gets
                // another.
                if(ticket_type_id == 7){
                    if(unipass){
                        SunmiPrintHelper.getInstance().printText("Vé Điện Tử\n",30,true,false,null);
                    }
                    else{
                        SunmiPrintHelper.getInstance().printText("Phiếu Đi Xe Buýt\n",30,true,false,null);
                    }
                    
                }
                else{
                    if(unipass){
                        SunmiPrintHelper.getInstance().printText("Vé Điện Tử\n",30,true,false,null);
                    }
                    else{
                        SunmiPrintHelper.getInstance().printText("Phiếu Thu\n",30,true,false,null);
                    }
                }
            }
            else if(company_code.equals("26")){
                if(unipass){
                    SunmiPrintHelper.getInstance().printText("Vé Điện Tử\n",30,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Vé Xe Buýt\n",30,true,false,null);
                }
            }
            else if(company_code.equals("htx195")){
                if(unipass){
                    SunmiPrintHelper.getInstance().printText("Vé Điện Tử\n",30,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Phiếu Đi Xe Buýt\n",30,true,false,null);
                }
            }
            else{
                if(unipass){
                    SunmiPrintHelper.getInstance().printText("Vé Điện Tử\n",30,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Vé Xe Buýt\n",30,true,false,null);
                }
            }
            // This notice prints on every ticket, still under the header alignment, before the
            // body switches to alignment 0.
            SunmiPrintHelper.getInstance().printText("Liên 2: Xin giữ vé để kiểm soát\n",24,false,true,null);
            SunmiPrintHelper.getInstance().setAlign(0);
            // Date and time are joined with one space in a single call, exactly as the packet
            // gives them.
            SunmiPrintHelper.getInstance().printText("Thời gian: " + date + " " + time + "\n",24,false,false,null);
            // This line carries route_number after its label and a dash, with no newline, so the
            // vehicle label from the branch below finishes the same line.
            SunmiPrintHelper.getInstance().printText("MST: " + route_number + " - ",24,false,false,null);
            // Price line. Type 7 prints a fixed label instead of amount. The exception is the code
            // that takes the form-number header, where type 7 prints only the plate and no price
            // line. Every other type prints amount, then a per-ride unit.
            if(company_code.equals("citranco")){
                if(ticket_type_id == 7){
                    SunmiPrintHelper.getInstance().printText("Số xe: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
                    SunmiPrintHelper.getInstance().printText("Giá vé: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText("Vé Tập\n",30,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Số xe: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
                    SunmiPrintHelper.getInstance().printText("Giá vé: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(amount,30,true,false,null);
                    SunmiPrintHelper.getInstance().printText(" đồng/lượt\n",24,false,false,null);
                }
            }
            else if(company_code.equals("saigonbus")){
                if(ticket_type_id == 7){
                    SunmiPrintHelper.getInstance().printText("Số xe: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Số xe: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
                    SunmiPrintHelper.getInstance().printText("Giá vé: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(amount,30,true,false,null);
                    SunmiPrintHelper.getInstance().printText(" đồng/lượt\n",24,false,false,null);
                }
            }
            else{
                if(ticket_type_id == 7){
                    SunmiPrintHelper.getInstance().printText("Số xe: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
                    SunmiPrintHelper.getInstance().printText("Giá vé: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText("Vé Tập\n",30,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Số xe: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
                    SunmiPrintHelper.getInstance().printText("Giá vé: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(amount,30,true,false,null);
                    SunmiPrintHelper.getInstance().printText(" đồng/lượt\n",24,false,false,null);
                }
            }
            // Station is printed for every code, and then alignment goes back to 1 for the footer.
            SunmiPrintHelper.getInstance().printText("Tên trạm: " + station + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().setAlign(1);

            // Footer. The form-number code prints a fixed notice with the company tax number and
            // phone. A second code prints a divider, a lookup notice with a fixed site, and a
            // fixed hotline. Every other code prints the divider, the lookup notice, a fixed site,
            // guid as the lookup code and a delay note. Only that last branch uses guid.
            if(company_code.equals("saigonbus")){
                SunmiPrintHelper.getInstance().printText("In tại Nhà Vận Tải Mẫu\n",19,false,false,null);
                SunmiPrintHelper.getInstance().printText("MST: " + company_tax + "  ĐT: " + company_phone + "\n",24,false,false,null);
            }
            else if(company_code.equals("htx195")){
                SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);
                SunmiPrintHelper.getInstance().printText("Tra cứu thông tin hoá đơn điện tử tại\n",19,false,false,null);
                SunmiPrintHelper.getInstance().printText("https://einvoice-lookup.example\n",24,false,false,null);
                SunmiPrintHelper.getInstance().printText("Mọi thắc mắc, phản ánh liên hệ: ",24,false,false,null);
                SunmiPrintHelper.getInstance().printText("1800 0000\n",24,true,false,null);
            }
            else{
                SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);
                SunmiPrintHelper.getInstance().printText("Tra cứu thông tin hoá đơn điện tử tại\n",19,false,false,null);
                SunmiPrintHelper.getInstance().printText("https://ticket-portal.example/hddt\n",24,false,false,null);
                SunmiPrintHelper.getInstance().printText("Mã tra cứu: ",24,false,false,null);
                SunmiPrintHelper.getInstance().printText(guid + "\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Vui lòng tra cứu sau 24 giờ\n",24,false,false,null);
            }
            // Unlike the other slips, no blank line is sent before the paper feed.
            SunmiPrintHelper.getInstance().feedPaper();
        } catch (JSONException e) {
            e.printStackTrace();
        }
   }

    /**
     * Prints the end-of-turn or ticket-control slip. type 1 comes from printer_finish and 2 from
     * ticket_control; only the title line depends on it. Besides the start-slip fields it reads
     * cash and card counts for each ticket type. From them it prints per-type sums, a grand ticket
     * count and a cash money total. Money is counted from cash tickets only, using prices read
     * through parsePrice.
     */
    private void printFinishTurn(String packet, int type){
        try {
            JSONObject jsonObject = new JSONObject(packet);
            String company_name = jsonObject.getString("company_name");
            String address = jsonObject.getString("address");
            String turn_number = jsonObject.getString("turn_number");
            String route_number = jsonObject.getString("route_number");
            String car_number = jsonObject.getString("car_number");
            String lat = jsonObject.getString("lat");
            String lng = jsonObject.getString("lng");
            String date = jsonObject.getString("date");
            String station = jsonObject.getString("station");
            // report_type is read for both types, though only type 1 uses it, so a ticket_control
            // packet without it prints nothing.
            int report_type = jsonObject.getInt("report_type");

            JSONArray tickets_list = jsonObject.getJSONArray("tickets_list");

            SunmiPrintHelper.getInstance().setAlign(1);
            SunmiPrintHelper.getInstance().printText(company_name + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(address + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);

            // Type 1: report_type 1 gives the end-of-turn title and any other value gives the
            // report title. Any type other than 1 takes the second path, which reads title_report
            // instead: 2 gives the report title and any other value gives the ticket-control
            // title.
            if(type == 1){
                if(report_type == 1){
                    SunmiPrintHelper.getInstance().printText("Kết Thúc Chuyến " + turn_number + "\n",30,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Báo Cáo Chuyến " + turn_number + "\n",30,true,false,null);
                }
            }
            else{
                // Read only on this path and after the header is out, so a control packet without
                // title_report leaves a printed header and no title.
                int title = jsonObject.getInt("title_report");
                if(title == 2){
                    SunmiPrintHelper.getInstance().printText("Báo Cáo Chuyến " + turn_number + "\n",30,true,false,null);
                }
                else{
                    SunmiPrintHelper.getInstance().printText("Kiểm Soát Vé Chuyến " + turn_number + "\n",30,true,false,null);
                }
            }

            SunmiPrintHelper.getInstance().setAlign(0);
            SunmiPrintHelper.getInstance().printText("Tuyến: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(route_number,24,true,false,null);
            SunmiPrintHelper.getInstance().printText(" - Chuyến thứ: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(turn_number + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Biển số xe: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Thời gian: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(date + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Kinh độ: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(lng + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Vĩ độ: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(lat + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Tên trạm: " + station + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("Thông tin chi tiết\n",24,true,false,null);

            // Fixed layout. For each of the four types it prints the ending serial, the cash
            // count, the card count from the matching card_*_total key, and their sum. Example:
            // full_total 12 and card_full_total 3 print 12, 3 and a total of 15.
            if(jsonObject.has("full_price") && jsonObject.has("haft_price") && jsonObject.has("free_price") && jsonObject.has("collection_price")){
                String full_ticket_price = jsonObject.getString("full_price") + "đ";
                SunmiPrintHelper.getInstance().printText("Vé thường (" + full_ticket_price + "):\n" ,24,true,true,null);
                SunmiPrintHelper.getInstance().printText("Số series kết thúc: ",24,false,false,null);
                String full_series = jsonObject.getString("full_seri");
                SunmiPrintHelper.getInstance().printText(full_series + "\n",30,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tiền mặt: ",24,false,false,null);
                int full_total_cash = jsonObject.getInt("full_total");
                SunmiPrintHelper.getInstance().printText(String.valueOf(full_total_cash) ,24,true,false,null);
                SunmiPrintHelper.getInstance().printText("  Unipass: ",24,false,false,null);
                int full_total_unipass = jsonObject.getInt("card_full_total");
                // The concatenation happens before String.valueOf, so the count and newline reach
                // the printer as one string.
                SunmiPrintHelper.getInstance().printText(String.valueOf(full_total_unipass + "\n") ,24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng: ",24,false,false,null);
                SunmiPrintHelper.getInstance().printText(String.valueOf(full_total_unipass + full_total_cash) + " vé\n" ,24,true,false,null);

                String haft_ticket_price = jsonObject.getString("haft_price") + "đ";
                SunmiPrintHelper.getInstance().printText("Vé giảm (" + haft_ticket_price + "):\n" ,24,true,true,null);
                SunmiPrintHelper.getInstance().printText("Số series kết thúc: ",24,false,false,null);
                String haft_series = jsonObject.getString("haft_seri");
                SunmiPrintHelper.getInstance().printText(haft_series + "\n",30,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tiền mặt: ",24,false,false,null);
                int haft_total_cash = jsonObject.getInt("haft_total");
                SunmiPrintHelper.getInstance().printText(String.valueOf(haft_total_cash) ,24,true,false,null);
                SunmiPrintHelper.getInstance().printText("  Unipass: ",24,false,false,null);
                int haft_total_unipass = jsonObject.getInt("card_haft_total");
                SunmiPrintHelper.getInstance().printText(String.valueOf(haft_total_unipass + "\n") ,24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng: ",24,false,false,null);
                SunmiPrintHelper.getInstance().printText(String.valueOf(haft_total_unipass + haft_total_cash) + " vé\n",24,true,false,null);

                SunmiPrintHelper.getInstance().printText("Vé tập\n",24,true,true,null);
                SunmiPrintHelper.getInstance().printText("Số series kết thúc: ",24,false,false,null);
                String collection_series = jsonObject.getString("collection_seri");
                SunmiPrintHelper.getInstance().printText(collection_series + "\n",30,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tiền mặt: ",24,false,false,null);
                int collection_total_cash = jsonObject.getInt("collection_total");
                SunmiPrintHelper.getInstance().printText(String.valueOf(collection_total_cash),24,true,false,null);
                SunmiPrintHelper.getInstance().printText("  Unipass: ",24,false,false,null);
                int collection_total_unipass = jsonObject.getInt("card_collection_total");
                SunmiPrintHelper.getInstance().printText(String.valueOf(collection_total_unipass + "\n") ,24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng: ",24,false,false,null);
                SunmiPrintHelper.getInstance().printText(String.valueOf(collection_total_unipass + collection_total_cash) + " vé\n",24,true,false,null);

                SunmiPrintHelper.getInstance().printText("Vé miễn\n",24,true,true,null);
                SunmiPrintHelper.getInstance().printText("Số series kết thúc: ",24,false,false,null);
                String free_series = jsonObject.getString("free_seri");
                SunmiPrintHelper.getInstance().printText(free_series + "\n",30,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tiền mặt: ",24,false,false,null);
                int free_total_cash = jsonObject.getInt("free_total");
                SunmiPrintHelper.getInstance().printText(String.valueOf(free_total_cash),24,true,false,null);
                SunmiPrintHelper.getInstance().printText("  Unipass: ",24,false,false,null);
                int free_total_unipass = jsonObject.getInt("card_free_total");
                SunmiPrintHelper.getInstance().printText(String.valueOf(free_total_unipass + "\n") ,24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng: ",24,false,false,null);
                SunmiPrintHelper.getInstance().printText(String.valueOf(free_total_unipass + free_total_cash) + " vé\n",24,true,false,null);

                SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);
                // Adds all eight counts, cash and card for each type. With full 12 + 3, reduced 4
                // + 1 and the other types zero, it prints 20.
                SunmiPrintHelper.getInstance().printText("Tổng số vé: " + String.valueOf(free_total_unipass+free_total_cash+collection_total_unipass+collection_total_cash+haft_total_unipass+haft_total_cash+full_total_unipass+full_total_cash) + " vé\n",24,true,false,null);

                // Only discounted and full-price cash tickets bring in money
                double total_haft = haft_total_cash * parsePrice(jsonObject.getString("haft_price"));
                // Prices are read by parsePrice, so "7,000" becomes 7000. The product is an int
                // and is widened to double only on assignment.
                double total_full = full_total_cash * parsePrice(jsonObject.getString("full_price"));
                // Card tickets and the collection and free types contribute nothing here. Example:
                // 12 full at "7,000" and 4 reduced at "3,000" give 84000 + 12000 = 96000.
                double total_all = total_haft + total_full;
                // NumberFormat for Locale.US groups thousands with commas and drops a zero
                // fraction, so 96000.0 prints as "96,000".
                String formattedNumber = NumberFormat.getNumberInstance(Locale.US).format(total_all);
                SunmiPrintHelper.getInstance().printText("Tổng tiền mặt: " + formattedNumber + " đồng\n" ,24,true,false,null);
            }
            else{
                // Running totals for the listed layout, added to as each entry prints, so the
                // grand lines below reflect exactly the entries shown.
                long sumPriceCash = 0;
                int sumTicketCash = 0;
                for (int id = 0; id < tickets_list.length(); id++) {
                    JSONObject tempObject = tickets_list.getJSONObject(id);
                    String ticket_price;
                    // Same heading rule as the status and start slips. ticket_desc is required for
                    // every type except 3 and 7.
                    if(tempObject.getInt("ticket_type_id") == 3 || tempObject.getInt("ticket_type_id") == 7){
                        ticket_price = tempObject.getString("ticket_price");
                        SunmiPrintHelper.getInstance().printText(ticket_price + "\n",24,true,true,null);
                    }
                    else{
                        ticket_price = tempObject.getString("ticket_price") + "đ";
                        if(tempObject.getString("ticket_desc").isEmpty()){
                            SunmiPrintHelper.getInstance().printText("Vé " + ticket_price + "\n",24,true,true,null);
                        }
                        else{
                            SunmiPrintHelper.getInstance().printText("Vé " + ticket_price + " (" + tempObject.getString("ticket_desc") + ")\n",24,true,true,null);
                        }
                    }

                    SunmiPrintHelper.getInstance().printText("Số series kết thúc: ",24,false,false,null);
                    String ticket_series = tempObject.getString("ticket_seri");
                    SunmiPrintHelper.getInstance().printText(ticket_series + "\n",30,true,false,null);
                    SunmiPrintHelper.getInstance().printText("Tiền mặt: ",24,false,false,null);
                    // ticket_total is this entry's cash count and unipass_total its card count.
                    // Both are required, and both are read with getInt.
                    int ticket_total_cash = tempObject.getInt("ticket_total");
                    SunmiPrintHelper.getInstance().printText(String.valueOf(ticket_total_cash),24,true,false,null);
                    SunmiPrintHelper.getInstance().printText("  Unipass: ",24,false,false,null);
                    int ticket_total_unipass = tempObject.getInt("unipass_total");
                    SunmiPrintHelper.getInstance().printText(String.valueOf(ticket_total_unipass + "\n"),24,true,false,null);
                    SunmiPrintHelper.getInstance().printText("Tổng: ",24,false,false,null);
                    SunmiPrintHelper.getInstance().printText(String.valueOf(ticket_total_cash + ticket_total_unipass) + " vé\n",24,true,false,null);

                    // This total counts cash and card tickets together. Entries of 12 + 3 and 4 +
                    // 1 add up to 20, the same rule the fixed layout's grand total uses.
                    sumTicketCash += ticket_total_cash + ticket_total_unipass;
                    // Only cash tickets are valued, with commas stripped from the price: 12 cash
                    // at "7,000" adds 84000. A type 3 or 7 price that is text adds nothing.
                    sumPriceCash += ticket_total_cash * parsePrice(tempObject.getString("ticket_price"));
                }

                SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);
                // Grand ticket count over every entry, printed after a divider and before the cash
                // money line.
                SunmiPrintHelper.getInstance().printText("Tổng số vé: " + String.valueOf(sumTicketCash) + " vé\n",24,true,false,null);
                // Formatted the same way as the fixed layout: a sum of 96000 prints as "96,000".
                String formattedNumber = NumberFormat.getNumberInstance(Locale.US).format(sumPriceCash);
                SunmiPrintHelper.getInstance().printText("Tổng tiền mặt: " + formattedNumber + " đồng\n" ,24,true,false,null);
            }

            // A blank line and a feed close the slip; a JSONException anywhere above skips them.
            SunmiPrintHelper.getInstance().printText("\n",24,false,false,null);
            SunmiPrintHelper.getInstance().feedPaper();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the day report: header, route and plate on one line, the date, then a cash section
     * and a card section with per-type counts and money. The first element of list_turn decides
     * the layout and supplies every price. summary is required in both layouts, but only the fixed
     * layout reads its counts. The listed layout instead walks every turn's tickets_list.
     */
    private void printReportDay(String packet){
        try {
            JSONObject jsonObject = new JSONObject(packet);
            String company_name = jsonObject.getString("company_name");
            String address = jsonObject.getString("address");
            String route_number = jsonObject.getString("route_number");
            String car_number = jsonObject.getString("car_number");
            String date = jsonObject.getString("date");

            // Both fetches happen before printing, so a packet missing list_turn or summary prints
            // nothing.
            JSONArray list_turn = jsonObject.getJSONArray("list_turn");
            JSONObject summary = jsonObject.getJSONObject("summary");

            SunmiPrintHelper.getInstance().setAlign(1);
            SunmiPrintHelper.getInstance().printText(company_name + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(address + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("--------------------------------" + "\n",24,false,false,null);
            SunmiPrintHelper.getInstance().printText("Báo Cáo Ngày\n",30,true,false,null);

            SunmiPrintHelper.getInstance().setAlign(0);
            SunmiPrintHelper.getInstance().printText("Tuyến: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(route_number,24,true,false,null);
            SunmiPrintHelper.getInstance().printText(" - Số xe: ",24,false,false,null);
            SunmiPrintHelper.getInstance().printText(car_number + "\n",24,true,false,null);
            SunmiPrintHelper.getInstance().printText("Thời gian: ",24,false,false,null);
            // The date is followed by an empty line that separates the header from the totals.
            SunmiPrintHelper.getInstance().printText(date + "\n\n",24,true,false,null);

            // The first turn supplies both the layout choice below and the prices used for every
            // turn. With no turns, the listed layout prints zero totals.
            JSONObject firstTurn = null;
            if(list_turn.length() > 0){
                // Only index 0 is inspected; later turns are never checked for the same keys or
                // shape.
                firstTurn = list_turn.getJSONObject(0);
            }

            // The four-key test matches the one on the turn slips, but it is applied to the first
            // turn rather than to the packet. The counts then come from summary, not from the
            // turns.
            if(firstTurn != null && firstTurn.has("full_price") && firstTurn.has("haft_price") && firstTurn.has("free_price") && firstTurn.has("collection_price")){
                int total_turn = list_turn.length();
                // The turn count is simply the length of list_turn. Turns are not read
                // individually in this layout.
                SunmiPrintHelper.getInstance().printText("Tổng số chuyến: " + String.valueOf(total_turn) + " chuyến\n\n",24,true,false,null);

                // Prices come from the first turn but are applied to the whole day's summary
                // counts, and only full and reduced cash tickets are valued. They are read by
                // parsePrice, as in printFinishTurn, so "7,000" counts 7000. Example: 10 full at
                // 7000 plus 4 reduced at 3000 gives 82000, printed as "82,000".
                long sum = summary.getInt("total_full_cash")*parsePrice(firstTurn.getString("full_price")) + summary.getInt("total_haft_cash")* parsePrice(firstTurn.getString("haft_price"));
                // US grouping: 82000 prints as "82,000".
                String formattedfull = NumberFormat.getNumberInstance(Locale.US).format(sum);

                // The cash ticket count adds four summary fields, collection and free included,
                // while the money line values only full and reduced. Example: 10, 4, 2 and 1 give
                // 17 tickets against 82,000.
                int totalTicketMoney = summary.getInt("total_full_cash") + summary.getInt("total_haft_cash") + summary.getInt("total_collection") + summary.getInt("total_free_cash");
                SunmiPrintHelper.getInstance().printText("Vé tiền mặt: " + String.valueOf(totalTicketMoney) + " vé\n",24,true,true,null);
                SunmiPrintHelper.getInstance().printText("Tổng số vé phổ thông: " + String.valueOf(summary.getInt("total_full_cash")) + " vé\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng số vé giảm     : " + String.valueOf(summary.getInt("total_haft_cash")) + " vé\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng số vé tập      : " + String.valueOf(summary.getInt("total_collection")) + " vé\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng số vé miễn     : " + String.valueOf(summary.getInt("total_free_cash")) + " vé\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng tiền: " + formattedfull + " đồng\n\n",24,true,false,null);

                // The card section repeats the cash one using the *_unipass counts and the same
                // first-turn prices. Example: 5 full at 7000 and 2 reduced at 3000 give 41000,
                // printed as "41,000".
                long sum_unipass = summary.getInt("total_full_unipass")*parsePrice(firstTurn.getString("full_price")) + summary.getInt("total_haft_unipass")* parsePrice(firstTurn.getString("haft_price"));
                String formattedfull_unipass = NumberFormat.getNumberInstance(Locale.US).format(sum_unipass);

                // The cash collection key has no _cash suffix, while its card twin ends in
                // _unipass. These keys are read mid-slip, so a missing one throws after the cash
                // section has printed.
                int totalTicketUnipass = summary.getInt("total_full_unipass") + summary.getInt("total_haft_unipass") + summary.getInt("total_collection_unipass") + summary.getInt("total_free_unipass");
                SunmiPrintHelper.getInstance().printText("Vé Unipass: " + String.valueOf(totalTicketUnipass) + " vé\n",24,true,true,null);
                SunmiPrintHelper.getInstance().printText("Tổng số vé phổ thông: " + String.valueOf(summary.getInt("total_full_unipass")) + " vé\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng số vé giảm     : " + String.valueOf(summary.getInt("total_haft_unipass")) + " vé\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng số vé tập      : " + String.valueOf(summary.getInt("total_collection_unipass")) + " vé\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng số vé miễn     : " + String.valueOf(summary.getInt("total_free_unipass")) + " vé\n",24,true,false,null);
                SunmiPrintHelper.getInstance().printText("Tổng tiền: " + formattedfull_unipass + " đồng\n",24,true,false,null);
            }
            else{
                // In this layout, the first turn must carry tickets_list; its entries define which
                // types the report lists. A day with no turns lists none.
                JSONArray firstTurnTickets = firstTurn == null ? new JSONArray() : firstTurn.getJSONArray("tickets_list");

                // One accumulator per ticket type listed in the first turn. The counts and money
                // grow as every turn is scanned below.
                List<ticketType> listTicketType = new ArrayList<ticketType>();

                // Ticket types are taken from the first turn
                for (int id = 0; id < firstTurnTickets.length(); id++) {
                    JSONObject tempObject = firstTurnTickets.getJSONObject(id);
                    ticketType temp = new ticketType();
                    // ticket_name is required only on first-turn entries, because names are taken
                    // from here alone.
                    temp.ticketName = tempObject.getString("ticket_name");
                    temp.ticketTypeId = tempObject.getInt("ticket_type_id");
                    // ticket_price is read by parsePrice, as on the end-of-turn slip.
                    temp.ticketPrice = parsePrice(tempObject.getString("ticket_price"));
                    listTicketType.add(temp);
                }

                // Every turn, the first one included, must have tickets_list. For each known type,
                // the turn's whole list is scanned. A type that appears twice in one turn is
                // therefore counted twice, and a type missing from the first turn is never
                // counted.
                for(int id = 0; id<list_turn.length(); id++){
                    JSONObject turn = list_turn.getJSONObject(id);
                    JSONArray tickets_list = turn.getJSONArray("tickets_list");
                    for(int index = 0; index<listTicketType.size(); index++){
                        for(int ticketIndex = 0; ticketIndex <tickets_list.length(); ticketIndex++){
                            JSONObject tickets_object = tickets_list.getJSONObject(ticketIndex);
                            // ticket_type_id is read on every entry. ticket_total and
                            // unipass_total are read only on entries that match a known type.
                            if(listTicketType.get(index).ticketTypeId == tickets_object.getInt("ticket_type_id")){

                                ticketType intermediate = listTicketType.get(index);
                                // Example: a turn with 12 cash and 3 card tickets of a type priced
                                // 7000 adds 12 and 3 to the counts and 84000 and 21000 to the
                                // money sums. The object is changed in place.
                                intermediate.cashTotal += tickets_object.getInt("ticket_total");
                                intermediate.unipassTotal += tickets_object.getInt("unipass_total");
                                intermediate.totalMoneyCash += tickets_object.getInt("ticket_total") * intermediate.ticketPrice;
                                intermediate.totalMoneyUnipass += tickets_object.getInt("unipass_total") * intermediate.ticketPrice;

                                listTicketType.set(index, intermediate);
                            }
                        }
                    }
                }

                // Only one newline follows the turn count here, where the fixed layout leaves an
                // empty line.
                SunmiPrintHelper.getInstance().printText("Tổng số chuyến: " + String.valueOf(list_turn.length()) +" chuyến\n",24,true,false,null);

                long total_price_cash = 0;
                int total_ticket_cash = 0;
                long total_price_unipass = 0;
                int total_ticket_unipass = 0;
                // Unlike the fixed layout, these totals include every type, so types 3 and 7 add
                // money at whatever numeric price the first turn gives them.
                for(int index = 0; index<listTicketType.size(); index++){
                    total_ticket_cash += listTicketType.get(index).cashTotal;
                    total_price_cash += listTicketType.get(index).totalMoneyCash;

                    total_ticket_unipass += listTicketType.get(index).unipassTotal;
                    total_price_unipass += listTicketType.get(index).totalMoneyUnipass;
                }

                // US grouping for the summed cash money, as in the fixed layout.
                String formattedfull = NumberFormat.getNumberInstance(Locale.US).format(total_price_cash);
                SunmiPrintHelper.getInstance().printText("Vé tiền mặt: " + total_ticket_cash + " vé\n",24,true,true,null);

                // Types 7 and 3 get fixed labels. Every other type is labelled with its
                // ticket_name from the first turn. Lines follow the first turn's order.
                for(int index = 0; index<listTicketType.size(); index++){
                    if(listTicketType.get(index).ticketTypeId == 7){
                        SunmiPrintHelper.getInstance().printText("Tổng số vé tập: " + String.valueOf(listTicketType.get(index).cashTotal) + " vé\n",24,true,false,null);
                    }
                    else if(listTicketType.get(index).ticketTypeId == 3){
                        SunmiPrintHelper.getInstance().printText("Tổng số vé miễn: " + String.valueOf(listTicketType.get(index).cashTotal) + " vé\n",24,true,false,null);
                    }
                    else{
                        SunmiPrintHelper.getInstance().printText("Tổng số vé " + listTicketType.get(index).ticketName + ": " + String.valueOf(listTicketType.get(index).cashTotal) + " vé\n",24,true,false,null);
                    }
                }
                // Cash money over all types, followed by an empty line before the card section.
                SunmiPrintHelper.getInstance().printText("Tổng tiền: " + formattedfull + " đồng\n\n",24,true,false,null);

                // The card section mirrors the cash one, using unipassTotal and totalMoneyUnipass
                // at the same first-turn prices.
                String formatted_total_unipass = NumberFormat.getNumberInstance(Locale.US).format(total_price_unipass);
                SunmiPrintHelper.getInstance().printText("Vé Unipass: " + total_ticket_unipass + " vé\n",24,true,true,null);
                // Same labelling rule as the cash list, with the card counts of each type.
                for(int index = 0; index<listTicketType.size(); index++){
                    if(listTicketType.get(index).ticketTypeId == 7){
                        SunmiPrintHelper.getInstance().printText("Tổng số vé tập: " + String.valueOf(listTicketType.get(index).unipassTotal) + " vé\n",24,true,false,null);
                    }
                    else if(listTicketType.get(index).ticketTypeId == 3){
                        SunmiPrintHelper.getInstance().printText("Tổng số vé miễn: " + String.valueOf(listTicketType.get(index).unipassTotal) + " vé\n",24,true,false,null);
                    }
                    else{
                        SunmiPrintHelper.getInstance().printText("Tổng số vé " + listTicketType.get(index).ticketName + ": " + String.valueOf(listTicketType.get(index).unipassTotal) + " vé\n",24,true,false,null);
                    }
                }
                SunmiPrintHelper.getInstance().printText("Tổng tiền: " + formatted_total_unipass + " đồng\n",24,true,false,null);
            }

            SunmiPrintHelper.getInstance().printText("\n",24,false,false,null);
            // The feed runs only when both sections printed in full; any JSONException above skips
            // it.
            SunmiPrintHelper.getInstance().feedPaper();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A price as the packets give it: a number, or text with thousands separators, so "7,000" is
     * 7000. Text that is no number, as a type 3 or 7 price may be since it is printed verbatim as a
     * heading, carries no money and counts 0.
     */
    private static int parsePrice(String price) {
        try {
            // Every comma is removed, not only thousands separators, and the parsed double is
            // truncated toward zero: "7,500.9" gives 7500. A dot remains a decimal point, so
            // "7.000" gives 7. A value beyond int range is clamped to Integer.MAX_VALUE or
            // MIN_VALUE by the cast.
            return (int) Double.parseDouble(price.replace(",", ""));
        } catch (NumberFormatException e) {
            // Any text that Double.parseDouble rejects counts 0, so such a price adds no money
            // wherever it is multiplied in. A null argument would throw NullPointerException from
            // replace, which this catch does not handle.
            return 0;
        }
    }
}
