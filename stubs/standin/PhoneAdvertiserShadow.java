/*
 * Stand-in for the phone's Bluetooth LE advertiser as the devices around see it (part of the device
 * stand-ins, see BleDevices): Robolectric's BluetoothLeAdvertiser shadow, extended so that starting
 * reports success to the app, as the phone does, and the devices know the phone is advertising
 * (they then connect to its GATT server); stopping ends it.
 */
package standin;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.AdvertisingSetCallback;
import android.bluetooth.le.AdvertisingSetParameters;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.PeriodicAdvertisingParameters;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

@Implements(value = BluetoothLeAdvertiser.class, minSdk = 26)
public class PhoneAdvertiserShadow extends ShadowBluetoothLeAdvertiser {

    @Implementation
    @Override
    protected void startAdvertising(final AdvertiseSettings settings, AdvertiseData advertiseData, final AdvertiseCallback callback) {
        super.startAdvertising(settings, advertiseData, callback);
        BleDevices.advertising(true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStartSuccess(settings);
            }
        });
    }

    @Implementation
    @Override
    protected void startAdvertisingSet(AdvertisingSetParameters parameters, AdvertiseData advertiseData, AdvertiseData scanResponse,
                                       PeriodicAdvertisingParameters periodicParameters, AdvertiseData periodicData,
                                       final AdvertisingSetCallback callback) {
        super.startAdvertisingSet(parameters, advertiseData, scanResponse, periodicParameters, periodicData, callback);
        BleDevices.advertising(true);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdvertisingSetStarted(null, 0, AdvertisingSetCallback.ADVERTISE_SUCCESS);
            }
        });
    }

    @Implementation
    protected void stopAdvertising(AdvertiseCallback callback) {
        BleDevices.advertising(false);
    }

    @Implementation
    protected void stopAdvertisingSet(AdvertisingSetCallback callback) {
        BleDevices.advertising(false);
    }
}
