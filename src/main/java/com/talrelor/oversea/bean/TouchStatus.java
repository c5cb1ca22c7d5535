/*
 * Public holder pairing an address string with a status code.
 */
package com.talrelor.oversea.bean;

public class TouchStatus {
    public int status;
    public String btAddr;

    public TouchStatus(String btAddr, int status) {
        this.status = status;
        this.btAddr = btAddr;
    }
}
