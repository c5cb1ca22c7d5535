package com.ralrirex.connectedmesh.lib;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ralrirex.connectedmesh.lib.util.PlLog;

/**
 * How the phone joins the mesh: join_method 0 asks (joins as central and then offers the
 * detection), 1 joins as a peripheral, 2 as a central. The choice is kept in the preferences that
 * MeshService hands to init.
 *
 * The detection joins as a central for CHECK_TIME ms, then as a peripheral for CHECK_TIME ms,
 * counting the ping responses each way (MeshCommon pings all devices when the device number
 * arrives during a check and routes the responses to pingReceived). The way that got more
 * responses is saved; a tie keeps the central. The app hears onJoinMethodAutoSelect(1, percent)
 * while it runs, then onJoinMethodAutoSelect(1 + join_method, 100) with the result.
 */
public class MeshJoinMethod {
    private final static String TAG = "MeshJoinMethod";
    private final static String KEY_JOIN_METHOD = "join_method";

    public final static int JOIN_METHOD_ASK = 0;
    public final static int JOIN_METHOD_PERIPHERAL = 1;
    public final static int JOIN_METHOD_CENTRAL = 2;

    public final static int CHECK_TYPE_NONE = 0;
    public final static int CHECK_TYPE_CENTRAL = 1;
    public final static int CHECK_TYPE_PERIPHERAL = 2;

    public final static long CHECK_TIME = 8000;
    private final static long PROGRESS_STEP = 1000;

    public static int join_method = JOIN_METHOD_ASK;

    private static MeshJoinMethod ourInstance = new MeshJoinMethod();

    public static MeshJoinMethod getInstance() {
        return ourInstance;
    }

    private SharedPreferences pref;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int checkType = CHECK_TYPE_NONE;
    private int pingCount = 0;
    private int centralCount = 0;
    private long elapsed = 0;

    public void init(SharedPreferences pref) {
        this.pref = pref;
        join_method = pref.getInt(KEY_JOIN_METHOD, JOIN_METHOD_ASK);
        PlLog.d(TAG, "init join_method:" + join_method);
    }

    /**
     * true keeps the peripheral join, false the central join.
     */
    public void save_result(boolean peripheral) {
        join_method = peripheral ? JOIN_METHOD_PERIPHERAL : JOIN_METHOD_CENTRAL;
        if (pref != null) {
            pref.edit().putInt(KEY_JOIN_METHOD, join_method).apply();
        }
        PlLog.d(TAG, "save_result join_method:" + join_method);
    }

    /**
     * 0 when no detection runs, else the way being checked (1 central, 2 peripheral).
     */
    public int getJoinCheckType() {
        return checkType;
    }

    public void pingReceived() {
        if (CHECK_TYPE_NONE != checkType) {
            pingCount++;
        }
    }

    public void joinMeshMethodDetectStart(int delayMs) {
        mHandler.removeCallbacks(runableCheck);
        mHandler.removeCallbacks(runablePeripheralStart);
        mHandler.removeCallbacks(runableCentralStart);
        mHandler.postDelayed(runableCentralStart, delayMs);
    }

    private void progress() {
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback != null) {
            callback.onJoinMethodAutoSelect(1, (int) (elapsed * 100 / (2 * CHECK_TIME)));
        }
    }

    Runnable runableCentralStart = new Runnable() {
        @Override
        public void run() {
            PlLog.d(TAG, "detect central");
            checkType = CHECK_TYPE_CENTRAL;
            pingCount = 0;
            elapsed = 0;
            progress();
            MeshService.getInstance().API_central_join_mesh();
            mHandler.postDelayed(runableCheck, PROGRESS_STEP);
        }
    };

    Runnable runablePeripheralStart = new Runnable() {
        @Override
        public void run() {
            PlLog.d(TAG, "detect peripheral");
            checkType = CHECK_TYPE_PERIPHERAL;
            pingCount = 0;
            MeshService.getInstance().API_peripheral_join_mesh();
            mHandler.postDelayed(runableCheck, PROGRESS_STEP);
        }
    };

    Runnable runableCheck = new Runnable() {
        @Override
        public void run() {
            elapsed += PROGRESS_STEP;
            if (CHECK_TYPE_CENTRAL == checkType && elapsed >= CHECK_TIME) {
                centralCount = pingCount;
                PlLog.d(TAG, "central pings:" + centralCount);
                progress();
                MeshService.getInstance().libExitMesh();
                mHandler.postDelayed(runablePeripheralStart, 500);
                return;
            }
            if (CHECK_TYPE_PERIPHERAL == checkType && elapsed >= 2 * CHECK_TIME) {
                PlLog.d(TAG, "peripheral pings:" + pingCount + ", central pings:" + centralCount);
                checkType = CHECK_TYPE_NONE;
                progress();
                MeshService.getInstance().libExitMesh();
                save_result(pingCount > centralCount);
                MeshCallback callback = MeshService.getInstance().mCallback;
                if (callback != null) {
                    callback.onJoinMethodAutoSelect(1 + join_method, 100);
                }
                return;
            }
            progress();
            mHandler.postDelayed(runableCheck, PROGRESS_STEP);
        }
    };
}
