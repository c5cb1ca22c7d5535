package com.ralrirex.connectedmesh.lib;

// Short constants that name the profile core opcodes for lighting, scene,
// schedule, sensor and gateway operations.
public class MeshFunc
{
    /**
     * Every value here is a compile-time constant, so other classes get the number copied in when
     * they compile and must be rebuilt after a value changes. All values stay within
     * 0x0000..0x7FFF; a literal of 0x8000 or more does not fit a short without a cast and would
     * read back negative. No two constants share a value, which matters because a switch listing
     * two equal case labels does not compile.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_GET = 0x004B; // Lightness Range Get
    /**
     * Where a request has them, the unacknowledged and ACKALL forms sit at base + 1 and base + 2,
     * for example 0x004C, 0x004D and 0x004E here, with GET before and STATUS after when those
     * exist.
     */
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET = 0x004C; // Lightness Range Set
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_UNACK = 0x004D; // Lightness Range Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_SET_ACKALL = 0x004E; // Lightness Range Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_LIGHTNESS_RANGE_STATUS = 0x004F; // Lightness Range Status

    /**
     * Only the ACKALL set form and its return value are defined here, at 0x0091 and 0x0092;
     * together with lightness range these are the only opcodes whose high byte is 0x00.
     */
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_SET_ACKALL = 0x0091; // config vendor business data set ack all
    public static final short PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_RET = 0x0092; // config vendor business data return

    public static final short PL_PROFILE_CORE_OP_CTL_GET = 0x0390; // LightCTL Get
    public static final short PL_PROFILE_CORE_OP_CTL_SET = 0x0391; // LightCTL Set
    public static final short PL_PROFILE_CORE_OP_CTL_SET_UNACK = 0x0392; // LightCTL Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_SET_ACKALL = 0x0393; // LightCTL Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_STATUS = 0x0394; // LightCTL Status

    /**
     * Temperature forms start at 0x039B, leaving no constant at 0x0395..0x039A after STATUS; delta
     * follows at 0x039E..0x03A0 and toggle at 0x03A7 after another gap of 0x03A1..0x03A6.
     */
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET = 0x039B; // LightCTL Temperature Set
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_UNACK = 0x039C; // LightCTL Temperature Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_SET_ACKALL = 0x039D; // LightCTL Temperature Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET = 0x039E; // LightCTL Temperature Delta Set
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_UNACK = 0x039F; // LightCTL Temperature Delta  Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_DELTA_SET_ACKALL = 0x03A0; // LightCTL Temperature Delta  Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET = 0x03A7; // LightCTL Temperature Toggle Set
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_UNACK = 0x03A8; // LightCTL Temperature Toggle Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_CTL_TEMPERATURE_TOGGLE_SET_ACKALL = 0x03A9; // LightCTL Temperature Toggle Set Acknowledged
    /**
     * The Kelvin forms run without a gap from 0x03B0 to 0x03BC, with STATUS placed at 0x03B3 right
     * after the first set triple rather than at the end.
     */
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
    /**
     * Hue delta starts at 0x03DE, ten values after STATUS at 0x03D4; saturation delta at 0x03E4
     * skips 0x03E1..0x03E3, and the toggle forms then run unbroken to 0x03EC.
     */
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
     * Config and mode each take five values, 0x0600..0x0604 and 0x0605..0x0609, so MODE_GET
     * follows CFG_STATUS with no gap.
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
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET = 0x0341; // Generic OnOff Set
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_UNACK = 0x0342; // Generic OnOff Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_SET_ACKALL = 0x0343; // Generic OnOff Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_ONOFF_STATUS = 0x0344; // Generic OnOff Status
    /**
     * Toggle, the auto forms, transition time, level range and power-up state follow one after
     * another with no gaps, so the OnOff block fills 0x0340..0x035F exactly, 32 values, and
     * LEVEL_GET starts the next block at 0x0360.
     */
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

    /**
     * These lie at 0x0680..0x0684, away from the OnOff block 0x0340..0x035F they are declared
     * inside, and just above the scene uint16 range end of 0x0670.
     */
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
    /**
     * The for-on-only set forms jump from the level block, which ends at 0x036D, to
     * 0x038C..0x038E, so only 0x038F separates them from CTL_GET at 0x0390.
     */
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET = 0x038C; //Generic Level Set For On Only
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_UNACK = 0x038D; //Generic Level Set For On Only Unacknowledged
    public static final short PL_PROFILE_CORE_OP_LEVEL_ONLY_SET_ACKALL = 0x038E;  //Generic Level Set For On Only Acknowledged

