/*
 * Stand-in for the device side of a GATT connection the app makes as central (part of the device
 * stand-ins, see BleDevices): Robolectric's BluetoothGatt shadow, extended so the device sees every
 * packet the app writes (the shadow keeps only the latest) and answers each write after the call
 * returns, as a device does, and so it knows which characteristics the app subscribed to.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;

@Implements(BluetoothGatt.class)
public class DeviceGattShadow extends ShadowBluetoothGatt {
    @RealObject
    private BluetoothGatt gatt;

    @Override
    public boolean writeIncomingCharacteristic(final BluetoothGattCharacteristic characteristic) {
        final BluetoothGattCallback callback = getGattCallback();
        if (callback == null) {
            throw new IllegalStateException("BluetoothGattCallback can not be null.");
        }
        int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (!isConnected() || characteristic.getService() == null || (characteristic.getProperties() & writable) == 0) {
            return false;
        }
        BleDevices.gotFromCentral(gatt, characteristic, characteristic.getValue());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        boolean allowed = super.setCharacteristicNotification(characteristic, enable);
        if (allowed) {
            BleDevices.subscribed(gatt, characteristic, enable);
        }
        return allowed;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        byte[] value = descriptor.getValue();
        if (descriptor.getCharacteristic() != null && value != null) {
            BleDevices.subscribed(gatt, descriptor.getCharacteristic(),
                !Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
        }
        return super.writeDescriptor(descriptor);
    }

    @Implementation
    @Override
    protected void disconnect() {
        boolean wasConnected = isConnected();
        super.disconnect();
        if (wasConnected) {
            BleDevices.droppedByCentral(gatt);
        }
    }
}
