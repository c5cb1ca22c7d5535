package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Each public command first checks isAbleToSendData and returns Util.PL_MESH_NOT_JOINED without
 * sending anything if that fails, then forwards to the MeshFunc singleton. Most commands come in
 * pairs. The unit form passes the address and a mask built from id, with group flag false and
 * group id 0. The Group form passes a null address, mask 0, group flag true and the id as the
 * group id.
 */
public class MeshService extends Service {

	private static final String TAG;

	/**
	 * Must hold at least 4 bytes before multiControl or oneCmdMultiControl runs, because both copy
	 * its first 4 bytes into every frame they build.
	 */
	public static byte[] own_vAddr;
	public static final byte[] broadcast_addr;
	public static final byte[] broadcast_mac_addr;
	
	
    /**
     * Single calls on this list are synchronized, but iterating it still needs a synchronized
     * block on the list itself.
     */
    private List<DeviceBean> list = Collections
            .synchronizedList(new ArrayList<DeviceBean>());
	
	public int timeSet(byte[] addr,int id,Calendar cal, byte battery_mode, byte dst) {
		// The null check comes before logging and before the join check. A null Calendar therefore
		// yields PL_INPUT_ERR even when the mesh is not joined, and cal.toString() is never
		// reached with null.
		if(cal==null)
			return Util.PL_INPUT_ERR;
		
		PlLog.d(TAG, "timeSet "+cal.toString());
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		// MONTH is passed as Calendar gives it, zero-based, so January is 0. DAY_OF_WEEK runs from
		// 1 for Sunday to 7 for Saturday, so subtracting 1 sends 0 to 6 with Sunday as 0; a
		// Saturday goes out as 6. YEAR is narrowed to short, which holds any four-digit year.
		MeshFunc.getInstance().timeSet(addr,mask,(short)cal.get(Calendar.YEAR),(byte)cal.get(Calendar.MONTH),(byte)cal.get(Calendar.DAY_OF_MONTH),(byte)cal.get(Calendar.HOUR_OF_DAY),(byte)cal.get(Calendar.MINUTE),(byte)cal.get(Calendar.SECOND),(byte)(cal.get(Calendar.DAY_OF_WEEK)-1),battery_mode,dst,false,0);
		
		// PL_OK only means the request was handed to MeshFunc. No result from that call is
		// checked, here or in any other command.
		return Util.PL_OK;	
	}
	
	public int timeSetGroup(int id,Calendar cal, byte battery_mode, byte dst) {
		if(cal==null)
			return Util.PL_INPUT_ERR;
		
		PlLog.d(TAG, "timeSetGroup "+cal.toString());
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;	
		
		// Same field conversions as timeSet; only the addressing differs.
		MeshFunc.getInstance().timeSet(null,0,(short)cal.get(Calendar.YEAR),(byte)cal.get(Calendar.MONTH),(byte)cal.get(Calendar.DAY_OF_MONTH),(byte)cal.get(Calendar.HOUR_OF_DAY),(byte)cal.get(Calendar.MINUTE),(byte)cal.get(Calendar.SECOND),(byte)(cal.get(Calendar.DAY_OF_WEEK)-1),battery_mode,dst,true,id);
		
		return Util.PL_OK;
	}
	
	public int timeSyncSettingSet(byte [] addr,int id,byte mode_set,byte routing ,short sync_period_min,byte time_zone_h,byte time_zone_m,byte astro_timer_set,byte dst_id) {
		PlLog.d(TAG,"timeSyncSettingSet ");	
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().timeSyncSettingSet(addr,mask,mode_set,routing ,sync_period_min,time_zone_h,time_zone_m,astro_timer_set,dst_id,false,0);
		
		return Util.PL_OK;		
	}
	
	public int timeSyncSettingGroup(int id,byte mode_set,byte routing ,short sync_period_min,byte time_zone_h,byte time_zone_m,byte astro_timer_set,byte dst_id) {
		PlLog.d(TAG,"timeSyncSettingGroup "+id);	
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().timeSyncSettingSet(null,0,mode_set,routing ,sync_period_min,time_zone_h,time_zone_m,astro_timer_set,dst_id,true,id);
		
		return Util.PL_OK;		
	}
	
