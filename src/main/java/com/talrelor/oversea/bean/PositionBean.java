/*
 * Mutable state for one position: an index, x/y coordinates, an input type, a list of code entries
 * and several last-seen values (a time, an on/off flag, a sign list and two strings). Getters and
 * setters pass values straight through with no copying, so the lists returned by getCodeList and
 * getLastSignOrigin are the live fields, and changes made by callers show up here. Defaults are
 * zero, false, empty lists and empty strings.
 */
package com.talrelor.oversea.bean;

import java.util.ArrayList;

public class PositionBean {
    private int position = 0;
    private ArrayList<CodeBean> codeList = new ArrayList<>();
    private long lastTime = 0;
    private boolean lastOnOff = false;
    private ArrayList<Integer> lastSignOrigin = new ArrayList<>();
    private String lastSignOriginString = "";
    private String lastSybString = "";
    private int inputType = 0;
    private int x = 0;
    private int y = 0;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<CodeBean> getCodeList() {
        return codeList;
    }

    /**
     * Keeps the caller's list itself rather than a copy; a null argument makes getCodeList return
     * null.
     */
    public void setCodeList(ArrayList<CodeBean> codeList) {
        this.codeList = codeList;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public boolean isLastOnOff() {
        return lastOnOff;
    }

    public void setLastOnOff(boolean lastOnOff) {
        this.lastOnOff = lastOnOff;
    }

    public ArrayList<Integer> getLastSignOrigin() {
        return lastSignOrigin;
    }

    /**
     * Same sharing rule as setCodeList: the given list is kept by reference, and null is stored as
     * is.
     */
    public void setLastSignOrigin(ArrayList<Integer> sign) {
        this.lastSignOrigin = sign;
    }

    public String getLastSignOriginString() {
        return lastSignOriginString;
    }

    public void setLastSignOriginString(String lastSignOriginString) {
        this.lastSignOriginString = lastSignOriginString;
    }

    public String getLastSybString() {
        return lastSybString;
    }

    public void setLastSybString(String lastSybString) {
        this.lastSybString = lastSybString;
    }

    public int getInputType() {
        return inputType;
    }

    public void setInputType(int val) {
        this.inputType = val;
    }
}
