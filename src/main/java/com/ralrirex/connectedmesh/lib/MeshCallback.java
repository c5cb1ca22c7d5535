/*
 * Collects the hooks through which the mesh library hands events to the app. Being a class rather
 * than an interface, a subclass of it can't extend any other class. Only two hooks hold code: the
 * two-argument onDataGenerated forwards to the one-argument one, and onAutoOnCheckDynamic answers
 * false. MeshJoinMethod reads the registered instance through MeshService.getInstance().mCallback
 * and skips its calls while that is null.
 */
package com.ralrirex.connectedmesh.lib;

import android.bluetooth.BluetoothDevice;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

/**
 * Callbacks of the mesh library, registered with MeshService.API_register_mesh_callback. Every
 * method has an empty default body, so an app overrides only what it needs.
 */
public class MeshCallback {
    public void onHomeidFound(String homeId, String name, String centralAddr) {
    }

    public void onDiscoverableDeviceFound(BluetoothDevice device, int rssi, int meshId, int companyId, int productId, byte[] advData, byte[] scanRsp) {
    }

    public void onHomeidDeviceFound(String btAddr, int rssi) {
    }

    public void onDataReceived(byte src_type, byte[] data, boolean remote) {
    }

    public void onAdvertiseCallback(int errorCode) {
    }

    public void onMeshStatusChanged(int status, String homeid) {
    }

    public void onDeviceAddStatus(String addr, int status) {
    }

    public void onGroupStatus(byte src_type, byte[] addr, byte unit, int opcode, DeviceBean listHead) {
    }

    /**
     * Java bytes are signed, so a value carried as 0xC8 arrives as -56; an override using unit or
     * onoff as a number or index gets 200 from unit & 0xFF.
     */
    public void onOnoffStatus(byte src_type, byte[] addr, byte unit, byte onoff, List<Integer> groupList) {
    }

    /**
     * Shorts are signed too: 0xFFFF arrives as -1, and target & 0xFFFF gives 65535 where the value
     * is meant as unsigned.
     */
    public void onLevelStatus(byte src_type, byte[] addr, byte unit, short target) {
    }

    public void onCTLStatus(byte src_type, byte[] addr, byte unit, short lightness, short temperature, short deltaUV) {
    }

    /**
     * Same parameters as onCTLStatus but a separate hook: overriding one leaves the other with its
     * empty default.
     */
    public void onCTLKelvinStatus(byte src_type, byte[] addr, byte unit, short lightness, short temperature, short deltaUV) {
    }

    public void onHSLStatus(byte src_type, byte[] addr, byte unit, short lightness, short hue, short saturation) {
    }

    public void onSceneRegStoreStatus(byte src_type, byte[] addr, byte unit, byte opcode, int scene_id) {
    }

    public void onSceneRegDeleteStatus(byte src_type, byte[] addr, byte unit, byte opcode, int scene_id) {
    }

    public void onSceneRegStatus(byte src_type, byte[] addr, byte unit, byte opcode, List<Integer> list) {
    }

    public void onSceneRecallStatus(byte src_type, byte[] addr, byte unit, byte opcode, int scene_id) {
    }

    public void onDeviceExited(byte src_type, byte[] addr, byte unit) {
    }

    public void onDeviceDeleted(byte src_type, byte[] addr, byte unit) {
    }

    public void onDeviceRebooted(byte src_type, byte[] addr, byte unit) {
    }

    public void onDeviceNameChanged(byte src_type, byte[] addr, byte unit, String name) {
    }

    public void onMeshNameChanged(byte src_type, byte[] addr, byte unit, String name) {
    }

    public void onGroupNameChanged(byte src_type, byte[] addr, byte opcode, int group_id, String name) {
    }

    public void onGroupManagementStatusChanged(int status) {
    }

    public void onVendorDataReceived(byte src_type, byte[] addr, byte unit, short opcode, byte[] payload, List<Integer> groupList) {
    }

    /**
     * MeshJoinMethod's detection calls this with current 1 and total as elapsed * 100 / 16000.
     * After 4000 ms that is 25, at the switch to the peripheral window 50, and at the end 100. It
     * then calls it with current 1 + join_method and total 100, so 2 means the peripheral join was
     * kept and 3 the central one.
     */
    public void onJoinMethodAutoSelect(int current, int total) {
    }

    public void onBluetoothAdapterChanged(int status) {
    }

