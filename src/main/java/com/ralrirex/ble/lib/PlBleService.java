/*
 * Holds one BluetoothGatt in mGatt, which connect creates and which is closed when the link
 * reports disconnection, in onDestroy, or by the next connect; every GATT callback first checks
 * that its gatt is still mGatt, so late events of a replaced link are ignored. Work enters
 * mCommands through addCommand or onServicesDiscovered. runNext then moves the head into
 * mCurCommand, and execute issues it, either directly or on the main looper after its delay. The
 * answering callback clears mCurCommand through takeCurCommand and calls runNext, and a command
 * the platform refuses takes the same path at once. mCommands and mCurCommand are read and changed
 * only under the mCommands lock.
 */
package com.ralrirex.ble.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

/**
 * A direct GATT link to one device. connect() opens it, asks for the MTU, discovers the services,
 * enables notify on the notify list and reads the read list. Every GATT operation (those and the
 * packets of sendPacket/readChar) goes through one command queue, one at a time: the next starts
 * when the GATT callback of the previous one comes.
 */
public class PlBleService extends Service {
    private static final String TAG = "PlBleService";

    /**
     * The descriptor execute writes to switch on notifications or indications for a CMD_NOTIFY
     * command; a characteristic without it gets only the local setCharacteristicNotification, and
     * the command counts as failed.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * takeCurCommand matches a GATT callback to the command in progress by this type together with
     * the characteristic UUID.
     */
    private static final int CMD_WRITE = 0;
    private static final int CMD_READ = 1;
    private static final int CMD_NOTIFY = 2;

    private static PlBleService mInstance = null;

    /**
     * A plain Binder, so a bound client gets no handle to this object and has to use getInstance
     * to reach its methods.
     */
    private final IBinder mBinder = new Binder();
    /**
     * reset_command_queue removes every pending post of this handler, so a delayed command queued
     * before a reset is never issued.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BluetoothAdapter mBTAdapter;
    private BluetoothGatt mGatt;
    private PlBleCallback mBleCallback;
    private PlBleScanCallback mBleScanCallback;

    private int mMtu;
    /**
     * True only between connect's requestMtu and its onMtuChanged, so that only this answer starts
     * service discovery.
     */
    private boolean mMtuRequested = false;
    /**
     * connect replaces these with the caller's lists (the same objects, not copies), and
     * onServicesDiscovered walks them on each discovery.
     */
    private ArrayList<UUID> mWriteUuids = new ArrayList<>();
    private ArrayList<UUID> mNotifyUuids = new ArrayList<>();
    private ArrayList<UUID> mReadUuids = new ArrayList<>();

    /**
     * At most one command is in progress: runNext issues nothing while mCurCommand is set, and the
     * GATT callback that answers it clears it.
     */
    private final LinkedList<Command> mCommands = new LinkedList<>();
    private Command mCurCommand = null;

    /**
     * One queued GATT operation: chara is resolved when the command is queued, data is set only
     * for writes, delay is the ms runNext waits before issuing it, and noResponse picks the write
     * type.
     */
    private static class Command {
        final int type;
        final BluetoothGattCharacteristic chara;
        final byte[] data;
        final int delay;
        final boolean noResponse;

        Command(int type, BluetoothGattCharacteristic chara, byte[] data, int delay, boolean noResponse) {
            this.type = type;
            this.chara = chara;
            this.data = data;
            this.delay = delay;
            this.noResponse = noResponse;
        }
    }

    /**
     * The running service, null before onCreate and after onDestroy.
     */
    public static PlBleService getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter stays null without a Bluetooth manager; scanDevices and getDevice check for
        // that before using it.
        mBTAdapter = manager == null ? null : manager.getAdapter();
        mInstance = this;
        Log.d(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Clearing the queue and the handler's posts before closing means no delayed command is
        // issued after the link is gone.
        reset_command_queue();
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mInstance = null;
        super.onDestroy();
    }

    /**
     * Only one callback is held, and a new call replaces the previous one; with null, every event
     * is dropped, because each call site checks for it.
     */
    public void registerBleCallback(PlBleCallback callback) {
        mBleCallback = callback;
    }

    public void registerBleScanCallback(PlBleScanCallback callback) {
        mBleScanCallback = callback;
    }

