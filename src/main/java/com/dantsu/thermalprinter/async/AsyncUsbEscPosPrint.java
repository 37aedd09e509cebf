/*
 * Only forwards the context and, in one constructor, the finish callback to the parent print task;
 * no other behavior.
 */
package com.dantsu.thermalprinter.async;

import android.content.Context;

public class AsyncUsbEscPosPrint extends AsyncEscPosPrint {
    public AsyncUsbEscPosPrint(Context context) {
        super(context);
    }

    public AsyncUsbEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        super(context, onPrintFinished);
    }
}
