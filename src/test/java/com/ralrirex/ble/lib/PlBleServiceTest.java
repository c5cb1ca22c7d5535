/*
 * Tests PlBleService against a GATT device simulated by Robolectric's Bluetooth shadows. An
 * anonymous PlBleCallback turns every callback into one string in events, so each test can assert
 * both what was reported and in what order. The @Before method builds the service, registers the
 * recorder and starts a connection. Only after that does it give the shadow device its service and
 * fire the connection, so the whole connect chain (MTU, status, characteristic lists, notification
 * enable, INFO read) has already run when a test body starts. The tests then cover send and notify
 * up to disconnect, the delayed write queue and its reset, and scanning.
 */
package com.ralrirex.ble.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * PlBleService against a device played by Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlBleServiceTest {
    private static final String ADDR = "11:22:33:44:55:66";
    /**
     * SERVICE holds WRITE and INFO on the simulated device; ABSENT is requested in connect but
     * never added to the device, so it exercises the missing-characteristic path.
     */
    private static final UUID SERVICE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16800");
    private static final UUID WRITE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16801");
    private static final UUID INFO = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16802");
    private static final UUID ABSENT = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16803");
    /**
     * Standard Client Characteristic Configuration descriptor UUID; enabling notifications on
     * WRITE is checked by what ends up written into it.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * One string per callback, appended in call order, so comparing the whole list also checks the
     * sequence of callbacks.
     */
    private final List<String> events = new ArrayList<>();
    private PlBleService service;
    private BluetoothGatt gatt;
    private ShadowBluetoothGatt device;
    private BluetoothGattCharacteristic writeChar;

    /**
     * Every PlBleCallback method is overridden so that no callback the service makes goes
     * unrecorded.
     */
    private final PlBleCallback recorder = new PlBleCallback() {
        @Override public void onDeviceStatusChanged(String addr, int status) { events.add("status " + addr + " " + status); }
        @Override public void onMtuChanged(int mtu) { events.add("mtu " + mtu); }
        @Override public void onCharFound(ArrayList<UUID> write, ArrayList<UUID> read, ArrayList<UUID> notify) {
            events.add("chars " + write + " " + read + " " + notify);
        }
        @Override public void onCharRead(int status, byte[] bytes, UUID uuid) { events.add("read " + status + " " + Arrays.toString(bytes) + " " + uuid); }
        @Override public void onDataReceived(byte[] bytes, UUID uuid) { events.add("received " + Arrays.toString(bytes) + " " + uuid); }
        @Override public void onDataSent(byte[] bytes, UUID uuid) { events.add("sent " + Arrays.toString(bytes) + " " + uuid); }
        @Override public void onDeviceNameChanged(boolean isSuccess) { events.add("name " + isSuccess); }
    };

    /** Connects to a device with one service: WRITE (write, notify, with its CCCD) and INFO (read). */
    @Before
    public void connect() {
        // Building through Robolectric runs onCreate; the recorder is then registered through
        // getInstance, and the event assertions depend on that reaching the service just created.
        service = Robolectric.buildService(PlBleService.class).create().get();
        PlBleService.getInstance().registerBleCallback(recorder);
        BluetoothDevice dev = service.getDevice(ADDR);
        // The 259 comes back as the "mtu 259" event; ABSENT sits in the first list but is missing
        // from the reported write list, because only UUIDs the device has are reported.
        service.connect(dev, 259, new ArrayList<>(Arrays.asList(WRITE, ABSENT)), new ArrayList<>(Arrays.asList(WRITE)), new ArrayList<>(Arrays.asList(INFO)));

        // The shadow keeps every BluetoothGatt opened on the device; index 0 is the one connect
        // just opened.
        gatt = shadowOf(dev).getBluetoothGatts().get(0);
        device = shadowOf(gatt);
        BluetoothGattService gattService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeChar = new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        writeChar.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic infoChar = new BluetoothGattCharacteristic(INFO, BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        infoChar.setValue(new byte[] {1, 2});
        gattService.addCharacteristic(writeChar);
        gattService.addCharacteristic(infoChar);
        // addDiscoverableService lets service discovery find the service, and
        // allowCharacteristicNotification lets enabling notifications on writeChar succeed;
        // notifyConnection comes last so that both are in place before the connected callback
        // drives discovery.
        device.addDiscoverableService(gattService);
        device.allowCharacteristicNotification(writeChar);
        device.notifyConnection(ADDR);
    }

    @Test
    public void connectSendNotifyDisconnect() {
        // Connected: MTU asked, services found, notify enabled on WRITE (CCCD written), INFO read.
        assertEquals(Arrays.asList(
                "mtu 259",
                "status " + ADDR + " " + BluetoothProfile.STATE_CONNECTED,
                "chars [" + WRITE + "] [" + INFO + "] [" + WRITE + "]",
                "read 0 [1, 2] " + INFO), events);
        // Reading INFO writes nothing, so the latest write is still the CCCD enable value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, device.getLatestWrittenBytes());
        // Cleared so the final list holds only what sending, the notification and disconnect
        // produce.
        events.clear();

        byte[] packet = {0x01, 0x16, 0x02, 0x38};
        // Delay 0 with the flag true; a return of 0 means the write went out, and the packet is
        // what the device last received.
        assertEquals(0, service.sendPacket(packet, 0, true, SERVICE, WRITE));
        assertArrayEquals(packet, device.getLatestWrittenBytes());
        // With the flag true the service sets the characteristic to the no-response write type.
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, writeChar.getWriteType());
        // A characteristic the device does not have is refused with PL_BT_ERR and produces no
        // "sent" event.
        assertEquals(Util.PL_BT_ERR, service.sendPacket(packet, 0, true, SERVICE, ABSENT));

        // The device notifies on WRITE.
        device.getGattCallback().onCharacteristicChanged(gatt, writeChar, new byte[] {9, 8, 7});

        // The "sent" and "received" events were already recorded before this call; disconnect adds
        // only the DISCONNECTED status.
        service.disconnect();
        assertEquals(Arrays.asList(
                "sent [1, 22, 2, 56] " + WRITE,
                "received [9, 8, 7] " + WRITE,
                "status " + ADDR + " " + BluetoothProfile.STATE_DISCONNECTED), events);
        // After disconnect the same send that returned 0 earlier is refused.
        assertEquals(Util.PL_BT_ERR, service.sendPacket(packet, 0, true, SERVICE, WRITE));
    }

    @Test
    public void queueWritesOneAtATimeAfterTheDelay() {
        events.clear();
        // The first packet waits 100 ms; the second has no delay of its own but is queued behind
        // the first.
        service.sendPacket(new byte[] {1}, 100, false, SERVICE, WRITE);
        service.sendPacket(new byte[] {2}, 0, false, SERVICE, WRITE);
        // The first waits for its delay, the second waits for the first.
        assertEquals(2, service.curCommandSize());
        assertEquals(0, events.size());

        // Advancing the main looper by exactly the first packet's delay releases both packets, in
        // queue order, and empties the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("sent [1] " + WRITE, "sent [2] " + WRITE), events);
        assertEquals(0, service.curCommandSize());

        service.sendPacket(new byte[] {3}, 100, false, SERVICE, WRITE);
        service.sendPacket(new byte[] {4}, 0, false, SERVICE, WRITE);
        // Resetting before the 100 ms have passed drops both pending packets, so neither 3 nor 4
        // is ever written.
        service.reset_command_queue();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, service.curCommandSize());
        // The device's last write is still the earlier packet {2}, and events still holds only its
        // two earlier "sent" entries because the list was not cleared.
        assertArrayEquals(new byte[] {2}, device.getLatestWrittenBytes());
        assertEquals(2, events.size());
    }

    @Test
    public void scanReportsDevicesUntilStopped() {
        List<String> found = new ArrayList<>();
        // The scan callback records the device address, the raw record bytes and the RSSI.
        service.registerBleScanCallback((dev, scanRecord, rssi) -> found.add(dev.getAddress() + " " + Arrays.toString(scanRecord) + " " + rssi));
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        byte[] adv = {2, 0x01, 0x06, 5, 0x09, 'm', 'T', 'a', 'g'};
        // RSSI -60 and the raw advertising bytes go into the ScanResult; the expected line shows
        // the callback receives those bytes unchanged.
        ScanResult result = new ScanResult(service.getDevice(ADDR), 0, 0, 0, 0, 0, -60, 0, ScanRecord.parseFromBytes(adv), 0);

        // The shadow hands the devices in range to a scan when it starts.
        scanner.addScanResult(result);
        service.scanDevices(true);
        assertEquals(Arrays.asList(ADDR + " " + Arrays.toString(adv) + " -60"), found);
        // Stopping the scan removes the callback from the shadow scanner, leaving none registered.
        service.scanDevices(false);
        assertEquals(0, scanner.getScanCallbacks().size());
    }
}
