package com.talrelor.oversea.api;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.talrelor.oversea.DefinedActivity;
import com.talrelor.oversea.MainActivity;
import com.talrelor.oversea.MainApplication;
import com.talrelor.oversea.ota.OtaUpgrader;
import com.talrelor.oversea.util.Constant;
import com.talrelor.oversea.util.LogUpload;
import com.talrelor.oversea.util.ToastUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import demo.ralrirex.com.update.AppUpdate;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlBleApi extends ReactContextBaseJavaModule {

    private static Handler handler;
    private static final String TAG = Constant.PRE_LOG + " PlBleApi";
    /**
     * Each UUID below is parsed once when the class loads, and a malformed string would fail class
     * initialisation.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("1235a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_WRITE = UUID.fromString("1335a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_NOTIFY = UUID.fromString("1435a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_MCU_OTA = UUID.fromString("1535a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID CONNECTED_UUID_SERVICE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16800");
    public static final UUID CONNECTED_UUID_WRITE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16801");
    /**
     * Same value as CONNECTED_UUID_WRITE, so writes and notifications on this service share one
     * characteristic.
     */
    public static final UUID CONNECTED_UUID_NOTIFY = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16801");
    public static final UUID CONNECTED_LOGIN_UUID_SERVICE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc0386f");
    public static final UUID CONNECTED_LOGIN_UUID_WRITE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc1386f");
    public static final UUID CONNECTED_LOGIN_UUID_NOTIFY = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc2386f");
    /**
     * Not final: other code may replace this size at runtime.
     */
    public static int BLE_MTU_SIZE = 259;
    public static final UUID UUID_TIGER_SERVICE = UUID.fromString("ae5d1e47-5c13-43a0-8635-82ad38a1381f");
    public static final UUID UUID_TIGER_UPGRADE_CMD = UUID.fromString("a3dd50bf-f7a7-4e99-838e-570a086c661b");
    public static final UUID UUID_TIGER_UPGRADE_DATA = UUID.fromString("a2e86c7a-d961-4091-b74f-2409e72efe26");
    public static final UUID UUID_TIGER_UPGRADE_FW_INFO = UUID.fromString("a47f7608-2e2d-47eb-913b-75d4edc4de4b");
    public static final UUID MTAG_UUID_SERVICE = UUID.fromString("77424398-7cbc-11e9-8f9e-2a86e4085a77");
    public static final UUID MTAG_UUID_WRITE = UUID.fromString("772ae377-b3d2-4f8e-4042-5481d1e00977");
    public static final UUID UUID_RABBIT_OTA_SERVICE = UUID.fromString("0000d0ff-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_PATCH_INFO = UUID.fromString("0000ffd3-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RABBIT_UPGRADE_FW_INFO = UUID.fromString("0000ffd4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RABBIT_DFU_SERVICE = UUID.fromString("00006287-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_CMD = UUID.fromString("00006487-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_DATA = UUID.fromString("00006387-3c17-d293-8e48-14fe2e4da212");
    public static final UUID REMOTE_BEACON_UUID_SERVICE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16900");
    public static final UUID REMOTE_BEACON_UUID_WRITE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16903");
    private static Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Last digest sent by allDevices, allDevicesGroup or allDevicesStatus. All three share this
     * one field, so calling two of them in turn always re-sends, because the other snapshot's
     * digest differs. Clearing it forces the next snapshot out.
     */
    public static String md5 = "";
    private AppUpdate mAppUpdate;
    private String mDeviceAddress;
    private LogUpload mLogUpload;
    private OtaUpgrader mOtaUpgrader;
    private Intent serviceIntent;
    private String downPath = Environment.getExternalStorageDirectory().getPath();
    private int mMaxProgress = 0;
    private String appName = "TalreLor Smart";
    private String oldVerName = "";
    private boolean isGetVerFlag = true;
    private final int BT_ENABLE_REQUEST_CODE;

    @Override
    public String getName() {
        // JavaScript looks this module up by this exact name, so renaming it breaks every call
        // from the JS side.
        return "PlBleApi";
    }

    private ReactApplicationContext local_context;

    public PlBleApi(ReactApplicationContext context) {
        super(context);
        BT_ENABLE_REQUEST_CODE = 10;
        local_context = context;
    }
    
    

    @ReactMethod
    public void show(String message) {
        ToastUtil.show(getReactApplicationContext(), message);
    }

    public void sendEvent(String eventName, WritableMap param) {
        local_context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, param);
    }

    /**
     * Wraps the string under the key "data", so JS listeners read event.data rather than the raw
     * string.
     */
    public void sendEventStr(String eventName, String param) {
        WritableMap customEvt = Arguments.createMap();
        customEvt.putString("data", param);
        local_context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, customEvt);
    }
    
    @ReactMethod
    public void plBleInit(){
        Log.d(TAG, "plBleInit");
        MainActivity.init(this);
        LogUpload.logInit(this);
        DefinedActivity.initDefined(this);

    }
    
    @ReactMethod
    public void uploadLog(){
        Log.d(TAG, "uploadLog");
        // A Handler built with no argument binds to the looper of the calling thread. A new one is
        // made on every upload.
        handler = new Handler();
        mLogUpload = new LogUpload(MainApplication.getContext(), handler);
        mLogUpload.logUpload();
      
     
    }

    @ReactMethod
    public void plIsNotch(){
        Log.d(TAG, "isNotch" +android.os.Build.MODEL.toLowerCase());
      
        // These models are matched by exact lowercase name before the generic check. "mi 10" gets
        // its own code "2", the others report "1".
        if(android.os.Build.MODEL.toLowerCase().equals("oneplus a6010") || android.os.Build.MODEL.toLowerCase().equals("m210b")){
            sendEventStr("isNotch", "1");
        }else if(android.os.Build.MODEL.toLowerCase().equals("mi 10")){
            sendEventStr("isNotch", "2");
        }else{
            sendEventStr("isNotch", Constant.isNotch(MainApplication.getContext()) ? "1" : "0");
        }
    
    }

    @ReactMethod
    public void scanNet(){
        Log.d(TAG, "scanNet isBindingSevice" + MainActivity.isBindingSevice);
        // Set before the binding check, so the flag stays true even when no scan starts.
        MainActivity.isScan = true;
        if (!MainActivity.isBindingSevice) return;
        // Unless devices join centrally, the phone leaves the mesh while scanning. stopScanNet(0)
        // rejoins it afterwards.
        if (!Constant.IS_CENTRAL_JOIN && Constant.IS_EXIT) {
            exitNet();
        }
        MainActivity.scanLeDevice(true);
    }

    @ReactMethod
    public void stopScanNet(int type){
        Log.d(TAG, "stopScanNet type:" + type);
        MainActivity.scanLeDevice(false);
        MainActivity.isScan = false;
        // Only type 0 rejoins. Other types stop the scan and leave the phone out of the mesh.
        if (type == 0 && !Constant.IS_CENTRAL_JOIN && Constant.IS_EXIT) {
            joinNet();
        }
    }

    @ReactMethod
    public void API_set_mesh_info(String netId, String pwd, String name, boolean isByBle){
        Log.d(TAG, "API_set_mesh_info netId:" + netId + ", pwd:***, name:" + name + " isByBle:" + isByBle);
        // Empty id or password returns before any state changes.
        if (netId.equals("") || pwd.equals("") ) return;
        Log.d(TAG, "API_set_mesh_info:netId:" + netId + ",pwd:***  isBindingSevice" + MainActivity.isBindingSevice);
        MainActivity.isJoin = true;
        MainActivity.needReJoin = false;
        // Clearing the digest makes the first device list from the new network be sent even if it
        // matches the old one.
        md5 = "";
        MainActivity.MESH_ID = netId;
        MainActivity.MESH_PWD = pwd;
        MainActivity.MESH_NAME = name;
        // The credentials are stored even when the service is not bound yet. Only the library call
        // is skipped.
        if (!MainActivity.isBindingSevice) return;
        // netId must be a decimal integer; parseInt throws on anything else, after the
        // MainActivity fields are already overwritten.
        MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(netId)), pwd.getBytes(), (byte) 0xa6);
    }

    @ReactMethod
    public void API_clear_list(){
        Log.d(TAG, "API_get_list clear");
        List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
        // Clears the list object that API_get_list returns. No copy is made here.
        deviceList.clear();
    }

    @ReactMethod
    public void setlibClearList(boolean isByBle){
        Log.d(TAG, "setlibClearList: " + isByBle);
        MeshService.getInstance().setlibClearList(isByBle);
    }

    @ReactMethod
    public void switchNet(String netId, String pwd, String name, boolean isByBle){
        Log.d(TAG, "switchNet netId:" + netId + ", pwd:***, name:" + name + " isByBle:" + isByBle);
        if (netId.equals("") || pwd.equals("") ) return;
        // This runs before the new credentials are stored. It can rejoin the current network with
        // the old settings just before switching.
        stopScanNet(0);
        Log.d(TAG, "switchNet:netId:" + netId + ",pwd:***  isBindingSevice" + MainActivity.isBindingSevice);
        MainActivity.isJoin = true;
        MainActivity.needReJoin = false;
        md5 = "";
        MainActivity.MESH_ID = netId;
        MainActivity.MESH_PWD = pwd;
        MainActivity.MESH_NAME = name;
        if (!MainActivity.isBindingSevice) return;
        // Passwords longer than 4 characters use the variable-length call; 4 or fewer use the
        // fixed one.
        if (pwd.length() > 4) {
            MeshService.getInstance().apiSetVariablePwdMeshInfo(BleUtil.int2byte(Integer.parseInt(netId)), pwd.getBytes(), (byte) 0xa6);
        } else {
            MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(netId)), pwd.getBytes(), (byte) 0xa6);
        }
        // Only BLE switches rejoin at once.
        if (isByBle) {
            MeshService.getInstance().API_auto_rejoin_mesh();
        }
    }

    @ReactMethod
    public void exitNet(){
        Log.d(TAG, "exitNet");
        MainActivity.needReJoin = false;
        md5 = "";
        MeshService.getInstance().API_exit_mesh();
    }

    @ReactMethod
    public void joinNet(){
        Log.d(TAG, "joinNet");
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_auto_rejoin_mesh();
    }

    @ReactMethod
    public void vendorSend(ReadableArray targetAddr, int unitIndex, int vendorOp, ReadableArray data){
        Log.d(TAG, " vendorSend targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", vendorOp:" + vendorOp + ", data:" +data);
        if (targetAddr == null || targetAddr.size() < 1 ) return;

        // Stays null when data is null or empty, and null is then passed to the library as the
        // payload.
        byte[] param = null;
        if (data != null && data.size() > 0) {
            param = new byte[data.size()];
            for (int i  = 0; i < data.size(); i ++) {
                // Only the low 8 bits of each JS number are kept, e.g. 300 becomes 0x2C and -1
                // becomes 0xFF.
                param[i] = (byte) (data.getInt(i) & 0xff);
            }
        }

        byte[] dest = new byte[targetAddr.size()];
        for (int i  = 0; i < targetAddr.size(); i ++) {
            dest[i] = (byte) (targetAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().vendorSend(dest, unitIndex, vendorOp, param);
    }

    @ReactMethod
    public void vendorSendGroup(int groupId, int vendorOp, ReadableArray jsArray){
        Log.d(TAG, "vendorSendGroup groupId:" + groupId + ", vendorOp:" + vendorOp + ", jsArray:" + jsArray);
        if (jsArray == null || jsArray.size() < 1 ) return;

        byte[] bytesArray = new byte[jsArray.size()];
        for (int i  = 0; i < jsArray.size(); i ++) {
            bytesArray[i] = (byte) (jsArray.getInt(i) & 0xff);
        }
        // The opcode is narrowed to 16 bits, e.g. 0x1FFFF becomes 0xFFFF.
        MeshService.getInstance().vendorSendGroup(groupId, (short)vendorOp, bytesArray);
    }

    @ReactMethod
    public void vendorSendGroupsWithMac(ReadableArray groups, int vendorOp, ReadableArray jsArray){
        Log.d(TAG, "vendorSendGroupsWithMac groups:" + groups + ", vendorOp:" + vendorOp + ", jsArray:" + jsArray);
        if (groups == null) return;
        if (jsArray == null || jsArray.size() < 1 ) return;

        byte[] bytesArray = new byte[jsArray.size()];
        for (int i  = 0; i < jsArray.size(); i ++) {
            bytesArray[i] = (byte) (jsArray.getInt(i) & 0xff);
        }
        List<Integer> GroupList = new ArrayList<Integer>();
        for (int i = 0; i < groups.size(); i++) {
            // Group ids are masked to 0..255, so 260 is sent as group 4.
            GroupList.add(groups.getInt(i) & 0xff);
        }
        MeshService.getInstance().vendorSendGroupsWithMac(GroupList, (short)vendorOp, bytesArray);
    }

    @ReactMethod
    public void timeSet(ReadableArray targetAddr, int unitIndex, int year, int month, int day, int hour, int minute, int second, int dayOfWeek, int zone, int delayTime){
        Log.d(TAG, "timeSet targetAddr:" + targetAddr + ", " + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + ", dayOfWeek:" + dayOfWeek + ", zone:" + zone);
        if (targetAddr == null || targetAddr.size() < 1 ) return;

        byte[] dest = new byte[targetAddr.size()];
        for (int i  = 0; i < targetAddr.size(); i ++) {
            dest[i] = (byte) (targetAddr.getInt(i) & 0xff);
        }
        // Starts from the current time, so fields not set below (milliseconds) keep the current
        // value.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        // JS sends months 1..12; Calendar expects 0..11, e.g. March 3 becomes 2.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        // Calendar counts SUNDAY as 1, so a JS day 0..6 with 0 as Sunday maps to 1..7.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1);

        // zone and delayTime are cut to one signed byte, e.g. 200 becomes -56.
        MeshService.getInstance().timeSet(dest, unitIndex, calendar, (byte)zone, (byte) delayTime);
    }

    @ReactMethod
    public void sceneAdd(ReadableArray targetAddr, int unitIndex, int sceneid, int transitionTime, int delay, int ackType){
        Log.d(TAG, "sceneAdd targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ",sceneId " + sceneid +", transitionTime:" + transitionTime + ", delay:" +delay + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1 ) return;

        byte[] dest = new byte[targetAddr.size()];
        for (int i  = 0; i < targetAddr.size(); i ++) {
            dest[i] = (byte) (targetAddr.getInt(i) & 0xff);
        }
        // sceneid and ackType are cut to a byte and delay to a short, so larger values wrap.
        MeshService.getInstance().sceneAdd( dest, unitIndex, (byte)sceneid,  transitionTime,(short)delay, (byte)ackType);
    }

    @ReactMethod
    public void sceneAddGroup(int groupId, int sceneId, int transitionTime, int delay){
        Log.d(TAG, "sceneAddGroup groupId:" + groupId + ", sceneId:" + sceneId + ", transitionTime:" + transitionTime + ", delay:" +delay );
        // The last argument is fixed at 0.
        MeshService.getInstance().sceneAddGroup(groupId, (byte)sceneId,  transitionTime,(short)delay, (byte)0);
    }

    /**
     * Runs synchronously on the JS thread and blocks it until the lookup returns. The result is
     * "1" or "0", not a boolean.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isFuncSupport(int target, int unitIndex, int functionid, int propertyid, int operator){
        boolean ret = AttributesManagement.getInstance().isFuncSupport(target,unitIndex,functionid, propertyid,operator);
        return ret ? "1" : "0";
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getApperance(int cid,int pid, int vid){
        // The ids are cut to 16 bits before the lookup. The appearance number is returned as
        // decimal text.
        int ret = AttributesManagement.getInstance().getApperance((short) cid, (short) pid, (short) vid);
        return String.valueOf(ret);
    }


    @ReactMethod
    public void allDevices(){
        Log.d(TAG, "allDevices ");
        // One lock on this module covers the three snapshot methods, so reading and updating md5
        // cannot interleave.
        synchronized (this) {
            List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
            List<DeviceBean> deviceBeans = new ArrayList<>();
            // Works on a copy, so later changes to the library list do not alter the list being
            // serialised.
            deviceBeans.addAll(deviceList);
            // The JSON itself is the event payload; only its digest is kept for comparison.
            String newMd5 = new Gson().toJson(deviceBeans);
            String currentMd5 = strToMD5(newMd5);
            // Unchanged snapshots are dropped, so JS only gets events when something differs.
            if (currentMd5.equals(md5)) {
                Log.d(TAG, "allDevices, md5: " + md5 +" is same.");
                return;
            }
            Log.d(TAG, "allDevices, md5: " + md5 + " -> " + currentMd5);
            md5 = currentMd5;
            sendEventStr("allDevices", newMd5);
            Log.d(TAG, "allDevices: " + newMd5);
        }
    }

    @ReactMethod
    public void allDevicesGroup(){
        synchronized (this) {
            List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
            List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
            deviceBeans.addAll(deviceList);
            // Keyed by device address; each entry lists that device's units in index order with
            // their group lists.
            Map<String, List<Map<String, Object>>> groups = new HashMap<>();
            for (int i = 0; i < deviceBeans.size(); i++) {
                DeviceBean bean = deviceBeans.get(i);
                List<Map<String, Object>> units = new ArrayList<>();
                for (int j = 0; j < bean.unitInfoList.size(); j++) {
                    Map<String, Object> unit = new HashMap<>();
                    unit.put("unit", j);
                    unit.put("groups", bean.unitInfoList.get(j).groupList);
                    units.add(unit);
                }
                groups.put(bean.btAddrStr, units);
            }

            String newMd5 = new Gson().toJson(groups);
            String currentMd5 = strToMD5(newMd5);
            if (currentMd5.equals(md5)) {
                Log.d(TAG, "allDevicesGroup, md5: " + md5 +" is same.");
                return;
            }
            Log.d(TAG, "allDevicesGroup, md5: " + md5 + " -> " + currentMd5);
            md5 = currentMd5;
            sendEventStr("allDevicesGroup", newMd5);
        }
    }

    @ReactMethod
    public void allDevicesStatus(){
        synchronized (this) {
            List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
            List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
            deviceBeans.addAll(deviceList);
            Map<String, List<Map<String, Object>>> groups = new HashMap<>();
            for (int i = 0; i < deviceBeans.size(); i++) {
                DeviceBean bean = deviceBeans.get(i);
                List<Map<String, Object>> units = new ArrayList<>();
                for (int j = 0; j < bean.unitInfoList.size(); j++) {
                    Map<String, Object> unit = new HashMap<>();
                    unit.put("unit", j);
                    int functionId = bean.unitInfoList.get(j).functionId;
                    int status = bean.unitInfoList.get(j).level;
                    // For functionId 4 the level comes from ctl lightness and for 5 from hsl
                    // lightness; other units use level.
                    if (4 == functionId) {
                        status = bean.unitInfoList.get(j).ctl.lightness;
                        // A lightness of 0 falls back to the restore value, so the last brightness
                        // is still reported.
                        if (status == 0 ) {
                            status = bean.unitInfoList.get(j).restoreCtl.lightness;
                        }
                    } else if (5 == functionId) {
                        status = bean.unitInfoList.get(j).hsl.lightness;
                        if (status == 0 ) {
                            status = bean.unitInfoList.get(j).restoreHsl.lightness;
                        }
                    }
                    unit.put("level", status);
                    unit.put("functionId", functionId);
                    unit.put("onoff", bean.unitInfoList.get(j).onoff);
                    unit.put("temperature", bean.unitInfoList.get(j).ctl.temperature);
                    unit.put("kelvin", bean.unitInfoList.get(j).ctl.kelvin);
                    unit.put("deltaUv", bean.unitInfoList.get(j).ctl.deltaUv);
                    unit.put("temperatureMin", bean.unitInfoList.get(j).ctl.temperatureMin);
                    unit.put("temperatureMax", bean.unitInfoList.get(j).ctl.temperatureMax);
                    unit.put("hue", bean.unitInfoList.get(j).hsl.hue);
                    unit.put("saturation", bean.unitInfoList.get(j).hsl.saturation);
                    units.add(unit);
                }
                groups.put(bean.btAddrStr, units);
            }
            String newMd5 = new Gson().toJson(groups);
            Log.d(TAG, "allDevicesStatus " + newMd5);
            String currentMd5 = strToMD5(newMd5);
            if (currentMd5.equals(md5)) {
                Log.d(TAG, "allDevicesStatus, md5: " + md5 +" is same.");
                return;
            }
            Log.d(TAG, "allDevicesStatus, md5: " + md5 + " -> " + currentMd5);
            md5 = currentMd5;
            sendEventStr("allDevicesStatus", newMd5);
        }
    }

    /**
     * Returns 32 lowercase hex characters, or null when MD5 or UTF-8 is unavailable.
     */
    public String strToMD5(String str) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = new StringBuilder(secretBytes.length * 2);
        for (byte secretByte : secretBytes) {
            int i = secretByte & 0xff;
            // Pads single-digit values, e.g. byte 0x0A becomes "0a", not "a", so every byte gives
            // two characters.
            if (i < 16) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString();
    }

    @ReactMethod
    public void scanDevice(){
        Log.d(TAG, "scanDevice");
        // As in scanNet, leave the mesh while scanning for new devices unless joining is central.
        if (!Constant.IS_CENTRAL_JOIN) {
            exitNet();
        }
        MeshService.getInstance().API_scan_discoverable_dev(true);
    }

    @ReactMethod
    public void scanStopDevice(){
        Log.d(TAG, "scanStopDevice" + Constant.IS_CENTRAL_JOIN);
        if (!Constant.IS_CENTRAL_JOIN) {
            joinNet();
        }
        MeshService.getInstance().API_scan_discoverable_dev(false);
    }

    @ReactMethod
    public void scanMeshDevies(int type){
        Log.d(TAG, "scanMeshDevies: " + type);
        MainActivity.scanHomeList.clear();
        // Only type 1 starts the scan; any other value passes false. The home list is emptied
        // first.
        MeshService.getInstance().scanMeshDevies(1 == type);
    }

    @ReactMethod
    public void scanHomeidDevies(boolean isStart){
        Log.d(TAG, "scanHomeidDevies: " + isStart);
        MeshService.getInstance().API_scan_homeid_dev(isStart);
    }
}
