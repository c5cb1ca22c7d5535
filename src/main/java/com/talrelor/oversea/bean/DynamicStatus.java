/*
 * Carries a dynamic clock status for a device: source type, copied address, status, enable flag,
 * clock type, and sunrise and sunset minutes for a first day, a summer day and a winter day.
 */
package com.talrelor.oversea.bean;

public class DynamicStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte enable;
    byte clockType;
    int firstDaySunRiseMinute;
    int firstDaySunSetMinute;
    int summerDaySunRiseMinute;
    int summerDaySunSetMinute;
    int winterDaySunRiseMinute;
    int winterDaySunSetMinute;

    /**
     * The six minute values are stored as given, with no conversion or range check.
     */
    public DynamicStatus(byte srcType, byte[] addr, byte status, byte enable, byte clockType, int firstDaySunRiseMinute, int firstDaySunSetMinute, int summerDaySunRiseMinute, int summerDaySunSetMinute, int winterDaySunRiseMinute, int winterDaySunSetMinute){
        this.srcType = srcType;
        // A null or empty address leaves addr null.
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
        this.enable = enable;
        this.clockType = clockType;
        this.firstDaySunRiseMinute = firstDaySunRiseMinute;
        this.firstDaySunSetMinute = firstDaySunSetMinute;
        this.summerDaySunRiseMinute = summerDaySunRiseMinute;
        this.summerDaySunSetMinute = summerDaySunSetMinute;
        this.winterDaySunRiseMinute = winterDaySunRiseMinute;
        this.winterDaySunSetMinute = winterDaySunSetMinute;
    }
}
