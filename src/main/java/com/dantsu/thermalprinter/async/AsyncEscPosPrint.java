/*
 * Runs one print job off the main thread and hands the outcome back on the main thread.
 * doInBackground takes only the first job it is given, connects, writes each text between the two
 * fixed command arrays, and disconnects on every path out. It turns the outcome into one of three
 * codes, which PrinterStatus carries. AsyncTask then passes that status to onPostExecute on the UI
 * thread, which sends success to onSuccess and every other code to onError.
 */
package com.dantsu.thermalprinter.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.nio.charset.StandardCharsets;

/**
 * Prints the texts of the first AsyncEscPosPrinter on its connection in the background, each as ESC/POS
 * initialise, the text, a feed and a cut, then reports the status to OnPrintFinished.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, AsyncEscPosPrint.PrinterStatus> {
    /**
     * These codes reach onError as codeException; FINISH_SUCCESS is the only one that goes to
     * onSuccess.
     */
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;

    private static final byte[] INITIALIZE = {0x1B, 0x40};
    private static final byte[] FEED_AND_CUT = {0x1B, 0x64, 4, 0x1D, 0x56, 1};

    protected OnPrintFinished onPrintFinished;

    /**
     * Without a listener, onPostExecute drops the result.
     */
    public AsyncEscPosPrint(Context context) {
        this(context, null);
    }

    public AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        this.onPrintFinished = onPrintFinished;
    }

    @Override
    protected PrinterStatus doInBackground(AsyncEscPosPrinter... printersData) {
        // Calling execute() with no arguments arrives here as an empty array, which gives
        // FINISH_NO_PRINTER with a null job.
        if (printersData.length == 0) {
            return new PrinterStatus(null, FINISH_NO_PRINTER);
        }
        AsyncEscPosPrinter printerData = printersData[0];
        DeviceConnection deviceConnection = printerData.getPrinterConnection();
        if (deviceConnection == null) {
            return new PrinterStatus(printerData, FINISH_NO_PRINTER);
        }
        // A failure in connect or in any send ends the loop, so later texts are not sent; the
        // finally block runs even after the catch returns.
        try {
            deviceConnection.connect();
            for (String text : printerData.getTextsToPrint()) {
                deviceConnection.send(INITIALIZE);
                deviceConnection.send(text.getBytes(StandardCharsets.UTF_8));
                deviceConnection.send(FEED_AND_CUT);
            }
        } catch (EscPosConnectionException e) {
            Log.e("AsyncEscPosPrint", e.getMessage());
            return new PrinterStatus(printerData, FINISH_PRINTER_DISCONNECTED);
        } finally {
            deviceConnection.disconnect();
        }
        // Reached once every text has been sent, and also when the job has no texts at all.
        return new PrinterStatus(printerData, FINISH_SUCCESS);
    }

    @Override
    protected void onPostExecute(PrinterStatus result) {
        if (onPrintFinished == null) {
            return;
        }
        // Any other code goes to onError, including FINISH_NO_PRINTER with a null job.
        if (result.getPrinterStatus() == FINISH_SUCCESS) {
            onPrintFinished.onSuccess(result.getAsyncEscPosPrinter());
        } else {
            onPrintFinished.onError(result.getAsyncEscPosPrinter(), result.getPrinterStatus());
        }
    }

    public static class PrinterStatus {
        private final AsyncEscPosPrinter asyncEscPosPrinter;
        private final int printerStatus;

        public PrinterStatus(AsyncEscPosPrinter asyncEscPosPrinter, int printerStatus) {
            this.asyncEscPosPrinter = asyncEscPosPrinter;
            this.printerStatus = printerStatus;
        }

        public AsyncEscPosPrinter getAsyncEscPosPrinter() {
            return asyncEscPosPrinter;
        }

        public int getPrinterStatus() {
            return printerStatus;
        }
    }

    public interface OnPrintFinished {
        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }
}
