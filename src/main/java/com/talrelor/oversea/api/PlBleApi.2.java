package com.talrelor.oversea.api;
import android.os.Handler;
import android.util.Log;
import com.talrelor.oversea.MainActivity;
import com.talrelor.oversea.util.Constant;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.List;

/**
 * React Native module that forwards JavaScript calls to the MeshService singleton. No method
 * returns a value or a promise to JavaScript. Each one logs its arguments, converts JS numbers and
 * arrays into the byte, short and list forms the library takes, and makes one library call.
 */
public class PlBleApi extends ReactContextBaseJavaModule {
    /**
     * Every log line from this module carries the shared Constant.PRE_LOG prefix, so the module's
     * output can be filtered together.
     */
    private static final String TAG = Constant.PRE_LOG + " PlBleApi";

    @ReactMethod
    public void addSingleDevice(String btAddr) {
        Log.d(TAG, "addSingleDevice btAddr:" + btAddr + ", needReJoin:false");
        // needReJoin is cleared before the device leaves the mesh, so it is already false when
        // API_exit_mesh runs.
        MainActivity.needReJoin = false;
        // The current mesh is left before the address is added. The other two add methods use the
        // same exit-then-add order.
        MeshService.getInstance().API_exit_mesh();
        MeshService.getInstance().API_add_device(btAddr);
    }

    @ReactMethod
    public void addSingleDeviceLevel(String btAddr, int level) {
        Log.d(TAG, "addSingleDeviceLevel btAddr:" + btAddr + ", level:" + level);
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        MeshService.getInstance().API_add_device(btAddr, level);
    }

    @ReactMethod
    public void addAllDevice() {
        Log.d(TAG, "addAllDevice needReJoin:false");
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_mesh();
        // No address is given here, unlike the single-device methods, but the same
        // clear-flag-then-exit order comes first.
        MeshService.getInstance().API_create_mesh_encry();
    }

