package com.ralrirex.connectedmesh.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * Group names with a 16-bit version each, kept per mesh (homeid hex) in the preferences. Devices
 * report the versions they hold in their ping responses: a device behind the local version is
 * listed for an update (needGroupNameUpdate / startGroupNameUpdate), a device ahead of it is
 * asked for the name, and its GROUP_NAME_STATUS brings the newer name in through
 * onGroupNameChanged.
 */
public class GroupNameManagement {
    private final static String TAG = "GroupNameManagement";
    private final static long UPDATE_INTERVAL = 300;

    public static class GroupNameInfo {
        public int groupId;
        public String name;
        public int version;
    }

    public static class MeshGroupNameInfo {
        public String meshId;
        public List<GroupNameInfo> groupList = new ArrayList<>();
    }

    /**
     * A device (virtual address hex) that holds an older version of a group name.
     */
    private static class PendingUpdate {
        String vAddr;
        int groupId;
    }

    private static GroupNameManagement ourInstance = new GroupNameManagement();

    public static GroupNameManagement getInstance() {
        return ourInstance;
    }

    public boolean group_management_enable = true;

    private SharedPreferences pref;
    private MeshGroupNameInfo current;
    private final List<PendingUpdate> pendingList = new ArrayList<>();
    private boolean updating = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
        pref = context.getSharedPreferences("mesh_group_name", 0);
    }

    public void initMeshGroupNameInfo(String meshId) {
        stopGroupNameUpdate();
        synchronized (pendingList) {
            pendingList.clear();
        }
        current = getMeshGroupNameInfo(meshId);
        if (current == null) {
            current = new MeshGroupNameInfo();
            current.meshId = meshId;
        }
    }

    public void initMeshGroupNameInfo(String meshId, List<GroupNameInfo> groups) {
        MeshGroupNameInfo info = new MeshGroupNameInfo();
        info.meshId = meshId;
        info.groupList.addAll(groups);
        save(info);
        if (current == null || meshId.equals(current.meshId)) {
            current = info;
        }
    }

    public MeshGroupNameInfo getMeshGroupNameInfo(String meshId) {
        if (current != null && current.meshId.equals(meshId)) {
            return current;
        }
        if (pref == null) {
            return null;
        }
        String json = pref.getString(meshId, null);
        return json == null ? null : new Gson().fromJson(json, MeshGroupNameInfo.class);
    }

    public void clearMeshGroupNameInfo(String meshId) {
        if (pref != null) {
            pref.edit().remove(meshId).apply();
        }
        if (current != null && current.meshId.equals(meshId)) {
            current.groupList.clear();
            synchronized (pendingList) {
                pendingList.clear();
            }
        }
    }

    /**
     * Drops one group's name, and the updates pending for it, from the mesh's group names.
     */
    public void clearMeshGroupNameInfo(String meshId, int groupId) {
        MeshGroupNameInfo info = getMeshGroupNameInfo(meshId);
        if (info == null) {
            return;
        }
        info.groupList.removeIf(g -> g.groupId == groupId);
        save(info);
        if (info == current) {
            synchronized (pendingList) {
                pendingList.removeIf(p -> p.groupId == groupId);
            }
        }
    }

    public int getCurrentGroupNameVersion(int groupId) {
        GroupNameInfo info = find(groupId);
        return info == null ? 0 : info.version;
    }

    public int getNextGroupNameVersion(int groupId) {
        return (getCurrentGroupNameVersion(groupId) + 1) & 0xFFFF;
    }

    /**
     * A name set here or reported by a device; an older version than the one kept is ignored.
     */
    public void onGroupNameChanged(int groupId, int version, String name) {
        if (current == null) {
            return;
        }
        GroupNameInfo info = find(groupId);
        if (info == null) {
            info = new GroupNameInfo();
            info.groupId = groupId;
            current.groupList.add(info);
        } else if (isNewer(info.version, version)) {
            return;
        }
        info.version = version;
        info.name = name;
        save(current);
        PlLog.d(TAG, "group " + groupId + ", ver:" + version + ", name:" + name);
    }

    public void pingRespGroupNameCheck(int groupId, int version, String vAddr, String btAddr) {
        if (!group_management_enable || current == null) {
            return;
        }
        GroupNameInfo info = find(groupId);
        int local = info == null ? 0 : info.version;
        if (version == local) {
            return;
        }
        if (info != null && isNewer(local, version)) {
            PendingUpdate update = new PendingUpdate();
            update.vAddr = vAddr;
            update.groupId = groupId;
            synchronized (pendingList) {
                for (PendingUpdate p : pendingList) {
                    if (p.groupId == groupId && p.vAddr.equalsIgnoreCase(vAddr)) {
                        return;
                    }
                }
                pendingList.add(update);
            }
            PlLog.d(TAG, btAddr + " group " + groupId + " ver " + version + " < " + local);
        } else {
            PlLog.d(TAG, btAddr + " group " + groupId + " ver " + version + " > " + local);
            MeshService.getInstance().groupNameGet(Util.hexStringToBytes(vAddr), groupId);
        }
    }

    public boolean needGroupNameUpdate() {
        synchronized (pendingList) {
            return !pendingList.isEmpty();
        }
    }

    public void startGroupNameUpdate() {
        if (updating || !needGroupNameUpdate()) {
            return;
        }
        updating = true;
        statusChanged(1);
        mHandler.post(runableUpdate);
    }

    public void stopGroupNameUpdate() {
        mHandler.removeCallbacks(runableUpdate);
        if (updating) {
            updating = false;
            statusChanged(0);
        }
    }

    private Runnable runableUpdate = new Runnable() {
        @Override
        public void run() {
            PendingUpdate update = null;
            synchronized (pendingList) {
                if (!pendingList.isEmpty()) {
                    update = pendingList.remove(0);
                }
            }
            if (update == null) {
                stopGroupNameUpdate();
                return;
            }
            GroupNameInfo info = find(update.groupId);
            if (info != null && info.name != null) {
                MeshService.getInstance().groupNameSet(Util.hexStringToBytes(update.vAddr), info.groupId,
                        (short) info.version, Util.toUtf8(info.name), (byte) 1);
            }
            mHandler.postDelayed(runableUpdate, UPDATE_INTERVAL);
        }
    };

    private void statusChanged(int status) {
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback != null) {
            callback.onGroupManagementStatusChanged(status);
        }
    }

    private GroupNameInfo find(int groupId) {
        if (current == null) {
            return null;
        }
        for (GroupNameInfo info : current.groupList) {
            if (info.groupId == groupId) {
                return info;
            }
        }
        return null;
    }

    /**
     * Versions wrap at 16 bits: a is newer than b when it is less than half the range ahead.
     */
    private static boolean isNewer(int a, int b) {
        int diff = (a - b) & 0xFFFF;
        return diff != 0 && diff < 0x8000;
    }

    private void save(MeshGroupNameInfo info) {
        if (pref != null) {
            pref.edit().putString(info.meshId, new Gson().toJson(info)).apply();
        }
    }
}
