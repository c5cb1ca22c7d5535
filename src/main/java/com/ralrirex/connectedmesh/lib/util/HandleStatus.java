package com.ralrirex.connectedmesh.lib.util;

import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * The class keeps no mutable fields of its own; every handler reads and writes DeviceBean units
 * obtained from MeshService and reports through MeshService.getInstance().mCallback, which is
 * null-checked before each call, so a missing listener still lets the cache update.
 */
public class HandleStatus {

    private static final String TAG = "HandleStatus";
    /**
     * Internal control types shared by the dispatchers and the three handlers. Opcodes are mapped
     * onto these values, and the handlers switch on them; INVALID (-1) is what
     * getControlTypeFromOpcode returns for an opcode that localControl does not mirror, making
     * localControl return early.
     */
    public static final short MULTI_CONTROL_TYPE_INVALID = -1;
    public static final short MULTI_CONTROL_TYPE_ONOFF = 0;
    public static final short MULTI_CONTROL_TYPE_ONOFF_TOGGLE = 1;
    public static final short MULTI_CONTROL_TYPE_LEVEL = 2;
    public static final short MULTI_CONTROL_TYPE_CTL = 3;
    public static final short MULTI_CONTROL_TYPE_HSL = 4;
    public static final short MULTI_CONTROL_TYPE_LEVEL_DELTA = 5;
    public static final short MULTI_CONTROL_TYPE_LEVEL_TOOGLE = 6;
    public static final short MULTI_CONTROL_TYPE_CTL_TEMPERATURE = 7;
    public static final short MULTI_CONTROL_TYPE_TEMP_DELTA = 8;
    public static final short MULTI_CONTROL_TYPE_TEMP_TOOGLE = 9;
    public static final short MULTI_CONTROL_TYPE_SCENE_RECALL = 10;
    public static final short MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO = 11;
    public static final short MULTI_CONTROL_TYPE_SCENE_TOGGLE = 12;
    public static final short MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY = 13;
    public static final short MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16 = 14;
    public static final short MULTI_CONTROL_TYPE_HUE_TOOGLE = 15;
    public static final short MULTI_CONTROL_TYPE_CTL_KELVIN = 16;
    public static final short MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE  = 17;
    public static final short MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA  = 18;
    public static final short MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE = 19;

    /**
     * Devices whose appId equals this value are left unchanged by broadcast and group on/off set
     * commands that switch off (payload[0] == 0). On commands, toggles and the single-device path
     * do not test it.
     */
    public static final short IGNORE_ONOFF_APPID = (short)0xf18f;

    /**
     * Returns the one object stored in ourInstance, which is created when the class is
     * initialised, so every caller of getInstance shares the same handler.
     */
    public static HandleStatus getInstance() {
        return ourInstance;
    }

