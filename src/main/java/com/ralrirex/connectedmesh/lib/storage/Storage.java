package com.ralrirex.connectedmesh.lib.storage;

import com.google.gson.Gson;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the app keeps for a mesh: device, unit, switch group and button names, group and scene
 * names, low-power devices, the theme and the scene versions, and the storage records the devices
 * send (StorageRx). While enabled for a mesh (setEnable(true, bid, dir)) everything is written to
 * the file dir + bid + ".json" and read back from it; otherwise it is kept in memory only.
 *
 * The file is the JSON form of Data below (names as text, byte arrays as hex):
 * {"bid", "theme": {"major", "minor", "netOnly"},
 *  "devices": {mac: {"addr", "name", "units": {unit: name}, "groups": [id], "buttons": {idx: name}, "sceneVersion"}},
 *  "groups": {id: {"type", "name"}}, "scenes": {id: {"type", "name"}},
 *  "lowpower": {mac: {"type", "appId", "verMajor", "verMinor", "cid", "pid", "groupId", "name"}},
 *  "records": {device: {sid_vid: {"type", "crc", "time", "data"}}}}
 * where mac is the address string the app passes and device that of the sending device ("" for
 * the mesh-wide records other phones send).
 */
public class Storage {
    private final static String TAG = "Storage";

    public static class Theme {
        public int major;
        public int minor;
        public int netOnly;
    }

    public static class Device {
        public String addr;
        public String name;
        public Map<String, String> units = new TreeMap<>();
        public List<Integer> groups = new ArrayList<>();
        public Map<String, String> buttons = new TreeMap<>();
        public String sceneVersion;
    }

    public static class Name {
        public int type;
        public String name;
    }

    public static class LowpowerDevice {
        public int type;
        public int appId;
        public int verMajor;
        public int verMinor;
        public int cid;
        public int pid;
        public int groupId;
        public String name;
    }

    public static class Record {
        public int type;
        public long crc;
        public long time;
        public String data;
    }

    public static class Data {
        public String bid;
        public Theme theme = new Theme();
        public Map<String, Device> devices = new TreeMap<>();
        public Map<String, Name> groups = new TreeMap<>();
        public Map<String, Name> scenes = new TreeMap<>();
        public Map<String, LowpowerDevice> lowpower = new TreeMap<>();
        public Map<String, Map<String, Record>> records = new TreeMap<>();
    }

    private static Storage ourInstance = new Storage();

    public static Storage getInstance() {
        return ourInstance;
    }

    private Data data = new Data();
    private File file;

