package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android Service that turns each public command into one MeshFunc singleton call. Every sender
 * first checks isAbleToSendData() and returns Util.PL_MESH_NOT_JOINED if it fails. Otherwise it
 * returns Util.PL_OK, which only means the call was handed to MeshFunc.
 */
public class MeshService extends Service {
    private final static String TAG;
    /**
     * Synchronized wrapper, so single add/get calls are serialized across threads. Several group
     * methods declare a local named list that shadows this field inside those methods.
     */
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());
    /**
     * Per-node form. blOrUnitIndex becomes a mask through genUnitMask, and the trailing false, 0
     * say no group is addressed.
     */
    public int onoffToggle(byte[] data, int blOrUnitIndex, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "onoffToggle ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().onoffToggle(data, unitMask, delay, repeat, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group form of onoffToggle. data is null and the unit mask is 0, because the group flag plus
     * groupIndex select the targets.
     */
    public int onoffToggleGroup(int groupIndex, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "onoffToggleGroup " + groupIndex);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().onoffToggle(null, 0, delay, repeat, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Uses genUnitMaskSupportUnits rather than genUnitMask, as do levelSet, ctlTemperatureSet and
     * ctlKelvinTemperatureSet. Change the mask builder here and in those methods together.
     */
    public int onoffSetWithAuto(byte[] data, int blOrUnitIndex, boolean onoff, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "onoffSet with auto " + onoff + ", unitIndex " + blOrUnitIndex);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(blOrUnitIndex);
        // onoff becomes one byte, 1 for true and 0 for false. The first true flag is shared with
        // onoffSetWithAutoGroup; the second flag is false here because no group is addressed.
        MeshFunc.getInstance().onoffSet(data, unitMask, (byte) (onoff ? 1 : 0), delay, repeat, ttl,true, false, null, null);
        return Util.PL_OK;
    }
    public int onoffSetWithAutoGroup(int groupIndex, boolean onoff, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "onoffSetGroup  with auto " + groupIndex + ", " + onoff);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // This local shadows the field and holds only groupIndex. onoffSet takes groups as a list.
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().onoffSet(null, 0, (byte) (onoff ? 1 : 0), delay, repeat, ttl,true, true, list, null);
        return Util.PL_OK;
    }
    public int lightDefaultTransitionTimeGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "lightDefaultTransitionTimeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ligthDefaultTransitionTimeGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    public int lightDefaultTransitionTimeSet(byte[] data, int blOrUnitIndex, int transTime, byte ttl) {
        PlLog.d(TAG, "lightDefaultTransitionTimeSet " + transTime);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightDefaultTransitionTimeSet(data, unitMask, transTime, ttl, false, 0);
        return Util.PL_OK;
    }
    public int lightDefaultTransitionTimeSetGroup(int groupIndex, int transTime, byte ttl) {
        PlLog.d(TAG, "lightDefaultTransitionTimeSetGroup " + groupIndex + ", " + transTime);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().lightDefaultTransitionTimeSet(null, 0, transTime, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    public int lightLevelRangeGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "lightLevelRangeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightLevelRangeGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * min and max are read as unsigned 16-bit values. The range is validated before the join
     * check, so bad input returns PL_INPUT_ERR even when not joined.
     */
    public int lightLevelRangeSet(byte[] data, int blOrUnitIndex, short min, short max, byte ttl) {
        PlLog.d(TAG, "lightLevelRangeSet " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        // Rejects min >= max, including equal values. Example: min 100 with max (short) 0xFFFF is
        // accepted as 100 < 65535; a signed compare would have read max as -1 and rejected it.
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(TAG, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightLevelRangeSet(data, unitMask, min, max, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group form. It keeps the same unsigned min < max rule and the same order of checks as
     * lightLevelRangeSet.
     */
    public int lightLevelRangeSetGroup(int groupIndex, short min, short max, byte ttl) {
        PlLog.d(TAG, "lightLevelRangeSetGroup " + groupIndex + ", " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(TAG, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().lightLevelRangeSet(null, 0, min, max, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    public int lightTemperatureRangeGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "lightTemperatureRangeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightTemperatureRangeGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * Same unsigned min < max rule as lightLevelRangeSet. Here it applies to the temperature
     * range.
     */
    public int lightTemperatureRangeSet(byte[] data, int blOrUnitIndex, short min, short max, byte ttl) {
        PlLog.d(TAG, "lightTemperatureRangeSet " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(TAG, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightTemperatureRangeSet(data, unitMask, min, max, ttl, false, 0);
        return Util.PL_OK;
    }
    public int lightTemperatureRangeSetGroup(int groupIndex, short min, short max, byte ttl) {
        PlLog.d(TAG, "lightTemperatureRangeSetGroup " + groupIndex + ", " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(TAG, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().lightTemperatureRangeSet(null, 0, min, max, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    public int powerupStateGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "powerupStateGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().powerupStateGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * A null param also returns PL_MESH_NOT_JOINED, not PL_INPUT_ERR. Callers cannot tell the two
     * causes apart.
     */
    public int powerupStateSet(byte[] data, int blOrUnitIndex, byte[] param, byte ttl) {
        if (!isAbleToSendData() || param == null) {
            return Util.PL_MESH_NOT_JOINED;
        }
        // The log comes after the null check, so param is non-null when it is formatted.
        PlLog.d(TAG, "powerupStateSet " + Util.byte2HexStr(param));
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().powerupStateSet(data, unitMask, param, ttl, false, 0);
        return Util.PL_OK;
    }
    public int powerupStateSetGroup(int groupIndex, byte[] param, byte ttl) {
        if (!isAbleToSendData() || param == null) {
            return Util.PL_MESH_NOT_JOINED;
        }
        PlLog.d(TAG, "powerupStateSetGroup " + groupIndex + ", " + Util.byte2HexStr(param));
        MeshFunc.getInstance().powerupStateSet(null, 0, param, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    public int levelGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "ctlGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().levelGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * level goes out as a short. The log masks it with 0xFFFF, so (short) 0xFFFF is logged as
     * 65535.
     */
    public int levelSet(byte[] data, int unitIndex, short level, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "levelSet " + (level & 0xFFFF) + ", " + delay);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        MeshFunc.getInstance().levelSet(data, unitMask, level, delay, repeat, ttl, false, 0, null);
        return Util.PL_OK;
    }
    public int levelSetGroup(int groupIndex, short level, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "levelSetGroup " + groupIndex + ", " + ((int) level & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().levelSet(null, 0, level, delay, repeat, ttl, true, groupIndex, null);
        return Util.PL_OK;
    }
    /**
     * Per-node delta. The group list argument is null because the group flag is false.
     */
    public int levelDeltaSet(byte[] data, int blOrUnitIndex, int deltaLevel, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().levelDeltaSet(data, unitMask, deltaLevel, ttl, false, null);
        return Util.PL_OK;
    }
    /**
     * Wraps one group index in a new list so it shares the list-based path of levelDeltaSetGroups.
     */
    public int levelDeltaSetGroup(int groupIndex, int deltaLevel, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().levelDeltaSet(null, 0, deltaLevel, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * The caller's list is handed to MeshFunc as given. Its contents decide which groups are
     * targeted.
     */
    public int levelDeltaSetGroups(List<Integer> list, int deltaLevel, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().levelDeltaSet(null, 0, deltaLevel, ttl, true, list);
        return Util.PL_OK;
    }
    public int levelToggle(byte[] data, int blOrUnitIndex, int level, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().levelToggleSet(data, unitMask, level, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * temperature is cast to short, which keeps only its low 16 bits. For example, 70000 is sent
     * as 4464 (70000 - 65536). The false before ttl separates this from ctlKelvinTemperatureSet.
     */
    public int ctlTemperatureSet(byte[] data, int unitIndex, int temperature, int delay, int repeat, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        MeshFunc.getInstance().ctlTemperatureSet(data, unitMask, (short) temperature, delay, repeat, false, ttl, false, 0);
        return Util.PL_OK;
    }
    public int ctlTemperatureSetGroup(int groupIndex, int temperature, int delay, int repeat, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlTemperatureSet(null, 0, (short) temperature, delay, repeat, false, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * The false before ttl selects the non-Kelvin delta. The Kelvin variants pass true and are
     * otherwise the same.
     */
    public int ctlTemperatureDeltaSet(byte[] data, int blOrUnitIndex, int deltaTemperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlTemperatureDeltaSet(data, unitMask, deltaTemperature, false, ttl, false, null);
        return Util.PL_OK;
    }
    public int ctlTemperatureDeltaSetGroup(int groupIndex, int delta, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, 0, delta, false, ttl, true, list);
        return Util.PL_OK;
    }
    public int ctlTemperatureDeltaSetGroups(List<Integer> list, int delta, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, 0, delta, false, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * Per-node toggle. The group list is null since no group is addressed.
     */
    public int ctlTemperatureToggle(byte[] data, int blOrUnitIndex, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlTemperatureToggleSet(data, unitMask, temperature, false, ttl, false, null);
        return Util.PL_OK;
    }
    public int ctlTemperatureToggleGroup(int groupIndex, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, 0, temperature, false, ttl, true, list);
        return Util.PL_OK;
    }
    public int ctlTemperatureToggleGroups(List<Integer> list, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, 0, temperature, false, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * Same call as ctlTemperatureSet except the flag before ttl is true. The same short cast drops
     * bits above 16.
     */
    public int ctlKelvinTemperatureSet(byte[] data, int unitIndex, int temperature, int delay, int repeat, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        MeshFunc.getInstance().ctlTemperatureSet(data, unitMask, (short) temperature, delay, repeat,true, ttl, false, 0);
        return Util.PL_OK;
    }
    public int ctlKelvinTemperatureSetGroup(int groupIndex, int temperature, int delay, int repeat, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlTemperatureSet(null, 0, (short) temperature, delay, repeat,true, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Kelvin flag true. Otherwise this matches ctlTemperatureDeltaSet.
     */
    public int ctlKelvinTemperatureDeltaSet(byte[] data, int blOrUnitIndex, int deltaTemperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlTemperatureDeltaSet(data, unitMask, deltaTemperature, true, ttl, false, null);
        return Util.PL_OK;
    }
    public int ctlKelvinTemperatureDeltaSetGroup(int groupIndex, int delta, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, 0, delta, true, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * Kelvin flag true. Otherwise this matches ctlTemperatureToggle.
     */
    public int ctlKelvinTemperatureToggle(byte[] data, int blOrUnitIndex, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlTemperatureToggleSet(data, unitMask, temperature, true, ttl, false, null);
        return Util.PL_OK;
    }
    public int ctlKelvinTemperatureToggleGroup(int groupIndex, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, 0, temperature, true, ttl, true, list);
        return Util.PL_OK;
    }
    public int levelOnlySet(byte[] data, int blOrUnitIndex, short level, byte ttl) {
        PlLog.d(TAG, "levelOnlySet " + (level & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().levelOnlySet(data, unitMask, level, ttl, false, 0);
        return Util.PL_OK;
    }
    public int levelOnlySetGroup(int groupIndex, short level, byte ttl) {
        PlLog.d(TAG, "levelOnlySetGroup " + groupIndex + ", " + (level & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().levelOnlySet(null, 0, level, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Builds its mask with genUnitMask, unlike ctlSetGroupWithUnit, which uses
     * genUnitMaskSupportUnits. The false before ttl selects the non-Kelvin form.
     */
    public int ctlSet(byte[] data, int unitIndex, short lightness, short temperature, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlSet " + (lightness & 0xFFFF) + " " + (temperature & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlSet(data, unitMask, lightness, temperature, uv, delay, repeat, false, ttl, false, 0);
        return Util.PL_OK;
    }
    public int ctlSetGroup(int groupIndex, short lightness, short temperature, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlSetGroup " + groupIndex + ", " + (lightness & 0xFFFF) + " " + (temperature & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlSet(null, 0, lightness, temperature, uv, delay, repeat, false, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Sends to a group and also passes a unit mask, where ctlSetGroup passes 0. The mask comes
     * from genUnitMaskSupportUnits.
     */
    public int ctlSetGroupWithUnit(int groupIndex, int unitIndex, short lightness, short temperature, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlSetGroup " + groupIndex + ", " + (lightness & 0xFFFF) + " " + (temperature & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        // Sets bit 29 (0x20000000) on top of the unit mask. The other bits of the mask are left
        // unchanged.
        unitMask |= 0x20000000;
        MeshFunc.getInstance().ctlSet(null, unitMask, lightness, temperature, uv, delay, repeat, false, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    public int ctlGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "ctlGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * Same path as ctlSet with the Kelvin flag true. kelvin takes the temperature slot.
     */
    public int ctlKelvinSet(byte[] data, int unitIndex, short lightness, short kelvin, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlKelvinSet " + (lightness & 0xFFFF) + " " + (kelvin & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlSet(data, unitMask, lightness, kelvin, uv, delay, repeat, true, ttl, false, 0);
        return Util.PL_OK;
    }
    public int ctlKelvinSetGroup(int groupIndex, short lightness, short kelvin, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlKelvinSetGroup " + groupIndex + ", " + (lightness & 0xFFFF) + " " + (kelvin & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlSet(null, 0, lightness, kelvin, uv, delay, repeat, true, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Kelvin twin of ctlSetGroupWithUnit. It uses the same bit 29 on the unit mask and passes true
     * before ttl.
     */
    public int ctlKelvinSetGroupWithUnit(int groupIndex, int unitIndex, short lightness, short kelvin, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlKelvinSetGroupWithUnit " + groupIndex + ", " + (lightness & 0xFFFF) + " " + (kelvin & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        // Must stay the same bit as in ctlSetGroupWithUnit so both group-with-unit paths build the
        // same mask.
        unitMask |= 0x20000000;
        MeshFunc.getInstance().ctlSet(null, unitMask, lightness, kelvin, uv, delay, repeat, true, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    public int configLightnessRangeGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "configLightnessRangeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().configLightnessRangeGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
}
