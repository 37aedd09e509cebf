/*
 * Starts UnipassActivity in a new task whenever this receiver gets a broadcast, as a receiver
 * context requires NEW_TASK.
 */
package com.quadeno.unipass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;




public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, UnipassActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
}
