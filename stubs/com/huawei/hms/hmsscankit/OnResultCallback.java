/*
 * Stand-in for the HMS Scan Kit's OnResultCallback (com.huawei.hms.hmsscankit), which no registry
 * serves: receives the codes a RemoteView decoded, on the main thread.
 */
package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
