/*
 * Stand-in for the phone's GATT server as the devices connected to it see it (part of the device
 * stand-ins, see BleDevices): Robolectric's BluetoothGattServer shadow, extended with the
 * notifications the app sends to a connected device, which the shadow lacks: each reaches the
 * device (printed) and is confirmed to the app after the call returns.
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGattServer;

@Implements(value = BluetoothGattServer.class, minSdk = 26)
public class PhoneGattServerShadow extends ShadowBluetoothGattServer {
    @RealObject
    private BluetoothGattServer server;

    @Override
    public void setGattServerCallback(BluetoothGattServerCallback callback) {
        super.setGattServerCallback(callback);
        BleDevices.serverOpened(server);
    }

    @Implementation
    protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
        return notifyCharacteristicChanged(device, characteristic, confirm, characteristic.getValue()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation
    protected int notifyCharacteristicChanged(final BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm, byte[] value) {
        if (!isConnectedToDevice(device) || isClosed()) {
            return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        }
        BleDevices.gotFromServer(device, value);
        final BluetoothGattServerCallback callback = getGattServerCallback();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onNotificationSent(device, BluetoothGatt.GATT_SUCCESS);
                }
            });
        }
        return BluetoothStatusCodes.SUCCESS;
    }
}
