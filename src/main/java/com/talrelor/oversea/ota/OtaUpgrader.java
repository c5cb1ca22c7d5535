package com.talrelor.oversea.ota;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshService;
import com.talrelor.oversea.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Sends a firmware patch file to the devices through the mesh.
 *
 * The file goes out in blocks of DATE_BLOCK_SIZE bytes as OTA data packets ([block index, 2 bytes
 * little-endian][data]), framed by an OTA start command ([1][size, 4 bytes][block size, 2 bytes])
 * and an end command ([2][block count, 2 bytes][CRC32 of the file, 4 bytes]), all little-endian.
 * A device that misses a block answers on mesh data channel 0xFB with the index it needs; MainActivity
 * (or PlBleApi.setOtaPreRetransmitSeq) moves seq_num, mOffset and pre_retransmit_seq to that block
 * and sets retransmit_wait, and the sender waits one tick, then sends again from there. Once every
 * block is out and no device has asked for one during END_QUIET_MS, the upgrade is finished.
 */
public class OtaUpgrader {
    private static final String TAG = Constant.PRE_LOG + " OtaUpgrader";

    private static final int STATUS_SUCCESS = 0;
    private static final int STATUS_FILE_ERROR = 1;
    private static final int STATUS_TIMEOUT = 11;

    /** Firmware bytes per OTA data packet. */
    public static final int DATE_BLOCK_SIZE = 128;
    /** Mesh data channel on which devices ask for a block again. */
    private static final byte OTA_ACK_CHANNEL = (byte) 0xFB;

    private static final byte OTA_CMD_START = 1;
    private static final byte OTA_CMD_END = 2;
    /** Time between two packets; more devices relay more, so each adds 4 ms. */
    private static final int BLOCK_INTERVAL_MS = 60;
    /** With every block out, the upgrade is finished after this long without a request. */
    private static final int END_QUIET_MS = 5000;
    /** Giving up when the mesh takes no packet for this long. */
    private static final int SEND_TIMEOUT_MS = 10000;

    /** The block to send next; set back by a device's request. */
    public static volatile short seq_num = 0;
    /** The block a device last asked for. */
    public static volatile short pre_retransmit_seq = 0;
    /** Byte offset of block seq_num in the patch. */
    public static volatile int mOffset = 0;
    /** Set to 1 by a request: the sender waits one tick before it sends again. */
    public static volatile int retransmit_wait = 0;

    public interface Callback {
        void onFinish(int status);

        void onProgress(int realSize, int percent);
    }

    private final String mDeviceAddress;
    private final Callback mCallback;
    private final Handler mHandler;
    private byte[] mPatch;
    private int mInterval = BLOCK_INTERVAL_MS;
    private boolean mRunning = false;
    private int mQuietMs;
    private int mFailMs;

    public OtaUpgrader(Context context, String deviceAddress, Callback callback) {
        mDeviceAddress = deviceAddress;
        mCallback = callback;
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Reads the patch file; deviceNum is the number of devices in the mesh, which sets the pace.
     */
    public void setPatchFilePath(String path, int deviceNum) {
        mInterval = BLOCK_INTERVAL_MS + Math.max(deviceNum, 0) * 4;
        mPatch = null;
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            byte[] patch = new byte[(int) file.length()];
            int read = 0;
            int len;
            while (read < patch.length && (len = in.read(patch, read, patch.length - read)) > 0) {
                read += len;
            }
            if (read == patch.length) {
                mPatch = patch;
            }
        } catch (IOException e) {
            Log.e(TAG, "patch file " + path + ": " + e);
        }
        Log.d(TAG, "patch " + path + ", size " + getPatchSize() + ", devices " + deviceNum);
    }

    public int getPatchSize() {
        return mPatch == null ? 0 : mPatch.length;
    }

    /**
     * @param fromStart true starts with block 0 and announces the patch; false goes on from the
     *                  block the static position holds
     */
    public void start(boolean fromStart) {
        Log.d(TAG, "start " + fromStart + ", device " + mDeviceAddress);
        if (mPatch == null || mPatch.length == 0) {
            mCallback.onFinish(STATUS_FILE_ERROR);
            return;
        }
        MeshService.getInstance().API_register_mesh_data_channel(OTA_ACK_CHANNEL);
        if (fromStart) {
            seq_num = 0;
            pre_retransmit_seq = 0;
            mOffset = 0;
            retransmit_wait = 0;
            byte[] cmd = new byte[7];
            cmd[0] = OTA_CMD_START;
            putLe(cmd, 1, mPatch.length, 4);
            putLe(cmd, 5, DATE_BLOCK_SIZE, 2);
            MeshService.getInstance().API_CMD_ota_cmd(cmd);
        }
        mRunning = true;
        mQuietMs = 0;
        mFailMs = 0;
        mHandler.removeCallbacks(mSendRunnable);
        mHandler.postDelayed(mSendRunnable, mInterval);
    }

    public void stop() {
        Log.d(TAG, "stop");
        mRunning = false;
        mHandler.removeCallbacks(mSendRunnable);
    }

    private final Runnable mSendRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            if (retransmit_wait > 0) {
                // A device asked for block pre_retransmit_seq: let the mesh settle for a tick.
                Log.d(TAG, "retransmit from " + pre_retransmit_seq);
                retransmit_wait = 0;
                mQuietMs = 0;
            } else if (mOffset < mPatch.length) {
                sendBlock();
            } else {
                mQuietMs += mInterval;
                if (mQuietMs >= END_QUIET_MS) {
                    finish(STATUS_SUCCESS);
                    return;
                }
            }
            if (mFailMs >= SEND_TIMEOUT_MS) {
                finish(STATUS_TIMEOUT);
                return;
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    private void sendBlock() {
        short seq = seq_num;
        int offset = mOffset;
        int len = Math.min(DATE_BLOCK_SIZE, mPatch.length - offset);
        byte[] data = new byte[2 + len];
        putLe(data, 0, seq, 2);
        System.arraycopy(mPatch, offset, data, 2, len);
        if (!MeshService.getInstance().API_CMD_ota_data(data)) {
            mFailMs += mInterval;
            return;
        }
        mFailMs = 0;
        mQuietMs = 0;
        // A request that came in meanwhile has moved the position already; keep it.
        if (seq == seq_num && offset == mOffset) {
            seq_num = (short) (seq + 1);
            mOffset = offset + len;
        }
        if (offset + len >= mPatch.length) {
            CRC32 crc = new CRC32();
            crc.update(mPatch);
            byte[] cmd = new byte[7];
            cmd[0] = OTA_CMD_END;
            putLe(cmd, 1, seq + 1, 2);
            putLe(cmd, 3, (int) crc.getValue(), 4);
            MeshService.getInstance().API_CMD_ota_cmd(cmd);
        }
        mCallback.onProgress(offset + len, (int) ((offset + len) * 100L / mPatch.length));
    }

    private void finish(int status) {
        Log.d(TAG, "finish " + status);
        stop();
        mCallback.onFinish(status);
    }

    private static void putLe(byte[] buf, int offset, int value, int len) {
        for (int i = 0; i < len; i++) {
            buf[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
