package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.List;

public class MeshFunc {

    /**
     * Both pair slots must be filled before conditionSet is called; it sends nothing if either
     * slot is null.
     */
    public static class ConditionParameter {
        public IfPairParameter[] pair = new IfPairParameter[2];
        public byte andOr = 0;
    };

    /**
     * Step 0, 1 and 2 each select their own opcode, and any other step sends nothing. In 16-bit
     * mode the payload is 2+4+2 = 8 bytes, otherwise 1+4+2 = 7 bytes. Only mtuPos bytes are sent,
     * so the spare byte of pairPara is not sent in 8-bit mode.
     */
    public void sceneToggle(byte[] Md, int pairPhy, int sceneId, int groupAddr, int sceneType, boolean isFactory, byte step, boolean unack, int index) {
        short Opcode;
        byte[] pairPara = new byte[8];
        short mtuPos = 0;
        if (MeshService.GROUP_SCENE_UINT16) {
            Util.short2byte((short)sceneId, pairPara, mtuPos);
            mtuPos += 2;
        }else {
            pairPara[mtuPos++] = (byte)sceneId;
        }
        Util.int2byte(groupAddr, pairPara, mtuPos);
        mtuPos += 4;
        Util.short2byte((short)sceneType, pairPara, mtuPos);
        mtuPos += 2;
        if (isFactory){
            if (step == 0) {
                Opcode = (short)0x031B;
            }else if (1 == step){
                Opcode = (short)0x031A;
            }else if (2 == step) {
                Opcode = (short)0x031C;
            } else
                return;
        }else {
            if (step == 0) {
                Opcode = (short) 0x0318;
            } else if (1 == step) {
                Opcode = (short) 0x0317;
            } else if (2 == step) {
                Opcode = (short) 0x0319;
            } else
                return;
        }
        // The 16-bit variants sit 0x0340 above the 8-bit ones. For example, 0x0318 becomes 0x0658.
        if (MeshService.GROUP_SCENE_UINT16) {
            Opcode += 0x0340;
        }
        // useSyncCmd is true only while this send runs and is left false afterwards, not restored
        // to its earlier value.
        MeshService.useSyncCmd = true;
        SendPacket(Md, pairPhy, Opcode, pairPara, mtuPos, unack, index);
        MeshService.useSyncCmd = false;
    }

    // advance scence
    public void advancedSceneGet(byte[] Md){
        SendPacket(Md, 1, (short)0x0312, null, 0, false, 0);
    }

    public void advancedSceneControl(byte[] Md, byte[] data){
        // A null data array is sent as an empty payload.
        SendPacket(Md, 1, (short)0x0314, data, (short)(data == null ? 0 : data.length), false, 0);
    }

    public void advancedSceneGetChanged(byte[] Md){
        SendPacket(Md, 1, (short)0x0329, null, 0, false, 0);
    }

    // light mode
    public void lightModeConfigGet(byte[] Md, byte modeId)
    {
        SendPacket(Md, 1, (short)0x0600, new byte[]{modeId}, (short)1, false, 0);
    }

    /**
     * Each point takes 8 bytes: func, a 3-byte value, then transitionTime and waitTime as 2 bytes
     * each. With 3 points the payload is 3 + 24 = 27 bytes. Each value array needs at least 3
     * bytes.
     */
    public void lightModeConfigSet(byte[] Md, byte Tid, byte modeID, List<DeviceBean.LightModePoint> points, byte step, boolean unack, int index) {
        // Only Tid values above 63 are rejected. Since byte is signed, negative values pass this
        // check.
        if (63 < Tid || null == points || 2 > points.size() || 5 < points.size()) {
            return;
        }

        byte[] pairPara = new byte[3 + 8 * points.size()];
        pairPara[0] = Tid;
        pairPara[1] = (byte)points.size();
        pairPara[2] = modeID;
        for (int i=0; i<points.size(); i++) {
            pairPara[3 + 8*i] = points.get(i).func;
            System.arraycopy(points.get(i).value, 0, pairPara, 4 + 8*i, 3);
            Util.short2byte(points.get(i).transitionTime, pairPara, 7 + 8*i);
            Util.short2byte(points.get(i).waitTime, pairPara, 9 + 8*i);
        }

        short opcode;
        if (step == 0) {
            opcode = (short)0x0602;
        }else if (1 == step) {
            opcode = (short)0x0601;
        }else if (2 == step) {
            opcode = (short)0x0603;
        } else
            return;

        SendPacket(Md, 1, opcode, pairPara, (short)pairPara.length, unack, index);
    }

