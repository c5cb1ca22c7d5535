/*
 * Holds a message from a Bluetooth address on a channel, with a copy of its bytes.
 */
package com.talrelor.oversea.bean;

public class ChannelMsgReceived {
    String btAddr;
    int channel;
    byte[] data;

    public ChannelMsgReceived(String btAddr, byte channel, byte[] data){
        this.btAddr = btAddr;
        // The byte widens with its sign, so channel 0x80 is stored as -128.
        this.channel = channel;

        if(data != null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }
}
