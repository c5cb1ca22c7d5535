/*
 * Runs as a foreground service that takes Bluetooth LE scan batches from intent extras and tracks
 * whether a beacon region is entered or left. onStartCommand walks each ScanResult and advances a
 * small state machine, while a self-reposting Handler runnable counts ticks in
 * BEACON_WAIT_OUT_REGION and moves to BEACON_OUT_REGION when no new result resets it. The state,
 * counter and Handler are static, so they are shared by both paths and outlive one service
 * instance. onCreate starts the notification and the ticks, and onDestroy stops the ticks.
 */
package com.talrelor.oversea.Beacon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.ralrirex.lib.BeaconAppUtil;

import java.util.List;

public class PlBeaconService extends Service {
    private static final String TAG = "PlBeaconService";

    public static String NOTIFY_NAME = "Ralrirex";

    /**
     * The no-argument constructor binds to the Looper of the thread that first initializes this
     * class, so every tick runs on that thread.
     */
    private static Handler mHandler = new Handler();
    public enum BEACON_STATE {BEACON_STATE_NONE, BEACON_IN_REGION, BEACON_WAIT_OUT_REGION, BEACON_OUT_REGION};
    /**
     * Shared by the runnable and onStartCommand and kept across service instances in one process;
     * only scan results move it to IN_REGION or WAIT_OUT_REGION, only the runnable moves it to
     * OUT_REGION.
     */
    private static BEACON_STATE beacon_state = BEACON_STATE.BEACON_STATE_NONE;
    /**
     * Read as a tick count by the runnable and as a delay in milliseconds by postDelayed.
     */
    private static final int BEACON_TIMEROUT = 10;
    private static int beacon_out_cnt = 0;

    private static String ACTION_GATT_DISCONNECTED = "ACTION_GATT_DISCONNECTED";
    public static final String IBEACON = "iBeacon";

    /**
     * Ticks once a second. It counts only in WAIT_OUT_REGION, and after more than BEACON_TIMEROUT
     * ticks (11 ticks, about 11 s with no new result) it moves to OUT_REGION. It always reposts
     * itself, so it runs until onDestroy removes it.
     */
    private static Runnable beaconRunnable = new Runnable() {
        @Override
        public void run() {
            if(BEACON_STATE.BEACON_WAIT_OUT_REGION == beacon_state){
                beacon_out_cnt++;
                if(beacon_out_cnt>BEACON_TIMEROUT){
                    beacon_out_cnt = 0;
                    beacon_state = BEACON_STATE.BEACON_OUT_REGION;
                    Log.w(TAG, "start to send 'outside info' to server...");
                }
            }
            mHandler.postDelayed(beaconRunnable, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "!!! iBeacon wake up app ok");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification must name a registered channel, so the channel is created
        // before the notification is built; older releases use the channel-less builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                                             IBEACON, NOTIFY_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

            Notification notification = new Notification.Builder(getApplicationContext(), IBEACON).build();
            startForeground(1, notification);
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            startForeground(1, builder.build());
        }

        // The first tick comes BEACON_TIMEROUT milliseconds after creation; from then on the
        // runnable reposts itself every 1000 ms.
        mHandler.postDelayed(beaconRunnable, BEACON_TIMEROUT);
        // The counter is static, so it may still hold a value from an earlier instance.
        beacon_out_cnt = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with no action carries no scan batch and only gets the default start mode.
        if(intent == null || intent.getAction() == null){
            return super.onStartCommand(intent, flags, startId);
        }

        // -1 is the default when the extra is absent, and the check below treats it as no error.
        final int errorCode = intent.getIntExtra(BluetoothLeScanner.EXTRA_ERROR_CODE, -1);
        // The callback type that triggered the result.
        final int callbackType = intent.getIntExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, -1);
        if (errorCode == -1) {
            // no errors,parse data.
            final List<ScanResult> results =
                    (List<ScanResult>) intent.getSerializableExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            if(results != null){
                // Each result advances the state once, so a batch of two results moves NONE to
                // IN_REGION and then to WAIT_OUT_REGION within one intent.
                for(ScanResult result : results){
                    String scanDevAddr = result.getDevice().getAddress();
                    final int major = BeaconAppUtil.beaconMajor(result.getScanRecord().getBytes());
                    final int minor = BeaconAppUtil.beaconMinor(result.getScanRecord().getBytes());
                    // The address built from major and minor is only logged here.
                    String deskBtAddr = BeaconAppUtil.getBtAddr(major,minor);
                    Log.i(IBEACON, "device address " + scanDevAddr + ", name: "
                            + result.getDevice().getName() + " deskBtAddr:" + deskBtAddr);
                    if(BEACON_STATE.BEACON_STATE_NONE == beacon_state || BEACON_STATE.BEACON_OUT_REGION == beacon_state){
                        beacon_state = BEACON_STATE.BEACON_IN_REGION;
                        Log.w(TAG, "start to send 'inside info' to server...");
                    } else if(BEACON_STATE.BEACON_IN_REGION == beacon_state){
                        beacon_state = BEACON_STATE.BEACON_WAIT_OUT_REGION;
                    } else if(BEACON_STATE.BEACON_WAIT_OUT_REGION == beacon_state){
                        // Removing before reposting keeps a single pending runnable; two copies
                        // would both tick each second and reach the timeout in half the time.
                        mHandler.removeCallbacks(beaconRunnable);
                        mHandler.postDelayed(beaconRunnable, BEACON_TIMEROUT);
                        beacon_out_cnt = 0;
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(beaconRunnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }
}