    /**
     * This shares its opcodes with lightModeConfigSet. Here 0xFF comes first and Tid second, while
     * a set puts Tid first.
     */
    public void lightModeConfigDelete(byte[] Md, byte Tid, byte step, boolean unack, int index) {
        byte[] pairPara = new byte[2];
        if (63 < Tid) {
            return;
        }

        pairPara[0] = (byte)0xFF;
        pairPara[1] = Tid;

        short opcode;
        if (step == 0) {
            opcode = (short)0x0602;
        }else if (1 == step) {
            opcode = (short)0x0601;
        }else if (2 == step) {
            opcode = (short)0x0603;
        } else
            return;

        SendPacket(Md, 1, opcode, pairPara, (short)pairPara.length, unack, index);
    }

    /**
     * points is sent as given. The count byte carries 0x40 plus half the byte length, so 10 bytes
     * give 0x45. At most 40 bytes means a count of 20, which stays below the 0x40 bit. With an odd
     * length the count is rounded down, but every byte is still copied.
     */
    public void lightModeConfigMixSet(byte[] Md, byte Tid, byte modeID, byte[] points, byte step, boolean unack, int index) {
        if (63 < Tid || null == points || 4 > points.length || 40 < points.length) {
            return;
        }

        byte[] pairPara = new byte[3 + points.length];
        pairPara[0] = Tid;
        pairPara[1] = (byte)(0x40 | points.length/2);
        pairPara[2] = modeID;
        System.arraycopy(points, 0, pairPara, 3, points.length);

        short opcode;
        if (step == 0) {
            opcode = (short)0x0602;
        }else if (1 == step) {
            opcode = (short)0x0601;
        }else if (2 == step) {
            opcode = (short)0x0603;
        } else
            return;

        SendPacket(Md, 1, opcode, pairPara, (short)pairPara.length, unack, index);
    }

    public void lightModeStatusGet(byte[] Md) {
        SendPacket(Md, 1, (short)0x0605, null, 0, false, 0);
    }

    public void lightModeControl(byte[] Md, byte ctrlBits, byte modeId, byte step, boolean unack, int index){
        byte[] pairPara = new byte[2];
        pairPara[0] = ctrlBits;
        pairPara[1] = modeId;
        short opCode;
        if (step == 0) {
            opCode = (short)0x0607;
        }else if (1 == step) {
            opCode = (short)0x0606;
        }else if (2 == step) {
            opCode = (short)0x0608;
        } else
            return;
        MeshService.useSyncCmd = true;
        SendPacket(Md, 1, opCode, pairPara, (short)pairPara.length, unack, index);
        MeshService.useSyncCmd = false;
    }

    /**
     * This uses the same opcodes as lightModeControl and the same point layout as
     * lightModeConfigSet, with 0x03 fixed in byte 0 and Tid in byte 2. Unlike the config calls,
     * Tid has no range check here.
     */
    public void lightModePreview(byte[] Md, byte Tid, List<DeviceBean.LightModePoint> points, byte step, boolean unack, int index) {
        if (null == points || 2 > points.size() || 5 < points.size()) {
            return;
        }

        byte[] pairPara = new byte[3 + 8 * points.size()];
        pairPara[0] = 0x03;
        pairPara[1] = (byte)points.size();
        pairPara[2] = Tid;
        for (int i=0; i<points.size(); i++) {
            pairPara[3 + 8*i] = points.get(i).func;
            System.arraycopy(points.get(i).value, 0, pairPara, 4 + 8*i, 3);
            Util.short2byte(points.get(i).transitionTime, pairPara, 7 + 8*i);
            Util.short2byte(points.get(i).waitTime, pairPara, 9 + 8*i);
        }

        short opcode;
        if (step == 0) {
            opcode = (short)0x0607;
        }else if (1 == step) {
            opcode = (short)0x0606;
        }else if (2 == step) {
            opcode = (short)0x0608;
        } else
            return;

        MeshService.useSyncCmd = true;
        SendPacket(Md, 1, opcode, pairPara, (short)pairPara.length, unack, index);
        MeshService.useSyncCmd = false;
    }

