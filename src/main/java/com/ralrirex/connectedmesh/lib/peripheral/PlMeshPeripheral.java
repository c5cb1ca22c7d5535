/*
 * Runs the phone's GATT server for the mesh service. Connected devices are tracked in
 * MeshBackupDevList, and writes to the write characteristic go to MeshCommon.processMeshPDU.
 * Outgoing packets pass through two queues: sendQueue holds whole packets with their target device
 * and releases them against flowCredit when flow control is on; pieceQueue holds MTU-sized pieces
 * and lets one notification out at a time, releasing the next in onNotificationSent. Once
 * handleWelcome sets remote_device, packets go only to that device; before that they go to every
 * connected one.
 */
package com.ralrirex.connectedmesh.lib.peripheral;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone as GATT server of the mesh service (the UUIDs of PlMeshCentral): mesh devices that
 * found the phone's ADV_PHONE advertising connect, write packets to the write characteristic and
 * get the phone's packets as notifications of the notify characteristic.
 * Handshake: the device asks for the password ([CMD][GET_PASSWORD]), the phone answers
 * [RESPONSE][GET_PASSWORD][password], the device sends its welcome ([CMD][WELCOME]).
 * With flow control, the device grants the number of packets it takes with [CMD][0x12][count].
 */
public class PlMeshPeripheral extends BluetoothGattServerCallback {
    private static final String TAG = "PlMeshPeripheral";

    private static final byte CMD_FLOW_CONTROL = 0x12;

    /**
     * Every mesh device connected to the phone's GATT server.
     */
    public static List<MeshCommon.MeshDevice> MeshBackupDevList = new CopyOnWriteArrayList<>();
    /**
     * The device that welcomed the phone into the mesh: the link packets go through.
     */
    public static MeshCommon.MeshDevice remote_device = null;

    /**
     * 1: the app left the mesh, a disconnection is expected; 0: advertising to join.
     */
    public int peripheralAppConnectionStatus = 0;

    private static PlMeshPeripheral ourInstance = new PlMeshPeripheral();

    public static PlMeshPeripheral getInstance() {
        return ourInstance;
    }

    private BluetoothGattServer mGattServer;
    private BluetoothGattCharacteristic mNotifyChar;
    /**
     * The notification payload size, 20 until an MTU exchange. The last exchange with any device
     * sets it for all devices.
     */
    private int mtu = 20;
    /**
     * Whole packets the device still accepts under flow control; guarded by the sendQueue lock.
     */
    private int flowCredit = 0;
    /**
     * Entries are [packet, device]; pieceQueue entries are [piece, device].
     */
    private final LinkedList<Object[]> sendQueue = new LinkedList<>();
    private final LinkedList<Object[]> pieceQueue = new LinkedList<>();
    /**
     * True while a notification is out and onNotificationSent has not yet come back for it.
     */
    private boolean notifying = false;

    /**
     * Resets the queues and the welcome, but keeps the list of connected devices.
     */
    public void init() {
        PlLog.d(TAG, "init");
        remote_device = null;
        flowCredit = 0;
        synchronized (sendQueue) {
            sendQueue.clear();
        }
        synchronized (pieceQueue) {
            pieceQueue.clear();
            notifying = false;
        }
    }

