package com.talrelor.oversea.bean;

/**
 * Element type of PositionBean's code list. No caller reads or writes any member of it.
 */
public class CodeBean {
}
