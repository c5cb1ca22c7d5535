package com.talrelor.oversea.bean;

public class HSLStatus {
    byte srcType;
    byte addr[];
    byte unitIndex;
    short lightness;
    short hue;
    short saturation;

    /**
     * The three values are signed shorts, so a raw 16-bit value above 32767 appears negative here.
     */
    public HSLStatus(byte srcType, byte[] addr, byte unitIndex, short lightness, short hue, short saturation) {
        this.srcType = srcType;
        // Copies addr; a null or empty addr leaves the field null.
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.unitIndex = unitIndex;
        this.lightness = lightness;
        this.hue = hue;
        this.saturation = saturation;
    }
}
