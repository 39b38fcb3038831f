/*
 * Receives Bluetooth devices found while scanning, then the scan's end and whether it timed out.
 */
package net.norlanex.myclamp.views.interfaces;

import android.bluetooth.BluetoothDevice;

public interface DeviceScannerCallback {
    void onDeviceDiscovered(BluetoothDevice device);

    void onStopScanning(boolean isTimedOut);
}
