/*
 * Keeps one app-wide binding to BluetoothLeService for the device chosen at bind time.
 * bindBluetoothService records the device and requests the bind. When the system later calls
 * onServiceConnected, the service is handed to the registered PresenterCreated listener,
 * initialized and told to connect to that device's address. unbindBluetoothService tears the
 * connection down and clears the flags so a later bind can run again.
 */
package net.norlanex.myclamp;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import net.norlanex.myclamp.domain.model.MyClampDevice;
import net.norlanex.myclamp.service.BluetoothLeService;

public class MyClampApplication extends Application {

    private static final String TAG = "MyClampApplication";

    public boolean isServiceBounded() {
        return this.serviceBounded;
    }

    public void setBluetoothPresenterListener(PresenterCreated presenterListener) {
        this.presenterListener = presenterListener;
    }

    public interface PresenterCreated {
        public void onBluetoothServiceConnected(BluetoothLeService mBluetoothLeService);
    }

    /**
     * True from the bind request until unbind, so it is already set before the service has
     * actually connected.
     */
    private boolean serviceBounded = false;

    private BluetoothLeService mBluetoothLeService;

    private PresenterCreated presenterListener;

    private MyClampDevice myClampDevice;

    private BluetoothDevice lastDevice = null;

    /**
     * Set together with serviceBounded, but setServiceConnected can change it on its own, so the
     * two flags can differ.
     */
    private boolean serviceConnected = false;

    /**
     * Synchronized with unbind so the check and the flag changes happen as one step; a second call
     * while bound is ignored and keeps the first device.
     */
    public synchronized void bindBluetoothService(MyClampDevice myClampDevice) {
        if (!this.serviceBounded) {
            this.myClampDevice = myClampDevice;
            Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
            // The service reference arrives only later in onServiceConnected, so
            // getBluetoothService returns null until then.
            bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
            this.serviceBounded = true;
            this.serviceConnected = true;
        }
    }

    public BluetoothLeService getBluetoothService() {
        return mBluetoothLeService;
    }

    public synchronized void unbindBluetoothService() {
        if (serviceBounded) {
            // Disconnect and close run before unbinding, while the binding is still held. The
            // service is null before onServiceConnected and after onServiceDisconnected.
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
                mBluetoothLeService.close();
            }
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
            serviceBounded = false;
            serviceConnected = false;
        }
    }

    public void setLastDeviceConnected(BluetoothDevice bluetoothDevice) {
        lastDevice = bluetoothDevice;
    }

    public BluetoothDevice getLastDevice() {
        return lastDevice;
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // The listener receives the service before initialize and connect run, so
            // presenterListener must be set before binding.
            presenterListener.onBluetoothServiceConnected(mBluetoothLeService);
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");

            }
            mBluetoothLeService.connect(myClampDevice.getDeviceAddress());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is cleared; the bound flags stay set, so unbindBluetoothService
            // still calls unbindService later.
            mBluetoothLeService = null;
        }
    };

    public boolean isServiceConnected() {
        return serviceConnected;
    }

    public void setServiceConnected(boolean state) {
        serviceConnected = state;
    }
}
