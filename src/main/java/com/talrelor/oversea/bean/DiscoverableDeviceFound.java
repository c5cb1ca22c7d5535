/*
 * Describes a device by Bluetooth address and RSSI, plus either company, product, level and
 * appearance numbers or a name and advertising bytes.
 */
package com.talrelor.oversea.bean;

public class DiscoverableDeviceFound {
    /**
     * Numeric form: name is empty and data zero-length, so neither is null.
     */
    public DiscoverableDeviceFound(String btAddr, int rssi, int companyId, int productId, int level, int apperance) {
        this.btAddr = btAddr;
        this.rssi = rssi;
        this.companyId = companyId;
        this.productId = productId;
        this.level = level;
        this.apperance = apperance;
        this.name = "";
        this.type = 0;
        this.data = new byte[0];
    }

    /**
     * Name form: all numeric identifiers are 0.
     */
    public DiscoverableDeviceFound(String btAddr, int rssi, String name){
        this.btAddr = btAddr;
        this.rssi = rssi;
        this.name = name;
        this.companyId = 0;
        this.productId = 0;
        this.level = 0;
        this.apperance = 0;
        this.type = 0;
        this.data = new byte[0];
    }

    public DiscoverableDeviceFound(String btAddr, int rssi, String name, byte[] data){
        this.btAddr = btAddr;
        this.rssi = rssi;
        this.name = name;
        this.companyId = 0;
        this.productId = 0;
        this.level = 0;
        this.apperance = 0;
        this.type = 0;

        // A null or empty array becomes a zero-length array, so data is never null after any
        // constructor.
        if(data != null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }else{
            this.data = new byte[0];
        }
    }

    String btAddr;
    int rssi;
    int companyId;
    int productId;
    int level;
    int apperance;
    public String name;
    /**
     * Each constructor sets it to 0.
     */
    public int type;
    public byte[] data;
}
