/*
 * Carries a level value for one unit at a device address, with the address bytes copied from the
 * caller.
 */
package com.talrelor.oversea.bean;

public class LevelStatus {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    short level;

    public LevelStatus(byte srcType, byte[] addr, byte unitIndex, short level) {
        this.srcType = srcType;
        // addr stays null when the input is null or empty, rather than becoming a zero-length
        // array.
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.unitIndex = unitIndex;
        this.level = level;
    }
}
