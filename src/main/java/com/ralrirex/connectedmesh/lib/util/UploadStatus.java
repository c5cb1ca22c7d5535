package com.ralrirex.connectedmesh.lib.util;

import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshService;

import java.util.ArrayList;
import java.util.List;

/**
 * Used instead of HandleStatus when the library does not work out the device states
 * (MeshService.libCaclStatus false): the control commands HandleStatus would apply are passed to
 * the app as they are, through onVendorDataReceived with their opcode and payload, and the app
 * keeps the states. The address conventions are those of HandleStatus: srcType 1 and no address
 * for the whole mesh or a group (the groups in groupList), srcType 2 and the device address for one
 * device; unit is the lowest unit in the mask.
 */
public class UploadStatus {
    private static final String TAG = "UploadStatus";

    private static UploadStatus ourInstance = new UploadStatus();

    public static UploadStatus getInstance() {
        return ourInstance;
    }

    /**
     * The opcodes HandleStatus changes states for.
     */
    private static boolean isControlOpcode(short opcode) {
        switch (opcode) {
            case 779: case 780: case 783: case 784:
            case 791: case 792: case 794: case 795:
            case 802: case 803: case 805: case 806: case 808:
            case 833: case 834: case 837: case 838: case 840: case 841:
            case 843: case 844: case 846: case 847:
            case 865: case 866: case 869: case 870: case 872: case 873: case 875: case 876:
            case 913: case 914: case 923: case 924: case 926: case 927: case 935: case 936:
            case 944: case 945: case 948: case 949: case 951: case 952: case 954: case 955:
            case 977: case 978: case 999: case 1000:
            case 1611: case 1612: case 1615: case 1616:
            case 1634: case 1635: case 1637: case 1638:
                return true;
            default:
                return false;
        }
    }

    private static byte lowestUnit(int unitMask) {
        for (byte i = 0; i < 16; i++) {
            if (Util.isBitSet(unitMask, i)) {
                return i;
            }
        }
        return 0;
    }

    private void upload(byte srcType, byte[] addr, byte unit, short opcode, byte[] payload, List<Integer> groupList) {
        MeshCallback callback = MeshService.getInstance().mCallback;
        if (callback == null || !isControlOpcode(opcode)) {
            return;
        }
        PlLog.d(TAG, "upload op:" + opcode + ", " + Util.byte2HexStr(payload));
        callback.onVendorDataReceived(srcType, addr, unit, opcode, payload, groupList);
    }

    public void recvNoGroupCmdFromOtherDevice(String btMac, short uint, boolean isMesh, short opcode, byte[] payload) {
        if (isMesh) {
            upload((byte) 1, null, lowestUnit(uint), opcode, payload, null);
        } else if (btMac != null && btMac.length() > 0) {
            upload((byte) 2, Util.hexStringToBytesInv(btMac), lowestUnit(uint), opcode, payload, null);
        }
    }

    public void recvGroupCmdFromOtherDevice(List<Integer> groupArray, short opcode, byte[] payload) {
        upload((byte) 1, null, (byte) 0, opcode, payload, groupArray);
    }

    /**
     * A command this side sent, passed on like HandleStatus.localControl takes it: mode 0 only,
     * to group ch with isChannel, else to the device taAddr names or, for a broadcast address, to
     * the whole mesh.
     */
    public void localControl(byte[] taAddr, int unit, short opcode, byte[] payload, byte mode, boolean isChannel, int ch) {
        if (0 != mode) {
            return;
        }
        if (isChannel) {
            List<Integer> groups = new ArrayList<Integer>();
            groups.add(ch & 0xff);
            upload((byte) 1, null, lowestUnit(unit), opcode, payload, groups);
        } else if (null != taAddr
                && ((4 == taAddr.length && Util.byte_equal(taAddr, MeshService.broadcast_addr, 0, 4))
                    || (6 == taAddr.length && Util.byte_equal(taAddr, MeshService.broadcast_mac_addr, 0, 6)))) {
            upload((byte) 1, null, lowestUnit(unit), opcode, payload, null);
        } else {
            DeviceBean bean = MeshService.getInstance().getDeviceBean(taAddr);
            if (null != bean) {
                upload((byte) 2, Util.hexStringToBytesInv(bean.btAddrStr), lowestUnit(unit), opcode, payload, null);
            }
        }
    }
}
