package com.quadeno.unipass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.NativeSide;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The app as Android starts it, and what the tests read of the log, the native side and the broadcasts.
 */
final class Kiosk {
    static ActivityController<UnipassActivity> controller;

    static UnipassActivity start() {
        controller = Robolectric.buildActivity(UnipassActivity.class).setup();
        return controller.get();
    }

    /**
     * Ends the polling thread, which the app ends only when it is destroyed.
     */
    static void stop() {
        if (controller != null) {
            controller.get().flag = false;
        }
        controller = null;
    }

    static List<String> messages(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * The values that reached the native side through the named method, in order.
     */
    static List<String> sent(String method) {
        List<String> values = new ArrayList<String>();
        for (String message : messages(NativeSide.TAG)) {
            if (message.startsWith(method + ": ")) {
                values.add(message.substring(method.length() + 2));
            }
        }
        return values;
    }

    static List<Intent> broadcasts(String action) {
        List<Intent> intents = new ArrayList<Intent>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                intents.add(intent);
            }
        }
        return intents;
    }

    /**
     * Runs the main looper until the condition holds.
     */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + 1000L * seconds;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
