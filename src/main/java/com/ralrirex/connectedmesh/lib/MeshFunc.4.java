package com.ralrirex.connectedmesh.lib;
import com.ralrirex.connectedmesh.lib.util.HandleStatus;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.UploadStatus;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.Arrays;
import java.util.List;

public class MeshFunc {
	

	//ctlTemperature*
	public void ctlTemperatureSet(byte[] devAddr, int company, short opcode,
			int temperature, int deltaUV, boolean reply, byte cmdMode, boolean useAES, int cmdTID) {
		// Layout is opcode (2), temperature (4), deltaUV (2). A cmdMode other than 0, 1 or 2
		// returns without sending.
		byte[] parameter = new byte[8];
		Util.short2byte(opcode, parameter, 0);
		Util.int2byte(temperature, parameter, 2);
		Util.short2byte((short) deltaUV, parameter, 6);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = reply ? 949 : 924;
		} else if (1 == cmdMode){
			cmd = reply ? 948 : 923;
		} else if (2 == cmdMode){
			cmd = reply ? 950 : 925;
		} else {
			return;
		}
		
		// The sync flag is held only while this one packet is built and sent.
		MeshService.useSyncCmd = true;

		SendPacket(devAddr, company, (short) cmd, parameter, (short) 8, useAES, cmdTID);

