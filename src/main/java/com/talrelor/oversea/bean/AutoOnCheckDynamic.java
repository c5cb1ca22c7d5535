/*
 * Pairs a control type with a copy of its target bytes.
 */
package com.talrelor.oversea.bean;

public class AutoOnCheckDynamic {
    int countrolType;
    byte[] target;

    public AutoOnCheckDynamic(int type, byte[] target){
        this.countrolType = type;

        // A null or empty target leaves the field null.
        if(target != null && target.length>0){
            this.target = new byte[target.length];
            System.arraycopy(target, 0, this.target, 0, target.length);
        }
    }
}
