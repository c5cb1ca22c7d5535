package com.talrelor.oversea.api;
import android.util.Log;
import com.talrelor.oversea.util.Constant;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.ralrirex.connectedmesh.lib.MeshService;

/**
 * React Native module whose methods log their arguments and then forward them to the MeshService
 * singleton. No method returns a value or takes a callback, so the JavaScript caller gets no
 * result or error from these calls.
 */
public class PlBleApi extends ReactContextBaseJavaModule {
    /**
     * Every log line starts with Constant.PRE_LOG, so this module's output can be filtered
     * together with other logs that use the same prefix.
     */
    private static final String TAG = Constant.PRE_LOG + " PlBleApi";

    @ReactMethod
    public void dynamicFastSet(ReadableArray targetAddr, int unitIndex, int enable, int ackType) {

        // The log line is written before the address check, so calls that are later skipped for an
        // empty list still show up. The ReadableArray is printed through its toString.
        Log.d(TAG, "dynamicFastSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", enable:" + enable + ", ackType:" + ackType);

        // A null or empty address list skips the MeshService call and reports nothing back. The
        // JavaScript caller cannot tell a skipped call from a sent one.
        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                // Only the low 8 bits of each address are kept. For example, 0x1A3 becomes 0xA3
                // and -1 becomes 0xFF. Order and duplicates are kept exactly as given.
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // The byte casts keep only the low 8 bits. An enable or ackType of 256 arrives as 0,
            // and 255 arrives as -1 in the signed byte, which has the same bit pattern.
            MeshService.getInstance().dynamicFastSet(plAddrList, unitIndex, (byte) enable, (byte) ackType);
        }
    }

    @ReactMethod
    public void dynamicFastSetGroup(int groupAddr, int enable, int ackType) {
        Log.d(TAG, "dynamicFastSetGroup groupId:" + groupAddr + ", enable:" + enable + ", ackType:" + ackType);
        // Group variants take one int address and pass it straight through. There is no list, so
        // there is no empty check, and only enable and ackType are narrowed.
        MeshService.getInstance().dynamicFastSetGroup(groupAddr, (byte) enable, (byte) ackType);
    }

    @ReactMethod
    public void dynamicDayNightSet(ReadableArray targetAddr, int unitIndex, int sunRiseFirstDay, int sunSetFirsDay,
                                   int summerSunRise, int summerSunSet, int winterSunRise, int winterSunSet, int ackType) {
        Log.d(TAG, "dynamicDayNightSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", firstDaySunRiseMinute:" + sunRiseFirstDay
                + ", firstDaySunSetMinute:" + sunSetFirsDay + ", summerDaySunRiseMinute:" + summerSunRise + ", summerDaySunSetMinute:" + summerSunSet
                + ", winterDaySunRiseMinute:" + winterSunRise + ", winterDaySunSetMinute:" + winterSunSet + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // The six day and night values go through as plain ints with no narrowing. Only
            // ackType is cut to a byte.
            MeshService.getInstance().dynamicDayNightSet( plAddrList, unitIndex, sunRiseFirstDay, sunSetFirsDay,
                    summerSunRise, summerSunSet, winterSunRise, winterSunSet, (byte) ackType);
        }
    }

    @ReactMethod
    public void dynamicDayNightSetGroup(int groupAddr, int sunRiseFirstDay, int sunSetFirsDay,
                                        int summerSunRise, int summerSunSet, int winterSunRise, int winterSunSet, int ackType) {
        Log.d(TAG, "dynamicDayNightSetGroup groupId:" + groupAddr + ", firstDaySunRiseMinute:" + sunRiseFirstDay
                + ", firstDaySunSetMinute:" + sunSetFirsDay + ", summerDaySunRiseMinute:" + summerSunRise + ", summerDaySunSetMinute:" + summerSunSet
                + ", winterDaySunRiseMinute:" + winterSunRise + ", winterDaySunSetMinute:" + winterSunSet + ", ackType:" + ackType);
        // Same rule as the per-address variant: the int values pass unchanged and only ackType is
        // narrowed.
        MeshService.getInstance().dynamicDayNightSetGroup(groupAddr, sunRiseFirstDay, sunSetFirsDay, summerSunRise, summerSunSet,
                winterSunRise, winterSunSet, (byte) ackType);
    }

