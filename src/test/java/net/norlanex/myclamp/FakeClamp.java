/*
 * Plays the clamp through Robolectric's Bluetooth shadows and prepares the phone around it. The
 * constructor grants permissions, turns on Bluetooth and GPS, and registers a real
 * BluetoothLeService's binder for bindService. It also installs an interceptor that gives every
 * GATT connection the clamp's services. Tests then drive the clamp in order: advertise answers the
 * app's scan, acceptConnection completes the connection the app opened, and sendRms or
 * sendBatteryLevel push notifications through that connection's callback. connect chains these
 * steps with the taps a user makes.
 */
package net.norlanex.myclamp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.UUID;

import net.norlanex.myclamp.service.BluetoothLeService;
import net.norlanex.myclamp.utils.Constants;

/**
 * Test stand-in for the clamp, a Bluetooth LE device: it plays it through Robolectric's Bluetooth
 * shadows. It also sets up the phone as a user's would be (permissions, Bluetooth and location
 * on) and hands the app the BluetoothLeService binder, as Android would on bindService.
 */
public class FakeClamp {

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "MyClamp 01";

    private final BluetoothDevice device;
    private final BluetoothDevice otherDevice;
    private final BluetoothGattCharacteristic rms;
    private final BluetoothGattCharacteristic battery;
    /**
     * Null until acceptConnection runs; dropConnection, sendRms and sendBatteryLevel use it
     * without a check, so they must come after a connection is accepted.
     */
    public BluetoothGatt gatt;
    /** Whether the clamp offers the standard battery service. */
    public boolean batteryService = true;
    /**
     * The GATT the app opened most recently that acceptConnection has not taken yet; a newer
     * connection attempt replaces it.
     */
    private BluetoothGatt pendingGatt;

    public FakeClamp(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);

        // The service is created directly rather than started, so the app reaches this same
        // instance through the binder registered below.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(null));

        rms = characteristic(Constants.UUID_RMS_CURRENT);
        battery = characteristic(Constants.UUID_BATTERY_LEVEL);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        // Runs on each connectGatt call. The battery service is added only if batteryService is
        // true at that moment, so a test must set the field before the app connects.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            pendingGatt = newGatt;
            shadowOf(newGatt).addDiscoverableService(service(Constants.UUID_SERVICE_USER_DEFINED, rms));
            if (batteryService) {
                shadowOf(newGatt).addDiscoverableService(service(Constants.UUID_BATTERY_SERVICE, battery));
            }
        });
        otherDevice = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(otherDevice).setName("Headphones");
    }

    private static BluetoothGattCharacteristic characteristic(String uuid) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(Constants.UUID_CLIENT_CHARACTERISTIC_CONFIG),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        // Every characteristic starts with the same one-byte value until a send method replaces
        // it.
        characteristic.setValue(new byte[]{0x50});
        return characteristic;
    }

    private static BluetoothGattService service(String uuid, BluetoothGattCharacteristic characteristic) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        return service;
    }

    /** Answers every running scan with this clamp and a device of another name. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The callbacks are copied first, because a callback that stops the scan removes itself
        // from the shadow's list while the loop is still running.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            // Reported before the clamp. connect expects a single row afterwards, so the app's
            // list must leave this device out.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(otherDevice, null, -70, 0));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
    }

    /** Accepts the GATT connection that the app opened since the last one; fails without one. */
    public void acceptConnection() {
        if (pendingGatt == null) {
            throw new AssertionError("the app opened no GATT connection to the clamp");
        }
        gatt = pendingGatt;
        // Cleared so that a second call fails until the app opens another connection.
        pendingGatt = null;
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** Notifies an RMS reading in little-endian tenths of an ampere. */
    public void sendRms(byte... value) {
        notifyValue(rms, value);
    }

    public void sendBatteryLevel(int level) {
        // The cast keeps only the low eight bits: 85 gives 0x55, while 200 becomes the signed byte
        // -56, which has the same bits, 0xC8.
        notifyValue(battery, new byte[]{(byte) level});
    }

    private void notifyValue(BluetoothGattCharacteristic characteristic, byte[] value) {
        // The value is stored on the characteristic and also passed to the callback, so a read of
        // the characteristic and the callback's value argument agree.
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
    }


    /** What a user does to connect: the connect button, then this clamp in the scanner dialog. */
    public void connect(FragmentActivity activity) {
        Ui.tap(activity.findViewById(R.id.my_clamp_connection_button));
        // The dialog is looked up after the tap's looper run. advertise comes next, so it answers
        // the scan that the dialog started.
        DialogFragment scanner = Ui.dialog(activity, "DeviceScannerDialogFragment");
        advertise();
        RecyclerView list = scanner.getDialog().findViewById(R.id.my_clamp_list);
        // Both devices were advertised, yet exactly one row is expected, and it must name the
        // clamp.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = Ui.row(list, 0).findViewById(R.id.device_name);
        assertEquals(NAME, name.getText().toString());
        Ui.tap(Ui.row(list, 0));
        acceptConnection();
        // idle runs the main-thread work the connection posted. wait then moves the clock three
        // seconds ahead, so work delayed up to that point also runs.
        Ui.idle();
        Ui.wait(3);
    }
}
