/*
 * Holds one astro clock registration reply for a device: source type, copied address, status byte
 * and the astro clock entries.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class AstroRegStatus {
    byte srcType;
    byte[] addr;
    byte status;
    List<DeviceBean.AstroClock> astroList = new ArrayList<>();

    public AstroRegStatus(byte srcType, byte addr[], byte status, List<DeviceBean.AstroClock> list){
        this.srcType = srcType;
        // A null or empty address leaves addr null rather than an empty array.
        if(addr != null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }
        this.status = status;

        // Entries go into this object's own list, so later changes to the caller's list don't show
        // here; a null list leaves it empty.
        if(list != null && list.size()>0){
            this.astroList.addAll(list);
        }
    }
}
