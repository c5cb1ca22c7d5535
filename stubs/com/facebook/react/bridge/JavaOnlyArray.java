/*
 * Stand-in for React Native's com.facebook.react.bridge.JavaOnlyArray: a JS array held in Java, as JS
 * values (numbers are doubles, objects JavaOnlyMap). toString() gives it as JSON.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
    private final List<Object> mBackingList = new ArrayList<>();

    public void add(Object value) {
        mBackingList.add(value);
    }

    @Override
    public int size() {
        return mBackingList.size();
    }

    @Override
    public int getInt(int index) {
        return ((Number) mBackingList.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mBackingList.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mBackingList.get(index);
    }

    /**
     * Gives JSON here, printing whole doubles without a fraction (2.0 as 2) and quoting strings,
     * unlike React Native, which returns the backing list's toString().
     */
    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < mBackingList.size(); i++) {
            Object value = mBackingList.get(i);
            if (i > 0) {
                json.append(',');
            }
            if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                json.append(((Double) value).longValue());
            } else if (value instanceof String) {
                json.append(new com.google.gson.Gson().toJson(value));
            } else {
                json.append(value);
            }
        }
        return json.append(']').toString();
    }
}
