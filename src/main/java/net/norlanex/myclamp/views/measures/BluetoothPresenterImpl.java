/*
 * Indexes the GATT services found on a connected device by UUID string and uses that index to
 * switch notifications on or off and to request one-off reads of the RMS current and battery level
 * characteristics through the Bluetooth service. setBluetoothService and setBluetoothGattServices
 * must both be called first. Until then, or when the device lacks the service or characteristic,
 * every enable, disable and read call does nothing. Each call looks up the service by its UUID
 * constant, then the characteristic by its own constant, and passes that characteristic object to
 * the service.
 */
package net.norlanex.myclamp.views.measures;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.norlanex.myclamp.service.BluetoothLeService;

import static net.norlanex.myclamp.utils.Constants.UUID_BATTERY_LEVEL;
import static net.norlanex.myclamp.utils.Constants.UUID_BATTERY_SERVICE;
import static net.norlanex.myclamp.utils.Constants.UUID_CLIENT_CHARACTERISTIC_CONFIG;
import static net.norlanex.myclamp.utils.Constants.UUID_RMS_CURRENT;
import static net.norlanex.myclamp.utils.Constants.UUID_SERVICE_USER_DEFINED;

public class BluetoothPresenterImpl implements BluetoothContract.Presenter {

    private BluetoothLeService mBluetoothLeService;
    /**
     * Maps each service UUID string to a map of characteristic UUID string to characteristic, and
     * stays null until services are set. Keys come from UUID.toString, which is lowercase with
     * hyphens, so the lookup constants must use that form to match.
     */
    HashMap<String,HashMap<String,BluetoothGattCharacteristic>> gatServices;

    public BluetoothPresenterImpl(String deviceAdress, Context context) {

    }

    @Override
    public void attach(Context context, BluetoothContract.View view) {

    }

    @Override
    public void setBluetoothGattServices(List<BluetoothGattService> gattServices) {
        // A null list keeps the previous index instead of clearing it.
        if (gattServices == null) {
            return;
        }
        // Each call rebuilds the index from scratch, so services from an earlier discovery are
        // dropped; if two services share a UUID, the later one replaces the earlier.
        gatServices = new HashMap <> ();
        for (final BluetoothGattService gattService : gattServices) {
            final String uuid = gattService.getUuid().toString();

            gatServices.put(uuid, getCharacteristics(gattService));
        }
    }

    private HashMap<String, BluetoothGattCharacteristic> getCharacteristics(BluetoothGattService gattService) {
        HashMap<String, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();
        List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
        for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
            final String uuid = gattCharacteristic.getUuid().toString();

            // Characteristics with the same UUID in one service collapse to the last one listed.
            mCharacteristics.put(uuid, gattCharacteristic);

        }

        return mCharacteristics;
    }

    @Override
    public void setBluetoothService(BluetoothLeService bluetoothLeService) {
        mBluetoothLeService = bluetoothLeService;
    }

    @Override
    public void enableRMSNotifications() {
        if (mBluetoothLeService != null && gatServices != null) {
            HashMap<String, BluetoothGattCharacteristic> characteristics =
                    gatServices.get(UUID_SERVICE_USER_DEFINED);
            if (characteristics != null) {
                BluetoothGattCharacteristic gatChar = characteristics.get(UUID_RMS_CURRENT);
                if (gatChar != null) {
                    // true turns notifications on, and the descriptor UUID tells the service which
                    // descriptor to use. UUID.fromString throws IllegalArgumentException if the
                    // constant is not a valid UUID string.
                    mBluetoothLeService.setCharacteristicNotification(gatChar, true, UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG));
                }
            }
        }
    }

    @Override
    public void disableRMSNotifications() {
        if (mBluetoothLeService != null && gatServices != null) {
            HashMap<String, BluetoothGattCharacteristic> characteristics =
                    gatServices.get(UUID_SERVICE_USER_DEFINED);
            if (characteristics != null && characteristics.get(UUID_RMS_CURRENT) != null) {
                // Same lookup as enabling, with false to turn RMS notifications off.
                mBluetoothLeService.setCharacteristicNotification(
                        characteristics.get(UUID_RMS_CURRENT), false, UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG)
                );
            }
        }
    }

    @Override
    public void enableBatteryNotifications() {
        if (mBluetoothLeService != null && gatServices != null) {
            HashMap<String, BluetoothGattCharacteristic> characteristics =
                    gatServices.get(UUID_BATTERY_SERVICE);
            if (characteristics != null && characteristics.get(UUID_BATTERY_LEVEL) != null) {
                // Battery level is looked up under the battery service, not under the user-defined
                // service used for RMS current.
                mBluetoothLeService.setCharacteristicNotification(
                        characteristics.get(UUID_BATTERY_LEVEL), true, UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG)
                );
            }
        }
    }

    @Override
    public void disableBatteryNotifications() {
        if (mBluetoothLeService != null && gatServices != null) {
            HashMap<String, BluetoothGattCharacteristic> characteristics =
                    gatServices.get(UUID_BATTERY_SERVICE);
            if (characteristics != null && characteristics.get(UUID_BATTERY_LEVEL) != null) {
                mBluetoothLeService.setCharacteristicNotification(
                        characteristics.get(UUID_BATTERY_LEVEL), false, UUID.fromString(UUID_CLIENT_CHARACTERISTIC_CONFIG)
                );
            }
        }
    }

    @Override
    public void readBatteryLevel() {
        if (mBluetoothLeService != null && gatServices != null) {
            HashMap<String, BluetoothGattCharacteristic> characteristics = gatServices.get(UUID_BATTERY_SERVICE);
            if (characteristics != null && characteristics.get(UUID_BATTERY_LEVEL) != null) {
                // Requests a single read of the battery level rather than a subscription to
                // changes.
                mBluetoothLeService.readCharacteristic(characteristics.get(UUID_BATTERY_LEVEL));
            }
        }
    }

    @Override
    public void readRMSValue() {
        if (mBluetoothLeService != null && gatServices != null) {
            HashMap<String, BluetoothGattCharacteristic> characteristics = gatServices.get(UUID_SERVICE_USER_DEFINED);
            if (characteristics != null && characteristics.get(UUID_RMS_CURRENT) != null) {
                // Requests a single RMS current read, with the same guards as the notification
                // toggles.
                mBluetoothLeService.readCharacteristic(characteristics.get(UUID_RMS_CURRENT));
            }
        }
    }
}
