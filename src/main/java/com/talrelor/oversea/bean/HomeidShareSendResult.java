/*
 * Pairs a Bluetooth address string with a status code, both stored as passed.
 */
package com.talrelor.oversea.bean;

public class HomeidShareSendResult {
    public HomeidShareSendResult(String btAddr, int status){
        this.btAddr = btAddr;
        this.status = status;
    }

    String btAddr;
    int status;
}
