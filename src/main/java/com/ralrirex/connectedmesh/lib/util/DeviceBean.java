/*
 * Mutable holder for one mesh device: product identity, addresses, link quality, per-unit control
 * state and vendor key/value pairs. unitInfoList carries each unit's groups, sensors, current
 * light state and a parallel set of restore values. The sensor and vendor helpers search these
 * lists by key. print() writes a one-line summary through PlLog, and compareTo orders devices by
 * btAddrStr.
 */
package com.ralrirex.connectedmesh.lib.util;

import java.util.ArrayList;
import java.util.List;

public class DeviceBean implements Comparable<DeviceBean> {

    public static class AstroClock {
        public int index;
        /**
         * Fixed at 6 bytes when the object is created.
         */
        public byte[] funcPara = new byte[6];
        public int funcId;

        public int offsetMinute = 0;
    }
    public static class LightModePoint {
        public byte func;
        public short transitionTime;
        public short waitTime;
        public byte[] value = new byte[3];
    }
    public static class SensorCadence {
        public int fastLow;
        public int fastHigh;
        public int deltaUp;
        public int deltaDown;
        public long publishPeriod;
        public int periodDivisor;
        public int minInterval;

    }
    public static class SensorSetting {
        public byte property;
        public boolean onoff;
        public int sensitivity;
        public SensorCadence candence;
    }
    public static class HSL {
        public int lightness;
        public int hue;
        public int saturation;
    }

    public static class CTL {
        public int lightness;
        public int temperature;
        public int deltaUv;
        public boolean kelvin = false;
        public int temperatureMin = 0;
        /**
         * Defaults span the full unsigned 16-bit range, 0 to 65535.
         */
        public int temperatureMax = 65535;
    }

    public static class UnitInfo {
        public boolean valid = true;
        public List<Integer> groupList = new ArrayList<>();
        public List<Integer> functionList = new ArrayList<>();
        public List<SensorSetting> sensorList = new ArrayList<>();
        public String name = "";

        //for dymanic control
        public int functionId = 0x00;
        public boolean onoff = false;
        public int level = 0;
        public CTL ctl = new CTL();
        public HSL hsl = new HSL();

        public boolean levelToggleUP = true;
        public boolean temperatureToggleUP = true;
        /**
         * Starts at -1 and is not changed in this class.
         */
        public int sceneToggle = -1;

        public boolean hueToggleUP = true;

        //for restore
        public int restoreFunctionId = 0x00;
        public int restoreLevel = 0;
        public CTL restoreCtl = new CTL();
        public HSL restoreHsl = new HSL();
    }

    public static class QuickLink {
        public String vaddr;
        public String scVaddr;
    }

    //product information
    public String deviceName;
    public String btAddrStr;
    /**
     * print() adds the "oriAddr" part only when this is non-empty, so keep it non-null.
     */
    public String oriBtAddrStr = "";//original bt addr.
    public short appId = 0;
    public short companyId = 0;
    /**
     * Stored as a signed short. print() masks it with 0xffff, so (short)0xFFFE is logged as 65534.
     */
    public short productId = 0;
    public byte versionMajor;
    public byte versionMinor;
    public String ver;
    public String mlibVer;
    public String meshName;
    public String signStatus;
    public String logLevel;
    public int mesh_changed_times;
    public int reboot_times;
    public byte unitNum = 0;
    public int showIndex;
    public int appearance;
    public String vendorData;

    /**
     * Sized 4 to match the 4-byte comparison in BleUtil.compareVAddr.
     */
    public byte[] vAddr = new byte[4];
    public byte[] vendorBusiness;

    public List<UnitInfo> unitInfoList = new ArrayList<>();
    public List<VendorInfo> vendorList = new ArrayList<VendorInfo>();

    public static class VendorInfo {
        public String type;
        public String data;
    }

    public int rssi;
    public boolean state = false;
    public long rtt = 0;
    public long rtt2 = 0;
    public int setting_rssi = 0;

