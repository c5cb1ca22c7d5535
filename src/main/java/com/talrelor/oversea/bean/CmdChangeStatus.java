/*
 * Describes a command with an opcode and data bytes, addressed either to a device address with a
 * unit mask, to a list of groups, or to no target.
 */
package com.talrelor.oversea.bean;

import java.util.ArrayList;
import java.util.List;

public class CmdChangeStatus {
    String addr;
    short unitMask;
    List<Integer> groupList = new ArrayList<>();
    short opcode;
    byte[] data;
    /**
     * Device-addressed form; groupList stays empty.
     */
    public CmdChangeStatus(String addr, short unitMask, short opcode, byte[] data){
        this.addr = addr;
        this.unitMask = unitMask;
        this.opcode = opcode;

        if(data != null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    /**
     * Group form: addr stays null and unitMask 0; a null list throws in addAll.
     */
    public CmdChangeStatus(List<Integer> list, short opcode, byte[] data){
        this.groupList.addAll(list);
        this.opcode = opcode;
        if(data != null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    /**
     * Opcode-only form: no address, unit mask or groups are set.
     */
    public CmdChangeStatus(short opcode, byte[] data){
        this.opcode = opcode;
        if(data != null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }
}
