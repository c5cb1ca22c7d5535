/*
 * Carries one astro clock status for a device: source type, copied address, status, enable flag,
 * zone, float longitude and latitude, and clock type, all stored as passed.
 */
package com.talrelor.oversea.bean;

public class AstroStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte enable;
    byte zone;
    float longitude;
    float latitude;
    byte clockType;

    public AstroStatus(byte srcType, byte addr[], byte status, byte enable, byte zone, float longitude, float latitude, byte clockType){
        this.srcType = srcType;
        // A null or empty address leaves addr null.
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.enable = enable;
        this.zone = zone;
        this.longitude = longitude;
        this.latitude = latitude;
        this.clockType = clockType;
    }
}
