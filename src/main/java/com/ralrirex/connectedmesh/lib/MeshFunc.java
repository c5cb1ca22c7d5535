package com.ralrirex.connectedmesh.lib;

/**
 * Static class of constants and 'convenience' functions used by the Connected Mesh Lib.
 */
public class MeshFunc {
    /**
     * The address type goes with a length: VIRTUAL with PL_PROFILE_ADDRESS_VIRTUAL_LEN (4 bytes),
     * PUBLIC with PL_PROFILE_ADDRESS_PUBLIC_LEN (6 bytes).
     */
    public static final byte DST_ADDRESS_TYPE_VIRTUAL = 0x00;
    public static final byte DST_ADDRESS_TYPE_PUBLIC = 0x01;

    /**
     * The clock type is one of these two values, 0 for ASTRO and 1 for MANUAL.
     */
    public static final byte PL_CLOCK_TYPE_ASTRO = 0;
    public static final byte PL_CLOCK_TYPE_MANUAL = 1;

    /**
     * The (byte) cast makes this -1, not 255. A byte read from a packet equals it as a byte, but
     * (b & 0xff) gives 255 and no longer matches.
     */
    public static final byte CONTROL_MODE_NONE = (byte)0xff;
    /**
     * CONFIG_UNIT is defined as this constant, so changing this value also changes the unit that
     * configuration operations use.
     */
    public static final byte CONTROL_MODE_UNIT = 0x00;
    public static final byte CONTROL_MODE_GROUP = 0x01;
    public static final byte CONTROL_MODE_CHANNEL = 0x02;
    public static final byte CONTROL_MODE_SEGMENT_PACKETS = 0x05;
    public static final byte CONTROL_MODE_ONE_UNIT = 0x06;
    public static final byte CONTROL_MODE_CHANNEL_WITH_UNIT = 0x07;

    public static final byte CONTROL_MODE_SHORT = 0x08;
    public static final byte CONTROL_MODE_UNITS = 0x09;
    public static final byte CONTROL_MODE_GROUP_WITH_UNITMASK = 0x0a;
    public static final byte CONTROL_MODE_GROUP_UINT16 = 0x0b;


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
     * A buffer sized for a virtual address is 2 bytes short for a public one.
     */
    public static final int PL_PROFILE_ADDRESS_VIRTUAL_LEN = 4;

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
     * Every opcode value in this class is distinct, and a new one must stay distinct, since two
     * operations with the same value cannot be told apart when matched by value. CLIENT_IN_MESH,
     * at 80, sits between the unit-name range ending at 74 and the channel-config range starting
     * at 81.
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
     * Opcodes within a family are not always contiguous: STORAGE_SET_ACKALL is 109 although
     * STORAGE_STATUS is 103. One opcode can never be derived from another by adding a fixed
     * offset.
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
    /**
     * MESH_BEACON_SET is 118, while its STATUS is 117 and SET_UNACK is 119, so declaration order
     * does not follow value order here.
     */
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
    /**
     * From 128 up, the opcodes no longer fit a signed byte (128 cast to byte becomes -128). The
     * scene, astro, client-control, condition, test-counter and debug opcodes also exceed 255; for
     * example 1264 is 0x04F0, and a byte cast would keep only 0xF0. Every opcode is declared as a
     * short, so these keep their full value.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_GET = 128;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_STATUS = 129;
    public static final short PL_PROFILE_CORE_OP_CONFIG_STATUS_CHANGE_HISTORY_RESET = 130;

    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_GET = 131;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET = 132;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET_UNACK = 133;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_SET_ACKALL = 134;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_STATUS = 135;
    public static final short PL_PROFILE_CORE_OP_CONFIG_GROUP_UINT16_GET_BY_GROUPID = 136;
    /**
     * STATUS_BY_GROUPID is 140, which falls between the ADD values 137-139 and the DELETE values
     * 141-143.
     */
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
     * The core group opcodes take 16-28. Like most families here, they come as GET, SET,
     * SET_UNACK, SET_ACKALL and STATUS values, followed by by-group-id, add and delete variants.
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

    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_GET = 786;
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_CONTROL_UNACK = 788;
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_STATUS = 790;
    public static final short PL_PROFILE_CORE_OP_ADVANCED_SCENE_CHANGED = 810;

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
     * These two TLV modes take 3 and 4, values that no CONTROL_MODE_* constant above uses. Keep it
     * that way if both are read from the same mode byte.
     */
    public static final byte CONTROL_MODE_TLV_ONE_CMD_MULTI_DEVICES  = 3;

    public static final byte CONTROL_MODE_TLV_MULTI_CMDS_MULTI_DEVICES  = 4;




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


    /**
     * PROFILE_VER is 13 and STORAGE is 12. These are fixed codes, not ordinals, so their order in
     * the source carries no meaning.
     */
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
     * These three are cast from 0xff, 0xfe and 0xfd, so as Java bytes they hold -1, -2 and -3.
     * Compare a received type byte against these constants directly, or mask it with 0xff before
     * comparing it with an int literal such as 255.
     */
    public static final byte PING_STATUS_TYPE_VENDOR = (byte)0xff;
    public static final byte PING_STATUS_TYPE_VENDOR_TUYA = (byte)0xfe;

    public static final byte PING_STATUS_TYPE_DBG = (byte)0xfd;


    //Core - Status
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_CLEAR = 761;
    /**
     * The debug opcodes 758-760 sit directly below this test-counter range of 761-766, so together
     * the two families fill 758-766 with no gap.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_GET = 762;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD = 763;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_UNACK = 764;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_ADD_ACKALL = 765;
    public static final short PL_PROFILE_CORE_OP_CONFIG_TEST_COUNTER_STATUS = 766;

    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_CLEAR = 758;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_GET = 759;
    public static final short PL_PROFILE_CORE_OP_CONFIG_DBG_STATUS = 760;



    /**
     * The motion time limits take 0 to 3, with ALL at 0.
     */
    public static final byte MOTION_ACTIVE_LIMIT_TIME_ALL   = 0;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_STATIC= 1;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_DAY   = 2;
    public static final byte MOTION_ACTIVE_LIMIT_TIME_NIGHT = 3;
    /**
     * The IF, TYPE and comparison codes are plain ints, not bytes. Only the IF code defines 0
     * (NONE); the type and comparison codes start at 1, so a 0 there matches no constant here.
     */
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
     * Control types and control targets both start at 0x01, so 0x00 matches none of them.
     */
    public static final byte CLIENT_CONTROL_TYPE_ON = 0x01;
    public static final byte CLIENT_CONTROL_TYPE_OFF = 0x02;
    public static final byte CLIENT_CONTROL_TYPE_ONOFF_TOGGLE = 0x03;
    public static final byte CLIENT_CONTROL_TYPE_SCENE = 0x04;
    public static final byte CLIENT_CONTROL_TARGET_SINGLE = 0x01;
    public static final byte CLIENT_CONTROL_TARGET_MULTI = 0x02;
    public static final byte CLIENT_CONTROL_TARGET_SELF = 0x03;

}
