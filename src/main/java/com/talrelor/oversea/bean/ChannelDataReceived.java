/*
 * Holds data received on a channel, a copy of its bytes and a broadcast flag.
 */
package com.talrelor.oversea.bean;

public class ChannelDataReceived {
    int channel;
    byte[] data;
    int broadcastFlag;

    public ChannelDataReceived(int channel, byte[] data, int broadcastFlag) {
        // Masking keeps only the low byte as 0 to 255, so a channel passed as -1 is stored as 255.
        this.channel = channel & 0xff;
        if(data != null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }

        this.broadcastFlag = broadcastFlag;
    }
}
