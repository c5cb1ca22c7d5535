package com.talrelor.oversea.api;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import com.talrelor.oversea.MainActivity;
import com.talrelor.oversea.MainApplication;
import com.talrelor.oversea.bean.OtaStatus;
import com.talrelor.oversea.ota.OtaUpgrader;
import com.talrelor.oversea.util.Constant;
import com.talrelor.oversea.util.MyLog;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * React Native bridge module. Address arrays from JS become byte arrays, asynchronous results go
 * out as events through sendEventStr, and synchronous methods return strings.
 */
public class PlBleApi extends ReactContextBaseJavaModule {

    private final static String TAG = Constant.PRE_LOG + " PlBleApi";

    /**
     * Used both as a write and as a notify characteristic by both connect paths.
     */
    public static final UUID CONNECTED_UUID_WRITE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16801");
    public static final UUID CONNECTED_LOGIN_UUID_WRITE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc1386f");


    private String mDeviceAddress;
    /**
     * Shared by both connect paths, and not final, so a new value applies to every later connect.
     */
    public static int BLE_MTU_SIZE = 259;

    public static final UUID UUID_TIGER_UPGRADE_CMD = UUID.fromString("a3dd50bf-f7a7-4e99-838e-570a086c661b");
    public static final UUID UUID_TIGER_UPGRADE_DATA = UUID.fromString("a2e86c7a-d961-4091-b74f-2409e72efe26");
    public static final UUID UUID_TIGER_UPGRADE_FW_INFO = UUID.fromString("a47f7608-2e2d-47eb-913b-75d4edc4de4b");
    /**
     * Written in Bluetooth base UUID form, i.e. the 16-bit UUID 0xFFD4.
     */
    public static final UUID UUID_RABBIT_UPGRADE_FW_INFO = UUID.fromString("0000ffd4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RABBIT_UPGRADE_CMD = UUID.fromString("00006487-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_DATA = UUID.fromString("00006387-3c17-d293-8e48-14fe2e4da212");
    public static final UUID REMOTE_BEACON_UUID_WRITE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16903");
    /**
     * Replaced on every otaUpdate; otaStop acts on the latest one only.
     */
    private OtaUpgrader mOtaUpgrader;
    /**
     * Set when an upgrade starts and sent in every OtaStatus of that upgrade.
     */
    private int mMaxProgress = 0;

    /**
     * Sets HSL on all devices via the broadcast address.
     *
     * @param unitIndex        Unit index
     * @param lightness        HSL Lightness state
     * @param hue              HSL Hue state
     * @param saturation       HSL Saturation state
     * @param ackType          RSP
     */
    @ReactMethod
    public void hslSetAll(int unitIndex, int lightness, int hue, int saturation, int ackType) {
        Log.d(TAG, "hslSetAll unitIndex:" + unitIndex + ", hue:" + hue + ", saturation:" + saturation + ", ackType:" + ackType);
        // The narrowing casts keep the low bits, so 65535 as a short is -1 with the same 0xFFFF
        // bit pattern, and ackType keeps only its low byte.
        MeshService.getInstance().hslSet(MeshService.broadcast_addr, unitIndex, (short) lightness, (short) hue, (short) saturation, (byte) ackType);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param unitIndex        Unit index
     * @param sceneId          Scene ID
     * @param transitionTime   Transition time
     * @param delay            Delay
     * @param ackType          RSP
     */
    @ReactMethod
    public void sceneRecall(ReadableArray targetAddr, int unitIndex, int sceneId, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "sceneRecall targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", sceneId:" + sceneId
                + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        // A null or empty address array returns without sending anything or raising an event.
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            // Each JS number keeps its low 8 bits, so 255 becomes byte 0xFF and 256 wraps to 0;
            // the array length is passed on unchanged.
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        // sceneId and ackType are cut to one byte; transitionTime and delay go through as ints.
        MeshService.getInstance().sceneRecall(des, unitIndex, (byte) sceneId, transitionTime, delay, (byte) ackType);
    }

    @ReactMethod
    public void groupNameManagementGet(String homeId) {
        Log.d(TAG, "groupNameManagementGet homeId:" + homeId);
        // An empty homeId returns without an event.
        if (homeId.equals("")) {
            return;
        }
        // homeId must be a decimal integer string, since parseInt throws otherwise. The key is
        // built the same way as in clearMeshGroupNameInfo, so both address the same cached entry.
        GroupNameManagement.MeshGroupNameInfo tmp = MeshService.getInstance().groupNameManagementGet(Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(homeId))));
        Gson gson = new Gson();
        String meshGroupNameJson = gson.toJson(tmp);
        Log.d(TAG, "groupNameManagementGet:tmp：" + tmp);
        sendEventStr("groupNameManagementGet", meshGroupNameJson);
    }

