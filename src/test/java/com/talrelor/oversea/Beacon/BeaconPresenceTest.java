package com.talrelor.oversea.Beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;

import com.talrelor.oversea.util.BackgroundTaskService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J40 and J41: the background service runs in the foreground with a background iBeacon scan whose
 * results start PlBeaconService, which moves NONE/OUT -> IN -> WAIT_OUT -> OUT after the quiet time.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconPresenceTest {
    private static final String INSIDE = "start to send 'inside info' to server...";
    private static final String OUTSIDE = "start to send 'outside info' to server...";

    private final Application app = RuntimeEnvironment.getApplication();
    private PendingIntent scanIntent;
    private ServiceController<PlBeaconService> beaconService;

    @Test
    public void backgroundScanDrivesBeaconPresence() throws Exception {
        ServiceController<BackgroundTaskService> background = Robolectric.buildService(BackgroundTaskService.class).create();
        assertTrue(shadowOf(background.get()).getLastForegroundNotification() != null);
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());
        scanIntent = scanner.getActiveScans().get(0).pendingIntent();

        deliverBeacon();
        assertEquals(1, count(INSIDE));
        deliverBeacon(); // IN -> WAIT_OUT
        idle(5);
        deliverBeacon(); // still seen: the quiet time starts again
        idle(8);
        assertEquals(0, count(OUTSIDE));
        idle(4);
        assertEquals(1, count(OUTSIDE));
        deliverBeacon();
        assertEquals(2, count(INSIDE));

        background.destroy();
        assertTrue(shadowOf(background.get()).isForegroundStopped());
        assertEquals(0, scanner.getActiveScans().size());
    }

    /** What Android does with a scan result: fills it into the scan's PendingIntent and sends it. */
    private void deliverBeacon() throws Exception {
        byte[] adv = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, adv, 0, head.length);
        adv[25] = 0x12; // major 0x1234, minor 0x5678
        adv[26] = 0x34;
        adv[27] = 0x56;
        adv[28] = 0x78;
        adv[29] = (byte) 0xC5;
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55"),
                ScanRecord.parseFromBytes(adv), -60, 0));
        scanIntent.send(app, 0, new Intent()
                .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlBeaconService.class.getName(), started.getComponent().getClassName());
        if (beaconService == null) {
            beaconService = Robolectric.buildService(PlBeaconService.class, started).create();
        }
        beaconService.withIntent(started).startCommand(0, 1);
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int count(String message) {
        int n = 0;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PlBeaconService");
        for (ShadowLog.LogItem item : logs) {
            if (message.equals(item.msg)) {
                n++;
            }
        }
        return n;
    }
}
