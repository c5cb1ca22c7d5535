package com.talrelor.oversea.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.talrelor.oversea.DefinedActivity;
import com.talrelor.oversea.MainActivity;
import com.talrelor.oversea.MainApplication;
import com.talrelor.oversea.bean.BleData;
import com.talrelor.oversea.ota.OtaUpgrader;
import com.talrelor.oversea.util.BackgroundTaskService;
import com.talrelor.oversea.util.Constant;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.UUID;

/**
 * React Native bridge module that forwards mesh, OTA, relationship, storage,
 * scene and BLE commands to the mesh and BLE services.
 */
public class PlBleApi extends ReactContextBaseJavaModule {
    private static final String TAG = Constant.PRE_LOG + " PlBleApi";

    /**
     * Non-null exactly while this module instance has started BackgroundTaskService, and cleared
     * again on stop.
     */
    private Intent serviceIntent;

    @ReactMethod
    public void set3rdBtaddr(ReadableArray targetAddr, ReadableArray newAddr, int rebootSecond) {
        Log.d(TAG, "set3rdBtaddr targetAddr:" + targetAddr + ", newAddr:" + newAddr + ", rebootSecond:" + rebootSecond);

        // A null or empty target sends no command and gives no error back to JS.
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            // Each JS number becomes one byte from its low 8 bits, e.g. 0x1A2 becomes 0xA2 and 255
            // is stored as (byte) -1.
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        byte[] arrNew = new byte[newAddr.size()];
        for (int i = 0; i < newAddr.size(); i++) {
            arrNew[i] = (byte) (newAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().set3rdBtaddr(arrTarget, arrNew, rebootSecond);
    }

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
     * Blocking synchronous methods run on the JS thread and hand their result straight back to JS,
     * so they should stay quick. This one only reports IS_NFC_PHONE and changes nothing.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean startSTNFC() {
        return Constant.IS_NFC_PHONE;
    }

    @ReactMethod
    public void readCurrent(boolean b) {
        Constant.IS_ST_NFC_READ = b;
    }

    @ReactMethod
    public void writeCurrent(boolean b, int current) {
        Log.d(TAG, "writeCurrent: " + current);
        // The current is stored before the write flag is raised, so anything that sees the flag
        // set also finds the new value in place.
        Constant.ST_NFC_WRITE_CURRENT = current;
        Constant.IS_ST_NFC_WRITE = b;
    }

    @ReactMethod
    public void toAppSetting() {
        Context context = MainApplication.getContext();
        Intent intent = new Intent();
        // Starting an activity from the application context rather than an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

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

    @ReactMethod
    public void sceneRegGetGroup(int groupId) {
        Log.d(TAG, "powerupStateSetGroup groupId:" + groupId);
        MeshService.getInstance().sceneRegGetGroup(groupId);
    }

    @ReactMethod
    public void apiGetFingerPrint() {
        Log.d(TAG, "apiGetFingerPrint");
        MeshService.getInstance().apiGetFingerPrint();
    }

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

    @ReactMethod
    public void lightModeConfigDeleteGroup(int groupId, int unitIndex, int ackType) {
        Log.d(TAG, "lightModeConfigDeleteGroup groupId:" + groupId + ", unitIndex:" + unitIndex + ", ackType:" + ackType);
        MeshService.getInstance().lightModeConfigDeleteGroup(groupId, (byte) unitIndex, (byte) ackType);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String genRemoteBeaconMeshSetDataLongPwd() {
        byte[] data = MeshService.getInstance().genRemoteBeaconMeshSetDataLongPwd();
        Log.d(TAG, "genRemoteBeaconMeshSetDataLongPwd:" + Util.byte2HexStr_haspace(data));

        // The bytes are wrapped in BleData and returned to JS as JSON on the same call.
        BleData bleData = new BleData(data, "");
        return new Gson().toJson(bleData);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String genMeshSetData() {
        byte[] data = MeshService.getInstance().genMeshSetData();
        Log.d(TAG, "genMeshSetData: " + Util.byte2HexStr_haspace(data));

        BleData bleData = new BleData(data, "");
        return new Gson().toJson(bleData);
    }

    @ReactMethod
    public void apiSetVariablePwdMeshInfo(String meshId, String pwd, String unused) {
        Log.d(TAG, "apiSetVariablePwdMeshInfo: " + meshId + ", " + "***");
        // meshId must be a decimal integer string, or parseInt throws. The password is encoded
        // with the platform default charset, and the third argument is never read.
        MeshService.getInstance().apiSetVariablePwdMeshInfo(BleUtil.int2byte(Integer.parseInt(meshId)), pwd.getBytes(), (byte) 0xa6);
    }

    @ReactMethod
    public void apiMeshSwitchPrepareRandom() {
        Log.d(TAG, "apiMeshSwitchPrepareRandom");
        MeshService.getInstance().apiMeshSwitchPrepareRandom();
    }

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
        // A meshId that is not a decimal integer throws NumberFormatException before any command
        // is sent.
        MeshService.getInstance().apiMeshSwitchPrepare(arrTarget, Integer.parseInt(meshId), pwd.getBytes());
    }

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

        // check and pairTime keep only their low 8 bits.
        MeshService.getInstance().apiMeshSwitchStart(arrTarget, (byte) check, (byte) pairTime);
    }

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

    @ReactMethod
    public void sendDeviceConfigChanged(ReadableArray targetAddr) {
        Log.d(TAG, "sendDeviceConfigChanged data:" + targetAddr);

        // There is no empty check here, so an empty array is passed on as a zero-length address.
        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().sendDeviceConfigChanged(arrTarget);
    }

    @ReactMethod
    public void getBattery(ReadableArray targetAddr) {
        Log.d(TAG, "getBattery: " + targetAddr);

        byte[] arrTarget = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            arrTarget[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().getBattery(arrTarget);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String isStartService() {
        // Reports the binding flag as the string "1" or "0", not as a boolean.
        return MainActivity.isBindingSevice ? "1" : "0";
    }

    @ReactMethod
    public void setCmdDelayTime(long delay) {
        Log.d(TAG, "setCmdDelayTime: " + delay);
        // The delay is static and applies to every command sent through MeshService from then on.
        MeshService.cmdDelayTime = delay;
    }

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

    @ReactMethod
    public void setBleRxCbEnable(boolean b) {
        MeshService.bleRxCbEnable = b;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPhoneVAddr() {
        Log.d(TAG, "getPhoneVAddr: ");
        // The return value of this call is unused. own_vAddr is a static field and is read
        // directly.
        MeshService.getInstance();
        BleData bleData = new BleData(MeshService.own_vAddr);
        return new Gson().toJson(bleData);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getBtMac() {
        Log.d(TAG, "getBtMac: ");
        return MeshService.getInstance().btMac;
    }

    @ReactMethod
    public void setBtMac(String btMac) {
        MeshService.getInstance().btMac = btMac;
    }

    @ReactMethod
    public void meshSendData(ReadableArray meshData) {
        Log.d(TAG, "meshSendData data:" + meshData);

        byte[] arrTarget = new byte[meshData.size()];
        for (int i = 0; i < meshData.size(); i++) {
            arrTarget[i] = (byte) (meshData.getInt(i) & 0xFF);
        }

        MeshService.getInstance().mesh_send_data(arrTarget);
    }

    @ReactMethod
    public void setGroupSceneUnit16(boolean b) {
        MeshService.GROUP_SCENE_UINT16 = b;
    }

    @ReactMethod
    public void setSendAppearance(int i) {
        MeshService.sendAppearance = i;
    }

    @ReactMethod
    public void toBleSetting() {
        MainApplication.getContext().startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    @ReactMethod
    public void requestConnectionPriority(int i) {
        Log.d(TAG, "requestConnectionPriority: " + i);
        PlBleService.getInstance().requestConnectionPriority(i);
    }

    @ReactMethod
    public void attrbutesManagementEnable(boolean b) {
        Log.d(TAG, "attrbutesManagementEnable: " + b);
        AttributesManagement.attrbutesManagementEnable = b;
    }

    @ReactMethod
    public void gotoApp(String packageName) {
        Context context = MainApplication.getContext();
        // A launch intent from getLaunchIntentForPackage already carries FLAG_ACTIVITY_NEW_TASK.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    @ReactMethod
    public void backgroundTaskService(boolean b) {
        Log.d(TAG, "backgroundTaskService: " + b);

        // With no activity in the foreground, the application context is used so the service can
        // still be started or stopped.
        Context activity = getCurrentActivity();
        if(activity == null) {
            activity = getReactApplicationContext();
        }
        if (b) {
            // serviceIntent doubles as the "started" marker, so a second enable is a no-op and a
            // disable with nothing started does nothing.
            if(serviceIntent == null) {
                serviceIntent = new Intent(activity, BackgroundTaskService.class);
                // From API 26, apps in the background may not start plain services, so the service
                // is started as a foreground service. It must then promote itself with
                // startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(activity,serviceIntent);
                } else {
                    activity.startService(serviceIntent);
                }
            }
        } else {
            if (serviceIntent != null) {
                activity.stopService(serviceIntent);
                serviceIntent = null;
            }

        }
    }

    /**
     * Runs synchronously on the JS thread and returns nothing. The scan result is delivered to the
     * current activity under REQUEST_CODE_SCAN_ONE.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public void startDefaultScanMode() {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, DefinedActivity.class);
        getCurrentActivity().startActivityForResult(intent, MainActivity.REQUEST_CODE_SCAN_ONE);
    }

    @ReactMethod
    public void setRealMtu(int i) {
        Log.d(TAG, "setRealMtu:" + i);
        MeshCommon.getInstance().real_mtu = i;
    }

    @ReactMethod
    public void setDataTransmitMeshID(String meshId) {
        Log.d(TAG, "setDataTransmitMeshID");
        MeshService.getInstance().setDataTransmitMeshID(meshId);
    }

    @ReactMethod
    public void appLayerRecvDataMeshId(ReadableArray appLayerData, String mashId) {
        // A null or empty list is passed on as null, not as an empty array.
        byte[] tempAppLayerData = null;
        if (appLayerData != null && appLayerData.size() > 0) {
            tempAppLayerData = new byte[appLayerData.size()];
            for (int i = 0; i < appLayerData.size(); i++) {
                tempAppLayerData[i] = (byte) (appLayerData.getInt(i) & 0xFF);
            }
        }
        Log.d(TAG, "appLayerRecvData data:" + Util.byte2HexStr_haspace(tempAppLayerData) + ", meshId:" + mashId);
        MeshService.getInstance().appLayerRecvData(tempAppLayerData, mashId);
    }

    /**
     * Removes devices from the list by exact MAC string match.
     */
    @ReactMethod
    public void removeDevice(ReadableArray macs) {
        Log.d(TAG, "removeDevice:" + macs);
        // This lock covers only callers of this method on this module instance. Other code that
        // reads or edits the device list does not take it.
        synchronized (this) {
            for (int i = 0; i < macs.size(); i++) {
                String macStr = macs.getString(i);
                // The list is fetched again on each pass, and the loop breaks right after a
                // removal, so the index shift caused by remove() is never walked over. Only the
                // first entry per MAC is removed, and MACs with no match are ignored.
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
     * Rewinds the static OtaUpgrader state to the block index reported by the network. Because the
     * fields are static, this affects every upgrade that uses OtaUpgrader.
     */
    @ReactMethod
    public void setOtaPreRetransmitSeq(int index) {
        Log.d(TAG, "setOtaRetransmitSeq:" + index);
        // The short cast keeps only the low 16 bits of the index, so 40000 arrives as -25536 and
        // the offset below follows that wrapped value.
        short seq = (short) index;
        OtaUpgrader.pre_retransmit_seq = seq;
        OtaUpgrader.seq_num = seq;
        // All three OTA positions move together so the upgrade resumes at the requested block,
        // e.g. index 3 restarts at byte 3 × DATE_BLOCK_SIZE with seq_num 3. Setting only one of
        // them would leave the sequence number and the byte offset out of step.
        OtaUpgrader.mOffset = OtaUpgrader.DATE_BLOCK_SIZE * seq;
        OtaUpgrader.retransmit_wait = 1;
        Log.e(TAG, "net ota recv index " + seq + ", change offset " + OtaUpgrader.mOffset);
    }

    @ReactMethod
    public void changeMesh(ReadableArray targetAddr, int delaySecond, String newHomeId, String newPwd, int rssi, int securityEnable) {
        byte[] tempTargetAddr = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            tempTargetAddr[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        Log.d(TAG, "changeMesh: " + Util.byte2HexStr_haspace(tempTargetAddr) + ", delay:" + delaySecond + ", newHomeId:" + newHomeId + ", newPwd:" + "***" + ", rssi:" + rssi + ", ackType:" + securityEnable);
        // Integer.parseInt throws NumberFormatException for a home ID that is not a decimal
        // number. delaySecond and rssi keep only their low 8 bits, so a delay of 300 is sent as
        // 44.
        MeshService.getInstance().changeMesh(tempTargetAddr, (byte) delaySecond, Integer.parseInt(newHomeId), newPwd.getBytes(), (byte) rssi, (byte) securityEnable);
    }

    @ReactMethod
    public void changeMeshGroup(int groupId, int delaySecond, String newHomeId, String newPwd, int rssi, int securityEnable) {
        Log.d(TAG, "changeMeshGroup: " + groupId + ", delay:" + delaySecond + ", newHomeId:" + newHomeId + ", newPwd:" + "***" + ", rssi:" + rssi + ", ackType:" + securityEnable);
        MeshService.getInstance().changeMeshGroup(groupId, (byte) delaySecond, Integer.parseInt(newHomeId), newPwd.getBytes(), (byte) rssi, (byte) securityEnable);
    }

    @ReactMethod
    public void apiOtaConfig(ReadableArray targetAddr, boolean ack, boolean client, boolean enable) {
        Log.d(TAG, "apiOtaConfig: " + targetAddr + ", client:" + ack + ", set:" + client + ", enable:" + enable);

        byte[] tempTargetAddr = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            tempTargetAddr[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().apiOtaConfig(tempTargetAddr, ack, client, enable);
    }

    @ReactMethod
    public void getStatusChangeHistory(ReadableArray targetAddr) {
        Log.d(TAG, "getStatusChangeHistory: " + targetAddr);

        byte[] tempTargetAddr = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            tempTargetAddr[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().getStatusChangeHistory(tempTargetAddr);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceBean(String btAddr) {
        DeviceBean deviceBean = MeshService.getInstance().getDeviceByMac(btAddr);
        // An unknown MAC yields the JSON of a fresh DeviceBean rather than null, so JS always
        // receives an object.
        if(deviceBean == null) {
            deviceBean = new DeviceBean();
        }
        return new Gson().toJson(deviceBean);
    }

    @ReactMethod
    public void readChar(String service_uuid, String char_uuid) {
        Log.d(TAG, "readChar:uuid1:" + service_uuid + ", uuid2:" + char_uuid);
        // Both strings must be in standard UUID form, or UUID.fromString throws
        // IllegalArgumentException.
        PlBleService.getInstance().readChar(UUID.fromString(service_uuid), UUID.fromString(char_uuid));
    }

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

        // peerAddr is not checked, and an empty peer list is passed on as a zero-length array.
        byte[] arrPeer = new byte[peerAddr.size()];
        for (int i = 0; i < peerAddr.size(); i++) {
            arrPeer[i] = (byte) (peerAddr.getInt(i) & 0xFF);
        }

        MeshService.getInstance().setRelationship(arrTarget, op, arrPeer);
    }

    @ReactMethod
    public void scanBleDevice(boolean b) {
        Log.d(TAG, "scanBleDevices: " + b);
        PlBleService.getInstance().scanDevices(b);
    }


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

        MeshService.getInstance().storageSet(arrTarget, (byte) storage_id, (byte) vendor_id, (byte) type, (short) (byte) length, crc, arrData, (byte) retry);
    }

    @ReactMethod
    public void setGwMac(String gwMacStr) {
        Log.d(TAG, "setGwMac:" + gwMacStr);
        MeshService.getInstance().setGwMac(gwMacStr);
    }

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
        // With a null or empty parameter list, null is passed as the parameters.
        if (paramList != null && paramList.size() > 0) {
            tmp_param = new byte[paramList.size()];
            for (int i = 0; i < paramList.size(); i++) {
                tmp_param[i] = (byte) (paramList.getInt(i) & 0xFF);
            }
        }
        // sceneId and ackType keep only their low 8 bits and delay keeps its low 16 bits, so
        // sceneId 256 is sent as 0.
        MeshService.getInstance().sceneAddWithParameterGroupWithUnit(group, lightIndex, (byte) sceneId, pid, tmp_param, transitionTime, (short) delay, (byte) ackType);
    }

    @ReactMethod
    public void resetCommandQueue() {
        Log.d(TAG, "resetCommandQueue");
        PlBleService.getInstance().reset_command_queue();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCommandSize() {
        int size =  PlBleService.getInstance().curCommandSize();
        Log.d(TAG, "getCommandSize: " + size);
        // The queue size is returned as a decimal string.
        return String.valueOf(size);
    }

}
