package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import java.util.Collections;
import com.ralrirex.connectedmesh.lib.storage.StorageRx;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import java.util.Calendar;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static class of constants and 'convenience' functions used by the Connected Mesh Lib.
 */
public class MeshFunc {
    /**
     * Destination address kinds. They line up with the two destination lengths SendPacket accepts,
     * 4 bytes for a virtual address and 6 bytes for a public MAC address; SendPacket itself
     * decides by the array length, not by these values.
     */
    public static final byte DST_ADDRESS_TYPE_VIRTUAL = 0x00;
    public static final byte DST_ADDRESS_TYPE_PUBLIC = 0x01;

    public static final byte PL_CLOCK_TYPE_ASTRO = 0;
    public static final byte PL_CLOCK_TYPE_MANUAL = 1;

    /**
     * Control mode bytes that open a packet. GenUnitControlPacket writes 0 or 9,
     * GenGroupsControlPacket writes 1 or 11, GenGroupsUnitControlPacket writes 10 and
     * GenChannelControlPacket writes 2. funcDataHandler dispatches incoming packets on the same
     * first byte after its fixed header, so a new mode has to be added on both sides.
     */
    public static final byte CONTROL_MODE_NONE = (byte)0xff;
    public static final byte CONTROL_MODE_UNIT = 0x00;
    public static final byte CONTROL_MODE_GROUP = 0x01;
    public static final byte CONTROL_MODE_CHANNEL = 0x02;
    public static final byte CONTROL_MODE_SEGMENT_PACKETS = 0x05;
    public static final byte CONTROL_MODE_ONE_UNIT = 0x06;
    public static final byte CONTROL_MODE_CHANNEL_WITH_UNIT = 0x07;

    /**
     * Second block of control modes. funcDataHandler parses 0x08 as a short form holding a MAC, a
     * 4-byte sub-mesh address, one byte and a 2-byte value, and 0x0b as the group form of mode 1
     * with 2-byte group ids instead of 1-byte ones.
     */
    public static final byte CONTROL_MODE_SHORT = 0x08;
    public static final byte CONTROL_MODE_UNITS = 0x09;
    public static final byte CONTROL_MODE_GROUP_WITH_UNITMASK = 0x0a;
    public static final byte CONTROL_MODE_GROUP_UINT16 = 0x0b;


    /**
     * Type bytes of the TLV fields in one-command and multi-command packets. Each field is a
     * length byte, one of these types and the value, and the length counts the type byte.
     * onoffSet, levelSet and sceneRecall write the matching raw numbers (0x02, 0x03, 0x08, 0x0B,
     * 0x0D) when they build their combined commands, and the two TLV handlers compare against
     * these names.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_SRC = 0x00;
    public static final byte CONTROL_MODE_TLV_TYPE_DATA = 0x01;
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICES = 0x02;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS = 0x03;
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICE_AND_DATA = 0x04;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUP_AND_DATA = 0x05;
    public static final byte CONTROL_MODE_TLV_TYPE_LUX = 0x06;
    public static final byte CONTROL_MODE_TLV_TYPE_TIME_RANGE = 0x07;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS_ONOFF_STATUS = 0x08;
    public static final byte CONTROL_MODE_TLV_TYPE_KEY = 0x09;
    public static final byte CONTROL_MODE_TLV_TYPE_SENSOR = 0x0a;
    public static final byte CONTROL_MODE_TLV_TYPE_DEVICE_UNITS = 0x0b;
    /**
     * Types carrying 16-bit group ids; onoffSet and levelSet write 0x0D for their group field when
     * MeshService.GROUP_SCENE_UINT16 is set, and 0x03 with 1-byte ids otherwise.
     */
    public static final byte CONTROL_MODE_TLV_TYPE_GROUPS_UINT16 = 0x0d;
    public static final byte CONTROL_MODE_TLV_TYPE_GROUP_UINT16_AND_DATA = 0x0e;


    /**
     * Maximum packet length.
     */
    public static final int MAX_PACKET_LEN = 207;

    /**
     * Address lengths by address type.
     */
    public static final int PL_PROFILE_ADDRESS_PUBLIC_LEN = 6;
    /**
     * A virtual address takes 4 bytes and a public address 6; the packet generators copy exactly
     * this many bytes of a source address, and SendPacket rejects destinations of any other
     * length.
     */
    public static final int PL_PROFILE_ADDRESS_VIRTUAL_LEN = 4;

    /**
     * Acknowledgement kinds 0, 1 and 2 match the response mode argument most command methods take:
     * 0 picks the _UNACK opcode, 1 the plain acknowledged one and 2 the _ACKALL one. Any other
     * mode value makes those methods return without sending.
     */
    public static final byte ACK_TYPE_NONE = 0;
    public static final byte ACK_TYPE_REMOTE = 1;
    public static final byte ACK_TYPE_ALL = 2;

    /**
     * Default unit used by the phone.
     */
    public static final byte PHONE_DEFUALT_UNIT = 0;

    /**
     * Default unit of configuration operations from Connected Mesh Lib API.
     */
    public static final byte CONFIG_UNIT = CONTROL_MODE_UNIT;

    /**
     * Profile operation codes.
     */
    public static final short PL_PROFILE_CORE_OP_CLIENT_IN_MESH = 80;
    /**
     * Configuration opcodes. Most operations come as a run of consecutive values: an optional get,
     * the acknowledged set, the unacknowledged set, the acknowledged-by-all set and the status
     * reply. The senders only use the named constants, so the numeric order matters only to the
     * receiving device.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_GET = 0;
    public static final short PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_STATUS = 1;

    public static final short PL_PROFILE_CORE_OP_CONFIG_PING = 2;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS = 3;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_TLV = 4;

    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP = 5;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_LP_STATUS = 6;
    public static final short PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_NO_CHANGE = 7;


    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH = 48;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_UNACK = 49;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_ACKALL = 50;
    public static final short PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_STATUS = 51;

    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH = 52;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_UNACK = 53;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_ACKALL = 54;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_STATUS = 55;

    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT = 56;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_UNACK = 57;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_ACKALL = 58;
    public static final short PL_PROFILE_CORE_OP_CONFIG_REBOOT_STATUS = 59;

    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_GET = 60;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET = 61;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_UNACK = 62;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_ACKALL  = 63;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_STATUS  = 64;

    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_GET = 65;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET = 66;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_UNACK = 67;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_ACKALL = 68;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_STATUS = 69;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_GET = 70;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET = 71;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_UNACK = 72;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_ACKALL = 73;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_STATUS = 74;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_GET = 81;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD = 82;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_UNACK = 83;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_ACKALL = 84;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_STATUS = 85;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL = 86;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_UNACK = 87;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_ACKALL= 88;

    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_GET = 89;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET = 90;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_UNACK = 91;
    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_ACKALL = 92;

    public static final short PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_STATUS = 93;
    public static final short PL_PROFILE_CORE_OP_CONFIG_LP_GO_SLEEP = 94;
    public static final short PL_PROFILE_CORE_OP_CONFIG_LP_GO_SLEEP_STATUS = 95;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET = 96;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET_UNACK = 97;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET_ACKALL = 98;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANNEL_MASK_STATUS = 99;

    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_GET = 100;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET = 101;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_UNACK = 102;
    /**
     * STORAGE_SET_ACKALL is 109, outside the run 100 to 104 of its neighbours, so storage values
     * cannot be derived from each other by offset.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_ACKALL = 109;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_STATUS = 103;


    public static final short PL_PROFILE_CORE_OP_CONFIG_STORAGE_OUTPUT = 104;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GET_BATTERY_CACHE = 105;
    public static final short PL_PROFILE_CORE_OP_CONFIG_BATTERY_CACHE_STATUS = 106;

    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_GET = 110;
    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_SET = 111;
    public static final short PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_STATUS = 112;

    public static final short PL_PROFILE_CORE_OP_CONFIG_REMOTE_BEACON = 113;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_GET = 114;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_SET = 118;

    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_STATUS = 117;
    public static final short PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_SET_UNACK = 119;
    public static final short PL_PROFILE_CORE_OP_CONFIG_RECONFIG_KEEP_SETTING_SET = 120;
    public static final short PL_PROFILE_CORE_OP_CONFIG_RECONFIG_KEEP_SETTING_STATUS = 121;

    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH = 123;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_UNACK = 124;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_ACKALL = 125;
    public static final short PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_STATUS = 126;

    public static final short PL_PROFILE_CORE_OP_CONFIG_IDENTIFY = 127;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_GET = 128;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_STATUS = 129;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_RESET = 130;

    /**
     * Each 16-bit group opcode equals its 8-bit counterpart plus 0x73, the offset groupSet and
     * groupAddDel add in 16-bit group mode; for example GROUP_SET 17 + 0x73 = 132 =
     * GROUP_UINT16_SET, and GROUP_STATUS 20 + 0x73 = 135 = GROUP_UINT16_STATUS.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_GET = 131;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET = 132;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET_UNACK = 133;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET_ACKALL = 134;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_STATUS = 135;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_GET_BY_GROUPID = 136;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_STATUS_BY_GROUPID = 140;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_ADD = 137;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_ADD_UNACK = 138;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_ADD_ACKALL = 139;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_DELETE = 141;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_DELETE_UNACK = 142;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_DELETE_ACKALL = 143;


    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_GET = 144;

    public static final short PL_PROFILE_CORE_OP_CONFIG_RELATIONSHIP_GET = 147;
    public static final short PL_PROFILE_CORE_OP_CONFIG_RELATIONSHIP_SET = 148;
    public static final short PL_PROFILE_CORE_OP_CONFIG_RELATIONSHIP_STATUS = 149;


    //Core-Group Operation
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_GET = 16;
    /**
     * The 8-bit group opcodes. In 16-bit group mode groupSet and groupAddDel add 0x73 to reach the
     * UINT16 set, and groupGet switches to the UINT16 get, so FuncMsgHandler keeps separate status
     * cases for both ranges.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET = 17;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_UNACK = 18;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_ACKALL = 19;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS = 20;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_GET_BY_GROUPID = 21;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD = 22;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_UNACK = 23;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_ACKALL = 24;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS_BY_GROUPID = 25;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE = 26;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_UNACK = 27;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_ACKALL = 28;

    /**
     * Advanced scene opcodes; advancedSceneControl only ever sends the unacknowledged control
     * opcode, and the STATUS and CHANGED replies go straight to the callback without local
     * parsing.
     */
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_GET = 786;
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_CONTROL_UNACK = 788;
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_STATUS = 790;
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_CHANGED = 810;

    /**
     * Astronomical clock opcodes; astroSet, astroGet, astroRegSet and astroRegGet send them, and
     * FuncMsgHandler parses the two status replies.
     */
    public static final short PL_PROFILE_CORE_OP_ASTRO_GET = 1264;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET = 1265;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_UNACK = 1266;
    public static final short PL_PROFILE_CORE_OP_ASTRO_SET_ACKALL = 1267;
    public static final short PL_PROFILE_CORE_OP_ASTRO_STATUS = 1268;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_GET = 1269;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET = 1270;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_UNACK = 1271;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_SET_ACKALL = 1272;
    public static final short PL_PROFILE_CORE_OP_ASTRO_REG_STATUS = 1273;

    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_SET = 1274;
    public static final short PL_PROFILE_CORE_OP_ASTRO_FAST_STATUS = 1275;

    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_GET = 1344;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET = 1345;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_UNACK = 1346;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_ACKALL = 1347;
    public static final short PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_STATUS = 1348;

    public static final short PL_PROFILE_CORE_OP_CONDITION_GET = 1155;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET = 1156;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_UNACK = 1157;
    public static final short PL_PROFILE_CORE_OP_CONDITION_SET_ACKALL = 1158;
    public static final short PL_PROFILE_CORE_OP_CONDITION_STATUS = 1159;

    /**
     * Control mode values of the TLV forms; funcDataHandler hands mode 3 to
     * oneCmdMultiDevicesHandler and mode 4 to multiCmdMultiDevicesHandler, each with the rest of
     * the payload.
     */
    public static final byte CONTROL_MODE_TLV_ONE_CMD_MULTI_DEVICES  = 3;

    public static final byte CONTROL_MODE_TLV_MULTI_CMDS_MULTI_DEVICES  = 4;




    /**
     * TLV types inside a ping status reply, read by tlvHandler for normal pings and tlvLpHandler
     * for low-power pings. Types without a case in tlvHandler reach its default branch and the
     * vendor callback.
     */
    public static final byte PING_STATUS_TYPE_BASIC = 0;
    public static final byte PING_STATUS_TYPE_STATUS = 1;
    public static final byte PING_STATUS_TYPE_DEVICE_NAME = 2;
    public static final byte PING_STATUS_TYPE_GROUP = 3;
    public static final byte PING_STATUS_TYPE_GROUP_NAME_VER = 4;
    public static final byte PING_STATUS_TYPE_SENSOR = 5;
    public static final byte PING_STATUS_TYPE_UNIT_NAME = 6;
    public static final byte PING_STATUS_TYPE_GROUP_LIST = 7;
    public static final byte PING_STATUS_TYPE_RESTORE_STATUS = 8;
    public static final byte PING_STATUS_TYPE_TOGGLE_STATUS = 9;
    public static final byte PING_STATUS_TYPE_SCENE_TOGGLE_STATUS = 10;


    public static final byte PING_STATUS_TYPE_PROFILE_VER = 13;
    public static final byte PING_STATUS_TYPE_STORAGE = 12;
    public static final byte PING_STATUS_TYPE_ORI_ADDR = 14;
    public static final byte PING_STATUS_TYPE_STORAGE_TIME = 15;
    public static final byte PING_STATUS_TYPE_DELETED = 16;
    public static final byte PING_STATUS_TYPE_GROUP_UINT16_LIST = 17;
    public static final byte PING_STATUS_TYPE_VENDOR_INFO_BUSINESS = 18;
    public static final byte PING_STATUS_TYPE_STATUS_V2 = 19;
    public static final byte PING_STATUS_TYPE_TOGGLE_STATUS_HUE = 20;


    public static final byte  PING_STATUS_TYPE_RELATIONSHIP = 21;
    public static final byte  PING_STATUS_TYPE_STATUS_FUNC_SAME = 22;
    public static final byte  PING_STATUS_TYPE_TEMERATURE_RANGE = 23;


    public static final byte PING_STATUS_TYPE_DYNAMIC_RUNNING = 24;

    /**
     * Vendor-range TLV types. tlvHandler has no case for 0xff or 0xfe, so those reach its default
     * branch and the callback's onPingStatusVendorHandler; 0xfd is decoded there as two 2-byte
     * counters.
     */
    public static final byte PING_STATUS_TYPE_VENDOR = (byte)0xff;
    public static final byte PING_STATUS_TYPE_VENDOR_TUYA = (byte)0xfe;

    public static final byte PING_STATUS_TYPE_DBG = (byte)0xfd;


    //Core - Status
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_CLEAR = 761;
    /**
     * Test counter opcodes used by testCounterGet, testCounterAdd and testCounterClear, which
     * build their packets with GenUnitControlPacket directly instead of going through SendPacket.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_GET = 762;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD = 763;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_UNACK = 764;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_ACKALL = 765;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_STATUS = 766;

    /**
     * Debug opcodes; FuncMsgHandler parses a DBG_STATUS reply only when exactly 114 parameter
     * bytes follow the opcode.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_CLEAR = 758;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_GET = 759;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_STATUS = 760;



    /**
     * Time window kinds for motion active limits; a MOTION_ACTIVE_LIMIT status record starts with
     * one such type byte.
     */
    public static final byte MOTION_ACTIVE_LIMIT_TIME_ALL   = 0;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_STATIC= 1;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_DAY   = 2;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_NIGHT = 3;
    public static final int CONDITION_MAX_NUM = 4;
    public static final int CONDITION_IF_NONE = 0x00;
    public static final int CONDITION_IF_SINGLE = 0x01;
    public static final int CONDITION_IF_AND = 0x02;
    public static final int CONDITION_IF_OR = 0x03;
    public static final int CONDITION_TYPE_LEVEL = 1;
    public static final int CONDITION_TYPE_TIME = 2;
    public static final int CONDITION_BIGGER = 1;
    public static final int CONDITION_BIGGER_EQUAL = 2;
    public static final int CONDITION_SMALLER = 3;
    public static final int CONDITION_SMALLER_EQUAL = 4;
    /**
     * Client control values; the targets and actions are plain bytes placed into the control
     * target payload of clientControlTargetSet.
     */
    public static final byte CLIENT_CONTROL_TYPE_ON = 0x01;
    public static final byte CLIENT_CONTROL_TYPE_OFF = 0x02;
    public static final byte CLIENT_CONTROL_TYPE_ONOFF_TOGGLE = 0x03;
    public static final byte CLIENT_CONTROL_TYPE_SCENE = 0x04;
    public static final byte CLIENT_CONTROL_TARGET_SINGLE = 0x01;
    public static final byte CLIENT_CONTROL_TARGET_MULTI = 0x02;
    public static final byte CLIENT_CONTROL_TARGET_SELF = 0x03;
    /**
     * These lightness range opcodes are separate from the ONOFF_LEVEL_RANGE ones:
     * configLightnessRangeSet sends these and lightLevelRangeSet sends the others, while
     * FuncMsgHandler parses both status replies in one shared case.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_GET = 0x004B; // Lightness Range Get
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET = 0x004C; // Lightness Range Set
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_UNACK = 0x004D; // Lightness Range Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_ACKALL = 0x004E; // Lightness Range Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_STATUS = 0x004F; // Lightness Range Status

    /**
     * VENDOR_BUSINESS_SET_ACKALL is the only opcode setVendorBusinessInfo sends; the device
     * answers with VENDOR_BUSINESS_RET, parsed in FuncMsgHandler.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_SET_ACKALL = 0x0091; // config vendor business data set ack all
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET = 0x0092; // config vendor business data return

    /**
     * CTL and kelvin CTL opcodes come in parallel sets; ctlSet, ctlTemperatureSet,
     * ctlTemperatureDeltaSet and ctlTemperatureToggleSet each pick the kelvin member through a
     * boolean flag.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_GET = 0x0390; // LightCTL Get
    public static final short PL_PROFILE_CORE_OP_CTL_SET = 0x0391; // LightCTL Set
    public static final short PL_PROFILE_CORE_OP_CTL_SET_UNACK = 0x0392; // LightCTL Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_SET_ACKALL = 0x0393; // LightCTL Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_STATUS = 0x0394; // LightCTL Status

    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET = 0x039B; // LightCTL Temperature Set
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK = 0x039C; // LightCTL Temperature Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_ACKALL = 0x039D; // LightCTL Temperature Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET = 0x039E; // LightCTL Temperature Delta Set
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK = 0x039F; // LightCTL Temperature Delta  Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_ACKALL = 0x03A0; // LightCTL Temperature Delta  Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET = 0x03A7; // LightCTL Temperature Toggle Set
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_UNACK = 0x03A8; // LightCTL Temperature Toggle Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_ACKALL = 0x03A9; // LightCTL Temperature Toggle Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_SET = 0x03B0; // LightCTL Kelvin Set
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_SET_UNACK = 0x03B1; // LightCTL Kelvin Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_SET_ACKALL = 0x03B2; // LightCTL Kelvin Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_STATUS = 0x03B3; // LightCTL Kelvin Status
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET = 0x03B4; // LightCTL Kelvin Temperature Set
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET_UNACK = 0x03B5; // LightCTL Kelvin Temperature Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET_ACKALL = 0x03B6; // LightCTL Kelvin Temperature Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET = 0x03B7; // LightCTL Kelvin Temperature Delta Set
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET_UNACK = 0x03B8; // LightCTL Kelvin Temperature Delta Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET_ACKALL = 0x03B9; // LightCTL Kelvin Temperature Delta Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET = 0x03BA; // LightCTL Kelvin Temperature Toggle Set
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET_UNACK = 0x03BB; // LightCTL Kelvin Temperature Toggle Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET_ACKALL = 0x03BC; // LightCTL Kelvin Temperature Toggle Set Acknowledged

    // Light HSL Server Model
    public static final short PL_PROFILE_CORE_OP_HSL_GET = 0x03D0; // Light HSL Get
    public static final short PL_PROFILE_CORE_OP_HSL_SET = 0x03D1; // Light HSL Set
    public static final short PL_PROFILE_CORE_OP_HSL_SET_UNACK = 0x03D2; // Light HSL Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_SET_ACKALL = 0x03D3; // Light HSL Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_STATUS = 0x03D4; // Light HSL Status
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET = 0x03DE; // Light HSL Hue Delta Set
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_UNACK = 0x03DF; // Light HSL Hue Delta Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_ACKALL = 0x03E0; // Light HSL Hue Delta Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET = 0x03E4; // Light HSL Saturation Delta Set
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_UNACK = 0x03E5; // Light HSL Saturation Delta Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_ACKALL = 0x03E6; // Light HSL Saturation Delta Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET = 0x03E7; // Light HSL Hue Toggle Set
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_UNACK = 0x03E8; // Light HSL Hue Toggle Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_ACKALL = 0x03E9; // Light HSL Hue Toggle Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET = 0x03EA; // Light HSL Saturation Toggle Set
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_UNACK = 0x03EB; // Light HSL Saturation Toggle Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_ACKALL = 0x03EC; //Light HSL Saturation Toggle Set Acknowledged

    /**
     * Light mode opcodes. The CFG ones carry mode definitions (lightModeConfigSet,
     * lightModeConfigDelete, lightModeConfigMixSet); the plain ones control or preview a mode
     * (lightModeControl, lightModePreview, lightModePreviewMix).
     */
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_GET = 0x0600; // Light Mode Config Get
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET = 0x0601; // Light Mode Config Set
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_UNACK = 0x0602; // Light Mode Config Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_ACKALL = 0x0603; // Light Mode Config Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_STATUS = 0x0604; // Light Mode Config Status
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_GET = 0x0605; // Light Mode Get
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET = 0x0606; // Light Mode Set
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET_UNACK = 0x0607; // Light Mode Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_SET_ACKALL = 0x0608; // Light Mode Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_LIGHT_MODE_STATUS = 0x0609; // Light Mode Status

    // Generic OnOff Server Model
    public static final short PL_PROFILE_CORE_OP_ONOFF_GET = 0x0340; // Generic OnOff Get
    /**
     * The _WITH_AUTO set opcodes are chosen by onoffSet and onoffSetWithAppearance when their late
     * flag is true; otherwise the plain SET opcodes are used.
     */
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET = 0x0341; // Generic OnOff Set
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_UNACK = 0x0342; // Generic OnOff Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL = 0x0343; // Generic OnOff Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_STATUS = 0x0344; // Generic OnOff Status
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE = 0x0345; // Generic OnOff Toggle
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK = 0x0346; // Generic OnOff Toggle Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_ACKALL = 0x0347; // Generic OnOff Toggle Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO = 0x0348; //Generic OnOff Set Auto
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK = 0x0349;// Generic OnOff Set Auto Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_ACKALL = 0x034A; // Generic OnOff Set Auto Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO = 0x034B; // Generic OnOff Toggle Auto
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_UNACK = 0x034C; // Generic OnOff Toggle Auto Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_WITH_AUTO_ACKALL = 0x034D; // Generic OnOff Toggle Auto Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO = 0x034E; // Generic OnOff Toggle Off Auto
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_UNACK = 0x034F; // Generic OnOff Toggle Off Auto Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TOGGLE_OFF_AUTO_ACKALL = 0x0350; // Generic OnOff Toggle Off Auto Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_GET = 0x0351; // Generic OnOff Transition Get
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET = 0x0352; // Generic OnOff Transition Set
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_UNACK = 0x0353; // Generic OnOff Transition Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_ACKALL = 0x0354; // Generic OnOff Transition Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_STATUS = 0x0355; // Generic OnOff Transition Status
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_GET = 0x0356; //Generic OnOff Onoff Lightness Range Get
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET = 0x0357; // Generic OnOff Onoff Lightness Range Set
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_UNACK = 0x0358; // Generic OnOff Onoff Lightness Range Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_ACKALL = 0x0359; // Generic OnOff Onoff Lightness Range Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_STATUS = 0x035A; // Generic OnOff Onoff Lightness Range Status

    public static final short PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_GET = 0x0680; // Generic OnOff Onoff Temperature Range Get
    public static final short PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_SET = 0x0681; // Generic OnOff Onoff Temperature Range Set
    public static final short PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_SET_UNACK = 0x0682; // Generic OnOff Onoff Temperature Range Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_SET_ACKALL = 0x0683; // Generic OnOff Onoff Temperature Range Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_STATUS = 0x0684; // Generic OnOff Onoff Temperature Range Status

    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_GET = 0x035B; // Generic OnOff PowerUp State Get
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET = 0x035C; // Generic OnOff PowerUp State Set
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET_UNACK = 0x035D; // Generic OnOff PowerUp State Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET_ACKALL = 0x035E; // Generic OnOff PowerUp State Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_STATUS = 0x035F; // Generic OnOff PowerUp State Status

    // Generic Level Server Model
    public static final short PL_PROFILE_CORE_OP_LEVEL_GET = 0x0360; // Generic Level Get
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET = 0x0361; // Generic Level Set
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET_UNACK = 0x0362; // Generic Level Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_SET_ACKALL = 0x0363; // Generic Level Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_STATUS = 0x0364; // Generic Level Status
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET = 0x0365; // Generic Delta Set
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK = 0x0366; // Generic Delta Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_ACKALL = 0x0367; // Generic Delta Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE = 0x0368; // Generic Level Toggle
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_UNACK = 0x0369; // Generic Level Toggle Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_TOGGLE_ACKALL = 0x036A; // Generic Level Toggle Acknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET = 0x036B; // Generic Delta For On Only Set
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET_UNACK = 0x036C; // Generic Delta For On Only Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_DELTA_FOR_ON_ONLY_SET_ACKALL = 0x036D; // Generic Delta For On Only Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET = 0x038C; //Generic Level Set For On Only
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_UNACK = 0x038D; //Generic Level Set For On Only Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_ACKALL = 0x038E;  //Generic Level Set For On Only Acknowledged

    // Scene Model
    public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_GET = 0x0300; // Scene Register Get
    /**
     * Scene opcodes for 8-bit scene ids. In 16-bit mode (MeshService.GROUP_SCENE_UINT16) the
     * senders add 832, which is 0x340, so the range starting at SCENE_REGISTER_GET 0x0300 moves to
     * start at 0x0640, the SCENE_UINT16_START value below.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_STATUS = 0x0301; // Scene Register Status
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE = 0x0302; // Scene Store
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_UNACK = 0x0303; // Scene Store Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_ACKALL = 0x0304; // Scene Store Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_STATUS = 0x0305; // Scene Store Status
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE = 0x0306; // Scene Delete
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_UNACK = 0x0307; // Scene Delete Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_ACKALL = 0x0308; // Scene Delete Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_DELETE_STATUS = 0x0309; // Scene Delete Status
    public static final short PL_PROFILE_CORE_OP_SCENE_GET = 0x030A; // Scene Get
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL = 0x030B; // Scene Recall
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK = 0x030C; // Scene Recall Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL = 0x030D; //Scene Recall Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_STATUS = 0x030E; //Scene Status
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO = 0x030F; //Scene Recall Auto
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK = 0x0310; //Scene Recall Auto Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_ACKALL = 0x0311; //Scene Recall Auto Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE = 0x0317; //Scene Toggle
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_UNACK = 0x0318; //Scene Toggle Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_ACKALL = 0x0319; //Scene Toggle Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO = 0x031A; //Scene Toggle Auto
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_UNACK = 0x031B; //Scene Toggle Auto Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_ACKALL = 0x031C; //Scene Toggle Auto Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF = 0x0322; //Scene Off
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_UNACK = 0x0323; //Scene Off Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_ACKALL = 0x0324; //Scene Off Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO = 0x0325; //Scene Off Auto
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO_UNACK = 0x0326; //Scene Off Auto Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_OFF_AUTO_ACKALL = 0x0327; //Scene Off Auto Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER = 0x031E; //Scene Store With Parameter
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_UNACK = 0x031F; //Scene Store With Parameter Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL = 0x0320; //Scene Store With Parameter Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_STATUS = 0x0321; //Scene Store With Parameter Status
    public static final short PL_PROFILE_CORE_OP_GET_ADVANCED_SCENE_CHANGED = 0x0329; //Get Advanced Scene Changed

    public static final short PL_PROFILE_CORE_OP_SCENE_EXIT = 0x0328;
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_RESULT = 0x032B;
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_ALL = 0x032C;
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_ALL_TLV = 0x032D;

    // Bounds of the uint16 scene opcode range
    public static final short PL_PROFILE_CORE_OP_SCENE_UINT16_START = 0x0640;
    public static final short PL_PROFILE_CORE_OP_SCENE_UINT16_END = 0x0670;

    /**
     * SCHEDULE_SET opcodes serve both scheduleSet and scheduleOnoff. LIST and LIST2 replies are
     * parsed alike and told apart only by the 0 or 1 passed to onScheduleList.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_GET = 0x04C0; // scheduler Get
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET = 0x04C1; // scheduler Set
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_UNACK = 0x04C2; // scheduler Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_ACKALL = 0x04C3; // scheduler Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL = 0x04C4; //schedule Del
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_UNACK = 0x04C5; //schedule Del Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_ACKALL = 0x04C6; //schedule Del Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_STATUS = 0x04C7; // schedule Status
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST = 0x04C8; // schedule List
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST2 = 0x04C9; // schedule List2

    //sensor
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_GET = 0x045B; // Sensor Data Get
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_STATUS = 0x045C; // Sensor Data Status

    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_GET = 0x045D;
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET = 0x045E;
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_UNACK = 0x045F;
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_ACKALL = 0x0460;
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_STATUS = 0x0461;

    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_GET = 0x0462;
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET = 0x0463;
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_UNACK = 0x0464;
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_ACKALL = 0x0465;
    public static final short PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_STATUS = 0x0466;

    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_GET = 0x0467; //onoffTimeLimit Get
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET = 0x0468;
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_UNACK = 0x0469;
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_ACKALL = 0x046A;
    public static final short PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_STATUS = 0x046B;

    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET = 0x0480; //sensor setting cadence Set

    /**
     * The inclusive range SENSOR_DATA_FUNC_ONOFF to SENSOR_DATA_FUNC_NONE is what
     * multiCmdMultiDevicesHandler tests a carried command against before reporting it as sensor
     * data and stopping.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_ONOFF = 0x046C;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_LEVEL = 0x046D;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_CTL = 0x046E;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_HSL = 0x046F;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_SCENE = 0x0470;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_NONE = 0x0471;

    /**
     * Day and night opcodes; dynamicDayNightSet sends 12 bytes of six values and FuncMsgHandler
     * accepts a status only when it is exactly 13 bytes.
     */
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_GET = 0x04FC;  //day night status
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET = 0x04FD;
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_UNACK = 0x04FE;
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_SET_ACKALL = 0x04FF;
    public static final short PL_PROFILE_CORE_OP_DAYNIGHT_STATUS = 0x0500;

    public static final short PL_PROFILE_CORE_OP_DYNAMIC_GET = 0x0501;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET = 0x0502;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_UNACK = 0x0503;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_SET_ACKALL = 0x0504;
    public static final short PL_PROFILE_CORE_OP_DYNAMIC_STATUS = 0x0505;

    public static final short PL_PROFILE_CORE_OP_GENERIC_BATTERY_GET = 0x0580;
    public static final short PL_PROFILE_CORE_OP_GENERIC_BATTERY_STATUS = 0x0581;
    public static final short PL_PROFILE_CORE_OP_GENERIC_KEY_ACTION = 0x0582;
    public static final short PL_PROFILE_CORE_OP_GENERIC_DEVICE_CONFIG_CHANGED = 0x0583;

    //gateway ip msg define
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_SET_INFO     = 0x05C0; //get ip config
    /**
     * Gateway IP opcodes. Each request has a _RESP that FuncMsgHandler accepts only with a minimum
     * length: 14 bytes for current info, 12 for the settings and 1 for a set result.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_SET_INFO_RESP     = 0x05C1; //get ip config response
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO          = 0x05C2; //set ip config
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO_RESP     = 0x05C4; //set ip config return
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_DHCP             = 0x05C3;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_CURRENT_INFO  = 0x05C5;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_CURRENT_INFO_RESP = 0x05C6;

    public static final byte ROLE_A = (byte)0;
    public static final byte ROLE_B = (byte)0x01;
    public static final byte ROLE_NONE = (byte)0xFF;

    /**
     * The single shared instance returned by getInstance, created when the class loads.
     */
    private static MeshFunc ourInstance = new MeshFunc();

    public static MeshFunc getInstance() {
        return ourInstance;
    }

    // Builds a bit mask with one bit set per unit index in the list
    public static short unitListToMask(ArrayList<Integer> list) {
        short mask = 0;
        for (int index = 0; index < list.size(); index++) {
            mask |= 1 << list.get(index).intValue();
        }
        return mask;
    }

    /**
     * Opcodes and function ids at or above 0x8000 are vendor-specific. vendorSend and
     * channelVendorSend subtract 0x8000 before sending, and FuncMsgHandler and GroupMsgHandler
     * hand any received opcode in this range to onVendorDataReceived.
     */
    public static final short PL_PROFILE_CORE_OP_VENDOR_START = (short) 0x8000;
    public static final int PL_PROFILE_FUNCTION_ID_VENDOR_START = 0x8000;