    /**
     * 配置 mesh name
     *
     * @param meshName
     */
    @ReactMethod
    public void meshNameSetAll(String meshName) {
        Log.d(TAG, "meshNameSetAll name:" + meshName);
        // The name is sent with an "m_" prefix, so "Home" goes out as the UTF-8 bytes of "m_Home".
        MeshService.getInstance().meshNameSet(MeshService.broadcast_addr, Util.toUtf8("m_"+meshName), (byte) 0);
    }

    /**
     * 配置组名称
     *
     * @param groupId
     * @param version
     * @param groupName
     */
    @ReactMethod
    public void groupNameSetAll(int groupId, int version, String groupName){
        Log.d(TAG, "groupNameSetAll groupId:" + groupId + ", version:" + version + ", name:" + groupName);
        MeshService.getInstance().groupNameSet(MeshService.broadcast_addr, groupId, (short) version, Util.toUtf8(groupName), (byte) 0);
    }

    /**
     * @param groupId group ID
     * @return next group name version as a string
     */
    @ReactMethod(isBlockingSynchronousMethod =  true)
    public String getNextGroupNameVersion(int groupId) {
        // Returned as a string because synchronous bridge methods here return strings.
        return String.valueOf(GroupNameManagement.getInstance().getNextGroupNameVersion(groupId));
    }

