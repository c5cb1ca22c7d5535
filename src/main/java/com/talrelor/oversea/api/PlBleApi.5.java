package com.talrelor.oversea.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import com.talrelor.oversea.MainApplication;
import com.talrelor.oversea.util.Constant;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshCommon;
import com.ralrirex.connectedmesh.lib.MeshJoinMethod;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

import demo.ralrirex.com.update.AppUpdate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * React Native bridge module: each method turns JS numbers and arrays into the byte and short
 * forms the mesh library takes, then hands off to the MeshService, MeshCommon or PlBleService
 * singleton. Address arrays arrive as one JS number per byte.
 */
public class PlBleApi extends ReactContextBaseJavaModule {
    private static final String TAG = Constant.PRE_LOG + " PlBleApi";
    private AppUpdate mAppUpdate;
    private String oldVerName = "";
    private boolean isGetVerFlag = true;
    private String appName = "TalreLor Smart";

    /**
     * Runs synchronously on the JS thread, so the caller waits for PlBleService.sendPacket to
     * return its status code.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int sendPacket(ReadableArray data, int length, boolean no_response, String serv, String chara) {
        Log.d(TAG, " sendPacket:" + data + ", delay:" + length + ", no_response:" + no_response+ ", serv:" + serv+ ", chara:" + chara);

        // Input is checked before any conversion: null or empty data, or a null UUID string,
        // returns PL_BT_ERR without touching the BLE layer. A malformed UUID string still throws
        // from UUID.fromString.
        if (data == null || data.size() < 1 || serv == null || chara == null) {
            return com.ralrirex.ble.lib.Util.PL_BT_ERR;
        }

        byte[] mData = null;
        if (data != null && data.size() > 0) {
            mData = new byte[data.size()];
            for (int i = 0; i < data.size(); i++) {
                // Masking keeps the low 8 bits of each JS number, so 300 becomes 0x2C and -1
                // becomes 0xFF. Every address and payload loop below uses the same rule.
                mData[i] = (byte) (data.getInt(i) & 0xff);
            }
        }
        UUID service_uuid = UUID.fromString(serv);
        UUID char_uuid = UUID.fromString(chara);
        return PlBleService.getInstance().sendPacket(mData, length, no_response, service_uuid, char_uuid);
    }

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
        // Narrowing casts drop high bits: taskid wraps past 8 bits and delay past 16, so a delay
        // of 40000 arrives as -25536.
        MeshService.getInstance().ping(mDstAddr, (byte)taskid, (short)delay);
    }

    @ReactMethod
    public void setGroupOnoff(int dstAddr, int status) {
        Log.d(TAG, "setGroupOnoff groupId:" + dstAddr + ", onoff:" + status);

        MeshService.getInstance().setGroupOnoff(dstAddr, (byte)status);
    }

    @ReactMethod
    public void setFingerEnable(int enable) {
        Log.d(TAG, "setFingerEnable:" + enable);
        // Only exactly 1 enables the feature. Any other number, including 2, disables it.
        MeshService.getInstance().apiSetFingerPrintEnable(1 == enable);
    }

    @ReactMethod
    public void clearFingerPrint(String destID) {
        Log.d(TAG, "clearFingerPrint:" + destID);
        // destID must be a decimal integer string, or Integer.parseInt throws. The library
        // receives the hex string of the bytes from BleUtil.int2byte, not the decimal text.
        byte[] byte_destID =BleUtil.int2byte(Integer.parseInt(destID));
        MeshService.getInstance().apiClearFingerPrint(com.ralrirex.connectedmesh.lib.util.Util.byte2HexStr(byte_destID));
    }

    @ReactMethod
    public void pingGroup(int addr) {
        Log.d(TAG, "pingGroup:" + addr);

        MeshService.getInstance().pingGroup(addr);
    }

    @ReactMethod
    public void pingGroupDelay(int addr, int taskid, int delay) {
        Log.d(TAG, "pingGroupDelay:" + addr + ", type:" + taskid + ", delay:" + delay);

        MeshService.getInstance().pingGroup(addr, (byte)taskid, (short)delay);
    }

    @ReactMethod
    public void initMeshGroupNameInfo(String groupId, ReadableArray groupNameList) {
        Log.d(TAG, "initMeshGroupNameInfo homeId:" + groupId + ", groupNameList:" + groupNameList);

       // An empty list or an empty groupId leaves the group name state unchanged.
       if (groupNameList.size() <= 0 || groupId.equals("")) {
            return;
        }

        List<GroupNameManagement.GroupNameInfo> groups = new ArrayList<>();
        for (int i = 0; i < groupNameList.size(); i++) {
            GroupNameManagement.GroupNameInfo group = new GroupNameManagement.GroupNameInfo();
            // Every list entry must be a map that holds groupId, name and version.
            group.groupId = groupNameList.getMap(i).getInt("groupId");
            group.name = groupNameList.getMap(i).getString("name");
            group.version = groupNameList.getMap(i).getInt("version");
            groups.add(group);
        }
        // The id is converted like destID in clearFingerPrint: parsed as decimal, then
        // hex-encoded.
        byte[] array = BleUtil.int2byte(Integer.parseInt(groupId));
        String mGroupId = com.ralrirex.connectedmesh.lib.util.Util.byte2HexStr(array);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(mGroupId, groups);
    }

    @ReactMethod
    public void sensorSettingSensitivitySetGroup(int groupId, int sensorPropId, int sensitivity, int ack){
        Log.d(TAG, "sensorSettingSensitivitySetGroup groupId:" + groupId+", sensorProperty:" + sensorPropId+ ", sensitivity:" + sensitivity+ ", ackType:" + ack);

        MeshService.getInstance().sensorSettingSensitivitySetGroup(groupId, (byte)sensorPropId, (short)sensitivity, (byte)ack);
    }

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
        // Only onoff == 1 maps to true.
        MeshService.getInstance().sensorSettingOnoffSet(mDstAddr, unitIndex, (byte)sensorPropId, 1 == onoff, (byte)ack);
    }

    @ReactMethod
    public void sensorSettingOnoffSetGroup(int groupId, int sensorPropId, int onoff, int ack){
        Log.d(TAG, "sensorSettingOnoffSetGroup groupId:" + groupId + ", sensorProperty:" + sensorPropId + ", onoff:" + onoff + ", ackType:" + ack);

        MeshService.getInstance().sensorSettingOnoffSetGroup(groupId, (byte)sensorPropId, 1 == onoff, (byte)ack);
    }

    @ReactMethod
    public void setDeviceSceneToggle(String dstAddr, int unitIndex, int targetValue) {
        Log.d(TAG, "setDeviceSceneToggle publicAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", sceneToggle:" + targetValue);

        MeshService.getInstance().setDeviceSceneToggle(dstAddr, unitIndex, (short)targetValue);
    }

    @ReactMethod
    public void sceneToggle(ReadableArray dstAddr, int unitIndex, int cmd, int transitionTime, int transComplete, int ack) {
        Log.d(TAG, "sceneToggle targetAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", sceneId:" + cmd+ ", transitionTime:" + transitionTime+ ", delay:" + transComplete+ ", ackType:" + ack);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().sceneToggle(mDstAddr, unitIndex, (byte)cmd, transitionTime, transComplete, (byte)ack);
    }

    @ReactMethod
    public void sceneToggleGroup(int groupId, int cmd, int transitionTime, int transComplete, int ack) {
        Log.d(TAG, "sceneToggleGroup groupId:" + groupId + ", sceneId:" + cmd + ", transitionTime:" + transitionTime + ", delay:" + transComplete + ", ackType:" + ack);

        MeshService.getInstance().sceneToggleGroup(groupId, (byte)cmd, transitionTime, transComplete, (byte)ack);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceSceneToggle(String publican, int unitIndex) {
        // The int result goes back to JS as its decimal string.
        int ret = MeshService.getInstance().getDeviceSceneToggle(publican, unitIndex);
        Log.d(TAG, "getDeviceSceneToggle publicAddr:" + publican + ", unitIndex:" + unitIndex + ", result:"+ret);
        return String.valueOf(ret);
    }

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

        // A null or empty ruleFilter reaches the library as null, never as a zero-length array.
        byte[] mRuleFilter = null;
        if (ruleFilter != null && ruleFilter.size() > 0) {
            mRuleFilter = new byte[ruleFilter.size()];
            for (int i = 0; i < ruleFilter.size(); i++) {
                mRuleFilter[i] = (byte) (ruleFilter.getInt(i) & 0xff);
            }
        }

        MeshService.getInstance().sceneAddWithParameter(mDstAddr, unitIndex, (byte)sceneId, schedType, mRuleFilter, transitionTime, (short)delayTime, (byte)ackType);
    }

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

    @ReactMethod
    public void resetDevice(ReadableArray targetAddr) {
        Log.d(TAG, "resetDevice targetAddr:" + targetAddr);

        // At least 6 address bytes are required. The buffer is always 7 long, so a caller must not
        // send more than 7 entries.
        if (targetAddr == null || targetAddr.size() < 6) {
            return;
        }

        byte[] mtargetAddr = new byte[7];
        for (int i = 0; i < targetAddr.size(); i++) {
            mtargetAddr[i] = (byte) (targetAddr.getInt(i) & 0xff);
        }
        // The last byte is always 0x01, and it overwrites any seventh byte from the caller.
        mtargetAddr[6] = 0x01;

        MeshService.getInstance().resetDevice(mtargetAddr);
    }

    @ReactMethod
    public void setPhoneVAddr(ReadableArray phoneVAddr) {
        Log.d(TAG, "setPhoneVAddr: " + phoneVAddr);

        // Only a 4-byte virtual address is accepted. Any other length is ignored silently.
        if (phoneVAddr == null || phoneVAddr.size() != 4) {
            return;
        }

        // This writes into MeshService's own_vAddr array in place, so every reader of that array
        // sees the new bytes at once. No packet is sent.
        byte[] myovAddr = MeshService.getInstance().own_vAddr;
        for (int i = 0; i < phoneVAddr.size(); i++) {
            myovAddr[i] = (byte) (phoneVAddr.getInt(i) & 0xff);
        }

    }

    @ReactMethod
    public void stopAdvertise() {
        Log.d(TAG, "stopAdvertise");

        MeshCommon.getInstance().stopAdvertise();
    }

    @ReactMethod
    public void API_scan_discoverable_dev(boolean enable) {
        Log.d(TAG, "API_scan_discoverable_dev: " + enable);

        MeshService.getInstance().API_scan_discoverable_dev(enable);
    }

    @ReactMethod
    public void API_scan_nearby_dev(boolean enable, int rssi) {
        Log.d(TAG, "API_scan_nearby_dev enable:" + enable + ", rssi:" + rssi);

        MeshService.getInstance().API_scan_nearby_dev(enable, rssi);
    }

    @ReactMethod
    public void saveJoinMethod(int join_method) {
        Log.d(TAG, "saveJoinMethod: " + join_method);

        // Only 1 is saved as true.
        MeshJoinMethod.getInstance().save_result(1 == join_method);
    }

    @ReactMethod
    public void sceneRecallAuto(ReadableArray dstAddr, int unitIndex, int cmd, int transitionTime, int transComplete, int ack) {
        Log.d(TAG, "sceneRecallAuto targetAddr:" + dstAddr + ", unitIndex:" + unitIndex + ", sceneId:" + cmd  + ", transitionTime:" + transitionTime+ ", delay:" + transComplete + ", ackType:" + ack);

        if (dstAddr == null || dstAddr.size() < 1) {
            return;
        }

        byte[] mDstAddr = new byte[dstAddr.size()];
        for (int i = 0; i < dstAddr.size(); i++) {
            mDstAddr[i] = (byte) (dstAddr.getInt(i) & 0xff);
        }
        MeshService.getInstance().sceneRecallAuto(mDstAddr, unitIndex, (byte)cmd, transitionTime, transComplete, (byte)ack);
    }

    @ReactMethod
    public void sceneRecallAutoGroup(int groupId, int cmd, int transitionTime, int transComplete, int ack) {
        Log.d(TAG, "sceneRecallAutoGroup groupId:" + groupId  + ", sceneId:" + cmd+ ", transitionTime:" + transitionTime+ ", delay:" + transComplete+ ", ackType:" + ack);

        MeshService.getInstance().sceneRecallAutoGroup(groupId, (byte)cmd, transitionTime, transComplete, (byte)ack);
    }

    @ReactMethod
    public void API_register_mesh_data_channel(int tid) {
        Log.d(TAG, "API_register_mesh_data_channel: " + tid);

        MeshService.getInstance().API_register_mesh_data_channel((byte)tid);
    }

    @ReactMethod
    public void goToMarket(String pckName,String platform) {
        Log.d(TAG, "goToMarket: " + pckName+" "+platform);

        // A null platform throws here. getCurrentActivity can also be null when no activity is in
        // front.
        if(platform.equals("android-googlePlay")){
            Activity activity = getCurrentActivity();
            Uri uri = Uri.parse(pckName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // Limiting the intent to the Play Store app means a missing store raises
                // ActivityNotFoundException. It is caught and only logged, so JS gets no error.
                intent.setPackage("com.android.vending");
                activity.startActivity(intent);
            }catch (ActivityNotFoundException anfe){
                anfe.printStackTrace();
            }
        }else if(platform.equals("android-huawei")){
            Uri uri = Uri.parse("market://details?id=" + pckName);
            Activity activity = getCurrentActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Huawei and Xiaomi are checked for installation first. When the store is missing,
            // nothing happens and nothing is reported.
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
            // Fallback path: a fresh AppUpdate is built on every call from the current version
            // name, appName and pckName.
            oldVerName=getAPPVersionCodeFromAPP(MainApplication.getContext());
            mAppUpdate = new AppUpdate(getCurrentActivity(),appName,isGetVerFlag,oldVerName,pckName);
            mAppUpdate.checkAppVer();
        }
    }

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
        // An exact, case-sensitive match against package names.
        return pName.contains(pckName);
    }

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

        // controlTarget must not be null. An empty array produces a zero-length target.
        byte[] mControlTarget = new byte[controlTarget.size()];
        for (int i = 0; i < controlTarget.size(); i++) {
            mControlTarget[i] = (byte) (controlTarget.getInt(i) & 0xff);
        }

        // Every numeric argument is cut to one byte, so values wrap outside -128..255. An hour of
        // 300 arrives as 44.
        MeshService.getInstance().scheduleSet(mDstAddr, (byte)unitIndex, (byte)scheduleIndex, (byte)onoff, (byte)repeatType, (byte)dayOfWeek, (byte)hour, (byte)minute, (byte)controlTargetType, mControlTarget, (byte)action, (byte)actionPara, (byte)actionTransitionTime, (byte)ack);

    }

    @ReactMethod
    public void scheduleSetGroup(int groupId, int scheduleIndex, int onoff, int repeatType, int dayOfWeek, int hour, int minute, int controlTargetType, ReadableArray controlTarget, int action, int actionPara, int actionTransitionTime, int ack) {

        Log.d(TAG, "scheduleSet groupId:" + groupId + ", scheduleIndex:" + scheduleIndex + ", onoff:" + onoff + ", repeatType:" + repeatType + ", dayOfWeek:" + dayOfWeek + ", hour:" + hour + ", minute:" + minute + ", controlTargetType:" + controlTargetType + ", controlTarget:" + controlTarget + ", action:" + action + ", actionPara:" + actionPara + ", actionTransitionTime:" + actionTransitionTime + ", ackType:" + ack);

        // Same rule as scheduleSet: controlTarget must not be null, and every later argument is
        // cut to one byte.
        byte[] mControlTarget = new byte[controlTarget.size()];
        for (int i = 0; i < controlTarget.size(); i++) {
            mControlTarget[i] = (byte) (controlTarget.getInt(i) & 0xff);
        }

        MeshService.getInstance().scheduleSetGroup(groupId, (byte)scheduleIndex, (byte)onoff, (byte)repeatType, (byte)dayOfWeek, (byte)hour, (byte)minute, (byte)controlTargetType, mControlTarget, (byte)action, (byte)actionPara, (byte)actionTransitionTime, (byte)ack);

    }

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

    @ReactMethod
    public void scheduleDelGroup(int groupId, int scheduleIndex, int ack) {
        Log.d(TAG, "scheduleDel groupId:" + groupId + ", index:" + scheduleIndex + ", ackType:" + ack);

        MeshService.getInstance().scheduleDelGroup(groupId, (byte)scheduleIndex, (byte)ack);
    }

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

    @ReactMethod
    public void scheduleGetGroup(int groupId) {
        Log.d(TAG, "scheduleGet groupId:" + groupId);

        MeshService.getInstance().scheduleGetGroup(groupId);
    }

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

    @ReactMethod
    public void scheduleOnoffGroup(int groupId, int scheduleIndex, int enable, int ack) {
        Log.d(TAG, "scheduleOnoff groupId:" + groupId + ", scheduleIndex:" + scheduleIndex + ", onoff:" + enable + ", ackType:" + ack);

        MeshService.getInstance().scheduleOnoffGroup(groupId, (byte)scheduleIndex, (byte)enable, (byte)ack);
    }

    @ReactMethod
    public void scanShareHomeIdResult(boolean enable, boolean isRemoteSend) {
        Log.d(TAG, "scanShareHomeIdResult enable:" + enable+ ", isRemoteSend:"+ isRemoteSend);
        MeshService.getInstance().scanShareHomeIdResult(enable, isRemoteSend);
    }

    @ReactMethod
    public void setDataTransmitByBLE(boolean isRemoteSend) {
        Log.d(TAG, "setDataTransmitByBLE enable:" + isRemoteSend);
        MeshService.getInstance().setDataTransmitByBLE(isRemoteSend);
    }

    @ReactMethod
    public void appLayerRecvData(ReadableArray appData) {
        // A null or empty appData is passed on and logged as null, not as an empty array.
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
}
