/*
 * Runs MeshJoinMethod's automatic join-method detection on a created MeshService, stepping the
 * main looper through the central window and then the peripheral window while feeding ping
 * responses by hand. The central window gets one ping and the peripheral window two, so peripheral
 * is expected to win. The result is checked three ways: the static join_method, the
 * onJoinMethodAutoSelect reports, and reloading it from the "mesh_lib" SharedPreferences through
 * init.
 */
package com.ralrirex.connectedmesh.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The join-method detection: a central try, then a peripheral try, each counting the ping
 * responses; the way with more is kept in the "mesh_lib" preferences and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshJoinMethodTest {

    @Test
    public void detectionKeepsTheWayWithMorePingResponses() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and the adapter enabled first so the service's Bluetooth paths
        // can run under Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        MeshService service = Robolectric.buildService(MeshService.class).create().get();
        // join_method starts at 0, so the later PERIPHERAL value can only come from detection or
        // from preferences.
        assertEquals(0, MeshJoinMethod.join_method);
        List<String> selects = new ArrayList<>();
        service.API_register_mesh_callback(new MeshCallback() {
            @Override
            public void onJoinMethodAutoSelect(int current, int total) {
                selects.add(current + "/" + total);
            }
        });
        MeshJoinMethod method = MeshJoinMethod.getInstance();

        service.API_join_mesh_method_detect();
        // Running pending main-looper tasks starts the central window.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MeshJoinMethod.CHECK_TYPE_CENTRAL, method.getJoinCheckType());
        // pingReceived counts toward whichever window getJoinCheckType currently reports.
        method.pingReceived();

        // 500 ms past CHECK_TIME makes sure the central window's timer has fired, so the
        // peripheral window is running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MeshJoinMethod.CHECK_TIME + 500));
        assertEquals(MeshJoinMethod.CHECK_TYPE_PERIPHERAL, method.getJoinCheckType());
        method.pingReceived();
        method.pingReceived();

        // After one more CHECK_TIME both windows are over: the check type goes back to 0 and the
        // way with more pings (peripheral 2 against central 1) is chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MeshJoinMethod.CHECK_TIME));
        assertEquals(0, method.getJoinCheckType());
        assertEquals(MeshJoinMethod.JOIN_METHOD_PERIPHERAL, MeshJoinMethod.join_method);
        // Only the presence of "1/50" and the last two reports are checked, not the full list of
        // reports.
        assertTrue(selects.contains("1/50"));
        assertEquals(Arrays.asList("1/100", "2/100"), selects.subList(selects.size() - 2, selects.size()));

        SharedPreferences pref = app.getSharedPreferences("mesh_lib", 0);
        // Resetting the static and reading preferences again shows the choice was saved in
        // "mesh_lib", not just held in memory.
        MeshJoinMethod.join_method = 0;
        method.init(pref);
        assertEquals(MeshJoinMethod.JOIN_METHOD_PERIPHERAL, MeshJoinMethod.join_method);
    }
}