    /**
     * @return current group name version as a string
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCurrentGroupNameVersion(int groupId){
        return String.valueOf(GroupNameManagement.getInstance().getCurrentGroupNameVersion(groupId));
    }

    /**
     *@return "1" if an update is needed, otherwise "0"
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String needGroupNameUpdate(){
        boolean needGroupNameUpdate = GroupNameManagement.getInstance().needGroupNameUpdate();
        Log.d(TAG, "needGroupNameUpdate: " + needGroupNameUpdate);
        // Synchronous bridge methods return strings here, so the boolean is mapped to "1" or "0".
        return needGroupNameUpdate ? "1" : "0";
    }

    /**
     * 开始更新组名称
     *
     */
    @ReactMethod
    public void startGroupNameUpdate(){
        Log.d(TAG, "startGroupNameUpdate");
        GroupNameManagement.getInstance().startGroupNameUpdate();
    }
    /**
     * 清除组名称缓存
     *
     * */
    @ReactMethod
    public void clearMeshGroupNameInfo(String homeId) {
        Log.d(TAG, "clearMeshGroupNameInfo homeid:" + homeId);
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(homeId))));
    }

    /**
     * configure device name
     *
     * @param targetAddr
     * @param deviceName
     */
    @ReactMethod
    public void deviceNameSet(ReadableArray targetAddr, String deviceName) {
        Log.d(TAG, "deviceNameSet targetAddr:" + targetAddr + ", name:" + deviceName);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        // Sent with ack type 2, unlike the broadcast name setters, which pass 0.
        MeshService.getInstance().deviceNameSet(des, Util.toUtf8(deviceName), (byte) 2);
    }

    @ReactMethod
    public void getVersion() {
        Log.d(TAG, "getVersion:");

        // May be null when the package lookup fails, and it is sent as is.
        String versionName = getAPPVersionCodeFromAPP(MainApplication.getContext());
        sendEventStr("version",versionName);
    }

    /**
     *
     * 获取App内的版本号
     *
     * @param context
     * @return version name, or null if the package is not found
     */
    public static String getAPPVersionCodeFromAPP(Context context) {
        String APPVersionCode = null;

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            APPVersionCode = pi.versionName;
            int versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return APPVersionCode;
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param unitIndex
     * @param onoff            Onoff set value
     */
    @ReactMethod
    public void setDeviceOnOff(String targetAddr, int unitIndex, int onoff) {
        Log.d(TAG, "setDeviceOnOff publicAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", onoff:" + onoff);
        MeshService.getInstance().setDeviceOnoff(targetAddr, unitIndex, (byte)onoff);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param unitIndex
     * @param level            Level set value
     */
    @ReactMethod
    public void setDeviceLevel(String targetAddr, int unitIndex, int level) {
        Log.d(TAG, "setDeviceLevel publicAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", level:" + level);
        MeshService.getInstance().setDeviceLevel(targetAddr, unitIndex, level);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param unitIndex
     * @param lightness        Lightness set value
     * @param temperature      Temperature set value
     * @param ackType          RSP
     */
    @ReactMethod
    public void setDeviceCtl(String targetAddr, int unitIndex, int lightness, int temperature, int ackType) {
        Log.d(TAG, "setDeviceCtl publicAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature);
        MeshService.getInstance().setDeviceCtl(targetAddr, unitIndex, lightness, temperature, ackType);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param unitIndex
     * @param lightness        Lightness set value
     * @param temperature      Temperature set value
     * @param deltaUv          Delta UV set value
     */
    @ReactMethod
    public void setDeviceCtlKelvin(String targetAddr, int unitIndex, int lightness, int temperature, int deltaUv) {
        Log.d(TAG, "setDeviceCtlKelvin publicAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature + ", deltaUv:" + deltaUv);
        MeshService.getInstance().setDeviceCtlKelvin(targetAddr, unitIndex, lightness, temperature, deltaUv);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param unitIndex        Unit index
     * @param lightness        HSL Lightness state
     * @param hue              HSL Hue state
     * @param saturation       HSL Saturation state
     */
    @ReactMethod
    public void setDeviceHsl(String targetAddr, int unitIndex, int lightness, int hue, int saturation) {
        Log.d(TAG, "setDeviceHsl publicAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness
                + ", hue:" + hue + ", saturation:" + saturation);
        MeshService.getInstance().setDeviceHsl(targetAddr, unitIndex, lightness, hue, saturation);
    }


    /**
     *
     * @param targetAddr       Destination addr
     */
    @ReactMethod
    public void getIpInfo(ReadableArray targetAddr) {
        Log.d(TAG, "getIpInfo targetAddr:" + targetAddr);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshFunc.getInstance().getIpInfo(des);
    }
    /**
     *
     * @param targetAddr       Destination addr
     */
    @ReactMethod
    public void getIpSetting(ReadableArray targetAddr) {
        Log.d(TAG, "getIpSetting targetAddr:" + targetAddr);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshFunc.getInstance().getIpSetting(des);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param mode             IP mode
     */
    @ReactMethod
    public void setIpDHCP(ReadableArray targetAddr, int mode){
        Log.d(TAG, "setIpDHCP targetAddr:" + targetAddr);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshFunc.getInstance().setIpDHCP(des,(byte)mode);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param ip               ip address
     * @param mode             IP mode
     */
    @ReactMethod

    public void setIpStatic(ReadableArray targetAddr,ReadableArray ip,int mode){
        Log.d(TAG, "setIpStatic targetAddr:" + targetAddr + ", ip:" + ip + ",mode" + mode);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        // Stays null when ip is null or empty and is passed on as null.
        byte[] Ip = null;
        if(ip != null && ip.size()>0){
            Ip = new byte[ip.size()];
            for (int i = 0; i < ip.size(); i++) {
                Ip[i] = (byte)(ip.getInt(i) & 0xFF);
            }
        }
        MeshFunc.getInstance().setIpStatic(des,Ip,(byte)mode);
    }


    /**
     * Test react-native <--> java
     *
     * @param type
     * @param msg
     */
    @ReactMethod
    public void plTest(String type, String msg) {
        // Writes the same text to both Log and MyLog, with the type folded into the message and
        // the MyLog tag.
        Log.w(TAG, type + msg);
        MyLog.e(TAG + type, msg);
    }

    /**
     * 打印过长日志
     *
     * @param tag
     * @param msg
     */
    public void loge(String tag, String msg){
        // A null or empty tag or message logs nothing.
        if(tag == null || tag.length() ==0
                || msg == null || msg.length() == 0)
            return;

        // Messages are cut into 3072-character pieces, so a 7000-character message logs as 3072,
        // 3072 and 856 characters in order.
        int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize ) {// 长度小于等于限制直接打印
            Log.e(tag, msg);
        }else {
            while (msg.length() > segmentSize ) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize );
                msg = msg.substring(segmentSize);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);// 打印剩余日志
        }
    }

    @ReactMethod
    public  void phoneInMesh(ReadableArray targetAddr, int unitIndex, int duration){
        Log.d(TAG, "phoneInMesh targetAddr:" + targetAddr +", unitIndex:" + unitIndex + ", duration:" + duration);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().phoneInMesh(des, unitIndex, duration);
    }

    @ReactMethod
    public void otaUpdate(String filePath, String fileName, int deviceNum){
        Log.d(TAG, "otaUpdate filePath:" + filePath + ", fileName:" + fileName + ", deviceNum:" + deviceNum);
        final int[] resId = new int[1];
        // One-element array so the anonymous callback can store the status; captured locals must
        // be effectively final.
        mOtaUpgrader = new OtaUpgrader(getCurrentActivity().getBaseContext(), mDeviceAddress, new OtaUpgrader.Callback() {
            @Override
            public void onFinish(int status) {
                resId[0] = status;
                switch (status) {
                    // Status 0 stops the upgrader and 11 is only logged; every status, these
                    // included, is still reported below.
                    case 0: // success

                        if(mOtaUpgrader != null )
                            mOtaUpgrader.stop();

                        break;
                    case 11:
                        Log.d(TAG, "STATUS_TIMEOUT");
                        break;
                    default:

                }

                // Finish events report 0 for percent and size, with mMaxProgress from the start of
                // this upgrade.
                OtaStatus otaStatus = new OtaStatus(status, 0, 0, mMaxProgress);
                Gson gson = new Gson();
                String otaStatusJson = gson.toJson(otaStatus);
                sendEventStr("onOtaStatus", otaStatusJson);
            }

            @Override
            public void onProgress(int realSize, int percent) {
                Log.d(TAG, "===@@@ realSize: " + realSize + " precent: " + percent);
                if (100 == percent) {
                    Log.d(TAG, "@@@@!!!! update success! cancel connection.");
                }
                // Progress events always carry status 16, while finish events carry the callback's
                // own status, so listeners of onOtaStatus tell the two apart by this code.
                int status = 16;
                OtaStatus otaStatus = new OtaStatus(status, percent, realSize, mMaxProgress);
                Gson gson = new Gson();
                String otaStatusJson = gson.toJson(otaStatus);
                sendEventStr("onOtaStatus", otaStatusJson);
            }
        });
        // Path and name are joined as given, so filePath must end with a separator, e.g.
        // "/sdcard/ota/" + "fw.bin".
        mOtaUpgrader.setPatchFilePath(filePath+fileName,deviceNum);
        // Read after setPatchFilePath, because the size comes from the patch just set, and before
        // start, so every event already carries it.
        mMaxProgress = mOtaUpgrader.getPatchSize();
        Log.d(TAG, "=== mMaxProgress: " + mMaxProgress);
        mOtaUpgrader.start(true);

    }
    @ReactMethod
    public void otaStop(){
        Log.d(TAG, "otaStop:");
        // Does nothing if no upgrade was ever started.
        if(mOtaUpgrader != null )
            mOtaUpgrader.stop();
    }
    @ReactMethod(isBlockingSynchronousMethod =  true)
    public String getPhoneMac() {

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is considered; the first match decides the
                // result.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                // An interface with no hardware address yields "", which is different from the
                // fallback below.
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a byte gives two uppercase hex digits even for negative values, e.g.
                    // (byte) 0xAB gives "AB".
                    res1.append(String.format("%02X:", b));
                }
                if (res1.length() > 0) {
                    // Removes the colon left after the last byte, giving e.g. "1A:2B:3C:4D:5E:6F".
                    res1.deleteCharAt(res1.length() - 1);
                }
                Log.d(TAG, "getPhoneMac: " + res1.toString());
                return res1.toString();
            }
        } catch (Exception e) {
            // fall back to the default address below
        }
        // Returned when no wlan0 interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }

    @ReactMethod
    public void exitDevice(ReadableArray targetAddr){
        Log.d(TAG, "exitDevice targetAddr:" + targetAddr);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().exitDevice(des);
    }

    @ReactMethod
    public void exitDeviceTouch(ReadableArray macArray){
        Log.d(TAG, "exitDeviceTouch targetAddr:" + macArray);
        if (macArray == null || macArray.size() < 1) {
            return;
        }
        byte[] macByte = new byte[macArray.size()];
        for (int i = 0; i < macArray.size(); i++) {
            macByte[i] = (byte) (macArray.getInt(i) & 0xFF);
        }

        ArrayList<UUID> mConnectUuids = new ArrayList<>();
        ArrayList<UUID> mNotifyUuids = new ArrayList<>();
        ArrayList<UUID> listReadInfoUuids = new ArrayList<>();
        // The address string is built from the whole byte array.
        String macAddress = Util.byte2BtAddr(macByte, 0, macByte.length);

        // This connection only writes to the two connected characteristics and enables notify on
        // the first; no info characteristics are read.
        mConnectUuids.add(CONNECTED_UUID_WRITE);
        mConnectUuids.add(CONNECTED_LOGIN_UUID_WRITE);
        mNotifyUuids.add(CONNECTED_UUID_WRITE);
        BluetoothDevice bleDevice = PlBleService.getInstance().getDevice(macAddress);
        PlBleService.getInstance().connect(bleDevice, BLE_MTU_SIZE, mConnectUuids, mNotifyUuids, listReadInfoUuids);
        // Set after the connect request is issued; disconnect clears it.
        MainActivity.isTouch = true;


    }

    @ReactMethod
    public void sensorDataGet(ReadableArray targetAddr, int unitIndex, int sensorProperty){
        Log.d(TAG, "sensorDataGet targetAddr:" + targetAddr +", unitIndex:" + unitIndex + ", sensorProperty:" + sensorProperty);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().sensorDataGet(des, unitIndex, (byte) sensorProperty);
    }

    @ReactMethod
    public void configLightnessRangeGet(ReadableArray targetAddr, int unitIndex){
        Log.d(TAG, "configLightnessRangeGet targetAddr:" + targetAddr +", unitIndex:" + unitIndex);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().configLightnessRangeGet(des, unitIndex);
    }

    @ReactMethod
    public void configLightnessRangeSet(ReadableArray targetAddr, int unitIndex, int min, int max, int ackType){
        Log.d(TAG, "configLightnessRangeSet targetAddr:" + targetAddr +", unitIndex:" + unitIndex + ", min:" + min + ", max:" + max + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        // min and max keep their low 16 bits, so 65535 is sent as 0xFFFF.
        MeshService.getInstance().configLightnessRangeSet(des, unitIndex, (short)min, (short)max, (byte) ackType);
    }

    @ReactMethod
    public void configLightnessRangeSetGroup(int groupId, int min, int max, int ackType){
        Log.d(TAG, "configLightnessRangeSetGroup groupId:" + groupId + ", min:" + min + ", max:" + max + ", ackType:" + ackType);
        // Addresses a group by id instead of a byte address array; the casts match
        // configLightnessRangeSet.
        MeshService.getInstance().configLightnessRangeSetGroup(groupId, (short)min, (short)max, (byte) ackType);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param interval         beacon interval
     * @param powerLevel       beacon tx power level
     * @param advData          beacon advData
     */
    @ReactMethod
    public void beaconConfig(ReadableArray targetAddr, int interval, int powerLevel, ReadableArray advData) {
        Log.d(TAG, "beaconConfig targetAddr:" + targetAddr + ", interval:" + interval + ", powerLevel:" + powerLevel + ", advData:" + advData);
        // Both the address and the advertising data must be non-empty, or nothing is sent.
        if ((targetAddr == null || targetAddr.size() < 1) || (advData == null || advData.size() < 1)) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        byte[] adv = new byte[advData.size()];
        for (int i = 0; i < advData.size(); i++) {
            adv[i] = (byte)(advData.getInt(i) & 0xFF);
        }
        // interval keeps its low 16 bits and powerLevel its low byte.
        MeshService.getInstance().API_beacon_config(des, (short) interval, (byte) powerLevel, adv);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param mode             Beacon mode
     */
    @ReactMethod
    public void beaconStart(ReadableArray targetAddr, int mode) {
        Log.d(TAG, "beaconStart targetAddr:" + targetAddr + ", mode:" + mode);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().API_beacon_start(des, (byte) mode);
    }

    @ReactMethod
    public void beaconCheck(ReadableArray targetAddr) {
        Log.d(TAG, "beaconCheck targetAddr:" + targetAddr);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().API_beacon_check(des);
    }

    /**
     * Connects to a device, registering the upgrade, beacon and mesh characteristics.
     *
     * @param address mac address
     * @param proxyNode connection type, must not be empty
     */
    @ReactMethod
    public void connect(String address, String proxyNode) {
        Log.d(TAG, "connect:" + address + ", type:" + proxyNode);
        // The address must contain ':', and proxyNode must be non-null and non-empty; otherwise
        // the call returns silently.
        if (address == null || !address.contains(":") || proxyNode == null || proxyNode.equals("") || PlBleService.getInstance() == null) {
            return;
        }

        ArrayList<UUID> mConnectUuids = new ArrayList<>();
        ArrayList<UUID> mNotifyUuids = new ArrayList<>();
        ArrayList<UUID> listReadInfoUuids = new ArrayList<>();

        // Both upgrade schemes' data and command characteristics are registered for writing
        // together with the beacon and connected ones, so one connection serves either upgrade
        // scheme.
        mConnectUuids.add(UUID_TIGER_UPGRADE_DATA);
        mConnectUuids.add(UUID_TIGER_UPGRADE_CMD);
        mConnectUuids.add(UUID_RABBIT_UPGRADE_DATA);
        mConnectUuids.add(UUID_RABBIT_UPGRADE_CMD);
        mConnectUuids.add(REMOTE_BEACON_UUID_WRITE);
        mConnectUuids.add(CONNECTED_UUID_WRITE);

        // Notify is enabled on the command characteristics only, not on the data ones.
        mNotifyUuids.add(UUID_TIGER_UPGRADE_CMD);
        mNotifyUuids.add(UUID_RABBIT_UPGRADE_CMD);
        mNotifyUuids.add(CONNECTED_UUID_WRITE);

        // Firmware info for both schemes is read on connect.
        listReadInfoUuids.add(UUID_TIGER_UPGRADE_FW_INFO);
        listReadInfoUuids.add(UUID_RABBIT_UPGRADE_FW_INFO);

        BluetoothDevice bleDevice = PlBleService.getInstance().getDevice(address);
        PlBleService.getInstance().connect(bleDevice, BLE_MTU_SIZE, mConnectUuids, mNotifyUuids, listReadInfoUuids);

    }

    @ReactMethod
    public void disconnect(String address) {
        Log.d(TAG, "disconnect:" + address);
        // Cleared before the service check, so the flag is reset even when no service instance
        // exists.
        MainActivity.isTouch = false;
        if(PlBleService.getInstance() == null)
            return;
        PlBleService.getInstance().disconnect();

    }

}
