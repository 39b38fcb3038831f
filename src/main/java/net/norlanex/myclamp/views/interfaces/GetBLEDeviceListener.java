package net.norlanex.myclamp.views.interfaces;

import android.bluetooth.BluetoothDevice;

/**
 * Interface to communicate the BTScannerDialogFragment with the MeasureViewFragment
 */
public interface GetBLEDeviceListener {
    /**
     * Delivers the Bluetooth device the user picked in the scanner dialog.
     */
    void getBLEDevice(BluetoothDevice device);
}