    /**
     * Function ids that appear in status replies and scene parameters; the ping parsers and
     * FuncMsgHandler choose how many value bytes to read by comparing against these.
     */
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

    /**
     * TIME_SYNC_GET is a request from a device; FuncMsgHandler answers it with MeshService.timeSet
     * carrying the phone's current calendar and time zone. TIME_SYNC replies are only logged.
     */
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



    /**
     * Channel numbers; the channel senders below always pass channel 0, and channelVendorSend lets
     * the caller choose.
     */
    public static final byte REMOTE_CHANNEL =  0x00;
    public static final byte SENSOR_CHANNEL = (byte)0xff;


    public static final byte SCHEDULE_TYPE_ONCE = 1;
    public static final byte SCHEDULE_TYPE_REPEAT_MONTH = 2;
    public static final byte SCHEDULE_TYPE_REPEAT_WEEK = 3;
    public static final byte SCHEDULE_TYPE_REPEAT_DAY = 4;

    /**
     * Seven-byte control target values, the same size clientControlTargetSet copies after its
     * protocol version byte. These arrays are shared and their contents can be changed by any
     * holder.
     */
    public static final byte[] CLIENT_CONTROL_ACTION_DATA_NONE = new byte[]{0x00,0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    public static final byte[] CLIENT_CONTROL_ALL = new byte[]{(byte)0xFF,(byte)0xFF, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Source address types, the same values PacketSource.addrType takes: 1 and 3 carry a 4-byte
     * virtual address, 2 and 4 a 6-byte MAC, and types 3 and 4 add a 2-byte uid after the address.
     */
    public static final byte SOURCE_ADDRESS_NONE = 0;
    public static final byte SOURCE_ADDRESS_VIRTUAL = 1;
    public static final byte SOURCE_ADDRESS_PUBLIC = 2;
    public static final byte SOURCE_ADDRESS_VIRTUAL_WITH_UID= 3;
    public static final byte SOURCE_ADDRESS_PUBLIC_WITH_UID= 4;
    public static final byte SOURCE_ADDRESS_GROUP = 5;

    /**
     * When true, SendPacket uses the own virtual address as source even for a 6-byte destination.
     * Only ping sets it, around its one send, and clears it right after.
     */
    private boolean srcUseVirtualAddress = false;

    public static final byte UNIT0 = 0;

    /**
     * 0xFFFF as a short, that is -1.
     */
    public static final short UNIT_ALL = (short)0xFFFF;

    public static final short SCENE_TOGGLE_INIT = (short)0xFFFF;

    /**
     * Sensor properties created by addInitSensor for pingStatusJ2Handler; tlvSensor instead uses
     * whatever id its record carries.
     */
    public static final byte SENSOR_PROPERTY_MOTION = 1;
    public static final byte SENSOR_PROPERTY_LUMINANCE = 2;

    public static final byte TIME_SYNC_TYPE_NONE = 0;
    public static final byte TIME_SYNC_TYPE_PERIOD = 1;
    public static final byte TIME_SYNC_TYPE_SCHEDULE = 2;

    /**
     * Requests composition data; the COMPOS_DATA_STATUS reply fills the appearance and each unit's
     * function list in FuncMsgHandler and registers the device with AttributesManagement.
     */
    public void composGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_GET, null, 0, isGroup, dstUnitAddr);

    }