    /**
     * Names such as srcType or src_type don't matter for overriding; only the parameter types and
     * their order do.
     */
    public void onChannelConfigStatus(byte srcType, byte[] addr, int index, int opcode, List<MeshFunc.ChannelConfigParameter> list) {
    }

    public void onClientControlTargetStatus(byte srcType, byte[] addr, byte unit, byte opcode, byte[] bytes1) {
    }

    public void onSensorSettingChanged(byte srcType, byte[] addr, byte unit, byte opcode, byte onoff, short para, DeviceBean.SensorCadence cadence) {
    }

    /**
     * Only step1_level is a short and every other value is int, so an override must copy this list
     * exactly, with step2_time2 standing before step2_time.
     */
    public void onSensorMotionStepSettingChanged(byte srcType, byte[] addr, byte unit, byte stateNum, byte onoff, int step1_time, short step1_level, int step2_level, int step2_delta, int step2_time2, int step2_time, int step2_level_2, int off_level, int default_level) {
    }

    public void onHomeidShareSendResult(String macAddress, int status) {
    }

    public void onHomeidShareRecv(String name) {
    }

    public void onChannelMsgReceived(String address, byte channelId, byte[] payload) {
    }

    public void onLowPowerDeviceFound(String btAddr, int appId, int verMajor, int verMinor, int companyId, int productId, int dev_type, int verHardwareId) {
    }

    public void onSensorMotionActiveLimit(byte srcType, byte[] addr, byte unit, List<MeshFunc.MotionActiveLimit> list) {
    }

    public void onAstroStatus(byte srcType, byte[] addr, byte unit, byte type, byte mode, float longitude, float latitude, byte offset) {
    }

    public void onAstroRegStatus(byte srcType, byte[] addr, byte unit, List<DeviceBean.AstroClock> list) {
    }

    public void onDynamicStatus(byte srcType, byte[] addr, byte unit, byte dyn_state, byte dyn_mode, int dyn_lightness1, int dyn_lightness2, int dyn_period, int dyn_repeat_num, int union_num, int tail_color) {
    }

    public void onDynamicGroupSet(List<Integer> groupList, byte enable) {
    }

    public void onDayNightStatus(byte srcType, byte[] addr, byte unit, int dyn_state, int dyn_mode1, int dyn_mode2, int dyn_mode3, int dyn_mode4, int dyn_mode5) {
    }

    public void onIpCurrentGet(byte srcType, byte[] addr, byte[] ip) {
    }

    public void onIpSetStatus(byte srcType, byte[] addr, byte unit) {
    }

    public void onIpSettingGet(byte srcType, byte[] addr, byte[] ip) {
    }

    public void onSensorDataReceived(byte srcType, byte[] addr, byte unit, byte[] data) {
    }

    /**
     * Returns true when the app took the auto-on report; the library goes on either way.
     */
    public boolean onAutoOnCheckDynamic(int state, byte[] data) {
        // A subclass that leaves this alone answers false on every call.
        return false;
    }

    public void onLightDefaultTransitionTimeChanged(byte srcType, byte[] addr, byte status, int transition) {
    }

    public void onLightnessRangeChanged(byte srcType, byte[] addr, byte status, short min, short max) {
    }

    public void onTemperatureRangeChanged(byte srcType, byte[] addr, byte status, short min, short max) {
    }

    public void onBeaconConfig(byte[] addr, int status) {
    }

    public void onBeaconStart(byte[] addr, int status) {
    }

    public void onBeaconCheck(byte[] addr, int mode, int interval, int powerLevel, byte[] advdata) {
    }

    public void onSceneToggleStatus(byte srcType, byte[] addr, byte unitIndex, byte opcode, int scene_id) {
    }

    public void onSceneOff(byte srcType, byte[] addr, byte unitId, int sceneId) {
    }

    public void onScheduleList(byte srcType, byte[] addr, int part, List<MeshFunc.ScheduleParameter> scheduleList) {
    }

    public void onTimeStatus(byte srcType, byte[] addr, byte taiID, int year, int month, int day, int hour, int min, int sec, int weekday, int subSecond, int timeDecisionSrc) {
    }

    public void onAutoOn(int controlType, byte[] macBytes) {
    }

    /**
     * Also the target of the two-argument form's default, so an override of this one alone
     * receives both untagged data and data tagged with a mesh ID, with no way to tell them apart.
     */
    public void onDataGenerated(byte[] data) {
    }