    @ReactMethod
    public void dynamicDayNightGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "dynamicDayNightGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().dynamicDayNightGet(plAddrList, unitIndex);
        }
    }

    @ReactMethod
    public void pingLowPowerAll(){
        Log.d(TAG, "pingLowPowerAll");
        MeshService.getInstance().pingLowPowerAll();
    }

    @ReactMethod
    public void onoffGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "onoffGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().onoffGet(plAddrList, unitIndex);
        }
    }

    @ReactMethod
    public void onoffSet(ReadableArray targetAddr, int unitIndex, boolean onoff, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "onoffSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", onoff:" + onoff + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().onoffSet(plAddrList, unitIndex, onoff, transitionTime, delay, (byte) ackType);
        }
    }

    @ReactMethod
    public void onoffSetWithAuto(ReadableArray targetAddr, int unitIndex, boolean onoff, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "onoffSetWithAuto targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", onoff:" + onoff + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().onoffSetWithAuto(plAddrList, unitIndex, onoff, transitionTime, delay, (byte) ackType);
        }
    }

    @ReactMethod
    public void onoffSetGroup(int groupAddr, boolean onoff, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "onoffSetGroup groupId:" + groupAddr + ", onoff:" + onoff + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().onoffSetGroup(groupAddr, onoff, transitionTime, delay, (byte) ackType);
    }

    @ReactMethod
    public void onoffSetWithAutoGroup(int groupAddr, boolean onoff, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "onoffSetWithAutoGroup groupId:" + groupAddr + ", onoff:" + onoff + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().onoffSetWithAutoGroup((byte)groupAddr, onoff, transitionTime, delay, (byte) ackType);
    }

    @ReactMethod
    public void onoffSetWithAppearance(ReadableArray targetAddr, int unitIndex, boolean onoff, int transitionTime, int delay,
                                 int unitAnimType, int ackType, boolean powerUp, ReadableArray appearanceType){
        Log.d(TAG, "onoffSetWithAppearance: " + targetAddr + ", " + unitIndex + ", " + onoff + ", " + transitionTime + ", " + delay
                + ", " + unitAnimType + ", " + ackType + ", " + powerUp + ", " + appearanceType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // The appearance list is read only after the address check passes. Each entry is cut
            // to its low byte like the addresses, and an empty list is passed on as a zero-length
            // array.
            byte[] appearance = new byte[appearanceType.size()];
            for (int i = 0; i < appearanceType.size(); i++) {
                appearance[i] = (byte) (appearanceType.getInt(i) & 0xFF);
            }

            MeshService.getInstance().onoffSetWithAppearance(plAddrList, unitIndex, onoff, transitionTime, delay, unitAnimType, (byte) ackType, powerUp, appearance);
        }
    }

    /**
     * ackType is declared as a byte in this signature, so it is passed without a cast. This
     * differs from the per-address variant, which takes an int.
     */
    @ReactMethod
    public void onoffSetWithAppearanceGroup(int unitAddr, boolean onoff, int transitionTime, int delay,
                                    int unitAnimType, byte ackType, boolean powerUp, ReadableArray appearanceType){
        Log.d(TAG, "onoffSetWithAppearanceGroup: " + unitAddr + ", " + onoff + ", " + transitionTime + ", " + delay
                + ", " + unitAnimType + ", " + ackType + ", " + powerUp + ", " + appearanceType);

        // With no address list to check, the group variant always reads appearanceType before
        // sending.
        byte[] appearance = new byte[appearanceType.size()];
        for (int i = 0; i < appearanceType.size(); i++) {
            appearance[i] = (byte) (appearanceType.getInt(i) & 0xFF);
        }

        MeshService.getInstance().onoffSetWithAppearanceGroup(unitAddr, onoff, transitionTime, delay, unitAnimType, ackType, powerUp, appearance);
    }

    @ReactMethod
    public void lightDefaultTransitionTimeGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "lightDefaultTransitionTimeGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightDefaultTransitionTimeGet(plAddrList, unitIndex);
        }
    }

    @ReactMethod
    public void lightDefaultTransitionTimeSet(ReadableArray targetAddr, int unitIndex, int time, int ackType) {
        Log.d(TAG, "lightDefaultTransitionTimeSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", time:" + time + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightDefaultTransitionTimeSet(plAddrList, unitIndex, time, (byte) ackType);
        }
    }

    @ReactMethod
    public void lightDefaultTransitionTimeSetGroup(int groupAddr, int time, int ackType) {
        Log.d(TAG, "lightDefaultTransitionTimeSetGroup groupId:" + groupAddr + ", time:" + time + ", ackType:" + ackType);
        MeshService.getInstance().lightDefaultTransitionTimeSetGroup(groupAddr, time, (byte) ackType);
    }

    @ReactMethod
    public void lightLevelRangeGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "lightLevelRangeGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightLevelRangeGet(plAddrList, unitIndex);
        }
    }

    @ReactMethod
    public void lightLevelRangeSet(ReadableArray targetAddr, int unitIndex, int min, int max, int ackType) {
        Log.d(TAG, "lightLevelRangeSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", min:" + min + ", max:" + max + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // The short casts keep the low 16 bits. For example, 40000 becomes -25536 with the
            // same bit pattern 0x9C40, and 65536 becomes 0. Nothing here checks that min is not
            // above max.
            MeshService.getInstance().lightLevelRangeSet(plAddrList, unitIndex, (short) min, (short) max, (byte) ackType);
        }
    }

    @ReactMethod
    public void lightLevelRangeSetGroup(int groupAddr, int min, int max, int ackType) {
        Log.d(TAG, "lightLevelRangeSetGroup groupId:" + groupAddr + ", min:" + min + ", max:" + max + ", ackType:" + ackType);
        MeshService.getInstance().lightLevelRangeSetGroup(groupAddr, (short) min, (short) max, (byte) ackType);
    }

    @ReactMethod
    public void lightTemperatureRangeGet(ReadableArray targetAddr, int unitIndex) {
        Log.d(TAG, "lightTemperatureRangeGet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            MeshService.getInstance().lightTemperatureRangeGet(plAddrList, unitIndex);
        }
    }

    @ReactMethod
    public void lightTemperatureRangeSet(ReadableArray targetAddr, int unitIndex, int min, int max, int ackType) {
        Log.d(TAG, "lightTemperatureRangeSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", min:" + min + ", max:" + max + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // min and max are narrowed to 16 bits the same way as in lightLevelRangeSet. Values
            // above 32767 go out as negative shorts with unchanged bits.
            MeshService.getInstance().lightTemperatureRangeSet(plAddrList, unitIndex, (short) min, (short) max, (byte) ackType);
        }
    }

    @ReactMethod
    public void lightTemperatureRangeSetGroup(int groupAddr, int min, int max, int ackType) {
        Log.d(TAG, "lightTemperatureRangeSetGroup groupId:" + groupAddr + ", min:" + min + ", max:" + max + ", ackType:" + ackType);
        MeshService.getInstance().lightTemperatureRangeSetGroup(groupAddr, (short) min, (short) max, (byte) ackType);
    }

    @ReactMethod
    public void levelSet(ReadableArray targetAddr, int unitIndex, int level, int transitionTime, int delay, int ackType) {
        Log.d(TAG, "levelSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", level:" + level + ", transitionTime:" + transitionTime
                + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // level is narrowed to 16 bits, so 32768 arrives as -32768. transitionTime and delay
            // stay full ints.
            MeshService.getInstance().levelSet(plAddrList, unitIndex, (short) level, transitionTime, delay, (byte) ackType);
        }
    }

    @ReactMethod
    public void levelSetGroup(int unitAddr, int level, int transitionTime, int delay, int ackType){
        Log.d(TAG, "levelSetGroup groupId:" + unitAddr + ", level:" + level + ", transitionTime:" + transitionTime
                + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().levelSetGroup(unitAddr,(short)level, transitionTime, delay, (byte)ackType);
    }

    @ReactMethod
    public void levelSetGroupWithUnit(int unitAddr, int unitIndex, int level, int transitionTime, int delay, int ackType){
        Log.d(TAG, "levelSetGroup groupId:" + unitAddr + ", unitIndex:" + unitIndex + ", level:" + level + ", transitionTime:" + transitionTime
                + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().levelSetGroupWithUnit(unitAddr, unitIndex, (short)level, transitionTime, delay, (byte)ackType);
    }

    /**
     * level and ackType are already declared short and byte here, so no cast happens before the
     * MeshService call.
     */
    @ReactMethod
    public void levelSetWithAppearance(ReadableArray targetAddr, int unitIndex, short level, int transitionTime, int delay,
                                   int unitAnimType, byte ackType, ReadableArray appearanceType){
        Log.d(TAG, "levelSetWithAppearance:" + targetAddr + ", " + unitIndex + ", " + level + ", " + transitionTime + ", " + delay
                + ", " + unitAnimType + ", " + ackType + ", " + appearanceType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            byte[] appearance = new byte[appearanceType.size()];
            for (int i = 0; i < appearanceType.size(); i++) {
                appearance[i] = (byte) (appearanceType.getInt(i) & 0xFF);
            }

            MeshService.getInstance().levelSetWithAppearance(plAddrList, unitIndex, level, transitionTime, delay, unitAnimType, ackType, appearance);
        }
    }

    @ReactMethod
    public void levelSetWithAppearanceGroup(int unitAddr, short level, int transitionTime, int delay,
                                        int unitAnimType, byte ackType, ReadableArray appearanceType){
        Log.d(TAG, "levelSetWithAppearanceGroup: " + unitAddr + ", " + level + ", " + transitionTime + ", " + delay
                + ", " + unitAnimType + ", " + ackType + ", " + appearanceType);

        byte[] appearance = new byte[appearanceType.size()];
        for (int i = 0; i < appearanceType.size(); i++) {
            appearance[i] = (byte) (appearanceType.getInt(i) & 0xFF);
        }

        MeshService.getInstance().levelSetWithAppearanceGroup(unitAddr, level, transitionTime, delay, unitAnimType, ackType, appearance);
    }

    @ReactMethod
    public void ctlSet(ReadableArray targetAddr, int unitIndex, int lightness, int temperature, int deltaUv,
                       int transitionTime, int delay, int ackType) {
        Log.d(TAG, "ctlSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // lightness, temperature and deltaUv are each cut to 16 bits independently. For
            // example, a temperature of 70000 goes out as 4464.
            MeshService.getInstance().ctlSet(plAddrList, unitIndex, (short) lightness, (short) temperature, (short) deltaUv, transitionTime, delay, (byte) ackType);
        }
    }

    @ReactMethod
    public void ctlKelvinSet(ReadableArray targetAddr, int unitIndex, int lightness, int temperature, int deltaUv,
                       int transitionTime, int delay, int ackType) {
        Log.d(TAG, "ctlKelvinSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // This takes the same argument shapes and narrowing as ctlSet and differs only in the
            // MeshService method it calls.
            MeshService.getInstance().ctlKelvinSet(plAddrList, unitIndex, (short) lightness, (short) temperature, (short) deltaUv, transitionTime, delay, (byte) ackType);
        }
    }

    @ReactMethod
    public void ctlSetGroup(int unitAddr, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlSetGroup groupId:" + unitAddr + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        // The group address goes through as an int, while the three colour values are cut to
        // shorts as in ctlSet.
        MeshService.getInstance().ctlSetGroup(unitAddr,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    @ReactMethod
    public void ctlKelvinSetGroup(int unitAddr, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlKelvinSetGroup groupId:" + unitAddr + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlKelvinSetGroup(unitAddr,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    @ReactMethod
    public void ctlSetGroupWithUnit(int unitAddr, int unitIndex, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlSetGroupWithUnit groupId:" + unitAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        // The WithUnit group variants add unitIndex alongside the group address. The plain group
        // variants have no unitIndex at all.
        MeshService.getInstance().ctlSetGroupWithUnit(unitAddr, unitIndex,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    @ReactMethod
    public void ctlKelvinSetGroupWithUnit(int unitAddr, int unitIndex, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlKelvinSetGroupWithUnit groupId:" + unitAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        MeshService.getInstance().ctlKelvinSetGroupWithUnit(unitAddr, unitIndex,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    @ReactMethod
    public void ctlSetAll(int unitIndex, int lightness, int temperature, int deltaUv, int transitionTime, int delay, int ackType){
        Log.d(TAG, "ctlSetAll unitIndex:" + unitIndex + ", lightness:" + lightness + ", temperature:" + temperature
                + ", deltaUv:" + deltaUv + ", transitionTime:" + transitionTime + ", delay:" + delay + ", ackType:" + ackType);
        // No address list comes from JavaScript here. The same ctlSet used by the per-address
        // method is sent to MeshService.broadcast_addr, so this method needs no null or empty
        // check.
        MeshService.getInstance().ctlSet(MeshService.broadcast_addr, unitIndex,(short)lightness, (short)temperature, (short)deltaUv, transitionTime,
                delay, (byte)ackType);
    }

    @ReactMethod
    public void hslSet(ReadableArray targetAddr, int unitIndex, int lightness, int hue, int saturation, int ackType) {
        Log.d(TAG, "hslSet targetAddr:" + targetAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", hue:" + hue
                + ", saturation:" + saturation + ", ackType:" + ackType);

        if (targetAddr != null && targetAddr.size() >= 1) {
            byte[] plAddrList = new byte[targetAddr.size()];
            for (int i = 0; i < targetAddr.size(); i++) {
                plAddrList[i] = (byte) (targetAddr.getInt(i) & 0xFF);
            }

            // lightness, hue and saturation are each narrowed to 16 bits. ackType is narrowed to 8
            // bits.
            MeshService.getInstance().hslSet(plAddrList, unitIndex, (short) lightness, (short) hue, (short) saturation, (byte) ackType);
        }
    }

    @ReactMethod
    public void hslSetGroup(int unitAddr, int lightness, int hue, int saturation, int ackType){
        Log.d(TAG, "hslSetGroup groupId:" + unitAddr + ", lightness:" + lightness + ", hue:" + hue
                + ", saturation:" + saturation + ", ackType:" + ackType);
        MeshService.getInstance().hslSetGroup(unitAddr,(short)lightness, (short)hue, (short)saturation, (byte) ackType);
    }

    @ReactMethod
    public void hslSetGroupWithUnit(int unitAddr, int unitIndex, int lightness, int hue, int saturation, int ackType){
        Log.d(TAG, "hslSetGroupWithUnit groupId:" + unitAddr + ", unitIndex:" + unitIndex + ", lightness:" + lightness + ", hue:" + hue
                + ", saturation:" + saturation + ", ackType:" + ackType);
        MeshService.getInstance().hslSetGroupWithUnit(unitAddr, unitIndex,(short)lightness, (short)hue, (short)saturation, (byte) ackType);
    }
}
