/*
 * Vendor message from a device address, built by six constructors that each fill a different set
 * of fields. They take, in turn: unit, opcode and payload with groups; payload only; status,
 * running and index; status with payload; opcode and payload with groups; and groups with an
 * enable flag but no address. Every field a constructor does not take is set to 0 or empty, data
 * is always a copy or a zero-length array, and groupList is always a non-null list this object
 * owns. unitIndex is public, but every constructor sets it to 0.
 */
package com.talrelor.oversea.bean;

import java.util.ArrayList;
import java.util.List;

public class VendorDataReceived {
    byte srcType;
    byte[] addr;
    byte unit;
    short opcode;
    byte[] data;
    byte status;
    byte running;
    byte index;
    public byte unitIndex;
    /**
     * Starts as an empty list. Constructors that take groups append the caller's entries to it,
     * and the others replace it with another empty list, so the caller's list is never kept by
     * reference.
     */
    List<Integer> groupList = new ArrayList<>();
    byte enable;

    public VendorDataReceived(byte srcType, byte[] addr, byte unit, short opcode, byte[] data, List<Integer> groupList) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.unit = unit;
        this.opcode = opcode;
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            this.data = new byte[0];
        }
        this.status = 0;
        this.running = 0;
        this.index = 0;

        this.unitIndex = 0;

        if (groupList != null) {
            this.groupList.addAll(groupList);
        } else {
            this.groupList = new ArrayList<>();
        }
        this.enable = 0;
    }

    /**
     * Payload-only form. Unlike most forms, addr stays null when the input is null or empty.
     */
    public VendorDataReceived(byte srcType, byte[] addr, byte[] data) {
        this.srcType = srcType;
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.unit = 0;
        this.opcode = 0;
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            this.data = new byte[0];
        }
        this.status = 0;
        this.running = 0;
        this.index = 0;

        this.unitIndex = 0;
        this.groupList = new ArrayList<>();
        this.enable = 0;
    }

    /**
     * Status, running and index without a payload, so data becomes a zero-length array.
     */
    public VendorDataReceived(byte srcType, byte[] addr, byte status, byte running, byte index) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.unit = 0;
        this.opcode = 0;
        this.data = new byte[0];
        this.status = status;
        this.running = running;
        this.index = index;

        this.unitIndex = 0;
        this.groupList = new ArrayList<>();
        this.enable = 0;
    }

    /**
     * Status plus payload. As in the payload-only form, a null or empty addr leaves the field
     * null.
     */
    public VendorDataReceived(byte srcType, byte[] addr, byte status, byte[] data) {
        this.srcType = srcType;
        if (addr != null) {
            if (addr.length > 0) {
                this.addr = new byte[addr.length];
                System.arraycopy(addr, 0, this.addr, 0, addr.length);
            }
        }
        this.unit = 0;
        this.opcode = 0;
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            this.data = new byte[0];
        }
        this.status = status;
        this.running = 0;
        this.index = 0;

        this.unitIndex = 0;
        this.groupList = new ArrayList<>();
        this.enable = 0;
    }

    /**
     * Same as the first form except that unit is set to 0.
     */
    public VendorDataReceived(byte srcType, byte[] addr, short opcode, byte[] data, List<Integer> groupList) {
        this.srcType = srcType;
        if (addr != null && addr.length > 0) {
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        } else {
            this.addr = new byte[0];
        }
        this.unit = 0;
        this.opcode = opcode;
        if (data != null && data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        } else {
            this.data = new byte[0];
        }
        this.status = 0;
        this.running = 0;
        this.index = 0;

        this.unitIndex = 0;

        if (groupList != null) {
            this.groupList.addAll(groupList);
        } else {
            this.groupList = new ArrayList<>();
        }
        this.enable = 0;
    }

    /**
     * No address is given, so srcType is 0 and addr is a zero-length array; only the groups and
     * enable come from the caller.
     */
    public VendorDataReceived(List<Integer> groupList, byte enable) {
        this.srcType = 0;
        this.addr = new byte[0];
        this.unit = 0;
        this.opcode = 0;
        this.data = new byte[0];
        this.status = 0;
        this.running = 0;
        this.index = 0;
        this.unitIndex = 0;
        if (groupList != null) {
            this.groupList.addAll(groupList);
        } else {
            this.groupList = new ArrayList<Integer>();
        }
        this.enable = enable;
    }
}
