/*
 * Hosts the Qt application and links an NFC reader, a serial QR reader and a USB receipt printer
 * to native code. At creation it asks for phone, location and storage permissions one at a time,
 * hides the system bars, opens both readers, keeps the screen on, and starts two background loops:
 * a thread that polls QR and then NFC, and a scheduled check for a printer. Card IDs, QR text,
 * printer presence and print results all reach native code through the static native hooks. Print
 * jobs queue in dataTicketsPrintList and run one at a time, and the print callbacks dequeue or
 * retry the head. onDestroy stops the loops, releases the wake lock and shows the bars again.
 */
package com.quadeno.unipass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.usb.UsbConnection;
import com.dantsu.escposprinter.connection.usb.UsbPrintersConnections;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.thermalprinter.async.AsyncEscPosPrint;
import com.dantsu.thermalprinter.async.AsyncEscPosPrinter;
import com.dantsu.thermalprinter.async.AsyncUsbEscPosPrint;
import com.sunmi.printerhelper.utils.SunmiPrintHelper;
import com.telpo.tps550.api.TelpoException;
import com.telpo.tps550.api.nfc.Nfc;
import com.telpo.tps550.api.util.RSReader;
import com.telpo.tps550.api.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.qtproject.qt5.android.QtNative;
import org.qtproject.qt5.android.bindings.QtActivity;

/**
 * Extends QtActivity, so the Qt application runs inside this activity.
 */
public class UnipassActivity extends QtActivity
{
    /**
     * One request code for every permission request; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    Activity activity = this;

    /**
     * These permissions are asked in this order, phone then location then storage, each one only
     * after the one before it is held.
     */
    String wantPermissionPhone = "android.permission.READ_PHONE_STATE";
    String wantPermissionGPS = "android.permission.ACCESS_COARSE_LOCATION";
    String wantPermissionWriteStorage = "android.permission.WRITE_EXTERNAL_STORAGE";

    private final BroadcastReceiver usbReceiver;

    private final String TAG = "NfcActivity_tps900";
    /**
     * Static reference to the most recently constructed instance, so it can be read without
     * holding the activity.
     */
    public static UnipassActivity s_activity;

    /**
     * Created with the activity as context; onCreate opens it, the reader thread polls it and
     * onDestroy closes it.
     */
    Nfc nfc = new Nfc(this);
    /**
     * Built in enableNFCReader on the UI thread, so the messages it gets are handled there.
     */
    Handler handler;
    Thread nfcThread;

    /**
     * Message codes for handler; in this class the reader thread sends only SHOW_NFC_DATA.
     */
    private final int CHECK_NFC_TIMEOUT = 1;
    private final int SHOW_NFC_DATA = 2;

    private byte blockNum_1 = 1;
    private byte blockNum_2 = 2;

    private final byte B_CPU = 3;
    private final byte A_CPU = 1;
    private final byte A_M1 = 2;

    private final byte SRC_ADDR = 2;
    private final byte DEST_ADDR = 2;

    int baudrate = 9600;
    byte databit = 8;
    byte parity = 2;
    byte stopbit = 1;
    byte flow = 0;
    /**
     * The polling loop runs while this is true, until onDestroy clears it. Interrupts do not stop
     * the loop.
     */
    volatile boolean flag = true;
    /**
     * Result of the serial reader setup in onCreate; a byte 0 equal to zero is reported as
     * success.
     */
    byte[] bytes = null;
    RSReader rsReader;
    /**
     * The last batch returned by rs_read. Only the reader thread writes it, and it copies the last
     * element before posting that element.
     */
    List<byte[]> bytearray;
    long time1;
    long time2;
    String qrText;
    int number = 1;
    /**
     * usbManager, usbConnection and usbDevice are rewritten by initialPrinter, by printTicket and
     * by the permission receiver.
     */
    UsbManager usbManager = null;
    UsbDevice usbDevice = null;
    UsbConnection usbConnection = null;
    /**
     * These are non-null while the printer was seen on the previous check; initialPrinter uses
     * them to detect attach and detach, and to ask for permission once per attach.
     */
    UsbManager usbManagerTmp = null;
    UsbConnection usbConnectionTmp = null;
    /**
     * FIFO of pending tickets. The head is the job being printed or retried, and it leaves only
     * through onSuccess, or through onError once its retries run out.
     */
    ArrayList<dataPrinter> dataTicketsPrintList = new ArrayList<dataPrinter>();
    /**
     * countPrintRetry counts the failed attempts of the head ticket and resets when a new head
     * starts; countPingToPrint counts checks in a row that found no printer.
     */
    int countPrintRetry = 0, countPingToPrint = 0;
    boolean receivedResuftPrint = false;
    /**
     * setNewClassPrinter rebuilds this before each print.
     */
    AsyncUsbEscPosPrint m_usbprinter;
    protected PowerManager.WakeLock mWakeLock;
    ScheduledExecutorService usbMonitor;




