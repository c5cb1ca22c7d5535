/*
 * Holds one key event (index and action) for a device address. The constructor copies the address
 * bytes, so later changes to the caller's array do not reach this object, and null or empty input
 * gives a zero-length array.
 */
package com.talrelor.oversea.bean;

public class KeyAction {
    byte srcType;
    byte[] addr;
    int index;
    int action;

    public KeyAction(byte srcType, byte[] addr, int index, int action) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.index = index;
        this.action = action;
    }
}
