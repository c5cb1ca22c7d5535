package com.talrelor.oversea.api;

import android.util.Log;
import com.talrelor.oversea.storage.StorageHandler;
import com.talrelor.oversea.util.Constant;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.google.gson.Gson;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.storage.Storage;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//RalriRex Bluetooth Low Energy API.
public class PlBleApi extends ReactContextBaseJavaModule {
    private static final String TAG = Constant.PRE_LOG+" PlBleApi";
    //hash of the last names payload sent to RN
    public static String md5 ="";

    //sends the stored group names to RN, skipped when unchanged since the last send.
    @ReactMethod
    public void allStoreGroupNames(){
        Map groupNames = StorageHandler.getInstance().getGroupStorageNames();
        String data = new Gson().toJson(groupNames);

        // The hash covers the JSON text, not the map contents, so the same entries serialised in a
        // different iteration order count as a change and are sent again.
        String newmd5 = strToMD5(data);
        if(newmd5.equals(md5)){
            Log.d(TAG, "allStoreGroupNames, md5: "+md5+" is same.");
            return;
        }

        Log.d(TAG, "allStoreGroupNames, md5: "+md5+" -> "+newmd5);
        // The hash is recorded before sendEventStr runs, so if sending throws, a later call with
        // identical names is still treated as already sent.
        md5 = newmd5;

        sendEventStr("allStoreGroupNames", data);

    }

    @ReactMethod
    public void allStoreSceneNames(){
        Map groupNames = StorageHandler.getInstance().getSceneStorageNames();
        String data = new Gson().toJson(groupNames);
        // This compares against the same static md5 that allStoreGroupNames writes. Each send of
        // either list replaces the hash the other method compares against, so alternating calls
        // always send. A scene map whose JSON equals the last group JSON is skipped.
        String newmd5 = strToMD5(data);
        if(newmd5.equals(md5)){
            Log.d(TAG, "allStoreSceneNames, md5: "+md5+" is same.");
            return;
        }

        Log.d(TAG, "allStoreSceneNames, md5: "+md5+" -> "+newmd5);
        md5 = newmd5;

        sendEventStr("allStoreSceneNames", data);
    }

    /**
     * This only clears stored data for mac and sends no mesh message.
     */
    @ReactMethod
    public void clearStoreDevice(String mac){
        Log.d(TAG, "clearStoreDevice: "+mac);
        Storage.getInstance().clearDevice(mac);
    }

    /**
     * This clears everything held by Storage and sends no mesh message.
     */
    @ReactMethod
    public void clearStoreAll(){
        Log.d(TAG, "clearStoreAll");
        Storage.getInstance().clearAll();
    }

