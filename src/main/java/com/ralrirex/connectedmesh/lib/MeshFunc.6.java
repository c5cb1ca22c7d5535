package com.ralrirex.connectedmesh.lib;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.List;

public class MeshFunc {
    private boolean srcUseVirtualAddress = false;

    public void timeSet(byte[] dest, int dest_addr, short year, byte month, byte day, byte hour, byte minute, byte second,
                        byte weekday, byte timezone, byte resp,
                        boolean by_virtual_addr, int ref_vaddr) {
        int index = 0;
        // 2 (year) + 7 single bytes + 4 (misc_stamp at offset 9) = 13 bytes.
        byte[] para = new byte[13];

        Util.short2byte(year, para, index);
        index += 2;

        para[index++] = month;
        para[index++] = day;
        para[index++] = hour;
        para[index++] = minute;
        para[index++] = second;
        para[index++] = weekday;
        para[index++] = timezone;
        int misc_stamp = 0;
        Util.int2byte(misc_stamp, para, (byte)index);

        int cmd = 0x0;
        PlLog.d("MeshFunc", "timeSet "+year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second+" "+weekday+", zone:"+timezone);

        // resp chooses the opcode: 1 gives 0x491, 0 gives 0x492, 2 gives 0x493. Any other value
        // sends nothing. The other Set methods follow the same 1/0/2 order, one, two and three
        // above their Get opcode.
        if (0 == resp) {
            cmd = 0x492;
        }else if(1 == resp){
            cmd = 0x491;
        }else if (2 == resp){
            cmd = 0x493;
        }else{
            return;
        }
        SendPacket(dest, dest_addr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }
    public void timeSyncSettingSet(byte[] dest, int dest_addr, byte profile, byte channel, short timeout, byte relay_cnt, byte relay_interval, byte relay_deley, byte resp,
                                   boolean by_virtual_addr, int ref_vaddr) {
        int index = 0;
        // Eight bytes: profile, channel, 2-byte timeout, then the three relay bytes.
        byte[] para = new byte[1+1+2+1+1+1+1];

        para[index++] = profile;
        para[index++] = channel;
        Util.short2byte(timeout, para, index);
        index += 2;

        para[index++] = relay_cnt;
        para[index++] = relay_interval;
        para[index++] = relay_deley;

        int cmd = 0x0;
        PlLog.d("MeshFunc", "timeSyncSettingSet "+profile+", "+channel+", "+timeout+", "+relay_cnt+":"+relay_interval+":"+relay_deley);

        if (0 == resp) {
            cmd = 0x497;
        }else if(1 == resp){
            cmd = 0x496;
        }else if (2 == resp){
            cmd = 0x498;
        }else{
            return;
        }
        SendPacket(dest, dest_addr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }
    public void scheduleOnoff(byte[] dst, int dst_adr, byte index, byte onoff, byte resp, boolean by_virtual_addr, int ref_vaddr){
        PlLog.d("MeshFunc", "scheduleOnoff "+index+", onoff "+onoff);
        byte[] para = {index, onoff};
        int cmd = 0x0;
        if (0 == resp) {
            cmd = 0x4c2;
        }else if(1 == resp){
            cmd = 0x4c1;
        }else if (2 == resp){
            cmd = 0x4c3;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }
    public void scheduleSet(byte[] dst, int dst_adr, byte type, byte index, byte repeat, byte week, byte hour, byte minute,
                            byte second, byte[] data, byte data_len, byte Onoff, byte scene, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index_tmp = 0;
        // The buffer is oversized. Only the first index_tmp = 7 + 7 + 3 = 17 bytes are sent.
        byte[] para = new byte[207];

        para[index_tmp++] = type;
        para[index_tmp++] = index;
        para[index_tmp++] = repeat;
        para[index_tmp++] = week;
        para[index_tmp++] = hour;
        para[index_tmp++] = minute;
        para[index_tmp++] = second;

        // data must hold at least 7 bytes or arraycopy throws. data_len is sent as its own byte
        // and does not limit this copy.
        System.arraycopy(data, 0, para, index_tmp, 7);
        index_tmp += 7;

        para[index_tmp++] = data_len;
        para[index_tmp++] = Onoff;
        para[index_tmp++] = scene;

        PlLog.d("MeshFunc", "scheduleAdd "+hour+":"+minute+" week: "+week);
        int cmd = 0x0;
        if (0 == resp) {
            cmd = 0x4c2;
        }else if(1 == resp){
            cmd = 0x4c1;
        }else if (2 == resp){
            cmd = 0x4c3;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, index_tmp, by_virtual_addr, ref_vaddr);
    }

    public void scheduleDel(byte[] dst, int dst_adr, byte index, byte resp, boolean by_virtual_addr, int ref_vaddr){
        byte[] para = {index};
        int cmd = 0x0;
        if (0 == resp) {
            cmd = 0x4c5;
        }else if(1 == resp){
            cmd = 0x4c4;
        }else if (2 == resp){
            cmd = 0x4c6;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }

    public void scheduleGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, (short)0x4c0, null, 0, by_virtual_addr, ref_vaddr);
    }

    //astro clock
    public void astroSet(byte[] dst, int dst_adr, boolean get, byte enable, byte offset_time, float longitude, float latitude, byte time_zone, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        // 1 + 1 + 4 (longitude) + 4 (latitude) + 1 = 11 bytes.
        byte[] para = new byte[1+1+4+4+1];
        para[index++] = enable;
        para[index++] = offset_time;
        Util.float2byte(longitude, para, index);
        index += 4;
        Util.float2byte(latitude, para, index);
        index += 4;
        para[index++] = time_zone;

        PlLog.d("MeshFunc", "astroSet "+enable);

        int cmd = 0x0;
        if (0 == resp) {
            cmd = 0x4f2;
        }else if(1 == resp){
            cmd = 0x4f1;
        }else if (2 == resp){
            cmd = 0x4f3;
        }else{
            return;
        }
        // With get set, only the enable byte goes out, still under the Set opcode chosen by resp.
        SendPacket(dst, dst_adr, (short)cmd, para, get? 1: para.length, by_virtual_addr, ref_vaddr);
    }

    public void astroGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, (short)0x4f0, null, 0, false, 0);
    }