    /**
     * 停止添加设备,之后延时重新加入已保存的网络
     */
    @ReactMethod
    public void addAllDeviceStop() {
        Log.d(TAG, "addAllDeviceStop");
        // isJoin is set true at once, before the delayed rejoin has run or been skipped.
        MainActivity.isJoin = true;
        MainActivity.needReJoin = false;
        MeshService.getInstance().API_exit_create_mesh();
        // Rejoining needs both a stored mesh id and a password. If either is empty the method only
        // logs, so isJoin stays true and needReJoin stays false, but no network is joined.
        if (!MainActivity.MESH_ID.equals("") && !MainActivity.MESH_PWD.equals("")) {
            // The task reads MESH_ID and MESH_PWD when it runs, five seconds later, not when
            // addAllDeviceStop is called. A change to either during that window is what gets
            // joined. new Handler() binds to the looper of the calling thread, so the rejoin runs
            // on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // MESH_ID must be a decimal integer string, or Integer.parseInt throws
                    // NumberFormatException. That exception is thrown inside the posted task, on
                    // the handler's thread, after API_exit_create_mesh has already run. The
                    // password is sent as the string's bytes in the platform default charset.
                    MeshService.getInstance().API_set_mesh_info(
                            BleUtil.int2byte(Integer.parseInt(MainActivity.MESH_ID)),
                            MainActivity.MESH_PWD.getBytes(),
                            (byte) 0xA6);
                    // Auto join starts only after the mesh info above is set, so it uses the saved
                    // id and password.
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
        Log.d(TAG, "addGroups targetAddr:" + targetAddr + ", groupId:" + groupId);
        // A null or empty address list returns without calling the library. Every method here that
        // takes a target address list follows the same rule.
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            // Each JS number becomes one address byte by keeping its low 8 bits. For example, 5
            // stays 5, 200 is stored as 0xC8 (-56 as a Java byte), 258 becomes 2 and -1 becomes
            // 0xFF.
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // The last argument is fixed at 2 when adding, setting or deleting groups by address list.
        // delGroupsAll passes 0 instead.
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
        Log.d(TAG, "setGroups targetAddr" + targetAddr + ", groupList:" + groupList);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        List<Integer> groups = new ArrayList<Integer>();
        for (int i = 0; i < groupList.size(); i++) {
            // Group ids are masked to 0..255 but kept as Integer, so they stay unsigned; 300
            // becomes 44.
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
        Log.d(TAG, "deleteDevice targetAddr:" + targetAddrList + ", delay:" + interval + ", ackType:" + ackType);
        if (targetAddrList == null || targetAddrList.size() < 1) {
            return;
        }
        // needReJoin is set only after the empty check. An empty or null list leaves the flag
        // unchanged and sends nothing.
        MainActivity.needReJoin = true;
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
        Log.d(TAG, "sceneDel targetAddr:" + targetAddr + ", sceneId:" + sceneId);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // sceneId and ackType keep only their low 8 bits, while addrType is passed through as an
        // int.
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
        Log.d(TAG, "sceneDelGroup sceneId:" + sceneId + ", groupId:" + groupId);

        // The library takes the group first and the scene second, the reverse of this method's
        // parameter order. The scene id keeps only its low 8 bits, and the final argument is fixed
        // at 0.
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
        Log.d(TAG, "delGroupsAll homeId:" + meshId + ", groupId:" + groupId + ", unitIndex:" + addrType);
        // The broadcast delete goes out before meshId is parsed. A non-numeric or null meshId
        // makes Integer.parseInt throw after every device has already been told to drop the group,
        // and the local group names are then left uncleared.
        MeshService.getInstance().delGroups(MeshService.broadcast_addr, addrType, groupId, (byte) 0);
        String maxDecimal = meshId;
        // meshId is read as a decimal int, turned into bytes by BleUtil.int2byte and then into a
        // hex string. That string is the key groupNameManagementClear receives.
        String hexMaxL = Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(maxDecimal)));
        MeshService.getInstance().groupNameManagementClear(hexMaxL, groupId);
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

        // Each time, level and parameter value keeps only its low 16 bits. For example, 70000
        // becomes 4464, and 40000 is sent as the short -25536 with the same bit pattern. enable
        // and ackType keep only 8 bits, so 257 becomes 1.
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
        Log.d(TAG, "sensorMotionStepSettingSetGroup groupId:" + groupId + ", enable:" + enable +
                ", step1Time:" + step1Time + ", function:" + function + ", step1Level:" + step1Level + ", step1Para1:" + step1Para1 +
                ", step1Para2:" + step1Para2 + ", step2Time:" + step2Time + ", step2Level:" + step2Level + " finalLevel:" + finalLevel +
                ", offDuration" + offDuration);

        // Group variants take no address list and so have no empty check; the call is always
        // forwarded.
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
        Log.d(TAG, "sensorSettingSensitivitySet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", sensorProperty:" + sensorProperty + ", sensitivity:" + sensitivity);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // sensorProperty is narrowed to a byte and sensitivity to a short, so a sensitivity of
        // 65537 arrives as 1.
        MeshService.getInstance().sensorSettingSensitivitySet(targetAddrBuff, unitIndex, (byte) sensorProperty, (short) sensitivity, (byte) ackType);
    }

    /**
     * Client Control Target Get
     *
     * @param targetAddrList target addresses
     * @param type           unit index
     */
    @ReactMethod
    public void clientControlTargetGet(ReadableArray targetAddrList, int type) {
        Log.d(TAG, "clientControlTargetGet targetAddr:" + targetAddrList + ", unitIndex:" + type);
        if (targetAddrList == null || targetAddrList.size() < 1) {
            return;
        }
        byte[] tempAddr = new byte[targetAddrList.size()];
        for (int i = 0; i < targetAddrList.size(); i++) {
            tempAddr[i] = (byte) (targetAddrList.getInt(i) & 0xFF);
        }
        MeshService.getInstance().clientControlTargetGet(tempAddr, type);
    }

    @ReactMethod
    public void clientControlTargetSet(ReadableArray targetAddrList, int type, int controlId, ReadableArray targetUiidList, int ackType) {
        Log.d(TAG, "clientControlTargetSet targetAddr:" + targetAddrList + ", unitIndex:" + type + ", controlTargetType:" + controlId + ", controlTarget:" + targetUiidList + ", unitIndex:" + type);
        if (targetAddrList == null || targetAddrList.size() < 1) {
            return;
        }
        byte[] tempAddr = new byte[targetAddrList.size()];
        for (int i = 0; i < targetAddrList.size(); i++) {
            tempAddr[i] = (byte) (targetAddrList.getInt(i) & 0xFF);
        }
        // Each UUID element is masked to one byte in the same way as the addresses.
        byte[] tempUuid = new byte[targetUiidList.size()];
        for (int i = 0; i < targetUiidList.size(); i++) {
            tempUuid[i] = (byte) (targetUiidList.getInt(i) & 0xFF);
        }
        MeshService.getInstance().clientControlTargetSet(tempAddr, type, (byte) controlId, tempUuid, (byte) ackType);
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
        Log.d(TAG, "sensorSettingGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", sensorProperty:" + sensorProperty);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // sensorProperty keeps only its low 8 bits, matching the setter.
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
        Log.d(TAG, "sensorMotionActiveLimitAdd targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", type:" + type + ", luxLimit:" + luxLimit +
                ", sensorMac:" + sensorMac + " " + startHour + ":" + startMin + " -> " + endHour + ":" + endMin);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // The sensor MAC is optional. A null or empty array passes null to the library rather than
        // a zero-length buffer.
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
        Log.d(TAG, "sensorMotionActiveLimitAddGroup groupId:" + groupId + ", type:" + type + ", luxLimit:" + luxLimit +
                ", sensorMac:" + sensorMac + " " + startHour + ":" + startMin + " -> " + endHour + ":" + endMin);

        // As in the per-address variant, a missing or empty MAC is passed on as null.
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
        Log.d(TAG, "astroSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", onlyEnable:" + onlyEnable + ", enable:" + enable
                + ", zone:" + zone + ", longitude:" + longitude + ", latitude:" + latitude + ", clockType:" + clockType + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // unitIndex is narrowed to a short and zone to a byte. Zones from -128 to 127 keep their
        // sign, so -5 stays -5. Longitude and latitude are passed as floats without rounding.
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
        Log.d(TAG, "astroRegSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", astroList:" + astroRegs + ", ackType:" + ackType);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // A null or empty astroRegs still sends an empty list, not null. Each element must be a
        // string holding AstroClock JSON. A malformed entry makes Gson throw, and since the
        // library call comes after the loop, nothing is sent.
        List<DeviceBean.AstroClock> astro = new ArrayList<>();
        if (astroRegs != null && astroRegs.size() > 0) {
            for (int i = 0; i < astroRegs.size(); i++) {
                String jsonData = astroRegs.getString(i);
                Log.e(TAG, "jsonData" + jsonData);
                astro.add(new Gson().fromJson(jsonData, DeviceBean.AstroClock.class));
            }
        }
        MeshService.getInstance().astroRegSet(targetAddrBuff, unitIndex, astro, (byte) ackType);
    }

    /**
     * 天文灯时间寄存器设置(组)
     *
     * @param targetAddr 目标组号
     * @param astroRegs  定时配置列表,每项为AstroClock的JSON字符串
     * @param ackType    回复类型
     */
    @ReactMethod
    public void astroRegSetGroup(int targetAddr, ReadableArray astroRegs, int ackType) {
        Log.d(TAG, "astroRegSetGroup groupId:" + targetAddr + ", astroList:" + astroRegs + ", ackType:" + ackType);

        // Same parsing rule as astroRegSet: every element must be AstroClock JSON, and one bad
        // entry aborts the whole call before anything is sent.
        List<DeviceBean.AstroClock> astro = new ArrayList<>();
        if (astroRegs != null && astroRegs.size() > 0) {
            for (int i = 0; i < astroRegs.size(); i++) {
                String jsonData = astroRegs.getString(i);
                astro.add(new Gson().fromJson(jsonData, DeviceBean.AstroClock.class));
            }
        }

        MeshService.getInstance().astroRegSetGroup(targetAddr, astro, (byte) ackType);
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
        Log.d(TAG, "astroRegGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", index:" + index);
        if (targetAddr == null || targetAddr.size() < 1) {
            return;
        }

        byte[] targetAddrBuff = new byte[targetAddr.size()];
        for (int i = 0; i < targetAddr.size(); i++) {
            targetAddrBuff[i] = (byte) (targetAddr.getInt(i) & 0xFF);
        }

        // The register index keeps only its low 8 bits, so 256 asks for register 0.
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

        // Only enable, clockType and ackType are narrowed to bytes. The six minute values are
        // passed as full ints.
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
}
