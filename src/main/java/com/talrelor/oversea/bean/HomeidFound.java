/*
 * Describes a home keyed by home id, in four forms: with a name and central address, with a
 * password, with scan details, or with scan details plus reboot and link-down flags.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.util.Util;

public class HomeidFound {
    /**
     * Only this form replaces a null name with an empty string; password stays null.
     */
    public HomeidFound(String homeId, String name, String centerAddr){
        this.homeid = homeId;
        this.name = (name == null) ? "" : name;
        // The central address arrives as a hex string; six bytes from offset 0 become a Bluetooth
        // address string, a null result becomes empty, and the result is upper-cased.
        String btaddr = Util.byte2BtAddr(Util.hexStringToBytes(centerAddr), 0, 6);
        btaddr = (btaddr == null) ? "" : btaddr;
        this.centralAddr = btaddr.toUpperCase();
        this.btAddr = "";
        this.meshNum = 0;
        this.rssi = 0;
    }

    /**
     * Password form: every address is empty and no conversion is done.
     */
    public HomeidFound(String homeid, String pswd){
        this.homeid = homeid;
        this.password = pswd;
        this.name = "";
        this.centralAddr = "";
        this.btAddr = "";
        this.meshNum = 0;
        this.rssi = 0;
    }

    public HomeidFound(String homeId, String homename, String btAddr, String centerAddr, int devNum, int rssi){
        this.homeid = homeId;
        this.password = "";
        // Unlike the first form, name is stored as passed and may be null.
        this.name = homename;
        String btaddr = Util.byte2BtAddr(Util.hexStringToBytes(centerAddr), 0, 6);
        btaddr = (btaddr == null) ? "" : btaddr;
        this.centralAddr = btaddr.toUpperCase();
        this.btAddr = btAddr;
        this.meshNum = devNum;
        this.rssi = rssi;
    }

    public HomeidFound(String homeId, String homename, String btAddr, String centerAddr, int devNum, int rssi, boolean isReboot, boolean isLinkdown){
        this.homeid = homeId;
        this.btAddr = btAddr;
        this.name = homename;
        String btaddr = Util.byte2BtAddr(Util.hexStringToBytes(centerAddr), 0, 6);
        btaddr = (btaddr == null) ? "" : btaddr;
        this.centralAddr = btaddr.toUpperCase();
        this.password = "";
        this.meshNum = devNum;
        this.rssi = rssi;
        // Only this form sets the flags; the others leave both false.
        this.rebootFlag = isReboot;
        this.linkDownFlag = isLinkdown;
    }

    public String homeid;
    public String password;
    public String name;
    public String centralAddr;
    public String btAddr;
    public int meshNum;
    public int rssi;
    public boolean rebootFlag;
    public boolean linkDownFlag;
}