    /**
     * Sends a ping to dstAddr with network address 1; the reply arrives as PING_STATUS or
     * PING_STATUS_TLV and is parsed into a new DeviceBean.
     */
    public void ping(byte[] dstAddr, byte[] payload, boolean isGroup, int dstUnitAddr){
        // Forces SendPacket to use the own virtual address as source even when dstAddr is a 6-byte
        // MAC; the flag is cleared right after so later sends go back to the MAC source.
        srcUseVirtualAddress = true;
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_CONFIG_PING, payload, (payload == null)?0:payload.length, isGroup, dstUnitAddr);
        srcUseVirtualAddress = false;
    }

    // Low Power start
    public void pingLowPower(byte[] dstAddr) {
        // Asks a low-power device for its status; the PING_LP_STATUS reply is parsed by
        // pingStatuslPHandler and reported through onLowPowerDeviceFound.
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_CONFIG_PING_LP, null, 0, false, 0);

    }

    public void lowPowerGoSleep(byte[] dstAddr, short sleepTime) {
        // The sleep time goes out as 2 bytes packed with Util.short2byte; there is no response
        // mode and the packet is always a direct send.
        byte[] sleepTimeBuf = new byte[2];
        Util.short2byte(sleepTime, sleepTimeBuf, 0);
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_CONFIG_LP_GO_SLEEP, sleepTimeBuf, sleepTimeBuf.length, false, 0);
    }
    // Low Power end


    //Onoff start
    public void onoffGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){
        //send packet
        SendPacket(dstAddr, networkAddr, PL_PROFILE_CORE_OP_ONOFF_GET, null, 0, isGroup, dstUnitAddr);

    }

    /**
     * Sends an on/off set. data holds onoff at byte 0, uid in bytes 1 to 4 and chid in bytes 5 and
     * 6; mode 0, 1 or 2 picks the unacknowledged, acknowledged or ack-all opcode, and late
     * switches to the _WITH_AUTO variants. Any other mode returns before the sync flag is touched.
     * The command goes out one of three ways below, and only the single-target ways mirror the
     * change into the local status tracker.
     */
    public void onoffSet(byte[] dstAddr, int networkAddr, byte onoff, int uid, int chid, byte mode, boolean late, boolean isGroup, List<Integer> dst, byte[] payload){

        short cmdType;

        byte[] data = new byte[7];
        data[0] = onoff;
        Util.int2byte(uid, data, 1);
        Util.short2byte((short)chid, data, 5);

        if(late){
            if(mode ==0){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK;
            }else if(1 == mode){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO;
            }else if(2 == mode){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_ACKALL;
            }else{
                return;
            }
        }else{
            if(mode ==0){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_UNACK;
            }else if(1 == mode){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET;
            }else if(2 == mode){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL;
            }else{
                return;
            }
        }

        /**Command must be synchronized**/
        MeshService.useSyncCmd = true;

        // The combined form is used for a non-empty payload of even length when the target is a
        // group or a 6-byte MAC; it folds the control data, the target and the payload into one
        // oneCmdMultiControl command. An odd or empty payload, or a MAC of another length, falls
        // through to the plain paths below.
        if(payload !=null && payload.length>0 && payload.length%2 == 0
                && (((!isGroup) && (dstAddr != null) && (6 == dstAddr.length)) || (isGroup))) {

            // One command carrying the control data, the target addresses and the extra payload
            byte[] packet = new byte[0xCF];

            int offset = 0;

            // Header 0x0A and 0x01, then the opcode and the 7 data bytes. For groups [3, 5] in
            // 8-bit mode with a 2-byte payload the packet is header 2, opcode 2, data 7, group
            // field [3, 0x03, 3, 5] and payload field [3, 0x08, p0, p1], 19 bytes in all.
            packet[offset++] = 0x0A;
            packet[offset++] = 0x01;
            Util.short2byte(cmdType, packet, offset);
            offset += 2;

            System.arraycopy(data, 0, packet, offset, data.length);
            offset += data.length;

            // Group field: its length byte counts the type byte plus the ids, so 2 ids give
            // dst.size()*2 + 1 = 5 in 16-bit mode and dst.size() + 1 = 3 in 8-bit mode. With
            // isGroup and no ids, no target field is written at all.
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
                        // In 8-bit mode only the low byte of each id is kept, so id 300 is written
                        // as 44.
                        packet[offset++] = (byte) (int)dst.get(index);
                    }

                }
            }else if(!isGroup) {
                // Device field of length 9: when MeshService reports units mode for networkAddr,
                // type 0x0B carries the MAC, a 0x01 byte and the low byte of networkAddr;
                // otherwise type 0x02 carries the MAC and networkAddr as 2 bytes. Both count 9
                // bytes including the type.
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

            // Payload field: the length byte counts the payload plus the type byte, then type 0x08
            // and the payload. Arrays.copyOf trims the 0xCF buffer to the bytes actually written.
            packet[offset++] = (byte)(payload.length+1);
            packet[offset++] = 0x08;

            int length = payload.length;
            System.arraycopy(payload, 0, packet, offset, length);
            offset += length;

            MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(packet, offset));
        } else if(isGroup && ((dst != null) && (1 <= dst.size()))) {

            // Several groups go out in one packet through GenGroupsControlPacket with the own
            // virtual address as source and are not mirrored locally. A single group goes through
            // SendPacket with its id in the ref_vaddr slot and is mirrored with the id's low byte.
            if (1 < dst.size()) {

                GenGroupsControlPacket(dst, UNIT0, (byte) 1, MeshService.own_vAddr, cmdType, data, (short) data.length);

            } else {

                //send packet
                SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dst.get(0));

                // getlibCaclStatus picks the local status tracker: false feeds UploadStatus, true
                // feeds HandleStatus; both receive the same arguments.
                if (!MeshService.getInstance().getlibCaclStatus()) {
                    UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data, mode, isGroup, dst.get(0).byteValue());
                } else {
                    HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data, mode, isGroup, dst.get(0).byteValue());
                }
            }
        } else if(!isGroup) {

            //send packet
            SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, 0);

            if (!MeshService.getInstance().getlibCaclStatus()) {
                UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data, mode, isGroup, 0);
            } else {
                HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data, mode, isGroup, 0);
            }
        }

        MeshService.useSyncCmd = false;
        /**Command must be synchronized**/
    }

    /**
     * Like onoffSet but with a 9-byte data block whose last 2 bytes are the appearance. It always
     * sends one plain packet through SendPacket, leaves the sync flag alone and does not mirror
     * status locally.
     */
    public void onoffSetWithAppearance(byte[] dstAddr, int networkAddr, byte onoff, int uid, int chid, int appearance, byte mode, boolean late, boolean isGroup, int dstUnitAddr, byte[] payload){

        short cmdType;

        byte[] data = new byte[9];
        data[0] = onoff;
        Util.int2byte(uid, data, 1);
        Util.short2byte((short)chid, data, 5);
        Util.short2byte((short)appearance, data, 7);

        if(late){
            if(mode ==0){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_UNACK;
            }else if(1 == mode){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO;
            }else if(2 == mode){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_WITH_AUTO_ACKALL;
            }else{
                return;
            }
        }else{
            if(mode ==0){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_UNACK;
            }else if(1 == mode){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET;
            }else if(2 == mode){
                cmdType = PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL;
            }else{
                return;
            }
        }

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);

    }

    /**
     * Toggles on/off. The 6 data bytes are uid (4) then chid (2), and the mode picks the toggle
     * opcode. The send runs with the sync flag set, and the local tracker afterwards gets null
     * data instead of the payload.
     */
    public void onoffToggle(byte[] dstAddr, int networkAddr, int uid, int chid, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;
        byte[] data = new byte[6];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TOGGLE_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TOGGLE;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TOGGLE_ACKALL;
        }else{
            return;
        }

        Util.int2byte(uid, data, 0);
        Util.short2byte((short) chid, data, 4);

        /**Command must be synchronized**/
        MeshService.useSyncCmd = true;
        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length,isGroup,dstUnitAddr);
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
        SendPacket(dstAddr, networkAddr, PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_GET, null, 0, isGroup, dstUnitAddr);

    }

    /**
     * The transition time goes out as a 4-byte int; the reply is parsed under
     * ONOFF_TRANS_TIME_STATUS, which reports 0 when fewer than 4 bytes follow the status byte.
     */
    public void lightDefaultTransitionTimeSet(byte[] dstAddr, int networkAddr, int transitionTime, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_SET_ACKALL;
        }else{
            return;
        }

        Util.int2byte(transitionTime, data, 0);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);

    }



    public void lightLevelRangeGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_GET, null, 0, isGroup, dstUnitAddr);

    }

    /**
     * Minimum level in bytes 0 and 1 and maximum in bytes 2 and 3; the two values are sent as
     * given, with no check of their order.
     */
    public void lightLevelRangeSet(byte[] dstAddr, int networkAddr, short minLevel, short maxLevel, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_SET_ACKALL;
        }else{
            return;
        }

        Util.short2byte(minLevel, data, 0);
        Util.short2byte(maxLevel, data, 2);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);

    }


    public void lightTemperatureRangeGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_GET, null, 0, isGroup, dstUnitAddr);

    }

    /**
     * Same 4-byte layout as lightLevelRangeSet, minimum then maximum temperature, with the
     * temperature range opcodes; the reply reaches onTemperatureRangeChanged.
     */
    public void lightTemperatureRangeSet(byte[] dstAddr, int networkAddr, short minTemperature, short maxTemperature, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_SET_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_SET;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_SET_ACKALL;
        }else{
            return;
        }

        Util.short2byte(minTemperature, data, 0);
        Util.short2byte(maxTemperature, data, 2);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);

    }


    public void powerupStateGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_GET, null, 0, isGroup, dstUnitAddr);

    }

    /**
     * state is sent unchanged as the whole parameter block; a null state sends the opcode with no
     * parameters.
     */
    public void powerupStateSet(byte[] dstAddr, int networkAddr, byte[] state, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_SET_ACKALL;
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
        SendPacket(dstAddr, networkAddr, PL_PROFILE_CORE_OP_LEVEL_GET, null, 0, isGroup, dstUnitAddr);

    }

    /**
     * Sets a level. data holds the level in bytes 0 and 1, uid in bytes 2 to 5 and chid in bytes 6
     * and 7. Unlike onoffSet, a group here is the single id in dstUnitAddr, and the local tracker
     * is updated after every send path, combined or plain.
     */
    public void levelSet(byte[] dstAddr, int networkAddr, short level, int uid, int chid, byte mode, boolean isGroup, int dstUnitAddr, byte[] payload){

        short cmdType;

        byte[] data = new byte[8];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_SET_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_SET;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_SET_ACKALL;
        }else{
            return;
        }

        Util.short2byte(level, data, 0);
        Util.int2byte(uid, data, 2);
        Util.short2byte((short)chid, data, 6);

        /**Command must be synchronized**/
        MeshService.useSyncCmd = true;

        // Same combined-form condition as onoffSet: a non-empty payload of even length with a
        // group target or a 6-byte MAC.
        if(payload !=null && payload.length>0 && payload.length%2 == 0
                && (((!isGroup) && (dstAddr != null) && (6 == dstAddr.length)) || (isGroup))) {

            // One command carrying the level data, the target address and the extra payload
            byte[] packet = new byte[0xCF];

            int offset = 0;

            // Header byte 0x0B where onoffSet writes 0x0A; the rest of the layout matches, with an
            // 8-byte data block.
            packet[offset++] = 0x0B;
            packet[offset++] = 0x01;
            Util.short2byte(cmdType, packet, offset);
            offset += 2;

            System.arraycopy(data, 0, packet, offset, data.length);
            offset += data.length;

            // Single-group field: [3, 0x0D, id as 2 bytes] in 16-bit mode or [2, 0x03, id as 1
            // byte] otherwise. For dstUnitAddr 300 in 8-bit mode only the low byte, 44, is
            // written.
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
            SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);
        }

        MeshService.useSyncCmd = false;
        /**Command must be synchronized**/

        if(!MeshService.getInstance().getlibCaclStatus()){
            UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data,mode, isGroup,dstUnitAddr);
        }else{
            HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data,mode, isGroup,dstUnitAddr);
        }
    }

    /**
     * Like levelSet with the appearance added as 2 bytes at 8 and 9, making 10 bytes; it always
     * sends one plain packet with no sync flag and no local mirroring.
     */
    public void levelSetWithAppearance(byte[] dstAddr, int networkAddr, short level, int uid, int chid, int appearance, byte mode, boolean isGroup, int dstUnitAddr, byte[] payload){

        short cmdType;

        byte[] data = new byte[10];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_SET_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_SET;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_SET_ACKALL;
        }else{
            return;
        }

        Util.short2byte(level, data, 0);
        Util.int2byte(uid, data, 2);
        Util.short2byte((short)chid, data, 6);
        Util.short2byte((short)appearance, data, 8);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);
    }

    /**
     * Sends a signed level change packed as a 4-byte int. Routing matches ctlTemperatureDeltaSet:
     * several groups in one packet, one group through SendPacket, nothing for isGroup with an
     * empty or null list, and a direct send otherwise.
     */
    public void levelDeltaSet(byte[] dstAddr, int networkAddr, int delta, byte mode,boolean isGroup, List<Integer> dst){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_DELTA_SET;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_ACKALL;
        }else{
            return;
        }

        Util.int2byte(delta, data, 0);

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

    /**
     * The only parameter is the uid as 4 bytes; the mode picks the level toggle opcode.
     */
    public void levelToggleSet(byte[] dstAddr, int networkAddr, int uid, byte mode,boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[4];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_TOGGLE_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_TOGGLE;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_TOGGLE_ACKALL;
        }else{
            return;
        }

        Util.int2byte(uid, data, 0);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);

    }

    /**
     * Sends only the 2-byte level with the LEVEL_ONLY opcodes, which sit apart from the main level
     * run at 0x038C to 0x038E.
     */
    public void levelOnlySet(byte[] dstAddr, int networkAddr, short level, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[2];

        if(mode ==0){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_UNACK;
        }else if(1 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_ONLY_SET;
        }else if(2 == mode){
            cmdType = PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_ACKALL;
        }else{
            return;
        }

        Util.short2byte(level, data, 0);

        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length, isGroup, dstUnitAddr);

    }

    //Level end

    //ctl start
    public void ctlGet(byte[] dstAddr, int networkAddr, boolean isGroup, int dstUnitAddr){

        //send packet
        SendPacket(dstAddr, networkAddr, PL_PROFILE_CORE_OP_CTL_GET, null, 0, isGroup, dstUnitAddr);

    }

    /**
     * Sets lightness, color and chroma. kelvin picks the KELVIN opcodes instead of the plain CTL
     * ones, and the mode picks among unacknowledged, acknowledged and ack-all; any other mode
     * sends nothing.
     */
    public void ctlSet(byte[] dstAddr, int networkAddr, short lightness, short color, short chroma, int uid, int chid, boolean kelvin, byte mode, boolean isGroup, int dstUnitAddr){

        short cmdType;

        byte[] data = new byte[12];

        if(!kelvin){

            if(mode ==0){
                cmdType = PL_PROFILE_CORE_OP_CTL_SET_UNACK;
            }else if(1 == mode){
                cmdType = PL_PROFILE_CORE_OP_CTL_SET;
            }else if(2 == mode){
                cmdType = PL_PROFILE_CORE_OP_CTL_SET_ACKALL;
            }else{
                return;
            }

        }else{

            if(mode ==0){
                cmdType = PL_PROFILE_CORE_OP_CTL_KELVIN_SET_UNACK;
            }else if(1 == mode){
                cmdType = PL_PROFILE_CORE_OP_CTL_KELVIN_SET;
            }else if(2 == mode){
                cmdType = PL_PROFILE_CORE_OP_CTL_KELVIN_SET_ACKALL;
            }else{
                return;
            }

        }

        // Layout: lightness 0-1, color 2-3, chroma 4-5, uid 6-9, chid 10-11, 12 bytes in all.
        Util.short2byte(lightness, data, 0);
        Util.short2byte(color, data, 2);
        Util.short2byte(chroma, data, 4);
        Util.int2byte(uid, data, 6);
        Util.short2byte((short)chid, data, 10);

        /**Command must be synchronized**/
        MeshService.useSyncCmd = true;
        //send packet
        SendPacket(dstAddr, networkAddr, cmdType, data, data.length,isGroup,dstUnitAddr);
        MeshService.useSyncCmd = false;
        /**Command must be synchronized**/

        if(!MeshService.getInstance().getlibCaclStatus()){
            UploadStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data,mode, isGroup,dstUnitAddr);
        }else{
            HandleStatus.getInstance().localControl(dstAddr, networkAddr, cmdType, data,mode, isGroup,dstUnitAddr);
        }

    }
    //ctl end




	

	//ctlTemperature*
	public void ctlTemperatureSet(byte[] devAddr, int company, short opcode,
			int temperature, int deltaUV, boolean kelvin, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		// The opcode argument is written into the first 2 payload bytes rather than used as the
		// command; temperature follows as 4 bytes at 2-5 and deltaUV as 2 bytes at 6-7. kelvin
		// picks the KELVIN_TEMPERATURE opcodes, and company is passed on as SendPacket's dst_adr.
		byte[] parameter = new byte[8];
		Util.short2byte(opcode, parameter, 0);
		Util.int2byte(temperature, parameter, 2);
		Util.short2byte((short) deltaUV, parameter, 6);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = kelvin ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET_UNACK : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = kelvin ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET;
		} else if (2 == cmdMode){
			cmd = kelvin ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_SET_ACKALL : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_ACKALL;
		} else {
			return;
		}
		
		// Set around the one send; the local tracker update below runs after the flag is cleared.
		MeshService.useSyncCmd = true;

		SendPacket(devAddr, company, (short) cmd, parameter, 8, isGroup, dstUnitAddr);

		MeshService.useSyncCmd = false;
		if(!MeshService.getInstance().getlibCaclStatus()){
				UploadStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, isGroup, dstUnitAddr);
			}
		else {
			HandleStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, isGroup, dstUnitAddr);
			}

	}
	
	public void ctlTemperatureDeltaSet(byte[] devAddr, int company,
			int deltaUV, boolean isDeltaIncrease, byte cmdMode, boolean isGroup, List<Integer> groupAddr) {
		// deltaUV goes out as a 4-byte signed change; isDeltaIncrease selects the KELVIN delta
		// opcodes and false selects the plain temperature delta ones.
		byte[] parameter = new byte[4];
		Util.int2byte(deltaUV, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = isDeltaIncrease ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET_UNACK : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = isDeltaIncrease ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET;
		} else if (2 == cmdMode){
			cmd = isDeltaIncrease ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_DELTA_SET_ACKALL : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_ACKALL;
		} else {
			return;
		}
		
		// With isGroup, several groups go in one packet addressed with own_vAddr, and a single group
		// is passed in the dstUnitAddr slot. With isGroup and a null or empty list, nothing is sent.
		// Without isGroup, it is sent directly with dstUnitAddr 0.
		if(isGroup && null != groupAddr && 1 <= groupAddr.size()){
			if(1 < groupAddr.size()){	// more than 1 addr
				GenGroupsControlPacket(groupAddr, (byte)0, (byte)1, MeshService.own_vAddr, (short) cmd, parameter, (short) 4);
			}
			else {
				SendPacket(devAddr, company, (short) cmd, parameter, 4, isGroup, groupAddr.get(0));
			}
		}
		else if(!isGroup){
			SendPacket(devAddr, company, (short) cmd, parameter, 4, isGroup, 0);
		}		

	}
	
	public void ctlTemperatureToggleSet(byte[] devAddr, int company,
			short deltaUV, boolean isToggleWarm, byte cmdMode, boolean isGroup, List<Integer> groupAddr) {
		// deltaUV goes out as 2 bytes; isToggleWarm selects the KELVIN toggle opcodes and false
		// the plain temperature toggle ones.
		byte[] parameter = new byte[2];
		Util.short2byte(deltaUV, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = isToggleWarm ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET_UNACK : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = isToggleWarm ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET;
		} else if (2 == cmdMode){
			cmd = isToggleWarm ? PL_PROFILE_CORE_OP_CTL_KELVIN_TEMPERATURE_TOGGLE_SET_ACKALL : PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_ACKALL;
		} else {
			return;
		}
		
		// Same routing as ctlTemperatureDeltaSet: with isGroup, many groups, one group, or none
		// sent. Without isGroup, it is sent directly.
		if(isGroup && null != groupAddr && 1 <= groupAddr.size()){
			if(1 < groupAddr.size()){	// more than 1 addr
				GenGroupsControlPacket(groupAddr, (byte)0, (byte)1, MeshService.own_vAddr, (short) cmd, parameter, (short) 2);
			}
			else {
				SendPacket(devAddr, company, (short) cmd, parameter, 2, isGroup, groupAddr.get(0));
			}
		}
		else if(!isGroup){
			SendPacket(devAddr, company, (short) cmd, parameter, 2, isGroup, 0);
		}		

	}
	
	
	//hslSet
	public void hslSet(byte[] devAddr, int company, short lightness,
			short hue, short saturation, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		// Lightness, hue and saturation take 2 bytes each, in that order.
		byte[] parameter = new byte[6];
		Util.short2byte(lightness, parameter, 0);
		Util.short2byte(hue, parameter, 2);
		Util.short2byte(saturation, parameter, 4);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SET;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SET_ACKALL;
		} else {
			return;
		}

		// hslSet is the only HSL sender here that sets the sync flag and mirrors status locally;
		// the delta and toggle senders below only send.
		MeshService.useSyncCmd = true;

		SendPacket(devAddr, company, (short) cmd, parameter, 6, isGroup, dstUnitAddr);

		MeshService.useSyncCmd = false;

		if(!MeshService.getInstance().getlibCaclStatus()){
				UploadStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, isGroup, dstUnitAddr);
			}
		else {
			HandleStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, isGroup, dstUnitAddr);
			}

	}
	
	/**
	 * Hue change as a 4-byte int with the HUE_DELTA opcodes; no sync flag and no local mirroring.
	 */
	public void hslHueDeltaSet(byte[] devAddr, int company, int hueDelta,
			byte cmdMode, boolean isGroup, int dstUnitAddr) {
		byte[] parameter = new byte[4];
		Util.int2byte(hueDelta, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_HUE_DELTA_SET_ACKALL;
		} else {
			return;
		}

		SendPacket(devAddr, company, (short) cmd, parameter, 4, isGroup, dstUnitAddr);

	}

	/**
	 * Hue toggle value as 2 bytes with the HUE_TOGGLE opcodes.
	 */
	public void hslHueToggleSet(byte[] devAddr, int company, short hueToggle,
			byte cmdMode, boolean isGroup, int dstUnitAddr) {
		byte[] parameter = new byte[2];
		Util.short2byte(hueToggle, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_HUE_TOGGLE_SET_ACKALL;
		} else {
			return;
		}
		
		SendPacket(devAddr, company, (short) cmd, parameter, 2, isGroup, dstUnitAddr);

	}

	/**
	 * Saturation change as a 4-byte int with the SATURATION_DELTA opcodes.
	 */
	public void hslSaturationDeltaSet(byte[] devAddr, int company,
			int saturationDelta, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		byte[] parameter = new byte[4];
		Util.int2byte(saturationDelta, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SATURATION_DELTA_SET_ACKALL;
		} else {
			return;
		}

		SendPacket(devAddr, company, (short) cmd, parameter, 4, isGroup, dstUnitAddr);

	}

	/**
	 * Saturation toggle value as 2 bytes with the SATURATION_TOGGLE opcodes.
	 */
	public void hslSaturationToggleSet(byte[] devAddr, int company,
			short saturationToggle, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		byte[] parameter = new byte[2];
		Util.short2byte(saturationToggle, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_HSL_SATURATION_TOGGLE_SET_ACKALL;
		} else {
			return;
		}

		SendPacket(devAddr, company, (short) cmd, parameter, 2, isGroup, dstUnitAddr);

	}

	/**
	 * Requests the lightness range; the reply reaches FuncMsgHandler's shared range case and
	 * onLightnessRangeChanged.
	 */
	public void configLightnessRangeGet(byte[] devAddr, int company, boolean isGroup, int dstUnitAddr) {
		int cmd = PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_GET;
		SendPacket(devAddr, company, (short) cmd, null, 0, isGroup, dstUnitAddr);
	}

	/**
	 * Lower bound in bytes 0-1 and upper in 2-3, sent with the LIGHTNESS_RANGE opcodes rather than
	 * the ONOFF_LEVEL_RANGE ones lightLevelRangeSet uses.
	 */
	public void configLightnessRangeSet(byte[] devAddr, int company, short lower,
			short upper, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		byte[] parameter = new byte[4];
		Util.short2byte(lower, parameter, 0);
		Util.short2byte(upper, parameter, 2);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_ACKALL;
		} else {
			return;
		}

		SendPacket(devAddr, company, (short) cmd, parameter, 4, isGroup, dstUnitAddr);

	}



	
	/**
	 * Sends meshAddr cut to 16 bits with the CLIENT_IN_MESH opcode 80; there is no response mode.
	 */
	public void phoneInMesh(byte[] devAddr, int company, int meshAddr,
			boolean isGroup, int dstUnitAddr) {
		byte[] parameter = new byte[2];
		Util.short2byte((short)meshAddr, parameter, 0);
		int cmd = PL_PROFILE_CORE_OP_CLIENT_IN_MESH;

		SendPacket(devAddr, company, (short) cmd, parameter, 2, isGroup, dstUnitAddr);
	}
	
	
	/**
	 * channelId goes out as 2 bytes; the network address is fixed at 1 and the reply is parsed as
	 * CHANNEL_CONFIG_STATUS.
	 */
	public void channelGet(byte[] devAddr, int channelId,
			boolean isGroup, int dstUnitAddr) {
		byte[] parameter = new byte[2];
		Util.short2byte((short) channelId, parameter, 0);

		int cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_GET;
		SendPacket(devAddr, 1, (short) cmd, parameter, 2, isGroup, dstUnitAddr);

		
	}

	public void channelAddDel(byte[] devAddr, int channelId, byte groupAddr,
			byte[] mac,boolean isAdd, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		// Layout: channel id in bytes 0-1, group byte at 2, then the MAC in reversed byte order in
		// bytes 3-8; mac needs at least 6 bytes. isAdd picks the ADD opcodes, otherwise the DEL
		// ones.
		byte[] parameter = new byte[9];
		Util.short2byte((short) channelId, parameter, 0);
		parameter[2] = groupAddr;
		// MAC is stored in reversed byte order
		for (int i = 0; i < 6; i++) {
			// For a mac of 11 22 33 44 55 66 the bytes written are 66 55 44 33 22 11.
			parameter[3+i] = mac[5-i];
		}

		int cmd = 0;
		if(isAdd)
		{
			if (0 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_UNACK;
			} else if (1 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD;
			} else if (2 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_ADD_ACKALL;
			} else {
				return;
			}
		}
		else
		{
			if (0 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_UNACK;
			} else if (1 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL;
			} else if (2 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_DEL_ACKALL;
			} else {
				return;
			}
			
		}
		SendPacket(devAddr, 1, (short) cmd, parameter, 9, isGroup, dstUnitAddr);

	}

	public void channelSet(byte[] devAddr, int channelId, short channelType, byte[] mac,
						   byte cmdMode, boolean isGroup, int dstUnitAddr) {
		// Layout: channel id 0-1, channel type 2-3, reversed MAC 4-9, 10 bytes in all; mac needs
		// at least 6 bytes.
		byte[] parameter = new byte[10];
		Util.short2byte((short) channelId, parameter, 0);
		Util.short2byte(channelType,parameter,2);
		// MAC is stored in reversed byte order
		for(int i=0;i<6;i++){
			parameter[i+4] = mac[5-i];
		}

		int cmd ;

		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_SET_ACKALL;
		} else {
			return;
		}
		SendPacket(devAddr, 1, (short) cmd, parameter, 10, isGroup, dstUnitAddr);
	}

	
	
	/**
	 * group is the whole parameter block and must not be null, since its length is read.
	 */
	public void storageGet(byte[] devAddr, byte[] group, boolean isGroup, int dstUnitAddr) {
		int cmd = PL_PROFILE_CORE_OP_CONFIG_STORAGE_GET;
		SendPacket(devAddr, 1, (short) cmd, group, (short)group.length, isGroup, dstUnitAddr);
	}
	
	/**
	 * parameter is sent as given and must not be null; the mode picks the storage set opcode.
	 */
	public void storageSet(byte[] devAddr, byte[] parameter, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		
		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_ACKALL;
		} else {
			return;
		}
		SendPacket(devAddr, 1, (short) cmd, parameter, (short)parameter.length, isGroup, dstUnitAddr);

	}

	

	
	public void exitDevice(byte[] devAddr) {
		
		byte[] parameter = new byte[1];
		// A single byte 0x01, always sent without isGroup and with dstUnitAddr 0.
		parameter[0] = 0x01;

		int cmd = PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH;

		SendPacket(devAddr, 1, (short) cmd, parameter, 1, false, 0);

	}
	
	public void deleteDevice(byte[] devAddr, byte deviceAddr, boolean needResetLocal, byte cmdMode) {
		
		// Layout is the first 4 bytes of MeshService.pwd, the target address, then a local-reset
		// flag. It is always sent without isGroup and with dstUnitAddr 0.
		byte[] parameter = new byte[6];
		System.arraycopy(MeshService.pwd, 0, parameter, 0, 4);
		parameter[4] = deviceAddr;
		
		if(needResetLocal){
			parameter[5] = 0x01;
		}
		else {
			parameter[5] = 0x00;
		}
		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_ACKALL;
		} else {
			return;
		}
		
		SendPacket(devAddr, 1, (short) cmd, parameter, 6, false, 0);

	}
	

	/**
	 * Sends the first 4 bytes of MeshService.pwd with the acknowledged REBOOT opcode; there is no
	 * mode choice, and the reply surfaces as REBOOT_STATUS in FuncMsgHandler.
	 */
	public void rebootDevice(byte[] devAddr) {
		byte[] parameter = new byte[4];
		
		System.arraycopy(MeshService.pwd, 0, parameter, 0, 4);

		int cmd = PL_PROFILE_CORE_OP_CONFIG_REBOOT;

		SendPacket(devAddr, 1, (short) cmd, parameter, 4, false, 0);
	}
	
	public void vendorSend(byte[] devAddr, int company, short opcode,
			byte[] parameter, boolean isGroup, List<Integer> groupaddr, boolean withAddr){
		PlLog.d("MeshFunc", "vendorSend " + Util.byte2HexStr(parameter));
		// Subtracting 0x8000 in 16-bit arithmetic flips the top bit: a vendor opcode 0x8005
		// becomes 0x0005, and 0x0005 becomes 0x8005.
		short cmd = (short)(opcode - 0x8000);
		// With isGroup and a null group list, nothing is sent.
		if(isGroup && null != groupaddr){
			if(withAddr){	// addressed with the phone's Bluetooth MAC
				// Unlike most senders here, every group list, even one with a single id or none,
				// goes through GenGroupsControlPacket; an empty list sends a packet with a group
				// count of 0.
				GenGroupsControlPacket(groupaddr, (byte)0, (byte)2, Util.hexStringToBytesInv(MeshService.getInstance().btMac), 
						cmd, parameter, (short) (null != parameter ? parameter.length : 0));
			}else{	// addressed with the own virtual address
				GenGroupsControlPacket(groupaddr, (byte)0, (byte)1, MeshService.own_vAddr, 
						cmd, parameter, (short) (null != parameter ? parameter.length : 0));
			}
		}
		else if(!isGroup){
			// Without isGroup the packet goes through SendPacket to devAddr with company as
			// dst_adr and no group.
			SendPacket(devAddr, company, cmd, parameter, (short) (null != parameter ? parameter.length : 0), isGroup, 0);
		}
	}
	
	
	public void changeMesh(byte[] devAddr, byte company, int newMeshAddr,
			byte[] newMeshPwd, byte lost, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		// Layout: company byte at 0, the new mesh address as 4 bytes at 1-4, the first 4 bytes of
		// newMeshPwd at 5-8 and lost at 9; the network address is fixed at 1.
		byte[] parameter = new byte[10];

		parameter[0] = company;
		Util.int2byte(newMeshAddr, parameter, 1);
		System.arraycopy(newMeshPwd, 0, parameter, 5, 4);
		parameter[9] = lost;

		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_ACKALL;
		} else {
			return;
		}
		
		SendPacket(devAddr, 1, (short) cmd, parameter, 10, isGroup, dstUnitAddr);

	}	
	
	public void getStatusChangeHistory(byte[] devAddr, boolean isGroup, int dstUnitAddr){
		int cmd = PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_GET;
		
		SendPacket(devAddr, 1, (short)cmd, null, 0, isGroup, dstUnitAddr);
	}
	
	public void getRelationship(byte[] devAddr, boolean isGroup, int dstUnitAddr) {
		int cmd = PL_PROFILE_CORE_OP_CONFIG_RELATIONSHIP_GET;
		SendPacket(devAddr, 1, (short) cmd, null, 0, isGroup, dstUnitAddr);
	}

	public void setRelationship(byte[] devAddr, int index, byte[] mac, boolean isGroup, int dstUnitAddr) {
		// Layout: index byte, then the first 6 bytes of mac; a null or shorter mac only logs a
		// warning and sends nothing.
		byte[] parameter = new byte[7];
		parameter[0] = (byte) index;
		if(null != mac && 6 <= mac.length){
			System.arraycopy(mac, 0, parameter, 1, 6);
			int cmd = PL_PROFILE_CORE_OP_CONFIG_RELATIONSHIP_SET;
			SendPacket(devAddr, 1, (short) cmd, parameter, 7, isGroup, dstUnitAddr);
		}
		else {
			PlLog.w("MeshFunc", "setRelationship err " + Util.byte2HexStr(mac));
		}
	}

	
	public void setVendorBusinessInfo(byte[] devAddr, byte[] info, boolean isGroup, int dstUnitAddr){
		// Always sends 17 bytes: a length byte, the info and zero padding. A 3-byte info gives [3,
		// i0, i1, i2] followed by 13 zeros; info longer than 16 bytes or null only logs.
		if(null != info && 16 >= info.length){
			byte[] parameter = new byte[17];
			parameter[0] = (byte) info.length;
			System.arraycopy(info, 0, parameter, 1, info.length);
			int cmd = PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_SET_ACKALL;	
			SendPacket(devAddr, 1, (short) cmd, parameter, 17, isGroup, dstUnitAddr);
		}
		else {
			PlLog.w("MeshFunc", "setVendorBusinessInfo err " + Util.byte2HexStr(info));
		}
	}
	

	
	public void sceneAddDel(byte[] devAddr, int company, int sceneID,
			int transTime, short delay, boolean isAdd, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		// Scene id takes 1 byte, or 2 in 16-bit mode. An add appends the 4-byte transition time
		// and 2-byte delay; a delete sends the id alone. para_index ends as the byte count: 7 or 8
		// for an add, 1 or 2 for a delete.
		short para_index = 0;
		
		byte[] parameter = new byte[8];
		if(!MeshService.GROUP_SCENE_UINT16){
			parameter[para_index++] = (byte) sceneID;
		}
		else {
			Util.short2byte((short)sceneID, parameter, para_index);
			para_index += 2;
		}
		
		int cmd = 0;
		if(isAdd)
		{
			if (0 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_STORE_UNACK;
			} else if (1 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_STORE;
			} else if (2 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_STORE_ACKALL;
			} else {
				return;
			}
			Util.int2byte(transTime, parameter, para_index);
			para_index += 4;
			Util.short2byte(delay, parameter, para_index);
			para_index += 2;
		}
		else
		{
			if (0 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_DELETE_UNACK;
			} else if (1 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_DELETE;
			} else if (2 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_DELETE_ACKALL;
			} else {
				return;
			}
		}
		
		// For example SCENE_STORE 0x0302 becomes 0x0642 in 16-bit mode.
		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}
		
		SendPacket(devAddr, company, (short) cmd, parameter, para_index, isGroup, dstUnitAddr);

	}
	
	/*
	 * Stores a scene entry holding the value of a single function.
	 * @param param the function whose value is stored
	 * @param value the value bytes for that function
	 * @param transTm transition time
	 * @param delay delay
	 */
	public void sceneStoreWithParameter(byte[] devAddr, int company, int sceneID, short param, byte[] value,
			int transTm, short delay, byte cmdMode, boolean isGroup, int dstUnitAddr) {
		// A null value sends nothing. The buffer of 10 + value.length bytes fits the longest
		// layout: 2-byte id, 2-byte function id, 6 value bytes, 4-byte transition and 2-byte
		// delay.
		if(null == value){
			return;
		}
		int para_index = 0;
		byte[] parameter = new byte[10+value.length];
		if(!MeshService.GROUP_SCENE_UINT16){
			parameter[para_index++] = (byte) sceneID;
		}
		else {
			Util.short2byte((short)sceneID, parameter, para_index);
			para_index += 2;
		}
		Util.short2byte(param, parameter, para_index);
		para_index += 2;
		
		// The first value block depends on param: 2 takes 1 byte, 3 takes 2, and 4, 5, 17, 18, 19
		// and 20 take 6. A value shorter than that logs and sends nothing; any other param copies
		// nothing here.
		if(2 == param){
			if(1 > value.length){
				PlLog.d("MeshFunc", "sceneStoreWithParameter onoff err " + value.length);
				return;
			}
			parameter[para_index++] = value[0];
		}
		else if(3 == param){
			if(2 > value.length){
				PlLog.d("MeshFunc", "sceneStoreWithParameter level err " + value.length);
				return;
			}
			System.arraycopy(value, 0, parameter, para_index, 2);
			para_index += 2;
		}
		else if(4 == param || 20 == param || 5 == param
				|| 17 == param || 18 == param || 19 == param){
			if(6 > value.length){
				PlLog.d("MeshFunc", "sceneStoreWithParameter ctl hsl err " + value.length);
				return;
			}
			System.arraycopy(value, 0, parameter, para_index, 6);
			para_index += 6;
		}
		

		int cmd = 0;
		if (0 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_UNACK;
		} else if (1 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER;
		} else if (2 == cmdMode){
			cmd = PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL;
		} else {
			return;
		}

		// The tail depends on the unsigned function id: 0x000F appends the whole value then the
		// 4-byte transition time, ids from 0x8000 append only the value, and all others append
		// transition time and delay. In 8-bit mode with param 3 and value {0x10, 0x00}: id 1,
		// param 2, level 2, transition 4, delay 2, 11 bytes sent.
		int funcId = 0xffff & param;
		if(0x000f == funcId){
			System.arraycopy(value, 0, parameter, para_index, value.length);
			para_index += value.length;
			Util.int2byte(transTm, parameter, para_index);
			para_index += 4;
		}else if(0x8000 <= funcId){
			System.arraycopy(value, 0, parameter, para_index, value.length);
			para_index += value.length;
		}else{
			Util.int2byte(transTm, parameter, para_index);
			para_index += 4;
			Util.short2byte(delay, parameter, para_index);
			para_index += 2;
		}
		
		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}
		
		PlLog.d("MeshFunc", "sceneStoreWithParameter " + para_index + " " + Util.byte2HexStr(parameter, 0, para_index));
		SendPacket(devAddr, company, (short) cmd, parameter, (short) para_index, isGroup, dstUnitAddr);
	}


	
	/**
	 * Requests the scene register; in 16-bit mode the opcode moves up by 832 and the reply is
	 * handled by sceneRegU16Handler, otherwise by the SCENE_REGISTER_STATUS case.
	 */
	public void sceneRegGet(byte[] devAddr, int company, boolean isGroup, int dstUnitAddr) {

		int cmd = PL_PROFILE_CORE_OP_SCENE_REGISTER_GET;
		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}

		SendPacket(devAddr, company, (short) cmd, null, 0, isGroup, dstUnitAddr);		
	}
	
	public void sceneGet(byte[] devAddr, int company, int sceneID, boolean isGroup, int dstUnitAddr) {
		int cmd = PL_PROFILE_CORE_OP_SCENE_GET;
		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}
		
		// In 8-bit mode an id above 255 is sent with no parameter bytes and ids up to 255 as one
		// byte; 16-bit mode always sends 2 bytes.
		if(!MeshService.GROUP_SCENE_UINT16){
			if(255 < sceneID){
				SendPacket(devAddr, company, (short) cmd, null, 0, isGroup, dstUnitAddr);
			}else{
				SendPacket(devAddr, company, (short) cmd, new byte[]{(byte)sceneID}, 1, isGroup, dstUnitAddr);
			}
		}
		else {
			byte[] parameter = new byte[2];
			Util.short2byte((short)sceneID, parameter, 0);
			SendPacket(devAddr, company, (short) cmd, parameter, 2, isGroup, dstUnitAddr);
		}
		
		
	}
	
	public void sceneRecall(byte[] devAddr, int company, int sceneID, int transTm, int delay,
			boolean isTranstionTm, byte cmdMode, boolean isGroup, List<Integer> groupaddrList, byte[] delayData) {
		int para_index = 0;
		
		// parameter holds the scene id (1 or 2 bytes), the 4-byte transition time and the 2-byte
		// delay, so para_index ends at 7 or 8.
		byte[] parameter = new byte[8];
		
		if (!MeshService.GROUP_SCENE_UINT16){
			parameter[para_index++] = (byte) sceneID;
		} else {
			Util.short2byte((short)sceneID, parameter, para_index);
			para_index += 2;
		}
		
		Util.int2byte(transTm, parameter, para_index);
		para_index += 4;
		Util.short2byte((short)delay, parameter, para_index);
		para_index += 2;
		
		int cmd = 0;
		// isTranstionTm selects the RECALL_AUTO opcodes, false the plain RECALL ones.
		if(isTranstionTm)
		{
			if (0 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_UNACK;
			} else if (1 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO;
			} else if (2 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_RECALL_AUTO_ACKALL;
			} else {
				return;
			}
		}
		else
		{
			if (0 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK;
			} else if (1 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_RECALL;
			} else if (2 == cmdMode){
				cmd = PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL;
			} else {
				return;
			}

		}

		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}

		// The sync flag covers all three send paths below and is cleared at the end; a bad mode
		// returns before it is set.
		MeshService.useSyncCmd = true;
		// This path takes a delayData of non-empty, even length, sent either to a group list or,
		// without isGroup, to a 6-byte devAddr. It folds the targets and the delay data into one
		// oneCmdMultiControl command. No local status is mirrored here.
		if(null != delayData && 0 < delayData.length && 0 == (delayData.length & 1)
				&& ((!isGroup && null != devAddr && 6 == devAddr.length) || isGroup)){
			// one command carrying the targets and the delay data
			byte[] cacheParameter = new byte[MAX_PACKET_LEN];
			// Header 10 and 1, then the opcode and the scene parameters: the same header onoffSet
			// writes for its combined command.
			cacheParameter[0] = 10;
			cacheParameter[1] = 1;
			int paraIndex = 2;
			Util.short2byte((short)cmd, cacheParameter, paraIndex);
			paraIndex += 2;
			System.arraycopy(parameter, 0, cacheParameter, paraIndex, para_index);
			paraIndex += para_index;

			// Each field is a length byte, then a type byte, then data, and the length counts the
			// type byte. For example, 3 groups give [4, 3, g0, g1, g2]. Each group address is cut
			// to its low byte. With isGroup and an empty list, no target field is written.
			if(isGroup && null != groupaddrList && 1 <= groupaddrList.size()){
				cacheParameter[paraIndex++] = (byte)(groupaddrList.size() + 1);
				cacheParameter[paraIndex++] = 3;
				for (int i = 0; i < groupaddrList.size(); i++) {
					cacheParameter[paraIndex++] = groupaddrList.get(i).byteValue();
				}
			}else if(!isGroup){
				// Device field of 9: type 2, the 6-byte devAddr and company as 2 bytes. There is
				// no units-mode variant here, unlike onoffSet.
				cacheParameter[paraIndex++] = 9;
				cacheParameter[paraIndex++] = 2;
				System.arraycopy(devAddr, 0, cacheParameter, paraIndex, 6);
				paraIndex += 6;
				Util.short2byte((short)company, cacheParameter, paraIndex);
				paraIndex += 2;
			}

			// Delay data field: a length byte counting the type, type 8, then delayData.
			cacheParameter[paraIndex++] = (byte)(delayData.length + 1);
			cacheParameter[paraIndex++] = 8;
			System.arraycopy(delayData, 0, cacheParameter, paraIndex, delayData.length);
			paraIndex += delayData.length;
			MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(cacheParameter, paraIndex));
		}
		else if(isGroup && null != groupaddrList && 1 <= groupaddrList.size()){
			if(1 < groupaddrList.size()){	// more than 1 addr
				GenGroupsControlPacket(groupaddrList, (byte)0, (byte)1, MeshService.own_vAddr, (short) cmd, parameter, (short) para_index);
			}
			else {
				// A single group goes through SendPacket in the dstUnitAddr slot. Its low byte is also
				// handed to the local status mirror.
				SendPacket(devAddr, company, (short) cmd, parameter, para_index, isGroup, groupaddrList.get(0));
				if(!MeshService.getInstance().getlibCaclStatus()){
						UploadStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, isGroup, groupaddrList.get(0).byteValue());
					}
				else {
					HandleStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, isGroup, groupaddrList.get(0).byteValue());
					}
			}
		}
		else if(!isGroup){
			SendPacket(devAddr, company, (short) cmd, parameter, para_index, isGroup, 0);
			if(!MeshService.getInstance().getlibCaclStatus()){
					UploadStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, isGroup, 0);
				}
			else {
				HandleStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, isGroup, 0);
				}
		}

		MeshService.useSyncCmd = false;

	}

    /**
     * Input for conditionSet. The pair array starts as two null slots, so callers must fill both
     * with IfPairParameter objects or conditionSet logs and sends nothing; andOr becomes the last
     * byte sent.
     */
    public static class ConditionParameter {
        public IfPairParameter[] pair = new IfPairParameter[2];
        public byte andOr = 0;
    }

    /**
     * Toggles a scene. pairPara holds the scene id (1 or 2 bytes), groupAddr as 4 bytes and
     * sceneType as 2, so 7 or 8 bytes go out. isFactory picks the TOGGLE_AUTO opcodes and step the
     * response mode. unack fills SendPacket's by_virtual_addr slot and index its ref_vaddr, so
     * true sends to group index.
     */
    public void sceneToggle(byte[] dstAddr, int pairPhy, int sceneId, int groupAddr, int sceneType, boolean isFactory, byte step, boolean unack, int index) {
        short Opcode;
        byte[] pairPara = new byte[8];
        short mtuPos = 0;
        if (MeshService.GROUP_SCENE_UINT16) {
            Util.short2byte((short)sceneId, pairPara, mtuPos);
            mtuPos += 2;
        }else {
            pairPara[mtuPos++] = (byte)sceneId;
        }
        Util.int2byte(groupAddr, pairPara, mtuPos);
        mtuPos += 4;
        Util.short2byte((short)sceneType, pairPara, mtuPos);
        mtuPos += 2;
        if (isFactory){
            if (step == 0) {
                Opcode = PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_UNACK;
            }else if (1 == step){
                Opcode = PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO;
            }else if (2 == step) {
                Opcode = PL_PROFILE_CORE_OP_SCENE_TOGGLE_AUTO_ACKALL;
            } else
                return;
        }else {
            if (step == 0) {
                Opcode = PL_PROFILE_CORE_OP_SCENE_TOGGLE_UNACK;
            } else if (1 == step) {
                Opcode = PL_PROFILE_CORE_OP_SCENE_TOGGLE;
            } else if (2 == step) {
                Opcode = PL_PROFILE_CORE_OP_SCENE_TOGGLE_ACKALL;
            } else
                return;
        }
        if (MeshService.GROUP_SCENE_UINT16) {
            // 0x0340 is the same 832 offset sceneAddDel adds in 16-bit scene mode.
            Opcode += 0x0340;
        }
        MeshService.useSyncCmd = true;
        SendPacket(dstAddr, pairPhy, Opcode, pairPara, mtuPos, unack, index);
        MeshService.useSyncCmd = false;
    }

    // advance scence
    public void advancedSceneGet(byte[] dstAddr){
        // Advanced scene requests go straight to dstAddr with network address 1; the STATUS reply
        // hands its raw bytes to onAdvancedSceneStatus.
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_ADVANCED_SCENE_GET, null, 0, false, 0);
    }

    public void advancedSceneControl(byte[] dstAddr, byte[] data){
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_ADVANCED_SCENE_CONTROL_UNACK, data, (short)(data == null ? 0 : data.length), false, 0);
    }

    public void advancedSceneGetChanged(byte[] dstAddr){
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_GET_ADVANCED_SCENE_CHANGED, null, 0, false, 0);
    }

    // light mode
    public void lightModeConfigGet(byte[] dstAddr, byte modeId)
    {
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_GET, new byte[]{modeId}, 1, false, 0);
    }

    public void lightModeConfigSet(byte[] dstAddr, byte Tid, byte modeID, List<DeviceBean.LightModePoint> points, byte step, boolean unack, int index) {
        // Rejects Tid above 63 and point lists outside 2 to 5 entries, sending nothing.
        if (63 < Tid || null == points || 2 > points.size() || 5 < points.size()) {
            return;
        }

        // 3 header bytes plus 8 per point: func, 3 value bytes, then transition and wait times as
        // 2 bytes each. Two points give 19 bytes; each point's value must have at least 3 bytes.
        byte[] pairPara = new byte[3 + 8 * points.size()];
        pairPara[0] = Tid;
        pairPara[1] = (byte)points.size();
        pairPara[2] = modeID;
        for (int i=0; i<points.size(); i++) {
            pairPara[3 + 8*i] = points.get(i).func;
            System.arraycopy(points.get(i).value, 0, pairPara, 4 + 8*i, 3);
            Util.short2byte(points.get(i).transitionTime, pairPara, 7 + 8*i);
            Util.short2byte(points.get(i).waitTime, pairPara, 9 + 8*i);
        }

        short opcode;
        if (step == 0) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_UNACK;
        }else if (1 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET;
        }else if (2 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_ACKALL;
        } else
            return;

        // unack and index fill SendPacket's group flag and group id, as in sceneToggle.
        SendPacket(dstAddr, 1, opcode, pairPara, (short)pairPara.length, unack, index);
    }

    public void lightModeConfigDelete(byte[] dstAddr, byte Tid, byte step, boolean unack, int index) {
        byte[] pairPara = new byte[2];
        if (63 < Tid) {
            return;
        }

        // A delete is the 2 bytes 0xFF and Tid, sent with the CFG_SET opcodes; 0xFF sits where
        // lightModeConfigSet writes the point count.
        pairPara[0] = (byte)0xFF;
        pairPara[1] = Tid;

        short opcode;
        if (step == 0) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_UNACK;
        }else if (1 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET;
        }else if (2 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_ACKALL;
        } else
            return;

        SendPacket(dstAddr, 1, opcode, pairPara, pairPara.length, unack, index);
    }

    public void lightModeConfigMixSet(byte[] dstAddr, byte Tid, byte modeID, byte[] points, byte step, boolean unack, int index) {
        // Raw point bytes must number 4 to 40; anything else sends nothing.
        if (63 < Tid || null == points || 4 > points.length || 40 < points.length) {
            return;
        }

        byte[] pairPara = new byte[3 + points.length];
        pairPara[0] = Tid;
        // The count byte sets bit 0x40 and holds half the byte length: 10 point bytes give 0x40 |
        // 5 = 0x45.
        pairPara[1] = (byte)(0x40 | points.length/2);
        pairPara[2] = modeID;
        System.arraycopy(points, 0, pairPara, 3, points.length);

        short opcode;
        if (step == 0) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_UNACK;
        }else if (1 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET;
        }else if (2 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_SET_ACKALL;
        } else
            return;

        SendPacket(dstAddr, 1, opcode, pairPara, (short)pairPara.length, unack, index);
    }

    public void lightModeStatusGet(byte[] dstAddr) {
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_LIGHT_MODE_GET, null, 0, false, 0);
    }

    /**
     * Sends ctrlBits and modeId with the LIGHT_MODE_SET opcodes, with the sync flag set around the
     * send.
     */
    public void lightModeControl(byte[] dstAddr, byte ctrlBits, byte modeId, byte step, boolean unack, int index){
        byte[] pairPara = new byte[2];
        pairPara[0] = ctrlBits;
        pairPara[1] = modeId;
        short opCode;
        if (step == 0) {
            opCode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET_UNACK;
        }else if (1 == step) {
            opCode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET;
        }else if (2 == step) {
            opCode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET_ACKALL;
        } else
            return;
        MeshService.useSyncCmd = true;
        SendPacket(dstAddr, 1, opCode, pairPara, pairPara.length, unack, index);
        MeshService.useSyncCmd = false;
    }

    public void lightModePreview(byte[] dstAddr, byte Tid, List<DeviceBean.LightModePoint> points, byte step, boolean unack, int index) {
        if (null == points || 2 > points.size() || 5 < points.size()) {
            return;
        }

        byte[] pairPara = new byte[3 + 8 * points.size()];
        // Preview puts 0x03 first and Tid third, where lightModeConfigSet puts Tid first and
        // modeID third, and it uses the LIGHT_MODE_SET opcodes rather than CFG_SET.
        pairPara[0] = 0x03;
        pairPara[1] = (byte)points.size();
        pairPara[2] = Tid;
        for (int i=0; i<points.size(); i++) {
            pairPara[3 + 8*i] = points.get(i).func;
            System.arraycopy(points.get(i).value, 0, pairPara, 4 + 8*i, 3);
            Util.short2byte(points.get(i).transitionTime, pairPara, 7 + 8*i);
            Util.short2byte(points.get(i).waitTime, pairPara, 9 + 8*i);
        }

        short opcode;
        if (step == 0) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET_UNACK;
        }else if (1 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET;
        }else if (2 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET_ACKALL;
        } else
            return;

        MeshService.useSyncCmd = true;
        SendPacket(dstAddr, 1, opcode, pairPara, (short)pairPara.length, unack, index);
        MeshService.useSyncCmd = false;
    }

    public void lightModePreviewMix(byte[] dstAddr, byte Tid, byte[] points, byte step, boolean unack, int index) {
        if (null == points || 4 > points.length || 40 < points.length) {
            return;
        }

        byte[] pairPara = new byte[3 + points.length];
        pairPara[0] = 0x03;
        // Same 0x40 | length/2 count byte as lightModeConfigMixSet.
        pairPara[1] = (byte)(0x40 | points.length/2);
        pairPara[2] = Tid;
        System.arraycopy(points, 0, pairPara, 3, points.length);

        short opcode;
        if (step == 0) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET_UNACK;
        }else if (1 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET;
        }else if (2 == step) {
            opcode = PL_PROFILE_CORE_OP_LIGHT_MODE_SET_ACKALL;
        } else
            return;

        MeshService.useSyncCmd = true;
        SendPacket(dstAddr, 1, opcode, pairPara, (short)pairPara.length, unack, index);
        MeshService.useSyncCmd = false;
    }

    // mesh name
    public void meshNameGet(byte[] dstAddr) {
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_GET, null, 0, false, 0);
    }

    public void meshNameSet(byte[] dstAddr, byte[] meshName, short len, byte step, boolean unack, int index) {
        short opCode;
        if (step == 0) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_UNACK;
        } else if (1 == step) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET;
        } else if (2 == step) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_SET_ACKALL;
        } else
            return;
        byte[] pairPara = meshName;
        // The length sent is meshName.length; meshName must not be null.
        SendPacket(dstAddr, 1, opCode, pairPara, (short)pairPara.length, unack, index);
    }

    // group name
    public void groupNameGet(byte[] dstAddr, int groupId){
        byte[] pairPara = new byte[1];
        // In 16-bit group mode nothing is sent; otherwise only the low byte of groupId goes out.
        if (MeshService.GROUP_SCENE_UINT16)
            return;
        pairPara[0] = (byte)groupId;
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_GET, pairPara, 1, false, 0);
    }

    public void groupNameSet(byte[] dstAddr, int groupType, short gid, byte[] name, byte step)
    {
        short opCode;
        // Layout: groupType byte, gid as 2 bytes, name length byte, then the name bytes. name must
        // not be null, since its length is read before the 16-bit mode check.
        byte[] pairPara = new byte[4+ name.length];
        if (MeshService.GROUP_SCENE_UINT16)
            return;
        pairPara[0] = (byte)groupType;
        Util.short2byte(gid, pairPara, 1);
        pairPara[3] = (byte)name.length;
        System.arraycopy(name, 0, pairPara, 4, name.length);
        if (step == 0) {
            // Only the unacknowledged mode updates GroupNameManagement right away; for modes 1 and
            // 2 the GROUP_NAME_STATUS reply updates it in FuncMsgHandler.
            GroupNameManagement.getInstance().onGroupNameChanged(groupType & 0xFF, gid & 0xFFFF, Util.FromUtf8(name));
            opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_UNACK;
        } else if (1 == step) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET;
        } else if (2 == step) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, 1, opCode, pairPara, (short)pairPara.length, false, 0);
    }

    // device name
    public void deviceNameGet(byte[] dstAddr) {
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_GET, null, 0, false, 0);
    }

    public void deviceNameSet(byte[] dstAddr, byte[] name, byte step, boolean unack, int index)
    {
        short opCode;
        if (step == 0) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_UNACK;
        } else if (1 == step) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET;
        } else if (2 == step) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_SET_ACKALL;
        } else
            return;
        byte[] pairPara = name;
        // name is sent as given and must not be null.
        SendPacket(dstAddr, 1, opCode, pairPara, (short)pairPara.length, unack, index);
    }

    // unit name
    public void unitNameGet(byte[] dstAddr, byte uid) {
        SendPacket(dstAddr, 1, PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_GET, new byte[]{uid}, 1, false, 0);
    }

    public void unitNameSet(byte[] dstAddr, int uid, byte[] name, byte step, boolean unack, int index)
    {
        short opCode;
        // The low byte of uid comes first, then the name bytes; name must not be null.
        byte[] pairPara = new byte[name.length + 1];
        pairPara[0] = (byte)uid;
        System.arraycopy(name, 0, pairPara, 1, name.length);
        if (step == 0) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_UNACK;
        } else if (1 == step) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET;
        } else if (2 == step) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, 1, opCode, pairPara, (short)pairPara.length, unack, index);
    }

    public void groupGet(byte[] dstAddr, byte groupType) {
        byte[] pairPara = new byte[]{groupType};
        // The 16-bit group mode picks the UINT16 get; the only parameter is groupType.
        SendPacket(dstAddr, 1, MeshService.GROUP_SCENE_UINT16 ? PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_GET : PL_PROFILE_CORE_OP_CONFIG_GROUP_GET, pairPara, 1, false, 0);
    }

    /**
     * In 16-bit mode up to 16 group ids are sent as a list, otherwise the
     * group ids are sent as a 256-bit bitmap. The mask is sent as 16 bits.
     */
    public void groupSet(byte[] dstAddr, int mask, List<Integer> groupId, byte groupType) {
        short opCode;
        // groupType is used as the response mode here: 0, 1 and 2 pick the unacknowledged,
        // acknowledged and ack-all set opcodes.
        if (groupType == 0) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_UNACK;
        } else if (1 == groupType) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_SET;
        } else if (2 == groupType) {
            opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_SET_ACKALL;
        } else
            return;

        if (MeshService.GROUP_SCENE_UINT16)
        {
            // 16-bit layout of 35 bytes: count (at most 16) at 0, ids as 2 bytes each from 1 to
            // 32, mask at 33-34. With 3 ids the slots for the other 13 stay 0, and ids past the
            // 16th are dropped.
            byte[] pairPara = new byte[35];
            short groupMaxNum = 16;
            short mtuPos = 0;
            groupMaxNum = (short)(groupId.size() > groupMaxNum ? groupMaxNum:groupId.size());
            pairPara[mtuPos] = (byte)groupMaxNum;
            mtuPos++;
            short i=0;
            for(i=0;i<groupMaxNum;i++)
            {
                Util.short2byte((short)groupId.get(i).intValue(), pairPara, mtuPos);
                mtuPos += 2;
            }
            // the mask always follows the full 16-entry id list
            Util.short2byte((short)mask, pairPara, 33);
            // 0x0073 turns each 8-bit group set opcode into its UINT16 counterpart, e.g. GROUP_SET
            // 17 into GROUP_UINT16_SET 132.
            SendPacket(dstAddr, 1, (short)(0x0073+opCode), pairPara, 35, false, 0);
        } else {
            // 8-bit layout of 34 bytes: a 32-byte bitmap of groups 0 to 255 and the 2-byte mask at
            // 32-33. Group 10 sets bit 2 of byte 1; ids are cut to their low byte, so 260 marks
            // group 4.
            byte[] pairPara = new byte[34];
            short mtuPos = 32;
            for(short i=0; i<mtuPos; i++) {
                pairPara[i] = 0;
            }
            for (int i=0; i< groupId.size(); i++) {
                int groupIdTmp = groupId.get(i).intValue() & 0xFF;
                pairPara[groupIdTmp/8] |= 1<<groupIdTmp%8;
            }
            Util.short2byte((short)mask, pairPara, mtuPos);
            mtuPos += 2;
            SendPacket(dstAddr, 1, opCode, pairPara, mtuPos, false, 0);
        }
    }

    /**
     * @param isGroupSet true:set group,
     *                   false:remove group.
     */
    public void groupAddDel(byte[] dstAddr, int groupType, int gid, boolean isGroupSet, byte step) {
        short opCode;
        PlLog.d("MeshFunc", "groupAddDel "+gid);
        if(isGroupSet){
            if (step == 0) {
                opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_UNACK;
            } else if (1 == step) {
                opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD;
            } else if (2 == step) {
                opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_ADD_ACKALL;
            }else
                return;
        }else {
            if (step == 0) {
                opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_UNACK;
            } else if (1 == step) {
                opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE;
            } else if (2 == step) {
                opCode = PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_ACKALL;
            }else
                return;

        }
        // gid takes 1 byte, or 2 in 16-bit mode where 0x0073 also moves the opcode into the UINT16
        // range; groupType follows as 2 bytes, giving 3 or 4 bytes.
        short mtuPos = 0;
        byte[] pairPara = new byte[4];
        if (MeshService.GROUP_SCENE_UINT16)
        {
            Util.short2byte((short)gid, pairPara, mtuPos);
            opCode+=0x0073;
            mtuPos += 2;
        }else {
            pairPara[mtuPos++] = (byte)gid;
        }

        Util.short2byte((short)groupType, pairPara, mtuPos);
        mtuPos += 2;

        SendPacket(dstAddr, 1, opCode, pairPara, mtuPos, false, 0);
        // The length check keeps the 4-byte comparison within dstAddr.
        if (dstAddr == null || dstAddr.length < 4)
            return;
        // For an unacknowledged delete sent to the broadcast address the local device lists are
        // updated right here through groupDelUnackLocalHandler, which reads groupType as a unit
        // bit mask and the id's low 16 bits as the group.
        if (Util.byte_equal(dstAddr, MeshService.broadcast_addr, 0, 4)
                && (opCode == PL_PROFILE_CORE_OP_CONFIG_GROUP_DELETE_UNACK || opCode == PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_DELETE_UNACK))
            groupDelUnackLocalHandler(groupType, gid & 0xffff);
    }

    // sensor
    public void sensorSettingSet(byte[] dstAddr, int networkAddr, byte eid, boolean isPublish, short sensitive, byte step, boolean unack, int index)
    {
        short Opcode;
        // Layout: eid, publish flag (1 or 0), then the sensitivity as 2 bytes.
        byte[] pairPara = new byte[4];
        pairPara[0] = eid;
        pairPara[1] = isPublish ? (byte)0x01 : 0x00;
        Util.short2byte(sensitive, pairPara, 2);
        if (step == 0) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_UNACK;
        } else if (1 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_SET;
        } else if (2 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 4, unack, index);
    }

    public void sensorSettingOnoffSet(byte[] dstAddr, int networkAddr, byte eid, boolean onOff, byte step, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[2];
        pairPara[0] = eid;
        pairPara[1] = onOff ? (byte)0x01 : 0x00;
        if (step == 0) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_UNACK;
        } else if (1 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET;
        } else if (2 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_ONOFF_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 2, unack, index);
    }

    public void sensorSettingSensitivitySet(byte[] dstAddr, int networkAddr, byte eid, short sensitive, byte step, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[3];
        pairPara[0] = eid;
        Util.short2byte(sensitive, pairPara, 1);
        if (step == 0) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_UNACK;
        } else if (1 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET;
        } else if (2 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_SENSITIVITY_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 3, unack, index);
    }

    public void sensorSettingCadenceSet(byte[] dstAddr, int networkAddr, byte eid, int penrmissionId, short fastCadence, short status0,
                                        short status1, short status2, short slowCadence,short minmax, byte step, boolean unack, int index)
    {
        short Opcode;
        // 17 bytes: eid, permission id as 4 bytes, then fast cadence, three status values, slow
        // cadence and minmax as 2 bytes each.
        byte[] pairPara = new byte[17];
        short mtuPos = 0;
        pairPara[mtuPos] = eid;
        mtuPos++;
        Util.int2byte(penrmissionId, pairPara, mtuPos);
        mtuPos += 4;
        Util.short2byte(fastCadence, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(status0, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(status1, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(status2, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(slowCadence, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(minmax, pairPara, mtuPos);

        if (step == 0) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_UNACK;
        } else if (1 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET;
        } else if (2 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 17, unack, index);
    }

    public void sensorSettingGet(byte[] dstAddr, int networkAddr, byte eid, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[1];
        pairPara[0] = eid;
        Opcode = PL_PROFILE_CORE_OP_SENSOR_SETTING_GET;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 1, unack, index);
    }

    public void conditionSet(byte[] dstAddr, int networkAddr, ConditionParameter condition, byte step, boolean unack, int index)
    {
        short Opcode;
        // 207 bytes, the same as MAX_PACKET_LEN, of which 19 are used: 9 per pair and 1 combining
        // byte.
        byte[] pairPara = new byte[103*2+1];
        short mtuPos = 0;
        // Both pairs must be set; the entries start null in ConditionParameter.
        if (null == condition || null == condition.pair || null == condition.pair[0] || null == condition.pair[1] || 2 != condition.pair.length) {
            PlLog.d("MeshFunc", "null condition");
            return;
        }
        for (int i=0; i<condition.pair.length; i++) {
            PlLog.d("MeshFunc", "pair"+i+"\n"
                +condition.pair[i].if0.type+", "+condition.pair[i].if0.plIf+", "+condition.pair[i].if0.para[0]+", "+condition.pair[i].if0.para[1]+"\n"
                +condition.pair[i].if1.type+", "+condition.pair[i].if1.plIf+", "+condition.pair[i].if1.para[0]+", "+condition.pair[i].if1.para[1]);
            // Each half is written as type, plIf, then 2 para bytes, and the pair's andOr byte
            // closes the 9-byte record; para must have at least 2 bytes.
            pairPara[mtuPos++] = (byte)condition.pair[i].if0.type;
            pairPara[mtuPos++] = (byte)condition.pair[i].if0.plIf;
            System.arraycopy(condition.pair[i].if0.para, 0, pairPara, mtuPos, 2);
            mtuPos += 2;
            pairPara[mtuPos++] = (byte)condition.pair[i].if1.type;
            pairPara[mtuPos++] = (byte)condition.pair[i].if1.plIf;
            System.arraycopy(condition.pair[i].if1.para, 0, pairPara, mtuPos, 2);
            mtuPos += 2;
            pairPara[mtuPos++] = condition.pair[i].andOr;
        }
        pairPara[mtuPos++] = condition.andOr;
        if (step == 0) {
            Opcode = PL_PROFILE_CORE_OP_CONDITION_SET_UNACK;
        } else if (1 == step) {
            Opcode = PL_PROFILE_CORE_OP_CONDITION_SET;
        } else if (2 == step) {
            Opcode = PL_PROFILE_CORE_OP_CONDITION_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, mtuPos, unack, index);
    }

    public void conditionGet(byte[] dstAddr, int networkAddr, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = null;
        Opcode = PL_PROFILE_CORE_OP_CONDITION_GET;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 0, unack, index);
    }

    public void sensorMotionActiveLimitSet(byte[] dstAddr, int networkAddr, boolean enable, byte sensitive, short t,
                                           byte[] area, byte dayOfWeek, byte startHour, byte startMins, byte montionCnt, byte step, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[14];
        // the first byte is 1 when the limit is not enabled
        pairPara[0] = enable ? (byte)0x0 : 0x1;
        pairPara[1] = sensitive;
        Util.short2byte(t, pairPara, 2);
        // area must provide at least 6 bytes; day of week, start hour, start minute and motion
        // count follow at 10-13.
        System.arraycopy(area, 0, pairPara, 4,6);
        pairPara[10] = dayOfWeek;
        pairPara[11] = startHour;
        pairPara[12] = startMins;
        pairPara[13] = montionCnt;
        if (step == 0) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_UNACK;
        } else if (1 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET;
        } else if (2 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 14, unack, index);
    }

    public void sensorMotionActiveLimitGet(byte[] dstAddr, int networkAddr, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = null;
        Opcode = PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_GET;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 0, unack, index);
    }

    public void sensorDataGet(byte[] dstAddr, int networkAddr, byte sensorId, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[1];
        pairPara[0] = sensorId;
        Opcode = PL_PROFILE_CORE_OP_SENSOR_DATA_GET;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 1, unack, index);
    }

    public void sensorDataStatus(byte[] dstAddr, int networkAddr, byte[] sensorData, boolean unack, int index)
    {
        short Opcode;
        // Sends sensor data to the device as given; null sends nothing.
        if (null == sensorData) {
            return;
        }
        byte[] pairPara = sensorData;
        Opcode = PL_PROFILE_CORE_OP_SENSOR_DATA_STATUS;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, pairPara.length, unack, index);
    }

    public void sensorMotionStepSettingSet(byte[] dstAddr, int networkAddr, byte dest,
                                           short dayStepsLimit,
                                           short testMinute,
                                           short testLengthHun,
                                           short nightStepsLimit,
                                           short snoozeMinute,
                                           short snoozeStartHour,
                                           short snoozeStartMinute,
                                           short snoozeEndHour,
                                           short snoozeEndMinute,
                                           byte step, boolean unack, int index)
    {
        short Opcode;
        // 19 bytes: dest, then the nine 2-byte values from byte 1 to 18 in parameter order.
        byte[] pairPara = new byte[19];
        pairPara[0] = dest;
        Util.short2byte(dayStepsLimit, pairPara, 1);
        Util.short2byte(testMinute, pairPara, 3);
        Util.short2byte(testLengthHun, pairPara, 5);
        Util.short2byte(nightStepsLimit, pairPara, 7);
        Util.short2byte(snoozeMinute, pairPara, 9);
        Util.short2byte(snoozeStartHour, pairPara, 11);
        Util.short2byte(snoozeStartMinute, pairPara, 13);
        Util.short2byte(snoozeEndHour, pairPara, 15);
        Util.short2byte(snoozeEndMinute, pairPara, 17);
        if (step == 0) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_UNACK;
        } else if (1 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET;
        } else if (2 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 19, unack, index);
    }

    public void sensorMotionStepSettingGet(byte[] dstAddr, int networkAddr, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = null;
        Opcode = PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_GET;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 0, unack, index);
    }

    public void sensorLuxSettingSet(byte[] dstAddr, int networkAddr, byte day, short dayS, short nightS, byte step, boolean unack, int index)
    {
        short Opcode;
        // day byte, then the day and night values as 2 bytes each.
        byte[] pairPara = new byte[5];
        pairPara[0] = day;
        Util.short2byte(dayS, pairPara, 1);
        Util.short2byte(nightS, pairPara, 3);
        if (step == 0) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_UNACK;
        } else if (1 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET;
        } else if (2 == step) {
            Opcode = PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_SET_ACKALL;
        } else
            return;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 5, unack, index);
    }

    public void sensorLuxSettingGet(byte[] dstAddr, int networkAddr, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = null;
        Opcode = PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_GET;
        SendPacket(dstAddr, networkAddr, Opcode, pairPara, 0, unack, index);
    }

    public void timeGet(byte[] dstAddr, int networkAddr, boolean unack, int index)
    {
        short Opcode;
        Opcode = PL_PROFILE_CORE_OP_TIME_GET;
        SendPacket(dstAddr, networkAddr, Opcode, null, 0, unack, index);
    }

    public void timeSet(byte[] dest, int dest_addr, short year, byte month, byte day, byte hour, byte minute, byte second,
                        byte weekday, byte timezone, byte resp,
                        boolean by_virtual_addr, int ref_vaddr) {
        int index = 0;
        // 13 bytes: year as 2, then month, day, hour, minute, second, weekday and timezone, then a
        // 4-byte stamp that is always 0. Values go out as given; FuncMsgHandler adds 1 to the
        // month byte when it reads a time status back.
        byte[] para = new byte[13];

        Util.short2byte(year, para, index);
        index += 2;

        para[index++] = month;
        para[index++] = day;
        para[index++] = hour;
        para[index++] = minute;
        para[index++] = second;
        para[index++] = weekday;
        para[index++] = timezone;
        int misc_stamp = 0;
        Util.int2byte(misc_stamp, para, index);

        int cmd = 0x0;
        PlLog.d("MeshFunc", "timeSet "+year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second+" "+weekday+", zone:"+timezone);

        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_TIME_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_TIME_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_TIME_SET_ACKALL;
        }else{
            return;
        }
        SendPacket(dest, dest_addr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }
    public void timeSyncSettingSet(byte[] dest, int dest_addr, byte profile, byte channel, short timeout, byte relay_cnt, byte relay_interval, byte relay_deley, byte resp,
                                   boolean by_virtual_addr, int ref_vaddr) {
        int index = 0;
        // 8 bytes: profile, channel, timeout as 2, then relay count, interval and delay.
        byte[] para = new byte[1+1+2+1+1+1+1];

        para[index++] = profile;
        para[index++] = channel;
        Util.short2byte(timeout, para, index);
        index += 2;

        para[index++] = relay_cnt;
        para[index++] = relay_interval;
        para[index++] = relay_deley;

        int cmd = 0x0;
        PlLog.d("MeshFunc", "timeSyncSettingSet "+profile+", "+channel+", "+timeout+", "+relay_cnt+":"+relay_interval+":"+relay_deley);

        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_TIME_SYNC_SETTING_SET_ACKALL;
        }else{
            return;
        }
        SendPacket(dest, dest_addr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }
    public void scheduleOnoff(byte[] dst, int dst_adr, byte index, byte onoff, byte resp, boolean by_virtual_addr, int ref_vaddr){
        PlLog.d("MeshFunc", "scheduleOnoff "+index+", onoff "+onoff);
        // Uses the SCHEDULE_SET opcodes with just the schedule index and an on/off byte.
        byte[] para = {index, onoff};
        int cmd = 0x0;
        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_SET_ACKALL;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }
    public void scheduleSet(byte[] dst, int dst_adr, byte type, byte index, byte repeat, byte week, byte hour, byte minute,
                            byte second, byte[] data, byte data_len, byte Onoff, byte scene, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index_tmp = 0;
        // Only the first index_tmp bytes of the buffer are sent: 7 schedule bytes, 7 bytes from
        // data (which needs at least 7), then data_len, Onoff and scene, 17 in all. data_len is
        // sent as given.
        byte[] para = new byte[MAX_PACKET_LEN];

        para[index_tmp++] = type;
        para[index_tmp++] = index;
        para[index_tmp++] = repeat;
        para[index_tmp++] = week;
        para[index_tmp++] = hour;
        para[index_tmp++] = minute;
        para[index_tmp++] = second;

        System.arraycopy(data, 0, para, index_tmp, 7);
        index_tmp += 7;

        para[index_tmp++] = data_len;
        para[index_tmp++] = Onoff;
        para[index_tmp++] = scene;

        PlLog.d("MeshFunc", "scheduleAdd "+hour+":"+minute+" week: "+week);
        int cmd = 0x0;
        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_SET_ACKALL;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, index_tmp, by_virtual_addr, ref_vaddr);
    }

    public void scheduleDel(byte[] dst, int dst_adr, byte index, byte resp, boolean by_virtual_addr, int ref_vaddr){
        byte[] para = {index};
        int cmd = 0x0;
        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_DEL_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_DEL;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_SCHEDULE_DEL_ACKALL;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }

    public void scheduleGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, PL_PROFILE_CORE_OP_SCHEDULE_GET, null, 0, by_virtual_addr, ref_vaddr);
    }

    //astro clock
    public void astroSet(byte[] dst, int dst_adr, boolean get, byte enable, byte offset_time, float longitude, float latitude, byte time_zone, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        // 11 bytes: enable, offset_time, longitude and latitude as 4-byte floats, then time_zone.
        byte[] para = new byte[1+1+4+4+1];
        para[index++] = enable;
        para[index++] = offset_time;
        Util.float2byte(longitude, para, index);
        index += 4;
        Util.float2byte(latitude, para, index);
        index += 4;
        para[index++] = time_zone;

        PlLog.d("MeshFunc", "astroSet "+enable);

        int cmd = 0x0;
        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_ASTRO_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_ASTRO_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_ASTRO_SET_ACKALL;
        }else{
            return;
        }
        // With get set only the first byte, enable, is sent.
        SendPacket(dst, dst_adr, (short)cmd, para, get? 1: para.length, by_virtual_addr, ref_vaddr);
    }

    public void astroGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        // Always a direct send; by_virtual_addr and ref_vaddr are not passed on.
        SendPacket(dst, dst_adr, PL_PROFILE_CORE_OP_ASTRO_GET, null, 0, false, 0);
    }

    //dynamic mode
    public void dynamicSet(byte[] dst, int dst_adr, boolean get_flag, byte mode, byte duration, int min_ct, int mid_temp_ct, int mid_high_ct,
                           int max_off_ct, int max_ct, int min_level, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        // 14 bytes: mode, duration, then six values cut to 2 bytes each; with get_flag only the
        // mode byte is sent.
        byte[] para = new byte[1+1+2+2+2+2+2+2];

        para[index++] = mode;
        para[index++] = duration;
        Util.short2byte((short)min_ct, para, index);
        index += 2;
        Util.short2byte((short)mid_temp_ct, para, index);
        index += 2;
        Util.short2byte((short)mid_high_ct, para, index);
        index += 2;
        Util.short2byte((short)max_off_ct, para, index);
        index += 2;
        Util.short2byte((short)max_ct, para, index);
        index += 2;
        Util.short2byte((short)min_level, para, index);
        index += 2;

        PlLog.d("MeshFunc", "dynamicSet "+mode);

        int cmd = 0x0;
        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_DYNAMIC_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_DYNAMIC_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_DYNAMIC_SET_ACKALL;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, get_flag? 1: para.length, by_virtual_addr, ref_vaddr);
    }

    public void dynamicGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, PL_PROFILE_CORE_OP_DYNAMIC_GET, null, 0, false, 0);
    }

    //day/night mode
    public void dynamicDayNightSet(byte[] dst, int dst_adr, int min_ct, int mid_temp_ct, int mid_high_ct,
                                   int max_off_ct, int max_ct, int min_level, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        // 12 bytes: six values cut to 2 bytes each in parameter order.
        byte[] para = new byte[2+2+2+2+2+2];

        Util.short2byte((short)min_ct, para, index);
        index += 2;
        Util.short2byte((short)mid_temp_ct, para, index);
        index += 2;
        Util.short2byte((short)mid_high_ct, para, index);
        index += 2;
        Util.short2byte((short)max_off_ct, para, index);
        index += 2;
        Util.short2byte((short)max_ct, para, index);
        index += 2;
        Util.short2byte((short)min_level, para, index);
        index += 2;

        PlLog.d("MeshFunc", "dynamicDayNightSet "+Util.byte2HexStr(para));

        int cmd = 0x0;
        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_DAYNIGHT_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_DAYNIGHT_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_DAYNIGHT_SET_ACKALL;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }

    public void dynamicDayNightGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, PL_PROFILE_CORE_OP_DAYNIGHT_GET, null, 0, false, 0);
    }

    //astro clock setting
    public void astroRegSet(byte[] dst, int dst_adr, List<DeviceBean.AstroClock> clocks, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        // 1 count byte plus 11 per clock: index, offsetMinute and funcId as 2 bytes each, and 6
        // bytes of funcPara. Two clocks give 23 bytes; each funcPara needs at least 6 bytes.
        byte[] para = new byte[1+11*clocks.size()];

        para[index++] = (byte) clocks.size();
        for (int i=0;i < clocks.size();i++) {
            para[index++] = (byte)clocks.get(i).index;
            Util.short2byte((short)clocks.get(i).offsetMinute, para, index);
            index += 2;
            Util.short2byte((short)clocks.get(i).funcId, para, index);
            index += 2;

            System.arraycopy(clocks.get(i).funcPara, 0, para, index, 6);
            index += 6;
        }

        PlLog.d("MeshFunc", "astroRegSet "+clocks.size());

        int cmd = 0x0;
        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_ASTRO_REG_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_ASTRO_REG_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_ASTRO_REG_SET_ACKALL;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, index, by_virtual_addr, ref_vaddr);
    }

    public void astroRegGet(byte[] dst, int dst_adr, byte index, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, PL_PROFILE_CORE_OP_ASTRO_REG_GET, new byte[]{index}, 1, by_virtual_addr, ref_vaddr);
    }

    //dynamic fast set
    public void dynamicFastSet(byte[] dst, int dst_adr, byte mode, byte resp, boolean by_virtual_addr, int ref_vaddr){
        // Sent with the fixed opcode 0x4fa whatever resp holds.
        byte[] para = {mode};
        PlLog.d("MeshFunc", "dynamicFastSet "+mode);

        SendPacket(dst, dst_adr, (short)0x4fa, para, para.length, by_virtual_addr, ref_vaddr);
    }

    //client control target set
    public void clientControlTargetSet(byte[] dst, int dst_adr, byte protocol_ver, byte[] ID, byte resp, boolean by_virtual_addr, int ref_vaddr){
        // protocol_ver, then the first 7 bytes of ID; ID needs at least 7, the size of
        // CLIENT_CONTROL_ALL.
        byte[] para = new byte[1+7];
        para[0] = protocol_ver;
        System.arraycopy(ID, 0, para, 1, 7);

        PlLog.d("MeshFunc", "clientControlTargetSet "+Util.byte2HexStr(para));

        int cmd = 0x0;
        if (0 == resp) {
            cmd = PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_UNACK;
        }else if(1 == resp){
            cmd = PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET;
        }else if (2 == resp){
            cmd = PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_SET_ACKALL;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }

    public void clientControlTargetGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_GET, null, 0, by_virtual_addr, ref_vaddr);
    }

    //get battery
    public void getBattery(byte[] dst, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, 1, PL_PROFILE_CORE_OP_GENERIC_BATTERY_GET, null, 0, by_virtual_addr, ref_vaddr);
    }

    //get battery cache
    public void getBatterCache(byte[] dst, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, 1, PL_PROFILE_CORE_OP_CONFIG_GET_BATTERY_CACHE, null, 0, by_virtual_addr, ref_vaddr);
    }

    //get 3rd party mac address
    public void get3rdBtaddr(byte[] dst, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, 1, PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_GET, null, 0, by_virtual_addr, ref_vaddr);
    }

    //set 3rd party mac address
    public void set3rdBtaddr(byte[] dst, byte[] addr_3rd, byte protocol, boolean by_virtual_addr, int ref_vaddr){
        byte[] para = new byte[6+1];
        // Only an address of exactly 6 bytes is sent, followed by the protocol byte; anything else
        // sends nothing.
        if((null != addr_3rd) && (6 == addr_3rd.length))
        {
            System.arraycopy(addr_3rd, 0, para, 0, 6);
            para[6] = protocol;
            SendPacket(dst, 1, PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_SET, para, (short)para.length, by_virtual_addr, ref_vaddr);
        }
    }

    //remote beacon
    public void startRemoteBeacon(byte[] dst, byte adv_time, short device_id, byte[] mac){
        // mac may be any non-empty length; the layout is adv_time, device_id as 2 bytes, then mac.
        if((null == mac) || (0 == mac.length)){
            return;
        }

        byte[] para = new byte[1+2+mac.length];
        para[0] = adv_time;
        Util.short2byte(device_id, para, 1);
        System.arraycopy(mac, 0, para, 3, mac.length);
        SendPacket(dst, 1, PL_PROFILE_CORE_OP_CONFIG_REMOTE_BEACON, para, (short)para.length, false, 0);
    }

    public void getMeshBeacon(byte[] dst, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, 1, PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_GET, null, 0, by_virtual_addr, ref_vaddr);
    }

    public void setMeshBeacon(byte[] dst, byte adv_on, short min_int, byte setting_flag, byte[] user_name, byte[] LTK_key, byte LTK_flag, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        byte[] user_name2 = new byte[31];
        byte[] LTK_key2 = new byte[40];
        byte[] para ;

        // Without a user name only the adv_on byte is sent.
        if((null == user_name) || (0 == user_name.length)){
            para = new byte[1];
            para[index++] = adv_on;
        }
        else
        {
            // A name is accepted up to 31 bytes and a key up to 40 bytes in whole 4-byte words;
            // anything else sends nothing.
            if((null == LTK_key) || ((LTK_key.length % 4) != 0) || (LTK_key2.length < LTK_key.length) || (user_name2.length < user_name.length)){
                return;
            }
            // Fixed 78 bytes: adv_on, min_int as 2, setting_flag, name length, name padded to 31,
            // LTK_flag, key word count and key padded to 40. A 16-byte key gives word count 4.
            para = new byte[3+1+1+user_name2.length+1+1+LTK_key2.length];

            para[index++] = adv_on;
            Util.short2byte(min_int, para, index);
            index += 2;
            para[index++] = setting_flag;
            para[index++] = (byte)user_name.length;
            System.arraycopy(user_name, 0, para, index, user_name.length);
            // Advances by the padded size rather than the name length, so the LTK fields always
            // start at byte 36.
            index += user_name2.length;
            para[index++] = LTK_flag;
            para[index++] = (byte)(LTK_key.length/4);
            System.arraycopy(LTK_key, 0, para, index, LTK_key.length);
            index += LTK_key2.length;
        }

        SendPacket(dst, 1, PL_PROFILE_CORE_OP_CONFIG_MESH_BEACON_SET, para, (short)para.length, by_virtual_addr, ref_vaddr);
    }

    /**
     * Channel senders pass channel 0 and the destination MAC to SendChannelPacket; a null mac
     * makes the phone's own MAC the address.
     */
    public void channelOnoffSet(byte onoff, byte response_flag, byte[] mac) {
        byte[] para = {onoff};

        int cmd = 0x0;
        if (0 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_ONOFF_SET_UNACK;
        } else if (1 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_ONOFF_SET;
        } else if (2 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL;
        } else {
            return;
        }

        SendChannelPacket((byte)0, (short) cmd, para, para.length, mac);
    }

    public void channelLevelDeltaSet(int level, byte response_flag, byte[] mac) {
        byte[] para = new byte[4];
        Util.int2byte(level, para, 0);

        int cmd = 0x0;
        if (0 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_UNACK;
        } else if (1 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_LEVEL_DELTA_SET;
        } else if (2 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_LEVEL_DELTA_SET_ACKALL;
        } else {
            return;
        }

        SendChannelPacket((byte)0, (short) cmd, para, para.length, mac);
    }

    public void channelTemperatureDeltaSet(int temp, byte response_flag, byte[] mac) {
        byte[] para = new byte[4];
        Util.int2byte(temp, para, 0);

        int cmd = 0x0;
        if (0 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK;
        } else if (1 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET;
        } else if (2 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_ACKALL;
        } else {
            return;
        }

        SendChannelPacket((byte)0, (short) cmd, para, para.length, mac);
    }

    public void channelSceneRecall(byte scene_id, byte response_flag, byte[] mac) {
        byte[] para = {scene_id};

        int cmd = 0x0;
        if (0 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_SCENE_RECALL_UNACK;
        } else if (1 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_SCENE_RECALL;
        } else if (2 == response_flag) {
            cmd = PL_PROFILE_CORE_OP_SCENE_RECALL_ACKALL;
        } else {
            return;
        }

        SendChannelPacket((byte)0, (short) cmd, para, para.length, mac);
    }

    public void channelVendorSend(byte channel, short cmd, byte[] para, byte[] mac){
        int len = (null == para) ? 0: para.length;
        // Subtracting 0x8000 flips the top bit of cmd, as in vendorSend.
        SendChannelPacket(channel, (short)(cmd-0x8000), para, len, mac);
    }

    /**
     * Central sender. With by_virtual_addr false it wraps the command in a unit packet and sends
     * it to dst; with it true it ignores dst and sends a group packet to the broadcast address for
     * group ref_vaddr. dst_adr is the network address written into the packet header.
     */
    public void SendPacket(byte[] dst, int dst_adr, short cmd, byte[] para, int para_len, boolean by_virtual_addr, int ref_vaddr) {
        // A buffer of MAX_PACKET_LEN; only the len bytes GenUnitControlPacket reports are sent.
        byte[] packet = new byte[MAX_PACKET_LEN];
        short len;

        if (false == by_virtual_addr) {
            // A null dst, or one that is neither 4 nor 6 bytes, sends nothing.
            if ((null == dst) || ((4 != dst.length) && (6 != dst.length))) {
                return;
            }

            // address type 2: MAC source, 1: virtual address source
            if ((6 == dst.length) && !srcUseVirtualAddress) {
                len = GenUnitControlPacket(packet, dst_adr, (byte) 0, (byte) 2,
                        Util.hexStringToBytesInv(MeshService.getInstance().btMac), cmd, para, (short) para_len);
            } else {
                len = GenUnitControlPacket(packet, dst_adr, (byte) 0, (byte) 1,
                        MeshService.own_vAddr, cmd, para, (short) para_len);
            }
            // A length of 0 means the content did not fit; nothing is sent and the caller is not
            // told.
            if (len > 0) {
                // 6-byte destinations are MACs and use the btmac send call; 4-byte ones use the
                // plain profile call. Both go out on CHANNEL_0.
                if ((6 == dst.length)) {
                    MeshService.getInstance().API_send_btmac_profile_data(dst, packet, len, MeshService.CHANNEL_0);
                } else {
                    MeshService.getInstance().API_send_profile_data(dst, packet, len, MeshService.CHANNEL_0);
                }
            }
        } else {
            // The one group is wrapped in a list so the multi-group generators can be reused.
            List<Integer> groups = new ArrayList<>();
            groups.add(ref_vaddr);

            // group-mode virtual address
            if ((dst_adr & 0x20000000) != 0) {
                // GenGroupsUnitControlPacket also writes the low 16 bits of dst_adr after the
                // group list.
                GenGroupsUnitControlPacket(groups, dst_adr, (byte) 0, (byte) 1, MeshService.own_vAddr, cmd, para, (short) para_len);
            } else {
                GenGroupsControlPacket(groups, (byte) 0, (byte) 1, MeshService.own_vAddr, cmd, para, (short) para_len);
            }
        }
    }


    public void SendChannelPacket(byte channel, short cmd, byte[] para, int para_len, byte[] dst_mac) {
        byte[] packet = new byte[MAX_PACKET_LEN];
        short len;

        // A null MAC is allowed and replaced by the phone's own MAC; any length other than 6 sends
        // nothing.
        if ((null != dst_mac) && (6 != dst_mac.length)) {
            return;
        }

        len = GenChannelControlPacket(channel, packet, (byte) 0, (null == dst_mac ? Util.hexStringToBytesInv(MeshService.getInstance().btMac) : dst_mac), cmd, para, (short) para_len);
        if (len > 0) {
            // Channel packets always go to MeshService.broadcast_addr on CHANNEL_0.
            MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, packet, len, MeshService.CHANNEL_0);
        }
    }

    /**
     * Builds and sends a group packet: mode 11 with 2-byte ids in 16-bit mode or 1 with 1-byte
     * ids, the count, the ids, index_type, addr_type, the source (4 bytes for type 1, 6 for type
     * 2, none otherwise), the opcode and the parameters. Two 8-bit groups, a virtual source and 2
     * parameter bytes give 1+1+2+1+1+4+2+2 = 14 bytes.
     */
    public void GenGroupsControlPacket(List<Integer> groups, byte index_type, byte addr_type, byte[] dst_adr, short cmd, byte[] para, short len_para) {
        byte[] buf_tmp = new byte[MAX_PACKET_LEN];
        short index = 0;

        if (null == groups) {
            PlLog.d("MeshFunc", "groups null");
            return;
        }
        if (MeshService.GROUP_SCENE_UINT16) {
            buf_tmp[index++] = (byte) 11;
            buf_tmp[index++] = (byte) groups.size();
            for (int i = 0; i < groups.size(); i++) {
                Util.short2byte(groups.get(i).shortValue(), buf_tmp, index);
                index += 2;
            }
        } else {
            buf_tmp[index++] = 0x1;
            buf_tmp[index++] = (byte) groups.size();
            for (int i = 0; i < groups.size(); i++) {
                // In 8-bit mode only the low byte of each id is written, so 300 becomes 44.
                buf_tmp[index++] = groups.get(i).byteValue();
            }
        }

        buf_tmp[index++] = index_type;
        buf_tmp[index++] = addr_type;
        if (1 == addr_type) {
            System.arraycopy(dst_adr, 0, buf_tmp, index, 4);
            index += 4;
        }
        else if (2 == addr_type) {
            System.arraycopy(dst_adr, 0, buf_tmp, index, 6);
            index += 6;
        }

        Util.short2byte(cmd, buf_tmp, index);
        index += 2;

        // If the header plus parameters exceed MAX_PACKET_LEN the packet is dropped with a log
        // line.
        if(index+len_para > MAX_PACKET_LEN)
        {
            PlLog.d("MeshFunc", "GenGroupsControlPacket packet len too long "+(index+len_para));
            return;
        }
        if (len_para > 0) {
            System.arraycopy(para, 0, buf_tmp, index, len_para);
            index += len_para;
        }

        // Group packets always go to the broadcast address on CHANNEL_0.
        MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, buf_tmp, index, MeshService.CHANNEL_0);
    }

    /**
     * Like GenGroupsControlPacket but with mode byte 10, 1-byte group ids only, and the low 16
     * bits of dst_adr between the group list and index_type.
     */
    public void GenGroupsUnitControlPacket(List<Integer> groups, int dst_adr, byte index_type, byte addr_type, byte[] src_adr, short cmd, byte[] para, short len_para) {
        byte[] buf_tmp = new byte[MAX_PACKET_LEN];
        short index = 0;

        if (null == groups) {
            PlLog.d("MeshFunc", "groups null");
            return;
        }

        buf_tmp[index++] = 10;
        buf_tmp[index++] = (byte) groups.size();
        for (int i = 0; i < groups.size(); i++) {
            buf_tmp[index++] = groups.get(i).byteValue();
        }

        Util.short2byte((short)dst_adr, buf_tmp, index);
        index += 2;

        buf_tmp[index++] = index_type;
        buf_tmp[index++] = addr_type;
        if (1 == addr_type) {
            System.arraycopy(src_adr, 0, buf_tmp, index, 4);
            index += 4;
        }
        else if (2 == addr_type) {
            System.arraycopy(src_adr, 0, buf_tmp, index, 6);
            index += 6;
        }

        Util.short2byte(cmd, buf_tmp, index);
        index += 2;

        if(index+len_para > MAX_PACKET_LEN)
        {
            PlLog.d("MeshFunc", "GenGroupsControlPacket packet len too long "+(index+len_para));
            return;
        }
        if (len_para > 0) {
            System.arraycopy(para, 0, buf_tmp, index, len_para);
            index += len_para;
        }

        MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, buf_tmp, index, MeshService.CHANNEL_0);
    }

    /**
     * Sender description parsed from an incoming packet. addrType follows the SOURCE_ADDRESS_*
     * values: 1 and 3 carry a 4-byte virtual address, 2 and 4 a 6-byte MAC, and the 6-byte array
     * fits either.
     */
    public static class PacketSource
    {
        public byte unitIndex;
        public byte addrType;
        public byte[] addrData = new byte[6];
        void print()
        {
            PlLog.d("MeshFunc", "PacketSource unit:"+unitIndex+", addrType: "+addrType+", addr:"+ Util.byte2HexStr(addrData));
        }
    }

    /**
     * Writes a unit packet into packet and returns its length, or 0 if it would not fit. The
     * header is [9, 1, low byte of dstAddr] when MeshService reports units mode for dstAddr, else
     * [0, dstAddr as 2 bytes]; then unitIndex, addrType and the source. Non-units mode, type 1 and
     * 2 value bytes give 3 + 2 + 4 + 2 + 2 = 13.
     */
    public short GenUnitControlPacket(byte[] packet, int dstAddr, byte unitIndex, byte addrType, byte[] addrData, short cmd, byte[] value, short valLen)
    {
        short packetLen = 0;
        if (MeshService.getInstance().isUnitsMode(dstAddr)) {
            packet[packetLen++] = 9;
            packet[packetLen++] = 1;
            packet[packetLen++] = (byte)dstAddr;
        } else {
            packet[packetLen++] = 0;
            Util.short2byte((short)dstAddr, packet, packetLen);
            packetLen += 2;
        }
        packet[packetLen++] = unitIndex;
        packet[packetLen++] = addrType;
        if (2 == addrType && 194 == valLen) {
            // a full-size group value is sent with a short header instead
            packetLen = 0 ;
            // The short form drops destination and source: 194 value bytes give 4 + 2 + 194 = 200,
            // plus the 7 reserved bytes exactly 207, while the full type-2 form would need 3 + 2 +
            // 6 + 2 + 194 + 7 = 214 and be rejected.
            packet[packetLen++] = 6;
            packet[packetLen++] = 0;
            packet[packetLen++] = unitIndex;
            packet[packetLen++] = 0;
        } else if (1 == addrType) {
            System.arraycopy(addrData, 0, packet, packetLen, 4);
            packetLen += 4;
        } else if (2 == addrType) {
            System.arraycopy(addrData, 0, packet, packetLen, 6);
            packetLen += 6;
        } else if (3 == addrType) {
            System.arraycopy(addrData, 0, packet, packetLen, 4);
            packetLen += 4;
            packet[packetLen++] = 0;
            packet[packetLen++] = 0;
        } else if (4 == addrType) {
            System.arraycopy(addrData, 0, packet, packetLen, 6);
            packetLen += 6;
            packet[packetLen++] = 0;
            packet[packetLen++] = 0;
        }

        Util.short2byte(cmd, packet, packetLen);
        packetLen += 2;
        // Types 2 and 4 reserve 7 more bytes in the size check.
        if (packetLen + valLen + (2 == addrType || 4 == addrType ? 7 : 0) > MAX_PACKET_LEN)
        {
            PlLog.d("MeshFunc", "GenUnitControlPacket packet len too long "+(packetLen + valLen ));
            return 0;
        }
        if (valLen > 0) {
            System.arraycopy(value, 0, packet, packetLen, valLen);
            packetLen += valLen;
        }

        return packetLen;
    }

    /**
     * Channel packet: [2, 1, channel, addrType, 2], the 6-byte MAC, the opcode and the value. The
     * header is 13 bytes, so at most 194 value bytes fit in MAX_PACKET_LEN.
     */
    public short GenChannelControlPacket(byte channel, byte[] packet, byte addrType, byte[] addrData, short cmd, byte[] value, short valLen)
    {
        short packetLen = 0;
        packet[packetLen++] = 2;
        packet[packetLen++] = 1;
        packet[packetLen++] = channel;
        packet[packetLen++] = addrType;
        packet[packetLen++] = 2;

        System.arraycopy(addrData, 0, packet, packetLen, 6);
        packetLen += 6;

        Util.short2byte(cmd, packet, packetLen);
        packetLen += 2;
        if (packetLen + valLen  > MAX_PACKET_LEN)
        {
            PlLog.d("MeshFunc", "GenChannelControlPacket packet len too long "+(packetLen + valLen ));
            return 0;
        }
        if (valLen > 0) {
            System.arraycopy(value, 0, packet, packetLen, valLen);
            packetLen += valLen;
        }
        return packetLen;
    }


    /**
     * Parses the block shared by the vendor ping parsers and returns the offset after it: per-unit
     * group bitmaps, the device name and group name versions.
     */
    public short pingStatusPreHandler(PacketSource pSource, short offset, byte[] response, short respLen, DeviceBean mBean)
    {
        // First byte is the bitmap length per unit; unit i's bytes follow in order. With length 2
        // and bytes 05 01, bits 0, 2 and 8 are set, so the unit is in groups 0, 2 and 8.
        int groupMaskLen = response[offset++] & 0xff;
        // When fewer bytes remain than unitNum times the length, the bitmaps are not read and the
        // offset stays where it is.
        if (respLen - offset >= mBean.unitNum * groupMaskLen) {
            for (int i = 0; i < mBean.unitNum; i++) {
                DeviceBean.UnitInfo unitInfo = mBean.unitInfoList.get(i);

                byte[] groupMask = new byte[groupMaskLen];
                System.arraycopy(response, offset, groupMask, 0, groupMaskLen);
                offset += groupMaskLen;
                unitInfo.groupList.clear();

                for (int j = 0; j < groupMaskLen * 8; j++) {
                    if ((groupMask[j / 8] & (1 << (j % 8))) != 0) {
                        unitInfo.groupList.add(j);
                    }
                }
            }
        }

        // A length byte and a UTF-8 name follow; a zero or too long length leaves the name unset,
        // with the offset moved only past the length byte.
        byte nameLen = response[offset++];
        if (nameLen > 0 && respLen - offset >= nameLen) {
            byte[] nameByte = new byte[nameLen];
            System.arraycopy(response, offset, nameByte, 0, nameLen);
            offset += nameLen;
            mBean.setDeviceName(Util.FromUtf8(nameByte));
        }


        // Then a count of 3-byte entries, each a group index and a 2-byte version, checked against
        // GroupNameManagement with the device's virtual address and MAC.
        int nameNum = response[offset++]&0xff;
        if(respLen - offset >= nameNum * 3)
        {
            for(int i=0;i<nameNum;i++)
            {
                int nameIdx = response[offset++]&0xff;
                GroupNameManagement.getInstance().pingRespGroupNameCheck(nameIdx,
                        Util.byte2short(response, offset)&0xffff,
                        Util.byte2HexStr(mBean.vAddr),
                        mBean.btAddrStr);
                offset += 2;
            }
        }

        return offset;
    }

    /**
     * Merges a freshly parsed bean into the MeshService device list: removes entries with the same
     * MAC, adds the new one and sorts. A null bean skips the merge and only runs the completion
     * check.
     */
    public void pingStatusAfterHandler(DeviceBean mBean)
    {
        if (mBean != null) {

            for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
                DeviceBean d = MeshService.getInstance().getDeviceBeanFromList(i);
                if (d != null) {
                    if (d.getBtAddrStr().equals(mBean.btAddrStr)) {

                        try {
                            MeshService.getInstance().API_get_list().remove(i);
                        }catch (IndexOutOfBoundsException e) {
                            PlLog.d("MeshFunc","remove IndexOutOfBoundsException "+i+", "+MeshService.getInstance().API_get_list().size());
                        }
                    }
                }
            }


            // The mesh id last received by MeshService, when there is one, is attached as vendor
            // data.
            if(MeshService.gRxMeshID.length() > 0)
                mBean.setVendorData("meshID",MeshService.gRxMeshID);

            MeshService.getInstance().API_get_list().add(mBean);

            Collections.sort(MeshService.getInstance().API_get_list());
        }
        // Once the online count equals the device count, attribute collection starts, and a
        // fingerprint state of 2 is saved and moved to 3.
        if (MeshService.getInstance().getOnlineNum() == MeshService.getInstance().API_get_dev_num())  {
            AttributesManagement.getInstance().start();

            if(2 == MeshService.getInstance().getFingerPrintState)
            {
                MeshCommon.getInstance().saveFingerPrint();
                MeshService.getInstance().getFingerPrintState = 3;
            }
        }
    }


    /**
     * Adds a sensor with the given property to the unit's list, off and with sensitivity 0, unless
     * one with that property is there already, so repeat calls add nothing.
     */
    void addInitSensor(DeviceBean mBean, int unitIndex, byte property)
    {
        for(int i=0;i<mBean.unitInfoList.get(unitIndex).sensorList.size();i++)
        {
            if(property == mBean.unitInfoList.get(unitIndex).sensorList.get(i).property)
                return;
        }

        DeviceBean.SensorSetting newSensor= new DeviceBean.SensorSetting();

        newSensor.property = property;
        newSensor.onoff = false;
        newSensor.sensitivity = 0;
        mBean.unitInfoList.get(unitIndex).sensorList.add(newSensor);

    }

    /**
     * Parses the vendor ping layout of this appId after the shared block: unit 0's function id and
     * level or CTL values, two sensor on/off bytes, then optional blocks, each read only when
     * enough bytes remain.
     */
    public void pingStatusJ2Handler(PacketSource pSource,short offset, byte[] response, short respLen, DeviceBean mBean)
    {
        offset = pingStatusPreHandler(pSource, offset, response, respLen, mBean);


        // Both sensors are created first so the two list entries indexed below exist; unit 0 must
        // exist too.
        addInitSensor(mBean, 0, SENSOR_PROPERTY_MOTION);
        addInitSensor(mBean, 0, SENSOR_PROPERTY_LUMINANCE);

        DeviceBean.UnitInfo unitInfo = mBean.unitInfoList.get(0);

        unitInfo.functionId = Util.byte2short2int(response, offset);
        offset += 2;

        if (PL_PROFILE_FUNCTION_ID_LEVEL == unitInfo.functionId) {
            unitInfo.level = Util.byte2short2int(response, offset);
            offset += 2;
            unitInfo.onoff = unitInfo.level == 0 ? false : true;
        } else if (PL_PROFILE_FUNCTION_ID_CTL == unitInfo.functionId) {
            unitInfo.ctl.lightness = Util.byte2short2int(response, offset);
            offset += 2;
            unitInfo.ctl.temperature = Util.byte2short2int(response, offset);
            offset += 2;
            unitInfo.ctl.deltaUv =Util.byte2short2int(response, offset);
            offset += 2;
            unitInfo.onoff = unitInfo.ctl.lightness == 0 ? false : true;
        }


        if(unitInfo.sensorList.size() >= 2) {
            unitInfo.sensorList.get(0).onoff = response[offset++] == 1 ? true : false;
            unitInfo.sensorList.get(1).onoff = response[offset++] == 1 ? true : false;
        } else {
            offset += 2;
        }

        // Optional 4 bytes: an ADC byte stored as vendor data, sensor 0's sensitivity as 2 bytes
        // and an autoMode byte.
        if(respLen - offset >= 4)
        {
            mBean.setVendorData("sensorAdc",""+response[offset++]);

            if(unitInfo.sensorList.size() >= 1)
                unitInfo.sensorList.get(0).sensitivity = Util.byte2short(response, offset)&0xffff;
            offset += 2;

            mBean.setVendorData("autoMode",""+response[offset++]);
        }

        // Optional step1Time and step2Time, 2 bytes each, stored as decimal strings.
        if(respLen - offset >= 4)
        {
            mBean.setVendorData("step1Time",""+(Util.byte2short(response, offset)&0xffff));
            offset += 2;
            mBean.setVendorData("step2Time",""+(Util.byte2short(response, offset)&0xffff));
            offset += 2;
        }

        if(respLen - offset >= 2 && unitInfo.sensorList.size() >= 2)
        {
            unitInfo.sensorList.get(1).sensitivity = Util.byte2short(response, offset)&0xffff;
        }

        pingStatusAfterHandler(mBean);
    }

    public void pingStatusTuyaHandler(PacketSource pSource,short offset, byte[] response, short respLen, DeviceBean mBean)
    {
        offset = pingStatusPreHandler(pSource, offset, response, respLen, mBean);


        // A 16-byte key string, then the rest of the whole response as a version string. The third
        // argument's offset += 16 runs after the second is read, so the key covers offset to
        // offset + 16 and offset ends past it.
        if (response.length - offset >= 16) {
            String PRO_KEY = Util.FromUtf8(response, offset, offset += 16);
            mBean.vendorData = "PRO_KEY:" + PRO_KEY + " MCU_ver:" + (response.length - offset > 0 ? Util.FromUtf8(response, offset, response.length) : "");
        }
        pingStatusAfterHandler(mBean);
    }

    public void pingStatusJiechangHandler(PacketSource pSource,short offset, byte[] response, short respLen, DeviceBean mBean)
    {
        offset = pingStatusPreHandler(pSource, offset, response, respLen, mBean);

        // One device type byte picks the vendor data label; the offset is not advanced past it.
        byte devType = response[offset];

        if(0 == devType)
            mBean.vendorData = "Normal";
        else if(1 == devType)
            mBean.vendorData = "Gateway";
        else if(2 == devType)
            mBean.vendorData = "Gateway_T";
        else
            mBean.vendorData = "Unkonwn";

        pingStatusAfterHandler(mBean);
    }

    /**
     * Parses a non-TLV ping status into a new DeviceBean and merges it through
     * pingStatusAfterHandler.
     */
    public void pingStatusHandler(PacketSource pSource, short offset, byte[] response, short respLen)
    {

        DeviceBean mBean = new DeviceBean();

        // rtt is the time since MeshService.startTime.
        mBean.rtt = System.currentTimeMillis() - MeshService.startTime;

        // Virtual-address sources (types 1 and 3) record the sender's 4-byte address.
        if(1==pSource.addrType || 3==pSource.addrType) {

            System.arraycopy(pSource.addrData, 0, mBean.vAddr, 0, 4);

        }
        // Fixed header: appId 2, version major and minor, company 2, product 2, MAC 6 and the unit
        // count. With appId 4660, major 1 and minor 2, ver reads 4660 1.2.
        mBean.appId =  Util.byte2short(response, offset);
        offset += 2;
        mBean.versionMajor = response[offset++];
        mBean.versionMinor = response[offset++];
        mBean.ver = (mBean.appId&0xffff) +" "+  (mBean.versionMajor&0xff) + "." + (mBean.versionMinor&0xff);
        mBean.companyId =  Util.byte2short(response, offset);
        offset += 2;
        mBean.productId =  Util.byte2short(response, offset);
        offset += 2;

        mBean.btAddrStr = Util.byte2BtAddr(response, offset, offset + 6);
        offset += 6;//蓝牙地址

        mBean.unitNum = response[offset++];

        // One empty UnitInfo per unit, filled by the fields below.
        mBean.unitInfoList.clear();
        for (int i = 0; i < mBean.unitNum; i++) {
            DeviceBean.UnitInfo unitInfo = new DeviceBean.UnitInfo();
            mBean.unitInfoList.add(unitInfo);
        }

        mBean.online = true;
        // Three appIds hand the rest to their own parsers, each of which merges the bean itself.
        if(-3834 == mBean.appId)//J2
        {
            pingStatusJ2Handler(pSource, offset, response,respLen, mBean);

            return;
        }
        else if(-3835 == mBean.appId)// Tuya
        {
            pingStatusTuyaHandler(pSource,offset, response,respLen, mBean);

            return;
        }
        else if(-3827 == mBean.appId)// Jiechang
        {
            pingStatusJiechangHandler(pSource,offset, response,respLen, mBean);

            return;
        }

        // A zero bitmap length ends parsing here; the bean is still marked online and merged.
        int groupMaskLen = response[offset++] & 0xff;
        if(0 != groupMaskLen)
        {
            //data with fixed group mask length for each unit
            if(respLen - offset >= mBean.unitNum * groupMaskLen)
            {

                for (int i = 0; i < mBean.unitNum; i++) {
                    DeviceBean.UnitInfo unitInfo = mBean.unitInfoList.get(i);

                    byte[] groupMask = new byte[groupMaskLen];
                    System.arraycopy(response, offset, groupMask, 0, groupMaskLen);
                    offset += groupMaskLen;
                    unitInfo.groupList.clear();

                    for (int j = 0; j < groupMaskLen * 8; j++) {
                        if ((groupMask[j / 8] & (1 << (j % 8))) != 0) {
                            unitInfo.groupList.add(j);

                        }
                    }
                }
            }

            // Per-unit state keyed by function id: onoff 1 byte, level 2, CTL and HSL 6. A
            // lightness of 0 clears onoff but keeps the stored lightness. An unknown id consumes
            // only its own 2 bytes.
            for (int i = 0; i < mBean.unitNum; i++) {
                if(respLen - offset <= 0)
                    break;
                DeviceBean.UnitInfo unitInfo = mBean.unitInfoList.get(i);
                unitInfo.functionId = Util.byte2short(response, offset)&0xffff;
                offset += 2;

                if (PL_PROFILE_FUNCTION_ID_ONOFF == unitInfo.functionId) {
                    unitInfo.onoff = response[offset++] == 0 ? false : true;
                } else if (PL_PROFILE_FUNCTION_ID_LEVEL == unitInfo.functionId) {
                    unitInfo.onoff = Util.byte2short2int(response, offset) == 0 ? false : true;
                    unitInfo.level = unitInfo.onoff ? Util.byte2short2int(response, offset) : unitInfo.level;
                    offset += 2;
                } else if (PL_PROFILE_FUNCTION_ID_CTL == unitInfo.functionId) {
                    unitInfo.onoff = Util.byte2short2int(response, offset) == 0 ? false : true;
                    unitInfo.ctl.lightness = unitInfo.onoff ? Util.byte2short2int(response, offset) : unitInfo.ctl.lightness;
                    offset += 2;
                    unitInfo.ctl.temperature = Util.byte2short2int(response, offset);
                    offset += 2;
                    unitInfo.ctl.deltaUv = Util.byte2short2int(response, offset);
                    offset += 2;
                } else if (PL_PROFILE_FUNCTION_ID_HSL == unitInfo.functionId) {
                    unitInfo.onoff = (Util.byte2short(response, offset)&0xffff) == 0 ? false : true;
                    unitInfo.hsl.lightness = unitInfo.onoff ? Util.byte2short2int(response, offset) : unitInfo.hsl.lightness;
                    offset += 2;
                    unitInfo.hsl.hue = Util.byte2short(response, offset)&0xffff;
                    offset += 2;
                    unitInfo.hsl.saturation = Util.byte2short(response, offset)&0xffff;
                    offset += 2;
                }
            }

            byte nameLen = 0;

            // Name and group name versions are read only while bytes remain.
            if(respLen - offset > 0) {
                nameLen = response[offset++];
            }

            if (nameLen > 0 && respLen - offset >= nameLen) {
                byte[] nameByte = new byte[nameLen];
                System.arraycopy(response, offset, nameByte, 0, nameLen);
                offset += nameLen;
                mBean.setDeviceName(Util.FromUtf8(nameByte ));
            }

            int nameNum = 0;
            if(respLen - offset > 0)
            {
                nameNum = response[offset++]&0xff;
            }
            if(respLen - offset >= nameNum * 3)
            {
                for(int i=0;i<nameNum;i++)
                {
                    int nameIdx = response[offset++]&0xff;
                    GroupNameManagement.getInstance().pingRespGroupNameCheck(nameIdx,
                            Util.byte2short(response, offset)&0xffff,
                            Util.byte2HexStr(mBean.vAddr),
                            mBean.btAddrStr);
                    offset += 2;
                }
            }
        }
        mBean.online = true;
        mBean.print();

        pingStatusAfterHandler(mBean);
    }


    /**
     * Reads the basic TLV: appId, version, company, product, MAC and unit count, 15 bytes at
     * least. The offset expressions advance in place: company at 4, product at 6, MAC from 8 to
     * 14, unit count at 14.
     */
    private void tlvBasic(DeviceBean bean, byte[] value) {
        if(value.length < 15) {
            PlLog.e("MeshFunc", "tlvBasic len err "+value.length);
            return;
        }

        int offset = 0;
        bean.appId =  Util.byte2short(value, offset);
        offset += 2;
        bean.versionMajor = value[2];
        bean.versionMinor = value[3];
        bean.ver = (bean.appId&0xffff) +" "+  (bean.versionMajor&0xff) + "." + (bean.versionMinor&0xff);
        bean.companyId =  Util.byte2short(value, offset += 2);
        bean.productId =  Util.byte2short(value, offset += 2);
        bean.btAddrStr = Util.byte2BtAddr(value, offset += 2, offset += 6);
        bean.unitNum = value[offset];
        // Replaces the unit list with unitNum empty entries, so per-unit TLVs in the same message
        // only fill units when they come after this one.
        bean.unitInfoList.clear();
        for (int i = 0; i < bean.unitNum; i++) {
            DeviceBean.UnitInfo unitInfo = new DeviceBean.UnitInfo();
            bean.unitInfoList.add(unitInfo);
        }
    }

    /**
     * Reads per-unit status in unit order and stops when the value runs out.
     */
    private void tlvStatus(DeviceBean bean, byte[] value) {
        int offset = 0;

        for (int i = 0; i < bean.unitNum; i++) {
            if (offset >= value.length)
                break;

            DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(i);
            unitInfo.functionId = Util.byte2short(value, offset)&0xffff;
            offset += 2;

            if (PL_PROFILE_FUNCTION_ID_ONOFF == unitInfo.functionId) {
                unitInfo.onoff = value[offset++] == 0 ? false : true;
            } else if (PL_PROFILE_FUNCTION_ID_LEVEL == unitInfo.functionId) {
                unitInfo.onoff = Util.byte2short2int(value, offset) == 0 ? false : true;
                unitInfo.level = unitInfo.onoff ? Util.byte2short2int(value, offset) : unitInfo.level;
                offset += 2;
            } else if (PL_PROFILE_FUNCTION_ID_CTL == unitInfo.functionId || PL_PROFILE_FUNCTION_ID_CTL_KELVIN == unitInfo.functionId) {
                unitInfo.onoff = Util.byte2short2int(value, offset) == 0 ? false : true;
                unitInfo.ctl.lightness = unitInfo.onoff ? Util.byte2short2int(value, offset) : unitInfo.ctl.lightness;
                unitInfo.level = unitInfo.ctl.lightness;
                offset += 2;
                unitInfo.ctl.temperature = Util.byte2short2int(value, offset);
                offset += 2;
                unitInfo.ctl.deltaUv = Util.byte2short2int(value, offset);
                offset += 2;
                if (PL_PROFILE_FUNCTION_ID_CTL_KELVIN == unitInfo.functionId) {
                    unitInfo.ctl.kelvin = true;
                    unitInfo.functionId = PL_PROFILE_FUNCTION_ID_CTL;
                } else
                    unitInfo.ctl.kelvin = false;
            } else if (PL_PROFILE_FUNCTION_ID_HSL == unitInfo.functionId) {
                unitInfo.onoff = Util.byte2short2int(value, offset) == 0 ? false : true;
                unitInfo.hsl.lightness = unitInfo.onoff ? Util.byte2short2int(value, offset) : unitInfo.hsl.lightness;
                unitInfo.level = unitInfo.hsl.lightness;
                // The offset += 2 inside the call moves to the hue, the next one to the
                // saturation, and the final += 2 steps past it: 6 bytes per HSL unit.
                unitInfo.hsl.hue = Util.byte2short2int(value, offset += 2);
                unitInfo.hsl.saturation = Util.byte2short2int(value, offset += 2);
                offset += 2;
            }
        }
    }

    /**
     * One function id shared by every unit, then per-unit onoff (1 byte) or level (2 bytes). Other
     * ids consume nothing, so each unit only gets the id.
     */
    private void tlvStatusFuncSame(DeviceBean bean, byte[] value) {
        int offset = 0;
        short functionId = (short) (Util.byte2short(value, offset) & 0xffff);
        offset += 2;

        for (int i = 0; i < bean.unitNum; i++) {
            if (offset >= value.length)
                break;

            DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(i);
            unitInfo.functionId = functionId & 0xffff;
            if (PL_PROFILE_FUNCTION_ID_ONOFF == unitInfo.functionId) {
                unitInfo.onoff = value[offset++] == 0 ? false : true;
            } else if (PL_PROFILE_FUNCTION_ID_LEVEL == unitInfo.functionId) {
                unitInfo.onoff = Util.byte2short2int(value, offset) == 0 ? false : true;
                unitInfo.level = unitInfo.onoff ? Util.byte2short2int(value, offset) : unitInfo.level;
                offset += 2;
            }
        }
    }

    /**
     * Restore values per unit in the STATUS layout, written to the restore fields only and without
     * an onoff byte.
     */
    private void tlvRestoreStatus(DeviceBean bean, byte[] value) {
        int offset = 0;
        for (int i = 0; i < bean.unitNum; i++) {
            if (offset >= value.length)
                break;

            DeviceBean.UnitInfo unitInfo = bean.unitInfoList.get(i);
            unitInfo.restoreFunctionId = Util.byte2short(value, offset)&0xffff;
            offset += 2;

            if (PL_PROFILE_FUNCTION_ID_LEVEL == unitInfo.restoreFunctionId) {
                unitInfo.restoreLevel = Util.byte2short2int(value, offset);
                offset += 2;
            } else if (PL_PROFILE_FUNCTION_ID_CTL == unitInfo.restoreFunctionId || PL_PROFILE_FUNCTION_ID_CTL_KELVIN == unitInfo.restoreFunctionId) {
                unitInfo.restoreCtl.lightness = Util.byte2short2int(value, offset);
                offset += 2;
                unitInfo.restoreCtl.temperature = Util.byte2short2int(value, offset);
                offset += 2;
                unitInfo.restoreCtl.deltaUv = Util.byte2short2int(value, offset);
                offset += 2;
                if (PL_PROFILE_FUNCTION_ID_CTL_KELVIN == unitInfo.restoreFunctionId)
                    unitInfo.restoreCtl.kelvin = true;
                else
                    unitInfo.restoreCtl.kelvin = false;
            } else if (PL_PROFILE_FUNCTION_ID_HSL == unitInfo.restoreFunctionId) {
                unitInfo.restoreHsl.lightness = Util.byte2short2int(value, offset);
                unitInfo.restoreHsl.hue = Util.byte2short2int(value, offset += 2);
                unitInfo.restoreHsl.saturation = Util.byte2short2int(value, offset += 2);
                offset += 2;
            }
        }
    }

    /**
     * Bytes that follow the 2-byte function id in a V2 status entry: the value plus 1 onoff byte
     * for level, CTL and HSL. Unknown ids give 0.
     */
    private int restoreStatusLen(int functionId) {
        switch (functionId) {
            case PL_PROFILE_FUNCTION_ID_ONOFF: return 1;
            case PL_PROFILE_FUNCTION_ID_LEVEL: return 3;
            case PL_PROFILE_FUNCTION_ID_CTL: case PL_PROFILE_FUNCTION_ID_HSL: case PL_PROFILE_FUNCTION_ID_CTL_KELVIN: return 7;
            default: return 0;
        }
    }

    /**
     * Reads V2 entries, each a function id, its values and an onoff byte, and copies them into
     * both the restore and the live fields. A level unit takes 2 + 3 = 5 bytes. Parsing stops when
     * fewer than 2 bytes remain or an entry is cut short.
     */
    private void tlvRestoreStatusV2(DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        int unitNum = deviceBean.unitNum;

        for(int i=0; i<unitNum && null != data && data.length - offset >= 2; ++i) {
            DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(i);
            unitInfo.restoreFunctionId = 0xffff & Util.byte2short(data, offset);
            unitInfo.functionId = unitInfo.restoreFunctionId;
            offset += 2;
            if (data.length - offset < restoreStatusLen(unitInfo.restoreFunctionId)) {
                break;
            }
            if (PL_PROFILE_FUNCTION_ID_ONOFF == unitInfo.restoreFunctionId) {
                unitInfo.onoff = data[offset++] == 0 ? false:true;
            } else if (PL_PROFILE_FUNCTION_ID_LEVEL == unitInfo.restoreFunctionId) {
                unitInfo.restoreLevel = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.onoff = data[offset++] > 0 ? true : false;

                unitInfo.level = unitInfo.restoreLevel;
            } else if (PL_PROFILE_FUNCTION_ID_CTL == unitInfo.functionId || PL_PROFILE_FUNCTION_ID_CTL_KELVIN == unitInfo.functionId) {
                unitInfo.restoreCtl.lightness = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.restoreCtl.temperature = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.restoreCtl.deltaUv = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.onoff = data[offset++] > 0 ? true : false;

                unitInfo.ctl.lightness = unitInfo.restoreCtl.lightness;
                unitInfo.level = unitInfo.ctl.lightness;
                unitInfo.ctl.temperature = unitInfo.restoreCtl.temperature;
                unitInfo.ctl.deltaUv = unitInfo.restoreCtl.deltaUv;
                if (PL_PROFILE_FUNCTION_ID_CTL_KELVIN == unitInfo.functionId) {
                    unitInfo.restoreCtl.kelvin = true;
                    unitInfo.ctl.kelvin = true;
                } else {
                    unitInfo.restoreCtl.kelvin = false;
                    unitInfo.ctl.kelvin = false;
                }
            } else if (PL_PROFILE_FUNCTION_ID_HSL == unitInfo.functionId) {
                unitInfo.restoreHsl.lightness = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.restoreHsl.hue = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.restoreHsl.saturation = Util.byte2short2int(data, offset);
                offset += 2;
                unitInfo.onoff = data[offset++] > 0 ? true : false;

                unitInfo.hsl.lightness = unitInfo.restoreHsl.lightness;
                unitInfo.level = unitInfo.hsl.lightness;
                unitInfo.hsl.hue = unitInfo.restoreHsl.hue;
                unitInfo.hsl.saturation = unitInfo.restoreHsl.saturation;

            }
        }
    }

    /**
     * 2 bytes per unit: level toggle direction and temperature toggle direction, each true only
     * for the value 1.
     */
    private void tlvToggleStatus(DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        int unitNum = deviceBean.unitNum;

        for(int i=0; i<unitNum && null != data && data.length - offset >= 2; ++i) {
            deviceBean.unitInfoList.get(i).levelToggleUP = 1 == data[offset++] ? true : false;
            deviceBean.unitInfoList.get(i).temperatureToggleUP = 1 == data[offset++] ? true : false;
        }
    }

    /**
     * One byte per unit for the hue toggle direction, true only for the value 1.
     */
    private void tlvToggleStatusHue(DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        int unitNum = deviceBean.unitNum;

        for(int i=0; i<unitNum && null != data && offset<data.length; ++i) {
            deviceBean.unitInfoList.get(i).hueToggleUP = (1 == data[offset++] ? true : false);

            PlLog.d("MeshFunc", "hue toggle " + deviceBean.getBtAddrStr() + " " + deviceBean.unitInfoList.get(i).hueToggleUP);
        }
    }


    /**
     * 2 bytes per unit stored as a signed short, so 0xFFFF reads as -1.
     */
    private void tlvSceneToggleStatus(DeviceBean deviceBean, byte[] data) {
        int offset = 0;
        int unitNum = deviceBean.unitNum;

        for(int i=0; i<unitNum && null != data && data.length - offset >= 2; offset+=2,++i) {
            deviceBean.unitInfoList.get(i).sceneToggle = Util.byte2short(data, offset);
        }
    }


    /**
     * Bitmaps of equal length per unit after a length byte; the total must be exactly unitNum *
     * length + 1, e.g. 3 bytes for 2 units with 1-byte bitmaps.
     */
    private void tlvGroup(DeviceBean deviceBean, byte[] data) {

        if (null == data || 0 == data.length) {
            return;
        }
        byte groupLen = data[0];
        if(groupLen == 0 || data.length != deviceBean.unitNum*groupLen+1) {
            PlLog.e("MeshFunc", "tlvGroup group len err " + groupLen + ", total "+(data.length));
            return;
        }
        int unitNum = deviceBean.unitNum;
        int offset = 1;
        byte[] groupValue = null;
        for (int i=0; i<unitNum; ++i) {
            DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(i);
            groupValue = new byte[groupLen];
            System.arraycopy(data, offset, groupValue, 0, groupLen);
            offset += groupLen;
            unitInfo.groupList.clear();
            // each bit set in the unit's bitmap marks membership of that group
            for(int j=0; j<groupLen*8; ++j) {
                if(0 != (groupValue[j/8] & (1<<(j%8)))) {
                    unitInfo.groupList.add(j);
                }
            }
        }
    }
    /**
     * Per unit: a count byte, then that many 1-byte group ids. A count of 0 leaves the unit's list
     * as it was; a count longer than the remaining data stops parsing.
     */
    private void tlvGroupList(DeviceBean deviceBean, byte[] data) {

        if (null == data) {
            return;
        }
        int offset = 0;
        int unitNum = deviceBean.unitNum;
        for (int i=0; i<unitNum && offset<data.length; ++i) {
            byte groupCount = data[offset++];
            if (data.length - offset < groupCount) {
                break;
            }
            if(groupCount != 0) {
                DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(i);
                unitInfo.groupList.clear();

                for (int j=0; j<groupCount; ++j,++offset) {
                    unitInfo.groupList.add(0xff & data[offset]);
                }
            }
        }
    }

    /**
     * Same as tlvGroupList with 2-byte ids, so a count of n needs 2n bytes.
     */
    private void tlvGroupUint16List(DeviceBean deviceBean, byte[] data) {

        if (null == data) {
            return;
        }
        int offset = 0;
        int unitNum = deviceBean.unitNum;
        for (int i=0; i<unitNum && offset<data.length; ++i) {
            byte groupCount = data[offset++];
            if (data.length - offset < groupCount * 2) {
                break;
            }
            if(groupCount != 0) {
                DeviceBean.UnitInfo unitInfo = deviceBean.unitInfoList.get(i);
                unitInfo.groupList.clear();

                for (int j=0; j<groupCount; ++j,offset+=2) {
                    unitInfo.groupList.add(0xffff & Util.byte2short2int(data, offset));
                }
            }
        }
    }

    /**
     * Stores a copy of the business data; an empty value leaves the bean's earlier data in place.
     */
    private void tlvVendorInfoBusiness(DeviceBean deviceBean, byte[] data) {

        if (null == data || 0 == data.length) {
            return;
        }

        deviceBean.vendorBusiness = new byte[data.length];
        System.arraycopy(data, 0, deviceBean.vendorBusiness, 0, data.length);
    }

    /**
     * A count byte plus 3 bytes per group; any other length is rejected.
     */
    private void tlvGroupNameVer(DeviceBean deviceBean, byte[] data) {

        if (null == data || 0 == data.length) {
            return;
        }
        byte groupCount = data[0];
        if(data.length != groupCount*3+1) {
            PlLog.e("MeshFunc", "tlvGroupNameVer len err " + (data.length) + ", count " + groupCount);
            return;
        }
        int offset = 1;
        int group_id,ver;
        for (int i = 0; i < groupCount; ++i) {
            group_id = 0xff & data[offset++];
            ver = 0xffff & Util.byte2short(data, offset);
            offset += 2;
            GroupNameManagement.getInstance().pingRespGroupNameCheck(
                    group_id, ver, Util.byte2HexStr(deviceBean.vAddr), deviceBean.btAddrStr);
        }
    }

    /**
     * 4-byte records of sensor id, onoff and 2-byte sensitivity, applied to unit 0 after making
     * sure the sensor exists. Bytes beyond a multiple of 4 are logged and skipped.
     */
    private void tlvSensor(DeviceBean deviceBean, byte[] data) {

        if (null == data) {
            return;
        }
        if(data.length%4 != 0) {
            PlLog.e("MeshFunc", "tlvSensor len err " + (data.length));
        }
        int offset = 0;
        byte sensorId;
        boolean onoff;
        int sensitivity;
        for (int i = 0; i < data.length / 4; ++i) {
            sensorId = data[offset++];
            onoff = data[offset++] != 0;
            sensitivity = 0xffff & Util.byte2short(data, offset);
            offset += 2;

            addInitSensor(deviceBean, 0, sensorId);
            deviceBean.setSensorOnoff(sensorId, 0, onoff);
            deviceBean.setSensorSensitivity(sensorId, 0, sensitivity);
        }
    }

    /**
     * Length-prefixed UTF-8 names per unit; a negative or too long length stops parsing.
     */
    private void tlvUnitName(DeviceBean deviceBean, byte[] data) {

        int offset = 0;
        int unitNum = deviceBean.unitNum;
        for (int i = 0; i < unitNum && null != data && offset < data.length; ++i) {
            int len = data[offset++];
            if (len < 0 || len > data.length - offset) {
                break;
            }
            deviceBean.unitInfoList.get(i).name = Util.FromUtf8(data, offset, offset + len);
            offset += len;
            PlLog.w("MeshFunc", "unit " + i + ", name: " + deviceBean.unitInfoList.get(i).name);
        }
    }

    /**
     * 4 bytes per unit, min then max temperature; if data is shorter than unitNum * 4 nothing is
     * set.
     */
    private void tlvTemperatureRange(DeviceBean deviceBean, byte[] data) {

        int unitnum = deviceBean.unitNum;

        if (null == data || unitnum * 4 > data.length)
            return;

        for (int i = 0; i < unitnum; i += 1) {
            deviceBean.unitInfoList.get(i).ctl.temperatureMin = 0xffff & Util.byte2short(data, i * 4);
            deviceBean.unitInfoList.get(i).ctl.temperatureMax = 0xffff & Util.byte2short(data, (i * 4) + 2);
        }
    }

    /**
     * Copies the TLV value into data (null when empty) and dispatches on its type; unknown types
     * go to the callback's vendor handler, or are logged when no callback is set.
     */
    private void tlvHandler(DeviceBean deviceBean, byte tlvType, short tlvPacket, byte[] packet, int tlvLen) {
        byte[] data = null;
        if(tlvLen > 0) {
            data = new byte[tlvLen];
            System.arraycopy(packet, tlvPacket, data, 0, tlvLen);
        }
        switch (tlvType) {
            case PING_STATUS_TYPE_BASIC:
            {
                tlvBasic(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_STATUS:
            {
                tlvStatus(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_DEVICE_NAME:
            {
                deviceBean.setDeviceName(Util.FromUtf8(data));
                break;
            }
            case PING_STATUS_TYPE_GROUP:
            {
                tlvGroup(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_GROUP_NAME_VER:
            {
                tlvGroupNameVer(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_SENSOR:
            {
                tlvSensor(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_UNIT_NAME:
            {
                tlvUnitName(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_GROUP_LIST:
            {
                tlvGroupList(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_RESTORE_STATUS:
            {
                tlvRestoreStatus(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_TOGGLE_STATUS:
            {
                tlvToggleStatus(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_SCENE_TOGGLE_STATUS:
            {
                tlvSceneToggleStatus(deviceBean, data);
            break;
            }

            case PING_STATUS_TYPE_STORAGE:
            {
                deviceBean.supportStorage = true;
                StorageRx.getInstance().pingHandler(deviceBean, data, "");
                break;
            }
            case PING_STATUS_TYPE_PROFILE_VER:
            {
                if(tlvLen >= 2) {
                    deviceBean.profileVer = Util.byte2short2int(data, 0);
                }
                break;
            }
            case PING_STATUS_TYPE_ORI_ADDR:
            {
                if(tlvLen >= 6) {
                    deviceBean.oriBtAddrStr = Util.byte2BtAddr(data, 0, 6);
                }
                break;
            }
            case PING_STATUS_TYPE_DELETED:
            {
                deviceBean.deleted = true;
                break;
            }
            case PING_STATUS_TYPE_GROUP_UINT16_LIST:
            {
                tlvGroupUint16List(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_VENDOR_INFO_BUSINESS:
            {
                tlvVendorInfoBusiness(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_STATUS_V2:
            {
                tlvRestoreStatusV2(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_TOGGLE_STATUS_HUE:
            {
                tlvToggleStatusHue(deviceBean, data);
                break;
            }

            case PING_STATUS_TYPE_RELATIONSHIP:
            {
                // At least 7 bytes: a role byte, then 6 peer address bytes.
                if(7 <= tlvLen) {
                    deviceBean.role = data[0];
                    System.arraycopy(data, 1, deviceBean.peerAddr, 0, 6);
                }
                break;
            }
            case PING_STATUS_TYPE_STATUS_FUNC_SAME:
            {
                tlvStatusFuncSame(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_TEMERATURE_RANGE:
            {
                tlvTemperatureRange(deviceBean, data);
                break;
            }
            case PING_STATUS_TYPE_DYNAMIC_RUNNING:
            {
                if(tlvLen > 0) {
                    deviceBean.dynamicRunning = (data[0] != 0);
                }
                break;
            }
            case PING_STATUS_TYPE_DBG:
            {
                if(tlvLen >= 4) {
                    deviceBean.reboot_times = Util.byte2short2int(data, 0);
                    deviceBean.mesh_changed_times = Util.byte2short2int(data, 2);
                }
                break;
            }
            default:
            {
                if(MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onPingStatusVendorHandler(deviceBean, tlvType, (short) 0, data, tlvLen);
                } else {
                    PlLog.d("MeshFunc", "vendor: " + Util.byte2HexStr(packet, tlvPacket, tlvLen + tlvPacket));
                }
            }
        }
    }

    /**
     * Handles the TLVs of a low-power ping. The MAC comes from the packet source, not from a TLV.
     */
    private void tlvLpHandler(DeviceBean deviceBean, PacketSource packetSource, byte tlvType, short tlvPacket, byte[] packet, int tlvLen) {
        byte[] data = new byte[tlvLen];
        System.arraycopy(packet, tlvPacket, data, 0, tlvLen);
        switch (tlvType) {
            case PING_STATUS_TYPE_BASIC:
            {
                // At least 10 bytes: appId, version major and minor, company, product and
                // appearance.
                if(10 <= tlvLen) {
                    deviceBean.btAddrStr = Util.byte2BtAddr(packetSource.addrData, 0, 6);
                    deviceBean.appId = Util.byte2short(data, 0);
                    deviceBean.versionMajor = data[2];
                    deviceBean.versionMinor = data[3];
                    deviceBean.companyId = Util.byte2short(data, 4);
                    deviceBean.productId = Util.byte2short(data, 6);
                    deviceBean.appearance = Util.byte2short(data, 8);
                }
                break;
            }
            case PING_STATUS_TYPE_STORAGE:
            {
                // Storage data is handled only once a MAC is known, that is after a BASIC TLV
                // earlier in the same message.
                if(deviceBean.btAddrStr.length() > 0) {
                    StorageRx.getInstance().pingHandler(null, data, deviceBean.btAddrStr);
                }
                break;
            }
            case PING_STATUS_TYPE_PROFILE_VER:
            {
                if(tlvLen >= 2) {
                    deviceBean.profileVer = Util.byte2short2int(data, 0);
                }
                break;
            }
            default:
            {
                PlLog.d("MeshFunc", "lp ping status default: " + Util.byte2HexStr(data));
            }

        }
    }

    /**
     * Parses a TLV ping status into a new DeviceBean and merges it only if the basic TLV was seen.
     */
    public void pingStatusTlvHandler(PacketSource packetSource, short dataPos, byte[] data, short dataLen) {

        DeviceBean deviceBean = new DeviceBean();
        int tlvLen;
        byte tlvType;
        deviceBean.rtt = System.currentTimeMillis() - MeshService.startTime;
        if (1 == packetSource.addrType) {
            System.arraycopy(packetSource.addrData, 0, deviceBean.vAddr, 0, 4);
        } else if(3 == packetSource.addrType) {
            System.arraycopy(packetSource.addrData, 0, deviceBean.vAddr, 0, 4);
        }
        while (dataLen - dataPos >= 2) {
            // Each entry is [length, type, value]. [3, 13, lo, hi] gives 3 - 1 = 2 value bytes for
            // the profile version. A zero length, or a value running past dataLen or the array,
            // ends the loop.
            tlvLen = data[dataPos++] & 0xff;
            tlvType = data[dataPos++];
            if (0 == tlvLen) {
                break;
            }
            // the length byte also counts the type byte
            tlvLen -= 1;
            if (tlvLen > dataLen - dataPos || tlvLen > data.length - dataPos) {
                break;
            }
            tlvHandler(deviceBean, tlvType, dataPos, data, tlvLen);

            dataPos += tlvLen;
        }

        deviceBean.online = true;
        deviceBean.print();

        // All-zero appId, company and product means no basic TLV was parsed, so the bean is
        // dropped with a log line.
        if ((0 == deviceBean.appId) && (0 == deviceBean.companyId) && (0 == deviceBean.productId)) {
            PlLog.e("MeshFunc", "basic not get, " + Util.byte2HexStr(data, 0, dataLen));

        } else {
            pingStatusAfterHandler(deviceBean);
        }
    }

    /**
     * Needs at least 3 bytes per entry; a length byte of 0 gives -1 and ends the loop. The result
     * is reported through onLowPowerDeviceFound with each value masked to unsigned.
     */
    public void pingStatuslPHandler(PacketSource packetSource, short dataPos, byte[] data, short dataLen) {

        DeviceBean deviceBean = new DeviceBean();
        int tlvLen;
        byte tlvType;
        while (dataLen - dataPos >= 3) {
            tlvLen = data[dataPos++] & 0xff;
            tlvType = data[dataPos++];
            tlvLen -= 1;
            if (tlvLen < 0 || tlvLen > dataLen - dataPos || tlvLen > data.length - dataPos) {
                break;
            }
            tlvLpHandler(deviceBean, packetSource, tlvType, dataPos, data, tlvLen);

            dataPos += tlvLen;
        }

        if(MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onLowPowerDeviceFound(deviceBean.btAddrStr, deviceBean.appId&0xffff, deviceBean.versionMajor&0xff, deviceBean.versionMinor&0xff,
                    deviceBean.companyId&0xffff, deviceBean.productId&0xffff, deviceBean.appearance&0xffff, deviceBean.profileVer&0xffff);
        }
    }


    /**
     * TLV entries [length, type, value]; only types 1 and 2 are reported, each with length - 1
     * value bytes. Callers check mCallback before calling.
     */
    public void sensorDataTlvHandler(PacketSource packetSource, byte[] data) {

        int i=0;
        int tlvLen;
        byte tlvType;
        while (data.length - i >= 3) {
            tlvLen = data[i++] & 0xff;
            tlvType = data[i++];
            if (tlvLen < 1 || tlvLen - 1 > data.length - i) {
                break;
            }

            if(tlvType == 1 ||
                    tlvType == 2) {
                MeshService.getInstance().mCallback.onSensorDataReceived(
                        packetSource.addrType, packetSource.addrData, tlvType, Util.subBytes(data, i, tlvLen-1));
            }
            i += tlvLen-1;
        }
    }

    /**
     * Parses a scene status: status byte, scene id (2 bytes in 16-bit mode, else 1), then for
     * status 0 and a known unit the unit's function state. dataPos is the end of the data, so
     * dataPos - i is what remains.
     */
    public void sceneRecallHandler(short dataStart, byte[] value, DeviceBean deviceBean, PacketSource packetSource,  short dataPos) {
        int sceneId;
        int functionId;
        int level;
        byte statusCode;
        int i = dataStart;
        statusCode = value[i++];

        if(MeshService.GROUP_SCENE_UINT16) {
            sceneId = Util.byte2short2int(value, i);
            i+=2;
        } else {
            sceneId = 0xff & value[i++];
        }


        PlLog.d("MeshFunc", "scene status:" + statusCode);

        if(statusCode == 0 && deviceBean != null
                && deviceBean.unitInfoList.size() > packetSource.unitIndex) {

            deviceBean.unitInfoList.get(packetSource.unitIndex).sceneToggle = sceneId;

            // A function block is read only when more than 2 bytes remain, and each value branch
            // checks its own length. A zero lightness or level keeps the stored value and clears
            // onoff.
            if(dataPos-i > 2) {
                functionId = 0xffff & Util.byte2short(value, i);
                i += 2;
                PlLog.d("MeshFunc", "scene status functionId:" + functionId + " " + (dataPos-i));

                if(PL_PROFILE_FUNCTION_ID_ONOFF == functionId && (dataPos-i)>=1) {
                    deviceBean.unitInfoList.get(packetSource.unitIndex).onoff = value[i++] != 0;
                } else if(PL_PROFILE_FUNCTION_ID_LEVEL == functionId && (dataPos-i)>=2) {
                    level = Util.byte2short2int(value, i);
                    i += 2;
                    PlLog.d("MeshFunc", "scene status set level:" + functionId);
                    deviceBean.unitInfoList.get(packetSource.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_LEVEL;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).level =
                            (0 == level)? deviceBean.unitInfoList.get(packetSource.unitIndex).level:level;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).onoff = level != 0;
                } else if(((PL_PROFILE_FUNCTION_ID_CTL == functionId) || (PL_PROFILE_FUNCTION_ID_CTL_KELVIN == functionId)) && (dataPos-i)>=6) {
                    level = Util.byte2short2int(value, i);
                    i += 2;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_CTL;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.lightness =
                            (0 == level)?deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.lightness : level;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).onoff =level != 0;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.temperature = 0xffff & Util.byte2short(value, i);
                    i += 2;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.deltaUv = 0xffff & Util.byte2short(value, i);
                    if(PL_PROFILE_FUNCTION_ID_CTL_KELVIN == functionId) {
                        deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.kelvin = true;
                    } else {
                        deviceBean.unitInfoList.get(packetSource.unitIndex).ctl.kelvin = false;
                    }

                } else if((PL_PROFILE_FUNCTION_ID_HSL == functionId) && (dataPos-i)>=6) {
                    level = Util.byte2short2int(value, i);
                    i += 2;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_HSL;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).hsl.lightness =
                            (0 == level)?deviceBean.unitInfoList.get(packetSource.unitIndex).hsl.lightness : level;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).onoff = level != 0;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).hsl.hue = 0xffff & Util.byte2short(value, i);
                    i += 2;
                    deviceBean.unitInfoList.get(packetSource.unitIndex).hsl.saturation = 0xffff & Util.byte2short(value, i);
                    i += 2;
                }
            }
        }

        // The callback fires for any status, but only when the source has an address type.
        if(MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
            MeshService.getInstance().mCallback.onSceneRecallStatus(
                    packetSource.addrType
                    , packetSource.addrData
                    , packetSource.unitIndex
                    , statusCode
                    , sceneId);
        }
    }
    /**
     * Header: currentIndex, index and the entry count num.
     */
    private void sceneRegU16Handler(PacketSource packetSource, byte[] data) {
        int i = 0;
        int sceneId;
        if (data.length < 3) {
            return;
        }
        byte currentIndex = data[i++];
        byte index = data[i++];
        byte num = data[i++];

        List<Integer> reslist = new ArrayList<>();
        if(currentIndex == 0) {
            // every 3 bytes carry two 12-bit scene ids
            while (data.length - i >= 3) {
                // Bytes 12 34 56 give 0x120 | 0x3 = 0x123 and 0x400 | 0x56 = 0x456. The first id
                // of each triple is always added, the second only while fewer than num are listed.
                sceneId = (data[i] << 4);
                sceneId &= 0x0fff;
                i++;
                sceneId |= ((data[i] >> 4) & 0x000f);
                reslist.add(sceneId);

                sceneId = (data[i] << 8);
                sceneId &= 0xfff;
                i++;
                sceneId |= ((data[i++]) & 0x00ff);
                sceneId &= 0x0fff;
                if (reslist.size() < num) {
                    reslist.add(sceneId);
                }
            }
        }
        PlLog.d("MeshFunc", "sceneRegU16Handler " + reslist.toString() + index);

        if (MeshService.getInstance().mCallback != null && packetSource.addrType != 0) {
            // currentIndex is passed in the callback's status position.
            MeshService.getInstance().mCallback.onSceneRegStatus(packetSource.addrType, packetSource.addrData, packetSource.unitIndex, currentIndex, reslist);
        }

    }

    /**
     * Filled by FuncMsgHandler's DBG_STATUS case with up to 5 disconnection and 5 vaddr records.
     */
    public static class DbgInfo {
        public String device;
        public boolean reboot;

        public static class DisConnection {
            public int time;
            public String mac;
            public int reason;
            public int rssi;
        }

        List<DisConnection> dis = new ArrayList<>();

        public static class Vaddr {
            public int time;
            public String vaddr;
        }

        List<Vaddr> vaddrs = new ArrayList<>();
    }

    /**
     * One 13-byte record of the MOTION_ACTIVE_LIMIT status.
     */
    public static class MotionActiveLimit {
        public int type;
        public int luxLimit;
        public byte[] mac = new byte[6];
        public int startHour;
        public int startMinute;
        public int endHour;
        public int endMinute;
    }

    /**
     * One 14-byte record of the status change history: address 6, opcode 2, value 2, time 4.
     */
    public static class StatusChangeHistory {
        public byte[] addr = new byte[6];
        public short opcode;
        public short value;
        public int utcTime;
    }

    /**
     * One 16-byte record of a schedule list; a list message holds exactly 10.
     */
    public static class ScheduleParameter {
        public byte onoff;
        public byte scheduleType;
        public byte dayOfWeek;
        public byte hour;
        public byte minute;
        public byte controlTargetType;
        public byte[] controlTarget = new byte[7];
        public byte action;
        public byte actionPara;
        public byte actionTransitionTime;
    }

    /**
     * One 7-byte record of a channel config status: channel byte and 6-byte address.
     */
    public static class ChannelConfigParameter {
        public byte channel;
        public byte[] btAddr = new byte[6];
    }

    // Parses a status message, updates the matching device bean, notifies the mesh callback
    // and finally hands the message on to the upload or handle status tracker.
    public void FuncMsgHandler(PacketSource source, short offset, byte[] buf, short length, boolean is_no_addr,
        short groupId, String upload_addr_string) {
        // offset points at the 2-byte opcode; the parameters run from offset + 2 to length, and
        // fewer than 2 bytes end the call.
        if (2 > (length - offset)) {
            PlLog.d("MeshFunc", "len err " + (length - offset));
            return;
        }

        short opcode = Util.byte2short(buf, offset);
        DeviceBean device = null;
        long Unsigned_opcode = opcode & 0x0000FFFF;
        // tmp is a copy of the parameters, or null when the opcode has none.
        byte[] tmp = null;
        int op_len = length - offset - 2;
        if(op_len > 0){
            tmp = new byte[op_len];
            System.arraycopy(buf, offset+2, tmp, 0, op_len);
        }

        // The sending device is looked up by virtual address for types 1 and 3 and by MAC for
        // types 2 and 4; other types leave it null.
        if ((1 == source.addrType) || (3 == source.addrType)) {
            device = MeshService.getInstance().API_get_device_by_vaddr(source.addrData);
        } else if ((2 == source.addrType) || (4 == source.addrType)) {
            device = MeshService.getInstance().API_get_device_by_mac(source.addrData);
        }

        // Vendor opcodes go to onVendorDataReceived with the rest of buf and return before the
        // status tracker forwarding at the end.
        if (Unsigned_opcode >= 0x8000) {
            PlLog.d("MeshFunc", "vendor :0x" + Integer.toHexString((int) Unsigned_opcode) + ", data:" + Util.byte2HexStr(buf, offset+2, buf.length));
            if (MeshService.getInstance().mCallback != null) {
                byte[] data = new byte[buf.length - (offset+2)];
                System.arraycopy(buf, offset+2, data, 0, buf.length - (offset+2));
                MeshService.getInstance().mCallback.onVendorDataReceived(source.addrType, source.addrData, source.unitIndex, opcode, data, null);
            }
            return;
        }
        switch ((int) Unsigned_opcode) {
            case PL_PROFILE_CORE_OP_CONFIG_COMPOS_DATA_STATUS: {
                if (null != device) {
                    // Appearance is the 2 bytes after the opcode; offset += 4 skips opcode and
                    // appearance. Then a unit count, and per unit a count of 2-byte function ids.
                    device.appearance = Util.byte2short(buf, offset+2) & 0x0000FFFF;
                    offset += 4;
                    if (offset >= length) {
                        break;
                    }
                    byte index = buf[offset++];
                    for (byte i = 0; i < index; i++) {
                        if ((device.unitInfoList.size() > i) && (offset < length)) {
                            byte distinct = buf[offset++];
                            device.unitInfoList.get(i).functionList.clear();
                            for (byte j = 0; (j < distinct) && (offset + 2 <= length); j++) {
                                device.unitInfoList.get(i).functionList.add(Util.byte2short(buf, offset) & 0x0000FFFF);
                                offset += 2;
                            }
                        }
                    }
                    AttributesManagement.getInstance().add(device);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_PING_STATUS: {
                pingStatusHandler(source, (short) (offset+2), buf, length);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_PING_STATUS_TLV: {
                pingStatusTlvHandler(source, (short) (offset+2), buf, length);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_PING_LP_STATUS: {
                pingStatuslPHandler(source, (short) (offset+2), buf, length);
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS: {
                // group membership as a 256 bit map
                if ((null != device) && (device.unitInfoList.size() > source.unitIndex) && (32 == op_len)) {
                    device.unitInfoList.get(source.unitIndex).groupList.clear();
                    for (int i = 0; i < 256; i++) {
                        if ((buf[offset + 2 + i / 8] & (1 << (i % 8))) != 0) {
                            device.unitInfoList.get(source.unitIndex).groupList.add(i);
                        }
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        PlLog.d("MeshFunc", "onGroupStatus# ");
                        MeshService.getInstance().mCallback.onGroupStatus(source.addrType, source.addrData, (byte) 0, -1, device);
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_CHANGE_MESH_STATUS: {
                byte status = buf[offset+2];
                PlLog.d("MeshFunc", "change mesh:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceMeshChanged(source.addrType, source.addrData, status);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_EXIT_MESH_STATUS: {
                byte status = buf[offset+2];
                PlLog.d("MeshFunc", "exit ok:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceExited(source.addrType, source.addrData, status);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_DELETE_MESH_STATUS: {
                byte status = buf[offset+2];
                PlLog.d("MeshFunc", "delete_status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceDeleted(source.addrType, source.addrData, status);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_REBOOT_STATUS: {
                byte status = buf[offset+2];
                PlLog.d("MeshFunc", "reboot_status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceRebooted(source.addrType, source.addrData, status);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_MESH_NAME_STATUS: {
                // A status byte, then everything up to length is the UTF-8 name.
                offset += 2;
                byte status = buf[offset++];
                int name_len = length - offset;
                byte[] name = new byte[name_len];
                System.arraycopy(buf, offset, name, 0, name_len);
                PlLog.d("MeshFunc", "mesh name_status:" + status + ", name:" + Util.FromUtf8(name));
                if(null != device){
                    device.meshName = Util.FromUtf8(name);
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onMeshNameChanged(source.addrType, source.addrData, status, Util.FromUtf8(name));
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_DEVICE_NAME_STATUS: {
                offset += 2;
                byte status = buf[offset++];
                int name_len = length - offset;
                byte[] name = new byte[name_len];
                System.arraycopy(buf, offset, name, 0, name_len);
                PlLog.d("MeshFunc", "device name_status:" + status + ", device_name:" + Util.FromUtf8(name));
                if(null != device){
                    device.setDeviceName(Util.FromUtf8(name));
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onDeviceNameChanged(source.addrType, source.addrData, status, Util.FromUtf8(name));
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_GROUP_NAME_STATUS: {
                String group_name = "";
                offset += 2;
                byte status = buf[offset++];
                int group_id = buf[offset++] & 0x000000FF;
                // Version and name are read only for status 0, and the name must fill the rest
                // exactly; otherwise the callback still fires with an empty name.
                if (status == 0) {
                    int ver = Util.byte2short(buf, offset) & 0x0000FFFF;
                    offset += 2;
                    int name_len = buf[offset++] & 0x000000FF;
                    if ((length - offset) == name_len) {
                        byte[] name = new byte[name_len];
                        System.arraycopy(buf, offset, name, 0, name_len);
                        group_name = Util.FromUtf8(name);
                        PlLog.d("MeshFunc", "group name_status:" + status + ", group id: " + group_id + ", ver:" + ver + ", group_name:" + Util.FromUtf8(name));
                        GroupNameManagement.getInstance().onGroupNameChanged(group_id, ver, group_name);
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onGroupNameChanged(source.addrType, source.addrData, status, group_id, group_name);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_GROUP_STATUS_BY_GROUPID: {
                offset += 2;
                byte status = buf[offset++];
                int group_id = buf[offset++] & 0x000000FF;
                // A 2-byte unit mask: bit i set adds the group to unit i, clear removes it. Mask
                // 0x0005 puts the group in units 0 and 2 and takes it out of the others. remove
                // with an int index deletes by the position indexOf found.
                short unit_addr = Util.byte2short(buf, offset);
                PlLog.d("MeshFunc", "groupId:" + group_id + ", unitMask:" + unit_addr);
                if(null != device){
                    for(int i = 0; i < device.unitNum;i++) {
                        if ((unit_addr & (1 << i)) != 0) {
                            if (!device.unitInfoList.get(i).groupList.contains(group_id)) {
                                device.unitInfoList.get(i).groupList.add(group_id);
                                PlLog.d("MeshFunc", "add to unit:" + i + ", " + device.unitInfoList.get(i).groupList.toString());
                            }
                        } else {
                            int index = device.unitInfoList.get(i).groupList.indexOf(group_id);
                            if (-1 != index) {
                                device.unitInfoList.get(i).groupList.remove(index);
                            }
                        }
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    PlLog.d("MeshFunc", "onGroupStatus");
                    MeshService.getInstance().mCallback.onGroupStatus(source.addrType, source.addrData, status, group_id, device);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_STATUS: {
                // group list with 16 bit group ids
                if ((null != device) && (device.unitInfoList.size() > source.unitIndex) && (33 <= op_len) && (16 > buf[offset + 2])) {
                    device.unitInfoList.get(source.unitIndex).groupList.clear();
                    for (int i = 0; i < buf[offset + 2]; i++) {
                        device.unitInfoList.get(source.unitIndex).groupList.add(Util.byte2short(buf, offset + 3 + i * 2) & 0x0000FFFF);
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        PlLog.d("MeshFunc", "onGroupUINT16Status# ");
                        MeshService.getInstance().mCallback.onGroupStatus(source.addrType, source.addrData, (byte) 0, -1, device);
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_STATUS_BY_GROUPID: {
                offset += 2;
                byte status = buf[offset++];
                // Same unit mask handling as the 8-bit case, with the group id read as 2 bytes.
                int group_id = Util.byte2short2int(buf, offset);
                offset += 2;
                short unit_addr = Util.byte2short(buf, offset);
                PlLog.d("MeshFunc", "groupUint16Id:" + group_id + ", unitMask:" + unit_addr);
                if(null != device){
                    for(int i = 0; i < device.unitNum;i++) {
                        if ((unit_addr & (1 << i)) != 0) {
                            if (!device.unitInfoList.get(i).groupList.contains(group_id)) {
                                device.unitInfoList.get(i).groupList.add(group_id);
                                PlLog.d("MeshFunc", "add to unit:" + i + ", " + device.unitInfoList.get(i).groupList.toString());
                            }
                        } else {
                            int index = device.unitInfoList.get(i).groupList.indexOf(group_id);
                            if (-1 != index) {
                                device.unitInfoList.get(i).groupList.remove(index);
                            }
                        }
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    PlLog.d("MeshFunc", "onGroupStatus");
                    MeshService.getInstance().mCallback.onGroupStatus(source.addrType, source.addrData, status, group_id, device);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET: {
                // More than 17 parameter bytes: status, length and data; length 0 clears
                // vendorBusiness to null.
                if ((17 < op_len) && (null != device)) {
                    offset += 2;
                    byte status = buf[offset++];
                    byte business_len = buf[offset++];
                    if ((business_len < 0) || (business_len > (length - offset))) {
                        PlLog.e("MeshFunc", "VENDOR_BUSINESS len err " + business_len);
                        break;
                    }
                    if (business_len == 0) {
                        device.vendorBusiness = null;
                    } else {
                        device.vendorBusiness = new byte[business_len];
                        System.arraycopy(buf, offset, device.vendorBusiness, 0, business_len);
                    }
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onVendorBusinessStatus(source.addrType, source.addrData, status, device.vendorBusiness);
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_RELATIONSHIP_STATUS: {
                // At least 8 bytes: two single bytes and a 6-byte address.
                if ((MeshService.getInstance().mCallback != null) && (null != tmp) && (8 <= tmp.length)) {
                    MeshService.getInstance().mCallback.onRelationshipStatus(source.addrType, source.addrData, tmp[0], tmp[1], Arrays.copyOfRange(tmp,2,8));
                }
                break;
            }
            // Both range statuses share one parser: status, then min and max as 2 bytes each,
            // reported only when 4 bytes follow the status.
            case PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_STATUS:
            case PL_PROFILE_CORE_OP_ONOFF_LEVEL_RANGE_STATUS: {
                offset += 2;
                byte status = buf[offset++];
                if(4 > (length - offset)){
                    break;
                }
                short min = Util.byte2short(buf, offset);
                offset += 2;
                short max = Util.byte2short(buf, offset);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onLightnessRangeChanged(source.addrType, source.addrData, status, min, max);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_ONOFF_TEMPERATURE_RANGE_STATUS: {
                offset += 2;
                byte status = buf[offset++];
                if(4 > (length - offset)){
                    break;
                }
                short min = Util.byte2short(buf, offset);
                offset += 2;
                short max = Util.byte2short(buf, offset);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onTemperatureRangeChanged(source.addrType, source.addrData, status, min, max);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_ONOFF_TRANS_TIME_STATUS: {
                if (MeshService.getInstance().mCallback != null) {
                    offset += 2;
                    byte status = buf[offset++];
                    // Fewer than 4 bytes after the status report a time of 0.
                    if(4 > (length - offset)){
                        MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(source.addrType, source.addrData, status, 0);
                    }
                    else{
                        int milliseconds = Util.byte2int(buf, offset);
                        MeshService.getInstance().mCallback.onLightDefaultTransitionTimeChanged(source.addrType, source.addrData, status, milliseconds);
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SENSOR_MOTION_ACTIVE_LIMIT_STATUS: {
                // Exactly 132 bytes after the opcode: status, count and 10 slots of 13 bytes.
                if (132 != (length - offset - 2)) {
                    PlLog.e("MeshFunc", "ACTIVE_LIMIT len err " + (length - offset - 2));
                    break;
                }
                offset += 2;
                byte status = buf[offset++];
                byte limitTotalNum = buf[offset++];
                PlLog.d("MeshFunc", "MOTION_ACTIVE_LIMIT_STATUS:" + status + ", limitTotalNum: " + limitTotalNum);
                List<MotionActiveLimit> activeLimits = new ArrayList<>();
                // the limit area always holds room for 10 records of 13 bytes
                int limitCount = Math.min(limitTotalNum, 10);
                for (int i = 0; i < limitCount; i++) {
                    MotionActiveLimit activeLimit = new MotionActiveLimit();
                    activeLimit.type = buf[offset++];
                    activeLimit.luxLimit = Util.byte2short(buf, offset);
                    offset += 2;
                    System.arraycopy(buf, offset, activeLimit.mac, 0, 6);
                    offset += 6;
                    activeLimit.startHour  = buf[offset++];
                    activeLimit.startMinute = buf[offset++];
                    activeLimit.endHour = buf[offset++];
                    activeLimit.endMinute = buf[offset++];
                    activeLimits.add(activeLimit);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSensorMotionActiveLimit(source.addrType, source.addrData, status, activeLimits);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_DBG_STATUS: {
                // Exactly 114 bytes: MAC 6, reboot flag 1, count 1, 5 disconnection slots of 13
                // (65), count 1, 5 vaddr slots of 8 (40).
                if (114 == op_len) {
                    DbgInfo info = new DbgInfo();
                    offset += 2;
                    info.device = Util.byte2HexStrInv(buf, offset, offset + 6);
                    info.reboot = 1 == buf[offset + 6];
                    offset += 7;
                    // Each 13-byte record: time 4, MAC 6, reason 2, rssi 1.
                    int dis_count = Math.min(buf[offset++], 5);
                    for (int i = 0; i < dis_count; i++) {
                        DbgInfo.DisConnection connection = new DbgInfo.DisConnection();
                        int pos = offset + i * 13;
                        connection.time = Util.byte2int(buf, pos);
                        connection.mac = Util.byte2HexStr(buf, pos + 4, pos + 10);
                        connection.reason = Util.byte2short(buf, pos + 10);
                        connection.rssi = buf[pos + 12];
                        info.dis.add(connection);
                    }
                    // the disconnection area always holds room for 5 records of 13 bytes
                    offset += 65;
                    // the vaddr area always holds room for 5 records of 8 bytes
                    int vaddr_count = Math.min(buf[offset++], 5);
                    for (int i = 0; i < vaddr_count; i++) {
                        DbgInfo.Vaddr vaddr = new DbgInfo.Vaddr();
                        int pos = offset + i * 8;
                        vaddr.time = Util.byte2int(buf, pos);
                        vaddr.vaddr = Util.byte2HexStrInv(buf, pos + 4, pos + 8);
                        info.vaddrs.add(vaddr);
                    }
                    PlLog.w("MeshFunc", "dbg: " + info.device + ", " + info.reboot);
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDbgInfo(info);
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_STATUS: {
                int counter = Util.byte2int(buf, offset + 2);
                if (null != device) {
                    TestLog.writeData(MeshService.test_func, device.btAddrStr + ", counter:" + counter);
                }
                break;
            }
            // Nothing is parsed here; the message still reaches the forwarding step after the
            // switch.
            case PL_PROFILE_CORE_OP_CONDITION_STATUS: {
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_CHANNEL_CONFIG_STATUS: {
                offset += 2;
                byte status = buf[offset++];
                // A status byte, then 7-byte records of channel and MAC; a remainder not divisible
                // by 7 is logged and dropped.
                if (0 != ((length - offset) % 7)) {
                    PlLog.e("MeshFunc", "CHANNEL status len err " + (length - offset));
                    break;
                }
                int num = ((length - offset) / 7);
                List<ChannelConfigParameter> channelConfigParameters = new ArrayList<>();
                for (int i = 0; i < num; i++) {
                    ChannelConfigParameter parameter = new ChannelConfigParameter();
                    parameter.channel = buf[offset++];
                    System.arraycopy(buf, offset, parameter.btAddr, 0, 6);
                    offset += 6;
                    channelConfigParameters.add(parameter);
                    PlLog.d("MeshFunc", i + ", channel " + parameter.channel + ", addr " + Util.byte2HexStr(parameter.btAddr));
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onChannelConfigStatus(source.addrType, source.addrData, source.unitIndex, status & 0xffff, channelConfigParameters);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_UNIT_NAME_STATUS: {
                String unit_name = "";
                offset += 2;
                byte status = buf[offset++];
                int unit_index = buf[offset++] & 0x000000FF;
                // The name is the rest of the message, stored only for a known device and an
                // in-range unit index.
                if (((length - offset) > 0) && (null != device) && (unit_index < device.unitNum)) {
                    unit_name = Util.FromUtf8(buf, offset, length);
                    device.unitInfoList.get(unit_index).name = unit_name;
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onUnitNameChanged(source.addrType, source.addrData, status, unit_index, unit_name);
                }
                break;
            }
            // Both opcodes carry a status byte and a 2-byte scene id, reported through
            // onSceneRegStoreStatus.
            case 1605:
            case 1633: {
                offset += 2;
                byte status = buf[offset++];
                int scene_id = Util.byte2short2int(buf, offset);
                PlLog.d("MeshFunc", "scene uint16 store status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegStoreStatus(source.addrType, source.addrData, source.unitIndex, status, scene_id);
                }
                break;
            }
            case 1609: {
                offset += 2;
                byte status = buf[offset++];
                int scene_id = Util.byte2short2int(buf, offset);
                PlLog.d("MeshFunc", "scene uint16 delete status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegDeleteStatus(source.addrType, source.addrData, source.unitIndex, status, scene_id);
                }
                break;
            }
            // Unacknowledged storage sets from other devices are passed raw to StorageRx.
            case PL_PROFILE_CORE_OP_CONFIG_STORAGE_SET_UNACK: {
                StorageRx.getInstance().unackCmdFromOthersHandler(tmp);
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_STORAGE_STATUS: {
                // Storage replies go with the device bean when known, or with the MAC string for
                // an unknown MAC source.
                if (null != device) {
                    StorageRx.getInstance().statusHandler(device, tmp, "");
                } else if (2 == source.addrType) {
                    StorageRx.getInstance().statusHandler(null, tmp, Util.byte2BtAddr(source.addrData, 0, 6));
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_STORAGE_OUTPUT: {
                if (null != device) {
                    StorageRx.getInstance().dataHandler(device, tmp, "");
                } else if (2 == source.addrType) {
                    StorageRx.getInstance().dataHandler(null, tmp, Util.byte2BtAddr(source.addrData, 0, 6));
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_3RD_BTADDR_STATUS: {
                if ((MeshService.getInstance().mCallback != null) && (7 <= tmp.length)) {
                    MeshService.getInstance().mCallback.on3rdBtAddrStatus(source.addrType, source.addrData, tmp[0], Arrays.copyOfRange(tmp, 1, 7));
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_RECONFIG_KEEP_SETTING_STATUS: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onReconfigKeepSettingStatus(source.addrType, source.addrData);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_BATTERY_CACHE_STATUS: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onBatteryCacheStatus(source.addrType, source.addrData, tmp);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_CHANNEL_MASK_STATUS: {
                offset += 2;
                byte status = buf[offset++];
                // 8-byte records of a 2-byte channel and 6-byte address, only logged.
                if (0 != ((length - offset) % 8)) {
                    PlLog.e("MeshFunc", "CHANNEL mask status len err " + (length - offset));
                    break;
                }
                int num = ((length - offset) / 8);
                for (int i = 0; i < num; i++) {
                    PlLog.d("MeshFunc", i + ", channel " + Util.byte2short(buf, offset) + ", addr " + Util.byte2HexStr(buf, offset + 2, offset + 8));
                    offset += 8;
                }
                break;
            }
            case PL_PROFILE_CORE_OP_ONOFF_STATUS: {
                // When the library does not compute status (getlibCaclStatus false) and the device
                // is known, the raw parameters go to UploadStatus with a mask built by Util.setBit
                // from the unit index and parsing stops; the forwarding after the switch still
                // runs.
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                offset += 2;
                byte status = buf[offset++];
                PlLog.d("MeshFunc", "onoff status:" + status);
                if ((null != device) && (device.unitInfoList.size() > source.unitIndex)) {
                    // The status byte sets onoff and resets sceneToggle to -1; if more than 2
                    // bytes follow, a function id and its values update the unit, and the
                    // lightness or level is taken only when status is 1.
                    device.unitInfoList.get(source.unitIndex).onoff = (status == 0) ? false : true;
                    device.unitInfoList.get(source.unitIndex).sceneToggle = -1;
                    if ((length - offset) > 2) {
                        int function_id = Util.byte2short(buf, offset) & 0x0000FFFF;
                        offset += 2;
                        // 0x0003 is stored as LEVEL, 0x0004 and 0x0014 as CTL with the kelvin flag
                        // set for 0x0014, and 0x0005 as HSL.
                        if ((0x0003 == function_id) && ((length - offset) >= 2)) {
                            device.unitInfoList.get(source.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_LEVEL;
                            device.unitInfoList.get(source.unitIndex).level = (status == 1) ?
                                Util.byte2short2int(buf, offset) : device.unitInfoList.get(source.unitIndex).level;

                        } else if (((0x0004 == function_id) || (0x0014 == function_id)) && ((length - offset) >= 6)) {
                            device.unitInfoList.get(source.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_CTL;
                            device.unitInfoList.get(source.unitIndex).ctl.lightness = (status == 1) ?
                                Util.byte2short2int(buf, offset) : device.unitInfoList.get(source.unitIndex).ctl.lightness;
                            device.unitInfoList.get(source.unitIndex).level = device.unitInfoList.get(source.unitIndex).ctl.lightness;
                            offset += 2;
                            device.unitInfoList.get(source.unitIndex).ctl.temperature = Util.byte2short2int(buf,offset);
                            offset += 2;
                            device.unitInfoList.get(source.unitIndex).ctl.deltaUv = Util.byte2short2int(buf,offset);
                            if (0x0014 == function_id) {
                                device.unitInfoList.get(source.unitIndex).ctl.kelvin = true;
                            } else {
                                device.unitInfoList.get(source.unitIndex).ctl.kelvin = false;
                            }
                        } else if ((0x0005 == function_id) && ((length - offset) >= 6)) {
                            device.unitInfoList.get(source.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_HSL;
                            device.unitInfoList.get(source.unitIndex).hsl.lightness = (status == 1) ?
                                Util.byte2short2int(buf, offset) : device.unitInfoList.get(source.unitIndex).hsl.lightness;
                            device.unitInfoList.get(source.unitIndex).level = device.unitInfoList.get(source.unitIndex).hsl.lightness;
                            offset += 2;
                            device.unitInfoList.get(source.unitIndex).hsl.hue = Util.byte2short2int(buf,offset);
                            offset += 2;
                            device.unitInfoList.get(source.unitIndex).hsl.saturation = Util.byte2short2int(buf,offset);
                        }
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onOnoffStatus(source.addrType, source.addrData, source.unitIndex, status, null);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_LEVEL_STATUS: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                offset += 2;
                // A zero level clears onoff but keeps the stored level.
                int level = Util.byte2short2int(buf,  offset);
                offset += 2;
                PlLog.d("MeshFunc", "level status:" + level);
                if ((device != null) && (device.unitInfoList.size() > source.unitIndex)) {
                    device.unitInfoList.get(source.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_LEVEL;
                    device.unitInfoList.get(source.unitIndex).onoff = (level == 0) ? false : true;
                    device.unitInfoList.get(source.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(source.unitIndex).level = (0 == level)
                        ? device.unitInfoList.get(source.unitIndex).level : level;
                    // The appId that pingStatusHandler routes to pingStatusJ2Handler also carries
                    // an autoMode byte after the level.
                    if ((length - offset > 0) && (-3834 == device.appId)) {
                        device.setVendorData("autoMode", (buf[offset]) + "");
                    }
                }
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onLevelStatus(source.addrType, source.addrData, source.unitIndex, (short) level);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CTL_STATUS:
            case PL_PROFILE_CORE_OP_CTL_KELVIN_STATUS: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                offset += 2;
                short lightness = Util.byte2short(buf, offset);
                offset += 2;
                short temperature = Util.byte2short(buf, offset);
                offset += 2;
                short delta_uv = Util.byte2short(buf, offset);
                offset += 2;
                if ((null != device) && (device.unitInfoList.size() > source.unitIndex)) {
                    device.unitInfoList.get(source.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_CTL;
                    device.unitInfoList.get(source.unitIndex).onoff = (lightness == 0) ? false : true;
                    device.unitInfoList.get(source.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(source.unitIndex).ctl.lightness = (lightness == 0)
                        ? device.unitInfoList.get(source.unitIndex).ctl.lightness : lightness & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).ctl.temperature = temperature & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).ctl.deltaUv = delta_uv & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).level = device.unitInfoList.get(source.unitIndex).ctl.lightness;
                    if ((length - offset > 0) && (-3834 == device.appId)) {
                        device.setVendorData("autoMode", (buf[offset]) + "");
                    }
                    // 947 selects the kelvin variant, as its log text shows; it also picks
                    // onCTLKelvinStatus over onCTLStatus.
                    device.unitInfoList.get(source.unitIndex).ctl.kelvin = (947 == opcode);
                }
                if (947 == opcode) {
                    PlLog.d("MeshFunc", "ctl kelvin lightness:" + (lightness & 0xffff) + ",temperature:" + (temperature & 0xffff) + ",delta_uv:" + (delta_uv & 0xffff));
                    if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                        MeshService.getInstance().mCallback.onCTLKelvinStatus(source.addrType, source.addrData,
                            source.unitIndex, lightness, temperature,
                            delta_uv);
                    }
                    break;
                }
                PlLog.d("MeshFunc", "ctl lightness:" + (lightness & 0xffff) + ",temperature:" + (temperature & 0xffff) + ",delta_uv:" + (delta_uv & 0xffff));
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onCTLStatus(source.addrType, source.addrData,
                        source.unitIndex, lightness, temperature, delta_uv);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_HSL_STATUS: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                offset += 2;
                short lightness = Util.byte2short(buf, offset);
                offset += 2;
                short hue = Util.byte2short(buf, offset);
                offset += 2;
                short saturation = Util.byte2short(buf, offset);

                if ((null != device) && (device.unitInfoList.size() > source.unitIndex)) {
                    device.unitInfoList.get(source.unitIndex).functionId = PL_PROFILE_FUNCTION_ID_HSL;
                    device.unitInfoList.get(source.unitIndex).onoff = (lightness == 0) ? false : true;
                    device.unitInfoList.get(source.unitIndex).sceneToggle = -1;
                    device.unitInfoList.get(source.unitIndex).hsl.lightness = (lightness == 0) ?
                        device.unitInfoList.get(source.unitIndex).hsl.lightness : lightness & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).hsl.hue = hue & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).hsl.saturation = saturation & 0x0000FFFF;
                    device.unitInfoList.get(source.unitIndex).level = device.unitInfoList.get(source.unitIndex).hsl.lightness;
                }
                PlLog.d("MeshFunc", "hsl lightness:" + (lightness & 0xffff) + ",hue:" + (hue & 0xffff) + ",saturation:" + (saturation & 0xffff));
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onHSLStatus(source.addrType, source.addrData, source.unitIndex, lightness, hue, saturation);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SENSOR_SETTING_STATUS: {
                offset += 2;
                byte status  = buf[offset++];
                // status, sensor id, onoff and 2-byte sensitivity; 16 more bytes add the cadence:
                // publish period 4, then divisor, delta down, delta up, min interval, fast low and
                // fast high as 2 each.
                if (1 > (length - offset)) {
                    break;
                }
                byte sensor_id = buf[offset++];
                DeviceBean.SensorCadence sensorCadence = new DeviceBean.SensorCadence();
                byte onoff = buf[offset++];
                int sensitivity = Util.byte2short(buf, offset) & 0x0000FFFF;
                offset += 2;
                if(null != device){
                    device.setSensorOnoff(sensor_id, source.unitIndex, (0 == onoff) ? false : true);
                    device.setSensorSensitivity(sensor_id, source.unitIndex, sensitivity);
                }
                if ((length - offset) >= 16) {
                    sensorCadence.publishPeriod = Util.byte2int(buf, offset);
                    offset += 4;
                    sensorCadence.periodDivisor = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.deltaDown = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.deltaUp = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.minInterval = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.fastLow = Util.byte2short(buf, offset);
                    offset += 2;
                    sensorCadence.fastHigh = Util.byte2short(buf, offset);
                }

                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSensorSettingChanged(source.addrType, source.addrData, status, sensor_id, onoff, (short) sensitivity, sensorCadence);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SENSOR_DATA_STATUS: {
                if (MeshService.getInstance().mCallback != null) {
                    // The whole rest of buf after the opcode is parsed as sensor TLVs.
                    sensorDataTlvHandler(source, Util.subBytes(buf, offset + 2, buf.length - (offset + 2)));
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SENSOR_MOTION_STEP_SETTING_STATUS: {
                // At least 20 parameter bytes: two single bytes, then nine 2-byte values.
                if ((MeshService.getInstance().mCallback != null) && (20 <= op_len)) {
                    offset += 2;
                    MeshService.getInstance().mCallback.onSensorMotionStepSettingChanged(source.addrType, source.addrData, source.unitIndex,buf[offset],
                        buf[offset+1],
                        Util.byte2short(buf, offset + 2) & 0xffff,
                        Util.byte2short(buf, offset + 4),
                        Util.byte2short(buf, offset + 6) & 0xffff,
                        Util.byte2short(buf, offset + 8) & 0xffff,
                        Util.byte2short(buf, offset + 10) & 0xffff,
                        Util.byte2short(buf, offset + 12) & 0xffff,
                        Util.byte2short(buf, offset + 14) & 0xffff,
                        Util.byte2short(buf, offset + 16) & 0xffff,
                        Util.byte2short(buf, offset + 18) & 0xffff);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SENSOR_LUX_SETTING_STATUS: {
                if ((MeshService.getInstance().mCallback != null) && (6 <= op_len)) {
                    MeshService.getInstance().mCallback.onSensorLuxTargetChanged(source.addrType, source.addrData, buf[offset + 2], buf[offset + 3],
                        Util.byte2short(buf, offset + 4) & 0xffff,
                        Util.byte2short(buf, offset + 6) & 0xffff);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_TIME_STATUS: {
                PlLog.d("MeshFunc", "PL_PROFILE_CORE_OP_TIME_STATUS " + (length - offset - 2));
                if (MeshService.getInstance().mCallback != null) {
                    // 1 byte: status only, with the time reported as zeros. 9 or more: status,
                    // year 2, month (reported plus 1), day, hour, minute, second, weekday; a 10th
                    // byte adds the time zone and 14 bytes a 4-byte stamp.
                    if (1 == (length - offset - 2)) {
                        MeshService.getInstance().mCallback.onTimeStatus(source.addrType, source.addrData, buf[offset + 2],
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0,
                            0);
                    } else if (9 <= (length - offset - 2)) {
                        MeshService.getInstance().mCallback.onTimeStatus(source.addrType, source.addrData, buf[offset + 2],
                            Util.byte2short(buf, offset + 3),
                            buf[offset + 5] + 1,
                            buf[offset + 6],
                            buf[offset + 7],
                            buf[offset + 8],
                            buf[offset + 9],
                            buf[offset + 10],
                            (10 <= (length - offset - 2)) ? (int) buf[offset + 11] : 0,
                            (14 <= (length - offset - 2)) ? Util.byte2int(buf, offset + 12) : 0);
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_TIME_SYNC_GET: {
                // A device asking for the time is answered with the phone's current calendar and
                // local time zone.
                if (null != device) {
                    MeshService.getInstance().timeSet(device.vAddr,0, Calendar.getInstance(),
                        (byte)Util.getTimeZone(),(byte)0);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_TIME_SYNC: {
                PlLog.d("MeshFunc", "time sync" + Util.byte2short(buf, offset + 2) + "-"
                    + (buf[offset + 4] + 1) + "-"
                    + buf[offset + 5] + " "
                    + buf[offset + 6] + ":"
                    + buf[offset + 7] + ":"
                    + buf[offset + 8]);
                break;
            }
            case PL_PROFILE_CORE_OP_SCHEDULE_STATUS: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onScheduleStatus(source.addrType, source.addrData, buf[offset+2]);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SCHEDULE_LIST:
            case PL_PROFILE_CORE_OP_SCHEDULE_LIST2: {
                // Exactly 160 bytes: 10 records of 16.
                if (160 != (length - offset - 2)) {
                    PlLog.e("MeshFunc", "SCHEDULE_LIST len err " + (length - offset - 2));
                    break;
                }
                offset += 2;
                List<ScheduleParameter> scheduleParameters = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    ScheduleParameter parameter = new ScheduleParameter();
                    parameter.onoff = buf[offset++];
                    parameter.scheduleType = buf[offset++];
                    parameter.dayOfWeek = buf[offset++];
                    parameter.hour = buf[offset++];
                    parameter.minute = buf[offset++];
                    parameter.controlTargetType = buf[offset++];
                    System.arraycopy(buf, offset, parameter.controlTarget, 0, 7);
                    offset += 7;
                    parameter.action = buf[offset++];
                    parameter.actionPara = buf[offset++];
                    parameter.actionTransitionTime = buf[offset++];
                    scheduleParameters.add(parameter);

                    PlLog.d("MeshFunc", i + ", onoff " + parameter.onoff + ", schedule_type " + parameter.scheduleType
                        + ", dayofweek:" + Integer.toHexString(parameter.dayOfWeek & 0xff)
                        + ", time:" + parameter.hour + ":" + parameter.minute);
                    PlLog.d("MeshFunc", "control_type " + parameter.controlTargetType + ", target:" + Util.byte2HexStr(parameter.controlTarget)
                        + ", action:" + parameter.action + " " + parameter.actionPara + ", transition:" + scheduleParameters.get(i).actionTransitionTime);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback
                        .onScheduleList(source.addrType, source.addrData,
                            (Unsigned_opcode == PL_PROFILE_CORE_OP_SCHEDULE_LIST) ? 0 : 1, scheduleParameters);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SCENE_REGISTER_STATUS: {
                offset += 2;
                byte status = buf[offset++];
                List<Integer> scene_list = new ArrayList<>();
                if (status == 0) {
                    // For status 0 a 256-bit bitmap of stored scene ids follows the status.
                    for (int i = 0; i < 256; i++) {
                        if ((buf[offset + i / 8] & (1 << (i % 8))) != 0) {
                            scene_list.add(i);
                        }
                    }
                }
                PlLog.d("MeshFunc", "scene reg status:" + status + ", sceneList:" + scene_list.toString());
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegStatus(source.addrType, source.addrData, source.unitIndex, status, scene_list);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SCENE_STATUS: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                sceneRecallHandler((short) (offset+2), buf, device, source, length);
                break;
            }
            case PL_PROFILE_CORE_OP_SCENE_STORE_STATUS:
            case PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_STATUS: {
                offset += 2;
                byte status = buf[offset++];
                // Only an 8-bit scene id is read here; the uint16 store status has its own numeric
                // cases.
                int scene_id = buf[offset++] & 0x000000FF;
                PlLog.d("MeshFunc", "scene store status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegStoreStatus(source.addrType, source.addrData, source.unitIndex, status, scene_id);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SCENE_DELETE_STATUS: {
                byte status = buf[offset + 2];
                int scene_id = buf[offset + 3] & 0x000000FF;
                PlLog.d("MeshFunc", "scene delete status:" + status);
                if ((MeshService.getInstance().mCallback != null) && (0 != source.addrType)) {
                    MeshService.getInstance().mCallback.onSceneRegDeleteStatus(source.addrType, source.addrData, source.unitIndex, status, scene_id);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_ADVANCED_SCENE_STATUS: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAdvancedSceneStatus(source.addrType, source.addrData, tmp);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_ADVANCED_SCENE_CHANGED: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAdvancedSceneChanged(source.addrType, source.addrData);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SCENE_GET_RESULT: {
                if ((MeshService.getInstance().mCallback != null) && (2 <= tmp.length)) {
                    // A non-zero first byte reports only the id in tmp[1]; otherwise at least 5
                    // bytes carry the id, a 2-byte value and the scene data from byte 4.
                    if (tmp[0] != 0) {
                        MeshService.getInstance().mCallback.onSceneGetStatus(source.addrType, source.addrData, source.unitIndex, tmp[0],
                            tmp[1] & 0xff, (short) 0, null);
                        break;
                    }
                    if (5 <= tmp.length) {
                        MeshService.getInstance().mCallback.onSceneGetStatus(source.addrType, source.addrData, source.unitIndex, tmp[0],
                            tmp[1] & 0xff, Util.byte2short(tmp, 2), Arrays.copyOfRange(tmp, 4, tmp.length));
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SCENE_GET_ALL: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSceneGetAll(source.addrType, source.addrData, source.unitIndex, tmp);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_SCENE_GET_ALL_TLV: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSceneGetAllTlv(source.addrType, source.addrData, source.unitIndex, tmp);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_ONOFF_POWERUP_STATE_STATUS: {
                if ((null != tmp) && (1 <= tmp.length)) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onPowerupStateChanged(source.addrType, source.addrData, source.unitIndex, tmp[0], (Arrays.copyOfRange(tmp,1,tmp.length)));
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_GENERIC_KEY_ACTION: {
                if ((null != tmp) && (2 <= tmp.length)) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onKeyAction(source.addrType, source.addrData, tmp[0], tmp[1]);
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_GENERIC_BATTERY_STATUS: {
                if ((MeshService.getInstance().mCallback != null) && (null != tmp) && (1 <= tmp.length)) {
                    MeshService.getInstance().mCallback.onBatteryStatus(source.addrType, source.addrData, tmp[0]);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_GENERIC_DEVICE_CONFIG_CHANGED: {
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDeviceConfigChanged(tmp);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_STATUS: {
                // 14-byte records; a remainder not divisible by 14 is logged and dropped.
                if (0 != ((length - offset - 2) % 14)) {
                    PlLog.e("MeshFunc", "STATUS_CHANGE len err " + (length - offset - 2));
                    break;
                }
                offset += 2;
                List<StatusChangeHistory> statusChangeHistories = new ArrayList<>();
                for (int i = 0; i < ((length - offset) / 14); i++) {
                    StatusChangeHistory s = new StatusChangeHistory();
                    System.arraycopy(buf, offset + i * 14, s.addr, 0, 6);
                    s.opcode = Util.byte2short(buf, offset + i * 14 + 6);
                    s.value = Util.byte2short(buf, offset + i * 14 + 8);
                    s.utcTime = Util.byte2int(buf, offset + i * 14 + 10);
                    statusChangeHistories.add(s);
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onStatusChangeHistory(source.addrType, source.addrData, statusChangeHistories);
                }
                break;
            }
            // Handled exactly like the SCENE_STATUS case above.
            case 1614: {
                if (!MeshService.getInstance().getlibCaclStatus() && (device != null)) {
                    UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(device.btAddrStr, (short) Util.setBit(0, source.unitIndex), false, opcode, tmp);
                    break;
                }
                sceneRecallHandler((short) (offset+2), buf, device, source, length);
                break;
            }
            // The rest of buf after the opcode goes to sceneRegU16Handler.
            case 1601: {
                sceneRegU16Handler(source, Arrays.copyOfRange(buf, offset+2, buf.length));
                break;
            }
            case PL_PROFILE_CORE_OP_DAYNIGHT_STATUS: {
                // Exactly 13 bytes: a byte and six 2-byte values.
                if((13 == tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onDayNightStatus(source.addrType, source.addrData,tmp[0],Util.byte2short2int(tmp, 1),
                        Util.byte2short2int(tmp, 3),Util.byte2short2int(tmp,5),Util.byte2short2int(tmp, 7),
                        Util.byte2short2int(tmp,9),Util.byte2short2int(tmp,11));
                }
                break;
            }
            case PL_PROFILE_CORE_OP_DYNAMIC_STATUS: {
                // Exactly 15 bytes: three single bytes and six 2-byte values.
                if((15 == tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onDynamicStatus(source.addrType, source.addrData,tmp[0],tmp[1],tmp[2],Util.byte2short2int(tmp, 3),
                        Util.byte2short2int(tmp, 5),Util.byte2short2int(tmp,7),Util.byte2short2int(tmp, 9),
                        Util.byte2short2int(tmp,11),Util.byte2short2int(tmp,13));
                }
                break;
            }
            case PL_PROFILE_CORE_OP_LIGHT_MODE_CFG_STATUS:{
                if((null != tmp) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onLightModeCfgStatus(source.addrType, source.addrData,tmp);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_LIGHT_MODE_STATUS:{
                if((null != tmp) && (3 <= tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onLightModeRunningStatus(source.addrType, source.addrData,tmp[0],tmp[1],tmp[2]);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_ASTRO_REG_STATUS:{
                List<DeviceBean.AstroClock> work = new ArrayList<>();

                offset += 2;
                byte status = buf[offset++];
                // A status with no data reports null and returns, skipping the forwarding at the
                // end.
                if(length == offset){
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroRegStatus(source.addrType,source.addrData,status, null);
                    }
                    return;
                }
                byte clock_count = buf[offset++];
                for (int i = 0; i < clock_count; i++) {
                    DeviceBean.AstroClock clock = new DeviceBean.AstroClock();
                    // 11-byte clock records; a record with fewer bytes left is skipped, as are the
                    // rest.
                    if ((length - offset) >= 11) {
                        clock.index = buf[offset++];
                        clock.offsetMinute = Util.byte2short(buf, offset);
                        offset += 2;
                        clock.funcId = Util.byte2short(buf, offset);
                        offset += 2;
                        System.arraycopy(buf, offset, clock.funcPara, 0, 6);
                        offset += 6;
                        work.add(clock);
                    }
                }
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroRegStatus(source.addrType,source.addrData,status, work);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_ASTRO_STATUS:{
                offset += 2;
                byte status = buf[offset++];
                // No data after the status reports zeros and returns early, as the astro register
                // case does.
                if((length - offset) == 0) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onAstroStatus(source.addrType, source.addrData, status,
                            (byte)0,(byte)0,0,0,(byte)0);
                    }
                    return;
                }
                byte index = buf[offset++];
                byte funcId = buf[offset++];
                float lon = Util.byte2float(buf, offset);offset +=4;
                float lat = Util.byte2float(buf, offset);offset +=4;
                byte time_zone = buf[offset];
                PlLog.d("MeshFunc","astro status "+index+", "+ funcId
                    +", "+lon+", "+lat+", "+time_zone);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onAstroStatus(source.addrType, source.addrData, status,
                        index, funcId,lon,lat,time_zone);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_CLIENT_CONTROL_TARGET_STATUS: {
                offset += 2;
                byte status = buf[offset++];
                // 0 or 1 byte after the status reports appId 1 with null data; 8 or more report
                // the appId and 7 target bytes; 2 to 7 report nothing.
                if (0 == length - offset || 1 == length - offset) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onClientControlTargetStatus(source.addrType, source.addrData, status, (byte) 1, null);
                    }
                } else if (8 <= length - offset) {
                    byte appId = buf[offset++];
                    byte[] payloadData = new byte[7];
                    System.arraycopy(buf, offset, payloadData, 0, 7);
                    PlLog.d("MeshFunc", "CONTROL_TARGET_STATUS " + appId + ", " + Util.byte2HexStr(payloadData));
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onClientControlTargetStatus(source.addrType, source.addrData, status, appId, payloadData);
                    }
                }
                break;
            }
            case PL_PROFILE_CORE_OP_GATEWAY_IP_CURRENT_INFO_RESP: {
                if((null != tmp) && (14 <= tmp.length)  && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onIpCurrentGet(source.addrType, source.addrData,tmp);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_GATEWAY_IP_SET_INFO_RESP: {
                if((null != tmp) && (12 <= tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onIpSettingGet(source.addrType, source.addrData,tmp);
                }
                break;
            }
            case PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO_RESP: {
                if((null != tmp) && (1 <= tmp.length) && (MeshService.getInstance().mCallback != null)){
                    MeshService.getInstance().mCallback.onIpSetStatus(source.addrType, source.addrData,tmp[0]);
                }
                break;
            }
            default: {
                PlLog.d("MeshFunc", "unknow op 0x" + Integer.toHexString((int) Unsigned_opcode));
                break;
            }
        }
        // Every handled opcode, and unknown ones, end here: the message goes to the status tracker
        // chosen by getlibCaclStatus with the caller's address string, groupId and no-address
        // flag.
        if (!MeshService.getInstance().getlibCaclStatus()) {
            UploadStatus.getInstance().recvNoGroupCmdFromOtherDevice(upload_addr_string, groupId, is_no_addr, opcode, tmp);
        } else{
            HandleStatus.getInstance().recvNoGroupCmdFromOtherDevice(upload_addr_string, groupId, is_no_addr, opcode, tmp);
        }
    }

	/**
	 * Seconds are multiplied by 1000 and formatted as yyyy-MM-dd HH:mm:ss in the default time
	 * zone.
	 */
	public String timeStamp2Date(long timestamp){
		long milliSeconds= timestamp*1000;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(new Date(milliSeconds));
	}

	/**
	 * Parses a one-command-multi-device message: a source TLV, an optional lux TLV, a data TLV
	 * with one opcode and its parameters, then target TLVs. A status opcode is applied once for
	 * the source and again for each listed device.
	 */
	public void oneCmdMultiDevicesHandler(byte[] cmd, boolean broadcast) {
		PacketSource src = new PacketSource();
		PlLog.d("MeshFunc", "oneCmdMultiDevicesHandler " + Util.byte2HexStr(cmd));
		if (cmd.length < 2) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_SRC err len " + cmd.length);
			return;
		}
		// Source TLV [len, 0, unitIndex, addrType, address]; len counts the type byte, so len - 3
		// address bytes follow, and bytes past the 6-byte array are skipped.
		int dataLen = cmd[0]&0xFF;
		byte type = cmd[1];
		int offset = 2;

		// first TLV must be the source
		if (type != CONTROL_MODE_TLV_TYPE_SRC || 3 > dataLen || cmd.length-offset < dataLen-1) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_SRC err type " + type + ", len " + dataLen);
			return;
		}

		src.unitIndex = cmd[offset++];
		src.addrType = cmd[offset++];
		for (int i = 0; i < dataLen-3; i++) {
			if (src.addrData.length > i) {
				src.addrData[i] = cmd[offset];
			}
			offset++;
		}
		PlLog.d("MeshFunc", "src " + src.unitIndex + ", " + src.addrType + ", " + Util.byte2HexStr(src.addrData));

		if (cmd.length-offset < 2) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_DATA err len " + (cmd.length-offset));
			return;
		}
		dataLen = cmd[offset]&0xFF;
		offset++;
		type = cmd[offset];
		offset++;
		// optional lux TLV before the data TLV
		if (CONTROL_MODE_TLV_TYPE_LUX == type) {
			// A lux TLV [3, 6, lo, hi] has its dataLen cut to 2 and is skipped, then the next TLV
			// header is read.
			if (3 > dataLen || cmd.length-offset < dataLen+1) {
				PlLog.d("MeshFunc", "lux err len " + dataLen);
				return;
			}
			PlLog.d("MeshFunc", "lux " + Util.byte2short(cmd, offset));
			dataLen--;
			offset += dataLen;
			dataLen = cmd[offset]&0xFF;
			offset++;
			type = cmd[offset];
			offset++;
		}
		// Data TLV [len, 1, opcode, params]: funcCmd is the len - 1 bytes after the type.
		if (CONTROL_MODE_TLV_TYPE_DATA != type || 2 > dataLen || cmd.length-offset < dataLen-2) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_DATA err len " + dataLen);
			return;
		}
		byte[] funcCmd = Arrays.copyOfRange(cmd, offset, offset+(dataLen-1));
		offset += (dataLen-1);
		PlLog.d("MeshFunc", "cmd " + Util.byte2HexStr(funcCmd));

		// Only the six status opcodes are applied for the source itself.
		if (2 <= funcCmd.length) {
			int controlCmd = Util.byte2short(funcCmd, 0);
			if (PL_PROFILE_CORE_OP_ONOFF_STATUS == controlCmd || PL_PROFILE_CORE_OP_LEVEL_STATUS == controlCmd || PL_PROFILE_CORE_OP_CTL_STATUS == controlCmd || PL_PROFILE_CORE_OP_CTL_KELVIN_STATUS == controlCmd
					|| PL_PROFILE_CORE_OP_HSL_STATUS == controlCmd || PL_PROFILE_CORE_OP_SCENE_STATUS == controlCmd) {
				FuncMsgHandler(src, (short) 0, funcCmd, (short) funcCmd.length, false, (short) 0, "");
			}
		}

		// stays set once a broadcast address has been seen
		boolean first = false;
		while (cmd.length-offset >= 3) {
			// Target TLVs follow until fewer than 3 bytes remain; a TLV longer than the data ends
			// parsing.
			dataLen = cmd[offset]&0xFF;
			offset++;

			if (cmd.length-offset < dataLen) {
				return;
			}
			type = cmd[offset];
			offset++;
			dataLen--;

			if (CONTROL_MODE_TLV_TYPE_DEVICES == type) {
				// 8-byte device records: MAC 6 and a 2-byte unit mask handed to FuncMsgHandler as
				// groupId together with the MAC string. first becomes true on a broadcast MAC and
				// stays true for later records.
				if (dataLen % 8 == 0) {
					for (int j = 0; j < (dataLen/8); j++) {
						if (Util.byte_equal(MeshService.broadcast_mac_addr,  cmd, offset+(j*8), 6)) {
							first = true;
						}
						FuncMsgHandler(src, (short) 0, funcCmd, (short)funcCmd.length, first,
								Util.byte2short(cmd, offset+(j*8)+6), Util.byte2BtAddr(cmd, offset+(j*8),offset+(j*8)+6));
					}
				}
			} else if (CONTROL_MODE_TLV_TYPE_GROUPS == type) {
				List<Integer> groups = new ArrayList<Integer>();
				// 1-byte group ids go to GroupMsgHandler together with the command.
				for (int j = 0; j < dataLen; j++) {
					groups.add(cmd[offset+j]&0xFF);
				}
				PlLog.d("MeshFunc", "one cmd multi groups: " + groups.toString());
				GroupMsgHandler(src, groups, (short) 0, funcCmd, (short) funcCmd.length);
			} else if (CONTROL_MODE_TLV_TYPE_GROUPS_UINT16 == type) {
				List<Integer> groups = new ArrayList<Integer>();
				for (int j = 0; j < (dataLen/2); j++) {
					groups.add(Util.byte2short2int(cmd, offset+(j*2)));
				}
				PlLog.d("MeshFunc", "one cmd multi groups uint16: " + groups.toString());
				GroupMsgHandler(src, groups, (short) 0, funcCmd, (short) funcCmd.length);
			} else if (CONTROL_MODE_TLV_TYPE_GROUPS_ONOFF_STATUS == type) {
				// Pairs of group and on/off value are only logged.
				if (dataLen % 2 == 0) {
					for (int i = 0; i < dataLen/2; i++) {
						PlLog.d("MeshFunc", "[" + (cmd[offset+(i*2)]&0xFF) + "] onoff: " + (cmd[offset+(i*2)+1]&0xFF));
					}
				}
			} else if (CONTROL_MODE_TLV_TYPE_KEY == type) {
				// A 2-byte key TLV reports a key action for the source.
				if (2 == dataLen) {
					if (MeshService.getInstance().mCallback != null) {
						MeshService.getInstance().mCallback.onKeyAction(src.addrType, src.addrData, cmd[offset], cmd[offset+1]);
					}
				}
			}
			offset += dataLen;
		}
	}

	/**
	 * Parses a multi-command message: after the same source TLV, each TLV carries its own target
	 * and command.
	 */
	public void multiCmdMultiDevicesHandler(byte[] cmd, boolean broadcast) {
		PacketSource src = new PacketSource();
		PlLog.d("MeshFunc", "multiCmdMultiDevicesHandler " + Util.byte2HexStr(cmd));
		if (cmd.length < 2) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_SRC err len " + cmd.length);
			return;
		}
		int dataLen = cmd[0]&0xFF;
		byte type = cmd[1];
		int offset = 2;

		// first TLV must be the source
		if (type != CONTROL_MODE_TLV_TYPE_SRC || 3 > dataLen || cmd.length-offset < dataLen-1) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_SRC err type " + type + ", len " + dataLen);
			return;
		}

		src.unitIndex = cmd[offset++];
		src.addrType = cmd[offset++];
		for (int i = 0; i < dataLen-3; i++) {
			if (src.addrData.length > i) {
				src.addrData[i] = cmd[offset];
			}
			offset++;
		}
		PlLog.d("MeshFunc", "src " + src.unitIndex + ", " + src.addrType + ", " + Util.byte2HexStr(src.addrData));
		while (cmd.length-offset >= 3) {
			dataLen = cmd[offset]&0xFF;
			offset++;

			if (cmd.length-offset < dataLen) {
				return;
			}
			type = cmd[offset];
			offset++;
			dataLen--;

			if (CONTROL_MODE_TLV_TYPE_DEVICE_AND_DATA == type) {
				// Device-and-data TLV: MAC 6, unit mask 2, then at least 2 bytes of command. A
				// command in the SENSOR_DATA_FUNC range is reported as sensor data and stops all
				// parsing.
				if (10 <= dataLen) {
					byte[] funcCmd = Arrays.copyOfRange(cmd, offset+8, offset+dataLen);
					if (MeshService.getInstance().mCallback != null) {
						if (Util.byte2short(funcCmd, 0) >= PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_ONOFF
								&& Util.byte2short(funcCmd, 0) <= PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_NONE) {
							MeshService.getInstance().mCallback.onSensorDataReceived(src.addrType, src.addrData, (byte) 1, new byte[]{1});
							return;
						}
					}
					if (2 <= funcCmd.length) {
						int controlCmd = Util.byte2short(funcCmd, 0);
						if (PL_PROFILE_CORE_OP_ONOFF_STATUS == controlCmd || PL_PROFILE_CORE_OP_LEVEL_STATUS == controlCmd
								|| PL_PROFILE_CORE_OP_CTL_STATUS == controlCmd || PL_PROFILE_CORE_OP_CTL_KELVIN_STATUS == controlCmd
								|| PL_PROFILE_CORE_OP_HSL_STATUS == controlCmd || PL_PROFILE_CORE_OP_SCENE_STATUS == controlCmd) {
							// unit index is the lowest set bit
							int unitBit = Util.byte2short(cmd, offset+6);
							// Mask 0x0006 gives unit 1; a zero mask ends parsing.
							byte unit = -1;
							for (byte i = 0; i < 16; i++) {
								if (Util.isBitSet(unitBit, i)) {
									unit = i;
									break;
								}
							}

							if (-1 == unit) {
								return;
							}
							src.unitIndex = unit;
						}
					}
					// The no-address flag is true when the device MAC equals the broadcast MAC.
					FuncMsgHandler(src, (short) 0, funcCmd, (short)funcCmd.length, Util.byte_equal(MeshService.broadcast_mac_addr,  cmd, offset, 6),
							Util.byte2short(cmd, offset+6), Util.byte2BtAddr(cmd, offset,offset+6));
					PlLog.d("MeshFunc", "multi cmd multi devices: " + Util.byte2BtAddr(cmd, offset,offset+6) + ","+ Util.byte2short(cmd, offset+6) + ", " + Util.byte2HexStr(funcCmd));
				}
			} else if (CONTROL_MODE_TLV_TYPE_GROUP_AND_DATA == type && 1 <= dataLen) {
				// Group-and-data TLV: a 1-byte group, then the command.
				List<Integer> groups = new ArrayList<Integer>();
				groups.add(cmd[offset] &0xFF);
				byte[] funcCmd = Arrays.copyOfRange(cmd, offset+1, offset+dataLen);
				if (MeshService.getInstance().mCallback != null && 2 <= funcCmd.length) {
					if (Util.byte2short(funcCmd, 0) >= PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_ONOFF
							&& Util.byte2short(funcCmd, 0) <= PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_NONE) {
						MeshService.getInstance().mCallback.onSensorDataReceived(src.addrType, src.addrData, (byte) 1, new byte[]{1});
						return;
					}
				}
				PlLog.d("MeshFunc", funcCmd.length+", multi cmd multi groups: " + groups.toString() + ", " + Util.byte2HexStr(funcCmd));
				GroupMsgHandler(src, groups, (short) 0, funcCmd, (short) funcCmd.length);
			} else if (CONTROL_MODE_TLV_TYPE_GROUP_UINT16_AND_DATA == type && 3 <= dataLen) {
				// 16-bit variant: a 2-byte group, then the command, so dataLen must be at least 3.
				List<Integer> groups = new ArrayList<Integer>();
				groups.add(Util.byte2short2int(cmd, offset));
				byte[] funcCmd = Arrays.copyOfRange(cmd, offset+2, offset+dataLen);
				if (MeshService.getInstance().mCallback != null && 2 <= funcCmd.length) {
					if (Util.byte2short(funcCmd, 0) >= PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_ONOFF
							&& Util.byte2short(funcCmd, 0) <= PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_NONE) {
						MeshService.getInstance().mCallback.onSensorDataReceived(src.addrType, src.addrData, (byte) 1, new byte[]{1});
						return;
					}
				}
				PlLog.d("MeshFunc", funcCmd.length+", multi cmd multi groups: " + groups.toString() + ", " + Util.byte2HexStr(funcCmd));
				GroupMsgHandler(src, groups, (short) 0, funcCmd, (short) funcCmd.length);
			} else if (CONTROL_MODE_TLV_TYPE_GROUPS_ONOFF_STATUS == type) {
				if (dataLen % 2 == 0) {
					for (int i = 0; i < dataLen/2; i++) {
						PlLog.d("MeshFunc", "[" + (cmd[offset+(i*2)]&0xFF) + "] onoff: " + (cmd[offset+(i*2)+1]&0xFF));
					}
				}
			} else if (CONTROL_MODE_TLV_TYPE_KEY == type) {
				if (2 == dataLen) {
					if (MeshService.getInstance().mCallback != null) {
						MeshService.getInstance().mCallback.onKeyAction(src.addrType, src.addrData, cmd[offset], cmd[offset+1]);
					}
				}
			}
			offset += dataLen;
		}
	}

	/**
	 * Handles a unit message sent by MAC to another device. Expects control mode 0, a 2-byte field
	 * handed on as groupId, a skipped unit byte and a MAC source (type 2, or 4 with 2 extra
	 * bytes); only the five listed opcodes are parsed. Returns false when a check fails so the
	 * caller goes on.
	 */
	public boolean checkSingeMacControl(byte[] payload, short len, short offset, String btaddr){
		PacketSource src = new PacketSource();
		if ((payload[offset]) != 0x00) {
			return false;
		}
		offset++;
		short opcode = Util.byte2short(payload, offset);
		offset +=2;

		offset++;
		src.addrType = payload[offset];
		offset++;
		if (2 == src.addrType || 4 == src.addrType) {
			System.arraycopy(payload, offset, src.addrData, 0,  6);
			offset += 6;
			if (4 == src.addrType) {
				offset +=2;
			}
		} else {
			return false;
		}
		int funcType = Util.byte2short(payload, offset);
		if (!(834 == funcType || 841 == funcType || 866 == funcType || 914 == funcType || 978 == funcType)) {
			return false;
		}

		// offset now points at the opcode, where FuncMsgHandler expects it.
		FuncMsgHandler(src, offset, payload, len, false, opcode, btaddr);
		return true;
	}

	/**
	 * Entry point for incoming profile data; the first 6 bytes are skipped. parMode 1 adds a
	 * destination MAC and a control mode check before the normal dispatch, which reads a control
	 * mode byte and routes to the unit, group, channel, TLV and short handlers.
	 */
	public void funcDataHandler(byte parMode, byte[] payload, short payloadLen, boolean commandToSelf) {
		PacketSource src = new PacketSource();
		short offset = 6;
		short dataLen;
		byte controlMode;
		String btaddr = "";
		if (parMode == 1) {
			btaddr = Util.byte2BtAddr(payload, offset, offset + 6);
			offset += 6;
			controlMode = payload[offset++];
			// Messages for other MACs are parsed only through checkSingeMacControl or, for an
			// unknown device, as sensor data; known devices' messages are ignored. Own-MAC
			// messages clear commandToSelf and broadcast ones keep it.
			if (32 != controlMode) {
				PlLog.d("MeshFunc", "public channel fail " + payload[offset-1]);
				return;
			} else if (btaddr.equals("FF:FF:FF:FF:FF:FF")) {
				//unack for all received, include me
			} else if (btaddr.equals(MeshService.getInstance().btMac)) {
				//ack for me, ignore my own unack message
				commandToSelf = false;
			} else {
				if (checkSingeMacControl(payload, payloadLen, offset, btaddr)) {
					return;
				}
				//handle state of other device
				boolean found = false;
				for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
					DeviceBean bean = MeshService.getInstance().getDeviceBeanFromList(i);
					if (bean != null && bean.getBtAddrStr().equals(btaddr)) {
						found = true;
					}
				}
				if (!found) {
					PlLog.d("MeshFunc", "public not found " + btaddr);

					controlMode = payload[offset++];
					// For an unknown device: control mode 0, 3 skipped bytes (2-byte field and
					// unit), a MAC source, then opcode 1116 parsed as sensor data; 4 bytes
					// beginning 3, 2 report the last 2 bytes, anything else is reported raw.
					if (0x00 == controlMode) {
						// skip opcode and unit index
						offset++;
						offset++;
						offset++;

						src.addrType = payload[offset++];
						if (2 == src.addrType) {
							System.arraycopy(payload, offset, src.addrData, 0,  6);
							offset += 6;
							int funcType = Util.byte2short(payload, offset);
							if (1116 == funcType) {
								offset += 2;
								short len = (short) (payloadLen - offset);
								if (len > 0 && MeshService.getInstance().mCallback != null) {
									byte[] content = new byte[len];
									System.arraycopy(payload, offset, content,  0, len);
									if (4 == content.length && 3 == content[0] && 2 == content[1]) {
										MeshService.getInstance().mCallback.onSensorDataReceived((byte) 2,
												src.addrData, (byte) 2,  Util.subBytes(content, 2, 2));
									} else {
										MeshService.getInstance().mCallback.onSensorRawDataReceived((byte) 2, src.addrData, content);
									}
								}
							}
						}
					}
					return;
				} else {
					PlLog.d("MeshFunc", "public ignore " + btaddr);
					return;
				}
			}
		}
		controlMode = payload[offset++];
		// Mode 0: a 2-byte field passed on as groupId, the unit, the address type and the address;
		// types 3 and 4 carry a 2-byte uid after the address that is only logged.
		if (controlMode == 0) {
			short funcType = Util.byte2short(payload, offset);
			offset += 2;
			src.unitIndex = payload[offset++];

			src.addrType = payload[offset++];
			if (1 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += 4;
				FuncMsgHandler(src, offset, payload, payloadLen, commandToSelf, funcType, btaddr);
			} else if (2 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += 6;
				FuncMsgHandler(src, offset, payload, payloadLen, commandToSelf, funcType, btaddr);
			} else if (3 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += 4;
				PlLog.d("MeshFunc", "src with uid " + (Util.byte2short(payload, offset)&0xFFFF));
				offset += 2;
				FuncMsgHandler(src, offset, payload, payloadLen, commandToSelf, funcType, btaddr);
			} else if (4 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += 6;
				PlLog.d("MeshFunc", "src with uid " + (Util.byte2short(payload, offset)&0xFFFF));
				offset += 2;
				FuncMsgHandler(src, offset, payload, payloadLen, commandToSelf, funcType, btaddr);
			} else {
				PlLog.d("MeshFunc", "packetSrc addrType err: " + src.addrType);
			}
		} else if (controlMode == 1) {
			// Mode 1: count and 1-byte group ids, then unit, address type and address; a bad
			// address type is logged but the message still goes to GroupMsgHandler.
			dataLen = (short) (payload[offset++]&0xFF);
			if (payload.length - offset < dataLen + 2) {
				PlLog.e("MeshFunc", "group packet len err: " + dataLen);
				return;
			}

			List<Integer> groups = new ArrayList<Integer>();
			for (int i = 0; i < dataLen; i++) {
				groups.add(payload[offset] &0xFF);
				offset++;
			}

			src.unitIndex = payload[offset++];
			src.addrType = payload[offset++];
			if (1 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += 4;
			} else if (2 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += 6;
			} else if (3 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += (4 + 2);
			} else if (4 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += (6 + 2);
			} else {
				PlLog.e("MeshFunc", "group packetSrc addrType err: " + src.addrType);
			}

			GroupMsgHandler(src, groups, offset, payload, payloadLen);
		} else if (controlMode == 11) {
			// Mode 11: the same as mode 1 with 2-byte group ids.
			dataLen = (short) (payload[offset++]&0xFF);
			if (payload.length - offset < dataLen * 2 + 2) {
				PlLog.e("MeshFunc", "group packet len err: " + dataLen);
				return;
			}

			List<Integer> groups = new ArrayList<Integer>();
			for (int i = 0; i < dataLen; i++) {
				groups.add(Util.byte2short2int(payload, offset));
				offset += 2;
			}

			src.unitIndex = payload[offset++];
			src.addrType = payload[offset++];
			if (1 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += 4;
			} else if (2 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += 6;
			} else if (3 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += (4 + 2);
			} else if (4 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += (6 + 2);
			} else {
				PlLog.e("MeshFunc", "group packetSrc addrType err: " + src.addrType);
			}

			GroupMsgHandler(src, groups, offset, payload, payloadLen);
		}else if (controlMode == 2) {
			// Mode 2: a channel list of which only the last byte is kept, then unit and address
			// type; only MAC sources are reported, through onChannelMsgReceived with the rest of
			// the payload.
			dataLen = payload[offset++];
			if (payload.length - offset < dataLen + 2) {
				PlLog.d("MeshFunc", "channel packet len err: " + dataLen);
				return;
			}
			byte channel = 0x00;
			for (int i = 0; i < dataLen; i++) {
				channel = payload[offset];
				offset++;
			}
			src.unitIndex = payload[offset++];
			src.addrType = payload[offset++];
			if (2 == src.addrType) {
				if (payload.length - offset < 6) {
					PlLog.d("MeshFunc", "channel packet len err: " + payload.length);
					return;
				}
				PlLog.d("MeshFunc", channel +" channel addr " + Util.byte2BtAddr(payload, offset, offset + 6));
				offset += 6;
				if (MeshService.getInstance().mCallback != null) {
					if (offset > payloadLen || payloadLen > payload.length) {
						PlLog.d("MeshFunc", "channel packet len err: " + payloadLen);
						return;
					}
					byte[] data = new byte[payloadLen-offset];
					System.arraycopy(payload, offset, data, 0, data.length);
					MeshService.getInstance().mCallback.onChannelMsgReceived(
							Util.byte2BtAddr(payload, offset-6, offset), channel, data);
				}
			}
		} else if (controlMode == 3) {
			oneCmdMultiDevicesHandler(Arrays.copyOfRange(payload, offset, payload.length), commandToSelf);
		} else if (controlMode == 4) {
			multiCmdMultiDevicesHandler(Arrays.copyOfRange(payload, offset, payload.length), commandToSelf);
		} else if (controlMode == 8) {
			// Mode 8: MAC 6, a 4-byte sub-mesh address, one byte and a 2-byte value; only the
			// value 7 marks the matching device online and reruns the completion check in
			// pingStatusAfterHandler.
			dataLen = (short) (payloadLen - offset);
			if (dataLen < 13) {
				PlLog.d("MeshFunc", "CONTROL_MODE_SHORT len err " + dataLen);
				return;
			}
			String macaddr = Util.byte2BtAddr(payload, offset, offset + 6);
			offset += 6;
			byte[] subMeshAddr = new byte[4];
			System.arraycopy(payload, offset, subMeshAddr, 0, 4);
			offset += 4;
			byte LS = payload[offset++];
			int RSSI = Util.byte2short(payload, offset);
			offset += 2;
			PlLog.d("MeshFunc", MeshService.getInstance().API_get_list().size() + ", CONTROL_MODE_SHORT " + macaddr + ", " + Util.byte2HexStr(subMeshAddr) + ", " + LS + ", "+RSSI);

			if (7 == RSSI) {
				for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
					try {
						if (((DeviceBean) MeshService.getInstance().API_get_list().get(i)).getBtAddrStr().equals(macaddr)) {
							((DeviceBean) MeshService.getInstance().API_get_list().get(i)).online = true;
						}
					} catch (IndexOutOfBoundsException ex) {
						PlLog.d("MeshFunc", "set online IndexOutOfBoundsException " + i + ", " + MeshService.getInstance().API_get_list().size());
					}
				}
				pingStatusAfterHandler(null);
				if (MeshService.getInstance().mCallback != null) {
					MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
				}
			}
		}  else {
			PlLog.d("MeshFunc", "ignore controlMode " + controlMode);
		}
	}

	/**
	 * Removes group addr from each device unit whose bit is set in idxBits, so idxBits 1 touches
	 * unit 0 only; then reports a group status with no source and no device.
	 */
	public void groupDelUnackLocalHandler(int idxBits, int addr) {
		List<DeviceBean> devices = MeshService.getInstance().API_get_list();
		for (int i = 0; i < devices.size(); i++) {
			for (int j = 0; j < devices.get(i).unitInfoList.size(); j++) {
				int index = devices.get(i).unitInfoList.get(j).groupList.indexOf(addr);
				if (Util.isBitSet(idxBits, j) && -1 != index) {
					devices.get(i).unitInfoList.get(j).groupList.remove(index);
				}
			}
		}

		if (MeshService.getInstance().mCallback != null) {
			MeshService.getInstance().mCallback.onGroupStatus((byte) 1, null, (byte)0, addr, null);
		}
	}


    /**
     * Gateway IP requests go straight to the given address with network address 1; the replies are
     * handled by the gateway cases in FuncMsgHandler.
     */
    public void getIpInfo(byte[] packet) {
        SendPacket(packet, 1, PL_PROFILE_CORE_OP_GATEWAY_GET_IP_CURRENT_INFO, null, 0, false, 0);
    }

    public void getIpSetting(byte[] packet) {
        SendPacket(packet, 1, PL_PROFILE_CORE_OP_GATEWAY_GET_IP_SET_INFO, null, 0, false, 0);
    }

    public void setIpDHCP(byte[] packet, byte is_dhcp) {
        byte[] tmp = new byte[1];
        tmp[0] = is_dhcp;
        SendPacket(packet, 1, PL_PROFILE_CORE_OP_GATEWAY_SET_DHCP, tmp, tmp.length, false, 0);
    }

    public void setIpStatic(byte[] packet, byte[] ip_setting, byte dhcp_flag) {
        // Exactly 12 bytes of IP settings are required, followed by the DHCP flag; anything else
        // sends nothing.
        if (ip_setting==null||ip_setting.length != 12) return;
        byte[] tmp = new byte[13];
        System.arraycopy(ip_setting, 0, tmp, 0, 12);
        tmp[12] = dhcp_flag;
        SendPacket(packet, 1, PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO, tmp, tmp.length, false, 0);
    }

    public void dbgGet(byte[] packet) {
        SendPacket(packet, 1, PL_PROFILE_CORE_OP_CONFIG_DBG_GET, null, 0, false, 0);
    }

    public void dbgClear(byte[] packet) {
        SendPacket(packet, 1, PL_PROFILE_CORE_OP_CONFIG_DBG_CLEAR, null, 0, false, 0);
    }

    /**
     * Builds the unit packet itself instead of using SendPacket: the unit list {0} gives mask 1,
     * used as the destination, and the packet goes out on channel 0x20 to a virtual address or,
     * with is_mac, to a MAC.
     */
    public void testCounterGet(byte[] packet, boolean is_mac) {
        byte[] t_buffer = new byte[MAX_PACKET_LEN];
        ArrayList<Integer> unit_list = new ArrayList<>();
        unit_list.add(0);

        short t_len = GenUnitControlPacket(t_buffer, MeshFunc.unitListToMask(unit_list), (byte) 0, (byte) 1, MeshService.own_vAddr,
                PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_GET, null, (short) 0);

        if (t_len > 0) {
            if (!is_mac) {
                MeshService.getInstance().API_send_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            } else {
                MeshService.getInstance().API_send_btmac_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            }
        }
    }


    /**
     * Same as testCounterGet with params as the value; params must not be null.
     */
    public void testCounterAdd(byte[] packet, byte[] params, boolean is_mac) {
        byte[] t_buffer = new byte[MAX_PACKET_LEN];
        ArrayList<Integer> unit_list = new ArrayList<>();
        unit_list.add(0);

        short t_len = GenUnitControlPacket(t_buffer, MeshFunc.unitListToMask(unit_list), (byte) 0, (byte) 1, MeshService.own_vAddr,
                PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_UNACK, params, (short) params.length);

        if (t_len > 0) {
            if (!is_mac) {
                MeshService.getInstance().API_send_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            } else {
                MeshService.getInstance().API_send_btmac_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            }
        }
    }

    public void testCounterClear(byte[] packet, boolean is_mac) {
        byte[] t_buffer = new byte[MAX_PACKET_LEN];
        ArrayList<Integer> unit_list = new ArrayList<>();
        unit_list.add(0);

        short t_len = GenUnitControlPacket(t_buffer, MeshFunc.unitListToMask(unit_list), (byte) 0, (byte) 1, MeshService.own_vAddr,
                PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_CLEAR, null, (short) 0);

        if (t_len > 0) {
            if (!is_mac) {
                MeshService.getInstance().API_send_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            } else {
                MeshService.getInstance().API_send_btmac_profile_data(packet, t_buffer, t_len, (byte) 0x20);
            }
        }
    }

    /**
     * Parses a group message. opcode is the offset of the 2-byte opcode in parameters, not the
     * opcode itself; the parameters run from offset + 2 to the smaller of param_len and the array
     * length.
     */
    public void GroupMsgHandler(PacketSource src, List<Integer> destunits, short opcode, byte[] parameters, short param_len){
        if (parameters == null || opcode < 0 || opcode + 2 > parameters.length) {
            PlLog.d("MeshFunc", "group msg too short");
            return;
        }
        short cmdOpCode = Util.byte2short(parameters, opcode);

        short t_opcode= (short)(opcode+2);
        // With opcode 5, param_len 10 and a 12-byte array, t_param_len is 10 - 7 = 3.
        int t_param_len = Math.min(param_len, parameters.length) - t_opcode;
        // avoid NegativeArraySizeException when there are no parameters
        byte[] t_parameters = null;
        if(t_param_len>0 ) {
            t_parameters = new byte[t_param_len];
            System.arraycopy(parameters, t_opcode, t_parameters, 0, t_param_len);
        }
        // Vendor opcodes pass every byte after the opcode, up to the array end, to
        // onVendorDataReceived with the group list, and skip the trackers.
        if ((cmdOpCode&0xFFFF) >= 0x8000) {
            // vendor id specific packet from mesh
            if(MeshService.getInstance().mCallback!=null) {
                byte[] t_vendor_data = new byte[parameters.length-t_opcode];
                System.arraycopy(parameters, t_opcode, t_vendor_data, 0, parameters.length-t_opcode);
                MeshService.getInstance().mCallback.onVendorDataReceived(src.addrType, src.addrData, src.unitIndex, cmdOpCode, t_vendor_data, destunits);
            }
            return;
        }
        // Non-vendor messages always reach the status tracker before the specific handling below.
        if(!MeshService.getInstance().getlibCaclStatus()){
            UploadStatus.getInstance().recvGroupCmdFromOtherDevice(destunits, cmdOpCode, t_parameters);
        }else{
            HandleStatus.getInstance().recvGroupCmdFromOtherDevice(destunits, cmdOpCode, t_parameters);
        }
        switch(cmdOpCode){

            // 4 bytes starting 0x03, 0x02 report the last 2 as sensor data; anything else is
            // reported raw.
            case 1116:
                if (null == MeshService.getInstance().mCallback) {
                    break;
                }
                if (null != t_parameters && 4 == t_parameters.length && 0x03 == t_parameters[0] && 0x02 == t_parameters[1]){
                    MeshService.getInstance().mCallback.onSensorDataReceived(src.addrType, src.addrData, (byte)0x02, Util.subBytes(t_parameters, 2, 2));
                } else {
                    MeshService.getInstance().mCallback.onSensorRawDataReceived(src.addrType, src.addrData, t_parameters);
                }
               break;

            // The first parameter byte is reported for the group list through onDynamicGroupSet.
            case 1283:
                if(null!=t_parameters &&  1<=t_parameters.length) {
                    if(null!=MeshService.getInstance().mCallback)
                        MeshService.getInstance().mCallback.onDynamicGroupSet(destunits, t_parameters[0]);
                }
                break;

            default:
                PlLog.d("MeshFunc", "group msg unHandled");
                break;
        }
    }

    /**
     * Reverse of unitListToMask: mask 0x0005 gives [0, 2].
     */
    public List<Integer> getUnitControlList(short target_mask){
        List<Integer> list = new ArrayList<>();
        for (int i=0;i<16;i++) {
            if ((1<<i&target_mask)!=0){
                list.add(i);
            }
        }
        return list;
    }

    public static class DbgBase
    {
        static public class MacVaddr{
            public String mac;
            public String vaddr;
        }

        public List<MacVaddr> list = new ArrayList<>();
        public int time;
    }

    /**
     * One condition half; conditionSet writes type before plIf and copies 2 para bytes.
     */
    public static class IfParameter {
        public int    plIf;
        public int    type;
        public byte[]  para = new byte[2] ;
    }

    /**
     * A pair of condition halves and their andOr byte; the constructor creates both halves so
     * conditionSet can read their fields.
     */
    public static class IfPairParameter {
        public IfParameter if0;
        public IfParameter if1;

        public byte andOr;

        public IfPairParameter(){
            if0 = new IfParameter();
            if1 = new IfParameter();
            andOr = 0;
        }
    }

}
