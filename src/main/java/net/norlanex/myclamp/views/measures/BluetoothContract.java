/*
 * Declares the view and presenter pair for the Bluetooth measure screen. The presenter is attached
 * with a Context and a view, and it exposes calls to store the service and the discovered GATT
 * services, switch RMS and battery notifications on and off, and request single reads of both
 * values.
 */
package net.norlanex.myclamp.views.measures;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.List;

import net.norlanex.myclamp.service.BluetoothLeService;
import net.norlanex.myclamp.views.BasePresenter;
import net.norlanex.myclamp.views.BaseView;

public interface BluetoothContract extends BaseView {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter<Context, View> {

        void setBluetoothService(BluetoothLeService bluetoothService);

        void enableRMSNotifications();

        void disableRMSNotifications();

        void enableBatteryNotifications();

        void disableBatteryNotifications();

        void setBluetoothGattServices(List<BluetoothGattService> gattServices);

        void readBatteryLevel();

        void readRMSValue();

    }

}