    /**
     * Handles a control command addressed to a device or to everyone rather than to a group. btMac
     * names the target device when isMesh is false; uint is a bit mask of unit indices, bit n
     * selecting unitInfoList entry n, so 0x0005 picks units 0 and 2. State-setting opcodes go to
     * allControlHandler when isMesh is true and to singleControlHandler otherwise; scene off,
     * scene exit and the auto-on form of on/off set are answered here directly. Opcodes with no
     * case fall to default and are dropped without a log line.
     */
    public void recvNoGroupCmdFromOtherDevice(String btMac, short uint, boolean isMesh, short opcode, byte[] payload) {
        // With isMesh false the target can only be found through btMac, so a null or empty address
        // has nothing to match and the command is dropped; a broadcast needs no address and passes
        // this test even with a null btMac.
        if ( !isMesh && (btMac==null
                ||btMac.length()==0)
                ) {
            return;
        }
        // Each acknowledged and unacknowledged opcode pair shares one case and one control type,
        // since the cached state changes the same way whichever form arrived.
        switch ( opcode ) {
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_UNACK: {
                // The payload is forwarded untouched; each handler checks its length for the
                // control type and logs a length error instead of updating when it is too short.
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_ONOFF, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_ONOFF, payload);
                }
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO:
            // Toggles carry no target value, so no payload is passed on. On this path the WITH_AUTO
            // toggles are plain toggles; the group path also runs an auto-on check for them.
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_ONOFF_TOGGLE, null);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_ONOFF_TOGGLE, null);
                }
                break;
            }
            // Level set carries a two-byte level read from offset 0, so the handlers need at least
            // 2 payload bytes.
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_LEVEL, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_LEVEL, payload);
                }
                break;
            }
            // Level delta carries a four-byte value read with Util.byte2int that may be negative,
            // so the handlers need 4 payload bytes here rather than the 2 of a level set.
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_DELTA_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_LEVEL_DELTA, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_LEVEL_DELTA, payload);
                }
                break;
            }
            // Level toggle carries a two-byte step; whether it raises or lowers a unit comes from
            // that unit's stored levelToggleUP flag, not from the payload.
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_TOGGLE:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_TOGGLE_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_LEVEL_TOOGLE, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_LEVEL_TOOGLE, payload);
                }
                break;
            }
            // Works like a level delta, but the handlers skip units whose onoff is false, so a
            // switched-off unit keeps its stored level and stays off.
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY, payload);
                }
                break;
            }
            // CTL set needs 6 payload bytes: lightness, temperature and deltaUv, two bytes each at
            // offsets 0, 2 and 4.
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_CTL, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_CTL, payload);
                }
                break;
            }
            // Kelvin CTL uses the same 6-byte layout as CTL; the handlers differ only in setting
            // ctl.kelvin true and reporting through onCTLKelvinStatus instead of onCTLStatus.
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_CTL_KELVIN, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_CTL_KELVIN, payload);
                }
                break;
            }

            // HSL set carries lightness, hue and saturation at offsets 0, 2 and 4; only units that
            // AttributesManagement reports as supporting function 5 take the colour values.
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_HSL, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_HSL, payload);
                }
                break;
            }
            // Temperature-only set carries two bytes and leaves a unit's lightness, deltaUv and
            // onoff as they were.
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_CTL_TEMPERATURE, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_CTL_TEMPERATURE, payload);
                }
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE, payload);
                }
                break;
            }
            // Temperature delta carries four bytes; the handlers add them to each unit's current
            // ctl.temperature through deviceTemperatureDeltaLocalHanlder, which clamps the sum to
            // 0..0xffff.
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_TEMP_DELTA, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_TEMP_DELTA, payload);
                }
                break;
            }
            // Same as the temperature delta, except that the clamped result is also passed through
            // Util.temperatureRangeCheck with the unit's temperatureMin and temperatureMax, and
            // ctl.kelvin becomes true.
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA, payload);
                }
                break;
            }
            // Temperature toggle carries a two-byte step whose sign comes from each unit's
            // temperatureToggleUP flag.
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_TEMP_TOOGLE, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_TEMP_TOOGLE, payload);
                }
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE, payload);
                }
                break;
            }
            // Hue toggle steps hsl.hue by a two-byte amount in the direction held by each unit's
            // hueToggleUP flag, and switches the unit to functionId 5.
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_HUE_TOOGLE, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_HUE_TOOGLE, payload);
                }
                break;
            }
            // Scene off changes no cached unit state; it only reports the scene number from
            // payload[0], read unsigned through & 0xff so a byte of 0x80 gives 128 rather than
            // -128. The same report, with first argument 1 and a null address, is made whether
            // isMesh is true or false.
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_OFF:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_OFF_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_OFF_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_OFF_AUTO_UNACK: {
                if  ( null != MeshService.getInstance().mCallback
                        &&null != payload
                        &&payload.length>0) {
                    MeshService.getInstance().mCallback.onSceneOff((byte) 1,
                            null,
                            (byte) 0,
                            payload[0]&0xff);
                }
                break;
            }
            // Scene recall only produces a report; neither handler's recall case writes unit
            // state, they pass payload[0] read unsigned to onSceneRecallStatus.
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK: {
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_SCENE_RECALL, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_SCENE_RECALL, payload);
                }
                break;
            }
            // Scene exit goes to no control handler; it clears the scene-toggle marker of every
            // unit whose sceneToggle equals payload[0] read unsigned, on every device regardless
            // of isMesh or btMac. A null or empty payload does nothing.
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_EXIT: {
                if (null != payload
                        && payload.length > 0) {
                    clearSceneToggle(payload[0] & 0xff);
                }
                break;
            }
            // On the broadcast route, allControlHandler reports scene toggle through
            // onSceneToggleStatus with payload[0]; no unit state is written for it.
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_TOGGLE:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_TOGGLE_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_UNACK:{
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_SCENE_TOGGLE, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_SCENE_TOGGLE, payload);
                }
                break;
            }
            // Set-with-auto carries one on/off byte. A value of exactly 1 becomes an auto-on
            // request and writes no cached state; any other value, such as 0 or 2, is applied as a
            // plain on/off set. For example payload {1} on a broadcast calls onAutoOn(1,
            // broadcast_addr), while payload {0} switches the masked units off.
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK:{
                // The callback test is part of this condition, so with no listener even payload
                // {1} falls to the plain branch and is stored as on.
                if  ( null != payload
                        &&payload.length > 0
                        && 1 == payload[0]
                        && null != MeshService.getInstance().mCallback ) {
                    // A broadcast auto-on is reported against MeshService.broadcast_addr instead
                    // of a device address.
                    if ( isMesh ) {
                        MeshService.getInstance().mCallback.onAutoOn(1, MeshService.broadcast_addr);
                    } else {
                        // The target address is 7 bytes: six taken from btMac followed by one unit
                        // index byte.
                        byte[] autoOnOffAddr = new byte[7];
                        // hexStringToBytesInv turns the btMac string into bytes, of which only the
                        // first 6 are copied into the address.
                        System.arraycopy(Util.hexStringToBytesInv(btMac), 0, autoOnOffAddr, 0, 6);
                        // the lowest unit set in the mask completes the address
                        for ( byte i = 0; i < 16; i++ ) {
                            // Example: uint 0x0006 has bits 1 and 2 set, so the loop stops at i =
                            // 1 and the address ends in 1. With uint 0 no bit matches and the last
                            // byte keeps its initial 0.
                            if ( Util.isBitSet(uint, i) ) {
                                autoOnOffAddr[6] = (i);
                                break;
                            }
                        }
                        // The first onAutoOn argument is 1 here, for both the broadcast address
                        // and the 7-byte device address; the group path passes 2 together with a
                        // list of group bytes.
                        MeshService.getInstance().mCallback.onAutoOn(1, autoOnOffAddr);
                    }
                } else if ( isMesh ) {
                    // not an auto-on request: handled as plain on/off
                    allControlHandler(uint, MULTI_CONTROL_TYPE_ONOFF, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_ONOFF, payload);
                }
                break;
            }

            // These four opcodes are handled like scene off but carry a two-byte scene number,
            // read with Util.byte2short2int from offset 0; a null payload or one shorter than 2
            // bytes is ignored.
            case 1634:
            case 1635:
            case 1637:
            case 1638:{

                if  ( null != MeshService.getInstance().mCallback
                        && null != payload
                        && 1 < payload.length ) {
                    MeshService.getInstance().mCallback.onSceneOff((byte) 1,
                            null,
                            (byte) 0,
                            Util.byte2short2int(payload, 0) );
                }
                break;
            }

            // These four opcodes recall a scene given as a two-byte number.
            // getControlTypeFromOpcode maps the same four values to
            // MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16, so localControl routes them the same way,
            // and the handlers need at least 2 payload bytes.
            case 1611:
            case 1612:
            case 1615:
            case 1616:{
                if ( isMesh ) {
                    allControlHandler(uint, MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16, payload);
                } else {
                    singleControlHandler(btMac, uint, MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16, payload);
                }
                break;
            }
            // Unknown opcodes are dropped here without a log line, whereas the group dispatcher
            // logs them.
            default:break;
        }
    }

    /**
     * Handles a control command sent to one or more groups. groupArray holds group ids; each
     * state-setting opcode goes to groupControlHandler with uint 0, so every unit whose groupList
     * contains a listed id is updated. Scene off and the auto-on form of on/off set are answered
     * here instead, using groupArray's first entry or all its entries narrowed to bytes.
     */
    public void recvGroupCmdFromOtherDevice(List<Integer> groupArray, short opcode, byte[] payload) {
        switch ( opcode ) {
            // The last argument 0 is the no-mask value: groupControlHandler then takes every unit
            // of each listed group.
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_ONOFF, payload,0);
                break;
            }
            // Only the plain and OFF_AUTO toggles share this case; the WITH_AUTO toggles have
            // their own case further down.
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_ONOFF_TOGGLE,null,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_SET_UNACK: {
                groupControlHandler(groupArray,MULTI_CONTROL_TYPE_LEVEL, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_DELTA_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_LEVEL_DELTA, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_TOGGLE:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_TOGGLE_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_LEVEL_TOOGLE, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_SET_UNACK:{
                groupControlHandler(groupArray,MULTI_CONTROL_TYPE_CTL, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_SET_UNACK:{
                groupControlHandler(groupArray,MULTI_CONTROL_TYPE_CTL_KELVIN, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_SET_UNACK:{
                groupControlHandler(groupArray,MULTI_CONTROL_TYPE_HSL,payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_CTL_TEMPERATURE, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_TEMP_DELTA, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_TEMP_TOOGLE, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE, payload,0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_UNACK:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_HUE_TOOGLE, payload,0);
                break;
            }
            // Scene off is reported against the first listed group only, narrowed to its low byte,
            // so group 0x0123 would be reported as 0x23. Nothing happens when groupArray is null
            // or empty or the payload has no byte.
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_OFF:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_OFF_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_OFF_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_OFF_AUTO_UNACK: {
                if  ( null != MeshService.getInstance().mCallback
                        && null != payload
                        && payload.length > 0
                        && null != groupArray
                        && groupArray.size()>0) {
                    MeshService.getInstance().mCallback.onSceneOff((byte) 1, new byte[]{(byte) (int)groupArray.get(0)}, (byte) 0, payload[0]&0xff);
                }
                break;
            }
            // Two-byte variant of scene off: it needs a payload of at least 2 bytes as well as a
            // non-empty groupArray, and reports the number read from offset 0.
            case 1634:
            case 1635:
            case 1637:
            case 1638:{
                if  ( null != MeshService.getInstance().mCallback
                        && null != payload
                        && 1 < payload.length
                        && null != groupArray
                        && groupArray.size() > 0 ) {
                    MeshService.getInstance().mCallback.onSceneOff((byte) 1, new byte[]{(byte) (int)groupArray.get(0)}, (byte) 0, Util.byte2short2int(payload, 0));
                }
                break;
            }
            // Two-byte scene recall; groupControlHandler reports it against the first group and
            // writes no unit state.
            case 1611:
            case 1612:
            case 1615:
            case 1616:{
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16, payload, 0);
                break;
            }
            // One-byte scene recall; as with the two-byte form, the only result is a callback
            // report against the first group.
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK: {
                groupControlHandler(groupArray,MULTI_CONTROL_TYPE_SCENE_RECALL,payload, 0);
                break;
            }
            // With payload {1}, a non-empty group list and a listener, every listed group id is
            // narrowed to one byte and passed to onAutoOn(2, ...), and no cached state changes.
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK:{
                if  ( null != payload
                        && payload.length > 0
                        && 1 == payload[0]
                        && null != groupArray
                        && groupArray.size() > 0
                        && null != MeshService.getInstance().mCallback ) {
                    // Each Integer keeps only its low 8 bits, so an id above 255 wraps; for
                    // example 260 becomes 4.
                    byte[] groupAddr = new byte[groupArray.size()];
                    for ( int i = 0; i < groupArray.size(); i++ ) {
                        groupAddr[i] = (byte) groupArray.get(i).intValue();
                    }
                    MeshService.getInstance().mCallback.onAutoOn(2, groupAddr);
                    // Leaving the switch here keeps an auto-on request from also being applied as
                    // a plain on below.
                    break;
                }
                // Any payload value other than 1, or a missing listener, is applied as a plain
                // on/off set to every member of the listed groups.
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_ONOFF, payload, 0);
                break;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_UNACK:{
                // Unlike the device path, the WITH_AUTO toggles here toggle the units and then request an
                // auto-on check for each unit that ended up on.
                groupControlHandler(groupArray, MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO, null, 0);
                break;
            }
            // Opcodes with no case here, including scene exit and scene toggle, are only logged
            // and change nothing.
            default:
                PlLog.d (TAG, "group msg unHandled");
                break;
        }
    }

    /**
     * Mirrors a command sent from this side into the cache. mode must be 0 and the opcode must be
     * one that getControlTypeFromOpcode maps, otherwise nothing happens. With isChannel set, ch is
     * the target group and unit is passed on as the group handler's unit mask. Without it, taAddr
     * is either a broadcast address, routed to allControlHandler, or a device address, routed to
     * singleControlHandler; in both cases only while MeshService.isUnitsMode(unit) is false.
     */
    public void localControl(byte[] taAddr, int unit, short opcode, byte[] payload, byte mode, boolean isChannel, int ch) {
        short controlType = getControlTypeFromOpcode(opcode);
        if ( 0 != mode ) return;
        if ( MULTI_CONTROL_TYPE_INVALID == controlType ) return;

        if  (isChannel) {
            // Only the unacknowledged set-with-auto opcode with payload {1} becomes a group
            // auto-on here; the acknowledged form maps to plain on/off in getControlTypeFromOpcode
            // and is stored as on through the group handler.
            if ( opcode == MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK
                    && null != payload
                    && payload.length > 0
                    && 1 == payload[0]
                    && null != MeshService.getInstance().mCallback ) {
                // The group address is the single low byte of ch, the same one-byte group form
                // that recvGroupCmdFromOtherDevice builds for auto-on.
                byte[] groupAddr  = new byte[1];
                groupAddr[0] = (byte)ch;
                MeshService.getInstance().mCallback.onAutoOn(2, groupAddr);
            } else {
                // ch is cut to its low 8 bits before boxing, so 0x1ff becomes 255; the boxed id is
                // then compared with each unit's groupList.
                List<Integer> ta = new ArrayList<Integer>();
                ta.add(ch & 0xff);
                // unit is the mask here; a value of 0 lets every unit of the group through, any
                // other value limits the set-type cases to the masked units.
                groupControlHandler(ta, controlType, payload, unit);
            }
        } else {
            // The target counts as broadcast only when it is 4 bytes equal to
            // MeshService.broadcast_addr or 6 bytes equal to broadcast_mac_addr; any other length
            // or content is treated as one device address.
            if (null == taAddr
                    || ( !(4 == taAddr.length && Util.byte_equal(taAddr, MeshService.broadcast_addr, 0, 4))
                        && !(6 == taAddr.length && Util.byte_equal(taAddr, MeshService.broadcast_mac_addr, 0, 6)))
                    ) {
                // An address with no known device leaves the cache unchanged.
                DeviceBean bean = MeshService.getInstance().getDeviceBean(taAddr);
                if ( null == bean ) {
                    return;
                }
                // singleControlHandler finds the device again by bean.btAddrStr, and unit is
                // narrowed to short, keeping its low 16 bits as the mask.
                if ( !MeshService.getInstance().isUnitsMode(unit) ) {
                    singleControlHandler(bean.btAddrStr, (short)unit, controlType, payload);
                }
            } else {
                // A broadcast target uses unit as the mask for every device, under the same
                // isUnitsMode condition as the single-device route.
                if ( !MeshService.getInstance().isUnitsMode(unit) ) {
                    allControlHandler((short)unit, controlType, payload);
                }
            }
        }
    }

    /**
     * Updates the units of the first device in the list whose address string equals btMac, then
     * reports through the callback with first argument 2 and the device's address bytes. uint is
     * the unit mask, bit n selecting unitInfoList entry n. If no device matches, nothing is logged
     * or reported. For the state-setting cases, a payload shorter than the case needs is logged as
     * a length error and the device is left as it was.
     */
    public void singleControlHandler(String btMac, short uint, short controlType, byte[] payload) {
        boolean isFound = false;
        DeviceBean bean = null;
        int i;
        // The loop index i is left at the matching position when the loop breaks; the delta and
        // toggle cases pass it to the helpers, which read the device from API_get_list() by that
        // same index.
        for ( i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            bean = MeshService.getInstance().getDeviceBeanFromList(i);
            // isFound, not bean, decides success: after a loop that matched nothing, bean still
            // holds the last entry read, which must not be updated.
            if (null != bean
                    && bean.getBtAddrStr().equals(btMac)) {
                isFound = true;
                break;
            }
        }
        if (isFound
                && null != bean ) {
            // unit functionId: 4 = CTL, 5 = HSL; units with functionId 2 only follow on/off
            switch (controlType) {
                // On/off set stores payload[0] != 0 on each masked unit, so any non-zero byte such
                // as 2 means on, while the callback receives the raw byte unchanged.
                case MULTI_CONTROL_TYPE_ONOFF: {
                    if (null == payload
                            ||payload.length == 0) {
                        PlLog.d(TAG, "single control len err " + controlType);
                        break;
                    }
                    // Mask bits beyond the device's unit count have no effect because the loop
                    // stops at unitInfoList.size(); for example uint 0x0010 on a device with 2
                    // units changes nothing, though the callback still fires.
                    for ( int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                        if ( Util.isBitSet(uint, onIndex)) {
                            bean.unitInfoList.get(onIndex).onoff = payload[0] != 0;
                            // Every control that writes a unit resets sceneToggle to -1; since
                            // clearSceneToggle receives 0..255 from payload & 0xff, a cleared unit
                            // is never matched again.
                            bean.unitInfoList.get(onIndex).sceneToggle = -1;
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 2, Util.hexStringToBytesInv(btMac), (byte) 0, payload[0], null);
                    }
                    break;
                }
                // Each masked unit flips its own onoff, so units that started in different states
                // end in different states; the callback value is fixed at 0x00 and does not
                // reflect the new states.
                case MULTI_CONTROL_TYPE_ONOFF_TOGGLE: {
                    for ( int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                        if ( Util.isBitSet(uint, onIndex)) {
                            bean.unitInfoList.get(onIndex).onoff = !bean.unitInfoList.get(onIndex).onoff;
                            bean.unitInfoList.get(onIndex).sceneToggle = -1;
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onOnoffStatus((byte) 2, Util.hexStringToBytesInv(btMac),
                                (byte) 0, (byte) 0x00, null);
                    }
                    break;
                }
                // Example: payload bytes giving 30000 set level, ctl.lightness and hsl.lightness
                // to 30000 and onoff true on each masked unit; a value of 0 keeps those three
                // fields as they were and only sets onoff false, so the last brightness stays
                // stored.
                case MULTI_CONTROL_TYPE_LEVEL: {
                    if (null != payload
                            && 2 <= payload.length) {
                        int levelLocal = Util.byte2short2int(payload, 0);
                        for (int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)) {
                                bean.unitInfoList.get(onIndex).level = ((levelLocal == 0) ? bean.unitInfoList.get(onIndex).level : levelLocal);
                                bean.unitInfoList.get(onIndex).ctl.lightness = ((levelLocal == 0) ? bean.unitInfoList.get(onIndex).ctl.lightness : levelLocal);
                                bean.unitInfoList.get(onIndex).hsl.lightness = ((levelLocal == 0) ? bean.unitInfoList.get(onIndex).hsl.lightness : levelLocal);
                                bean.unitInfoList.get(onIndex).onoff = levelLocal != 0;
                                bean.unitInfoList.get(onIndex).sceneToggle = -1;
                            }
                        }
                        if (null != MeshService.getInstance().mCallback) {
                            MeshService.getInstance().mCallback.onLevelStatus((byte) 2,
                                    Util.hexStringToBytesInv(btMac),
                                    (byte) 0,
                                    (short) levelLocal);
                        }
                        break;
                    }
                    PlLog.d(TAG, "single control len err " + controlType);
                    break;
                }
                // Recall writes no unit state; payload[0] is reported unsigned as the scene
                // number, and a null or empty payload or a missing listener produces nothing, not
                // even a log line.
                case MULTI_CONTROL_TYPE_SCENE_RECALL: {
                    if (null != MeshService.getInstance().mCallback
                            && null != payload
                            && 0 < payload.length) {
                        MeshService.getInstance().mCallback
                                .onSceneRecallStatus((byte) 2,
                                        Util.hexStringToBytesInv(btMac),
                                        (byte) 0,
                                        (byte) 0, payload[0] & 0xff);
                    }
                    break;
                }
                // Units are chosen by AttributesManagement.isFuncSupport(appId, companyId,
                // productId, unit, 5), not by their current functionId, so a unit last set as CTL
                // (4) is switched to HSL (5) here. A lightness of 0 keeps level and hsl.lightness
                // and switches the unit off; ctl.lightness is not written in this case.
                case MULTI_CONTROL_TYPE_HSL: {
                    if (null != payload
                            &&  6 <= payload.length) {
                        int lightness = Util.byte2short2int(payload, 0);
                        int hue = Util.byte2short2int(payload, 2);
                        int saturation = Util.byte2short2int(payload, 4);

                        for ( int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if ( Util.isBitSet(uint, onIndex)) {
                                if (AttributesManagement.getInstance().isFuncSupport(bean.appId, bean.companyId, bean.productId, onIndex, 5)
                                        ) {
                                    bean.unitInfoList.get(onIndex).functionId = 5;
                                    bean.unitInfoList.get(onIndex).level = ((lightness == 0) ? bean.unitInfoList.get(onIndex).level : lightness);
                                    bean.unitInfoList.get(onIndex).hsl.lightness = ((lightness == 0) ? bean.unitInfoList.get(onIndex).hsl.lightness : lightness);
                                    bean.unitInfoList.get(onIndex).hsl.hue = hue;
                                    bean.unitInfoList.get(onIndex).hsl.saturation = saturation;

                                    bean.unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                } else if (2 == bean.unitInfoList.get(onIndex).functionId) {
                                    bean.unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        // The report echoes the received lightness, hue and saturation, not values
                        // read back from the units.
                        if (null != MeshService.getInstance().mCallback) {
                            MeshService.getInstance().mCallback.onHSLStatus((byte) 2,
                                    Util.hexStringToBytesInv(btMac),
                                    (byte) 0, (short) lightness, (short) hue, (short) saturation);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + controlType);
                    }
                    break;
                }
                // Each masked unit's new level comes from deviceLevelDeltaLocalHanlder, which adds
                // the delta to the current level when the unit is on. Example: a unit on at 20000
                // with delta -5000 gets 15000 and stays on. A helper result below 0 means a bad
                // index and the unit is skipped.
                case MULTI_CONTROL_TYPE_LEVEL_DELTA: {
                    if (null != payload
                            &&  4 <= payload.length) {
                        int levelLocal = Util.byte2int(payload, 0);
                        int levelMin = 0;
                        for (int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)) {
                                // Passing i ties the helper to the position found by the search
                                // loop; the helper returns -1 if that position or the unit index
                                // is out of range.
                                levelMin = deviceLevelDeltaLocalHanlder(i, onIndex, levelLocal);
                                if (0 <= levelMin) {
                                    // A result of 0 keeps the stored level and both lightness
                                    // values and turns the unit off; this happens, for example,
                                    // for an off unit on a device with profileVer above 0 given a
                                    // negative delta.
                                    bean.unitInfoList.get(onIndex).level = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).level : levelMin);
                                    bean.unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                    bean.unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                    bean.unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        // The callback reports the helper result of the last masked unit
                        // processed, not one value per unit; with no masked unit it reports 0.
                        if (null != MeshService.getInstance().mCallback) {
                            MeshService.getInstance().mCallback.onLevelStatus((byte) 2,
                                    Util.hexStringToBytesInv(btMac),
                                    (byte) 0, (short) levelMin);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + controlType);
                    }
                    break;
                }
                // Only masked units that are currently on are changed, so an off unit is neither
                // brightened nor switched on by a positive delta, and with every masked unit off
                // the report carries 0.
                case MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY: {
                    if (null != payload
                            &&  4 <= payload.length) {
                        int levelLocal = Util.byte2int(payload, 0);
                        int levelMin = 0;
                        for (int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)
                                    && bean.unitInfoList.get(onIndex).onoff ) {
                                levelMin = deviceLevelDeltaLocalHanlder(i, onIndex, levelLocal);
                                if (0 <= levelMin) {
                                    bean.unitInfoList.get(onIndex).level = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).level : levelMin);
                                    bean.unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                    bean.unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                    bean.unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        if (null != MeshService.getInstance().mCallback) {
                            MeshService.getInstance().mCallback.onLevelStatus((byte) 2,
                                    Util.hexStringToBytesInv(btMac),
                                    (byte) 0, (short) levelMin);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + controlType);
                    }
                    break;
                }
                // Each masked unit is stepped by deviceLevelToggleLocalHanlder, which reverses
                // direction at the ends. Example: levelToggleUP true, unit on at 65000, step 1000
                // gives 66000, clamped to 0xffff with levelToggleUP set false, so the next toggle
                // steps down to 64535.
                case MULTI_CONTROL_TYPE_LEVEL_TOOGLE: {
                    if (null != payload
                            && 2 <= payload.length) {
                        int toggleStep = Util.byte2short2int(payload, 0);
                        int levelMin = 0;
                        for (int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)) {
                                levelMin = deviceLevelToggleLocalHanlder(i, onIndex, toggleStep);
                                if ( levelMin  >= 0) {
                                    bean.unitInfoList.get(onIndex).level = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).level : levelMin);
                                    bean.unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                    bean.unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? bean.unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                    bean.unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        if (null != MeshService.getInstance().mCallback) {
                            MeshService.getInstance().mCallback.onLevelStatus((byte) 2, Util.hexStringToBytesInv(btMac), (byte) 0, (short) levelMin);
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + controlType);
                    }
                    break;
                }
                // Lightness, temperature and deltaUv are written only to units currently at
                // functionId 4 or 5, which become 4; functionId 2 units only follow lightness as
                // on or off, and any other unit is untouched. A lightness of 0 keeps level and
                // ctl.lightness and turns the unit off, but the new temperature and deltaUv are
                // still stored.
                case MULTI_CONTROL_TYPE_CTL:
                case MULTI_CONTROL_TYPE_CTL_KELVIN: {
                    if (null != payload
                            && 6 <= payload.length) {
                        int levelLocal = Util.byte2short2int(payload, 0);
                        int temperature = Util.byte2short2int(payload, 2);
                        int deltaUv = Util.byte2short2int(payload, 4);
                        for (int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)) {
                                if (4 == bean.unitInfoList.get(onIndex).functionId
                                        || 5 == bean.unitInfoList.get(onIndex).functionId){
                                    bean.unitInfoList.get(onIndex).functionId = 4;
                                    bean.unitInfoList.get(onIndex).level = ((levelLocal == 0) ? bean.unitInfoList.get(onIndex).level : levelLocal);
                                    // ctl.kelvin records which form last set the unit: true for
                                    // the Kelvin opcode, false for plain CTL; the temperature,
                                    // delta and toggle cases reset it the same way from their own
                                    // control type.
                                    bean.unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_CTL_KELVIN == controlType;
                                    bean.unitInfoList.get(onIndex).ctl.lightness = ((levelLocal == 0) ? bean.unitInfoList.get(onIndex).ctl.lightness : levelLocal);
                                    bean.unitInfoList.get(onIndex).ctl.temperature = temperature;
                                    bean.unitInfoList.get(onIndex).ctl.deltaUv = deltaUv;
                                    bean.unitInfoList.get(onIndex).onoff = (!(0 == levelLocal));
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                } else if (2 == bean.unitInfoList.get(onIndex).functionId) {
                                    bean.unitInfoList.get(onIndex).onoff = (!(0 == levelLocal));
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        // The callback form follows the control type, Kelvin commands reporting
                        // through onCTLKelvinStatus and plain ones through onCTLStatus, each with
                        // the values as received.
                        if (null != MeshService.getInstance().mCallback) {
                            if ( MULTI_CONTROL_TYPE_CTL_KELVIN == controlType) {
                                MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 2, Util.hexStringToBytesInv(btMac), (byte) 0, (short) levelLocal, (short) temperature, (short) deltaUv);
                            }else {
                                MeshService.getInstance().mCallback.onCTLStatus((byte) 2, Util.hexStringToBytesInv(btMac), (byte) 0, (short) levelLocal, (short) temperature, (short) deltaUv);
                            }
                        }
                    } else {
                        PlLog.d(TAG, "single control len err " + controlType);
                    }
                    break;
                }
                // Temperature-only set: for the Kelvin type the value goes through
                // Util.temperatureRangeCheck with the unit's temperatureMin and temperatureMax,
                // for the plain type it is stored as received. Only masked units at functionId 4
                // or 5 change; onoff, lightness and deltaUv are not written, and functionId 2
                // units are skipped.
                case MULTI_CONTROL_TYPE_CTL_TEMPERATURE:
                case MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE: {
                    if (null != payload
                            &&  2 <= payload.length) {
                        int temperature = Util.byte2short2int(payload, 0);
                        for (int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)) {
                                if (4 == bean.unitInfoList.get(onIndex).functionId
                                        || 5 == bean.unitInfoList.get(onIndex).functionId){
                                    bean.unitInfoList.get(onIndex).functionId = 4;
                                    bean.unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE == controlType;
                                    if ( bean.unitInfoList.get(onIndex).ctl.kelvin) {
                                        bean.unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(temperature,
                                                bean.unitInfoList.get(onIndex).ctl.temperatureMin,
                                                bean.unitInfoList.get(onIndex).ctl.temperatureMax);
                                    } else {
                                        bean.unitInfoList.get(onIndex).ctl.temperature = temperature;
                                    }
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        if (null != MeshService.getInstance().mCallback) {
                            if (MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE == controlType) {
                                // Lightness and deltaUv for the report are read from unit 0 of the
                                // device, while the temperature is the value as received, not the
                                // range-checked one stored on the units.
                                MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 2,
                                        Util.hexStringToBytesInv(btMac),
                                        (byte) 0,
                                        (short) bean.unitInfoList.get(0).ctl.lightness,
                                        (short) temperature,
                                        (short) bean.unitInfoList.get(0).ctl.deltaUv);
                            } else {
                                MeshService.getInstance().mCallback.onCTLStatus((byte) 2,
                                        Util.hexStringToBytesInv(btMac),
                                        (byte) 0,
                                        (short) bean.unitInfoList.get(0).ctl.lightness,
                                        (short) temperature,
                                        (short) bean.unitInfoList.get(0).ctl.deltaUv);
                            }
                        }
                        break;
                    }
                    PlLog.d(TAG, "single control len err " + controlType);
                    break;
                }
                // Temperature delta needs 4 payload bytes and only touches masked units at
                // functionId 4 or 5; on this path the unit's onoff is not tested, so off units
                // also change.
                case MULTI_CONTROL_TYPE_TEMP_DELTA:
                case MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA: {
                    if (null != payload
                            &&  4 <= payload.length) {
                        int tempLocal = Util.byte2int(payload, 0);
                        int tempMin = 0;
                        for (int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)
                                    && (4 ==   bean.unitInfoList.get(onIndex).functionId
                                        ||5 == bean.unitInfoList.get(onIndex).functionId ) ) {
                                // Example: ctl.temperature 3000 with delta -5000 gives -2000,
                                // which the helper clamps to 0; a Kelvin unit then stores 0 after
                                // temperatureRangeCheck with its min and max, a plain unit stores
                                // 0 directly.
                                tempMin = deviceTemperatureDeltaLocalHanlder(i, onIndex, tempLocal);
                                if ( 0 <= tempMin) {
                                    bean.unitInfoList.get(onIndex).functionId = 4;
                                    bean.unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA == controlType;
                                    if ( bean.unitInfoList.get(onIndex).ctl.kelvin) {
                                        bean.unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(tempMin, bean.unitInfoList.get(onIndex).ctl.temperatureMin, bean.unitInfoList.get(onIndex).ctl.temperatureMax);
                                    } else {
                                        bean.unitInfoList.get(onIndex).ctl.temperature = tempMin;
                                    }
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        // tempMin in the report is the helper result for the last matching unit
                        // before any range check, or 0 if no unit matched.
                        if (null != MeshService.getInstance().mCallback) {
                            if (MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA  == controlType) {
                                MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 2,
                                        Util.hexStringToBytesInv(btMac),
                                        (byte) 0,
                                        (short) bean.unitInfoList.get(0).ctl.lightness,
                                        (short) tempMin,
                                        (short) bean.unitInfoList.get(0).ctl.deltaUv);
                            } else {
                                MeshService.getInstance().mCallback.onCTLStatus((byte) 2,
                                        Util.hexStringToBytesInv(btMac),
                                        (byte) 0,
                                        (short) bean.unitInfoList.get(0).ctl.lightness,
                                        (short)tempMin,
                                        (short)bean.unitInfoList.get(0).ctl.deltaUv);
                            }
                        }
                        break;
                    }
                    PlLog.d(TAG, "single control len err " + controlType);
                    break;
                }
                // The step's sign comes from each unit's temperatureToggleUP. For Kelvin units the
                // direction is also reversed when the helper result reaches the unit's own
                // temperatureMax or temperatureMin, not only at the 0 and 0xffff limits that the
                // helper checks.
                case MULTI_CONTROL_TYPE_TEMP_TOOGLE:
                case MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE: {
                    if (null != payload
                            &&  2 <= payload.length) {
                        int tempLocal = Util.byte2short2int(payload, 0);
                        int tempMin = 0;
                        for (int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)
                                    && (4 == bean.unitInfoList.get(onIndex).functionId
                                        || 5 == bean.unitInfoList.get(onIndex).functionId)) {
                                tempMin = deviceTemperatureToggleLocalHanlder(i, onIndex, tempLocal);
                                if ( 0 <= tempMin) {
                                    bean.unitInfoList.get(onIndex).functionId = 4;
                                    bean.unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE == controlType;
                                    if ( bean.unitInfoList.get(onIndex).ctl.kelvin) {
                                        // Example: min 2700, max 6500, temperature 6400, upward
                                        // step 200 gives 6600; 6600 >= 6500 sets
                                        // temperatureToggleUP false, the stored value is
                                        // range-checked against 2700..6500, and the next toggle
                                        // steps down from it.
                                        if (tempMin >= bean.unitInfoList.get(onIndex).ctl.temperatureMax ){
                                            bean.unitInfoList.get(onIndex).temperatureToggleUP = false;
                                        } else if (tempMin  <= bean.unitInfoList.get(onIndex).ctl.temperatureMin) {
                                            bean.unitInfoList.get(onIndex).temperatureToggleUP = true;
                                        }
                                        bean.unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(tempMin, bean.unitInfoList.get(onIndex).ctl.temperatureMin, bean.unitInfoList.get(onIndex).ctl.temperatureMax);
                                    } else {
                                        bean.unitInfoList.get(onIndex).ctl.temperature = tempMin;
                                    }
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        if (null != MeshService.getInstance().mCallback) {
                            if (MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE == controlType) {
                                MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 2,
                                        Util.hexStringToBytesInv(btMac),
                                        (byte) 0,
                                        (short) bean.unitInfoList.get(0).ctl.lightness,
                                        (short) tempMin,
                                        (short) bean.unitInfoList.get(0).ctl.deltaUv);
                            } else {
                                MeshService.getInstance().mCallback.onCTLStatus((byte) 2,
                                        Util.hexStringToBytesInv(btMac),
                                        (byte) 0,
                                        (short) bean.unitInfoList.get(0).ctl.lightness,
                                        (short) tempMin,
                                        (short) bean.unitInfoList.get(0).ctl.deltaUv);
                            }
                        }
                        break;
                    }
                    PlLog.d(TAG, "single control len err " + controlType);
                    break;
                }
                // Units are chosen by function-5 support alone. Before stepping, a unit at
                // functionId 4 has its ctl.temperature copied into hsl.hue and its ctl.lightness
                // into hsl.lightness, so the hue step starts from the CTL temperature; the unit
                // then becomes functionId 5.
                case MULTI_CONTROL_TYPE_HUE_TOOGLE: {
                    if ( null != payload
                            &&  2 <= payload.length) {
                        int stepLocal = Util.byte2short2int(payload, 0);
                        int hueMin = 0;
                        for(int onIndex = 0; onIndex < bean.unitInfoList.size(); onIndex++ ){
                            if ( AttributesManagement.getInstance().isFuncSupport(bean.appId, bean.companyId,bean.productId, onIndex, 5)) {
                                if ( 4 == bean.unitInfoList.get(onIndex).functionId) {
                                    bean.unitInfoList.get(onIndex).hsl.hue = bean.unitInfoList.get(onIndex).ctl.temperature;
                                    bean.unitInfoList.get(onIndex).hsl.lightness = bean.unitInfoList.get(onIndex).ctl.lightness;
                                }

                                // Example: hue 65000, hueToggleUP true, step 1000 gives 66000,
                                // clamped to 0xffff with hueToggleUP set false, so the next step
                                // moves down.
                                hueMin = deviceHueToggleLocalHanlder(i, onIndex, stepLocal);
                                if ( 0 <= hueMin) {
                                    bean.unitInfoList.get(onIndex).functionId = 5;
                                    bean.unitInfoList.get(onIndex).hsl.hue = hueMin;
                                    bean.unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                        // The reported lightness and saturation are unit 0's stored values; the
                        // hue is the helper result for the last unit stepped, or 0 if none.
                        if (null != MeshService.getInstance().mCallback) {
                            MeshService.getInstance().mCallback.onHSLStatus((byte) 2,
                                    Util.hexStringToBytesInv(btMac),
                                    (byte) 0,
                                    (short) bean.unitInfoList.get(0).hsl.lightness,
                                    (short) hueMin,
                                    (short) bean.unitInfoList.get(0).hsl.saturation);
                        }
                        break;
                    }
                    PlLog.d(TAG, "single control len err " + controlType);
                    break;
                }
                // Two-byte scene recall is only reported, with the number read by
                // Util.byte2short2int from offset 0; payloads under 2 bytes or a missing listener
                // produce nothing.
                case MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16: {
                    if (null != MeshService.getInstance().mCallback
                            && null != payload
                            && 1 < payload.length) {
                        MeshService.getInstance().mCallback
                                .onSceneRecallStatus((byte) 2,
                                        Util.hexStringToBytesInv(btMac),
                                        (byte) 0,
                                        (byte) 0,
                                        Util.byte2short2int(payload, 0));
                    }

                    break;
                }
                // Control types with no case here, such as scene toggle, are logged and leave the
                // device unchanged.
                default: {
                    PlLog.d(TAG, "single control unHandled " + controlType);
                    break;
                }
            }
        }
    }

    /**
     * Applies one control to every device in API_get_list(), choosing units by the uint bit mask,
     * and reports once through the callback with first argument 1 and a null address. The mask is
     * read against each device's own unit list, so bit 0 selects unit 0 of every device. Delta and
     * toggle cases use the same helpers as the single-device path, passing the list index li.
     */
    public void allControlHandler(short uint, short controlType, byte[] payload) {
        // All writes below go to DeviceBean units reached through this list, and the helpers read
        // the same devices again by index through API_get_list().
        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        switch (controlType) {
            case MULTI_CONTROL_TYPE_ONOFF: {
                if ( null == payload
                        || payload.length == 0 ) {
                    PlLog.d(TAG, "all control len err " + controlType);
                    break;
                }
                for ( int i = 0; i < list.size(); i++) {
                    // A device whose appId is IGNORE_ONOFF_APPID is skipped for an off command
                    // only; an on command (payload[0] != 0) still reaches it.
                    if ( IGNORE_ONOFF_APPID == list.get(i).appId
                        && payload[0] == 0) {
                        continue;
                    }
                    for (int onIndex = 0; onIndex < list.get(i).unitInfoList.size(); onIndex++) {
                        if (Util.isBitSet(uint, onIndex)) {
                            list.get(i).unitInfoList.get(onIndex).onoff = payload[0] != 0;
                            list.get(i).unitInfoList.get(onIndex).sceneToggle = -1;
                        }
                    }
                }
                // payload[0] is passed as the raw byte, so a value such as 2 is reported as 2 even
                // though the units are stored simply as on.
                if ( null != MeshService.getInstance().mCallback ) {
                    MeshService.getInstance().mCallback.onOnoffStatus((byte) 1,
                            null, (byte) 0, payload[0], null);
                }
                break;
            }
            // Each masked unit of every device flips its own onoff; devices with
            // IGNORE_ONOFF_APPID are not exempt from toggles.
            case MULTI_CONTROL_TYPE_ONOFF_TOGGLE: {
                for ( int i = 0; i < list.size(); i++) {
                    for (int onIndex = 0; onIndex < list.get(i).unitInfoList.size(); onIndex++) {
                        if (Util.isBitSet(uint, onIndex)) {
                            list.get(i).unitInfoList.get(onIndex).onoff = !list.get(i).unitInfoList.get(onIndex).onoff;
                            list.get(i).unitInfoList.get(onIndex).sceneToggle = -1;
                        }
                    }
                }
                if ( null != MeshService.getInstance().mCallback ) {
                    MeshService.getInstance().mCallback.onOnoffStatus((byte) 1,
                            null, (byte) 0, (byte) 0x00, null);
                }
                break;
            }
            // Same level rule as the single path; the report carries the received level even where
            // a 0 left unit levels unchanged.
            case MULTI_CONTROL_TYPE_LEVEL: {
                if ( null != payload
                        && 2 <= payload.length) {
                    int levelLocal = Util.byte2short2int(payload, 0);
                    for ( int i = 0; i < list.size(); i++) {
                        for(int onIndex = 0; onIndex < list.get(i).unitInfoList.size(); onIndex++ ){
                            if ( Util.isBitSet(uint, onIndex)) {
                                list.get(i).unitInfoList.get(onIndex).level = ((levelLocal == 0) ? list.get(i).unitInfoList.get(onIndex).level : levelLocal);
                                list.get(i).unitInfoList.get(onIndex).ctl.lightness = ((levelLocal == 0) ? list.get(i).unitInfoList.get(onIndex).ctl.lightness : levelLocal);
                                list.get(i).unitInfoList.get(onIndex).hsl.lightness = ((levelLocal == 0) ? list.get(i).unitInfoList.get(onIndex).hsl.lightness : levelLocal);
                                list.get(i).unitInfoList.get(onIndex).onoff = levelLocal != 0;
                                list.get(i).unitInfoList.get(onIndex).sceneToggle = -1;
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1,
                                null,
                                (byte) 0,
                                (short)levelLocal);
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Example: with uint 0x0001 and a device whose unit 0 is at functionId 5, that unit
            // becomes functionId 4 with the received lightness, temperature and deltaUv, while its
            // hsl fields keep their old values.
            case MULTI_CONTROL_TYPE_CTL:
            case MULTI_CONTROL_TYPE_CTL_KELVIN: {
                if ( null != payload
                        &&  6 <= payload.length) {
                    int lightness = Util.byte2short2int(payload, 0);
                    int temperature = Util.byte2short2int(payload, 2);
                    int deltaUv = Util.byte2short2int(payload, 4);

                    for ( int li = 0; li < list.size(); li++) {
                        for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                            if ( Util.isBitSet(uint, onIndex)) {
                                if ((4 == list.get(li).unitInfoList.get(onIndex).functionId
                                    ||5 == list.get(li).unitInfoList.get(onIndex).functionId) ){
                                    list.get(li).unitInfoList.get(onIndex).functionId = 4;
                                    list.get(li).unitInfoList.get(onIndex).level = ((lightness == 0) ? list.get(li).unitInfoList.get(onIndex).level : lightness );
                                    list.get(li).unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_CTL_KELVIN == controlType;
                                    list.get(li).unitInfoList.get(onIndex).ctl.lightness = ((lightness == 0) ? list.get(li).unitInfoList.get(onIndex).ctl.lightness : lightness );
                                    list.get(li).unitInfoList.get(onIndex).ctl.temperature = temperature;
                                    list.get(li).unitInfoList.get(onIndex).ctl.deltaUv = deltaUv ;
                                    list.get(li).unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }else if (2 == list.get(li).unitInfoList.get(onIndex).functionId  ) {
                                    list.get(li).unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        if (MULTI_CONTROL_TYPE_CTL_KELVIN == controlType ) {
                            MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 1, null, (byte) 0, (short) lightness, (short) temperature, (short) deltaUv);
                        }else {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short) lightness, (short) temperature, (short) deltaUv);
                        }
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Support for function 5 is checked through AttributesManagement per device and unit
            // index, so two devices given the same mask may react differently depending on their
            // appId, companyId and productId.
            case MULTI_CONTROL_TYPE_HSL: {
                if ( null != payload
                        &&  6 <= payload.length) {
                    int lightness = Util.byte2short2int(payload, 0);
                    int hue = Util.byte2short2int(payload, 2);
                    int saturation = Util.byte2short2int(payload, 4);

                    for ( int li = 0; li < list.size(); li++) {
                        for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                            if ( Util.isBitSet(uint, onIndex)) {
                                if (AttributesManagement.getInstance().isFuncSupport(list.get(li).appId, list.get(li).companyId,list.get(li).productId, onIndex, 5)) {
                                    list.get(li).unitInfoList.get(onIndex).functionId = 5;
                                    list.get(li).unitInfoList.get(onIndex).level = ((lightness == 0) ? list.get(li).unitInfoList.get(onIndex).level : lightness );
                                    list.get(li).unitInfoList.get(onIndex).hsl.lightness = ((lightness == 0) ? list.get(li).unitInfoList.get(onIndex).hsl.lightness : lightness );
                                    list.get(li).unitInfoList.get(onIndex).hsl.hue = hue;
                                    list.get(li).unitInfoList.get(onIndex).hsl.saturation = saturation;
                                    list.get(li).unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                } else if (2 == list.get(li).unitInfoList.get(onIndex).functionId) {
                                    list.get(li).unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 1, null, (byte) 0, (short) lightness, (short) hue, (short) saturation);
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // The helper is given the list index li and the unit index; the report carries only
            // the result for the last masked unit of the last device in the list, or 0 if none.
            case MULTI_CONTROL_TYPE_LEVEL_DELTA: {
                if ( null != payload
                        &&  4 <= payload.length) {
                    int levelLocal = Util.byte2int(payload, 0);
                    int levelMin = 0;
                    for ( int li = 0; li < list.size(); li++) {
                        for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                            if ( Util.isBitSet(uint, onIndex)) {
                                levelMin = deviceLevelDeltaLocalHanlder(li, onIndex, levelLocal);
                                if ( 0 <= levelMin) {
                                    list.get(li).unitInfoList.get(onIndex).level = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).level : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)levelMin);
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Each unit keeps its own levelToggleUP flag, so units at different levels can move in
            // opposite directions under the same command.
            case MULTI_CONTROL_TYPE_LEVEL_TOOGLE: {
                if ( null != payload
                        &&  2 <= payload.length) {
                    int stepLocal = Util.byte2short2int(payload, 0);
                    int levelMin = 0;
                    for ( int li = 0; li < list.size(); li++) {
                        for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                            if ( Util.isBitSet(uint, onIndex)) {
                                levelMin = deviceLevelToggleLocalHanlder(li, onIndex, stepLocal);
                                if ( 0 <= levelMin) {
                                    list.get(li).unitInfoList.get(onIndex).level = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).level : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)levelMin);
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Off units are skipped entirely, so the reported levelMin stays 0 when every masked
            // unit is off.
            case MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY: {
                if ( null != payload
                        &&  4 <= payload.length) {
                    int levelLocal = Util.byte2int(payload, 0);
                    int levelMin = 0;
                    for ( int li = 0; li < list.size(); li++) {
                        for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                            if ( Util.isBitSet(uint, onIndex)
                                    && list.get(li).unitInfoList.get(onIndex).onoff ) {
                                levelMin = deviceLevelDeltaLocalHanlder(li, onIndex, levelLocal);
                                if ( 0 <= levelMin) {
                                    list.get(li).unitInfoList.get(onIndex).level = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).level : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                    list.get(li).unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)levelMin);
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Temperature-only set for all devices: masked units at functionId 4 or 5 take the
            // value whether on or off, and functionId 2 units are skipped.
            case MULTI_CONTROL_TYPE_CTL_TEMPERATURE:
            case MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE: {
                if (null != payload
                        &&  2 <= payload.length) {
                    int tmpLocal = Util.byte2short2int(payload, 0);
                    for ( int li = 0; li < list.size(); li++) {
                        for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                            if ( Util.isBitSet(uint, onIndex)) {
                                if (4 == list.get(li).unitInfoList.get(onIndex).functionId
                                        ||5 == list.get(li).unitInfoList.get(onIndex).functionId
                                        ){
                                    list.get(li).unitInfoList.get(onIndex).functionId = 4;
                                    list.get(li).unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE == controlType;
                                    if ( list.get(li).unitInfoList.get(onIndex).ctl.kelvin) {
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(tmpLocal, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMax);
                                    }else {
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = tmpLocal;
                                    }
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }

                            }
                        }
                    }
                    // The report passes 0 for lightness and deltaUv and the received temperature,
                    // not a range-checked or per-unit value.
                    if ( null != MeshService.getInstance().mCallback ) {
                        if (MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE == controlType ) {
                            MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 1, null, (byte) 0, (short)0, (short)tmpLocal, (short)0);
                        }else {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)0, (short)tmpLocal, (short)0);
                        }
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            case MULTI_CONTROL_TYPE_TEMP_DELTA:
            case MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA: {
                if (null != payload
                        && 4 <= payload.length) {
                    int tempLocal = Util.byte2int(payload, 0);
                    int tempMin = 0;
                    for (int li = 0; li < list.size(); li++) {
                        for (int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++) {
                            // A unit must be masked, on, and at functionId 4 or 5; an off CTL unit
                            // keeps its temperature.
                            if (Util.isBitSet(uint, onIndex)
                                    && list.get(li).unitInfoList.get(onIndex).onoff
                                    && (4 == list.get(li).unitInfoList.get(onIndex).functionId
                                        ||5 == list.get(li).unitInfoList.get(onIndex).functionId)) {
                                tempMin = deviceTemperatureDeltaLocalHanlder(li, onIndex, tempLocal);
                                if (0 <= tempMin) {
                                    list.get(li).unitInfoList.get(onIndex).functionId = 4;
                                    list.get(li).unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA == controlType;
                                    if (list.get(li).unitInfoList.get(onIndex).ctl.kelvin) {
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(tempMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMax);
                                    }else {
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = tempMin;
                                    }
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    // tempMin in the report is the helper result for the last matching unit of the
                    // last device, or 0 if none matched; lightness and deltaUv are sent as 0.
                    if (null != MeshService.getInstance().mCallback) {
                        if ( MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA == controlType) {
                            MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 1,
                                    null,
                                    (byte) 0,
                                    (short) 0,
                                    (short) tempMin,
                                    (short) 0);
                        } else {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 1,
                                    null,
                                    (byte) 0,
                                    (short) 0,
                                    (short) tempMin,
                                    (short) 0);
                        }
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Temperature toggle for all devices: only masked units that are on and at functionId
            // 4 or 5 are stepped, each in its own temperatureToggleUP direction.
            case MULTI_CONTROL_TYPE_TEMP_TOOGLE:
            case MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE: {
                if (null != payload
                        && 2 <= payload.length) {
                    int tempLocal = Util.byte2short2int(payload, 0);
                    int tempMin = 0;
                    for (int li = 0; li < list.size(); li++) {
                        for (int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++) {
                            if (Util.isBitSet(uint, onIndex)
                                    && list.get(li).unitInfoList.get(onIndex).onoff
                                    && (4 == list.get(li).unitInfoList.get(onIndex).functionId
                                        || 5 == list.get(li).unitInfoList.get(onIndex).functionId)) {
                                tempMin = deviceTemperatureToggleLocalHanlder(li, onIndex, tempLocal);
                                if (0 <= tempMin) {
                                    list.get(li).unitInfoList.get(onIndex).functionId = 4;
                                    list.get(li).unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE == controlType;
                                    if (list.get(li).unitInfoList.get(onIndex).ctl.kelvin) {
                                        // For Kelvin units the direction also turns at the unit's
                                        // temperatureMax and temperatureMin, as on the
                                        // single-device path.
                                        if (tempMin >= list.get(li).unitInfoList.get(onIndex).ctl.temperatureMax) {
                                            list.get(li).unitInfoList.get(onIndex).temperatureToggleUP = false;
                                        } else if (tempMin <= list.get(li).unitInfoList.get(onIndex).ctl.temperatureMin) {
                                            list.get(li).unitInfoList.get(onIndex).temperatureToggleUP = true;
                                        }
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(tempMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMax);
                                    }else {
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = tempMin;
                                    }
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        if (MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE == controlType ) {
                            MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 1,
                                    null,
                                    (byte) 0,
                                    (short) 0,
                                    (short) tempMin,
                                    (short) 0);

                        }else {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 1,
                                    null,
                                    (byte) 0,
                                    (short) 0,
                                    (short) tempMin,
                                    (short) 0);

                        }
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Hue toggle for all devices picks units by onoff and function-5 support; units at
            // functionId 4 copy their CTL temperature and lightness into hsl before stepping.
            case  MULTI_CONTROL_TYPE_HUE_TOOGLE: {
                if ( null != payload
                        &&  2 <= payload.length) {
                    int stepLocal = Util.byte2short2int(payload, 0);
                    int hueMin = 0;
                    for ( int li = 0; li < list.size(); li++) {
                        for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                            if ( list.get(li).unitInfoList.get(onIndex).onoff
                                    && AttributesManagement.getInstance().isFuncSupport(list.get(li).appId, list.get(li).companyId, list.get(li).productId, onIndex, 5)) {
                                if ( 4 == list.get(li).unitInfoList.get(onIndex).functionId ) {
                                    list.get(li).unitInfoList.get(onIndex).hsl.hue = list.get(li).unitInfoList.get(onIndex).ctl.temperature;
                                    list.get(li).unitInfoList.get(onIndex).hsl.lightness = list.get(li).unitInfoList.get(onIndex).ctl.lightness;
                                }

                                hueMin = deviceHueToggleLocalHanlder(li, onIndex, stepLocal);
                                if ( 0 <= hueMin ) {
                                    list.get(li).unitInfoList.get(onIndex).functionId = 5;
                                    list.get(li).unitInfoList.get(onIndex).hsl.hue = hueMin;
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        // Only the hue of the last stepped unit is reported; lightness and
                        // saturation are sent as 0.
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 1, null, (byte) 0, (short)0, (short)hueMin, (short) 0);
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Scene toggle writes no unit state here and reports payload[0] read unsigned.
            case MULTI_CONTROL_TYPE_SCENE_TOGGLE:{
                if ( null != MeshService.getInstance().mCallback
                        && null != payload
                        && 0 < payload.length ) {
                    MeshService.getInstance().mCallback.onSceneToggleStatus((byte) 1, null, (byte) 0, (byte)0, payload[0]&0xff);
                }
                break;
            }
            // Recall reports payload[0] read unsigned with a null address; no unit state changes.
            case MULTI_CONTROL_TYPE_SCENE_RECALL:{
                if ( null != MeshService.getInstance().mCallback
                        && null != payload
                        && 0 < payload.length ) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 1, null, (byte) 0, (byte)0, payload[0]&0xff);
                }
                break;
            }
            // Two-byte scene recall is reported only, and needs at least 2 payload bytes.
            case MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16: {
                if ( null != MeshService.getInstance().mCallback
                        && null != payload
                        && 1 < payload.length ) {
                    MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 1, null, (byte) 0, (byte)0, Util.byte2short2int(payload, 0));
                }
                break;
            }
            default:
                PlLog.d(TAG, "all control unHandled " + controlType);
                break;
        }
    }

    /**
     * Applies one control to the units that belong to any listed group. A uint of 0 means no unit
     * filter. A non-zero mask, which only localControl passes, further limits the on/off set,
     * level, CTL and HSL cases; the delta, toggle, temperature and hue cases match by group alone.
     * groupArray must not be null.
     */
    public void groupControlHandler(List<Integer> groupArray, short controlType, byte[] payload, int uint) {
        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        byte[] groupBytes = new byte[groupArray.size()];
        for ( int in = 0; in < groupArray.size(); in++ ) {
            groupBytes[in] = (byte)(int)groupArray.get(in);
        }

        switch (controlType) {
            // For every listed group, each unit whose groupList contains that id, and that the
            // uint mask allows when it is non-zero, gets the on/off value. A unit in two listed
            // groups is set twice to the same value, with the same result as once.
            case MULTI_CONTROL_TYPE_ONOFF: {
                if ( null == payload
                    || payload.length == 0 ) {
                    PlLog.d(TAG, "multi control len err " + controlType);
                    break;
                }
                for ( int ii = 0; ii < groupArray.size(); ii++) {
                    for ( int i = 0; i < list.size(); i++) {
                        // The IGNORE_ONOFF_APPID skip for off commands applies to the whole
                        // device, before any of its units is checked.
                        if ( IGNORE_ONOFF_APPID == list.get(i).appId
                                && payload[0] == 0) {
                            continue;
                        }
                        for(int onIndex = 0; onIndex < list.get(i).unitInfoList.size(); onIndex++ ){
                            // groupList.contains compares the id from groupArray by equals, so
                            // group 3 matches a unit whose groupList holds 3; the mask test lets
                            // uint 0 pass every unit.
                            if ( list.get(i).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                    && (0==uint || Util.isBitSet(uint, onIndex)) ) {
                                list.get(i).unitInfoList.get(onIndex).onoff = payload[0] != 0;
                                list.get(i).unitInfoList.get(onIndex).sceneToggle = -1;
                            }
                        }
                    }
                }
                if ( null != MeshService.getInstance().mCallback ) {
                    // Unlike the broadcast path, groupArray is passed as the last callback
                    // argument, and the value is payload[0] as received.
                    MeshService.getInstance().mCallback.onOnoffStatus((byte) 1, null, (byte) 0, payload[0], groupArray);
                }
                break;
            }
            // Group level set uses the same rule that a level of 0 keeps the stored level and only
            // switches off; the mask test lets the uint 0 from recvGroupCmdFromOtherDevice reach
            // every member.
            case MULTI_CONTROL_TYPE_LEVEL: {
                if ( null != payload
                        && 2 <= payload.length) {
                    int levelLocal = Util.byte2short2int(payload, 0);
                    for ( int ii = 0; ii < groupArray.size(); ii++) {
                        for ( int i = 0; i < list.size(); i++) {
                            for(int onIndex = 0; onIndex < list.get(i).unitInfoList.size(); onIndex++ ){
                                if ( list.get(i).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                        && (0==uint || Util.isBitSet(uint, onIndex)) ) {
                                    list.get(i).unitInfoList.get(onIndex).level = ((levelLocal == 0) ? list.get(i).unitInfoList.get(onIndex).level : levelLocal);
                                    list.get(i).unitInfoList.get(onIndex).ctl.lightness = ((levelLocal == 0) ? list.get(i).unitInfoList.get(onIndex).ctl.lightness : levelLocal);
                                    list.get(i).unitInfoList.get(onIndex).hsl.lightness = ((levelLocal == 0) ? list.get(i).unitInfoList.get(onIndex).hsl.lightness : levelLocal);
                                    list.get(i).unitInfoList.get(onIndex).onoff = levelLocal != 0;
                                    list.get(i).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)levelLocal);
                    }
                    break;
                }
                PlLog.d(TAG, "multi control len err " + controlType);
                break;
            }
            // Group CTL: members allowed by the mask at functionId 4 or 5 take the full CTL values
            // and become 4; functionId 2 members follow the lightness as on or off.
            case MULTI_CONTROL_TYPE_CTL:
            case MULTI_CONTROL_TYPE_CTL_KELVIN: {
                if ( null != payload
                        &&  6 <= payload.length) {
                    int lightness = Util.byte2short2int(payload, 0);
                    int temperature = Util.byte2short2int(payload, 2);
                    int deltaUv = Util.byte2short2int(payload, 4);

                    for ( int ii = 0; ii < groupArray.size(); ii++) {
                        for ( int li = 0; li < list.size(); li++) {
                            for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                                if ( list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                        && (0==uint || Util.isBitSet(uint, onIndex)) ) {
                                    if ((4 == list.get(li).unitInfoList.get(onIndex).functionId
                                            || 5 == list.get(li).unitInfoList.get(onIndex).functionId)) {
                                        list.get(li).unitInfoList.get(onIndex).functionId = 4;
                                        list.get(li).unitInfoList.get(onIndex).level = ((lightness == 0) ? list.get(li).unitInfoList.get(onIndex).level : lightness );
                                        list.get(li).unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_CTL_KELVIN == controlType;
                                        list.get(li).unitInfoList.get(onIndex).ctl.lightness = ((lightness == 0) ? list.get(li).unitInfoList.get(onIndex).ctl.lightness : lightness );
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = temperature;
                                        list.get(li).unitInfoList.get(onIndex).ctl.deltaUv = deltaUv ;
                                        list.get(li).unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }else if (2 == list.get(li).unitInfoList.get(onIndex).functionId) {
                                        list.get(li).unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        if (MULTI_CONTROL_TYPE_CTL_KELVIN == controlType ){
                            MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 1, null, (byte) 0, (short) lightness, (short) temperature, (short) deltaUv);
                        }else {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short) lightness, (short) temperature, (short) deltaUv);
                        }
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Group HSL: members allowed by the mask with function-5 support take the colour
            // values and become functionId 5; functionId 2 members follow the lightness as on or
            // off.
            case MULTI_CONTROL_TYPE_HSL: {
                if ( null != payload
                    &&  6 <= payload.length) {
                    int lightness = Util.byte2short2int(payload, 0);
                    int hue = Util.byte2short2int(payload, 2);
                    int saturation = Util.byte2short2int(payload, 4);

                    for ( int ii = 0; ii < groupArray.size(); ii++) {
                        for ( int li = 0; li < list.size(); li++) {
                            for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                                if ( list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                        && (0==uint || Util.isBitSet(uint, onIndex)) ) {
                                    if (AttributesManagement.getInstance().isFuncSupport(list.get(li).appId, list.get(li).companyId,list.get(li).productId, onIndex, 5)) {
                                        list.get(li).unitInfoList.get(onIndex).functionId = 5;
                                        list.get(li).unitInfoList.get(onIndex).level = ((lightness == 0) ? list.get(li).unitInfoList.get(onIndex).level : lightness );
                                        list.get(li).unitInfoList.get(onIndex).hsl.lightness = ((lightness == 0) ? list.get(li).unitInfoList.get(onIndex).hsl.lightness : lightness );
                                        list.get(li).unitInfoList.get(onIndex).hsl.hue = hue;
                                        list.get(li).unitInfoList.get(onIndex).hsl.saturation = saturation;
                                        list.get(li).unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    } else if (2 == list.get(li).unitInfoList.get(onIndex).functionId) {
                                        list.get(li).unitInfoList.get(onIndex).onoff = (!(0 == lightness));
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 1, null, (byte) 0, (short) lightness, (short) hue, (short) saturation);
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Group level delta matches by group only, ignoring uint, and applies the delta once
            // per listed group a unit belongs to. Example: groups 1 and 2 listed, a unit in both,
            // on at 10000, delta +1000: the first pass stores 11000 and the second 12000.
            case MULTI_CONTROL_TYPE_LEVEL_DELTA: {
                if ( null != payload
                    &&  4 <= payload.length) {
                    int levelLocal = Util.byte2int(payload, 0);
                    int levelMin = 0;
                    for ( int ii = 0; ii < groupArray.size(); ii++) {
                        for ( int li = 0; li < list.size(); li++) {
                            for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                                if ( list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii)) ) {
                                    levelMin = deviceLevelDeltaLocalHanlder(li, onIndex, levelLocal);
                                    if ( 0 <= levelMin ) {
                                        list.get(li).unitInfoList.get(onIndex).level = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).level : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)levelMin);
                    }
                    break;
                }
                PlLog.d(TAG, "multi control len err " + controlType);
                break;
            }
            // Group level toggle matches by group only; a unit in two listed groups is stepped
            // twice in the same call.
            case MULTI_CONTROL_TYPE_LEVEL_TOOGLE: {
                if ( null != payload
                    &&  2 <= payload.length) {
                    int stepLocal = Util.byte2short2int(payload, 0);
                    int levelMin = 0;
                    for ( int ii = 0; ii < groupArray.size(); ii++) {
                        for ( int li = 0; li < list.size(); li++) {
                            for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                                if ( list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii)) ) {
                                    levelMin = deviceLevelToggleLocalHanlder(li, onIndex, stepLocal);
                                    if ( 0 <= levelMin ) {
                                        list.get(li).unitInfoList.get(onIndex).level = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).level : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)levelMin);
                    }
                    break;
                }
                PlLog.d(TAG, "multi control len err " + controlType);
                break;
            }
            // Only members that are on are changed, and the delta is applied once per listed group
            // the unit belongs to.
            case MULTI_CONTROL_TYPE_LEVEL_DELTA_FOR_ON_ONLY: {
                if ( null != payload
                        &&  4 <= payload.length) {
                    int levelLocal = Util.byte2int(payload, 0);
                    int levelMin = 0;
                    for ( int ii = 0; ii < groupArray.size(); ii++) {
                        for ( int li = 0; li < list.size(); li++) {
                            for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                                if ( list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                        && list.get(li).unitInfoList.get(onIndex).onoff ) {
                                    levelMin = deviceLevelDeltaLocalHanlder(li, onIndex, levelLocal);
                                    if ( 0 <= levelMin ) {
                                        list.get(li).unitInfoList.get(onIndex).level = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).level : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).ctl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).ctl.lightness : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).hsl.lightness = ((levelMin == 0) ? list.get(li).unitInfoList.get(onIndex).hsl.lightness : levelMin);
                                        list.get(li).unitInfoList.get(onIndex).onoff = !(0 == levelMin);
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onLevelStatus((byte) 1, null, (byte) 0, (short)levelMin);
                    }
                    break;
                }
                PlLog.d(TAG, "multi control len err " + controlType);
                break;
            }
            // Group temperature set matches by group and functionId 4 or 5 only; onoff and uint
            // are not tested, so off units also take the new temperature.
            case MULTI_CONTROL_TYPE_CTL_TEMPERATURE:
            case MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE: {
                if ( null != payload
                        &&  2 <= payload.length) {
                    int tmp = Util.byte2short2int(payload, 0);
                    for ( int ii = 0; ii < groupArray.size(); ii++ ) {
                        for ( int li = 0; li < list.size(); li++) {
                            for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                                if ( list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                        && (4 == list.get(li).unitInfoList.get(onIndex).functionId
                                        ||5 == list.get(li).unitInfoList.get(onIndex).functionId) ) {
                                    list.get(li).unitInfoList.get(onIndex).functionId = 4;
                                    list.get(li).unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE == controlType;
                                    if ( list.get(li).unitInfoList.get(onIndex).ctl.kelvin) {
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(tmp, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMax);
                                    }else {
                                        list.get(li).unitInfoList.get(onIndex).ctl.temperature = tmp;
                                    }
                                    list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        if (MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE == controlType ) {
                            MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 1, null, (byte) 0, (short)0, (short)tmp, (short)0);
                        }else {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short)0, (short)tmp, (short)0);
                        }
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Group temperature delta: members must be on and at functionId 4 or 5, and a unit in
            // two listed groups gets the delta twice.
            case MULTI_CONTROL_TYPE_TEMP_DELTA:
            case MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA: {
                if (null != payload
                        && 4 <= payload.length) {
                    int tempLocal = Util.byte2int(payload, 0);
                    int tempMin = 0;
                    for (int ii = 0; ii < groupArray.size(); ii++) {
                        for (int li = 0; li < list.size(); li++) {
                            for (int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++) {
                                if (list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                        && list.get(li).unitInfoList.get(onIndex).onoff
                                        && (4 == list.get(li).unitInfoList.get(onIndex).functionId
                                        || 5 == list.get(li).unitInfoList.get(onIndex).functionId)) {
                                    tempMin = deviceTemperatureDeltaLocalHanlder(li, onIndex, tempLocal);
                                    if (0 <= tempMin) {
                                        list.get(li).unitInfoList.get(onIndex).functionId = 4;
                                        list.get(li).unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA == controlType;
                                        if (list.get(li).unitInfoList.get(onIndex).ctl.kelvin) {
                                            list.get(li).unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(tempMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMax);
                                        }else {
                                            list.get(li).unitInfoList.get(onIndex).ctl.temperature = tempMin;
                                        }
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        if ( MULTI_CONTROL_TYPE_TEMP_KELVIN_DELTA == controlType ) {
                            MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 1, null, (byte) 0, (short) 0, (short) tempMin, (short) 0);
                        }else {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short) 0, (short) tempMin, (short) 0);
                        }
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Group temperature toggle: the direction flag turns at 0 and 0xffff in the helper
            // and, for Kelvin units, at the unit's min and max here.
            case MULTI_CONTROL_TYPE_TEMP_TOOGLE:
            case MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE: {
                if (null != payload
                        && 2 <= payload.length) {
                    int tempLocal = Util.byte2short2int(payload, 0);
                    int tempMin = 0;
                    for (int ii = 0; ii < groupArray.size(); ii++) {
                        for (int li = 0; li < list.size(); li++) {
                            for (int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++) {
                                if (list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                        && list.get(li).unitInfoList.get(onIndex).onoff
                                        && (4 == list.get(li).unitInfoList.get(onIndex).functionId
                                        || 5 == list.get(li).unitInfoList.get(onIndex).functionId)) {
                                    tempMin = deviceTemperatureToggleLocalHanlder(li, onIndex, tempLocal);
                                    if (0 <= tempMin) {
                                        list.get(li).unitInfoList.get(onIndex).functionId = 4;
                                        list.get(li).unitInfoList.get(onIndex).ctl.kelvin = MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE == controlType;
                                        if (list.get(li).unitInfoList.get(onIndex).ctl.kelvin) {
                                            if (tempMin >= list.get(li).unitInfoList.get(onIndex).ctl.temperatureMax) {
                                                list.get(li).unitInfoList.get(onIndex).temperatureToggleUP = false;
                                            } else if (tempMin <= list.get(li).unitInfoList.get(onIndex).ctl.temperatureMin) {
                                                list.get(li).unitInfoList.get(onIndex).temperatureToggleUP = true;
                                            }
                                            list.get(li).unitInfoList.get(onIndex).ctl.temperature = Util.temperatureRangeCheck(tempMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMin, list.get(li).unitInfoList.get(onIndex).ctl.temperatureMax);
                                        }else {
                                            list.get(li).unitInfoList.get(onIndex).ctl.temperature = tempMin;
                                        }
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if (null != MeshService.getInstance().mCallback) {
                        if (MULTI_CONTROL_TYPE_TEMP_KELVIN_TOOGLE == controlType ) {
                            MeshService.getInstance().mCallback.onCTLKelvinStatus((byte) 1, null, (byte) 0, (short) 0, (short) tempMin, (short) 0);
                        }else {
                            MeshService.getInstance().mCallback.onCTLStatus((byte) 1, null, (byte) 0, (short) 0, (short) tempMin, (short) 0);
                        }
                    }
                    break;
                }
                PlLog.d(TAG, "all control len err " + controlType);
                break;
            }
            // Group hue toggle requires group membership, onoff true and function-5 support; CTL
            // units copy ctl.temperature and ctl.lightness into hsl before the step.
            case MULTI_CONTROL_TYPE_HUE_TOOGLE: {
                if ( null != payload
                        &&  2 <= payload.length) {
                    int stepLocal = Util.byte2short2int(payload, 0);
                    int hueMin = 0;
                    for ( int ii = 0; ii < groupArray.size(); ii++) {
                        for ( int li = 0; li < list.size(); li++) {
                            for(int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++ ){
                                if ( list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(ii))
                                        && list.get(li).unitInfoList.get(onIndex).onoff
                                        && AttributesManagement.getInstance().isFuncSupport(list.get(li).appId, list.get(li).companyId, list.get(li).productId, onIndex, 5)) {
                                    if ( 4 == list.get(li).unitInfoList.get(onIndex).functionId ) {
                                        list.get(li).unitInfoList.get(onIndex).hsl.hue = list.get(li).unitInfoList.get(onIndex).ctl.temperature;
                                        list.get(li).unitInfoList.get(onIndex).hsl.lightness = list.get(li).unitInfoList.get(onIndex).ctl.lightness;
                                    }

                                    hueMin = deviceHueToggleLocalHanlder(li, onIndex, stepLocal);
                                    if ( 0 <= hueMin ) {
                                        list.get(li).unitInfoList.get(onIndex).functionId = 5;
                                        list.get(li).unitInfoList.get(onIndex).hsl.hue = hueMin;
                                        list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                    }
                                }
                            }
                        }
                    }
                    if ( null != MeshService.getInstance().mCallback ) {
                        MeshService.getInstance().mCallback.onHSLStatus((byte) 1, null, (byte) 0, (short)0, (short)hueMin, (short) 0);
                    }
                    break;
                }
                PlLog.d(TAG, "group control len err " + controlType);
                break;
            }
            // Both toggle types flip each group member regardless of the uint mask. A unit in two
            // listed groups is flipped twice and ends where it started; for example a unit that is
            // on and in groups 1 and 2, both listed, ends on.
            case MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO:
            case MULTI_CONTROL_TYPE_ONOFF_TOGGLE: {
                for ( int i = 0; i < groupArray.size(); i++) {
                    for (int li = 0; li < list.size(); li++) {
                        for (int onIndex = 0; onIndex < list.get(li).unitInfoList.size(); onIndex++) {
                            if (list.get(li).unitInfoList.get(onIndex).groupList.contains(groupArray.get(i))) {
                                list.get(li).unitInfoList.get(onIndex).onoff = !list.get(li).unitInfoList.get(onIndex).onoff;
                                list.get(li).unitInfoList.get(onIndex).sceneToggle = -1;
                                // The check runs inside the loop, so a unit in two listed groups
                                // can trigger it after the first flip even though the second flip
                                // turns it off again.
                                if ( controlType == MULTI_CONTROL_TYPE_ONOFF_TOGGLE_ONAUTO
                                      && list.get(li).unitInfoList.get(onIndex).onoff
                                      &&null != MeshService.getInstance().mCallback) {
                                    // The address layout matches the non-broadcast auto-on in
                                    // recvNoGroupCmdFromOtherDevice: six bytes from btAddrStr,
                                    // then the unit index narrowed to a byte.
                                    byte[] autoOnOffAddr = new byte[7];
                                    System.arraycopy(Util.hexStringToBytesInv(list.get(li).btAddrStr), 0, autoOnOffAddr, 0, 6);
                                    autoOnOffAddr[6] = (byte)onIndex;
                                    MeshService.getInstance().mCallback.onAutoOnCheckDynamic(1, autoOnOffAddr);
                                }
                            }
                        }
                    }
                }
                if ( null != MeshService.getInstance().mCallback ) {
                    // The report value is fixed at 0x00 for both toggle types and carries the
                    // group list.
                    MeshService.getInstance().mCallback.onOnoffStatus((byte) 1, null, (byte) 0, (byte) 0x00, groupArray);
                }
                break;
            }
            // Recall writes no unit state and is reported against the first listed group narrowed
            // to a byte; the two-byte form needs at least 2 payload bytes, the one-byte form at
            // least 1, read unsigned.
            case MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16:
            case MULTI_CONTROL_TYPE_SCENE_RECALL:{
                if  ( null != MeshService.getInstance().mCallback
                        && null != groupArray
                        && groupArray.size() > 0
                        && null != payload ) {
                    if  ( MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16 == controlType ) {
                        if ( 1 < payload.length ) {
                            // byteValue() keeps the low 8 bits, the same narrowing as the
                            // scene-off report in recvGroupCmdFromOtherDevice.
                            MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 1, new byte[]{groupArray.get(0).byteValue()}, (byte) 0, (byte) 0, Util.byte2short2int(payload, 0));
                        }
                    } else if ( 0 < payload.length ) {
                        MeshService.getInstance().mCallback.onSceneRecallStatus((byte) 1, new byte[]{groupArray.get(0).byteValue()}, (byte) 0, (byte) 0, payload[0] & 0xff);
                    }
                }
                break;
            }
            default: {
                PlLog.d(TAG, "all control unHandled " + controlType);
                break;
            }
        }
    }

    /**
     * Computes the new level for unit onIndex of device li in API_get_list() after a delta,
     * without writing it; the caller stores the result. Returns -1 when either index is out of
     * range. An off unit takes the delta as an absolute level (off at 20000 with +5000 gives
     * 5000), while an on unit adds the delta to its stored level.
     */
    public int deviceLevelDeltaLocalHanlder(int li, int onIndex, int levelLocal) {
        if (li < MeshService.getInstance().API_get_list().size()
                && onIndex < MeshService.getInstance().API_get_list().get(li).unitInfoList.size()) {
            // A profileVer above 0 decides two things below: an off unit ignores negative deltas,
            // and a result below 0 is floored at 1 instead of 0.
            boolean isSupportDeltaLevel = (MeshService.getInstance().API_get_list().get(li).profileVer > 0);
            if ( MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).onoff ) {
                levelLocal += MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).level;
            } else if ( isSupportDeltaLevel && levelLocal < 0 ) {
                // An off unit on such a device returns 0 for a negative delta, which callers treat
                // as keep the stored level and stay off.
                return 0;
            }

            // Clamp to 16 bits. Example: on at 60000 with +10000 gives 70000, returned as 0xffff;
            // on at 3000 with -5000 gives -2000, returned as 1 or 0 by the rule below.
            if ( levelLocal > 0xffff ) {
                levelLocal = 0xffff;
            } else if ( levelLocal < 0 ) {
                // units with delta level support stay at the lowest level instead of switching off
                levelLocal = isSupportDeltaLevel ? 1 : 0x0000;
            }
            // Without clamping the result is the plain sum, for example 20000 + 5000 = 25000 for
            // an on unit.
            return levelLocal;
        }
        // -1 signals a bad index; every caller tests for a non-negative result before writing.
        return -1;
    }

    /**
     * Computes a toggled level and updates the unit's levelToggleUP flag when a limit is reached;
     * the level itself is written by the caller. Returns -1 for out-of-range indices.
     */
    public int deviceLevelToggleLocalHanlder(int li, int onIndex, int stepLocal) {
        if ( li < MeshService.getInstance().API_get_list().size()
                && onIndex < MeshService.getInstance().API_get_list().get(li).unitInfoList.size()) {
            int levelMin = 0;
            boolean isSupportDeltaLevel = (MeshService.getInstance().API_get_list().get(li).profileVer > 0);
            // The stored direction sets the sign: with levelToggleUP false, a step of 1000 becomes
            // -1000.
            if (!MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).levelToggleUP ){
                stepLocal = -stepLocal;
            }
            // An off unit is stepped from 0 rather than from its stored level, so an upward step
            // of 1000 gives 1000 and a downward one hits the lower limit.
            if ( MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).onoff ) {
                stepLocal += MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).level;
            }

            // Both limits are inclusive: a sum of exactly 0xffff or 0 also reverses the direction.
            // Example: on at 500 stepping down by 1000 gives -500, returned as 1 when profileVer
            // is above 0 or 0 otherwise, with levelToggleUP set true.
            if ( stepLocal >= 0xffff ){
                levelMin = 0xffff;
                MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).levelToggleUP = false;
            }else if ( stepLocal <= 0 ) {
                levelMin = (isSupportDeltaLevel ? 1 : 0x0000);
                MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).levelToggleUP = true;
            } else {
                levelMin = stepLocal;
            }
            return levelMin;
        }
        return -1;
    }

    /**
     * Adds tempLocal to the unit's ctl.temperature and clamps to 0..0xffff, whether or not the
     * unit is on; it writes nothing and keeps no direction flag. Returns -1 for out-of-range
     * indices. Example: 60000 + 10000 gives 0xffff.
     */
    public int deviceTemperatureDeltaLocalHanlder(int li, int onIndex, int tempLocal) {
        int levelMin = -1;
        if (li < MeshService.getInstance().API_get_list().size()
                && onIndex < MeshService.getInstance().API_get_list().get(li).unitInfoList.size()) {
            int increaSingTemp = MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).ctl.temperature + tempLocal;
            if ( increaSingTemp > 0xffff ){
                levelMin = 0xffff;
            } else if ( increaSingTemp < 0 ) {
                levelMin = 0;
            } else {
                levelMin = increaSingTemp;
            }
        }
        return levelMin;
    }

    /**
     * Steps ctl.temperature by temp in the direction held by temperatureToggleUP and clamps to
     * 0..0xffff, reversing the flag when a limit is reached. Example: 100 stepping down by 500
     * gives -400, returned as 0 with the flag set upward. Returns -1 for out-of-range indices; the
     * unit's onoff is not read here.
     */
    public int deviceTemperatureToggleLocalHanlder(int li, int onIndex, int temp) {
        int levelMin = -1;
        if (li < MeshService.getInstance().API_get_list().size()
                && onIndex < MeshService.getInstance().API_get_list().get(li).unitInfoList.size()) {
            int increaSingTemp = temp;
            if ( !MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).temperatureToggleUP ){
                increaSingTemp = -temp;
            }
            increaSingTemp += MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).ctl.temperature;

            if ( increaSingTemp >= 0xffff ){
                levelMin = 0xffff;
                MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).temperatureToggleUP = false;
            }else if ( increaSingTemp <= 0 ) {
                levelMin = 0;
                MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).temperatureToggleUP = true;
            } else {
                levelMin = increaSingTemp;
            }
            return levelMin;
        }
        return levelMin;
    }

    /**
     * Steps hsl.hue as the temperature toggle steps temperature, with hueToggleUP as the
     * direction: reaching 0 or 0xffff, inclusive, clamps the result and flips the flag. Callers
     * copy CTL values into hsl first for functionId 4 units, so the step reads the copied hue.
     * Returns -1 for out-of-range indices.
     */
    public int deviceHueToggleLocalHanlder(int li, int onIndex, int step) {
        int levelMin = -1;
        if ( li < MeshService.getInstance().API_get_list().size()
                && onIndex < MeshService.getInstance().API_get_list().get(li).unitInfoList.size()) {
            int increaSingTemp = step;
            if ( !MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).hueToggleUP ){
                increaSingTemp = -step;
            }
            increaSingTemp += MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).hsl.hue;

            if ( increaSingTemp >= 0xffff ){
                levelMin = 0xffff;
                MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).hueToggleUP = false;
            }else if ( increaSingTemp <= 0 ) {
                levelMin = 0;
                MeshService.getInstance().API_get_list().get(li).unitInfoList.get(onIndex).hueToggleUP = true;
            } else {
                levelMin = increaSingTemp;
            }
            return levelMin;
        }
        return levelMin;
    }

    /**
     * Resets sceneToggle to -1 on every unit of every device whose value equals sceneIndex; a
     * scene exit for 5 clears units marked 5 and leaves the rest. Units already at -1 never match,
     * since the index comes from payload & 0xff.
     */
    public void clearSceneToggle(int sceneIndex) {
        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        for ( int ii = 0; ii < list.size(); ii++) {
            for(int onIndex = 0; onIndex < list.get(ii).unitInfoList.size(); onIndex++ ){
                if (list.get(ii).unitInfoList.get(onIndex).sceneToggle == sceneIndex ) {
                    list.get(ii).unitInfoList.get(onIndex).sceneToggle = -1;
                }
            }
        }
    }

    /**
     * Maps only the opcodes that localControl mirrors. The SET_WITH_AUTO opcodes map to plain on/off
     * and the TOGGLE_WITH_AUTO ones to a plain toggle. Delta, level toggle, temperature step, hue toggle and scene off opcodes
     * return INVALID, so localControl ignores them.
     */
    public short getControlTypeFromOpcode(short opcode) {
        // For scene toggle, only localControl's broadcast route produces a report, through
        // onSceneToggleStatus; its group and device routes reach handlers that only log the type
        // as unhandled.
        switch ( opcode ) {
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK:
                return MULTI_CONTROL_TYPE_SCENE_RECALL;
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_TOGGLE:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_TOGGLE_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_UNACK:
                return MULTI_CONTROL_TYPE_SCENE_TOGGLE;
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK: {
                return MULTI_CONTROL_TYPE_ONOFF;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_UNACK:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO:
            case MeshFunc.PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_UNACK: {
                return MULTI_CONTROL_TYPE_ONOFF_TOGGLE;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_LEVEL_SET_UNACK: {
                return MULTI_CONTROL_TYPE_LEVEL;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_SET_UNACK:{
                return MULTI_CONTROL_TYPE_CTL;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK:{
                return MULTI_CONTROL_TYPE_CTL_TEMPERATURE;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_SET_UNACK: {
                return MULTI_CONTROL_TYPE_CTL_KELVIN;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET_UNACK: {
                return MULTI_CONTROL_TYPE_CTL_KELVIN_TEMPERATURE;
            }
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_SET:
            case MeshFunc.PL_PROFILE_CORE_OP_HSL_SET_UNACK:{
                return MULTI_CONTROL_TYPE_HSL;
            }
            case 1611:
            case 1612:
            case 1615:
            case 1616: {
                return MULTI_CONTROL_TYPE_SCENE_RECALL_UINT16;
            }
            // Any opcode not listed, including scene off, scene exit and all delta and toggle
            // opcodes other than on/off toggles, makes localControl return before any cache
            // change.
            default:
                return MULTI_CONTROL_TYPE_INVALID;
        }
    }

    /**
     * Created eagerly when the class is initialised; getInstance hands out this object.
     */
    private static HandleStatus ourInstance = new HandleStatus();

}
