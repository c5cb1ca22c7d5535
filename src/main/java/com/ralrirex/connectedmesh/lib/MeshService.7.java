package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Service facade over the mesh command layer. Every public method checks isAbleToSendData() first,
 * then forwards to the MeshFunc singleton. The int result only says whether the request was handed
 * on. PL_OK is returned as soon as MeshFunc has been called, whatever the target device later does
 * with it.
 */
public class MeshService extends Service {

    private static final String TAG;
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());

    ///////////////////////////////////////////////////////////////////////////
    // Light control
    ///////////////////////////////////////////////////////////////////////////

    public int lightModeConfigMixSet(byte[] mac,
                                     byte modeIndex,
                                     byte modeSubIndex,
                                     byte[] mixLevel,
                                     byte ackReq) {
        // The joined check runs before any input validation in every method. A call made while not
        // joined returns PL_MESH_NOT_JOINED even when its arguments would also be rejected.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Single-device form: mac picks the target, and the trailing false, 0 mark this as a
        // non-group send. mixLevel is passed through without length or null checks here.
        MeshFunc.getInstance().lightModeConfigMixSet(mac, modeIndex, modeSubIndex, mixLevel, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int lightModeConfigMixSetGroup(int unit,
                                          byte modeIndex,
                                          byte modeSubIndex,
                                          byte[] mixLevel,
                                          byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group form: mac is null, the group flag is true and the target goes in the last
        // argument. Every *Group method below follows this null/true/target pattern.
        MeshFunc.getInstance().lightModeConfigMixSet(null, modeIndex, modeSubIndex, mixLevel, ackReq, true, unit);
        return Util.PL_OK;
    }

    public int lightModeConfigDelete(byte[] mac,
                                     byte modeIndex,
                                     byte modeSubIndex) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeConfigDelete(mac, modeIndex, modeSubIndex, false, 0);
        return Util.PL_OK;
    }

    public int lightModeConfigDeleteGroup(int unit,
                                          byte modeIndex,
                                          byte modeSubIndex){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeConfigDelete(null, modeIndex, modeSubIndex, true, unit);
        return Util.PL_OK;
    }

    public int lightModeStatusGet(byte[] mac){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeStatusGet(mac);
        return Util.PL_OK;
    }

    public int lightModeControl(byte[] mac, byte modeIndex, byte modeSubIndex, byte color) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeControl(mac, modeIndex, modeSubIndex, color, false, 0);
        return Util.PL_OK;
    }

    public int lightModeControlGroup(int unit, byte modeIndex, byte modeSubIndex, byte color) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeControl(null, modeIndex, modeSubIndex, color, true, unit);
        return Util.PL_OK;
    }

    public int lightModePreview(byte[] mac,
                                byte modeIndex,
                                List<DeviceBean.LightModePoint> points,
                                byte ackReq){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModePreview(mac, modeIndex, points, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int lightModePreviewGroup(int unit,
                                     byte modeIndex,
                                     List<DeviceBean.LightModePoint> points,
                                     byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModePreview(null, modeIndex, points, ackReq, true, unit);
        return Util.PL_OK;
    }

    public int lightModePreviewMix(byte[] mac,
                                   byte modeIndex,
                                   byte[] points,
                                   byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModePreviewMix(mac, modeIndex, points, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int lightModePreviewMixGroup(int unit,
                                        byte modeIndex,
                                        byte[] points,
                                        byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModePreviewMix(null, modeIndex, points, ackReq, true, unit);
        return Util.PL_OK;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Group set
    ///////////////////////////////////////////////////////////////////////////

    public int setGroups(byte[] mac,
                         int groupMask,
                         List<Integer> groupList,
                         byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // genUnitMask converts the caller's mask before it is sent. The log line below prints the
        // unconverted groupMask, not unitMask.
        int unitMask = genUnitMask(groupMask);
        PlLog.w(TAG, "setGroups unit:" + Integer.toHexString(groupMask) + ", grouplist:" + groupList);
        // groupList is forwarded as is; a null or empty list is not checked here.
        MeshFunc.getInstance().groupSet(mac, unitMask, groupList, ackReq);
        return Util.PL_OK;
    }

    public int addGroups(byte[] mac,
                         int groupMask,
                         int groupId,
                         byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Reassigns the parameter so the value sent is the converted mask, as in setGroups.
        groupMask = genUnitMask(groupMask);
        // true means add. delGroups makes the same call with false and is otherwise identical.
        MeshFunc.getInstance().groupAddDel(mac, groupMask, groupId, true, ackReq);
        return Util.PL_OK;
    }

    public int delGroups(byte[] mac,
                         int groupMask,
                         int groupId,
                         byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        groupMask = genUnitMask(groupMask);
        MeshFunc.getInstance().groupAddDel(mac, groupMask, groupId, false, ackReq);
        return Util.PL_OK;
    }

    public int getGroup(byte[] mac, int unit){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // unit is narrowed to a byte with no range check, so values above 127 wrap: 200 is sent as
        // -56.
        MeshFunc.getInstance().groupGet(mac, (byte)unit);
        return Util.PL_OK;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Name set
    ///////////////////////////////////////////////////////////////////////////

    public int meshNameGet(byte[] mac){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().meshNameGet(mac);
        return Util.PL_OK;
    }

    public int meshNameSet(byte[] mac,
                           byte[] name,
                           byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Rejects a null name and names longer than 29 bytes. An empty array passes and is sent
        // with length 0.
        if (name == null || name.length > 29) return Util.PL_INPUT_ERR;
        // The length is passed as a short. After the check above it is at most 29, so the cast is
        // exact.
        MeshFunc.getInstance().meshNameSet(mac, name, (short) name.length, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int meshNameSetGroup(int unit,
                                byte[] name,
                                byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Same 29-byte limit as the per-device meshNameSet.
        if (name == null || name.length > 29) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().meshNameSet(null, name, (short) name.length, ackReq, true, unit);
        return Util.PL_OK;
    }

    public int deviceNameGet(byte[] mac){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().deviceNameGet(mac);
        return Util.PL_OK;
    }

    public int deviceNameSet(byte[] mac,
                             byte[] name,
                             byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Same 29-byte limit as mesh names. Unlike meshNameSet, the length is not passed
        // separately.
        if (name == null || name.length > 29) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().deviceNameSet(mac, name, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int deviceNameSetGroup(int unit,
                                  byte[] name,
                                  byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        if (name == null || name.length > 29) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().deviceNameSet(null, name, ackReq, true, unit);
        return Util.PL_OK;
    }

    public int unitNameGet(byte[] mac,
                      int unit) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Units 16 and above are rejected, so the byte cast below is exact for 0..15.
        if (unit >= 16) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().unitNameGet(mac, (byte)unit);
        return Util.PL_OK;
    }

    public int unitNameSet(byte[] mac,
                           int unit,
                           byte[] name,
                           byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Any one of the three conditions gives PL_INPUT_ERR. unit is passed on as an int, without
        // the byte cast used in unitNameGet.
        if (name == null || name.length > 29 || unit >= 16) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().unitNameSet(mac, unit, name, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int groupNameGet(byte[] mac,
                            int groupId) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().groupNameGet(mac, groupId);
        return Util.PL_OK;
    }

    public int groupNameSet(byte[] mac,
                            int groupId,
                            short version,
                            byte[] name,
                            byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group names may be 30 bytes, one more than the other name setters allow.
        if (name == null || name.length > 30) return Util.PL_INPUT_ERR;
        // This runs after the null check, so Util.FromUtf8 always receives a non-null array here.
        PlLog.w(TAG, "groupNameSet, group:" + groupId + ", version:" + version + ", name:" + Util.FromUtf8(name));
        MeshFunc.getInstance().groupNameSet(mac, groupId, version, name, ackReq);
        return Util.PL_OK;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Sensor
    ///////////////////////////////////////////////////////////////////////////
    public int sensorSettingSet(byte[] mac, int unit, byte type, boolean onOff, short value, byte ackReq){
        // The log line comes before the joined check, so refused calls are still logged. 0xffff &
        // value prints the short as unsigned: (short) -1 is logged as 65535.
        PlLog.d(TAG, (int)type + ", sensorSet " + onOff + " " + (0xffff & value));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // The per-device unit is converted with genUnitMask. The group variant sends 0 here and
        // carries groupId in the last argument instead.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingSet(mac, unit, type, onOff, value, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int sensorSettingSetGroup(int groupId, byte type, boolean onOff, short value, byte ackReq){
        PlLog.d(TAG, (int)type+", sensorSetGroup " + groupId + ", " + onOff + " " + (0xffff & value));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group send: null mac, unit 0, groupId as the target.
        MeshFunc.getInstance().sensorSettingSet(null, 0, type, onOff, value, ackReq, true, groupId);
        return Util.PL_OK;
    }


    public int sensorSettingOnoffSet(byte[] mac, int unit, byte type, boolean onOff, byte ackReq){
        PlLog.d(TAG, (int)type + ", sensorSetOnoff " + onOff);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Same conversion as sensorSettingSet; only the on/off flag is sent, with no value.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingOnoffSet(mac, unit, type, onOff, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int sensorSettingOnoffSetGroup(int groupId, byte type, boolean onOff, byte ackReq){
        PlLog.d(TAG, (int)type+", sensorSetOnoffGroup " + groupId + ", "+onOff);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorSettingOnoffSet(null, 0, type, onOff, ackReq, true, groupId);
        return Util.PL_OK;
    }

    public int sensorSettingSensitivitySet(byte[] mac, int unit, byte type, short sensitive, byte ackReq){
        // Logged unsigned, as in sensorSettingSet, and before the joined check.
        PlLog.d(TAG, (int)type + ", sensorSetSensitivity " + (0xffff & sensitive));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingSensitivitySet(mac, unit, type, sensitive, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int sensorSettingSensitivitySetGroup(int groupId, byte type, short sensitive, byte ackReq){
        PlLog.d(TAG, (int)type+", sensorSetSensitivityGroup " + groupId + ", " + (0xffff & sensitive));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorSettingSensitivitySet(null, 0, type, sensitive, ackReq, true, groupId);
        return Util.PL_OK;
    }

    public int sensorSettingCadenceSet(byte[] mac, int unit, byte type, int duration,
                                       short verySensitiveLv,
                                       short sensitiveLv,
                                       short normalLv,
                                       short nearbyLv,
                                       short farawayLv,
                                       short missingLv,
                                       byte ackReq) {
        PlLog.d(TAG, (int)type + ", sensorSettingCadenceSet ");
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // duration and the six level values are forwarded unchanged, in this order. Callers must
        // keep the same order, because all six have the same type and a swap would not be caught
        // at compile time.
        MeshFunc.getInstance().sensorSettingCadenceSet(mac, unit, type, duration,
                verySensitiveLv,
                sensitiveLv,
                normalLv,
                nearbyLv,
                farawayLv,
                missingLv, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int sensorSettingCadenceSetGroup(int groupId, byte type, int duration,
                                            short verySensitiveLv,
                                            short sensitiveLv,
                                            short normalLv,
                                            short nearbyLv,
                                            short farawayLv,
                                            short missingLv,
                                            byte ackReq) {
        PlLog.d(TAG, (int)type+", sensorSettingCadenceSetGroup " + groupId);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorSettingCadenceSet(null, 0, type, duration,
                verySensitiveLv,
                sensitiveLv,
                normalLv,
                nearbyLv,
                farawayLv,
                missingLv, ackReq, true, groupId);
        return Util.PL_OK;
    }

    public int sensorSettingGet(byte[] mac, int unit, byte type) {
        PlLog.d(TAG, "sensorSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingGet(mac, unit, type,  false, 0);
        return Util.PL_OK;
    }

    /**
     * mac names the device being configured. mac2 is a separate address carried in the message;
     * here it is only logged and forwarded.
     */
    public int sensorMotionActiveLimitAdd(byte[] mac, int unit, int hourType, int days,
                                          byte[] mac2,
                                          int startHour,
                                          int startMinute,
                                          int endHour,
                                          int endMinute,
                                          byte ackReq){
        // Util.byte2HexStr(mac2) is evaluated for the log even when the call is then refused as
        // not joined.
        PlLog.d(TAG, "sensorMotionActiveLimitAdd " + hourType + ", " + days + ", " +
                Util.byte2HexStr(mac2) + ", " + startHour + ":" + startMinute + "-" +
                endHour + ":" + endMinute);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // The ints are narrowed before sending. days keeps only its low 16 bits, so 0x1FFFF goes
        // out as 0xFFFF. Hours and minutes become bytes, which is exact for 0..23 and 0..59.
        MeshFunc.getInstance().sensorMotionActiveLimitSet(
                mac,
                unit,
                true,
                (byte) hourType,
                (short) days,
                mac2,
                (byte) startHour,
                (byte) startMinute,
                (byte) endHour,
                (byte) endMinute,
                ackReq,
                false, 0);
        return Util.PL_OK;
    }

    /**
     * Here unit is the group target passed in the last argument, not a unit mask. It is not run
     * through genUnitMask.
     */
    public int sensorMotionActiveLimitAddGroup(int unit, int hourType, int days,
                                          byte[] mac2,
                                          int startHour,
                                          int startMinute,
                                          int endHour,
                                          int endMinute,
                                          byte ackReq){
        PlLog.d(TAG, unit + ", sensorMotionActiveLimitAddGroup " + hourType + ", " + days + ", " +
                Util.byte2HexStr(mac2) + ", " + startHour + ":" + startMinute + "-" +
                endHour + ":" + endMinute);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group send: null mac, unit 0, and the unit parameter as the group target.
        MeshFunc.getInstance().sensorMotionActiveLimitSet(
                null,
                0,
                true,
                (byte) hourType,
                (short) days,
                mac2,
                (byte) startHour,
                (byte) startMinute,
                (byte) endHour,
                (byte) endMinute,
                ackReq,
                true, unit);
        return Util.PL_OK;
    }

    /**
     * Deletion reuses the set call with the add flag false. values takes the hourType slot, and
     * days and all times are sent as zero.
     */
    public int sensorMotionActiveLimitDel(byte[] mac, int unit, byte[] mac2, int values, byte ackReq){
        PlLog.d(TAG, "sensorMotionActiveLimitDel " + Util.byte2HexStr(mac2));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // values is narrowed to a byte, so only its low 8 bits are sent.
        MeshFunc.getInstance().sensorMotionActiveLimitSet(
                mac,
                unit,
                false,
                (byte) values,
                (short) 0,
                mac2,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                ackReq,
                false, 0);
        return Util.PL_OK;
    }

    public int sensorMotionActiveLimitDelGroup(int unit, byte[] mac2, int values, byte ackReq){
        PlLog.d(TAG, unit + ", sensorMotionActiveLimitDelGroup " + Util.byte2HexStr(mac2));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group delete: the same zeroed fields as sensorMotionActiveLimitDel, with the unit
        // parameter as the group target.
        MeshFunc.getInstance().sensorMotionActiveLimitSet(
                null,
                0,
                false,
                (byte) values,
                (short) 0,
                mac2,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                ackReq,
                true, unit);
        return Util.PL_OK;
    }

    public int sensorMotionActiveLimitGet(byte[] mac, int unit) {
        PlLog.d(TAG, "sensorMotionActiveLimitGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorMotionActiveLimitGet(mac, unit, false, 0);
        return Util.PL_OK;
    }

    /**
     * Requests current sensor data for the converted unit; type selects the sensor.
     */
    public int sensorDataGet(byte[] mac, int unit, byte type) {
        PlLog.d(TAG, "sensorSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorDataGet(mac, unit, type,  false, 0);
        return Util.PL_OK;
    }


    public int sensorDataStatus(byte[] mac, int unit, byte[] data) {
        PlLog.d(TAG, "sensorSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // data is forwarded as raw bytes without length or null checks here.
        MeshFunc.getInstance().sensorDataStatus(mac, unit, data, false, 0);
        return Util.PL_OK;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Motion sensor
    ///////////////////////////////////////////////////////////////////////////

    public int sensorMotionStepSettingSet(byte[] mac, int unit,
                                          byte gs,
                                          short oneTime,
                                          short gsTime,
                                          short gsValue,
                                          short step0,
                                          short step1,
                                          short step2,
                                          short step3,
                                          short decrease_n,
                                          short decrease_t,
                                          byte ackReq){
        // Unlike sensorSettingSet, these shorts are logged signed, so large values appear negative
        // in the log.
        PlLog.d(TAG, "sensorMotionStepSettingSet " +
                gs + ", " +
                oneTime + ", " +
                gsTime + ", " +
                gsValue + ", " +
                step0 + ", " +
                step1 + ", " +
                step2 + ", " +
                step3 + ", " +
                decrease_n + ", " +
                decrease_t   );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Only the per-device form converts unit. The group variant below passes its unit
        // parameter straight through as the group target.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorMotionStepSettingSet(
                mac,
                unit,
                gs,
                oneTime,
                gsTime,
                gsValue,
                step0,
                step1,
                step2,
                step3,
                decrease_n,
                decrease_t,
                ackReq,
                false, 0);
        return Util.PL_OK;
    }

    public int sensorMotionStepSettingSetGroup(int unit,
                                          byte gs,
                                          short oneTime,
                                          short gsTime,
                                          short gsValue,
                                          short step0,
                                          short step1,
                                          short step2,
                                          short step3,
                                          short decrease_n,
                                          short decrease_t,
                                          byte ackReq){
        PlLog.d(TAG, "sensorMotionStepSettingSetGroup " +
                gs + ", " +
                oneTime + ", " +
                gsTime + ", " +
                gsValue + ", " +
                step0 + ", " +
                step1 + ", " +
                step2 + ", " +
                step3 + ", " +
                decrease_n + ", " +
                decrease_t   );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group send: null mac and unit 0. The step values go out unchanged in the same order as
        // the per-device call.
        MeshFunc.getInstance().sensorMotionStepSettingSet(
                null,
                0,
                gs,
                oneTime,
                gsTime,
                gsValue,
                step0,
                step1,
                step2,
                step3,
                decrease_n,
                decrease_t,
                ackReq,
                true, unit);
        return Util.PL_OK;
    }

    public int sensorMotionStepSettingGet(byte[] mac, int unit) {
        PlLog.d(TAG, "sensorMotionStepSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorMotionStepSettingGet(mac, unit,  false, 0);
        return Util.PL_OK;
    }

    /**
     * unit is the group target here and is passed unconverted in the last argument.
     */
    public int sensorMotionStepSettingGetGroup(int unit) {
        PlLog.d(TAG, "sensorMotionStepSettingGetGroup " + unit);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorMotionStepSettingGet(null, 0,  true, unit);
        return Util.PL_OK;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lux sensor
    ///////////////////////////////////////////////////////////////////////////

    public int sensorLuxSettingSet(byte[] mac, int unit,
                                          byte level,
                                          short time_delay,
                                          short lux_value,
                                          byte ackReq){
        // lux_value is sent but not included in this log line.
        PlLog.d(TAG, "sensorLuxSettingSet " + level + ", " +
                time_delay);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // time_delay and lux_value are forwarded unchanged as shorts.
        MeshFunc.getInstance().sensorLuxSettingSet(
                mac,
                unit,
                level,
                time_delay,
                lux_value,
                ackReq,
                false, 0);
        return Util.PL_OK;
    }

    public int sensorLuxSettingSetGroup(int unit,
                               byte level,
                               short time_delay,
                               short lux_value,
                               byte ackReq){
        PlLog.d(TAG, "sensorLuxSettingSetGroup " + level + ", " +
                time_delay);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group send: null mac, unit 0, with the unit parameter as the group target.
        MeshFunc.getInstance().sensorLuxSettingSet(
                null,
                0,
                level,
                time_delay,
                lux_value,
                ackReq,
                true, unit);
        return Util.PL_OK;
    }

    public int sensorLuxSettingGet(byte[] mac, int unit){
        PlLog.d(TAG, "sensorLuxSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorLuxSettingGet(mac, unit,  false, 0);
        return Util.PL_OK;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Time
    ///////////////////////////////////////////////////////////////////////////
    public int timeGet(byte[] mac, int unit){
        PlLog.d(TAG, "timeGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Converted like the other per-device requests before the time query is sent.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().timeGet(mac, unit,  false, 0);
        return Util.PL_OK;
    }

    public int timeGetGroup(int unit){
        PlLog.d(TAG, "timeGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group query: null mac, unit 0, and the unit parameter as the group target.
        MeshFunc.getInstance().timeGet(null, 0,  true, unit);
        return Util.PL_OK;
    }

}
