/*
 * Bound service holding a single BluetoothGatt. A client binds, gets the instance through
 * LocalBinder, calls initialize and then connect with a device address. The GATT callback turns
 * connection changes, service discovery, and characteristic reads or notifications into broadcasts
 * limited to this package, with readings formatted by BluetoothUtils.formatCharacteristic.
 * disconnect drops the link but keeps the object. close, which also runs when the last client
 * unbinds, releases the object and turns the other calls into no-ops.
 */
package net.norlanex.myclamp.service;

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
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

import net.norlanex.myclamp.utils.BluetoothUtils;
import net.norlanex.myclamp.utils.Constants;

/**
 * Holds the GATT connection to the clamp and broadcasts its events to the app.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";
    /**
     * These action and extra strings are only names; senders and receivers must use the exact same
     * values to match.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public static final String EXTRA_CHARACTERISTIC = "com.example.bluetooth.le.EXTRA_CHARACTERISTIC";

    /**
     * onBind returns this binder, so clients in the same process can call the service's methods
     * directly.
     */
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(new Intent(ACTION_GATT_CONNECTED));
                // Discovery starts as soon as the link is up. Its result arrives in
                // onServicesDiscovered, and only after that can getSupportedGattServices and
                // stopRealTime find the services.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnection only broadcasts. bluetoothGatt is kept until close runs.
                broadcastUpdate(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
            } else {
                // A failed discovery is only logged, so no receiver gets
                // ACTION_GATT_SERVICES_DISCOVERED for it.
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A read that fails is dropped without any broadcast.
                broadcastData(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications arrive here after setCharacteristicNotification has enabled them, and
            // each one is broadcast the same way as a read.
            broadcastData(characteristic);
        }
    };

    private void broadcastData(BluetoothGattCharacteristic characteristic) {
        // The UUID string chooses how the value is formatted and is also sent as
        // EXTRA_CHARACTERISTIC, so receivers can tell which characteristic the data came from.
        String uuid = characteristic.getUuid().toString();
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_DATA, BluetoothUtils.formatCharacteristic(uuid, characteristic.getValue()));
        intent.putExtra(EXTRA_CHARACTERISTIC, uuid);
        broadcastUpdate(intent);
    }

    private void broadcastUpdate(Intent intent) {
        // The receiver is not exported: only broadcasts addressed to this app reach it.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the connection, so a client that binds again must call connect again.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Returns false when the device has no Bluetooth adapter.
     */
    public boolean initialize() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        // If no BluetoothManager is available, bluetoothAdapter stays null, and connect then
        // refuses every address.
        return bluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // With autoConnect false this is a direct attempt. The outcome arrives later through
        // onConnectionStateChange, so true here only means the attempt was started.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        return true;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Only requests the disconnection. Completion arrives as ACTION_GATT_DISCONNECTED, and
            // the BluetoothGatt object is not released.
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Setting the field to null makes the later read, notify and stop calls do nothing
            // until connect creates a new object.
            bluetoothGatt = null;
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null) {
            // The value comes back asynchronously through onCharacteristicRead and is then
            // broadcast.
            bluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Turns the characteristic's notifications on or off and writes the matching value to the
     * given descriptor, so the clamp starts or stops sending.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, UUID descriptorUuid) {
        if (bluetoothGatt == null) {
            return;
        }
        // Enabling notifications locally only routes them to onCharacteristicChanged. The remote
        // device starts sending only after the descriptor write below, so both steps are needed.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid);
        // When the characteristic lacks that descriptor, only the local setting changes.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (bluetoothGatt == null) {
            // Returns null when no connection exists, which differs from the empty list a
            // connection gives before discovery.
            return null;
        }
        return bluetoothGatt.getServices();
    }

    /**
     * Stops the live RMS notifications of the clamp.
     */
    public void stopRealTime() {
        if (bluetoothGatt == null) {
            return;
        }
        // Does nothing while the user-defined service has not been discovered.
        BluetoothGattService service = bluetoothGatt.getService(UUID.fromString(Constants.UUID_SERVICE_USER_DEFINED));
        if (service != null) {
            setCharacteristicNotification(service.getCharacteristic(UUID.fromString(Constants.UUID_RMS_CURRENT)),
                    false, UUID.fromString(Constants.UUID_CLIENT_CHARACTERISTIC_CONFIG));
        }
    }
}
