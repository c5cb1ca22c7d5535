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

public class MeshService extends Service {
	private final static String TAG = "MeshService";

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
    public final static byte MESH_SWITCH = 0x2d;
	public final static byte MESH_SWITCH_SUBOP_PREPARE = 0x01;
	public final static byte MESH_SWITCH_SUBOP_START = 0x02;

	public final static byte MESH_COMMAND_LOG_RSSI_GET = 0x25;
    public final static byte MESH_COMMAND_LOG_RSSI_SET = 0x26;
    public final static byte MESH_COMMAND_LOG_LEVEL_SET = 0x27;
    public final static byte MESH_COMMAND_LOG_LEVEL_GET = 0x28;
    public final static byte MESH_COMMAND_LOG_LEVEL_DATA = 0x29;

	public final static byte MESH_COMMAND_TAG_SYNC = 0x46;
    public final static byte MESH_COMMAND_TAG_REPORT = 0x47;
    public final static byte MESH_COMMAND_BEACON_CONFIG = 0x43;
    public final static byte MESH_COMMAND_BEACON_START = 0x44;
    public final static byte MESH_COMMAND_BEACON_CHECK = 0x45;
	public final static byte MESH_COMMAND_TAG_FIND = 0x4a;
    public final static byte MESH_COMMAND_TAG_FOUND = 0x4B;
	public final static byte SEARCH_OUT_OF_RSSI_LIMIT = 0x2c;

	public final static byte GET_SIGN_STATUS = 0x30;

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

    public final static byte SYS_RESOURCE_CHECK = 0x2a;

	/**
	 * Shares the value 0x16 with DATA_CHANNEL_OTA_CONFIG, so the two can only be told apart by
	 * context.
	 */
	public final static byte CENTRAL_LOGIN = 0x16;
	public final static byte PERIPHERAL_LOGIN = 0x19;

	public final static byte CENTRAL_GET_PWD = 0x20;

	public final static byte GET_FINGERPRINT = 0x42;
	public final static byte PUBLISH_FINGERPRINT = 0x41;
	public final static byte GET_LINK = 0x40;

	public final static int FINGER_PRINT_STATE_INIT = 0;
	public final static int FINGER_PRINT_STATE_GET = 1;
	public final static int FINGER_PRINT_STATE_WAIT_PING = 2;
    public final static int FINGER_PRINT_STATE_FINISH = 3;
	/**
	 * Holds one of the FINGER_PRINT_STATE_* values above.
	 */
	public int getFingerPrintState = 0;
	public boolean enableFingerPrint = false;

	//data packet
	public final static byte CMD = 0x01;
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

    public final static byte ADV_SINGLE = 0x01;
    public final static byte ADV_BROADCAST  =  0x02;
    public final static byte ADV_NORMAL  =  0x03;
	public final static byte ADV_NORMAL_SETMESH  =  0x04;
	public final static byte ADV_PHONE = 0x05;
    public final static byte ADV_RESET = 0x07;
    public final static byte ADV_PHONE_E1 = 0x08;
    public final static byte ADV_DISCOVERABLE = 0x09;
    public final static byte ADV_BROADCAST_E1 = 0x0a;
    public final static byte ADV_CONNECTABLE = (byte) 0x82;
	public final static byte ADV_NORMAL_SETMESH_E1 = 13;
	public final static byte ADV_HOMEID = 0x0c;

	public final static byte ADV_NORMAL_SETMESH_E2 = 33;

	public final static byte ADV_NORMAL_DISCOVERABLE_RAW = 35;			//using the advertising packet as the complete raw data
	public final static byte ADV_NORMAL_SETMESH_E2_CID_PID = 36;			//cid, pid

	public final static byte OTA_CONFIG_CLIENT_GET =  0x06;			//data channel:0x16
	public final static byte OTA_CONFIG_CLIENT_SET =  0x07;			//data channel:0x16
	public final static byte OTA_CONFIG_CLIENT_STATUS =  0x08;		//data channel:0x16
	public final static byte OTA_CONFIG_SERVER_GET =  0x09;		//data channel:0x16
	public final static byte OTA_CONFIG_SERVER_SET =  0x0a;		//data channel:0x16
	public final static byte OTA_CONFIG_SERVER_STATUS =  0x0b;		//data channel:0x16

