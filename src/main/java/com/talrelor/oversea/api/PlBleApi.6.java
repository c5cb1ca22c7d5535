package com.talrelor.oversea.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import com.talrelor.oversea.MainActivity;
import com.talrelor.oversea.MainApplication;
import com.talrelor.oversea.storage.StorageHandler;
import com.talrelor.oversea.util.Constant;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.storage.Storage;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * React Native bridge module. Each method turns JS arrays of ints into byte arrays and forwards
 * them to the mesh, BLE or storage singletons.
 */
public class PlBleApi extends ReactContextBaseJavaModule {
    private static final String TAG = Constant.PRE_LOG + " PlBleApi";

    /**
     * This is mutable and static; its value at call time is the MTU requested by connectMTag.
     */
    public static int BLE_MTU_SIZE = 259;

    /**
     * Put into the service list on connect. The read and notify lists stay empty.
     */
    public static final UUID MTAG_UUID_WRITE = UUID.fromString("772ae377-b3d2-4f8e-4042-5481d1e00977");

    /**
     * MD5 of the last device name list sent to JS.
     */
    public static String md5 = "";

    @ReactMethod
    public void setDeviceNum(int deviceNum) {
        Log.d(TAG, "setDeviceNum: " + deviceNum);
        // This writes a static field in the library, so the value applies to every caller in the
        // process, not only to this module.
        MeshService.device_num = deviceNum;
    }

    @ReactMethod
    public void logLocal(boolean isLog) {
        Log.d(TAG, "logLocal: " + isLog);
        PlLog.logLocal = isLog;
    }

    @ReactMethod
    public void pingAll(ReadableArray datas, int resType) {
        Log.d(TAG, "pingAll:" + datas + " type:" + resType);
        if (datas != null && datas.size() >= 1) {
            byte[] bytes = new byte[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                // Only the low 8 bits of each element are kept. For example, 200 is stored as the
                // Java byte -56 and goes out as 0xC8, and 300 becomes 44. A null or empty array
                // sends nothing and reports nothing back to JS.
                bytes[i] = (byte) (datas.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ping(bytes, (byte) resType);
        }
    }

    @ReactMethod
    public void setMeshRssi(ReadableArray datas, int rssi) {
        Log.d(TAG, "setMeshRssi: " + datas + ", rssi:" + rssi);
        if (datas != null && datas.size() >= 1) {
            byte[] bytes = new byte[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                bytes[i] = (byte) (datas.getInt(i) & 0xFF);
            }
            MeshService.getInstance().API_set_rssi(bytes, (byte) rssi);
        }
    }

    @ReactMethod
    public void getMeshRssi(ReadableArray datas) {
        Log.d(TAG, "getRssi: " + datas);
        if (datas != null && datas.size() >= 1) {
            byte[] bytes = new byte[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                bytes[i] = (byte) (datas.getInt(i) & 0xFF);
            }
            MeshService.getInstance().API_get_rssi(bytes);
        }
    }

    @ReactMethod
    public void useSyncCmd(boolean isSync) {
        Log.d(TAG, "useSyncCmd:" + isSync);
        MeshService.useSyncCmd = isSync;
    }

    @ReactMethod
    public void apiTagFind(ReadableArray data, int interval, int rssi) {
        Log.d(TAG, "apiTagFind:" + data + " duration:" + interval + " rssiLimit:" + rssi);
        // The limit is negated before narrowing, so JS passes a positive magnitude: 70 becomes the
        // byte -70.
        MeshService.getInstance().apiTagFind(Util.hexStringToBytesInv("ECC57F51B713"), (byte) interval, (byte) -rssi);
    }

    @ReactMethod
    public void sensorSettingSet(ReadableArray data, int UintAddr, int pid, boolean isOpen, int duration, int resType) {
        Log.d(TAG, "sensorSettingSet:" + data + " unitIndex:" + UintAddr + " sensorProperty:" + pid + " onoff:" + isOpen + " sensitivity：" + duration + " ackType：" + resType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            // duration is cut to 16 bits, so 70000 arrives as 4464. pid and resType are cut to 8
            // bits.
            MeshService.getInstance().sensorSettingSet(bytes, UintAddr, (byte) pid, isOpen, (short) duration, (byte) resType);
        }
    }

    @ReactMethod
    public void sensorSettingSetGroup(int groupId, int pid, boolean isOpen, int duration, int ackType) {
        Log.d(TAG, "sensorSettingSetGroup:" + groupId + " sensorProperty:" + pid + " onoff:" + isOpen + " sensitivity：" + duration + " ackType：" + ackType);
        MeshService.getInstance().sensorSettingSetGroup(groupId, (byte) pid, isOpen, (short) duration, (byte) ackType);
    }

    @ReactMethod
    public void apiTagSyncSet(ReadableArray data, int option, int interval, int duration, int rssiLimit) {
        Log.d(TAG, "apiTagSyncSet:" + data + " gaid:" + option + " reportInterval:" + interval + " delay：" + duration + " rssiLimit：" + rssiLimit);
        // The mesh broadcast address is always the destination.
        MeshService.getInstance().apiTagSyncSet(MeshService.broadcast_addr, option, (short) interval, (byte) duration, (byte) rssiLimit);

    }

    @ReactMethod
    public void openBluetooth() {
        Log.d(TAG, "openBluetooth:");
        //弹框询问是否开启蓝牙
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); //打开蓝牙请求框，返回结果在 onActivityResult
            // Request code 10 is the value that the activity's result handler must match to
            // recognise this enable request. The dialog is only requested when there is no adapter
            // or the adapter is off.
            this.getCurrentActivity().startActivityForResult(intent, 10); //打开结果权限请求码
        }
    }

