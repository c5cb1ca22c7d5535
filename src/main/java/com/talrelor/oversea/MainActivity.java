/*
 * Hosts the React Native root component and connects it to the mesh service and the plain BLE
 * service. Once the needed Bluetooth or location permissions are present, it binds both services
 * and forwards their callbacks to JavaScript. Each callback becomes a named event whose body is
 * usually Gson-serialised JSON, sent through the static PlBleApi handed in by init; callbacks that
 * arrive before init are dropped. Static flags shared with that bridge (isScan, needReJoin,
 * isTouch, isMTag, MESH_ID) change how callbacks behave, and scanHomeList collects scan results
 * across callbacks until scanLeDevice clears it. NFC foreground dispatch runs between onResume and
 * onPause, and a discovered PWM tag is read or written on worker threads. Scan results and
 * permission results are reported as events too.
 */
package com.talrelor.oversea;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talrelor.oversea.api.PlBleApi;
import com.talrelor.oversea.bean.AstroRegStatus;
import com.talrelor.oversea.bean.AstroStatus;
import com.talrelor.oversea.bean.AutoOnCheckDynamic;
import com.talrelor.oversea.bean.BeaconData;
import com.talrelor.oversea.bean.BleData;
import com.talrelor.oversea.bean.BleStatusChanged;
import com.talrelor.oversea.bean.CTLStatus;
import com.talrelor.oversea.bean.ChannelConfigStatus;
import com.talrelor.oversea.bean.ChannelDataReceived;
import com.talrelor.oversea.bean.ChannelMsgReceived;
import com.talrelor.oversea.bean.CharFound;
import com.talrelor.oversea.bean.ClientControlTargetStatus;
import com.talrelor.oversea.bean.DeviceAddStatus;
import com.talrelor.oversea.bean.DeviceNameChanged;
import com.talrelor.oversea.bean.DeviceStatus;
import com.talrelor.oversea.bean.DiscoverableDeviceFound;
import com.talrelor.oversea.bean.DynamicStatus;
import com.talrelor.oversea.bean.GroupNameChanged;
import com.talrelor.oversea.bean.GroupStatus;
import com.talrelor.oversea.bean.HSLStatus;
import com.talrelor.oversea.bean.HomeidFound;
import com.talrelor.oversea.bean.HomeidShareSendResult;
import com.talrelor.oversea.bean.IpStatus;
import com.talrelor.oversea.bean.KeyAction;
import com.talrelor.oversea.bean.LevelStatus;
import com.talrelor.oversea.bean.LightnessRangeChanged;
import com.talrelor.oversea.bean.LowPowerDeviceFound;
import com.talrelor.oversea.bean.OnoffStatus;
import com.talrelor.oversea.bean.PingStatusVendor;
import com.talrelor.oversea.bean.SceneGetStatus;
import com.talrelor.oversea.bean.SceneRegStatus;
import com.talrelor.oversea.bean.SceneRegStoreStatus;
import com.talrelor.oversea.bean.ScheduleList;
import com.talrelor.oversea.bean.SensorDataReceived;
import com.talrelor.oversea.bean.SensorMotionActiveLimit;
import com.talrelor.oversea.bean.SensorMotionStepSettingChanged;
import com.talrelor.oversea.bean.SensorSettingChanged;
import com.talrelor.oversea.bean.SettingRssi;
import com.talrelor.oversea.bean.StatusChangeHistory;
import com.talrelor.oversea.bean.StorageStatus;
import com.talrelor.oversea.bean.TagDiscoveryBean;
import com.talrelor.oversea.bean.TimeStatus;
import com.talrelor.oversea.bean.TouchStatus;
import com.talrelor.oversea.bean.VendorDataReceived;
import com.talrelor.oversea.ota.OtaUpgrader;
import com.talrelor.oversea.stNFC.TagDiscovery;
import com.talrelor.oversea.util.Constant;
import com.talrelor.oversea.util.CrashHandler;
import com.talrelor.oversea.util.ToastUtil;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.gson.Gson;
import com.huawei.hms.ml.scan.HmsScan;
import com.ralrirex.ble.lib.NativeHelper;
import com.ralrirex.ble.lib.PlBleCallback;
import com.ralrirex.ble.lib.PlBleScanCallback;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.MeshJoinMethod;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.storage.Storage;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.PlLog;
import com.ralrirex.connectedmesh.lib.util.Util;
import com.st.st25sdk.NFCTag;
import com.st.st25sdk.STException;
import com.st.st25sdk.TagHelper;
import com.st.st25sdk.type5.st25dvpwm.ST25DVPwmTag;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import demo.ralrirex.com.update.AppUpdate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implementing the tag-discovery listener lets the TagDiscovery task started in onResume report
 * the tag, or its failure, back through onTagDiscoveryCompleted.
 */
public class MainActivity extends ReactActivity implements TagDiscovery.onTagDiscoveryCompletedListener{
  @Override
  protected String getMainComponentName() {
    return "ralrirex_intelligent";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // The default delegate is replaced only so that the root view is the gesture-handler-enabled
    // view, which gesture-handler touch handling runs through.
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
       return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }

  private AppUpdate mAppUpdate;
  /**
   * onActivityResult matches this code but does nothing for it.
   */
  public static final int ENABLE_BT = 2;
  /**
   * A result of RESULT_OK for this code restarts service binding, but only when both location
   * permissions are already granted.
   */
  private static final int BT_ENABLE_REQUEST_CODE = 10;
  /**
   * Used as the request code in requestPermissions.
   */
  private static final int PERM_REQUEST_CODE = 11;
  /**
   * Returned from the location settings screen opened by openGPS; onActivityResult then retries
   * startMeshLighting if location permissions are granted.
   */
  private static final int LOCATION_ENABLE_REQUEST_CODE = 12;

  /**
   * Two callbacks on the same object append to this list under a lock. onHomeidFound skips entries
   * whose home id is already present, and onMeshDeviceFound updates the entry with the same
   * Bluetooth address. scanLeDevice empties it, so every result after a new scan is reported
   * again. Each event sends a snapshot copy of the whole list.
   */
  public static List<HomeidFound> scanHomeList = new ArrayList<HomeidFound>();

  /**
   * onGroupManagementStatusChanged passes this to Integer.parseInt, so it must hold a decimal
   * integer string by the time that callback fires, or parseInt throws NumberFormatException.
   */
  public static String MESH_ID = "";
  public static String MESH_PWD = "";
  public static String MESH_NAME = "";

  /**
   * Set once the mesh service connection completes and cleared in onDestroy; the bridge can read
   * it to know whether the service is ready.
   */
  public static boolean isBindingSevice = false;
  public static boolean isJoin = false;//网络是否连接
  /**
   * If this is true when the mesh service connects, a home-id scan is started right away, so a
   * scan requested earlier is not lost.
   */
  public static boolean isScan = false;
  /**
   * Armed by MeshStatusJoinStarted and by a device add with status 0. It is consumed on the next
   * MeshStatusDisconnected, which clears it and calls API_auto_join_mesh once. It is saved and
   * cleared while the adapter turns off, so that disconnect does not trigger a join.
   */
  public static boolean needReJoin = false;

  /**
   * While true, the BLE callbacks run the touch handshake instead of forwarding connection data,
   * and they clear the flag when the device answers.
   */
  public static boolean isTouch = false;
  /**
   * While true, the plain BLE scan reports only devices named exactly "mTag", under the
   * onMTagFound event.
   */
  public static boolean isMTag = false;

  /**
   * After one permission request has been made, a later call to requestPermissions with
   * permissions still missing shows the settings dialog instead of asking again.
   */
  private int permissionFailCounter = 0;
  /**
   * Holds the value needReJoin had when the adapter began turning off; after that it is only
   * logged.
   */
  private boolean pre_need_reconnect = false;

  /**
   * TouchStatus values sent in onTouchStatus: this value unless the device's reply is the Fail
   * string, then PL_TOUCH_STATUS_FAILED.
   */
  private static final int PL_TOUCH_STATUS_OK = 1;
  private static final int PL_TOUCH_STATUS_FAILED = 0;
  /**
   * Static bridge set by init. Every forwarding path checks it for null and returns early, so
   * nothing reaches JavaScript before init is called.
   */
  private static PlBleApi pl_ble_api;
  /**
   * True from join-method auto-select step 0 until step 2 or 3. While it is set,
   * onMeshStatusChanged ignores every status, so no status event is sent and no auto-join is done.
   */
  private boolean bleOptimizing = false;

  ////touch
  private String touchAddr = "";


  private String appName = "TalreLor Smart";
  private String oldVerName = "";
  private boolean isGetVerFlag =true;

  private static final String TAG = Constant.PRE_LOG + " MainActivity";

  /**
   * Guards unbindService in onDestroy, which throws IllegalArgumentException for a connection that
   * is not bound.
   */
  private boolean mMeshServiceBound = false;
  /**
   * Same guard for the BLE service connection.
   */
  private boolean mBleServiceBound = false;

  /**
   * Drives the progress ticker: runable_progress_increase posts itself through this handler.
   */
  private static Handler mHandler = new Handler();

  /**
   * Created anew by each showProgressDialog. The ticker and hideProgressDialog act on whichever
   * instance is stored here last.
   */
  private ProgressDialog mProgressDialog;

  /**
   * Request code matched in onActivityResult to read the QR scan result from the returned intent.
   */
  public static int REQUEST_CODE_SCAN_ONE = 99;

  /**
   * Null when the device has no NFC hardware; onResume and onPause both check for that.
   */
  private NfcAdapter mNfcAdapter;

