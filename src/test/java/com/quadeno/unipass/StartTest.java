/*
 * Checks the activity's start and teardown as Robolectric simulates them: the broadcasts that hide
 * the bars, the chain of runtime permission requests, the wake lock, the NFC polling thread, the
 * launch of the APK installer and the start on boot. Start.answer feeds a permission result back
 * to the activity. lastRequest reads which permissions were asked for most recently.
 */
package com.quadeno.unipass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.nfc.Nfc;

import java.io.File;
import java.util.List;

import host.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Kiosk.stop();
        System.clearProperty(Nfc.CARDS);
    }

    private static String[] lastRequest(UnipassActivity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void startHidesBarsAsksPhoneReportsQrAndHoldsWakeLock() {
        UnipassActivity activity = Kiosk.start();

        List<Intent> systemui = Kiosk.broadcasts("android.intent.action.systemui");
        // Start sends exactly two systemui broadcasts, navigation bar first and then status bar;
        // destroy adds two more, which is why the destroy test expects four.
        assertEquals(2, systemui.size());
        assertEquals("dismiss", systemui.get(0).getStringExtra("navigation_bar"));
        assertEquals("dismiss", systemui.get(1).getStringExtra("status_bar"));
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, lastRequest(activity));
        // No QR file is set here, so the status sent at start is false.
        assertEquals(List.of("false"), Kiosk.sent("sendQrStatus"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(activity.nfcThread.isAlive());
    }

    @Test
    public void grantedPermissionAsksTheNextAndPhoneSendsSimSerial() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8984012345678901234");
        UnipassActivity activity = Kiosk.start();

        // Granting the phone permission sends the SIM serial set on the shadow telephony service,
        // then asks for the next permission; permissions are asked one at a time in a fixed order.
        Start.answer(activity, true);
        assertEquals(List.of("8984012345678901234"), Kiosk.sent("sendSimSerialNumber"));
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, lastRequest(activity));

        Start.answer(activity, true);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, lastRequest(activity));
    }

    @Test
    public void deniedPermissionIsAskedAgain() {
        UnipassActivity activity = Kiosk.start();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        // A denial sends a new request for the same permission instead of moving on, and no SIM
        // serial is sent.
        Start.answer(activity, false);

        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, lastRequest(activity));
        assertTrue(Kiosk.sent("sendSimSerialNumber").isEmpty());
    }

    @Test
    public void installAppStartsThePackageInstallerOrNothingWithoutOne() throws Exception {
        UnipassActivity activity = Kiosk.start();
        // With checkActivities on, starting an intent that nothing resolves fails, so the first
        // install call must start nothing and must not let an exception escape.
        shadowOf(app).checkActivities(true);
        shadowOf(app).clearNextStartedActivities();

        activity.installApp("/sdcard/unipass.apk");
        assertNull(shadowOf(app).getNextStartedActivity());

        // An activity whose filter matches VIEW of a content URI with the APK type makes the
        // second call resolvable; the intent must use the app's file provider and grant read
        // access to the URI.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);

        activity.installApp("/sdcard/unipass.apk");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("content", started.getData().getScheme());
        assertEquals("com.quadeno.unipass.fileprovider", started.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void destroyClosesNfcReleasesWakeLockAndShowsBars() throws Exception {
        // An empty cards file lets the NFC reader start with no cards; activate after destroy must
        // throw, which shows the reader was closed.
        File cards = File.createTempFile("cards", ".txt");
        cards.deleteOnExit();
        System.setProperty(Nfc.CARDS, cards.getPath());
        UnipassActivity activity = Kiosk.start();
        activity.nfc.activate(0);

        Kiosk.controller.pause().stop().destroy();

        assertThrows(TelpoException.class, () -> activity.nfc.activate(0));
        // The join is bounded at 5 s because the polling thread ends on its own after destroy, not
        // at once.
        activity.nfcThread.join(5000);
        assertFalse(activity.nfcThread.isAlive());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        List<Intent> systemui = Kiosk.broadcasts("android.intent.action.systemui");
        assertEquals(4, systemui.size());
        assertEquals("show", systemui.get(2).getStringExtra("navigation_bar"));
        assertEquals("show", systemui.get(3).getStringExtra("status_bar"));
    }

    @Test
    public void bootStartsUnipassActivityInANewTask() {
        // The boot broadcast is delivered on the main looper, so idling it runs the receiver
        // before the started activity is read. The new-task flag is needed because the start comes
        // from a context that is not an activity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UnipassActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