    public synchronized void setEnable(boolean enabled, String bid, String path) {
        if (!enabled) {
            file = null;
            return;
        }
        file = new File(path, bid + ".json");
        data = new Data();
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[(int) file.length()];
                int len = 0;
                while (len < buf.length) {
                    int n = in.read(buf, len, buf.length - len);
                    if (n < 0) {
                        break;
                    }
                    len += n;
                }
                Data loaded = new Gson().fromJson(new String(buf, 0, len, StandardCharsets.UTF_8), Data.class);
                if (loaded != null) {
                    data = loaded;
                }
            } catch (IOException | RuntimeException e) {
                PlLog.e(TAG, "load " + file + ": " + e);
            }
        }
        data.bid = bid;
        PlLog.d(TAG, "enable " + file);
    }

    private void save() {
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            PlLog.e(TAG, "save " + file + ": " + e);
        }
    }

    private Device device(byte[] addr, String mac) {
        Device device = data.devices.get(mac);
        if (device == null) {
            device = new Device();
            data.devices.put(mac, device);
        }
        if (addr != null) {
            device.addr = Util.byte2HexStr(addr);
        }
        return device;
    }

    public synchronized void storeDeviceName(byte[] addr, String mac, byte[] name) {
        device(addr, mac).name = Util.FromUtf8(name);
        save();
    }

    public synchronized void storeUnitName(byte[] addr, String mac, byte unit, byte[] name) {
        device(addr, mac).units.put(String.valueOf(unit & 0xff), Util.FromUtf8(name));
        save();
    }

    public synchronized void storeSwitchGroup(byte[] addr, String mac, byte[] groups) {
        Device device = device(addr, mac);
        device.groups.clear();
        for (byte group : groups) {
            device.groups.add(group & 0xff);
        }
        save();
    }

    public synchronized void storeSwitchBtnName(byte[] addr, String mac, int idx, byte[] name) {
        device(addr, mac).buttons.put(String.valueOf(idx), Util.FromUtf8(name));
        save();
    }

    public synchronized void setGroupName(byte type, byte groupId, byte[] name) {
        Name group = new Name();
        group.type = type & 0xff;
        group.name = Util.FromUtf8(name);
        data.groups.put(String.valueOf(groupId & 0xff), group);
        save();
    }

    public synchronized void setSceneName(byte type, byte sceneId, byte[] name) {
        Name scene = new Name();
        scene.type = type & 0xff;
        scene.name = Util.FromUtf8(name);
        data.scenes.put(String.valueOf(sceneId & 0xff), scene);
        save();
    }

    public synchronized void setLowpowerDevice(byte type, String mac, short appId, byte verMajor, byte verMinor,
                                               short cid, short pid, byte groupId, byte[] name) {
        LowpowerDevice device = new LowpowerDevice();
        device.type = type & 0xff;
        device.appId = appId & 0xffff;
        device.verMajor = verMajor & 0xff;
        device.verMinor = verMinor & 0xff;
        device.cid = cid & 0xffff;
        device.pid = pid & 0xffff;
        device.groupId = groupId & 0xff;
        device.name = Util.FromUtf8(name);
        data.lowpower.put(mac, device);
        save();
    }

    public synchronized void setTheme(byte major, short minor, byte netOnly) {
        data.theme.major = major & 0xff;
        data.theme.minor = minor & 0xffff;
        data.theme.netOnly = netOnly & 0xff;
        save();
    }

    /**
     * The theme id (the minor part setTheme was given).
     */
    public synchronized int getTheme() {
        return data.theme.minor;
    }

    /**
     * The mesh type (the net-only value setTheme was given).
     */
    public synchronized int getMeshType() {
        return data.theme.netOnly;
    }

    /**
     * A copy of what is kept, for the app's StorageHandler.
     */
    public synchronized Data getData() {
        return new Gson().fromJson(new Gson().toJson(data), Data.class);
    }

    public synchronized void storeSceneVersion(byte[] addr, String mac, byte[] version) {
        device(addr, mac).sceneVersion = Util.byte2HexStr(version);
        save();
    }

    /**
     * null while no scene version is kept for mac.
     */
    public synchronized byte[] getSceneVersion(String mac) {
        Device device = data.devices.get(mac);
        if (device == null || device.sceneVersion == null) {
            return null;
        }
        return Util.hexStringToBytes(device.sceneVersion);
    }

    public synchronized void clearDevice(String mac) {
        data.devices.remove(mac);
        data.lowpower.remove(mac);
        data.records.remove(mac);
        save();
    }

    public synchronized void clearAll() {
        String bid = data.bid;
        data = new Data();
        data.bid = bid;
        save();
    }

    /**
     * A storage record a device holds, as StorageRx receives it.
     */
    public synchronized void storeRecord(String device, int sid, int vid, int type, long crc, long time, byte[] value) {
        Map<String, Record> records = data.records.get(device);
        if (records == null) {
            records = new TreeMap<>();
            data.records.put(device, records);
        }
        Record record = new Record();
        record.type = type;
        record.crc = crc;
        record.time = time;
        record.data = Util.byte2HexStr(value);
        records.put(sid + "_" + vid, record);
        save();
    }

    /**
     * The crc of the record kept for device, or -1 when there is none.
     */
    public synchronized long getRecordCrc(String device, int sid, int vid) {
        Map<String, Record> records = data.records.get(device);
        Record record = records == null ? null : records.get(sid + "_" + vid);
        return record == null ? -1 : record.crc;
    }
}
