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
import com.ralrirex.connectedmesh.lib.util.Util;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import com.talrelor.oversea.bean.OtaStatus;
import com.talrelor.oversea.util.MyLog;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import java.net.NetworkInterface;
import java.util.Collections;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshJoinMethod;
import android.bluetooth.BluetoothAdapter;
import com.talrelor.oversea.storage.StorageHandler;
import com.ralrirex.connectedmesh.lib.storage.Storage;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import java.io.File;
import androidx.core.content.ContextCompat;
import com.talrelor.oversea.bean.BleData;
import com.talrelor.oversea.util.BackgroundTaskService;



public class PlBleApi extends ReactContextBaseJavaModule {

    /**
     * Static, so every instance shares it; uploadLog replaces it on each call and hands it to the
     * new LogUpload.
     */
    private static Handler handler;
    /**
     * Every log line from this module starts with Constant.PRE_LOG, which lets these lines be
     * filtered together with the app's other tags.
     */
    private static final String TAG = Constant.PRE_LOG + " PlBleApi";
    /**
     * GATT service and characteristic UUIDs. connect, exitDeviceTouch and connectMTag each build
     * their own subset of these into write, notify and read-info lists; the values are opaque
     * identifiers and must match the peripheral byte for byte.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("1235a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_WRITE = UUID.fromString("1335a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_NOTIFY = UUID.fromString("1435a138-de4b-bd9d-838e-09e7086c570a");
    public static final UUID UUID_MCU_OTA = UUID.fromString("1535a138-de4b-bd9d-838e-09e7086c570a");
    /**
     * CONNECTED_UUID_WRITE is the characteristic that exitDeviceTouch and connect register both
     * for writing and for notifications.
     */
    public static final UUID CONNECTED_UUID_SERVICE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16800");
    public static final UUID CONNECTED_UUID_WRITE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16801");
    public static final UUID CONNECTED_UUID_NOTIFY = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16801");
    /**
     * Only the login write characteristic is used here, added by exitDeviceTouch as a second write
     * target.
     */
    public static final UUID CONNECTED_LOGIN_UUID_SERVICE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc0386f");
    public static final UUID CONNECTED_LOGIN_UUID_WRITE = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc1386f");
    public static final UUID CONNECTED_LOGIN_UUID_NOTIFY = UUID.fromString("9e5d1e47-5c13-43a0-8635-82adffc2386f");
    /**
     * Public, static and not final, so anything can change it; every connect call in this class
     * passes its current value as the MTU to request, so a change affects only later connections.
     */
    public static int BLE_MTU_SIZE = 259;
    /**
     * The tiger upgrade UUIDs are registered by connect: data and command for writing, command
     * also for notifications, and firmware info for reading.
     */
    public static final UUID UUID_TIGER_SERVICE = UUID.fromString("ae5d1e47-5c13-43a0-8635-82ad38a1381f");
    public static final UUID UUID_TIGER_UPGRADE_CMD = UUID.fromString("a3dd50bf-f7a7-4e99-838e-570a086c661b");
    public static final UUID UUID_TIGER_UPGRADE_DATA = UUID.fromString("a2e86c7a-d961-4091-b74f-2409e72efe26");
    public static final UUID UUID_TIGER_UPGRADE_FW_INFO = UUID.fromString("a47f7608-2e2d-47eb-913b-75d4edc4de4b");
    /**
     * Only MTAG_UUID_WRITE is used here, by connectMTag as its single write characteristic.
     */
    public static final UUID MTAG_UUID_SERVICE = UUID.fromString("77424398-7cbc-11e9-8f9e-2a86e4085a77");
    public static final UUID MTAG_UUID_WRITE = UUID.fromString("772ae377-b3d2-4f8e-4042-5481d1e00977");
    /**
     * The rabbit upgrade UUIDs follow the same pattern as the tiger ones in connect: data and
     * command written, command notified, firmware info read.
     */
    public static final UUID UUID_RABBIT_OTA_SERVICE = UUID.fromString("0000d0ff-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_PATCH_INFO = UUID.fromString("0000ffd3-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RABBIT_UPGRADE_FW_INFO = UUID.fromString("0000ffd4-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RABBIT_DFU_SERVICE = UUID.fromString("00006287-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_CMD = UUID.fromString("00006487-3c17-d293-8e48-14fe2e4da212");
    public static final UUID UUID_RABBIT_UPGRADE_DATA = UUID.fromString("00006387-3c17-d293-8e48-14fe2e4da212");
    /**
     * connect registers REMOTE_BEACON_UUID_WRITE as a write characteristic alongside the upgrade
     * and mesh ones.
     */
    public static final UUID REMOTE_BEACON_UUID_SERVICE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16900");
    public static final UUID REMOTE_BEACON_UUID_WRITE = UUID.fromString("88121427-11e2-52a2-4615-ff00dec16903");
    /**
     * Configured to write null fields, but the methods below each build a plain new Gson(), which
     * leaves null fields out, so the JSON they send has no keys for null values.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().create();
    /**
     * Public static hash of the last snapshot event sent by any of the de-duplicating methods.
     * Setting it to "" forces the next snapshot to be sent, because strToMD5 returns 32 hex
     * characters and can never equal the empty string.
     */
    public static String md5 = "";
    /**
     * Created by goToMarket only on its fallback path, once per call, and kept so the update check
     * has a live owner.
     */
    private AppUpdate mAppUpdate;
    /**
     * Passed to each new OtaUpgrader; nothing in this class assigns it, so it holds whatever value
     * it had when otaUpdate runs.
     */
    private String mDeviceAddress;
    private LogUpload mLogUpload;
    /**
     * Replaced on every otaUpdate call; otaStop and the success callback stop whichever instance
     * is current.
     */
    private OtaUpgrader mOtaUpgrader;
    /**
     * Non-null means backgroundTaskService has started the service; it doubles as the guard
     * against starting twice and holds the Intent needed to stop it.
     */
    private Intent serviceIntent;
    /**
     * Read once when the module is constructed, so a later change of storage state is not seen.
     */
    private String downPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Patch size read from the current upgrader before it starts; each OTA status event carries it
     * as the maximum progress.
     */
    private int mMaxProgress = 0;
    /**
     * appName, oldVerName and isGetVerFlag are the arguments that goToMarket's fallback passes to
     * AppUpdate; oldVerName is refreshed from the package version on each such call.
     */
    private String appName = "TalreLor Smart";
    private String oldVerName = "";
    private boolean isGetVerFlag = true;
    /**
     * Final and set in the constructor; openBluetooth uses it as the request code, so the activity
     * result has to be matched against this value.
     */
    private final int BT_ENABLE_REQUEST_CODE;

    /**
     * JavaScript finds this module under this exact string, so renaming it breaks every call from
     * the app.
     */
    @Override
    public String getName() {
        return "PlBleApi";
    }

    /**
     * Kept from the constructor and used for every event emit; the module does not fetch a fresh
     * context per event.
     */
    private ReactApplicationContext local_context;

    /**
     * The bridge supplies the context; the request code and stored context are set here before any
     * method can run.
     */
    public PlBleApi(ReactApplicationContext context) {
        super(context);
        BT_ENABLE_REQUEST_CODE = 10;
        local_context = context;
    }
    
    

    /**
     * Shows a toast with the message through ToastUtil, using the module's React application
     * context.
     */
    @ReactMethod
    public void show(String message) {
        ToastUtil.show(getReactApplicationContext(), message);
    }

    /**
     * Emits an already-built map unchanged, for callers that need more than the single "data" key
     * sendEventStr produces.
     */
    public void sendEvent(String eventName, WritableMap param) {
        local_context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, param);
    }

    /**
     * Wraps the string under the key "data", so a listener reads event.data; JSON payloads arrive
     * as text and must be parsed on the JavaScript side.
     */
    public void sendEventStr(String eventName, String param) {
        WritableMap customEvt = Arguments.createMap();
        customEvt.putString("data", param);
        local_context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, customEvt);
    }
    
    /**
     * Passes this module to MainActivity.init, LogUpload.logInit and DefinedActivity.initDefined,
     * giving those classes a reference through which they can emit events.
     */
    @ReactMethod
    public void plBleInit(){
        Log.d(TAG, "plBleInit");
        MainActivity.init(this);
        LogUpload.logInit(this);
        DefinedActivity.initDefined(this);

    }
    
    /**
     * Each call makes a new Handler bound to the calling thread's Looper and a new LogUpload,
     * replacing both fields, then starts the upload.
     */
    @ReactMethod
    public void uploadLog(){
        Log.d(TAG, "uploadLog");
        handler = new Handler();
        mLogUpload = new LogUpload(MainApplication.getContext(), handler);
        mLogUpload.logUpload();
      
     
    }

    /**
     * Sends an "isNotch" event: "1" or "2" for the hard-coded models, otherwise "1" or "0" from
     * Constant.isNotch.
     */
    @ReactMethod
    public void plIsNotch(){
        Log.d(TAG, "isNotch" +android.os.Build.MODEL.toLowerCase());
      
        // Matching uses the lower-cased Build.MODEL, so these literals must stay lower case to
        // ever match.
        if(android.os.Build.MODEL.toLowerCase().equals("oneplus a6010") || android.os.Build.MODEL.toLowerCase().equals("m210b")){
            sendEventStr("isNotch", "1");
        }else if(android.os.Build.MODEL.toLowerCase().equals("mi 10")){
            sendEventStr("isNotch", "2");
        }else{
            // Any model not listed falls through to the runtime check on the application context.
            sendEventStr("isNotch", Constant.isNotch(MainApplication.getContext()) ? "1" : "0");
        }
    
    }

    /**
     * Starts the phone-side LE scan through MainActivity.scanLeDevice.
     */
    @ReactMethod
    public void scanNet(){
        Log.d(TAG, "scanNet isBindingSevice" + MainActivity.isBindingSevice);
        // Set before the binding check, so the scan request is recorded even when the call returns
        // early without scanning.
        MainActivity.isScan = true;
        // Nothing is scanned until the mesh service is bound.
        if (!MainActivity.isBindingSevice) return;
        // Outside central-join mode with IS_EXIT set, the phone leaves the mesh before scanning;
        // stopScanNet(0) under the same flags rejoins it.
        if (!Constant.IS_CENTRAL_JOIN && Constant.IS_EXIT) {
            exitNet();
        }
        MainActivity.scanLeDevice(true);
    }

    /**
     * Stops the LE scan and clears isScan; only type 0 also rejoins the mesh, other types leave it
     * as it is.
     */
    @ReactMethod
    public void stopScanNet(int type){
        Log.d(TAG, "stopScanNet type:" + type);
        MainActivity.scanLeDevice(false);
        MainActivity.isScan = false;
        // Mirrors the exit condition in scanNet, so a scan started and stopped with type 0 leaves
        // the phone back in the mesh.
        if (type == 0 && !Constant.IS_CENTRAL_JOIN && Constant.IS_EXIT) {
            joinNet();
        }
    }

