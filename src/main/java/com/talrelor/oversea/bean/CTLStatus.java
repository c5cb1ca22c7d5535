/*
 * Carries a lightness, temperature and delta UV report for one unit of a device, with the source
 * type and a copied address.
 */
package com.talrelor.oversea.bean;

public class CTLStatus {
    byte srcType;
    byte addr[];
    byte unitIndex;
    short lightness;
    short temperature;
    short deltaUv;

    public CTLStatus(byte srcType, byte[] addr, byte unitIndex, short lightness, short temperature, short deltaUv) {
        this.srcType = srcType;
        // A null or empty address leaves addr null.
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.unitIndex = unitIndex;
        this.lightness = lightness;
        this.temperature = temperature;
        this.deltaUv = deltaUv;
    }
}
