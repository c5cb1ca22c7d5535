/*
 * Pairs a device address string with a status code, both stored as passed.
 */
package com.talrelor.oversea.bean;

public class BleStatusChanged {
    String addr = "";
    int status = 0;
    public BleStatusChanged(String addr, int status){
        this.addr = addr;
        this.status = status;
    }
}