    /**
     * Must run before anything is sent, since notifyDevice needs mNotifyChar and the server. The
     * write characteristic accepts writes with and without response.
     */
    public void setupServices(BluetoothGattServer server) {
        mGattServer = server;
        BluetoothGattService service = new BluetoothGattService(PlMeshCentral.MESH_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(PlMeshCentral.MESH_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        mNotifyChar = new BluetoothGattCharacteristic(PlMeshCentral.MESH_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mNotifyChar.addDescriptor(new BluetoothGattDescriptor(PlMeshCentral.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeChar);
        service.addCharacteristic(mNotifyChar);
        server.addService(service);
    }

    public void printConnected(BluetoothManager manager) {
        if (manager == null) {
            return;
        }
        for (BluetoothDevice device : manager.getConnectedDevices(BluetoothProfile.GATT_SERVER)) {
            PlLog.d(TAG, "connected " + device.getAddress());
        }
        PlLog.d(TAG, "mesh devices " + MeshBackupDevList.size() + ", remote " + (remote_device == null ? "" : remote_device.device.getAddress()));
    }

    /**
     * Devices still connected to the server (from before the service started) are told to leave.
     */
    public void exitConnected(BluetoothManager manager) {
        if (manager == null || mGattServer == null) {
            return;
        }
        for (BluetoothDevice device : manager.getConnectedDevices(BluetoothProfile.GATT_SERVER)) {
            PlLog.d(TAG, "exit " + device.getAddress());
            // Goes straight to notifyDevice, bypassing sendQueue, so this packet uses no flow
            // control credit.
            notifyDevice(MeshService.exit_cmd, device);
        }
    }

    /**
     * Cancels every connection and empties the list at once. The disconnection callbacks that
     * follow find no entry and return early.
     */
    public void clear(BluetoothManager manager) {
        if (manager != null && mGattServer != null) {
            for (BluetoothDevice device : manager.getConnectedDevices(BluetoothProfile.GATT_SERVER)) {
                mGattServer.cancelConnection(device);
            }
        }
        MeshBackupDevList.clear();
        remote_device = null;
    }

    /**
     * With Bluetooth off no further callbacks come, so all link state is dropped here.
     */
    public void btOffDisconnectedAll() {
        PlLog.w(TAG, "btOffDisconnectedAll " + MeshBackupDevList.size());
        MeshBackupDevList.clear();
        remote_device = null;
        synchronized (sendQueue) {
            sendQueue.clear();
        }
        synchronized (pieceQueue) {
            pieceQueue.clear();
            notifying = false;
        }
    }

    /**
     * Devices are matched by address, so a different BluetoothDevice object for the same device
     * still matches.
     */
    private MeshCommon.MeshDevice findDevice(BluetoothDevice device) {
        for (MeshCommon.MeshDevice meshDevice : MeshBackupDevList) {
            if (meshDevice.device.getAddress().equals(device.getAddress())) {
                return meshDevice;
            }
        }
        return null;
    }

    /**
     * Adds a device only once; repeated calls return the same entry.
     */
    private MeshCommon.MeshDevice addDevice(BluetoothDevice device) {
        MeshCommon.MeshDevice meshDevice = findDevice(device);
        if (meshDevice == null) {
            meshDevice = new MeshCommon.MeshDevice();
            meshDevice.device = device;
            MeshBackupDevList.add(meshDevice);
        }
        return meshDevice;
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        PlLog.w(TAG, "onConnectionStateChange " + device.getAddress() + " " + status + ", " + newState);
        if (BluetoothProfile.STATE_CONNECTED == newState) {
            addDevice(device);
            return;
        }
        if (BluetoothProfile.STATE_DISCONNECTED != newState) {
            return;
        }
        MeshCommon.MeshDevice meshDevice = findDevice(device);
        if (meshDevice == null) {
            return;
        }
        MeshBackupDevList.remove(meshDevice);
        synchronized (pieceQueue) {
            //a notification still out to this device gets no onNotificationSent any more
            pieceQueue.removeIf(item -> device.getAddress().equals(((BluetoothDevice) item[1]).getAddress()));
            notifying = false;
        }
        // Sends the next pending piece, since the one that was out may have gone to the removed
        // device.
        notifyNext();
        MeshCommon.getInstance().deviceDisconnected(Util.hexStringToBytes(device.getAddress()));
        if (remote_device != meshDevice) {
            return;
        }
        remote_device = null;
        MeshService.connection_st = false;
        MeshService.join_state = MeshCommon.PL_JOIN_STATE_IDLE;
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback != null) {
            callback.onMeshStatusChanged(MeshService.MeshStatusDisconnected, "");
        }
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        PlLog.d(TAG, "onMtuChanged " + mtu);
        if (mtu > 23) {
            // Example: an MTU of 185 gives 182-byte pieces here and in MeshCommon.real_mtu.
            this.mtu = mtu - 3;
            MeshCommon.getInstance().real_mtu = this.mtu;
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (responseNeeded && mGattServer != null) {
            // The write is acknowledged by echoing its value before the packet is processed.
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
        if (!PlMeshCentral.MESH_WRITE_UUID.equals(characteristic.getUuid()) || value == null) {
            return;
        }
        // A write registers the device even if its connection callback has not been seen.
        addDevice(device);
        MeshCommon.getInstance().processMeshPDU(value, device);
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // Writes to descriptors such as the CCCD are acknowledged, but their values are not
        // stored.
        if (responseNeeded && mGattServer != null) {
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        if (mGattServer != null) {
            // Every descriptor read answers that notifications are enabled.
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        // A failed notification is only logged, and the queue moves on to the next piece.
        if (BluetoothGatt.GATT_SUCCESS != status) {
            PlLog.e(TAG, "notification to " + device.getAddress() + " failed " + status);
        }
        synchronized (pieceQueue) {
            notifying = false;
        }
        notifyNext();
    }

    /**
     * The device asks for the mesh password: the password in effect goes back to it.
     */
    public void handleGetPwd(byte[] pdu, BluetoothDevice device) {
        byte[] password = MeshService.variablePwd != null ? MeshService.variablePwd : MeshService.pwd;
        // Example: a 4-byte password gives the 6-byte answer [RESPONSE][GET_PASSWORD][4 bytes]. It
        // goes through sendQueue, so it is subject to flow control.
        byte[] buf = new byte[2 + password.length];
        buf[0] = MeshService.RESPONSE;
        buf[1] = MeshService.GET_PASSWORD;
        System.arraycopy(password, 0, buf, 2, password.length);
        PlLog.d(TAG, "get pwd from " + device.getAddress());
        sendBtData(buf, device);
    }

    /**
     * The device took the phone into the mesh: its link carries the phone's packets from now on.
     */
    public void handleWelcome(BluetoothDevice device) {
        PlLog.w(TAG, "Peripheral Welcome " + device.getAddress());
        // Set first so that everything sent from now on, including the queue flushed at the end,
        // goes only to this device.
        remote_device = addDevice(device);
        MeshService.connection_st = true;
        MeshService.join_state = MeshCommon.PL_JOIN_STATE_PERIPHERAL;
        MeshService.getInstance().clear_central_join_timeout();
        if (MeshService.peripheral_stop_adv_after_welcome) {
            MeshCommon.getInstance().stopAdvertise();
        }
        if (MeshService.libClearList) {
            MeshService.getInstance().API_get_list().clear();
        }
        MeshService.getInstance().broadcastUpdate(MeshService.LOCAL_GATT_SERVER_CONNECTED, "");
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback != null) {
            callback.onMeshStatusChanged(MeshService.MeshStatusWelcome, "");
        }
        // Sends any packets queued before the welcome, as far as the credit allows.
        processFlowControl();
    }

    public void handleFlowControlPacket(byte[] pdu, BluetoothDevice device) {
        if (pdu.length < 3) {
            return;
        }
        synchronized (sendQueue) {
            // The credit is replaced, not added to. Example: [CMD][0x12][5] lets five more whole
            // packets out, whatever was left before.
            flowCredit = pdu[2] & 0xff;
        }
        PlLog.d(TAG, "flow control " + device.getAddress() + " " + flowCredit);
        processFlowControl();
    }

    public void handlePingResponse(String mac, byte[] vAddr) {
        // Only logs the ping answer from a listed device, marking the welcoming device.
        for (MeshCommon.MeshDevice meshDevice : MeshBackupDevList) {
            if (meshDevice.device.getAddress().equalsIgnoreCase(mac)) {
                PlLog.d(TAG, "linked device " + mac + " vaddr " + Util.byte2HexStr(vAddr)
                        + (meshDevice == remote_device ? " (remote)" : ""));
            }
        }
    }

    /**
     * Sends the queued packets the device has room for (all of them without flow control).
     */
    public void processFlowControl() {
        // Takes one packet per turn under the lock and sends it outside the lock. Credit counts
        // whole packets, not their pieces. Example: with a credit of 2 and 3 packets queued, two
        // go out and the third waits for the next credit.
        while (true) {
            Object[] item;
            synchronized (sendQueue) {
                if (sendQueue.isEmpty() || (MeshService.flow_control_enable && flowCredit <= 0)) {
                    return;
                }
                item = sendQueue.poll();
                if (MeshService.flow_control_enable) {
                    flowCredit--;
                }
            }
            notifyDevice((byte[]) item[0], (BluetoothDevice) item[1]);
        }
    }

    public void sendBtDataEncry(byte[] data) {
        // A variable password, when set, takes precedence over the fixed one; on encryption
        // failure the packet is dropped with a log line.
        byte[] password = MeshService.variablePwd != null ? MeshService.variablePwd : MeshService.pwd;
        byte[] encry = MeshCommon.getInstance().sendEncry(data, password, data.length);
        if (encry == null) {
            PlLog.e(TAG, "sendEncry fail " + Util.byte2HexStr(data));
            return;
        }
        sendBtData(encry);
    }

    /**
     * Sends to the device that welcomed the phone, or to every connected device before a welcome.
     */
    public void sendBtData(byte[] data) {
        // The field is read once, so a welcome or disconnection during this call cannot switch the
        // target halfway.
        MeshCommon.MeshDevice remote = remote_device;
        if (remote != null) {
            sendBtData(data, remote.device);
            return;
        }
        if (MeshBackupDevList.isEmpty()) {
            PlLog.e(TAG, "sendBtData, no device " + Util.byte2HexStr(data));
        }
        // Before a welcome, each connected device gets its own queue entry, and each entry uses
        // credit separately.
        for (MeshCommon.MeshDevice meshDevice : MeshBackupDevList) {
            sendBtData(data, meshDevice.device);
        }
    }

    public void sendBtData(byte[] data, BluetoothDevice device) {
        // Empty packets and a null device are ignored.
        if (data == null || data.length == 0 || device == null) {
            return;
        }
        synchronized (sendQueue) {
            sendQueue.add(new Object[]{data, device});
        }
        processFlowControl();
    }

    /**
     * Queues the pieces of a packet; one notification is out at a time, the next goes when
     * onNotificationSent reports it.
     */
    private void notifyDevice(byte[] data, BluetoothDevice device) {
        if (mGattServer == null || mNotifyChar == null) {
            PlLog.e(TAG, "no gatt server");
            return;
        }
        // Adding all the pieces under one lock keeps a packet's pieces contiguous, even when
        // several threads send.
        synchronized (pieceQueue) {
            for (byte[] piece : PlMeshCentral.split(data, mtu)) {
                pieceQueue.add(new Object[]{piece, device});
            }
        }
        notifyNext();
    }

    private void notifyNext() {
        while (true) {
            Object[] item;
            synchronized (pieceQueue) {
                // The loop ends while a notification is out; onNotificationSent clears the flag
                // and calls back here.
                if (notifying || pieceQueue.isEmpty()) {
                    return;
                }
                item = pieceQueue.poll();
                notifying = true;
            }
            BluetoothDevice device = (BluetoothDevice) item[1];
            boolean sent;
            // Setting the value and notifying are paired under the characteristic's lock, so two
            // threads cannot swap values between those two calls.
            synchronized (mNotifyChar) {
                mNotifyChar.setValue((byte[]) item[0]);
                // false requests a notification, not an indication.
                sent = mGattServer.notifyCharacteristicChanged(device, mNotifyChar, false);
            }
            if (sent) {
                return;
            }
            PlLog.e(TAG, "notify fail " + device.getAddress() + " " + Util.byte2HexStr((byte[]) item[0]));
            // When a send fails, the piece is lost and the loop goes on to the next one.
            synchronized (pieceQueue) {
                notifying = false;
            }
        }
    }
}
