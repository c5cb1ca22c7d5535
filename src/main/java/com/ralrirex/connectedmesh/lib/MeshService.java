package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import com.ralrirex.connectedmesh.lib.central.PlMeshCentral;
import com.ralrirex.connectedmesh.lib.peripheral.PlMeshPeripheral;
import com.ralrirex.connectedmesh.lib.util.AttributesManagement;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.DeviceLog;
import com.ralrirex.connectedmesh.lib.util.FingerPrint;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.TestLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.bluetooth.BluetoothDevice;
import java.util.Arrays;
import android.util.Log;
import com.ralrirex.connectedmesh.lib.storage.StoragePingCheck;
import java.util.Calendar;
import android.content.IntentFilter;
import android.provider.Settings;
import com.ralrirex.connectedmesh.lib.util.HandleStatus;



public class MeshService extends Service {
	private final static String TAG = "MeshService";

	/**
	 * Intent actions for broadcastUpdate. Within this class only MESH_SERVICE_CREATE (from
	 * onCreate) and MESH_SERVICE_DESTROY (from onDestroy) are sent, each with an extra whose key
	 * is the action string itself.
	 */
	public final static String JOIN_MESH_SUCCESS = "com.example.bluetooth.le.JOIN_MESH_SUCCESS";
	public final static String UPDATE_DEVICE_LIST = "com.example.bluetooth.le.UPDATE_DEVICE_LIST";
	public final static String MESH_SERVICE_CREATE = "com.example.bluetooth.le.MESH_SERVICE_CREATE";
	public final static String MESH_SERVICE_DESTROY = "com.example.bluetooth.le.MESH_SERVICE_DESTROY";

	public final static String LOCAL_GATT_SERVER_CONNECTED = "com.example.bluetooth.le.LOCAL_GATT_SERVER_CONNECTED";
	public final static String LOCAL_GATT_SERVER_DISCONNECTED = "com.example.bluetooth.le.LOCAL_GATT_SERVER_DISCONNECTED";
	public final static String REMOTE_ADDR = "com.example.bluetooth.le.REMOTE_ADDR";
	public final static String MESHINFO_UPDATE = "com.example.bluetooth.le.MESHINFO_UPDATE";

	public final static byte WELCOME = 0x01;
	public final static byte RESPONSE = 0x02;
	public final static byte DISABLE_MESH = 0x04;

	//commands
	public final static byte GET_PASSWORD = 0x00;
	/**
	 * Command bytes. Some go at byte 6 of a remote-command frame, such as SET_SUBNET,
	 * GET_MLIB_VER, GET_LINK, SET_LINK_ENABLE and GET_SIGN_STATUS. Others follow CMD in the short
	 * local frames sent straight to the link, such as GET_SYNC_TIME, GET_OWN_BT_ADDRESS,
	 * GET_REMOTE_RSSI and LINK_WATCH_TIMER.
	 */
	public final static byte SET_MESH = 0x03;
	public final static byte SET_LINK = 0x10;
	public final static byte SET_SUBNET = 0x13;
	public final static byte GET_PWM_STATUS = 0x05;
	public final static byte GET_OWN_BT_ADDRESS = 0x06;
	public final static byte GET_DEVICE_INFO = 0x07;
	public final static byte SET_FRIENDLY_NAME = 0x08;
	public final static byte GET_FRIENDLY_NAME = 0x09;
	public final static byte GET_VIRTUAL_ADDR = 0x0a;
	public final static byte GET_SLAVE_ROLE_INTERVAL = 0x0b;
	public final static byte SET_MESH_NETNAME = 0x0c;
	public final static byte GET_MLIB_VER = 0x24;
	public final static byte GET_SYNC_TIME = 0x1a;
	public final static byte LINK_WATCH_TIMER = 0x53;
	public final static byte GET_REMOTE_RSSI = 0x51;
	public final static byte SET_LINK_ENABLE = 0x50;
	public final static byte SEND_SEGMENT = 0x21;
	public final static byte SET_MESH_ENCRY = 0x22;
	public final static byte SET_MESH_ENCRY_2 = 0x31;
    /**
     * First payload byte of the frames built by apiMeshSwitchPrepare and apiMeshSwitchStart. The
     * SUBOP byte comes after the sender's 4-byte virtual address and selects the prepare or the
     * start layout.
     */
    public final static byte MESH_SWITCH = 0x2d;
	public final static byte MESH_SWITCH_SUBOP_PREPARE = 0x01;
	public final static byte MESH_SWITCH_SUBOP_START = 0x02;

	/**
	 * Log and RSSI remote commands, written at byte 6 by API_get_rssi, API_set_rssi,
	 * API_set_loglevel, API_get_loglevel and API_get_logdata.
	 */
	public final static byte MESH_COMMAND_LOG_RSSI_GET = 0x25;
    public final static byte MESH_COMMAND_LOG_RSSI_SET = 0x26;
    public final static byte MESH_COMMAND_LOG_LEVEL_SET = 0x27;
    public final static byte MESH_COMMAND_LOG_LEVEL_GET = 0x28;
    public final static byte MESH_COMMAND_LOG_LEVEL_DATA = 0x29;

	/**
	 * Tag and beacon remote commands, written at byte 6 by apiTagSyncSet, apiTagFind and the
	 * API_beacon_* methods.
	 */
	public final static byte MESH_COMMAND_TAG_SYNC = 0x46;
    public final static byte MESH_COMMAND_TAG_REPORT = 0x47;
    public final static byte MESH_COMMAND_BEACON_CONFIG = 0x43;
    public final static byte MESH_COMMAND_BEACON_START = 0x44;
    public final static byte MESH_COMMAND_BEACON_CHECK = 0x45;
	public final static byte MESH_COMMAND_TAG_FIND = 0x4a;
    public final static byte MESH_COMMAND_TAG_FOUND = 0x4B;
	public final static byte SEARCH_OUT_OF_RSSI_LIMIT = 0x2c;

	public final static byte GET_SIGN_STATUS = 0x30;

	/**
	 * Data channel used by apiOtaConfig. It has the same value as CENTRAL_LOGIN (0x16), so a raw
	 * 0x16 byte can only be read correctly by knowing where it sits in the frame.
	 */
	public final static byte DATA_CHANNEL_OTA_CONFIG = 0x16;

	public final static byte MESH_COMMAND_GET_PHY = 0x2e;

	//channel
	public final static byte CHANNEL_MAC = 0x14;

	//mesh log
	public final static byte MESH_LOG = 8;

	//subnet roles
	public final static byte SUBNET_ROLE_NONE = 0;
	public final static byte SUBNET_ROLE_FATHER = 1;
	public final static byte SUBNET_ROLE_CHILD = 2;

    /**
     * Remote command sent by apiGetSysResource, followed by one flag byte: 1 for a detailed
     * report, 0 otherwise.
     */
    public final static byte SYS_RESOURCE_CHECK = 0x2a;

	public final static byte CENTRAL_LOGIN = 0x16;
	public final static byte PERIPHERAL_LOGIN = 0x19;

	public final static byte CENTRAL_GET_PWD = 0x20;

	public final static byte GET_FINGERPRINT = 0x42;
	public final static byte PUBLISH_FINGERPRINT = 0x41;
	public final static byte GET_LINK = 0x40;

	/**
	 * Values for getFingerPrintState. A successful start of either join method resets the state to
	 * FINGER_PRINT_STATE_INIT (0).
	 */
	public final static int FINGER_PRINT_STATE_INIT = 0;
	public final static int FINGER_PRINT_STATE_GET = 1;
	public final static int FINGER_PRINT_STATE_WAIT_PING = 2;
    public final static int FINGER_PRINT_STATE_FINISH = 3;
	/**
	 * Public fingerprint exchange state. This class only resets it to 0 when a central or
	 * peripheral join starts successfully.
	 */
	public int getFingerPrintState = 0;
	public boolean enableFingerPrint = false;

	//data packet
	public final static byte CMD = 0x01;
	/**
	 * CMD opens the two- and three-byte local frames sent directly over the link. The literal 0x03
	 * at byte 0 of most mesh frames in this class has the value of DATA_EVENT.
	 */
	public final static byte DATA_EVENT = 0x03;
	public final static byte MESH_EVENT = 0x04;

	//mesh event
	public final static byte MESH_EVENT_SEGMENT_PACKET = 0x04;

	//mesh response
	public final static byte MESH_RESPONSE_SUCCESS = 0x00;
	public final static byte MESH_RESPONSE_INVALID_LENGTH = 0x01;
	public final static byte MESH_RESPONSE_INVALID_CMD = 0x02;
	public final static byte MESH_RESPONSE_INVALID_PARAMETER = 0x03;
	//mesh busy
	public final static byte MESH_COMMAND_MESH_BUSY = 0x17;

	public final static int MAX_MTU_SIZE = 214;

	/**
	 * Status codes passed to MeshCallback.onMeshStatusChanged. This class itself reports
	 * MeshStatusJoinStarted, MeshStatusScaning and MeshStatusPeripheral.
	 */
	public final static int MeshStatusScaning = 0;
    public final static int MeshStatusConnecting = 1;				//connecting
    public final static int MeshStatusReconnecting = 2;			// reconnecting
    public final static int MeshStatusConnected = 3;
    public final static int MeshStatusConnectionReady = 4;
    public final static int MeshStatusDisconnected = 5;
    public final static int MeshStatusWelcome = 6;
    public final static int MeshStatusMeshChanged = 7;
    public final static int MeshStatusMeshListChanged = 8;
	public final static int MeshStatusWrongPwd = 9;
	public final static int MeshStatusAlreadyConnected = 10;
    public final static int MeshStatusPeripheral = 11;
    public final static int MeshStatusJoinFail = 12;
    public final static int MeshStatusJoinStarted = 13;
    public final static int MeshStatusBusy = 14;

    /**
     * Advertising formats passed as the second argument of MeshCommon.startIBeaconAdvertise. This
     * class uses ADV_PHONE, ADV_RESET, ADV_HOMEID, ADV_NORMAL_SETMESH_E1, ADV_NORMAL_SETMESH_E2,
     * ADV_NORMAL_SETMESH_E2_CID_PID and ADV_NORMAL_DISCOVERABLE_RAW.
     */
    public final static byte ADV_SINGLE = 0x01;
    public final static byte ADV_BROADCAST  =  0x02;
    public final static byte ADV_NORMAL  =  0x03;
	public final static byte ADV_NORMAL_SETMESH  =  0x04;
	public final static byte ADV_PHONE = 0x05;
    public final static byte ADV_RESET = 0x07;
    public final static byte ADV_PHONE_E1 = 0x08;
    public final static byte ADV_DISCOVERABLE = 0x09;
    public final static byte ADV_BROADCAST_E1 = 0x0a;
    /**
     * 0x82 does not fit a signed byte, so the cast stores -126. A comparison against the int
     * literal 0x82 would never match; compare against this constant or (byte) 0x82 instead.
     */
    public final static byte ADV_CONNECTABLE = (byte) 0x82;
	public final static byte ADV_NORMAL_SETMESH_E1 = 13;
	public final static byte ADV_HOMEID = 0x0c;

	public final static byte ADV_NORMAL_SETMESH_E2 = 33;

	/**
	 * Used by discoverableControl, whose packet is the MAC, a sequence byte, a 16-bit control word
	 * and the caller's control bytes.
	 */
	public final static byte ADV_NORMAL_DISCOVERABLE_RAW = 35;			//using the advertising packet as the complete raw data
	public final static byte ADV_NORMAL_SETMESH_E2_CID_PID = 36;			//cid, pid

	/**
	 * apiOtaConfig writes these values as literals at byte 0: 0x06/0x07 for a provisioner and
	 * 0x09/0x0A otherwise, taking the second value of each pair when fastReboot is set.
	 */
	public final static byte OTA_CONFIG_CLIENT_GET =  0x06;			//data channel:0x16
	public final static byte OTA_CONFIG_CLIENT_SET =  0x07;			//data channel:0x16
	public final static byte OTA_CONFIG_CLIENT_STATUS =  0x08;		//data channel:0x16
	public final static byte OTA_CONFIG_SERVER_GET =  0x09;		//data channel:0x16
	public final static byte OTA_CONFIG_SERVER_SET =  0x0a;		//data channel:0x16
	public final static byte OTA_CONFIG_SERVER_STATUS =  0x0b;		//data channel:0x16

	/**
	 * Values above 0x7f need the cast: DATA_CHANNEL_PWM holds -94 and DATA_CHANNEL_PING_RESPONSE
	 * holds -1 as Java bytes.
	 */
	public final static byte  DATA_CHANNEL_PWM = (byte)0xa2;
	public final static byte  DATA_CHANNEL_PWM_STATUS = (byte)0xb0;
	public final static byte  DATA_CHANNEL_REMOTE_CMD = 0x11;
	public final static byte  DATA_CHANNEL_REMOTE_RESPONSE = 0x12;
	public final static byte  DATA_CHANNEL_PING_RESPONSE = (byte) 0xff;
	public final static byte  DATA_CHANNEL_UART0 = (byte) 0xa0;
	public final static byte  DATA_CHANNEL_UART1 = (byte) 0xa1;

	public final static byte BROADCAST_MESHINFO =  0x02;

	/**
	 * Base channel opcode. The profile and user-data senders add sendAppearance to it, and
	 * mesh_send_data treats opcodes 0x20 to 0x3f as channel commands that may carry the sync
	 * trailer.
	 */
	public final static byte  CHANNEL_0 = 0x20;

	//unit masks
	private final static int UNIT_MASK = 0x80000000;
	/**
	 * Bit 31 (UNIT_MASK) marks the low 16 bits as a ready-made mask. Here all 16 bits are set, so
	 * both mask helpers cast this value to the short -1, which widens back to 0xFFFFFFFF with
	 * every unit bit set.
	 */
	public final static int UNIT_MASK_ALL = 0x8000ffff;
	/**
	 * OR-ed onto the converted mask by the *GroupWithUnit methods, so their group commands carry a
	 * unit mask with this bit set instead of the 0 that the plain group variants pass.
	 */
	public final static int UNIT_MASK_GROUP_UNIT_MODE = 0x20000000;
	/**
	 * Bit 30 marks an address that is already in units mode. genUnitMaskSupportUnits passes such a
	 * value through unchanged, whereas genUnitMask would use it as a shift count.
	 */
	public final static int UNIT_MASK_UNITS_MODE = 0x40000000;

    /**
     * Returned from onBind. Clients in the same process cast it to LocalBinder and call getMesh to
     * reach this service.
     */
    private final IBinder mBinder = new LocalBinder();


    public class LocalBinder extends Binder
    {
    	/**
    	 * Returns the enclosing service object, which is the one that went through onCreate and
    	 * holds the context, adapter and GATT server.
    	 */
    	public MeshService getMesh()
    	{
            return MeshService.this;
        }
    }

	/**
	 * Static, so the library version string can be read before any binding.
	 */
	public static String API_get_ver() {
		return lib_ver;
	}

    /**
     * Signed RSSI byte (default -80), stored by both set-mesh-info calls and copied into the
     * create-mesh payloads. genMeshSetData places it at byte 8.
     */
    private byte rssi = -80;
    