    /**
     * Data generated for the mesh gTxMeshID names; by default it goes the way of untagged data.
     */
    public void onDataGenerated(byte[] data, String meshId) {
        // An override of this form that doesn't call super keeps tagged data away from the
        // one-argument form.
        onDataGenerated(data);
    }

    public void onMeshDeviceFound(BluetoothDevice device, int rssi, String homeid, String centralAddr, int backup, byte[] advData, boolean isDevAdv, boolean isMeshAdv) {
    }

    public void onPlLogData(String str) {
    }

    public void onTagFound(String addr, String name, int rssi) {
    }

    public void onTagReport(String mac, String nameStr, int progress, String picPathStr) {
    }

    public void onSettingRssiGot(String mac, int rssi) {
    }

    public void onNearByDeviceFound(BluetoothDevice device, int rssi, int apId, int companyId, int devVersion) {
    }

    public void onPingStatusVendorHandler(DeviceBean bean, byte packallId, short currentIndex, byte[] packet, int restPacket) {
    }

    public void onAdvancedSceneStatus(byte srcType, byte[] mac, byte[] data) {
    }

    public void onBatteryCacheStatus(byte srcType, byte[] mac, byte[] txt_param_raw) {
    }

    public void onDeviceStorageSetResult(int status, String normalModeAddress, int sid, int uid) {
    }

    public void onMeshStorageSetResult(int status, int sid, int uid) {
    }

    public void onStorageUpdate(int status) {
    }

    public void onAdvancedSceneChanged(byte srcType, byte[] mac) {
    }

    public void onSceneGetStatus(byte srcType, byte[] addr, byte unitIndex, int count, int sceneid, short funcid, byte[] data) {
    }

    public void onSceneGetAll(byte srcType, byte[] addr, byte unitIndex, byte[] data) {
    }

    public void onSceneGetAllTlv(byte srcType, byte[] addr, byte unitIndex, byte[] data) {
    }

    public void onPowerupStateChanged(byte src_type, byte[] addr, byte unit, byte powerStateAll, byte[] data) {
    }

    public void onLightModeCfgStatus(byte src_type, byte[] addr, byte[] data) {
    }

    public void onLightModeRunningStatus(byte srcType, byte[] macAddress, byte op, byte running, byte index) {
    }

    public void on3rdBtAddrStatus(byte src_type, byte[] addr, byte opcode, byte[] data) {
    }

    public void onReconfigKeepSettingStatus(byte src_type, byte[] addr) {
    }

    public void onFingerPrintStatus(String str) {
    }

    public void onMeshSwitchResult(String addr, byte para, int status) {
    }

    public void onDeviceConfigChanged(byte[] data) {
    }

    public void onStatusChangeHistory(byte src_type, byte[] addr, List<MeshFunc.StatusChangeHistory> list) {
    }

    public void onBatteryStatus(byte srctype, byte[] macbytes, int batteryStatus) {
    }

    public void onKeyAction(byte srcType, byte[] deviceAddr, int id, int action) {
    }

    public void onBleDataReceived(byte[] pdu) {
    }

    public void onMeshLogReceived(String btAddr, byte[] log) {
    }

    public void onProvisionDeviceCapbility(int capability0, int capability1, int capability4) {
    }

    public void onLogDataFinish() {
    }

    public void onLogLevelGet(byte[] vAddr, byte level) {
    }

    public void onLogLevelStatus(byte[] vAddr, byte status) {
    }

    public void onOutOfRssiLimitDeviceFound(String reporterMac, String foundMac, int para, byte para1, byte para2, byte para3) {
    }

    public void onPhyGot(String btAddr) {
    }

    public void onDbgInfo(MeshFunc.DbgInfo info) {
    }

    public void onDeviceMeshChanged(byte srcType, byte[] addr, byte status) {
    }

    public void onRelationshipStatus(byte srcType, byte[] addr, byte type, byte status, byte[] mac) {
    }

    /**
     * A status byte is signed as well, so compare it with a (byte) cast constant or read it as
     * status & 0xFF.
     */
    public void onScheduleStatus(byte srcType, byte[] addr, byte status) {
    }

    public void onSensorLuxTargetChanged(byte srcType, byte[] addr, byte status, byte day, int dayLux, int nightLux) {
    }

    public void onSensorRawDataReceived(byte srcType, byte[] addr, byte[] data) {
    }

    public void onUnitNameChanged(byte srcType, byte[] addr, byte status, int unitIndex, String name) {
    }

    public void onVendorBusinessStatus(byte srcType, byte[] addr, byte status, byte[] vendorBusiness) {
    }
}
