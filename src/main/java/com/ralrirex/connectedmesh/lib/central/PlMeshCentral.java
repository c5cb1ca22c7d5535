/*
 * Runs the phone's BLE central role. A set of scan modes decides whether a single low-latency scan
 * runs. Each result's mesh advertisement is parsed once and handed to every active mode, and the
 * connectable and share-result modes remove themselves when they succeed. connect opens a GATT
 * link, and the callbacks then request the MTU, discover services, enable notifications through
 * the CCCD and call linkReady, which sends the add settings or the login command. Outgoing packets
 * are split to the MTU and written one at a time from sendQueue, whose lock also guards mGatt,
 * mConnecting, mWriteChar and writing.
 */
package com.ralrirex.connectedmesh.lib.central;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The phone as GATT central of a mesh device: scans the mesh advertisements, connects, enables the
 * notifications of the mesh characteristic, writes packets to it and hands every notification to
 * MeshCommon.processMeshPDU.
 *
 * A mesh advertisement is manufacturer specific data holding [0xc0 (0xc1 with flow control)][0xff]
 * [adv type][payload], the layout MeshCommon.createAdvertiseData gives the phone's own advertising.
 * Payloads read here:
 * ADV_CONNECTABLE / ADV_SINGLE / ADV_BROADCAST: [homeid 4][central addr 6][mesh device number 1],
 * ADV_DISCOVERABLE: [mesh id u32][company id u16][product id u16],
 * ADV_HOMEID: [0xf0 0xfa][homeid 4][password 4] (a share, as MeshService.API_adv_homeid sends it)
 * or [homeid 4] (a device telling that it took the shared homeid).
 */
public class PlMeshCentral {
    private static final String TAG = "PlMeshCentral";

