/*
 * Opens the first printer's connection on the background thread, after publishing progress step 1,
 * then hands the same arguments to the parent's doInBackground for the rest of the print work.
 */
package com.dantsu.thermalprinter.async;

import android.content.Context;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

public class AsyncBluetoothEscPosPrint extends AsyncEscPosPrint {
    public AsyncBluetoothEscPosPrint(Context context) {
        super(context);
    }

    public AsyncBluetoothEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }

    @Override
    protected PrinterStatus doInBackground(AsyncEscPosPrinter... printersData) {
        // With no printer given, return FINISH_NO_PRINTER before any connection is touched.
        if (printersData.length == 0) {
            return new PrinterStatus(null, FINISH_NO_PRINTER);
        }

        DeviceConnection deviceConnection = printersData[0].getPrinterConnection();

        publishProgress(1);

        if (deviceConnection != null) {
            try {
                deviceConnection.connect();
            } catch (EscPosConnectionException e) {
                // A failed connect is only logged as a stack trace, so control still falls through
                // to the parent call below.
                e.printStackTrace();
            }
        }

        return super.doInBackground(printersData);
    }
}
