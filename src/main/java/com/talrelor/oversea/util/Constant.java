package com.talrelor.oversea.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

/**
 * App-wide constants and flags.
 */
public class Constant {
    /**
     * Prefix of every log tag in the app.
     */
    public static final String PRE_LOG = "TalreLor";

    /**
     * Devices join centrally: the phone then stays in the mesh while it scans for devices.
     */
    public static boolean IS_CENTRAL_JOIN = false;
    /**
     * The phone leaves the mesh while it scans for networks, and rejoins when the scan stops.
     */
    public static boolean IS_EXIT = true;

    /**
     * Set by MainActivity.onResume: true when the phone has an NFC adapter.
     */
    public static boolean IS_NFC_PHONE = false;
    /**
     * Armed by PlBleApi.readCurrent / writeCurrent; the next tag tap reads or writes the PWM current,
     * then MainActivity clears the flag.
     */
    public static boolean IS_ST_NFC_READ = false;
    public static boolean IS_ST_NFC_WRITE = false;
    /**
     * The PWM current (duty cycle) to write to the tag.
     */
    public static int ST_NFC_WRITE_CURRENT = 0;

    /**
     * True when the default display has a cutout (a notch).
     */
    public static boolean isNotch(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            return display != null && display.getCutout() != null;
        }
        return false;
    }
}