    /**
     * Returns after logging and sends nothing when targetAddr is null or empty. An empty groups
     * array is forwarded as a zero-length byte array.
     */
    @ReactMethod
    public void onoffSetWithGroups(ReadableArray targetAddr, int srcAddr, boolean state, int transTime, int delay, int needAck, boolean ephemeral, ReadableArray groups){


        Log.d(TAG, "onoffSetWithGroups targetAddr:"+targetAddr+", unitIndex:"+srcAddr+", onoff:"+state+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            // Only the low 8 bits of each value are kept, so 257 becomes 0x01 and -1 becomes 0xFF.
            // Every ReadableArray-to-byte[] loop in this class narrows the same way.
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        // needAck is narrowed with a plain cast, which keeps the low 8 bits just as the mask does.
        // The same holds for every (byte) cast of mode, index, count, power and sceneId below.
        MeshService.getInstance().onoffSet(listData, srcAddr, state, transTime, delay, (byte)needAck, ephemeral, groupData);
    }

    /**
     * Group form: groupId and unitIndex are passed as ints, so no list is built or checked.
     */
    @ReactMethod
    public void onoffSetGroupWithUnit(int groupId, int unitIndex, boolean state, int transTime, int delay, int needAck){
        Log.d(TAG, "onoffSetGroupWithUnit groupId:"+groupId+", unitIndex:"+unitIndex+", onoff:"+state+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        MeshService.getInstance().onoffSetGroupWithUnit(groupId, unitIndex, state, transTime, delay, (byte)needAck);
    }

    /**
     * Group form of onoffSetWithGroups with the same handling of the groups array, but no
     * address-list check.
     */
    @ReactMethod
    public void onoffSetGroupWithGroups(int groupId, boolean state, int transTime, int delay, int needAck, boolean ephemeral, ReadableArray groups){
        Log.d(TAG, "onoffSetGroupWithGroups groupId:"+groupId+", onoff:"+state+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        MeshService.getInstance().onoffSetGroup(groupId, state, transTime, delay, (byte)needAck, ephemeral, groupData);
    }

    /**
     * Flips on/off for the listed addresses. It returns without sending when targetAddr is null or
     * empty.
     */
    @ReactMethod
    public void onoffToggle(ReadableArray targetAddr, int srcAddr, int transTime, int delay,int needAck){
        Log.d(TAG, "onoffSet targetAddr:"+targetAddr+", unitIndex:"+srcAddr+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }

        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }
        MeshService.getInstance().onoffToggle(listData, srcAddr, transTime, delay, (byte)needAck);
    }

    /**
     * Group toggle. Only needAck is narrowed to a byte.
     */
    @ReactMethod
    public void onoffToggleGroup(int groupId, int transTime, int delay,int needAck){
        Log.d(TAG, "onoffToggleGroup groupId:"+groupId+", transtionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        MeshService.getInstance().onoffToggleGroup(groupId, transTime, delay, (byte)needAck);
    }


    /**
     * Returns without sending when targetAddr is null or empty. groups is converted the same way
     * as in onoffSetWithGroups.
     */
    @ReactMethod
    public void levelSetWithGroups(ReadableArray targetAddr, int srcAddr, int lightness, int transTime, int delay, int needAck, ReadableArray groups){


        Log.d(TAG, "levelSetWithGroups targetAddr:"+targetAddr+", unitIndex:"+srcAddr+", level:"+lightness+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        // The (short) cast keeps the low 16 bits, so a lightness of 40000 arrives as -25536.
        MeshService.getInstance().levelSet(listData, srcAddr, (short)lightness, transTime, delay, (byte)needAck, groupData);
    }

    /**
     * Group form of levelSetWithGroups, with the same (short) narrowing of lightness.
     */
    @ReactMethod
    public void levelSetGroupWithGroups(int groupId, int lightness, int transTime, int delay, int needAck, ReadableArray groups){
        Log.d(TAG, "onoffSetGroupWithGroups groupId:"+groupId+", level:"+lightness+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        MeshService.getInstance().levelSetGroup(groupId, (short)lightness, transTime, delay, (byte)needAck, groupData);
    }

    /**
     * Returns without sending when targetAddr is null or empty.
     */
    @ReactMethod
    public void sceneRecallWithGroups(ReadableArray targetAddr, int srcAddr, int sceneId, int transTime, int delay, int needAck, boolean ephemeral, ReadableArray groups){

        Log.d(TAG, "sceneRecallWithGroups targetAddr:"+targetAddr+", unitIndex:"+srcAddr+", sceneId:"+sceneId+", transitionTime:"+transTime+", delay:"+delay+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] groupData = new byte[groups.size()];
        for(int i=0; i<groups.size(); i++){
            groupData[i] = (byte) (groups.getInt(i)&0xFF);
        }

        // sceneId is narrowed to a byte here, so 300 arrives as 44. sceneStatusGet passes it as a
        // full int.
        MeshService.getInstance().sceneRecall(listData, srcAddr, (byte)sceneId, transTime, delay, (byte)needAck, ephemeral, groupData);
    }

    /**
     * Returns without sending when targetAddr is null or empty. Only the address list is passed
     * on.
     */
    @ReactMethod
    public void advancedSceneGetChanged(ReadableArray targetAddr){
        Log.d(TAG, "advancedSceneGetChanged targetAddr:"+targetAddr);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().advancedSceneGetChanged(listData);
    }

    @ReactMethod
    public void sceneStatusGet(ReadableArray targetAddr, int srcAddr, int sceneId){
        Log.d(TAG, "sceneStatusGet targetAddr:"+targetAddr+", unitIndex:"+srcAddr+", sceneId:"+sceneId);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        // sceneId is forwarded as an int, not narrowed like in sceneRecall.
        MeshService.getInstance().sceneStatusGet(listData, srcAddr, sceneId);
    }


    @ReactMethod
    public void sceneStatusGetGroup(int groupId, int sceneId){
        Log.d(TAG, "sceneStatusGetGroup groupId:"+groupId+", sceneId:"+sceneId);

        MeshService.getInstance().sceneStatusGetGroup(groupId, sceneId);
    }

    /**
     * This runs synchronously on the JS thread and returns the value straight to the caller
     * instead of through an event. When nothing is stored for mac, the result is "0".
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getSceneVersion(String mac){
        Log.d(TAG, "getSceneVersion mac:"+mac);
        byte[] version = Storage.getInstance().getSceneVersion(mac);
        // The version bytes are turned into an int and returned as its decimal string.
        return String.valueOf((version==null)?0:Util.byte2int(version));
    }

    /**
     * This only writes to Storage and sends no mesh message. targetAddr is checked, and the
     * sceneVersion bytes are masked to 8 bits each.
     */
    @ReactMethod
    public void storeSceneVersion(ReadableArray targetAddr, String mac, ReadableArray sceneVersion){
        Log.d(TAG, "storeSceneVersion targetAddr:"+targetAddr+", mac:"+mac+", sceneVersion:"+sceneVersion);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] sceneVersionData = new byte[sceneVersion.size()];
        for(int i=0; i<sceneVersion.size(); i++){
            sceneVersionData[i] = (byte) (sceneVersion.getInt(i)&0xFF);
        }

        Storage.getInstance().storeSceneVersion(listData, mac, sceneVersionData);
    }

    /**
     * Returns without sending when targetAddr is null or empty. The groups are wrapped in a header
     * and trailer before being handed to genRemoteBeaconMeshSetData.
     */
    @ReactMethod
    public void startRemoteBeacon(ReadableArray targetAddr, int duration, int interval, ReadableArray groups){
        Log.d(TAG, "startRemoteBeacon targetAddr:"+targetAddr+", duration:"+duration+", interval:"+interval+", groups:"+groups);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        //2-byte header, group bytes, 2-byte 0xFFFF trailer
        byte[] dataKey = new byte[groups.size()+4];
        // Buffer layout for n groups is the header at 0..1, group bytes at 2..n+1, and the trailer
        // at n+2..n+3. For example, 3 groups give a 7-byte array with the trailer at 5..6.
        Util.short2byte((short)0x0017, dataKey, 0);
        int offset=2;
        for(int i=0; i<groups.size(); i++){
            dataKey[offset++] = (byte)(groups.getInt(i)&0xFF);
        }
        // After the loop, offset equals groups.size()+2, which is exactly the last two slots, so
        // the trailer fits without resizing.
        Util.short2byte((short)0xFFFF, dataKey, offset);

        // duration keeps its low 8 bits and interval its low 16, so an interval of 70000 arrives
        // as 4464.
        MeshService.getInstance().startRemoteBeacon(listData, (byte)duration, (short)interval, MeshService.getInstance().genRemoteBeaconMeshSetData(dataKey));
    }

    /**
     * Returns without sending when targetAddr is null or empty. advData and addrFilter are masked
     * byte by byte and passed on at whatever length they arrive.
     */
    @ReactMethod
    public void setMeshBeacon(ReadableArray targetAddr, int mode, int interval, int power, ReadableArray advData, ReadableArray addrFilter, int addrOffset){
        Log.d(TAG, "setMeshBeacon targetAddr:"+targetAddr+ ", mode:"+mode+ ", interval:"+interval+ ", powerLevel:"+power+ ", advData:"+advData+", addrHeader:"+addrFilter+ ", addrOffset:"+addrOffset);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }

        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] advData1 = new byte[advData.size()];
        for(int i=0; i<advData.size(); i++){
            advData1[i] = (byte) (advData.getInt(i)&0xFF);
        }

        byte[] addrFilter1 = new byte[addrFilter.size()];
        for(int i=0; i<addrFilter.size(); i++){
            addrFilter1[i] = (byte) (addrFilter.getInt(i)&0xFF);
        }

        // addrOffset and power keep only their low 8 bits, and interval keeps its low 16.
        MeshService.getInstance().setMeshBeacon(listData, (byte)mode, (short)interval, (byte)power, advData1, addrFilter1, (byte)addrOffset);
    }

    /**
     * Unlike the other mode arguments, mode is forwarded as an int without narrowing.
     */
    @ReactMethod
    public void lightModeConfigGet(ReadableArray targetAddr, int mode){

        Log.d(TAG, "lightModeConfigGet targetAddr:"+targetAddr);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeConfigGet(listData, mode);

    }

    /**
     * Each element of data must be a JSON string for one LightModePoint, and the points keep their
     * array order. Malformed JSON makes Gson throw out of this method, so nothing is sent.
     */
    @ReactMethod
    public void lightModeConfigSet(ReadableArray targetAddr, int index, int count, ReadableArray data, int needAck){

        Log.d(TAG, "lightModeConfigGet targetAddr:"+targetAddr+", index:"+index+", loop:"+count+", lightModeList:"+data+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        List<DeviceBean.LightModePoint> dataList = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            String jsondata = data.getString(i);
            Log.e(TAG, "jsonData"+jsondata);
            Gson mGson = new Gson();
            DeviceBean.LightModePoint point = mGson.fromJson(jsondata, DeviceBean.LightModePoint.class);
            dataList.add(point);
        }

        MeshService.getInstance().lightModeConfigSet(listData, (byte)index, (byte)count, dataList, (byte)needAck);

    }

    /**
     * Group form of lightModeConfigSet: groupId is used as given, so there is no address-list
     * check. The same JSON-per-element rule applies.
     */
    @ReactMethod
    public void lightModeConfigSetGroup(int groupId, int index, int count, ReadableArray data, int needAck){

        Log.d(TAG, "lightModeConfigGet groupId:"+groupId+", index:"+index+", loop:"+count+", lightModeList:"+data+", ackType:"+needAck);

        List<DeviceBean.LightModePoint> dataList = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            String jsondata = data.getString(i);
            Log.e(TAG, "jsonData"+jsondata);
            Gson mGson = new Gson();
            DeviceBean.LightModePoint point = mGson.fromJson(jsondata, DeviceBean.LightModePoint.class);
            dataList.add(point);
        }

        MeshService.getInstance().lightModeConfigSetGroup(groupId, (byte)index, (byte)count, dataList, (byte)needAck);

    }

    /**
     * ids holds one byte per entry, masked to 8 bits, in array order.
     */
    @ReactMethod
    public void lightModeConfigMixSet(ReadableArray targetAddr, int index, int count, ReadableArray ids, int needAck){
        Log.d(TAG, "lightModeConfigMixSet targetAddr:"+targetAddr+", index:"+index+", loop:"+count+ ", ids:"+ids+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] id = new byte[ids.size()];
        for(int i=0; i<ids.size(); i++){
            id[i] = (byte) (ids.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeConfigMixSet(listData, (byte)index, (byte)count, id, (byte)needAck);
    }

    /**
     * Group form of lightModeConfigMixSet, with no address-list check.
     */
    @ReactMethod
    public void lightModeConfigMixSetGroup(int targetGroup, int index, int count, ReadableArray ids, int needAck){
        Log.d(TAG, "lightModeConfigMixSetGroup groupId:"+targetGroup+", index:"+index+", loop:"+count+ ", ids:"+ids+", ackType:"+needAck);
        byte[] id = new byte[ids.size()];
        for(int i=0; i<ids.size(); i++){
            id[i] = (byte) (ids.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeConfigMixSetGroup(targetGroup, (byte)index, (byte)count, id, (byte)needAck);
    }

    @ReactMethod
    public void lightModeStatusGet(ReadableArray targetAddr){
        Log.d(TAG, "lightModeStatusGet targetAddr:"+targetAddr);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeStatusGet(listData);

    }

    /**
     * Returns without sending when targetAddr is null or empty.
     */
    @ReactMethod
    public void lightModeControl(ReadableArray targetAddr, int mode, int index, int needAck){
        Log.d(TAG, "lightModeControl targetAddr:"+targetAddr+", start:"+mode+", index:"+index+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModeControl(listData, (byte)mode, (byte)index, (byte)needAck);
    }

    /**
     * Group form of lightModeControl: mode, index and needAck are narrowed to bytes.
     */
    @ReactMethod
    public void lightModeControlGroup(int groupId, int mode, int index, int needAck){
        Log.d(TAG, "lightModeControlGroup groupId:"+groupId+", start:"+mode+", index:"+index+", ackType:"+needAck);
        MeshService.getInstance().lightModeControlGroup(groupId, (byte)mode, (byte)index, (byte)needAck);
    }

    /**
     * Same parsing as lightModeConfigSet. Any element that fails to parse aborts the whole
     * preview.
     */
    @ReactMethod
    public void lightModePreview(ReadableArray targetAddr, int count, ReadableArray data, int needAck){
        Log.d(TAG, "lightModePreview targetAddr:"+targetAddr+", loop:"+count+", lightModeList:"+data+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        List<DeviceBean.LightModePoint> dataList = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            String jsondata = data.getString(i);
            Log.e(TAG, "jsonData"+jsondata);
            Gson mGson = new Gson();
            DeviceBean.LightModePoint point = mGson.fromJson(jsondata, DeviceBean.LightModePoint.class);
            dataList.add(point);
        }

        MeshService.getInstance().lightModePreview(listData, (byte)count, dataList, (byte)needAck);
    }

    /**
     * Group form of lightModePreview, with no address-list check.
     */
    @ReactMethod
    public void lightModePreviewGroup(int targetGroup, int count, ReadableArray data, int needAck){
        Log.d(TAG, "lightModePreview groupId:"+targetGroup+", loop:"+count+", lightModeList:"+data+", ackType:"+needAck);

        List<DeviceBean.LightModePoint> dataList = new ArrayList<>();

        for(int i=0; i<data.size(); i++){
            String jsondata = data.getString(i);
            Log.e(TAG, "jsonData"+jsondata);
            Gson mGson = new Gson();
            DeviceBean.LightModePoint point = mGson.fromJson(jsondata, DeviceBean.LightModePoint.class);
            dataList.add(point);
        }

        MeshService.getInstance().lightModePreviewGroup(targetGroup, (byte)count, dataList, (byte)needAck);
    }

    /**
     * Returns without sending when targetAddr is null or empty. The ids are masked to 8 bits each.
     */
    @ReactMethod
    public void lightModePreviewMix(ReadableArray targetAddr, int count, ReadableArray ids, int needAck){
        Log.d(TAG, "lightModePreviewMix targetAddr:"+targetAddr+", loop:"+count+ ", ids:"+ids+", ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] id = new byte[ids.size()];
        for(int i=0; i<ids.size(); i++){
            id[i] = (byte) (ids.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModePreviewMix(listData, (byte)count, id, (byte)needAck);
    }

    /**
     * Group form of lightModePreviewMix, with no address-list check.
     */
    @ReactMethod
    public void lightModePreviewMixGroup(int targetGroup, int count, ReadableArray ids, int needAck){
        Log.d(TAG, "lightModePreviewMix groupId:"+targetGroup+", loop:"+count+ ", ids:"+ids+", ackType:"+needAck);
        byte[] id = new byte[ids.size()];
        for(int i=0; i<ids.size(); i++){
            id[i] = (byte) (ids.getInt(i)&0xFF);
        }

        MeshService.getInstance().lightModePreviewMixGroup(targetGroup, (byte)count, id, (byte)needAck);
    }

    @ReactMethod
    public void powerupStateGet(ReadableArray targetAddr, int srcAddr){
        Log.d(TAG, "powerupStateGet targetAddr:"+targetAddr+", unitIndex:"+srcAddr);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        MeshService.getInstance().powerupStateGet(listData, srcAddr);

    }

    /**
     * The data bytes are masked to 8 bits each and forwarded in order. Nothing is sent for a null
     * or empty targetAddr.
     */
    @ReactMethod
    public void powerupStateSet(ReadableArray targetAddr, int srcAddr, ReadableArray data, int needAck){
        Log.d(TAG, "powerupStateSet targetAddr:"+targetAddr+", data:"+data+"ackType:"+needAck);
        if(targetAddr==null||targetAddr.size()<1){
            return;
        }
        byte[] listData = new byte[targetAddr.size()];
        for(int i=0; i<targetAddr.size(); i++){
            listData[i] = (byte) (targetAddr.getInt(i)&0xFF);
        }

        byte[] dataByte = new byte[data.size()];
        for(int i=0; i<data.size(); i++){
            dataByte[i] = (byte) (data.getInt(i)&0xFF);
        }
        MeshService.getInstance().powerupStateSet(listData, srcAddr, dataByte, (byte)needAck);
    }

    /**
     * Group form of powerupStateSet, with the same byte conversion of data.
     */
    @ReactMethod
    public void powerupStateSetGroup(int targetGroup, ReadableArray data, int needAck){
        Log.d(TAG, "powerupStateSetGroup groupId:"+targetGroup+", data:"+data+"ackType:"+needAck);

        byte[] dataByte = new byte[data.size()];
        for(int i=0; i<data.size(); i++){
            dataByte[i] = (byte) (data.getInt(i)&0xFF);
        }
        MeshService.getInstance().powerupStateSetGroup(targetGroup, dataByte, (byte)needAck);
    }
}
