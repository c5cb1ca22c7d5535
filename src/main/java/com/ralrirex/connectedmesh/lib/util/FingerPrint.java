package com.ralrirex.connectedmesh.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.List;

/**
 * The fingerprint a mesh reports for its current make-up, kept per mesh (homeid hex) in the
 * preferences together with the device list seen under it. When a joined mesh reports the saved
 * fingerprint again, load puts the saved list back instead of waiting for every ping.
 */
public class FingerPrint {
    private final static String TAG = "FingerPrint";
    private final static String KEY_FINGER_PRINT = "fp_";
    private final static String KEY_LIST = "list_";

    private static FingerPrint ourInstance = new FingerPrint();

    public static FingerPrint getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref;
    private String meshId = "";

    public void init(Context context) {
        pref = context.getSharedPreferences("mesh_finger_print", 0);
    }

    public void initMeshFingerPrint(String homeid) {
        meshId = homeid;
    }

    public boolean check(String fingerPrint) {
        if (pref == null || fingerPrint == null) {
            return false;
        }
        return fingerPrint.equals(pref.getString(KEY_FINGER_PRINT + meshId, null))
                && pref.contains(KEY_LIST + meshId);
    }

    public void save(String fingerPrint) {
        if (pref == null || fingerPrint == null) {
            return;
        }
        pref.edit().putString(KEY_FINGER_PRINT + meshId, fingerPrint)
                .putString(KEY_LIST + meshId, listJson()).apply();
        PlLog.d(TAG, "save " + meshId + ", " + fingerPrint);
    }

    /**
     * The state the devices were left in is kept for the next load, once the fingerprint of this
     * mesh is known.
     */
    public void saveStatus() {
        if (pref == null || MeshService.FINGER_PRINT_STATE_FINISH != MeshService.getInstance().getFingerPrintState
                || !pref.contains(KEY_FINGER_PRINT + meshId)) {
            return;
        }
        pref.edit().putString(KEY_LIST + meshId, listJson()).apply();
    }

    public void load() {
        if (pref == null) {
            return;
        }
        String json = pref.getString(KEY_LIST + meshId, null);
        if (json == null) {
            return;
        }
        List<DeviceBean> saved = new Gson().fromJson(json, new TypeToken<List<DeviceBean>>() {}.getType());
        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        synchronized (list) {
            list.clear();
            list.addAll(saved);
        }
        PlLog.d(TAG, "load " + meshId + ", " + saved.size());
    }

    public void clearFingerPrint(String homeid) {
        if (pref == null) {
            return;
        }
        pref.edit().remove(KEY_FINGER_PRINT + homeid).remove(KEY_LIST + homeid).apply();
    }

    private String listJson() {
        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        synchronized (list) {
            return new Gson().toJson(list);
        }
    }
}