	public final static byte  DATA_CHANNEL_PWM = (byte)0xa2;
	public final static byte  DATA_CHANNEL_PWM_STATUS = (byte)0xb0;
	public final static byte  DATA_CHANNEL_REMOTE_CMD = 0x11;
	public final static byte  DATA_CHANNEL_REMOTE_RESPONSE = 0x12;
	public final static byte  DATA_CHANNEL_PING_RESPONSE = (byte) 0xff;
	public final static byte  DATA_CHANNEL_UART0 = (byte) 0xa0;
	public final static byte  DATA_CHANNEL_UART1 = (byte) 0xa1;

	public final static byte BROADCAST_MESHINFO =  0x02;

	public final static byte  CHANNEL_0 = 0x20;

	//unit masks
	private final static int UNIT_MASK = 0x80000000;
	/**
	 * Sets the 0x80000000 flag bit plus all low 16 bits; the two mode masks below use the separate
	 * bits 0x20000000 and 0x40000000.
	 */
	public final static int UNIT_MASK_ALL = 0x8000ffff;
	public final static int UNIT_MASK_GROUP_UNIT_MODE = 0x20000000;
	public final static int UNIT_MASK_UNITS_MODE = 0x40000000;

    private final IBinder mBinder = new LocalBinder();


    /**
     * Lets clients bound in the same process get the running service object directly.
     */
    public class LocalBinder extends Binder
    {
    	public MeshService getMesh()
    	{
            return MeshService.this;
        }
    }

	public static String API_get_ver() {
		return lib_ver;
	}

    private byte rssi = -80;
    
    public static int device_num = 0 ;
    private List<DeviceBean> list = Collections.synchronizedList(new ArrayList<DeviceBean>());
    
    public static boolean connection_st = false;
    
    public static boolean scan_mac_check = false;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBTAdapter;

