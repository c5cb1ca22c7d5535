/*
 * Reports a lightness-range change for a device, either as a min/max pair or as a time value. Each
 * constructor zeroes the fields the other one fills, so min and max are 0 in the time form and
 * time is 0 in the range form.
 */
package com.talrelor.oversea.bean;

public class LightnessRangeChanged {
    byte srcType;
    byte[] addr;
    byte status;
    short min;
    short max;
    int time;

    public LightnessRangeChanged(byte srcType, byte[] addr, byte status, short min, short max) {
        this.srcType = srcType;
        // Copies addr only when it is non-null and non-empty; otherwise addr remains null, and the
        // time constructor below does the same.
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.status = status;
        this.min = min;
        this.max = max;
        this.time = 0;
    }

    public LightnessRangeChanged(byte srcType, byte[] addr, byte status, int time) {
        this.srcType = srcType;
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.status = status;
        this.min = 0;
        this.max = 0;
        this.time = time;
    }
}
