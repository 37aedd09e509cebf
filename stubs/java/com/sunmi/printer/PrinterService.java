package com.sunmi.printer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Sunmi terminal's built-in printer service (a device; its library is not served).
 * It logs each printed text (a newline as \n) with its alignment, size, bold and underline, and each
 * paper feed, under the tag SunmiPrinter.
 */
public class PrinterService {
    public static final String TAG = "SunmiPrinter";

    private int alignment = 0;

    private PrinterService() {
    }

    public static PrinterService connect(Context context) {
        Log.i(TAG, "connected");
        return new PrinterService();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void printText(String text, float size, boolean bold, boolean underline, String typeface) {
        Log.i(TAG, "align " + alignment + " size " + size + (bold ? " bold" : "") + (underline ? " underline" : "")
                + (typeface != null ? " " + typeface : "") + ": " + text.replace("\n", "\\n"));
    }

    public void feedPaper() {
        Log.i(TAG, "feed");
    }
}
