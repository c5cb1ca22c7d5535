/*
 * Carries an IP reply for a device: source type, copied address, status and a copy of the IP
 * bytes.
 */
package com.talrelor.oversea.bean;

public class IpStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte ip[];

    public IpStatus(byte srcType, byte addr[], byte status, byte ip[]){
        this.srcType = srcType;

        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;

        // A null or empty ip array leaves the field null, as with addr.
        if(ip != null && ip.length>0){
            this.ip = new byte[ip.length];
            System.arraycopy(ip, 0, this.ip, 0, ip.length);
        }
    }
}