    /**
     * This is the raw-byte form of lightModePreview, with the same 4 to 40 byte limit and 0x40
     * count byte as lightModeConfigMixSet.
     */
    public void lightModePreviewMix(byte[] Md, byte Tid, byte[] points, byte step, boolean unack, int index) {
        if (null == points || 4 > points.length || 40 < points.length) {
            return;
        }

        byte[] pairPara = new byte[3 + points.length];
        pairPara[0] = 0x03;
        pairPara[1] = (byte)(0x40 | points.length/2);
        pairPara[2] = Tid;
        System.arraycopy(points, 0, pairPara, 3, points.length);

        short opcode;
        if (step == 0) {
            opcode = (short)0x0607;
        }else if (1 == step) {
            opcode = (short)0x0606;
        }else if (2 == step) {
            opcode = (short)0x0608;
        } else
            return;

        MeshService.useSyncCmd = true;
        SendPacket(Md, 1, opcode, pairPara, (short)pairPara.length, unack, index);
        MeshService.useSyncCmd = false;
    }

    // mesh name
    public void meshNameGet(byte[] Md) {
        SendPacket(Md, 1, (short)0x003C, null, 0, false, 0);
    }

    /**
     * The name bytes are sent unchanged as the whole payload. A null meshName throws a
     * NullPointerException when its length is read.
     */
    public void meshNameSet(byte[] Md, byte[] meshName, short len, byte step, boolean unack, int index) {
        short opCode;
        if (step == 0) {
            opCode = (short)0x003E;
        } else if (1 == step) {
            opCode = (short)0x003D;
        } else if (2 == step) {
            opCode = (short)0x003F;
        } else
            return;
        byte[] pairPara = meshName;
        SendPacket(Md, 1, opCode, pairPara, (short)pairPara.length, unack, index);
    }

    // group name
    public void groupNameGet(byte[] Md, int groupId){
        byte[] pairPara = new byte[1];
        // Group names are handled only in 8-bit mode; in 16-bit mode nothing is sent.
        if (MeshService.GROUP_SCENE_UINT16)
            return;
        pairPara[0] = (byte)groupId;
        SendPacket(Md, 1, (short)0x0046, pairPara, 1, false, 0);
    }

    /**
     * The payload is groupType, a 2-byte gid, a one-byte name length, then the name. The length
     * byte holds name.length cast to byte. The name array is read before the mode check, so a null
     * name throws even in 16-bit mode.
     */
    public void groupNameSet(byte[] Md, int groupType, short gid, byte[] name, byte step)
    {
        short opCode;
        byte[] pairPara = new byte[4+ name.length];
        if (MeshService.GROUP_SCENE_UINT16)
            return;
        pairPara[0] = (byte)groupType;
        Util.short2byte(gid, pairPara, 1);
        pairPara[3] = (byte)name.length;
        System.arraycopy(name, 0, pairPara, 4, name.length);
        // Only step 0 updates the local group name record, and it does so before sending. Steps 1
        // and 2 leave the local record alone.
        if (step == 0) {
            GroupNameManagement.getInstance().onGroupNameChanged(groupType & 0xFF, gid & 0xFFFF, Util.FromUtf8(name));
            opCode = (short)0x0048;
        } else if (1 == step) {
            opCode = (short)0x0047;
        } else if (2 == step) {
            opCode = (short)0x0049;
        } else
            return;
        SendPacket(Md, 1, opCode, pairPara, (short)pairPara.length, false, 0);
    }

    // device name
    public void deviceNameGet(byte[] Md) {
        SendPacket(Md, 1, (short)0x0041, null, 0, false, 0);
    }