	public MeshCallback mCallback;
    public static byte []homeid = new byte[4];
    public static byte []pwd = new byte[4];
    public static byte[] variablePwd;
    public static byte []own_vAddr = new byte[4];
    /**
     * All-0xff 4-byte virtual address and 6-byte MAC used as broadcast destinations.
     */
    public static final byte []broadcast_addr = new byte[]{(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
    public static final byte []broadcast_mac_addr = new byte[]{(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};

    private Context context;
    public  String btMac = "8B:FC:7F:D0:AB:38";  //this will be changed in onCreate

    public static int join_state ;
	public static int join_mode = 0;
	public static long startTime;
	public static final byte[] exit_cmd = {0x01, 0x15, 0x55};

	public static boolean flow_control_enable = false;

	public static boolean peripheral_stop_adv_after_welcome = true;
	public boolean g_central_joined = false;		//true, means, joined the mesh network as a mesh central node.

	public static boolean libClearList = true;
	public static boolean libCaclStatus = true;

	public static String gRxMeshID = "";
	public static  String gTxMeshID = "";

	public static String gwMac = "";

	/**
	 * Template for the 16-byte timing trailer; bytes 12..15 equal cmdDelayMagicNum, and the
	 * leading bytes are overwritten with the execution time on each synchronized send.
	 */
	public static byte[] cmdDelay = new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x2a,(byte) 0x84,(byte) 0xdb,0x32};
    public static long cmdExecTime = 0;

	public static long cmdDelayTime = 0;				//the command is supposed to be execute after cmdDelayTime ms after command send.
	/**
	 * Local clock reading paired with cmdExecTime; the time elapsed since it is added to
	 * cmdExecTime when sending.
	 */
	public static long systemBaseTime = 0;

	public static boolean useSyncCmd = false;

	public static byte []cmdDelayMagicNum = new byte[]{(byte) 0x2A,(byte) 0x84,(byte) 0xDB,(byte) 0x32};

	public static boolean syncTimeGetByAdv = false;


	public static boolean GROUP_SCENE_UINT16 = false;
	public static int	sendAppearance = 0;


	private BluetoothGattServer mGattServer;

	public static boolean bleRxCbEnable = false;
	public static String lib_ver = "3.0.117";

    /**
     * Holds a plain object until onCreate swaps in the live service. Calls made before that reach
     * an instance that has no context.
     */
    private static MeshService ourInstance = new MeshService();

    public static MeshService getInstance() {
        return ourInstance;
    }

	public static boolean g_is_add_device = false;
	public static String g_add_device_str = "";
	public static int deviceAddLevel = 0;
	public static boolean test_logging = false;
	public static String test_func = "";

	public static int nearbyRssiLimit = -40;

	public static boolean scanRawAdv = false;
	public static boolean need_ask_join_method = false;

	private boolean dataTransmitByBLE = true;
	private int gMeshChangeIdentify = 0;

	public Handler mHandler = new Handler();

	Runnable runableDiscoverableControlTimeout = new Runnable() {
		@Override
		public void run() {
			MeshCommon.getInstance().stopAdvertise();
			PlLog.d(TAG, "discoverableControl stop");
		}
	};

	byte discoverableIndex = 0;

	//when the central join is still in progress, fall back to advertising as a peripheral
	Runnable runable_central_join_timeout = new Runnable() {
		@Override
		public void run() {
			// Acts only if the central join is still in progress (join_state 1); a finished or
			// failed join leaves scanning and advertising untouched.
			if (join_state == 1) {
				API_scan_connectable_dev(false);
				// From here the phone joins as a peripheral, so mesh_send_data routes through
				// PlMeshPeripheral.
				join_mode = 1;

				// Payload is 10 bytes: homeid in 0..3, then six bytes of the parsed btMac starting
				// at its index 1.
				byte[] advData = new byte[10];
				System.arraycopy(homeid, 0, advData, 0, 4);
				System.arraycopy(Util.hexStringToBytes(btMac), 1, advData, 4, 6);

				// The current advertisement is stopped and 100 ms allowed to pass before
				// advertising restarts with the new payload.
				MeshCommon.getInstance().stopAdvertise();
				Util.sleep(100L);

				if (mCallback != null) {
					// The peripheral status is reported before advertising starts.
					mCallback.onMeshStatusChanged(MeshStatusPeripheral, "");
				}
				MeshCommon.getInstance().startIBeaconAdvertise(advData, ADV_PHONE);
				PlLog.d(TAG, "timeout adv join: " + join_state);
			}
		}
	};

	Runnable runable_rejoin = new Runnable() {
		@Override
		public void run() {
			API_central_join_mesh();
		}
	};

	Runnable runable_peripheral_rejoin = new Runnable() {
		@Override
		public void run() {
			API_peripheral_join_mesh();
		}
	};

	Runnable runable_auto_rejoin = new Runnable() {
		@Override
		public void run() {
			API_auto_join_mesh();
		}
	};

	Runnable runableShareHomeid = new Runnable() {
		@Override
		public void run() {
			getInstance().mCallback.onHomeidShareSendResult("", 1);
			scanShareHomeIdResult(false, false);
			MeshCommon.getInstance().stopAdvertise();
			PlLog.d(TAG, "API_adv_homeid timeout");
		}
	};

	private boolean gpsAllowCallback = true;

	Runnable runableGpsTimeout = new Runnable() {
		@Override
		public void run() {
			// Re-allows GPS change callbacks once the timeout has run.
			gpsAllowCallback = true;
			PlLog.d(TAG, "discoverableControl stop");
		}
	};

	private final BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A missing EXTRA_STATE reads as 0, which matches none of the adapter state constants
			// and lands in the default branch.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						PlLog.e(TAG, "BT STATE_OFF");
						// On power-off every peripheral link is dropped and the connection flag
						// cleared, so runableGetSyncTime stops querying.
						PlMeshPeripheral.getInstance().btOffDisconnectedAll();
						connection_st = false;
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						PlLog.e(TAG, "BT STATE_TURNING_ON");
						break;
					case BluetoothAdapter.STATE_ON:
						PlLog.e(TAG, "BT STATE_ON");
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						// Scanning is stopped while the adapter is still turning off.
						PlMeshCentral.getInstance().plMeshScan(false, 0);
						PlLog.e(TAG, "BT STATE_TURNING_OFF");
						break;
					default:
						break;
				}

				// The app is told of every adapter state, including ones with no handling above.
				if (mCallback != null) {
					mCallback.onBluetoothAdapterChanged(state);
				}
			} else if (LocationManager.MODE_CHANGED_ACTION.equals(action)) {
				gpsChanged();
			}
		}
	};

	/**
	 * Queries the sync time only while connected; when disconnected, the run is skipped.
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
	 * The extra is keyed by the action string itself. Before onCreate sets context, nothing is
	 * broadcast.
	 */
	public void broadcastUpdate(final String action, final String data) {
		final Intent intent = new Intent(action);
		intent.putExtra(action, data);
		if (context != null) {
			context.sendBroadcast(intent);
		}
	}

	public IBinder onBind(Intent intent) {
		PlLog.d(TAG, "onBind");
		return mBinder;
	}

	public boolean onUnbind(Intent intent) {
		PlLog.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}
  public void onCreate() {
		super.onCreate();

		context = this;
		// Replaces the placeholder made at class load, so getInstance() returns the running
		// service from here on.
		ourInstance = MeshService.this;

		connection_st = false;

		SharedPreferences pref = getSharedPreferences("mesh_lib", 0);
		// Must run before MeshJoinMethod.join_method is read further down.
		MeshJoinMethod.getInstance().init(pref);

		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBTAdapter = mBluetoothManager.getAdapter();

		// A random address replaces the placeholder and is later used in the peripheral fallback
		// advertisement.
		btMac = Util.getRandomAddr();

		MeshCommon.getInstance().init(mBTAdapter);

		PlMeshPeripheral.getInstance().init();
		PlMeshCentral.getInstance().init(this);
		GroupNameManagement.getInstance().init(this);
		AttributesManagement.getInstance().init(this);
		FingerPrint.getInstance().init(this);

		// PlMeshPeripheral receives the GATT server callbacks. If the server cannot be opened,
		// peripheral setup is skipped entirely.
		mGattServer = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).openGattServer(this, PlMeshPeripheral.getInstance());
		if (mGattServer != null) {
			// Old services are removed first, so setupServices starts from an empty server.
			mGattServer.clearServices();
			PlMeshPeripheral.getInstance().setupServices(mGattServer);

			PlMeshPeripheral.getInstance().printConnected(mBluetoothManager);
			PlMeshPeripheral.getInstance().exitConnected(mBluetoothManager);

			// Only with join method 1 are the peripheral's existing connections cleared.
			if (1 == MeshJoinMethod.join_method) {
				PlMeshPeripheral.getInstance().clear(mBluetoothManager);
			}
		}

		PlLog.d(TAG, "MeshService  " + lib_ver + ", mac:" + btMac);

		broadcastUpdate(MESH_SERVICE_CREATE, "");

		registerReceiver(btStateReceiver, btStateIntentFilter());


		DeviceLog.init();
		TestLog.init();
	}

    public void onDestroy(){
		// Scanning stops before the GATT server is closed and listeners are notified.
		PlMeshCentral.getInstance().plMeshScan(false, 0);
		if (mGattServer != null) {
			mGattServer.close();
		}
    	broadcastUpdate(MESH_SERVICE_DESTROY, "");
		PlLog.d(TAG,"=== MeshService onDestroy()");

		// Cancels a pending sync-time query so it cannot run after the service is gone.
		mHandler.removeCallbacks(runableGetSyncTime);

		this.unregisterReceiver(btStateReceiver);
    	super.onDestroy();
    }

	/**
	 * Returns true when the length differs. A null array throws rather than counting as invalid.
	 */
	private boolean is_array_length_invalid(byte[] arrary,int expectedLength){
        if (arrary.length != expectedLength) {
           return true;
        }
        
        return false;
	}

	public List<Byte> type_list = new ArrayList<>();

	//mesh API & callback

	public void mesh_send_data(byte[] data_) {
		// Null or empty input is ignored, so data[0] and data[5] below are only read on non-empty
		// arrays.
		if(data_ == null || data_.length == 0)	return;

		StringBuilder strLog = new StringBuilder();

		// With BLE transmission off, the packet goes to the app callback instead of the radio,
		// tagged with gTxMeshID when one is set; nothing is sent over Bluetooth.
		if (!dataTransmitByBLE && mCallback != null) {
			if (gTxMeshID.length() > 0) {
				mCallback.onDataGenerated(data_, gTxMeshID);
			} else {
				mCallback.onDataGenerated(data_);
			}

            return;
		}

		byte []data = data_;
        //for channel commands with synchronized execution, append the execution time trailer
		if(useSyncCmd && cmdExecTime > 0 && 3 == data[0] && data.length > 5){
			int opcode = data_[5];     //currently just defined one byte opcode
			// Trailer opcodes are CHANNEL_MAC (0x14) or anything from CHANNEL_0 (0x20) to 0x3f
			// inclusive; all other opcodes fall through and are sent unchanged.
			if(CHANNEL_MAC == opcode || (CHANNEL_0 <= opcode && 0x3f >= opcode)){
				// Projects the device-side execution time forward by the local time elapsed since
				// systemBaseTime was taken alongside cmdExecTime.
				long timeDelay = cmdExecTime + System.currentTimeMillis() - systemBaseTime;

				// With no fixed delay configured, the margin grows with the device count: 25
				// devices add 25 * 4 = 100 ms.
				if(cmdDelayTime == 0L){
					timeDelay = timeDelay + device_num * 4;
				}else{
					timeDelay = timeDelay + cmdDelayTime;
				}

				byte[] data2 = new byte[data.length + 16];
				System.arraycopy(data, 0, data2, 0, data.length);
				// The long is cast to int, so only its low 32 bits reach the trailer; this
				// overwrites the shared static cmdDelay template.
				Util.int2byte((int) timeDelay, cmdDelay, 0);

				// All 16 template bytes are appended, so the magic number in bytes 12..15 always
				// ends the packet.
				System.arraycopy(cmdDelay, 0, data2, data.length, 16);
				strLog.append(join_mode).append(" ")
				.append(PlMeshPeripheral.remote_device == null ? "" : PlMeshPeripheral.remote_device.device_type).append(", ")
				.append(timeDelay).append(" mesh_send_data ").append(Util.byte2HexStr_haspace(data2));
				PlLog.d(TAG,strLog.toString());

				// Same routing as the plain path below. Any join_mode other than 0 or 1 logs the
				// packet but sends nothing.
				if(join_mode == 0){
					if (PlMeshCentral.deviceSecurity) {
						PlMeshCentral.getInstance().sendBtDataEncry(data2);
					} else {
						PlMeshCentral.getInstance().sendBtData(data2);
					}

				}else if(1 == join_mode){
					if(PlMeshPeripheral.remote_device != null && PlMeshPeripheral.remote_device.device_type == 1){
						PlMeshPeripheral.getInstance().sendBtDataEncry(data2);
					}else{
						PlMeshPeripheral.getInstance().sendBtData(data2);
					}
				}
				return;
			}
		}

		strLog.append(join_mode).append(" ")
		.append(PlMeshPeripheral.remote_device == null ? "" : PlMeshPeripheral.remote_device.device_type).append(", mesh_send_data ")
        .append(Util.byte2HexStr_haspace(data));

		PlLog.d(TAG,strLog.toString());
		if(join_mode == 0){
			// As central, encryption follows PlMeshCentral.deviceSecurity; as peripheral, it
			// follows whether the connected remote's device_type is 1.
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
}