    public static final UUID MESH_SERVICE_UUID = UUID.fromString("1235a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID MESH_WRITE_UUID = UUID.fromString("1335a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID MESH_NOTIFY_UUID = UUID.fromString("1435a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int SCAN_STOP = 0;
    public static final int SCAN_HOMEID = 1;
    public static final int SCAN_CONNECTABLE = 2;
    public static final int SCAN_DISCOVERABLE = 3;
    public static final int SCAN_HOMEID_DEVICE = 4;
    public static final int SCAN_SHARE_HOMEID_RESULT = 5;
    public static final int SCAN_MESH_DEVICE = 6;
    public static final int SCAN_NEARBY = 7;
    public static final int SCAN_SYNC_TIME = 8;

    //a packet longer than the mtu goes out as [4][4][seq | last seq << 4][piece], as MeshCommon.processSegmentPDU takes it in
    private static final int SEGMENT_HEADER_LEN = 3;

    /**
     * true: packets to the device go through the native encryption (MeshCommon.sendEncry).
     */
    public static boolean deviceSecurity = false;
    /**
     * 0: a mesh node, the phone stays in the mesh as its central after adding it; else a device
     * that is only added.
     */
    public static int deviceType = 0;

    /**
     * true: the homeid was shared with a remote control, which answers by advertising the homeid
     * as a mesh device; false: the other side answers with an ADV_HOMEID carrying the homeid.
     */
    public boolean gIsRemoteControlSend = false;

    /**
     * Created eagerly; init must run before connect, or connect only logs an error and returns.
     */
    private static PlMeshCentral ourInstance = new PlMeshCentral();

    public static PlMeshCentral getInstance() {
        return ourInstance;
    }

    private Context context;
    private BluetoothAdapter mBTAdapter;
    private BluetoothLeScanner mScanner;
    /**
     * Active scan modes. Because this is a set, starting one mode twice and stopping it once
     * removes it.
     */
    private final Set<Integer> scanModes = new HashSet<>();
    /**
     * Whether startScan is in effect, so that updateScan starts or stops the scan only on a
     * change.
     */
    private boolean scanning = false;

    private BluetoothGatt mGatt;
    private BluetoothDevice mConnecting;
    private BluetoothGattCharacteristic mWriteChar;
    /**
     * Pieces of packets waiting for the write characteristic. Its lock also guards the link fields
     * above and the writing flag.
     */
    private final LinkedList<byte[]> sendQueue = new LinkedList<>();
    /**
     * True while a characteristic write is outstanding; onCharacteristicWrite clears it and starts
     * the next piece.
     */
    private boolean writing = false;

    public void init(Context context) {
        this.context = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBTAdapter = manager == null ? null : manager.getAdapter();
        // The scanner is fetched again lazily in updateScan, because it can only be obtained while
        // the adapter is on.
        mScanner = null;
        scanning = false;
        synchronized (scanModes) {
            scanModes.clear();
        }
        // Drops any link references left from before without closing them.
        clearLink();
    }

    private void clearLink() {
        synchronized (sendQueue) {
            mGatt = null;
            mConnecting = null;
            mWriteChar = null;
            sendQueue.clear();
            writing = false;
        }
    }

    /**
     * A start adds the mode. A stop with SCAN_STOP empties the set, and any other stop removes
     * that one mode. Example: with modes {1, 2}, plMeshScan(false, 2) leaves {1} and the scan
     * keeps running, while plMeshScan(false, 0) leaves {} and updateScan stops it.
     */
    public void plMeshScan(boolean start, int mode) {
        PlLog.d(TAG, "plMeshScan " + start + ", mode " + mode + ", " + scanModes);
        synchronized (scanModes) {
            if (start) {
                scanModes.add(mode);
            } else if (SCAN_STOP == mode) {
                scanModes.clear();
            } else {
                scanModes.remove(mode);
            }
        }
        updateScan();
    }

    private void updateScan() {
        // With the adapter off, the flag is reset without calling stopScan, so the next plMeshScan
        // call with modes set starts a fresh scan.
        if (mBTAdapter == null || !mBTAdapter.isEnabled()) {
            scanning = false;
            return;
        }
        if (mScanner == null) {
            mScanner = mBTAdapter.getBluetoothLeScanner();
        }
        // getBluetoothLeScanner can return null when Bluetooth is off.
        if (mScanner == null) {
            return;
        }
        boolean need;
        synchronized (scanModes) {
            need = !scanModes.isEmpty();
        }
        if (need && !scanning) {
            // The null filter list returns every advertisement; handleScanResult picks out the
            // mesh ones.
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            //results may come before startScan returns
            scanning = true;
            mScanner.startScan(null, settings, mScanCallback);
        } else if (!need && scanning) {
            scanning = false;
            mScanner.stopScan(mScanCallback);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            PlLog.e(TAG, "scan failed " + errorCode);
            // Clearing the flag lets the next plMeshScan call try startScan again.
            scanning = false;
        }
    };

    /**
     * Returns [adv type][payload] of the mesh advertisement in a scan record, or null.
     */
    private static byte[] getMeshAdv(byte[] record) {
        if (record == null) {
            return null;
        }
        // The head byte follows the flow control setting, as in the phone's own advertising.
        byte head = (byte) (MeshService.flow_control_enable ? 0xc1 : 0xc0);
        int i = 0;
        // Walks the AD structures [len][AD type][data]. A zero length or a structure running past
        // the record ends the walk.
        while (i + 1 < record.length) {
            int len = record[i] & 0xff;
            if (0 == len || i + 1 + len > record.length) {
                break;
            }
            if ((byte) 0xff == record[i + 1]) {
                //the two bytes after the AD type are the company id, unless the mesh head starts right there
                for (int off = i + 2; off <= i + 4 && off + 2 < i + 1 + len; off += 2) {
                    if (head == record[off] && (byte) 0xff == record[off + 1]) {
                        return Arrays.copyOfRange(record, off + 2, i + 1 + len);
                    }
                }
            }
            i += len + 1;
        }
        return null;
    }

    /**
     * Parses the advertisement once, then lets each active mode act on it, so several modes can
     * fire for the same result.
     */
    private void handleScanResult(ScanResult result) {
        if (result == null || result.getScanRecord() == null) {
            return;
        }
        BluetoothDevice device = result.getDevice();
        byte[] record = result.getScanRecord().getBytes();
        int rssi = result.getRssi();
        if (MeshService.scanRawAdv) {
            PlLog.d(TAG, "adv " + device.getAddress() + " " + rssi + " " + Util.byte2HexStr(record));
        }
        byte[] adv = getMeshAdv(record);
        if (adv == null || adv.length < 1) {
            return;
        }
        byte type = adv[0];
        byte[] payload = Arrays.copyOfRange(adv, 1, adv.length);
        // Only these three types carry the homeid in the first 4 payload bytes.
        boolean meshAdv = (MeshService.ADV_CONNECTABLE == type || MeshService.ADV_SINGLE == type || MeshService.ADV_BROADCAST == type) && payload.length >= 4;
        // With scan_mac_check set, a mesh advertisement is dropped whenever
        // API_get_mesh_homeid_from_scan returns null for it.
        if (meshAdv && MeshService.scan_mac_check && MeshService.getInstance().API_get_mesh_homeid_from_scan(device.getAddress(), record) == null) {
            return;
        }
        boolean ourHomeid = meshAdv && Util.byte_equal(MeshService.homeid, payload, 0, 4);
        // The homeid goes to callbacks as the decimal string of the int that Util.byte2int builds
        // from those 4 bytes.
        String homeid = meshAdv ? String.valueOf(Util.byte2int(Arrays.copyOfRange(payload, 0, 4))) : "";
        // The central address is present only when the payload reaches 10 bytes; otherwise
        // callbacks get null.
        String centralAddr = payload.length >= 10 ? Util.byte2HexStr(payload, 4, 10) : null;
        MeshCallback callback = MeshService.getInstance().mCallback;

        List<Integer> modes;
        synchronized (scanModes) {
            // The loop works on a copy taken under the lock, because some cases call plMeshScan
            // and change the set during the loop.
            modes = new ArrayList<>(scanModes);
        }
        for (int mode : modes) {
            switch (mode) {
                case SCAN_HOMEID:
                    if (meshAdv && callback != null) {
                        String name = result.getScanRecord().getDeviceName();
                        callback.onHomeidFound(homeid, name == null ? "" : name, centralAddr);
                    }
                    break;
                case SCAN_CONNECTABLE:
                    // The mode fires only while no link exists. It removes itself first, so later
                    // advertisements do not start a second connection. deviceType 0 marks the
                    // device as a mesh node.
                    if (ourHomeid && MeshService.ADV_CONNECTABLE == type && mGatt == null) {
                        PlLog.w(TAG, "connectable " + device.getAddress() + " " + rssi);
                        plMeshScan(false, SCAN_CONNECTABLE);
                        deviceType = 0;
                        MeshService.getInstance().API_central_connect_dev(device);
                    }
                    break;
                case SCAN_DISCOVERABLE:
                    // Discoverable payload: mesh id at offset 0, company id at 4 and product id at
                    // 6.
                    if (MeshService.ADV_DISCOVERABLE == type && payload.length >= 8 && callback != null) {
                        callback.onDiscoverableDeviceFound(device, rssi, Util.byte2int(payload, 0),
                                Util.byte2short2int(payload, 4), Util.byte2short2int(payload, 6), adv, record);
                    }
                    break;
                case SCAN_HOMEID_DEVICE:
                    if (ourHomeid && callback != null) {
                        callback.onHomeidDeviceFound(device.getAddress(), rssi);
                    }
                    break;
                case SCAN_SHARE_HOMEID_RESULT:
                    handleShareHomeid(device, type, payload, ourHomeid);
                    break;
                case SCAN_MESH_DEVICE:
                    if (meshAdv && callback != null) {
                        // The mesh device number is payload byte 10 when present, else 0. The last
                        // two flags are "connectable" and its inverse.
                        callback.onMeshDeviceFound(device, rssi, homeid, centralAddr, payload.length >= 11 ? payload[10] & 0xff : 0,
                                adv, MeshService.ADV_CONNECTABLE == type, MeshService.ADV_CONNECTABLE != type);
                    }
                    break;
                case SCAN_NEARBY:
                    if (MeshService.ADV_DISCOVERABLE == type && payload.length >= 8 && rssi >= MeshService.nearbyRssiLimit && callback != null) {
                        // The callback receives product id, company id, then only the low 16 bits
                        // of the mesh id, in that order.
                        callback.onNearByDeviceFound(device, rssi, Util.byte2short2int(payload, 6), Util.byte2short2int(payload, 4), Util.byte2int(payload, 0) & 0xffff);
                    }
                    break;
                case SCAN_SYNC_TIME:
                    //a mesh device of our mesh carries its mesh time after the mesh device number
                    if (ourHomeid && MeshService.syncTimeGetByAdv && payload.length >= 15) {
                        // The mask keeps the 32-bit time unsigned; a word that reads as -1 becomes
                        // 4294967295. systemBaseTime records the moment it was taken.
                        MeshService.cmdExecTime = (long) Util.byte2int(payload, 11) & 0xffffffffL;
                        MeshService.systemBaseTime = System.currentTimeMillis();
                        PlLog.d(TAG, "sync time by adv " + MeshService.cmdExecTime);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A share advertisement (ADV_HOMEID starting f0 fa) is reported with its 8 bytes of homeid and
     * password, and nothing more is done with it. Any other result is checked for the homeid being
     * taken: for a remote control, our homeid in a mesh advertisement counts; otherwise an
     * ADV_HOMEID starting with our homeid counts.
     */
    private void handleShareHomeid(BluetoothDevice device, byte type, byte[] payload, boolean ourHomeid) {
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (MeshService.ADV_HOMEID == type && payload.length >= 10 && (byte) 0xf0 == payload[0] && (byte) 0xfa == payload[1]) {
            if (callback != null) {
                callback.onHomeidShareRecv(Util.byte2HexStr(Arrays.copyOfRange(payload, 2, 10)));
            }
            return;
        }
        boolean taken = gIsRemoteControlSend ? ourHomeid
                : (MeshService.ADV_HOMEID == type && payload.length >= 4 && Util.byte_equal(MeshService.homeid, payload, 0, 4));
        if (taken) {
            // Stops the sharing and this scan mode, so later advertisements do not report the
            // result again.
            MeshService.getInstance().stopRunableShareHomeid();
            plMeshScan(false, SCAN_SHARE_HOMEID_RESULT);
            if (callback != null) {
                callback.onHomeidShareSendResult(device.getAddress(), Util.PL_OK);
            }
        }
    }

    public void connect(BluetoothDevice device) {
        // Only one link is kept; any earlier one is torn down first.
        if (mGatt != null) {
            disconnect();
        }
        if (context == null || device == null) {
            PlLog.e(TAG, "connect fail, not initialised");
            return;
        }
        PlLog.w(TAG, "connect " + device.getAddress());
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback != null) {
            callback.onMeshStatusChanged(MeshService.MeshStatusConnecting, "");
        }
        // Set before connectGatt so that onConnectionStateChange can adopt the gatt if the link
        // comes up before connectGatt returns.
        mConnecting = device;
        BluetoothGatt gatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        synchronized (sendQueue) {
            //the link may already be up (or down again) when connectGatt returns
            if (mConnecting == device && mGatt == null) {
                // A non-null mGatt here means the callback has already adopted this gatt.
                mGatt = gatt;
            }
        }
    }

    public void disconnect() {
        // Tears the link down at once instead of waiting for the callback. Because linkDown clears
        // mGatt, a later STATE_DISCONNECTED for this gatt fails the gatt == mGatt check and is
        // ignored, so the disconnection is reported once.
        BluetoothGatt gatt = mGatt;
        if (gatt == null) {
            return;
        }
        PlLog.w(TAG, "disconnect " + gatt.getDevice().getAddress());
        gatt.disconnect();
        //the disconnection callback may come later, or not at all once the gatt is closed
        if (gatt == mGatt) {
            linkDown(gatt);
        }
    }

    /**
     * Clears the link fields first, so sendBtData and writeNext stop using the gatt before it is
     * closed. It then resets the join state, tells MeshCommon the device's address bytes are gone
     * and reports the status.
     */
    private void linkDown(BluetoothGatt gatt) {
        clearLink();
        gatt.close();
        MeshService.connection_st = false;
        MeshService.join_state = MeshCommon.PL_JOIN_STATE_IDLE;
        MeshCommon.getInstance().deviceDisconnected(Util.hexStringToBytes(gatt.getDevice().getAddress()));
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback != null) {
            callback.onMeshStatusChanged(MeshService.MeshStatusDisconnected, "");
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            PlLog.w(TAG, "onConnectionStateChange " + status + ", " + newState);
            synchronized (sendQueue) {
                // Adopts the gatt only when connect has not stored it yet, the state is connected,
                // and the address is that of the device being connected.
                if (mGatt == null && mConnecting != null && BluetoothProfile.STATE_CONNECTED == newState
                        && mConnecting.getAddress().equals(gatt.getDevice().getAddress())) {
                    mGatt = gatt;
                }
            }
            // Callbacks from any gatt other than the current link are ignored.
            if (gatt != mGatt) {
                return;
            }
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                MeshService.join_state = MeshCommon.PL_JOIN_STATE_CENTRAL;
                MeshService.getInstance().clear_central_join_timeout();
                MeshCallback callback = MeshService.getInstance().mCallback;
                if (callback != null) {
                    callback.onMeshStatusChanged(MeshService.MeshStatusConnected, "");
                }
                //MAX_MTU_SIZE bytes of packet plus the 3 bytes of the ATT header
                if (!gatt.requestMtu(MeshService.MAX_MTU_SIZE + 3)) {
                    // When the MTU request cannot be issued, discovery starts right away;
                    // otherwise onMtuChanged starts it.
                    gatt.discoverServices();
                }
            } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
                linkDown(gatt);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            PlLog.d(TAG, "onMtuChanged " + mtu + ", " + status);
            //an mtu of 23 or less leaves the default payload of 20
            if (BluetoothGatt.GATT_SUCCESS == status && mtu > 23) {
                // Example: a negotiated MTU of 247 gives real_mtu 244, which split then uses.
                MeshCommon.getInstance().real_mtu = mtu - 3;
            }
            // Discovery goes on whether or not the MTU exchange succeeded.
            gatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(MESH_SERVICE_UUID);
            BluetoothGattCharacteristic notifyChar = service == null ? null : service.getCharacteristic(MESH_NOTIFY_UUID);
            mWriteChar = service == null ? null : service.getCharacteristic(MESH_WRITE_UUID);
            // The link needs both characteristics; without them joinFail reports the failure and
            // disconnects.
            if (notifyChar == null || mWriteChar == null) {
                PlLog.e(TAG, "no mesh service " + status);
                joinFail(gatt);
                return;
            }
            BluetoothGattDescriptor cccd = notifyChar.getDescriptor(CLIENT_CONFIG_UUID);
            // setCharacteristicNotification only enables local delivery; the CCCD write below
            // tells the device to send notifications.
            if (!gatt.setCharacteristicNotification(notifyChar, true) || cccd == null) {
                PlLog.e(TAG, "notification not enabled");
                joinFail(gatt);
                return;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // onDescriptorWrite continues the join once the device acknowledges the write.
            gatt.writeDescriptor(cccd);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (!CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
                return;
            }
            if (BluetoothGatt.GATT_SUCCESS != status) {
                joinFail(gatt);
                return;
            }
            // Notifications are now on, so sending can start.
            linkReady();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (sendQueue) {
                // Any write completion frees the channel for the next queued piece.
                writing = false;
            }
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Newer platform versions call this overload with the value; the older overload below
            // forwards here, so both take the same path.
            if (MESH_NOTIFY_UUID.equals(characteristic.getUuid())) {
                MeshCommon.getInstance().processMeshPDU(value, gatt.getDevice());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }
    };

    /**
     * Reports the failure, then disconnects only when the gatt is still the current link.
     */
    private void joinFail(BluetoothGatt gatt) {
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback != null) {
            callback.onMeshStatusChanged(MeshService.MeshStatusJoinFail, "");
        }
        if (gatt == mGatt) {
            disconnect();
        }
    }

    /**
     * Notifications are on: an add sends the mesh settings to the device, a join logs in.
     */
    private void linkReady() {
        MeshService service = MeshService.getInstance();
        if (MeshService.g_is_add_device) {
            //level 0: encrypted settings (answered by response 0x22), 1: second form (response 0x31), else plain (response 0x03)
            boolean plain = MeshService.deviceAddLevel > 1;
            byte[] setData = plain ? service.genMeshSetDataNoSecurity() : service.genMeshSetData();
            if (setData == null) {
                // Without settings there is nothing to send, so the add ends as a failed join.
                joinFail(mGatt);
                return;
            }
            byte cmd = plain ? MeshService.SET_MESH
                    : (0 == MeshService.deviceAddLevel ? MeshService.SET_MESH_ENCRY : MeshService.SET_MESH_ENCRY_2);
            // Example: 16 bytes of settings give an 18-byte packet [CMD][cmd][16 bytes].
            byte[] buf = new byte[2 + setData.length];
            buf[0] = MeshService.CMD;
            buf[1] = cmd;
            System.arraycopy(setData, 0, buf, 2, setData.length);
            PlLog.w(TAG, "add device " + MeshService.g_add_device_str + ", level " + MeshService.deviceAddLevel);
            sendBtData(buf);
            return;
        }
        // The status is reported as ready right after the login command is queued, not after the
        // device answers.
        sendBtData(new byte[]{MeshService.CMD, MeshService.CENTRAL_GET_PWD});
        service.g_central_joined = true;
        if (service.mCallback != null) {
            service.mCallback.onMeshStatusChanged(MeshService.MeshStatusConnectionReady, "");
        }
    }

    public void sendBtDataEncry(byte[] data) {
        // A variable password, when set, takes precedence over the fixed one.
        byte[] password = MeshService.variablePwd != null ? MeshService.variablePwd : MeshService.pwd;
        byte[] encry = MeshCommon.getInstance().sendEncry(data, password, data.length);
        // When encryption fails, the packet is dropped with only a log line.
        if (encry == null) {
            PlLog.e(TAG, "sendEncry fail " + Util.byte2HexStr(data));
            return;
        }
        sendBtData(encry);
    }

    public void sendBtData(byte[] data) {
        // Empty packets are ignored, and packets sent with no link are dropped with a log line.
        if (data == null || data.length == 0) {
            return;
        }
        synchronized (sendQueue) {
            if (mGatt == null || mWriteChar == null) {
                PlLog.e(TAG, "sendBtData, not connected " + Util.byte2HexStr(data));
                return;
            }
            // Splitting and queuing under a single lock keeps the pieces of one packet contiguous
            // in the queue.
            sendQueue.addAll(split(data, MeshCommon.getInstance().real_mtu));
        }
        writeNext();
    }

    /**
     * Cuts a packet into pieces of at most mtu bytes (segments when it is longer).
     */
    public static List<byte[]> split(byte[] data, int mtu) {
        List<byte[]> pieces = new ArrayList<>();
        // A packet that fits goes out as the same array. Example: with mtu 20, a 40-byte packet
        // leaves 17 bytes per piece and so gives 3 pieces of 17, 17 and 6 bytes. Their third
        // header bytes are 0x31, 0x32 and 0x33: the sequence number starts at 1 in the low nibble,
        // and the count is in the high nibble.
        if (data.length <= mtu) {
            pieces.add(data);
            return pieces;
        }
        int room = mtu - SEGMENT_HEADER_LEN;
        int count = (data.length + room - 1) / room;
        // Both nibbles hold 4 bits, so more than 15 pieces gives an empty list and nothing is
        // sent. With mtu 20, the longest packet is 15 × 17 = 255 bytes.
        if (count > 15) {
            PlLog.e(TAG, "packet too long " + data.length);
            return pieces;
        }
        for (int i = 0; i < count; i++) {
            int from = i * room;
            int to = Math.min(data.length, from + room);
            byte[] piece = new byte[SEGMENT_HEADER_LEN + to - from];
            piece[0] = MeshService.MESH_EVENT;
            piece[1] = MeshService.MESH_EVENT_SEGMENT_PACKET;
            piece[2] = (byte) ((i + 1) | (count << 4));
            System.arraycopy(data, from, piece, SEGMENT_HEADER_LEN, to - from);
            pieces.add(piece);
        }
        return pieces;
    }

    private void writeNext() {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic characteristic;
        // The gatt and characteristic are taken and the piece is dequeued under the lock; the
        // write itself is started outside it.
        synchronized (sendQueue) {
            if (writing || mGatt == null || mWriteChar == null || sendQueue.isEmpty()) {
                return;
            }
            gatt = mGatt;
            characteristic = mWriteChar;
            writing = true;
            characteristic.setValue(sendQueue.poll());
            // A write with response is what makes onCharacteristicWrite fire and send the next
            // piece.
            characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        }
        // When a write cannot be started, every queued piece is dropped with it, and the next
        // sendBtData starts on an empty queue.
        if (!gatt.writeCharacteristic(characteristic)) {
            PlLog.e(TAG, "write fail " + Util.byte2HexStr(characteristic.getValue()));
            synchronized (sendQueue) {
                writing = false;
                sendQueue.clear();
            }
        }
    }
}