    //dynamic mode
    public void dynamicSet(byte[] dst, int dst_adr, boolean get_flag, byte mode, byte duration, int min_ct, int mid_temp_ct, int mid_high_ct,
                           int max_off_ct, int max_ct, int min_level, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        // Every int field is cast to short, so only its low 16 bits are sent. 14 bytes in all.
        byte[] para = new byte[1+1+2+2+2+2+2+2];

        para[index++] = mode;
        para[index++] = duration;
        Util.short2byte((short)min_ct, para, index);
        index += 2;
        Util.short2byte((short)mid_temp_ct, para, index);
        index += 2;
        Util.short2byte((short)mid_high_ct, para, index);
        index += 2;
        Util.short2byte((short)max_off_ct, para, index);
        index += 2;
        Util.short2byte((short)max_ct, para, index);
        index += 2;
        Util.short2byte((short)min_level, para, index);
        index += 2;

        PlLog.d("MeshFunc", "dynamicSet "+mode);

        int cmd = 0x0;
        if (0 == resp) {
            cmd = 0x503;
        }else if(1 == resp){
            cmd = 0x502;
        }else if (2 == resp){
            cmd = 0x504;
        }else{
            return;
        }
        // With get_flag set, only the mode byte is sent.
        SendPacket(dst, dst_adr, (short)cmd, para, get_flag? 1: para.length, by_virtual_addr, ref_vaddr);
    }

