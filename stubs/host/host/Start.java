package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quadeno.unipass.UnipassActivity;
import com.sunmi.printerhelper.utils.TicketPrinter;
import com.telpo.tps550.api.nfc.Nfc;
import com.telpo.tps550.api.util.RSReader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the host's part of a kiosk run under Robolectric, in place of the Qt app and the device.
 * It streams the log to the console, creates UnipassActivity through Android's lifecycle, grants each
 * permission request as the person at the kiosk would, hands the Qt side's tickets and slip packets
 * to the app, runs the main looper for some seconds, destroys the activity and lists the broadcasts
 * the app sent. Options (README.md): --cards FILE, --qr FILE, --sim SERIAL, --printer, --tickets FILE,
 * --packets FILE, --seconds N.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String option = args[i];
            if (option.equals("--printer")) {
                System.setProperty("start.printer", "true");
                continue;
            }
            if (i + 1 == args.length || !Arrays.asList("--cards", "--qr", "--sim", "--tickets", "--packets", "--seconds").contains(option)) {
                System.err.println("usage: [--cards FILE] [--qr FILE] [--sim SERIAL] [--printer] [--tickets FILE] [--packets FILE] [--seconds N]");
                System.exit(2);
            }
            String value = args[++i];
            System.setProperty(option.equals("--cards") ? Nfc.CARDS : option.equals("--qr") ? RSReader.QR_FILE : "start." + option.substring(2), value);
        }
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        if (Boolean.getBoolean("start.printer")) {
            UsbHost.attachPrinter(app);
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(System.getProperty("start.sim"));

        ActivityController<UnipassActivity> controller = Robolectric.buildActivity(UnipassActivity.class).setup();
        UnipassActivity activity = controller.get();
        for (String line : lines("start.tickets")) {
            String[] ticket = line.split("\\|", 2);
            activity.callPrinter(ticket[1].replace("\\n", "\n"), ticket[0]);
        }
        for (String packet : lines("start.packets")) {
            TicketPrinter.getInstance().receivedDataPacket(packet);
        }

        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 12);
        ShadowActivity.PermissionsRequest answered = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Every new request is granted, whereas a person at a real kiosk could deny it.
            if (request != null && request != answered) {
                answered = request;
                answer(activity, true);
            }
            Thread.sleep(10);
        }
        controller.pause().stop().destroy();

        System.out.println("Broadcasts sent:");
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("  " + intent.getAction() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
        }
    }

    /**
     * The person answers the activity's last permission request; Android records the answer and
     * dispatches the result to the activity.
     */
    public static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Log.i("PermissionDialog", Arrays.toString(request.requestedPermissions) + (grant ? " granted" : " denied"));
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(activity.getApplication()).denyPermissions(request.requestedPermissions);
        }
        Intent data = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS);
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions);
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    private static List<String> lines(String property) throws Exception {
        String file = System.getProperty(property);
        return file == null ? List.of() : Files.readAllLines(Paths.get(file)).stream().filter(line -> !line.isBlank()).toList();
    }
}