	public int scheduleOnoff(byte[] addr, int id,byte onoff,byte hour, byte minute) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().scheduleOnoff(addr,mask,onoff,hour,minute,false,0);
		return Util.PL_OK;	
	}
	
	public int scheduleOnoffGroup(int id,byte onoff,byte hour, byte minute) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;		
		
		MeshFunc.getInstance().scheduleOnoff(null,0,onoff,hour,minute,true,id);
		return Util.PL_OK;	
	}
	
	public int scheduleSet(byte[] addr, int id,byte timer_id,byte enable,byte hour,byte minute,byte onoff,byte level_l,byte level_h, byte[]binary,byte spare1,byte spare2,byte spare3,byte spare4) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().scheduleSet(addr,mask,timer_id,enable,hour,minute,onoff,level_l,level_h,binary,spare1,spare2,spare3,spare4,false,0);
		return Util.PL_OK;	
	}
	
	public int scheduleSetGroup(int id,byte timer_id,byte enable,byte hour,byte minute,byte onoff,byte level_l,byte level_h, byte[]binary,byte spare1,byte spare2,byte spare3,byte spare4) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().scheduleSet(null,0,timer_id,enable,hour,minute,onoff,level_l,level_h,binary,spare1,spare2,spare3,spare4,true,id);
		return Util.PL_OK;	
	}
	
	public int scheduleDel(byte[] addr, int id ,byte timer_id,byte spare1) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().scheduleDel(addr, mask, timer_id,spare1,false,0);
		return Util.PL_OK;
	}
	
	
	public int scheduleDelGroup(int id ,byte timer_id,byte spare1) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;

		MeshFunc.getInstance().scheduleDel(null, 0, timer_id,spare1,true,id);
		return Util.PL_OK;
	}
	
	public int scheduleGet(byte[] addr, int id) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().scheduleGet(addr,mask,false,0);
		return Util.PL_OK;
	}
	
	public int scheduleGetGroup(int id) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().scheduleGet(null,0,true,id);
		return Util.PL_OK;
	}
	
	public int astroSet(byte[] addr, int id, boolean enable,byte dayofweek,byte on_off,float lat,float lon,byte cal,byte level) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().astroSet(addr,mask,enable,dayofweek,on_off,lat,lon,cal,level,false,0 );
		return Util.PL_OK;		
	}

	public int astroSetGroup( int id, boolean enable,byte dayofweek,byte on_off,float lat,float lon,byte cal,byte level) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().astroSet(null,0,enable,dayofweek,on_off,lat,lon,cal,level,true,id );
		return Util.PL_OK;		
	}

	public int astroGet(byte[] addr, int id) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().astroGet(addr,mask,false,0);
		return Util.PL_OK;		
	}
	
	public int astroRegSet(byte[] addr, int id,List<DeviceBean.AstroClock> list,byte start_index) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().astroRegSet(addr,mask,list,start_index,false,0);
		return Util.PL_OK;		
	}
	
	public int astroRegSetGroup(int id,List<DeviceBean.AstroClock> list,byte start_index) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().astroRegSet(null,0,list,start_index,true,id);
		return Util.PL_OK;		
	}

	public int astroRegGet(byte[] addr, int id,byte start_index) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);	
		MeshFunc.getInstance().astroRegGet(addr,mask,start_index,false,0);
		return Util.PL_OK;		
	}
	
	public int dynamicSet(byte[] addr, int id,boolean enable,byte hold_time,byte level_min,int level_max,int time_to_day,int time_to_night,int time_to_recover,int last_on_seconds,int last_off_seconds,byte time_out_min) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		PlLog.d(TAG,"dynamic set "+hold_time+", "+level_min+", "+ level_max +", "+ time_to_day +", "+ time_to_night+", "+ time_to_recover +", "+ last_on_seconds+", "+ last_off_seconds);
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().dynamicSet(addr,mask,enable,hold_time,level_min,level_max,time_to_day,time_to_night,time_to_recover,last_on_seconds,last_off_seconds,time_out_min,false,0);
		return Util.PL_OK;		
	}

	public int dynamicSetGroup(int id,boolean enable,byte hold_time,byte level_min,int level_max,int time_to_day,int time_to_night,int time_to_recover,int last_on_seconds,int last_off_seconds,byte time_out_min) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().dynamicSet(null,0,enable,hold_time,level_min,level_max,time_to_day,time_to_night,time_to_recover,last_on_seconds,last_off_seconds,time_out_min,true,id);
		return Util.PL_OK;		
	}
	
	public int dynamicGet(byte[] addr, int id) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);	
		MeshFunc.getInstance().dynamicGet(addr,mask,false,0);
		return Util.PL_OK;		
	}
	
	public int dynamicFastSet(byte[] addr, int id,byte enable,byte minutes) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);	
		MeshFunc.getInstance().dynamicFastSet(addr,mask,enable,minutes,false,0);
		return Util.PL_OK;		
	}
	
	public int dynamicFastSetGroup( int id,byte enable,byte minutes) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().dynamicFastSet(null,0,enable,minutes,true,id);
		return Util.PL_OK;		
	}
	
	public int dynamicDayNightSet(byte[] addr, int id,int last_on_time_day,int last_off_time_day,int last_on_time_night,int last_off_time_night,int last_on_long_time_day,int last_on_long_time_night,byte hsl_option) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		PlLog.d(TAG,"dynamicDayNightSet "+last_on_time_day+", "+last_off_time_day+", "+last_on_time_night+", "+last_off_time_night+", "+last_on_long_time_day+", "+last_on_long_time_night);
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().dynamicDayNightSet(addr,mask,last_on_time_day,last_off_time_day,last_on_time_night,last_off_time_night,last_on_long_time_day,last_on_long_time_night,hsl_option,false,0);
		return Util.PL_OK;		
	}
	
	public int dynamicDayNightSetGroup( int id,int last_on_time_day,int last_off_time_day,int last_on_time_night,int last_off_time_night,int last_on_long_time_day,int last_on_long_time_night,byte hsl_option) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().dynamicDayNightSet(null,0,last_on_time_day,last_off_time_day,last_on_time_night,last_off_time_night,last_on_long_time_day,last_on_long_time_night,hsl_option,true,id);
		return Util.PL_OK;		
	}
	
	public int dynamicDayNightGet(byte[] addr, int id) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		MeshFunc.getInstance().dynamicDayNightGet(addr,mask,false,0);
		return Util.PL_OK;		
	}
	
	public int clientControlTargetSet(byte[] addr, int id ,byte switch_id,byte[] target_group_address,byte request_bitmap) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);	
		MeshFunc.getInstance().clientControlTargetSet(addr,mask,switch_id,target_group_address,request_bitmap,false,0);
		return Util.PL_OK;		
	}
	
	public int clientControlTargetSetGroup( int id,byte switch_id,byte[] target_group_address,byte request_bitmap) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		MeshFunc.getInstance().clientControlTargetSet(null,0,switch_id,target_group_address,request_bitmap,true,id);
		return Util.PL_OK;		
	}
	
	public int clientControlTargetGet(byte[] addr, int id) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);	
		MeshFunc.getInstance().clientControlTargetGet(addr,mask,false,0);
		return Util.PL_OK;		
	}
	
	public int onoffGet(byte[] addr, int id) {
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);	
		MeshFunc.getInstance().onoffGet(addr,mask,false,0);
		return Util.PL_OK;		
	}

	public int onoffSet(byte[] toAddress, int id, boolean enable,
			int time, int reserve, byte reliable, boolean pair, byte[] lastMac) {

		PlLog.d(TAG, "onoffSet " + enable + ", unitIndex " + id + ", auto "
				+ pair + ", " + (lastMac == null ? 0 : lastMac.length));

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// The on/off and level commands build their mask with genUnitMaskSupportUnits, while the
		// schedule, astro, dynamic and time commands use genUnitMask.
		int mask = genUnitMaskSupportUnits(id);
		// This MeshFunc call takes the groups as a list, so the unit form passes null for it.
		MeshFunc.getInstance().onoffSet(toAddress, mask, (byte) (enable ? 1 : 0), time, reserve,
				reliable, pair, false, null, lastMac);

		return Util.PL_OK;

	}

	public int onoffSetGroup(int groupId, boolean enable, int time,
			int reserve, byte reliable, boolean pair, byte[] lastMac) {

		PlLog.d(TAG, "onoffSetGroup  " + groupId + ", " + enable + ", auto "
				+ pair);

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		// The group id is wrapped in a one-element list because this MeshFunc call takes groups as
		// a list rather than a single id.
		List<Integer> groups = new ArrayList<Integer>();
		groups.add(groupId);
				
		MeshFunc.getInstance().onoffSet(null, 0, (byte) (enable ? 1 : 0), time, reserve,
				reliable, pair, true, groups, lastMac);

		return Util.PL_OK;

	}
	
	public int onoffSetWithAppearance(byte[] toAddress, int id, boolean enable, int app_data,
			int time, int reserve, byte reliable, boolean pair, byte[] lastMac) {

		PlLog.d(TAG, "onoffSet " + enable + ", unitIndex " + id + ", auto "
				+ pair + ", " + (lastMac == null ? 0 : lastMac.length));

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		int mask = genUnitMaskSupportUnits(id);
		MeshFunc.getInstance().onoffSetWithAppearance(toAddress, mask, (byte) (enable ? 1 : 0), 
				app_data,time, reserve,
				reliable, pair, false, 0, lastMac);

		return Util.PL_OK;

	}

	public int onoffSetWithAppearanceGroup(int groupId, boolean enable,  int app_data,int time,
			int reserve, byte reliable, boolean pair, byte[] lastMac) {

		PlLog.d(TAG, "onoffSetGroup " + enable + ", " + groupId + ", auto "
				+ pair + ", " + (lastMac == null ? 0 : lastMac.length));

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().onoffSetWithAppearance(null, 0,
				(byte) (enable ? 1 : 0), app_data,time, reserve, reliable, pair, true,
				groupId, lastMac);

		return Util.PL_OK;

	}

	public int levelSet(byte[] toAddress, int id, short level, int timer,
			int reserve, byte reliable, byte[] lastMac) {

		// level is a short, so masking with 0xffff logs it as unsigned: a level of (short)0xFFFF
		// prints 65535, not -1.
		PlLog.d(TAG, "levelSet " + (level & 0xffff) + ", " + timer);

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int mask = genUnitMaskSupportUnits(id);
		MeshFunc.getInstance().levelSet(toAddress, mask, level, timer, reserve,
				reliable, false, 0, lastMac);

		return Util.PL_OK;

	}

	public int levelSetGroup(int groupId, short level, int timer, int reserve,
			byte reliable, byte[] lastMac) {

		PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (0xffff & level));

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().levelSet(null, 0, level, timer, reserve, reliable,true, groupId, lastMac);

		return Util.PL_OK;

	}

	public int levelSetGroupWithUnit(int groupId, int id, short level, int timer,
			int reserve, byte reliable) {

		PlLog.d(TAG, "levelSetGroupWithUnit " + groupId + ", " + (level & 0xffff));

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// Unlike the other group calls, this one sends a non-zero mask: the unit mask with bit
		// 0x20000000 also set. No lastMac is passed.
		int mask = genUnitMaskSupportUnits(id)|0x20000000;
		MeshFunc.getInstance().levelSet(null, mask, level, timer, reserve, reliable,true, groupId, null);

		return Util.PL_OK;

	}
	
	public int levelSetWithAppearance(byte[] toAddress, int id, short level, int app_data,int timer,
			int reserve, byte reliable, byte[] lastMac) {

		PlLog.d(TAG, "levelSet " + (level & 0xffff) + ", " + app_data);

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int mask = genUnitMaskSupportUnits(id);
		MeshFunc.getInstance().levelSetWithAppearance(toAddress, mask, level, app_data, timer, reserve,
				reliable, false, 0, lastMac);

		return Util.PL_OK;

	}

	public int levelSetWithAppearanceGroup(int groupId, short level, int app_data,int timer, int reserve,
			byte reliable, byte[] lastMac) {

		PlLog.d(TAG, "levelSetGroup " + groupId + ", " + (level & 0xffff));

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().levelSetWithAppearance(null, 0, level, app_data, timer, reserve, reliable,true, groupId, lastMac);

		return Util.PL_OK;

	}
	
	public int sceneRecall(final byte[] toAddress, int id, int lsb_scene_id,
			int msb_scene_id, int transition_time, byte reliable, boolean pair,
			byte[] lastMac) {

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		int mask = genUnitMask(id);
		// Only an address of exactly 4 bytes equal to broadcast_addr is swapped for
		// broadcast_mac_addr. A null address, or one of any other length or value, is passed
		// through unchanged. The null test comes first, so length is never read from null.
		if (toAddress == null || 4 != toAddress.length
				|| !Util.byte_equal(toAddress, broadcast_addr, 0, 4)) {
			
			MeshFunc.getInstance().sceneRecall(toAddress, mask,
					lsb_scene_id, msb_scene_id, transition_time, pair,
					reliable, false, null, lastMac);
		} else {
			MeshFunc.getInstance().sceneRecall(broadcast_mac_addr, mask,
					lsb_scene_id, msb_scene_id, transition_time, pair,
					reliable, false, null, lastMac);
		}

		return Util.PL_OK;

	}

	/**
	 * Builds one frame, broadcasts it, then feeds the same frame to the local handler so this
	 * device processes it as well. Frame layout: 5 header bytes, own_vAddr at bytes 5 to 8, then
	 * the payload from byte 9.
	 */
	public int oneCmdMultiControl(byte[] payload) {
		byte profileData[] = new byte[207];

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		if (payload == null)
			return Util.PL_MESH_NOT_JOINED;

		profileData[0] = 3;
		profileData[1] = 7;
		profileData[2] = 0;
		profileData[3] = 0;
		profileData[4] = 1;
		System.arraycopy(own_vAddr, 0, profileData, 5, 4);
		// profileData holds 207 bytes, so a payload longer than 198 bytes makes arraycopy throw
		// IndexOutOfBoundsException before anything is sent.
		System.arraycopy(payload, 0, profileData, 5 + 4, payload.length);

		// The length is header plus address plus payload; a 10-byte payload gives 19.
		API_send_profile_data(broadcast_addr, profileData,
				(short) (5 + 4 + payload.length),
				(byte) 32);

        // pass the same frame to the local data handler as well
        byte[] dataInfoTmp = new byte[213];
        // The local buffer is 6 bytes larger than profileData and the frame sits at offset 6. The
        // length passed is therefore 6 + 9 + payload.length, which is payload.length + 15; a
        // 10-byte payload gives 25.
        System.arraycopy(profileData, 0, dataInfoTmp, 6, 5 + 4 + payload.length);
        MeshFunc.getInstance().funcDataHandler((byte) 0, dataInfoTmp,(short) (payload.length + 15),false);
		
		return Util.PL_OK;
	}

	public int multiControl(byte[] payload) {
		byte profileData[] = new byte[207];

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		if (payload == null)
			return Util.PL_MESH_NOT_JOINED;

		// Same layout and local echo as oneCmdMultiControl; only the first header byte differs,
		// 0x04 instead of 3.
		profileData[0] = 0x04;
		profileData[1] = 0x07;

		profileData[2] = 0x00;
		profileData[3] = 0x00;
		profileData[4] = 0x01;

		System.arraycopy(own_vAddr, 0, profileData, 5, 4);
		System.arraycopy(payload, 0, profileData, 5 + 4, payload.length);

		API_send_profile_data(broadcast_addr, profileData,
				(short) (5 + 4 + payload.length),
				(byte) 32);
		
		byte[] dataInfoTmp = new byte[213];
        System.arraycopy(profileData, 0, dataInfoTmp, 6, 5 + 4 + payload.length);
        MeshFunc.getInstance().funcDataHandler((byte) 0, dataInfoTmp,(short) (payload.length + 15),false);

		return Util.PL_OK;

	}
	
	public int getBattery(byte[] toAddress) {
	

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		MeshFunc.getInstance().getBattery(toAddress, false, 0);

		return Util.PL_OK;

	}
	
	public int getBatterCache(byte[] toAddress) {
	

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		MeshFunc.getInstance().getBatterCache(toAddress, false, 0);

		return Util.PL_OK;

	}
	
	public int get3rdBtaddr(byte[] toAddress){
		
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		MeshFunc.getInstance().get3rdBtaddr(toAddress, false, 0);

		return Util.PL_OK;
		
	}
	
	public int set3rdBtaddr(byte[] toAddress, byte[] bt_address){
		
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// This overload always sends type 3.
		MeshFunc.getInstance().set3rdBtaddr(toAddress, bt_address, (byte)3, false, 0);
		
		return Util.PL_OK;
	}
	
	public int set3rdBtaddr(byte[] toAddress, byte[] bt_address, int type){
		
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// type is narrowed to a byte, so only its low 8 bits are sent; 259 goes out as 3.
		MeshFunc.getInstance().set3rdBtaddr(toAddress, bt_address, (byte)type, false, 0);
		
		return Util.PL_OK;
	}
	
	public int startRemoteBeacon(byte[] toAddress, byte enable, short duration, byte[] lastMac){
		
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		MeshFunc.getInstance().startRemoteBeacon(toAddress, enable, duration, lastMac);
		
		return Util.PL_OK;
		
	}


}
