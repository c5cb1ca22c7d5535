package com.ralrirex.connectedmesh.lib;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MeshFunc {

	public static class PacketSource {
		public byte unitIndex;
		public byte addrType;
		public byte[] addrData = new byte[6];
		void print()
		{
			PlLog.d("MeshFunc", "PacketSource unit:" + unitIndex + ", addrType: " + addrType + ", addr:" +
					Util.byte2HexStr(addrData));
		}
	}

	public String timeStamp2Date(long timestamp){
		long milliSeconds= timestamp*1000;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = simpleDateFormat.format(new Date(milliSeconds));
		return date;
	}

	public void oneCmdMultiDevicesHandler(byte[] cmd, boolean broadcast) {
		PacketSource src = new PacketSource();
		PlLog.d("MeshFunc", "oneCmdMultiDevicesHandler " + Util.byte2HexStr(cmd));
		if (cmd.length < 2) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_SRC err len " + cmd.length);
			return;
		}
		int dataLen = cmd[0]&0xFF;
		byte type = cmd[1];
		int offset = 2;

		// first TLV must be the source
		if (type != 0 || 3 > dataLen || cmd.length-offset < dataLen-1) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_SRC err type " + type + ", len " + dataLen);
			return;
		}

		src.unitIndex = cmd[offset++];
		src.addrType = cmd[offset++];
		for (int i = 0; i < dataLen-3; i++) {
			if (src.addrData.length > i) {
				src.addrData[i] = cmd[offset];
				offset++;
			}
		}
		PlLog.d("MeshFunc", "src " + src.unitIndex + ", " + src.addrType + ", " + Util.byte2HexStr(src.addrData));

		if (cmd.length-offset < 2) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_DATA err len " + (cmd.length-offset));
			return;
		}
		dataLen = cmd[offset]&0xFF;
		offset++;
		type = cmd[offset];
		offset++;
		// optional lux TLV before the data TLV
		if (6 == type) {
			if (3 > dataLen || cmd.length-offset < dataLen+1) {
				PlLog.d("MeshFunc", "lux err len " + dataLen);
				return;
			}
			PlLog.d("MeshFunc", "lux " + Util.byte2short(cmd, offset));
			dataLen--;
			offset += dataLen;
			dataLen = cmd[offset]&0xFF;
			offset++;
			type = cmd[offset];
			offset++;
		}
		if (1 != type || 2 > dataLen || cmd.length-offset < dataLen-2) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_DATA err len " + dataLen);
			return;
		}
		byte[] funcCmd = Arrays.copyOfRange(cmd, offset, offset+(dataLen-1));
		offset += (dataLen-1);
		PlLog.d("MeshFunc", "cmd " + Util.byte2HexStr(funcCmd));

		if (2 <= funcCmd.length) {
			int controlCmd = Util.byte2short(funcCmd, 0);
			if (836 == controlCmd || 868 == controlCmd || 916 == controlCmd || 947 == controlCmd
					|| 980 == controlCmd || 782 == controlCmd) {
				FuncMsgHandler(src, (short) 0, funcCmd, (short) funcCmd.length, false, (short) 0, "");
			}
		}

		// stays set once a broadcast address has been seen
		boolean first = false;
		while (cmd.length-offset >= 3) {
			dataLen = cmd[offset]&0xFF;
			offset++;

			if (cmd.length-offset < dataLen) {
				return;
			}
			type = cmd[offset];
			offset++;
			dataLen--;

			if (2 == type) {
				if (dataLen % 8 == 0) {
					for (int j = 0; j < (dataLen/8); j++) {
						if (Util.byte_equal(MeshService.broadcast_mac_addr,  cmd, offset+(j*8), 6)) {
							first = true;
						}
						FuncMsgHandler(src, (short) 0, funcCmd, (short)funcCmd.length, first,
								Util.byte2short(cmd, offset+(j*8)+6), Util.byte2BtAddr(cmd, offset+(j*8),offset+(j*8)+6));
					}
				}
			} else if (3 == type) {
				List<Integer> groups = new ArrayList<Integer>();
				for (int j = 0; j < dataLen; j++) {
					groups.add(cmd[offset+j]&0xFF);
				}
				PlLog.d("MeshFunc", "one cmd multi groups: " + groups.toString());
				GroupMsgHandler(src, groups, (short) 0, funcCmd, (short) funcCmd.length);
			} else if (13 == type) {
				List<Integer> groups = new ArrayList<Integer>();
				for (int j = 0; j < (dataLen/2); j++) {
					groups.add(Util.byte2short2int(cmd, offset+(j*2)));
				}
				PlLog.d("MeshFunc", "one cmd multi groups uint16: " + groups.toString());
				GroupMsgHandler(src, groups, (short) 0, funcCmd, (short) funcCmd.length);
			} else if (8 == type) {
				if (dataLen % 2 == 0) {
					for (int i = 0; i < dataLen/2; i++) {
						PlLog.d("MeshFunc", "[" + (cmd[offset+(i*2)]&0xFF) + "] onoff: " + (cmd[offset+(i*2)+1]&0xFF));
					}
				}
			} else if (9==type) {
				if (2 == dataLen) {
					if (MeshService.getInstance().mCallback != null) {
						MeshService.getInstance().mCallback.onKeyAction(src.addrType, src.addrData, cmd[offset], cmd[offset+1]);
					}
				}
			}
			offset += dataLen;
		}
	}

	public void multiCmdMultiDevicesHandler(byte[] cmd, boolean broadcast) {
		PacketSource src = new PacketSource();
		PlLog.d("MeshFunc", "multiCmdMultiDevicesHandler " + Util.byte2HexStr(cmd));
		if (cmd.length < 2) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_SRC err len " + cmd.length);
			return;
		}
		int dataLen = cmd[0]&0xFF;
		byte type = cmd[1];
		int offset = 2;

		// first TLV must be the source
		if (type != 0 || 3 > dataLen || cmd.length-offset < dataLen-1) {
			PlLog.d("MeshFunc", "CONTROL_MODE_TLV_TYPE_SRC err type " + type + ", len " + dataLen);
			return;
		}

		src.unitIndex = cmd[offset++];
		src.addrType = cmd[offset++];
		for (int i = 0; i < dataLen-3; i++) {
			if (src.addrData.length > i) {
				src.addrData[i] = cmd[offset];
				offset++;
			}
		}
		PlLog.d("MeshFunc", "src " + src.unitIndex + ", " + src.addrType + ", " + Util.byte2HexStr(src.addrData));
		while (cmd.length-offset >= 3) {
			dataLen = cmd[offset]&0xFF;
			offset++;

			if (cmd.length-offset < dataLen) {
				return;
			}
			type = cmd[offset];
			offset++;
			dataLen--;

			if (4 == type) {
				if (10 <= dataLen) {
					byte[] funcCmd = Arrays.copyOfRange(cmd, offset+8, offset+dataLen);
					if (MeshService.getInstance().mCallback != null) {
						if (Util.byte2short(funcCmd, 0) >= 1132
								&& Util.byte2short(funcCmd, 0) <= 1137) {
							MeshService.getInstance().mCallback.onSensorDataReceived(src.addrType, src.addrData, (byte) 1, new byte[]{1});
							return;
						}
					}
					if (2 <= funcCmd.length) {
						int controlCmd = Util.byte2short(funcCmd, 0);
						if (836 == controlCmd || 868 == controlCmd
								|| 916 == controlCmd || 947 == controlCmd
								|| 980 == controlCmd || 782 == controlCmd) {
							// unit index is the lowest set bit
							int unitBit = Util.byte2short(cmd, offset+6);
							byte unit = -1;
							for (byte i = 0; i < 16; i++) {
								if (Util.isBitSet(unitBit, i)) {
									unit = i;
									break;
								}
							}

							if (-1 == unit) {
								return;
							}
							src.unitIndex = unit;
						}
					}
					FuncMsgHandler(src, (short) 0, funcCmd, (short)funcCmd.length, Util.byte_equal(MeshService.broadcast_mac_addr,  cmd, offset, 6),
							Util.byte2short(cmd, offset+6), Util.byte2BtAddr(cmd, offset,offset+6));
					PlLog.d("MeshFunc", "multi cmd multi devices: " + Util.byte2BtAddr(cmd, offset,offset+6) + ","+ Util.byte2short(cmd, offset+6) + ", " + Util.byte2HexStr(funcCmd));
				}
			} else if (5 == type && 1 <= dataLen) {
				List<Integer> groups = new ArrayList<Integer>();
				groups.add(cmd[offset] &0xFF);
				byte[] funcCmd = Arrays.copyOfRange(cmd, offset+1, offset+dataLen);
				if (MeshService.getInstance().mCallback != null && 2 <= funcCmd.length) {
					if (Util.byte2short(funcCmd, 0) >= 1132
							&& Util.byte2short(funcCmd, 0) <= 1137) {
						MeshService.getInstance().mCallback.onSensorDataReceived(src.addrType, src.addrData, (byte) 1, new byte[]{1});
						return;
					}
				}
				PlLog.d("MeshFunc", funcCmd.length+", multi cmd multi groups: " + groups.toString() + ", " + Util.byte2HexStr(funcCmd));
				GroupMsgHandler(src, groups, (short) 0, funcCmd, (short) funcCmd.length);
			} else if (14 == type && 3 <= dataLen) {
				List<Integer> groups = new ArrayList<Integer>();
				groups.add(Util.byte2short2int(cmd, offset));
				byte[] funcCmd = Arrays.copyOfRange(cmd, offset+2, offset+dataLen-1);
				if (MeshService.getInstance().mCallback != null && 2 <= funcCmd.length) {
					if (Util.byte2short(funcCmd, 0) >= 1132
							&& Util.byte2short(funcCmd, 0) <= 1137) {
						MeshService.getInstance().mCallback.onSensorDataReceived(src.addrType, src.addrData, (byte) 1, new byte[]{1});
						return;
					}
				}
				PlLog.d("MeshFunc", funcCmd.length+", multi cmd multi groups: " + groups.toString() + ", " + Util.byte2HexStr(funcCmd));
				GroupMsgHandler(src, groups, (short) 0, funcCmd, (short) funcCmd.length);
			} else if (8 == type) {
				if (dataLen % 2 == 0) {
					for (int i = 0; i < dataLen/2; i++) {
						PlLog.d("MeshFunc", "[" + (cmd[offset+(i*2)]&0xFF) + "] onoff: " + (cmd[offset+(i*2)+1]&0xFF));
					}
				}
			} else if (9==type) {
				if (2 == dataLen) {
					if (MeshService.getInstance().mCallback != null) {
						MeshService.getInstance().mCallback.onKeyAction(src.addrType, src.addrData, cmd[offset], cmd[offset+1]);
					}
				}
			}
			offset += dataLen;
		}
	}

	public boolean checkSingeMacControl(byte[] payload, short len, short offset, String btaddr){
		PacketSource src = new PacketSource();
		if ((payload[offset]) != 0x00) {
			return false;
		}
		offset++;
		short opcode = Util.byte2short(payload, offset);
		offset +=2;

		offset++;
		src.addrType = payload[offset];
		offset++;
		if (2 == src.addrType || 4 == src.addrType) {
			System.arraycopy(payload, offset, src.addrData, 0,  6);
			offset += 6;
			if (4 == src.addrType) {
				offset +=2;
			}
		} else {
			return false;
		}
		int funcType = Util.byte2short(payload, offset);
		if (!(834 == funcType || 841 == funcType || 866 == funcType || 914 == funcType || 978 == funcType)) {
			return false;
		}

		FuncMsgHandler(src, offset, payload, len, false, opcode, btaddr);
		return true;
	}

	public void funcDataHandler(byte parMode, byte[] payload, short payloadLen, boolean commandToSelf) {
		PacketSource src = new PacketSource();
		short offset = 6;
		short dataLen;
		byte controlMode;
		String btaddr = "";
		if (parMode == 1) {
			btaddr = Util.byte2BtAddr(payload, offset, offset + 6);
			offset += 6;
			controlMode = payload[offset++];
			if (32 != controlMode) {
				PlLog.d("MeshFunc", "public channel fail " + payload[offset-1]);
				return;
			} else if (btaddr.equals("FF:FF:FF:FF:FF:FF")) {
				//unack for all received, include me
			} else if (btaddr.equals(MeshService.getInstance().btMac)) {
				//ack for me, ignore my own unack message
				commandToSelf = false;
			} else {
				if (checkSingeMacControl(payload, payloadLen, offset, btaddr)) {
					return;
				}
				//handle state of other device
				boolean found = false;
				for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
					DeviceBean bean = MeshService.getInstance().getDeviceBeanFromList(i);
					if (bean != null && bean.getBtAddrStr().equals(btaddr)) {
						found = true;
					}
				}
				if (!found) {
					PlLog.d("MeshFunc", "public not found " + btaddr);

					controlMode = payload[offset++];
					if (0x00 == controlMode) {
						// skip opcode and unit index
						offset++;
						offset++;
						offset++;

						src.addrType = payload[offset++];
						if (2 == src.addrType) {
							System.arraycopy(payload, offset, src.addrData, 0,  6);
							offset += 6;
							int funcType = Util.byte2short(payload, offset);
							if (1116 == funcType) {
								offset += 2;
								short len = (short) (payloadLen - offset);
								if (len > 0) {
									byte[] content = new byte[len];
									System.arraycopy(payload, offset, content,  0, len);
									if (4 == content.length && 3 == content[0] && 2 == content[1]) {
										MeshService.getInstance().mCallback.onSensorDataReceived((byte) 2,
												src.addrData, (byte) 2,  Util.subBytes(content, 2, 2));
									} else {
										MeshService.getInstance().mCallback.onSensorRawDataReceived((byte) 2, src.addrData, content);
									}
								}
							}
						}
					}
					return;
				} else {
					PlLog.d("MeshFunc", "public ignore " + btaddr);
					return;
				}
			}
		}
		controlMode = payload[offset++];
		if (controlMode == 0) {
			short funcType = Util.byte2short(payload, offset);
			offset += 2;
			src.unitIndex = payload[offset++];

			src.addrType = payload[offset++];
			if (1 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += 4;
				FuncMsgHandler(src, offset, payload, payloadLen, commandToSelf, funcType, btaddr);
			} else if (2 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += 6;
				FuncMsgHandler(src, offset, payload, payloadLen, commandToSelf, funcType, btaddr);
			} else if (3 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += 4;
				PlLog.d("MeshFunc", "src with uid " + (Util.byte2short(payload, offset)&0xFFFF));
				offset += 2;
				FuncMsgHandler(src, offset, payload, payloadLen, commandToSelf, funcType, btaddr);
			} else if (4 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += 6;
				PlLog.d("MeshFunc", "src with uid " + (Util.byte2short(payload, offset)&0xFFFF));
				offset += 2;
				FuncMsgHandler(src, offset, payload, payloadLen, commandToSelf, funcType, btaddr);
			} else {
				PlLog.d("MeshFunc", "packetSrc addrType err: " + src.addrType);
			}
		} else if (controlMode == 1) {
			dataLen = (short) (payload[offset++]&0xFF);
			if (payload.length - offset < dataLen + 2) {
				PlLog.e("MeshFunc", "group packet len err: " + dataLen);
				return;
			}

			List<Integer> groups = new ArrayList<Integer>();
			for (int i = 0; i < dataLen; i++) {
				groups.add(payload[offset] &0xFF);
				offset++;
			}

			src.unitIndex = payload[offset++];
			src.addrType = payload[offset++];
			if (1 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += 4;
			} else if (2 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += 6;
			} else if (3 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += (4 + 2);
			} else if (4 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += (6 + 2);
			} else {
				PlLog.e("MeshFunc", "group packetSrc addrType err: " + src.addrType);
			}

			GroupMsgHandler(src, groups, offset, payload, payloadLen);
		} else if (controlMode == 11) {
			dataLen = (short) (payload[offset++]&0xFF);
			if (payload.length - offset < dataLen * 2 + 2) {
				PlLog.e("MeshFunc", "group packet len err: " + dataLen);
				return;
			}

			List<Integer> groups = new ArrayList<Integer>();
			for (int i = 0; i < dataLen; i++) {
				groups.add(Util.byte2short2int(payload, offset));
				offset += 2;
			}

			src.unitIndex = payload[offset++];
			src.addrType = payload[offset++];
			if (1 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += 4;
			} else if (2 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += 6;
			} else if (3 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  4);
				offset += (4 + 2);
			} else if (4 == src.addrType) {
				System.arraycopy(payload, offset, src.addrData, 0,  6);
				offset += (6 + 2);
			} else {
				PlLog.e("MeshFunc", "group packetSrc addrType err: " + src.addrType);
			}

			GroupMsgHandler(src, groups, offset, payload, payloadLen);
		}else if (controlMode == 2) {
			dataLen = payload[offset++];
			if (payload.length - offset < dataLen + 2) {
				PlLog.d("MeshFunc", "channel packet len err: " + dataLen);
				return;
			}
			byte channel = 0x00;
			for (int i = 0; i < dataLen; i++) {
				channel = payload[offset];
				offset++;
			}
			src.unitIndex = payload[offset++];
			src.addrType = payload[offset++];
			if (2 == src.addrType) {
				if (payload.length - offset < 6) {
					PlLog.d("MeshFunc", "channel packet len err: " + payload.length);
					return;
				}
				PlLog.d("MeshFunc", (int)channel +" channel addr " + Util.byte2BtAddr(payload, offset, offset + 6));
				offset += 6;
				if (MeshService.getInstance().mCallback != null) {
					if (offset > payloadLen || payloadLen > payload.length) {
						PlLog.d("MeshFunc", "channel packet len err: " + payloadLen);
						return;
					}
					byte[] data = new byte[payloadLen-offset];
					System.arraycopy(payload, offset, data, 0, data.length);
					MeshService.getInstance().mCallback.onChannelMsgReceived(
							Util.byte2BtAddr(payload, offset-6, offset), channel, data);
				}
			}
		} else if (controlMode == 3) {
			oneCmdMultiDevicesHandler(Arrays.copyOfRange(payload, offset, payload.length), commandToSelf);
		} else if (controlMode == 4) {
			multiCmdMultiDevicesHandler(Arrays.copyOfRange(payload, offset, payload.length), commandToSelf);
		} else if (controlMode == 8) {
			dataLen = (short) (payloadLen - offset);
			if (dataLen < 13) {
				PlLog.d("MeshFunc", "CONTROL_MODE_SHORT len err " + dataLen);
				return;
			}
			String macaddr = Util.byte2BtAddr(payload, offset, offset + 6);
			offset += 6;
			byte[] subMeshAddr = new byte[4];
			System.arraycopy(payload, offset, subMeshAddr, 0, 4);
			offset += 4;
			byte LS = payload[offset++];
			int RSSI = Util.byte2short(payload, offset);
			offset += 2;
			PlLog.d("MeshFunc", MeshService.getInstance().API_get_list().size() + ", CONTROL_MODE_SHORT " + macaddr + ", " + Util.byte2HexStr(subMeshAddr) + ", " + LS + ", "+RSSI);

			if (7 == RSSI) {
				for (int i = 0; i < MeshService.getInstance().API_get_list().size(); i++) {
					try {
						if (((DeviceBean) MeshService.getInstance().API_get_list().get(i)).getBtAddrStr().equals(macaddr)) {
							((DeviceBean) MeshService.getInstance().API_get_list().get(i)).online = true;
						}
					} catch (IndexOutOfBoundsException ex) {
						PlLog.d("MeshFunc", "set online IndexOutOfBoundsException " + i + ", " + MeshService.getInstance().API_get_list().size());
					}
				}
				pingStatusAfterHandler(null);
				if (MeshService.getInstance().mCallback != null) {
					MeshService.getInstance().mCallback.onMeshStatusChanged(8, "");
				}
			}
		}  else {
			PlLog.d("MeshFunc", "ignore controlMode " + controlMode);
		}
	}

	public void groupDelUnackLocalHandler(int idxBits, int addr) {
		List<DeviceBean> devices = MeshService.getInstance().API_get_list();
		for (int i = 0; i < devices.size(); i++) {
			for (int j = 0; j < devices.get(i).unitInfoList.size(); j++) {
				int index = devices.get(i).unitInfoList.get(j).groupList.indexOf(addr);
				if (Util.isBitSet(idxBits, j) && -1 != index) {
					devices.get(i).unitInfoList.get(j).groupList.remove(index);
				}
			}
		}

		if (MeshService.getInstance().mCallback != null) {
			MeshService.getInstance().mCallback.onGroupStatus((byte) 1, null, (byte)0, addr, null);
		}
	}
}