    /**
     * Polls printer presence on a single background thread. The first check runs after 4 s, then
     * every 3 s, so initialPrinter never runs on the UI thread. Starting again replaces the
     * running monitor; onDestroy stops it.
     */
    public void monitorUSBPrint() {
        if (usbMonitor != null) {
            // shutdownNow interrupts any check in progress and cancels the old schedule.
            usbMonitor.shutdownNow();
        }
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        usbMonitor = executor;

        Runnable task = new Runnable() {
            public void run() {
                initialPrinter();
            }
        };
        executor.scheduleAtFixedRate(task, 4, 3, TimeUnit.SECONDS);
    }

    public UnipassActivity()
    {
        super();

        // Built in the constructor so the field can stay final. It stores the device delivered
        // with a granted USB permission result, and printTicket needs that device to be non-null.
        usbReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Only the action carried by the PendingIntent built in initialPrinter is handled.
                if (ACTION_USB_PERMISSION.equals(action)) {

                        synchronized (this) {
                            usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

                            // A denial leaves usbDevice as it was, so a device from an earlier
                            // grant stays in use.
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            }
                        }
                }
            }
        };

        // Set as soon as the instance exists, before onCreate runs.
        s_activity = this;

        Log.d("start java class ","myactiviti ___________________");
    }

    /**
     * The PendingIntent and the receiver filter in initialPrinter both use this action; the grant
     * result arrives only because the two match.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";



    /**
     * Hands the file to the package installer, from Android 7 as a content URI of the FileProvider
     * that the manifest declares, which the installer may read. If no activity handles the intent, the error is
     * swallowed and the call does nothing. A null Qt activity is only logged and does not stop the
     * attempt.
     */
    public void installApp(String filePath) {

        Log.e("yw","start install app");
        if(QtNative.activity() == null)
        {
            Log.e("mw","start install app null");
        }

        try {
            Log.e("ww",filePath);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String type = "application/vnd.android.package-archive";
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, "com.quadeno.unipass.fileprovider", new File(filePath))
                    : Uri.fromFile(new File(filePath));
            intent.setDataAndType(uri, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {

        }
    }

    /**
     * Adds a ticket at the end of the queue. Printing starts here only when the queue was empty
     * before the call; otherwise the print callbacks reach the ticket in turn.
     */
    public void callPrinter(String key, String value) {

        dataTicketsPrintList.add(new dataPrinter(key, value));
        // Example: three quick calls print the first ticket at once. The second and third start
        // from onSuccess, or from onError after the first ticket's last retry.
        if (dataTicketsPrintList.size() == 1) {
            countPrintRetry = 0;
            printTicket(dataTicketsPrintList.get(0).getData(), dataTicketsPrintList.get(0).getType());
        }
    }
    /**
     * Prints one ticket, but only when a printer is connected, a USB manager exists and the
     * permission result has set usbDevice. The connection from selectFirstConnected is only
     * checked for presence; the job opens a new UsbConnection to usbDevice. The result arrives in
     * the callbacks set by setNewClassPrinter.
     */
    private void printTicket(String key,String value) {
        Log.e("Async.callPrinter", "AsyncEscPosPrint.callPrinter : callPrinter !");

        usbConnection = UsbPrintersConnections.selectFirstConnected(this);
        usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        // The value label goes to native code before any check, so each attempt leaves a trace.
        USBPrinterStatus.sendUSBPrinterError(value + " - USB Java Class received");

        if (usbConnection != null && usbManager != null && usbDevice != null) {

            receivedResuftPrint = false;

            setNewClassPrinter();

            try {
                m_usbprinter.execute(this.getAsyncEscPosPrinter(new UsbConnection(usbManager, usbDevice), key, value));
            } catch (EscPosConnectionException e1) {
                e1.printStackTrace();
            }
        } else {
            String tmp;
            // The reported cause checks usbDevice first, so when several are missing the message
            // names only usbDevice.
            if (usbDevice == null) {
                tmp = "usbDevice null";
            } else if (usbConnection == null) {
                tmp = "usbConnection null";
            } else {
                tmp = "usbManager null";
            }
            Log.e("Async.callPrinter", "AsyncEscPosPrint.usbDevice : usbDevice null!");
            USBPrinterStatus.sendUSBPrinterStatus("false");
            USBPrinterStatus.sendUSBPrinterError(value + " - USB NULL - " + tmp);
            // Toggle the USB port back to OTG so the printer can be reattached
            Intent intent = new Intent("android.intent.action.ADB_MODE");
            this.sendBroadcast(intent);
            // This path does not add to countPrintRetry. USBOTPMode reprints the head about 4.5 s
            // later, and that repeats as long as no printer is ready.
            this.USBOTPMode();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the first missing permission is asked for here, and onRequestPermissionsResult asks
        // for the next. The SIM serial is sent here only when phone permission is already held.
        if (!checkPermission(wantPermissionPhone)) {
            requestPermission(wantPermissionPhone);
        }
        else
        {
            getPhone();
            if (!checkPermission(wantPermissionGPS))
            {
                requestPermission(wantPermissionGPS);
            }
            else
            {
                if (!checkPermission(wantPermissionWriteStorage))
                {
                    requestPermission(wantPermissionWriteStorage);
                }
            }
        }

        // Device broadcasts that ask the system UI to hide the navigation bar and the status bar;
        // showStatusBar sends the matching show requests.
        Intent statusIntent = new Intent();
        statusIntent.setAction("android.intent.action.systemui");
        statusIntent.putExtra("navigation_bar", "dismiss");
        sendBroadcast(statusIntent);

        Intent intent = new Intent();
        intent.setAction("android.intent.action.systemui");
        intent.putExtra("status_bar", "dismiss");
        sendBroadcast(intent);

        // A failed open is only logged, and the reader thread starts anyway.
        try {
            nfc.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        rsReader = new RSReader();
        try {
            Log.e("yw","set start");
            // The baud rate is passed as the literal 115200. The baudrate field is not used here.
            bytes = rsReader.RsConfig(this, 115200, databit, parity, stopbit, flow);
            Log.e("yw","set end");
            // A byte 0 of zero counts as success, and the status goes to native code as "true" or
            // "false".
            if (bytes[0] == 0){
                QRCodeStatus.sendQrStatus("true");
                Log.e(TAG, "_______ QR ok");
            }else{
                QRCodeStatus.sendQrStatus("false");
                Log.e(TAG, "_______ QR failed");
            }
        } catch (TelpoException e) {
            e.printStackTrace();
            QRCodeStatus.sendQrStatus("false");
            Log.e(TAG, "_______ QR failed");
        }
        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while it is held.
        mWakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        // Initialises a separate printer helper's service. The USB monitor started next is the
        // path that printTicket uses.
        SunmiPrintHelper.getInstance().initSunmiPrinterService(this);
        startMonitorUSBPrinter();

        // Started last, once rsReader and nfc exist, because the reader thread uses both.
        enableNFCReader();
    }

    /**
     * Creates the UI-thread handler and starts the reader thread. Each pass reads the serial QR
     * port and posts any data to the UI thread, then tries to activate an NFC card and sends its
     * bytes to the handler.
     */
    private void enableNFCReader() {

        // A Handler built with no arguments binds to the looper of the calling thread; since
        // onCreate calls this, handleMessage runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_NFC_TIMEOUT:
                        Log.d("my java class ","nfc time out");
                        break;
                    case SHOW_NFC_DATA:
                        byte[] SnAtr = (byte[]) msg.obj;
                        // Byte 0 holds the card kind, and only 'A' cards are decoded.
                        if (SnAtr == null || SnAtr.length == 0) {
                            Log.e(TAG, "unknow type card!!");
                        } else if (SnAtr[0] == (byte)'B') {
                        } else if (SnAtr[0] == (byte)'A') {
                            // Byte 5 holds the card ID length, the ID itself starts at byte 6
                            if (SnAtr.length < 6 || SnAtr[5] < 0 || SnAtr.length - 6 < SnAtr[5]) {
                                Log.e(TAG, "card data length mismatch");
                                break;
                            }
                            // Example: a 10-byte answer whose byte 5 is 4 passes the check (10 - 6
                            // = 4), and bytes 6 to 9 become IDData. A negative byte 5, which is a
                            // raw value of 128 or more, is rejected. Only IDData is forwarded.
                            byte[] ID = new byte[2];
                            byte[] type = new byte[1];
                            byte[] IDData = new byte[SnAtr[5]];
                            System.arraycopy(SnAtr, 2, ID, 0, 2);
                            System.arraycopy(SnAtr, 4, type, 0, 1);
                            System.arraycopy(SnAtr, 6, IDData, 0, SnAtr[5]);

                            // The ID goes to native code as a hex string.
                            MyJavaNatives.sendIDData(StringUtil.toHexString(IDData));
                        } else {
                            Log.e(TAG, "unknow type card!!");
                        }
                        break;
                    default: break;
                }
            }
        };
        nfcThread = new Thread( new Runnable() {

            // Kept between passes; each activate call overwrites it.
            byte[] nfcData = null;
            @Override
            public void run() {
                while (flag) {
                    try {


                        Log.e("yw","start");
                        bytearray = rsReader.rs_read(UnipassActivity.this, 1024000, 500);
                        Log.e("yw","end");
                        // A null or empty list means nothing was scanned in this pass.
                        if (bytearray != null && bytearray.size() > 0) {
                            // Builds a log-only dump: each byte's signed decimal value with no
                            // separators, so the bytes {65, -1} log as "65-1". Only the last
                            // element of the batch is logged and forwarded.
                            String result = "";
                            for(int i = 0; i < bytearray.get(bytearray.size()-1).length; i++) {
                                result += Integer.toString(bytearray.get(bytearray.size()-1)[i]);
                            }
                            Log.e("yw_byte", result);
                            // Kept here, as the next read replaces bytearray before the UI thread
                            // may run.
                            final byte[] qrData = bytearray.get(bytearray.size()-1);

                            UnipassActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        number = number + 1;
                                        // Decoded with the platform default charset, which is
                                        // UTF-8 on Android.
                                        qrText = new String(qrData);
                                        QRCodeReader.sendQrData(qrText);
                                        Log.e("QR read", qrText);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                        nfcData = nfc.activate(230);
                        if (nfcData != null) {
                            // The card bytes go to the UI-thread handler. The 2 s pause keeps a
                            // card left on the reader from being reported on every pass.
                            handler.sendMessage(handler.obtainMessage(SHOW_NFC_DATA, nfcData));
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }


                    } catch (TelpoException e) {
                        // An error from either reader ends the pass after a 100 ms pause, and the
                        // loop goes on while flag is set.
                        e.printStackTrace();
                        Log.e("yw_error",e.toString());
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        });
        nfcThread.start();
    }

    @SuppressLint("HardwareIds")
    private void getPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (ActivityCompat.checkSelfPermission(activity, wantPermissionPhone) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        SimSerialNumber.sendSimSerialNumber(tm.getSimSerialNumber());

        Log.d(TAG, "SERIAL SERIAL NUMBER: " + tm.getSimSerialNumber());
    }

    /**
     * Asks for one permission under PERMISSION_REQUEST_CODE; the answer arrives in
     * onRequestPermissionsResult, which moves on to the next.
     */
    private void requestPermission(String wantPermission)
    {
        ActivityCompat.shouldShowRequestPermissionRationale(activity, wantPermission);
        ActivityCompat.requestPermissions(activity, new String[]{ wantPermission }, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Denied requests are asked again at once, so each permission keeps being requested until
        // it is granted. A cancelled request comes with empty arrays and is asked again by the next
        // onCreate.
        if (requestCode == PERMISSION_REQUEST_CODE && permissions.length > 0) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                if (permissions[0].equals(wantPermissionPhone))
                {
                    // As in onCreate: the SIM serial is sent, then the next permission not held is
                    // asked.
                    getPhone();
                    if (!checkPermission(wantPermissionGPS))
                    {
                        requestPermission(wantPermissionGPS);
                    }
                    else if (!checkPermission(wantPermissionWriteStorage))
                    {
                        requestPermission(wantPermissionWriteStorage);
                    }
                }
                else if (permissions[0].equals(wantPermissionGPS))
                {
                    // After location, only storage can still be missing; a storage grant falls
                    // through with nothing more to ask.
                    if (!checkPermission(wantPermissionWriteStorage))
                    {
                        requestPermission(wantPermissionWriteStorage);
                    }
                }
            }
            else
            {
                if (permissions[0].equals(wantPermissionPhone)) {
                    // checkPermission is called again, so a permission granted in the meantime is
                    // not asked for twice.
                    if (!checkPermission(wantPermissionPhone)) {
                        requestPermission(wantPermissionPhone);
                        return;
                    }
                }
                else if (permissions[0].equals(wantPermissionGPS))
                {
                    if (!checkPermission(wantPermissionGPS))
                    {
                        requestPermission(wantPermissionGPS);
                        return;
                    }
                }
                else if (permissions[0].equals(wantPermissionWriteStorage))
                {
                    if (!checkPermission(wantPermissionWriteStorage))
                    {
                        requestPermission(wantPermissionWriteStorage);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Below Android 6 permissions are granted at install, so this returns true.
     */
    private boolean checkPermission(String checkPermission)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, checkPermission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // The reader loop ends after its current pass, which can include a read and a sleep of up
        // to 2 s; the thread is not joined.
        flag = false;
        if (usbMonitor != null) {
            usbMonitor.shutdownNow();
        }
        try {
            unregisterReceiver(usbReceiver);
        } catch (IllegalArgumentException e) {
            // Registered only once a printer was seen
        }
        try {
            nfc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mWakeLock.release();
        // Undoes the bar hiding done in onCreate.
        showStatusBar();
        super.onDestroy();
    }

    private void showStatusBar() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.systemui");
        intent.putExtra("navigation_bar", "show");
        sendBroadcast(intent);

        Intent intent2 = new Intent();
        intent2.setAction("android.intent.action.systemui");
        intent2.putExtra("status_bar", "show");
        sendBroadcast(intent2);
    }

    private void startMonitorUSBPrinter() {
        monitorUSBPrint();
    }

    private void startMonitorNFCReader() {
        monitorNFCReader();
    }

    public void monitorNFCReader() {
    }

    /**
     * Runs every 3 s on the monitor thread. When a printer is first seen, it registers usbReceiver
     * and asks the user for USB permission, and every check that finds a printer sends "true". The
     * first miss after a sighting sends "false" and clears the sighting, so the next attach asks
     * for permission again.
     */
    public void initialPrinter() {

        usbConnection = UsbPrintersConnections.selectFirstConnected(this);
        usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        if (usbConnection != null && usbManager != null) {
            countPingToPrint = 0;
            if (usbConnectionTmp == null || usbManagerTmp == null) {
                usbConnectionTmp = usbConnection;
                usbManagerTmp = usbManager;

                // From Android 12 a PendingIntent must state its mutability, and this one must be
                // mutable so the system can add the grant flag and the device extras that
                // usbReceiver reads.
                int defFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                PendingIntent permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), defFlag);
                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                this.registerReceiver(usbReceiver, filter);
                usbManager.requestPermission(usbConnection.getDevice(), permissionIntent);
            }
            USBPrinterStatus.sendUSBPrinterStatus("true");
        } else {
            countPingToPrint++;
            if (usbConnectionTmp != null && usbManagerTmp != null)
            {
                USBPrinterStatus.sendUSBPrinterStatus("false");
            }
            usbConnectionTmp = null;
            usbManagerTmp = null;
            // After 4 misses in a row, about 12 s at the 3 s period, the port is switched to ADB
            // mode and, 2 s later, back to OTG, and the count starts over. Example: misses 1 to 3
            // do nothing more, and the 4th triggers the switch.
            if (countPingToPrint >= 4) {
                countPingToPrint = 0;
                Intent intent = new Intent("android.intent.action.ADB_MODE");
                this.sendBroadcast(intent);
                this.openUSBOTPMode();
            }
        }
    }

    /**
     * Builds the print task whose callbacks drive the queue. Both callbacks treat the head of
     * dataTicketsPrintList as the job that just finished, and start the next head with
     * countPrintRetry reset.
     */
    public void setNewClassPrinter() {
        m_usbprinter = new AsyncUsbEscPosPrint(
                this,
                new AsyncEscPosPrint.OnPrintFinished() {

                    @Override
                    public void onError(AsyncEscPosPrinter printer, int codeException) {
                        Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                        receivedResuftPrint = true;
                        String[] textPrinter = printer.getTextsToPrint();
                        String data = new String();
                        String errorMsg = new String();
                        String typePrint = printer.getTypePrint();

                        if(textPrinter.length > 0)
                        {
                            data = textPrinter[0];
                        }

                        // Only the codes listed get a message; any other code reports an empty
                        // reason.
                        switch (codeException) {
                            case AsyncEscPosPrint.FINISH_NO_PRINTER:
                                errorMsg = "No printer - The application can't find any printer connected";
                                break;
                            case AsyncEscPosPrint.FINISH_PRINTER_DISCONNECTED:
                                errorMsg = "Broken connection - Unable to connect the printer";
                                break;
                            case 4:
                                errorMsg = "Invalid formatted text - It seems to be an invalid syntax problem";
                                break;
                            case 5:
                                errorMsg = "Bad selected encoding - The selected encoding character returning an error";
                                break;
                            case 6:
                                errorMsg = "Invalid barcode - Data send to be converted to barcode or QR code seems to be invalid";
                                break;
                        }

                        // Each ticket gets up to 6 attempts. Failures 1 to 5 retry through an
                        // ADB/OTG port cycle and a reprint about 4.5 s later; the 6th failure
                        // drops the ticket, reports Error and moves on to the next.
                        countPrintRetry++;
                        if (countPrintRetry > 5 || dataTicketsPrintList.size() <= 0) {
                            dataTicketsPrintList.remove(0);
                            USBPrinterStatus.sendUSBPrinterError(typePrint + " - Error - " + errorMsg);
                            if (dataTicketsPrintList.size() > 0) {
                                countPrintRetry = 0;
                                printTicket(dataTicketsPrintList.get(0).getData(), dataTicketsPrintList.get(0).getType());
                            }
                        } else {
                            USBPrinterStatus.sendUSBPrinterError(typePrint + " - Retry - " + Integer.toString(countPrintRetry) + " - " + errorMsg);
                            USBPrinterStatus.sendUSBPrinterStatus("false");

                            Intent intent = new Intent("android.intent.action.ADB_MODE");
                            UnipassActivity.this.sendBroadcast(intent);
                            USBOTPMode();

                        }
                    }

                    @Override
                    public void onSuccess(AsyncEscPosPrinter printer) {
                        Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished ! ");
                        receivedResuftPrint = true;
                        dataTicketsPrintList.remove(0);
                        String typePrint = printer.getTypePrint();
                        // Success is also reported through sendUSBPrinterError, so that hook
                        // carries progress as well as errors.
                        USBPrinterStatus.sendUSBPrinterError(typePrint + " - Success");

                        if (dataTicketsPrintList.size() > 0) {
                            countPrintRetry = 0;
                            printTicket(dataTicketsPrintList.get(0).getData(), dataTicketsPrintList.get(0).getType());
                        }
                    }
                }
        );
    }

    /**
     * Switches the USB port to OTG 2 s later without reprinting; initialPrinter uses this after
     * its ADB switch. Each call starts its own Timer thread.
     */
    public void openUSBOTPMode() {
        final Timer timer = new Timer();

        TimerTask myTask = new TimerTask() {
            public void run() {
                Intent intent = new Intent("android.intent.action.OTG_MODE");
                UnipassActivity.this.sendBroadcast(intent);

                timer.cancel();
            }
        };

        timer.schedule(myTask, 2000);
    }

    /**
     * Switches to OTG after 1 s, then restartPrint waits 3.5 s more. The reprint is posted to the UI
     * thread, where the print callbacks change the queue.
     */
    public void USBOTPMode() {
        final Timer timer = new Timer();

        TimerTask myTask = new TimerTask() {
            public void run() {
                Intent intent = new Intent("android.intent.action.OTG_MODE");
                UnipassActivity.this.sendBroadcast(intent);
                restartPrint();
                // Cancelling from inside the task ends this Timer's thread after its single run.
                timer.cancel();
            }
        };

        timer.schedule(myTask, 1000);
    }


    /**
     * Reprints the current head 3.5 s after the call, on the UI thread; the size check skips the
     * reprint if the queue has emptied meanwhile. countPrintRetry is left as it is, so failures
     * keep adding up.
     */
    public void restartPrint() {
        final Timer timer = new Timer();

        TimerTask myTask = new TimerTask() {
            public void run() {

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (dataTicketsPrintList.size() > 0) {
                            printTicket(dataTicketsPrintList.get(0).getData(), dataTicketsPrintList.get(0).getType());
                        }
                    }
                });
                timer.cancel();
            }
        };

        timer.schedule(myTask, 3500);
    }

    @SuppressLint("SimpleDateFormat")
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection, String key, String value) throws EscPosConnectionException {

        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, 203, 72f, 48);
        printer.addTextToPrint(key);
        printer.addTypePrint(value);



        return printer;
    }
}