    /**
     * Node count, zeroed by libExitMesh and API_exit_cmd. When cmdDelayTime is 0, mesh_send_data
     * adds device_num * 4 ms to the sync delay; for example, 25 nodes add 100 ms.
     */
    public static int device_num = 0 ;
    /**
     * Known devices, wrapped with Collections.synchronizedList. size() and get() are still
     * separate calls, so several index loops below catch IndexOutOfBoundsException in case the
     * list shrinks between them.
     */
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());
    
    /**
     * Link flag, cleared in onCreate and when Bluetooth turns off. The join methods refuse to
     * start while it is true, and isAbleToSendData returns it whenever BLE transport is in use.
     */
    public static boolean connection_st = false;
    
    public static boolean scan_mac_check = false;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBTAdapter;

	/**
	 * Receiver of status, data and adapter events. Every call site in this class checks it for
	 * null, so the service runs without one registered.
	 */
	public MeshCallback mCallback;
    /**
     * Fixed 4-byte buffers filled by copying in API_set_mesh_info and apiSetVariablePwdMeshInfo.
     * This class copies into them rather than replacing the arrays, so references taken earlier
     * see later values.
     */
    public static byte []homeid = new byte[4];
    public static byte []pwd = new byte[4];
    /**
     * Password of any length of at least 4 bytes, set by apiSetVariablePwdMeshInfo and set back to
     * null by API_set_mesh_info. genRemoteBeaconMeshSetDataLongPwd accepts it only when it is
     * exactly 8 bytes.
     */
    public static byte[] variablePwd;
    /**
     * This node's 4-byte virtual address. It is written as the sender field (bytes 7..10) of
     * remote-command frames and split into 2-bit levels by getParentVaddr.
     */
    public static byte []own_vAddr = new byte[4];
    /**
     * All-0xff targets. The 4-byte form addresses every node by virtual address; the 6-byte form
     * is used where a MAC-sized target is needed, as in pingLowPowerAll and the broadcast case of
     * sceneRecall.
     */
    public static final byte []broadcast_addr = new byte[]{(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
    public static final byte []broadcast_mac_addr = new byte[]{(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};

    /**
     * Set in onCreate. broadcastUpdate does nothing while it is still null.
     */
    private Context context;
    public  String btMac = "8B:FC:7F:D0:AB:38";  //this will be changed in onCreate

    /**
     * 1 while a central join is running. The join timeout switches to peripheral advertising only
     * while it is still 1, and libExitMesh sets it to 0 in central mode.
     */
    public static int join_state ;
	/**
	 * 0 means central and 1 means peripheral. It picks the link object that sends data and the way
	 * libExitMesh leaves; with any other value the send paths send nothing.
	 */
	public static int join_mode = 0;
	/**
	 * Set to System.currentTimeMillis() when pings, the broadcast ping frame and version requests
	 * go out.
	 */
	public static long startTime;
	/**
	 * Three-byte frame starting with CMD. API_exit_cmd sends it to each backup peripheral device
	 * and then to the main peripheral link.
	 */
	public static final byte[] exit_cmd = {0x01, 0x15, 0x55};

	/**
	 * Selects the marker byte that API_get_mesh_homeid_from_scan looks for: 0xc1 when true, 0xc0
	 * when false.
	 */
	public static boolean flow_control_enable = false;

	/**
	 * Forced to true by API_auto_join_mesh just before it starts a peripheral join.
	 */
	public static boolean peripheral_stop_adv_after_welcome = true;
	/**
	 * When true, API_join_mesh waits 8000 ms instead of 3000 ms before falling back to peripheral
	 * mode. Both set-mesh-info calls reset it to false.
	 */
	public boolean g_central_joined = false;		//true, means, joined the mesh network as a mesh central node.

	/**
	 * When false, pingAll and the broadcast ping variants keep the device list instead of clearing
	 * it. API_ping_all clears the list regardless of this flag. libCaclStatus is only stored and
	 * returned by this class.
	 */
	public static boolean libClearList = true;
	public static boolean libCaclStatus = true;

	/**
	 * Network id filter of the latest application-layer receive, set by appLayerRecvData.
	 * gTxMeshID, when it is not empty, is passed with generated data to
	 * MeshCallback.onDataGenerated.
	 */
	public static String gRxMeshID = "";
	public static  String gTxMeshID = "";

	/**
	 * Set by setGwMac and cleared when transport switches back to BLE.
	 */
	public static String gwMac = "";

	/**
	 * Template for the 16-byte trailer that mesh_send_data appends to sync channel commands. Each
	 * such send overwrites its first four bytes with the computed delay, and its last four bytes
	 * equal cmdDelayMagicNum. Because the array is static, the overwrite is shared by every send.
	 */
	public static byte[] cmdDelay = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x2a,(byte) 0x84,(byte) 0xdb,0x32};
    /**
     * Base execution time in ms. The trailer is appended only when useSyncCmd is true and this
     * value is above 0.
     */
    public static long cmdExecTime = 0;

	public static long cmdDelayTime = 0;				//the command is supposed to be execute after cmdDelayTime ms after command send.
	/**
	 * Subtracted from System.currentTimeMillis() in mesh_send_data, so the computed delay grows by
	 * the local time elapsed since this base was taken.
	 */
	public static long systemBaseTime = 0;

	/**
	 * Master switch for the sync trailer in mesh_send_data.
	 */
	public static boolean useSyncCmd = false;

	public static byte []cmdDelayMagicNum = new byte[]{(byte) 0x2A,(byte) 0x84,(byte) 0xDB,(byte) 0x32};

	/**
	 * Set together with the start of scan mode 8 by apiGetSyncTimeByAdv.
	 */
	public static boolean syncTimeGetByAdv = false;


	public static boolean GROUP_SCENE_UINT16 = false;
	/**
	 * Offset added to a CHANNEL_0 opcode by the profile and user-data senders. With a value of 2,
	 * opcode 0x20 is sent as 0x22.
	 */
	public static int	sendAppearance = 0;


	/**
	 * Opened in onCreate with PlMeshPeripheral as its callback and closed in onDestroy. It stays
	 * null when the platform cannot open a server, and the setup steps are then skipped.
	 */
	private BluetoothGattServer mGattServer;

	public static boolean bleRxCbEnable = false;
	public static String lib_ver = "3.0.117";

    /**
     * Starts as an object created at class load, so getInstance does not return null before the
     * service exists. onCreate replaces it with the running service; the class-load object never
     * goes through onCreate here, so it has no context or adapter.
     */
    private static MeshService ourInstance = new MeshService();

    /**
     * Many methods below reach shared state through this static accessor rather than through this.
     */
    public static MeshService getInstance() {
        return ourInstance;
    }

	/**
	 * API_add_device sets the flag together with the target MAC and add level, and every join
	 * method clears the flag.
	 */
	public static boolean g_is_add_device = false;
	public static String g_add_device_str = "";
	public static int deviceAddLevel = 0;
	/**
	 * test_func names the target passed to TestLog.writeData by API_ping_all, pingAll and the
	 * test-counter calls.
	 */
	public static boolean test_logging = false;
	public static String test_func = "";

	/**
	 * RSSI threshold for scan mode 7, stored by API_scan_nearby_dev before that scan starts.
	 */
	public static int nearbyRssiLimit = -40;

	/**
	 * scanRawAdv is only stored, by scanRawAdvEnable. need_ask_join_method is set by
	 * API_auto_join_mesh exactly when the stored join method is 0.
	 */
	public static boolean scanRawAdv = false;
	public static boolean need_ask_join_method = false;

	/**
	 * When false, mesh_send_data hands frames to MeshCallback.onDataGenerated instead of
	 * Bluetooth, and isAbleToSendData reports true regardless of connection_st.
	 */
	private boolean dataTransmitByBLE = true;
	/**
	 * Identifier drawn by apiMeshSwitchPrepareRandom and carried unchanged in both the prepare
	 * frame and the start frame. It is 0 until the first draw.
	 */
	private int gMeshChangeIdentify = 0;

	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the object. All the delayed runnables in this class run there.
	 */
	public Handler mHandler = new Handler();

	/**
	 * Posted 1000 ms after each discoverableControl packet to stop that advertising.
	 */
	Runnable runableDiscoverableControlTimeout = new Runnable() {
		@Override
		public void run() {
			MeshCommon.getInstance().stopAdvertise();
			PlLog.d(TAG, "discoverableControl stop");
		}
	};

	/**
	 * Sequence byte written at offset 6 of each discoverableControl packet.
	 */
	byte discoverableIndex = 0;

	//when the central join is still in progress, fall back to advertising as a peripheral
	Runnable runable_central_join_timeout = new Runnable() {
		@Override
		public void run() {
			// Only a join still in progress (join_state 1) switches over; one that libExitMesh has
			// reset to 0 is left alone. The switch stops the connectable scan and sets join_mode
			// to 1, so outgoing data then goes through PlMeshPeripheral.
			if (join_state == 1) {
				API_scan_connectable_dev(false);
				join_mode = 1;

				// Payload is 10 bytes: homeid in 0..3, then the six bytes of the parsed btMac.
				byte[] advData = new byte[10];
				System.arraycopy(homeid, 0, advData, 0, 4);
				System.arraycopy(Util.hexStringToBytes(btMac), 0, advData, 4, 6);

				// The same stop, wait 100 ms, start sequence that API_peripheral_join_mesh uses.
				MeshCommon.getInstance().stopAdvertise();
				Util.sleep(100L);

				if (mCallback != null) {
					mCallback.onMeshStatusChanged(MeshStatusPeripheral, "");
				}
				MeshCommon.getInstance().startIBeaconAdvertise(advData, ADV_PHONE);
				PlLog.d(TAG, "timeout adv join: " + join_state);
			}
		}
	};

	/**
	 * Posted 300 ms after libExitMesh by API_rejoin_mesh. libExitMesh also removes it, so any
	 * later exit cancels a rejoin that is still pending.
	 */
	Runnable runable_rejoin = new Runnable() {
		@Override
		public void run() {
			API_central_join_mesh();
		}
	};

	/**
	 * Posted by API_peripheral_rejoin_mesh 300 ms after leaving an existing connection.
	 */
	Runnable runable_peripheral_rejoin = new Runnable() {
		@Override
		public void run() {
			API_peripheral_join_mesh();
		}
	};

	/**
	 * Posted by API_auto_rejoin_mesh 300 ms after leaving an existing connection.
	 */
	Runnable runable_auto_rejoin = new Runnable() {
		@Override
		public void run() {
			API_auto_join_mesh();
		}
	};

	/**
	 * Fires 5000 ms after API_adv_homeid. It reports result 1 with an empty string to the
	 * callback, then stops the share-result scan and the home id advertising.
	 * stopRunableShareHomeid removes it early.
	 */
	Runnable runableShareHomeid = new Runnable() {
		@Override
		public void run() {
			if (getInstance().mCallback != null) {
				getInstance().mCallback.onHomeidShareSendResult("", 1);
			}
			scanShareHomeIdResult(false, false);
			MeshCommon.getInstance().stopAdvertise();
			PlLog.d(TAG, "API_adv_homeid timeout");
		}
	};

	/**
	 * Throttle for gpsChanged: cleared when a change is handled and set again by runableGpsTimeout
	 * 300 ms later.
	 */
	private boolean gpsAllowCallback = true;

	Runnable runableGpsTimeout = new Runnable() {
		@Override
		public void run() {
			gpsAllowCallback = true;
			PlLog.d(TAG, "discoverableControl stop");
		}
	};

	/**
	 * Tracks adapter state. On STATE_OFF it drops peripheral connections and clears connection_st,
	 * on STATE_TURNING_OFF it stops scanning, and every state is forwarded to the callback.
	 */
	private final BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Defaults to 0 when the extra is missing. 0 matches none of the STATE_* cases, so
			// only the callback sees it.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				switch (state) {
					// Clearing connection_st lets the join methods start again once the adapter is
					// back on.
					case BluetoothAdapter.STATE_OFF:
						PlLog.e(TAG, "BT STATE_OFF");
						PlMeshPeripheral.getInstance().btOffDisconnectedAll();
						connection_st = false;
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						PlLog.e(TAG, "BT STATE_TURNING_ON");
						break;
					case BluetoothAdapter.STATE_ON:
						PlLog.e(TAG, "BT STATE_ON");
						break;
					// Scanning is stopped at TURNING_OFF, before the adapter reaches STATE_OFF.
					case BluetoothAdapter.STATE_TURNING_OFF:
						PlMeshCentral.getInstance().plMeshScan(false, 0);
						PlLog.e(TAG, "BT STATE_TURNING_OFF");
						break;
					default:
						break;
				}

				// Forwards the raw state, including values that no case handled.
				if (mCallback != null) {
					mCallback.onBluetoothAdapterChanged(state);
				}
			} else if (LocationManager.MODE_CHANGED_ACTION.equals(action)) {
				gpsChanged();
			}
		}
	};

	/**
	 * Runs 5000 ms after startSyncTimeRunnable and sends the query only if the link is still up.
	 * libExitMesh and onDestroy remove it.
	 */
	Runnable runableGetSyncTime = new Runnable() {
		@Override
		public void run() {
			if (connection_st) {
				apiGetSyncTime();
			}
		}
	};

	/**
	 * Sends an intent whose single extra is keyed by the action name itself and carries data. It
	 * does nothing until onCreate has set context.
	 */
	public void broadcastUpdate(final String action, final String data) {
		final Intent intent = new Intent(action);
		intent.putExtra(action, data);
		if (context != null) {
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Bound clients get mBinder, whose getMesh returns this service.
	 */
	public IBinder onBind(Intent intent) {
		PlLog.d(TAG, "onBind");
		return mBinder;
	}

	/**
	 * The default Service.onUnbind returns false, so no onRebind call is requested.
	 */
	public boolean onUnbind(Intent intent) {
		PlLog.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}
  /**
   * The steps run in a fixed order. The placeholder behind getInstance is replaced first, so any
   * getInstance call made from the helper inits below returns this service. Then the join-method
   * preferences load, the adapter and a random local address are fetched, MeshCommon gets the
   * adapter, the peripheral, central, group, attribute and fingerprint helpers initialise, and
   * only after that is the GATT server opened and the state receiver registered.
   */
  public void onCreate() {
		super.onCreate();

		context = this;
		ourInstance = MeshService.this;

		connection_st = false;

		// MeshJoinMethod is initialised from the private "mesh_lib" preferences (mode 0 is
		// Context.MODE_PRIVATE) before join_method is tested further down.
		SharedPreferences pref = getSharedPreferences("mesh_lib", 0);
		MeshJoinMethod.getInstance().init(pref);

		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// getAdapter can return null on hardware without Bluetooth. API_is_mesh_supported and
		// API_add_device test for that case.
		mBTAdapter = mBluetoothManager.getAdapter();

		// A new random address on each service start. Its six bytes fill bytes 4..9 of the
		// peripheral-join advertising payload.
		btMac = Util.getRandomAddr();

		// MeshCommon gets the adapter here. Every advertising call in this class goes through
		// MeshCommon.
		MeshCommon.getInstance().init(mBTAdapter);

		PlMeshPeripheral.getInstance().init();
		PlMeshCentral.getInstance().init(this);
		GroupNameManagement.getInstance().init(this);
		AttributesManagement.getInstance().init(this);
		FingerPrint.getInstance().init(this);

		// PlMeshPeripheral is passed as the server callback, so connection and request events on
		// this server reach it.
		mGattServer = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).openGattServer(this, PlMeshPeripheral.getInstance());
		if (mGattServer != null) {
			// The services are cleared first, so setupServices starts from an empty table.
			mGattServer.clearServices();
			PlMeshPeripheral.getInstance().setupServices(mGattServer);

			PlMeshPeripheral.getInstance().printConnected(mBluetoothManager);
			PlMeshPeripheral.getInstance().exitConnected(mBluetoothManager);

			// With stored join method 1, PlMeshPeripheral.clear is also called; for other methods
			// it is skipped.
			if (1 == MeshJoinMethod.join_method) {
				PlMeshPeripheral.getInstance().clear(mBluetoothManager);
			}
		}

		PlLog.d(TAG, "MeshService  " + lib_ver + ", mac:" + btMac);

		broadcastUpdate(MESH_SERVICE_CREATE, "");

		// Registered for ACTION_STATE_CHANGED only (see btStateIntentFilter) and unregistered in
		// onDestroy.
		registerReceiver(btStateReceiver, btStateIntentFilter());


		// The file log helpers initialise last.
		DeviceLog.init();
		TestLog.init();
	}

    /**
     * Teardown stops scanning, closes the GATT server and broadcasts MESH_SERVICE_DESTROY. It also
     * removes the pending sync-time query, so the query cannot fire after destruction, and
     * unregisters the receiver that onCreate registered.
     */
    public void onDestroy(){
		PlMeshCentral.getInstance().plMeshScan(false, 0);
		if (mGattServer != null) {
			mGattServer.close();
		}
    	broadcastUpdate(MESH_SERVICE_DESTROY, "");
		PlLog.d(TAG,"=== MeshService onDestroy()");

		mHandler.removeCallbacks(runableGetSyncTime);

		this.unregisterReceiver(btStateReceiver);
    	super.onDestroy();
    }

	/**
	 * True when the length differs from expectedLength. Callers test for null first, because
	 * array.length throws on a null array.
	 */
	private boolean is_array_length_invalid(byte[] array,int expectedLength){
        if (array.length != expectedLength) {
           return true;
        }
        
        return false;
	}

	/**
	 * Data channels registered through API_register_mesh_data_channel, stored without duplicates.
	 */
	public List<Byte> type_list = new ArrayList<>();

	//mesh API & callback

	public void mesh_send_data(byte[] data_) {
		// Single send path for every mesh frame built in this class; null or empty input is
		// dropped. In application-layer mode the frame goes to the callback. Otherwise it goes out
		// through PlMeshCentral when join_mode is 0, encrypted when PlMeshCentral.deviceSecurity
		// is set, or through PlMeshPeripheral when join_mode is 1, encrypted when the remote
		// device_type is 1. Sync channel frames first get a 16-byte execution-time trailer.
		if(data_ == null || data_.length == 0)	return;

		StringBuilder strLog = new StringBuilder();

		// In application-layer mode with a callback registered, the frame leaves here. Without a
		// callback it falls through to the Bluetooth path.
		if (!dataTransmitByBLE && mCallback != null) {
			if (gTxMeshID.length() > 0) {
				mCallback.onDataGenerated(data_, gTxMeshID);
			} else {
				mCallback.onDataGenerated(data_);
			}

            // Returning here keeps the frame from also going out over Bluetooth.
            return;
		}

		byte []data = data_;
        //for channel commands with synchronized execution, append the execution time trailer
		if(useSyncCmd && cmdExecTime > 0 && 3 == data[0] && data.length > 5){
			int opcode = data_[5];     //currently just defined one byte opcode
			// Only CHANNEL_MAC (0x14) and the channel opcodes 0x20..0x3f get the trailer. A remote
			// command such as DATA_CHANNEL_REMOTE_CMD (0x11) at byte 5 falls through to the plain
			// send below.
			if(CHANNEL_MAC == opcode || (CHANNEL_0 <= opcode && 0x3f >= opcode)){
				// Delay is cmdExecTime plus the time since systemBaseTime plus an extra. For
				// example, cmdExecTime 1000, 500 ms elapsed, cmdDelayTime 0 and 10 devices give
				// 1000 + 500 + 40 = 1540.
				long timeDelay = cmdExecTime + System.currentTimeMillis() - systemBaseTime;

				// Without a fixed cmdDelayTime, the extra grows by 4 ms per known node.
				if(cmdDelayTime == 0L){
					timeDelay = timeDelay + device_num * 4;
				}else{
					timeDelay = timeDelay + cmdDelayTime;
				}

				// Holds the original frame followed by the 16 trailer bytes, so a 10-byte frame
				// becomes 26 bytes.
				byte[] dataWithTrailer = new byte[data.length + 16];
				System.arraycopy(data, 0, dataWithTrailer, 0, data.length);
				// The long is cast to int, keeping its low 32 bits, and written into the shared
				// cmdDelay template before the template is copied behind the frame.
				Util.int2byte((int) timeDelay, cmdDelay, 0);

				System.arraycopy(cmdDelay, 0, dataWithTrailer, data.length, 16);
				strLog.append(join_mode).append(" ")
				.append(PlMeshPeripheral.remote_device == null ? "" : PlMeshPeripheral.remote_device.device_type).append(", ")
				.append(timeDelay).append(" mesh_send_data ").append(Util.byte2HexStr_haspace(dataWithTrailer));
				PlLog.d(TAG,strLog.toString());

				// Same routing and encryption choice as the plain path below, applied to the frame
				// that carries the trailer.
				if(join_mode == 0){
					if (PlMeshCentral.deviceSecurity) {
						PlMeshCentral.getInstance().sendBtDataEncry(dataWithTrailer);
					} else {
						PlMeshCentral.getInstance().sendBtData(dataWithTrailer);
					}

				}else if(1 == join_mode){
					if(PlMeshPeripheral.remote_device != null && PlMeshPeripheral.remote_device.device_type == 1){
						PlMeshPeripheral.getInstance().sendBtDataEncry(dataWithTrailer);
					}else{
						PlMeshPeripheral.getInstance().sendBtData(dataWithTrailer);
					}
				}
				// Returning keeps the frame from being sent a second time without the trailer.
				return;
			}
		}

		// Plain path: log the frame, then send it unchanged.
		strLog.append(join_mode).append(" ")
		.append(PlMeshPeripheral.remote_device == null ? "" : PlMeshPeripheral.remote_device.device_type).append(", mesh_send_data ")
        .append(Util.byte2HexStr_haspace(data));

		PlLog.d(TAG,strLog.toString());
		// join_mode 0 sends as central, encrypted when PlMeshCentral.deviceSecurity is set. A
		// join_mode other than 0 or 1 sends nothing.
		if(join_mode == 0){
			if(PlMeshCentral.deviceSecurity == true){
				PlMeshCentral.getInstance().sendBtDataEncry(data);
			}else{
				PlMeshCentral.getInstance().sendBtData(data);
			}
		}else if(1 == join_mode){   //i'm peripheral
			if(PlMeshPeripheral.remote_device != null && PlMeshPeripheral.remote_device.device_type == 1)
				PlMeshPeripheral.getInstance().sendBtDataEncry(data);
			else
				PlMeshPeripheral.getInstance().sendBtData(data);
		}
	}

    public String API_get_mesh_homeid_from_scan(String deviceAddress, byte[] scanRecord) {
        String homeIdStr = null;
        // The address string is parsed with Util.hexStringToBytesInv. Bytes 3..5 of the result
        // must match one of two fixed triples before the scan record is searched at all.
        byte[] addressBytes = Util.hexStringToBytesInv(deviceAddress);

        /**
         * 扫描的mac中是否有we_share pl_share的homeid
         */
        if (((0x69 == addressBytes[3] && (byte)0x95 == addressBytes[4] && 0x00 == addressBytes[5])
                || ((byte)0xd7 == addressBytes[3] && (byte)0xac == addressBytes[4] && (byte)0xf0 == addressBytes[5])) ) {
            // Tries start offsets 0..6. The last try reads up to index 12, so scanRecord needs at
            // least 13 bytes.
            for (int i = 0 ; i < 7; i++) {
                byte expectedType = (byte)(flow_control_enable ? 0xc1 : 0xc0);
                // A match needs the marker byte, then 0xff, then 0x82, 0x01 or 0x02; the next four
                // bytes are the home id. For example, c0 ff 01 aa bb cc dd at offset 2 returns
                // Util.byte2int of aa bb cc dd as a decimal string.
                if (expectedType == scanRecord[i] && (byte)0xff == scanRecord[i + 1] && ((byte)0x82 == scanRecord[i + 2] || 0x01 == scanRecord[i + 2] || 0x02 == scanRecord[i + 2])) {
                    byte[] scanHomeid = new byte[4];
                    scanHomeid[0] = scanRecord[i + 3];
                    scanHomeid[1] = scanRecord[i+4];
                    scanHomeid[2] = scanRecord[i+5];
                    scanHomeid[3] = scanRecord[i+6];

                    return String.valueOf(Util.byte2int(scanHomeid));
                }
            }
        }

        // Still null here when either the address or the scan record did not match.
        return homeIdStr;
    }


    /**
     * These functions need to be called before creating or joining a mesh.
     */
    /**
     * You can set your own homeid and password to a service
     */
    public boolean API_set_mesh_info(byte[] homeid, byte[] pwd, byte rssi) {
        // Both arrays must be exactly 4 bytes, otherwise the method returns false and nothing
        // changes. On success the fixed password replaces any variable one and the central-joined
        // flag resets. MeshCommon receives the new pair, and group-name and fingerprint storage
        // switch to the hex string of the home id.
        if (true == is_array_length_invalid(homeid, 4) || true == is_array_length_invalid(pwd, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(homeid) + ", rssi:" + rssi);
        System.arraycopy(homeid, 0, MeshService.homeid, 0, 4);
        System.arraycopy(pwd, 0, MeshService.pwd, 0, 4);
        this.rssi = rssi;
        MeshService.variablePwd = null;
        g_central_joined = false;
        MeshCommon.getInstance().setHomeidPassword(MeshService.homeid, MeshService.pwd);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(MeshService.homeid));
        FingerPrint.getInstance().initMeshFingerPrint(Util.byte2HexStr(MeshService.homeid));
        return true;
    }
    /**
     * Like API_set_mesh_info, but for passwords of 4 or more bytes. The password is copied into
     * variablePwd, the fixed pwd buffer is filled with zero bytes, and MeshCommon receives the
     * variable password with its length.
     */
    public boolean apiSetVariablePwdMeshInfo(byte[] homeid, byte[] pwd, byte rssi) {
        if (true == is_array_length_invalid(homeid, 4)) {
            return false;
        }
        if (null == pwd ||  pwd.length < 4) {
            return false;
        }
        PlLog.d(TAG, "API_set_mesh_info homeid:" + Util.byte2HexStr(homeid) + ", rssi:" + rssi);
        System.arraycopy(homeid, 0, MeshService.homeid, 0, 4);
        // A private copy, so later changes to the caller's array do not affect the stored
        // password.
        MeshService.variablePwd = new byte[pwd.length];
        System.arraycopy(pwd, 0, MeshService.variablePwd, 0, pwd.length);
        this.rssi = rssi;
        MeshService.pwd[0] = 0;
        MeshService.pwd[1] = 0;
        MeshService.pwd[2] = 0;
        MeshService.pwd[3] = 0;
        g_central_joined = false;
        MeshCommon.getInstance().setHomeidVariablePassword(MeshService.homeid, MeshService.variablePwd, MeshService.variablePwd.length);
        GroupNameManagement.getInstance().initMeshGroupNameInfo(Util.byte2HexStr(MeshService.homeid));
        FingerPrint.getInstance().initMeshFingerPrint(Util.byte2HexStr(MeshService.homeid));
        return true;
    }

    /**
     * get the mesh homeid and password.
     *
     * @return
     */
    public byte[] API_get_mesh_info() {
        // Returns 8 new bytes: the home id in 0..3 and the fixed password buffer in 4..7.
        byte[] data = new byte[8];
        System.arraycopy(homeid, 0, data, 0, 4);
        System.arraycopy(pwd, 0, data, 4, 4);
        return data;
    }

    /**
     * create a network. the homedi,password,rssi must have been correctedly set before creating
     */
    public void API_create_mesh() {
        // Unencrypted 9-byte payload of home id, fixed password and the RSSI byte, advertised in
        // the ADV_NORMAL_SETMESH_E1 format.
        byte[] data = new byte[9];
        System.arraycopy(homeid, 0, data, 0, 4);
        System.arraycopy(pwd, 0, data, 4, 4);
        data[8] = rssi;
        MeshCommon.getInstance().startIBeaconAdvertise(data, ADV_NORMAL_SETMESH_E1);
        PlLog.d(TAG, "API_create_mesh");
    }

    /**
     * Builds the 11-byte encrypted mesh-setting payload. Bytes 0..7 are MeshCommon.genCreateData
     * of home id plus fixed password, byte 8 is the RSSI and bytes 9..10 are a checksum of the
     * plaintext. Returns null when encryption fails.
     */
    public byte[] genMeshSetData() {
        byte[] temp = new byte[8];
        byte[] data = new byte[11];
        System.arraycopy(homeid, 0, temp, 0, 4);
        System.arraycopy(pwd, 0, temp, 4, 4);

        byte[] encryData = MeshCommon.getInstance().genCreateData(temp, 8);
        if (null == encryData) {
            PlLog.e(TAG, "genMeshSetData fail");
            return null;
        }

        // Only the first 8 bytes of the encryption result are used.
        System.arraycopy(encryData, 0, data, 0, 8);
        data[8] = rssi;
        // Sum of the 8 plaintext bytes read as unsigned, written with Util.short2byte. Home id 01
        // 02 03 04 with password 05 06 07 08 gives 36 (0x0024); the largest possible sum, 8 * 255
        // = 2040, fits in a short.
        short checksum = 0x00;
        for (int i = 0 ; i < 8; i++) {
            checksum += (temp[i] & 0xff);
        }
        Util.short2byte(checksum, data, 9);

        return data;
    }

    /**
     * Unencrypted 12-byte variant: home id, fixed password, then four bytes parsed from a constant
     * hex string.
     */
    public byte[] genMeshSetDataNoSecurity() {
        byte[] data = new byte[12];

        System.arraycopy(homeid, 0, data, 0, 4);
        System.arraycopy(pwd, 0, data, 4, 4);
        System.arraycopy(Util.hexStringToBytes("00000000"),0, data, 8, 4);

        return data;
    }

    /**
     * Wraps genMeshSetData in one advertising data structure for remote beacons: a length byte,
     * type 0xff, two fixed 16-bit values, type byte 0x21, the 11-byte setting and optional flag
     * bytes. Returns null when genMeshSetData fails.
     */
    public byte[] genRemoteBeaconMeshSetData(byte[] flagData) {
        byte[] rawdata = genMeshSetData();
        byte[] data;

        if (null == rawdata) {
            return null;
        }

        // The total is 7 header bytes plus 11 setting bytes plus the flags. The length byte counts
        // everything after itself, so with 2 flag bytes the array is 20 bytes long and data[0] is
        // 19.
        data = new byte[7 + rawdata.length + (null == flagData ? 0 : flagData.length)];
        data[0] = (byte)(6 + rawdata.length + (null == flagData ? 0 : flagData.length));
        // 0xff is the manufacturer-specific data type of the Bluetooth advertising data format.
        data[1] = (byte)0xff;
        Util.short2byte((short)0x05b9, data, 2);
        Util.short2byte((short)0xffc0, data, 4);
        data[6] = (byte)0x21;
        // The setting starts at byte 7, and any flags follow it directly.
        System.arraycopy(rawdata, 0, data, 7, rawdata.length);
        if (null != flagData) {
            System.arraycopy(flagData, 0, data, (7 + rawdata.length), flagData.length);
        }

        PlLog.w(TAG, "genRemoteBeaconMeshSetData " + Util.byte2HexStr(data));

        return data;
    }

    /**
     * Builds a full 31-byte structure for an 8-byte variable password. It holds a header, the
     * broadcast MAC in 7..12, a fixed 16-bit value in 13..14, and two separately encrypted 8-byte
     * halves of a 16-byte plaintext in 15..22 and 23..30. Returns null when the password is not 8
     * bytes or either encryption does not return 8 bytes.
     */
    public byte[] genRemoteBeaconMeshSetDataLongPwd() {
        byte[] data = new byte[31];
        byte[] temp = new byte[16];
        byte[] encTemp;

        if (null == MeshService.variablePwd || 8 != MeshService.variablePwd.length) {
            return null;
        }
        // 31 bytes in total, and the length byte does not count itself.
        data[0] = 30;
        data[1] = (byte)0xff;
        Util.short2byte((short)0x05b9, data, 2);
        Util.short2byte((short)0xffc0, data, 4);
        data[6] = (byte)0x23;
        System.arraycopy(MeshService.broadcast_mac_addr, 0, data, 7, 6);
        /**
         * 加密偏移和长度
         */
        Util.short2byte((short)0x8e2a, data, 13);
        // Plaintext layout: home id in 0..3, password in 4..11, RSSI at 12 and the checksum in
        // 13..14; byte 15 stays 0.
        System.arraycopy(MeshService.homeid, 0, temp, 0, 4);
        System.arraycopy(MeshService.variablePwd, 0, temp, 4, MeshService.variablePwd.length);
        temp[12] = rssi;

        short checksum = 0x00;
        // Unsigned sum over the first 13 plaintext bytes: home id, password and RSSI.
        for (int i = 0 ; i < 13; i++) {
            checksum += (temp[i] & 0xff);
        }
        Util.short2byte(checksum, temp, 13);

        // genCreateData receives the 16-byte array with length 8 for the first half; bytes 8..15
        // go through a separate call below.
        encTemp = MeshCommon.getInstance().genCreateData(temp, 8);
        if (null == encTemp || 8 != encTemp.length) {
            return null;
        }
        System.arraycopy(encTemp, 0, data, 15, 8);

        // Second half: plaintext bytes 8..15, copied out with Arrays.copyOfRange.
        encTemp = MeshCommon.getInstance().genCreateData(Arrays.copyOfRange(temp, 8, 16), 8);
        if (null == encTemp || 8 != encTemp.length) {
            return null;
        }
        System.arraycopy(encTemp, 0, data, 15 + 8, 8);

        PlLog.w(TAG, "genRemoteBeaconMeshSetDataLongPwd " + Util.byte2HexStr(data));

        return data;
    }


    /**
     * Advertises the encrypted 11-byte setting from genMeshSetData in the ADV_NORMAL_SETMESH_E2
     * format. Nothing is advertised when genMeshSetData returns null.
     */
    public void API_create_mesh_encry() {
        byte[] data = genMeshSetData();
        if (null == data) {
            return;
        }

        //iBeacon 广播格式

        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(data));
        MeshCommon.getInstance().startIBeaconAdvertise(data, ADV_NORMAL_SETMESH_E2);
    }

    /**
     * @param cid 如果存在这个参数，则修改,并使用此参数加密，否则为不改变使用缺省参数加密和设置
     * @param pid
     * @return
     */
    public byte[] genMeshSetData(short cid,short pid) {
        // Same 11-byte layout as genMeshSetData(), except that encryption goes through
        // genCreateDataCidPid with cid and pid packed into one int.
        byte[] temp = new byte[8];
        byte[] data = new byte[11];
        int  cidPid;
        /**
         * 当配置　cid 和 pid的时候填充下面cid和pid
         * ┏━━━━━━┳━━━━━━┓
         * ┃0~0xffff┃cid       ┃
         * ┣━━━━━━╋━━━━━━┫
         * ┃0~0xffff┃pid       ┃
         * ┗━━━━━━┻━━━━━━┛
         */
        cidPid = ((pid&0xffff)<<16)|(cid&0xffff);
        PlLog.e(TAG,"cidpid "+Integer.toHexString(cidPid)+", "+Integer.toHexString(pid)+", "+Integer.toHexString(pid&0xffff)+", "+Integer.toHexString(((pid&0xffff)<<16))+", "+Integer.toHexString(((pid&0xffff)<<16)|cid));
        System.arraycopy(homeid, 0, temp, 0, 4);
        System.arraycopy(pwd, 0, temp, 4, 4);

        // cidPid holds pid in the upper 16 bits and cid in the lower 16: cid 0x1234 with pid
        // 0x0001 gives 0x00011234.
        byte[] encryData = MeshCommon.getInstance().genCreateDataCidPid(temp, 8,cidPid);
        if (null == encryData) {
            PlLog.e(TAG, "genMeshSetData fail");
            return null;
        }

        System.arraycopy(encryData, 0, data, 0, 8);
        data[8] = rssi;
        short checksum = 0x00;
        for (int i = 0 ; i < 8; i++) {
            checksum += (temp[i] & 0xff);
        }
        Util.short2byte(checksum, data, 9);

        return data;
    }


    /**
     * Advertises the cid/pid-encrypted setting in the ADV_NORMAL_SETMESH_E2_CID_PID format.
     */
    public void API_create_mesh_encry(short cid, short pid) {
        byte[] data = genMeshSetData(cid,pid);
        if (null == data) {
            return;
        }

        PlLog.w(TAG, "encry adv create mesh:" + Util.byte2HexStr(data));
        MeshCommon.getInstance().startIBeaconAdvertise(data, ADV_NORMAL_SETMESH_E2_CID_PID);
    }

    /**
     * 创建mesh,with group add
     * @param group
     */
    public void API_create_mesh_with_groupAdd(int group) {
        // Extends the create advertisement with a group. It requires the 11-byte setting and
        // otherwise logs and returns without advertising.
        byte[] data = genMeshSetData();
        if (null == data || data.length != 11) {
            PlLog.e(TAG, "genMeshSetData fail " + (null==data?"null":data.length));
            return ;
        }

        // 16 bytes: the 11-byte setting, the 16-bit value 23 at 11..12, the low 8 bits of the
        // group at 13, and 0xffff at 14..15.
        byte[] groupData = new byte[16];
        System.arraycopy(data, 0, groupData, 0, 11);
        Util.short2byte((short)23, groupData, 11);
        groupData[13] = (byte)group;
        Util.short2byte((short)0xffff, groupData, 14);
        //iBeacon 广播格式
        PlLog.w(TAG, "encry adv create mesh with_groupAdd"+group + Util.byte2HexStr(groupData));
        MeshCommon.getInstance().startIBeaconAdvertise(groupData,ADV_NORMAL_SETMESH_E2);
    }

    /**
     * Cancels the pending stop of discoverable advertising.
     */
    public void clearDiscoverableControlTimeout ( ) {
        mHandler.removeCallbacks(runableDiscoverableControlTimeout);
    }

    /**
     * 中央广播控制包
     */
    public void discoverableControl (byte[] mac,short commandControl,byte[] controlData) {
        // Packet is the 6-byte MAC, a sequence byte, the 16-bit command control, then controlData;
        // 3 control bytes give a 12-byte packet. mac needs at least 6 bytes and controlData must
        // not be null.
        byte[] data = new byte[9+controlData.length];

        System.arraycopy(mac, 0, data, 0, 6);
        // Each packet takes the current index and then increments it. The value 0xff is never sent:
        // after 0xfe the index wraps to 0.
        data[6] = discoverableIndex++;
        if (discoverableIndex == (byte) 0xff) {
            discoverableIndex = 0;
        }
        Util.short2byte(commandControl, data, 7);
        System.arraycopy(controlData, 0, data, 9, controlData.length);

        // Cancelling the earlier stop gives each new packet its own full 1000 ms before
        // advertising stops.
        clearDiscoverableControlTimeout();

        MeshCommon meshCommon = MeshCommon.getInstance();
        meshCommon.stopAdvertise();
        mHandler.postDelayed(runableDiscoverableControlTimeout, 1000);

        meshCommon.startIBeaconAdvertise(data, ADV_NORMAL_DISCOVERABLE_RAW);

        PlLog.d(TAG, "discoverableControl " + Util.byte2HexStr(data));
    }

    /**
     * Starts a central connection to add one device. It records the MAC, resets the add level to 0
     * and connects through API_central_connect_dev, which sets join_mode to 0.
     */
    public void API_add_device(String macAddr) {
        if(mBTAdapter == null){
            PlLog.e(TAG,"API_add_device fail, adapter null");
            return;
        }
        g_is_add_device = true;
        g_add_device_str = macAddr;
        deviceAddLevel = 0;
        // getRemoteDevice throws IllegalArgumentException for a malformed MAC string.
        BluetoothDevice mDevice = mBTAdapter.getRemoteDevice(macAddr);
        API_central_connect_dev(mDevice);
    }

    /**
     * Same as the one-argument form, but stores the caller's add level instead of 0.
     */
    public void API_add_device(String macAddr, int addLevel) {
        if(mBTAdapter == null){
            PlLog.e(TAG,"API_add_device fail, adapter null");
            return;
        }
        g_is_add_device = true;
        g_add_device_str = macAddr;
        deviceAddLevel = addLevel;
        PlLog.d(TAG, "API_add_device " + addLevel);
        BluetoothDevice mDevice = mBTAdapter.getRemoteDevice(macAddr);
        API_central_connect_dev(mDevice);
    }


    /**
     * let user choose the oob method to use.
     *
     * @param mode       0-use no oob, 1-static oob, 2-random oob, 3-ask user for oob
     * @param action
     * @param size
     * @param staticData
     */
    public void apiChooseOob(int mode, int action, int size, byte[] staticData) {

        // Modes 0 and 2 pass null static data with length 0. Any other mode returns without a call
        // when staticData is null.
        if (0 == mode || 2 == mode) {
            MeshCommon.getInstance().provisionSetOOb(mode, action, size, null, 0);
        } else {
            if (null == staticData) {
                return;
            }
            MeshCommon.getInstance().provisionSetOOb(mode, action, size, staticData, staticData.length);

        }
    }

    /**
     * support to ask user for OOB.
     *
     * @param oob
     */
    public void apiSetOob(byte[] oob) {
        // oob must not be null; its length is passed along with it.
        PlLog.d(TAG, "apiSetOob "+Util.byte2HexStr(oob));
        MeshCommon.getInstance().provisionOobInput(oob, oob.length);
    }

    /**
     * Stops the create-mesh advertising started by the API_create_mesh* methods.
     */
    public void API_exit_create_mesh() {
        MeshCommon.getInstance().stopAdvertise();
    }

    /**
     * Cancels the fallback to peripheral mode scheduled by API_join_mesh.
     */
    public void clear_central_join_timeout ( ) {
        mHandler.removeCallbacks(runable_central_join_timeout);
    }

    public int API_join_mesh_method_detect() {
        // With a live link the service first leaves the mesh and starts detection 500 ms later;
        // without one, detection starts at once. Both cases return PL_OK.
        PlLog.e(TAG, "API_join_mesh_method_detect enter  " + MeshJoinMethod.getInstance().getJoinCheckType());
        if (connection_st) {
            libExitMesh();
            MeshJoinMethod.getInstance().joinMeshMethodDetectStart(500);
        } else {
            MeshJoinMethod.getInstance().joinMeshMethodDetectStart(0);
        }

        return Util.PL_OK;
    }

    public int API_auto_join_mesh() {
        // With join_method 0, need_ask_join_method is set and a central join starts. Method 2 also
        // joins as central and method 1 as peripheral; any other value returns PL_INTERNAL_ERR
        // without joining.
        if (0 == MeshJoinMethod.join_method) {
            need_ask_join_method = true;
        } else {
            need_ask_join_method = false;
        }
        if (2 == MeshJoinMethod.join_method
                || 0 == MeshJoinMethod.join_method) {
            API_central_join_mesh();
        } else if (1 == MeshJoinMethod.join_method) {
            peripheral_stop_adv_after_welcome = true;
            API_peripheral_join_mesh();
        } else {
            return Util.PL_INTERNAL_ERR;
        }
        return Util.PL_OK;
	}

    /**
     * use for auto join.
     */
    public void API_auto_rejoin_mesh() {
        // A pending auto rejoin is cancelled first. With a live link the service leaves and
        // retries after 300 ms; otherwise it joins at once.
        PlLog.w(TAG, "API_auto_rejoin_mesh");
        mHandler.removeCallbacks(runable_auto_rejoin);
        if (true == connection_st) {
            libExitMesh();
            mHandler.postDelayed(runable_auto_rejoin, 300);
        } else {
			API_auto_join_mesh();
		}
    }

    /**
     * The argument is ignored; this always starts a central join.
     */
    public int API_join_mesh(int i) {
        return API_central_join_mesh();
    }

    public int API_central_join_mesh() {
        // Starts a central join when no link exists. It clears g_is_add_device, reports
        // JoinStarted, sets join_state to 1, starts the connectable scan and reports Scaning.
        // Returns PL_BT_ALREADY_CONNECTED when connected, leaving the fingerprint state untouched.
        PlLog.w(TAG, "API_central_join_mesh " + connection_st);
        g_is_add_device = false;
        if (false == connection_st) {
            MeshCallback mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(MeshStatusJoinStarted, "");
            }
            join_state = 1;

            API_scan_connectable_dev(true);

            // Any fallback timeout left from an earlier API_join_mesh is removed, and this method
            // posts none, so this join is never switched to peripheral mode by a timer.
            mHandler.removeCallbacks(runable_central_join_timeout);
            mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(MeshStatusScaning, "");
            }
        } else {
			return Util.PL_BT_ALREADY_CONNECTED;
		}
        getFingerPrintState = 0;
        return Util.PL_OK;
    }

    public int API_peripheral_join_mesh() {
        // Starts a peripheral join when no link exists. It logs existing connections,
        // reinitialises PlMeshPeripheral, sets join_mode to 1 and advertises the home id plus
        // btMac as ADV_PHONE, reporting JoinStarted and then Peripheral. Returns
        // PL_BT_ALREADY_CONNECTED when connected.
        PlLog.w(TAG, "API_peripheral_join_mesh " + connection_st);
        g_is_add_device = false;
        if (false == connection_st) {
            PlMeshPeripheral.getInstance().printConnected(mBluetoothManager);
            MeshCallback mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(MeshStatusJoinStarted, "");
            }

            PlMeshPeripheral.getInstance().init();

            join_mode = 1;
            // 10 bytes: the home id in 0..3 and the six bytes of btMac in 4..9, the same payload
            // the central-join timeout advertises.
            byte[] advData = new byte[10];
            System.arraycopy(homeid, 0, advData, 0, 4);
            System.arraycopy(Util.hexStringToBytes(btMac), 0, advData, 4, 6);

            //iBeacon 广播格式
            MeshCommon.getInstance().stopAdvertise();
            // A 100 ms Util.sleep separates stopping and restarting advertising.
            Util.sleep(100);
            MeshCommon.getInstance().startIBeaconAdvertise(advData, ADV_PHONE);

            mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(MeshStatusPeripheral, "");
            }

            PlLog.d(TAG, "API_peripheral_join_mesh: " + getInstance().join_state);
        } else {
			PlLog.d(TAG, "API_peripheral_join_mesh fail, connected");
            return Util.PL_BT_ALREADY_CONNECTED;
        }
        getFingerPrintState = 0;
        return Util.PL_OK;
    }

    public void API_peripheral_rejoin_mesh() {
        PlLog.w(TAG, "API_peripheral_rejoin_mesh");
        // Like API_auto_rejoin_mesh, but always rejoins as peripheral.
        mHandler.removeCallbacks(runable_peripheral_rejoin);
        if (true == connection_st) {
            libExitMesh();
            mHandler.postDelayed(runable_peripheral_rejoin, 300);
        } else {
			API_peripheral_join_mesh();
		}
    }

    /**
     * Leaves unconditionally, then rejoins as central after 300 ms. The post must come after
     * libExitMesh, because libExitMesh removes runable_rejoin.
     */
    public void API_rejoin_mesh(){
        PlLog.w(TAG, "API_rejoin_mesh");
        libExitMesh();
        mHandler.removeCallbacks(runable_rejoin);
        mHandler.postDelayed(runable_rejoin, 300);
    }

    /**
     * After calling this function, the device will automatically scan and connect to a service near you.
     *
     * @return
     */
    public int API_join_mesh() {
        // Central join with a fallback. After starting the connectable scan it posts
        // runable_central_join_timeout, which switches to peripheral advertising if join_state is
        // still 1. The wait is 8000 ms when g_central_joined is true and 3000 ms otherwise.
        // Returns PL_BT_ALREADY_CONNECTED when connected.
        int timeout = 3000;

        PlLog.w(TAG, "API_join_mesh " + connection_st);
        g_is_add_device = false;
        if (false == connection_st) {
            timeout = g_central_joined ? 8000 : 3000;
            PlLog.d(TAG, "API_join_mesh " + timeout);
            join_state = 1;

            MeshCallback mCallback = this.mCallback;
            if (null != mCallback) {
                mCallback.onMeshStatusChanged(MeshStatusScaning, "");
            }
            API_scan_connectable_dev(true);

            mHandler.removeCallbacks(runable_central_join_timeout);
            // Removing before posting keeps a single pending timeout when this method is called
            // twice.
            mHandler.postDelayed(runable_central_join_timeout, timeout);
        } else {
			PlLog.e(TAG, "API_join_mesh fail, connected");
			return Util.PL_BT_ALREADY_CONNECTED;
        }
        return Util.PL_OK;
    }

    /**
     * Leaves the mesh in the current role and cancels a pending rejoin and sync query. As
     * peripheral it sets the app connection status to 1 and sends exit_cmd; as central it resets
     * join_state and disconnects. In every role scanning stops and device_num returns to 0;
     * connection_st itself is not changed here.
     */
    public void libExitMesh() {
        mHandler.removeCallbacks(runable_rejoin);
        mHandler.removeCallbacks(runableGetSyncTime);
        if (1 == join_mode) {
            //peripheral
            PlMeshPeripheral.getInstance().peripheralAppConnectionStatus = 1;
            API_exit_cmd();
            PlLog.d(TAG, "API_exit_mesh peripheral");
        } else if (0 == join_mode) {
            PlLog.d(TAG, "API_exit_mesh central");
            join_state = 0;
            PlMeshCentral.getInstance().disconnect();
        }
        PlMeshCentral.getInstance().plMeshScan(false, 0);
        device_num = 0;
    }

    /**
     * save the fingerprint status and leave the mesh.
     */
    public void API_exit_mesh() {
        // FingerPrint.saveStatus runs before the link is dropped.
        PlLog.w(TAG, "API_exit_mesh ");
        FingerPrint.getInstance().saveStatus();
        libExitMesh();
    }


    /**
     * Stops the home id advertising and cancels the 5000 ms result timeout that API_adv_homeid
     * posted.
     */
    public void stopRunableShareHomeid ( ) {
        MeshCommon.getInstance().stopAdvertise();
        mHandler.removeCallbacks(runableShareHomeid);
    }

    public void API_adv_homeid(byte[] curHomeId,byte[] curPassword) {
        // 11-byte payload: two fixed marker bytes, the first 4 bytes of curHomeId and of
        // curPassword, then 1; both arrays need at least 4 bytes. The share-result scan starts
        // alongside, and runableShareHomeid ends both after 5000 ms unless it is cancelled.
        byte[] advData = new byte[11];
        advData[0] = (byte)0xF0;
        advData[1] = (byte)0xFA;

        System.arraycopy(curHomeId,0,advData,2,4);
        System.arraycopy(curPassword,0,advData,2 + 4,4);
        advData[10] = 1;

        MeshCommon.getInstance().startIBeaconAdvertise(advData, ADV_HOMEID);
        scanShareHomeIdResult(true, false);
        mHandler.removeCallbacks(runableShareHomeid);
        mHandler.postDelayed(runableShareHomeid, 5000);

        PlLog.d(TAG, "adv homeid: "+Util.byte2HexStr(advData));
    } //current connection status

    /**
     * Counts entries whose online flag is set.
     */
    public int getOnlineNum() {
        int num = 0;
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            // An entry that disappears mid-loop is logged and skipped rather than aborting the
            // count.
            try {
                if (getInstance().API_get_list().get(i).online) {
                    num++;
                }
            } catch (IndexOutOfBoundsException ex) {
                PlLog.d(TAG, "online IndexOutOfBoundsException "+ i + ", " + getInstance().API_get_list().size());
            }
        }
        return num;
    }

    public void API_exit_cmd() {
        // Stops advertising, sends exit_cmd to every backup device and then to the main peripheral
        // link, and zeroes device_num.
        MeshCommon.getInstance().stopAdvertise();
        for (int i = 0; i < PlMeshPeripheral.MeshBackupDevList.size(); i++) {
            PlMeshPeripheral.getInstance().sendBtData(exit_cmd, PlMeshPeripheral.MeshBackupDevList.get(i).device);
            Log.d(TAG, "exit back"+PlMeshPeripheral.MeshBackupDevList.get(i).device.getAddress());
        }
        PlMeshPeripheral.getInstance().sendBtData(exit_cmd);
        device_num = 0;
    }

    /**
     * Advertises the given virtual address in the ADV_RESET format. No timer stops this
     * advertising here.
     */
    public void resetDevice(byte[] vaddr) {
        MeshCommon.getInstance().stopAdvertise();
        MeshCommon.getInstance().startIBeaconAdvertise(vaddr, ADV_RESET);//advertise reset
        PlLog.d(TAG, "adv reset");
    }

    public boolean API_get_connection_status() {
        return connection_st;
    }

    /**
     * Returns the MTU value stored in MeshCommon.real_mtu.
     */
    public int API_get_mtu() {
        return MeshCommon.getInstance().real_mtu;
    }

    public int API_get_dev_num() {
        return device_num;
    }

    /**
     * Returns the synchronized list itself, not a copy. Iteration has to happen inside
     * synchronized (list), as Collections.synchronizedList requires.
     */
    public List<DeviceBean> API_get_list() {
        return this.list;
    }

    /**
     * Bounds-checked read. Returns null for positions past the end, and also when the list shrinks
     * between the check and the get.
     */
    public DeviceBean getDeviceBeanFromList(int position) {
        if (list == null) {
            return null;
        }
        if (position >= list.size()) {
            return null;
        }
        try {
            return list.get(position);
        } catch (IndexOutOfBoundsException ex) {
            PlLog.w(TAG, "getDeviceBeanFromList err " + position);
            return null;
        }
    }

    /**
     * get deviceBean from list through device vaddr
     *
     * @param vaddr
     * @return deviceBean
     */
    public DeviceBean API_get_device_by_vaddr(byte[] vaddr) {
        // Linear search comparing the first 4 bytes of each entry's virtual address. Returns null
        // for null or short input and when nothing matches.
        if (vaddr == null || vaddr.length < 4) {
            return null;
        }
        DeviceBean db = null;
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            db = getInstance().getDeviceBeanFromList(i);
            if (db == null) {
                continue;
            }
            if (Util.byte_equal(db.getvAddr(), vaddr, 0, 4)) {
                return db;
            }
        }
        return null;
    }

    /**
     * get deviceBean from list through mac
     *
     * @param mac
     * @return deviceBean
     */
    public DeviceBean API_get_device_by_mac(byte[] mac) {
        // Each entry's btAddrStr is parsed with Util.hexStringToBytesInv and compared over 6
        // bytes, so mac must be given in that byte order.
        if (mac == null || mac.length < 6) {
            return null;
        }
        DeviceBean db = null;
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            db = getInstance().getDeviceBeanFromList(i);
            if (db == null) {
                continue;
            }
            if (Util.byte_equal(Util.hexStringToBytesInv(db.btAddrStr), mac, 0, 6)) {
                return db;
            }
        }
        return null;
    }

    public DeviceBean getDeviceBean(byte[] address) {
        // Dispatches on length: 4 bytes search by virtual address, 6 bytes by MAC, and any other
        // length returns null.
        if (address == null) {
            return null;
        }
        if(address.length == 4) {
            return API_get_device_by_vaddr(address);
        } else if (address.length == 6) {
            return API_get_device_by_mac(address);
        } else {
            return null;
        }
    }
    public DeviceBean getDeviceBeanByType(byte address_type, byte[] address) {
        // Type 1 searches by virtual address and type 2 by MAC; any other type returns null.
        if(1 == address_type) {
            return API_get_device_by_vaddr(address);
        } else if (2 == address_type) {
            return API_get_device_by_mac(address);
        } else {
            return null;
        }
    }

    public DeviceBean getDeviceByMac(String mac) {
        // Accepts only 17-character strings (six hex pairs with five separators), compared with
        // btAddrStr ignoring case.
        if (mac == null)
            return null;
        if (17 != mac.length()) {
            return null;
        }
        DeviceBean db = null;
        for (int i = 0; i < getInstance().API_get_list().size(); i++) {
            db = getInstance().getDeviceBeanFromList(i);
            if (db == null) {
                continue;
            }
            if (db.btAddrStr.equalsIgnoreCase(mac)) {
                return db;
            }
        }
        return null;
    }

    public void API_register_mesh_callback(MeshCallback meshCallback) {
        // Replaces any previously registered callback.
        mCallback = meshCallback;
        PlLog.d(TAG, "API_register_mesh_data_callback");
    }

    public boolean API_register_mesh_data_channel(byte mesh_channel) {
        // A channel that is already registered is not added twice; the method returns true in both
        // cases.
        if (!type_list.contains(mesh_channel)) {
            type_list.add(mesh_channel);
        }
        return true;
    }

    /**
     * unregister channel for data receive
     *
     * @param mesh_channel
     * @return always true
     */
    public boolean API_unregister_mesh_data_channel(byte mesh_channel) {
        // remove is given the result of indexOf because passing the byte directly would widen it
        // to int and select remove(int index), removing the wrong element.
        if (type_list.contains(mesh_channel)) {
            type_list.remove(type_list.indexOf(mesh_channel));
        }
        return true;
    }

    /**
     * In application-layer mode, sending is possible without a Bluetooth link; otherwise
     * connection_st decides.
     */
    private boolean isAbleToSendData() {
        if (!dataTransmitByBLE) {
            return true;
        }
        return connection_st;
    }

    /**
     * Broadcast ping frame of 10 bytes: 0x03, the 4-byte broadcast address, 0xfe, then own_vAddr.
     * startTime is taken after the frame is handed over.
     */
    public boolean API_ping_all() {
        if (!isAbleToSendData()) {
            return false;
        }
        PlLog.d(TAG, "API_ping_all");
        byte[] send_data = new byte[10];
        // The list is cleared here whatever libClearList says, unlike pingAll.
        list.clear();
        send_data[0] = 0x03;
        System.arraycopy(broadcast_addr, 0, send_data, 1, 4);
        // -2 is the byte 0xfe; API_ping writes the same value as (byte) 254.
        send_data[5] = -2;
        System.arraycopy(own_vAddr, 0, send_data, 6, 4);
        getInstance();
        TestLog.writeData(test_func, "#  #   API_ping_all ");
        mesh_send_data(send_data);
        startTime = System.currentTimeMillis();
        return true;
    }

    public boolean API_get_rssi(byte[] vaddr) {
        // Remote RSSI query. Before sending, cached RSSI data is cleared for the first entry
        // matching vaddr, or for every entry when vaddr is the broadcast address.
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        if (!Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).child_rssi_list.clear();
                    list.get(i).setting_rssi = 0;
                    break;
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).child_rssi_list.clear();
                list.get(i).setting_rssi = 0;
            }
        }

        PlLog.d(TAG, "API_get_rssi");
        // Remote-command layout used by the methods below: 0x03, the target vaddr in 1..4,
        // DATA_CHANNEL_REMOTE_CMD at 5, the command at 6, own_vAddr in 7..10 and any parameters
        // from 11. This query has no parameters, so the frame is 11 bytes.
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_LOG_RSSI_GET;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);

        mesh_send_data(send_data);
        return true;
    }

    /**
     * 12-byte remote command carrying the new RSSI byte at 11.
     */
    public boolean API_set_rssi(byte[] vaddr, byte rssi) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_set_rssi");
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_LOG_RSSI_SET;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = rssi;
        mesh_send_data(send_data);
        return true;
    }

    /**
     * Clears child PHY data and resets phy and net_type to -1 for the first matching entry, or for
     * all entries on broadcast, then sends MESH_COMMAND_GET_PHY.
     */
    public boolean apiGetPhy(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        if (!Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).child_phy_list.clear();
                    list.get(i).phy = -1;
                    list.get(i).net_type = -1;
                    break;
                }
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).child_phy_list.clear();
                list.get(i).phy = -1;
                list.get(i).net_type = -1;
            }
        }

        PlLog.d(TAG, "apiGetPhy");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_GET_PHY;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);

        mesh_send_data(send_data);
        return true;
    }



    /**
     * 18-byte remote command: the subnet byte at 11 and the 6-byte bdaddr at 12..17. vaddr must be
     * 4 bytes and bdaddr 6 bytes.
     */
    public boolean apiSetSubnet(byte[] vaddr, byte subnet, byte[] bdaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4) ||
                bdaddr == null || is_array_length_invalid(bdaddr, 6)) {
            return false;
        }
        PlLog.d(TAG, "apiSetSubnet");
        byte[] send_data = new byte[18];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = SET_SUBNET;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = subnet;
        System.arraycopy(bdaddr, 0, send_data, 12, 6);
        mesh_send_data(send_data);
        return true;
    }

    /**
     * Frame of beacon.length + 15 bytes: ts at 11..12, atype at 13, the beacon length at 14 and
     * the beacon from 15.
     */
    public boolean API_beacon_config(byte[] vaddr, short ts, byte atype, byte[] beacon) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_beacon_config "+ ts + ", " + atype + ", " + Util.byte2HexStr(beacon));
        byte[] send_data = new byte[beacon.length + 15];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_BEACON_CONFIG;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        Util.short2byte(ts, send_data, 11);
        send_data[13] = atype;
        // Only the low 8 bits of the length are written, so a 300-byte beacon would be recorded as
        // 44.
        send_data[14] = (byte) (beacon.length & 0xff);
        System.arraycopy(beacon, 0, send_data, 15, beacon.length);
        mesh_send_data(send_data);
        return true;
    }

    /**
     * 12-byte remote command with the enable byte at 11.
     */
    public boolean API_beacon_start(byte[] vaddr, byte enable ) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_beacon_start "+ enable);
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_BEACON_START;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = enable;

        mesh_send_data(send_data);
        return true;
    }

    /**
     * Parameterless 11-byte remote command.
     */
    public boolean API_beacon_check(byte[] vaddr ) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_beacon_check ");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_BEACON_CHECK;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);

        mesh_send_data(send_data);
        return true;
    }

    /**
     * 12-byte remote command with the log level at 11.
     */
    public boolean API_set_loglevel(byte[] vaddr, byte level) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_set_loglevel "+ level);
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_LOG_LEVEL_SET;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = level;

        mesh_send_data(send_data);
        return true;
    }

    /**
     * Parameterless 11-byte remote command.
     */
    public boolean API_get_loglevel(byte[] vaddr ) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_get_loglevel ");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_LOG_LEVEL_GET;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);

        mesh_send_data(send_data);
        return true;
    }

    /**
     * 12-byte remote command with the onoff byte at 11.
     */
    public boolean API_get_logdata(byte[] vaddr, byte onoff ) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "API_get_logdata "+ onoff);
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = MESH_COMMAND_LOG_LEVEL_DATA;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = onoff;

        mesh_send_data(send_data);
        return true;
    }

    /**
     * Clears signStatus on every entry matching vaddr, or on all entries for broadcast, then sends
     * GET_SIGN_STATUS.
     */
    public boolean apiGetSignStatus(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).signStatus = "";
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).signStatus = "";
                }
            }
        }

        PlLog.d(TAG, "apiGetSignStatus");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = GET_SIGN_STATUS;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        mesh_send_data(send_data);
        return true;
    }

    /**
     * Local two-byte query (CMD, GET_SYNC_TIME) sent straight through sendBtData of the active
     * link object. It bypasses mesh_send_data, so neither its encrypted send nor its
     * application-layer path applies.
     */
    public boolean apiGetSyncTime() {
        if (!isAbleToSendData()) {
            return false;
        }
        byte[] send_data = new byte[2];
        send_data[0] = CMD;
        send_data[1] = GET_SYNC_TIME;
        // join mode 0: central, 1: peripheral
        if (join_mode == 0) {
            PlMeshCentral.getInstance().sendBtData(send_data);
        } else if (1 == join_mode) {
            PlMeshPeripheral.getInstance().sendBtData(send_data);
        }
        return true;
    }


    /**
     * Prepares the version query. For each matching entry, or all entries on broadcast, it clears
     * mlibVer, moves rtt2 into rtt and zeroes rtt2. startTime is taken just before sending.
     */
    public boolean apiGetMlibVer(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }

        if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).mlibVer = "";
                list.get(i).rtt = list.get(i).rtt2;
                list.get(i).rtt2 = 0;
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).mlibVer = "";
                    list.get(i).rtt = list.get(i).rtt2;
                    list.get(i).rtt2 = 0;
                }
            }
        }

        PlLog.d(TAG, "apiGetMlibVer");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = GET_MLIB_VER;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        startTime = System.currentTimeMillis();
        mesh_send_data(send_data);
        return true;
    }

    /**
     * Clears vendorData on matching entries, then sends SYS_RESOURCE_CHECK with flag 1 for
     * detailed and 0 otherwise.
     */
    public boolean apiGetSysResource(byte[] vaddr, boolean detailed) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).vendorData = "";
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).vendorData = "";
                }
            }
        }
        PlLog.d(TAG, "apiGetSysResource");
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = SYS_RESOURCE_CHECK;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = (byte) (detailed ? 1 : 0);
        mesh_send_data(send_data);
        return true;
    }


    public boolean apiSearchOutOfRssiLimit(byte[] vaddr, int limited) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "apiSearchOutOfRssiLimit");
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = SEARCH_OUT_OF_RSSI_LIMIT;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        // The limit is sent as its low 8 bits, so -70 becomes 0xBA.
        send_data[11] = (byte) (limited & 0xff);
        mesh_send_data(send_data);
        return true;
    }

        /**
         * Draws an identifier in 0..268435454. Call this before apiMeshSwitchPrepare, because both
         * the prepare and the start frame send the current value.
         */
        public void apiMeshSwitchPrepareRandom() {
        gMeshChangeIdentify = ((int)(Math.random()*268435455));
    }

    /**
     * Prepare step of a mesh switch. dest may be a 4-byte virtual address or a 6-byte MAC, which
     * selects API_send_profile_data or API_send_btmac_profile_data on the remote-command channel.
     */
    public boolean apiMeshSwitchPrepare(byte[] dest, int netkey, byte[] meshname) {
        // Sized to MeshFunc.MAX_PACKET_LEN; only the first s bytes are sent.
        byte[] send_data = new byte[MeshFunc.MAX_PACKET_LEN];
        if (!isAbleToSendData() || dest == null || (4 != dest.length && 6 != dest.length) || meshname == null) {
            return false;
        }
        PlLog.d(TAG, "apiMeshSwitchPrepare ");
        // Payload: MESH_SWITCH, own_vAddr, subop, identifier (4 bytes), netkey (4 bytes), name
        // length and name. Its length is 15 plus the name length, so an 8-byte name gives 23.
        short s = 1;

        send_data[0] = MESH_SWITCH;
        System.arraycopy(own_vAddr, 0, send_data, s, 4);
        s+=4;
        send_data[s++] = MESH_SWITCH_SUBOP_PREPARE;
        Util.int2byte(gMeshChangeIdentify, send_data, s);
        s+=4;
        Util.int2byte(netkey, send_data, s);
        s+=4;
        send_data[s++] = (byte) meshname.length;
        System.arraycopy(meshname, 0, send_data, s, meshname.length);
        s += meshname.length;
        if (6 == dest.length) {
            getInstance().API_send_btmac_profile_data(dest, send_data, s, DATA_CHANNEL_REMOTE_CMD);
        } else {
            getInstance().API_send_profile_data(dest, send_data, s, DATA_CHANNEL_REMOTE_CMD);
        }
        return true;
    }

    /**
     * Start step. The payload is MESH_SWITCH, own_vAddr, subop, the identifier also used by the
     * prepare, role and parent, 12 bytes in all; dest is handled as in apiMeshSwitchPrepare.
     */
    public boolean apiMeshSwitchStart(byte[] dest, byte role, byte parent) {
        byte[] send_data = new byte[MeshFunc.MAX_PACKET_LEN];
        if (!isAbleToSendData() || dest == null || (4 != dest.length && 6 != dest.length)) {
            return false;
        }
        PlLog.d(TAG, "apiMeshSwitchStart "+ role);
        short s = 1;

        send_data[0] = MESH_SWITCH;
        System.arraycopy(own_vAddr, 0, send_data, s, 4);
        s+=4;

        send_data[s++] = MESH_SWITCH_SUBOP_START;
        Util.int2byte(gMeshChangeIdentify, send_data, s);
        s+=4;
        send_data[s++] = role;
        send_data[s++] = parent;

        if (6 == dest.length) {
            getInstance().API_send_btmac_profile_data(dest, send_data, s, DATA_CHANNEL_REMOTE_CMD);
        } else {
            getInstance().API_send_profile_data(dest, send_data, s, DATA_CHANNEL_REMOTE_CMD);
        }
        return true;
    }

    /**
     * Clears the cached linkList of matching entries, or all entries on broadcast, before sending
     * GET_LINK.
     */
    public boolean apiGetLink(byte[] vaddr) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }

        if (Util.byte_equal(vaddr, broadcast_addr, 0, 4)) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).linkList.clear();
            }
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (Util.byte_equal(vaddr, list.get(i).getvAddr(), 0, 4)) {
                    list.get(i).linkList.clear();
                }
            }
        }

        PlLog.d(TAG, "apiGetLink");
        byte[] send_data = new byte[11];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = GET_LINK;
        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        mesh_send_data(send_data);
        return true;
    }

    /**
     * 12-byte remote command whose byte 11 is 1 to enable and 0 to disable.
     */
    public boolean apiSetLink(byte[] vaddr, boolean onoff) {
        if (!isAbleToSendData() || vaddr == null || is_array_length_invalid(vaddr, 4)) {
            return false;
        }
        PlLog.d(TAG, "apiSetLink "+ onoff);
        byte[] send_data = new byte[12];
        send_data[0] = 0x03;
        System.arraycopy(vaddr, 0, send_data, 1, 4);
        send_data[5] = DATA_CHANNEL_REMOTE_CMD;
        send_data[6] = SET_LINK_ENABLE;

        System.arraycopy(own_vAddr, 0, send_data, 7, 4);
        send_data[11] = (byte) (onoff ? 1 : 0);
        mesh_send_data(send_data);
        return true;
    }

    /**
     * 15-byte remote command without a sender address: tagID at 7..10, tagVal at 11..12, changeTag
     * at 13 and security_op at 14. dest needs at least 4 bytes.
     */
    public boolean apiTagSyncSet(byte[] dest, int tagID, short tagVal, byte changeTag, byte security_op) {
        if (!isAbleToSendData()) {
            return false;
        }
        byte[] send_data = new byte[15];
        short s = 0;

        send_data[s++] = 0x03;
        System.arraycopy(dest, 0, send_data, s, 4);
        s += 4;
        send_data[s++] = DATA_CHANNEL_REMOTE_CMD;
        send_data[s++] = MESH_COMMAND_TAG_SYNC;
        Util.int2byte(tagID, send_data, s);
        s+=4;
        Util.short2byte(tagVal, send_data, s);
        s+=2;
        send_data[s++] = changeTag;
        send_data[s++] = security_op;
        mesh_send_data(send_data);
        return true;
    }


    /**
     * apiTagFind
     *
     * @param tag_de_addr   The destination address of the tags device
     * @param repeat_num    Repeated number of counts
     * @param interval_time The time interval between two tags
     */
    public boolean apiTagFind(byte[] tag_de_addr, byte repeat_num, byte interval_time) {
        // 19-byte broadcast frame: the 6-byte tag address at 11..16, the repeat count at 17 and
        // the interval at 18.
        if (!isAbleToSendData()) {
            return false;
        }

        byte[] nextData = new byte[15 + 4];
        nextData[0] = 3;
        System.arraycopy(broadcast_addr, 0, nextData, 1, 4);
        nextData[5] = DATA_CHANNEL_REMOTE_CMD;
        nextData[6] = MESH_COMMAND_TAG_FIND;
        System.arraycopy(own_vAddr, 0, nextData, 7, 4);
        System.arraycopy(tag_de_addr, 0, nextData, 11, 6);
        nextData[17] = repeat_num;
        nextData[18] = interval_time;

        mesh_send_data(nextData);
        return true;
    }

    /**
     * OTA configuration frame on DATA_CHANNEL_OTA_CONFIG. The loop body runs once, and break skips
     * building when no link is usable or dstAddr is not 4 or 6 bytes; ret then stays false and
     * nothing is sent.
     */
    public boolean apiOtaConfig(byte[] dstAddr, boolean isProvisioner, boolean fastReboot, boolean encrypt) {
        boolean ret = false;
        byte[] nextData = new byte[MeshFunc.MAX_PACKET_LEN];
        byte immediately = 0;
        short offset = 0;

        do {
            if (!isAbleToSendData() || dstAddr == null || (4 != dstAddr.length && 6 != dstAddr.length)) {
                break;
            }
            ret = true;
            PlLog.d(TAG, "apiOtaConfig " + isProvisioner + ", " + fastReboot + ", " + encrypt);
            offset = 1;
            // A provisioner gets 0x06 or 0x07 and others get 0x09 or 0x0A; the second value of
            // each pair is used when fastReboot is set.
            if (isProvisioner) {
                if (fastReboot) {
                    nextData[0] = 0x07;
                } else {
                    nextData[0] = 0x06;
                }
            } else {
                if (fastReboot) {
                    nextData[0] = 0x0A;
                } else {
                    nextData[0] = 0x09;
                }
            }
            System.arraycopy(own_vAddr, 0, nextData, offset, 4);
            offset += 4;
            // Only fastReboot frames carry the extra byte, which is 1 when encrypt is set. Such
            // frames are 6 bytes instead of 5.
            if (fastReboot) {
                if (encrypt) {
                    immediately = 1;
                }
                nextData[offset] = immediately;
                offset += 1;
            }
        } while (false);

        // The send sits after the loop so both address forms share one path; a 6-byte destination
        // is sent by MAC.
        if (ret) {
            if (6 == dstAddr.length) {
                getInstance().API_send_btmac_profile_data(dstAddr, nextData, offset, DATA_CHANNEL_OTA_CONFIG);
            } else {
                getInstance().API_send_profile_data(dstAddr, nextData, offset, DATA_CHANNEL_OTA_CONFIG);
            }
        }

        return ret;
    }


    /**
     * Only stores the flag.
     */
    public void apiSetFingerPrintEnable(boolean bEnable) {
        PlLog.d(TAG, "apiSetFingerPrintEnable " + bEnable);
        enableFingerPrint = bEnable;
    }

    /**
     * Delegates to FingerPrint.clearFingerPrint for the given product.
     */
    public void apiClearFingerPrint(String product) {
        PlLog.d(TAG, "apiClearFingerPrint " + product);
        FingerPrint.getInstance().clearFingerPrint(product);
    }

    /**
     * Two-byte local command (CMD, GET_FINGERPRINT) sent to the active link. When join_mode is
     * neither 0 nor 1 nothing is sent, yet the method still returns true.
     */
    public boolean apiGetFingerPrint() {
        if (!isAbleToSendData()) {
            return false;
        }

        byte[] buf = new byte[2];
        buf[0] = CMD;
        buf[1] = GET_FINGERPRINT;

        // join_mode 0: central role, 1: peripheral role
        if (join_mode == 0) {
            PlMeshCentral.getInstance().sendBtData(buf);
        } else if (1 == join_mode) {
            PlMeshPeripheral.getInstance().sendBtData(buf);
        }
        return true;
    }

    /**
     * Remote command 0x04 to a 4-byte address, carrying the fixed password buffer in bytes 11..14.
     */
    public boolean API_CMD_remove_device(byte[] blockingDeviceAddr) {
        if (!isAbleToSendData() || blockingDeviceAddr == null || is_array_length_invalid(blockingDeviceAddr, 4)) {
            return false;
        }

        byte[] nextData = new byte[15];

        nextData[0] = 3;
        System.arraycopy(blockingDeviceAddr, 0, nextData, 1, blockingDeviceAddr.length);

        nextData[5] = DATA_CHANNEL_REMOTE_CMD;
        nextData[6] = 0x04;
        System.arraycopy(own_vAddr, 0, nextData, 7, 4);

        System.arraycopy(pwd, 0, nextData, 11, 4);

        mesh_send_data(nextData);
        return true;
    }

    /**
     * Local two-byte query, routed the same way as apiGetFingerPrint.
     */
    public boolean apiGetOwnBtAddr() {
        if (!isAbleToSendData()) {
            return false;
        }

        byte[] buf = new byte[2];
        buf[0] = CMD;
        buf[1] = GET_OWN_BT_ADDRESS;

        if (join_mode == 0) {
            PlMeshCentral.getInstance().sendBtData(buf);
        } else if (1 == join_mode) {
            PlMeshPeripheral.getInstance().sendBtData(buf);
        }
        return true;
    }

    /**
     * Local two-byte RSSI query sent to the active link.
     */
    public boolean apiGetRemoteRssi() {
        if (!isAbleToSendData()) {
            return false;
        }

        byte[] buf = new byte[2];
        buf[0] = CMD;
        buf[1] = GET_REMOTE_RSSI;

        if (join_mode == 0) {
            PlMeshCentral.getInstance().sendBtData(buf);
        } else if (1 == join_mode) {
            PlMeshPeripheral.getInstance().sendBtData(buf);
        }
        return true;
    }

    /**
     * Three-byte local command whose third byte is the interval.
     */
    public boolean apiLinkWatchTimerSet(byte linkWatchIntervalSec) {
        if (!isAbleToSendData()) {
            return false;
        }

        byte[] buf = new byte[3];
        buf[0] = CMD;
        buf[1] = LINK_WATCH_TIMER;
        buf[2] = linkWatchIntervalSec;

        if (join_mode == 0) {
            PlMeshCentral.getInstance().sendBtData(buf);
        } else if (1 == join_mode) {
            PlMeshPeripheral.getInstance().sendBtData(buf);
        }
        return true;
    }


    /**
     * Unicast ping with the same layout as API_ping_all; the target must be 4 bytes.
     */
    public boolean API_ping(byte[] PingDstAddr) {

        if (!isAbleToSendData() || PingDstAddr == null || is_array_length_invalid(PingDstAddr, 4)) {
            return false;
        }

        byte nextData[] = new byte[6 + 4];

        nextData[0] = 3;
        System.arraycopy(PingDstAddr, 0, nextData, 1, PingDstAddr.length);
        // Always index 5, because the address length has been checked to be 4.
        nextData[PingDstAddr.length + 1] = (byte) 254;
        System.arraycopy(own_vAddr, 0, nextData, 6, 4);

        mesh_send_data(nextData);
        return true;
    }

    /**
     * Broadcast OTA command: 0x03, the broadcast address, 0xfc at byte 5, then the payload. A
     * 10-byte payload makes a 16-byte frame.
     */
    public boolean API_CMD_ota_cmd(byte[] payload) {

        if (!isAbleToSendData() || payload == null) {
            return false;
        }

        byte[] nextData = new byte[payload.length + 6];

        nextData[0] = 3;

        System.arraycopy(broadcast_addr, 0, nextData, 1, broadcast_addr.length);

        nextData[5] = (byte) 252;
        System.arraycopy(payload, 0, nextData, 6, payload.length);

        mesh_send_data(nextData);
        return true;
    }

    /**
     * Same layout as API_CMD_ota_cmd, but with 0xfd at byte 5.
     */
    public boolean API_CMD_ota_data(byte[] payload) {

        if (!isAbleToSendData() || payload == null) {
            return false;
        }

        byte[] nextData = new byte[payload.length + 6];

        nextData[0] = 3;
        System.arraycopy(broadcast_addr, 0, nextData, 1, broadcast_addr.length);

        nextData[5] = (byte) 253;

        System.arraycopy(payload, 0, nextData, 6, payload.length);

        mesh_send_data(nextData);
        return true;
    }


    /**
     * Frame of 0x03, the 4-byte destination, cmd and then data, with no sender address.
     */
    public boolean API_send_user_defined_data_without_vaddr(byte[] dstAddr, byte cmd, byte[] data) {
        if (!isAbleToSendData() || dstAddr == null || is_array_length_invalid(dstAddr, 4) || data == null) {
            Log.e(TAG, "API_send_user_defined_data_without_vaddr fail");
            return false;
        }
        PlLog.d(TAG, "API_send no vaddr, target addr " + Util.byte2HexStr(dstAddr)
                + " " + cmd + " " + Util.byte2HexStr(data));
        byte[] nextData = new byte[data.length + 6];
        nextData[0] = 3;
        System.arraycopy(dstAddr, 0, nextData, 1, 4);
        nextData[5] = cmd;
        // Only CHANNEL_0 gets the sendAppearance offset; other cmd bytes pass unchanged.
        if (CHANNEL_0 == cmd) {
            nextData[5] = (byte) (cmd + sendAppearance);
        }

        System.arraycopy(data, 0, nextData, 6, data.length);

        mesh_send_data(nextData);
        return true;
    }


    /**
     * Frame construction is left to MeshCommon.makeDataEventLocalCmd.
     */
    public boolean API_send_user_defined_data(byte[] dstAddr, byte cmd, byte[] data) {

        if (!isAbleToSendData() || dstAddr == null || is_array_length_invalid(dstAddr, 4) || data == null) {
            PlLog.e(TAG, "API_send_user_defined_data fail");
            return false;
        }
        PlLog.d(TAG, "API_send with vaddr, target addr " + Util.byte2HexStr(dstAddr)
                + " " + cmd + " " + Util.byte2HexStr(data));
        byte[] nextData = MeshCommon.makeDataEventLocalCmd(dstAddr, cmd, data);

        mesh_send_data(nextData);
        return true;
    }


    /**
     * True when Util.is_device_discoverable returns anything other than -1.
     */
    public boolean API_is_in_discoverable(byte[] PairConnectName) {
        boolean is_in_discoverable = false;

        if (Util.is_device_discoverable(PairConnectName) != -1) {
            is_in_discoverable = true;
        }

        return is_in_discoverable;
    }


    /**
     * Start to scan all the devices and get the HomeID
     *
     * @return PL_OK  is Success Always.
     */
    public int API_scan_homeid(boolean start) {
        // Each scan method passes start and a mode number to plMeshScan: 1 here, 2 for connectable
        // devices, 3 discoverable, 4 home id devices, 5 share results, 6 mesh devices, 7 nearby
        // and 8 sync time. Each returns PL_OK.
        PlLog.d(TAG, "API_scan_homeid:" + start);
        PlMeshCentral.getInstance().plMeshScan(start, 1);
        return Util.PL_OK;
    }

    /**
     * Start to scan all the devices and get the MAC address of the connectable devices.
     */
    public int API_scan_connectable_dev(boolean start) {
        PlLog.d(TAG, "API_scan_connectable_dev " + start);
        PlMeshCentral.getInstance().plMeshScan(start, 2);
        return Util.PL_OK;

    }

    /**
     * Start to scan all the devices and get the MAC address of the discoverable devices.
     */
    public int API_scan_discoverable_dev(boolean start) {
        PlLog.d(TAG, "API_scan_discoverable_dev " + start);
        PlMeshCentral.getInstance().plMeshScan(start, 3);
        return Util.PL_OK;
    }

    /**
     * The limit is stored in nearbyRssiLimit before mode 7 starts.
     */
    public int API_scan_nearby_dev(boolean start, int rssi) {
        PlLog.d(TAG, "API_scan_nearby_dev " + start + ", " + rssi);

        nearbyRssiLimit = rssi;
        PlMeshCentral.getInstance().plMeshScan(start, 7);
        return Util.PL_OK;
    }

    /**
     * Scan for the devices of a HomeId.
     */
    public int API_scan_homeid_dev(boolean start) {
        PlLog.d(TAG, "API_scan_homeid_dev " + start);
        PlMeshCentral.getInstance().plMeshScan(start, 4);
        return Util.PL_OK;
    }

    /**
     * Only stores the flag; no scan is started.
     */
    public int scanRawAdvEnable(boolean start) {
        scanRawAdv = start;
        PlLog.d(TAG, "scanRawAdv " + start);
        return Util.PL_OK;
    }

    /**
     * Stores the flag, then scans with mode 8.
     */
    public int apiGetSyncTimeByAdv(boolean start) {

        syncTimeGetByAdv = start;
        PlMeshCentral.getInstance().plMeshScan(start, 8);
        return Util.PL_OK;
    }


    /**
     * API_adv_homeid calls this with start true, and its timeout calls it with false.
     */
    public int scanShareHomeIdResult(boolean start, boolean isRemoteControl) {
        PlLog.d(TAG, "scanShareHomeIdResult " + start + " " + isRemoteControl);
        PlMeshCentral.getInstance().gIsRemoteControlSend = isRemoteControl;//set this flag before scanning
        PlMeshCentral.getInstance().plMeshScan(start, 5);
        return Util.PL_OK;
    }

    public int scanMeshDevies(boolean start) {

        PlLog.d(TAG, " scanMeshDevies " + start);
        PlMeshCentral.getInstance().plMeshScan(start, 6);
        return Util.PL_OK;

    }

    /**
     * join_mode is set to 0 and the remote address is recorded in MeshCommon.MeshRemoteAddr before
     * PlMeshCentral.connect runs.
     */
    public int API_central_connect_dev(BluetoothDevice device) {
        join_mode = 0;
        MeshCommon.MeshRemoteAddr = device.getAddress();
        PlLog.e(TAG, "API_central_connect_dev " + device.getAddress());
        PlMeshCentral.getInstance().connect(device);
        return Util.PL_OK;
    }


    /**
     * True when onCreate obtained a Bluetooth adapter.
     */
    public boolean API_is_mesh_supported() {
        if (mBTAdapter != null) {
            return true;
        }

        return false;
    }

    /**
     * Both the address and the PWM value must be exactly 4 bytes. The frame is built by
     * MeshCommon.makeDataEventLocalCmd on DATA_CHANNEL_PWM.
     */
    public boolean API_CMD_send_pwm(byte[] devAddress, byte[] pwmValue) {

        if (!isAbleToSendData() || devAddress == null || is_array_length_invalid(devAddress, 4) || pwmValue == null || is_array_length_invalid(pwmValue, 4)) {
            return false;
        }

        byte[] nextData = MeshCommon.makeDataEventLocalCmd(devAddress, DATA_CHANNEL_PWM, pwmValue);
        mesh_send_data(nextData);

        return true;
    }

    /**
     * Sets Util.g_filelog_level.
     */
    public static void set_filelog_level(int set_log_level) {
        Util.g_filelog_level = set_log_level;
    }

    /**
     * The do { } while (false) blocks in this part run once; break jumps to the return with
     * PL_MESH_NOT_JOINED still set.
     */
    public int composGet(byte[] DstAddr, int unit_mask) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            // Converts the unit index with genUnitMask before the composition query.
            unit_mask = genUnitMask(unit_mask);
            MeshFunc.getInstance().composGet(DstAddr, unit_mask, false, 0);
            ret = Util.PL_OK;

        } while (false);

        return ret;
    }

    /**
     * Group variant: null address, mask 0 and the group flag true with GroupId.
     */
    public int composGetGroup(byte GroupId) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            MeshFunc.getInstance().composGet(null, 0, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * The result defaults to PL_INPUT_ERR and becomes PL_MESH_NOT_JOINED when no link is usable. A
     * destination that is null or not 4 bytes keeps PL_INPUT_ERR.
     */
    public int ping(byte[] DstAddr) {
        int ret = Util.PL_INPUT_ERR;

        do {
            if (!isAbleToSendData()) {
                ret = Util.PL_MESH_NOT_JOINED;
                break;
            }
            if (DstAddr == null || 4 != DstAddr.length) {
                break;
            }

            // Each ping variant below, except the low-power ones, stops group name updating and
            // the storage ping check before sending.
            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(DstAddr, null, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Group ping; the device list is left unchanged.
     */
    public int pingGroup(int GroupId) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(null, null, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Broadcast ping. The list is cleared first only when libClearList is true.
     */
    public int pingAll() {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            if (libClearList) {
                list.clear();
            }
            startTime = System.currentTimeMillis();
            TestLog.writeData(test_func, "#  #   pingAll ");
            MeshFunc.getInstance().ping(broadcast_addr, null, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Page-tagged ping: the single page byte is passed to MeshFunc.ping as extra data. A target
     * that is not 4 bytes gives PL_INPUT_ERR.
     */
    public int ping(byte[] DstAddr, byte test_log_page) {
        byte[] testLogPage = new byte[1];
        testLogPage[0] = test_log_page;
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            if (DstAddr == null || 4 != DstAddr.length) {
                ret = Util.PL_INPUT_ERR;
                break;
            }

            // On broadcast, page 3 marks all entries offline instead of clearing them, so the list
            // keeps its entries; other pages clear the list when libClearList is set.
            if (Util.byte_equal(DstAddr, broadcast_addr, 0, 4)) {
                if (3 == test_log_page) {
                    setAllOffLine();
                } else {
                    if (libClearList) {
                        list.clear();
                    }
                }
            }

            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(DstAddr, testLogPage, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Group form of the page-tagged ping, with no list handling.
     */
    public int pingGroup(int GroupId, byte test_log_page) {
        byte[] testLogPage = new byte[1];
        testLogPage[0] = test_log_page;
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(null, testLogPage, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Extra data is 3 bytes: the page, then the 16-bit sn written with Util.short2byte.
     */
    public int ping(byte[] DstAddr, byte test_log_page, short sn) {
        byte[] testLogPage = new byte[3];
        testLogPage[0] = test_log_page;
        Util.short2byte(sn, testLogPage, 1);
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            if (Util.byte_equal(DstAddr, broadcast_addr, 0, 4)) {
                if (3 == test_log_page) {
                    setAllOffLine();
                } else {
                    if (libClearList) {
                        list.clear();
                    }
                }
            }

            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(DstAddr, testLogPage, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Group form with page and sn.
     */
    public int pingGroup(int GroupId, byte test_log_page, short sn) {
        byte[] testLogPage = new byte[3];
        testLogPage[0] = test_log_page;
        Util.short2byte(sn, testLogPage, 1);
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            GroupNameManagement.getInstance().stopGroupNameUpdate();
            StoragePingCheck.getInstance().stop();
            startTime = System.currentTimeMillis();

            MeshFunc.getInstance().ping(null, testLogPage, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Marks every entry offline, stopping at the first IndexOutOfBoundsException if the list
     * shrinks during the loop.
     */
    public void setAllOffLine() {
        int i = 0;

        while (i < getInstance().API_get_list().size()) {
            try {
                DeviceBean device = getInstance().API_get_list().get(i);
                device.online = false;
                i++;
            } catch (IndexOutOfBoundsException e) {
                PlLog.d(TAG, "setAllOffLine ");
                break;
            }
        }
    }

    /**
     * Low-power ping to the 6-byte broadcast MAC.
     */
    public int pingLowPowerAll() {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().pingLowPower(broadcast_mac_addr);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Low-power ping to the caller's address, passed on without a length check.
     */
    public int pingLowPower(byte[] DstAddr) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().pingLowPower(DstAddr);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * sleepTime is cast to short, so 70000 would be sent as 4464.
     */
    public int lowPowerGoSleep(byte[] DstAddr, int sleepTime) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().lowPowerGoSleep(DstAddr, (short) sleepTime);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Broadcast test-counter clear, logged through TestLog.
     */
    public int  testCountClear() {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            TestLog.writeData(test_func, "##testCountClear");
            MeshFunc.getInstance().testCounterClear(broadcast_addr, false);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Values above 200 give PL_INPUT_ERR.
     */
    public int testCountAdd(short value) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            if (value > 200) {
                ret = Util.PL_INPUT_ERR;
                break;
            }

            // The payload is value bytes, each equal to value: 3 gives 03 03 03, and 0 gives an
            // empty array.
            byte[] add = new byte[value];
            for (int i = 0; i < value; i++) {
                add[i] = (byte) value;
            }
            MeshFunc.getInstance().testCounterAdd(broadcast_addr, add, false);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Broadcast test-counter read.
     */
    public int testCountGet() {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }
            TestLog.writeData(test_func, "##testCountGet ");

            MeshFunc.getInstance().testCounterGet(broadcast_addr, false);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Passed to MeshFunc.dbgClear with no readiness check.
     */
    public void dbgClear(byte[] target) {
        MeshFunc.getInstance().dbgClear(target);
    }

    /**
     * Passed to MeshFunc.dbgGet with no readiness check.
     */
    public void dbgGet(byte[] target) {
        MeshFunc.getInstance().dbgGet(target);
    }

    /**
     * Mask conversion that also accepts units-mode addresses. With bit 31 set the low 16 bits are
     * kept (0x80000005 gives 5, UNIT_MASK_ALL gives -1). A units-mode value with bit 30 set is
     * returned as it is, and anything else is treated as a unit index and becomes a single bit.
     */
    public int genUnitMaskSupportUnits(int unit_mask) {
        if (0 != (unit_mask & UNIT_MASK)) {
            // keep the low 16 bits, sign-extended
            unit_mask = (short) unit_mask;
        } else if (!isUnitsMode(unit_mask)) {
            // Index to a single bit: 3 gives 0x8. Java uses only the low 5 bits of a shift count,
            // so 35 also gives 0x8.
            unit_mask = 1 << unit_mask;
        }

        return unit_mask;
    }

    /**
     * Unicast on/off. The unit index goes through genUnitMaskSupportUnits, and MeshFunc.onoffSet
     * gets the auto flag false, the group flag false and no lists.
     */
    public int onoffSet(byte[] DstAddr, int unit_mask, boolean on, int value, int step, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffSet " + on + ", unitIndex " + unit_mask);

            if (!isAbleToSendData()) {
                break;
            }

            unit_mask = genUnitMaskSupportUnits(unit_mask);

            MeshFunc.getInstance().onoffSet(DstAddr, unit_mask, (byte) (on ? 1 : 0), value, step, lum_time, false, false, null, null);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * The single group is wrapped in a list, with a null address and mask 0.
     */
    public int onoffSetGroup(int GroupId, boolean on, int value, int step, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffSetGroup " + GroupId + ", " + on);

            if (!isAbleToSendData()) {
                break;
            }

            List<Integer> list = new ArrayList<>();
            list.add(GroupId);

            MeshFunc.getInstance().onoffSet(null, 0, (byte) (on ? 1 : 0), value, step, lum_time, false, true, list, null);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Same as onoffSetGroup, but carrying a converted unit mask.
     */
    public int onoffSetGroupWithUnit(int GroupId, int unit_mask, boolean on, int value, int step, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffSetGroup " + GroupId + ", " + on);

            if (!isAbleToSendData()) {
                break;
            }

            List<Integer> list = new ArrayList<>();
            list.add(GroupId);

            unit_mask = genUnitMaskSupportUnits(unit_mask);

            // 0x20000000 flags the mask as a unit mask
            MeshFunc.getInstance().onoffSet(null, unit_mask | UNIT_MASK_GROUP_UNIT_MODE, (byte) (on ? 1 : 0), value, step, lum_time, false, true, list, null);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * One command for all groups in the caller's list.
     */
    public int onoffSetGroups(List<Integer> list, boolean on, int value, int step, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().onoffSet(null, 0, (byte) (on ? 1 : 0), value, step, lum_time, false, true, list, null);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * Toggle uses genUnitMask, so a units-mode address is shifted rather than passed through.
     */
    public int onoffToggle(byte[] DstAddr, int unit_mask, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffToggle ");

            if (!isAbleToSendData()) {
                break;
            }

            unit_mask = genUnitMask(unit_mask);

            MeshFunc.getInstance().onoffToggle(DstAddr, unit_mask, 0, 0, lum_time, false, 0);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }

    /**
     * The group toggle passes GroupId as an int rather than a list.
     */
    public int onoffToggleGroup(int GroupId, byte lum_time) {
        int ret = Util.PL_MESH_NOT_JOINED;

        do {
            PlLog.d(TAG, "onoffToggleGroup " + GroupId);
            if (!isAbleToSendData()) {
                break;
            }

            MeshFunc.getInstance().onoffToggle(null, 0, 0, 0, lum_time, true, GroupId);
            ret = Util.PL_OK;
        } while (false);

        return ret;
    }
    /**
     * Toggle with delay and repeat; the unicast form uses genUnitMask.
     */
    public int onoffToggle(byte[] data, int blOrUnitIndex, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "onoffToggle ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().onoffToggle(data, unitMask, delay, repeat, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group toggle with delay and repeat.
     */
    public int onoffToggleGroup(int groupIndex, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "onoffToggleGroup " + groupIndex);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().onoffToggle(null, 0, delay, repeat, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Auto variant: the seventh argument of MeshFunc.onoffSet is true.
     */
    public int onoffSetWithAuto(byte[] data, int blOrUnitIndex, boolean onoff, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "onoffSet with auto " + onoff + ", unitIndex " + blOrUnitIndex);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(blOrUnitIndex);
        MeshFunc.getInstance().onoffSet(data, unitMask, (byte) (onoff ? 1 : 0), delay, repeat, ttl,true, false, null, null);
        return Util.PL_OK;
    }
    /**
     * Group auto variant, with groupIndex wrapped in a list.
     */
    public int onoffSetWithAutoGroup(int groupIndex, boolean onoff, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "onoffSetGroup  with auto " + groupIndex + ", " + onoff);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().onoffSet(null, 0, (byte) (onoff ? 1 : 0), delay, repeat, ttl,true, true, list, null);
        return Util.PL_OK;
    }
    /**
     * Queries the default transition time of the masked units.
     */
    public int lightDefaultTransitionTimeGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "lightDefaultTransitionTimeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ligthDefaultTransitionTimeGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * Sets the default transition time of the masked units.
     */
    public int lightDefaultTransitionTimeSet(byte[] data, int blOrUnitIndex, int transTime, byte ttl) {
        PlLog.d(TAG, "lightDefaultTransitionTimeSet " + transTime);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightDefaultTransitionTimeSet(data, unitMask, transTime, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group form, with a null address and mask 0.
     */
    public int lightDefaultTransitionTimeSetGroup(int groupIndex, int transTime, byte ttl) {
        PlLog.d(TAG, "lightDefaultTransitionTimeSetGroup " + groupIndex + ", " + transTime);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().lightDefaultTransitionTimeSet(null, 0, transTime, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Reads the level range.
     */
    public int lightLevelRangeGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "lightLevelRangeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightLevelRangeGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    public int lightLevelRangeSet(byte[] data, int blOrUnitIndex, short min, short max, byte ttl) {
        PlLog.d(TAG, "lightLevelRangeSet " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        // Bounds are compared as unsigned 16-bit values: min 0x8000 (32768) with max 0x7fff
        // (32767) is rejected. The input check runs before the link check.
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(TAG, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightLevelRangeSet(data, unitMask, min, max, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group form with the same unsigned bounds check.
     */
    public int lightLevelRangeSetGroup(int groupIndex, short min, short max, byte ttl) {
        PlLog.d(TAG, "lightLevelRangeSetGroup " + groupIndex + ", " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(TAG, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().lightLevelRangeSet(null, 0, min, max, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Reads the temperature range.
     */
    public int lightTemperatureRangeGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "lightTemperatureRangeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightTemperatureRangeGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * Same unsigned min < max check as lightLevelRangeSet.
     */
    public int lightTemperatureRangeSet(byte[] data, int blOrUnitIndex, short min, short max, byte ttl) {
        PlLog.d(TAG, "lightTemperatureRangeSet " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(TAG, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().lightTemperatureRangeSet(data, unitMask, min, max, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group form with the same check.
     */
    public int lightTemperatureRangeSetGroup(int groupIndex, short min, short max, byte ttl) {
        PlLog.d(TAG, "lightTemperatureRangeSetGroup " + groupIndex + ", " + (min & 0xFFFF) + " " + (max & 0xFFFF));
        if ((min & 0xFFFF) >= (max & 0xFFFF)) {
            PlLog.w(TAG, "input err, min:" + (min & 0xFFFF) + ", max:" + (max & 0xFFFF));
            return Util.PL_INPUT_ERR;
        }
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().lightTemperatureRangeSet(null, 0, min, max, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Reads the power-up state.
     */
    public int powerupStateGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "powerupStateGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().powerupStateGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * A null param also returns PL_MESH_NOT_JOINED rather than PL_INPUT_ERR.
     */
    public int powerupStateSet(byte[] data, int blOrUnitIndex, byte[] param, byte ttl) {
        if (!isAbleToSendData() || param == null) {
            return Util.PL_MESH_NOT_JOINED;
        }
        PlLog.d(TAG, "powerupStateSet " + Util.byte2HexStr(param));
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().powerupStateSet(data, unitMask, param, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group form with the same null handling.
     */
    public int powerupStateSetGroup(int groupIndex, byte[] param, byte ttl) {
        if (!isAbleToSendData() || param == null) {
            return Util.PL_MESH_NOT_JOINED;
        }
        PlLog.d(TAG, "powerupStateSetGroup " + groupIndex + ", " + Util.byte2HexStr(param));
        MeshFunc.getInstance().powerupStateSet(null, 0, param, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Reads the level.
     */
    public int levelGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "ctlGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().levelGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * Level set with delay and repeat. Units-mode addresses pass through genUnitMaskSupportUnits
     * unchanged.
     */
    public int levelSet(byte[] data, int unitIndex, short level, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "levelSet " + (level & 0xFFFF) + ", " + delay);
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        MeshFunc.getInstance().levelSet(data, unitMask, level, delay, repeat, ttl, false, 0, null);
        return Util.PL_OK;
    }
    /**
     * Group form with lastMac null.
     */
    public int levelSetGroup(int groupIndex, short level, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "levelSetGroup " + groupIndex + ", " + (level & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().levelSet(null, 0, level, delay, repeat, ttl, true, groupIndex, null);
        return Util.PL_OK;
    }
    /**
     * Relative level change; the mask comes from genUnitMask.
     */
    public int levelDeltaSet(byte[] data, int blOrUnitIndex, int deltaLevel, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().levelDeltaSet(data, unitMask, deltaLevel, ttl, false, null);
        return Util.PL_OK;
    }
    /**
     * The single group is wrapped in a list.
     */
    public int levelDeltaSetGroup(int groupIndex, int deltaLevel, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().levelDeltaSet(null, 0, deltaLevel, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * The caller's list of groups is passed as it is.
     */
    public int levelDeltaSetGroups(List<Integer> list, int deltaLevel, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().levelDeltaSet(null, 0, deltaLevel, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * Level toggle through MeshFunc.levelToggleSet.
     */
    public int levelToggle(byte[] data, int blOrUnitIndex, int level, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().levelToggleSet(data, unitMask, level, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Temperature set with the Kelvin flag (sixth argument) false; the temperature is cast to
     * short.
     */
    public int ctlTemperatureSet(byte[] data, int unitIndex, int temperature, int delay, int repeat, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        MeshFunc.getInstance().ctlTemperatureSet(data, unitMask, (short) temperature, delay, repeat, false, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group form, Kelvin flag false.
     */
    public int ctlTemperatureSetGroup(int groupIndex, int temperature, int delay, int repeat, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlTemperatureSet(null, 0, (short) temperature, delay, repeat, false, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Relative temperature change, Kelvin flag false.
     */
    public int ctlTemperatureDeltaSet(byte[] data, int blOrUnitIndex, int deltaTemperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlTemperatureDeltaSet(data, unitMask, deltaTemperature, false, ttl, false, null);
        return Util.PL_OK;
    }
    /**
     * Single group wrapped in a list.
     */
    public int ctlTemperatureDeltaSetGroup(int groupIndex, int delta, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, 0, delta, false, ttl, true, list);
        return Util.PL_OK;
    }
    public int ctlTemperatureDeltaSetGroups(List<Integer> list, int delta, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, 0, delta, false, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * Temperature toggle, Kelvin flag false.
     */
    public int ctlTemperatureToggle(byte[] data, int blOrUnitIndex, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlTemperatureToggleSet(data, unitMask, temperature, false, ttl, false, null);
        return Util.PL_OK;
    }
    public int ctlTemperatureToggleGroup(int groupIndex, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, 0, temperature, false, ttl, true, list);
        return Util.PL_OK;
    }
    public int ctlTemperatureToggleGroups(List<Integer> list, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, 0, temperature, false, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * The Kelvin variants below pass true where the plain temperature methods pass false, and are
     * otherwise identical.
     */
    public int ctlKelvinTemperatureSet(byte[] data, int unitIndex, int temperature, int delay, int repeat, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        MeshFunc.getInstance().ctlTemperatureSet(data, unitMask, (short) temperature, delay, repeat,true, ttl, false, 0);
        return Util.PL_OK;
    }
    public int ctlKelvinTemperatureSetGroup(int groupIndex, int temperature, int delay, int repeat, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlTemperatureSet(null, 0, (short) temperature, delay, repeat,true, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    public int ctlKelvinTemperatureDeltaSet(byte[] data, int blOrUnitIndex, int deltaTemperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlTemperatureDeltaSet(data, unitMask, deltaTemperature, true, ttl, false, null);
        return Util.PL_OK;
    }
    public int ctlKelvinTemperatureDeltaSetGroup(int groupIndex, int delta, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().ctlTemperatureDeltaSet(null, 0, delta, true, ttl, true, list);
        return Util.PL_OK;
    }
    public int ctlKelvinTemperatureToggle(byte[] data, int blOrUnitIndex, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlTemperatureToggleSet(data, unitMask, temperature, true, ttl, false, null);
        return Util.PL_OK;
    }
    public int ctlKelvinTemperatureToggleGroup(int groupIndex, short temperature, byte ttl) {
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(groupIndex));
        MeshFunc.getInstance().ctlTemperatureToggleSet(null, 0, temperature, true, ttl, true, list);
        return Util.PL_OK;
    }
    /**
     * Level-only set for the masked units.
     */
    public int levelOnlySet(byte[] data, int blOrUnitIndex, short level, byte ttl) {
        PlLog.d(TAG, "levelOnlySet " + (level & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().levelOnlySet(data, unitMask, level, ttl, false, 0);
        return Util.PL_OK;
    }
    public int levelOnlySetGroup(int groupIndex, short level, byte ttl) {
        PlLog.d(TAG, "levelOnlySetGroup " + groupIndex + ", " + (level & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().levelOnlySet(null, 0, level, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * CTL set. The unit index goes through genUnitMask, so units-mode addresses are not supported
     * here, and the Kelvin flag is false.
     */
    public int ctlSet(byte[] data, int unitIndex, short lightness, short temperature, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlSet " + (lightness & 0xFFFF) + " " + (temperature & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlSet(data, unitMask, lightness, temperature, uv, delay, repeat, false, ttl, false, 0);
        return Util.PL_OK;
    }
    /**
     * Group form with a null address and mask 0.
     */
    public int ctlSetGroup(int groupIndex, short lightness, short temperature, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlSetGroup " + groupIndex + ", " + (lightness & 0xFFFF) + " " + (temperature & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlSet(null, 0, lightness, temperature, uv, delay, repeat, false, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Group command with a unit mask: genUnitMaskSupportUnits, then UNIT_MASK_GROUP_UNIT_MODE, as
     * in onoffSetGroupWithUnit.
     */
    public int ctlSetGroupWithUnit(int groupIndex, int unitIndex, short lightness, short temperature, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlSetGroup " + groupIndex + ", " + (lightness & 0xFFFF) + " " + (temperature & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        unitMask |= UNIT_MASK_GROUP_UNIT_MODE;
        MeshFunc.getInstance().ctlSet(null, unitMask, lightness, temperature, uv, delay, repeat, false, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * CTL read.
     */
    public int ctlGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "ctlGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().ctlGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }
    /**
     * Same as ctlSet with the Kelvin flag true and kelvin in the temperature slot.
     */
    public int ctlKelvinSet(byte[] data, int unitIndex, short lightness, short kelvin, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlKelvinSet " + (lightness & 0xFFFF) + " " + (kelvin & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(unitIndex);
        MeshFunc.getInstance().ctlSet(data, unitMask, lightness, kelvin, uv, delay, repeat, true, ttl, false, 0);
        return Util.PL_OK;
    }
    public int ctlKelvinSetGroup(int groupIndex, short lightness, short kelvin, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlKelvinSetGroup " + groupIndex + ", " + (lightness & 0xFFFF) + " " + (kelvin & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        MeshFunc.getInstance().ctlSet(null, 0, lightness, kelvin, uv, delay, repeat, true, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Group command with a unit mask and the Kelvin flag true.
     */
    public int ctlKelvinSetGroupWithUnit(int groupIndex, int unitIndex, short lightness, short kelvin, short uv, int delay, int repeat, byte ttl) {
        PlLog.d(TAG, "ctlKelvinSetGroupWithUnit " + groupIndex + ", " + (lightness & 0xFFFF) + " " + (kelvin & 0xFFFF) + " " + (uv & 0xFFFF));
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMaskSupportUnits(unitIndex);
        unitMask |= UNIT_MASK_GROUP_UNIT_MODE;
        MeshFunc.getInstance().ctlSet(null, unitMask, lightness, kelvin, uv, delay, repeat, true, ttl, true, groupIndex);
        return Util.PL_OK;
    }
    /**
     * Reads the lightness range.
     */
    public int configLightnessRangeGet(byte[] data, int blOrUnitIndex) {
        PlLog.d(TAG, "configLightnessRangeGet ");
        if (!isAbleToSendData()) {
            return Util.PL_MESH_NOT_JOINED;
        }
        int unitMask = genUnitMask(blOrUnitIndex);
        MeshFunc.getInstance().configLightnessRangeGet(data, unitMask, false, 0);
        return Util.PL_OK;
    }

	//*******************************ctl命令--RGB相关***********************************//
	@SuppressWarnings("deprecation")
	public int configLightnessRangeSet(byte[] mac, int unit_mask, short nMinlightness, short nMaxlightness, byte transTime) {
		// 亮度按无符号16位比较
		int min = nMinlightness & 0xffff;
		int max = nMaxlightness & 0xffff;
		PlLog.d(TAG, "configLightnessRangeSet " + min + " " + max);
		// Equal bounds also fail, so min 1000 with max 1000 is rejected.
		if (min >= max) {
			PlLog.w(TAG, "input err, min:" + min + ", max:" + max);
			return Util.PL_INPUT_ERR;
		}

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// genUnitMask converts the unit index before delegating.
		int ref_unit = genUnitMask(unit_mask);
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
		// Delegates to MeshFunc.phoneInMesh with a genUnitMask mask and the group flag false.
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
		// The group form takes a byte group id.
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
		// Channel information query; the mask comes from genUnitMask.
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
		// Adds or removes a channel entry; isDel selects removal.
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
		// The group form passes the short unit_mask unchanged, without genUnitMask.
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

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
		// Sets a channel value for the masked units.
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
		// Group form; unitMask is passed unchanged.
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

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

		// The condition array is ordered major, option, minor, which differs from the parameter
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

		// 13 header bytes (three single bytes, one short and two ints) plus data. Layout: type 0,
		// option 1, major 2, length 3..4, offset 5..8, time 9..12, data from 13.
		int length_payload = 3*1+2*1+4*2+(data==null?0:data.length);
		byte[] payload = new byte[length_payload];
		payload[0] = storageType;
		payload[1] = option;
		payload[2] = major;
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
	 * @param hsl_lightness lightness
	 * @param hsl_hue hue
	 * @param hsl_saturation saturation
	 * @param transTime 渐变时间
	 */
	public int hslSet(byte[] mac, int unit_mask, short hsl_lightness, short hsl_hue, short hsl_saturation, byte transTime) {
		// HSL set; the mask comes from genUnitMask.
		PlLog.d(TAG, "hslSet " + (hsl_lightness & 0xffff) + " " + (hsl_hue & 0xffff) + " " + (hsl_saturation & 0xffff));
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int ref_unit = genUnitMask(unit_mask);
		MeshFunc.getInstance().hslSet(mac, ref_unit, hsl_lightness, hsl_hue, hsl_saturation, transTime, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 for group - hsl set
	 * @param nGroupAddr 组地址
	 * @param hsl_lightness lightness
	 * @param hsl_hue hue
	 * @param hsl_saturation saturation
	 * @param transTime 渐变时间
	 */
	public int hslSetGroup(int nGroupAddr, short hsl_lightness, short hsl_hue, short hsl_saturation, byte transTime) {
		// Group form with a null address and mask 0.
		PlLog.d(TAG, "ctlSetGroup " + nGroupAddr + ", " + (hsl_lightness & 0xffff) + " " + (hsl_hue & 0xffff) + " " + (hsl_saturation & 0xffff));
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().hslSet(null, 0, hsl_lightness, hsl_hue, hsl_saturation, transTime, true, nGroupAddr);

		return Util.PL_OK;
	}

	/**
	 * 控制指令 - HSL for group - hsl set with unit-mask
	 * @param group
	 * @param unit_mask
	 * @param hsl_lightness
	 * @param hsl_hue
	 * @param hsl_saturation
	 * @param transTime
	 * @return
	 */
	public int hslSetGroupWithUnit(int group, int unit_mask, short hsl_lightness, short hsl_hue, short hsl_saturation, byte transTime) {
		PlLog.d(TAG, "ctlSetGroup " + group + ", " + (hsl_lightness & 0xffff) + " " + (hsl_hue & 0xffff) + " " + (hsl_saturation & 0xffff));
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		// Units-aware conversion plus UNIT_MASK_GROUP_UNIT_MODE, as in the other *GroupWithUnit
		// methods.
		int ref_unit = genUnitMaskSupportUnits(unit_mask) | UNIT_MASK_GROUP_UNIT_MODE;

		MeshFunc.getInstance().hslSet(null, ref_unit, hsl_lightness, hsl_hue, hsl_saturation, transTime, true, group);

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
		// Relative hue change for the masked units.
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
		// Hue toggle for the masked units.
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
		// Relative saturation change for the masked units.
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
		// Saturation toggle for the masked units.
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
		// exitDevice for one address.
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().exitDevice(mac);

		return Util.PL_OK;
	}

	/**
	 * exitDevice sent to the 4-byte broadcast address.
	 */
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

		// ref_unit is cast to byte, so only its low 8 bits reach MeshFunc.deleteDevice.
		MeshFunc.getInstance().deleteDevice(mac, (byte)ref_unit, false, transTime);

		return Util.PL_OK;
	}

	/**
	 * 配置指令 - deleteDevice, no exit
	 * @param mac
	 * @param transTime
	 */
	public int deleteDeviceNoExit(byte[] mac, byte transTime) {
		// Same call with unit 0 and the no-exit flag true.
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().deleteDevice(mac, (byte)0, true, transTime);

		return Util.PL_OK;
	}

	/**
	 * 配置指令 - reboot device
	 * @param mac
	 */
	public int rebootDevice(byte[] mac) {
		// Reboot request to one address.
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
		// changeMesh passes ref_unit unchanged, without mask conversion.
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
		// Group form with a null address.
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
		// Status-change history for one address.
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		MeshFunc.getInstance().getStatusChangeHistory(mac, false, 0);

		return Util.PL_OK;
	}

	// Group for historyOnOff
	public int getStatusChangeHistoryGroup(int nGroupAddr) {
		// Group form of the history query.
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
		// ref_unit is passed unchanged.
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
		// Uses the generic SendPacket with the vendor-business get opcode and no payload.
		MeshFunc.getInstance().SendPacket(mac, 1, MeshFunc.PL_PROFILE_CORE_OP_CONFIG_VENDOR_BUSINESS_GET, null, 0, false, 0);

		return Util.PL_OK;
	}

	/**
	 * 设置 vendor business info
	 */
	public int setVendorInfoBusines(byte[] mac, byte[] pmp_file_data) {
		// The file data is passed on to MeshFunc.setVendorBusinessInfo as it is.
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

		// The vendor opcode is cut to 16 bits and the unit goes through genUnitMaskSupportUnits;
		// the final flag is false.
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

		List<Integer> list = new ArrayList<Integer>();
		list.add(group);
		// The single group is wrapped in a list.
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

		// The MAC goes in the data slot and the final flag is true, unlike vendorSendGroups.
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

		// Add flag true; the unit goes through genUnitMaskSupportUnits.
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

		// Group form, add flag true.
		MeshFunc.getInstance().sceneAddDel(null, 0, action, scene, persistent, true, transTime, true, group);

		return Util.PL_OK;
	}

	/**
	 * delete scene to device
	 * @param mac
	 * @param unit
	 * @param scene
	 */
	public int sceneDel(byte[] mac, int unit, int scene, byte transTime) {
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// Deletion reuses sceneAddDel with the add flag false and zero persistence.
		MeshFunc.getInstance().sceneAddDel(mac, genUnitMaskSupportUnits(unit), scene, 0, (short)0, false, transTime, false, 0);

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

		// Parameterised store; the scene number is cast to short.
		int ref_unit = genUnitMask(unit);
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

		// Group form with a null address and mask 0.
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
		// Units-aware mask plus the group-unit bit.
		int ref_unit = genUnitMaskSupportUnits(unit) | UNIT_MASK_GROUP_UNIT_MODE;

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
		// Reads the scene register of the masked units.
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
		// Reads one scene's status for the masked units.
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

		// Recall with the auto flag false; the mask comes from genUnitMaskSupportUnits.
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
		list.add(group);
		// The single group is wrapped in a list.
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
		
		// The caller's group list is passed unchanged.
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
		// Auto recall: the auto flag is true and the mask comes from genUnitMask.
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
		// sceneToggle is passed true in its sixth position, together with the caller's immediate
		// byte.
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

		// Advanced scene read for one address.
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

		// The control bytes are passed on unchanged.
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

		// Reads the advanced scenes that have changed.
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
		// mode_id is cast to byte.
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

		// Unicast mode configuration with the group flag false.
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

		// Group form with a null address.
		MeshFunc.getInstance().lightModeConfigSet(null, counter, mode_id, modePoints, transTime, true, group);

		return Util.PL_OK;
	}

    ///////////////////////////////////////////////////////////////////////////
    // Light control
    ///////////////////////////////////////////////////////////////////////////

    public int lightModeConfigMixSet(byte[] mac,
                                     byte modeIndex,
                                     byte modeSubIndex,
                                     byte[] mixLevel,
                                     byte ackReq) {
        // Unicast mix set with the group flag false.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeConfigMixSet(mac, modeIndex, modeSubIndex, mixLevel, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int lightModeConfigMixSetGroup(int unit,
                                          byte modeIndex,
                                          byte modeSubIndex,
                                          byte[] mixLevel,
                                          byte ackReq) {
        // The group form passes unit as the group id.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeConfigMixSet(null, modeIndex, modeSubIndex, mixLevel, ackReq, true, unit);
        return Util.PL_OK;
    }

    public int lightModeConfigDelete(byte[] mac,
                                     byte modeIndex,
                                     byte modeSubIndex) {
        // Deletes a mode configuration entry for one address.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeConfigDelete(mac, modeIndex, modeSubIndex, false, 0);
        return Util.PL_OK;
    }

    public int lightModeConfigDeleteGroup(int unit,
                                          byte modeIndex,
                                          byte modeSubIndex){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeConfigDelete(null, modeIndex, modeSubIndex, true, unit);
        return Util.PL_OK;
    }

    public int lightModeStatusGet(byte[] mac){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeStatusGet(mac);
        return Util.PL_OK;
    }

    public int lightModeControl(byte[] mac, byte modeIndex, byte modeSubIndex, byte color) {
        // Unicast mode control with the colour byte.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeControl(mac, modeIndex, modeSubIndex, color, false, 0);
        return Util.PL_OK;
    }

    public int lightModeControlGroup(int unit, byte modeIndex, byte modeSubIndex, byte color) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModeControl(null, modeIndex, modeSubIndex, color, true, unit);
        return Util.PL_OK;
    }

    public int lightModePreview(byte[] mac,
                                byte modeIndex,
                                List<DeviceBean.LightModePoint> points,
                                byte ackReq){
        // Previews the given points on one address.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModePreview(mac, modeIndex, points, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int lightModePreviewGroup(int unit,
                                     byte modeIndex,
                                     List<DeviceBean.LightModePoint> points,
                                     byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModePreview(null, modeIndex, points, ackReq, true, unit);
        return Util.PL_OK;
    }

    public int lightModePreviewMix(byte[] mac,
                                   byte modeIndex,
                                   byte[] points,
                                   byte ackReq) {
        // Mix preview on one address.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModePreviewMix(mac, modeIndex, points, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int lightModePreviewMixGroup(int unit,
                                        byte modeIndex,
                                        byte[] points,
                                        byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().lightModePreviewMix(null, modeIndex, points, ackReq, true, unit);
        return Util.PL_OK;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Group set
    ///////////////////////////////////////////////////////////////////////////

    public int setGroups(byte[] mac,
                         int groupMask,
                         List<Integer> groupList,
                         byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // The mask goes through genUnitMask before groupSet.
        int unitMask = genUnitMask(groupMask);
        PlLog.w(TAG, "setGroups unit:" + Integer.toHexString(groupMask) + ", grouplist:" + groupList);
        MeshFunc.getInstance().groupSet(mac, unitMask, groupList, ackReq);
        return Util.PL_OK;
    }

    public int addGroups(byte[] mac,
                         int groupMask,
                         int groupId,
                         byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        groupMask = genUnitMask(groupMask);
        // Adds one group; delGroups passes false in the same slot to remove it.
        MeshFunc.getInstance().groupAddDel(mac, groupMask, groupId, true, ackReq);
        return Util.PL_OK;
    }

    public int delGroups(byte[] mac,
                         int groupMask,
                         int groupId,
                         byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        groupMask = genUnitMask(groupMask);
        MeshFunc.getInstance().groupAddDel(mac, groupMask, groupId, false, ackReq);
        return Util.PL_OK;
    }

    public int getGroup(byte[] mac, int unit){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // unit is cast to byte with no mask conversion.
        MeshFunc.getInstance().groupGet(mac, (byte)unit);
        return Util.PL_OK;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Name set
    ///////////////////////////////////////////////////////////////////////////

    public int meshNameGet(byte[] mac){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().meshNameGet(mac);
        return Util.PL_OK;
    }

    public int meshNameSet(byte[] mac,
                           byte[] name,
                           byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // A null name or one longer than 29 bytes gives PL_INPUT_ERR; the length is passed as a
        // short.
        if (name == null || name.length > 29) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().meshNameSet(mac, name, (short) name.length, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int meshNameSetGroup(int unit,
                                byte[] name,
                                byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group form with the same 29-byte limit.
        if (name == null || name.length > 29) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().meshNameSet(null, name, (short) name.length, ackReq, true, unit);
        return Util.PL_OK;
    }

    public int deviceNameGet(byte[] mac){
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().deviceNameGet(mac);
        return Util.PL_OK;
    }

    public int deviceNameSet(byte[] mac,
                             byte[] name,
                             byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Device names share the 29-byte limit.
        if (name == null || name.length > 29) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().deviceNameSet(mac, name, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int deviceNameSetGroup(int unit,
                                  byte[] name,
                                  byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        if (name == null || name.length > 29) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().deviceNameSet(null, name, ackReq, true, unit);
        return Util.PL_OK;
    }

    public int unitNameGet(byte[] mac,
                      int unit) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Unit numbers 16 and above are rejected.
        if (unit >= 16) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().unitNameGet(mac, (byte)unit);
        return Util.PL_OK;
    }

    public int unitNameSet(byte[] mac,
                           int unit,
                           byte[] name,
                           byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Unit name set: up to 29 bytes, unit below 16.
        if (name == null || name.length > 29 || unit >= 16) return Util.PL_INPUT_ERR;
        MeshFunc.getInstance().unitNameSet(mac, unit, name, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int groupNameGet(byte[] mac,
                            int groupId) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().groupNameGet(mac, groupId);
        return Util.PL_OK;
    }

    public int groupNameSet(byte[] mac,
                            int groupId,
                            short version,
                            byte[] name,
                            byte ackReq) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group names allow 30 bytes, one more than the other name setters.
        if (name == null || name.length > 30) return Util.PL_INPUT_ERR;
        PlLog.w(TAG, "groupNameSet, group:" + groupId + ", version:" + version + ", name:" + Util.FromUtf8(name));
        MeshFunc.getInstance().groupNameSet(mac, groupId, version, name, ackReq);
        return Util.PL_OK;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Sensor
    ///////////////////////////////////////////////////////////////////////////
    public int sensorSettingSet(byte[] mac, int unit, byte type, boolean onOff, short value, byte ackReq){
        PlLog.d(TAG, type + ", sensorSet " + onOff + " " + (0xffff & value));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Sensor setting; unit is converted with genUnitMask.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingSet(mac, unit, type, onOff, value, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int sensorSettingSetGroup(int groupId, byte type, boolean onOff, short value, byte ackReq){
        PlLog.d(TAG, type+", sensorSetGroup " + groupId + ", " + onOff + " " + (0xffff & value));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorSettingSet(null, 0, type, onOff, value, ackReq, true, groupId);
        return Util.PL_OK;
    }


    /**
     * On/off-only sensor setting.
     */
    public int sensorSettingOnoffSet(byte[] mac, int unit, byte type, boolean onOff, byte ackReq){
        PlLog.d(TAG, type + ", sensorSetOnoff " + onOff);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingOnoffSet(mac, unit, type, onOff, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int sensorSettingOnoffSetGroup(int groupId, byte type, boolean onOff, byte ackReq){
        PlLog.d(TAG, type+", sensorSetOnoffGroup " + groupId + ", "+onOff);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorSettingOnoffSet(null, 0, type, onOff, ackReq, true, groupId);
        return Util.PL_OK;
    }

    /**
     * Sensitivity-only sensor setting.
     */
    public int sensorSettingSensitivitySet(byte[] mac, int unit, byte type, short sensitive, byte ackReq){
        PlLog.d(TAG, type + ", sensorSetSensitivity " + (0xffff & sensitive));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingSensitivitySet(mac, unit, type, sensitive, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int sensorSettingSensitivitySetGroup(int groupId, byte type, short sensitive, byte ackReq){
        PlLog.d(TAG, type+", sensorSetSensitivityGroup " + groupId + ", " + (0xffff & sensitive));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorSettingSensitivitySet(null, 0, type, sensitive, ackReq, true, groupId);
        return Util.PL_OK;
    }

    public int sensorSettingCadenceSet(byte[] mac, int unit, byte type, int duration,
                                       short verySensitiveLv,
                                       short sensitiveLv,
                                       short normalLv,
                                       short nearbyLv,
                                       short farawayLv,
                                       short missingLv,
                                       byte ackReq) {
        // Cadence setting with six level thresholds and a duration.
        PlLog.d(TAG, type + ", sensorSettingCadenceSet ");
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingCadenceSet(mac, unit, type, duration,
                verySensitiveLv,
                sensitiveLv,
                normalLv,
                nearbyLv,
                farawayLv,
                missingLv, ackReq, false, 0);
        return Util.PL_OK;
    }

    public int sensorSettingCadenceSetGroup(int groupId, byte type, int duration,
                                            short verySensitiveLv,
                                            short sensitiveLv,
                                            short normalLv,
                                            short nearbyLv,
                                            short farawayLv,
                                            short missingLv,
                                            byte ackReq) {
        PlLog.d(TAG, type+", sensorSettingCadenceSetGroup " + groupId);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorSettingCadenceSet(null, 0, type, duration,
                verySensitiveLv,
                sensitiveLv,
                normalLv,
                nearbyLv,
                farawayLv,
                missingLv, ackReq, true, groupId);
        return Util.PL_OK;
    }

    /**
     * Reads the sensor setting of the given type.
     */
    public int sensorSettingGet(byte[] mac, int unit, byte type) {
        PlLog.d(TAG, "sensorSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorSettingGet(mac, unit, type,  false, 0);
        return Util.PL_OK;
    }

    public int sensorMotionActiveLimitAdd(byte[] mac, int unit, int hourType, int days,
                                          byte[] mac2,
                                          int startHour,
                                          int startMinute,
                                          int endHour,
                                          int endMinute,
                                          byte ackReq){
        PlLog.d(TAG, "sensorMotionActiveLimitAdd " + hourType + ", " + days + ", " +
                Util.byte2HexStr(mac2) + ", " + startHour + ":" + startMinute + "-" +
                endHour + ":" + endMinute);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // The hour, day and time fields are cast to byte or short before the add call.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorMotionActiveLimitSet(
                mac,
                unit,
                true,
                (byte) hourType,
                (short) days,
                mac2,
                (byte) startHour,
                (byte) startMinute,
                (byte) endHour,
                (byte) endMinute,
                ackReq,
                false, 0);
        return Util.PL_OK;
    }

    public int sensorMotionActiveLimitAddGroup(int unit, int hourType, int days,
                                          byte[] mac2,
                                          int startHour,
                                          int startMinute,
                                          int endHour,
                                          int endMinute,
                                          byte ackReq){
        PlLog.d(TAG, unit + ", sensorMotionActiveLimitAddGroup " + hourType + ", " + days + ", " +
                Util.byte2HexStr(mac2) + ", " + startHour + ":" + startMinute + "-" +
                endHour + ":" + endMinute);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorMotionActiveLimitSet(
                null,
                0,
                true,
                (byte) hourType,
                (short) days,
                mac2,
                (byte) startHour,
                (byte) startMinute,
                (byte) endHour,
                (byte) endMinute,
                ackReq,
                true, unit);
        return Util.PL_OK;
    }

    public int sensorMotionActiveLimitDel(byte[] mac, int unit, byte[] mac2, int values, byte ackReq){
        PlLog.d(TAG, "sensorMotionActiveLimitDel " + Util.byte2HexStr(mac2));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // Deletion reuses the add call with the add flag false and zero times, putting values in
        // the hour-type slot.
        MeshFunc.getInstance().sensorMotionActiveLimitSet(
                mac,
                unit,
                false,
                (byte) values,
                (short) 0,
                mac2,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                ackReq,
                false, 0);
        return Util.PL_OK;
    }

    public int sensorMotionActiveLimitDelGroup(int unit, byte[] mac2, int values, byte ackReq){
        PlLog.d(TAG, unit + ", sensorMotionActiveLimitDelGroup " + Util.byte2HexStr(mac2));
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorMotionActiveLimitSet(
                null,
                0,
                false,
                (byte) values,
                (short) 0,
                mac2,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                (byte) 0,
                ackReq,
                true, unit);
        return Util.PL_OK;
    }

    public int sensorMotionActiveLimitGet(byte[] mac, int unit) {
        PlLog.d(TAG, "sensorMotionActiveLimitGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // Reads the active-time limits.
        MeshFunc.getInstance().sensorMotionActiveLimitGet(mac, unit, false, 0);
        return Util.PL_OK;
    }

    public int sensorDataGet(byte[] mac, int unit, byte type) {
        PlLog.d(TAG, "sensorSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // Reads sensor data of the given type.
        MeshFunc.getInstance().sensorDataGet(mac, unit, type,  false, 0);
        return Util.PL_OK;
    }


    public int sensorDataStatus(byte[] mac, int unit, byte[] data) {
        PlLog.d(TAG, "sensorSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Sends sensor data status bytes to the masked units.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorDataStatus(mac, unit, data, false, 0);
        return Util.PL_OK;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Motion sensor
    ///////////////////////////////////////////////////////////////////////////

    public int sensorMotionStepSettingSet(byte[] mac, int unit,
                                          byte gs,
                                          short oneTime,
                                          short gsTime,
                                          short gsValue,
                                          short step0,
                                          short step1,
                                          short step2,
                                          short step3,
                                          short decrease_n,
                                          short decrease_t,
                                          byte ackReq){
        PlLog.d(TAG, "sensorMotionStepSettingSet " +
                gs + ", " +
                oneTime + ", " +
                gsTime + ", " +
                gsValue + ", " +
                step0 + ", " +
                step1 + ", " +
                step2 + ", " +
                step3 + ", " +
                decrease_n + ", " +
                decrease_t   );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Motion step settings for the masked units.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorMotionStepSettingSet(
                mac,
                unit,
                gs,
                oneTime,
                gsTime,
                gsValue,
                step0,
                step1,
                step2,
                step3,
                decrease_n,
                decrease_t,
                ackReq,
                false, 0);
        return Util.PL_OK;
    }

    public int sensorMotionStepSettingSetGroup(int unit,
                                          byte gs,
                                          short oneTime,
                                          short gsTime,
                                          short gsValue,
                                          short step0,
                                          short step1,
                                          short step2,
                                          short step3,
                                          short decrease_n,
                                          short decrease_t,
                                          byte ackReq){
        PlLog.d(TAG, "sensorMotionStepSettingSetGroup " +
                gs + ", " +
                oneTime + ", " +
                gsTime + ", " +
                gsValue + ", " +
                step0 + ", " +
                step1 + ", " +
                step2 + ", " +
                step3 + ", " +
                decrease_n + ", " +
                decrease_t   );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Group form with a null address and mask 0.
        MeshFunc.getInstance().sensorMotionStepSettingSet(
                null,
                0,
                gs,
                oneTime,
                gsTime,
                gsValue,
                step0,
                step1,
                step2,
                step3,
                decrease_n,
                decrease_t,
                ackReq,
                true, unit);
        return Util.PL_OK;
    }

    public int sensorMotionStepSettingGet(byte[] mac, int unit) {
        PlLog.d(TAG, "sensorMotionStepSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // Reads the motion step settings.
        MeshFunc.getInstance().sensorMotionStepSettingGet(mac, unit,  false, 0);
        return Util.PL_OK;
    }

    public int sensorMotionStepSettingGetGroup(int unit) {
        PlLog.d(TAG, "sensorMotionStepSettingGetGroup " + unit);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorMotionStepSettingGet(null, 0,  true, unit);
        return Util.PL_OK;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Lux sensor
    ///////////////////////////////////////////////////////////////////////////

    public int sensorLuxSettingSet(byte[] mac, int unit,
                                          byte level,
                                          short time_delay,
                                          short lux_value,
                                          byte ackReq){
        PlLog.d(TAG, "sensorLuxSettingSet " + level + ", " +
                time_delay);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        // Lux setting for the masked units.
        unit = genUnitMask(unit);
        MeshFunc.getInstance().sensorLuxSettingSet(
                mac,
                unit,
                level,
                time_delay,
                lux_value,
                ackReq,
                false, 0);
        return Util.PL_OK;
    }

    public int sensorLuxSettingSetGroup(int unit,
                               byte level,
                               short time_delay,
                               short lux_value,
                               byte ackReq){
        PlLog.d(TAG, "sensorLuxSettingSetGroup " + level + ", " +
                time_delay);
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().sensorLuxSettingSet(
                null,
                0,
                level,
                time_delay,
                lux_value,
                ackReq,
                true, unit);
        return Util.PL_OK;
    }

    public int sensorLuxSettingGet(byte[] mac, int unit){
        PlLog.d(TAG, "sensorLuxSettingGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // Reads the lux setting.
        MeshFunc.getInstance().sensorLuxSettingGet(mac, unit,  false, 0);
        return Util.PL_OK;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Time
    ///////////////////////////////////////////////////////////////////////////
    public int timeGet(byte[] mac, int unit){
        PlLog.d(TAG, "timeGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        unit = genUnitMask(unit);
        // Reads the time of the masked units.
        MeshFunc.getInstance().timeGet(mac, unit,  false, 0);
        return Util.PL_OK;
    }

    public int timeGetGroup(int unit){
        PlLog.d(TAG, "timeGet " );
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;
        MeshFunc.getInstance().timeGet(null, 0,  true, unit);
        return Util.PL_OK;
    }
	
	/**
	 * A null Calendar gives PL_INPUT_ERR before the link check.
	 */
	public int timeSet(byte[] addr,int id,Calendar cal, byte battery_mode, byte dst) {
		if(cal==null)
			return Util.PL_INPUT_ERR;
		
		PlLog.d(TAG, "timeSet "+cal.toString());
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		// Calendar.MONTH is zero-based and passed as it is (January is 0). DAY_OF_WEEK starts at
		// Sunday = 1, so subtracting 1 sends 0 for Sunday through 6 for Saturday; the year is cast
		// to short.
		MeshFunc.getInstance().timeSet(addr,mask,(short)cal.get(Calendar.YEAR),(byte)cal.get(Calendar.MONTH),(byte)cal.get(Calendar.DAY_OF_MONTH),(byte)cal.get(Calendar.HOUR_OF_DAY),(byte)cal.get(Calendar.MINUTE),(byte)cal.get(Calendar.SECOND),(byte)(cal.get(Calendar.DAY_OF_WEEK)-1),battery_mode,dst,false,0);
		
		return Util.PL_OK;	
	}
	
	public int timeSetGroup(int id,Calendar cal, byte battery_mode, byte dst) {
		if(cal==null)
			return Util.PL_INPUT_ERR;
		
		PlLog.d(TAG, "timeSetGroup "+cal.toString());
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;	
		
		// Group form with the same Calendar field conversions.
		MeshFunc.getInstance().timeSet(null,0,(short)cal.get(Calendar.YEAR),(byte)cal.get(Calendar.MONTH),(byte)cal.get(Calendar.DAY_OF_MONTH),(byte)cal.get(Calendar.HOUR_OF_DAY),(byte)cal.get(Calendar.MINUTE),(byte)cal.get(Calendar.SECOND),(byte)(cal.get(Calendar.DAY_OF_WEEK)-1),battery_mode,dst,true,id);
		
		return Util.PL_OK;
	}
	
	public int timeSyncSettingSet(byte [] addr,int id,byte mode_set,byte routing ,short sync_period_min,byte time_zone_h,byte time_zone_m,byte astro_timer_set,byte dst_id) {
		PlLog.d(TAG,"timeSyncSettingSet ");	
		
		if (!isAbleToSendData())
			return Util.PL_MESH_NOT_JOINED;
		
		int mask = genUnitMask(id);
		// Time-sync settings for the masked units.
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
		// Daily on/off schedule at hour:minute.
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
		// Full schedule entry for the masked units.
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
		// Deletes one timer by id.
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
		// Reads the schedules.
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
		// Astronomical clock setting with latitude and longitude as floats.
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
		// Writes a list of astro clock entries starting at start_index.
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
		// Dynamic control settings for the masked units.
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
		// Fast dynamic setting with a minutes value.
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
		// Day and night timing values for dynamic control.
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
		// Client control target for the masked units.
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
		// Reads the on/off state.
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
		
		int mask = genUnitMaskSupportUnits(id);
		// Overload with a reliable byte, pair flag and lastMac; the mask conversion is
		// units-aware.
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
		List<Integer> groups = new ArrayList<Integer>();
		groups.add(groupId);
				
		// The single group is wrapped in a list.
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
		// Appearance data is passed alongside the on/off value.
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

		// Group form passes groupId as an int.
		MeshFunc.getInstance().onoffSetWithAppearance(null, 0,
				(byte) (enable ? 1 : 0), app_data,time, reserve, reliable, pair, true,
				groupId, lastMac);

		return Util.PL_OK;

	}

	public int levelSet(byte[] toAddress, int id, short level, int timer,
			int reserve, byte reliable, byte[] lastMac) {

		PlLog.d(TAG, "levelSet " + (level & 0xffff) + ", " + timer);

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		int mask = genUnitMaskSupportUnits(id);
		// Overload with a reliable byte and lastMac; the mask conversion is units-aware.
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

		// Group form with the caller's lastMac.
		MeshFunc.getInstance().levelSet(null, 0, level, timer, reserve, reliable,true, groupId, lastMac);

		return Util.PL_OK;

	}

	public int levelSetGroupWithUnit(int groupId, int id, short level, int timer,
			int reserve, byte reliable) {

		PlLog.d(TAG, "levelSetGroupWithUnit " + groupId + ", " + (level & 0xffff));

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// Units-aware mask plus the group-unit bit; lastMac is null.
		int mask = genUnitMaskSupportUnits(id)|UNIT_MASK_GROUP_UNIT_MODE;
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
		// Level set carrying appearance data.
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

		// Group form of the appearance level set.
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
		// Only the 4-byte broadcast address is replaced by the 6-byte broadcast MAC. Any other
		// value, including null or other lengths, is passed through unchanged.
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

	public int oneCmdMultiControl(byte[] payload) {
		byte profileData[] = new byte[MeshFunc.MAX_PACKET_LEN];

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		if (payload == null)
			return Util.PL_MESH_NOT_JOINED;

		// Header bytes 3, 7, 0, 0, 1, then own_vAddr in 5..8 and the payload from 9. The frame is
		// sent to broadcast on CHANNEL_0 plus sendAppearance.
		profileData[0] = 3;
		profileData[1] = 7;
		profileData[2] = 0;
		profileData[3] = 0;
		profileData[4] = 1;
		System.arraycopy(own_vAddr, 0, profileData, 5, 4);
		System.arraycopy(payload, 0, profileData, 5 + 4, payload.length);

		API_send_profile_data(broadcast_addr, profileData,
				(short) (5 + 4 + payload.length),
				CHANNEL_0);

        // pass the same frame to the local data handler as well
        byte[] dataInfoTmp = new byte[213];
        System.arraycopy(profileData, 0, dataInfoTmp, 6, 5 + 4 + payload.length);
        // Offset 6 in the copy matches the 6-byte header in front of the payload in the sent
        // frame. The length passed is payload + 15, so a 4-byte payload gives 19.
        MeshFunc.getInstance().funcDataHandler((byte) 0, dataInfoTmp,(short) (payload.length + 15),false);
		
		return Util.PL_OK;
	}

	public int multiControl(byte[] payload) {
		byte profileData[] = new byte[MeshFunc.MAX_PACKET_LEN];

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		if (payload == null)
			return Util.PL_MESH_NOT_JOINED;

		// Same as oneCmdMultiControl except that the first header byte is 0x04 instead of 3.
		profileData[0] = 0x04;
		profileData[1] = 0x07;

		profileData[2] = 0x00;
		profileData[3] = 0x00;
		profileData[4] = 0x01;

		System.arraycopy(own_vAddr, 0, profileData, 5, 4);
		System.arraycopy(payload, 0, profileData, 5 + 4, payload.length);

		API_send_profile_data(broadcast_addr, profileData,
				(short) (5 + 4 + payload.length),
				CHANNEL_0);
		
		// Mirrors the sent frame to MeshFunc.funcDataHandler at offset 6, with length payload +
		// 15.
		byte[] dataInfoTmp = new byte[213];
        System.arraycopy(profileData, 0, dataInfoTmp, 6, 5 + 4 + payload.length);
        MeshFunc.getInstance().funcDataHandler((byte) 0, dataInfoTmp,(short) (payload.length + 15),false);

		return Util.PL_OK;

	}
	
	public int getBattery(byte[] toAddress) {
	

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// Battery query to one address.
		MeshFunc.getInstance().getBattery(toAddress, false, 0);

		return Util.PL_OK;

	}
	
	public int getBatterCache(byte[] toAddress) {
	

		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// Cached battery query to one address.
		MeshFunc.getInstance().getBatterCache(toAddress, false, 0);

		return Util.PL_OK;

	}
	
	public int get3rdBtaddr(byte[] toAddress){
		
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// Reads the third-party Bluetooth address.
		MeshFunc.getInstance().get3rdBtaddr(toAddress, false, 0);

		return Util.PL_OK;
		
	}
	
	public int set3rdBtaddr(byte[] toAddress, byte[] bt_address){
		
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// Defaults the address type to 3.
		MeshFunc.getInstance().set3rdBtaddr(toAddress, bt_address, (byte)3, false, 0);
		
		return Util.PL_OK;
	}
	
	public int set3rdBtaddr(byte[] toAddress, byte[] bt_address, int type){
		
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}

		// Same call with the caller's type, cut to a byte.
		MeshFunc.getInstance().set3rdBtaddr(toAddress, bt_address, (byte)type, false, 0);
		
		return Util.PL_OK;
	}
	
	public int startRemoteBeacon(byte[] toAddress, byte enable, short duration, byte[] lastMac){
		
		if (!isAbleToSendData()) {
			return Util.PL_MESH_NOT_JOINED;
		}
		
		// Remote beacon with enable, duration and lastMac.
		MeshFunc.getInstance().startRemoteBeacon(toAddress, enable, duration, lastMac);
		
		return Util.PL_OK;
		
	}

    public void init(boolean clearUnAckCache, int virtualAddr) {
    }

    /**
     * Beacon
     **/
    public int getMeshBeacon(byte[] dst) {
        // Reads the mesh beacon of the destination.
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().getMeshBeacon(dst, false, 0);

        return Util.PL_OK;
    }

    public int setMeshBeacon(byte[] dst, byte net_flag, short global_ttl, byte network_id_len
            , byte[] network_id, byte[] iv_id, byte key_refresh_flag) {

        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        // Writes the beacon fields to the destination.
        MeshFunc.getInstance().setMeshBeacon(dst, net_flag, global_ttl, network_id_len
                , network_id, iv_id, key_refresh_flag, false, 0);

        return Util.PL_OK;
    }

    public int setReconfigKeepSetting(byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        // SendPacket with the reconfig-keep opcode and no payload.
        MeshFunc.getInstance().SendPacket(dst, 1, MeshFunc.PL_PROFILE_CORE_OP_CONFIG_RECONFIG_KEEP_SETTING_SET, null, 0, false, 0);

        return Util.PL_OK;
    }

    public int sendDeviceConfigChanged(byte[] config) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        // A null config sends a zero-length payload to the broadcast address.
        int len = config != null ? config.length : 0;
        MeshFunc.getInstance().SendPacket(broadcast_addr, 1,
                MeshFunc.PL_PROFILE_CORE_OP_GENERIC_DEVICE_CONFIG_CHANGED, config, (short) len, false, 0);

        return Util.PL_OK;
    }

    /**
     * IP
     **/
    public int getIpInfo(byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        // IP information query.
        MeshFunc.getInstance().getIpInfo(dst);
        return Util.PL_OK;
    }

    public int getIpSetting(byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().getIpSetting(dst);

        return Util.PL_OK;
    }

    public int setIpDHCP(byte[] dst, byte dhcp_en) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().setIpDHCP(dst, dhcp_en);

        return Util.PL_OK;
    }

    public int setIpStatic(byte[] dst, byte[] ip, byte prefix) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().setIpStatic(dst, ip, prefix);

        return Util.PL_OK;
    }

    /**
     * Channel Control & Status
     **/
    public int channelOnoffSet(byte onoff, byte channel, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        // Per-channel on/off for the destination.
        MeshFunc.getInstance().channelOnoffSet(onoff, channel, dst);

        return Util.PL_OK;
    }

    public int channelLevelDeltaSet(int level, byte channel, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelLevelDeltaSet(level, channel, dst);
        return Util.PL_OK;
    }

    public int channelTemperatureDeltaSet(int color_temp, byte channel, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelTemperatureDeltaSet(color_temp, channel, dst);
        return Util.PL_OK;
    }

    public int channelSceneRecall(byte scene_no, byte channel, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelSceneRecall(scene_no, channel, dst);
        return Util.PL_OK;
    }

    public int channelVendorSend(byte channel, short company, byte[] vendor_buf, byte[] dst) {
        if (!isAbleToSendData()) return Util.PL_MESH_NOT_JOINED;

        MeshFunc.getInstance().channelVendorSend(channel, company, vendor_buf, dst);
        return Util.PL_OK;
    }

    /**
     * Device
     **/
    public boolean setDeviceOnoff(String mac, int address, byte onoff) {
        // Updates only the cached DeviceBean found by MAC and sends nothing. On/off is status type
        // 2 with one byte.
        int unit_mask = genUnitMask(address);
        byte[] data = {onoff};

        return setDeviceStatus(mac, unit_mask, 2, data);
    }

    /**
     * The level is written as 2 bytes under status type 3.
     */
    public boolean setDeviceLevel(String mac, int address, int level) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[2];
        Util.short2byte((short) level, data, 0);

        return setDeviceStatus(mac, unit_mask, 3, data);
    }

    /**
     * CTL is written as three shorts with deltaUv 0, under status type 4.
     */
    public boolean setDeviceCtl(String mac, int address, int lightness, int temperature) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[6];
        Util.short2byte((short) lightness, data, 0);
        Util.short2byte((short) temperature, data, 2);
        Util.short2byte((short) 0, data, 4);

        return setDeviceStatus(mac, unit_mask, 4, data);
    }

    public boolean setDeviceCtl(String mac, int address, int lightness, int temperature, int deltaUv) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[6];
        Util.short2byte((short) lightness, data, 0);
        Util.short2byte((short) temperature, data, 2);
        Util.short2byte((short) deltaUv, data, 4);

        return setDeviceStatus(mac, unit_mask, 4, data);
    }

    /**
     * Kelvin CTL uses status type 20, which also sets ctl.kelvin.
     */
    public boolean setDeviceCtlKelvin(String mac, int address, int lightness, int temperature, int deltaUv) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[6];
        Util.short2byte((short) lightness, data, 0);
        Util.short2byte((short) temperature, data, 2);
        Util.short2byte((short) deltaUv, data, 4);

        return setDeviceStatus(mac, unit_mask, 20, data);
    }

    /**
     * HSL uses status type 5.
     */
    public boolean setDeviceHsl(String mac, int address, int lightness, int hue, int saturation) {
        int unit_mask = genUnitMask(address);
        byte[] data = new byte[6];
        Util.short2byte((short) lightness, data, 0);
        Util.short2byte((short) hue, data, 2);
        Util.short2byte((short) saturation, data, 4);

        return setDeviceStatus(mac, unit_mask, 5, data);
    }

    /**
     * Hands a one-byte on/off for the single group to HandleStatus.groupControlHandler, with a
     * zero short and unit mask 0.
     */
    public void setGroupOnoff(int address, byte onoff) {
        byte[] data = new byte[1];
        int unit_mask = 0;
        List<Integer> dst_list = new ArrayList<Integer>();

        data[0] = onoff;
        dst_list.add(Integer.valueOf(address));

        HandleStatus.getInstance().groupControlHandler(dst_list, (short) 0,
                data, unit_mask);
    }

    /**
     * Sets sceneToggle on each cached unit whose bit is set. Returns false only when the MAC is
     * unknown.
     */
    public boolean setDeviceSceneToggle(String mac, int address, short sceneToggle) {
        DeviceBean device = getDeviceByMac(mac);
        int unit_mask = genUnitMask(address);

        if (device == null) {
            PlLog.d(TAG, "setDeviceSceneToggleStatus not found " + mac);
            return false;
        }

        for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {

            if (Util.isBitSet(unit_mask, unit_index)) {
                device.unitInfoList.get(unit_index).sceneToggle = sceneToggle;
            }
        }

        return true;
    }

    /**
     * Returns the cached value for unit index address, or -1 when the device is unknown or the
     * index is past the end of its unit list.
     */
    public int getDeviceSceneToggle(String mac, int address) {
        DeviceBean device = getDeviceByMac(mac);

        if (device == null || device.unitInfoList.size() <= address) {
            PlLog.d(TAG, "getDeviceSceneToggle not found " + mac);
            return -1;
        }

        return device.unitInfoList.get(address).sceneToggle;
    }

    /**
     * Applies a status to each unit that exists in unitInfoList and whose index bit is set in
     * unit_mask. An unknown MAC or too-short data returns false; an unknown cmdType only logs and
     * returns true.
     */
    private boolean setDeviceStatus(String mac, int unit_mask, int cmdType, byte[] data) {
        DeviceBean device = getDeviceByMac(mac);

        if (device == null) {
            PlLog.d(TAG, "setDeviceStatus not found " + mac);
            return false;
        }

        switch (cmdType) {
            case 2:
                if (data == null || data.length == 0) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }
                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).onoff = (data[0] != 0);
                    }
                }
                break;

            case 3: {
                if (data == null || 2 > data.length) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }

                // A level of 0 keeps the stored level and lightness but marks the unit off. Level
                // 300 with unit mask 0x5 updates units 0 and 2 and marks them on.
                int level = Util.byte2short2int(data, 0);
                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).level = (level == 0 ? device.unitInfoList.get(unit_index).level : level);
                        device.unitInfoList.get(unit_index).ctl.lightness = (level == 0 ? device.unitInfoList.get(unit_index).ctl.lightness : level);
                        device.unitInfoList.get(unit_index).hsl.lightness = (level == 0 ? device.unitInfoList.get(unit_index).hsl.lightness : level);
                        device.unitInfoList.get(unit_index).onoff = (level != 0);
                        PlLog.d(TAG, mac + "#" + unit_index + ", setDeviceStatus level " + level);
                    }
                }
                break;
            }

            case 4: {
                if (data == null || 6 > data.length) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }

                // The three values are read from bytes 0..1, 2..3 and 4..5 with
                // Util.byte2short2int.
                int lightness = Util.byte2short2int(data, 0);
                int temperature = Util.byte2short2int(data, 2);
                int deltaUv = Util.byte2short2int(data, 4);

                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).functionId = 4;
                        device.unitInfoList.get(unit_index).level = (lightness == 0 ? device.unitInfoList.get(unit_index).level : lightness);
                        // functionId 4 marks CTL; kelvin false distinguishes this case from type
                        // 20.
                        device.unitInfoList.get(unit_index).ctl.kelvin = false;
                        device.unitInfoList.get(unit_index).ctl.lightness = (lightness == 0 ? device.unitInfoList.get(unit_index).ctl.lightness : lightness);
                        device.unitInfoList.get(unit_index).ctl.temperature = temperature;
                        device.unitInfoList.get(unit_index).ctl.deltaUv = deltaUv;
                        device.unitInfoList.get(unit_index).onoff = (lightness != 0);
                        PlLog.d(TAG, mac + "#" + unit_index + ", setDeviceStatus ctl " + lightness + ", " + temperature);
                    }
                }
                break;
            }
            case 20: {
                if (data == null || 6 > data.length) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }

                int lightness = Util.byte2short2int(data, 0);
                int temperature = Util.byte2short2int(data, 2);
                int deltaUv = Util.byte2short2int(data, 4);


                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).functionId = 4;
                        device.unitInfoList.get(unit_index).level = (lightness == 0 ? device.unitInfoList.get(unit_index).level : lightness);
                        device.unitInfoList.get(unit_index).ctl.kelvin = true;
                        device.unitInfoList.get(unit_index).ctl.lightness = (lightness == 0 ? device.unitInfoList.get(unit_index).ctl.lightness : lightness);
                        device.unitInfoList.get(unit_index).ctl.temperature = temperature;
                        device.unitInfoList.get(unit_index).ctl.deltaUv = deltaUv;
                        device.unitInfoList.get(unit_index).onoff = (lightness != 0);
                        PlLog.d(TAG, mac + "#" + unit_index + ", setDeviceStatus ctl " + lightness + ", " + temperature);
                    }
                }
                break;
            }
            case 5: {
                if (data == null || 6 > data.length) {
                    PlLog.d(TAG, "setDeviceStatus len err " + cmdType);
                    return false;
                }

                int lightness = Util.byte2short2int(data, 0);
                int hue = Util.byte2short2int(data, 2);
                int saturation = Util.byte2short2int(data, 4);

                for (int unit_index = 0; unit_index < device.unitInfoList.size(); unit_index++) {
                    if (Util.isBitSet(unit_mask, unit_index)) {
                        device.unitInfoList.get(unit_index).functionId = 5;
                        device.unitInfoList.get(unit_index).level = (lightness == 0 ? device.unitInfoList.get(unit_index).level : lightness);
                        device.unitInfoList.get(unit_index).hsl.lightness = (lightness == 0 ? device.unitInfoList.get(unit_index).hsl.lightness : lightness);
                        device.unitInfoList.get(unit_index).hsl.hue = hue;
                        device.unitInfoList.get(unit_index).hsl.saturation = saturation;
                        device.unitInfoList.get(unit_index).onoff = (lightness != 0);
                        PlLog.d(TAG, mac + "#" + unit_index + ", setDeviceStatus hsl " + lightness + ", " + hue + ", " + saturation);
                    }
                }
                break;
            }

            // Unknown types leave the device untouched but still return true.
            default:
                PlLog.d(TAG, "setDeviceStatus unHandled " + cmdType);
                break;
        }

        return true;
    }

    /**
     * Switching transport clears both mesh ids. BLE mode sets the StoragePingCheck broadcast limit
     * to 10 and clears gwMac; application-layer mode sets the limit to 500.
     */
    public void setDataTransmitByBLE(boolean transmitByBLE) {
        dataTransmitByBLE = transmitByBLE;

        // reset
        gRxMeshID = "";
        gTxMeshID = "";

        if (transmitByBLE) {
            StoragePingCheck.getInstance().USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT = 10;

            // reset
            gwMac = "";
        } else {
            StoragePingCheck.getInstance().USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT = 500;
        }

        Log.e(TAG, "setDataTransmitByBLE " + transmitByBLE + ", "
                + StoragePingCheck.getInstance().USE_BROADCAST_TO_GET_DEVICE_INFO_LIMIT);
    }

    public boolean getDataTransmitByBLE() {
        return dataTransmitByBLE;
    }

    public void setDataTransmitMeshID(String idString) {
        gTxMeshID = idString;
    }

    public void setGwMac(String macString) {
        gwMac = macString;
        Log.e(TAG, "setGwMac " + macString);
    }

    /**
     * Hands data received by the application layer to the mesh PDU processing.
     */
    public void appLayerRecvData(byte[] mdata) {
        // Clears the network filter, then passes the PDU to MeshCommon.processMeshPDU.
        gRxMeshID = "";
        MeshCommon.getInstance().processMeshPDU(mdata, null);
    }

    /**
     * The filter id is set before processMeshPDU runs.
     */
    public void appLayerRecvData(byte[] mdata, String nwkFilterId) {
        gRxMeshID = nwkFilterId;
        MeshCommon.getInstance().processMeshPDU(mdata, null);
    }

    /**
     * Sets the flag asking the Mesh library to clear its list.
     **/
    public void setlibClearList(boolean clear) {
        libClearList = clear;
    }

    public boolean getlibCaclStatus() {
        return libCaclStatus;
    }

    public void setlibCaclStatus(boolean calcStatus) {
        libCaclStatus = calcStatus;
    }

    /***
     * Enable the "groupName" management function on the library.
     */
    public void groupNameManagementEnable(boolean enable) {
        GroupNameManagement.getInstance().group_management_enable = enable;
    }

    /***
     * Clear the registered groupName information.
     */
    public void groupNameManagementClear(String groupName) {
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(groupName);
    }

    /***
     * Clear the registered groupName information.
     */
    public void groupNameManagementClear(String groupName, int dstUnicast) {
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(groupName, dstUnicast);
    }

    /***
     * get the groupName information.
     */
    public GroupNameManagement.MeshGroupNameInfo groupNameManagementGet(String groupName) {
        return GroupNameManagement.getInstance().getMeshGroupNameInfo(groupName);
    }

    /**
     * Frame: 0x03, the 4-byte dst, opCode (plus sendAppearance for CHANNEL_0), then the first
     * length bytes of send_data, for length + 6 bytes in total. length must not exceed
     * send_data.length, or System.arraycopy throws.
     */
    public boolean API_send_profile_data(byte[] dst, byte[] send_data, short length, byte opCode) {

        if (!isAbleToSendData() || dst == null || is_array_length_invalid(dst, 4) || send_data == null) {
            Log.e(TAG, "API_send_profile_data fail");
            return false;
        }

        byte[] data = new byte[length + 6];
        data[0] = 3;
        System.arraycopy(dst, 0, data, 1, 4);
        data[5] = opCode;
        if (CHANNEL_0 == opCode) {
            data[5] = (byte) (opCode + sendAppearance);
        }

        System.arraycopy(send_data, 0, data, 6, length);

        mesh_send_data(data);

        return true;
    }

    /**
     * Addresses a node by MAC: broadcast virtual address, 20 (CHANNEL_MAC) at byte 5, BTmac at
     * 6..11, opCode at 12 and the payload from 13, for length + 13 bytes. Because byte 5 is
     * CHANNEL_MAC, mesh_send_data may append the sync trailer.
     */
    public boolean API_send_btmac_profile_data(byte[] BTmac , byte[] send_data, short length, byte opCode) {

        if (!isAbleToSendData() || BTmac == null || is_array_length_invalid(BTmac, 6) || send_data == null) {
            Log.e(TAG, "API_send_btmac_profile_data fail");
            return false;
        }

        PlLog.d(TAG, "API_send_btmac_profile_data " + Util.byte2HexStr(BTmac) + " " + Util.byte2HexStr(send_data, 0, length));

        byte[] data = new byte[length + 13];
        data[0] = 3;
        System.arraycopy(broadcast_addr, 0, data, 1, 4);
        data[5] = 20;
        System.arraycopy(BTmac, 0, data, 6, 6);
        data[12] = opCode;
        if (CHANNEL_0 == opCode) {
            data[12] = (byte) (opCode + sendAppearance);
        }
        System.arraycopy(send_data, 0, data, 13, length);

        mesh_send_data(data);

        return true;
    }

    /**
     * Parent address. If bit 1 is set, it is cleared and returned. Otherwise the address is read
     * as 2-bit levels from the lowest up to the first empty one, and the highest occupied level is
     * dropped: 0x1D (levels 01, 11, 01) gives 0x0D. An address whose lowest two bits are 0 gives
     * 0, and one with bit 1 clear and all 16 levels occupied comes back unchanged.
     */
    public int getParentVaddr() {
        int vAddr = Util.byte2int(own_vAddr);

        if (Util.isBitSet(vAddr, 1))
            return Util.clearBit(vAddr, 1);

        // mask the occupied 2-bit levels, leaving out the last occupied one
        int mask = 0;
        for (int i = 0; i < 16; i++) {
            int j = i * 2;
            // The loop stops at the first empty level. At i = 0 the mask is still 0, so the result
            // is 0.
            if (0 == (vAddr >> j & 3)) {
                j = (i - 1) * 2;
                mask &= ~(3 << j);
                break;
            }
            mask |= (3 << j);
        }

        return (mask & vAddr);
    }

    /**
     * The filter holds only ACTION_STATE_CHANGED.
     */
    private static IntentFilter btStateIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return filter;
    }

    /**
     * Reads LOCATION_MODE from secure settings. If the setting is missing, it falls back to 1 when
     * the GPS or network provider is enabled and 0 otherwise. With a callback present it logs the
     * mode and blocks further handling for 300 ms.
     */
    private void gpsChanged() {

        int locationMode;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        try {
            locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();

            locationMode = (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) ? 1 : 0;
        }

        if (gpsAllowCallback && mCallback != null) {
            gpsAllowCallback = false;
            mHandler.postDelayed(runableGpsTimeout, 300);
            PlLog.d(TAG, "gps " + locationMode);
        }
    }


    /**
     * Restarts the 5000 ms countdown, so repeated calls keep only the latest one pending.
     */
    void startSyncTimeRunnable() {
        mHandler.removeCallbacks(runableGetSyncTime);
        mHandler.postDelayed(runableGetSyncTime, 5000);
    }

    /**
     * -1 is excluded because all of its bits, bit 30 included, are set.
     */
    public boolean isUnitsMode(int address) {
        return ((-1 != address) && ((address & UNIT_MASK_UNITS_MODE) != 0));
    }

    /**
     * Unlike genUnitMaskSupportUnits, there is no units-mode check. 2 gives 0x4, 0x80000003 gives
     * 3, and -1 and UNIT_MASK_ALL give -1; 0x40000003 is shifted by its low 5 bits and gives 0x8.
     */
    public int genUnitMask(int address) {
        return (((address & UNIT_MASK) != 0) ?
                (short) address : (1 << (address)));

    }
}
