/*
 * Shows an HMS Scan Kit RemoteView as the whole screen and turns the first usable decode into the
 * activity result. It also passes onResume and onPause through to the view.
 */
package com.talrelor.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.talrelor.oversea.api.PlBleApi;

/**
 * Scanner screen started by PlBleApi.startDefaultScanMode for REQUEST_CODE_SCAN_ONE. The first code
 * it decodes is returned in the "scanResult" extra as an HmsScan; leaving with back returns no data.
 */
public class DefinedActivity extends Activity {
    public static final String SCAN_RESULT = "scanResult";

    private static PlBleApi pl_ble_api;

    private RemoteView remoteView;

    public static void initDefined(PlBleApi api) {
        pl_ble_api = api;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built first because onResume and onPause call remoteView directly and would
        // throw on a null field.
        remoteView = new RemoteView.Builder().setContext(this).build();
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // A callback with an empty array or a null first entry is ignored and the screen
                // stays open. When several codes arrive at once, only result[0] is returned.
                if (result != null && result.length > 0 && result[0] != null) {
                    Intent intent = new Intent();
                    intent.putExtra(SCAN_RESULT, result[0]);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        setContentView(remoteView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }
}