		MeshService.useSyncCmd = false;
		// The status mirror depends on the library's getlibCaclStatus: UploadStatus when false,
		// HandleStatus when true.
		if(!MeshService.getInstance().getlibCaclStatus()){
				UploadStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, useAES, cmdTID);
			}
		else {
			HandleStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, useAES, cmdTID);
			}

	}
	
	public void ctlTemperatureDeltaSet(byte[] devAddr, int company,
			int deltaUV, boolean isDeltaIncrease, byte cmdMode, boolean reply, List<Integer> groupAddr) {
		byte[] parameter = new byte[4];
		Util.int2byte(deltaUV, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = isDeltaIncrease ? 952 : 927;
		} else if (1 == cmdMode){
			cmd = isDeltaIncrease ? 951 : 926;
		} else if (2 == cmdMode){
			cmd = isDeltaIncrease ? 953 : 928;
		} else {
			return;
		}
		
		// With reply, several groups go in one packet addressed with own_vAddr, and a single group
		// is passed in the cmdTID slot. With reply and a null or empty list, nothing is sent.
		// Without reply, it is sent directly with cmdTID 0.
		if(reply && null != groupAddr && 1 <= groupAddr.size()){
			if(1 < groupAddr.size()){	// more than 1 addr
				GenGroupsControlPacket(groupAddr, (byte)0, (byte)1, MeshService.own_vAddr, (short) cmd, parameter, (short) 4);
			}
			else {
				SendPacket(devAddr, company, (short) cmd, parameter, 4, reply, groupAddr.get(0));
			}
		}
		else if(!reply){
			SendPacket(devAddr, company, (short) cmd, parameter, 4, reply, 0);
		}		

	}
	
	public void ctlTemperatureToggleSet(byte[] devAddr, int company,
			short deltaUV, boolean isToggleWarm, byte cmdMode, boolean reply, List<Integer> groupAddr) {
		byte[] parameter = new byte[2];
		Util.short2byte(deltaUV, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = isToggleWarm ? 955 : 936;
		} else if (1 == cmdMode){
			cmd = isToggleWarm ? 954 : 935;
		} else if (2 == cmdMode){
			cmd = isToggleWarm ? 956 : 937;
		} else {
			return;
		}
		
		// Same routing as ctlTemperatureDeltaSet: with reply, many groups, one group, or none
		// sent. Without reply, it is sent directly.
		if(reply && null != groupAddr && 1 <= groupAddr.size()){
			if(1 < groupAddr.size()){	// more than 1 addr
				GenGroupsControlPacket(groupAddr, (byte)0, (byte)1, MeshService.own_vAddr, (short) cmd, parameter, (short) 2);
			}
			else {
				SendPacket(devAddr, company, (short) cmd, parameter, (short) 2, reply, groupAddr.get(0));
			}
		}
		else if(!reply){
			SendPacket(devAddr, company, (short) cmd, parameter, (short) 2, reply, 0);
		}		

	}
	
	
	//hslSet
	public void hslSet(byte[] devAddr, int company, short hue,
			short saturation, short lightness, byte cmdMode, boolean reply, int cmdTID) {
		// Hue, saturation and lightness take 2 bytes each, in that order.
		byte[] parameter = new byte[6];
		Util.short2byte(hue, parameter, 0);
		Util.short2byte(saturation, parameter, 2);
		Util.short2byte(lightness, parameter, 4);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 978;
		} else if (1 == cmdMode){
			cmd = 977;
		} else if (2 == cmdMode){
			cmd = 979;
		} else {
			return;
		}

		MeshService.useSyncCmd = true;

		SendPacket(devAddr, company, (short) cmd, parameter, (short) 6, reply, cmdTID);

		MeshService.useSyncCmd = false;

		if(!MeshService.getInstance().getlibCaclStatus()){
				UploadStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, reply, cmdTID);
			}
		else {
			HandleStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, reply, cmdTID);
			}

	}
	
	public void hslHueDeltaSet(byte[] devAddr, int company, int hueDelta,
			byte cmdMode, boolean reply, int cmdTID) {
		byte[] parameter = new byte[4];
		Util.int2byte(hueDelta, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 991;
		} else if (1 == cmdMode){
			cmd = 990;
		} else if (2 == cmdMode){
			cmd = 992;
		} else {
			return;
		}

		SendPacket(devAddr, company, (short) cmd, parameter, (short) 4, reply, cmdTID);

	}

	public void hslHueToggleSet(byte[] devAddr, int company, short hueToggle,
			byte cmdMode, boolean reply, int cmdTID) {
		byte[] parameter = new byte[2];
		Util.short2byte(hueToggle, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 1000;
		} else if (1 == cmdMode){
			cmd = 999;
		} else if (2 == cmdMode){
			cmd = 1001;
		} else {
			return;
		}
		
		SendPacket(devAddr, company, (short) cmd, parameter, (short) 2, reply, cmdTID);

	}

	public void hslSaturationDeltaSet(byte[] devAddr, int company,
			int saturationDelta, byte cmdMode, boolean reply, int cmdTID) {
		byte[] parameter = new byte[4];
		Util.int2byte(saturationDelta, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 997;
		} else if (1 == cmdMode){
			cmd = 996;
		} else if (2 == cmdMode){
			cmd = 998;
		} else {
			return;
		}

		SendPacket(devAddr, company, (short) cmd, parameter, (short) 4, reply, cmdTID);

	}

	public void hslSaturationToggleSet(byte[] devAddr, int company,
			short saturationToggle, byte cmdMode, boolean reply, int cmdTID) {
		byte[] parameter = new byte[2];
		Util.short2byte(saturationToggle, parameter, 0);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 1003;
		} else if (1 == cmdMode){
			cmd = 1002;
		} else if (2 == cmdMode){
			cmd = 1004;
		} else {
			return;
		}

		SendPacket(devAddr, company, (short) cmd, parameter, (short) 2, reply, cmdTID);

	}

	public void configLightnessRangeGet(byte[] devAddr, int company, boolean reply, int cmdTID) {
		int cmd = 75;
		SendPacket(devAddr, company, (short) cmd, null, 0, reply, cmdTID);
	}

	public void configLightnessRangeSet(byte[] devAddr, int company, short lower,
			short upper, byte cmdMode, boolean reply, int cmdTID) {
		byte[] parameter = new byte[4];
		Util.short2byte(lower, parameter, 0);
		Util.short2byte(upper, parameter, 2);
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 77;
		} else if (1 == cmdMode){
			cmd = 76;
		} else if (2 == cmdMode){
			cmd = 78;
		} else {
			return;
		}

		SendPacket(devAddr, company, (short) cmd, parameter, (short) 4, reply, cmdTID);

	}



	
	public void phoneInMesh(byte[] devAddr, int company, int meshAddr,
			boolean reply, int cmdTID) {
		byte[] parameter = new byte[2];
		// Only the low 16 bits of meshAddr are sent.
		Util.short2byte((short)meshAddr, parameter, 0);
		int cmd = 80;

		SendPacket(devAddr, company, (short) cmd, parameter, 2, reply, cmdTID);
	}
	
	
	public void channelGet(byte[] devAddr, int channelId,
			boolean reply, int cmdTID) {
		byte[] parameter = new byte[2];
		Util.short2byte((short) channelId, parameter, 0);

		int cmd = 81;
		// Channel and storage commands always use company 1.
		SendPacket(devAddr, 1, (short) cmd, parameter, 2, reply, cmdTID);

		
	}

	public void channelAddDel(byte[] devAddr, int channelId, byte groupAddr,
			byte[] mac,boolean isAdd, byte cmdMode, boolean reply, int cmdTID) {
		// Layout is channel ID (2), group (1), MAC (6). mac must hold at least 6 bytes.
		byte[] parameter = new byte[9];
		Util.short2byte((short) channelId, parameter, 0);
		parameter[2] = groupAddr;
		// MAC is stored in reversed byte order
		for (int i = 0; i < 6; i++) {
			parameter[3+i] = mac[5-i];
		}

		int cmd = 0;
		if(isAdd)
		{
			if (0 == cmdMode){
				cmd = 83;
			} else if (1 == cmdMode){
				cmd = 82;
			} else if (2 == cmdMode){
				cmd = 84;
			} else {
				return;
			}
		}
		else
		{
			if (0 == cmdMode){
				cmd = 87;
			} else if (1 == cmdMode){
				cmd = 86;
			} else if (2 == cmdMode){
				cmd = 88;
			} else {
				return;
			}
			
		}
		SendPacket(devAddr, 1, (short) cmd, parameter, 9, reply, cmdTID);

	}

	public void channelSet(byte[] devAddr, int channelId, short channelType, byte[] mac,
						   byte cmdMode, boolean reply, int cmdTID) {
		// Layout is channel ID (2), channel type (2), reversed MAC (6). mac needs at least 6
		// bytes.
		byte[] parameter = new byte[10];
		Util.short2byte((short) channelId, parameter, 0);
		Util.short2byte((short)channelType,parameter,2);
		// MAC is stored in reversed byte order
		for(int i=0;i<6;i++){
			parameter[i+4] = mac[5-i];
		}

		int cmd ;

		if (0 == cmdMode){
			cmd = 97;
		} else if (1 == cmdMode){
			cmd = 96;
		} else if (2 == cmdMode){
			cmd = 98;
		} else {
			return;
		}
		SendPacket(devAddr, 1, (short) cmd, parameter, 10, reply, cmdTID);
	}

	
	
	public void storageGet(byte[] devAddr, byte[] group, boolean reply, int cmdTID) {
		int cmd = 100;
		// group is sent as the whole payload and must not be null, since its length is read.
		SendPacket(devAddr, 1, (short) cmd, group, (short)group.length, reply, cmdTID);
	}
	
	public void storageSet(byte[] devAddr, byte[] parameter, byte cmdMode, boolean reply, int cmdTID) {
		
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 102;
		} else if (1 == cmdMode){
			cmd = 101;
		} else if (2 == cmdMode){
			cmd = 109;
		} else {
			return;
		}
		// parameter is passed through unchanged and must not be null.
		SendPacket(devAddr, 1, (short) cmd, parameter, (short)parameter.length, reply, cmdTID);

	}

	

	
	public void exitDevice(byte[] devAddr) {
		
		byte[] parameter = new byte[1];
		// A single byte 0x01, always sent without reply and with TID 0.
		parameter[0] = 0x01;

		int cmd = 48;

		SendPacket(devAddr, 1, (short) cmd, parameter, (short) 1, false, 0);

	}
	
	public void deleteDevice(byte[] devAddr, byte deviceAddr, boolean needResetLocal, byte cmdMode) {
		
		// Layout is the first 4 bytes of MeshService.pwd, the target address, then a local-reset
		// flag. It is always sent without reply and with TID 0.
		byte[] parameter = new byte[6];
		System.arraycopy(MeshService.pwd, 0, parameter, 0, 4);
		parameter[4] = deviceAddr;
		
		if(needResetLocal){
			parameter[5] = 0x01;
		}
		else {
			parameter[5] = 0x00;
		}
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 53;
		} else if (1 == cmdMode){
			cmd = 52;
		} else if (2 == cmdMode){
			cmd = 54;
		} else {
			return;
		}
		
		SendPacket(devAddr, 1, (short) cmd, parameter, (short) 6, false, 0);

	}
	

	public void rebootDevice(byte[] devAddr) {
		byte[] parameter = new byte[4];
		
		// The payload is only the first 4 bytes of MeshService.pwd.
		System.arraycopy(MeshService.pwd, 0, parameter, 0, 4);

		int cmd = 56;

		SendPacket(devAddr, 1, (short) cmd, parameter, (short) 4, false, 0);
	}
	
	public void vendorSend(byte[] devAddr, int company, short opcode,
			byte[] parameter, boolean reply, List<Integer> groupaddr, boolean withAddr){
		PlLog.d("MeshFunc", "vendorSend " + Util.byte2HexStr(parameter));
		// The opcode is sent offset by 0x8000. For example, 0x8005 goes out as 5.
		short cmd = (short)(opcode - 0x8000);
		// With reply and a null group list, nothing is sent.
		if(reply && null != groupaddr){
			if(withAddr){	// addressed with the phone's Bluetooth MAC
				GenGroupsControlPacket(groupaddr, (byte)0, (byte)2, Util.hexStringToBytesInv(MeshService.getInstance().btMac), 
						(short) cmd, parameter, (short) (null != parameter ? parameter.length : 0));
			}else{	// addressed with the own virtual address
				GenGroupsControlPacket(groupaddr, (byte)0, (byte)1, MeshService.own_vAddr, 
						(short) cmd, parameter, (short) (null != parameter ? parameter.length : 0));
			}
		}
		else if(!reply){
			SendPacket(devAddr, company, (short) cmd, parameter, (short) (null != parameter ? parameter.length : 0), reply, 0);
		}
	}
	
	
	public void changeMesh(byte[] devAddr, byte company, int newMeshAddr,
			byte[] newMeshPwd, byte lost, byte cmdMode, boolean reply, int cmdTID) {
		// Layout is company (1), new mesh address (4), first 4 bytes of newMeshPwd, lost flag (1).
		// newMeshPwd must hold 4 bytes.
		byte[] parameter = new byte[10];

		parameter[0] = company;
		Util.int2byte(newMeshAddr, parameter, 1);
		System.arraycopy(newMeshPwd, 0, parameter, 5, 4);
		parameter[9] = lost;

		int cmd = 0;
		if (0 == cmdMode){
			cmd = 124;
		} else if (1 == cmdMode){
			cmd = 123;
		} else if (2 == cmdMode){
			cmd = 125;
		} else {
			return;
		}
		
		SendPacket(devAddr, 1, (short) cmd, parameter, (short) 10, reply, cmdTID);

	}	
	
	public void getStatusChangeHistory(byte[] devAddr, boolean reply, int cmdTID){
		int cmd = 128;
		
		SendPacket(devAddr, 1, (short)cmd, null, 0, reply, cmdTID);
	}
	
	public void getRelationship(byte[] devAddr, boolean reply, int cmdTID) {
		int cmd = 147;
		SendPacket(devAddr, 1, (short) cmd, null, 0, reply, cmdTID);
	}

	public void setRelationship(byte[] devAddr, int index, byte[] mac, boolean reply, int cmdTID) {
		byte[] parameter = new byte[7];
		parameter[0] = (byte) index;
		// A mac longer than 6 bytes is cut to its first 6. A null or shorter mac is only logged
		// and not sent.
		if(null != mac && 6 <= mac.length){
			System.arraycopy(mac, 0, parameter, 1, 6);
			int cmd = 148;
			SendPacket(devAddr, 1, (short) cmd, parameter, (short) 7, reply, cmdTID);
		}
		else {
			PlLog.w("MeshFunc", "setRelationship err " + Util.byte2HexStr(mac));
		}
	}

	
	public void setVendorBusinessInfo(byte[] devAddr, byte[] info, boolean reply, int cmdTID){
		// The payload is always 17 bytes: a length byte, then up to 16 bytes, zero-padded. For
		// example, 5 bytes of info give [5, b0..b4, 11 zeros]. More than 16 bytes, or null, is
		// only logged.
		if(null != info && 16 >= info.length){
			byte[] parameter = new byte[17];
			parameter[0] = (byte) info.length;
			System.arraycopy(info, 0, parameter, 1, info.length);
			int cmd = 145;	
			SendPacket(devAddr, 1, (short) cmd, parameter, 17, reply, cmdTID);
		}
		else {
			PlLog.w("MeshFunc", "setVendorBusinessInfo err " + Util.byte2HexStr(info));
		}
	}
	

	
	public void sceneAddDel(byte[] devAddr, int company, int sceneID,
			int transTime, short delay, boolean isAdd, byte cmdMode, boolean reply, int cmdTID) {
		short para_index = 0;
		
		byte[] parameter = new byte[8];
		// The scene ID takes 1 byte, or 2 when GROUP_SCENE_UINT16 is set. Add then appends
		// transTime (4) and delay (2), so the length is 7 or 8. Delete sends the ID alone (1 or 2
		// bytes).
		if(!MeshService.GROUP_SCENE_UINT16){
			parameter[para_index++] = (byte) sceneID;
		}
		else {
			Util.short2byte((short)sceneID, parameter, para_index);
			para_index += 2;
		}
		
		int cmd = 0;
		if(isAdd)
		{
			if (0 == cmdMode){
				cmd = 771;
			} else if (1 == cmdMode){
				cmd = 770;
			} else if (2 == cmdMode){
				cmd = 772;
			} else {
				return;
			}
			Util.int2byte(transTime, parameter, para_index);
			para_index += 4;
			Util.short2byte(delay, parameter, para_index);
			para_index += 2;
		}
		else
		{
			if (0 == cmdMode){
				cmd = 775;
			} else if (1 == cmdMode){
				cmd = 774;
			} else if (2 == cmdMode){
				cmd = 776;
			} else {
				return;
			}
		}
		
		if(MeshService.GROUP_SCENE_UINT16){
			// For example, add with reply mode 0 becomes 771 + 832 = 1603.
			cmd += 832;		// opcodes for 16-bit scene ids
		}
		
		SendPacket(devAddr, company, (short) cmd, parameter, (short) para_index, reply, cmdTID);

	}
	
	/*
	 * Stores a scene entry holding the value of a single function.
	 * @param param the function whose value is stored
	 * @param value the value bytes for that function
	 * @param transTm transition time
	 * @param delay delay
	 */
	public void sceneStoreWithParameter(byte[] devAddr, int company, int sceneID, short param, byte[] value,
			int transTm, short delay, byte cmdMode, boolean reply, int cmdTID) {
		if(null == value){
			return;
		}
		int para_index = 0;
		// 10 spare bytes cover the largest tail any branch adds. For example, param 3 with a
		// 16-bit ID fills exactly 12 of 12 bytes: 2 + 2 + 2 + 4 + 2.
		byte[] parameter = new byte[10+value.length];
		if(!MeshService.GROUP_SCENE_UINT16){
			parameter[para_index++] = (byte) sceneID;
		}
		else {
			Util.short2byte((short)sceneID, parameter, para_index);
			para_index += 2;
		}
		Util.short2byte(param, parameter, para_index);
		para_index += 2;
		
		// Params 2, 3 and the CTL/HSL set copy only the first 1, 2 or 6 value bytes and drop the
		// rest. A shorter value is logged and nothing is sent. Other params copy no value here.
		if(2 == param){
			if(1 > value.length){
				PlLog.d("MeshFunc", "sceneStoreWithParameter onoff err " + value.length);
				return;
			}
			parameter[para_index++] = value[0];
		}
		else if(3 == param){
			if(2 > value.length){
				PlLog.d("MeshFunc", "sceneStoreWithParameter level err " + value.length);
				return;
			}
			System.arraycopy(value, 0, parameter, para_index, 2);
			para_index += 2;
		}
		else if(4 == param || 20 == param || 5 == param
				|| 17 == param || 18 == param || 19 == param){
			if(6 > value.length){
				PlLog.d("MeshFunc", "sceneStoreWithParameter ctl hsl err " + value.length);
				return;
			}
			System.arraycopy(value, 0, parameter, para_index, 6);
			para_index += 6;
		}
		

		// An unknown cmdMode returns only after the value checks above have passed.
		int cmd = 0;
		if (0 == cmdMode){
			cmd = 799;
		} else if (1 == cmdMode){
			cmd = 798;
		} else if (2 == cmdMode){
			cmd = 800;
		} else {
			return;
		}

		// param is a short, so it is masked to read it unsigned. For example, (short) 0x8001
		// becomes 0x8001 and takes the raw-value branch, not the time branch.
		int funcId = 0xffff & param;
		if(0x000f == funcId){
			System.arraycopy(value, 0, parameter, para_index, value.length);
			para_index += value.length;
			Util.int2byte(transTm, parameter, para_index);
			para_index += 4;
		}else if(0x8000 <= funcId){
			System.arraycopy(value, 0, parameter, para_index, value.length);
			para_index += value.length;
		}else{
			Util.int2byte(transTm, parameter, para_index);
			para_index += 4;
			Util.short2byte(delay, parameter, para_index);
			para_index += 2;
		}
		
		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}
		
		PlLog.d("MeshFunc", "sceneStoreWithParameter " + para_index + " " + Util.byte2HexStr(parameter, 0, para_index));
		SendPacket(devAddr, company, (short) cmd, parameter, (short) para_index, reply, cmdTID);
	}


	
	public void sceneRegGet(byte[] devAddr, int company, boolean reply, int cmdTID) {

		int cmd = 768;
		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}

		SendPacket(devAddr, company, (short) cmd, null, (short) 0, reply, cmdTID);		
	}
	
	public void sceneGet(byte[] devAddr, int company, int sceneID, boolean reply, int cmdTID) {
		int cmd = 778;
		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}
		
		if(!MeshService.GROUP_SCENE_UINT16){
			// An ID above 255 cannot fit in the 1-byte field, so the request is sent with no scene
			// ID at all.
			if(255 < sceneID){
				SendPacket(devAddr, company, (short) cmd, null, (short) 0, reply, cmdTID);
			}else{
				SendPacket(devAddr, company, (short) cmd, new byte[]{(byte)sceneID}, (short) 1, reply, cmdTID);
			}
		}
		else {
			byte[] parameter = new byte[2];
			Util.short2byte((short)sceneID, parameter, 0);
			SendPacket(devAddr, company, (short) cmd, parameter, 2, reply, cmdTID);
		}
		
		
	}
	
	public void sceneRecall(byte[] devAddr, int company, int sceneID, int transTm, int delay,
			boolean isTranstionTm, byte cmdMode, boolean reply, List<Integer> groupaddrList, byte[] delayData) {
		int para_index = 0;
		
		// Layout is scene ID (1 byte, or 2 with GROUP_SCENE_UINT16), transTm (4), delay (2),
		// giving 7 or 8 bytes. Both times are sent whether or not isTranstionTm is set.
		byte[] parameter = new byte[8];
		
		if (!MeshService.GROUP_SCENE_UINT16){
			parameter[para_index++] = (byte) sceneID;
		} else {
			Util.short2byte((short)sceneID, parameter, para_index);
			para_index += 2;
		}
		
		Util.int2byte(transTm, parameter, para_index);
		para_index += 4;
		Util.short2byte((short)delay, parameter, para_index);
		para_index += 2;
		
		int cmd = 0;
		if(isTranstionTm)
		{
			if (0 == cmdMode){
				cmd = 784;
			} else if (1 == cmdMode){
				cmd = 783;
			} else if (2 == cmdMode){
				cmd = 785;
			} else {
				return;
			}
		}
		else
		{
			if (0 == cmdMode){
				cmd = 780;
			} else if (1 == cmdMode){
				cmd = 779;
			} else if (2 == cmdMode){
				cmd = 781;
			} else {
				return;
			}

		}

		if(MeshService.GROUP_SCENE_UINT16){
			cmd += 832;		// opcodes for 16-bit scene ids
		}

		// The flag is raised for every branch below and cleared after all of them, even when
		// nothing is sent.
		MeshService.useSyncCmd = true;
		// This path takes a delayData of non-empty, even length, sent either to a group list or,
		// without reply, to a 6-byte devAddr. It folds the targets and the delay data into one
		// oneCmdMultiControl command. No local status is mirrored here.
		if(null != delayData && 0 < delayData.length && 0 == (delayData.length & 1)
				&& ((!reply && null != devAddr && 6 == devAddr.length) || reply)){
			// one command carrying the targets and the delay data
			byte[] cacheParameter = new byte[207];
			cacheParameter[0] = 10;
			cacheParameter[1] = 1;
			int paraIndex = 2;
			Util.short2byte((short)cmd, cacheParameter, paraIndex);
			paraIndex += 2;
			System.arraycopy(parameter, 0, cacheParameter, paraIndex, para_index);
			paraIndex += para_index;

			// Each field is a length byte, then a type byte, then data, and the length counts the
			// type byte. For example, 3 groups give [4, 3, g0, g1, g2]. Each group address is cut
			// to its low byte. With reply and an empty list, no target field is written.
			if(reply && null != groupaddrList && 1 <= groupaddrList.size()){
				cacheParameter[paraIndex++] = (byte)(groupaddrList.size() + 1);
				cacheParameter[paraIndex++] = 3;
				for (int i = 0; i < groupaddrList.size(); i++) {
					cacheParameter[paraIndex++] = groupaddrList.get(i).byteValue();
				}
			}else if(!reply){
				// 9 = type byte + 6-byte address + 2-byte company.
				cacheParameter[paraIndex++] = 9;
				cacheParameter[paraIndex++] = 2;
				System.arraycopy(devAddr, 0, cacheParameter, paraIndex, 6);
				paraIndex += 6;
				Util.short2byte((short)company, cacheParameter, paraIndex);
				paraIndex += 2;
			}

			// For example, 4 bytes of delayData give [5, 8, d0..d3].
			cacheParameter[paraIndex++] = (byte)(delayData.length + 1);
			cacheParameter[paraIndex++] = 8;
			System.arraycopy(delayData, 0, cacheParameter, paraIndex, delayData.length);
			paraIndex += delayData.length;
			MeshService.getInstance().oneCmdMultiControl(Arrays.copyOf(cacheParameter, paraIndex));
		}
		else if(reply && null != groupaddrList && 1 <= groupaddrList.size()){
			if(1 < groupaddrList.size()){	// more than 1 addr
				GenGroupsControlPacket(groupaddrList, (byte)0, (byte)1, MeshService.own_vAddr, (short) cmd, parameter, (short) para_index);
			}
			else {
				// A single group goes through SendPacket in the cmdTID slot. Its low byte is also
				// handed to the local status mirror.
				SendPacket(devAddr, company, (short) cmd, parameter, (short) para_index, reply, groupaddrList.get(0));
				if(!MeshService.getInstance().getlibCaclStatus()){
						UploadStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, reply, groupaddrList.get(0).byteValue());
					}
				else {
					HandleStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, reply, groupaddrList.get(0).byteValue());
					}
			}
		}
		else if(!reply){
			SendPacket(devAddr, company, (short) cmd, parameter, (short) para_index, reply, 0);
			if(!MeshService.getInstance().getlibCaclStatus()){
					UploadStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, reply, 0);
				}
			else {
				HandleStatus.getInstance().localControl(devAddr, company, (short) cmd, parameter, cmdMode, reply, 0);
				}
		}

		MeshService.useSyncCmd = false;

	}	

}
