/*
 * Drives MeshService's two ways of joining a mesh, with Robolectric's Bluetooth shadows playing
 * the mesh device. As central, the service scans, a scan result advertising the homeid leads to a
 * GATT connection, and notifications from the device complete the login. As peripheral, the
 * service advertises and hosts a GATT server that the device writes to. Every status passed to
 * onMeshStatusChanged is collected in statuses, and each join test ends by checking that a
 * broadcast ping reaches the device as PING_ALL. The remaining tests cover a ping with no link and
 * the wrap of discoverableIndex.
 */
package com.ralrirex.connectedmesh.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The BLE transport under Robolectric's Bluetooth shadows, which play the mesh device: a join as
 * central and a join as peripheral, each up to a command of MeshService reaching the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MeshTransportTest {
    private static final String DEVICE_MAC = "00:95:69:11:22:33";
    private static final byte[] HOMEID = {1, 2, 3, 4};
    private static final byte[] PWD = {5, 6, 7, 8};
    /**
     * The virtual address the device hands to the phone in its welcome; it reappears as the source
     * address inside PING_ALL.
     */
    private static final byte[] VADDR = {0x11, 0x22, 0x33, 0x44};
    //a ping to every device: [3][ff ff ff ff][0xfe][own vaddr]
    private static final byte[] PING_ALL = {3, -1, -1, -1, -1, (byte) 0xfe, 0x11, 0x22, 0x33, 0x44};

    /**
     * Statuses are compared as a sequence, so both their values and their order are checked.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private MeshService service;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        service = Robolectric.buildService(MeshService.class).create().get();
        service.API_register_mesh_callback(new MeshCallback() {
            @Override
            public void onMeshStatusChanged(int status, String homeid) {
                statuses.add(status);
            }
        });
        // Every test joins or advertises with this homeid and password; both show up in the bytes
        // exchanged later.
        service.API_set_mesh_info(HOMEID, PWD, (byte) -80);
    }

    @Test
    public void centralJoinScansConnectsLogsInAndSendsCommand() {
        BluetoothDevice device = adapter.getRemoteDevice(DEVICE_MAC);
        BluetoothGattService meshService = new BluetoothGattService(PlMeshCentral.MESH_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(PlMeshCentral.MESH_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(PlMeshCentral.MESH_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(PlMeshCentral.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        meshService.addCharacteristic(write);
        meshService.addCharacteristic(notify);
        // The interceptor runs when the service opens a GATT connection, so the mesh service and
        // notification permission exist before the connection is reported.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(meshService);
            shadowOf(gatt).allowCharacteristicNotification(notify);
            shadowOf(gatt).notifyConnection(DEVICE_MAC);
        });

        service.API_central_join_mesh();
        //the device advertises ADV_CONNECTABLE with the homeid
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{10, (byte) 0xff, (byte) 0xb9, 0x05, (byte) 0xc0, (byte) 0xff, (byte) 0x82, 1, 2, 3, 4});
        // Each scan callback the service registered gets the result, since the test does not know
        // which one the join uses.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, record, -50, 0));
        }

        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The last write after login setup is {1, 0x20}, and the statuses up to this point are 13,
        // 0, 1, 3, 4.
        assertArrayEquals(new byte[]{1, 0x20}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(Arrays.asList(13, 0, 1, 3, 4), statuses);

        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, new byte[]{2, 0x20, 0});
        // The welcome {1, 0x0a, vaddr} brings status 6, and its last four bytes become own_vAddr.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, new byte[]{1, 0x0a, 0x11, 0x22, 0x33, 0x44});
        assertEquals(6, (int) statuses.get(statuses.size() - 1));
        assertTrue(service.API_get_connection_status());
        assertArrayEquals(VADDR, MeshService.own_vAddr);

        service.API_ping(MeshService.broadcast_addr);
        // Once connected, a broadcast ping is written through the GATT write characteristic.
        assertArrayEquals(PING_ALL, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void peripheralJoinAnswersDeviceAndSendsCommand() {
        // Peripheral join starts advertising; the manufacturer data with id 0 starts with c0 ff,
        // ADV_PHONE and the homeid.
        service.API_peripheral_join_mesh();
        byte[] adv = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getManufacturerSpecificData().get(0);
        assertArrayEquals(new byte[]{(byte) 0xc0, (byte) 0xff, MeshService.ADV_PHONE, 1, 2, 3, 4}, Arrays.copyOf(adv, 7));

        // The server is read from the private field mGattServer, so renaming that field breaks
        // this test.
        BluetoothGattServer server = ReflectionHelpers.getField(service, "mGattServer");
        BluetoothGattService meshService = server.getService(PlMeshCentral.MESH_SERVICE_UUID);
        BluetoothGattCharacteristic write = meshService.getCharacteristic(PlMeshCentral.MESH_WRITE_UUID);
        BluetoothGattCharacteristic notify = meshService.getCharacteristic(PlMeshCentral.MESH_NOTIFY_UUID);
        BluetoothDevice device = adapter.getRemoteDevice(DEVICE_MAC);
        shadowOf(server).notifyConnection(device);

        //password request, answered with the password; then the device's welcome
        shadowOf(server).notifyOnCharacteristicWriteRequest(device, 1, write, false, true, 0, new byte[]{1, 0});
        assertArrayEquals(new byte[]{2, 0, 5, 6, 7, 8}, notify.getValue());
        shadowOf(server).notifyOnCharacteristicWriteRequest(device, 2, write, false, true, 0, new byte[]{1, 1});
        shadowOf(server).notifyOnCharacteristicWriteRequest(device, 3, write, false, true, 0, new byte[]{1, 0x0a, 0x11, 0x22, 0x33, 0x44});
        // In this direction the statuses are 13, 11 and 6; the same welcome bytes as in the
        // central join end at status 6.
        assertEquals(Arrays.asList(13, 11, 6), statuses);
        assertTrue(service.API_get_connection_status());

        service.API_ping(MeshService.broadcast_addr);
        // As peripheral the ping goes out as the notify characteristic's value instead of a GATT
        // write.
        assertArrayEquals(PING_ALL, notify.getValue());
    }

    @Test
    public void withNoLinkPingIsRefusedAndHomeidShareTimesOutWithNoCallback() {
        // With no link a ping returns false.
        assertFalse(service.API_ping(VADDR));
        service.mCallback = null;
        // The callback is cleared first, so this test only checks that the 5 s homeid-share
        // timeout runs through without a callback and throws nothing.
        service.API_adv_homeid(HOMEID, PWD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void discoverableControlIndexWrapsAfter0xfe() {
        // Starting from 0, 255 calls step the index through 1 … 0xfe and then wrap, so after the
        // 255th call it is back at 0.
        for (int i = 0; i < 255; i++) {
            service.discoverableControl(new byte[6], (short) 1, new byte[]{9});
        }
        assertEquals(0, service.discoverableIndex);
    }
}
