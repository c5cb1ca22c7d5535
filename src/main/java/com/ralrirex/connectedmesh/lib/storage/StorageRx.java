package com.ralrirex.connectedmesh.lib.storage;

import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.Arrays;

/**
 * The storage messages devices send. A record has the layout MeshService.storageSet writes:
 * [sid][vid][type][length u16][crc u32][time u32][data...] (little-endian). STORAGE_STATUS is
 * [status][sid][vid]; the storage TLV of a ping is a list of [sid][vid][crc u32], one per record
 * the device holds.
 * The device is either a DeviceBean of the mesh or, for a device addressed by its MAC that is not
 * in the device list, that MAC.
 */
public class StorageRx {
    private final static String TAG = "StorageRx";
    private final static int RECORD_HEADER_LEN = 13;
    private final static int PING_RECORD_LEN = 6;

    private static StorageRx ourInstance = new StorageRx();

    public static StorageRx getInstance() {
        return ourInstance;
    }

    private static String deviceKey(DeviceBean bean, String btAddr) {
        if (bean == null) {
            return btAddr;
        }
        return (bean.btAddrStr != null && bean.btAddrStr.length() > 0) ? bean.btAddrStr : Util.byte2HexStr(bean.vAddr);
    }

    /**
     * Keeps the record; false when data is too short to hold one.
     */
    private boolean storeRecord(String device, byte[] data) {
        if (data == null || data.length < RECORD_HEADER_LEN) {
            PlLog.e(TAG, "record len err " + (data == null ? 0 : data.length));
            return false;
        }
        Storage.getInstance().storeRecord(device, data[0] & 0xff, data[1] & 0xff, data[2] & 0xff,
                Util.byte2int(data, 5) & 0xffffffffL, Util.byte2int(data, 9) & 0xffffffffL,
                Arrays.copyOfRange(data, RECORD_HEADER_LEN, data.length));
        return true;
    }

    private void storageUpdated() {
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback != null) {
            callback.onStorageUpdate(Util.PL_OK);
        }
    }

    public void pingHandler(DeviceBean bean, byte[] data, String btAddr) {
        if (data == null) {
            return;
        }
        String device = deviceKey(bean, btAddr);
        for (int offset = 0; offset + PING_RECORD_LEN <= data.length; offset += PING_RECORD_LEN) {
            int sid = data[offset] & 0xff;
            int vid = data[offset + 1] & 0xff;
            long crc = Util.byte2int(data, offset + 2) & 0xffffffffL;
            if (crc != Storage.getInstance().getRecordCrc(device, sid, vid)) {
                byte[] addr = (bean != null) ? bean.vAddr : Util.hexStringToBytesInv(btAddr);
                StoragePingCheck.getInstance().request(addr, device, sid, vid);
            }
        }
    }

    /**
     * A record another phone wrote to the mesh.
     */
    public void unackCmdFromOthersHandler(byte[] data) {
        if (storeRecord("", data)) {
            storageUpdated();
        }
    }

    public void statusHandler(DeviceBean bean, byte[] data, String btAddr) {
        if (data == null || data.length < 1) {
            return;
        }
        int status = data[0] & 0xff;
        int sid = data.length > 1 ? data[1] & 0xff : 0;
        int vid = data.length > 2 ? data[2] & 0xff : 0;
        PlLog.d(TAG, "storage status " + status + ", sid:" + sid + ", vid:" + vid + ", " + deviceKey(bean, btAddr));
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback == null) {
            return;
        }
        if (bean != null) {
            callback.onMeshStorageSetResult(status, sid, vid);
        } else {
            callback.onDeviceStorageSetResult(status, btAddr, sid, vid);
        }
    }

    /**
     * A record a device sends out (the answer to a storage get).
     */
    public void dataHandler(DeviceBean bean, byte[] data, String btAddr) {
        String device = deviceKey(bean, btAddr);
        if (storeRecord(device, data)) {
            StoragePingCheck.getInstance().received(device);
            storageUpdated();
        }
    }
}
