/*
 * Holds beacon data for one device address in one of two forms: a status reply, or the advertising
 * settings of mode, interval, power level and advertising bytes.
 */
package com.talrelor.oversea.bean;

public class BeaconData{
    byte[] addr;
    int status;
    int mode;
    int interval;
    int powerLevel;
    byte[] advData;

    /**
     * Status form: mode, interval and powerLevel stay 0 and advData stays null.
     */
    public BeaconData(byte[] addr, int status){
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
    }

    /**
     * Settings form: status stays 0, and a null or empty data array leaves advData null.
     */
    public BeaconData(byte[] addr, int mode, int interval, int powerLevel, byte[] data){
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.mode = mode;
        this.interval = interval;
        this.powerLevel = powerLevel;

        if(data != null && data.length>0){
            this.advData = new byte[data.length];
            System.arraycopy(data, 0, this.advData, 0, data.length);
        }
    }
}
