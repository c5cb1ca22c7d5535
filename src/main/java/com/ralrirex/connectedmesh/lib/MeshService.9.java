package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * Mesh Core API
 *
 */
public class MeshService extends Service {

    public static final byte[] broadcast_addr;

    private static final String TAG;
    public MeshCallback mCallback;
    private Context context;
    /**
     * Single calls are synchronized, but iterating still needs a synchronized block on the list.
     */
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());
    private boolean dataTransmitByBLE = true;

    /**
     * These are static, so every MeshService instance shares them.
     */
    public static String gTxMeshID;
    public static String gRxMeshID;
    public static String gwMac;

    public static byte[] own_vAddr;
    public static boolean libClearList;
    public static boolean libCaclStatus;

    /**
     * Created with no looper argument, so it posts to the thread that constructs the service, and
     * all runnables here run on that thread.
     */
    public Handler mHandler = new Handler();
    public static int sendAppearance;

    /**
     * Returns the running service itself to clients bound in the same process.
     */
    public class LocalBinder extends Binder {
        public MeshService getMesh() {
            return MeshService.this;
        }
    }

    public void init(boolean clearUnAckCache, int virtualAddr) {
    }

    /**
     * Beacon
     **/
    public int getMeshBeacon(byte[] dst) {
        // PL_OK means the request was handed to MeshFunc, not that the device answered.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().getMeshBeacon(dst, false, 0);

        return Util.PL_OK;
    }

    public int setMeshBeacon(byte[] dst, byte net_flag, short global_ttl, byte network_id_len
            , byte[] network_id, byte[] iv_id, byte key_refresh_flag) {

        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().setMeshBeacon(dst, net_flag, global_ttl, network_id_len
                , network_id, iv_id, key_refresh_flag, false, 0);

        return Util.PL_OK;
    }

    public int setReconfigKeepSetting(byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        // Sent with no payload.
        MeshFunc.getInstance().SendPacket(dst, 1, (short) 120, null, 0, false, 0);

        return Util.PL_OK;
    }

    public int sendDeviceConfigChanged(byte[] config) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        // A null config is sent as a zero-length payload to broadcast_addr.
        int len = config != null ? config.length : 0;
        MeshFunc.getInstance().SendPacket(broadcast_addr, 1,
                (short) 1411, config, (short) len, false, 0);

        return Util.PL_OK;
    }

    /**
     * IP
     **/
    public int getIpInfo(byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().getIpInfo(dst);
        return Util.PL_OK;
    }

    public int getIpSetting(byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().getIpSetting(dst);

        return Util.PL_OK;
    }

    public int setIpDHCP(byte[] dst, byte dhcp_en) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().setIpDHCP(dst, dhcp_en);

        return Util.PL_OK;
    }

    public int setIpStatic(byte[] dst, byte[] ip, byte prefix) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().setIpStatic(dst, ip, prefix);

        return Util.PL_OK;
    }

    /**
     * Channel Control & Status
     **/
    public int channelOnoffSet(byte onoff, byte channel, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelOnoffSet(onoff, channel, dst);

        return Util.PL_OK;
    }

    public int channelLevelDeltaSet(int level, byte channel, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelLevelDeltaSet(level, channel, dst);
        return Util.PL_OK;
    }

    public int channelTemperatureDeltaSet(int color_temp, byte channel, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelTemperatureDeltaSet(color_temp, channel, dst);
        return Util.PL_OK;
    }

    public int channelSceneRecall(byte scene_no, byte channel, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelSceneRecall(scene_no, channel, dst);
        return Util.PL_OK;
    }

    public int channelVendorSend(byte channel, short company, byte[] vendor_buf, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelVendorSend(channel, company, vendor_buf, dst);
        return Util.PL_OK;
    }

    /**
     * Device
     **/
    public boolean setDeviceOnoff(String mac, int address, byte onoff) {
        int unit_mask = genUnitMask(address);
        byte[] data = {onoff};

        return setDeviceStatus(mac, unit_mask, 2, data);
    }

    public boolean setDeviceLevel(String mac, int address, int level) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[2];
        // The cast keeps only the low 16 bits, so 70000 is stored as 4464.
        Util.short2byte((short) level, data, 0);

        return setDeviceStatus(mac, unit_mask, 3, data);
    }

    public boolean setDeviceCtl(String mac, int address, int lightness, int temperature) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[6];
        Util.short2byte((short) lightness, data, 0);
        Util.short2byte((short) temperature, data, 2);
        // This overload always sends a deltaUv of 0.
        Util.short2byte((short) 0, data, 4);

        return setDeviceStatus(mac, unit_mask, 4, data);
    }

    public boolean setDeviceCtl(String mac, int address, int lightness, int temperature, int deltaUv) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[6];
        Util.short2byte((short) lightness, data, 0);
        Util.short2byte((short) temperature, data, 2);
        Util.short2byte((short) deltaUv, data, 4);

        return setDeviceStatus(mac, unit_mask, 4, data);
    }

    public boolean setDeviceCtlKelvin(String mac, int address, int lightness, int temperature, int deltaUv) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[6];
        Util.short2byte((short) lightness, data, 0);
        Util.short2byte((short) temperature, data, 2);
        Util.short2byte((short) deltaUv, data, 4);

        return setDeviceStatus(mac, unit_mask, 20, data);
    }

    public boolean setDeviceHsl(String mac, int address, int lightness, int hue, int saturation) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[6];
        Util.short2byte((short) lightness, data, 0);
        Util.short2byte((short) hue, data, 2);
        Util.short2byte((short) saturation, data, 4);

        return setDeviceStatus(mac, unit_mask, 5, data);
    }

    /**
     * Unlike the per-device setters, this neither checks isAbleToSendData nor updates any cached
     * unit state; unit_mask 0 is passed as is.
     */
    public void setGroupOnoff(int address, byte onoff) {
        byte[] data = new byte[1];
        int unit_mask = 0;
        List<Integer> dst_list = new ArrayList<Integer>();

        data[0] = onoff;
        dst_list.add(Integer.valueOf(address));

        HandleStatus.getInstance().groupControlHandler(dst_list, (short) 0,
                data, unit_mask);
    }

    public boolean setDeviceSceneToggle(String mac, int address, short sceneToggle) {
        DeviceBean device = getDeviceByMac(mac);
        // Returns true even when no unit bit matches.
        int unit_mask = genUnitMask(address);

        if (device == null) {
            PlLog.d(TAG, "setDeviceSceneToggleStatus not found " + mac);
            return false;
        }

        for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {

            if (Util.isBitSet(unit_mask, unit_index)) {
                device.unitInfoList.get(unit_index).sceneToggle = sceneToggle;
            }
        }

        return true;
    }

    public int getDeviceSceneToggle(String mac, int address) {
        DeviceBean device = getDeviceByMac(mac);

        // Here address is used directly as a unit index, not passed through genUnitMask as in
        // setDeviceSceneToggle.
        if (device == null || device.unitInfoList.size() <= address) {
            PlLog.d(TAG, "getDeviceSceneToggle not found " + mac);
            return -1;
        }

        return device.unitInfoList.get(address).sceneToggle;
    }

    /**
     * Updates only the cached unit state of the DeviceBean found by mac, and only for units whose
     * index is below unitInfoList.size() and whose bit is set in unit_mask. cmdType 2 is on/off, 3
     * level, 4 CTL, 20 CTL in kelvin, and 5 HSL. Unknown types are logged and still return true.
     */
    private boolean setDeviceStatus(String mac, int unit_mask, int cmdType, byte[] data) {
        DeviceBean device = getDeviceByMac(mac);

        if (device == null) {
            PlLog.d(TAG, "setDeviceStatus not found " + mac);
            return false;
        }

        switch (cmdType) {
            case 2:
                if (data == null || data.length == 0) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }
                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).onoff = (data[0] != 0);
                    }
                }
                break;

            case 3: {
                if (data == null || 2 > data.length) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }

                int level = Util.byte2short2int(data, 0);
                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        // A zero level keeps the previous level and lightness but turns the unit
                        // off, so the last non-zero value is kept for when it is switched back on.
                        device.unitInfoList.get(unit_index).level = (level == 0 ? device.unitInfoList.get(unit_index).level : level);
                        device.unitInfoList.get(unit_index).ctl.lightness = (level == 0 ? device.unitInfoList.get(unit_index).ctl.lightness : level);
                        device.unitInfoList.get(unit_index).hsl.lightness = (level == 0 ? device.unitInfoList.get(unit_index).hsl.lightness : level);
                        device.unitInfoList.get(unit_index).onoff = (level != 0);
                        PlLog.d(TAG, mac + "#" + unit_index + ", setDeviceStatus level " + level);
                    }
                }
                break;
            }

            case 4: {
                if (data == null || 6 > data.length) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }

                int lightness = Util.byte2short2int(data, 0);
                int temperature = Util.byte2short2int(data, 2);
                int deltaUv = Util.byte2short2int(data, 4);

                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).functionId = 4;
                        device.unitInfoList.get(unit_index).level = (lightness == 0 ? device.unitInfoList.get(unit_index).level : lightness);
                        // Types 4 and 20 both set functionId 4. Only the kelvin flag tells them
                        // apart.
                        device.unitInfoList.get(unit_index).ctl.kelvin = false;
                        device.unitInfoList.get(unit_index).ctl.lightness = (lightness == 0 ? device.unitInfoList.get(unit_index).ctl.lightness : lightness);
                        device.unitInfoList.get(unit_index).ctl.temperature = temperature;
                        device.unitInfoList.get(unit_index).ctl.deltaUv = deltaUv;
                        device.unitInfoList.get(unit_index).onoff = (lightness != 0);
                        PlLog.d(TAG, mac + "#" + unit_index + ", setDeviceStatus ctl " + lightness + ", " + temperature);
                    }
                }
                break;
            }
            case 20: {
                if (data == null || 6 > data.length) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }

                int lightness = Util.byte2short2int(data, 0);
                int temperature = Util.byte2short2int(data, 2);
                int deltaUv = Util.byte2short2int(data, 4);


                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).functionId = 4;
                        device.unitInfoList.get(unit_index).level = (lightness == 0 ? device.unitInfoList.get(unit_index).level : lightness);
                        device.unitInfoList.get(unit_index).ctl.kelvin = true;
                        device.unitInfoList.get(unit_index).ctl.lightness = (lightness == 0 ? device.unitInfoList.get(unit_index).ctl.lightness : lightness);
                        device.unitInfoList.get(unit_index).ctl.temperature = temperature;
                        device.unitInfoList.get(unit_index).ctl.deltaUv = deltaUv;
                        device.unitInfoList.get(unit_index).onoff = (lightness != 0);
                        PlLog.d(TAG, mac + "#" + unit_index + ", setDeviceStatus ctl " + lightness + ", " + temperature);
                    }
                }
                break;
            }
            case 5: {
                if (data == null || 6 > data.length) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }

                int lightness = Util.byte2short2int(data, 0);
                int hue = Util.byte2short2int(data, 2);
                int saturation = Util.byte2short2int(data, 4);

                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).functionId = 5;
                        device.unitInfoList.get(unit_index).level = (lightness == 0 ? device.unitInfoList.get(unit_index).level : lightness);
                        device.unitInfoList.get(unit_index).hsl.lightness = (lightness == 0 ? device.unitInfoList.get(unit_index).hsl.lightness : lightness);
                        device.unitInfoList.get(unit_index).hsl.hue = hue;
                        device.unitInfoList.get(unit_index).hsl.saturation = saturation;
                        device.unitInfoList.get(unit_index).onoff = (lightness != 0);
                        PlLog.d(TAG, mac + "#" + unit_index + ", setDeviceStatus hsl " + lightness + ", " + hue + ", " + saturation);
                    }
                }
                break;
            }

            default:
                PlLog.d(TAG, "setDeviceStatus unHandled " + cmdType);
                break;
        }

        return true;
    }

    public void setDataTransmitByBLE(boolean transmitByBLE) {
        // Switching transport clears both mesh IDs. Only the BLE path also clears gwMac, and the
        // limit is 10 for BLE versus 500 otherwise.
        dataTransmitByBLE = transmitByBLE;

        // reset
        gRxMeshID = "";
        gTxMeshID = "";

        if (transmitByBLE) {
            StoragePingCheck.getInstance().USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT = 10;

            // reset
            gwMac = "";
        } else {
            StoragePingCheck.getInstance().USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT = 500;
        }

        Log.e(TAG, "setDataTransmitByBLE " + transmitByBLE + ", "
                + StoragePingCheck.getInstance().USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT);
    }

    public boolean getDataTransmitByBLE() {
        return dataTransmitByBLE;
    }

    public void setDataTransmitMeshID(String idString) {
        gTxMeshID = idString;
    }

    public void setGwMac(String macString) {
        gwMac = macString;
        Log.e(TAG, "setGwMac " + macString);
    }

    /**
     * Hands data received by the application layer to the mesh PDU processing.
     */
    public void appLayerRecvData(byte[] mdata) {
        // The single-argument form clears any filter id left by an earlier call. processMeshPDU
        // gets null either way, so the filter reaches processing only through this static field.
        gRxMeshID = "";
        MeshCommon.getInstance().processMeshPDU(mdata, null);
    }

    public void appLayerRecvData(byte[] mdata, String nwkFilterId) {
        // Must be set before processMeshPDU so that processing sees this id.
        gRxMeshID = nwkFilterId;
        MeshCommon.getInstance().processMeshPDU(mdata, null);
    }

    /**
     * Sets the flag asking the Mesh library to clear its list.
     **/
    public void setlibClearList(boolean clear) {
        libClearList = clear;
    }

    public boolean getlibCaclStatus() {
        return libCaclStatus;
    }

    public void setlibCaclStatus(boolean calcStatus) {
        libCaclStatus = calcStatus;
    }

    /***
     * Enable the "groupName" management function on the library.
     */
    public void groupNameManagementEnable(boolean enable) {
        GroupNameManagement.getInstance().group_management_enable = enable;
    }

    /***
     * Clear the registered groupName information.
     */
    public void groupNameManagementClear(String groupName) {
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(groupName);
    }

    /***
     * Clear the registered groupName information.
     */
    public void groupNameManagementClear(String groupName, int dstUnicast) {
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(groupName, dstUnicast);
    }

    /***
     * get the groupName information.
     */
    public GroupNameManagement.MeshGroupNameInfo groupNameManagementGet(String groupName) {
        return GroupNameManagement.getInstance().getMeshGroupNameInfo(groupName);
    }

    public boolean API_send_profile_data(byte[] dst, byte[] send_data, short length, byte opCode) {

        if (!isAbleToSendData() || dst == null || is_array_length_invalid(dst, 4) || send_data == null) {
            Log.e(TAG, "API_send_profile_data fail");
            return false;
        }

        // Frame layout: [0]=3, [1..4]=dst, [5]=opcode, [6..]=payload, so a 2-byte payload gives an
        // 8-byte frame. length must be between 0 and send_data.length, or the array allocation or
        // arraycopy throws.
        byte[] data = new byte[length + 6];
        data[0] = 3;
        System.arraycopy(dst, 0, data, 1, 4);
        data[5] = opCode;
        // Opcode 32 is offset by sendAppearance. The sum is truncated to a byte.
        if (32 == opCode) {
            data[5] = (byte) (opCode + sendAppearance);
        }

        System.arraycopy(send_data, 0, data, 6, length);

        mesh_send_data(data);

        return true;
    }

    public boolean API_send_btmac_profile_data(byte[] BTmac , byte[] send_data, short length, byte opCode) {

        if (!isAbleToSendData() || BTmac == null || is_array_length_invalid(BTmac, 6) || send_data == null) {
            Log.e(TAG, "API_send_btmac_profile_data fail");
            return false;
        }

        PlLog.d(TAG, "API_send_btmac_profile_data " + Util.byte2HexStr(BTmac) + " " + Util.byte2HexStr(send_data, 0, length));

        // Frame layout: [0]=3, [1..4]=broadcast_addr, [5]=20, [6..11]=BTmac, [12]=opcode,
        // [13..]=payload, so the size is length + 13.
        byte[] data = new byte[length + 13];
        data[0] = 3;
        System.arraycopy(broadcast_addr, 0, data, 1, 4);
        data[5] = 20;
        System.arraycopy(BTmac, 0, data, 6, 6);
        data[12] = opCode;
        if (32 == opCode) {
            data[12] = (byte) (opCode + sendAppearance);
        }
        System.arraycopy(send_data, 0, data, 13, length);

        mesh_send_data(data);

        return true;
    }

    /**
     * Derives the parent address from own_vAddr, read as 2-bit levels from the low end. When bit 1
     * is set, the parent is this address with that bit cleared.
     */
    public int getParentVaddr() {
        int vAddr = Util.byte2int(own_vAddr);

        if (Util.isBitSet(vAddr, 1))
            return Util.clearBit(vAddr, 1);

        // mask the occupied 2-bit levels, leaving out the last occupied one
        int mask = 0;
        for (int i = 0; i < 16; i++) {
            int j = i * 2;
            if (0 == (vAddr >> j & 3)) {
                // When level 0 is already empty, j is -2. Java masks the shift count to 30, but
                // mask is still 0, so the result is 0.
                j = (i - 1) * 2;
                mask &= ~(3 << j);
                break;
            }
            mask |= (3 << j);
        }

        return (mask & vAddr);
    }

    private static IntentFilter btStateIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        // Matches only Bluetooth adapter state changes.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return filter;
    }

    private void gpsChanged() {

        int locationMode;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            // Falls back to the GPS and network providers when LOCATION_MODE cannot be read;
            // either one enabled counts as 1.
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();

            locationMode = (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) ? 1 : 0;
        }

        // Lets at most one pass through per 300 ms; runableGpsTimeout reopens the gate.
        // locationMode is only logged here.
        if (gpsAllowCallback && mCallback != null) {
            gpsAllowCallback = false;
            mHandler.postDelayed(runableGpsTimeout, 300);
            PlLog.d(TAG, "gps " + locationMode);
        }
    }

    private boolean gpsAllowCallback = true;
    Runnable runableGpsTimeout = new Runnable() {
        public void run() {
            gpsAllowCallback = true;
            PlLog.d(TAG, "discoverableControl stop");
        }
    };


    void startSyncTimeRunnable() {
        // Removing first makes repeated calls restart the 5 s delay instead of queuing several
        // fetches.
        mHandler.removeCallbacks(runableGetSyncTime);
        mHandler.postDelayed(runableGetSyncTime, 5000);
    }

    Runnable runableGetSyncTime = new Runnable() {
        public void run() {

            // connection_st is checked when the runnable fires, not when it is scheduled.
            if (MeshService.connection_st) {
                apiGetSyncTime();
            }
        }
    };

    public boolean isUnitsMode(int address) {
        // -1 is excluded first because it has every bit set, including 0x40000000.
        return ((-1 != address) && ((address & 0x40000000) != 0));
    }

    /**
     * With the sign bit set, the low 16 bits are the mask, sign-extended: 0x8000000F gives 15.
     * Otherwise the address is a unit index turned into one bit: 2 gives 0x4. Java uses only the
     * low 5 bits of the shift count, so 0x40000003 also gives 0x8.
     */
    public int genUnitMask(int address) {
        return (((address & 0x80000000) != 0) ?
                (int) (short) address : (int) (1 << (address)));

    }

}
