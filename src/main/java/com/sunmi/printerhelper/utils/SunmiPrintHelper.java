/*
 * Keeps one shared helper that passes alignment, text and paper-feed calls to a printer service
 * that initSunmiPrinterService obtains. Each call is guarded by connected(), so a call made while
 * the service is null is dropped.
 */
package com.sunmi.printerhelper.utils;

import android.content.Context;
import android.util.Log;

import com.sunmi.printer.PrinterService;

/**
 * Hands slips to the terminal's built-in printer service. Before the service is connected, nothing is
 * printed.
 */
public class SunmiPrintHelper {
    private static final SunmiPrintHelper helper = new SunmiPrintHelper();

    private PrinterService printerService = null;

    public static SunmiPrintHelper getInstance() {
        return helper;
    }

    public void initSunmiPrinterService(Context context) {
        printerService = PrinterService.connect(context);
    }

    /**
     * Logs an error once for every dropped call, so several print calls made before init give the
     * same number of error lines.
     */
    private boolean connected() {
        if (printerService == null) {
            Log.e("SunmiPrintHelper", "printer service not connected");
            return false;
        }
        return true;
    }

    public void setAlign(int align) {
        if (connected()) {
            printerService.setAlignment(align);
        }
    }

    public void printText(String content, float size, boolean isBold, boolean isUnderLine, String typeface) {
        if (connected()) {
            printerService.printText(content, size, isBold, isUnderLine, typeface);
        }
    }

    public void feedPaper() {
        if (connected()) {
            printerService.feedPaper();
        }
    }
}
