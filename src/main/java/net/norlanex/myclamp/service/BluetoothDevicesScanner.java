/*
 * Wraps the system LE scanner with a timeout run on the main thread. scanLeDevice(true) starts
 * scanning and posts stopOnTimeout, and every scan result goes straight to onDeviceDiscovered. The
 * scan ends either when the posted runnable fires or when scanLeDevice(false) cancels it first.
 * Both routes go through stopScanning, which clears the flag, stops the system scan and reports
 * whether the timeout ended it.
 */
package net.norlanex.myclamp.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import net.norlanex.myclamp.views.interfaces.DeviceScannerCallback;

/**
 * Scans for Bluetooth LE devices for a scan period, handing each one found to the callback.
 */
public class BluetoothDevicesScanner {

    /**
     * Scan window in milliseconds: 10000 ms is ten seconds.
     */
    private static final long SCAN_PERIOD = 10000L;

    private final DeviceScannerCallback deviceScannerCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so that removeCallbacks removes exactly the runnable that postDelayed
     * queued.
     */
    private final Runnable stopOnTimeout = () -> stopScanning(true);
    private boolean scanning = false;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Called for every advertisement received, so the same device can arrive many times.
            // No deduplication happens here.
            deviceScannerCallback.onDeviceDiscovered(result.getDevice());
        }
    };

    public BluetoothDevicesScanner(DeviceScannerCallback deviceScannerCallback) {
        this.deviceScannerCallback = deviceScannerCallback;
    }

    /**
     * true starts a scan that stops by itself after the scan period (onStopScanning(true));
     * false stops it at once (onStopScanning(false)).
     */
    public void scanLeDevice(boolean enable) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (enable) {
            // A repeated start stops the running scan and drops the old timeout first. The
            // ten-second window then counts from the latest call, and only one timeout is ever
            // pending.
            if (scanning) {
                scanner.stopScan(scanCallback);
                handler.removeCallbacks(stopOnTimeout);
            }
            scanning = true;
            handler.postDelayed(stopOnTimeout, SCAN_PERIOD);
            scanner.startScan(scanCallback);
        } else {
            // Cancelling the timeout first keeps it from calling onStopScanning a second time
            // after this manual stop.
            handler.removeCallbacks(stopOnTimeout);
            stopScanning(false);
        }
    }

    private void stopScanning(boolean isTimedOut) {
        scanning = false;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        // The scanner is null while Bluetooth is off. The callback is still told that the scan
        // stopped.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        deviceScannerCallback.onStopScanning(isTimedOut);
    }
}