    public void deviceNameSet(byte[] Md, byte[] name, byte step, boolean unack, int index)
    {
        short opCode;
        if (step == 0) {
            opCode = (short)0x0043;
        } else if (1 == step) {
            opCode = (short)0x0042;
        } else if (2 == step) {
            opCode = (short)0x0044;
        } else
            return;
        // The name bytes are sent unchanged as the whole payload.
        byte[] pairPara = name;
        SendPacket(Md, 1, opCode, pairPara, (short)pairPara.length, unack, index);
    }

    // unit name
    public void unitNameGet(byte[] Md, byte uid) {
        SendPacket(Md, 1, (short)0x0059, new byte[]{uid}, 1, false, 0);
    }

    public void unitNameSet(byte[] Md, int uid, byte[] name, byte step, boolean unack, int index)
    {
        short opCode;
        // uid is cut to its low byte, and the payload is that byte followed by the name.
        byte[] pairPara = new byte[name.length + 1];
        pairPara[0] = (byte)uid;
        System.arraycopy(name, 0, pairPara, 1, name.length);
        if (step == 0) {
            opCode = (short)0x005B;
        } else if (1 == step) {
            opCode = (short)0x005A;
        } else if (2 == step) {
            opCode = (short)0x005C;
        } else
            return;
        SendPacket(Md, 1, opCode, pairPara, (short)pairPara.length, unack, index);
    }

    public void groupGet(byte[] Md, byte groupType) {
        byte[] pairPara = new byte[]{groupType};
        SendPacket(Md, 1, MeshService.GROUP_SCENE_UINT16 ? (short) 0x0083 : (short) 0x0010, pairPara, 1, false, 0);
    }

    /**
     * In 16-bit mode up to 16 group ids are sent as a list, otherwise the
     * group ids are sent as a 256-bit bitmap. The mask is sent as 16 bits.
     */
    public void groupSet(byte[] Md, int mask, List<Integer> groupId, byte groupType) {
        short opCode;
        if (groupType == 0) {
            opCode = (short)0x0012;
        } else if (1 == groupType) {
            opCode = (short)0x0011;
        } else if (2 == groupType) {
            opCode = (short)0x0013;
        } else
            return;

        if (MeshService.GROUP_SCENE_UINT16)
        {
            // 35 bytes = 1 count byte + 16 ids of 2 bytes each + 2 mask bytes. Slots not filled
            // stay zero.
            byte[] pairPara = new byte[35];
            short groupMaxNum = 16;
            short mtuPos = 0;
            // Ids past the first 16 are dropped.
            groupMaxNum = (short)(groupId.size() > groupMaxNum ? groupMaxNum:groupId.size());
            pairPara[mtuPos] = (byte)groupMaxNum;
            mtuPos++;
            short i=0;
            for(i=0;i<groupMaxNum;i++)
            {
                Util.short2byte((short)groupId.get(i).intValue(), pairPara, mtuPos);
                mtuPos += 2;
            }
            // the mask always follows the full 16-entry id list
            Util.short2byte((short)mask, pairPara, 33);
            // The 16-bit variants sit 0x0073 above the 8-bit ones. For example, 0x0012 becomes
            // 0x0085.
            SendPacket(Md, 1, (short)(0x0073+opCode), pairPara, 35, false, 0);
        } else {
            // 32 bytes hold a 256-bit map with one bit per group id, followed by the 2-byte mask.
            byte[] pairPara = new byte[34];
            short mtuPos = 32;
            for(short i=0; i<mtuPos; i++) {
                pairPara[i] = 0;
            }
            for (int i=0; i< groupId.size(); i++) {
                // Only the low 8 bits of an id are used. Id 10 sets bit 2 of byte 1. Duplicate ids
                // set the same bit again.
                int groupIdTmp = groupId.get(i).intValue() & 0xFF;
                pairPara[groupIdTmp/8] |= 1<<groupIdTmp%8;
            }
            Util.short2byte((short)mask, pairPara, mtuPos);
            mtuPos += 2;
            SendPacket(Md, 1, opCode, pairPara, mtuPos, false, 0);
        }
    }

