package com.talrelor.oversea.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows a short toast. Callers run on the React Native module thread or on Bluetooth
     * callbacks, so the toast is shown from the main thread.
     */
    public static void show(final Context context, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
