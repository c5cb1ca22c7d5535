/*
 * Combines identity fields read from a DeviceBean with a type byte and a copied payload.
 * deviceBean must be non-null, because its fields are read with no check.
 */
package com.talrelor.oversea.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class PingStatusVendor {
    public String btAddrStr = "";
    public byte type = 0;
    public short appId = 0;
    public short companyId = 0;
    public short productId = 0;
    public byte unitNum = 0;
    byte[] data;

    public PingStatusVendor(DeviceBean deviceBean, byte type, byte[] data, int len) {
        this.btAddrStr = deviceBean.btAddrStr;
        this.type = type;
        this.appId = deviceBean.appId;
        this.companyId = deviceBean.companyId;
        this.productId = deviceBean.productId;
        this.unitNum = deviceBean.unitNum;
        // len only decides whether a copy is made. When len is at most 0, or data is null or
        // empty, data stays null; otherwise the whole data array is copied, whatever len is.
        if (data != null) {
            if (data.length > 0 && len > 0) {
                this.data = new byte[data.length];
                System.arraycopy(data, 0, this.data, 0, data.length);
            }
        }
    }
}