    public List<String> child_rssi_list = new ArrayList<>();
    /**
     * Starts at -1, as net_type and role do, until real values are set.
     */
    public int phy = -1;
    public int net_type = -1;
    public List<String>child_phy_list = new ArrayList<>();
    public List<QuickLink> linkList = new ArrayList<>();
    public boolean online;
    /**
     * Starts at 0xff until it is assigned.
     */
    public int showType = 0xff;

    public boolean supportStorage = false;
    public int profileVer = 0;
    public boolean deleted = false;
    public List<Integer> daliGroupMaps = new ArrayList<Integer>();

    public byte role = -1;
    public byte[] peerAddr = new byte[6];

    public boolean dynamicRunning = false;


    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Fields of all units except the first are ignored here except their group lists. groupString
     * is overwritten on each pass, so only the last unit's groups reach the log. Once unitInfoList
     * has at least one unit, the rest of the output depends only on unit 0.
     */
    public void print() {

        String onoffString = "";
        String ctlString = "";
        String groupString = "";
        String hslString = "";
        String restoreString = "";
        if (unitInfoList != null && unitInfoList.size() > 0) {                 //group id
            if (unitInfoList.size() > 0) {
                onoffString = "onoff:" + (unitInfoList.get(0).onoff ? "on" : "off");
            }
            for (int i = 0; i < unitInfoList.size(); i++) {
                if (unitInfoList.size() > 0) {
                    groupString = "unit:" + i + " group:" + unitInfoList.get(i).groupList.toString();
                }
            }
            if (unitInfoList.size() > 0) {
                if (unitInfoList.get(0).functionId == 2) {
                    onoffString = "onoff:" + (unitInfoList.get(0).onoff ? "on" : "off");
                    // For on/off-only units (id 2), the CTL and HSL parts are forced empty so only
                    // the on/off state is shown.
                    ctlString = "";
                    hslString = "";
                }
                else if (unitInfoList.get(0).functionId == 3) {
                    onoffString += ", level:" + unitInfoList.get(0).level;
                }
                else if (unitInfoList.get(0).functionId == 4) {
                    ctlString += (", ctl. " + (unitInfoList.get(0).ctl.kelvin ? "kelvin":""));
                    ctlString += (unitInfoList.get(0).ctl.lightness + ", " + unitInfoList.get(0).ctl.temperature);
                    ctlString += (", " + unitInfoList.get(0).levelToggleUP + ", " + unitInfoList.get(0).temperatureToggleUP + "[" + unitInfoList.get(0).ctl.temperatureMin + ", " + unitInfoList.get(0).ctl.temperatureMax + "]");
                }
                else if (unitInfoList.get(0).functionId == 5) {
                    hslString = ", hsl. " + unitInfoList.get(0).hsl.lightness + ", " + unitInfoList.get(0).hsl.hue + ", " + unitInfoList.get(0).hsl.saturation;
                }
                else {
                    onoffString += ", vendor.";
                }

                if (unitInfoList.get(0).functionId == 3) {
                    restoreString = "level:" + unitInfoList.get(0).restoreLevel;
                }
                else if (unitInfoList.get(0).functionId == 4) {
                    restoreString = "ctl. " + unitInfoList.get(0).restoreCtl.lightness + ", " + unitInfoList.get(0).restoreCtl.temperature + ", " + unitInfoList.get(0).restoreCtl.deltaUv;
                }
                else if (unitInfoList.get(0).functionId == 5) {
                    restoreString += ("hsl. " + unitInfoList.get(0).restoreHsl.lightness + ", " + unitInfoList.get(0).restoreHsl.hue + ", " + unitInfoList.get(0).restoreHsl.saturation);
                }
            }
            // Still inside the non-empty check, so get(0) is valid here.
            if (unitInfoList.get(0).sensorList.size( ) > 0) {
                String s = "Sensor ";
                for (int i = 0; i < unitInfoList.get(0).sensorList.size(); i++) {
                    s += "(Property " + unitInfoList.get(0).sensorList.get(i).property + ", onoff " + unitInfoList.get(0).sensorList.get(i).onoff + ", Sensitivity " + unitInfoList.get(0).sensorList.get(i).sensitivity + ")";
                }

            }
        }
        // When deleted is set, the tag gets a "DELETED!! " prefix.
        PlLog.d((deleted?"DELETED!! ":"") + "DeviceBean", "ver:" + ver + "[" + profileVer + "," + supportStorage + "]" + ", pid: " + (0xffff & productId) + ", btAddrStr: " + btAddrStr + (oriBtAddrStr.length() > 0 ? ", oriAddr: " + oriBtAddrStr : "") +  ", vAddr:"+ Util.byte2HexStr(vAddr) + groupString + " " + onoffString + ctlString + hslString + ", restore: " + restoreString + ", name:" + deviceName + ", vendorBusiness:" + Util.byte2HexStr(vendorBusiness) + ", role:" + role + ", " + Util.byte2HexStr(peerAddr) + ", dynamic:" + dynamicRunning);
    }