    /**
     * Starts (true) or stops (false) an LE scan; every result goes to PlBleScanCallback.onDeviceFound.
     */
    public void scanDevices(boolean start) {
        // getBluetoothLeScanner gives null while Bluetooth is off, so both starting and stopping
        // are skipped then.
        BluetoothLeScanner scanner = mBTAdapter == null ? null : mBTAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            Log.e(TAG, "scanDevices: no LE scanner (Bluetooth off?)");
            return;
        }
        Log.d(TAG, "scanDevices: " + start);
        if (start) {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // No filters and low latency: every advertiser seen is reported, repeats of the same
            // device included; stopScan needs this same mScanCallback object.
            scanner.startScan(null, settings, mScanCallback);
        } else {
            scanner.stopScan(mScanCallback);
        }
    }

    /**
     * The device with this address ("XX:XX:XX:XX:XX:XX"), null when the address is not one.
     */
    public BluetoothDevice getDevice(String mac) {
        // checkBluetoothAddress accepts only upper-case hex, so a lower-case address also returns
        // null here.
        if (mBTAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            Log.e(TAG, "getDevice: bad address " + mac);
            return null;
        }
        return mBTAdapter.getRemoteDevice(mac);
    }

    /**
     * Opens the link to device (closing any previous one). Once connected it asks for mtu, discovers
     * the services, then queues the notify enables of notifyUuids and the reads of readUuids, and
     * reports STATE_CONNECTED and the characteristics found.
     */
    public void connect(BluetoothDevice device, int mtu, ArrayList<UUID> writeUuids, ArrayList<UUID> notifyUuids, ArrayList<UUID> readUuids) {
        if (device == null) {
            Log.e(TAG, "connect: no device");
            return;
        }
        Log.d(TAG, "connect " + device.getAddress() + ", mtu:" + mtu);
        // The old gatt is closed and replaced first, so its remaining callbacks fail the gatt !=
        // mGatt check and its queued commands are never issued on the new link.
        reset_command_queue();
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mMtu = mtu;
        mMtuRequested = false;
        mWriteUuids = writeUuids;
        mNotifyUuids = notifyUuids;
        mReadUuids = readUuids;
        // autoConnect is false, so this is a direct attempt; success or failure arrives in
        // onConnectionStateChange.
        mGatt = device.connectGatt(this, false, mGattCallback);
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
        if (mGatt != null) {
            // Only asks the link to drop: the gatt is closed, the queue cleared and the app told
            // when STATE_DISCONNECTED arrives.
            mGatt.disconnect();
        }
    }

    /**
     * Queues a write of data to the characteristic; it is written delay ms after the commands before
     * it are done, without response when noResponse. Returns 0 when queued, Util.PL_BT_ERR when there
     * is no link or the device has no such characteristic.
     */
    public int sendPacket(byte[] data, int delay, boolean noResponse, UUID service, UUID characteristic) {
        // findChar searches only the given service of the current link, so before discovery or
        // after a disconnect nothing is queued. Example: two packets queued with delay 20 are
        // written one after the other, the second 20 ms after the first one's
        // onCharacteristicWrite.
        BluetoothGattCharacteristic chara = findChar(service, characteristic);
        if (chara == null) {
            Log.e(TAG, "sendPacket: no characteristic " + characteristic);
            return Util.PL_BT_ERR;
        }
        addCommand(new Command(CMD_WRITE, chara, data, delay, noResponse));
        return 0;
    }

    /**
     * Queues a read of the characteristic; the value comes to onCharRead.
     */
    public void readChar(UUID service, UUID characteristic) {
        // Nothing is returned, so a missing characteristic shows only in the log and no onCharRead
        // follows.
        BluetoothGattCharacteristic chara = findChar(service, characteristic);
        if (chara == null) {
            Log.e(TAG, "readChar: no characteristic " + characteristic);
            return;
        }
        addCommand(new Command(CMD_READ, chara, null, 0, false));
    }

    public void requestConnectionPriority(int priority) {
        // This bypasses the command queue and is dropped when there is no link.
        if (mGatt != null) {
            mGatt.requestConnectionPriority(priority);
        }
    }

    /**
     * Drops every queued command, the one in progress included.
     */
    public void reset_command_queue() {
        synchronized (mCommands) {
            mCommands.clear();
            // The forgotten in-progress command's late callback then matches nothing in
            // takeCurCommand, and the runNext that callback makes starts whatever was queued
            // since.
            mCurCommand = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The commands not yet done, the one in progress included.
     */
    public int curCommandSize() {
        synchronized (mCommands) {
            // Example: two queued commands and one awaiting its callback give 3.
            return mCommands.size() + (mCurCommand == null ? 0 : 1);
        }
    }

    private BluetoothGattCharacteristic findChar(UUID service, UUID characteristic) {
        // mGatt is read once, so the null check and the lookup use the same link.
        BluetoothGatt gatt = mGatt;
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * Walks the discovered services in order and takes the first characteristic with the UUID;
     * discovery uses it because connect's lists name characteristics without their service.
     */
    private static BluetoothGattCharacteristic findChar(BluetoothGatt gatt, UUID characteristic) {
        for (BluetoothGattService gattService : gatt.getServices()) {
            BluetoothGattCharacteristic chara = gattService.getCharacteristic(characteristic);
            if (chara != null) {
                return chara;
            }
        }
        return null;
    }

    private void addCommand(Command cmd) {
        synchronized (mCommands) {
            mCommands.add(cmd);
        }
        // runNext is called outside the lock and takes it itself; it does nothing while a command
        // is in progress.
        runNext();
    }

    /**
     * The check and the claim of the head happen in one locked step, so two callers can't both
     * issue a command; execute itself runs outside the lock.
     */
    private void runNext() {
        final Command cmd;
        synchronized (mCommands) {
            if (mCurCommand != null || mCommands.isEmpty()) {
                return;
            }
            cmd = mCommands.poll();
            mCurCommand = cmd;
        }
        if (cmd.delay > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    execute(cmd);
                }
            }, cmd.delay);
        } else {
            execute(cmd);
        }
    }

    private void execute(Command cmd) {
        BluetoothGatt gatt = mGatt;
        boolean ok = false;
        if (gatt != null) {
            if (cmd.type == CMD_WRITE) {
                // Write type and value are set on the characteristic object just before writing,
                // since the same characteristic may sit in the queue several times with different
                // data.
                cmd.chara.setWriteType(cmd.noResponse ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                cmd.chara.setValue(cmd.data);
                ok = gatt.writeCharacteristic(cmd.chara);
            } else if (cmd.type == CMD_READ) {
                ok = gatt.readCharacteristic(cmd.chara);
            } else {
                gatt.setCharacteristicNotification(cmd.chara, true);
                BluetoothGattDescriptor descriptor = cmd.chara.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor != null) {
                    // Notification is chosen when PROPERTY_NOTIFY is set, otherwise indication; a
                    // characteristic with both bits gets notifications.
                    descriptor.setValue((cmd.chara.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    ok = gatt.writeDescriptor(descriptor);
                }
            }
        }
        if (!ok) {
            // No GATT callback will come for it: go on with the next command.
            Log.e(TAG, "command " + cmd.type + " failed on " + cmd.chara.getUuid());
            // The command's own type and UUID always match mCurCommand here, so this clears it and
            // lets runNext go on.
            takeCurCommand(cmd.type, cmd.chara.getUuid());
            runNext();
        }
    }

    /**
     * The command in progress, when it is the one this GATT callback answers; it is then done.
     */
    private Command takeCurCommand(int type, UUID uuid) {
        // Example: while a write to characteristic A is in progress, a read callback for A or a
        // write callback for B returns null and leaves the write in progress.
        synchronized (mCommands) {
            Command cmd = mCurCommand;
            if (cmd == null || cmd.type != type || !cmd.chara.getUuid().equals(uuid)) {
                return null;
            }
            mCurCommand = null;
            return cmd;
        }
    }

    private void charRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        if (gatt != mGatt) {
            return;
        }
        // The value is passed on whether or not it answers a queued read, and runNext is called
        // either way.
        takeCurCommand(CMD_READ, characteristic.getUuid());
        if (mBleCallback != null) {
            mBleCallback.onCharRead(status, value, characteristic.getUuid());
        }
        runNext();
    }

    private void charChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt != mGatt) {
            return;
        }
        // Outside the command queue: notifications can arrive at any time and never advance it.
        if (mBleCallback != null) {
            mBleCallback.onDataReceived(value, characteristic.getUuid());
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (gatt != mGatt) {
                return;
            }
            String addr = gatt.getDevice().getAddress();
            Log.d(TAG, "onConnectionStateChange " + addr + ", status:" + status + ", newState:" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mMtuRequested = true;
                // When requestMtu is refused, no onMtuChanged will come, so discovery starts here
                // instead, at the default MTU.
                if (!gatt.requestMtu(mMtu)) {
                    mMtuRequested = false;
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // This also runs when a connection attempt fails, so the app hears
                // STATE_DISCONNECTED for both; other states are ignored.
                reset_command_queue();
                gatt.close();
                mGatt = null;
                if (mBleCallback != null) {
                    mBleCallback.onDeviceStatusChanged(addr, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (gatt != mGatt) {
                return;
            }
            Log.d(TAG, "onMtuChanged " + mtu + ", status:" + status);
            // The app hears only a successful MTU change, but discovery goes on after a failed
            // exchange too.
            if (status == BluetoothGatt.GATT_SUCCESS && mBleCallback != null) {
                mBleCallback.onMtuChanged(mtu);
            }
            if (mMtuRequested) {
                mMtuRequested = false;
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mGatt) {
                return;
            }
            Log.d(TAG, "onServicesDiscovered status:" + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed discovery drops the link, and the app learns of it through the
                // STATE_DISCONNECTED that follows.
                gatt.disconnect();
                return;
            }
            ArrayList<UUID> writeFound = new ArrayList<>();
            ArrayList<UUID> readFound = new ArrayList<>();
            ArrayList<UUID> notifyFound = new ArrayList<>();
            // Write characteristics are only checked for presence; they get no command.
            for (UUID uuid : mWriteUuids) {
                if (findChar(gatt, uuid) != null) {
                    writeFound.add(uuid);
                }
            }
            // Commands are added to mCommands without runNext, so nothing is issued while the
            // lists are built. Example: notify list [A, B] and read list [C], all found, queue
            // notify A, notify B, read C.
            synchronized (mCommands) {
                for (UUID uuid : mNotifyUuids) {
                    BluetoothGattCharacteristic chara = findChar(gatt, uuid);
                    if (chara != null) {
                        notifyFound.add(uuid);
                        mCommands.add(new Command(CMD_NOTIFY, chara, null, 0, false));
                    }
                }
                for (UUID uuid : mReadUuids) {
                    BluetoothGattCharacteristic chara = findChar(gatt, uuid);
                    if (chara != null) {
                        readFound.add(uuid);
                        mCommands.add(new Command(CMD_READ, chara, null, 0, false));
                    }
                }
            }
            // Packets sent from these callbacks queue up behind the notify enables and reads.
            if (mBleCallback != null) {
                mBleCallback.onDeviceStatusChanged(gatt.getDevice().getAddress(), BluetoothProfile.STATE_CONNECTED);
                mBleCallback.onCharFound(writeFound, readFound, notifyFound);
            }
            // This starts the first command, unless an app call made from the callbacks above
            // already did.
            runNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != mGatt) {
                return;
            }
            // cmd is null when the write doesn't match the command in progress, for example after
            // a reset, so onDataSent fires only for a queued write that succeeded; the queue moves
            // on after a failed write as well.
            Command cmd = takeCurCommand(CMD_WRITE, characteristic.getUuid());
            if (cmd != null && status == BluetoothGatt.GATT_SUCCESS && mBleCallback != null) {
                mBleCallback.onDataSent(cmd.data, characteristic.getUuid());
            }
            runNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt != mGatt) {
                return;
            }
            Log.d(TAG, "onDescriptorWrite " + descriptor.getCharacteristic().getUuid() + ", status:" + status);
            // The descriptor status is only logged: a failed enable still counts as done.
            takeCurCommand(CMD_NOTIFY, descriptor.getCharacteristic().getUuid());
            runNext();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            charRead(gatt, characteristic, value, status);
        }

        // Before Android 13 only this form is called.
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            charRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            charChanged(gatt, characteristic, value);
        }

        // Before Android 13 only this form is called.
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            charChanged(gatt, characteristic, characteristic.getValue());
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (mBleScanCallback == null) {
                return;
            }
            ScanRecord record = result.getScanRecord();
            // The raw advertisement bytes are null when the result has no scan record.
            mBleScanCallback.onDeviceFound(result.getDevice(), record == null ? null : record.getBytes(), result.getRssi());
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is only logged; PlBleScanCallback hears nothing.
            Log.e(TAG, "onScanFailed " + errorCode);
        }
    };
}