    /**
     * @param isGroupSet true:set group,
     *                   false:remove group.
     */
    public void groupAddDel(byte[] Md, int groupType, int gid, boolean isGroupSet, byte step) {
        short opCode;
        PlLog.d("MeshFunc", "groupAddDel "+gid);
        if(isGroupSet){
            if (step == 0) {
                opCode = (short)0x0017;
            } else if (1 == step) {
                opCode = (short)0x0016;
            } else if (2 == step) {
                opCode = (short)0x0018;
            }else
                return;
        }else {
            if (step == 0) {
                opCode = (short)0x001B;
            } else if (1 == step) {
                opCode = (short)0x001A;
            } else if (2 == step) {
                opCode = (short)0x001C;
            }else
                return;

        }
        // The payload is gid (2 bytes in 16-bit mode, 1 otherwise) followed by a 2-byte groupType,
        // giving 4 or 3 bytes.
        short mtuPos = 0;
        byte[] pairPara = new byte[4];
        if (MeshService.GROUP_SCENE_UINT16)
        {
            Util.short2byte((short)gid, pairPara, mtuPos);
            // This shifts the removal opcode 0x001B to 0x008E, so the check below tests both
            // values.
            opCode+=0x0073;
            mtuPos += 2;
        }else {
            pairPara[mtuPos++] = (byte)gid;
        }

        Util.short2byte((short)groupType, pairPara, mtuPos);
        mtuPos += 2;

        SendPacket(Md, 1, opCode, pairPara, (short)(mtuPos), false, 0);
        // The length check keeps the 4-byte comparison within Md.
        if (Md == null || Md.length < 4)
            return;
        // Only a step-0 removal sent to the broadcast address updates local group state here.
        if (Util.byte_equal(Md, MeshService.broadcast_addr, 0, 4)
                && (opCode == (short)0x001B || opCode == (short)0x008E))
            groupDelUnackLocalHandler(groupType, gid & 0xffff);
    }

    // sensor
    public void sensorSettingSet(byte[] Md, int sSrc, byte eid, boolean isPublish, short sensitive, byte step, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[4];
        pairPara[0] = eid;
        pairPara[1] = isPublish ? (byte)0x01 : 0x00;
        Util.short2byte(sensitive, pairPara, 2);
        if (step == 0) {
            Opcode = (short)0x0452;
        } else if (1 == step) {
            Opcode = (short)0x0451;
        } else if (2 == step) {
            Opcode = (short)0x0453;
        } else
            return;
        SendPacket(Md, sSrc, Opcode, pairPara, 4, unack, index);
    }

    public void sensorSettingOnoffSet(byte[] Md, int sSrc, byte eid, boolean onOff, byte step, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[2];
        pairPara[0] = eid;
        pairPara[1] = onOff ? (byte)0x01 : 0x00;
        if (step == 0) {
            Opcode = (short)0x0456;
        } else if (1 == step) {
            Opcode = (short)0x0455;
        } else if (2 == step) {
            Opcode = (short)0x0457;
        } else
            return;
        SendPacket(Md, sSrc, Opcode, pairPara, 2, unack, index);
    }

    public void sensorSettingSensitivitySet(byte[] Md, int sSrc, byte eid, short sensitive, byte step, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[3];
        pairPara[0] = eid;
        Util.short2byte(sensitive, pairPara, 1);
        if (step == 0) {
            Opcode = (short)0x0459;
        } else if (1 == step) {
            Opcode = (short)0x0458;
        } else if (2 == step) {
            Opcode = (short)0x045A;
        } else
            return;
        SendPacket(Md, sSrc, Opcode, pairPara, 3, unack, index);
    }

