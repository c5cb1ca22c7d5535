package com.talrelor.oversea.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.talrelor.oversea.Beacon.PlBeaconService;
import com.talrelor.oversea.R;

import java.util.Collections;

/**
 * Keeps the app working in the background: PlBleApi.backgroundTaskService(true) starts it as a
 * foreground service, (false) stops it. While it runs, a background BLE scan for iBeacons hands
 * its results to PlBeaconService as intents.
 */
public class BackgroundTaskService extends Service {
    private static final String TAG = Constant.PRE_LOG + " BackgroundTask";
    private static final String CHANNEL_ID = "BackgroundTask";
    private static final int NOTIFICATION_ID = 2;
    /** Apple's company id and the iBeacon type/length bytes that start its manufacturer data. */
    private static final int IBEACON_COMPANY_ID = 0x004C;
    private static final byte[] IBEACON_PREFIX = {0x02, 0x15};

    private PendingIntent mBeaconScanIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Started with startForegroundService on API 26+, so it must call startForeground soon.
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(getString(R.string.app_name));
        startForeground(NOTIFICATION_ID, builder.build());

        startBeaconScan();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        BluetoothLeScanner scanner = getScanner();
        if (mBeaconScanIntent != null && scanner != null) {
            scanner.stopScan(mBeaconScanIntent);
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * A scan that delivers its results as intents (API 26+) goes on while the app sleeps; each
     * batch starts PlBeaconService. The intent carries an action, which PlBeaconService requires.
     */
    private void startBeaconScan() {
        BluetoothLeScanner scanner = getScanner();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || scanner == null) {
            Log.w(TAG, "no background beacon scan");
            return;
        }
        Intent intent = new Intent(this, PlBeaconService.class).setAction(PlBeaconService.IBEACON);
        // Mutable, so the system can add the scan results to it.
        mBeaconScanIntent = PendingIntent.getForegroundService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        ScanFilter filter = new ScanFilter.Builder()
                .setManufacturerData(IBEACON_COMPANY_ID, IBEACON_PREFIX, new byte[]{(byte) 0xFF, (byte) 0xFF})
                .build();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
        int ret = scanner.startScan(Collections.singletonList(filter), settings, mBeaconScanIntent);
        Log.d(TAG, "background beacon scan: " + ret);
    }
}
