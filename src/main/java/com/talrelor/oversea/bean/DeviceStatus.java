/*
 * Carries a device status reply with source type and a copied address, in three forms: with a
 * status, with a status and a new address, or with status set to 0.
 */
package com.talrelor.oversea.bean;

public class DeviceStatus {
    byte srcType;
    byte[] addr;
    byte status;

    /**
     * Set only by the four-argument constructor; otherwise null.
     */
    byte[] newAddr;

    public DeviceStatus(byte srcType, byte[] addr, byte status) {
        this.srcType = srcType;
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;
    }

    public DeviceStatus(byte srcType, byte[] addr, byte status, byte[] newAddr) {
        this.srcType = srcType;
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;

        // A null or empty new address leaves newAddr null, as with addr.
        if(newAddr != null && newAddr.length>0){
            this.newAddr = new byte[newAddr.length];
            System.arraycopy(newAddr, 0, this.newAddr, 0, newAddr.length);
        }
    }

    public DeviceStatus(byte srcType, byte[] addr) {
        this.srcType = srcType;
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        status = 0;
    }
}
