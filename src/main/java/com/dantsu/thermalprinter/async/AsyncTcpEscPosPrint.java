/*
 * Adds nothing to the parent print task; both constructors pass the context, and optionally the
 * finish callback, straight through.
 */
package com.dantsu.thermalprinter.async;

import android.content.Context;

public class AsyncTcpEscPosPrint extends AsyncEscPosPrint {
    public AsyncTcpEscPosPrint(Context context) {
        super(context);
    }

    public AsyncTcpEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }
}
