/*
 * Storage result made of a mac string and a status, with optional sid and vid values. The three
 * constructors differ only in which of these they take.
 */
package com.talrelor.oversea.bean;

public class StorageStatus {
    public String mac;
    public int status;
    public int sid;
    public int vid;
    public int sceneVersion;

    public StorageStatus(String mac, int status) {
        this.mac = mac;
        this.status = status;
        this.sid = 0;
        this.vid = 0;
        this.sceneVersion = 0;
    }

    /**
     * Without a mac the field becomes an empty string, not null; sceneVersion is 0 in every
     * constructor.
     */
    public StorageStatus(int status, int sid, int vid) {
        this.mac = "";
        this.status = status;
        this.sid = sid;
        this.vid = vid;
        this.sceneVersion = 0;
    }

    public StorageStatus(String mac, int status, int sid, int vid) {
        this.mac = mac;
        this.status = status;
        this.sid = sid;
        this.vid = vid;
        this.sceneVersion = 0;
    }
}
