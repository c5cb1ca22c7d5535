package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facade over the MeshFunc singleton. Every command first checks isAbleToSendData() and returns
 * Util.PL_MESH_NOT_JOINED without sending if that fails. Otherwise it forwards and returns
 * Util.PL_OK as soon as the MeshFunc call returns; nothing here waits for a device reply. Device
 * variants pass the target mac with false, 0; group variants pass a null mac with true and the
 * group address.
 */
public class MeshService extends Service{
	private static final String TAG;
	public static final byte[] broadcast_addr;

	/**
	 * Collections.synchronizedList guards single calls only; iterating over it still needs a
	 * synchronized block on the list itself.
	 */
	private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());

	//*******************************ctl命令--RGB相关***********************************//
	@SuppressWarnings("deprecation")
	public int configLightnessRangeSet(byte[] mac, int unit_mask, short nMinlightness, short nMaxlightness, byte transTime) {
		// 亮度按无符号16位比较
		int min = nMinlightness & 0xffff;
		int max = nMaxlightness & 0xffff;
		PlLog.d(TAG, "configLightnessRangeSet " + min + " " + max);
		// This rejects an equal pair as well as an inverted one, so min == max returns
		// PL_INPUT_ERR. Because of the unsigned view, min 256 with max (short)0xFF00 passes as 256
		// < 65280, although the signed max would be negative.
		if (min >= max) {
			PlLog.w(TAG, "input err, min:" + min + ", max:" + max);
			return Util.PL_INPUT_ERR;
		}

		// The range is checked before the join state, so bad input reports PL_INPUT_ERR even when
		// the mesh is not joined.
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		// The original shorts are forwarded, not the masked ints; the bit pattern is the same, and
		// the int view is only for the comparison and the log.
		MeshFunc.getInstance().configLightnessRangeSet(mac, ref_unit, nMinlightness, nMaxlightness, transTime, false, 0);

		return Util.PL_OK;
	}

	@SuppressWarnings("deprecation")
	public int configLightnessRangeSetGroup(int nGroupAddr, short nMinlightness, short nMaxlightness, byte transTime) {
		// 亮度按无符号16位比较
		int min = nMinlightness & 0xffff;
		int max = nMaxlightness & 0xffff;
		PlLog.d(TAG, "configLightnessRangeSetGroup " + nGroupAddr + ", " + min + " " + max);
		if (min >= max) {
			PlLog.w(TAG, "input err, min:" + min + ", max:" + max);
			return Util.PL_INPUT_ERR;
		}

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The group form carries no unit mask, so 0 is sent in the unit slot.
		MeshFunc.getInstance().configLightnessRangeSet(null, 0, nMinlightness, nMaxlightness, transTime, true, nGroupAddr);

		return Util.PL_OK;
	}

	/**
	 * 入网使能
	 * @param mac
	 * @param unit_mask
	 * @param enable
	 * @return
	 */
	public int phoneInMesh(byte[] mac, int unit_mask, int enable) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().phoneInMesh(mac, ref_unit, enable, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 入网使能 for group
	 * @param group
	 * @param enable
	 * @return
	 */
	public int phoneInMeshGroup(byte group, int enable) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().phoneInMesh(null, 0, enable, true, group);

		return Util.PL_OK;
	}

	/**
	 * 通道使能 - 获取通道信息
	 * @param mac
	 * @param unit_mask
	 * @return
	 */
	public int channelGet(byte[] mac, int unit_mask) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().channelGet(mac, ref_unit, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 通道使能 - 获取通道信息 for group
	 * @param group
	 * @return
	 */
	public int channelGetGroup(byte group) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().channelGet(null, 0, true, group);

		return Util.PL_OK;
	}


	/**
	 * 通道使能 - 添加/删除通道
	 * @param mac
	 * @param unit_mask
	 * @param offset
	 * @param data
	 * @param isDel
	 * @return
	 */
	public int channelAddDel(byte[] mac, int unit_mask, byte offset, byte[] data, boolean isDel, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().channelAddDel(mac, ref_unit, offset, data, isDel, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 通道使能 - 添加/删除通道 for group
	 * @param group
	 * @param unit_mask
	 * @param offset
	 * @param data
	 * @param isDel
	 * @return
	 */
	public int channelAddDelGroup(byte group, short unit_mask, byte offset, byte[] data, boolean isDel, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// Unlike channelAddDel, the unit mask here is forwarded as given and does not go through
		// genUnitMask.
		MeshFunc.getInstance().channelAddDel(null, unit_mask, offset, data, isDel, transTime, true, group);

		return Util.PL_OK;
	}

	/**
	 * 通道设置值
	 * @param mac
	 * @param unitMask
	 * @param channelId
	 * @param value
	 * @param transTime
	 * @return
	 */
	public int channelSet(byte[] mac, int unitMask, short channelId, byte[] value, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unitMask);
		MeshFunc.getInstance().channelSet(mac, ref_unit, channelId, value, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 通道设置值 For Group
	 * @param group
	 * @param unitMask
	 * @param channelId
	 * @param value
	 * @param transTime
	 * @return
	 */
	public int channelSetGroup(byte group, short unitMask, short channelId, byte[] value, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// As in channelAddDelGroup, the unit mask is forwarded as given rather than through
		// genUnitMask.
		MeshFunc.getInstance().channelSet(null, unitMask, channelId, value, transTime, true, group);

		return Util.PL_OK;
	}


	/**
	 * 获取flash存储数据
	 * @param mac
	 * @param option
	 * @param major
	 * @param minor
	 * @return
	 */
	public int storageGet(byte[] mac, byte option, byte major, byte minor) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The condition bytes go in the order major, option, minor, which is not the parameter
		// order.
		byte[] conditionArray = new byte[3];
		conditionArray[0] = major;
		conditionArray[1] = option;
		conditionArray[2] = minor;

		MeshFunc.getInstance().storageGet(mac, conditionArray, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 设置flash存储数据
	 * @param mac
	 * @param storageType
	 * @param option
	 * @param major
	 * @param length
	 * @param offset
	 * @param data
	 * @param transTime
	 * @return
	 */
	public int storageSet(byte[] mac, byte storageType, byte option, byte major, short length, int offset, byte[] data, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The payload is 13 header bytes plus the data. Offset 0 holds storageType, 1 option, 2
		// major, 3 to 4 length, 5 to 8 offset, 9 to 12 the timestamp, and the data starts at 13.
		// For example, 10 data bytes give 3 + 2 + 8 + 10 = 23. A null data gives a 13-byte
		// header-only payload.
		int length_payload = 3*1+2*1+4*2+(data==null?0:data.length);
		byte[] payload = new byte[length_payload];
		payload[0] = storageType;
		payload[1] = option;
		payload[2] = major;
		// length is written exactly as passed and is never checked against data.length.
		Util.short2byte(length, payload, 3);
		Util.int2byte(offset, payload, 5);

		// 当前时间（秒）
		Util.int2byte((int) (System.currentTimeMillis()/1000), payload, 9);

		if (data != null) {
			System.arraycopy(data, 0, payload, 13, data.length);
		}

		MeshFunc.getInstance().storageSet(mac, payload, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 - hsl set
	 * @param mac
	 * @param unit_mask
	 * @param hsl_hue hue
	 * @param hsl_saturation saturation
	 * @param hsl_lightness lightness
	 * @param transTime 渐变时间
	 */
	public int hslSet(byte[] mac, int unit_mask, short hsl_hue, short hsl_saturation, short hsl_lightness, byte transTime) {
		PlLog.d(TAG, "hslSet " + (hsl_hue & 0xffff) + " " + (hsl_saturation & 0xffff) + " " + (hsl_lightness & 0xffff));
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().hslSet(mac, ref_unit, hsl_hue, hsl_saturation, hsl_lightness, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 for group - hsl set
	 * @param nGroupAddr 组地址
	 * @param hsl_hue hue
	 * @param hsl_saturation saturation
	 * @param hsl_lightness lightness
	 * @param transTime 渐变时间
	 */
	public int hslSetGroup(int nGroupAddr, short hsl_hue, short hsl_saturation, short hsl_lightness, byte transTime) {
		PlLog.d(TAG, "ctlSetGroup " + nGroupAddr + ", " + (hsl_hue & 0xffff) + " " + (hsl_saturation & 0xffff) + " " + (hsl_lightness & 0xffff));
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().hslSet(null, 0, hsl_hue, hsl_saturation, hsl_lightness, transTime, true, nGroupAddr);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 - HSL for group - hsl set with unit-mask
	 * @param group
	 * @param unit_mask
	 * @param hsl_hue
	 * @param hsl_saturation
	 * @param hsl_lightness
	 * @param transTime
	 * @return
	 */
	public int hslSetGroupWithUnit(int group, int unit_mask, short hsl_hue, short hsl_saturation, short hsl_lightness, byte transTime) {
		PlLog.d(TAG, "ctlSetGroup " + group + ", " + (hsl_hue & 0xffff) + " " + (hsl_saturation & 0xffff) + " " + (hsl_lightness & 0xffff));
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		// Bit 0x20000000 is set on top of the generated mask, so a generated mask of 0x3 is sent
		// as 0x20000003. hslSetGroup sends 0 in this slot instead.
		int ref_unit = genUnitMaskSupportUnits(unit_mask) | 0x20000000;

		MeshFunc.getInstance().hslSet(null, ref_unit, hsl_hue, hsl_saturation, hsl_lightness, transTime, true, group);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 - hsl hue delta set
	 * @param mac
	 * @param unit_mask
	 * @param hue_delta hue delta
	 * @param transTime 渐变时间
	 */
	public int hslHueDeltaSet(byte[] mac, int unit_mask, int hue_delta, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().hslHueDeltaSet(mac, ref_unit, hue_delta, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 - hsl hue toggle set
	 * @param mac
	 * @param unit_mask
	 * @param toggle_onoff_send on/off
	 * @param transTime 渐变时间
	 */
	public int hslHueToggleSet(byte[] mac, int unit_mask, short toggle_onoff_send, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().hslHueToggleSet(mac, ref_unit, toggle_onoff_send, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 - hsl saturation delta set
	 * @param mac
	 * @param unit_mask
	 * @param sat_delta saturation delta
	 * @param transTime 渐变时间
	 */
	public int hslSaturationDeltaSet(byte[] mac, int unit_mask, int sat_delta, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().hslSaturationDeltaSet(mac, ref_unit, sat_delta, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 - hsl saturation toggle set
	 * @param mac
	 * @param unit_mask
	 * @param toggle_onoff_send on/off
	 * @param transTime 渐变时间
	 */
	public int hslSaturationToggleSet(byte[] mac, int unit_mask, short toggle_onoff_send, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().hslSaturationToggleSet(mac, ref_unit, toggle_onoff_send, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 配置指令 - exitDevice
	 */
	public int exitDevice(byte[] mac) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// exitDevice takes only an address, with no unit or group form; exitDeviceAll reuses it
		// with broadcast_addr.
		MeshFunc.getInstance().exitDevice(mac);

		return Util.PL_OK;
	}

	public int exitDeviceAll() {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().exitDevice(broadcast_addr);

		return Util.PL_OK;
	}

	/**
	 * 配置指令 - deleteDevice
	 * @param mac
	 * @param ref_unit
	 * @param transTime
	 */
	public int deleteDevice(byte[] mac, int ref_unit, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// Only the low 8 bits of ref_unit are sent, so 0x1FF becomes (byte)0xFF. The mask is not
		// passed through genUnitMask.
		MeshFunc.getInstance().deleteDevice(mac, (byte)ref_unit, false, transTime);

		return Util.PL_OK;
	}

	/**
	 * 配置指令 - deleteDevice, no exit
	 * @param mac
	 * @param transTime
	 */
	public int deleteDeviceNoExit(byte[] mac, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The no-exit form sends unit 0 and sets the flag that deleteDevice clears.
		MeshFunc.getInstance().deleteDevice(mac, (byte)0, true, transTime);

		return Util.PL_OK;
	}

	/**
	 * 配置指令 - reboot device
	 * @param mac
	 */
	public int rebootDevice(byte[] mac) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().rebootDevice(mac);

		return Util.PL_OK;
	}

	/**
	 * mesh网络变更
	 * @param mac
	 * @param opcode_id
	 * @param ref_unit
	 * @param object
	 * @param property_id
	 * @param property_value
	 */
	public int changeMesh(byte[] mac, byte opcode_id, int ref_unit, byte[] object, byte property_id, byte property_value) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().changeMesh(mac, opcode_id, ref_unit, object, property_id, property_value, false, 0);

		return Util.PL_OK;
	}

	/**
	 * mesh网络变更 for Group
	 * @param groupAddr
	 * @param opcode_id
	 * @param ref_unit
	 * @param object
	 * @param property_id
	 * @param property_value
	 */
	public int changeMeshGroup(int groupAddr, byte opcode_id, int ref_unit, byte[] object, byte property_id, byte property_value) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().changeMesh(null, opcode_id, ref_unit, object, property_id, property_value, true, groupAddr);

		return Util.PL_OK;
	}

	/**
	 * 获取设备历史指令记录
	 * @param mac
	 * @return
	 */
	public int getStatusChangeHistory(byte[] mac) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().getStatusChangeHistory(mac, false, 0);

		return Util.PL_OK;
	}

	// Group for historyOnOff
	public int getStatusChangeHistoryGroup(int nGroupAddr) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().getStatusChangeHistory(null, true, nGroupAddr);

		return Util.PL_OK;
	}

	/**
	 * 配置指令 - setRelationship
	 * @param mac
	 * @param ref_unit
	 * @param relationship
	 */
	public int setRelationship(byte[] mac, int ref_unit, byte[] relationship) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().setRelationship(mac, ref_unit, relationship, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 配置指令 - getRelationship
	 * @return
	 */
	public int getRelationship(byte[] mac) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().getRelationship(mac, false, 0);

		return Util.PL_OK;
	}

	/**
	 * vendor_info_busines
	 * @return
	 */
	public int getVendorInfoBusines(byte[] mac) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		// This is a raw SendPacket call with opcode 0x90 and no payload, rather than a dedicated
		// MeshFunc getter.
		MeshFunc.getInstance().SendPacket(mac, 1, (short) 0x90, null, 0, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 设置 vendor business info
	 */
	public int setVendorInfoBusines(byte[] mac, byte[] pmp_file_data) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().setVendorBusinessInfo(mac, pmp_file_data, false, 0);

		return Util.PL_OK;
	}

	/**
	 * send vender OpCode data
	 */
	public int vendorSend(byte[] mac, int unit, int opcode, byte[] data) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// Only the low 16 bits of opcode are kept, so 0x1ABCD is sent as 0xABCD. This path uses
		// genUnitMaskSupportUnits, not genUnitMask.
		MeshFunc.getInstance().vendorSend(mac, genUnitMaskSupportUnits(unit), (short)opcode, data, false, null, false);

		return Util.PL_OK;
	}

	/**
	 * send vender OpCode data For Group
	 */
	public int vendorSendGroup(int group, short op_code, byte[] data) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// vendorSend takes its group targets as a list, so a single group is wrapped in one. This
		// local list shadows the field of the same name.
		List<Integer> list = new ArrayList<Integer>();
		list.add(group);
		MeshFunc.getInstance().vendorSend(null, 0, op_code, data, true, list, false);

		return Util.PL_OK;
	}

	/**
	 * send vender OpCode data For Groups
	 */
	public int vendorSendGroups(List<Integer> list, short op_code, byte[] data) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().vendorSend(null, 0, op_code, data, true, list, false);

		return Util.PL_OK;
	}

	public int vendorSendGroupsWithMac(List<Integer> list, short op_code, byte[] mac) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The mac bytes travel in the data slot, and the final true tells vendorSend to treat them
		// that way; plain group sends pass false.
		MeshFunc.getInstance().vendorSend(null, 0, op_code, mac, true, list, true);
		return Util.PL_OK;
	}

	/**
	 * store scene to device
	 * @param mac
	 * @param unit
	 * @param action
	 * @param scene
	 * @param persistent
	 * @param transTime
	 */
	public int sceneAdd(byte[] mac, int unit, int action, int scene, short persistent, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The true argument selects add; sceneDel and sceneDelGroup pass false with the same call.
		MeshFunc.getInstance().sceneAddDel(mac, genUnitMaskSupportUnits(unit), action, scene, persistent, true, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * store scene to group
	 * @param group
	 * @param action
	 * @param scene
	 * @param persistent
	 * @param transTime
	 */
	public int sceneAddGroup(int group, int action, int scene, short persistent, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().sceneAddDel(null, 0, action, scene, persistent, true, transTime, true, group);

		return Util.PL_OK;
	}

	/**
	 * delete scene to device
	 * @param mac
	 * @param unit
	 * @param scene
	 */
	public int sceneDel(byte[] mac, int unit, int scene, byte trasTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The scene number goes in the third argument, the slot sceneAdd fills with action, and
		// the fourth argument is 0. sceneDelGroup follows the same layout.
		MeshFunc.getInstance().sceneAddDel(mac, genUnitMaskSupportUnits(unit), scene, 0, (short)0, false, trasTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * del scene to group
	 * @param group
	 * @param scene
	 */
	public int sceneDelGroup(int group, int scene, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().sceneAddDel(null, 0, scene, 0, (short)0, false, transTime, true, group);

		return Util.PL_OK;
	}

	public int sceneAddWithParameter(byte[] mac, int unit, int action, int scene, byte[] parameter, int parameter_len, short delay, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// This path uses genUnitMask, while sceneAdd uses genUnitMaskSupportUnits for the same
		// kind of unit argument.
		int ref_unit = genUnitMask(unit);
		// The scene is narrowed to short, so only its low 16 bits are sent.
		MeshFunc.getInstance().sceneStoreWithParameter(mac, ref_unit, action, (short)scene, parameter, parameter_len, delay, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 关联灯组的场景设置指令
	 * group for Scene Operation
	 */
	public int sceneAddWithParameterGroup(int group, int action, int scene, byte[] op, int op_len, short delay, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().sceneStoreWithParameter(null, 0, action, (short)scene, op, op_len, delay, transTime, true, group);

		return Util.PL_OK;
	}

	/**
	 * 关联灯组的场景设置指令
	 * group with unit for Scene Operation
	 */
	public int sceneAddWithParameterGroupWithUnit(int group, int unit, int action, int scene, byte[] op, int op_len, short delay, byte transTime) {
		PlLog.d(TAG, "sceneAddWithParameterGroupWithUnit " + group + ", " + unit + ", " + action);
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		List<Integer> list = new ArrayList<Integer>();
		list.add(group);
		// This sets the same 0x20000000 bit as hslSetGroupWithUnit; sceneAddWithParameterGroup
		// sends 0 here instead.
		int ref_unit = genUnitMaskSupportUnits(unit) | 0x20000000;

		MeshFunc.getInstance().sceneStoreWithParameter(null, ref_unit, action, (short)scene, op, op_len, delay, transTime, true, group);

		return Util.PL_OK;
	}

	/**
	 * sceneRegGet - get all scene information for each element
	 */
	public int sceneRegGet(byte[] mac, int unit) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		int ref_unit = genUnitMask(unit);
		MeshFunc.getInstance().sceneRegGet(mac, ref_unit, false, 0);
		return Util.PL_OK;
	}
	/**
	 * sceneRegGet - get all scene information for each element, for group
	 */
	public int sceneRegGetGroup(int group) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		MeshFunc.getInstance().sceneRegGet(null, 0, true, group);
		return Util.PL_OK;
	}
	/**
	 * 获取灯上场景信息
	 * @param mac MAC address
	 * @param unit unit记录
	 * @param scene 场景号
	 */
	public int sceneStatusGet(byte[] mac, int unit, int scene) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit);
		MeshFunc.getInstance().sceneGet(mac, ref_unit, scene, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 获取灯组场景信息
	 * @param group 灯组
	 * @param scene 场景号
	 */
	public int sceneStatusGetGroup(int group, int scene) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().sceneGet(null, 0, scene, true, group);

		return Util.PL_OK;
	}

	/**
	 * 场景命令 - sceneRecall
	 * @param mac
	 * @param unit_mask
	 * @param scene_id
	 * @param transtime
	 * @param delay
	 */
	public int sceneRecall(byte[] mac, int unit_mask, int scene_id, int transtime, int delay, byte immediate) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The false in the sixth argument is what separates this from sceneRecallAuto, which
		// passes true. The unit goes through genUnitMaskSupportUnits here but through genUnitMask
		// in sceneRecallAuto.
		MeshFunc.getInstance().sceneRecall(mac, genUnitMaskSupportUnits(unit_mask), scene_id, transtime, delay, false, immediate, false, null, null);

		return Util.PL_OK;
	}
	
	/**
	 * 场景命令 for Group - sceneRecall-Group
	 * @param group
	 * @param scene_id
	 * @param transtime
	 * @param delay
	 */
	public int sceneRecallGroup(int group, int scene_id, int transtime, int delay, byte immediate) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		List<Integer> list = new ArrayList<Integer>();
		// sceneRecall takes its group targets as a list, so one group is wrapped here, while
		// sceneRecallGroups passes the caller's list straight through.
		list.add(group);
		MeshFunc.getInstance().sceneRecall(null, 0, scene_id, transtime, delay, false, immediate, true, list, null);

		return Util.PL_OK;
	}
	
	/**
	 * 场景命令 for Group - sceneRecall-Multi-Group
	 * @param group
	 * @param scene_id
	 * @param transtime
	 * @param delay
	 */
	public int sceneRecallGroups(List<Integer> group, int scene_id, int transtime, int delay, byte immediate) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		MeshFunc.getInstance().sceneRecall(null, 0, scene_id, transtime, delay, false, immediate, true, group, null);

		return Util.PL_OK;
	}

	/**
	 * 场景命令 - sceneRecall-Auto
	 * @param mac
	 * @param unit_mask
	 * @param scene_id
	 * @param transtime
	 * @param delay
	 */
	public int sceneRecallAuto(byte[] mac, int unit_mask, int scene_id, int transtime, int delay, byte immediate) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().sceneRecall(mac, ref_unit, scene_id, transtime, delay, true, immediate, false, null, null);

		return Util.PL_OK;
	}
	
	/**
	 * 场景命令 for Group - sceneRecall-Auto-Group
	 * @param group
	 * @param scene_id
	 * @param transtime
	 * @param delay
	 */
	public int sceneRecallAutoGroup(int group, int scene_id, int transtime, int delay, byte immediate) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		List<Integer> list = new ArrayList<Integer>();
		list.add(group);
		MeshFunc.getInstance().sceneRecall(null, 0, scene_id, transtime, delay, true, immediate, true, list, null);

		return Util.PL_OK;
	}

	/**
	 * 场景命令 - sceneToggle：指定场景状态开关记忆
	 * @param mac：目标地址
	 * @param unit_mask：引用目标
	 * @param scene_id：场景id号
	 * @param transtime：渐变时间
	 * @param delay
	 * @param immediate
	 */
	public int sceneToggle(byte[] mac, int unit_mask, int scene_id, int transtime, int delay, byte immediate) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		// The sixth argument is always true here, in both the device and the group form.
		MeshFunc.getInstance().sceneToggle(mac, ref_unit, scene_id, transtime, delay, true, immediate, false, 0);

		return Util.PL_OK;
	}
	
	/**
	 * 场景命令 - sceneToggle：指定场景状态开关记忆 Group
	 * @param group
	 * @param scene_id
	 * @param transtime
	 * @param delay
	 */
	public int sceneToggleGroup(int group, int scene_id, int transtime, int delay, byte immediate) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().sceneToggle(null, 0, scene_id, transtime, delay, true, immediate, true, group);

		return Util.PL_OK;
	}

	// 高级场景
	/**
	 * 高级场景命令 - advancedSceneGet： 获取所有的高级场景
	 */
	public int advancedSceneGet(byte[] mac) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().advancedSceneGet(mac);

		return Util.PL_OK;
	}

	/**
	 * 高级场景 - advancedSceneControl
	 */
	public int advancedSceneControl(byte[] mac, byte[] control) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().advancedSceneControl(mac, control);

		return Util.PL_OK;
	}

	/**
	 * 高级场景 - advancedSceneGetChanged: 查询local scene发生变化的信息
	 */
	public int advancedSceneGetChanged(byte[] mac) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().advancedSceneGetChanged(mac);

		return Util.PL_OK;
	}

	/**
	 * 模式设置 - lightModeConfigGet: 查询指定的模式配置信息
	 * @param mac
	 * @param mode_id
	 * @return
	 */
	public int lightModeConfigGet(byte[] mac, int mode_id) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		// Only the low 8 bits of mode_id are sent.
		MeshFunc.getInstance().lightModeConfigGet(mac, (byte)mode_id);

		return Util.PL_OK;
	}

	/**
	 * 模式设置 - lightModeConfigSet: 设置指定的模式配置信息
	 * @param mac
	 * @param counter
	 * @param mode_id
	 * @param modePoints
	 */
	public int lightModeConfigSet(byte[] mac, byte counter, byte mode_id, List<DeviceBean.LightModePoint> modePoints, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// The counter and mode_id bytes and the point list are forwarded unchanged; this class
		// does not check their count or contents.
		MeshFunc.getInstance().lightModeConfigSet(mac, counter, mode_id, modePoints, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 模式设置 - lightModeConfigSet: 设置指定的模式配置信息, forGroup
	 * @param group
	 * @param counter
	 * @param mode_id
	 * @param modePoints
	 */
	public int lightModeConfigSetGroup(int group, byte counter, byte mode_id, List<DeviceBean.LightModePoint> modePoints, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().lightModeConfigSet(null, counter, mode_id, modePoints, transTime, true, group);

		return Util.PL_OK;
	}

}
