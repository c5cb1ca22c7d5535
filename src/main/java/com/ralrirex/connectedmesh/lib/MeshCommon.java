/*
 * Routes mesh traffic between the Bluetooth links and the native library loaded as "native-lib".
 * Each received PDU enters processMeshPDU, which reassembles segmented packets and decodes them
 * through native processData. The decoded result is dispatched by its first byte to command,
 * response, data-event or log handlers. Those handlers update MeshService state and its device
 * list, then fire MeshService callbacks. Outbound bytes go through the static sendData, which
 * picks the central or peripheral transport by MeshService.join_mode, and advertising works only
 * after init has supplied an adapter.
 */
package com.ralrirex.connectedmesh.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.os.Handler;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.DeviceLog;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.ralrirex.connectedmesh.lib.util.UtilLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MeshCommon {
    private static final String TAG = "MeshCommon";

    /**
     * Eagerly created singleton. All per-instance state below, including the segment buffer,
     * fingerprint timer and advertiser, is shared by every caller of getInstance.
     */
    private static MeshCommon ourInstance = new MeshCommon();

    static {
        // Runs when the class is first loaded, before any native method here can be used; if the
        // library cannot be found, class initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    public static MeshCommon getInstance() {
        return ourInstance;
    }

    /**
     * Created by the no-argument constructor, so it binds to the Looper of the thread that loads
     * this class. The fingerprint timeout and the log-finish runnable are posted on it.
     */
    Handler mHandler = new Handler();

    public int real_mtu = 20;

    public static final int PL_JOIN_STATE_IDLE = 0;
    public static final int PL_JOIN_STATE_SCAN = 1;
    public static final int PL_JOIN_STATE_CENTRAL = 2;
    public static final int PL_JOIN_STATE_PERIPHERAL = 3;

    /**
     * Set through init. The advertiser below is fetched lazily from this adapter on the first
     * startIBeaconAdvertise and reused afterwards.
     */
    private BluetoothAdapter mBTAdapter;
    private BluetoothLeAdvertiser mBTAdvertiser;

    /**
     * Hex fingerprint kept from a GET_FINGERPRINT response that did not match the stored one.
     * saveFingerPrint writes it out once the ping list reaches the device count.
     */
    private String fingerPrint = "";
    /**
     * Reassembly buffer for segmented PDUs, holding at most 255 bytes. segment_data_offset counts
     * the bytes filled, and current_seq is the last accepted segment number, or 0 when no packet
     * is in progress.
     */
    byte[] segment_data = new byte[255];
    int segment_data_offset = 0;
    int current_seq = 0;

    /**
     * The only event code ProcessEvent acts on; any other event code is only logged.
     */
    public static final int PL_JNI_EVENT_DEVICE_CAPBILITY = 0;

    /**
     * Values stored in MeshDevice.device_type. DEVICE_TYPE_MOUSELET is the default both for new
     * entries and for addresses getDeviceType cannot find.
     */
    public static final int DEVICE_TYPE_MOUSELET = 0;
    public static final int DEVICE_TYPE_TIGERKIN = 1;
    public static String MeshRemoteAddr = "";

    /**
     * Pairs a Bluetooth device with its device type. Entries live in
     * PlMeshPeripheral.MeshBackupDevList, which setDeviceType and getDeviceType search by address.
     */
    public static class MeshDevice {
        public BluetoothDevice device;
        public int device_type;

        public MeshDevice() {
            device_type = DEVICE_TYPE_MOUSELET;
        }
    }

    /**
     * Linear scan by address string. It updates every matching entry, not just the first, and does
     * nothing if the address is absent.
     */
    public static void setDeviceType(BluetoothDevice device, int device_type) {
        for (int i = 0; i < PlMeshPeripheral.MeshBackupDevList.size(); i++) {
            if (device.getAddress().equals(PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress())) {
                PlMeshPeripheral.MeshBackupDevList.get(i).device_type = device_type;
            }
        }
    }

    /**
     * Returns the type of the first entry whose address matches. With no match, including an empty
     * list, it falls back to DEVICE_TYPE_MOUSELET.
     */
    public static int getDeviceType(BluetoothDevice device) {
        for (int i = 0; i < PlMeshPeripheral.MeshBackupDevList.size(); i++) {
            if (device.getAddress().equals(PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress())) {
                return PlMeshPeripheral.MeshBackupDevList.get(i).device_type;
            }
        }

        return DEVICE_TYPE_MOUSELET;
    }

    /**
     * In join_mode 0 the bytes go to the central link whatever addr holds. In join_mode 1 the
     * first backup device whose 6-byte address equals addr gets them, otherwise the peripheral's
     * default send is used. Any other join_mode sends nothing, and only the first length bytes
     * appear in the log.
     */
    static void sendData(byte[] addr, byte[] data, int length) {
        PlLog.d(TAG, Util.byte2HexStr(addr) + ", jni send: " + Util.byte2HexStr_haspace(data, 0, length));

        if (MeshService.getInstance().join_mode == 0) {
            PlMeshCentral.getInstance().sendBtData(data);
        } else if (1 == MeshService.getInstance().join_mode) {
            for (int i = 0; i < PlMeshPeripheral.MeshBackupDevList.size(); i++) {
                // Compares the first 6 bytes of addr with the device's address string parsed into
                // bytes by Util.hexStringToBytes.
                if (Util.byte_equal(addr, Util.hexStringToBytes(PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress()), 0, 6)) {
                    PlMeshPeripheral.getInstance().sendBtData(data, PlMeshPeripheral.MeshBackupDevList.get(i).device);
                    return;
                }
            }

            // No backup device matched, so the peripheral's own default target receives the data.
            PlMeshPeripheral.getInstance().sendBtData(data);
        }
    }

    /**
     * For PL_JNI_EVENT_DEVICE_CAPBILITY, bytes 0, 1 and 4 go to onProvisionDeviceCapbility as
     * unsigned values, so data must hold at least 5 bytes. len affects only the log line.
     */
    static void ProcessEvent(short event, byte[] data, int len) {
        PlLog.d(TAG, "jni event " + event + ", " + Util.byte2HexStr(data, 0, len));

        if (PL_JNI_EVENT_DEVICE_CAPBILITY == event) {
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onProvisionDeviceCapbility(data[0] & 0xff, data[1] & 0xff, data[4] & 0xff);
            }
        }
    }

    public native String helloFromJNI();

    /**
     * Native decoding step used by processMeshPDU, which treats a null or empty result as nothing
     * to dispatch.
     */
    public native byte[] processData(byte[] addr, byte[] data, int length);

    public native byte[] genCreateData(byte[] powerUpPWD, int pwdLen);

    public native byte[] genCreateDataCidPid(byte[] powerUpPWD, int cidPid, int pwdLen);

    public native void meshExited();

    public native void deviceDisconnected(byte[] address);

    /**
     * Called from process_mesh_cmd with the whole device-count command PDU and its length.
     */
    public native void meshNumChanged(byte[] numPwd, int len);

    public native void setHomeidPassword(byte[] homeId, byte[] passwordStr);

    public native void setHomeidVariablePassword(byte[] homeId, byte[] passwordStr, int pwdLen);

    public native byte[] sendEncry(byte[] data, byte[] password, int len);

    public native void provisionInit(byte[] unicastAddr, int unicastAddrLen);

    public native void provisionSetOOb(int oobType, int oobAction, int oobNumber, byte[] oobString, int oobStrLen);

    public native void provisionOobInput(byte[] input, int inputLen);

    /**
     * Must run before startIBeaconAdvertise, which reports 101 and returns while no adapter is
     * set. Replacing the adapter later does not reset an advertiser already fetched from the
     * previous one.
     */
    public void init(BluetoothAdapter bluetoothAdapter) {
        mBTAdapter = bluetoothAdapter;
    }

    /**
     * Builds a local data-event command. Byte 0 is 3, destId follows from byte 1, then the channel
     * byte, the 4-byte own_vAddr at 6..9 and the payload from byte 10. The layout assumes a 4-byte
     * destId, which puts the channel at index 5; for example, a 2-byte payload gives 2 + 10 = 12
     * bytes.
     */
    public static byte[] makeDataEventLocalCmd(byte[] destId, byte channel, byte[] data) {
        int cmd_len;
        cmd_len = data.length + 7 + 3;
        byte[] cmd = new byte[cmd_len];
        if (cmd.length < 8)
            return null;

        cmd[0] = 3;
        System.arraycopy(destId, 0, cmd, 1, destId.length);
        cmd[1 + destId.length] = channel;
        // Channel 32 has MeshService.sendAppearance added to the channel byte; the compound
        // assignment narrows the sum back to a byte.
        if (32 == channel) {
            cmd[1 + destId.length] += MeshService.getInstance().sendAppearance;
        }
        System.arraycopy(MeshService.getInstance().own_vAddr, 0, cmd, 6, 4);
        System.arraycopy(data, 0, cmd, 10, data.length);

        return cmd;
    }

    /**
     * Byte 2 holds the segment number in its low nibble and the last segment number (seq_auth) in
     * its high nibble, with payload from byte 3. Masking after the shift keeps the nibbles right
     * even for negative bytes. Segments must arrive in order from 1; a gap or repeat returns null
     * and leaves the partial buffer until the next segment 1. Example: 0x31, 0x32, 0x33 carrying
     * 10 bytes each return null, null, then a 30-byte array.
     */
    public byte[] processSegmentPDU(byte[] pdu) {
        int seq = 0, seq_auth = 0;
        // Without the 3-byte header there is nothing to reassemble, and the buffer state is left
        // unchanged.
        if (pdu.length < 3) {
            return null;
        }
        seq = (pdu[2] >> 0) & 0x0f;
        seq_auth = (pdu[2] >> 4) & 0x0f;
        PlLog.d(TAG, "segment packet, in seq:" + seq + ", local seq:" + current_seq);
        if (1 == seq) {
            // the first segment starts a new packet, dropping what is left of one that lost a segment
            current_seq = 0;
            segment_data_offset = 0;
        }
        if (seq == (current_seq + 1)) {
            // The whole packet is abandoned and the state reset rather than writing past the
            // 255-byte buffer.
            if (segment_data_offset + (pdu.length - 3) > segment_data.length) {
                PlLog.e(TAG, "segment packet too long, offset:" + segment_data_offset + ", len:" + (pdu.length - 3));
                current_seq = 0;
                segment_data_offset = 0;
                return null;
            }
            System.arraycopy(pdu, 3, segment_data, segment_data_offset, pdu.length - 3);
            segment_data_offset += pdu.length - 3;
            current_seq = seq;
            // The segment whose number equals the announced last number completes the packet. A
            // single-segment packet has both nibbles equal to 1 and returns at once.
            if (seq_auth == seq) {
                // Only the filled part is copied out, so the buffer can be reused for the next
                // packet.
                byte[] lpdu = new byte[segment_data_offset];
                System.arraycopy(segment_data, 0, lpdu, 0, segment_data_offset);
                PlLog.d(TAG, "unsegment ok." + Util.byte2HexStr(lpdu));
                current_seq = 0;
                segment_data_offset = 0;
                return lpdu;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Entry point for each PDU received from a link. The order matters: device-type tagging looks
     * at the raw PDU, segments are joined before native decoding, and only the decoded output is
     * dispatched. device may be null, in which case a null address is passed to
     * Util.hexStringToBytes.
     */
    public void processMeshPDU(byte[] pdu, BluetoothDevice device) {
        if (pdu.length == 0) {
            return;
        }

        // A raw PDU starting with 1, 25 tags the sender as DEVICE_TYPE_TIGERKIN, which later makes
        // process_mesh_cmd skip GET_PASSWORD requests from it.
        if (1 == pdu[0]) {
            if (25 == pdu[1]) {
                setDeviceType(device, DEVICE_TYPE_TIGERKIN);
            }
        }

        // segmented packet, reassemble before decoding
        if ((MeshService.MESH_EVENT == pdu[0]) && (MeshService.MESH_EVENT_SEGMENT_PACKET == pdu[1])) {
            // Reassembly returns null until the last segment arrives, so intermediate segments
            // stop here.
            pdu = processSegmentPDU(pdu);
            if (null == pdu) {
                PlLog.d(TAG, "segment return");
                return;
            }
        }

        String deviceAddr = device == null ? null : device.getAddress();

        byte[] pdu_new = processData(Util.hexStringToBytes(deviceAddr), pdu, pdu.length);

        if (pdu_new == null || pdu_new.length == 0) {
            PlLog.d(TAG, "jni processed: " + Util.byte2HexStr_haspace(pdu));
            return;
        } else if ((pdu_new.length != 6) || (2 != pdu_new[0]) || (26 != pdu_new[1])) {
            PlLog.d(TAG, pdu_new.length + ", mesh recv: " + Util.byte2HexStr_haspace(pdu_new));
        }

        //sync
        if (pdu_new.length > 16 && Util.byte_equal(MeshService.getInstance().cmdDelayMagicNum, pdu_new, pdu_new.length - 4, 4)) {
            pdu_new = Arrays.copyOf(pdu_new, pdu_new.length - 16);
            PlLog.d(TAG, pdu_new.length + ", sync mesh recv: " + Util.byte2HexStr_haspace(pdu_new));
        }

        // Dispatches on the decoded type byte; types not listed here are dropped without a log
        // line.
        switch (pdu_new[0]) {
            case MeshService.CMD:
                process_mesh_cmd(pdu_new, device);
                break;
            case MeshService.RESPONSE:
                process_mesh_response(pdu_new, device);
                break;
            case MeshService.DATA_EVENT:
                // In peripheral mode (join_mode 1), flow control is updated on the peripheral side
                // before the event is processed and forwarded.
                if (1 == MeshService.getInstance().join_mode) {
                    PlMeshPeripheral.getInstance().processFlowControl();
                }
                process_mesh_data_event(pdu_new);
                // The decoded PDU reaches onBleDataReceived only when bleRxCbEnable is set, and
                // only after process_mesh_data_event has run.
                if (MeshService.getInstance().mCallback != null && MeshService.getInstance().bleRxCbEnable) {
                    MeshService.getInstance().mCallback.onBleDataReceived(pdu_new);
                }
                break;
            case MeshService.MESH_LOG:
                if (MeshService.getInstance().mCallback != null) {
                    // The callback gets the sender address and the PDU without its type byte.
                    MeshService.getInstance().mCallback.onMeshLogReceived(device.getAddress(), Arrays.copyOfRange(pdu_new, 1, pdu_new.length));
                }
                break;
        }
    }

    /**
     * Handles CMD PDUs keyed by byte 1. Several branches act only in peripheral mode (join_mode
     * 1); in other modes those commands are consumed with no effect.
     */
    private void process_mesh_cmd(byte[] pdu, BluetoothDevice device) {
        if (pdu.length < 2)
            return;

        switch (pdu[1]) {
            case MeshService.GET_VIRTUAL_ADDR: // own virtual address
                // Bytes 2..5 become own_vAddr, the source address that makeDataEventLocalCmd later
                // writes into local data-event commands.
                System.arraycopy(pdu, 2, MeshService.getInstance().own_vAddr, 0, 4);
                PlLog.d(TAG, "get own vaddr " + Util.byte2HexStr(pdu, 2, 6));
                break;
            case 2: { // mesh device number
                // The device count is little-endian in bytes 8 and 9; for example, 0x05, 0x01
                // gives 261. A count of 0 is stored as 1.
                MeshService.getInstance().device_num = ((pdu[9] & 0xff) << 8) | (pdu[8] & 0xff);
                if (0 == MeshService.getInstance().device_num) {
                    MeshService.getInstance().device_num = 1;
                }

                // A count change restarts time sync and resets signing state. The sign list is
                // emptied and isSignAll goes back to true until new GET_SIGN_STATUS responses say
                // otherwise.
                MeshService.getInstance().apiGetSyncTime();
                signList.clear();
                isSignAll = true;
                meshNumChanged(pdu, pdu.length);
                PlLog.w(TAG, "mesh dev_num: " + MeshService.getInstance().device_num);
                UtilLog.writeData(UtilLog.refFormatNowDate() + "#mesh dev_num: " + MeshService.getInstance().device_num);

                GroupNameManagement.getInstance().stopGroupNameUpdate();

                // One follow-up runs. With a join check type set, all devices are pinged. If
                // fingerprints are enabled and none has been requested yet (state 0), a
                // fingerprint request goes out with a 500 ms timeout. Otherwise the info update is
                // broadcast and status 7 is reported at once.
                if (MeshJoinMethod.getInstance().getJoinCheckType() != 0) {
                    MeshService.getInstance().API_ping_all();
                } else {
                    if (MeshService.getInstance().enableFingerPrint &&
                            (0 == MeshService.getInstance().getFingerPrintState)) {
                        // State 1 marks a request in flight; either the GET_FINGERPRINT response
                        // or the timeout moves it on.
                        MeshService.getInstance().getFingerPrintState = 1;
                        MeshService.getInstance().apiGetFingerPrint();
                        startFingerPrintTimer();
                    } else {
                        MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.MESHINFO_UPDATE", "");
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
                        }
                    }
                }

            }
            break;
            case MeshService.WELCOME: // welcome
                if (1 == MeshService.getInstance().join_mode) {
                    // Welcome handling belongs to the peripheral side, so in central mode the
                    // command is ignored.
                    PlMeshPeripheral.getInstance().handleWelcome(device);
                }
                break;
            case 18: // flow control
                if (1 == MeshService.getInstance().join_mode) {
                    // Flow-control packets are passed on with their sending device so the
                    // peripheral side can tell the links apart.
                    PlMeshPeripheral.getInstance().handleFlowControlPacket(pdu, device);
                }
                break;
            case 25:
                if (1 == MeshService.getInstance().join_mode) {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(9, "");
                    }
                }
                break;
            case MeshService.GET_PASSWORD: // password request
                if (1 == MeshService.getInstance().join_mode) {
                    // Password requests are served only for devices still typed
                    // DEVICE_TYPE_MOUSELET, which is the default for any address processMeshPDU
                    // has not tagged.
                    if (getDeviceType(device) == DEVICE_TYPE_MOUSELET) {
                        PlMeshPeripheral.getInstance().handleGetPwd(pdu, device);
                    } else {
                        PlLog.d(TAG, "skip no encry get pwd");
                    }
                }

                break;
            default:
                // The code is masked to 0..255, so a negative byte prints as its unsigned hex
                // value rather than a sign-extended int.
                PlLog.e(TAG, "Unknow CMD " + Integer.toHexString(pdu[1] & 0xff) + " " + Util.byte2HexStr(pdu));
                break;
        }
    }

    /**
     * Handles RESPONSE PDUs keyed by byte 1. Each branch checks its own minimum length before
     * reading its status bytes.
     */
    private void process_mesh_response(byte[] pdu, BluetoothDevice device) {
        if (pdu.length < 2) {
            PlLog.e(TAG, "process_mesh_response len err " + pdu.length);
            return;
        }
        switch (pdu[1]) {
            case MeshService.SET_MESH:
                // Reported only while a device is being added (g_is_add_device). The central link
                // is then dropped whatever status byte 2 holds.
                if (pdu.length >= 3 && MeshService.getInstance().g_is_add_device && MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, pdu[2]);
                    PlMeshCentral.getInstance().disconnect();
                }
                break;
            case 22: { // sync time
                if (pdu.length < 6) {
                    break;
                }
                // Bytes 2..5 are read as an int and widened to an unsigned long, so values above
                // 0x7fffffff stay positive. systemBaseTime records the local time of arrival
                // alongside it before startSyncTimeRunnable is called.
                MeshService.getInstance().cmdExecTime = (long) Util.byte2int(pdu, 2) & 0xffffffffL;
                MeshService.getInstance().systemBaseTime = System.currentTimeMillis();
                MeshService.getInstance().startSyncTimeRunnable();
            }
            break;
            case 26:
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(9, "");
                }
                break;
            // The 8 bytes 2..9 are compared as a hex string. The timer is stopped first so a
            // pending timeout cannot later overwrite the state set here. In state 1, a match sets
            // state 3, loads the stored data and reports 8. A mismatch keeps the new value in
            // fingerPrint, sets state 2 and reports 7. Responses outside state 1 go to
            // onFingerPrintStatus.
            case MeshService.GET_FINGERPRINT: // fingerprint
                if (pdu.length < 10) {
                    break;
                }

                PlLog.w(TAG, MeshService.getInstance().getFingerPrintState + " GET_FINGERPRINT " + Util.byte2HexStr(pdu, 2, 10));
                stopFingerPrintTimer();
                if (1 == MeshService.getInstance().getFingerPrintState) {
                    if (FingerPrint.getInstance().check(Util.byte2HexStr(pdu, 2, 10))) {
                        MeshService.getInstance().getFingerPrintState = 3;

                        FingerPrint.getInstance().load();

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    } else {
                        fingerPrint = Util.byte2HexStr(pdu, 2, 10);
                        MeshService.getInstance().getFingerPrintState = 2;
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
                        }
                    }
                } else {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onFingerPrintStatus(Util.byte2HexStr(pdu, 2, 10));
                    }
                }

                break;
            // Status 0 ends the add. For central deviceType 0, the link is marked connected, 1, 32
            // is sent to the central, and the joined state plus status 4 follow; other device
            // types only get the add result. A nonzero status exits the mesh before the failure
            // code is reported.
            case MeshService.SET_MESH_ENCRY:
                if (pdu.length < 3 || !MeshService.getInstance().g_is_add_device) {
                    break;
                }

                if (pdu[2] == 0) {
                    PlLog.w(TAG, "Add success ");
                    MeshService.getInstance().g_is_add_device = false;
                    if (PlMeshCentral.deviceType == 0) {
                        MeshService.getInstance().connection_st = true;
                        PlMeshCentral.getInstance().sendBtData(new byte[]{1, 32});
                        MeshService.getInstance().g_central_joined = true;
                        UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central READY");

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                            MeshService.getInstance().mCallback.onMeshStatusChanged(4, "");
                        }
                    } else {
                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                        }
                    }
                } else {
                    MeshService.getInstance().libExitMesh();
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, pdu[2]);
                    }
                }
                break;
            // Acts only in central mode (join_mode 0). Status 0 marks the connection up, clears
            // the device list if libClearList is set, reports 6 and may ask for join-method
            // selection. Status 8 reports 10, and any other status reports 9.
            case MeshService.CENTRAL_GET_PWD: { // central welcome
                if (pdu.length < 3 || MeshService.getInstance().join_mode != 0) {
                    break;
                }
                if (0 == pdu[2]) {
                    MeshService.getInstance().connection_st = true;
                    if (MeshService.getInstance().libClearList) {
                        MeshService.getInstance().API_get_list().clear();
                    }
                    MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED", "");
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(6, "");
                        if (MeshService.getInstance().need_ask_join_method) {
                            MeshService.getInstance().mCallback.onJoinMethodAutoSelect(0, 0);
                        }
                    }
                    PlLog.w(TAG, "Central Welcome ");
                    UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central Welcome");
                } else if (8 == pdu[2]) {
                    PlLog.w(TAG, "Already Connected ");
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(10, "");
                    }
                } else {
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onMeshStatusChanged(9, "");
                    }
                }
            }
            break;
            // Unlike SET_MESH_ENCRY, success here is status 8, and failure is status 9 with the
            // error code in byte 3. Any other value is only logged and leaves g_is_add_device set.
            case MeshService.SET_MESH_ENCRY_2:
                if (pdu.length < 3 || !MeshService.getInstance().g_is_add_device) {
                    break;
                }

                if (pdu[2] == 8) {
                    PlLog.w(TAG, "Add success ");
                    MeshService.getInstance().g_is_add_device = false;
                    MeshService.getInstance().connection_st = true;
                    PlMeshCentral.getInstance().sendBtData(new byte[]{1, 32});
                    MeshService.getInstance().g_central_joined = true;
                    UtilLog.writeData(UtilLog.refFormatNowDate() + "#Central READY");

                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, Util.PL_OK);
                        MeshService.getInstance().mCallback.onMeshStatusChanged(4, "");
                    }
                } else if (pdu[2] == 9 && pdu.length >= 4) {
                    MeshService.getInstance().libExitMesh();
                    if (MeshService.getInstance().mCallback != null) {
                        MeshService.getInstance().mCallback.onDeviceAddStatus(MeshService.g_add_device_str, pdu[3]);
                    }
                } else {
                    PlLog.w(TAG, "Add unknown data ");
                }
                break;
            default:
                PlLog.w(TAG, "unhandled response");
                break;
        }
    }

    /**
     * Removing before posting keeps at most one timeout pending, so repeated calls push the 500 ms
     * deadline back instead of stacking.
     */
    public void startFingerPrintTimer() {
        mHandler.removeCallbacks(runableFingerPrintTimeout);
        mHandler.postDelayed(runableFingerPrintTimeout, 500);
    }

    public void stopFingerPrintTimer() {
        mHandler.removeCallbacks(runableFingerPrintTimeout);
    }

    /**
     * Persists the fingerprint kept from the last mismatching GET_FINGERPRINT; it stays empty if
     * no such response has arrived.
     */
    public void saveFingerPrint() {
        PlLog.w(TAG, "saveFingerPrint " + fingerPrint);
        FingerPrint.getInstance().save(fingerPrint);
    }

    /**
     * If no fingerprint response arrives within 500 ms, checking is given up (state 3) and status
     * 7 is reported, the same status the mismatch path reports.
     */
    Runnable runableFingerPrintTimeout = new Runnable() {

        @Override
        public void run() {
            PlLog.w(TAG, "runableFingerPrintTimeout ");

            MeshService.getInstance().getFingerPrintState = 3;

            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onMeshStatusChanged(7, "");
            }
        }
    };

    /**
     * Posted 1000 ms after each device-log packet and re-posted by every new one, so
     * onLogDataFinish fires once, 1 s after the last packet of a burst.
     */
    Runnable runable_log_data_finish = new Runnable() {

        @Override
        public void run() {
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onLogDataFinish();
            }
        }
    };

    /**
     * Static signing state shared by all callers. isSignAll drops to false when any
     * GET_SIGN_STATUS reports a value other than 1, and signList maps a MAC string to the reported
     * status text. Both reset when the device count changes.
     */
    private static boolean isSignAll = true;
    private static Map<String, String> signList = new HashMap<>();
    private void updateSignValue(String mac, String status) {
        signList.put(mac, status);
    }

    /**
     * Rejects in two cases. The first is message_type 32..63 from an address matching
     * broadcast_addr's first 4 bytes while isSignAll is false. The second is a known device whose
     * recorded status is not "1". Unknown addresses and devices with no record pass.
     */
    public boolean isSign(byte[] srcAddr, byte message_type) {
        if (message_type >= 32 && message_type <= 63) {
            // broadcast messages are rejected unless every device is signed
            if (Util.byte_equal(MeshService.getInstance().broadcast_addr, srcAddr, 0, 4)) {
                if (!isSignAll) {
                    return false;
                }
            }
        }
        DeviceBean device = MeshService.getInstance().getDeviceBean(srcAddr);
        if (device != null) {
            String isSign = signList.get(device.btAddrStr);
            if (isSign != null && !isSign.equals("1")) {
                return false;
            }
        }
        return true;
    }
    /**
     * Layout: byte 0 is the type, bytes 1..4 the virtual address, byte 5 the channel, and the
     * payload starts at byte 6. When a callback is set, a channel registered in type_list goes
     * straight to onDataReceived and skips every built-in handler below.
     */
    private void process_mesh_data_event(byte[] pdu) {
        if (pdu.length < 6) {
            PlLog.e(TAG, "process_mesh_data_event len err " + pdu.length);
            return;
        }

        byte[] vAddr = Arrays.copyOfRange(pdu, 1, 5);

        // is_sub_addr is whatever BleUtil.compareVAddr reports for this address against
        // broadcast_addr, and it is passed through to the handlers.
        boolean is_sub_addr = BleUtil.compareVAddr(MeshService.getInstance().broadcast_addr, vAddr);

        if (pdu[5] >= 32 && pdu[5] <= 63) {
            // broadcast messages are dropped unless every device is signed
            if (Util.byte_equal(MeshService.getInstance().broadcast_addr, vAddr, 0, 4)) {
                if (!isSignAll) {
                    Log.d(TAG, "mesh data event: " + pdu.length + ", " + Util.byte2HexStr_haspace(pdu) + " no sign all.");
                    return;
                }
            }
        }

        if (MeshService.getInstance().mCallback != null) {
            if (MeshService.getInstance().type_list.contains(pdu[5])) {
                byte channel = pdu[5];
                byte[] data = Arrays.copyOfRange(pdu, 6, pdu.length);
                MeshService.getInstance().mCallback.onDataReceived(channel, data, is_sub_addr);
                return;
            }

        }

        switch (pdu[5]) {
            case 32:
            case 33:
                // Channels 32 and 33 go to MeshFunc with handler type 0; CHANNEL_MAC uses handler
                // type 1.
                MeshFunc.getInstance().funcDataHandler((byte) 0, pdu, (short) pdu.length, is_sub_addr);
                break;
            // Channel byte -1 (0xff) is a ping response. With a join check type set, it only
            // counts the ping. Otherwise the device list is updated, and once the list size
            // reaches the device count, a pending fingerprint (state 2) is saved and the state
            // moves to 3.
            case -1: // ping response
                if (MeshJoinMethod.getInstance().getJoinCheckType() != 0) {
                    MeshJoinMethod.getInstance().pingReceived();
                    break;
                }
                GetPingResponse(pdu);
                MeshService.getInstance().broadcastUpdate("com.example.bluetooth.le.UPDATE_DEVICE_LIST", "");
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                }
                if (MeshService.getInstance().API_get_list().size() == MeshService.getInstance().API_get_dev_num()) {
                    if (2 == MeshService.getInstance().getFingerPrintState) {
                        saveFingerPrint();
                        MeshService.getInstance().getFingerPrintState = 3;
                    }
                }
                break;
            case MeshService.CHANNEL_MAC:
                MeshFunc.getInstance().funcDataHandler((byte) 1, pdu, (short) pdu.length, is_sub_addr);
                break;

            case MeshService.DATA_CHANNEL_OTA_CONFIG: // OTA status
                // Needs at least 14 bytes: the device vaddr at 7..10 and three status bytes at
                // 11..13, which vendorData shows as signed numbers.
                if (14 <= pdu.length && pdu[6] == MeshService.OTA_CONFIG_CLIENT_STATUS) {
                    byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                    DeviceBean device = MeshService.getInstance().API_get_device_by_vaddr(dst_vaddr);
                    if (device != null) {
                        device.vendorData = "otaClient enable:" + pdu[11]
                                + ", downloading: " + pdu[12]
                                + ", percent: " + pdu[13];

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }
                } else if (14 <= pdu.length && pdu[6] == MeshService.OTA_CONFIG_SERVER_STATUS) {
                    byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                    DeviceBean device = MeshService.getInstance().API_get_device_by_vaddr(dst_vaddr);
                    if (device != null) {
                        device.vendorData = "otaServer enable:" + pdu[11]
                                + ", active: " + pdu[12]
                                + ", downloadingNum: " + pdu[13] ;

                        if (MeshService.getInstance().mCallback != null) {
                            MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                        }
                    }
                }
                break;

            case MeshService.DATA_CHANNEL_REMOTE_CMD:
                if (pdu.length >= 6) {
                    switch (pdu[6]) {
                        // Status 14 goes to the callback when one is set; without one the event is
                        // only logged.
                        case MeshService.MESH_COMMAND_MESH_BUSY: { // mesh busy
                            if (MeshService.getInstance().mCallback != null) {
                                MeshService.getInstance().mCallback.onMeshStatusChanged(14, "");
                            } else {
                                PlLog.d(TAG, "mesh busy ");
                            }
                        }
                        break;
                        case MeshService.MESH_COMMAND_TAG_REPORT: { // tag report
                            if (39 <= pdu.length) {
                                byte[] data = Arrays.copyOfRange(pdu, 7, pdu.length);
                                // After the 7-byte header comes a 6-byte reporter address, then
                                // 26-byte records: a 6-byte tag address, a 4-byte int and 16 bytes
                                // shown as hex. For example, 58 data bytes give (58 - 6) / 26 = 2
                                // records, and a trailing partial record is ignored. The 39-byte
                                // minimum guarantees one full record.
                                for (int i = 0; i < ((data.length - 6) / 26); i++) {
                                    if (MeshService.getInstance().mCallback != null) {
                                        MeshService.getInstance().mCallback.onTagReport(Util.byte2BtAddr(data, 0, 6), Util.byte2BtAddr(data, 6 + i * 26, 12 + i * 26), Util.byte2int(data, 12 + i * 26), Util.byte2HexStr(data, 16 + i * 26, 6 + (i + 1) * 26));
                                    }
                                }
                            }
                        }
                        break;
                        case MeshService.MESH_COMMAND_TAG_FOUND: { // tag found
                            if (20 <= pdu.length) {
                                byte[] data = Arrays.copyOfRange(pdu, 7, pdu.length);
                                if (MeshService.getInstance().mCallback != null) {
                                    // The reporter address is at data 0..5 and the tag address at
                                    // 6..11; byte 12 is passed on as is.
                                    MeshService.getInstance().mCallback.onTagFound(Util.byte2BtAddr(data, 0, 6), Util.byte2BtAddr(data, 6, 12), data[12]);
                                }
                            }
                        }
                        break;
                    }
                }
                break;

            case MeshService.DATA_CHANNEL_REMOTE_RESPONSE:
                // GET_PHY needs 14 bytes and hands GetPhyResponse everything from byte 7; the
                // switch below dispatches the other remote responses on the same command byte.
                if (14 <= pdu.length) {
                    if (pdu[6] == MeshService.MESH_COMMAND_GET_PHY) {
                        GetPhyResponse(Arrays.copyOfRange(pdu, 7, pdu.length));
                    }
                }
                switch (pdu[6]) {
                    case MeshService.MESH_COMMAND_LOG_RSSI_GET: {
                        GetRssiResponse(pdu);
                    }
                    break;
                    case MeshService.MESH_COMMAND_LOG_LEVEL_GET: { // log level get
                        // Requires exactly 12 bytes: vaddr at 7..10 and the level at 11. A known
                        // list entry is updated, while onLogLevelGet fires for any vaddr.
                        if (pdu.length == 12) {
                            byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                            DeviceBean device = MeshService.getInstance().API_get_device_by_vaddr(dst_vaddr);
                            if (device != null) {
                                device.logLevel = "" + (pdu[11] & 0xff);

                                if (MeshService.getInstance().mCallback != null) {
                                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                                }
                            }

                            if (MeshService.getInstance().mCallback != null) {
                                MeshService.getInstance().mCallback.onLogLevelGet(dst_vaddr, pdu[11]);
                            }
                        }
                    }
                    break;
                    case MeshService.MESH_COMMAND_LOG_LEVEL_SET: { // log level set
                        if (pdu.length == 12) {
                            byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                            if (MeshService.getInstance().mCallback != null) {
                                MeshService.getInstance().mCallback.onLogLevelStatus(dst_vaddr, pdu[11]);
                            }
                        }
                    }
                    break;
                    case MeshService.MESH_COMMAND_LOG_LEVEL_DATA: { // device log upload
                        // MAC at 7..12, status at 13, a time int at 14..17, payload length at 18,
                        // index at 19, and payload from 20. A record is written only when the
                        // length byte equals the real payload size, for example 10 for a 30-byte
                        // PDU. Status 1 writes it as UTF-8 text and status 2 as hex. The finish
                        // timer is re-armed regardless.
                        if (pdu.length > 14) {

                            byte[] mac_bt = Arrays.copyOfRange(pdu, 7, 13);
                            byte log_status = pdu[13];

                            int time = Util.byte2int(pdu, 14);
                            int len = pdu[18] & 0xff;
                            int index = pdu[19];

                            if (len == (pdu.length - 20)) {
                                if (log_status == 1) {
                                    DeviceLog.writeData(time, Util.byte2HexStrInv(pdu, 7, 13), Util.FromUtf8(pdu, 20, pdu.length));
                                } else if (log_status == 2) {
                                    DeviceLog.writeData(time, Util.byte2HexStrInv(pdu, 7, 13), Util.byte2HexStr(pdu, 20, pdu.length));
                                }
                            }

                            mHandler.removeCallbacks(runable_log_data_finish);
                            mHandler.postDelayed(runable_log_data_finish, 1000);
                        }
                    }
                    break;
                    case MeshService.GET_MLIB_VER: { // mlib version
                        byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                        DeviceBean device = MeshService.getInstance().API_get_device_by_vaddr(dst_vaddr);
                        if (device != null) {
                            // rtt2 counts from MeshService.startTime, the same reference ping RTTs
                            // use; the version text is UTF-8 from byte 11 to the end.
                            device.rtt2 = System.currentTimeMillis() - MeshService.getInstance().startTime;
                            PlLog.d(TAG, "rtt2 " + device.rtt2);
                            device.mlibVer = Util.FromUtf8(pdu, 11, pdu.length);

                            if (MeshService.getInstance().mCallback != null) {
                                MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                            }
                        }
                    }
                    break;
                    case MeshService.GET_SIGN_STATUS: { // sign status
                        // Any status other than 1 clears isSignAll until the next device-count
                        // change, and the status is recorded per MAC even if the device is not in
                        // the list. Status 0 shows as unsign and any other value as signed.
                        byte[] mac_bt = Arrays.copyOfRange(pdu, 7, 13);
                        DeviceBean device = MeshService.getInstance().API_get_device_by_mac(mac_bt);

                        if (pdu[13] != 1) {
                            isSignAll = false;
                        }
                        updateSignValue(Util.byte2BtAddr(mac_bt, 0, 6), String.valueOf(pdu[13]));
                        if (device != null) {
                            device.signStatus = pdu[13] == 0 ? "unsign" : "signed";
                            if (MeshService.getInstance().mCallback != null) {
                                MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                            }
                        }
                    }
                    break;
                    case MeshService.GET_LINK: { // quick link list
                        // Links are appended, not replaced, on the first device in the list. Byte
                        // 7 is the link count, followed by all vaddrs at 4 bytes each, then their
                        // source vaddrs offset by size entries, where size = (length - 8) / 8.
                        // Example: a 24-byte PDU gives size 2, vaddrs at 8..11 and 12..15, and
                        // source vaddrs at 16..19 and 20..23.
                        DeviceBean device = MeshService.getInstance().API_get_list().isEmpty()
                                ? null : MeshService.getInstance().API_get_list().get(0);
                        PlLog.w(TAG, "get link " + pdu.length + " " + (device != null));
                        if (device != null) {
                            int size = (pdu.length - 8) / 8;
                            int linkCount = pdu[7] & 0xff;
                            String temp = "size " + linkCount + "\n";
                            for (int i = 0; i < linkCount; i++) {
                                DeviceBean.QuickLink quickLink = new DeviceBean.QuickLink();
                                quickLink.vaddr = Util.byte2HexStrInv(pdu, 8 + i * 4, 8 + ((i + 1) * 4));
                                quickLink.scVaddr = Util.byte2HexStrInv(pdu, 8 + (size + i) * 4, 8 + ((size + i + 1) * 4));
                                device.linkList.add(quickLink);
                                temp = temp + "(" + quickLink.vaddr + ", " + quickLink.scVaddr + ")\n";
                            }

                            PlLog.w(TAG, "link " + temp);
                            if (MeshService.getInstance().mCallback != null) {
                                MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                            }
                        }
                    }
                    break;
                    case MeshService.SET_LINK_ENABLE: {
                        PlLog.w(TAG, "link enable" + pdu[11]);
                    }
                    break;

                    case MeshService.PUBLISH_FINGERPRINT: {
                        PlLog.w(TAG, "PUBLISH_FINGERPRINT ");
                    }
                    break;
                    // The vaddr is at 7..10 and an unsigned value at byte 11; the same layout is
                    // used for beacon start below.
                    case MeshService.MESH_COMMAND_BEACON_CONFIG: { // beacon config
                        if (pdu.length >= 12) {
                            if (MeshService.getInstance().mCallback != null) {
                                byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                                MeshService.getInstance().mCallback.onBeaconConfig(dst_vaddr, pdu[11] & 0xff);
                            }
                        }
                    }
                    break;
                    case MeshService.MESH_COMMAND_BEACON_START: { // beacon start
                        if (pdu.length >= 12) {
                            if (MeshService.getInstance().mCallback != null) {
                                byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                                MeshService.getInstance().mCallback.onBeaconStart(dst_vaddr, pdu[11] & 0xff);
                            }
                        }
                    }
                    break;
                    case MeshService.MESH_COMMAND_BEACON_CHECK: { // beacon check
                        // vaddr at 7..10, an unsigned byte at 11, a short at 12..13 and an
                        // unsigned byte at 14. From 17 bytes on, bytes 16 to the end are passed as
                        // a MAC; otherwise that argument is null.
                        if (pdu.length >= 15) {
                            if (MeshService.getInstance().mCallback != null) {
                                byte[] dst_vaddr = null;
                                byte[] dst_mac = null;
                                if (pdu.length >= 17) {
                                    dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                                    dst_mac = Arrays.copyOfRange(pdu, 16, pdu.length);
                                    MeshService.getInstance().mCallback.onBeaconCheck(dst_vaddr, pdu[11] & 0xff, Util.byte2short(pdu, 12), pdu[14] & 0xff, dst_mac);
                                } else {
                                    dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                                    MeshService.getInstance().mCallback.onBeaconCheck(dst_vaddr, pdu[11] & 0xff, Util.byte2short(pdu, 12), pdu[14] & 0xff, dst_mac);
                                }
                            }
                        }
                    }
                    break;

                    case MeshService.SYS_RESOURCE_CHECK: { // resource info
                        // Three shorts at 11, 13 and 15, plus bytes 17..20 in hex, are stored as
                        // text in vendorData.
                        if (pdu.length >= 21) {
                            byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                            DeviceBean device = MeshService.getInstance().API_get_device_by_vaddr(dst_vaddr);
                            if (device != null) {
                                String temp = "resource: total: " + Util.byte2short(pdu, 11)
                                        + ", free: " + Util.byte2short(pdu, 13)
                                        + ", max: " + Util.byte2short(pdu, 15)
                                        + ", time: " + Util.byte2HexStr(pdu, 17, 21);
                                device.vendorData = temp;

                                if (MeshService.getInstance().mCallback != null) {
                                    MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
                                }
                            }
                        }
                    }
                    break;
                    case MeshService.SEARCH_OUT_OF_RSSI_LIMIT: { // out of rssi limit
                        // Reported only for a device in the list, with colons stripped from its
                        // address. Bytes 15..20 are formatted by Util.byte2HexStrInv, bytes 13..14
                        // by Util.byte2short2int, and single bytes 11, 12 and 21 are passed as is.
                        if (pdu.length >= 22) {
                            byte[] dst_vaddr = Arrays.copyOfRange(pdu, 7, 11);
                            DeviceBean device = MeshService.getInstance().API_get_device_by_vaddr(dst_vaddr);
                            if (MeshService.getInstance().mCallback != null && device != null) {
                                MeshService.getInstance().mCallback.onOutOfRssiLimitDeviceFound(device.btAddrStr.replace(":", ""), Util.byte2HexStrInv(pdu, 15, 21), Util.byte2short2int(pdu, 13), pdu[11], pdu[12], pdu[21]);
                            }
                        }
                    }
                    break;
                    case MeshService.MESH_SWITCH: { // mesh switch result
                        // The address comes from bytes 12..17; bytes 11 and 18 are passed
                        // alongside it.
                        if (pdu.length >= 19) {
                            if (MeshService.getInstance().mCallback != null) {
                                MeshService.getInstance().mCallback.onMeshSwitchResult(Util.byte2BtAddr(pdu, 12, 18), pdu[11], pdu[18]);
                            }
                        }
                    }
                    break;
                    case 4: { // device deleted
                        // Passes a leading 1, bytes 7..10 as mac_bt, and byte 11.
                        if (pdu.length >= 12) {
                            if (MeshService.getInstance().mCallback != null) {
                                byte[] mac_bt = Arrays.copyOfRange(pdu, 7, 11);
                                MeshService.getInstance().mCallback.onDeviceDeleted((byte) 1, mac_bt, pdu[11]);
                            }
                        }
                    }
                    break;
                }
                break;
            default:
                PlLog.d(TAG, "ignore channel " + Integer.toHexString(pdu[5] & 0xff) + " " + Util.byte2HexStr(pdu));
                break;
        }
    }

    /**
     * Responder MAC at 6..11, vaddr at 12..15, app id and version bytes at 16..19. Returns 0 for
     * fewer than 20 bytes, otherwise 1. A known MAC gets its vaddr and RTT refreshed, while a new
     * one is appended with app id and version. The list is re-sorted by DeviceBean's natural order
     * after either change.
     */
    public int GetPingResponse(byte[] data) {
        DeviceBean device;
        int i;

        if (data.length < 20) {
            return 0;
        }

        byte[] macBuf = new byte[6];
        System.arraycopy(data, 6, macBuf, 0, 6);
        String rspAddrStr = Util.byte2BtAddr(macBuf, 0, 6);
        // The RTT is the time since MeshService.startTime, the same reference the mlib version
        // rtt2 uses.
        long rtt = System.currentTimeMillis() - MeshService.getInstance().startTime;
        byte[] vAddr = new byte[4];
        System.arraycopy(data, 12, vAddr, 0, 4);

        if (1 == MeshService.getInstance().join_mode) {
            // In peripheral mode the responder is also reported to the peripheral side, before the
            // list is updated.
            PlMeshPeripheral.getInstance().handlePingResponse(rspAddrStr, vAddr);
        }

        for (i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            device = MeshService.getInstance().getDeviceBeanFromList(i);
            if (device == null) {
                continue;
            }

            if (device.getBtAddrStr().equals(rspAddrStr)) {
                System.arraycopy(data, 12, vAddr, 0, 4);
                device.setvAddr(vAddr);
                device.setRtt(rtt);
                Collections.sort(MeshService.getInstance().API_get_list());
                return 1;
            }
        }

        device = new DeviceBean();
        device.setvAddr(vAddr);
        device.appId = Util.byte2short(data, 16);
        // Example: bytes 0x02, 0x01, 1, 4 give "258 1.4": the little-endian app id, then bytes 18
        // and 19 as signed numbers.
        device.ver = String.valueOf((data[16] & 0xff | ((data[17] & 0xff) << 8))) + " " + String.valueOf(data[18]) + "." + String.valueOf(data[19]);
        device.setBtAddrStr(rspAddrStr);
        device.setRtt(rtt);

        MeshService.getInstance().API_get_list().add(device);
        Collections.sort(MeshService.getInstance().API_get_list());

        PlLog.d(TAG, "ping response received, size:" + MeshService.getInstance().API_get_list().size() + ", rtt   " + rtt);

        String test_func = MeshService.getInstance().test_func;
        TestLog.writeData(test_func, "#  #   @@ping_resp in " + rtt + "ms" + ", list size: " + MeshService.getInstance().API_get_list().size() + "/" + MeshService.getInstance().device_num);

        return 1;
    }

    /**
     * Reads vaddr at 7..10, RSSI at 11, a child MAC at 12..17 and its RSSI at 18, so data must
     * hold at least 19 bytes. Only the first list device with a matching vaddr is updated. A child
     * entry is appended unless MAC bytes 3, 4 and 5 are all zero, and nothing happens when no
     * device matches.
     */
    public void GetRssiResponse(byte[] data) {
        DeviceBean device;
        byte[] vAddr = new byte[4];
        System.arraycopy(data, 7, vAddr, 0, 4);
        byte rssi = data[11];

        byte[] macBuf = new byte[6];
        System.arraycopy(data, 12, macBuf, 0, 6);
        String childRssi = Util.byte2BtAddr(macBuf, 0, 6) + " " + data[18];
        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            device = MeshService.getInstance().getDeviceBeanFromList(i);
            if (device == null) {
                continue;
            }
            if (Util.byte_equal(vAddr, device.getvAddr(), 0, 4)) {
                device.setting_rssi = rssi;
                if (macBuf[5] != 0 || macBuf[4] != 0 || macBuf[3] != 0) {
                    device.child_rssi_list.add(childRssi);
                }

                PlLog.d(TAG, "rssi:" + device.setting_rssi + ", child:" + device.child_rssi_list);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onSettingRssiGot(device.btAddrStr, rssi);
                }

                return;
            }
        }
    }

    /**
     * data starts after the command byte: vaddr at 0..3, then phy, RSSI and net type at 4, 5 and
     * 6. Then come 8-byte child records: a 6-byte address, a phy byte and an RSSI byte. For
     * example, 23 bytes give (23 - 7) / 8 = 2 children, which are appended to child_phy_list
     * rather than replacing it.
     */
    public void GetPhyResponse(byte[] data) {
        DeviceBean device;
        byte[] vAddr = new byte[4];
        System.arraycopy(data, 0, vAddr, 0, 4);

        for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
            device = MeshService.getInstance().getDeviceBeanFromList(i);
            if (device == null) {
                continue;
            }

            if (Util.byte_equal(vAddr, device.getvAddr(), 0, 4)) {
                device.phy = data[4];
                device.setting_rssi = data[5];
                device.net_type = data[6];

                for (int j = 0; j < ((data.length - 7) / 8); j++) {
                    String childPhy = Util.byte2HexStr(data, 7 + j * 8, 7 + j * 8 + 6) + ",phy:" + Integer.toHexString(data[13 + j * 8]) + ",rssi:" + data[14 + j * 8];
                    device.child_phy_list.add(childPhy);
                }

                PlLog.d(TAG, "phy:" + Integer.toHexString(device.phy) + ", " + device.net_type + ", " + device.setting_rssi + ", child:" + device.child_phy_list);
                if (MeshService.getInstance().mCallback != null) {
                    MeshService.getInstance().mCallback.onPhyGot(device.btAddrStr);
                }

                return;
            }
        }
    }

    /**
     * Uses low-latency, high-power settings. A timeout of 0 means advertising runs until
     * stopAdvertise is called.
     */
    private AdvertiseSettings createAdvSettings(boolean connectable, int timeoutMills) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setConnectable(connectable);
        builder.setTimeout(timeoutMills);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return builder.build();
    }

    /**
     * Manufacturer data body: a flag byte, 0xc1 with flow control on or 0xc0 with it off, then
     * 0xff, the service data type and beaconData, all under manufacturer id 0. The buffer holds 32
     * bytes, so beaconData longer than 29 bytes throws BufferOverflowException.
     */
    private AdvertiseData createAdvertiseData(byte[] beaconData, byte serviceDataType) {
        ByteBuffer dataBuffer = ByteBuffer.allocate(32);
        dataBuffer.clear();
        if (MeshService.getInstance().flow_control_enable) {
            dataBuffer.put((byte) 0xc1);
        } else {
            dataBuffer.put((byte) 0xc0);
        }
        dataBuffer.put((byte) 0xff);
        dataBuffer.put(serviceDataType);

        for (int i = 0; i < beaconData.length; i++) {
            dataBuffer.put(beaconData[i]);
        }

        // flip sets the limit to the bytes written and the position to 0, so the copy takes
        // exactly those bytes; for example, 10 bytes of beaconData give a 13-byte array.
        dataBuffer.flip();

        int len = dataBuffer.limit();
        byte[] byteArray = new byte[len];
        dataBuffer.get(byteArray, dataBuffer.position(), dataBuffer.limit());

        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.addManufacturerData(0, byteArray);
        return builder.build();
    }

    /**
     * Starts connectable advertising with no timeout through mAdvCallback. Problems before the
     * start are reported via onAdvertiseCallback: 101 for no adapter, 102 when Bluetooth is off,
     * 103 when no advertiser is available. The start result arrives asynchronously. Service data
     * type 35 leaves the discoverable timeout in place, any other type clears it, and type 5 also
     * resets the peripheral app connection status to 0.
     */
    public void startIBeaconAdvertise(byte[] beaconData, byte serviceDataType) {
        if (35 != serviceDataType) {
            MeshService.getInstance().clearDiscoverableControlTimeout();
        }

        if (mBTAdapter == null) {
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(101);
            }
            PlLog.e(TAG, "mBTAdapter is null.");
            return;
        }

        if (mBTAdvertiser == null) {
            // Fetched once and cached; if the adapter returns null, the fetch is retried on the
            // next call.
            mBTAdvertiser = mBTAdapter.getBluetoothLeAdvertiser();
        }

        if (!mBTAdapter.isEnabled()) {
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(102);
            }
        }

        if (mBTAdvertiser != null && mBTAdapter.isEnabled()) {
            if (serviceDataType == 5) {
                PlMeshPeripheral.getInstance().peripheralAppConnectionStatus = 0;
            }

            mBTAdvertiser.startAdvertising(createAdvSettings(true, 0), createAdvertiseData(beaconData, serviceDataType), mAdvCallback);
        } else {
            if (MeshService.getInstance().mCallback != null) {
                if (mBTAdvertiser == null) {
                    MeshService.getInstance().mCallback.onAdvertiseCallback(103);
                }
            }
            PlLog.e(TAG, "mBTAdvertiser = null. can't use mesh function.");
        }
    }

    public void stopAdvertise() {
        // Stops only when an advertiser exists and Bluetooth is on; with Bluetooth off the call is
        // skipped.
        if (mBTAdvertiser != null && mBTAdapter.isEnabled()) {
            PlLog.d(TAG, "stopAdvertise");
            mBTAdvertiser.stopAdvertising(mAdvCallback);
        }
    }

    /**
     * Forwards the start result to onAdvertiseCallback: 0 on success, otherwise the platform error
     * code. These codes share that channel with the 101 to 103 codes from startIBeaconAdvertise.
     */
    private AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            PlLog.d(TAG, "AdvertiseCallback onStartSuccess");
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(0);
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            PlLog.e(TAG, "AdvertiseCallback onStartFailure errorCode=" + errorCode);
            if (MeshService.getInstance().mCallback != null) {
                MeshService.getInstance().mCallback.onAdvertiseCallback(errorCode);
            }
        }
    };

}
