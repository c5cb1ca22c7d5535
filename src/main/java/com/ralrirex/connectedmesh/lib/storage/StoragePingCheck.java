package com.ralrirex.connectedmesh.lib.storage;

import android.os.Handler;
import android.os.Looper;

import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Brings the storage records kept here up to date with those the devices hold. start pings the
 * devices, in one broadcast while the mesh has no more than USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT
 * devices, else one device at a time. Each ping response carries the storage TLV, and StorageRx
 * asks here (request) for every record whose crc differs from the one kept; those are fetched one
 * at a time with a storage get, the next one when the record arrives (received) or after
 * FETCH_TIMEOUT. A ping sent by the app stops the check (stop).
 */
public class StoragePingCheck {
    private final static String TAG = "StoragePingCheck";
    private final static long PING_INTERVAL = 300;
    private final static long FETCH_TIMEOUT = 2000;

    public int USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT = 10;

    private static class Fetch {
        byte[] addr;
        String device;
        int sid;
        int vid;
    }

    private static StoragePingCheck ourInstance = new StoragePingCheck();

    public static StoragePingCheck getInstance() {
        return ourInstance;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<byte[]> pingList = new ArrayList<>();
    private final List<Fetch> fetchList = new ArrayList<>();
    private Fetch fetching = null;

    public void start() {
        stop();
        int num = MeshService.getInstance().API_get_dev_num();
        PlLog.d(TAG, "start, devices:" + num + ", limit:" + USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT);
        if (num <= USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT) {
            MeshFunc.getInstance().ping(MeshService.broadcast_addr, null, false, 0);
            return;
        }
        synchronized (pingList) {
            List<DeviceBean> list = MeshService.getInstance().API_get_list();
            synchronized (list) {
                for (DeviceBean bean : list) {
                    pingList.add(bean.vAddr);
                }
            }
        }
        mHandler.post(runablePing);
    }

    public void stop() {
        mHandler.removeCallbacks(runablePing);
        mHandler.removeCallbacks(runableFetch);
        synchronized (pingList) {
            pingList.clear();
        }
        synchronized (fetchList) {
            fetchList.clear();
            fetching = null;
        }
    }

    void request(byte[] addr, String device, int sid, int vid) {
        Fetch fetch = new Fetch();
        fetch.addr = addr;
        fetch.device = device;
        fetch.sid = sid;
        fetch.vid = vid;
        synchronized (fetchList) {
            for (Fetch f : fetchList) {
                if (f.device.equals(device) && f.sid == sid && f.vid == vid) {
                    return;
                }
            }
            fetchList.add(fetch);
            if (fetching != null) {
                return;
            }
        }
        mHandler.removeCallbacks(runableFetch);
        mHandler.post(runableFetch);
    }

    void received(String device) {
        synchronized (fetchList) {
            if (fetching == null || !fetching.device.equals(device)) {
                return;
            }
            fetching = null;
        }
        mHandler.removeCallbacks(runableFetch);
        mHandler.post(runableFetch);
    }

    private Runnable runablePing = new Runnable() {
        @Override
        public void run() {
            byte[] vAddr;
            synchronized (pingList) {
                if (pingList.isEmpty()) {
                    return;
                }
                vAddr = pingList.remove(0);
            }
            MeshFunc.getInstance().ping(vAddr, null, false, 0);
            mHandler.postDelayed(runablePing, PING_INTERVAL);
        }
    };

    private Runnable runableFetch = new Runnable() {
        @Override
        public void run() {
            Fetch fetch;
            synchronized (fetchList) {
                if (fetchList.isEmpty()) {
                    fetching = null;
                    return;
                }
                fetch = fetchList.remove(0);
                fetching = fetch;
            }
            PlLog.d(TAG, "get " + fetch.device + ", sid:" + fetch.sid + ", vid:" + fetch.vid);
            MeshService.getInstance().storageGet(fetch.addr, (byte) fetch.vid, (byte) fetch.sid, (byte) 0);
            mHandler.postDelayed(runableFetch, FETCH_TIMEOUT);
        }
    };
}
