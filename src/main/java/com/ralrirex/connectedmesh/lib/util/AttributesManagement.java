package com.ralrirex.connectedmesh.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * What each product (appId, companyId, productId) can do: its appearance and the function ids of
 * each unit, learned from the composition data its devices send (COMPOS_DATA_STATUS fills the
 * DeviceBean, then add) and kept in the preferences. Once every device is online, start asks the
 * composition of each online device whose product is not known yet.
 */
public class AttributesManagement {
    private final static String TAG = "AttributesManagement";
    private final static long REQUEST_INTERVAL = 300;

    public static boolean attrbutesManagementEnable = true;

    private static class Attributes {
        int appearance;
        List<List<Integer>> units = new ArrayList<>();
    }

    private static AttributesManagement ourInstance = new AttributesManagement();

    public static AttributesManagement getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref;
    private final List<byte[]> requestList = new ArrayList<>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
        pref = context.getSharedPreferences("mesh_attributes", 0);
    }

    private static String key(short appId, short companyId, short productId) {
        return Integer.toHexString(appId & 0xffff) + "_" + Integer.toHexString(companyId & 0xffff)
                + "_" + Integer.toHexString(productId & 0xffff);
    }

    private Attributes get(short appId, short companyId, short productId) {
        if (pref == null) {
            return null;
        }
        String json = pref.getString(key(appId, companyId, productId), null);
        return json == null ? null : new Gson().fromJson(json, Attributes.class);
    }

    public void add(DeviceBean bean) {
        if (pref == null) {
            return;
        }
        Attributes attributes = new Attributes();
        attributes.appearance = bean.appearance;
        for (DeviceBean.UnitInfo unit : bean.unitInfoList) {
            attributes.units.add(new ArrayList<>(unit.functionList));
        }
        pref.edit().putString(key(bean.appId, bean.companyId, bean.productId), new Gson().toJson(attributes)).apply();
        PlLog.d(TAG, "add " + key(bean.appId, bean.companyId, bean.productId) + ", units:" + attributes.units.size());
    }

    public void start() {
        if (!attrbutesManagementEnable) {
            return;
        }
        synchronized (requestList) {
            requestList.clear();
            List<DeviceBean> list = MeshService.getInstance().API_get_list();
            synchronized (list) {
                for (DeviceBean bean : list) {
                    if (bean.online && get(bean.appId, bean.companyId, bean.productId) == null) {
                        requestList.add(bean.vAddr);
                    }
                }
            }
        }
        mHandler.removeCallbacks(runableRequest);
        mHandler.post(runableRequest);
    }

    private Runnable runableRequest = new Runnable() {
        @Override
        public void run() {
            byte[] vAddr;
            synchronized (requestList) {
                if (requestList.isEmpty()) {
                    return;
                }
                vAddr = requestList.remove(0);
            }
            MeshService.getInstance().composGet(vAddr, 0);
            mHandler.postDelayed(runableRequest, REQUEST_INTERVAL);
        }
    };

    public boolean isFuncSupport(short appId, short companyId, short productId, int unit, int funcId) {
        Attributes attributes = get(appId, companyId, productId);
        if (attributes == null || unit < 0 || unit >= attributes.units.size()) {
            return false;
        }
        return attributes.units.get(unit).contains(funcId);
    }

    /**
     * target is the device's virtual address as the app holds it (little-endian int). A non-zero
     * propertyid also needs a sensor setting with that property on the unit.
     */
    public boolean isFuncSupport(int target, int unitIndex, int functionid, int propertyid, int operator) {
        DeviceBean bean = MeshService.getInstance().API_get_device_by_vaddr(BleUtil.int2byte(target));
        if (bean == null || !isFuncSupport(bean.appId, bean.companyId, bean.productId, unitIndex, functionid)) {
            return false;
        }
        if (0 == propertyid || unitIndex >= bean.unitInfoList.size()) {
            return 0 == propertyid;
        }
        for (DeviceBean.SensorSetting setting : bean.unitInfoList.get(unitIndex).sensorList) {
            if ((setting.property & 0xff) == propertyid) {
                return true;
            }
        }
        return false;
    }

    /**
     * The appearance of a product, vid being its appId; 0 while the product is not known.
     */
    public int getApperance(short cid, short pid, short vid) {
        Attributes attributes = get(vid, cid, pid);
        return attributes == null ? 0 : attributes.appearance;
    }
}
