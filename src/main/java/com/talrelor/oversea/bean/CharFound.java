/*
 * Turns the UUID lists of write, read and notify characteristics into upper-case strings kept in
 * three separate lists.
 */
package com.talrelor.oversea.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CharFound {
    List<String> read = new ArrayList<>();
    List<String> write = new ArrayList<>();
    List<String> notify = new ArrayList<>();

    public CharFound(List<UUID> listWrite, List<UUID> listRead, List<UUID> listNotify){
        // Locale.US makes the upper-casing independent of the device locale; each list must be
        // non-null, since size() is called on it.
        for(int i = 0; i<listRead.size(); i++){
            read.add(listRead.get(i).toString().toUpperCase(Locale.US));
        }

        for(int i = 0; i<listWrite.size(); i++){
            write.add(listWrite.get(i).toString().toUpperCase(Locale.US));
        }

        for(int i = 0; i< listNotify.size(); i++){
            notify.add(listNotify.get(i).toString().toUpperCase(Locale.US));
        }
    }
}
