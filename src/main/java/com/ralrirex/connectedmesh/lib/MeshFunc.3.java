package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeshFunc {

    public static final byte ROLE_A = (byte)0;
    public static final byte ROLE_B = (byte)0x01;
    public static final byte ROLE_NONE = (byte)0xFF;

    /**
     * Created eagerly, so every caller shares one instance and its srcUseVirtualAddress flag.
     */
    private static MeshFunc ourInstance = new MeshFunc();

    public static MeshFunc getInstance() {
        return ourInstance;
    }

    // Builds a bit mask with one bit set per unit index in the list
    public static short unitListToMask(ArrayList<Integer> list) {
        short mask = 0;
        for (int index = 0; index < list.size(); index++) {
            // The shift is done in int and then narrowed to short, so only indices 0..15 survive.
            // For example [0, 3] gives 0x0009. Index 16..31 is dropped, and index 32 wraps to bit
            // 0 because Java masks the shift count. An empty list gives 0, and a null list or null
            // element throws.
            mask |= 1 << list.get(index).intValue();
        }
        return mask;
    }

    /**
     * As a short 0x8000 is -32768, while the int constant below is +32768, so the two vendor-start
     * values do not compare equal across types.
     */
    public static final short PL_PROFILE_CORE_OP_VENDOR_START = (short) 0x8000;
    public static final int PL_PROFILE_FUNCTION_ID_VENDOR_START = 0x8000;

    public static final int PL_PROFILE_FUNCTION_ID_INVALID = 0;
    public static final int PL_PROFILE_FUNCTION_ID_CONFIG = 1;
    public static final int PL_PROFILE_FUNCTION_ID_ONOFF = 2;
    public static final int PL_PROFILE_FUNCTION_ID_LEVEL = 3;
    public static final int PL_PROFILE_FUNCTION_ID_CTL = 4;
    public static final int PL_PROFILE_FUNCTION_ID_HSL = 5;
    public static final int PL_PROFILE_FUNCTION_ID_SCENE = 0x06;
    public static final int PL_PROFILE_FUNCTION_ID_TIME = 0x07;
    public static final int PL_PROFILE_FUNCTION_ID_SCHEDULER = 0x08;
    public static final int PL_PROFILE_FUNCTION_ID_CLIENT = 0x09;
    public static final int PL_PROFILE_FUNCTION_ID_SENSOR_SERVER = 0x0A;
    public static final int PL_PROFILE_FUNCTION_ID_SENSOR_CLIENT = 0x0B;
    public static final int PL_PROFILE_FUNCTION_ID_ASTRO = 0x0C;

    public static final int PL_PROFILE_FUNCTION_ID_LIGHT_MODE = 0x0F;

    public static final int PL_PROFILE_FUNCTION_ID_ASTRO_LEVEL = 0x0011;

    public static final int PL_PROFILE_FUNCTION_ID_ASTRO_TEMPERATURE = 18;

    public static final int PL_PROFILE_FUNCTION_ID_ASTRO_CTL = 19;

    public static final int PL_PROFILE_FUNCTION_ID_CTL_KELVIN = 20;

    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_GET = 0x0450;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET = 0x0451;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_UNACK = 0x0452;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_ACKALL = 0x0453;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_STATUS = 0x0454;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET = 0x0455;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_UNACK = 0x0456;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_ACKALL = 0x0457;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET = 0x0458;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_UNACK = 0x0459;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_ACKALL = 0x045A;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_UNACK = 0x0481;
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_ACKALL = 0x0482;

    public static final short PL_PROFILE_CORE_OP_TIME_GET = 0x0490;
    public static final short PL_PROFILE_CORE_OP_TIME_SET = 0x0491;
    public static final short PL_PROFILE_CORE_OP_TIME_SET_UNACK = 0x0492;
    public static final short PL_PROFILE_CORE_OP_TIME_SET_ACKALL = 0x0493;
    public static final short PL_PROFILE_CORE_OP_TIME_STATUS = 0x0494;
    public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_GET = 0x0495;
    public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET = 0x0496;
    public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_UNACK = 0x0497;
    public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_ACKALL = 0x0498;
    public static final short PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_STATUS = 0x0499;
    public static final short PL_PROFILE_CORE_OP_TIME_SYNC = 0x049A;
    public static final short PL_PROFILE_CORE_OP_TIME_SYNC_GET = 0x049B;


    private static final String TAG = "MeshFunc";



    public static final byte REMOTE_CHANNEL =  0x00;
    public static final byte SENSOR_CHANNEL = (byte)0xff;


    public static final byte SCHEDULE_TYPE_ONCE = 1;
    public static final byte SCHEDULE_TYPE_REPEAT_MONTH = 2;
    public static final byte SCHEDULE_TYPE_REPEAT_WEEK = 3;
    public static final byte SCHEDULE_TYPE_REPEAT_DAY = 4;

    public static final byte[] CLIENT_CONTROL_ACTION_DATA_NONE = new byte[]{0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final byte[] CLIENT_CONTROL_ALL = new byte[]{(byte)0xFF,(byte)0xFF, 0x00, 0x00, 0x00, 0x00, 0x00};

    public static final byte SOURCE_ADDRESS_NONE = 0;
    public static final byte SOURCE_ADDRESS_VIRTUAL = 1;
    public static final byte SOURCE_ADDRESS_PUBLIC = 2;
    public static final byte SOURCE_ADDRESS_VIRTUAL_WITH_UID= 3;
    public static final byte SOURCE_ADDRESS_PUBLIC_WITH_UID= 4;
    public static final byte SOURCE_ADDRESS_GROUP = 5;

    private boolean srcUseVirtualAddress = false;

    public static final byte UNIT0 = 0;

    /**
     * (short)0xFFFF is -1 as a signed short. The same holds for SCENE_TOGGLE_INIT.
     */
    public static final short UNIT_ALL = (short)0xFFFF;

    public static final short SCENE_TOGGLE_INIT = (short)0xFFFF;

    public static final byte SENSOR_PROPERTY_MOTION = 1;
    public static final byte SENSOR_PROPERTY_LUMINANCE = 2;

    public static final byte TIME_SYNC_TYPE_NONE = 0;
    public static final byte TIME_SYNC_TYPE_PERIOD = 1;
    public static final byte TIME_SYNC_TYPE_SCHEDULE = 2;

    public void composGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, (short) 0x0000, null, 0, isGroup, dstUnitAddr);

    }

    public void ping(byte[] dstAddr, byte[] payload, boolean isGroup, int dstUnitAddr){
        // The virtual source address is enabled only around this single send and cleared right
        // after.
        srcUseVirtualAddress = true;
        // A null payload is sent with length 0.
        SendPacket(dstAddr, 1, (short) 0x0002, payload, (payload == null)?0:payload.length, isGroup, dstUnitAddr);
        srcUseVirtualAddress = false;
    }

    // Low Power start
    public void pingLowPower(byte[] dstAddr) {
        SendPacket(dstAddr, 1, (short) 0x0005, null, 0, false, 0);

    }

    public void lowPowerGoSleep(byte[] dstAddr, short sleepTime) {
        byte[] sleepTimeBuf = new byte[2];
        // sleepTime fills exactly two bytes. The request is always unicast to unit 0.
        Util.short2byte(sleepTime, sleepTimeBuf, 0);
        SendPacket(dstAddr, 1, (short) 0x005E, sleepTimeBuf, sleepTimeBuf.length, false, (short) 0);
    }
    // Low Power end


    //Onoff start
    public void onoffGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){
        //send packet
        SendPacket(dstAddr, networkAddr, (short) 0x0340, null, 0, isGroup, dstUnitAddr);

    }

    public void onoffSet(byte[] dstAddr, int networkAddr, byte onoff, int uid, int chid, byte mode, boolean late, boolean isGroup, List<Integer> dst, byte[] payload){

        short cmdType;

        // Data layout: [0] on/off, [1..4] uid, [5..6] chid.
        byte[] data = new byte[7];
        data[0] = onoff;
        Util.int2byte(uid, data, 1);
        Util.short2byte((short)chid, data, 5);

        // late switches to the 0x0348 opcode family. In both families mode 0, 1 and 2 pick three
        // different opcodes, and any other mode returns without sending anything.
        if(late){
            if(mode ==0){
                cmdType = (short) 0x0349;
            }else if(1 == mode){
                cmdType = (short) 0x0348;
            }else if(2 == mode){
                cmdType = (short) 0x034A;
            }else{
                return;
            }
        }else{
            if(mode ==0){
                cmdType = (short) 0x0342;
            }else if(1 == mode){
                cmdType = (short) 0x0341;
            }else if(2 == mode){
                cmdType = (short) 0x0343;
            }else{
                return;
            }
        }

        /**Command must be synchronized**/
        MeshService.useSyncCmd = true;

        // The combined command is used only when payload is non-null, non-empty and of even
        // length, and, for a unicast target, when dstAddr is exactly 6 bytes. Otherwise the plain
        // per-target sends below are used and payload is ignored.
        if(payload !=null && payload.length>0 && payload.length%2 == 0
                && (((!isGroup) && (dstAddr != null) && (6 == dstAddr.length)) || (isGroup))) {

            // One command carrying the control data, the target addresses and the extra payload
            byte[] packet = new byte[0xCF];

            int offset = 0;

            packet[offset++] = 0x0A;
            packet[offset++] = 0x01;
            Util.short2byte(cmdType, packet, offset);
            offset += 2;

            System.arraycopy(data, 0, packet, offset, data.length);
            offset += data.length;

            // Each target field is a length byte followed by a type byte and its value, and the
            // length counts the type byte. Three 16-bit group ids give a length of 3*2+1 = 7
            // followed by six id bytes. A group call with null or empty dst writes no target field
            // at all.
            if(isGroup && ((dst != null) && (1 <= dst.size()))) {
                if (MeshService.GROUP_SCENE_UINT16) {
                    packet[offset++] = (byte) (dst.size()*2 + 1);
                    packet[offset++] = 0x0D;

                    for (int index = 0; index < dst.size(); index++) {
                        Util.short2byte((short) ((int)dst.get(index)), packet, offset);
                        offset += 2;
                    }

                } else {
                    packet[offset++] = (byte) (dst.size() + 1);
                    packet[offset++] = 0x03;

                    for (int index = 0; index < dst.size(); index++) {
                        packet[offset++] = (byte) (int)dst.get(index);
                    }

                }
            }else if(!isGroup) {
                // Both unicast forms are 0x09 long: type plus the 6-byte address plus 2 more
                // bytes. In units mode those are 0x01 and the low byte of networkAddr; otherwise
                // they are networkAddr as a short.
                if (MeshService.getInstance().isUnitsMode(networkAddr)) {
                    packet[offset++] = 0x09;
                    packet[offset++] = 0x0B;
                    System.arraycopy(dstAddr, 0, packet, offset, 6);
                    offset += dstAddr.length;
                    packet[offset++] = 0x01;
                    packet[offset++] = (byte) networkAddr;
                } else {
                    packet[offset++] = 0x09;
                    packet[offset++] = 0x02;
                    System.arraycopy(dstAddr, 0, packet, offset, 6);
                    offset += dstAddr.length;
                    Util.short2byte((short)networkAddr, packet, offset);
                    offset += 2;
                }
            }

            // The payload field follows the same rule, so its length byte is payload.length + 1.
            packet[offset++] = (byte)(payload.length+1);
            packet[offset++] = 0x08;

            int length = payload.length;
            System.arraycopy(payload, 0, packet, offset, length);
            offset += length;

            // Only the single-send paths below record local status through localControl. This
            // combined path does not.
            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(packet, offset));
        } else if(isGroup && ((dst != null) && (1 <= dst.size()))) {

            if (1 < dst.size()) {

                GenGroupsControlPacket(dst, UNIT0, (byte) 1, MeshService.own_vAddr, cmdType, data, (short) data.length);

            } else {

                //send packet
                SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, dst.get(0));

                if (!MeshService.getInstance().getlibCaclStatus()) {
                    // The unit address is narrowed to a byte here, so only its low 8 bits reach
                    // the status tracker.
                    UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data, mode, isGroup, dst.get(0).byteValue());
                } else {
                    HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data, mode, isGroup, dst.get(0).byteValue());
                }
            }
        } else if(!isGroup) {

            //send packet
            SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, 0);

            if (!MeshService.getInstance().getlibCaclStatus()) {
                UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data, mode, isGroup, 0);
            } else {
                HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data, mode, isGroup, 0);
            }
        }

        MeshService.useSyncCmd = false;
        /**Command must be synchronized**/
    }

    public void onoffSetWithAppearance(byte[] dstAddr, int networkAddr, byte onoff, int uid, int chid, int appearance, byte mode, boolean late, boolean isGroup, int dstUnitAddr, byte[] payload){

        short cmdType;

        // Data layout: [0] on/off, [1..4] uid, [5..6] chid, [7..8] appearance truncated to 16
        // bits. No sync flag and no local status update here.
        byte[] data = new byte[9];
        data[0] = onoff;
        Util.int2byte(uid, data, 1);
        Util.short2byte((short)chid, data, 5);
        Util.short2byte((short)appearance, data, 7);

        if(late){
            if(mode ==0){
                cmdType = (short) 0x0349;
            }else if(1 == mode){
                cmdType = (short) 0x0348;
            }else if(2 == mode){
                cmdType = (short) 0x034A;
            }else{
                return;
            }
        }else{
            if(mode ==0){
                cmdType = (short) 0x0342;
            }else if(1 == mode){
                cmdType = (short) 0x0341;
            }else if(2 == mode){
                cmdType = (short) 0x0343;
            }else{
                return;
            }
        }

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, dstUnitAddr);

    }

    public void onoffToggle(byte[] dstAddr, int networkAddr, int uid, int chid, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;
        byte[] data = new byte[6];

        if(mode ==0){
            cmdType = (short) 0x0346;
        }else if(1 == mode){
            cmdType = (short) 0x0345;
        }else if(2 == mode){
            cmdType = (short) 0x0347;
        }else{
            return;
        }

        // There is no on/off byte. The payload is [0..3] uid and [4..5] chid, and local status is
        // given null data.
        Util.int2byte(uid, data, 0);
        Util.short2byte((short) chid, data, 4);

        /**Command must be synchronized**/
        MeshService.useSyncCmd = true;
        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length,isGroup,dstUnitAddr);
        // The sync flag covers only the send. The local status update below runs after it is
        // cleared.
        MeshService.useSyncCmd = false;
        /**Command must be synchronized**/

        if (!MeshService.getInstance().getlibCaclStatus()) {
            UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, null, mode, isGroup, dstUnitAddr);
        } else {
            HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, null, mode, isGroup, dstUnitAddr);
        }
    }


    //Onoff end

    //Light start
    public void ligthDefaultTransitionTimeGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, (short) 0x0351, null, 0, isGroup, dstUnitAddr);

    }

    public void lightDefaultTransitionTimeSet(byte[] dstAddr, int networkAddr, int transitionTime, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = (short) 0x0353;
        }else if(1 == mode){
            cmdType = (short) 0x0352;
        }else if(2 == mode){
            cmdType = (short) 0x0354;
        }else{
            return;
        }

        // The transition time is sent as a full 4-byte int.
        Util.int2byte(transitionTime, data, 0);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, dstUnitAddr);

    }



    public void lightLevelRangeGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, (short) 0x0356, null, 0, isGroup, dstUnitAddr);

    }

    public void lightLevelRangeSet(byte[] dstAddr, int networkAddr, short minLevel, short maxLevel, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = (short) 0x0358;
        }else if(1 == mode){
            cmdType = (short) 0x0357;
        }else if(2 == mode){
            cmdType = (short) 0x0359;
        }else{
            return;
        }

        // Minimum goes at offset 0 and maximum at offset 2. Their order is not checked.
        Util.short2byte(minLevel, data, 0);
        Util.short2byte(maxLevel, data, 2);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, dstUnitAddr);

    }


    public void lightTemperatureRangeGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, (short) 0x0680, null, 0, isGroup, dstUnitAddr);

    }

    public void lightTemperatureRangeSet(byte[] dstAddr, int networkAddr, short minTemperature, short maxTemperature, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = (short) 0x0682;
        }else if(1 == mode){
            cmdType = (short) 0x0681;
        }else if(2 == mode){
            cmdType = (short) 0x0683;
        }else{
            return;
        }

        // Minimum goes at offset 0 and maximum at offset 2. Their order is not checked.
        Util.short2byte(minTemperature, data, 0);
        Util.short2byte(maxTemperature, data, 2);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, dstUnitAddr);

    }


    public void powerupStateGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, (short) 0x035B, null, 0, isGroup, dstUnitAddr);

    }

    public void powerupStateSet(byte[] dstAddr, int networkAddr, byte[] state, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        if(mode ==0){
            cmdType = (short) 0x035D;
        }else if(1 == mode){
            cmdType = (short) 0x035C;
        }else if(2 == mode){
            cmdType = (short) 0x035E;
        }else{
            return;
        }

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, state, (short) ((state == null? 0 : state.length)), isGroup, dstUnitAddr);

    }
    //Light end

    //Level start
    public void levelGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, (short) 0x0360, null, 0, isGroup, dstUnitAddr);

    }

    public void levelSet(byte[] dstAddr, int networkAddr, short level, int uid, int chid, byte mode, boolean isGroup, int dstUnitAddr, byte[] payload){

        short cmdType;

        byte[] data = new byte[8];

        if(mode ==0){
            cmdType = (short) 0x0362;
        }else if(1 == mode){
            cmdType = (short) 0x0361;
        }else if(2 == mode){
            cmdType = (short) 0x0363;
        }else{
            return;
        }

        Util.short2byte(level, data, 0);
        Util.int2byte(uid, data, 2);
        Util.short2byte((short)chid, data, 6);

        /**Command must be synchronized**/
        MeshService.useSyncCmd = true;

        if(payload !=null && payload.length>0 && payload.length%2 == 0
                && (((!isGroup) && (dstAddr != null) && (6 == dstAddr.length)) || (isGroup))) {

            // One command carrying the level data, the target address and the extra payload
            byte[] packet = new byte[0xCF];

            int offset = 0;

            // The header differs from onoffSet (0x0B, 0x01). The data field that follows is 8
            // bytes: [0..1] level, [2..5] uid, [6..7] chid.
            packet[offset++] = 0x0B;
            packet[offset++] = 0x01;
            Util.short2byte(cmdType, packet, offset);
            offset += 2;

            System.arraycopy(data, 0, packet, offset, data.length);
            offset += data.length;

            // Only one group is addressed here, taken from dstUnitAddr. Its field length is 3 for
            // a 16-bit id and 2 for an 8-bit id. An isGroup call therefore always gets a target
            // field, unlike onoffSet.
            if(isGroup) {
                if (MeshService.GROUP_SCENE_UINT16) {
                    packet[offset++] = 0x03;
                    packet[offset++] = 0x0D;

                    Util.short2byte((short) dstUnitAddr, packet, offset);
                    offset += 2;

                } else {
                    packet[offset++] = 0x02;
                    packet[offset++] = 0x03;
                    packet[offset++] = (byte) dstUnitAddr;
                }
            }else if(!isGroup) {
                if (MeshService.getInstance().isUnitsMode(networkAddr)) {
                    packet[offset++] = 0x09;
                    packet[offset++] = 0x0B;
                    System.arraycopy(dstAddr, 0, packet, offset, 6);
                    offset += dstAddr.length;
                    packet[offset++] = 0x01;
                    packet[offset++] = (byte) networkAddr;
                } else {
                    packet[offset++] = 0x09;
                    packet[offset++] = 0x02;
                    System.arraycopy(dstAddr, 0, packet, offset, 6);
                    offset += dstAddr.length;
                    Util.short2byte((short)networkAddr, packet, offset);
                    offset += 2;
                }
            }

            packet[offset++] = (byte)(payload.length+1);
            packet[offset++] = 0x08;

            int length = payload.length;
            System.arraycopy(payload, 0, packet, offset, length);
            offset += length;

            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(packet, offset));
        } else {
            //send packet
            SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, dstUnitAddr);
        }

        MeshService.useSyncCmd = false;
        /**Command must be synchronized**/

        if(!MeshService.getInstance().getlibCaclStatus()){
            UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data,mode, isGroup,dstUnitAddr);
        }else{
            HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data,mode, isGroup,dstUnitAddr);
        }
    }

    public void levelSetWithAppearance(byte[] dstAddr, int networkAddr, short level, int uid, int chid, int appearance, byte mode, boolean isGroup, int dstUnitAddr, byte[] payload){

        short cmdType;

        byte[] data = new byte[10];

        if(mode ==0){
            cmdType = (short) 0x0362;
        }else if(1 == mode){
            cmdType = (short) 0x0361;
        }else if(2 == mode){
            cmdType = (short) 0x0363;
        }else{
            return;
        }

        Util.short2byte(level, data, 0);
        Util.int2byte(uid, data, 2);
        Util.short2byte((short)chid, data, 6);
        // The 10-byte layout matches levelSet with appearance appended at [8..9]. This path has no
        // combined payload, sync flag or local status.
        Util.short2byte((short)appearance, data, 8);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, dstUnitAddr);
    }

    public void levelDeltaSet(byte[] dstAddr, int networkAddr, int delta, byte mode,boolean isGroup, List<Integer> dst){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = (short) 0x0366;
        }else if(1 == mode){
            cmdType = (short) 0x0365;
        }else if(2 == mode){
            cmdType = (short) 0x0367;
        }else{
            return;
        }

        // delta is a signed 32-bit value written in 4 bytes.
        Util.int2byte(delta, data, 0);

        // A group call with null or empty dst sends nothing. A unicast call always goes to unit 0.
        if(isGroup && ((dst != null) && (1 <= dst.size()))) {
            if (1 < dst.size())  {

                GenGroupsControlPacket(dst, UNIT0, (byte) 1, MeshService.own_vAddr, cmdType, data, (short) data.length);
            } else {

                //send packet
                SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dst.get(0));
            }
        }else if(!isGroup) {
            //send packet
            SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, 0);
        }
    }

    public void levelToggleSet(byte[] dstAddr, int networkAddr, int uid, byte mode,boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = (short) 0x0369;
        }else if(1 == mode){
            cmdType = (short) 0x0368;
        }else if(2 == mode){
            cmdType = (short) 0x036A;
        }else{
            return;
        }

        // Only the 4-byte uid is sent.
        Util.int2byte(uid, data, 0);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);

    }

    public void levelOnlySet(byte[] dstAddr, int networkAddr, short level, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[2];

        if(mode ==0){
            cmdType = (short) 0x038D;
        }else if(1 == mode){
            cmdType = (short) 0x038C;
        }else if(2 == mode){
            cmdType = (short) 0x038E;
        }else{
            return;
        }

        Util.short2byte(level, data, 0);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length, isGroup, dstUnitAddr);

    }

    //Level end

    //ctl start
    public void ctlGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, (short) 0x0390, null, 0, isGroup, dstUnitAddr);

    }

    public void ctlSet(byte[] dstAddr, int networkAddr, short lightness, short color, short chroma, int uid, int chid, boolean kelvin, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[12];

        // kelvin selects the 0x03B0 opcode family instead of 0x0390. mode maps the same way in
        // both.
        if(!kelvin){

            if(mode ==0){
                cmdType = (short) 0x0392;
            }else if(1 == mode){
                cmdType = (short) 0x0391;
            }else if(2 == mode){
                cmdType = (short) 0x0393;
            }else{
                return;
            }

        }else{

            if(mode ==0){
                cmdType = (short) 0x03B1;
            }else if(1 == mode){
                cmdType = (short) 0x03B0;
            }else if(2 == mode){
                cmdType = (short) 0x03B2;
            }else{
                return;
            }

        }

        // Data layout: [0..1] lightness, [2..3] color, [4..5] chroma, [6..9] uid, [10..11] chid.
        Util.short2byte(lightness, data, 0);
        Util.short2byte(color, data, 2);
        Util.short2byte(chroma, data, 4);
        Util.int2byte(uid, data, 6);
        Util.short2byte((short)chid, data, 10);

        /**Command must be synchronized**/
        MeshService.useSyncCmd = true;
        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, (short) data.length,isGroup,dstUnitAddr);
        MeshService.useSyncCmd = false;
        /**Command must be synchronized**/

        if(!MeshService.getInstance().getlibCaclStatus()){
            UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data,mode, isGroup,dstUnitAddr);
        }else{
            HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data,mode, isGroup,dstUnitAddr);
        }

    }
    //ctl end



}
