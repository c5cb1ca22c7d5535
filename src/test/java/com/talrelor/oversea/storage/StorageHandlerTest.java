package com.talrelor.oversea.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.talrelor.oversea.api.PlBleApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** J38: a mesh's storage file exists once something is stored, and the stored names come back. */
@RunWith(RobolectricTestRunner.class)
public class StorageHandlerTest {
    private final Map<String, String> events = new HashMap<>();

    @Test
    public void storedNamesComeBack() {
        PlBleApi api = new PlBleApi(new ReactApplicationContext(RuntimeEnvironment.getApplication())) {
            @Override
            public void sendEventStr(String eventName, String param) {
                events.put(eventName, param);
            }
        };
        PlBleApi.md5 = "";
        api.storageEnable("5678", true);
        assertEquals("0", api.storageExist("5678"));

        JavaOnlyArray addr = new JavaOnlyArray();
        for (int b : new int[]{0x11, 0x22, 0x33, 0x44}) {
            addr.add(b);
        }
        api.storeDeviceName(addr, "AA:BB:CC:DD:EE:FF", "Lamp");
        api.setGroupName(1, 3, "Kitchen");
        api.setSceneName(1, 2, "Evening");
        assertEquals("1", api.storageExist("5678"));
        assertEquals("0", api.storageExist("9999"));

        api.allStoreDeviceNames();
        api.allStoreGroupNames();
        api.allStoreSceneNames();
        String devices = events.get("allStoreDeviceNames");
        assertTrue(devices, devices.startsWith("{\"AA:BB:CC:DD:EE:FF\":{"));
        assertTrue(devices, devices.contains("\"name\":\"Lamp\""));
        assertEquals("{\"3\":{\"type\":1,\"name\":\"Kitchen\"}}", events.get("allStoreGroupNames"));
        assertEquals("{\"2\":{\"type\":1,\"name\":\"Evening\"}}", events.get("allStoreSceneNames"));
    }
}