    // Scene Model
    public static final short PL_PROFILE_CORE_OP_SCENE_REGISTER_GET = 0x0300; // Scene Register Get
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
    /**
     * SCENE_STATUS at 0x030E is not next to SCENE_GET at 0x030A but follows the three recall
     * forms.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STATUS = 0x030E; //Scene Status
    /**
     * The auto recall forms take 0x030F..0x0311; no constant here takes 0x0312..0x0316 before
     * TOGGLE at 0x0317.
     */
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
    /**
     * The store-with-parameter opcodes 0x031E..0x0321 are declared after OFF_AUTO but fill the gap
     * between TOGGLE_AUTO_ACKALL (0x031C) and OFF (0x0322); no constant here takes 0x031D.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER = 0x031E; //Scene Store With Parameter
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_UNACK = 0x031F; //Scene Store With Parameter Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_ACKALL = 0x0320; //Scene Store With Parameter Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCENE_STORE_WITH_PARAMETER_STATUS = 0x0321; //Scene Store With Parameter Status
    public static final short PL_PROFILE_CORE_OP_GET_ADVANCED_SCENE_CHANGED = 0x0329; //Get Advanced Scene Changed

    /**
     * EXIT (0x0328) is one below GET_ADVANCED_SCENE_CHANGED (0x0329), which is declared above it;
     * no constant here takes 0x032A, and GET_RESULT continues at 0x032B.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_EXIT = 0x0328;
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_RESULT = 0x032B;
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_ALL = 0x032C;
    public static final short PL_PROFILE_CORE_OP_SCENE_GET_ALL_TLV = 0x032D;

    // Bounds of the uint16 scene opcode range
    public static final short PL_PROFILE_CORE_OP_SCENE_UINT16_START = 0x0640;
    /**
     * The two bounds are 0x30 (48) apart, 0x0640 to 0x0670. No other constant in this class lies
     * between them: LIGHT_MODE ends at 0x0609 below and ONOFF_TEMPERATURE_RANGE starts at 0x0680
     * above, so a new opcode placed inside this span would overlap the range.
     */
    public static final short PL_PROFILE_CORE_OP_SCENE_UINT16_END = 0x0670;

    public static final short PL_PROFILE_CORE_OP_SCHEDULE_GET = 0x04C0; // scheduler Get
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET = 0x04C1; // scheduler Set
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_UNACK = 0x04C2; // scheduler Set Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_SET_ACKALL = 0x04C3; // scheduler Set Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL = 0x04C4; //schedule Del
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_UNACK = 0x04C5; //schedule Del Unacknowledged
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_DEL_ACKALL = 0x04C6; //schedule Del Acknowledged
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_STATUS = 0x04C7; // schedule Status
    /**
     * LIST and LIST2 end the scheduler run at 0x04C9; DEL has its own UNACK and ACKALL forms at
     * 0x04C5 and 0x04C6, and the single STATUS comes after them.
     */
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST = 0x04C8; // schedule List
    public static final short PL_PROFILE_CORE_OP_SCHEDULE_LIST2 = 0x04C9; // schedule List2

    //sensor
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_GET = 0x045B; // Sensor Data Get
    /**
     * Sensor opcodes from 0x045B to 0x0471 form one unbroken run: data, motion step, lux, active
     * limit, then the six DATA_FUNC values.
     */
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

    /**
     * Only a set form exists for cadence here, with no GET, UNACK, ACKALL or STATUS beside it, and
     * it stands apart at 0x0480 after the run that ends at 0x0471.
     */
    public static final short PL_PROFILE_CORE_OP_SENSOR_SETTING_CADENCE_SET = 0x0480; //sensor setting cadence Set

    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_ONOFF = 0x046C;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_LEVEL = 0x046D;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_CTL = 0x046E;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_HSL = 0x046F;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_SCENE = 0x0470;
    public static final short PL_PROFILE_CORE_OP_SENSOR_DATA_FUNC_NONE = 0x0471;

    /**
     * This group crosses from 0x04FF to 0x0500, so STATUS has a different high byte from the other
     * four; DYNAMIC continues directly at 0x0501.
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

    /**
     * Battery get and status form a pair at 0x0580 and 0x0581; KEY_ACTION and
     * DEVICE_CONFIG_CHANGED have no matching get or status.
     */
    public static final short PL_PROFILE_CORE_OP_GENERIC_BATTERY_GET = 0x0580;
    public static final short PL_PROFILE_CORE_OP_GENERIC_BATTERY_STATUS = 0x0581;
    public static final short PL_PROFILE_CORE_OP_GENERIC_KEY_ACTION = 0x0582;
    public static final short PL_PROFILE_CORE_OP_GENERIC_DEVICE_CONFIG_CHANGED = 0x0583;

    //gateway ip msg define
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_SET_INFO     = 0x05C0; //get ip config
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_SET_INFO_RESP     = 0x05C1; //get ip config response
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO          = 0x05C2; //set ip config
    /**
     * Declaration order does not follow value order in this group: SET_IP_INFO_RESP is 0x05C4
     * while SET_DHCP, declared below it, is 0x05C3, so SET_DHCP sits between the set request and
     * its response in numeric order.
     */
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_IP_INFO_RESP     = 0x05C4; //set ip config return
    public static final short PL_PROFILE_CORE_OP_GATEWAY_SET_DHCP             = 0x05C3;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_GET_IP_CURRENT_INFO  = 0x05C5;
    public static final short PL_PROFILE_CORE_OP_GATEWAY_IP_CURRENT_INFO_RESP = 0x05C6;

}