  /**
   * On connect it registers mcallback before any scan call, so scan results already reach this
   * class. It then stops the home-id device scan and, if isScan is set, starts the home scan. The
   * same connection is unbound and bound again when Bluetooth comes back on, which repeats these
   * steps.
   */
  private final ServiceConnection mMeshConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
      Log.w(TAG, " !!!!! mesh onServiceConnected, join_method:" + MeshJoinMethod.join_method);
      // The library's join-method result is saved as true only when join_method is 0; for other
      // values it is left as it is.
      if (MeshJoinMethod.join_method == 0) {
        MeshJoinMethod.getInstance().save_result(true);
      }
      MainActivity.isBindingSevice = true;
      mMeshServiceBound = true;
      // Registering before the scan calls below matters: results produced by those calls arrive
      // through mcallback.
      MeshService.getInstance().API_register_mesh_callback(mcallback);
      MeshService.getInstance().API_scan_homeid_dev(false);
      // scanLeDevice also clears scanHomeList, so results from before the bind are reported again.
      if (MainActivity.isScan) {
        Log.d(TAG, " isScan:" + MainActivity.isScan);
        MainActivity.scanLeDevice(true);
      }
      // Gson serialises the ComponentName's fields, so JavaScript receives the package and class
      // of the bound service.
      String json = new Gson().toJson(componentName);
      if (MainActivity.pl_ble_api != null) {
        pl_ble_api.sendEventStr("onServiceConnected", json);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      Log.d(TAG, " !!!!! mesh onServiceDisconnected");
      // Only the bound flag changes: the callback stays registered, and isBindingSevice keeps its
      // value.
      mMeshServiceBound = false;
    }
  };

  /**
   * Each override follows the same path: log, return if the bridge is missing, wrap the arguments
   * in a bean, serialise it with Gson and send it. The event name usually equals the method name;
   * onDataReceived, onMeshStatusChanged and onStorageUpdate use other names. Some overrides also
   * change shared state or call back into the mesh service.
   */
  private final MeshCallback mcallback = new MeshCallback() {
    @Override
    public void onHomeidFound(String homeId, String name, String centralAddr) {
      Log.d(TAG, "homeid:" + homeId + ", name:" + name + ", centralAddr:" + centralAddr);

      // The early return comes before the list update, so a home found without a bridge is not
      // recorded and is reported by a later callback once init has run.
      if (pl_ble_api == null) {
        return;
      }

      // Locks on this callback object; onMeshDeviceFound locks the same object, so the two never
      // update scanHomeList at the same time.
      synchronized (this) {
        // A home id already in the list ends the call with no event, so each home id is reported
        // once between two clears of the list.
        for (int i = 0; i < scanHomeList.size(); i++) {
          if (scanHomeList.get(i) != null && scanHomeList.get(i).homeid.equals(homeId)) {
            return;
          }
        }

        HomeidFound homeidFound = new HomeidFound(homeId, name, centralAddr);
        scanHomeList.add(homeidFound);
        // A copy is serialised so that later changes to the shared list do not affect this event.
        List list = new ArrayList();
        list.addAll(scanHomeList);
        String json = new Gson().toJson(list);

        pl_ble_api.sendEventStr("onHomeidFound", json);
      }
    }

    @Override
    public void onDiscoverableDeviceFound(BluetoothDevice device, int rssi, int meshId, int companyId, int productId, byte[] advData, byte[] scanRsp) {
      super.onDiscoverableDeviceFound(device, rssi, meshId, companyId, productId, advData, scanRsp);
      // meshId packs two 16-bit halves: the upper half becomes verInt and the lower half
      // versionCode. For example 0x00020005 gives verInt 2 and versionCode 5. Note the constructor
      // takes versionCode before verInt.
      int verInt = (meshId >> 16) & 0xFFFF;
      int versionCode = meshId & 0xFFFF;
      if (pl_ble_api == null) {
        return;
      }
      DiscoverableDeviceFound deviceFound = new DiscoverableDeviceFound(device.getAddress(), rssi, versionCode,
        verInt, companyId, productId);
      // The name comes from the scan-response bytes, not from BluetoothDevice.getName.
      deviceFound.name = Util.getAdvName(scanRsp);
      String json = new Gson().toJson(deviceFound);
      pl_ble_api.sendEventStr("onDiscoverableDeviceFound", json);
    }

    @Override
    public void onHomeidDeviceFound(String btAddr, int rssi) {
      super.onHomeidDeviceFound(btAddr, rssi);

      if (pl_ble_api == null) {
        return;
      }

      // Only address and RSSI are known for a home-id device, so the version, company and product
      // slots are zero.
      DiscoverableDeviceFound deviceFound = new DiscoverableDeviceFound(btAddr, rssi, 0,
        0, 0, 0);

      String json = new Gson().toJson(deviceFound);
      pl_ble_api.sendEventStr("onHomeidDeviceFound", json);

    }

    @Override
    public void onDataReceived(byte src_type, byte[] data, boolean remote) {
      Log.d(TAG, "on_recv, type:" + src_type + " flag:" + remote + " " + BleUtil.bytesToHexString(data));
      // A 9-byte packet with source type 0xFB is used to reposition the OTA transfer instead of
      // being forwarded. Bytes 7 (low) and 8 (high) form the sequence: data[7]=0x10 and
      // data[8]=0x01 give 272, and the offset becomes DATE_BLOCK_SIZE*272. The short cast makes
      // values of 0x8000 and above negative.
      if (data.length == 9 && src_type == (byte) 0xFB) {
        short value = (short) ((data[8] & 0xFF) << 8 | (data[7] & 0xFF));
        OtaUpgrader.pre_retransmit_seq = value;
        OtaUpgrader.seq_num = value;
        OtaUpgrader.mOffset = OtaUpgrader.DATE_BLOCK_SIZE * value;
        OtaUpgrader.retransmit_wait = 1;
        Log.e(TAG, "net ota recv index " + value + ", change offset " + OtaUpgrader.mOffset);
      } else {
        if (pl_ble_api == null) {
          return;
        }

        ChannelDataReceived channelDataReceived = new ChannelDataReceived(src_type, data, remote ? 1 : 0);
        String json = new Gson().toJson(channelDataReceived);
        pl_ble_api.sendEventStr("onChannelDataReceived", json);
      }
    }

    @Override
    public void onAdvertiseCallback(int errorCode) {
      PlLog.w(TAG, "onAdvertiseCallback " + errorCode);
    }

    @Override
    public void onMeshStatusChanged(int status, String homeid) {
      Log.w(TAG, "" + bleOptimizing + ", " + "onMeshStatusChanged " + status);
      // During join-method optimisation every status is dropped, including Disconnected, so
      // needReJoin is not consumed then.
      if (bleOptimizing) {
        return;
      }
      switch (status) {
        // The device count is sent as a plain number string, not as JSON.
        case MeshService.MeshStatusMeshChanged:
          Log.e(TAG, "MeshStatusMeshChanged:" + MeshService.getInstance().API_get_list().size() + "   " + MeshService.getInstance().API_get_dev_num());
          if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("deviceNum", String.valueOf(MeshService.getInstance().API_get_dev_num()));
          }
          break;
        case MeshService.MeshStatusScaning:
          if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("onMeshStatus", "2");
          }
          break;
        case MeshService.MeshStatusWelcome:
          isJoin = false;
          if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("onMeshStatus", "1");
          }
          break;
        // The device list is emptied before the event is sent. needReJoin is cleared before
        // API_auto_join_mesh, so each time the flag is armed it leads to at most one automatic
        // join.
        case MeshService.MeshStatusDisconnected:
          MeshService.getInstance().API_get_list().clear();
          if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("onMeshStatus", "0");
          }

          Log.d(TAG, "needReJoin:" + needReJoin);
          if (needReJoin) {
            needReJoin = false;
            MeshService.getInstance().API_auto_join_mesh();
          }

          break;
        // Busy is reported only through the "load" event with "0".
        case MeshService.MeshStatusBusy:
          if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("load", "0");
          }
          break;
        // Sends "load" "0" and the current list size as pingNum. Once the list size equals the
        // device count, "load" "1" follows. With 5 devices and 3 in the list only "0" is sent;
        // when the list reaches 5, "1" is sent as well.
        case MeshService.MeshStatusMeshListChanged:
          Log.e(TAG, "MeshStatusMeshListChanged:" + MeshService.getInstance().API_get_list().size());
          if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("load", "0");
            pl_ble_api.sendEventStr("pingNum", String.valueOf(MeshService.getInstance().API_get_list().size()));
          }
          if (MeshService.getInstance().API_get_dev_num() == MeshService.getInstance().API_get_list().size()) {
            Log.e(TAG, "MeshStatusMeshChanged:" + MeshService.getInstance().API_get_list().size() + "   " + MeshService.getInstance().API_get_dev_num());
            if (pl_ble_api != null) {
              pl_ble_api.sendEventStr("load", "1");
            }
          }
          break;
        case MeshService.MeshStatusConnecting:
          if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("onMeshStatus", "3");
          }
          break;
        // Arming needReJoin here makes the next Disconnected status start an automatic join.
        case MeshService.MeshStatusJoinStarted:
          needReJoin = true;
          break;
        case MeshService.MeshStatusWrongPwd:
          if (null != pl_ble_api) {
            // exitNet is called before the status code is sent, and neither runs when the bridge
            // is missing.
            pl_ble_api.exitNet();
            pl_ble_api.sendEventStr("onMeshStatus", "9");
          }
          break;
        case MeshService.MeshStatusJoinFail:
          if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("onMeshStatus", "4");
          }
          break;
        default:
          break;
      }
    }

    @Override
    public void onDeviceAddStatus(String addr, int status) {
      Log.w(TAG, "onDeviceAddStatus " + addr + " " + status);
      if (pl_ble_api == null) {
        return;
      }
      // An add with status 0 arms needReJoin, so the disconnect that follows adding the device
      // leads to an automatic rejoin.
      if (status ==0) {
        needReJoin =true;
      }
      DeviceAddStatus addStatus = new DeviceAddStatus(addr, status);
      String json = new Gson().toJson(addStatus);
      pl_ble_api.sendEventStr("onDeviceAddStatus", json);
    }

    @Override
    public void onGroupStatus(byte src_type, byte[] addr, byte unit, int opcode, DeviceBean listHead) {
      super.onGroupStatus(src_type, addr, unit, opcode, listHead);
      // Both arguments are checked only to choose the log line; the bean below is built even when
      // addr or listHead is null.
      if (addr != null && listHead != null) {
        Log.w(TAG, "##onGroupStatus " + unit + " " + Util.byte2HexStr(addr) + " " + opcode + " ");
      } else {
        Log.w(TAG, "##onGroupStatus local");
      }
      if (pl_ble_api == null) {
        return;
      }

      GroupStatus groupStatus = new GroupStatus(src_type, addr, unit, opcode, listHead);
      String json = new Gson().toJson(groupStatus);
      pl_ble_api.sendEventStr("onGroupStatus", json);
    }

    @Override
    public void onOnoffStatus(byte src_type, byte[] addr, byte unit, byte onoff, List<Integer> groupList) {
      Log.w(TAG, "##onOnoffStatus " + onoff + " " + Util.byte2HexStr(addr) + " " + unit + ", " + groupList);

      if (pl_ble_api == null) {
        return;
      }

      OnoffStatus onOffStatus = new OnoffStatus(src_type, addr, unit, onoff, groupList);
      String json = new Gson().toJson(onOffStatus);
      pl_ble_api.sendEventStr("onOnoffStatus", json);
    }

    @Override
    public void onLevelStatus(byte src_type, byte[] addr, byte unit, short target) {
      // Values are masked with 0xFFFF in the log so that 16-bit readings print unsigned; the bean
      // keeps the signed shorts.
      Log.w(TAG, "##onLevelStatus " + (target & 0xFFFF) + " " + Util.byte2HexStr(addr) + " " + unit);

      if (pl_ble_api == null) {
        return;
      }

      LevelStatus levelStatus = new LevelStatus(src_type, addr, unit, target);
      String json = new Gson().toJson(levelStatus);
      pl_ble_api.sendEventStr("onLevelStatus", json);
    }

    @Override
    public void onCTLStatus(byte src_type, byte[] addr, byte unit, short lightness, short temperature, short deltaUV) {
      Log.w(TAG, "##onCTLStatus " + (lightness & 0xFFFF) + " " + (temperature & 0xFFFF) + " " + (deltaUV & 0xFFFF));

      if (pl_ble_api == null) {
        return;
      }

      CTLStatus ctlStatus = new CTLStatus(src_type, addr, unit, lightness, temperature, deltaUV);
      String json = new Gson().toJson(ctlStatus);
      pl_ble_api.sendEventStr("onCTLStatus", json);
    }

    @Override
    public void onCTLKelvinStatus(byte src_type, byte[] addr, byte unit, short lightness, short temperature,
                                  short deltaUV) {
      Log.w(TAG, "##onCTLKelvinStatus " + Util.byte2HexStr(addr) + ", " + (lightness & 0xFFFF) + " "
        + (temperature & 0xFFFF) + " " + (deltaUV & 0xFFFF));

      if (pl_ble_api == null) {
        return;
      }

      CTLStatus ctlStatus = new CTLStatus(src_type, addr, unit, lightness, temperature, deltaUV);
      String json = new Gson().toJson(ctlStatus);
      pl_ble_api.sendEventStr("onCTLKelvinStatus", json);
    }

    @Override
    public void onHSLStatus(byte src_type, byte[] addr, byte unit, short lightness, short hue, short saturation) {
      Log.w(TAG, "##onHSLStatus " + (lightness & 0xFFFF) + " " + (hue & 0xFFFF) + " " + (saturation & 0xFFFF));

      if (pl_ble_api == null) {
        return;
      }

      HSLStatus hslStatus = new HSLStatus(src_type, addr, unit, lightness, hue, saturation);
      String json = new Gson().toJson(hslStatus);
      pl_ble_api.sendEventStr("onHSLStatus", json);
    }

    @Override
    public void onSceneRegStoreStatus(byte src_type, byte[] addr, byte unit, byte opcode, int scene_id) {
      Log.w(TAG, "##onSceneRegStoreStatus opcode:" + opcode + " " + Util.byte2HexStr(addr) + " " + scene_id + " "
        + unit);

      if (pl_ble_api == null) {
        return;
      }

      // The store, delete, recall, toggle and off callbacks all use SceneRegStoreStatus and differ
      // only in the event name, so JavaScript tells them apart by that name.
      SceneRegStoreStatus sceneRegStatus = new SceneRegStoreStatus(src_type, addr, unit, opcode, scene_id);
      String json = new Gson().toJson(sceneRegStatus);
      pl_ble_api.sendEventStr("onSceneRegStoreStatus", json);
    }

    @Override
    public void onSceneRegDeleteStatus(byte src_type, byte[] addr, byte unit, byte opcode, int scene_id) {
      Log.w(TAG, "##onSceneRegDeleteStatus opcode:" + opcode + " " + Util.byte2HexStr(addr) + " " + scene_id + " "
        + unit);

      if (pl_ble_api == null) {
        return;
      }

      SceneRegStoreStatus sceneRegStatus = new SceneRegStoreStatus(src_type, addr, unit, opcode, scene_id);
      String json = new Gson().toJson(sceneRegStatus);
      pl_ble_api.sendEventStr("onSceneRegDeleteStatus", json);
    }

    @Override
    public void onSceneRegStatus(byte src_type, byte[] addr, byte unit, byte opcode, List<Integer> list) {
      Log.w(TAG, "##onSceneRegStatus opcode:" + opcode + ", list:" + list.toString() + ", addr:"
        + Util.byte2HexStr(addr) + ", unit:" + unit);
      if (pl_ble_api == null) {
        return;
      }

      SceneRegStatus sceneRegStatus = new SceneRegStatus(src_type, addr, unit, opcode, list);
      String json = new Gson().toJson(sceneRegStatus);
      pl_ble_api.sendEventStr("onSceneRegStatus", json);
    }

    @Override
    public void onSceneRecallStatus(byte src_type, byte[] addr, byte unit, byte opcode, int scene_id) {
      Log.w(TAG, "##onSceneRecallStatus opcode:" + opcode + " " + Util.byte2HexStr(addr) + " " + scene_id + " "
        + unit);

      if (pl_ble_api == null) {
        return;
      }

      SceneRegStoreStatus sceneRegStatus = new SceneRegStoreStatus(src_type, addr, unit, opcode, scene_id);
      String json = new Gson().toJson(sceneRegStatus);
      pl_ble_api.sendEventStr("onSceneRecallStatus", json);
    }

    @Override
    public void onDeviceExited(byte src_type, byte[] addr, byte unit) {
      Log.w(TAG, "##onDeviceExited " + Util.byte2HexStr(addr));

      if (pl_ble_api == null) {
        return;
      }

      // onDeviceExited and onDeviceDeleted send the same DeviceStatus shape under different event
      // names.
      DeviceStatus deviceStatus = new DeviceStatus(src_type, addr, unit);
      String json = new Gson().toJson(deviceStatus);
      pl_ble_api.sendEventStr("onDeviceExited", json);
    }

    @Override
    public void onDeviceDeleted(byte src_type, byte[] addr, byte unit) {
      Log.w(TAG, "##onDeviceDeleted " + Util.byte2HexStr(addr));
      if (pl_ble_api == null) {
        return;
      }

      DeviceStatus deviceStatus = new DeviceStatus(src_type, addr, unit);
      String json = new Gson().toJson(deviceStatus);
      pl_ble_api.sendEventStr("onDeviceDeleted", json);
    }

    @Override
    public void onDeviceRebooted(byte src_type, byte[] addr, byte unit) {
      // Reboot notices are only logged and are never forwarded.
      Log.w(TAG, "##onDeviceRebooted " + Util.byte2HexStr(addr));
    }

    @Override
    public void onDeviceNameChanged(byte src_type, byte[] addr, byte unit, String name) {
      Log.w(TAG, "##onDeviceNameChanged " + name);

      if (pl_ble_api == null) {
        return;
      }

      DeviceNameChanged deviceNameChanged = new DeviceNameChanged(src_type, addr, unit, name);
      String json = new Gson().toJson(deviceNameChanged);
      pl_ble_api.sendEventStr("onDeviceNameChanged", json);
    }

    @Override
    public void onMeshNameChanged(byte src_type, byte[] addr, byte unit, String name) {
      Log.w(TAG, "##onMeshNameChanged " + name);

      if (pl_ble_api == null) {
        return;
      }

      DeviceNameChanged meshNameChanged = new DeviceNameChanged(src_type, addr, unit, name);
      String json = new Gson().toJson(meshNameChanged);
      pl_ble_api.sendEventStr("onMeshNameChanged", json);
    }

    @Override
    public void onGroupNameChanged(byte src_type, byte[] addr, byte opcode, int group_id, String name) {
      Log.w(TAG, "##onGroupNameChanged " + name + " opcode:" + opcode);

      if (pl_ble_api == null) {
        return;
      }

      GroupNameChanged groupNameChanged = new GroupNameChanged(src_type, addr, opcode, group_id, name);
      String json = new Gson().toJson(groupNameChanged);
      pl_ble_api.sendEventStr("onGroupNameChanged", json);
    }

    @Override
    public void onGroupManagementStatusChanged(int status) {
      Log.d(TAG, "onGroupManagementStatusChanged:" + status);
      if (pl_ble_api == null) {
        return;
      }
      // The status string is sent first; the group-name lookup below only writes to the log.
      pl_ble_api.sendEventStr("onGroupManagementStatusChanged", String.valueOf(status));

      // MESH_ID is parsed to an int, converted to bytes and hex-encoded, and the result is the key
      // used for the group-name lookup.
      GroupNameManagement.MeshGroupNameInfo meshGroupNameInfo = MeshService.getInstance().groupNameManagementGet(Util.byte2HexStr(BleUtil.int2byte(Integer.parseInt(MESH_ID))));
      if (meshGroupNameInfo == null) {
        Log.w(TAG, "GroupNameManagement null");
      } else {
        Log.w(TAG, "GroupNameManagement " + meshGroupNameInfo.groupList.size());
      }

    }

    @Override
    public void onVendorDataReceived(byte src_type, byte[] addr, byte unit, short opcode, byte[] payload, List<Integer> groupList) {
      Log.w(TAG, "##onVendorDataReceived " + Util.byte2HexStr(payload) + ", groupList:" + groupList);

      if (pl_ble_api == null) {
        return;
      }

      VendorDataReceived vendorDataReceived = new VendorDataReceived(src_type, addr, unit, opcode, payload,
        groupList);
      String json = new Gson().toJson(vendorDataReceived);
      pl_ble_api.sendEventStr("onVendorDataReceived", json);
    }

    @Override
    public void onJoinMethodAutoSelect(int current, int total) {
      super.onJoinMethodAutoSelect(current, total);
      Log.w(TAG, "" + current + " ##onJoinMethodAutoSelect " + total);

      // The work is posted to the UI thread because step 0 builds and shows a dialog, and this
      // callback may arrive on another thread.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Step 0 shows the progress dialog, sets bleOptimizing and starts detection. Step 1
          // hides the dialog only when total is 100. Steps 2 and 3 clear the flag, join the
          // network and send "load" "0". Any other step does nothing.
          if (current == 0) {
            showProgressDialog();
            bleOptimizing = true;
            MeshService.getInstance().API_join_mesh_method_detect();
          } else if (current == 1) {
            if (100 == total) {
              hideProgressDialog();
            }
          } else if (current == 2 || current == 3) {
            ToastUtil.show(getApplicationContext(), "Optimized");
            bleOptimizing = false;
            if (pl_ble_api != null) {
              pl_ble_api.joinNet();
              pl_ble_api.sendEventStr("load", "0");
            }
          }

        }
      });

    }

    @Override
    public void onBluetoothAdapterChanged(int status) {
      PlLog.e(TAG, "onBluetoothAdapterChanged " + status);
      // Saving and clearing needReJoin while the adapter turns off keeps the disconnect that
      // follows from starting an automatic join.
      if (BluetoothAdapter.STATE_TURNING_OFF == status) {
        pre_need_reconnect = needReJoin;
        needReJoin = false;
      } else if (BluetoothAdapter.STATE_OFF == status) {
        // On STATE_OFF, status "0" is sent directly, because the mesh service may not report a
        // disconnect by itself.
        if (pl_ble_api != null) {
          pl_ble_api.sendEventStr("onMeshStatus", "0");
        }
      }else if (BluetoothAdapter.STATE_ON == status) {
        // Unbinding and rebinding produces a new onServiceConnected, which registers the callback
        // again and restarts any scan requested through isScan.
        unbindService(mMeshConnection);
        Intent intent = new Intent(MainApplication.getContext(), MeshService.class);
        bindService(intent, mMeshConnection, Context.BIND_AUTO_CREATE);
      }
    }

    @Override
    public void onChannelConfigStatus(byte srcType, byte[] addr, int index, int opcode, List<MeshFunc.ChannelConfigParameter> list) {
      Log.w(TAG, "onChanneConfigStatus " + list.size() + "  opcode:" +opcode);

      if (pl_ble_api == null) {
        return;
      }

      ChannelConfigStatus configStatus = new ChannelConfigStatus(srcType,addr,index,opcode,list);
      String json = new Gson().toJson(configStatus);
      pl_ble_api.sendEventStr("onChannelConfigStatus", json);
    }

    @Override
    public void onClientControlTargetStatus(byte srcType, byte[] addr, byte unit, byte opcode, byte[] controlTarget) {
      Log.w(TAG, "onClientControlTargetStatus status:"+(unit & 0xFF)
        + ", ，" +srcType+","+opcode+","+Util.byte2HexStr(addr));
      if (pl_ble_api == null) {
        return;
      }

      // The control-target bytes go into the bean unchanged, and the JSON is also logged before
      // sending.
      ClientControlTargetStatus clientControlTargetStatus = new ClientControlTargetStatus(srcType,addr,unit,opcode,controlTarget);
      String json = new Gson().toJson(clientControlTargetStatus);
      Log.w(TAG, "onClientControlTargetStatus json:"+json);
      pl_ble_api.sendEventStr("onClientControlTargetStatus", json);
    }

    @Override
    public void onSensorSettingChanged(byte srcType, byte[] addr,
                                       byte unit, byte opcode, byte onoff, short para,
                                       DeviceBean.SensorCadence cadence) {
      Log.w(TAG, "onSensorSettingChanged type:"+(opcode & 0xFF)
        +", onoff:"+ onoff+" "+(para & 0xFFFF) + ", " + cadence.publishPeriod + ", "
        + cadence.periodDivisor + ", " + cadence.deltaDown + ", " + cadence.deltaUp
        + ", " + cadence.minInterval + ", " + cadence.fastLow + ", " + cadence.fastHigh);

      if (null == pl_ble_api) {
        return;
      }

      SensorSettingChanged sensorSettingChanged = new SensorSettingChanged(srcType, addr, unit, opcode, onoff,
        para, cadence);
      String json = new Gson().toJson(sensorSettingChanged);
      pl_ble_api.sendEventStr("onSensorSettingChanged", json);

    }

    @Override
    public void onSensorMotionStepSettingChanged(byte srcType, byte[] addr, byte unit, byte status,
                                                 byte enable, int step1Time, short function,
                                                 int step1Level, int step1Para1, int step1Para2, int step2Time,
                                                 int step2Level, int finalLevel, int offDuration) {
      super.onSensorMotionStepSettingChanged(srcType, addr, unit, status, enable,
        step1Time, function, step1Level, step1Para1, step1Para2, step2Time, step2Level, finalLevel, offDuration);

      Log.w(TAG, "onSensorMotionStepSettingChanged " + enable + ", step1Time: " + step1Time
        + ", step1Level " + step1Level + ", step2Time " + step2Time + ", step2Level " + step2Level + ", finalLevel "
        + finalLevel  + ", offDuration " + offDuration);
      if (pl_ble_api == null) {
        return;
      }

      SensorMotionStepSettingChanged sensorMotionStepSettingChanged = new SensorMotionStepSettingChanged(srcType,
        addr, unit, status, enable, step1Time, function, step1Level, step1Para1, step1Para2, step2Time,
        step2Level, finalLevel, offDuration);
      String json = new Gson().toJson(sensorMotionStepSettingChanged);
      pl_ble_api.sendEventStr("onSensorMotionStepSettingChanged", json);
    }

    @Override
    public void onHomeidShareSendResult(String macAddress, int status) {
      if (pl_ble_api == null) {
        return;
      }
      // joinNet runs before the share result is forwarded, whatever the status.
      pl_ble_api.joinNet();

      HomeidShareSendResult homeidShareSendResult = new HomeidShareSendResult(macAddress, status);
      String json = new Gson().toJson(homeidShareSendResult);
      pl_ble_api.sendEventStr("onHomeidShareSendResult", json);
    }

    @Override
    public void onHomeidShareRecv(String name) {
      Log.w(TAG, "##onHomeidShareRecv：" + name);

      if (pl_ble_api == null) {
        return;
      }
      // name is a hex string. The int read at offset 0 becomes the decimal home id, and
      // Util.FromUtf8 over the span given by 4 and 8 gives the mesh name.
      byte[] byteArray = Util.hexStringToBytes(name);

      String hmeid = String.valueOf(Util.byte2int(byteArray, 0));
      String meshName = Util.FromUtf8(byteArray, 4, 8);

      HomeidFound homeidShare = new HomeidFound(hmeid, meshName);
      String json = new Gson().toJson(homeidShare);
      pl_ble_api.sendEventStr("onHomeidShareRecv", json);
    }

    @Override
    public void onChannelMsgReceived(String address, byte channelId, byte[] payload) {
      super.onChannelMsgReceived(address, channelId, payload);
      Log.w(TAG, "onChannelMsgReceived btAddr:" + address
        + ", channel:" + channelId);

      if (pl_ble_api == null) {
        return;
      }

      ChannelMsgReceived channelMsgReceived = new ChannelMsgReceived(address, channelId, payload);
      String json = new Gson().toJson(channelMsgReceived);
      pl_ble_api.sendEventStr("onChannelMsgReceived", json);

    }

    @Override
    public void onLowPowerDeviceFound(String btAddr, int appId, int verMajor, int verMinor, int companyId,
                                      int productId, int dev_type, int verHardwareId) {
      Log.w(TAG, "btAddr:" + btAddr + ", appid:" + appId + ", verMajor:" + verMajor + ", verMinor:" + verMinor
        + ", companyId:" + companyId + ", productId:" + productId + ", apperance:" + dev_type +
        ", profileVer:" + verHardwareId);

      if (pl_ble_api == null) {
        return;
      }

      LowPowerDeviceFound lowPowerDeviceFound = new LowPowerDeviceFound(btAddr, appId, verMajor, verMinor,
        companyId, productId, dev_type, verHardwareId);
      String json = new Gson().toJson(lowPowerDeviceFound);
      pl_ble_api.sendEventStr("onLowPowerDeviceFound", json);
    }

    @Override
    public void onSensorMotionActiveLimit(byte srcType, byte[] addr, byte unit, List<MeshFunc.MotionActiveLimit> list) {
      super.onSensorMotionActiveLimit(srcType, addr, unit, list);
      Log.w(TAG, "onSensorMotionActiveLimit： " + unit);

      if (pl_ble_api == null) {
        return;
      }

      SensorMotionActiveLimit sensorMotionActiveLimit = new SensorMotionActiveLimit(srcType, addr, unit, list);
      String json = new Gson().toJson(sensorMotionActiveLimit);
      pl_ble_api.sendEventStr("onSensorMotionActiveLimit", json);
    }

    @Override
    public void onAstroStatus(byte srcType, byte[] addr, byte unit, byte type, byte mode, float longitude,
                              float latitude, byte offset) {
      super.onAstroStatus(srcType, addr, unit, type, mode, longitude, latitude, offset);
      Log.w(TAG, "onAstroStatus： " + unit + type);

      if (pl_ble_api == null) {
        return;
      }

      AstroStatus astroStatus = new AstroStatus(srcType, addr, unit, type, mode, longitude, latitude, offset);
      String json = new Gson().toJson(astroStatus);
      pl_ble_api.sendEventStr("onAstroStatus", json);
    }

    @Override
    public void onAstroRegStatus(byte srcType, byte[] addr, byte unit, List<DeviceBean.AstroClock> list) {
      super.onAstroRegStatus(srcType, addr, unit, list);
      Log.w(TAG, "onAstroRegStatus： " + unit);

      if (pl_ble_api == null) {
        return;
      }

      AstroRegStatus astroRegStatus = new AstroRegStatus(srcType, addr, unit, list);
      String json = new Gson().toJson(astroRegStatus);
      pl_ble_api.sendEventStr("onAstroRegStatus", json);
    }

    @Override
    public void onDynamicStatus(byte srcType, byte[] addr, byte unit, byte dyn_state, byte dyn_mode
      , int dyn_lightness1, int dyn_lightness2, int dyn_period, int dyn_repeat_num, int union_num, int tail_color) {
      super.onDynamicStatus(srcType, addr, unit, dyn_state, dyn_mode, dyn_lightness1, dyn_lightness2, dyn_period, dyn_repeat_num, union_num, tail_color);

      if (pl_ble_api == null) {
        return;
      }

      DynamicStatus dynamicStatus = new DynamicStatus(srcType, addr, unit, dyn_state, dyn_mode, dyn_lightness1
        , dyn_lightness2, dyn_period, dyn_repeat_num, union_num, tail_color);
      String json = new Gson().toJson(dynamicStatus);
      pl_ble_api.sendEventStr("onDynamicStatus", json);
    }

    @Override
    public void onDynamicGroupSet(List<Integer> groupList, byte enable) {
      Log.w(TAG, "onDynamicGroupSet: " + groupList + ", enable:" + enable);

      super.onDynamicGroupSet(groupList, enable);

      if (pl_ble_api == null) {
        return;
      }

      // The dynamic group settings reuse the VendorDataReceived bean through its group-list
      // constructor.
      VendorDataReceived vendorDataReceived = new VendorDataReceived(groupList, enable);
      String json = new Gson().toJson(vendorDataReceived);
      pl_ble_api.sendEventStr("onDynamicGroupSet", json);
    }

    @Override
    public void onDayNightStatus(byte srcType, byte[] addr, byte unit, int dyn_state, int dyn_mode1, int dyn_mode2, int dyn_mode3, int dyn_mode4, int dyn_mode5) {
      super.onDayNightStatus(srcType, addr, unit, dyn_state, dyn_mode1, dyn_mode2, dyn_mode3, dyn_mode4, dyn_mode5);

      if (pl_ble_api == null) {
        return;
      }

      // The day/night values are placed in DynamicStatus by position. The state and mode slots are
      // 0; dyn_state goes into the lightness1 slot and dyn_mode1 to dyn_mode5 into the lightness2,
      // period, repeat, union and tail slots. JavaScript has to read them by those field names.
      DynamicStatus dynamicStatus = new DynamicStatus(srcType, addr, unit, (byte) 0x00, (byte) 0x00, dyn_state
        , dyn_mode1, dyn_mode2, dyn_mode3, dyn_mode4, dyn_mode5);
      String json = new Gson().toJson(dynamicStatus);
      pl_ble_api.sendEventStr("onDayNightStatus", json);
    }

    @Override
    public void onIpCurrentGet(byte srcType, byte[] addr, byte[] ip) {
      super.onIpCurrentGet(srcType, addr, ip);

      if (pl_ble_api == null) {
        return;
      }

      // Get results carry unit 0 and the IP bytes; the set status below carries the unit and a
      // null IP.
      IpStatus ipStatus = new IpStatus(srcType, addr, (byte) 0, ip);
      String json = new Gson().toJson(ipStatus);
      pl_ble_api.sendEventStr("onIpCurrentGet", json);
    }

    @Override
    public void onIpSetStatus(byte srcType, byte[] addr, byte unit) {
      super.onIpSetStatus(srcType, addr, unit);

      if (pl_ble_api == null) {
        return;
      }

      IpStatus ipStatus = new IpStatus(srcType, addr, unit, null);
      String json = new Gson().toJson(ipStatus);
      pl_ble_api.sendEventStr("onIpSetStatus", json);
    }

    @Override
    public void onIpSettingGet(byte srcType, byte[] addr, byte[] ip) {
      super.onIpSettingGet(srcType, addr, ip);

      if (pl_ble_api == null) {
        return;
      }

      IpStatus ipStatus = new IpStatus(srcType, addr, (byte) 0, ip);
      String json = new Gson().toJson(ipStatus);
      pl_ble_api.sendEventStr("onIpSettingGet", json);
    }

    @Override
    public void onSensorDataReceived(byte srcType, byte[] addr, byte unit, byte[] data) {
      super.onSensorDataReceived(srcType, addr, unit, data);

      if (pl_ble_api == null) {
        return;
      }

      SensorDataReceived sensorDataReceived = new SensorDataReceived(srcType, addr, unit, data);
      String json = new Gson().toJson(sensorDataReceived);
      pl_ble_api.sendEventStr("onSensorDataReceived", json);
    }

    @Override
    public boolean onAutoOnCheckDynamic(int state, byte[] data) {
      // Returns true only when the event was forwarded, and false when no bridge is set.
      super.onAutoOnCheckDynamic(state, data);
      Log.e(TAG, "onAutoOnCheckDynamic:countrolType" + state);

      if (pl_ble_api == null) {
        return false;
      }

      AutoOnCheckDynamic autoOnCheckDynamic = new AutoOnCheckDynamic(state, data);
      String json = new Gson().toJson(autoOnCheckDynamic);
      pl_ble_api.sendEventStr("onAutoOnCheckDynamic", json);

      return true;
    }

    @Override
    public void onLightDefaultTransitionTimeChanged(byte srcType, byte[] addr, byte status,
                                                    int transition) {
      super.onLightDefaultTransitionTimeChanged(srcType, addr, status, transition);
      Log.e(TAG, "onLightDefaultTransitionTimeChanged srcType:" + srcType
        + " addr:" + Util.byte2HexStr_haspace(addr)
        + " status:" + status
        + " time:" + transition);

      if (pl_ble_api == null) {
        return;
      }

      LightnessRangeChanged lightnessRangeChanged = new LightnessRangeChanged(srcType, addr, status, transition);
      String json = new Gson().toJson(lightnessRangeChanged);
      pl_ble_api.sendEventStr("onLightDefaultTransitionTimeChanged", json);
    }

    @Override
    public void onLightnessRangeChanged(byte srcType, byte[] addr, byte status, short min,
                                        short max) {
      super.onLightnessRangeChanged(srcType, addr, status, min, max);
      Log.e(TAG, "onLightnessRangeChanged srcType:" + srcType
        + " addr:" + Util.byte2HexStr_haspace(addr)
        + " status:" + status
        + " min:" + min
        + " max:" + max);

      if (pl_ble_api == null) {
        return;
      }

      LightnessRangeChanged lightnessRangeChanged = new LightnessRangeChanged(srcType, addr, status, min, max);
      String json = new Gson().toJson(lightnessRangeChanged);
      pl_ble_api.sendEventStr("onLightnessRangeChanged", json);
    }

    @Override
    public void onTemperatureRangeChanged(byte srcType, byte[] addr, byte status, short min,
                                          short max) {
      super.onTemperatureRangeChanged(srcType, addr, status, min, max);
      Log.e(TAG, "onTemperatureRangeChanged srcType:" + srcType
        + " addr:" + Util.byte2HexStr_haspace(addr)
        + " status:" + status
        + " min:" + min
        + " max:" + max);

      if (pl_ble_api == null) {
        return;
      }

      LightnessRangeChanged lightnessRangeChanged = new LightnessRangeChanged(srcType, addr, status, min, max);
      String json = new Gson().toJson(lightnessRangeChanged);
      pl_ble_api.sendEventStr("onTemperatureRangeChanged", json);
    }

    @Override
    public void onBeaconConfig(byte[] addr, int status) {
      super.onBeaconConfig(addr, status);
      Log.e(TAG, "onBeaconConfig addr:" + Util.byte2HexStr_haspace(addr)
        + " status:" + status);

      if (pl_ble_api == null) {
        return;
      }

      BeaconData beaconData = new BeaconData(addr, status);
      String json = new Gson().toJson(beaconData);
      pl_ble_api.sendEventStr("onBeaconConfig", json);
    }

    @Override
    public void onBeaconStart(byte[] addr, int status) {
      super.onBeaconStart(addr, status);
      Log.e(TAG, "onBeaconStart addr:" + Util.byte2HexStr_haspace(addr)
        + " status:" + status);

      if (pl_ble_api == null) {
        return;
      }

      BeaconData beaconData = new BeaconData(addr, status);
      String json = new Gson().toJson(beaconData);
      pl_ble_api.sendEventStr("onBeaconStart", json);
    }

    @Override
    public void onBeaconCheck(byte[] addr, int mode, int interval, int powerLevel, byte[] advdata) {
      super.onBeaconCheck(addr, mode, interval, powerLevel, advdata);
      Log.e(TAG, "onBeaconCheck addr:" + Util.byte2HexStr_haspace(addr)
        + " mode:" + mode
        + " interval:" + interval
        + " powerLevel:" + powerLevel
        + " advData:" + Util.byte2HexStr_haspace(advdata));

      if (pl_ble_api == null) {
        return;
      }

      BeaconData beaconData = new BeaconData(addr, mode, interval, powerLevel, advdata);
      String json = new Gson().toJson(beaconData);
      pl_ble_api.sendEventStr("onBeaconCheck", json);
    }

    @Override
    public void onSceneToggleStatus(byte srcType, byte[] addr, byte unitIndex, byte opcode, int scene_id) {
      super.onSceneToggleStatus(srcType, addr, unitIndex, opcode, scene_id);
      Log.e(TAG, "onSceneToggleStatus addr:" + Util.byte2HexStr_haspace(addr)
        + " unitIndex:" + unitIndex
        + " status:" + opcode
        + " sceneId:" + scene_id);

      if (pl_ble_api == null) {
        return;
      }

      SceneRegStoreStatus sceneRegStoreStatus = new SceneRegStoreStatus(srcType, addr, unitIndex, opcode, scene_id);
      String json = new Gson().toJson(sceneRegStoreStatus);
      pl_ble_api.sendEventStr("onSceneToggleStatus", json);
    }

    @Override
    public void onSceneOff(byte srcType, byte[] addr, byte unitId, int sceneId) {
      Log.w(TAG, "##onSceneOff addr:" + Util.byte2HexStr(addr) + ", sceneId:" + sceneId + ", unitIndex:" + unitId);

      if (pl_ble_api == null) {
        return;
      }

      SceneRegStoreStatus sceneRegStoreStatus = new SceneRegStoreStatus(srcType, addr, unitId, (byte) 0, sceneId);
      String json = new Gson().toJson(sceneRegStoreStatus);
      pl_ble_api.sendEventStr("onSceneOff", json);
    }

    @Override
    public void onScheduleList(byte srcType, byte[] addr, int part, List<MeshFunc.ScheduleParameter> scheduleList) {
      super.onScheduleList(srcType, addr, part, scheduleList);
      Log.e(TAG, "onScheduleList addr:" + Util.byte2HexStr_haspace(addr)
        + " part:" + part
        + " scheduleList:" + scheduleList);

      if (pl_ble_api == null) {
        return;
      }

      ScheduleList list = new ScheduleList(srcType, addr, part, scheduleList);
      String json = new Gson().toJson(list);
      pl_ble_api.sendEventStr("onScheduleList", json);

    }

    @Override
    public void onTimeStatus(byte srcType, byte[] addr, byte status, int year, int month,
                             int day, int hour,
                             int min, int sec, int weekday,
                             int zone, int runningSecond) {
      super.onTimeStatus(srcType, addr, status, year, month, day, hour, min, sec, weekday, zone, runningSecond);
      Log.e(TAG, "onTimeStatus addr:" + Util.byte2HexStr_haspace(addr)
        + " status:" + status
        + " year:" + year
        + " month:" + month
        + " day:" + day
        + " hour:" + hour
        + " minute:" + min
        + " second:" + sec
        + " dayofWeek:" + weekday
        + " zone:" + zone
        + " runningSecond:" + runningSecond);

      if (pl_ble_api == null) {
        return;
      }

      TimeStatus timeStatus = new TimeStatus(srcType, addr, status, year, month, day, hour, min, sec, weekday
        , zone, runningSecond);
      String json = new Gson().toJson(timeStatus);
      pl_ble_api.sendEventStr("onTimeStatus", json);
    }

    @Override
    public void onAutoOn(int countrolType, byte[] macBytes) {
      super.onAutoOn(countrolType, macBytes);
      Log.e(TAG, "onAutoOn type:" + countrolType
        + ", target:" + Util.byte2HexStr_haspace(macBytes));

      if (pl_ble_api == null) {
        return;
      }

      AutoOnCheckDynamic autoOnCheckDynamic = new AutoOnCheckDynamic(countrolType, macBytes);
      String json = new Gson().toJson(autoOnCheckDynamic);
      pl_ble_api.sendEventStr("onAutoOn", json);
    }

    @Override
    public void onDataGenerated(byte[] data) {
      super.onDataGenerated(data);
      Log.e(TAG, "onDataGenerated data:" + Util.byte2HexStr_haspace(data));

      if (pl_ble_api == null) {
        return;
      }

      // BleData gets an empty UUID string because generated data is not tied to a characteristic.
      BleData bleData = new BleData(data, "");
      String json = new Gson().toJson(bleData);
      pl_ble_api.sendEventStr("onDataGenerated", json);
    }

    @Override
    public void onMeshDeviceFound(BluetoothDevice device, int rssi, String hmeid, String centralAddr,
                                  int meshNum, byte[] advData, boolean isDevAdv, boolean isMeshAdv) {
      super.onMeshDeviceFound(device, rssi, hmeid, centralAddr, meshNum, advData, isDevAdv,
        isMeshAdv);

      Log.d(TAG, "onMeshDeviceFound btAddr:" + device.getAddress()
        + ", homeId:" + hmeid
        + ", centralAddr:" + centralAddr
        + ", meshNum:" + meshNum
        + ", rssi:" + rssi);
      if (pl_ble_api == null) {
        return;
      }

      synchronized (this) {
        String meshName = "";

        // A name starting with "m_" gives the mesh name after the prefix; for example "m_Home"
        // gives "Home". Any other name, or a null name, leaves it empty.
        String deviceName = device.getName();
        if (deviceName == null) {
          meshName = "";
        } else if (deviceName.startsWith("m_")) {
          meshName = deviceName.substring(2);
        }
        // An entry with the same Bluetooth address is updated in place: RSSI and mesh count are
        // overwritten, and the name is filled only if it was empty. One event is sent and the
        // method returns, so no duplicate is added.
        for (int i = 0; i < scanHomeList.size(); i++) {
          if (scanHomeList.get(i) != null && scanHomeList.get(i).btAddr.equals(device.getAddress())) {

            scanHomeList.get(i).rssi = rssi;
            scanHomeList.get(i).meshNum = meshNum;
            // Relies on the stored name being non-null, since equals is called on it.
            if (!meshName.equals("") && scanHomeList.get(i).name.equals("")) {
              scanHomeList.get(i).name = meshName;
            }
            List list = new ArrayList();
            list.addAll(scanHomeList);
            String json = new Gson().toJson(list);

            pl_ble_api.sendEventStr("onMeshDeviceFound", json);
            return;
          }
        }
        // A new address adds a full entry with the advertising flags, and the whole list is sent
        // again.
        HomeidFound homeidFound = new HomeidFound(hmeid, meshName, device.getAddress(), centralAddr,
          meshNum, rssi, isDevAdv, isMeshAdv);
        scanHomeList.add(homeidFound);


        List list = new ArrayList();
        list.addAll(scanHomeList);
        String json = new Gson().toJson(list);

        pl_ble_api.sendEventStr("onMeshDeviceFound", json);
      }
    }

    @Override
    public void onPlLogData(String str) {
      super.onPlLogData(str);

      if (pl_ble_api != null) {
        pl_ble_api.sendEventStr("onPlLogData", str);
      }
    }

    @Override
    public void onTagFound(String addr, String name, int rssi) {
      super.onTagFound(addr, name, rssi);

      if (pl_ble_api != null) {
        // Only the tag address is sent, as a plain string.
        pl_ble_api.sendEventStr("onTagFound", addr);
      }
    }

    @Override
    public void onTagReport(String mac, String tagMac, int index, String signature) {
      super.onTagReport(mac, tagMac, index, signature);
      Log.e(TAG, "onTagReport reporterMac:" + mac
        + " tagMac:" + tagMac
        + " index:" + index
        + " signature:" + signature);

      if (pl_ble_api != null) {
        // Only the reporter's MAC address is forwarded; the tag MAC, index and signature reach
        // only the log.
        pl_ble_api.sendEventStr("onTagReport", mac);
      }

    }

    @Override
    public void onSettingRssiGot(String mac, int rssi) {
      super.onSettingRssiGot(mac, rssi);
      Log.w(TAG, "##onSettingRssiGot mac:" + mac + ", rssi:" + rssi);

      if (pl_ble_api == null) {
        return;
      }

      SettingRssi settingsRssi = new SettingRssi(mac, rssi);
      String json = new Gson().toJson(settingsRssi);
      pl_ble_api.sendEventStr("onSettingRssiGot", json);
    }

    @Override
    public void onNearByDeviceFound(BluetoothDevice device, int rssi, int apId, int companyId, int devVersion) {
      super.onNearByDeviceFound(device, rssi, apId, companyId, devVersion);

      Log.w(TAG, "#onNearByDeviceFound btAddr:" + device.getAddress()
        + ", rssi:" + rssi
        + ", type:" + apId);

      if (pl_ble_api == null) {
        return;
      }

      // companyId and devVersion are passed in the slots that onDiscoverableDeviceFound fills with
      // versionCode and verInt. apId is stored separately in type.
      DiscoverableDeviceFound deviceFound = new DiscoverableDeviceFound(device.getAddress(), rssi, companyId, devVersion, 0, 0);
      deviceFound.type = apId;
      String json = new Gson().toJson(deviceFound);
      pl_ble_api.sendEventStr("onNearByDeviceFound", json);
    }

    @Override
    public void onPingStatusVendorHandler(DeviceBean bean, byte packallId, short currentIndex, byte[] packet, int restPacket) {
      super.onPingStatusVendorHandler(bean, packallId, currentIndex, packet, restPacket);

      Log.w(TAG, "#onPingStatusVendorHandler: " + bean
        + ", type:" + packallId
        + ", dataOffset:" + currentIndex
        + ", " + Util.byte2HexStr_haspace(packet));

      if (pl_ble_api == null) {
        return;
      }

      PingStatusVendor pingStatusVendor = new PingStatusVendor(bean, packallId, packet, restPacket);
      // type is set after construction, so the bean carries packallId as its type.
      pingStatusVendor.type = packallId;
      String json = new Gson().toJson(pingStatusVendor);
      pl_ble_api.sendEventStr("onPingStatusVendorHandler", json);
    }

    @Override
    public void onAdvancedSceneStatus(byte srcType, byte[] mac, byte[] data) {
      super.onAdvancedSceneStatus(srcType, mac, data);
      Log.w(TAG, "#onAdvancedSceneStatus srcType:" + srcType + ", addr:" + Util.byte2HexStr_haspace(mac)
        + ", data:" + Util.byte2HexStr_haspace(data));

      if (pl_ble_api == null) {
        return;
      }

      SensorDataReceived sensorDataReceived = new SensorDataReceived(srcType, mac, (byte) 0, data);
      String json = new Gson().toJson(sensorDataReceived);
      pl_ble_api.sendEventStr("onAdvancedSceneStatus", json);
    }

    @Override
    public void onBatteryCacheStatus(byte srcType, byte[] mac, byte[] data) {
      super.onBatteryCacheStatus(srcType, mac, data);

      Log.w(TAG, "#onBatteryCacheStatus srcType:" + srcType + ", addr:" + Util.byte2HexStr_haspace(mac)
        + ", data:" + Util.byte2HexStr_haspace(data));

      // data is read as 11-byte records: a 6-byte address printed in reverse order, one battery
      // byte, and an int timestamp at offset 7. 23 bytes give two records, and the last byte is
      // skipped. This loop only logs; the full array is forwarded.
      for (int i = 0; i < data.length / 11; i++) {
        PlLog.d(TAG, "addr " + Util.byte2HexStrInv(data, i * 11, i * 11 + 6)
          + ", battery" + data[i * 11 + 6]
          + ", time" + MeshFunc.getInstance().timeStamp2Date(Util.byte2int(data, i * 11 + 7)));
      }

      if (pl_ble_api == null) {
        return;
      }

      SensorDataReceived sensorDataReceived = new SensorDataReceived(srcType, mac, (byte) 0, data);
      String json = new Gson().toJson(sensorDataReceived);
      pl_ble_api.sendEventStr("onBatteryCacheStatus", json);

    }

    @Override
    public void onDeviceStorageSetResult(int status, String normalModeAddress, int sid, int uid) {
      Log.w(TAG, "#onDeviceStorageSetResult status:" + status + ", mac:" + normalModeAddress);

      if (pl_ble_api == null) {
        return;
      }

      StorageStatus storageStatus = new StorageStatus(normalModeAddress, status, sid, uid);
      byte[] scene_version = Storage.getInstance().getSceneVersion(normalModeAddress);
      // A device with no stored scene version reports 0.
      storageStatus.sceneVersion = scene_version == null ? 0 : Util.byte2int(scene_version);
      String json = new Gson().toJson(storageStatus);
      pl_ble_api.sendEventStr("onDeviceStorageSetResult", json);
    }

    @Override
    public void onMeshStorageSetResult(int status, int sid, int uid) {
      Log.w(TAG, "onMeshStorageSetResult status:" + status + ", sid:" + sid + ", vid:" + uid);

      if (pl_ble_api == null) {
        return;
      }

      StorageStatus storageStatus = new StorageStatus(status, sid, uid);
      String json = new Gson().toJson(storageStatus);
      pl_ble_api.sendEventStr("onMeshStorageSetResult", json);
    }

    @Override
    public void onStorageUpdate(int status) {
      //推送存储完成
      Log.w(TAG, "#onStorageUpdate status:" + status);
      if (pl_ble_api == null) {
        return;
      }

      pl_ble_api.sendEventStr("onStorageStatus", String.valueOf(status));
    }

    @Override
    public void onAdvancedSceneChanged(byte srcType, byte[] mac) {
      super.onAdvancedSceneChanged(srcType, mac);
      Log.w(TAG, "#onAdvancedSceneChanged srcType:" + srcType + ", addr:" + Util.byte2HexStr_haspace(mac));

      if (pl_ble_api == null) {
        return;
      }

      // The MAC is passed both as the address and as the data field.
      SensorDataReceived sensorDataReceived = new SensorDataReceived(srcType, mac, (byte) 0, mac);
      String json = new Gson().toJson(sensorDataReceived);
      pl_ble_api.sendEventStr("onAdvancedSceneChanged", json);
    }

    @Override
    public void onSceneGetStatus(byte srcType, byte[] addr, byte unitIndex, int count, int sceneid, short funcid, byte[] data) {
      super.onSceneGetStatus(srcType, addr, unitIndex, count, sceneid, funcid, data);
      PlLog.w(TAG, "#onSceneGetStatus " + count + ", " + sceneid);
      // Function details are logged only for a count of 0 with data present; the event is sent in
      // every case.
      if (count == 0 && data != null) {
        PlLog.w(TAG, "func :" + funcid + ", " + Util.byte2HexStr_haspace(data));
      }

      if (pl_ble_api == null) {
        return;
      }

      SceneGetStatus sceneGetStatus = new SceneGetStatus(srcType, addr, unitIndex, count, sceneid, funcid, data);
      String json = new Gson().toJson(sceneGetStatus);
      pl_ble_api.sendEventStr("onSceneGetStatus", json);
    }

    @Override
    public void onSceneGetAll(byte srcType, byte[] addr, byte unitIndex, byte[] data) {
      if (pl_ble_api == null) {
        return;
      }
      SceneGetStatus sceneGetStatus = new SceneGetStatus(srcType, addr, unitIndex, data);

      Gson gson = new Gson();
      // Fewer than 2 bytes cannot hold the header, so the bean is sent with no parsed scenes.
      if (data == null || data.length < 2) {
        PlLog.w(TAG, "onSceneGetAll null");
        String json = gson.toJson(sceneGetStatus);
        pl_ble_api.sendEventStr("onSceneGetAll", json);
        return;
      }

      int index = 0;
      // Byte 0 is the packet number. Packet 0 carries a record-size byte, then a 32-byte bitmap of
      // scene ids 0 to 255, then records; the first record starts at index 34. The 34-byte check
      // makes sure the bitmap is complete.
      if ((data[index++] & 0xff) == 0) {
        int sceneNum = data[index++] & 0xff;
        if (data.length < 1 + 1 + 256 / 8) {
          PlLog.w(TAG, "onSceneGetAll 0 null");
          String json = gson.toJson(sceneGetStatus);
          pl_ble_api.sendEventStr("onSceneGetAll", json);
          return;
        }

        List<Integer> sceneList = new ArrayList();
        for (int j = 0; j < 256; j++) {
          // Bit j%8 of bitmap byte j/8 marks scene id j. For example bit 3 of the second bitmap
          // byte means scene 11. The list is only logged.
          if (Util.isBitSet(data[index + j / 8], j % 8)) {
            sceneList.add(j);
          }
        }
        index += 256 / 8;
        PlLog.d(TAG, "onSceneGetAll sceneList:" + sceneList.toString() + ", srcType:" + srcType + ", addr:"
          + Util.byte2HexStr_haspace(addr));
        // Each record is sceneNum+1 bytes: an id byte, a 2-byte function id, and the rest as hex
        // data. With sceneNum 6, a record at 34 has its id at 34, its function at 35 and 36, and
        // data from 37 up to 41, where the next record starts. Leftover bytes shorter than a
        // record are ignored.
        while (data.length - index >= sceneNum + 1) {
          Map funcData = new HashMap();
          funcData.put("funcId", Util.byte2short(data, index + 1));
          funcData.put("data", Util.byte2HexStr(data, index + 3, index + 1 + sceneNum));

          // Scenes are keyed by the decimal id string, so a repeated id overwrites the earlier
          // entry.
          sceneGetStatus.scenes.put(String.valueOf(data[index] & 0xff), funcData);

          PlLog.d(TAG, "scene:" + (data[index] & 0xff) + ", func:" + Util.byte2short(data, index + 1)
            + ", data:" + Util.byte2HexStr(data, index + 3, index + 1 + sceneNum));

          index += sceneNum + 1;
        }
      } else {
        // Packets after the first have no bitmap: byte 1 is the record size, and records start at
        // index 2.
        int packet = data[0] & 0xff;
        int sceneNum = data[1] & 0xff;
        PlLog.d(TAG, "onSceneGetAll packet :" + packet);
        index++;
        while (data.length - index >= sceneNum + 1) {

          Map funcData = new HashMap();
          funcData.put("funcId", Util.byte2short(data, index + 1));
          funcData.put("data", Util.byte2HexStr(data, index + 3, index + 1 + sceneNum));

          sceneGetStatus.scenes.put(String.valueOf(data[index] & 0xff), funcData);

          PlLog.d(TAG, "scene:" + (data[index] & 0xff) + ", func:" + Util.byte2short(data, index + 1)
            + ", data:" + Util.byte2HexStr(data, index + 3, index + 1 + sceneNum));

          index += sceneNum + 1;
        }
      }

      String json = gson.toJson(sceneGetStatus);
      pl_ble_api.sendEventStr("onSceneGetAll", json);
      Log.w(TAG, "onSceneGetAll: " + json);
    }

    @Override
    public void onSceneGetAllTlv(byte srcType, byte[] addr, byte unitIndex, byte[] data) {
      if (pl_ble_api == null) {
        return;
      }
      SceneGetStatus sceneGetStatus = new SceneGetStatus(srcType, addr, unitIndex, data);

      Gson gson = new Gson();
      if (data == null || data.length < 2) {
        PlLog.w(TAG, "onSceneGetAllTlv null");
        String json = gson.toJson(sceneGetStatus);
        pl_ble_api.sendEventStr("onSceneGetAllTlv", json);
        return;
      }

      int index = 0;
      // In the TLV format, packet 0 has no size byte: the bitmap takes bytes 1 to 32, and records
      // start at 33. The 35-byte minimum leaves room for at least one record header.
      int packet = data[index++] & 0xff;
      if (packet == 0) {
        if (data.length < 35) {
          PlLog.w(TAG, "onSceneGetAllTlv 0 null");
          String json = gson.toJson(sceneGetStatus);
          pl_ble_api.sendEventStr("onSceneGetAllTlv", json);
          return;
        }

        List<Integer> sceneList = new ArrayList();
        for (int j = 0; j < 256; j++) {
          if (Util.isBitSet(data[index + j / 8], j % 8)) {
            sceneList.add(j);
          }
        }
        index += 256 / 8;
        PlLog.d(TAG, "onSceneGetAllTlv sceneList:" + sceneList.toString() + ", srcType:" + srcType + ", addr:"
          + Util.byte2HexStr_haspace(addr));
        // Each record is an id byte, a length byte, then that many bytes made of a 2-byte function
        // id and data. With id 5 and length 4 at index 33, the function is at 35 and 36, the data
        // at 37 and 38, and the next record at 39.
        while (data.length - index > 2) {
          int sceneId = data[index++] & 0x00ff;
          int dataLen = data[index++] & 0x00ff;
          // A length below 2 cannot hold the function id, and one past the end would read out of
          // range. Both stop the parse, and the scenes already collected are still sent.
          if (dataLen < 2 || dataLen > data.length - index) {
            PlLog.w(TAG, "onSceneGetAllTlv bad length " + dataLen + " at " + index);
            break;
          }

          Map funcData = new HashMap();
          funcData.put("funcId", Util.byte2short(data, index));
          funcData.put("data", Util.byte2HexStr(data, index + 2, index + dataLen));

          sceneGetStatus.scenes.put(String.valueOf(sceneId), funcData);
          index += dataLen;

          if (data.length - (index - dataLen) >= dataLen) {
            PlLog.d(TAG, "scene:" + sceneId + ", func:" + Util.byte2short(data, index - dataLen)
              + ", data:" + Util.byte2HexStr(data, index - dataLen + 2, index));
          }

        }
      } else {
        PlLog.d(TAG, "onSceneGetAllTlv packet :" + packet);
        // Later packets start records right after the packet byte.
        while (data.length - index >= 2) {
          int sceneId = data[index++] & 0x00ff;
          int dataLen = data[index++] & 0x00ff;
          if (dataLen < 2 || dataLen > data.length - index) {
            PlLog.w(TAG, "onSceneGetAllTlv bad length " + dataLen + " at " + index);
            break;
          }

          Map funcData = new HashMap();
          funcData.put("funcId", Util.byte2short(data, index));
          funcData.put("data", Util.byte2HexStr(data, index + 2, index + dataLen));

          sceneGetStatus.scenes.put(String.valueOf(sceneId), funcData);
          index += dataLen;

          if (data.length - (index - dataLen) >= dataLen) {
            PlLog.d(TAG, "scene:" + sceneId + ", func:" + Util.byte2short(data, index - dataLen)
              + ", data:" + Util.byte2HexStr(data, index - dataLen + 2, index));
          }

        }
      }

      String json = gson.toJson(sceneGetStatus);
      pl_ble_api.sendEventStr("onSceneGetAllTlv", json);
      Log.w(TAG, "onSceneGetAllTlv: " + json);
    }

    @Override
    public void onPowerupStateChanged(byte src_type, byte[] addr, byte unit, byte powerStateAll,
                                      byte[] data) {
      super.onPowerupStateChanged(src_type, addr, unit, powerStateAll, data);
      Log.w(TAG, "#onPowerupStateChanged srcType:" + src_type + ", addr:" + Util.byte2HexStr_haspace(addr)
        + ", status:" + powerStateAll
        + ", data:" + Util.byte2HexStr_haspace(data));

      if (pl_ble_api == null) {
        return;
      }

      VendorDataReceived vendorDataReceived = new VendorDataReceived(src_type, addr, powerStateAll, data);
      // The unit is set after construction because the constructor used here does not take it.
      vendorDataReceived.unitIndex = unit;
      String json = new Gson().toJson(vendorDataReceived);
      pl_ble_api.sendEventStr("onPowerupStateChanged", json);
    }

    @Override
    public void onLightModeCfgStatus(byte src_type, byte[] addr, byte[] data) {
      super.onLightModeCfgStatus(src_type, addr, data);
      Log.w(TAG, "#onLightModeCfgStatus srcType:" + src_type + ", addr:" + Util.byte2HexStr_haspace(addr)
        + ", " + (data == null ? 0 : (data.length + ", " + Util.byte2HexStr_haspace(data))));

      if (pl_ble_api == null) {
        return;
      }

      VendorDataReceived vendorDataReceived = new VendorDataReceived(src_type, addr, data);
      String json = new Gson().toJson(vendorDataReceived);
      pl_ble_api.sendEventStr("onLightModeCfgStatus", json);
    }

    @Override
    public void onLightModeRunningStatus(byte srcType, byte[] macAddress, byte op, byte running, byte index) {
      super.onLightModeRunningStatus(srcType, macAddress, op, running, index);
      Log.w(TAG, "#onLightModeRunningStatus srcType:" + srcType + ", addr:" + Util.byte2HexStr_haspace(macAddress)
        + ", status:" + op + ", running:" + running + ", index:" + index);

      if (pl_ble_api == null) {
        return;
      }

      VendorDataReceived vendorDataReceived = new VendorDataReceived(srcType, macAddress, op, running, index);
      String json = new Gson().toJson(vendorDataReceived);
      pl_ble_api.sendEventStr("onLightModeRunningStatus", json);
    }

    @Override
    public void on3rdBtAddrStatus(byte src_type, byte[] addr, byte opcode, byte[] data) {
      super.on3rdBtAddrStatus(src_type, addr, opcode, data);
      Log.w(TAG, "#on3rdBtAddrStatus srcType:" + src_type + ", addr:" + Util.byte2HexStr_haspace(addr)
        + ", status:" + opcode + ", newAddr:" + Util.byte2HexStr_haspace(data));

      if (pl_ble_api == null) {
        return;
      }

      DeviceStatus deviceStatus = new DeviceStatus(src_type, addr, opcode, data);
      String json = new Gson().toJson(deviceStatus);
      pl_ble_api.sendEventStr("on3rdBtAddrStatus", json);
    }

    @Override
    public void onReconfigKeepSettingStatus(byte src_type, byte[] addr) {
      super.onReconfigKeepSettingStatus(src_type, addr);
      Log.w(TAG, "#onReconfigKeepSettingStatus srcType:" + src_type + ", addr:" + Util.byte2HexStr_haspace(addr));

      if (pl_ble_api == null) {
        return;
      }

      DeviceStatus deviceStatus = new DeviceStatus(src_type, addr);
      String json = new Gson().toJson(deviceStatus);
      pl_ble_api.sendEventStr("onReconfigKeepSettingStatus", json);
    }

    @Override
    public void onFingerPrintStatus(String str) {
      super.onFingerPrintStatus(str);
      Log.w(TAG, "#onFingerPrintStatus:" + str);

      if (pl_ble_api == null) {
        return;
      }

      pl_ble_api.sendEventStr("onFingerPrintStatus", str);
    }

    @Override
    public void onMeshSwitchResult(String addr, byte para, int status) {
      super.onMeshSwitchResult(addr, para, status);
      Log.d(TAG, "#onMeshSwitchResult addr:" + addr + ", subOp:" + para + ", status:" + status);

      if (pl_ble_api == null) {
        return;
      }

      DeviceAddStatus deviceAddStatus = new DeviceAddStatus(addr, para, status);
      String json = new Gson().toJson(deviceAddStatus);
      pl_ble_api.sendEventStr("onMeshSwitchResult", json);
    }

    @Override
    public void onDeviceConfigChanged(byte[] data) {
      super.onDeviceConfigChanged(data);
      Log.d(TAG, "#onDeviceConfigChanged data:" + Util.byte2HexStr_haspace(data));

      if (pl_ble_api == null) {
        return;
      }

      BleData bleData = new BleData(data);
      String json = new Gson().toJson(bleData);
      pl_ble_api.sendEventStr("onDeviceConfigChanged", json);
    }

    @Override
    public void onStatusChangeHistory(byte src_type, byte[] addr, List<MeshFunc.StatusChangeHistory> list) {
      super.onStatusChangeHistory(src_type, addr, list);

      if (pl_ble_api == null) {
        return;
      }

      StatusChangeHistory history = new StatusChangeHistory(src_type, addr, list);
      String json = new Gson().toJson(history);
      pl_ble_api.sendEventStr("onStatusChangeHistory", json);
    }

    @Override
    public void onBatteryStatus(byte srctype, byte[] macbytes, int batteryStatus) {
      super.onBatteryStatus(srctype, macbytes, batteryStatus);
      if (pl_ble_api == null) {
        return;
      }

      SceneRegStoreStatus sceneRegStoreStatus = new SceneRegStoreStatus(srctype, macbytes, batteryStatus);
      String json = new Gson().toJson(sceneRegStoreStatus);
      pl_ble_api.sendEventStr("onBatteryStatus", json);
    }

    @Override
    public void onKeyAction(byte srcType, byte[] deviceAddr, int id, int action) {
      super.onKeyAction(srcType, deviceAddr, id, action);
      Log.d(TAG, "#onKeyAction srcType:" + srcType + ", " + Util.byte2HexStr_haspace(deviceAddr)
        + ", " + id + ", " + action);

      if (pl_ble_api == null) {
        return;
      }

      KeyAction keyAction = new KeyAction(srcType, deviceAddr, id, action);
      String json = new Gson().toJson(keyAction);
      pl_ble_api.sendEventStr("onKeyAction", json);
    }
  };

  /**
   * In mTag mode, devices not named exactly "mTag" are dropped and the rest go out as onMTagFound.
   * Otherwise every device is sent as onBleDeviceFound with its raw scan record and an empty name
   * when none is given.
   */
  private final PlBleScanCallback mBleScanCallback = new PlBleScanCallback() {
    @Override
    public void onDeviceFound(BluetoothDevice btDev, byte[] scanRecord, int rssi) {
      if (pl_ble_api == null) {
        return;
      }
      if (isMTag) {
        if (btDev.getName() == null || !btDev.getName().equals("mTag")) {
          return;
        }
        Log.d(TAG, "#onMTagFound addr:" + btDev.getAddress()
          + ", rssi:" + rssi + ", isMTag:" + isMTag);
        DiscoverableDeviceFound deviceFound = new DiscoverableDeviceFound(btDev.getAddress(), rssi, btDev.getName());
        String json = new Gson().toJson(deviceFound);
        pl_ble_api.sendEventStr("onMTagFound", json);
      } else {
        Log.d(TAG, "#onBleDeviceFound addr:" + btDev.getAddress()
          + ", rssi:" + rssi + ", " + btDev.getName());
        String bName = btDev.getName() == null ? "" : btDev.getName();
        DiscoverableDeviceFound deviceFound = new DiscoverableDeviceFound(btDev.getAddress(), rssi, bName, scanRecord);
        String json = new Gson().toJson(deviceFound);
        pl_ble_api.sendEventStr("onBleDeviceFound", json);
      }
    }
  };

  /**
   * Besides forwarding connection events, these callbacks run the touch handshake while isTouch is
   * set. On connect a fixed login packet is written. When onDataSent sees that same packet, the
   * pre-start string follows. The device's data reply is answered with an encrypted start packet,
   * and its OK or Fail reply ends the exchange.
   */
  private final PlBleCallback mBleCallback = new PlBleCallback() {
    @Override
    public void onDeviceStatusChanged(String addr, int status) {
      if (pl_ble_api == null) {
        return;
      }
      Log.d(TAG, "#onDeviceStatusChanged addr:" + addr + ", status:" + status);

      // The login packet goes only on the connected state, to the login service and
      // characteristic, and the status event is still forwarded afterwards.
      if (isTouch && (BluetoothProfile.STATE_CONNECTED == status)) {
        PlBleService.getInstance().sendPacket(Util.hexStringToBytes("01160238383838"), 0, true, PlBleApi.CONNECTED_LOGIN_UUID_SERVICE, PlBleApi.CONNECTED_LOGIN_UUID_WRITE);
      }
      BleStatusChanged bleStatusChanged = new BleStatusChanged(addr, status);
      String json = new Gson().toJson(bleStatusChanged);
      pl_ble_api.sendEventStr("onDeviceStatusChanged", json);
    }

    @Override
    public void onMtuChanged(int mtu) {
      Log.d(TAG, "#onMtuChanged:" + mtu);
      if (pl_ble_api == null) {
        return;
      }
      pl_ble_api.sendEventStr("onMtuChanged", String.valueOf(mtu));
    }

    @Override
    public void onCharFound(ArrayList<UUID> writeCharList, ArrayList<UUID> readCharList, ArrayList<UUID> notifyCharList) {
      if (pl_ble_api == null) {
        return;
      }
      Log.d(TAG, "#onCharFound write:" + writeCharList + ", read:" + readCharList + ", notify:"
        + notifyCharList);

      CharFound charFound = new CharFound(writeCharList, readCharList, notifyCharList);
      String json = new Gson().toJson(charFound);
      pl_ble_api.sendEventStr("onCharFound", json);
    }

    @Override
    public void onCharRead(int status, byte[] bytes, UUID uuid) {
      if(pl_ble_api == null){
        return;
      }

    }

    @Override
    public void onDataReceived(byte[] bytes, UUID uuid) {
      Log.d(TAG, "#onDataReceived " + Util.byte2HexStr_haspace(bytes)
        + ", uuid:" + uuid.toString());

      if (pl_ble_api == null) {
        return;
      }

      // In touch mode only packets of up to 33 bytes are read as text; longer packets fall through
      // and are forwarded as usual.
      if (isTouch && bytes.length <= 33) {
        String text = Util.FromUtf8(bytes);
        if ((text.equals("ralrirexTouchOK")) || (text.equals("ralrirexTouchFail"))) {
          Log.w(TAG, "touch Result " + text);
          // On either reply the link is dropped and isTouch cleared before the event, so later
          // data is forwarded normally again.
          PlBleService.getInstance().disconnect();

          isTouch = false;
          TouchStatus touchStatus = new TouchStatus(touchAddr, PL_TOUCH_STATUS_OK);
          if (text.contains("ralrirexTouchFail")) {
            touchStatus.status = PL_TOUCH_STATUS_FAILED;
          }
          String json = new Gson().toJson(touchStatus);
          pl_ble_api.sendEventStr("onTouchStatus", json);
        } else if ((text.startsWith("ralrirexTouchData"))&& (bytes.length >= 33)) {
          // Bytes 17 to 32 become the dynamic key. A fixed 16-byte string is then passed to
          // bafangEncryNoPadding, and bytes 17 to 22 of the same packet give touchAddr.
          NativeHelper.getInstance().setDynamicKey(Arrays.copyOfRange(bytes, 17, 33));
          byte[] deSrc = NativeHelper.getInstance().bafangEncryNoPadding(Util.toUtf8("ralrirexRALRIREX"), 16, 0);

          byte[] preStart = Util.toUtf8("ralrirexTouchStart");
          // The start packet is the 18-byte start prefix followed by the 16 encrypted bytes, 34
          // bytes in total, written to the connected service's write characteristic.
          byte[] result = new byte[preStart.length + 16];
          touchAddr = Util.byte2BtAddr(bytes, 17, 23);
          Log.w(TAG, "touch data: "+touchAddr);
          System.arraycopy(preStart, 0, result, 0, preStart.length);
          System.arraycopy(deSrc, 0, result, preStart.length, 16);

          PlBleService.getInstance().sendPacket(result, 0, true, PlBleApi.CONNECTED_UUID_SERVICE, PlBleApi.CONNECTED_UUID_WRITE);
        }
      } else {
        BleData bleData = new BleData(bytes, uuid.toString());
        String json = new Gson().toJson(bleData);
        pl_ble_api.sendEventStr("onDataReceived", json);
      }
    }

    @Override
    public void onDataSent(byte[] bytes, UUID uuid) {
      Log.d(TAG, "#onDataSent " + Util.byte2HexStr_haspace(bytes) + ", uuid:" + uuid.toString());
      if (pl_ble_api == null) {
        return;
      }
      // In touch mode no onDataSent events are forwarded; the only action is sending the pre-start
      // string once the 7-byte login packet is confirmed sent.
      if (isTouch) {
        if ((bytes.length == 7) && (com.ralrirex.ble.lib.Util.byte_equal(Util.hexStringToBytes("01160238383838"), bytes, 0, bytes.length))) {
          byte[] preStart = Util.toUtf8("ralrirexTouchPreStart");
          PlBleService.getInstance().sendPacket(preStart, 0, true, PlBleApi.CONNECTED_UUID_SERVICE, PlBleApi.CONNECTED_UUID_WRITE);
        }
      } else {
        BleData bleData = new BleData(bytes, uuid.toString());
        String json = new Gson().toJson(bleData);
        pl_ble_api.sendEventStr("onDataSent", json);
      }
    }

    @Override
    public void onDeviceNameChanged(boolean isSuccess) {

    }
  };

  /**
   * Holds the last discovered tag for the worker threads started by the read and write methods.
   */
  private ST25DVPwmTag mST25DVPwmTag;

  /**
   * The result is 2 with the exception text on failure, 1 when no tag came back, and 0 on success.
   * The read and write each run on their own thread, so the discovery event can arrive before
   * their results.
   */
  @Override
  public void onTagDiscoveryCompleted(NFCTag nfcTag, TagHelper.ProductID productID, STException e) {
    int result = 0;
    String error = "";
    if (null != e) {
      result = 2;
      error = e.toString();
    } else if (null != nfcTag) {
      mST25DVPwmTag = (ST25DVPwmTag) nfcTag;
      if (Constant.IS_ST_NFC_READ) {
        readCurrentPwmConfiguration();
      }
      if (Constant.IS_ST_NFC_WRITE) {
        writePwmConfiguration();
      }
    } else {
      result = 1;
    }

    TagDiscoveryBean tagDiscoveryBean = new TagDiscoveryBean(result, error);
    String json = new Gson().toJson(tagDiscoveryBean);
    if (pl_ble_api != null) {
      pl_ble_api.sendEventStr("onTagDiscoveryCompleted", json);
    }
  }

  /**
   * Reads the duty cycle of PWM channel 1 off the UI thread, because tag I/O blocks. The read flag
   * is cleared only on success, so a failed read is tried again at the next discovery. The result
   * is 2 when the tag left the field; other errors still report 0 with a current of 0.
   */
  private void readCurrentPwmConfiguration() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int result = 0;
        int current = 0;
        try {
          current = mST25DVPwmTag.getPwmDutyCycle(1);
          Constant.IS_ST_NFC_READ = false;
        } catch (STException stException) {
          switch (stException.getError()) {
            case TAG_NOT_IN_THE_FIELD:
              Log.e("测试信息:", "readCurrentPwmConfiguration 标签不在场区内");
              result = 2;
              break;
            default:
              Log.e("测试信息:", "readCurrentPwmConfiguration 读标签出错");
              stException.printStackTrace();
              break;
          }
        }
        TagDiscoveryBean tagDiscoveryBean = new TagDiscoveryBean(result, current);
        String json = new Gson().toJson(tagDiscoveryBean);
        if (pl_ble_api != null) {
          pl_ble_api.sendEventStr("onReadCurrentPwmConfiguration", json);
        }
      }
    }).start();
  }

  /**
   * Keeps the channel's current frequency and enable state and replaces only the duty cycle with
   * ST_NFC_WRITE_CURRENT. The result starts at 1, so a password error or any unlisted error
   * reports 1, a tag out of the field reports 2, and success reports 0. The write flag is cleared
   * only on success.
   */
  private void writePwmConfiguration() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        int result = 1;
        try {
          int frequencyHz = mST25DVPwmTag.getPwmFrequency(1);
          boolean pwmState = mST25DVPwmTag.isPwmEnable(1);

          mST25DVPwmTag.setPwmConfiguration(1, frequencyHz, Constant.ST_NFC_WRITE_CURRENT, pwmState);
          result = 0;
          Constant.IS_ST_NFC_WRITE = false;
        } catch (STException stException) {
          switch (stException.getError()) {
            case CONFIG_PASSWORD_NEEDED:
              result = 1;
              break;
            case TAG_NOT_IN_THE_FIELD:
              result = 2;
              break;
            default:
              stException.printStackTrace();
              break;
          }
        }
        TagDiscoveryBean tagDiscoveryBean = new TagDiscoveryBean(result, Constant.ST_NFC_WRITE_CURRENT);
        String json = new Gson().toJson(tagDiscoveryBean);
        if (pl_ble_api != null) {
          pl_ble_api.sendEventStr("onWritePwmConfiguration", json);
        }
      }
    }).start();
  }

  /**
   * Configuration is Parcelable, so it travels in the broadcast, and any receiver registered for
   * this action learns of the change.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  /**
   * On API 31 and above the Bluetooth scan and connect permissions are checked; below that, coarse
   * and fine location. Binding starts when both are granted, and the fallback branch also starts
   * it when just one is. With neither granted nothing is bound here, and no permission request is
   * made.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean isGranted = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      isGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
        && (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);

    } else {
      isGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
    Log.d(TAG, "startMeshLighting isGranted:" + isGranted);
    if (isGranted) {
      startMeshLighting();
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
          || (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
          startMeshLighting();
        }

      } else {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
          || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
          startMeshLighting();
        }

      }
    }

    // The bridge's md5 value is reset on every creation.
    PlBleApi.md5 = "";


    // getDefaultAdapter returns null on devices without NFC, which onResume turns into
    // IS_NFC_PHONE false.
    mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
  }

  /**
   * While this activity is in front, foreground dispatch with null filters routes every tag to it.
   * The tag then arrives through onNewIntent and is picked up by the getIntent check below.
   */
  @Override
  public void onResume() {
    super.onResume();
    /**
     * 检查设备是否支持NFC功能 Null device返回不支持NFC功能
     */
    if (null == mNfcAdapter) {
      Constant.IS_NFC_PHONE = false;
    } else {
      Constant.IS_NFC_PHONE = true;
      int flags = 0;
      /**
       * setup作用于前端调度系统，这里设置到当activity前端运行时处理NFC标签
       * */
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // API 31 requires an explicit mutability flag, and the NFC system fills tag extras into
        // this intent, so it must be mutable.
        flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
      } else {
        flags = PendingIntent.FLAG_UPDATE_CURRENT;
      }
      // SINGLE_TOP makes a tag scan reuse this instance through onNewIntent instead of starting a
      // new activity.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags);
      mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    /**
     * Is activity created by touching the tag ?
     */
    Intent intent = getIntent();
    String action = intent.getAction();
    Log.d("测试信息:", " action:" + action);
    // Any of the three NFC actions counts, so NDEF, tech-matched and plain tags are all read the
    // same way.
    if (action != null && (action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
      || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED)
      || action.equals(NfcAdapter.ACTION_TAG_DISCOVERED))) {

      Tag androidTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

      // An NFC intent without a tag extra is ignored.
      if (null != androidTag) {
        /**
         * 读标签信息
         * */
        new TagDiscovery(this).execute(androidTag);
      }
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    /**
     * pause方法中停止前台调度
     */
    if (null != mNfcAdapter) {
      // Dispatch must stop while paused, because the platform allows it only for the resumed
      // activity.
      mNfcAdapter.disableForegroundDispatch(this);
    }

  }

  /**
   * Static flags are reset first so that a later instance does not see the old session's state.
   * The mesh is exited before its service is unbound, and the BLE link is dropped before that
   * service is unbound.
   */
  @Override
  protected void onDestroy() {
    isBindingSevice = false;
    isJoin = false;
    isScan = false;
    needReJoin = false;
    MeshService.getInstance().API_exit_mesh();
    if (mMeshServiceBound) {
      unbindService(mMeshConnection);
      mMeshServiceBound = false;
    }
    PlBleService.getInstance().disconnect();
    if (mBleServiceBound) {
      unbindService(mBleConnection);
      mBleServiceBound = false;
    }
    Log.w(TAG, "onDestroy");
    super.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Replacing the stored intent lets onResume, which runs after this, see the new tag intent
    // through getIntent.
    setIntent(intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode + " pre_need_reconnect:" + pre_need_reconnect);

    // After Bluetooth is enabled, binding restarts only if both location permissions are granted,
    // even on API 31 and above.
    if (requestCode == BT_ENABLE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
          && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
          startMeshLighting();
        }
      }
    } else if (ENABLE_BT == requestCode) {

    } else if (requestCode == LOCATION_ENABLE_REQUEST_CODE) {
      if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
        startMeshLighting();
      }

    }

    // No returned intent is reported as "stopScan", an intent without a scan result as "error",
    // and otherwise the raw scanned text is sent.
    if (requestCode == REQUEST_CODE_SCAN_ONE) {
      if (null != data) {
        HmsScan qrResult = data.getParcelableExtra(DefinedActivity.SCAN_RESULT);
        if (pl_ble_api != null) {
          if (qrResult != null) {
            pl_ble_api.sendEventStr("onScanDataQR", qrResult.getOriginalValue());
          } else {
            pl_ble_api.sendEventStr("onScanDataQR", "error");
          }
        }
      } else {
        if (pl_ble_api != null) {
          pl_ble_api.sendEventStr("onScanDataQR", "stopScan");
        }
      }
    }
  }

  /**
   * The grant is checked again with the same version rule as onCreate, whatever the request code.
   * When every returned result is denied, "permissions" "1" is sent. For example, 2 of 2 denied
   * sends it and 1 of 2 does not; an empty result array sends nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    Log.d(TAG, "onRequestPermissionsResult: requestCode = " + requestCode + ", permissions.length = " + permissions.length + ", grantResults.length = " + grantResults.length);
    boolean isGranted = false;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      isGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
        && (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED);

    } else {
      isGranted = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }
    Log.d(TAG, "startMeshLighting isGranted:" + isGranted);
    if (isGranted) {
      startMeshLighting();
    }
    int denied = 0;
    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        denied++;
      }
      Log.d(TAG, "startMeshLighting isGranted:" + "grantResults:" + grantResults[i]);
    }
    if (denied > 0 && grantResults.length == denied) {
      if (pl_ble_api != null) {
        pl_ble_api.sendEventStr("permissions", "1");
      }
    }
  }

  /**
   * On API 23 and above it collects the missing storage and camera permissions. The first time
   * something is missing it asks and returns false; after that it shows the settings dialog
   * instead. It returns true only when nothing is missing.
   */
  private boolean requestPermissions() {
    List<String> permissionList = new ArrayList<String>();
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
      }
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        permissionList.add(Manifest.permission.CAMERA);
      }
    }

    if (permissionList.size() > 0) {
      Log.d(TAG, "requestPermissions: permissionList size = " + permissionList.size());
      if (permissionFailCounter >= 1) {
        permissionFail();
        return false;
      }

      String[] permissions = new String[permissionList.size()];
      permissions = permissionList.toArray(permissions);
      Log.d(TAG, "requestPermissions: permissions length = " + permissions.length);
      for (int i = 0; i < permissions.length; i++) {
        Log.d(TAG, "requestPermissions: permissions[" + i + "] = " + permissions[i]);
      }
      ActivityCompat.requestPermissions(this, permissions, PERM_REQUEST_CODE);
      permissionFailCounter++;
      return false;
    }
    return true;
  }

  /**
   * A LOCATION_MODE of 0 means location is off. If the setting cannot be read, it falls back to
   * whether the GPS or network provider is enabled.
   */
  private boolean isGPSOpen() {
    boolean ret = false;
    LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

    int onOff = 0;
    try {
      onOff = Settings.Secure.getInt(
        getContentResolver(), Settings.Secure.LOCATION_MODE);
      Log.w(TAG, "isGPSOpen mode " + onOff);
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
      Log.w(TAG, "isGPSOpen PROVIDER " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) + ", " + locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));

      ret = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
      return ret;
    }
    if (onOff == 0) {
      ret = false;
    } else {
      ret = true;
    }
    return ret;
  }

  /**
   * The settings screen is opened for a result, so returning from it goes through onActivityResult
   * with LOCATION_ENABLE_REQUEST_CODE.
   */
  private void openGPS() {
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle("Notice");
    dialog.setMessage("Please enable location!");

    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, LOCATION_ENABLE_REQUEST_CODE);
      }
    });
    dialog.show();
  }

  /**
   * OK sends the user to this app's settings page; Cancel only closes the dialog.
   */
  private void permissionFail() {
    Log.w(TAG, "permissionFail");
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle("Notice");
    dialog.setMessage("Please allow permissions in settings!");

    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Log.w(TAG, "ok");
        toSelfSetting(MainApplication.getContext());
      }
    });
    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {

      }
    });
    dialog.show();

  }

  /**
   * 跳转到权限设置界面
   */
  public static void toSelfSetting(Context context) {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", context.getPackageName(), null));

    context.startActivity(intent);
  }


  /**
   * Both services are bound here, and their connections register the callbacks. Crash handling is
   * set up with the application context at the same time.
   */
  private void startMeshLighting() {
    Log.d(TAG, "startMeshLighting");
    Intent intent = new Intent(this, MeshService.class);
    bindService(intent, mMeshConnection, Context.BIND_AUTO_CREATE);
    MeshService.getInstance().set_filelog_level(1);
    Intent bleIntent = new Intent(this, PlBleService.class);
    bindService(bleIntent, mBleConnection, Context.BIND_AUTO_CREATE);
    Log.d(TAG, " API_register_mesh_callback(mcallback)");
    CrashHandler.getInstance().init(MainApplication.getContext());
  }

  /**
   * Both BLE callbacks are registered on every connect, including a bind after a reconnect.
   */
  private final ServiceConnection mBleConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
      Log.w(TAG, " !!!!! ble onServiceConnected");
      mBleServiceBound = true;
      PlBleService.getInstance().registerBleCallback(mBleCallback);
      PlBleService.getInstance().registerBleScanCallback(mBleScanCallback);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      Log.d(TAG, " !!!!! ble onServiceDisconnected");
      mBleServiceBound = false;
    }
  };

  /**
   * Until this is called every forwarding path drops its event; the bridge stays set for all
   * instances because the field is static.
   */
  public static void init(PlBleApi api) {
    pl_ble_api = api;
  }



  /**
   * Clearing the list first means every home found by the new scan is reported again, since
   * duplicates are judged only against this list.
   */
  public static void scanLeDevice(final boolean enable) {
    Log.d(TAG, "scanHomeList.size:" + scanHomeList.size() + "enable:" + enable);
    scanHomeList.clear();
    if (MeshService.getInstance() != null) {
      MeshService.getInstance().API_scan_homeid(enable);
    }
  }

  /**
   * dismiss is posted to the UI thread so the method can be called from any thread.
   */
  private void hideProgressDialog() {
    if (mProgressDialog != null) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mProgressDialog.dismiss();
        }
      });
    }
  }

  /**
   * Sends "load" "-1" before showing the dialog. The dialog cannot be cancelled, and the OK button
   * only logs. The ticker starts 100 ms after the dialog is shown.
   */
  private void showProgressDialog() {
    mProgressDialog = new ProgressDialog(this);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Log.w(TAG, "progressChanged setProgress(0)");
        if (pl_ble_api != null) {
          pl_ble_api.sendEventStr("load", "-1");
        }
        mProgressDialog.setProgress(0);
        mProgressDialog.setTitle("蓝牙配置优化更新中");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);

        mProgressDialog.setCancelable(false);
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            Log.d(TAG, "click cancel");
          }
        });
        mProgressDialog.show();
        mHandler.postDelayed(runable_progress_increase, 100);
      }
    });
  }

  /**
   * Adds 1 per tick and schedules itself 400 ms later while progress is below 95. Starting from 0,
   * it reaches 95 after about 100 + 94×400 = 37,700 ms and then stops, leaving the dialog for
   * hideProgressDialog to close.
   */
  Runnable runable_progress_increase = new Runnable() {
    @Override
    public void run() {
      if (mProgressDialog != null) {
        mProgressDialog.incrementProgressBy(1);
        if (mProgressDialog.getProgress() < 95) {
          mHandler.postDelayed(runable_progress_increase, 200 * 2);
        }
      }
    }
  };

  public interface CallBack
  {
    void onOff(String json);
  };
}