    public void dynamicGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, (short)0x501, null, 0, false, 0);
    }

    //day/night mode
    public void dynamicDayNightSet(byte[] dst, int dst_adr, int min_ct, int mid_temp_ct, int mid_high_ct,
                                   int max_off_ct, int max_ct, int min_level, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        // Six values, each cut to its low 16 bits: 12 bytes.
        byte[] para = new byte[2+2+2+2+2+2];

        Util.short2byte((short)min_ct, para, index);
        index += 2;
        Util.short2byte((short)mid_temp_ct, para, index);
        index += 2;
        Util.short2byte((short)mid_high_ct, para, index);
        index += 2;
        Util.short2byte((short)max_off_ct, para, index);
        index += 2;
        Util.short2byte((short)max_ct, para, index);
        index += 2;
        Util.short2byte((short)min_level, para, index);
        index += 2;

        PlLog.d("MeshFunc", "dynamicDayNightSet "+Util.byte2HexStr(para));

        int cmd = 0x0;
        if (0 == resp) {
            cmd = 0x4ee;
        }else if(1 == resp){
            cmd = 0x4ed;
        }else if (2 == resp){
            cmd = 0x4ef;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }

    public void dynamicDayNightGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, (short)0x4ec, null, 0, false, 0);
    }

    //astro clock setting
    public void astroRegSet(byte[] dst, int dst_adr, List<DeviceBean.AstroClock> clocks, byte resp, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        // One count byte plus 11 bytes per clock: 1 index, 2 offset, 2 funcId, 6 funcPara. Two
        // clocks give 23 bytes. An empty list sends the single byte 0.
        byte[] para = new byte[1+11*clocks.size()];

        // The count is cast to a byte, so lists longer than 255 wrap.
        para[index++] = (byte) clocks.size();
        for (int i=0;i < clocks.size();i++) {
            para[index++] = (byte)clocks.get(i).index;
            Util.short2byte((short)clocks.get(i).offsetMinute, para, index);
            index += 2;
            Util.short2byte((short)clocks.get(i).funcId, para, index);
            index += 2;

            // Each funcPara must hold at least 6 bytes or arraycopy throws.
            System.arraycopy(clocks.get(i).funcPara, 0, para, index, 6);
            index += 6;
        }

        PlLog.d("MeshFunc", "astroRegSet "+clocks.size());

        int cmd = 0x0;
        if (0 == resp) {
            cmd = 0x4f7;
        }else if(1 == resp){
            cmd = 0x4f6;
        }else if (2 == resp){
            cmd = 0x4f8;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, index, by_virtual_addr, ref_vaddr);
    }

    public void astroRegGet(byte[] dst, int dst_adr, byte index, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, (short)0x4f5, new byte[]{index}, 1, by_virtual_addr, ref_vaddr);
    }

    //dynamic fast set
    public void dynamicFastSet(byte[] dst, int dst_adr, byte mode, byte resp, boolean by_virtual_addr, int ref_vaddr){
        byte[] para = {mode};
        PlLog.d("MeshFunc", "dynamicFastSet "+mode);

        SendPacket(dst, dst_adr, (short)0x4fa, para, para.length, by_virtual_addr, ref_vaddr);
    }

    //client control target set
    public void clientControlTargetSet(byte[] dst, int dst_adr, byte protocol_ver, byte[] ID, byte resp, boolean by_virtual_addr, int ref_vaddr){
        byte[] para = new byte[1+7];
        para[0] = protocol_ver;
        // ID must hold at least 7 bytes. Only the first 7 are sent.
        System.arraycopy(ID, 0, para, 1, 7);

        PlLog.d("MeshFunc", "clientControlTargetSet "+Util.byte2HexStr(para));

        int cmd = 0x0;
        if (0 == resp) {
            cmd = 0x542;
        }else if(1 == resp){
            cmd = 0x541;
        }else if (2 == resp){
            cmd = 0x543;
        }else{
            return;
        }
        SendPacket(dst, dst_adr, (short)cmd, para, para.length, by_virtual_addr, ref_vaddr);
    }

    public void clientControlTargetGet(byte[] dst, int dst_adr, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, dst_adr, (short)0x540, null, 0, by_virtual_addr, ref_vaddr);
    }

    //get battery
    public void getBattery(byte[] dst, boolean by_virtual_addr, int ref_vaddr){
        // These battery and address commands always address unit 1 at dst.
        SendPacket(dst, 1, (short)0x580, null, 0, by_virtual_addr, ref_vaddr);
    }

    //get battery cache
    public void getBatterCache(byte[] dst, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, 1, (short)0x69, null, 0, by_virtual_addr, ref_vaddr);
    }

    //get 3rd party mac address
    public void get3rdBtaddr(byte[] dst, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, 1, (short)0x6e, null, 0, by_virtual_addr, ref_vaddr);
    }

    //set 3rd party mac address
    public void set3rdBtaddr(byte[] dst, byte[] addr_3rd, byte protocol, boolean by_virtual_addr, int ref_vaddr){
        byte[] para = new byte[6+1];
        // Anything other than exactly 6 address bytes sends nothing.
        if((null != addr_3rd) && (6 == addr_3rd.length))
        {
            System.arraycopy(addr_3rd, 0, para, 0, 6);
            para[6] = protocol;
            SendPacket(dst, 1, (short)0x6f, para, (short)para.length, by_virtual_addr, ref_vaddr);
        }
    }

    //remote beacon
    public void startRemoteBeacon(byte[] dst, byte adv_time, short device_id, byte[] mac){
        // A null or empty mac sends nothing. Any other length is copied whole after the 3-byte
        // header. The beacon is always sent by direct address.
        if((null == mac) || (0 == mac.length)){
            return;
        }

        byte[] para = new byte[1+2+mac.length];
        para[0] = adv_time;
        Util.short2byte(device_id, para, 1);
        System.arraycopy(mac, 0, para, 3, mac.length);
        SendPacket(dst, 1, (short)0x71, para, (short)para.length, false, 0);
    }

    public void getMeshBeacon(byte[] dst, boolean by_virtual_addr, int ref_vaddr){
        SendPacket(dst, 1, (short)0x72, null, 0, by_virtual_addr, ref_vaddr);
    }

    public void setMeshBeacon(byte[] dst, byte adv_on, short min_int, byte setting_flag, byte[] user_name, byte[] LTK_key, byte LTK_flag, boolean by_virtual_addr, int ref_vaddr){
        short index = 0;
        byte[] user_name2 = new byte[31];
        byte[] LTK_key2 = new byte[40];
        byte[] para ;

        // Without a user name, the body is the single adv_on byte, and the other arguments are
        // ignored.
        if((null == user_name) || (0 == user_name.length)){
            para = new byte[1];
            para[index++] = adv_on;
        }
        else
        {
            // The name must fit its 31-byte slot. The key must be non-null, at most 40 bytes and a
            // multiple of 4. Otherwise nothing is sent.
            if((null == LTK_key) || ((LTK_key.length % 4) != 0) || (LTK_key2.length < LTK_key.length) || (user_name2.length < user_name.length)){
                return;
            }
            // Fixed 78-byte body: 3 + 1 + 1 + 31 + 1 + 1 + 40. The name and key are zero-padded to
            // their full slots.
            para = new byte[3+1+1+user_name2.length+1+1+LTK_key2.length];

            para[index++] = adv_on;
            Util.short2byte(min_int, para, index);
            index += 2;
            para[index++] = setting_flag;
            para[index++] = (byte)user_name.length;
            System.arraycopy(user_name, 0, para, index, user_name.length);
            // The index moves past the whole 31-byte slot, not the actual name length, so the
            // fields after it keep fixed offsets.
            index += user_name2.length;
            para[index++] = LTK_flag;
            // The key length is sent in 4-byte words: a 16-byte key is sent as 4.
            para[index++] = (byte)(LTK_key.length/4);
            System.arraycopy(LTK_key, 0, para, index, LTK_key.length);
            index += LTK_key2.length;
        }

        SendPacket(dst, 1, (short)0x76, para, (short)para.length, by_virtual_addr, ref_vaddr);
    }

    public void channelOnoffSet(byte onoff, byte response_flag, byte[] mac) {
        byte[] para = {onoff};

        int cmd = 0x0;
        // Same 1/0/2 opcode order as the unit Set commands. Any other flag sends nothing. Channel
        // commands always use channel 0.
        if (0 == response_flag) {
            cmd = 0x342;
        } else if (1 == response_flag) {
            cmd = 0x341;
        } else if (2 == response_flag) {
            cmd = 0x343;
        } else {
            return;
        }

        SendChannelPacket((byte)0, (short) cmd, para, para.length, mac);
    }

    public void channelLevelDeltaSet(int level, byte response_flag, byte[] mac) {
        byte[] para = new byte[4];
        Util.int2byte(level, para, 0);

        int cmd = 0x0;
        if (0 == response_flag) {
            cmd = 0x366;
        } else if (1 == response_flag) {
            cmd = 0x365;
        } else if (2 == response_flag) {
            cmd = 0x367;
        } else {
            return;
        }

        SendChannelPacket((byte)0, (short) cmd, para, para.length, mac);
    }

    public void channelTemperatureDeltaSet(int temp, byte response_flag, byte[] mac) {
        byte[] para = new byte[4];
        Util.int2byte(temp, para, 0);

        int cmd = 0x0;
        if (0 == response_flag) {
            cmd = 0x39f;
        } else if (1 == response_flag) {
            cmd = 0x39e;
        } else if (2 == response_flag) {
            cmd = 0x3a0;
        } else {
            return;
        }

        SendChannelPacket((byte)0, (short) cmd, para, para.length, mac);
    }

    public void channelSceneRecall(byte scene_id, byte response_flag, byte[] mac) {
        byte[] para = {scene_id};

        int cmd = 0x0;
        if (0 == response_flag) {
            cmd = 0x30c;
        } else if (1 == response_flag) {
            cmd = 0x30b;
        } else if (2 == response_flag) {
            cmd = 0x30d;
        } else {
            return;
        }

        SendChannelPacket((byte)0, (short) cmd, para, para.length, mac);
    }

    public void channelVendorSend(byte channel, short cmd, byte[] para, byte[] mac){
        int len = (null == para) ? 0: para.length;
        // The vendor opcode is sent with 0x8000 subtracted: 0x8123 goes out as 0x0123. A null para
        // sends an empty body.
        SendChannelPacket(channel, (short)(cmd-0x8000), para, len, mac);
    }

    /**
     * Picks how one command is framed. With by_virtual_addr false, dst must be 4 or 6 bytes;
     * anything else, including null, sends nothing. With by_virtual_addr true, dst is not read,
     * and ref_vaddr becomes the only group in the list.
     */
    public void SendPacket(byte[] dst, int dst_adr, short cmd, byte[] para, int para_len, boolean by_virtual_addr, int ref_vaddr) {
        byte[] packet = new byte[207];
        short len;

        if (false == by_virtual_addr) {
            if ((null == dst) || ((4 != dst.length) && (6 != dst.length))) {
                return;
            }

            // address type 2: MAC source, 1: virtual address source
            if ((6 == dst.length) && !srcUseVirtualAddress) {
                len = GenUnitControlPacket(packet, dst_adr, (byte) 0, (byte) 2,
                        Util.hexStringToBytesInv(MeshService.getInstance().btMac), cmd, para, (short) para_len);
            } else {
                len = GenUnitControlPacket(packet, dst_adr, (byte) 0, (byte) 1,
                        MeshService.own_vAddr, cmd, para, (short) para_len);
            }
            // A non-positive length from the generator means no packet was built, so nothing is
            // sent.
            if (len > 0) {
                // The send call follows the destination size: 6 bytes go through the btmac API, 4
                // bytes through the plain profile API.
                if ((6 == dst.length)) {
                    MeshService.getInstance().API_send_btmac_profile_data(dst, packet, len, (byte) 32);
                } else {
                    MeshService.getInstance().API_send_profile_data(dst, packet, len, (byte) 32);
                }
            }
        } else {
            List<Integer> groups = new ArrayList<>();
            groups.add(ref_vaddr);

            // group-mode virtual address
            if ((dst_adr & 0x20000000) != 0) {
                GenGroupsUnitControlPacket(groups, dst_adr, (byte) 0, (byte) 1, MeshService.own_vAddr, cmd, para, (short) para_len);
            } else {
                GenGroupsControlPacket(groups, (byte) 0, (byte) 1, MeshService.own_vAddr, cmd, para, (short) para_len);
            }
        }
    }


    public void SendChannelPacket(byte channel, short cmd, byte[] para, int para_len, byte[] dst_mac) {
        byte[] packet = new byte[207];
        short len;

        // A null mac means the phone's own MAC is used. Any non-null mac must be exactly 6 bytes
        // or nothing is sent.
        if ((null != dst_mac) && (6 != dst_mac.length)) {
            return;
        }

        len = GenChannelControlPacket(channel, packet, (byte) 0, (null == dst_mac ? Util.hexStringToBytesInv(MeshService.getInstance().btMac) : dst_mac), cmd, para, (short) para_len);
        if (len > 0) {
            // Channel packets always go to the broadcast address; the target MAC is carried inside
            // the packet.
            MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, packet, len, (byte) 32);
        }
    }

    /**
     * Frame: type, group count, group ids, index_type, addr_type, source address, cmd, params.
     * With one group and a 4-byte source, the header is 12 bytes in 16-bit mode (up to 195 param
     * bytes) and 11 bytes in 8-bit mode (up to 196 param bytes).
     */
    public void GenGroupsControlPacket(List<Integer> groups, byte index_type, byte addr_type, byte[] dst_adr, short cmd, byte[] para, short len_para) {
        byte[] buf_tmp = new byte[207];
        short index = 0;

        if (null == groups) {
            PlLog.d("MeshFunc", "groups null");
            return;
        }
        // 16-bit mode writes type 11 and two bytes per group. 8-bit mode writes type 1 and keeps
        // only the low byte of each id, so 0x1234 is sent as 0x34.
        if (MeshService.GROUP_SCENE_UINT16) {
            buf_tmp[index++] = (byte) 11;
            buf_tmp[index++] = (byte) groups.size();
            for (int i = 0; i < groups.size(); i++) {
                Util.short2byte(groups.get(i).shortValue(), buf_tmp, index);
                index += 2;
            }
        } else {
            buf_tmp[index++] = 0x1;
            buf_tmp[index++] = (byte) groups.size();
            for (int i = 0; i < groups.size(); i++) {
                buf_tmp[index++] = groups.get(i).byteValue();
            }
        }

        buf_tmp[index++] = index_type;
        buf_tmp[index++] = addr_type;
        // Any addr_type other than 1 or 2 writes no source address bytes.
        if (1 == addr_type) {
            System.arraycopy(dst_adr, 0, buf_tmp, index, 4);
            index += 4;
        }
        else if (2 == addr_type) {
            System.arraycopy(dst_adr, 0, buf_tmp, index, 6);
            index += 6;
        }

        Util.short2byte(cmd, buf_tmp, index);
        index += 2;

        // A frame over 207 bytes is logged and dropped, not truncated.
        if(index+len_para > 207)
        {
            PlLog.d("MeshFunc", "GenGroupsControlPacket packet len too long "+(index+len_para));
            return;
        }
        if (len_para > 0) {
            System.arraycopy(para, 0, buf_tmp, index, len_para);
            index += len_para;
        }

        MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, buf_tmp, index, (byte)32);
    }

    /**
     * Same layout as GenGroupsControlPacket, but type 10, one byte per group, and a 16-bit unit
     * address after the group list. One group with a 4-byte source gives a 13-byte header, leaving
     * up to 194 param bytes.
     */
    public void GenGroupsUnitControlPacket(List<Integer> groups, int dst_adr, byte index_type, byte addr_type, byte[] src_adr, short cmd, byte[] para, short len_para) {
        byte[] buf_tmp = new byte[207];
        short index = 0;

        if (null == groups) {
            PlLog.d("MeshFunc", "groups null");
            return;
        }

        buf_tmp[index++] = 10;
        buf_tmp[index++] = (byte) groups.size();
        for (int i = 0; i < groups.size(); i++) {
            buf_tmp[index++] = groups.get(i).byteValue();
        }

        Util.short2byte((short)dst_adr, buf_tmp, index);
        index += 2;

        buf_tmp[index++] = index_type;
        buf_tmp[index++] = addr_type;
        if (1 == addr_type) {
            System.arraycopy(src_adr, 0, buf_tmp, index, 4);
            index += 4;
        }
        else if (2 == addr_type) {
            System.arraycopy(src_adr, 0, buf_tmp, index, 6);
            index += 6;
        }

        Util.short2byte(cmd, buf_tmp, index);
        index += 2;

        if(index+len_para > 207)
        {
            PlLog.d("MeshFunc", "GenGroupsControlPacket packet len too long "+(index+len_para));
            return;
        }
        if (len_para > 0) {
            System.arraycopy(para, 0, buf_tmp, index, len_para);
            index += len_para;
        }

        MeshService.getInstance().API_send_profile_data(MeshService.broadcast_addr, buf_tmp, index, (byte)32);
    }

}