    public void sensorSettingCadenceSet(byte[] Md, int sSrc, byte eid, int penrmissionId, short fastCadence, short status0,
                                        short status1, short status2, short slowCadence,short minmax, byte step, boolean unack, int index)
    {
        short Opcode;
        // 17 bytes = eid + a 4-byte id + six 2-byte values.
        byte[] pairPara = new byte[17];
        short mtuPos = 0;
        pairPara[mtuPos] = eid;
        mtuPos++;
        Util.int2byte(penrmissionId, pairPara, mtuPos);
        mtuPos += 4;
        Util.short2byte(fastCadence, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(status0, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(status1, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(status2, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(slowCadence, pairPara, mtuPos);
        mtuPos +=2;
        Util.short2byte(minmax, pairPara, mtuPos);

        if (step == 0) {
            Opcode = (short)0x0481;
        } else if (1 == step) {
            Opcode = (short)0x0480;
        } else if (2 == step) {
            Opcode = (short)0x0482;
        } else
            return;
        SendPacket(Md, sSrc, Opcode, pairPara, 17, unack, index);
    }

    public void sensorSettingGet(byte[] Md, int sSrc, byte eid, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[1];
        pairPara[0] = eid;
        Opcode = (short)0x0450;
        SendPacket(Md, sSrc, Opcode, pairPara, 1, unack, index);
    }

    /**
     * Each pair takes 9 bytes: type, plIf and 2 para bytes for if0, the same for if1, then the
     * pair's andOr. Two pairs plus the closing andOr give 19 bytes. Only mtuPos bytes are sent,
     * not the whole buffer.
     */
    public void conditionSet(byte[] Md, int sSrc, ConditionParameter condition, byte step, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[103*2+1];
        short mtuPos = 0;
        if (null == condition || null == condition.pair || null == condition.pair[0] || null == condition.pair[1] || 2 != condition.pair.length) {
            PlLog.d("MeshFunc", "null condition");
            return;
        }
        // if0, if1 and their para arrays must be non-null, and para needs at least 2 bytes. The
        // log line already reads para[0] and para[1].
        for (int i=0; i<condition.pair.length; i++) {
            PlLog.d("MeshFunc", "pair"+i+"\n"
                +condition.pair[i].if0.type+", "+condition.pair[i].if0.plIf+", "+condition.pair[i].if0.para[0]+", "+condition.pair[i].if0.para[1]+"\n"
                +condition.pair[i].if1.type+", "+condition.pair[i].if1.plIf+", "+condition.pair[i].if1.para[0]+", "+condition.pair[i].if1.para[1]);
            pairPara[mtuPos++] = (byte)condition.pair[i].if0.type;
            pairPara[mtuPos++] = (byte)condition.pair[i].if0.plIf;
            System.arraycopy(condition.pair[i].if0.para, 0, pairPara, mtuPos, 2);
            mtuPos += 2;
            pairPara[mtuPos++] = (byte)condition.pair[i].if1.type;
            pairPara[mtuPos++] = (byte)condition.pair[i].if1.plIf;
            System.arraycopy(condition.pair[i].if1.para, 0, pairPara, mtuPos, 2);
            mtuPos += 2;
            pairPara[mtuPos++] = condition.pair[i].andOr;
        }
        pairPara[mtuPos++] = condition.andOr;
        if (step == 0) {
            Opcode = (short)0x0485;
        } else if (1 == step) {
            Opcode = (short)0x0484;
        } else if (2 == step) {
            Opcode = (short)0x0486;
        } else
            return;
        SendPacket(Md, sSrc, Opcode, pairPara, mtuPos, unack, index);
    }

    public void conditionGet(byte[] Md, int sSrc, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = null;
        Opcode = (short)0x0483;
        SendPacket(Md, sSrc, Opcode, pairPara, 0, unack, index);
    }

    /**
     * The payload is 14 bytes: flag, sensitivity, 2-byte t, 6 area bytes, day of week, start hour,
     * start minutes and count. area must hold at least 6 bytes.
     */
    public void sensorMotionActiveLimitSet(byte[] Md, int sSrc, boolean enable, byte sensitive, short t,
                                           byte[] area, byte dayOfWeek, byte startHour, byte startMins, byte montionCnt, byte step, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[14];
        // the first byte is 1 when the limit is not enabled
        pairPara[0] = enable ? (byte)0x0 : 0x1;
        pairPara[1] = sensitive;
        Util.short2byte(t, pairPara, 2);
        System.arraycopy(area, 0, pairPara, 4,6);
        pairPara[10] = dayOfWeek;
        pairPara[11] = startHour;
        pairPara[12] = startMins;
        pairPara[13] = montionCnt;
        if (step == 0) {
            Opcode = (short)0x0469;
        } else if (1 == step) {
            Opcode = (short)0x0468;
        } else if (2 == step) {
            Opcode = (short)0x046A;
        } else
            return;
        SendPacket(Md, sSrc, Opcode, pairPara, 14, unack, index);
    }

    public void sensorMotionActiveLimitGet(byte[] Md, int sSrc, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = null;
        Opcode = (short)0x0467;
        SendPacket(Md, sSrc, Opcode, pairPara, 0, unack, index);
    }

    public void sensorDataGet(byte[] Md, int sSrc, byte sensorId, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = new byte[1];
        pairPara[0] = sensorId;
        Opcode = (short)0x045B;
        SendPacket(Md, sSrc, Opcode, pairPara, 1, unack, index);
    }

    /**
     * A null sensorData sends nothing. Otherwise the bytes are sent unchanged.
     */
    public void sensorDataStatus(byte[] Md, int sSrc, byte[] sensorData, boolean unack, int index)
    {
        short Opcode;
        if (null == sensorData) {
            return;
        }
        byte[] pairPara = sensorData;
        Opcode = (short)0x045C;
        SendPacket(Md, sSrc, Opcode, pairPara, pairPara.length, unack, index);
    }

    public void sensorMotionStepSettingSet(byte[] Md, int sSrc, byte dest,
                                           short dayStepsLimit,
                                           short testMinute,
                                           short testLengthHun,
                                           short nightStepsLimit,
                                           short snoozeMinute,
                                           short snoozeStartHour,
                                           short snoozeStartMinute,
                                           short snoozeEndHour,
                                           short snoozeEndMinute,
                                           byte step, boolean unack, int index)
    {
        short Opcode;
        // 19 bytes = dest + nine 2-byte values, each at an odd offset from 1 to 17.
        byte[] pairPara = new byte[19];
        pairPara[0] = dest;
        Util.short2byte(dayStepsLimit, pairPara, 1);
        Util.short2byte(testMinute, pairPara, 3);
        Util.short2byte(testLengthHun, pairPara, 5);
        Util.short2byte(nightStepsLimit, pairPara, 7);
        Util.short2byte(snoozeMinute, pairPara, 9);
        Util.short2byte(snoozeStartHour, pairPara, 11);
        Util.short2byte(snoozeStartMinute, pairPara, 13);
        Util.short2byte(snoozeEndHour, pairPara, 15);
        Util.short2byte(snoozeEndMinute, pairPara, 17);
        if (step == 0) {
            Opcode = (short)0x045F;
        } else if (1 == step) {
            Opcode = (short)0x045E;
        } else if (2 == step) {
            Opcode = (short)0x0460;
        } else
            return;
        SendPacket(Md, sSrc, Opcode, pairPara, 19, unack, index);
    }

    public void sensorMotionStepSettingGet(byte[] Md, int sSrc, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = null;
        Opcode = (short)0x045D;
        SendPacket(Md, sSrc, Opcode, pairPara, 0, unack, index);
    }

    public void sensorLuxSettingSet(byte[] Md, int sSrc, byte day, short dayS, short nightS, byte step, boolean unack, int index)
    {
        short Opcode;
        // 5 bytes = day + two 2-byte thresholds.
        byte[] pairPara = new byte[5];
        pairPara[0] = day;
        Util.short2byte(dayS, pairPara, 1);
        Util.short2byte(nightS, pairPara, 3);
        if (step == 0) {
            Opcode = (short)0x0464;
        } else if (1 == step) {
            Opcode = (short)0x0463;
        } else if (2 == step) {
            Opcode = (short)0x0465;
        } else
            return;
        SendPacket(Md, sSrc, Opcode, pairPara, 5, unack, index);
    }

    public void sensorLuxSettingGet(byte[] Md, int sSrc, boolean unack, int index)
    {
        short Opcode;
        byte[] pairPara = null;
        Opcode = (short)0x0462;
        SendPacket(Md, sSrc, Opcode, pairPara, 0, unack, index);
    }

    public void timeGet(byte[] Md, int sSrc, boolean unack, int index)
    {
        short Opcode;
        Opcode = (short)0x0490;
        SendPacket(Md, sSrc, Opcode, null, 0, unack, index);
    }


}