    @ReactMethod
    public void advancedSceneGet(ReadableArray data) {
        Log.d(TAG, "advancedSceneGet:" + data);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().advancedSceneGet(bytes);
        }
    }

    @ReactMethod
    public void advancedSceneControl(ReadableArray address, ReadableArray data) {
        Log.d(TAG, "advancedSceneControl:" + address);
        if (address != null && address.size() >= 1) {
            byte[] destAddr = new byte[address.size()];
            for (int i = 0; i < address.size(); i++) {
                destAddr[i] = (byte) (address.getInt(i) & 0xFF);
            }
            // A missing or empty data array is passed on as null. Only the address array is
            // required.
            byte[] bytes = null;
            if (data != null && data.size() > 0) {
                bytes = new byte[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    bytes[i] = (byte) (data.getInt(i) & 0xFF);
                }
            }
            MeshService.getInstance().advancedSceneControl(destAddr, bytes);
        }
    }

    @ReactMethod
    public void discoverableControl(ReadableArray address, int opcode, ReadableArray data) {
        Log.d(TAG, "discoverableControl:" + address + ", opcode:" + opcode + ", data:" + data);
        if (address != null && address.size() >= 1) {
            byte[] destAddr = new byte[address.size()];
            for (int i = 0; i < address.size(); i++) {
                destAddr[i] = (byte) (address.getInt(i) & 0xFF);
            }
            // As above, absent data is forwarded as null rather than as an empty array.
            byte[] bytes = null;
            if (data != null && data.size() > 0) {
                bytes = new byte[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    bytes[i] = (byte) (data.getInt(i) & 0xFF);
                }
            }
            MeshService.getInstance().discoverableControl(destAddr, (short) opcode, bytes);
        }
    }

    @ReactMethod
    public void timeGet(ReadableArray data, int timeType) {
        Log.d(TAG, "timeGet:" + data + ", unitIndex:" + timeType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().timeGet(bytes, timeType);
        }
    }

    @ReactMethod
    public void multiControl(ReadableArray data) {
        Log.d(TAG, "multiControl: " + data);
        // There is no guard here: a null or empty array still calls multiControl, with null.
        byte[] bytes = null;
        if (data != null && data.size() > 0) {
            bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
        }
        MeshService.getInstance().multiControl(bytes);
    }

    @ReactMethod
    public void getBatterCache(ReadableArray data) {
        Log.d(TAG, "getBatterCache: " + data);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().getBatterCache(bytes);
        }
    }

    @ReactMethod
    public void ctlTemperatureToggle(ReadableArray data, int timeType, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureToggle: " + data + ", unitIndex:" + timeType + ", level:" + level + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlTemperatureToggle(bytes, timeType, (short) level, (byte) ackType);
        }
    }

    @ReactMethod
    public void ctlKelvinTemperatureToggle(ReadableArray data, int timeType, int level, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureToggle: " + data + ", unitIndex:" + timeType + ", level:" + level + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlKelvinTemperatureToggle(bytes, timeType, (short) level, (byte) ackType);
        }
    }

    @ReactMethod
    public void ctlTemperatureToggleGroup(int groupId, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureToggleGroup groupId:" + groupId + ", level:" + level + ", ackType:" + ackType);
        MeshService.getInstance().ctlTemperatureToggleGroup(groupId, (short) level, (byte) ackType);
    }

    @ReactMethod
    public void ctlKelvinTemperatureToggleGroup(int groupId, int level, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureToggleGroup groupId:" + groupId + ", level:" + level + ", ackType:" + ackType);
        MeshService.getInstance().ctlKelvinTemperatureToggleGroup(groupId, (short) level, (byte) ackType);
    }

    @ReactMethod
    public void ctlTemperatureToggleGroups(ReadableArray data, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureToggleGroups groups:" + data + ", level:" + level + ", ackType:" + ackType);
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Each group id is cut to its low 8 bits, so 258 becomes 2. The single-group calls
            // pass the int groupId through unchanged.
            groups.add(data.getInt(i) & 0xFF);
        }
        MeshService.getInstance().ctlTemperatureToggleGroups(groups, (short) level, (byte) ackType);
    }

    @ReactMethod
    public void ctlTemperatureDeltaSet(ReadableArray data, int timeType, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureDeltaSet: " + data + ", unitIndex:" + timeType + ", level:" + level + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            // Unlike the toggle calls, level is passed as a full int with no narrowing to short.
            MeshService.getInstance().ctlTemperatureDeltaSet(bytes, timeType, level, (byte) ackType);
        }
    }

    @ReactMethod
    public void ctlKelvinTemperatureDeltaSet(ReadableArray data, int timeType, int level, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureDeltaSet: " + data + ", unitIndex:" + timeType + ", level:" + level + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlKelvinTemperatureDeltaSet(bytes, timeType, level, (byte) ackType);
        }
    }

    @ReactMethod
    public void ctlTemperatureDeltaSetGroup(int groupId, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureDeltaSetGroup: " + groupId + ", level:" + level + ", ackType:" + ackType);
        MeshService.getInstance().ctlTemperatureDeltaSetGroup(groupId, level, (byte) ackType);
    }

    @ReactMethod
    public void ctlKelvinTemperatureDeltaSetGroup(int groupId, int level, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureDeltaSetGroup: " + groupId + ", level:" + level + ", ackType:" + ackType);
        MeshService.getInstance().ctlTemperatureDeltaSetGroup(groupId, level, (byte) ackType);
    }

    @ReactMethod
    public void ctlTemperatureSet(ReadableArray data, int timeType, int level, int transTime, int delay, int ackType) {
        Log.d(TAG, "ctlTemperatureSet: " + data + ", unitIndex:" + timeType + ", temperature:" + level + ", transitionTime:" + transTime + ", delay:" + delay + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlTemperatureSet(bytes, timeType, level, transTime, delay, (byte) ackType);
        }
    }

    @ReactMethod
    public void ctlKelvinTemperatureSet(ReadableArray data, int timeType, int level, int transTime, int delay, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureSet: " + data + ", unitIndex:" + timeType + ", temperature:" + level + ", transitionTime:" + transTime + ", delay:" + delay + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlKelvinTemperatureSet(bytes, timeType, level, transTime, delay, (byte) ackType);
        }
    }

    @ReactMethod
    public void ctlTemperatureSetGroup(int groupId, int level, int transTime, int delay, int ackType) {
        Log.d(TAG, "ctlTemperatureSetGroup: " + groupId + ", temperature:" + level + ", transitionTime:" + transTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlTemperatureSetGroup(groupId, level, transTime, delay, (byte) ackType);
    }

    @ReactMethod
    public void ctlKelvinTemperatureSetGroup(int groupId, int level, int transTime, int delay, int ackType) {
        Log.d(TAG, "ctlTemperatureSetGroup: " + groupId + ", temperature:" + level + ", transitionTime:" + transTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlTemperatureSetGroup(groupId, level, transTime, delay, (byte) ackType);
    }

    @ReactMethod
    public void scanMTag(boolean isMTag) {
        Log.d(TAG, "scanMTag: "+isMTag);
        // The flag is set before the scan starts, so anything reading it while results arrive
        // already sees the new mode.
        MainActivity.isMTag = isMTag;
        PlBleService.getInstance().scanDevices(isMTag);
    }

    @ReactMethod
    public void connectMTag(String mac) {
        Log.d(TAG, "connectMTag: " + mac);
        ArrayList<UUID> serviceUuid = new ArrayList<UUID>();
        ArrayList<UUID> readUuid = new ArrayList<UUID>();
        ArrayList<UUID> notifyUuid = new ArrayList<UUID>();

        // 要连接的得writeCharacteristic
        serviceUuid.add(MTAG_UUID_WRITE);

        // The MAC string is looked up as given; no byte conversion is done here.
        BluetoothDevice dev = PlBleService.getInstance().getDevice(mac);
        // connect
        PlBleService.getInstance().connect(dev, BLE_MTU_SIZE, serviceUuid, readUuid, notifyUuid);
    }

    @ReactMethod
    public void storeDeviceName(ReadableArray mac, String type, String deviceName) {
        Log.d(TAG, "storeDeviceName: " + mac + ", mac:" + type + ", name:" + deviceName);
        if (mac != null && mac.size() >= 1) {
            byte[] macBys = new byte[mac.size()];
            for (int i = 0; i < mac.size(); i++) {
                macBys[i] = (byte) (mac.getInt(i) & 0xFF);
            }
            // The name is converted with Util.toUtf8 before storage. The MAC bytes follow the same
            // low-8-bit rule as the command arrays.
            Storage.getInstance().storeDeviceName(macBys, type, Util.toUtf8(deviceName));
        }
    }

    @ReactMethod
    public void storeUnitName(ReadableArray mac, String type, int unitAddr, String name) {
        Log.d(TAG, "storeUnitName: " + mac + ", mac:" + type + ", unit:" + unitAddr + ", name:" + name);
        if (mac != null && mac.size() >= 1) {
            byte[] macBys = new byte[mac.size()];
            for (int i = 0; i < mac.size(); i++) {
                macBys[i] = (byte) (mac.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeUnitName(macBys, type, (byte) unitAddr, Util.toUtf8(name));
        }
    }

    @ReactMethod
    public void storeSwitchGroup(ReadableArray mac, String type, ReadableArray groups) {
        Log.d(TAG, "storeSwitchGroup: " + mac + ", mac:" + type + ", groups:" + groups);
        if (mac != null && mac.size() >= 1) {
            byte[] macBys = new byte[mac.size()];
            for (int i = 0; i < mac.size(); i++) {
                macBys[i] = (byte) (mac.getInt(i) & 0xFF);
            }
            // The group ids are also cut to 8 bits, so any id above 255 wraps.
            byte[] groupsBys = new byte[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                groupsBys[i] = (byte) (groups.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeSwitchGroup(macBys, type, groupsBys);
        }
    }

    @ReactMethod
    public void storeSwitchBtnName(ReadableArray mac, String type, int idx, String name) {
        Log.d(TAG, "storeSwitchBtnName: " + mac + ", mac:" + type + ", index:" + idx + ", name:" + name);
        if (mac != null && mac.size() >= 1) {
            byte[] macBys = new byte[mac.size()];
            for (int i = 0; i < mac.size(); i++) {
                macBys[i] = (byte) (mac.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeSwitchBtnName(macBys, type, idx, Util.toUtf8(name));
        }
    }

    @ReactMethod
    public void setGroupName(int size, int idx, String name) {
        Log.d(TAG, "setGroupName type:" + size + ", groupId:" + idx + ", name:" + name);
        // Both size and idx are narrowed to a byte, so values above 255 wrap.
        Storage.getInstance().setGroupName((byte) size, (byte) idx, Util.toUtf8(name));
    }

    @ReactMethod
    public void setSceneName(int size, int idx, String name) {
        Log.d(TAG, "setSceneName type:" + size + ", scene:" + idx + ", name:" + name);
        Storage.getInstance().setSceneName((byte) size, (byte) idx, Util.toUtf8(name));
    }

    @ReactMethod
    public void setLowpowerDevice(int type, String mac, int appId, int versionMajor, int versionMinor, int cid, int pid, int groupId, String name) {
        Log.d(TAG, "setLowpowerDevice type:" + type + ", mac:" + mac + ", appid:" + appId + ", cid:, pid:" + pid + ", versionMajor:" + versionMajor + ", versionMinor:" + versionMinor + ", groupId:" + groupId + ", name:" + name);
        // The MAC stays a String here, unlike the other store calls. appId, cid and pid are cut to
        // 16 bits, and the version fields and groupId are cut to 8 bits.
        Storage.getInstance().setLowpowerDevice((byte) type, mac, (short) appId, (byte) versionMajor, (byte) versionMinor, (short) cid, (short) pid, (byte) groupId, Util.toUtf8(name));
    }

    @ReactMethod
    public void setTheme(int theme_major, int theme_minor, int net_only) {
        Log.d(TAG, "setTheme type:" + theme_major + ", themeId:" + theme_minor + ", meshType:" + net_only);
        // theme_minor is cut to 16 bits; the other two arguments are cut to 8 bits.
        Storage.getInstance().setTheme((byte) theme_major, (short) theme_minor, (byte) net_only);
    }

    @ReactMethod
    public void storagePingCheck() {
        Log.d(TAG, "storagePingCheck");
        StoragePingCheck.getInstance().start();
    }

    @ReactMethod
    public void storageEnable(String bid, boolean enabled) {
        Log.d(TAG, "storageEnable netId:" + bid + ", enable:" + enabled);
        // The path always ends with a separator, so storage can append file names directly.
        String path = MainApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;
        Log.d(TAG, "path: "+path);
        Storage.getInstance().setEnable(enabled, bid, path);
    }

    /**
     * This runs synchronously on the JS thread and returns "1" or "0" instead of a boolean.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String storageExist(String bid) {
        return StorageHandler.getInstance().storageExist(MainApplication.getContext(), bid) ? "1" : "0";
    }

    /**
     * The value is returned as its decimal string, because the synchronous bridge result here is a
     * String.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getTheme() {
        return String.valueOf(Storage.getInstance().getTheme());
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getMeshType() {
        return String.valueOf(Storage.getInstance().getMeshType());
    }

    @ReactMethod
    public void allStoreDeviceNames() {
        Map<?, ?> deviceList;

        deviceList = StorageHandler.getInstance().getDeviceStorageNames();
        // 比对md5，未变化则不发送
        String json = new Gson().toJson(deviceList);
        String md5Str = strToMD5(json);
        // The digest covers the full JSON of the name map, so any change to any device's name
        // sends the whole list again, and an unchanged list sends no event at all.
        if (md5Str.equals(md5)){
            Log.d(TAG, "allStoreDeviceNames, md5: "+md5 +" is same.");
            return;
        }
        Log.d(TAG, "allStoreDeviceNames, md5: "+md5+" -> "+md5Str);
        // The stored digest is updated before the event is sent. It is static, so it is shared by
        // every instance of this module for the life of the process.
        md5 = md5Str;
        sendEventStr("allStoreDeviceNames", json);

    }

}
