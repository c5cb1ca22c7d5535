/*
 * Wraps a copy of BLE payload bytes together with a UUID string.
 */
package com.talrelor.oversea.bean;

public class BleData {
    byte[] data;
    String uuid;

    public BleData(byte[] data){

        if(data != null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
        // The one-argument form stores an empty UUID string rather than null.
        this.uuid = "";
    }
    public BleData(byte[] data, String uuid) {
        if(data != null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }

        this.uuid = uuid;
    }
}