    public byte[] getvAddr() {
        return vAddr;
    }

    /**
     * Updates every sensor in unit functionIndex whose property matches, not just the first. A
     * functionIndex outside unitInfoList throws IndexOutOfBoundsException.
     */
    public void setSensorOnoff(byte property, int functionIndex, boolean onoff) {
        for (int i = 0; i < unitInfoList.get(functionIndex).sensorList.size(); i++){
            if (property == unitInfoList.get(functionIndex).sensorList.get(i).property){
                unitInfoList.get(functionIndex).sensorList.get(i).onoff = onoff;
            }
        }
    }

    /**
     * Updates every matching sensor in unit functionIndex.
     */
    public void setSensorSensitivity(byte property, int functionIndex, int sensitivity) {
        for (int i = 0; i < unitInfoList.get(functionIndex).sensorList.size(); i++){
            if (property == unitInfoList.get(functionIndex).sensorList.get(i).property){
                unitInfoList.get(functionIndex).sensorList.get(i).sensitivity = sensitivity;
            }
        }
    }

    /**
     * Searches the first unit's sensors and returns the on/off of the first matching property.
     * Returns false when there is no match.
     */
    public boolean getSensorOnoff(byte property, int functionIndex){
        for (int i = 0; i < unitInfoList.get(0).sensorList.size(); i++){
            if (property == unitInfoList.get(0).sensorList.get(i).property){
                return unitInfoList.get(0).sensorList.get(i).onoff;
            }
        }
        return false;
    }

    /**
     * Same search as getSensorOnoff, returning the sensitivity of the first matching property, or
     * 0 when there is no match.
     */
    public int getSensorSensitivity(byte property, int functionIndex){
        for (int i = 0; i < unitInfoList.get(0).sensorList.size(); i++){
            if (property == unitInfoList.get(0).sensorList.get(i).property){
                return unitInfoList.get(0).sensorList.get(i).sensitivity;
            }
        }
        return 0;
    }

    /**
     * Inserts or updates by type: an existing entry has its data replaced, otherwise a new
     * VendorInfo is appended, so each type appears at most once. type must be non-null because
     * equals is called on it.
     */
    public void setVendorData(String type, String data){
        for (int i = 0; i < vendorList.size(); i++){
            if (type.equals(vendorList.get(i).type)){
                vendorList.get(i).data = data;
                return;
            }
        }
        VendorInfo vendorInfo = new VendorInfo();
        vendorInfo.type = type;
        vendorInfo.data = data;
        vendorList.add(vendorInfo);
    }

    /**
     * Returns "" rather than null when no entry matches the type.
     */
    public String getVendordata(String type){
        for (int i = 0; i < vendorList.size(); i++){
            if (type.equals(vendorList.get(i).type)){
                return vendorList.get(i).data;
            }
        }
        return "";
    }

    public void setvAddr(byte[] vAddr) {
        // Keeps the caller's array itself, so later changes to that array show up in this bean.
        this.vAddr = vAddr;
    }

    public long getRtt() {
        return rtt;
    }

    public void setRtt(long rtt){
        this.rtt = rtt;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getBtAddrStr() {
        return btAddrStr;
    }

    public void setBtAddrStr(String btAddrStr) {
        this.btAddrStr = btAddrStr;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Orders devices by the natural String order of their address. A null btAddrStr on this device
     * throws NullPointerException.
     */
    @Override
    public int compareTo(DeviceBean another) {
        return this.getBtAddrStr().compareTo(another.getBtAddrStr());
    }

}
