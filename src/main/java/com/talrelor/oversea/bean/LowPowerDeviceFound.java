/*
 * Stores a device's address string together with its app id, version, company, product, appearance
 * and profile values exactly as passed. Nothing is copied or checked.
 */
package com.talrelor.oversea.bean;

public class LowPowerDeviceFound {
    String btAddr;
    int appid;
    int verMajor;
    int verMinor;
    int companyId;
    int productId;
    int apperance;
    int profileVer;

    public LowPowerDeviceFound(String btAddr, int appid, int verMajor, int verMinor, int companyId, int productId, int apperance, int profileVer) {
        this.btAddr = btAddr;
        this.appid = appid;
        this.verMajor = verMajor;
        this.verMinor = verMinor;
        this.companyId = companyId;
        this.productId = productId;
        this.apperance = apperance;
        this.profileVer = profileVer;
    }
}
