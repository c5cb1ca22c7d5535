/*
 * Stand-in for the HMS Scan Kit's RemoteView (com.huawei.hms.hmsscankit), the scanner view an
 * activity of its own shows, and for the phone's camera, which no registry or machine here serves.
 * The camera feeds the one RemoteView that is resumed; it stops feeding it when it is paused.
 *
 * Host entry: showCode(text) holds a code with that text in front of the camera. The resumed view
 * decodes it and hands it to its OnResultCallback on the main looper (the host idles the looper).
 * Returns false when no scanner is open.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {

    private static RemoteView sOnCamera;

    private OnResultCallback mCallback;

    private RemoteView(Context context) {
        super(context);
    }

    public static class Builder {
        private Activity mContext;

        public Builder setContext(Activity context) {
            mContext = context;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(mContext);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        mCallback = callback;
    }

    public void onResume() {
        synchronized (RemoteView.class) {
            sOnCamera = this;
        }
    }

    public void onPause() {
        synchronized (RemoteView.class) {
            if (sOnCamera == this) {
                sOnCamera = null;
            }
        }
    }

    public static boolean showCode(final String text) {
        final RemoteView view;
        synchronized (RemoteView.class) {
            view = sOnCamera;
        }
        if (view == null) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (view.mCallback != null) {
                    view.mCallback.onResult(new HmsScan[]{new HmsScan(text)});
                }
            }
        });
        return true;
    }
}