    /**
     * Stores the mesh id, password and name in MainActivity's static fields, then hands id and
     * password to the library if the service is bound; isByBle is accepted but not read here.
     */
    @ReactMethod
    public void API_set_mesh_info(String netId, String pwd, String name, boolean isByBle){
        Log.d(TAG, "API_set_mesh_info netId:" + netId + ", pwd:***, name:" + name + " isByBle:" + isByBle);
        // The empty checks run before Integer.parseInt, so "" returns quietly; a non-numeric id
        // such as "abc" still throws NumberFormatException further down.
        if (netId.equals("") || pwd.equals("") ) return;
        Log.d(TAG, "API_set_mesh_info:netId:" + netId + ",pwd:***  isBindingSevice" + MainActivity.isBindingSevice);
        MainActivity.isJoin = true;
        MainActivity.needReJoin = false;
        // Clearing the hash makes the next allDevices-style snapshot send even when its JSON
        // matches the one sent before the mesh changed.
        md5 = "";
        // The credentials are stored before the binding check, so they are kept even when the
        // library call below is skipped.
        MainActivity.MESH_ID = netId;
        MainActivity.MESH_PWD = pwd;
        MainActivity.MESH_NAME = name;
        if (!MainActivity.isBindingSevice) return;
        // The decimal id string is parsed to an int and converted by BleUtil.int2byte; the
        // password goes as its bytes in the platform default charset.
        MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(netId)), pwd.getBytes(), (byte) 0xa6);
    }

    /**
     * Clears, in place, the list object the library returns, the same object that allDevices reads
     * and removeDevice edits, without taking this module's lock.
     */
    @ReactMethod
    public void API_clear_list(){
        Log.d(TAG, "API_get_list clear");
        List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
        deviceList.clear();
    }

    /**
     * Forwards the flag to the library setting of the same name unchanged.
     */
    @ReactMethod
    public void setlibClearList(boolean isByBle){
        Log.d(TAG, "setlibClearList: " + isByBle);
        MeshService.getInstance().setlibClearList(isByBle);
    }

    /**
     * Like API_set_mesh_info, but stops any scan first, picks the password API by length and can
     * ask the library to rejoin.
     */
    @ReactMethod
    public void switchNet(String netId, String pwd, String name, boolean isByBle){
        Log.d(TAG, "switchNet netId:" + netId + ", pwd:***, name:" + name + " isByBle:" + isByBle);
        // Empty id or password returns before stopScanNet, so nothing changes state.
        if (netId.equals("") || pwd.equals("") ) return;
        // With type 0, stopScanNet may call joinNet on the current mesh before the new credentials
        // are stored below.
        stopScanNet(0);
        Log.d(TAG, "switchNet:netId:" + netId + ",pwd:***  isBindingSevice" + MainActivity.isBindingSevice);
        MainActivity.isJoin = true;
        MainActivity.needReJoin = false;
        md5 = "";
        MainActivity.MESH_ID = netId;
        MainActivity.MESH_PWD = pwd;
        MainActivity.MESH_NAME = name;
        if (!MainActivity.isBindingSevice) return;
        // Passwords longer than four characters use the variable-length API: "12345" (5 chars)
        // takes this branch, "1234" takes the other.
        if (pwd.length() > 4) {
            MeshService.getInstance().apiSetVariablePwdMeshInfo(BleUtil.int2byte(Integer.parseInt(netId)), pwd.getBytes(), (byte) 0xa6);
        } else {
            MeshService.getInstance().API_set_mesh_info(BleUtil.int2byte(Integer.parseInt(netId)), pwd.getBytes(), (byte) 0xa6);
        }
        // Only callers passing isByBle=true trigger the automatic rejoin with the new credentials.
        if (isByBle) {
            MeshService.getInstance().API_auto_rejoin_mesh();
        }
    }

    /**
     * Leaves the mesh; clearing needReJoin and md5 means no automatic rejoin flag remains and the
     * next snapshot is always sent.
     */
    @ReactMethod
    public void exitNet(){
        Log.d(TAG, "exitNet");
        MainActivity.needReJoin = false;
        md5 = "";
        MeshService.getInstance().API_exit_mesh();
    }

    /**
     * Clears needReJoin and asks the library to rejoin automatically; unlike exitNet it leaves md5
     * as it is.
     */
    @ReactMethod
    public void joinNet(){
        Log.d(TAG, "joinNet");
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_auto_rejoin_mesh();
    }

    /**
     * Sends a vendor-specific message to one destination address; the payload is optional, the
     * address is not.
     */
    @ReactMethod
    public void vendorSend(ReadableArray targetAddr, int unitIndex, int vendorOp, ReadableArray data){
        Log.d(TAG, " vendorSend targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", vendorOp:" + vendorOp + ", data:" +data);
        // An empty or missing address returns without sending.
        if (targetAddr == null || targetAddr.size() < 1 ) return;

        // param stays null for a missing or empty data array, so the library receives null rather
        // than a zero-length array.
        byte[] param = null;
        if (data != null && data.size() > 0) {
            param = new byte[data.size()];
            for (int i  = 0; i < data.size(); i ++) {
                // Masking keeps the low 8 bits before the cast: 300 becomes 44, and 255 or -1 both
                // become byte -1.
                param[i] = (byte) (data.getInt(i) & 0xff);
            }
        }

        byte[] dest = new byte[targetAddr.size()];
        for (int i  = 0; i < targetAddr.size(); i ++) {
            dest[i] = (byte) (targetAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().vendorSend(dest, unitIndex, vendorOp, param);
    }

    /**
     * Group form of vendorSend: the payload is mandatory here, and vendorOp is narrowed to short,
     * so 70000 arrives as 4464.
     */
    @ReactMethod
    public void vendorSendGroup(int groupId, int vendorOp, ReadableArray jsArray){
        Log.d(TAG, "vendorSendGroup groupId:" + groupId + ", vendorOp:" + vendorOp + ", jsArray:" + jsArray);
        // Unlike vendorSend, an empty payload stops the call.
        if (jsArray == null || jsArray.size() < 1 ) return;

        byte[] bytesArray = new byte[jsArray.size()];
        for (int i  = 0; i < jsArray.size(); i ++) {
            bytesArray[i] = (byte) (jsArray.getInt(i) & 0xff);
        }
        MeshService.getInstance().vendorSendGroup(groupId, (short)vendorOp, bytesArray);
    }

    /**
     * Sends one vendor message to several groups; each group id keeps only its low 8 bits, so 256
     * becomes 0.
     */
    @ReactMethod
    public void vendorSendGroupsWithMac(ReadableArray groups, int vendorOp, ReadableArray jsArray){
        Log.d(TAG, "vendorSendGroupsWithMac groups:" + groups + ", vendorOp:" + vendorOp + ", jsArray:" + jsArray);
        // A missing group list returns; an empty one passes and gives the library an empty list.
        if (groups == null) return;
        if (jsArray == null || jsArray.size() < 1 ) return;

        byte[] bytesArray = new byte[jsArray.size()];
        for (int i  = 0; i < jsArray.size(); i ++) {
            bytesArray[i] = (byte) (jsArray.getInt(i) & 0xff);
        }
        // Groups are collected as Integers in the range 0 to 255 rather than as bytes.
        List<Integer> groupList = new ArrayList<Integer>();
        for (int i = 0; i < groups.size(); i++) {
            groupList.add(groups.getInt(i) & 0xff);
        }
        MeshService.getInstance().vendorSendGroupsWithMac(groupList, (short)vendorOp, bytesArray);
    }

    /**
     * Builds a Calendar from the caller's date and time and sends it with the zone and delay as
     * bytes.
     */
    @ReactMethod
    public void timeSet(ReadableArray targetAddr, int unitIndex, int year, int month, int day, int hour, int minute, int second, int dayOfWeek, int zone, int delayTime){
        Log.d(TAG, "timeSet targetAddr:" + targetAddr + ", " + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + ", dayOfWeek:" + dayOfWeek + ", zone:" + zone);
        if (targetAddr == null || targetAddr.size() < 1 ) return;

        byte[] dest = new byte[targetAddr.size()];
        for (int i  = 0; i < targetAddr.size(); i ++) {
            dest[i] = (byte) (targetAddr.getInt(i) & 0xff);
        }
        // The Calendar starts at the current instant and only the listed fields are overwritten,
        // so the current milliseconds are carried along.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, year);
        // Calendar months count from 0: month 1 (January) becomes 0, month 12 becomes 11.
        calendar.set(Calendar.MONTH, month - 1);
        // Calendar.DAY_OF_WEEK counts from SUNDAY=1, so dayOfWeek 0 maps to Sunday and 6 to
        // Saturday; DAY_OF_MONTH is set after it and takes precedence when the date is resolved.
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek + 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);

        // zone and delayTime are narrowed to byte: a zone of -5 stays -5, a delay of 300 becomes
        // 44.
        MeshService.getInstance().timeSet(dest, unitIndex, calendar, (byte)zone, (byte) delayTime);
    }

    /**
     * Stores a scene on the target devices; sceneid becomes a byte, delay a short and ackType a
     * byte, while transitionTime stays int.
     */
    @ReactMethod
    public void sceneAdd(ReadableArray targetAddr, int unitIndex, int sceneid, int transitionTime, int delay, int ackType){
        Log.d(TAG, "sceneAdd targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ",sceneId " + sceneid +", transitionTime:" + transitionTime + ", delay:" +delay + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1 ) return;

        byte[] dest = new byte[targetAddr.size()];
        for (int i  = 0; i < targetAddr.size(); i ++) {
            dest[i] = (byte) (targetAddr.getInt(i) & 0xff);
        }
        // A sceneid of 256 wraps to 0 in the byte cast.
        MeshService.getInstance().sceneAdd( dest, unitIndex, (byte)sceneid,  transitionTime,(short)delay, (byte)ackType);
    }

    /**
     * Group scene store with the acknowledgement type fixed at 0; callers cannot choose an ack
     * here.
     */
    @ReactMethod
    public void sceneAddGroup(int groupId, int sceneId, int transitionTime, int delay){
        Log.d(TAG, "sceneAddGroup groupId:" + groupId + ", sceneId:" + sceneId + ", transitionTime:" + transitionTime + ", delay:" +delay );
        MeshService.getInstance().sceneAddGroup(groupId, (byte)sceneId,  transitionTime,(short)delay, (byte)0);
    }

    /**
     * Blocking synchronous call that returns "1" or "0" straight to JavaScript, answered from
     * AttributesManagement's table without sending anything over the air.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isFuncSupport(int target, int unitIndex, int functionid, int propertyid, int operator){
        boolean ret = AttributesManagement.getInstance().isFuncSupport(target,unitIndex,functionid, propertyid,operator);
        return ret ? "1" : "0";
    }

    /**
     * Narrows cid, pid and vid to short before lookup, so 70000 is looked up as 4464; the numeric
     * result is returned as a decimal string.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getApperance(int cid,int pid, int vid){
        int ret = AttributesManagement.getInstance().getApperance((short) cid, (short) pid, (short) vid);
        return String.valueOf(ret);
    }


    /**
     * Serialises the library's device list as JSON and emits "allDevices", skipping the event when
     * the hash matches the last snapshot sent.
     */
    @ReactMethod
    public void allDevices(){
        Log.d(TAG, "allDevices ");
        // The lock on this module also guards allDevicesGroup, allDevicesStatus and removeDevice,
        // so none of them run while this snapshot is built.
        synchronized (this) {
            List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
            List<DeviceBean> deviceBeans = new ArrayList<>();
            // The copy is taken under the lock, so serialisation walks a separate list from the
            // one the library keeps.
            deviceBeans.addAll(deviceList);
            String json = new Gson().toJson(deviceBeans);
            // The event name is hashed with the JSON, so identical JSON from two different
            // snapshot methods still gives different hashes.
            String currentMd5 = strToMD5("allDevices" + json);
            if (currentMd5.equals(md5)) {
                Log.d(TAG, "allDevices, md5: " + md5 +" is same.");
                return;
            }
            Log.d(TAG, "allDevices, md5: " + md5 + " -> " + currentMd5);
            // The stored hash is replaced only after a change is detected, just before the event
            // goes out.
            md5 = currentMd5;
            sendEventStr("allDevices", json);
            Log.d(TAG, "allDevices: " + json);
        }
    }

    /**
     * Emits, per device address, each unit index with its group list, e.g.
     * {"<btAddrStr>":[{"unit":0,"groups":[...]}]}, de-duplicated by md5 like allDevices.
     */
    @ReactMethod
    public void allDevicesGroup(){
        synchronized (this) {
            List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
            List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
            deviceBeans.addAll(deviceList);
            Map<String, List<Map<String, Object>>> groups = new HashMap<>();
            for (int i = 0; i < deviceBeans.size(); i++) {
                DeviceBean bean = deviceBeans.get(i);
                List<Map<String, Object>> units = new ArrayList<>();
                // The unit number is the position in unitInfoList, so the first unit is 0.
                for (int j = 0; j < bean.unitInfoList.size(); j++) {
                    Map<String, Object> unit = new HashMap<>();
                    unit.put("unit", j);
                    unit.put("groups", bean.unitInfoList.get(j).groupList);
                    units.add(unit);
                }
                // Keys are btAddrStr values; two beans with the same address leave only the later
                // one's units in the map.
                groups.put(bean.btAddrStr, units);
            }

            String json = new Gson().toJson(groups);
            String currentMd5 = strToMD5("allDevicesGroup" + json);
            if (currentMd5.equals(md5)) {
                Log.d(TAG, "allDevicesGroup, md5: " + md5 +" is same.");
                return;
            }
            Log.d(TAG, "allDevicesGroup, md5: " + md5 + " -> " + currentMd5);
            md5 = currentMd5;
            sendEventStr("allDevicesGroup", json);
        }
    }

    /**
     * Emits a per-device, per-unit status map with level, on/off and colour fields, de-duplicated
     * through the shared md5.
     */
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
                    int level = bean.unitInfoList.get(j).level;
                    // For functionId 4 the level comes from ctl.lightness; for example
                    // ctl.lightness 0 with restoreCtl.lightness 500 reports 500, so a unit that is
                    // off still shows its last brightness.
                    if (4 == functionId) {
                        level = bean.unitInfoList.get(j).ctl.lightness;
                        if (level == 0 ) {
                            level = bean.unitInfoList.get(j).restoreCtl.lightness;
                        }
                    } else if (5 == functionId) {
                        level = bean.unitInfoList.get(j).hsl.lightness;
                        if (level == 0 ) {
                            level = bean.unitInfoList.get(j).restoreHsl.lightness;
                        }
                    }
                    unit.put("level", level);
                    unit.put("functionId", functionId);
                    unit.put("onoff", bean.unitInfoList.get(j).onoff);
                    // The CTL and HSL fields are added for every unit whatever its functionId, so
                    // units of other kinds still carry those keys.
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
            String json = new Gson().toJson(groups);
            // The full JSON is logged on every call, before the hash check, even when the event is
            // then skipped.
            Log.d(TAG, "allDevicesStatus " + json);
            String currentMd5 = strToMD5("allDevicesStatus" + json);
            if (currentMd5.equals(md5)) {
                Log.d(TAG, "allDevicesStatus, md5: " + md5 +" is same.");
                return;
            }
            Log.d(TAG, "allDevicesStatus, md5: " + md5 + " -> " + currentMd5);
            md5 = currentMd5;
            sendEventStr("allDevicesStatus", json);
        }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or null if the digest or
     * charset is unavailable.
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
            // Masking turns the signed byte into 0 to 255: byte -1 becomes 255 and prints "ff".
            int i = secretByte & 0xff;
            // Values below 16 get a leading zero so each byte takes two characters: 10 prints
            // "0a", not "a".
            if (i < 16) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString();
    }

    /**
     * Outside central-join mode the phone leaves the mesh before scanning for discoverable
     * devices; scanStopDevice rejoins under the same condition.
     */
    @ReactMethod
    public void scanDevice(){
        Log.d(TAG, "scanDevice");
        if (!Constant.IS_CENTRAL_JOIN) {
            exitNet();
        }
        MeshService.getInstance().API_scan_discoverable_dev(true);
    }

    /**
     * Counterpart to scanDevice: rejoins before stopping the discoverable scan when not in
     * central-join mode.
     */
    @ReactMethod
    public void scanStopDevice(){
        Log.d(TAG, "scanStopDevice" + Constant.IS_CENTRAL_JOIN);
        if (!Constant.IS_CENTRAL_JOIN) {
            joinNet();
        }
        MeshService.getInstance().API_scan_discoverable_dev(false);
    }

    /**
     * Clears MainActivity.scanHomeList before starting, so results from an earlier scan are
     * dropped; only type 1 passes true to the library.
     */
    @ReactMethod
    public void scanMeshDevies(int type){
        Log.d(TAG, "scanMeshDevies: " + type);
        MainActivity.scanHomeList.clear();
        MeshService.getInstance().scanMeshDevies(1 == type);
    }

    /**
     * Starts or stops the library's home-id scan with the flag as given.
     */
    @ReactMethod
    public void scanHomeidDevies(boolean isStart){
        Log.d(TAG, "scanHomeidDevies: " + isStart);
        MeshService.getInstance().API_scan_homeid_dev(isStart);
    }

    /**
     * Leaves the mesh first, then asks the library to add the device with this address; needReJoin
     * is cleared so no automatic rejoin is flagged.
     */
    @ReactMethod
    public void addSingleDevice(String btAddr) {
        Log.d(TAG, "addSingleDevice btAddr:" + btAddr + ", needReJoin:false");
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        MeshService.getInstance().API_add_device(btAddr);
    }

    /**
     * Same as addSingleDevice but also passes level to the library's two-argument add.
     */
    @ReactMethod
    public void addSingleDeviceLevel(String btAddr, int level) {
        Log.d(TAG, "addSingleDeviceLevel btAddr:" + btAddr + ", level:" + level);
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        MeshService.getInstance().API_add_device(btAddr, level);
    }

    /**
     * Leaves the mesh and asks the library to create an encrypted mesh from the discovered
     * devices.
     */
    @ReactMethod
    public void addAllDevice() {
        Log.d(TAG, "addAllDevice needReJoin:false");
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        MeshService.getInstance().API_create_mesh_encry();
    }

    /**
     * 停止添加设备,之后延时重新加入已保存的网络
     */
    @ReactMethod
    public void addAllDeviceStop() {
        // Marks the phone as joining and ends mesh creation; the rejoin only happens when both
        // stored credentials are non-empty.
        Log.d(TAG, "addAllDeviceStop");
        MainActivity.isJoin = true;
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_create_mesh();
        if (!MainActivity.MESH_ID.equals("") && !MainActivity.MESH_PWD.equals("")) {
            // new Handler() binds to the calling thread's Looper, and the runnable reads MESH_ID
            // and MESH_PWD when it fires 5000 ms later, so credentials changed during the wait are
            // the ones used.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The id is parsed again inside the runnable, so a non-numeric MESH_ID fails
                    // there, five seconds after this method returned.
                    MeshService.getInstance().API_set_mesh_info(
                            BleUtil.int2byte(Integer.parseInt(MainActivity.MESH_ID)),
                            MainActivity.MESH_PWD.getBytes(),
                            (byte) 0xA6);
                    MeshService.getInstance().API_auto_join_mesh();
                }
            }, 5000);
        } else {
            Log.d(TAG, "addAllDeviceStop:return");
        }
    }

    /**
     * 增加设备组
     *
     * @param targetAddr 目标地址列表
     * @param addrType   地址类型
     * @param groupId    组号
     */
    @ReactMethod
    public void addGroups(ReadableArray targetAddr, int addrType, int groupId) {
        // The acknowledgement type is fixed at 2 here, as in setGroups and delGroups.
        Log.d(TAG, "addGroups targetAddr:" + targetAddr + ", groupId:" + groupId);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        // One byte per address entry, low 8 bits kept.
        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().addGroups(targetAddrBuff, addrType, groupId, (byte) 2);
    }

    /**
     * 设置设备组
     *
     * @param targetAddr 目标地址列表
     * @param addrType   地址类型
     * @param groupList  组列表
     */
    @ReactMethod
    public void setGroups(ReadableArray targetAddr, int addrType, ReadableArray groupList) {
        // Replaces the group membership with the whole list; each group id keeps its low 8 bits,
        // so 257 becomes 1.
        Log.d(TAG, "setGroups targetAddr" + targetAddr + ", groupList:" + groupList);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // Group ids go to the library as Integers in the range 0 to 255.
        List<Integer> groups = new ArrayList<Integer>();
        for (int i = 0; i < groupList.size(); i++) {
            groups.add(groupList.getInt(i) & 0xFF);
        }

        MeshService.getInstance().setGroups(targetAddrBuff, addrType, groups, (byte) 2);
    }

    /**
     * 删除设备组
     *
     * @param targetAddr 目标地址列表
     * @param addrType   地址类型
     * @param groupId    组号
     */
    @ReactMethod
    public void delGroups(ReadableArray targetAddr, int addrType, int groupId) {
        // Removes the devices at the address from one group, with the ack type fixed at 2.
        Log.d(TAG, "delGroups targetAddr:" + targetAddr + ", groupId:" + groupId);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().delGroups(targetAddrBuff, addrType, groupId, (byte) 2);
    }

    /**
     * Delete Device
     *
     * @param targetAddrList
     * @param interval       the interval between group sending
     * @param ackType        if receive reply
     */
    @ReactMethod
    public void deleteDevice(ReadableArray targetAddrList, int interval, int ackType) {
        // Sets needReJoin before sending the delete; within this class this is the only method
        // that sets it to true.
        Log.d(TAG, "deleteDevice targetAddr:" + targetAddrList + ", delay:" + interval + ", ackType:" + ackType);
        if (targetAddrList == null || targetAddrList.size() < 1) {
            return;
        }
        MainActivity.needReJoin = true;
        // Each address entry becomes one byte; interval is passed as an int, ackType as a byte.
        byte[] tempAddr = new byte[targetAddrList.size()];
        for (int i = 0; i < targetAddrList.size(); i++) {
            tempAddr[i] = (byte) (targetAddrList.getInt(i) & 0xFF);
        }
        MeshService.getInstance().deleteDevice(tempAddr, interval, (byte) ackType);
    }

    /**
     * 删除指定场景
     *
     * @param targetAddr 目标地址列表
     * @param addrType   地址类型
     * @param sceneId    场景ID
     */
    @ReactMethod
    public void sceneDel(ReadableArray targetAddr, int addrType, int sceneId, int ackType) {
        // sceneId and ackType are narrowed to byte, so a sceneId of 256 deletes scene 0.
        Log.d(TAG, "sceneDel targetAddr:" + targetAddr + ", sceneId:" + sceneId);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().sceneDel(targetAddrBuff, addrType, (byte) sceneId, (byte) ackType);
    }

    /**
     * 删除组的指定场景
     *
     * @param sceneId 场景id
     * @param groupId 组号
     */
    @ReactMethod
    public void sceneDelGroup(int sceneId, int groupId) {
        // JavaScript passes sceneId first, but the library takes the group first; the ack type is
        // fixed at 0.
        Log.d(TAG, "sceneDelGroup sceneId:" + sceneId + ", groupId:" + groupId);

        MeshService.getInstance().sceneDelGroup(groupId, (byte) sceneId, (byte) 0);
    }

    /**
     * 向所有设备广播删除组,并清除本地该组的组名数据
     *
     * @param meshId
     * @param groupId
     */
    @ReactMethod
    public void delGroupsAll(String meshId, int addrType, int groupId) {
        // Broadcasts a group delete to every device with ack 0, then clears the locally kept name
        // of that group for the mesh id.
        Log.d(TAG, "delGroupsAll homeId:" + meshId + ", groupId:" + groupId + ", unitIndex:" + addrType);
        MeshService.getInstance().delGroups(MeshService.broadcast_addr, addrType, groupId, (byte) 0);
        // meshId is a decimal string: it is parsed, converted by BleUtil.int2byte and written as
        // hex, the same key form groupNameManagementGet and clearMeshGroupNameInfo use.
        String meshIdHex = Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(meshId)));
        MeshService.getInstance().groupNameManagementClear(meshIdHex, groupId);
    }

    /**
     * 人体感应器功能设置
     *
     * @param targetAddr
     * @param unitIndex
     * @param enable
     * @param step1Time
     * @param function
     * @param step1Level
     * @param step1Para1
     * @param step1Para2
     * @param step2Time
     * @param step2Level
     * @param finalLevel
     * @param offDuration
     * @param ackType
     */
    @ReactMethod
    public void sensorMotionStepSettingSet(ReadableArray targetAddr, int unitIndex, int enable, int step1Time, int function,
                                           int step1Level, int step1Para1, int step1Para2, int step2Time, int step2Level,
                                           int finalLevel, int offDuration, int ackType) {
        // Sends the motion-sensor step settings; enable and ackType become bytes, and every timing
        // and level value is narrowed to short, so 40000 seconds becomes -25536.
        Log.d(TAG, "sensorMotionStepSettingSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", enable:" + enable +
                ", step1Time:" + step1Time + ", function:" + function + ", step1Level:" + step1Level + ", step1Para1:" + step1Para1 +
                ", step1Para2:" + step1Para2 + ", step2Time:" + step2Time + ", step2Level:" + step2Level + ", finalLevel:" + finalLevel +
                ", offDuration:" + offDuration);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().sensorMotionStepSettingSet(targetAddrBuff, unitIndex, (byte) enable, (short) step1Time, (short) function, (short) step1Level,
                (short) step1Para1, (short) step1Para2, (short) step2Time, (short) step2Level, (short) finalLevel, (short) offDuration, (byte) ackType);
    }

    /**
     * 人体感应器组功能设置
     *
     * @param groupId
     * @param enable
     * @param step1Time
     * @param function
     * @param step1Level
     * @param step1Para1
     * @param step1Para2
     * @param step2Time
     * @param step2Level
     * @param finalLevel
     * @param offDuration
     * @param ackType
     */
    @ReactMethod
    public void sensorMotionStepSettingSetGroup(int groupId, int enable, int step1Time, int function,
                                                int step1Level, int step1Para1, int step1Para2, int step2Time, int step2Level,
                                                int finalLevel, int offDuration, int ackType) {
        // Group form of the step settings; there is no address array, so no early return applies.
        Log.d(TAG, "sensorMotionStepSettingSetGroup groupId:" + groupId + ", enable:" + enable +
                ", step1Time:" + step1Time + ", function:" + function + ", step1Level:" + step1Level + ", step1Para1:" + step1Para1 +
                ", step1Para2:" + step1Para2 + ", step2Time:" + step2Time + ", step2Level:" + step2Level + " finalLevel:" + finalLevel +
                ", offDuration" + offDuration);

        MeshService.getInstance().sensorMotionStepSettingSetGroup(groupId, (byte) enable, (short) step1Time, (short) function,
                (short) step1Level, (short) step1Para1, (short) step1Para2, (short) step2Time, (short) step2Level,
                (short) finalLevel, (short) offDuration, (byte) ackType);
    }

    /**
     * 传感器灵敏度设置
     *
     * @param targetAddr     设备地址
     * @param unitIndex
     * @param sensorProperty 传感器特性ID
     * @param sensitivity    灵敏度
     */
    @ReactMethod
    public void sensorSettingSensitivitySet(ReadableArray targetAddr, int unitIndex, int sensorProperty, int sensitivity, int ackType) {
        // sensorProperty is narrowed to byte and sensitivity to short before sending.
        Log.d(TAG, "sensorSettingSensitivitySet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", sensorProperty:" + sensorProperty + ", sensitivity:" + sensitivity);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().sensorSettingSensitivitySet(targetAddrBuff, unitIndex, (byte) sensorProperty, (short) sensitivity, (byte) ackType);
    }

    /**
     * Client Control Target Get
     *
     * @param targetAddrList target addresses
     * @param unitIndex      unit index
     */
    @ReactMethod
    public void clientControlTargetGet(ReadableArray targetAddrList, int unitIndex) {
        // Asks the addressed unit which control target it has; the reply comes back through the
        // library, not as a return value.
        Log.d(TAG, "clientControlTargetGet targetAddr:" + targetAddrList + ", unitIndex:" + unitIndex);
        if (targetAddrList == null || targetAddrList.size() < 1) {
            return;
        }
        byte[] tempAddr = new byte[targetAddrList.size()];
        for (int i = 0; i < targetAddrList.size(); i++) {
            tempAddr[i] = (byte) (targetAddrList.getInt(i) & 0xFF);
        }
        MeshService.getInstance().clientControlTargetGet(tempAddr, unitIndex);
    }

    /**
     * Sets a unit's control target; targetUiidList is converted without an emptiness check, so an
     * empty list sends a zero-length array.
     */
    @ReactMethod
    public void clientControlTargetSet(ReadableArray targetAddrList, int unitIndex, int controlId, ReadableArray targetUiidList, int ackType) {
        Log.d(TAG, "clientControlTargetSet targetAddr:" + targetAddrList + ", unitIndex:" + unitIndex + ", controlTargetType:" + controlId + ", controlTarget:" + targetUiidList + ", unitIndex:" + unitIndex);
        if (targetAddrList == null || targetAddrList.size() < 1) {
            return;
        }
        byte[] tempAddr = new byte[targetAddrList.size()];
        for (int i = 0; i < targetAddrList.size(); i++) {
            tempAddr[i] = (byte) (targetAddrList.getInt(i) & 0xFF);
        }
        byte[] tempUuid = new byte[targetUiidList.size()];
        for (int i = 0; i < targetUiidList.size(); i++) {
            tempUuid[i] = (byte) (targetUiidList.getInt(i) & 0xFF);
        }
        MeshService.getInstance().clientControlTargetSet(tempAddr, unitIndex, (byte) controlId, tempUuid, (byte) ackType);
    }


    /**
     * 传感器设置查询
     *
     * @param targetAddr     目标地址
     * @param unitIndex      地址类型
     * @param sensorProperty 属性id
     */
    @ReactMethod
    public void sensorSettingGet(ReadableArray targetAddr, int unitIndex, int sensorProperty) {
        // Queries one sensor setting; sensorProperty keeps its low 8 bits in the byte cast.
        Log.d(TAG, "sensorSettingGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", sensorProperty:" + sensorProperty);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().sensorSettingGet(targetAddrBuff, unitIndex, (byte) sensorProperty);
    }

    /**
     * 人体感应器功能配置查询
     *
     * @param targetAddr 目标地址
     * @param unitIndex  地址类型
     */
    @ReactMethod
    public void sensorMotionStepSettingGet(ReadableArray targetAddr, int unitIndex) {
        // Queries the motion-sensor step settings of one unit.
        Log.d(TAG, "sensorMotionStepSettingGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().sensorMotionStepSettingGet(targetAddrBuff, unitIndex);
    }

    /**
     * 人体感应器功能组配置查询
     *
     * @param groupId 组地址
     */
    @ReactMethod
    public void sensorMotionStepSettingGetGroup(int groupId) {
        // Group form of the step-settings query, sent with no address or unit index.
        Log.d(TAG, "sensorMotionStepSettingGetGroup groupId:" + groupId);
        MeshService.getInstance().sensorMotionStepSettingGetGroup(groupId);
    }

    /**
     * 设置人体感应器限制
     *
     * @param targetAddr 目标地址
     * @param unitIndex
     * @param type
     * @param luxLimit
     * @param sensorMac
     * @param startHour
     * @param startMin
     * @param endHour
     * @param endMin
     * @param ackType
     */
    @ReactMethod
    public void sensorMotionActiveLimitAdd(ReadableArray targetAddr, int unitIndex, int type, int luxLimit, ReadableArray sensorMac,
                                           int startHour, int startMin, int endHour, int endMin, int ackType) {
        // Adds an activation limit with a time window; the hour and minute values go through as
        // ints, unchecked.
        Log.d(TAG, "sensorMotionActiveLimitAdd targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", type:" + type + ", luxLimit:" + luxLimit +
                ", sensorMac:" + sensorMac + " " + startHour + ":" + startMin + " -> " + endHour + ":" + endMin);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // sensorMacBuff stays null when no MAC is given, so the library receives null, not an
        // empty array.
        byte[] sensorMacBuff = null;
        if (sensorMac != null && sensorMac.size() > 0) {
            sensorMacBuff = new byte[sensorMac.size()];
            for (int i = 0; i < sensorMac.size(); i++) {
                sensorMacBuff[i] = (byte) (sensorMac.getInt(i) & 0xFF);
            }
        }

        MeshService.getInstance().sensorMotionActiveLimitAdd(targetAddrBuff, unitIndex, type, luxLimit, sensorMacBuff, startHour, startMin, endHour, endMin, (byte) ackType);
    }

    /**
     * 设置人体感应器组限制
     *
     * @param groupId
     * @param type
     * @param luxLimit
     * @param sensorMac
     * @param startHour
     * @param startMin
     * @param endHour
     * @param endMin
     * @param ackType
     */
    @ReactMethod
    public void sensorMotionActiveLimitAddGroup(int groupId, int type, int luxLimit, ReadableArray sensorMac,
                                                int startHour, int startMin, int endHour, int endMin, int ackType) {
        // Group form of the activation-limit add; only the optional MAC array is converted.
        Log.d(TAG, "sensorMotionActiveLimitAddGroup groupId:" + groupId + ", type:" + type + ", luxLimit:" + luxLimit +
                ", sensorMac:" + sensorMac + " " + startHour + ":" + startMin + " -> " + endHour + ":" + endMin);

        byte[] sensorMacBuff = null;
        if (sensorMac != null && sensorMac.size() > 0) {
            sensorMacBuff = new byte[sensorMac.size()];
            for (int i = 0; i < sensorMac.size(); i++) {
                sensorMacBuff[i] = (byte) (sensorMac.getInt(i) & 0xFF);
            }
        }
        MeshService.getInstance().sensorMotionActiveLimitAddGroup(groupId, type, luxLimit, sensorMacBuff, startHour, startMin, endHour, endMin, (byte) ackType);
    }

    /**
     * 删除人体感应器限制
     *
     * @param targetAddr 目标地址
     * @param unitIndex  地址类型
     * @param sensorMac  设备mac
     * @param ackType
     */
    @ReactMethod
    public void sensorMotionActiveLimitDel(ReadableArray targetAddr, int unitIndex, ReadableArray sensorMac, int type, int ackType) {
        // Deletes an activation limit; type goes as an int, ackType as a byte.
        Log.d(TAG, "sensorMotionActiveLimitDel targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", sensorMac:" + sensorMac + ", type: " + type + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        byte[] sensorMacBuff = null;
        if (sensorMac != null && sensorMac.size() > 0) {
            sensorMacBuff = new byte[sensorMac.size()];
            for (int i = 0; i < sensorMac.size(); i++) {
                sensorMacBuff[i] = (byte) (sensorMac.getInt(i) & 0xFF);
            }
        }
        MeshService.getInstance().sensorMotionActiveLimitDel(targetAddrBuff, unitIndex, sensorMacBuff, type, (byte) ackType);
    }

    /**
     * 删除人体感应器限制(从组)
     *
     * @param groupId
     * @param sensorMac
     * @param ackType
     */
    @ReactMethod
    public void sensorMotionActiveLimitDelGroup(int groupId, ReadableArray sensorMac, int type, int ackType) {
        // Group form of the limit delete; the MAC is optional and becomes null when empty.
        Log.d(TAG, "sensorMotionActiveLimitDelGroup groupId:" + groupId + ", sensorMac:" + sensorMac + ", type:" + type);

        byte[] sensorMacBuff = null;
        if (sensorMac != null && sensorMac.size() > 0) {
            sensorMacBuff = new byte[sensorMac.size()];
            for (int i = 0; i < sensorMac.size(); i++) {
                sensorMacBuff[i] = (byte) (sensorMac.getInt(i) & 0xFF);
            }
        }
        MeshService.getInstance().sensorMotionActiveLimitDelGroup(groupId, sensorMacBuff, type, (byte) ackType);
    }

    /**
     * 查询人体感应器限制
     *
     * @param targetAddr 目标地址
     * @param unitIndex  地址类型
     */
    @ReactMethod
    public void sensorMotionActiveLimitGet(ReadableArray targetAddr, int unitIndex) {
        // Queries the activation limits of one unit.
        Log.d(TAG, "sensorMotionActiveLimitGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().sensorMotionActiveLimitGet(targetAddrBuff, unitIndex);
    }

    /**
     * 天文灯设置
     *
     * @param targetAddr 目标地址
     * @param unitIndex  地址类型
     * @param onlyEnable false: 使用全部参数 true: 只更新使能位
     * @param enable     是否使能 to enable astro clock or not
     * @param zone       时区 time zone
     * @param longitude  经度 longitude
     * @param latitude   纬度 latitude
     * @param clockType  类型
     * @param ackType    回复类型
     */
    @ReactMethod
    public void astroSet(ReadableArray targetAddr, int unitIndex, boolean onlyEnable, int enable, int zone, float longitude, float latitude, int clockType, int ackType) {
        // unitIndex is narrowed to short and zone to byte: a zone of -5 stays -5, but 200 becomes
        // -56. Longitude and latitude go through as floats.
        Log.d(TAG, "astroSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", onlyEnable:" + onlyEnable + ", enable:" + enable
                + ", zone:" + zone + ", longitude:" + longitude + ", latitude:" + latitude + ", clockType:" + clockType + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().astroSet(targetAddrBuff, (short) unitIndex, onlyEnable, (byte) enable, (byte) zone, longitude, latitude, (byte) clockType, (byte) ackType);
    }

    /**
     * 组天文灯设置
     *
     * @param targetGroup 目标组号
     * @param onlyEnable  false: 使用全部参数 true: 只更新使能位
     * @param enable      是否使能 to enable astro clock or not
     * @param zone        时区 time zone
     * @param longitude   经度 longitude
     * @param latitude    纬度 latitude
     * @param clockType   类型
     * @param ackType     回复类型
     */
    @ReactMethod
    public void astroSetGroup(int targetGroup, boolean onlyEnable, int enable, int zone, float longitude, float latitude, int clockType, int ackType) {
        // Group form of astroSet with the same narrowing of enable, zone, clockType and ackType.
        Log.d(TAG, "astroSetGroup groupId:" + targetGroup + ", onlyEnable:" + onlyEnable + ", enable:" + enable
                + ", zone:" + zone + ", longitude:" + longitude + ", latitude:" + latitude + ", clockType:" + clockType + ", ackType:" + ackType);

        MeshService.getInstance().astroSetGroup(targetGroup, onlyEnable, (byte) enable, (byte) zone, longitude, latitude, (byte) clockType, (byte) ackType);
    }

    /**
     * 查询天文灯
     *
     * @param targetAddr 目标地址
     * @param unitIndex  地址类型 Unit index
     */
    @ReactMethod
    public void astroGet(ReadableArray targetAddr, int unitIndex) {
        // Queries the astronomical clock settings of one unit.
        Log.d(TAG, "astroGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().astroGet(targetAddrBuff, unitIndex);
    }

    /**
     * 天文灯时间寄存器设置
     *
     * @param targetAddr 目标地址
     * @param unitIndex  地址类型
     * @param astroRegs  定时配置列表,每项为AstroClock的JSON字符串
     * @param ackType    回复类型
     */
    @ReactMethod
    public void astroRegSet(ReadableArray targetAddr, int unitIndex, ReadableArray astroRegs, int ackType) {
        // Each entry of astroRegs is a JSON string parsed with Gson into DeviceBean.AstroClock; a
        // null or empty array sends an empty list.
        Log.d(TAG, "astroRegSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", astroList:" + astroRegs + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        List<DeviceBean.AstroClock> astro = new ArrayList<>();
        if (astroRegs != null && astroRegs.size() > 0) {
            for (int i = 0; i < astroRegs.size(); i++) {
                String jsonData = astroRegs.getString(i);
                Log.e(TAG, "jsonData" + jsonData);
                // A fresh Gson is built for every entry.
                astro.add(new Gson().fromJson(jsonData, DeviceBean.AstroClock.class));
            }
        }
        MeshService.getInstance().astroRegSet(targetAddrBuff, unitIndex, astro, (byte) ackType);
    }

    /**
     * 天文灯时间寄存器设置(组)
     *
     * @param targetGroup 目标组号
     * @param astroRegs  定时配置列表,每项为AstroClock的JSON字符串
     * @param ackType    回复类型
     */
    @ReactMethod
    public void astroRegSetGroup(int targetGroup, ReadableArray astroRegs, int ackType) {
        // Group form of astroRegSet; entries are parsed the same way, without the extra
        // error-level log line.
        Log.d(TAG, "astroRegSetGroup groupId:" + targetGroup + ", astroList:" + astroRegs + ", ackType:" + ackType);

        List<DeviceBean.AstroClock> astro = new ArrayList<>();
        if (astroRegs != null && astroRegs.size() > 0) {
            for (int i = 0; i < astroRegs.size(); i++) {
                String jsonData = astroRegs.getString(i);
                astro.add(new Gson().fromJson(jsonData, DeviceBean.AstroClock.class));
            }
        }

        MeshService.getInstance().astroRegSetGroup(targetGroup, astro, (byte) ackType);
    }

    /**
     * 天文灯时间寄存器查询
     *
     * @param targetAddr 目标地址
     * @param unitIndex  地址类型
     * @param index      定时配置序号 From which timer
     */
    @ReactMethod
    public void astroRegGet(ReadableArray targetAddr, int unitIndex, int index) {
        // index selects which register to read and is narrowed to byte.
        Log.d(TAG, "astroRegGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", index:" + index);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().astroRegGet(targetAddrBuff, unitIndex, (byte) index);
    }

    /**
     * 动态灯设置
     * @param targetAddr 目标地址
     * @param unitIndex 地址类型
     * @param onlyEnable false: 使用全部参数 true: 只更新使能位
     * @param enable 是否使能
     * @param clockType 类型
     * @param firstDaySunRiseMinute 每年第一天天开灯的时间(分钟)
     * @param firstDaySunSetMinute  每年第一天天关灯的时间(分钟)
     * @param summerDaySunRiseMinute 每年最长夏日那天天开灯的时间(分钟)
     * @param summerDaySunSetMinute 每年最长夏日那天天关灯的时间(分钟)
     * @param winterDaySunRiseMinute 每年最长冬日那天天开灯的时间(分钟)
     * @param winterDaySunSetMinute 每年最长冬日那天天关灯的时间(分钟)
     * @param ackType 回复类型
     */
    @ReactMethod
    public void dynamicSet(ReadableArray targetAddr, int unitIndex, boolean onlyEnable, int enable, int clockType,
                           int firstDaySunRiseMinute, int firstDaySunSetMinute,
                           int summerDaySunRiseMinute, int summerDaySunSetMinute,
                           int winterDaySunRiseMinute, int winterDaySunSetMinute,
                           int ackType) {
        // The six sunrise and sunset minute values go through as ints; enable, clockType and
        // ackType become bytes.
        Log.d(TAG, "dynamicSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", onlyEnable:" + onlyEnable + ", enable:" + enable +
                ", clockType:" + clockType + ", firstDaySunRiseMinute:" + firstDaySunRiseMinute + ", firstDaySunSetMinute:" + firstDaySunSetMinute +
                ", summerDaySunRiseMinute:" + summerDaySunRiseMinute + ", summberDaySunSetMinute:" + summerDaySunSetMinute +
                ", winterDaySunRiseMinute:" + winterDaySunRiseMinute + ", winterDaySunSetMinute:" + winterDaySunSetMinute +
                ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().dynamicSet(targetAddrBuff, unitIndex, onlyEnable, (byte) enable, (byte) clockType,
                firstDaySunRiseMinute, firstDaySunSetMinute, summerDaySunRiseMinute, summerDaySunSetMinute,
                winterDaySunRiseMinute, winterDaySunSetMinute, (byte) ackType);
    }

    /**
     * 动态灯设置(组)
     *
     * @param targetGroup 目标组号
     * @param onlyEnable  false: 使用全部参数 true: 只更新使能位
     * @param enable      是否使能
     * @param clockType   类型
     * @param firstDaySunRiseMinute
     * @param firstDaySunSetMinute
     * @param summerDaySunRiseMinute
     * @param summerDaySunSetMinute
     * @param winterDaySunRiseMinute
     * @param winterDaySunSetMinute
     * @param ackType               回复类型
     */
    @ReactMethod
    public void dynamicSetGroup(int targetGroup, boolean onlyEnable, int enable, int clockType,
                                int firstDaySunRiseMinute, int firstDaySunSetMinute,
                                int summerDaySunRiseMinute, int summerDaySunSetMinute,
                                int winterDaySunRiseMinute, int winterDaySunSetMinute,
                                int ackType) {
        // Group form of dynamicSet with the same argument handling.
        Log.d(TAG, "dynamicSetGroup groupId:" + targetGroup + ", onlyEnable:" + onlyEnable + ", enable:" + enable +
                ", clockType:" + clockType + ", firstDaySunRiseMinute:" + firstDaySunRiseMinute + ", firstDaySunSetMinute:" + firstDaySunSetMinute +
                ", summerDaySunRiseMinute:" + summerDaySunRiseMinute + ", summberDaySunSetMinute:" + summerDaySunSetMinute +
                ", winterDaySunRiseMinute:" + winterDaySunRiseMinute + ", winterDaySunSetMinute:" + winterDaySunSetMinute +
                ", ackType:" + ackType);

        MeshService.getInstance().dynamicSetGroup(targetGroup, onlyEnable, (byte) enable, (byte) clockType,
                firstDaySunRiseMinute, firstDaySunSetMinute, summerDaySunRiseMinute, summerDaySunSetMinute,
                winterDaySunRiseMinute, winterDaySunSetMinute, (byte) ackType);
    }

    /**
     * 动态灯查询
     *
     * @param targetAddr 目标地址
     * @param unitIndex  地址类型
     */
    @ReactMethod
    public void dynamicGet(ReadableArray targetAddr, int unitIndex) {
        // Queries the dynamic-light settings of one unit.
        Log.d(TAG, "dynamicGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().dynamicGet(targetAddrBuff, unitIndex);
    }

    /**
     * Unlike the methods above, the empty-address case is handled by skipping the whole body
     * rather than returning early; the effect is the same.
     */
    @ReactMethod
    public void dynamicFastSet(ReadableArray targetAddr, int unitIndex, int enable, int ackType) {

        Log.d(TAG, "dynamicFastSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", enable:" + enable + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().dynamicFastSet(plAddrList, unitIndex, (byte) enable, (byte) ackType);
        }
    }

    /**
     * Group form of dynamicFastSet; enable and ackType are narrowed to byte.
     */
    @ReactMethod
    public void dynamicFastSetGroup(int groupAddr, int enable, int ackType) {
        Log.d(TAG, "dynamicFastSetGroup groupId:" + groupAddr + ", enable:" + enable + ", ackType:" + ackType);
        MeshService.getInstance().dynamicFastSetGroup(groupAddr, (byte) enable, (byte) ackType);
    }

    /**
     * Sets the six day/night minute values for one unit; only ackType is narrowed.
     */
    @ReactMethod
    public void dynamicDayNightSet(ReadableArray targetAddr, int unitIndex, int sunRiseFirstDay, int sunSetFirsDay,
                                   int summerSunRise, int summerSunSet, int winterSunRise, int winterSunSet, int ackType) {
        Log.d(TAG, "dynamicDayNightSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", firstDaySunRiseMinute:" + sunRiseFirstDay
                + ", firstDaySunSetMinute:" + sunSetFirsDay + ", summerDaySunRiseMinute:" + summerSunRise + ", summerDaySunSetMinute:" + summerSunSet
                + ", winterDaySunRiseMinute:" + winterSunRise + ", winterDaySunSetMinute:" + winterSunSet + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().dynamicDayNightSet( plAddrList, unitIndex, sunRiseFirstDay, sunSetFirsDay,
                    summerSunRise, summerSunSet, winterSunRise, winterSunSet, (byte) ackType);
        }
    }

    /**
     * Group form of dynamicDayNightSet.
     */
    @ReactMethod
    public void dynamicDayNightSetGroup(int groupAddr, int sunRiseFirstDay, int sunSetFirsDay,
                                        int summerSunRise, int summerSunSet, int winterSunRise, int winterSunSet, int ackType) {
        Log.d(TAG, "dynamicDayNightSetGroup groupId:" + groupAddr + ", firstDaySunRiseMinute:" + sunRiseFirstDay
                + ", firstDaySunSetMinute:" + sunSetFirsDay + ", summerDaySunRiseMinute:" + summerSunRise + ", summerDaySunSetMinute:" + summerSunSet
                + ", winterDaySunRiseMinute:" + winterSunRise + ", winterDaySunSetMinute:" + winterSunSet + ", ackType:" + ackType);
        MeshService.getInstance().dynamicDayNightSetGroup(groupAddr, sunRiseFirstDay, sunSetFirsDay, summerSunRise, summerSunSet,
                winterSunRise, winterSunSet, (byte) ackType);
    }

    /**
     * Queries the day/night settings; an empty address list sends nothing.
     */
    @ReactMethod
    public void dynamicDayNightGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "dynamicDayNightGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().dynamicDayNightGet(plAddrList, unitIndex);
        }
    }

    /**
     * Asks the library to ping every low-power device, with no address argument.
     */
    @ReactMethod
    public void pingLowPowerAll(){
        Log.d(TAG, "pingLowPowerAll");
        MeshService.getInstance().pingLowPowerAll();
    }

    /**
     * Queries on/off state; nothing is sent when the address array is empty.
     */
    @ReactMethod
    public void onoffGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "onoffGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().onoffGet(plAddrList, unitIndex);
        }
    }

    /**
     * transitionTime and delay stay ints here, unlike sceneAdd where delay is narrowed to short.
     */
    @ReactMethod
    public void onoffSet(ReadableArray targetAddr, int unitIndex, boolean onoff, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "onoffSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", onoff:" + onoff + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().onoffSet(plAddrList, unitIndex, onoff, transitionTime, delay, (byte) ackType);
        }
    }

    /**
     * Same arguments as onoffSet, routed to the library's onoffSetWithAuto variant.
     */
    @ReactMethod
    public void onoffSetWithAuto(ReadableArray targetAddr, int unitIndex, boolean onoff, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "onoffSetWithAuto targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", onoff:" + onoff + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().onoffSetWithAuto(plAddrList, unitIndex, onoff, transitionTime, delay, (byte) ackType);
        }
    }

    /**
     * Group on/off; only ackType is narrowed to byte.
     */
    @ReactMethod
    public void onoffSetGroup(int groupAddr, boolean onoff, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "onoffSetGroup groupId:" + groupAddr + ", onoff:" + onoff + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().onoffSetGroup(groupAddr, onoff, transitionTime, delay, (byte) ackType);
    }

    /**
     * Group form of onoffSetWithAuto.
     */
    @ReactMethod
    public void onoffSetWithAutoGroup(int groupAddr, boolean onoff, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "onoffSetWithAutoGroup groupId:" + groupAddr + ", onoff:" + onoff + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().onoffSetWithAutoGroup(groupAddr, onoff, transitionTime, delay, (byte) ackType);
    }

    /**
     * The appearance array is converted only inside the address branch, so with no address it is
     * never read.
     */
    @ReactMethod
    public void onoffSetWithAppearance(ReadableArray targetAddr, int unitIndex, boolean onoff, int transitionTime, int delay,
                                 int unitAnimType, int ackType, boolean powerUp, ReadableArray appearanceType){
        Log.d(TAG, "onoffSetWithAppearance: " + targetAddr + ", " + unitIndex + ", " + onoff + ", " + transitionTime + ", " + delay
                + ", " + unitAnimType + ", " + ackType + ", " + powerUp + ", " + appearanceType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            byte[] appearance = new byte[appearanceType.size()];
            for (int i = 0; i < appearanceType.size(); i++) {
                appearance[i] = (byte) (appearanceType.getInt(i) & 0xFF);
            }

            MeshService.getInstance().onoffSetWithAppearance(plAddrList, unitIndex, onoff, transitionTime, delay, unitAnimType, (byte) ackType, powerUp, appearance);
        }
    }

    /**
     * Group form; appearanceType is converted with no null or empty check.
     */
    @ReactMethod
    public void onoffSetWithAppearanceGroup(int groupAddr, boolean onoff, int transitionTime, int delay,
                                    int unitAnimType, int ackType, boolean powerUp, ReadableArray appearanceType){
        Log.d(TAG, "onoffSetWithAppearanceGroup: " + groupAddr + ", " + onoff + ", " + transitionTime + ", " + delay
                + ", " + unitAnimType + ", " + ackType + ", " + powerUp + ", " + appearanceType);

        byte[] appearance = new byte[appearanceType.size()];
        for (int i = 0; i < appearanceType.size(); i++) {
            appearance[i] = (byte) (appearanceType.getInt(i) & 0xFF);
        }

        MeshService.getInstance().onoffSetWithAppearanceGroup(groupAddr, onoff, transitionTime, delay, unitAnimType, (byte) ackType, powerUp, appearance);
    }

    /**
     * Queries the default transition time of the addressed units.
     */
    @ReactMethod
    public void lightDefaultTransitionTimeGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "lightDefaultTransitionTimeGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightDefaultTransitionTimeGet(plAddrList, unitIndex);
        }
    }

    /**
     * time is passed as an int; ackType is narrowed to byte.
     */
    @ReactMethod
    public void lightDefaultTransitionTimeSet(ReadableArray targetAddr, int unitIndex, int time, int ackType) {
        Log.d(TAG, "lightDefaultTransitionTimeSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", time:" + time + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightDefaultTransitionTimeSet(plAddrList, unitIndex, time, (byte) ackType);
        }
    }

    /**
     * Group form of the default transition-time set.
     */
    @ReactMethod
    public void lightDefaultTransitionTimeSetGroup(int groupAddr, int time, int ackType) {
        Log.d(TAG, "lightDefaultTransitionTimeSetGroup groupId:" + groupAddr + ", time:" + time + ", ackType:" + ackType);
        MeshService.getInstance().lightDefaultTransitionTimeSetGroup(groupAddr, time, (byte) ackType);
    }

    /**
     * Queries the level range of the addressed units.
     */
    @ReactMethod
    public void lightLevelRangeGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "lightLevelRangeGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightLevelRangeGet(plAddrList, unitIndex);
        }
    }

    /**
     * min and max are narrowed to short, so 40000 becomes -25536.
     */
    @ReactMethod
    public void lightLevelRangeSet(ReadableArray targetAddr, int unitIndex, int min, int max, int ackType) {
        Log.d(TAG, "lightLevelRangeSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", min:" + min + ", max:" + max + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightLevelRangeSet(plAddrList, unitIndex, (short) min, (short) max, (byte) ackType);
        }
    }

    /**
     * Group form of the level-range set with the same short narrowing.
     */
    @ReactMethod
    public void lightLevelRangeSetGroup(int groupAddr, int min, int max, int ackType) {
        Log.d(TAG, "lightLevelRangeSetGroup groupId:" + groupAddr + ", min:" + min + ", max:" + max + ", ackType:" + ackType);
        MeshService.getInstance().lightLevelRangeSetGroup(groupAddr, (short) min, (short) max, (byte) ackType);
    }

    /**
     * Queries the colour-temperature range of the addressed units.
     */
    @ReactMethod
    public void lightTemperatureRangeGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "lightTemperatureRangeGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightTemperatureRangeGet(plAddrList, unitIndex);
        }
    }

    /**
     * min and max are narrowed to short before sending.
     */
    @ReactMethod
    public void lightTemperatureRangeSet(ReadableArray targetAddr, int unitIndex, int min, int max, int ackType) {
        Log.d(TAG, "lightTemperatureRangeSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", min:" + min + ", max:" + max + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightTemperatureRangeSet(plAddrList, unitIndex, (short) min, (short) max, (byte) ackType);
        }
    }

    /**
     * Group form of the temperature-range set.
     */
    @ReactMethod
    public void lightTemperatureRangeSetGroup(int groupAddr, int min, int max, int ackType) {
        Log.d(TAG, "lightTemperatureRangeSetGroup groupId:" + groupAddr + ", min:" + min + ", max:" + max + ", ackType:" + ackType);
        MeshService.getInstance().lightTemperatureRangeSetGroup(groupAddr, (short) min, (short) max, (byte) ackType);
    }

    /**
     * level is narrowed to short: 40000 becomes -25536; transitionTime and delay stay ints.
     */
    @ReactMethod
    public void levelSet(ReadableArray targetAddr, int unitIndex, int level, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "levelSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", level:" + level + ", transitionTime:" + transitionTime
                + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().levelSet(plAddrList, unitIndex, (short) level, transitionTime, delay, (byte) ackType);
        }
    }

    /**
     * Group level set with the same short narrowing of level.
     */
    @ReactMethod
    public void levelSetGroup(int groupAddr, int level, int transitionTime, int delay, int ackType){
        Log.d(TAG, "levelSetGroup groupId:" + groupAddr + ", level:" + level + ", transitionTime:" + transitionTime
                + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().levelSetGroup(groupAddr,(short)level, transitionTime, delay, (byte)ackType);
    }

    /**
     * Group level set limited to one unit index within each device.
     */
    @ReactMethod
    public void levelSetGroupWithUnit(int groupAddr, int unitIndex, int level, int transitionTime, int delay, int ackType){
        Log.d(TAG, "levelSetGroup groupId:" + groupAddr + ", unitIndex:" + unitIndex + ", level:" + level + ", transitionTime:" + transitionTime
                + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().levelSetGroupWithUnit(groupAddr, unitIndex, (short)level, transitionTime, delay, (byte)ackType);
    }

    /**
     * Level set with an appearance filter; the appearance array is converted only when an address
     * is present.
     */
    @ReactMethod
    public void levelSetWithAppearance(ReadableArray targetAddr, int unitIndex, int level, int transitionTime, int delay,
                                   int unitAnimType, int ackType, ReadableArray appearanceType){
        Log.d(TAG, "levelSetWithAppearance:" + targetAddr + ", " + unitIndex + ", " + level + ", " + transitionTime + ", " + delay
                + ", " + unitAnimType + ", " + ackType + ", " + appearanceType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            byte[] appearance = new byte[appearanceType.size()];
            for (int i = 0; i < appearanceType.size(); i++) {
                appearance[i] = (byte) (appearanceType.getInt(i) & 0xFF);
            }

            MeshService.getInstance().levelSetWithAppearance(plAddrList, unitIndex, (short) level, transitionTime, delay, unitAnimType, (byte) ackType, appearance);
        }
    }

    /**
     * Group form; appearanceType is converted unconditionally.
     */
    @ReactMethod
    public void levelSetWithAppearanceGroup(int groupAddr, int level, int transitionTime, int delay,
                                        int unitAnimType, int ackType, ReadableArray appearanceType){
        Log.d(TAG, "levelSetWithAppearanceGroup: " + groupAddr + ", " + level + ", " + transitionTime + ", " + delay
                + ", " + unitAnimType + ", " + ackType + ", " + appearanceType);

        byte[] appearance = new byte[appearanceType.size()];
        for (int i = 0; i < appearanceType.size(); i++) {
            appearance[i] = (byte) (appearanceType.getInt(i) & 0xFF);
        }

        MeshService.getInstance().levelSetWithAppearanceGroup(groupAddr, (short) level, transitionTime, delay, unitAnimType, (byte) ackType, appearance);
    }

    /**
     * lightness, temperature and deltaUv are each narrowed to short before sending.
     */
    @ReactMethod
    public void ctlSet(ReadableArray targetAddr, int unitIndex, int lightness, int temperature, int deltaUv,
                       int transitionTime, int delay, int ackType) {
        Log.d(TAG, "ctlSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().ctlSet(plAddrList, unitIndex, (short) lightness, (short) temperature, (short) deltaUv, transitionTime, delay, (byte) ackType);
        }
    }

    /**
     * Same shape as ctlSet but sent through the library's Kelvin variant, so the temperature
     * argument is handed to a different encoding.
     */
    @ReactMethod
    public void ctlKelvinSet(ReadableArray targetAddr, int unitIndex, int lightness, int temperature, int deltaUv,
                       int transitionTime, int delay, int ackType) {
        Log.d(TAG, "ctlKelvinSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().ctlKelvinSet(plAddrList, unitIndex, (short) lightness, (short) temperature, (short) deltaUv, transitionTime, delay, (byte) ackType);
        }
    }

    /**
     * Group CTL set with all three colour values narrowed to short.
     */
    @ReactMethod
    public void ctlSetGroup(int groupAddr, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlSetGroup groupId:" + groupAddr + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlSetGroup(groupAddr,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    /**
     * Group form of the Kelvin CTL set.
     */
    @ReactMethod
    public void ctlKelvinSetGroup(int groupAddr, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlKelvinSetGroup groupId:" + groupAddr + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlKelvinSetGroup(groupAddr,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    /**
     * Group CTL set limited to one unit index.
     */
    @ReactMethod
    public void ctlSetGroupWithUnit(int groupAddr, int unitIndex, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlSetGroupWithUnit groupId:" + groupAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlSetGroupWithUnit(groupAddr, unitIndex,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    /**
     * Group Kelvin CTL set limited to one unit index.
     */
    @ReactMethod
    public void ctlKelvinSetGroupWithUnit(int groupAddr, int unitIndex, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlKelvinSetGroupWithUnit groupId:" + groupAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlKelvinSetGroupWithUnit(groupAddr, unitIndex,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    /**
     * Sends ctlSet to MeshService.broadcast_addr, so every device in the mesh is addressed rather
     * than one group.
     */
    @ReactMethod
    public void ctlSetAll(int unitIndex, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlSetAll unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlSet(MeshService.broadcast_addr, unitIndex,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    /**
     * lightness, hue and saturation are narrowed to short; there are no transition or delay
     * arguments.
     */
    @ReactMethod
    public void hslSet(ReadableArray targetAddr, int unitIndex, int lightness, int hue, int saturation, int ackType) {
        Log.d(TAG, "hslSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", hue:" + hue
                + ", saturation:" + saturation + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().hslSet(plAddrList, unitIndex, (short) lightness, (short) hue, (short) saturation, (byte) ackType);
        }
    }

    /**
     * Group HSL set with the same short narrowing.
     */
    @ReactMethod
    public void hslSetGroup(int groupAddr, int lightness, int hue, int saturation, int ackType){
        Log.d(TAG, "hslSetGroup groupId:" + groupAddr + ", lightness:" + lightness + ", hue:" + hue
                + ", saturation:" + saturation + ", ackType:" + ackType);
        MeshService.getInstance().hslSetGroup(groupAddr,(short)lightness, (short)hue, (short)saturation, (byte) ackType);
    }

    /**
     * Group HSL set limited to one unit index.
     */
    @ReactMethod
    public void hslSetGroupWithUnit(int groupAddr, int unitIndex, int lightness, int hue, int saturation, int ackType){
        Log.d(TAG, "hslSetGroupWithUnit groupId:" + groupAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", hue:" + hue
                + ", saturation:" + saturation + ", ackType:" + ackType);
        MeshService.getInstance().hslSetGroupWithUnit(groupAddr, unitIndex,(short)lightness, (short)hue, (short)saturation, (byte) ackType);
    }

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
        // Reuses the single-target hslSet with the library's broadcast address instead of a
        // caller-supplied one.
        Log.d(TAG, "hslSetAll unitIndex:" + unitIndex + ", hue:" + hue + ", saturation:" + saturation + ", ackType:" + ackType);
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
        // sceneId and ackType are narrowed to byte; transitionTime and delay stay ints.
        Log.d(TAG, "sceneRecall targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", sceneId:" + sceneId
                + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().sceneRecall(des, unitIndex, (byte) sceneId, transitionTime, delay, (byte) ackType);
    }

    /**
     * Looks up the stored group names for a home id and emits them as "groupNameManagementGet"
     * JSON; a null lookup result serialises to the text "null".
     */
    @ReactMethod
    public void groupNameManagementGet(String homeId) {
        Log.d(TAG, "groupNameManagementGet homeId:" + homeId);
        // Only the empty string is caught; a non-numeric homeId still throws in parseInt.
        if (homeId.equals("")) {
            return;
        }
        // homeId is decimal; it is parsed, converted by BleUtil.int2byte and turned into the hex
        // string used as the lookup key.
        GroupNameManagement.MeshGroupNameInfo groupNameInfo = MeshService.getInstance().groupNameManagementGet(Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(homeId))));
        String meshGroupNameJson = new Gson().toJson(groupNameInfo);
        Log.d(TAG, "groupNameManagementGet:tmp：" + groupNameInfo);
        sendEventStr("groupNameManagementGet", meshGroupNameJson);
    }

    /**
     * 配置 mesh name
     *
     * @param meshName
     */
    @ReactMethod
    public void meshNameSetAll(String meshName) {
        // The name is prefixed with "m_" before UTF-8 conversion and broadcast to every device
        // with ack 0.
        Log.d(TAG, "meshNameSetAll name:" + meshName);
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
        // Broadcasts a group name with ack 0; version is narrowed to short, so it should come from
        // getNextGroupNameVersion.
        Log.d(TAG, "groupNameSetAll groupId:" + groupId + ", version:" + version + ", name:" + groupName);
        MeshService.getInstance().groupNameSet(MeshService.broadcast_addr, groupId, (short) version, Util.toUtf8(groupName), (byte) 0);
    }

    /**
     * @param groupId group ID
     * @return next group name version as a string
     */
    @ReactMethod(isBlockingSynchronousMethod =  true)
    public String getNextGroupNameVersion(int groupId) {
        // Blocking synchronous call; returns the version as a decimal string for JavaScript to
        // pass back to groupNameSetAll.
        return String.valueOf(GroupNameManagement.getInstance().getNextGroupNameVersion(groupId));
    }

    /**
     * @return current group name version as a string
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCurrentGroupNameVersion(int groupId){
        // Returns the stored version for the group as a decimal string.
        return String.valueOf(GroupNameManagement.getInstance().getCurrentGroupNameVersion(groupId));
    }

    /**
     *@return "1" if an update is needed, otherwise "0"
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String needGroupNameUpdate(){
        // Answered from GroupNameManagement's state without any Bluetooth traffic.
        boolean needGroupNameUpdate = GroupNameManagement.getInstance().needGroupNameUpdate();
        Log.d(TAG, "needGroupNameUpdate: " + needGroupNameUpdate);
        return needGroupNameUpdate ? "1" : "0";
    }

    /**
     * 开始更新组名称
     *
     */
    @ReactMethod
    public void startGroupNameUpdate(){
        // Starts the library's group-name update with no arguments.
        Log.d(TAG, "startGroupNameUpdate");
        GroupNameManagement.getInstance().startGroupNameUpdate();
    }
    /**
     * 清除组名称缓存
     *
     * */
    @ReactMethod
    public void clearMeshGroupNameInfo(String homeId) {
        // The home id goes through the same decimal-to-hex conversion as groupNameManagementGet,
        // but with no empty check, so "" throws in parseInt.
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
        // The name is converted with Util.toUtf8 and sent with the ack type fixed at 2.
        Log.d(TAG, "deviceNameSet targetAddr:" + targetAddr + ", name:" + deviceName);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().deviceNameSet(des, Util.toUtf8(deviceName), (byte) 2);
    }

    /**
     * Emits a "version" event with the app's versionName; the data is null if the package lookup
     * fails.
     */
    @ReactMethod
    public void getVersion() {
        Log.d(TAG, "getVersion:");

        String versionName = getAppVersionName(MainApplication.getContext());
        sendEventStr("version",versionName);
    }

    /**
     *
     * 获取App内的版本号
     *
     * @param context
     * @return version name, or null if the package is not found
     */
    public static String getAppVersionName(Context context) {
        // Returns pi.versionName for this app's own package, or null when the lookup throws
        // NameNotFoundException.
        String versionName = null;

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param unitIndex
     * @param onoff            Onoff set value
     */
    @ReactMethod
    public void setDeviceOnOff(String targetAddr, int unitIndex, int onoff) {
        // Takes the address as a string rather than a byte array and narrows onoff to byte.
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
        // String-addressed level set; level goes through as an int.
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
        // String-addressed CTL set; the library call takes lightness and temperature only.
        Log.d(TAG, "setDeviceCtl publicAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature);
        MeshService.getInstance().setDeviceCtl(targetAddr, unitIndex, lightness, temperature);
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
        // String-addressed Kelvin CTL set including deltaUv.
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
        // String-addressed HSL set with all three values as ints.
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
        // Routed through MeshFunc rather than MeshService; the reply arrives asynchronously.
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
        // Queries the IP settings of the addressed device through MeshFunc.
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
        // mode is narrowed to byte before the DHCP request is sent.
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
        // ipBuff stays null when no IP bytes are given, so MeshFunc receives null.
        Log.d(TAG, "setIpStatic targetAddr:" + targetAddr + ", ip:" + ip + ",mode" + mode);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }
        byte[] des = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            des[i] = (byte)(targetAddr.getInt(i) & 0xFF);
        }
        byte[] ipBuff = null;
        if(ip != null && ip.size()>0){
            ipBuff = new byte[ip.size()];
            for (int i = 0; i < ip.size(); i++) {
                ipBuff[i] = (byte)(ip.getInt(i) & 0xFF);
            }
        }
        MeshFunc.getInstance().setIpStatic(des,ipBuff,(byte)mode);
    }


    /**
     * Test react-native <--> java
     *
     * @param type
     * @param msg
     */
    @ReactMethod
    public void plTest(String type, String msg) {
        // Writes the same text at warning level to logcat and through MyLog under the tag TAG +
        // type.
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
        // Logcat truncates long entries, so messages over 3072 characters are split: 7000
        // characters print as 3072, 3072 and then the remaining 856.
        if(tag == null || tag.length() ==0
                || msg == null || msg.length() == 0)
            return;

        int segmentSize = 3 * 1024;
        long length = msg.length();
        if (length <= segmentSize ) {// 长度小于等于限制直接打印
            Log.e(tag, msg);
        }else {
            // Each pass prints the first 3072 characters and keeps the rest, so the loop ends once
            // no more than 3072 remain.
            while (msg.length() > segmentSize ) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize );
                msg = msg.substring(segmentSize);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);// 打印剩余日志
        }
    }

    /**
     * Forwards the addressed unit and an int duration to MeshService.phoneInMesh.
     */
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

    /**
     * Builds a new OtaUpgrader for the patch at filePath + fileName, records its size, then starts
     * it; progress and results come back as "onOtaStatus" JSON events.
     */
    @ReactMethod
    public void otaUpdate(String filePath, String fileName, int deviceNum){
        Log.d(TAG, "otaUpdate filePath:" + filePath + ", fileName:" + fileName + ", deviceNum:" + deviceNum);
        // A one-element array lets the anonymous callback write the last status, since a captured
        // local must be effectively final.
        final int[] lastStatus = new int[1];
        mOtaUpgrader = new OtaUpgrader(getCurrentActivity().getBaseContext(), mDeviceAddress, new OtaUpgrader.Callback() {
            @Override
            public void onFinish(int status) {
                lastStatus[0] = status;
                switch (status) {
                    case 0: // success

                        // Status 0 stops the upgrader that is current when the callback fires,
                        // which may be a newer one if otaUpdate ran again.
                        if(mOtaUpgrader != null )
                            mOtaUpgrader.stop();

                        break;
                    case 11:
                        Log.d(TAG, "STATUS_TIMEOUT");
                        break;
                    default:

                }

                // Every finish status, success or not, produces an event whose percent and size
                // are 0 and whose maximum is mMaxProgress.
                OtaStatus otaStatus = new OtaStatus(status, 0, 0, mMaxProgress);
                String otaStatusJson = new Gson().toJson(otaStatus);
                sendEventStr("onOtaStatus", otaStatusJson);
            }

            @Override
            public void onProgress(int realSize, int percent) {
                Log.d(TAG, "===@@@ realSize: " + realSize + " precent: " + percent);
                if (100 == percent) {
                    Log.d(TAG, "@@@@!!!! update success! cancel connection.");
                }
                // Progress events always carry status 16 with the percent and byte count from the
                // upgrader.
                int status = 16;
                OtaStatus otaStatus = new OtaStatus(status, percent, realSize, mMaxProgress);
                String otaStatusJson = new Gson().toJson(otaStatus);
                sendEventStr("onOtaStatus", otaStatusJson);
            }
        });
        mOtaUpgrader.setPatchFilePath(filePath+fileName,deviceNum);
        // Read before start so the very first callback already has the correct maximum.
        mMaxProgress = mOtaUpgrader.getPatchSize();
        Log.d(TAG, "=== mMaxProgress: " + mMaxProgress);
        mOtaUpgrader.start(true);

    }
    /**
     * Stops the current upgrader, if any; the field keeps the stopped instance.
     */
    @ReactMethod
    public void otaStop(){
        Log.d(TAG, "otaStop:");
        if(mOtaUpgrader != null )
            mOtaUpgrader.stop();
    }
    /**
     * Blocking synchronous call that formats the wlan0 hardware address as colon-separated
     * upper-case hex.
     */
    @ReactMethod(isBlockingSynchronousMethod =  true)
    public String getPhoneMac() {

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 (any case) is examined; every other interface is
                // skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // An interface that reports no hardware address gives an empty string, not the
                    // fallback.
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte prints as two upper-case hex digits plus a colon, so six bytes
                    // give 17 characters once the trailing colon is removed.
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                Log.d(TAG, "getPhoneMac: " + mac.toString());
                return mac.toString();
            }
        } catch (Exception e) {
            // fall back to the default address below
        }
        // Reached when no wlan0 interface exists or the enumeration throws.
        return "02:00:00:00:00:00";
    }

    /**
     * Sends the library's exitDevice command to the addressed device.
     */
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

    /**
     * Connects directly over GATT to the device whose MAC is given as bytes, then marks touch mode
     * in MainActivity.
     */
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
        // Util.byte2BtAddr turns the whole byte array into the address string passed to getDevice.
        String macAddress = Util.byte2BtAddr(macByte, 0, macByte.length);

        // Two write characteristics and one notify characteristic are registered; the read-info
        // list stays empty.
        mConnectUuids.add(CONNECTED_UUID_WRITE);
        mConnectUuids.add(CONNECTED_LOGIN_UUID_WRITE);
        mNotifyUuids.add(CONNECTED_UUID_WRITE);
        BluetoothDevice bleDevice = PlBleService.getInstance().getDevice(macAddress);
        PlBleService.getInstance().connect(bleDevice, BLE_MTU_SIZE, mConnectUuids, mNotifyUuids, listReadInfoUuids);
        // The flag is set right after connect is requested, not when the connection succeeds;
        // disconnect clears it.
        MainActivity.isTouch = true;


    }

    /**
     * sensorProperty is narrowed to byte before the data request is sent.
     */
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

    /**
     * Queries the configured lightness range of one unit.
     */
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

    /**
     * min and max are narrowed to short before sending.
     */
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
        MeshService.getInstance().configLightnessRangeSet(des, unitIndex, (short)min, (short)max, (byte) ackType);
    }

    /**
     * Group form of the lightness-range set.
     */
    @ReactMethod
    public void configLightnessRangeSetGroup(int groupId, int min, int max, int ackType){
        Log.d(TAG, "configLightnessRangeSetGroup groupId:" + groupId + ", min:" + min + ", max:" + max + ", ackType:" + ackType);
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
        // Both the address and the advertising data must be non-empty, or nothing is sent.
        Log.d(TAG, "beaconConfig targetAddr:" + targetAddr + ", interval:" + interval + ", powerLevel:" + powerLevel + ", advData:" + advData);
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
        // interval becomes a short and powerLevel a byte, so an interval of 70000 arrives as 4464.
        MeshService.getInstance().API_beacon_config(des, (short) interval, (byte) powerLevel, adv);
    }

    /**
     *
     * @param targetAddr       Destination addr
     * @param mode             Beacon mode
     */
    @ReactMethod
    public void beaconStart(ReadableArray targetAddr, int mode) {
        // mode is narrowed to byte before the beacon start is sent.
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

    /**
     * Sends a beacon check to the addressed device.
     */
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
        // Requires an address containing ':' and a non-empty proxyNode; otherwise it returns
        // without connecting.
        Log.d(TAG, "connect:" + address + ", type:" + proxyNode);
        if (address == null || !address.contains(":") || proxyNode == null || proxyNode.equals("") || PlBleService.getInstance() == null) {
            return;
        }

        // Six characteristics are registered for writing, three for notifications and two
        // firmware-info ones for reading.
        ArrayList<UUID> mConnectUuids = new ArrayList<>();
        ArrayList<UUID> mNotifyUuids = new ArrayList<>();
        ArrayList<UUID> listReadInfoUuids = new ArrayList<>();

        mConnectUuids.add(UUID_TIGER_UPGRADE_DATA);
        mConnectUuids.add(UUID_TIGER_UPGRADE_CMD);
        mConnectUuids.add(UUID_RABBIT_UPGRADE_DATA);
        mConnectUuids.add(UUID_RABBIT_UPGRADE_CMD);
        mConnectUuids.add(REMOTE_BEACON_UUID_WRITE);
        mConnectUuids.add(CONNECTED_UUID_WRITE);

        mNotifyUuids.add(UUID_TIGER_UPGRADE_CMD);
        mNotifyUuids.add(UUID_RABBIT_UPGRADE_CMD);
        mNotifyUuids.add(CONNECTED_UUID_WRITE);

        listReadInfoUuids.add(UUID_TIGER_UPGRADE_FW_INFO);
        listReadInfoUuids.add(UUID_RABBIT_UPGRADE_FW_INFO);

        BluetoothDevice bleDevice = PlBleService.getInstance().getDevice(address);
        // The connection uses BLE_MTU_SIZE as read at call time.
        PlBleService.getInstance().connect(bleDevice, BLE_MTU_SIZE, mConnectUuids, mNotifyUuids, listReadInfoUuids);

    }

    /**
     * Clears touch mode before checking the service, so the flag is reset even when no service
     * exists; the address is only logged.
     */
    @ReactMethod
    public void disconnect(String address) {
        Log.d(TAG, "disconnect:" + address);
        MainActivity.isTouch = false;
        if(PlBleService.getInstance() == null)
            return;
        PlBleService.getInstance().disconnect();

    }

    /**
     * Blocking call that returns the library's send result, or PL_BT_ERR when data, serv or chara
     * is missing.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int sendPacket(ReadableArray data, int delay, boolean no_response, String serv, String chara) {
        Log.d(TAG, " sendPacket:" + data + ", delay:" + delay + ", no_response:" + no_response+ ", serv:" + serv+ ", chara:" + chara);

        if (data == null || data.size() < 1 || serv == null || chara == null) {
            return com.ralrirex.ble.lib.Util.PL_BT_ERR;
        }

        byte[] mData = null;
        if (data != null && data.size() > 0) {
            mData = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                mData[i] = (byte) (data.getInt(i) & 0xff);
            }
        }
        // UUID.fromString throws IllegalArgumentException for a string that is not in UUID form,
        // so both strings must be full UUIDs.
        UUID service_uuid = UUID.fromString(serv);
        UUID char_uuid = UUID.fromString(chara);
        return PlBleService.getInstance().sendPacket(mData, delay, no_response, service_uuid, char_uuid);
    }

    /**
     * Pings the addressed device through the mesh.
     */
    @ReactMethod
    public void ping(ReadableArray dstAddr) {
        Log.d(TAG, "ping:" + dstAddr);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().ping(mDstAddr);
    }

    /**
     * taskid is narrowed to byte and delay to short in this overload of ping.
     */
    @ReactMethod
    public void pingDelay(ReadableArray dstAddr, int taskid, int delay) {
        Log.d(TAG, "pingDelay:" + dstAddr + ", type:" + taskid + ", delay:" + delay);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().ping(mDstAddr, (byte)taskid, (short)delay);
    }

    /**
     * Group on/off using a byte status.
     */
    @ReactMethod
    public void setGroupOnoff(int dstAddr, int status) {
        Log.d(TAG, "setGroupOnoff groupId:" + dstAddr + ", onoff:" + status);

        MeshService.getInstance().setGroupOnoff(dstAddr, (byte)status);
    }

    /**
     * Only 1 enables; every other value, including 2, disables.
     */
    @ReactMethod
    public void setFingerEnable(int enable) {
        Log.d(TAG, "setFingerEnable:" + enable);
        MeshService.getInstance().apiSetFingerPrintEnable(1 == enable);
    }

    /**
     * destID is decimal; it is parsed, converted by BleUtil.int2byte and hex-encoded before the
     * library clears the fingerprint.
     */
    @ReactMethod
    public void clearFingerPrint(String destID) {
        Log.d(TAG, "clearFingerPrint:" + destID);
        MeshService.getInstance().apiClearFingerPrint(com.ralrirex.connectedmesh.lib.util.Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(destID))));
    }

    /**
     * Pings a group address.
     */
    @ReactMethod
    public void pingGroup(int addr) {
        Log.d(TAG, "pingGroup:" + addr);

        MeshService.getInstance().pingGroup(addr);
    }

    /**
     * Group ping with taskid as byte and delay as short.
     */
    @ReactMethod
    public void pingGroupDelay(int addr, int taskid, int delay) {
        Log.d(TAG, "pingGroupDelay:" + addr + ", type:" + taskid + ", delay:" + delay);

        MeshService.getInstance().pingGroup(addr, (byte)taskid, (short)delay);
    }

    /**
     * Each list entry must be a map with groupId, name and version keys; the list is handed to
     * GroupNameManagement under the hex form of the home id.
     */
    @ReactMethod
    public void initMeshGroupNameInfo(String homeId, ReadableArray groupNameList) {
        Log.d(TAG, "initMeshGroupNameInfo homeId:" + homeId + ", groupNameList:" + groupNameList);

       // An empty list or an empty homeId leaves the group name state unchanged.
       if (groupNameList.size() <= 0 || homeId.equals("")) {
            return;
        }

        List<GroupNameManagement.GroupNameInfo> groups = new ArrayList<>();
        for (int i = 0; i < groupNameList.size(); i++) {
            GroupNameManagement.GroupNameInfo group = new GroupNameManagement.GroupNameInfo();
            group.groupId = groupNameList.getMap(i).getInt("groupId");
            group.name = groupNameList.getMap(i).getString("name");
            group.version = groupNameList.getMap(i).getInt("version");
            groups.add(group);
        }
        String homeIdHex = com.ralrirex.connectedmesh.lib.util.Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(homeId)));
        GroupNameManagement.getInstance().initMeshGroupNameInfo(homeIdHex, groups);
    }

    /**
     * sensorPropId becomes a byte and sensitivity a short.
     */
    @ReactMethod
    public void sensorSettingSensitivitySetGroup(int groupId, int sensorPropId, int sensitivity, int ack){
        Log.d(TAG, "sensorSettingSensitivitySetGroup groupId:" + groupId+", sensorProperty:" + sensorPropId+ ", sensitivity:" + sensitivity+ ", ackType:" + ack);

        MeshService.getInstance().sensorSettingSensitivitySetGroup(groupId, (byte)sensorPropId, (short)sensitivity, (byte)ack);
    }

    /**
     * Only 1 turns the sensor on; any other onoff value is sent as false.
     */
    @ReactMethod
    public void sensorSettingOnoffSet(ReadableArray dstAddr, int unitIndex, int sensorPropId, int onoff, int ack){
        Log.d(TAG, "sensorSettingOnoffSet: " + dstAddr + ", unitIndex:"+unitIndex+ ", " + "sensorProperty:" + sensorPropId + ", onoff:" + onoff + ", ackType:"+ack);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().sensorSettingOnoffSet(mDstAddr, unitIndex, (byte)sensorPropId, 1 == onoff, (byte)ack);
    }

    /**
     * Group form of the sensor on/off, with the same 1-means-true rule.
     */
    @ReactMethod
    public void sensorSettingOnoffSetGroup(int groupId, int sensorPropId, int onoff, int ack){
        Log.d(TAG, "sensorSettingOnoffSetGroup groupId:" + groupId + ", sensorProperty:" + sensorPropId + ", onoff:" + onoff + ", ackType:" + ack);

        MeshService.getInstance().sensorSettingOnoffSetGroup(groupId, (byte)sensorPropId, 1 == onoff, (byte)ack);
    }

    /**
     * String-addressed scene toggle; the target value is narrowed to short.
     */
    @ReactMethod
    public void setDeviceSceneToggle(String dstAddr, int unitIndex, int targetValue) {
        Log.d(TAG, "setDeviceSceneToggle publicAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", sceneToggle:" + targetValue);

        MeshService.getInstance().setDeviceSceneToggle(dstAddr, unitIndex, (short)targetValue);
    }

    /**
     * Scene toggle on the addressed devices; sceneId and ack are narrowed to byte.
     */
    @ReactMethod
    public void sceneToggle(ReadableArray dstAddr, int unitIndex, int sceneId, int transitionTime, int delay, int ack) {
        Log.d(TAG, "sceneToggle targetAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", sceneId:" + sceneId+ ", transitionTime:" + transitionTime+ ", delay:" + delay+ ", ackType:" + ack);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().sceneToggle(mDstAddr, unitIndex, (byte)sceneId, transitionTime, delay, (byte)ack);
    }

    /**
     * Group scene toggle with the same narrowing.
     */
    @ReactMethod
    public void sceneToggleGroup(int groupId, int sceneId, int transitionTime, int delay, int ack) {
        Log.d(TAG, "sceneToggleGroup groupId:" + groupId + ", sceneId:" + sceneId + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ack);

        MeshService.getInstance().sceneToggleGroup(groupId, (byte)sceneId, transitionTime, delay, (byte)ack);
    }

    /**
     * Blocking synchronous call returning the library's stored toggle value as a decimal string.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceSceneToggle(String publicAddr, int unitIndex) {
        int ret = MeshService.getInstance().getDeviceSceneToggle(publicAddr, unitIndex);
        Log.d(TAG, "getDeviceSceneToggle publicAddr:" + publicAddr + ", unitIndex:" + unitIndex + ", result:"+ret);
        return String.valueOf(ret);
    }

    /**
     * time is passed as an int number of seconds.
     */
    @ReactMethod
    public void lowPowerGoSleep(ReadableArray dstAddr, int time) {
        Log.d(TAG, "lowPowerGoSleep targetAddr:" + dstAddr + ", seconds:" + time);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().lowPowerGoSleep(mDstAddr, time);
    }

    /**
     * ruleFilter is optional and becomes null when empty; delayTime is narrowed to short.
     */
    @ReactMethod
    public void sceneAddWithParameter(ReadableArray dstAddr, int unitIndex, int sceneId, int schedType, ReadableArray ruleFilter, int transitionTime, int delayTime, int ackType) {
        Log.d(TAG, "sceneAddWithParameter targetAddr:" + dstAddr + ", sceneId:" + sceneId  + ", func:" + schedType+ ", para:" + ruleFilter+ ", transitionTime:" + transitionTime+ ", delay:" + delayTime+ ", ackType:" + ackType);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }

        byte[] mRuleFilter = null;
        if (ruleFilter != null && ruleFilter.size() > 0) {
            mRuleFilter = new byte[ruleFilter.size()];
            for (int i = 0; i < ruleFilter.size(); i++) {
                mRuleFilter[i] = (byte) (ruleFilter.getInt(i) & 0xff);
            }
        }

        MeshService.getInstance().sceneAddWithParameter(mDstAddr, unitIndex, (byte)sceneId, schedType, mRuleFilter, transitionTime, (short)delayTime, (byte)ackType);
    }

    /**
     * Group form of sceneAddWithParameter with the same optional filter handling.
     */
    @ReactMethod
    public void sceneAddWithParameterGroup(int dstAddr, int sceneId, int schedType, ReadableArray ruleFilter, int transitionTime, int delayTime, int ackType) {
        Log.d(TAG, "sceneAddWithParameterGroup groupId:" + dstAddr  + ", sceneId:" + sceneId  + ", func:" + schedType+ ", para:" + ruleFilter+ ", transitionTime:" + transitionTime+ ", delay:" + delayTime+ ", ackType:" + ackType);

        byte[] mRuleFilter = null;
        if (ruleFilter != null && ruleFilter.size() > 0) {
            mRuleFilter = new byte[ruleFilter.size()];
            for (int i = 0; i < ruleFilter.size(); i++) {
                mRuleFilter[i] = (byte) (ruleFilter.getInt(i) & 0xff);
            }
        }

        MeshService.getInstance().sceneAddWithParameterGroup(dstAddr, (byte)sceneId, schedType, mRuleFilter, transitionTime, (short)delayTime, (byte)ackType);
    }

    /**
     * Needs at least six address entries; a seventh byte is appended and set to 0x01.
     */
    @ReactMethod
    public void resetDevice(ReadableArray targetAddr) {
        Log.d(TAG, "resetDevice targetAddr:" + targetAddr);

        if (targetAddr == null || targetAddr.size() < 6) {
            return;
        }

        // The buffer is always seven bytes: six entries fill bytes 0 to 5, and any seventh entry
        // is then replaced by 0x01.
        byte[] mtargetAddr = new byte[7];
        for (int i = 0; i < targetAddr.size(); i++) {
            mtargetAddr[i] = (byte) (targetAddr.getInt(i) & 0xff);
        }
        mtargetAddr[6] = 0x01;

        MeshService.getInstance().resetDevice(mtargetAddr);
    }

    /**
     * Writes the four bytes into the library's own_vAddr array in place, so every later reader
     * sees the new address at once.
     */
    @ReactMethod
    public void setPhoneVAddr(ReadableArray phoneVAddr) {
        Log.d(TAG, "setPhoneVAddr: " + phoneVAddr);

        // Any length other than exactly four is ignored.
        if (phoneVAddr == null || phoneVAddr.size() != 4) {
            return;
        }

        byte[] ownVAddr = MeshService.getInstance().own_vAddr;
        for (int i = 0; i < phoneVAddr.size(); i++) {
            ownVAddr[i] = (byte) (phoneVAddr.getInt(i) & 0xff);
        }

    }

    /**
     * Stops advertising through MeshCommon rather than MeshService.
     */
    @ReactMethod
    public void stopAdvertise() {
        Log.d(TAG, "stopAdvertise");

        MeshCommon.getInstance().stopAdvertise();
    }

    /**
     * Direct pass-through of the discoverable scan flag, without the exit/join handling that
     * scanDevice adds.
     */
    @ReactMethod
    public void API_scan_discoverable_dev(boolean enable) {
        Log.d(TAG, "API_scan_discoverable_dev: " + enable);

        MeshService.getInstance().API_scan_discoverable_dev(enable);
    }

    /**
     * Scans for nearby devices with an RSSI threshold passed as an int.
     */
    @ReactMethod
    public void API_scan_nearby_dev(boolean enable, int rssi) {
        Log.d(TAG, "API_scan_nearby_dev enable:" + enable + ", rssi:" + rssi);

        MeshService.getInstance().API_scan_nearby_dev(enable, rssi);
    }

    /**
     * Only 1 is saved as true; any other value is saved as false.
     */
    @ReactMethod
    public void saveJoinMethod(int join_method) {
        Log.d(TAG, "saveJoinMethod: " + join_method);

        MeshJoinMethod.getInstance().save_result(1 == join_method);
    }

    /**
     * Scene recall through the library's auto variant; sceneId and ack are narrowed to byte.
     */
    @ReactMethod
    public void sceneRecallAuto(ReadableArray dstAddr, int unitIndex, int sceneId, int transitionTime, int delay, int ack) {
        Log.d(TAG, "sceneRecallAuto targetAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", sceneId:" + sceneId  + ", transitionTime:" + transitionTime+ ", delay:" + delay + ", ackType:" + ack);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().sceneRecallAuto(mDstAddr, unitIndex, (byte)sceneId, transitionTime, delay, (byte)ack);
    }

    /**
     * Group form of sceneRecallAuto.
     */
    @ReactMethod
    public void sceneRecallAutoGroup(int groupId, int sceneId, int transitionTime, int delay, int ack) {
        Log.d(TAG, "sceneRecallAutoGroup groupId:" + groupId  + ", sceneId:" + sceneId+ ", transitionTime:" + transitionTime+ ", delay:" + delay+ ", ackType:" + ack);

        MeshService.getInstance().sceneRecallAutoGroup(groupId, (byte)sceneId, transitionTime, delay, (byte)ack);
    }

    /**
     * tid keeps only its low 8 bits in the byte cast.
     */
    @ReactMethod
    public void API_register_mesh_data_channel(int tid) {
        Log.d(TAG, "API_register_mesh_data_channel: " + tid);

        MeshService.getInstance().API_register_mesh_data_channel((byte)tid);
    }

    @ReactMethod
    public void goToMarket(String pckName,String platform) {
        Log.d(TAG, "goToMarket: " + pckName+" "+platform);

        if(platform.equals("android-googlePlay")){
            Activity activity = getCurrentActivity();
            // In this branch pckName is parsed as a complete URI and restricted to the store
            // package set just below; if no activity handles it the exception is printed and
            // swallowed.
            Uri uri = Uri.parse(pckName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                intent.setPackage("com.android.vending");
                activity.startActivity(intent);
            }catch (ActivityNotFoundException anfe){
                anfe.printStackTrace();
            }
        }else if(platform.equals("android-huawei")){
            Uri uri = Uri.parse("market://details?id=" + pckName);
            Activity activity = getCurrentActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The intent is started only when the store app is installed; otherwise nothing
            // happens and no event is sent.
            if (isAvilible("com.huawei.appmarket")) {
                intent.setPackage("com.huawei.appmarket");
                activity.startActivity(intent);
            }
        }else if(platform.equals("android-xiaomi")){
            Uri uri = Uri.parse("market://details?id=" + pckName);
            Activity activity = getCurrentActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (isAvilible("com.xiaomi.market")) {
                intent.setPackage("com.xiaomi.market");
                activity.startActivity(intent);
            }
        }else{
            // The fallback compares the installed versionName against the update source using
            // appName and isGetVerFlag.
            oldVerName=getAppVersionName(MainApplication.getContext());
            mAppUpdate = new AppUpdate(getCurrentActivity(),appName,isGetVerFlag,oldVerName,pckName);
            mAppUpdate.checkAppVer();
        }
    }

    /**
     * Blocking call that lists all installed packages and checks whether the name is among them;
     * the result is a boolean, not "1"/"0".
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean isAvilible(String pckName) {
        PackageManager pm = MainApplication.getContext().getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                pName.add(packageName);
            }
        }
        return pName.contains(pckName);
    }

    /**
     * Every numeric argument, including unitIndex, is narrowed to byte, so an hour of 25 is sent
     * as 25 and a value of 256 as 0.
     */
    @ReactMethod
    public void scheduleSet(ReadableArray dstAddr, int unitIndex, int scheduleIndex, int onoff, int repeatType, int dayOfWeek, int hour, int minute, int controlTargetType, ReadableArray controlTarget, int action, int actionPara, int actionTransitionTime, int ack) {

        Log.d(TAG, "scheduleSet targetAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", scheduleIndex:" + scheduleIndex + ", onoff:" + onoff + ", repeatType:" + repeatType + ", dayOfWeek:" + dayOfWeek + ", hour:" + hour + ", minute:" + minute + ", controlTargetType:" + controlTargetType + ", controlTarget:" + controlTarget + ", action:" + action + ", actionPara:" + actionPara + ", actionTransitionTime:" + actionTransitionTime + ", ackType:" + ack);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }

        // controlTarget is converted without a null or empty check.
        byte[] mControlTarget = new byte[controlTarget.size()];
        for (int i = 0; i < controlTarget.size(); i++) {
            mControlTarget[i] = (byte) (controlTarget.getInt(i) & 0xff);
        }

        MeshService.getInstance().scheduleSet(mDstAddr, (byte)unitIndex, (byte)scheduleIndex, (byte)onoff, (byte)repeatType, (byte)dayOfWeek, (byte)hour, (byte)minute, (byte)controlTargetType, mControlTarget, (byte)action, (byte)actionPara, (byte)actionTransitionTime, (byte)ack);

    }

    /**
     * Group form of scheduleSet with the same byte narrowing.
     */
    @ReactMethod
    public void scheduleSetGroup(int groupId, int scheduleIndex, int onoff, int repeatType, int dayOfWeek, int hour, int minute, int controlTargetType, ReadableArray controlTarget, int action, int actionPara, int actionTransitionTime, int ack) {

        Log.d(TAG, "scheduleSet groupId:" + groupId + ", scheduleIndex:" + scheduleIndex + ", onoff:" + onoff + ", repeatType:" + repeatType + ", dayOfWeek:" + dayOfWeek + ", hour:" + hour + ", minute:" + minute + ", controlTargetType:" + controlTargetType + ", controlTarget:" + controlTarget + ", action:" + action + ", actionPara:" + actionPara + ", actionTransitionTime:" + actionTransitionTime + ", ackType:" + ack);

        byte[] mControlTarget = new byte[controlTarget.size()];
        for (int i = 0; i < controlTarget.size(); i++) {
            mControlTarget[i] = (byte) (controlTarget.getInt(i) & 0xff);
        }

        MeshService.getInstance().scheduleSetGroup(groupId, (byte)scheduleIndex, (byte)onoff, (byte)repeatType, (byte)dayOfWeek, (byte)hour, (byte)minute, (byte)controlTargetType, mControlTarget, (byte)action, (byte)actionPara, (byte)actionTransitionTime, (byte)ack);

    }

    /**
     * Deletes one schedule entry; unitIndex and scheduleIndex become bytes.
     */
    @ReactMethod
    public void scheduleDel(ReadableArray dstAddr, int unitIndex, int scheduleIndex, int ack) {
        Log.d(TAG, "scheduleDel targetAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", index:" + scheduleIndex + ", ackType:" + ack);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().scheduleDel(mDstAddr, (byte)unitIndex, (byte)scheduleIndex, (byte)ack);
    }

    /**
     * Group form of the schedule delete.
     */
    @ReactMethod
    public void scheduleDelGroup(int groupId, int scheduleIndex, int ack) {
        Log.d(TAG, "scheduleDel groupId:" + groupId + ", index:" + scheduleIndex + ", ackType:" + ack);

        MeshService.getInstance().scheduleDelGroup(groupId, (byte)scheduleIndex, (byte)ack);
    }

    /**
     * Queries the schedules of one unit; unitIndex stays an int here, unlike scheduleSet.
     */
    @ReactMethod
    public void scheduleGet(ReadableArray dstAddr, int unitIndex) {
        Log.d(TAG, "scheduleGet targetAddr:" + dstAddr + ", unitIndex:" + unitIndex);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().scheduleGet(mDstAddr, unitIndex);
    }

    /**
     * Queries the schedules of a group.
     */
    @ReactMethod
    public void scheduleGetGroup(int groupId) {
        Log.d(TAG, "scheduleGet groupId:" + groupId);

        MeshService.getInstance().scheduleGetGroup(groupId);
    }

    /**
     * Enables or disables one schedule entry; enable is narrowed to byte.
     */
    @ReactMethod
    public void scheduleOnoff(ReadableArray dstAddr, int unitIndex, int scheduleIndex, int enable,int ack) {
        Log.d(TAG, "scheduleOnoff targetAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", scheduleIndex:" + scheduleIndex + ", onoff:" + enable + ", ackType:" + ack);

        if(dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }

        MeshService.getInstance().scheduleOnoff(mDstAddr, unitIndex, (byte)scheduleIndex, (byte)enable, (byte)ack);
    }

    /**
     * Group form of the schedule enable.
     */
    @ReactMethod
    public void scheduleOnoffGroup(int groupId, int scheduleIndex, int enable, int ack) {
        Log.d(TAG, "scheduleOnoff groupId:" + groupId + ", scheduleIndex:" + scheduleIndex + ", onoff:" + enable + ", ackType:" + ack);

        MeshService.getInstance().scheduleOnoffGroup(groupId, (byte)scheduleIndex, (byte)enable, (byte)ack);
    }

    /**
     * Passes both flags unchanged to the library's share-home-id scan.
     */
    @ReactMethod
    public void scanShareHomeIdResult(boolean enable, boolean isRemoteSend) {
        Log.d(TAG, "scanShareHomeIdResult enable:" + enable+ ", isRemoteSend:"+ isRemoteSend);
        MeshService.getInstance().scanShareHomeIdResult(enable, isRemoteSend);
    }

    /**
     * Switches the library's data transmit path using the flag as given.
     */
    @ReactMethod
    public void setDataTransmitByBLE(boolean isRemoteSend) {
        Log.d(TAG, "setDataTransmitByBLE enable:" + isRemoteSend);
        MeshService.getInstance().setDataTransmitByBLE(isRemoteSend);
    }

    /**
     * Passes data received at the app layer into the library; an empty or missing array is passed
     * as null.
     */
    @ReactMethod
    public void appLayerRecvData(ReadableArray appData) {
        byte[] mData = null;
        if (appData != null && appData.size() > 0) {
            mData = new byte[appData.size()];
            for (int i = 0; i < appData.size(); i++) {
                mData[i] = (byte) (appData.getInt(i) & 0xff);
            }
        }
        Log.d(TAG, "appLayerRecvData data:" + com.ralrirex.connectedmesh.lib.util.Util.byte2HexStr_haspace(mData));
        MeshService.getInstance().appLayerRecvData(mData);
    }

    /**
     * Writes a static field on MeshService, so the value holds for every later library call.
     */
    @ReactMethod
    public void setDeviceNum(int deviceNum) {
        Log.d(TAG, "setDeviceNum: " + deviceNum);
        MeshService.device_num = deviceNum;
    }

    /**
     * Toggles the library's static local logging flag.
     */
    @ReactMethod
    public void logLocal(boolean isLog) {
        Log.d(TAG, "logLocal: " + isLog);
        PlLog.logLocal = isLog;
    }

    /**
     * Pings the addressed devices with resType narrowed to byte.
     */
    @ReactMethod
    public void pingAll(ReadableArray datas, int resType) {
        Log.d(TAG, "pingAll:" + datas + " type:" + resType);
        if (datas != null && datas.size() >= 1) {
            byte[] bytes = new byte[datas.size()];
            for (int i = 0; i < datas.size(); i++) {
                bytes[i] = (byte) (datas.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ping(bytes, (byte) resType);
        }
    }

    /**
     * rssi is narrowed to byte: -70 stays -70.
     */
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

    /**
     * Requests the RSSI of the addressed devices; the reply arrives asynchronously.
     */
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

    /**
     * Sets a static MeshService flag that applies to every later command.
     */
    @ReactMethod
    public void useSyncCmd(boolean isSync) {
        Log.d(TAG, "useSyncCmd:" + isSync);
        MeshService.useSyncCmd = isSync;
    }

    /**
     * rssi is negated before the byte cast, so a limit of 70 goes out as -70; interval is also
     * narrowed to byte.
     */
    @ReactMethod
    public void apiTagFind(ReadableArray data, int interval, int rssi) {
        Log.d(TAG, "apiTagFind:" + data + " duration:" + interval + " rssiLimit:" + rssi);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().apiTagFind(bytes, (byte) interval, (byte) -rssi);
        }
    }

    /**
     * duration is sent as a short in the position the log labels sensitivity; pid becomes a byte.
     */
    @ReactMethod
    public void sensorSettingSet(ReadableArray data, int unitIndex, int pid, boolean isOpen, int duration, int resType) {
        Log.d(TAG, "sensorSettingSet:" + data + " unitIndex:" + unitIndex + " sensorProperty:" + pid + " onoff:" + isOpen + " sensitivity：" + duration + " ackType：" + resType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().sensorSettingSet(bytes, unitIndex, (byte) pid, isOpen, (short) duration, (byte) resType);
        }
    }

    /**
     * Group form of sensorSettingSet with the same narrowing.
     */
    @ReactMethod
    public void sensorSettingSetGroup(int groupId, int pid, boolean isOpen, int duration, int ackType) {
        Log.d(TAG, "sensorSettingSetGroup:" + groupId + " sensorProperty:" + pid + " onoff:" + isOpen + " sensitivity：" + duration + " ackType：" + ackType);
        MeshService.getInstance().sensorSettingSetGroup(groupId, (byte) pid, isOpen, (short) duration, (byte) ackType);
    }

    /**
     * Always sends to MeshService.broadcast_addr; interval becomes a short, duration and rssiLimit
     * bytes.
     */
    @ReactMethod
    public void apiTagSyncSet(ReadableArray data, int option, int interval, int duration, int rssiLimit) {
        Log.d(TAG, "apiTagSyncSet:" + data + " gaid:" + option + " reportInterval:" + interval + " delay：" + duration + " rssiLimit：" + rssiLimit);
        MeshService.getInstance().apiTagSyncSet(MeshService.broadcast_addr, option, (short) interval, (byte) duration, (byte) rssiLimit);

    }

    @ReactMethod
    public void openBluetooth() {
        Log.d(TAG, "openBluetooth:");
        //弹框询问是否开启蓝牙
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); //打开蓝牙请求框，返回结果在 onActivityResult
            this.getCurrentActivity().startActivityForResult(intent, BT_ENABLE_REQUEST_CODE); //打开结果权限请求码
        }
    }

    /**
     * Requests the advanced scene data of the addressed devices.
     */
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

    /**
     * The data bytes are optional and become null when empty; the address must be non-empty.
     */
    @ReactMethod
    public void advancedSceneControl(ReadableArray address, ReadableArray data) {
        Log.d(TAG, "advancedSceneControl:" + address);
        if (address != null && address.size() >= 1) {
            byte[] destAddr = new byte[address.size()];
            for (int i = 0; i < address.size(); i++) {
                destAddr[i] = (byte) (address.getInt(i) & 0xFF);
            }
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

    /**
     * opcode is narrowed to short, so 70000 is sent as 4464; data is optional.
     */
    @ReactMethod
    public void discoverableControl(ReadableArray address, int opcode, ReadableArray data) {
        Log.d(TAG, "discoverableControl:" + address + ", opcode:" + opcode + ", data:" + data);
        if (address != null && address.size() >= 1) {
            byte[] destAddr = new byte[address.size()];
            for (int i = 0; i < address.size(); i++) {
                destAddr[i] = (byte) (address.getInt(i) & 0xFF);
            }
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

    /**
     * Queries the time of one unit.
     */
    @ReactMethod
    public void timeGet(ReadableArray data, int unitIndex) {
        Log.d(TAG, "timeGet:" + data + ", unitIndex:" + unitIndex);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().timeGet(bytes, unitIndex);
        }
    }

    /**
     * Sends a combined control payload with no address argument; null input reaches the library as
     * null.
     */
    @ReactMethod
    public void multiControl(ReadableArray data) {
        Log.d(TAG, "multiControl: " + data);
        byte[] bytes = null;
        if (data != null && data.size() > 0) {
            bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
        }
        MeshService.getInstance().multiControl(bytes);
    }

    /**
     * Requests the cached battery data for the addressed devices.
     */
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

    /**
     * level is narrowed to short before the temperature toggle is sent.
     */
    @ReactMethod
    public void ctlTemperatureToggle(ReadableArray data, int unitIndex, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureToggle: " + data + ", unitIndex:" + unitIndex + ", level:" + level + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlTemperatureToggle(bytes, unitIndex, (short) level, (byte) ackType);
        }
    }

    /**
     * Kelvin variant of the temperature toggle with the same arguments.
     */
    @ReactMethod
    public void ctlKelvinTemperatureToggle(ReadableArray data, int unitIndex, int level, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureToggle: " + data + ", unitIndex:" + unitIndex + ", level:" + level + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlKelvinTemperatureToggle(bytes, unitIndex, (short) level, (byte) ackType);
        }
    }

    /**
     * Group form of the temperature toggle.
     */
    @ReactMethod
    public void ctlTemperatureToggleGroup(int groupId, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureToggleGroup groupId:" + groupId + ", level:" + level + ", ackType:" + ackType);
        MeshService.getInstance().ctlTemperatureToggleGroup(groupId, (short) level, (byte) ackType);
    }

    /**
     * Group form of the Kelvin temperature toggle.
     */
    @ReactMethod
    public void ctlKelvinTemperatureToggleGroup(int groupId, int level, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureToggleGroup groupId:" + groupId + ", level:" + level + ", ackType:" + ackType);
        MeshService.getInstance().ctlKelvinTemperatureToggleGroup(groupId, (short) level, (byte) ackType);
    }

    /**
     * Toggles several groups at once; each group id keeps its low 8 bits, and the list must not be
     * null.
     */
    @ReactMethod
    public void ctlTemperatureToggleGroups(ReadableArray data, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureToggleGroups groups:" + data + ", level:" + level + ", ackType:" + ackType);
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            groups.add(data.getInt(i) & 0xFF);
        }
        MeshService.getInstance().ctlTemperatureToggleGroups(groups, (short) level, (byte) ackType);
    }

    /**
     * level is passed as an int delta, unlike the toggle methods, which narrow it to short.
     */
    @ReactMethod
    public void ctlTemperatureDeltaSet(ReadableArray data, int unitIndex, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureDeltaSet: " + data + ", unitIndex:" + unitIndex + ", level:" + level + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlTemperatureDeltaSet(bytes, unitIndex, level, (byte) ackType);
        }
    }

    /**
     * Kelvin variant of the temperature delta set.
     */
    @ReactMethod
    public void ctlKelvinTemperatureDeltaSet(ReadableArray data, int unitIndex, int level, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureDeltaSet: " + data + ", unitIndex:" + unitIndex + ", level:" + level + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlKelvinTemperatureDeltaSet(bytes, unitIndex, level, (byte) ackType);
        }
    }

    /**
     * Group form of the temperature delta set.
     */
    @ReactMethod
    public void ctlTemperatureDeltaSetGroup(int groupId, int level, int ackType) {
        Log.d(TAG, "ctlTemperatureDeltaSetGroup: " + groupId + ", level:" + level + ", ackType:" + ackType);
        MeshService.getInstance().ctlTemperatureDeltaSetGroup(groupId, level, (byte) ackType);
    }

    /**
     * Group form of the Kelvin temperature delta set.
     */
    @ReactMethod
    public void ctlKelvinTemperatureDeltaSetGroup(int groupId, int level, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureDeltaSetGroup: " + groupId + ", level:" + level + ", ackType:" + ackType);
        MeshService.getInstance().ctlKelvinTemperatureDeltaSetGroup(groupId, level, (byte) ackType);
    }

    /**
     * Absolute temperature set; level, transTime and delay all stay ints.
     */
    @ReactMethod
    public void ctlTemperatureSet(ReadableArray data, int unitIndex, int level, int transTime, int delay, int ackType) {
        Log.d(TAG, "ctlTemperatureSet: " + data + ", unitIndex:" + unitIndex + ", temperature:" + level + ", transitionTime:" + transTime + ", delay:" + delay + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlTemperatureSet(bytes, unitIndex, level, transTime, delay, (byte) ackType);
        }
    }

    /**
     * Kelvin variant of the absolute temperature set.
     */
    @ReactMethod
    public void ctlKelvinTemperatureSet(ReadableArray data, int unitIndex, int level, int transTime, int delay, int ackType) {
        Log.d(TAG, "ctlKelvinTemperatureSet: " + data + ", unitIndex:" + unitIndex + ", temperature:" + level + ", transitionTime:" + transTime + ", delay:" + delay + ", ackType:" + ackType);
        if (data != null && data.size() >= 1) {
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                bytes[i] = (byte) (data.getInt(i) & 0xFF);
            }
            MeshService.getInstance().ctlKelvinTemperatureSet(bytes, unitIndex, level, transTime, delay, (byte) ackType);
        }
    }

    /**
     * Group form of the absolute temperature set.
     */
    @ReactMethod
    public void ctlTemperatureSetGroup(int groupId, int level, int transTime, int delay, int ackType) {
        Log.d(TAG, "ctlTemperatureSetGroup: " + groupId + ", temperature:" + level + ", transitionTime:" + transTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlTemperatureSetGroup(groupId, level, transTime, delay, (byte) ackType);
    }

    /**
     * Group form of the Kelvin temperature set; its log line uses the non-Kelvin name.
     */
    @ReactMethod
    public void ctlKelvinTemperatureSetGroup(int groupId, int level, int transTime, int delay, int ackType) {
        Log.d(TAG, "ctlTemperatureSetGroup: " + groupId + ", temperature:" + level + ", transitionTime:" + transTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlKelvinTemperatureSetGroup(groupId, level, transTime, delay, (byte) ackType);
    }

    /**
     * The same boolean both records tag mode in MainActivity and starts or stops the BLE scan.
     */
    @ReactMethod
    public void scanMTag(boolean isMTag) {
        Log.d(TAG, "scanMTag: "+isMTag);
        MainActivity.isMTag = isMTag;
        PlBleService.getInstance().scanDevices(isMTag);
    }

    /**
     * Connects with a single write characteristic and empty notify and read lists.
     */
    @ReactMethod
    public void connectMTag(String mac) {
        Log.d(TAG, "connectMTag: " + mac);
        ArrayList<UUID> writeUuids = new ArrayList<UUID>();
        ArrayList<UUID> notifyUuids = new ArrayList<UUID>();
        ArrayList<UUID> readUuids = new ArrayList<UUID>();

        // 要连接的得writeCharacteristic
        writeUuids.add(MTAG_UUID_WRITE);

        BluetoothDevice dev = PlBleService.getInstance().getDevice(mac);
        // connect
        PlBleService.getInstance().connect(dev, BLE_MTU_SIZE, writeUuids, notifyUuids, readUuids);
    }

    /**
     * Stores the name under both the address bytes and the MAC string; an empty address does
     * nothing.
     */
    @ReactMethod
    public void storeDeviceName(ReadableArray addr, String mac, String deviceName) {
        Log.d(TAG, "storeDeviceName: " + addr + ", mac:" + mac + ", name:" + deviceName);
        if (addr != null && addr.size() >= 1) {
            byte[] addrBuff = new byte[addr.size()];
            for (int i = 0; i < addr.size(); i++) {
                addrBuff[i] = (byte) (addr.getInt(i) & 0xFF);
            }
            // The name is converted with Util.toUtf8 before storage. The address bytes follow the same
            // low-8-bit rule as the command arrays.
            Storage.getInstance().storeDeviceName(addrBuff, mac, Util.toUtf8(deviceName));
        }
    }

    /**
     * unitIndex is narrowed to byte and the name converted to UTF-8 before storage.
     */
    @ReactMethod
    public void storeUnitName(ReadableArray addr, String mac, int unitIndex, String name) {
        Log.d(TAG, "storeUnitName: " + addr + ", mac:" + mac + ", unit:" + unitIndex + ", name:" + name);
        if (addr != null && addr.size() >= 1) {
            byte[] addrBuff = new byte[addr.size()];
            for (int i = 0; i < addr.size(); i++) {
                addrBuff[i] = (byte) (addr.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeUnitName(addrBuff, mac, (byte) unitIndex, Util.toUtf8(name));
        }
    }

    /**
     * Each group id keeps its low 8 bits; the groups array must not be null.
     */
    @ReactMethod
    public void storeSwitchGroup(ReadableArray addr, String mac, ReadableArray groups) {
        Log.d(TAG, "storeSwitchGroup: " + addr + ", mac:" + mac + ", groups:" + groups);
        if (addr != null && addr.size() >= 1) {
            byte[] addrBuff = new byte[addr.size()];
            for (int i = 0; i < addr.size(); i++) {
                addrBuff[i] = (byte) (addr.getInt(i) & 0xFF);
            }
            byte[] groupsBys = new byte[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                groupsBys[i] = (byte) (groups.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeSwitchGroup(addrBuff, mac, groupsBys);
        }
    }

    /**
     * The button index goes through as an int, unlike storeUnitName's byte unit index.
     */
    @ReactMethod
    public void storeSwitchBtnName(ReadableArray addr, String mac, int idx, String name) {
        Log.d(TAG, "storeSwitchBtnName: " + addr + ", mac:" + mac + ", index:" + idx + ", name:" + name);
        if (addr != null && addr.size() >= 1) {
            byte[] addrBuff = new byte[addr.size()];
            for (int i = 0; i < addr.size(); i++) {
                addrBuff[i] = (byte) (addr.getInt(i) & 0xFF);
            }
            Storage.getInstance().storeSwitchBtnName(addrBuff, mac, idx, Util.toUtf8(name));
        }
    }

    @ReactMethod
    public void setGroupName(int type, int groupId, String name) {
        Log.d(TAG, "setGroupName type:" + type + ", groupId:" + groupId + ", name:" + name);
        // Both type and groupId are narrowed to a byte, so values above 255 wrap.
        Storage.getInstance().setGroupName((byte) type, (byte) groupId, Util.toUtf8(name));
    }

    /**
     * type and sceneId are narrowed to byte, so scene 256 is stored as 0.
     */
    @ReactMethod
    public void setSceneName(int type, int sceneId, String name) {
        Log.d(TAG, "setSceneName type:" + type + ", scene:" + sceneId + ", name:" + name);
        Storage.getInstance().setSceneName((byte) type, (byte) sceneId, Util.toUtf8(name));
    }

    /**
     * type, the two version numbers and groupId become bytes; appId, cid and pid become shorts.
     */
    @ReactMethod
    public void setLowpowerDevice(int type, String mac, int appId, int versionMajor, int versionMinor, int cid, int pid, int groupId, String name) {
        Log.d(TAG, "setLowpowerDevice type:" + type + ", mac:" + mac + ", appid:" + appId + ", cid:, pid:" + pid + ", versionMajor:" + versionMajor + ", versionMinor:" + versionMinor + ", groupId:" + groupId + ", name:" + name);
        Storage.getInstance().setLowpowerDevice((byte) type, mac, (short) appId, (byte) versionMajor, (byte) versionMinor, (short) cid, (short) pid, (byte) groupId, Util.toUtf8(name));
    }

    /**
     * theme_minor is narrowed to short, the other two values to byte.
     */
    @ReactMethod
    public void setTheme(int theme_major, int theme_minor, int net_only) {
        Log.d(TAG, "setTheme type:" + theme_major + ", themeId:" + theme_minor + ", meshType:" + net_only);
        Storage.getInstance().setTheme((byte) theme_major, (short) theme_minor, (byte) net_only);
    }

    /**
     * Starts the storage ping check through its singleton.
     */
    @ReactMethod
    public void storagePingCheck() {
        Log.d(TAG, "storagePingCheck");
        StoragePingCheck.getInstance().start();
    }

    /**
     * The storage path is the app's external documents directory with a separator appended,
     * combined with the given id.
     */
    @ReactMethod
    public void storageEnable(String bid, boolean enabled) {
        Log.d(TAG, "storageEnable netId:" + bid + ", enable:" + enabled);
        String path = MainApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;
        Log.d(TAG, "path: "+path);
        Storage.getInstance().setEnable(enabled, bid, path);
    }

    /**
     * Returns "1" or "0" from StorageHandler's check for this id.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String storageExist(String bid) {
        return StorageHandler.getInstance().storageExist(MainApplication.getContext(), bid) ? "1" : "0";
    }

    /**
     * Returns the stored theme as a decimal string.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getTheme() {
        return String.valueOf(Storage.getInstance().getTheme());
    }

    /**
     * Returns the stored mesh type as a decimal string.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getMeshType() {
        return String.valueOf(Storage.getInstance().getMeshType());
    }

    /**
     * Sends the stored device names as JSON, skipped when the hash matches the last snapshot sent
     * by any method.
     */
    @ReactMethod
    public void allStoreDeviceNames() {
        Map<?, ?> deviceList;

        deviceList = StorageHandler.getInstance().getDeviceStorageNames();
        // 比对md5，未变化则不发送
        String json = new Gson().toJson(deviceList);
        // Prefixing the event name keeps this hash apart from the other snapshots even for
        // identical JSON.
        String md5Str = strToMD5("allStoreDeviceNames" + json);
        if (md5Str.equals(md5)){
            Log.d(TAG, "allStoreDeviceNames, md5: "+md5 +" is same.");
            return;
        }
        Log.d(TAG, "allStoreDeviceNames, md5: "+md5+" -> "+md5Str);
        md5 = md5Str;
        sendEventStr("allStoreDeviceNames", json);

    }

    //sends the stored group names to RN, skipped when unchanged since the last send.
    @ReactMethod
    public void allStoreGroupNames(){
        // Follows the same hash-and-skip pattern as allStoreDeviceNames, with its own event-name
        // prefix.
        Map groupNames = StorageHandler.getInstance().getGroupStorageNames();
        String data = new Gson().toJson(groupNames);

        String newmd5 = strToMD5("allStoreGroupNames" + data);
        if(newmd5.equals(md5)){
            Log.d(TAG, "allStoreGroupNames, md5: "+md5+" is same.");
            return;
        }

        Log.d(TAG, "allStoreGroupNames, md5: "+md5+" -> "+newmd5);
        md5 = newmd5;

        sendEventStr("allStoreGroupNames", data);

    }

    @ReactMethod
    public void allStoreSceneNames(){
        Map sceneNames = StorageHandler.getInstance().getSceneStorageNames();
        String data = new Gson().toJson(sceneNames);
        // This compares against the same static md5 that allStoreGroupNames writes. Each send of
        // either list replaces the hash the other method compares against, so alternating calls
        // always send. The event name is hashed with the JSON, so a scene map whose JSON equals
        // the last group JSON is still sent.
        String newmd5 = strToMD5("allStoreSceneNames" + data);
        if(newmd5.equals(md5)){
            Log.d(TAG, "allStoreSceneNames, md5: "+md5+" is same.");
            return;
        }

        Log.d(TAG, "allStoreSceneNames, md5: "+md5+" -> "+newmd5);
        md5 = newmd5;

        sendEventStr("allStoreSceneNames", data);
    }

    /**
     * Clears the stored data for one MAC.
     */
    @ReactMethod
    public void clearStoreDevice(String mac){
        Log.d(TAG, "clearStoreDevice: "+mac);
        Storage.getInstance().clearDevice(mac);
    }

    /**
     * Clears all stored data through the Storage singleton.
     */
    @ReactMethod
    public void clearStoreAll(){
        Log.d(TAG, "clearStoreAll");
        Storage.getInstance().clearAll();
    }

    /**
     * Uses the library's extended onoffSet overload that adds the ephemeral flag and a group byte
     * array.
     */
    @ReactMethod
    public void onoffSetWithGroups(ReadableArray targetAddr, int unitIndex, boolean state, int transTime, int delay, int needAck, boolean ephemeral, ReadableArray groups){


        Log.d(TAG, "onoffSetWithGroups targetAddr:"+targetAddr+", unitIndex:"+unitIndex+", onoff:"+state+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        // groups is converted without a null check; an empty array sends a zero-length group list.
        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        MeshService.getInstance().onoffSet(listData, unitIndex, state, transTime, delay, (byte)needAck, ephemeral, groupData);
    }

    /**
     * Group on/off limited to one unit index.
     */
    @ReactMethod
    public void onoffSetGroupWithUnit(int groupId, int unitIndex, boolean state, int transTime, int delay, int needAck){
        Log.d(TAG, "onoffSetGroupWithUnit groupId:"+groupId+", unitIndex:"+unitIndex+", onoff:"+state+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        MeshService.getInstance().onoffSetGroupWithUnit(groupId, unitIndex, state, transTime, delay, (byte)needAck);
    }

    /**
     * Extended group on/off with the ephemeral flag and extra group bytes.
     */
    @ReactMethod
    public void onoffSetGroupWithGroups(int groupId, boolean state, int transTime, int delay, int needAck, boolean ephemeral, ReadableArray groups){
        Log.d(TAG, "onoffSetGroupWithGroups groupId:"+groupId+", onoff:"+state+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        MeshService.getInstance().onoffSetGroup(groupId, state, transTime, delay, (byte)needAck, ephemeral, groupData);
    }

    /**
     * Toggles on/off on the addressed devices; ack is narrowed to byte.
     */
    @ReactMethod
    public void onoffToggle(ReadableArray targetAddr, int unitIndex, int transTime, int delay,int needAck){
        Log.d(TAG, "onoffSet targetAddr:"+targetAddr+", unitIndex:"+unitIndex+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }

        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }
        MeshService.getInstance().onoffToggle(listData, unitIndex, transTime, delay, (byte)needAck);
    }

    /**
     * Group form of the on/off toggle.
     */
    @ReactMethod
    public void onoffToggleGroup(int groupId, int transTime, int delay,int needAck){
        Log.d(TAG, "onoffToggleGroup groupId:"+groupId+", transtionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        MeshService.getInstance().onoffToggleGroup(groupId, transTime, delay, (byte)needAck);
    }


    /**
     * Extended level set that adds a group byte array; lightness is narrowed to short.
     */
    @ReactMethod
    public void levelSetWithGroups(ReadableArray targetAddr, int unitIndex, int lightness, int transTime, int delay, int needAck, ReadableArray groups){


        Log.d(TAG, "levelSetWithGroups targetAddr:"+targetAddr+", unitIndex:"+unitIndex+", level:"+lightness+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        MeshService.getInstance().levelSet(listData, unitIndex, (short)lightness, transTime, delay, (byte)needAck, groupData);
    }

    /**
     * Extended group level set with extra group bytes.
     */
    @ReactMethod
    public void levelSetGroupWithGroups(int groupId, int lightness, int transTime, int delay, int needAck, ReadableArray groups){
        Log.d(TAG, "onoffSetGroupWithGroups groupId:"+groupId+", level:"+lightness+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        MeshService.getInstance().levelSetGroup(groupId, (short)lightness, transTime, delay, (byte)needAck, groupData);
    }

    /**
     * Extended scene recall with the ephemeral flag and group bytes.
     */
    @ReactMethod
    public void sceneRecallWithGroups(ReadableArray targetAddr, int unitIndex, int sceneId, int transTime, int delay, int needAck, boolean ephemeral, ReadableArray groups){

        Log.d(TAG, "sceneRecallWithGroups targetAddr:"+targetAddr+", unitIndex:"+unitIndex+", sceneId:"+sceneId+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        MeshService.getInstance().sceneRecall(listData, unitIndex, (byte)sceneId, transTime, delay, (byte)needAck, ephemeral, groupData);
    }

    /**
     * Requests the changed advanced scenes of the addressed devices.
     */
    @ReactMethod
    public void advancedSceneGetChanged(ReadableArray targetAddr){
        Log.d(TAG, "advancedSceneGetChanged targetAddr:"+targetAddr);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().advancedSceneGetChanged(listData);
    }

    /**
     * sceneId goes through as an int here, unlike the scene set methods.
     */
    @ReactMethod
    public void sceneStatusGet(ReadableArray targetAddr, int unitIndex, int sceneId){
        Log.d(TAG, "sceneStatusGet targetAddr:"+targetAddr+", unitIndex:"+unitIndex+", sceneId:"+sceneId);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().sceneStatusGet(listData, unitIndex, sceneId);
    }


    /**
     * Group form of the scene status query.
     */
    @ReactMethod
    public void sceneStatusGetGroup(int groupId, int sceneId){
        Log.d(TAG, "sceneStatusGetGroup groupId:"+groupId+", sceneId:"+sceneId);

        MeshService.getInstance().sceneStatusGetGroup(groupId, sceneId);
    }

    /**
     * Returns "0" when nothing is stored for the MAC, otherwise the stored bytes converted by
     * Util.byte2int.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getSceneVersion(String mac){
        Log.d(TAG, "getSceneVersion mac:"+mac);
        byte[] version = Storage.getInstance().getSceneVersion(mac);
        return String.valueOf((version==null)?0:Util.byte2int(version));
    }

    /**
     * Stores the scene version bytes under both the address bytes and the MAC string; each byte
     * keeps its low 8 bits.
     */
    @ReactMethod
    public void storeSceneVersion(ReadableArray targetAddr, String mac, ReadableArray sceneVersion){
        Log.d(TAG, "storeSceneVersion targetAddr:"+targetAddr+", mac:"+mac+", sceneVersion:"+sceneVersion);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] sceneVersionData = new byte[sceneVersion.size()];
        for(int i=0; i<sceneVersion.size(); i++){
            sceneVersionData[i] = (byte) (sceneVersion.getInt(i)&0xFF);
        }

        Storage.getInstance().storeSceneVersion(listData, mac, sceneVersionData);
    }

    /**
     * Builds a key block from the group list and wraps it through the library before starting the
     * remote beacon.
     */
    @ReactMethod
    public void startRemoteBeacon(ReadableArray targetAddr, int duration, int interval, ReadableArray groups){
        Log.d(TAG, "startRemoteBeacon targetAddr:"+targetAddr+", duration:"+duration+", interval:"+interval+", groups:"+groups);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        //2-byte header, group bytes, 2-byte 0xFFFF trailer
        byte[] dataKey = new byte[groups.size()+4];
        Util.short2byte((short)0x0017, dataKey, 0);
        int offset=2;
        for(int i=0; i<groups.size(); i++){
            dataKey[offset++] = (byte)(groups.getInt(i)&0xFF);
        }
        // offset has already advanced past the last group, so the trailer lands in the final two
        // bytes.
        Util.short2byte((short)0xFFFF, dataKey, offset);

        MeshService.getInstance().startRemoteBeacon(listData, (byte)duration, (short)interval, MeshService.getInstance().genRemoteBeaconMeshSetData(dataKey));
    }

    /**
     * mode, power and addrOffset become bytes and interval a short; advData and addrFilter must
     * not be null.
     */
    @ReactMethod
    public void setMeshBeacon(ReadableArray targetAddr, int mode, int interval, int power, ReadableArray advData, ReadableArray addrFilter, int addrOffset){
        Log.d(TAG, "setMeshBeacon targetAddr:"+targetAddr+ ", mode:"+mode+ ", interval:"+interval+ ", powerLevel:"+power+ ", advData:"+advData+", addrHeader:"+addrFilter+ ", addrOffset:"+addrOffset);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }

        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] advDataBuff = new byte[advData.size()];
        for(int i=0; i<advData.size(); i++){
            advDataBuff[i] = (byte) (advData.getInt(i)&0xFF);
        }

        byte[] addrFilterBuff = new byte[addrFilter.size()];
        for(int i=0; i<addrFilter.size(); i++){
            addrFilterBuff[i] = (byte) (addrFilter.getInt(i)&0xFF);
        }

        MeshService.getInstance().setMeshBeacon(listData, (byte)mode, (short)interval, (byte)power, advDataBuff, addrFilterBuff, (byte)addrOffset);
    }

    /**
     * Queries the light-mode configuration; mode is passed as an int.
     */
    @ReactMethod
    public void lightModeConfigGet(ReadableArray targetAddr, int mode){

        Log.d(TAG, "lightModeConfigGet targetAddr:"+targetAddr);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeConfigGet(listData, mode);

    }

    /**
     * Each data entry is a JSON string parsed with Gson into DeviceBean.LightModePoint; index and
     * count become bytes.
     */
    @ReactMethod
    public void lightModeConfigSet(ReadableArray targetAddr, int index, int count, ReadableArray data, int needAck){

        Log.d(TAG, "lightModeConfigGet targetAddr:"+targetAddr+", index:"+index+", loop:"+count+", lightModeList:"+data+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        List<DeviceBean.LightModePoint> dataList = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            String jsondata = data.getString(i);
            Log.e(TAG, "jsonData"+jsondata);
            dataList.add(new Gson().fromJson(jsondata, DeviceBean.LightModePoint.class));
        }

        MeshService.getInstance().lightModeConfigSet(listData, (byte)index, (byte)count, dataList, (byte)needAck);

    }

    /**
     * Group form of lightModeConfigSet, parsing the entries the same way.
     */
    @ReactMethod
    public void lightModeConfigSetGroup(int groupId, int index, int count, ReadableArray data, int needAck){

        Log.d(TAG, "lightModeConfigGet groupId:"+groupId+", index:"+index+", loop:"+count+", lightModeList:"+data+", ackType:"+needAck);

        List<DeviceBean.LightModePoint> dataList = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            String jsondata = data.getString(i);
            Log.e(TAG, "jsonData"+jsondata);
            dataList.add(new Gson().fromJson(jsondata, DeviceBean.LightModePoint.class));
        }

        MeshService.getInstance().lightModeConfigSetGroup(groupId, (byte)index, (byte)count, dataList, (byte)needAck);

    }

    /**
     * Mix set sends mode ids as bytes instead of full light-mode points.
     */
    @ReactMethod
    public void lightModeConfigMixSet(ReadableArray targetAddr, int index, int count, ReadableArray ids, int needAck){
        Log.d(TAG, "lightModeConfigMixSet targetAddr:"+targetAddr+", index:"+index+", loop:"+count+ ", ids:"+ids+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] id = new byte[ids.size()];
        for(int i=0; i<ids.size(); i++){
            id[i] = (byte) (ids.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeConfigMixSet(listData, (byte)index, (byte)count, id, (byte)needAck);
    }

    /**
     * Group form of the mix set.
     */
    @ReactMethod
    public void lightModeConfigMixSetGroup(int targetGroup, int index, int count, ReadableArray ids, int needAck){
        Log.d(TAG, "lightModeConfigMixSetGroup groupId:"+targetGroup+", index:"+index+", loop:"+count+ ", ids:"+ids+", ackType:"+needAck);
        byte[] id = new byte[ids.size()];
        for(int i=0; i<ids.size(); i++){
            id[i] = (byte) (ids.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeConfigMixSetGroup(targetGroup, (byte)index, (byte)count, id, (byte)needAck);
    }

    /**
     * Queries the light-mode status of the addressed devices.
     */
    @ReactMethod
    public void lightModeStatusGet(ReadableArray targetAddr){
        Log.d(TAG, "lightModeStatusGet targetAddr:"+targetAddr);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeStatusGet(listData);

    }

    /**
     * mode and index are narrowed to byte; the log labels mode as "start".
     */
    @ReactMethod
    public void lightModeControl(ReadableArray targetAddr, int mode, int index, int needAck){
        Log.d(TAG, "lightModeControl targetAddr:"+targetAddr+", start:"+mode+", index:"+index+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeControl(listData, (byte)mode, (byte)index, (byte)needAck);
    }

    /**
     * Group form of the light-mode control.
     */
    @ReactMethod
    public void lightModeControlGroup(int groupId, int mode, int index, int needAck){
        Log.d(TAG, "lightModeControlGroup groupId:"+groupId+", start:"+mode+", index:"+index+", ackType:"+needAck);
        MeshService.getInstance().lightModeControlGroup(groupId, (byte)mode, (byte)index, (byte)needAck);
    }

    /**
     * Preview sends the parsed points without storing a configuration index.
     */
    @ReactMethod
    public void lightModePreview(ReadableArray targetAddr, int count, ReadableArray data, int needAck){
        Log.d(TAG, "lightModePreview targetAddr:"+targetAddr+", loop:"+count+", lightModeList:"+data+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        List<DeviceBean.LightModePoint> dataList = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            String jsondata = data.getString(i);
            Log.e(TAG, "jsonData"+jsondata);
            dataList.add(new Gson().fromJson(jsondata, DeviceBean.LightModePoint.class));
        }

        MeshService.getInstance().lightModePreview(listData, (byte)count, dataList, (byte)needAck);
    }

    /**
     * Group form of the preview, parsing the JSON points the same way.
     */
    @ReactMethod
    public void lightModePreviewGroup(int targetGroup, int count, ReadableArray data, int needAck){
        Log.d(TAG, "lightModePreview groupId:"+targetGroup+", loop:"+count+", lightModeList:"+data+", ackType:"+needAck);

        List<DeviceBean.LightModePoint> dataList = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            String jsondata = data.getString(i);
            Log.e(TAG, "jsonData"+jsondata);
            dataList.add(new Gson().fromJson(jsondata, DeviceBean.LightModePoint.class));
        }

        MeshService.getInstance().lightModePreviewGroup(targetGroup, (byte)count, dataList, (byte)needAck);
    }

    /**
     * Previews a mix of mode ids given as bytes.
     */
    @ReactMethod
    public void lightModePreviewMix(ReadableArray targetAddr, int count, ReadableArray ids, int needAck){
        Log.d(TAG, "lightModePreviewMix targetAddr:"+targetAddr+", loop:"+count+ ", ids:"+ids+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] id = new byte[ids.size()];
        for(int i=0; i<ids.size(); i++){
            id[i] = (byte) (ids.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModePreviewMix(listData, (byte)count, id, (byte)needAck);
    }

    /**
     * Group form of the mix preview.
     */
    @ReactMethod
    public void lightModePreviewMixGroup(int targetGroup, int count, ReadableArray ids, int needAck){
        Log.d(TAG, "lightModePreviewMix groupId:"+targetGroup+", loop:"+count+ ", ids:"+ids+", ackType:"+needAck);
        byte[] id = new byte[ids.size()];
        for(int i=0; i<ids.size(); i++){
            id[i] = (byte) (ids.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModePreviewMixGroup(targetGroup, (byte)count, id, (byte)needAck);
    }

    /**
     * Queries the power-up state of one unit.
     */
    @ReactMethod
    public void powerupStateGet(ReadableArray targetAddr, int unitIndex){
        Log.d(TAG, "powerupStateGet targetAddr:"+targetAddr+", unitIndex:"+unitIndex);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().powerupStateGet(listData, unitIndex);

    }

    /**
     * The power-up state is sent as raw bytes, each keeping its low 8 bits.
     */
    @ReactMethod
    public void powerupStateSet(ReadableArray targetAddr, int unitIndex, ReadableArray data, int needAck){
        Log.d(TAG, "powerupStateSet targetAddr:"+targetAddr+", data:"+data+"ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] dataByte = new byte[data.size()];
        for(int i=0; i<data.size(); i++){
            dataByte[i] = (byte) (data.getInt(i)&0xFF);
        }
        MeshService.getInstance().powerupStateSet(listData, unitIndex, dataByte, (byte)needAck);
    }

    /**
     * Group form of the power-up state set.
     */
    @ReactMethod
    public void powerupStateSetGroup(int targetGroup, ReadableArray data, int needAck){
        Log.d(TAG, "powerupStateSetGroup groupId:"+targetGroup+", data:"+data+"ackType:"+needAck);

        byte[] dataByte = new byte[data.size()];
        for(int i=0; i<data.size(); i++){
            dataByte[i] = (byte) (data.getInt(i)&0xFF);
        }
        MeshService.getInstance().powerupStateSetGroup(targetGroup, dataByte, (byte)needAck);
    }

    /**
     * Sends the new address bytes and a reboot delay in seconds; newAddr must not be null.
     */
    @ReactMethod
    public void set3rdBtaddr(ReadableArray targetAddr, ReadableArray newAddr, int rebootSecond) {
        Log.d(TAG, "set3rdBtaddr targetAddr:" + targetAddr + ", newAddr:" + newAddr + ", rebootSecond:" + rebootSecond);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        byte[] arrNew = new byte[newAddr.size()];
        for (int i = 0; i < newAddr.size(); i++) {
            arrNew[i] = (byte) (newAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().set3rdBtaddr(arrTarget, arrNew, rebootSecond);
    }

    /**
     * Sends the reconfigure-keep-setting command to the addressed device.
     */
    @ReactMethod
    public void setReconfigKeepSetting(ReadableArray targetAddr) {
        Log.d(TAG, "setReconfigKeepSetting targetAddr:" + targetAddr);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().setReconfigKeepSetting(arrTarget);
    }

    /**
     * Returns Constant.IS_NFC_PHONE synchronously; nothing is started here.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean startSTNFC() {
        return Constant.IS_NFC_PHONE;
    }

    /**
     * Sets a static Constant flag that other code polls; nothing is read here.
     */
    @ReactMethod
    public void readCurrent(boolean isRead) {
        Constant.IS_ST_NFC_READ = isRead;
    }

    /**
     * Stores the current value first, then sets the write flag, so a reader that sees the flag
     * finds the value already in place.
     */
    @ReactMethod
    public void writeCurrent(boolean isWrite, int current) {
        Log.d(TAG, "writeCurrent: " + current);
        Constant.ST_NFC_WRITE_CURRENT = current;
        Constant.IS_ST_NFC_WRITE = isWrite;
    }

    /**
     * Opens this app's system details page; FLAG_ACTIVITY_NEW_TASK is needed because it starts
     * from the application context, not an activity.
     */
    @ReactMethod
    public void toAppSetting() {
        Context context = MainApplication.getContext();
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * sceneId goes through as an int; its log line uses another method's name.
     */
    @ReactMethod
    public void sceneRegGet(ReadableArray targetAddr, int sceneId) {
        Log.d(TAG, "powerupStateSet targetAddr:" + targetAddr);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().sceneRegGet(arrTarget, sceneId);
    }

    /**
     * Group form of the scene register query.
     */
    @ReactMethod
    public void sceneRegGetGroup(int groupId) {
        Log.d(TAG, "powerupStateSetGroup groupId:" + groupId);
        MeshService.getInstance().sceneRegGetGroup(groupId);
    }

    /**
     * Requests the fingerprint data from the library with no arguments.
     */
    @ReactMethod
    public void apiGetFingerPrint() {
        Log.d(TAG, "apiGetFingerPrint");
        MeshService.getInstance().apiGetFingerPrint();
    }

    /**
     * modeType and ackType are narrowed to byte before the delete is sent.
     */
    @ReactMethod
    public void lightModeConfigDelete(ReadableArray targetAddr, int modeType, int ackType) {
        Log.d(TAG, "powerupStateSetGroup groupId:" + targetAddr + ", unitIndex:" + modeType + ", ackType:" + ackType);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().lightModeConfigDelete(arrTarget, (byte) modeType, (byte) ackType);
    }

    /**
     * Group form of the light-mode delete.
     */
    @ReactMethod
    public void lightModeConfigDeleteGroup(int groupId, int unitIndex, int ackType) {
        Log.d(TAG, "lightModeConfigDeleteGroup groupId:" + groupId + ", unitIndex:" + unitIndex + ", ackType:" + ackType);
        MeshService.getInstance().lightModeConfigDeleteGroup(groupId, (byte) unitIndex, (byte) ackType);
    }

    /**
     * Blocking call that returns the library-generated bytes as BleData JSON with an empty second
     * field.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String genRemoteBeaconMeshSetDataLongPwd() {
        byte[] data = MeshService.getInstance().genRemoteBeaconMeshSetDataLongPwd();
        Log.d(TAG, "genRemoteBeaconMeshSetDataLongPwd:" + Util.byte2HexStr_haspace(data));

        BleData bleData = new BleData(data, "");
        return new Gson().toJson(bleData);
    }

    /**
     * Same wrapping as genRemoteBeaconMeshSetDataLongPwd, for the library's genMeshSetData bytes.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String genMeshSetData() {
        byte[] data = MeshService.getInstance().genMeshSetData();
        Log.d(TAG, "genMeshSetData: " + Util.byte2HexStr_haspace(data));

        BleData bleData = new BleData(data, "");
        return new Gson().toJson(bleData);
    }

    /**
     * Parses meshId, converts it with BleUtil.int2byte and sends the password bytes; the third
     * argument is not passed on.
     */
    @ReactMethod
    public void apiSetVariablePwdMeshInfo(String meshId, String pwd, String unused) {
        Log.d(TAG, "apiSetVariablePwdMeshInfo: " + meshId + ", " + "***");
        MeshService.getInstance().apiSetVariablePwdMeshInfo(BleUtil.int2byte(Integer.parseInt(meshId)), pwd.getBytes(), (byte) 0xa6);
    }

    /**
     * Asks the library to prepare a random mesh switch.
     */
    @ReactMethod
    public void apiMeshSwitchPrepareRandom() {
        Log.d(TAG, "apiMeshSwitchPrepareRandom");
        MeshService.getInstance().apiMeshSwitchPrepareRandom();
    }

    /**
     * Unlike the set-info methods, meshId is passed as a parsed int, not converted through
     * int2byte.
     */
    @ReactMethod
    public void apiMeshSwitchPrepare(ReadableArray targetAddr, String meshId, String pwd) {
        Log.d(TAG, "apiMeshSwitchPrepare targetAddr:" + targetAddr + ", newHomeId:" + meshId + ", newPwd:" + "***");

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }
        MeshService.getInstance().apiMeshSwitchPrepare(arrTarget, Integer.parseInt(meshId), pwd.getBytes());
    }

    /**
     * check and pairTime are narrowed to byte; the log labels them security and rssi.
     */
    @ReactMethod
    public void apiMeshSwitchStart(ReadableArray targetAddr, int check, int pairTime) {
        Log.d(TAG, "apiMeshSwitchStart targetAddr:" + targetAddr + ", security:" + check + ", rssi:" + pairTime);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().apiMeshSwitchStart(arrTarget, (byte) check, (byte) pairTime);
    }

    /**
     * Deletes devices without touching needReJoin, unlike deleteDevice.
     */
    @ReactMethod
    public void deleteDeviceNoExit(ReadableArray targetAddr, int ackType) {
        Log.d(TAG, "deleteDeviceNoExit targetAddr:" + targetAddr + ", ackType:" + ackType);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().deleteDeviceNoExit(arrTarget, (byte) ackType);
    }

    /**
     * Converts the address without a null check and sends the config-changed notice.
     */
    @ReactMethod
    public void sendDeviceConfigChanged(ReadableArray targetAddr) {
        Log.d(TAG, "sendDeviceConfigChanged data:" + targetAddr);

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().sendDeviceConfigChanged(arrTarget);
    }

    /**
     * Requests battery data; the array must not be null.
     */
    @ReactMethod
    public void getBattery(ReadableArray targetAddr) {
        Log.d(TAG, "getBattery: " + targetAddr);

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().getBattery(arrTarget);
    }

    /**
     * Returns "1" when MainActivity reports the mesh service bound, otherwise "0".
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isStartService() {
        return MainActivity.isBindingSevice ? "1" : "0";
    }

    /**
     * Writes a static MeshService delay that applies to every later command.
     */
    @ReactMethod
    public void setCmdDelayTime(int delay) {
        Log.d(TAG, "setCmdDelayTime: " + delay);
        MeshService.cmdDelayTime = delay;
    }

    /**
     * Logs and sends nothing when the address is empty; otherwise logs the hex address and pings.
     */
    @ReactMethod
    public void pingLowPower(ReadableArray targetAddr) {
        if (targetAddr == null || targetAddr.size() < 1) {
            Log.d(TAG, "pingLowPower: " + targetAddr);
        } else {
            byte[] arrTarget = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }
            Log.d(TAG, "pingLowPower: " + Util.byte2HexStr(arrTarget));
            MeshService.getInstance().pingLowPower(arrTarget);
        }
    }

    /**
     * Sets a static MeshService flag with no logging.
     */
    @ReactMethod
    public void setBleRxCbEnable(boolean enable) {
        MeshService.bleRxCbEnable = enable;
    }

    /**
     * getInstance() is called first and its result discarded; own_vAddr is then read statically
     * and returned as BleData JSON.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPhoneVAddr() {
        Log.d(TAG, "getPhoneVAddr: ");
        MeshService.getInstance();
        BleData bleData = new BleData(MeshService.own_vAddr);
        return new Gson().toJson(bleData);
    }

    /**
     * Returns the library instance's btMac string as stored.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getBtMac() {
        Log.d(TAG, "getBtMac: ");
        return MeshService.getInstance().btMac;
    }

    /**
     * Writes btMac directly on the library instance.
     */
    @ReactMethod
    public void setBtMac(String btMac) {
        MeshService.getInstance().btMac = btMac;
    }

    /**
     * Sends raw mesh data bytes; the array must not be null.
     */
    @ReactMethod
    public void meshSendData(ReadableArray meshData) {
        Log.d(TAG, "meshSendData data:" + meshData);

        byte[] arrTarget = new byte[meshData.size()];
        for (int i = 0; i < meshData.size(); i++) {
            arrTarget[i] = (byte) (meshData.getInt(i) & 0xFF);
        }

        MeshService.getInstance().mesh_send_data(arrTarget);
    }

    /**
     * Sets a static MeshService flag with no logging.
     */
    @ReactMethod
    public void setGroupSceneUnit16(boolean isUint16) {
        MeshService.GROUP_SCENE_UINT16 = isUint16;
    }

    /**
     * Stores the offset in a static MeshService field.
     */
    @ReactMethod
    public void setSendAppearance(int offset) {
        MeshService.sendAppearance = offset;
    }

    /**
     * Opens the system Bluetooth settings from the application context, hence
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @ReactMethod
    public void toBleSetting() {
        MainApplication.getContext().startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Passes the priority straight to PlBleService.
     */
    @ReactMethod
    public void requestConnectionPriority(int priority) {
        Log.d(TAG, "requestConnectionPriority: " + priority);
        PlBleService.getInstance().requestConnectionPriority(priority);
    }

    /**
     * Enables or disables attribute management through a static flag on AttributesManagement.
     */
    @ReactMethod
    public void attrbutesManagementEnable(boolean enable) {
        Log.d(TAG, "attrbutesManagementEnable: " + enable);
        AttributesManagement.attrbutesManagementEnable = enable;
    }

    /**
     * Launches another app by package name; nothing happens when that package has no launch
     * intent.
     */
    @ReactMethod
    public void gotoApp(String packageName) {
        Context context = MainApplication.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Starts or stops BackgroundTaskService, falling back to the React context when no activity is
     * current.
     */
    @ReactMethod
    public void backgroundTaskService(boolean enable) {
        Log.d(TAG, "backgroundTaskService: " + enable);

        Context context = getCurrentActivity();
        if(context == null) {
            context = getReactApplicationContext();
        }
        if (enable) {
            if(serviceIntent == null) {
                serviceIntent = new Intent(context, BackgroundTaskService.class);
                // From API 26 a background start must use startForegroundService; older versions
                // use startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context,serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }
        } else {
            // Stopping uses the same Intent that started the service; clearing it allows a later
            // restart.
            if (serviceIntent != null) {
                context.stopService(serviceIntent);
                serviceIntent = null;
            }

        }
    }

    /**
     * Starts DefinedActivity for a result tagged MainActivity.REQUEST_CODE_SCAN_ONE; it is
     * declared blocking-synchronous but returns nothing.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void startDefaultScanMode() {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, DefinedActivity.class);
        getCurrentActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_SCAN_ONE);
    }

    /**
     * Writes the MTU into MeshCommon's field directly, without renegotiating a connection.
     */
    @ReactMethod
    public void setRealMtu(int mtu) {
        Log.d(TAG, "setRealMtu:" + mtu);
        MeshCommon.getInstance().real_mtu = mtu;
    }

    /**
     * Sets the mesh id used by the library's data-transmit path.
     */
    @ReactMethod
    public void setDataTransmitMeshID(String meshId) {
        Log.d(TAG, "setDataTransmitMeshID");
        MeshService.getInstance().setDataTransmitMeshID(meshId);
    }

    /**
     * Like appLayerRecvData, but also tells the library which mesh id the data belongs to.
     */
    @ReactMethod
    public void appLayerRecvDataMeshId(ReadableArray appLayerData, String meshId) {
        byte[] tempAppLayerData = null;
        if (appLayerData != null && appLayerData.size() > 0) {
            tempAppLayerData = new byte[appLayerData.size()];
            for (int i = 0; i < appLayerData.size(); i++) {
                tempAppLayerData[i] = (byte) (appLayerData.getInt(i) & 0xFF);
            }
        }
        Log.d(TAG, "appLayerRecvData data:" + Util.byte2HexStr_haspace(tempAppLayerData) + ", meshId:" + meshId);
        MeshService.getInstance().appLayerRecvData(tempAppLayerData, meshId);
    }

    /**
     * For each MAC string, removes the first device with that address from the library's list; the
     * lock keeps snapshot methods from reading it mid-change.
     */
    @ReactMethod
    public void removeDevice(ReadableArray macs) {
        Log.d(TAG, "removeDevice:" + macs);
        synchronized (this) {
            for (int i = 0; i < macs.size(); i++) {
                String macStr = macs.getString(i);
                // API_get_list is called on each pass, and the break after removal means a
                // duplicate address loses only its first entry.
                for (int j = 0; j < MeshService.getInstance().API_get_list().size(); j++) {
                    if (MeshService.getInstance().API_get_list().get(j).btAddrStr.equals(macStr)) {
                        MeshService.getInstance().API_get_list().remove(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves the upgrader's static resend position: with index 3 the sequence becomes 3 and the
     * offset DATE_BLOCK_SIZE × 3, and retransmit_wait is set to 1.
     */
    @ReactMethod
    public void setOtaPreRetransmitSeq(int index) {
        Log.d(TAG, "setOtaRetransmitSeq:" + index);
        // The cast wraps large values, so an index of 70000 becomes 4464.
        short seq = (short) index;
        OtaUpgrader.pre_retransmit_seq = seq;
        OtaUpgrader.seq_num = seq;
        OtaUpgrader.mOffset = OtaUpgrader.DATE_BLOCK_SIZE * seq;
        OtaUpgrader.retransmit_wait = 1;
        Log.e(TAG, "net ota recv index " + seq + ", change offset " + OtaUpgrader.mOffset);
    }

    /**
     * Parses newHomeId to an int and sends the password bytes; delay, rssi and the security flag
     * become bytes.
     */
    @ReactMethod
    public void changeMesh(ReadableArray targetAddr, int delaySecond, String newHomeId, String newPwd, int rssi, int securityEnable) {
        byte[] tempTargetAddr = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            tempTargetAddr[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        Log.d(TAG, "changeMesh: " + Util.byte2HexStr_haspace(tempTargetAddr) + ", delay:" + delaySecond + ", newHomeId:" + newHomeId + ", newPwd:" + "***" + ", rssi:" + rssi + ", ackType:" + securityEnable);
        MeshService.getInstance().changeMesh(tempTargetAddr, (byte) delaySecond, Integer.parseInt(newHomeId), newPwd.getBytes(), (byte) rssi, (byte) securityEnable);
    }

    /**
     * Group form of changeMesh with the same parsing and narrowing.
     */
    @ReactMethod
    public void changeMeshGroup(int groupId, int delaySecond, String newHomeId, String newPwd, int rssi, int securityEnable) {
        Log.d(TAG, "changeMeshGroup: " + groupId + ", delay:" + delaySecond + ", newHomeId:" + newHomeId + ", newPwd:" + "***" + ", rssi:" + rssi + ", ackType:" + securityEnable);
        MeshService.getInstance().changeMeshGroup(groupId, (byte) delaySecond, Integer.parseInt(newHomeId), newPwd.getBytes(), (byte) rssi, (byte) securityEnable);
    }

    /**
     * The three booleans are passed in order ack, client, enable, though the log labels them
     * differently.
     */
    @ReactMethod
    public void apiOtaConfig(ReadableArray targetAddr, boolean ack, boolean client, boolean enable) {
        Log.d(TAG, "apiOtaConfig: " + targetAddr + ", client:" + ack + ", set:" + client + ", enable:" + enable);

        byte[] tempTargetAddr = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            tempTargetAddr[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().apiOtaConfig(tempTargetAddr, ack, client, enable);
    }

    /**
     * Requests the status change history; the address must not be null.
     */
    @ReactMethod
    public void getStatusChangeHistory(ReadableArray targetAddr) {
        Log.d(TAG, "getStatusChangeHistory: " + targetAddr);

        byte[] tempTargetAddr = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            tempTargetAddr[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().getStatusChangeHistory(tempTargetAddr);
    }

    /**
     * Returns an empty DeviceBean as JSON when the MAC is unknown, so JavaScript always gets an
     * object.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceBean(String btAddr) {
        DeviceBean deviceBean = MeshService.getInstance().getDeviceByMac(btAddr);
        if(deviceBean == null) {
            deviceBean = new DeviceBean();
        }
        return new Gson().toJson(deviceBean);
    }

    /**
     * Both strings must be full UUIDs, or UUID.fromString throws before any read is requested.
     */
    @ReactMethod
    public void readChar(String service_uuid, String char_uuid) {
        Log.d(TAG, "readChar:uuid1:" + service_uuid + ", uuid2:" + char_uuid);
        PlBleService.getInstance().readChar(UUID.fromString(service_uuid), UUID.fromString(char_uuid));
    }

    /**
     * Requests the relationship data of the addressed device.
     */
    @ReactMethod
    public void getRelationship(ReadableArray targetAddr) {
        Log.d(TAG, "getRelationship targetAddr:" + targetAddr);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().getRelationship(arrTarget);
    }

    /**
     * op goes through as an int; peerAddr must not be null.
     */
    @ReactMethod
    public void setRelationship(ReadableArray targetAddr, int op, ReadableArray peerAddr) {
        Log.d(TAG, "setRelationship targetAddr:" + targetAddr + ", role:" + op + ", peerAddr:" + peerAddr);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        byte[] arrPeer = new byte[peerAddr.size()];
        for (int i = 0; i < peerAddr.size(); i++) {
            arrPeer[i] = (byte) (peerAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().setRelationship(arrTarget, op, arrPeer);
    }

    /**
     * Starts or stops the PlBleService scan with the flag as given.
     */
    @ReactMethod
    public void scanBleDevice(boolean start) {
        Log.d(TAG, "scanBleDevices: " + start);
        PlBleService.getInstance().scanDevices(start);
    }


    /**
     * storage_id, vendor_id, type and retry become bytes, length a short; crc goes through as an
     * int.
     */
    @ReactMethod
    public void storageSet(ReadableArray targetAddr,
                           int storage_id,
                           int vendor_id,
                           int type,
                           int length,
                           int crc,
                           ReadableArray data,
                           int retry) {
        Log.d(TAG, "storageSet: " + targetAddr + ", sid:" + storage_id + ", vid:" + vendor_id + ", type:" + type + ", ver:" + length + ", crc:" + crc + ", " + data + ", ackType:" + retry);

        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        byte[] arrData = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            arrData[i] = (byte) (data.getInt(i) & 0xFF);
        }

        MeshService.getInstance().storageSet(arrTarget, (byte) storage_id, (byte) vendor_id, (byte) type, (short) length, crc, arrData, (byte) retry);
    }

    /**
     * Passes the gateway MAC string to the library.
     */
    @ReactMethod
    public void setGwMac(String gwMacStr) {
        Log.d(TAG, "setGwMac:" + gwMacStr);
        MeshService.getInstance().setGwMac(gwMacStr);
    }

    /**
     * paramList is optional and becomes null when empty; delay is narrowed to short.
     */
    @ReactMethod
    public void sceneAddWithParameterGroupWithUnit(int group,
                                                   int lightIndex,
                                                   int sceneId,
                                                   int pid,
                                                   ReadableArray paramList,
                                                   int transitionTime,
                                                   int delay,
                                                   int ackType) {
        Log.d(TAG, "sceneAddWithParameterGroupWithUnit groupId:" + group + ", sceneId:" + sceneId + ", func:" + pid + ", para:" + paramList + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        byte[] tmp_param = null;
        if (paramList != null && paramList.size() > 0) {
            tmp_param = new byte[paramList.size()];
            for (int i = 0; i < paramList.size(); i++) {
                tmp_param[i] = (byte) (paramList.getInt(i) & 0xFF);
            }
        }
        MeshService.getInstance().sceneAddWithParameterGroupWithUnit(group, lightIndex, (byte) sceneId, pid, tmp_param, transitionTime, (short) delay, (byte) ackType);
    }

    /**
     * Clears PlBleService's pending command queue.
     */
    @ReactMethod
    public void resetCommandQueue() {
        Log.d(TAG, "resetCommandQueue");
        PlBleService.getInstance().reset_command_queue();
    }

    /**
     * Returns the number of queued commands as a decimal string.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCommandSize() {
        int size =  PlBleService.getInstance().curCommandSize();
        Log.d(TAG, "getCommandSize: " + size);
        return String.valueOf(size);
    }
}
