package com.dantsu.thermalprinter.async;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.util.ArrayList;

/**
 * One print job for AsyncEscPosPrint: the connection, the texts to print and the type label that the
 * callbacks report. The paper size describes the printer; the plain-text print does not need it.
 */
public class AsyncEscPosPrinter {
    private final DeviceConnection printerConnection;
    private final ArrayList<String> textsToPrint = new ArrayList<String>();
    private String typePrint = "";

    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerConnection = printerConnection;
    }

    public DeviceConnection getPrinterConnection() {
        return printerConnection;
    }

    public AsyncEscPosPrinter addTextToPrint(String textToPrint) {
        textsToPrint.add(textToPrint);
        return this;
    }

    public String[] getTextsToPrint() {
        return textsToPrint.toArray(new String[0]);
    }

    public AsyncEscPosPrinter addTypePrint(String typePrint) {
        this.typePrint = typePrint;
        return this;
    }

    public String getTypePrint() {
        return typePrint;
    }
}
