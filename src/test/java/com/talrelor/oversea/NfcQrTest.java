package com.talrelor.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.huawei.hms.hmsscankit.RemoteView;
import com.st.st25sdk.type5.st25dvpwm.ST25DVPwmTag;
import com.talrelor.oversea.api.PlBleApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J34 (NFC current tag) and J35 (QR scan), from the JS calls to the events JS gets back. */
@RunWith(RobolectricTestRunner.class)
public class NfcQrTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private ActivityController<MainActivity> main;
    private PlBleApi api;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext reactContext = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactContext();
        api = new PlBleApi(reactContext) {
            @Override
            public void sendEventStr(String eventName, String param) {
                events.add(eventName + " " + param);
            }
        };
        api.plBleInit();
    }

    /** A tag tap as Android delivers it to the activity in front: paused, new intent, resumed. */
    private String tap(String uid, String event) throws InterruptedException {
        main.pause().newIntent(ST25DVPwmTag.tap(uid)).resume();
        return await(event);
    }

    private String await(String event) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(event + " ")) {
                        events.remove(e);
                        return e.substring(event.length() + 1);
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + event + " in " + events);
    }

    @Test
    public void tagTapReadsAndWritesPwm1DutyCycle() throws InterruptedException {
        assertTrue(api.startSTNFC());

        api.readCurrent(true);
        assertEquals("{\"status\":0,\"pwm1DutyCycle\":50}", tap("E002240011223344", "onReadCurrentPwmConfiguration"));
        assertEquals("{\"status\":0,\"pwm1DutyCycle\":0,\"error\":\"\"}", await("onTagDiscoveryCompleted"));

        api.writeCurrent(true, 30);
        assertEquals("{\"status\":0,\"pwm1DutyCycle\":30}", tap("E002240011223344", "onWritePwmConfiguration"));

        api.readCurrent(true);
        assertEquals("{\"status\":0,\"pwm1DutyCycle\":30}", tap("E002240011223344", "onReadCurrentPwmConfiguration"));
    }

    @Test
    public void codeShownToScannerComesBackAsScanData() throws InterruptedException {
        api.startDefaultScanMode();
        ShadowActivity shadowMain = shadowOf(main.get());
        Intent started = shadowMain.getNextStartedActivity();
        assertEquals(DefinedActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<DefinedActivity> scanner = Robolectric.buildActivity(DefinedActivity.class, started).setup();

        assertTrue(RemoteView.showCode("PL:home-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.get().isFinishing());
        shadowMain.receiveResult(started, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());

        assertEquals("PL:home-42", await("onScanDataQR"));
    }
}
