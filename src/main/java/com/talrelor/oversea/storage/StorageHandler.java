package com.talrelor.oversea.storage;

import android.content.Context;
import android.os.Environment;

import com.ralrirex.connectedmesh.lib.storage.Storage;

import java.io.File;
import java.util.Map;

/**
 * The app's view of what the mesh library's Storage keeps: whether a mesh has a storage file, and
 * the names stored for devices, groups and scenes.
 */
public class StorageHandler {
    private static StorageHandler ourInstance = new StorageHandler();

    public static StorageHandler getInstance() {
        return ourInstance;
    }

    /**
     * True when the mesh bid has a storage file: Storage keeps a mesh in bid + ".json" in the
     * directory PlBleApi.storageEnable gives it.
     */
    public boolean storageExist(Context context, String bid) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), bid + ".json").exists();
    }

    /**
     * Per device address: its name, unit names, switch groups and button names.
     */
    public Map<String, Storage.Device> getDeviceStorageNames() {
        return Storage.getInstance().getData().devices;
    }

    /**
     * Per group id: its type and name.
     */
    public Map<String, Storage.Name> getGroupStorageNames() {
        return Storage.getInstance().getData().groups;
    }

    /**
     * Per scene id: its type and name.
     */
    public Map<String, Storage.Name> getSceneStorageNames() {
        return Storage.getInstance().getData().scenes;
    }
}
