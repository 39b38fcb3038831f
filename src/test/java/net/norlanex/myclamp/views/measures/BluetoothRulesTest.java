/*
 * Unit-level Robolectric checks, under an en-US configuration, of how BluetoothUtils decodes and
 * formats characteristic bytes and of how BluetoothPresenterImpl finds characteristics in the
 * discovered GATT services. A recording subclass of BluetoothLeService captures each notification
 * and read request as a string, so the tests can compare exactly which characteristic UUIDs the
 * presenter addresses and in what order. Services are built by hand as primary services holding
 * one characteristic each.
 */
package net.norlanex.myclamp.views.measures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.norlanex.myclamp.service.BluetoothLeService;
import net.norlanex.myclamp.utils.BluetoothUtils;
import net.norlanex.myclamp.utils.Constants;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class BluetoothRulesTest {

    @Test
    public void bytesAreLittleEndianAndUnsigned() {
        // Bytes combine least significant first: {0x01, 0x02} is 0x0201 = 513, and the zero
        // tolerance makes each comparison exact.
        assertEquals(0x0201, BluetoothUtils.byteArrayToInt(new byte[]{0x01, 0x02}), 0);
        // A lone 0x80 must come out as 128 rather than the signed -128, and {0x80, 0xFF} as 0xFF80
        // = 65408.
        assertEquals(128, BluetoothUtils.byteArrayToInt(new byte[]{(byte) 0x80}), 0);
        assertEquals(0xFF80, BluetoothUtils.byteArrayToInt(new byte[]{(byte) 0x80, (byte) 0xFF}), 0);
    }

    @Test
    public void characteristicsAreFormattedByUuid() {
        // The RMS UUID scales its raw value: bytes 7B 00 give 123, which is formatted as 12.30.
        // The battery UUID does not: 0x0A gives 10.00.
        assertEquals("12.30", BluetoothUtils.formatCharacteristic(Constants.UUID_RMS_CURRENT, new byte[]{0x7B, 0x00}));
        assertEquals("10.00", BluetoothUtils.formatCharacteristic(Constants.UUID_BATTERY_LEVEL, new byte[]{0x0A}));
        // A UUID with no special rule falls back to reading the bytes as text.
        assertEquals("ok", BluetoothUtils.formatCharacteristic("00002a00-0000-1000-8000-00805f9b34fb", "ok".getBytes()));
    }

    /** Records what the presenter asks of the service. */
    static class RecordingService extends BluetoothLeService {
        /**
         * One entry per call, in call order, as "<uuid> <enabled> <descriptor>" for notifications
         * and "read <uuid>" for reads.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, UUID descriptor) {
            calls.add(characteristic.getUuid() + " " + enabled + " " + descriptor);
        }

        @Override
        public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
            calls.add("read " + characteristic.getUuid());
        }
    }

    /**
     * Builds one primary GATT service with a single characteristic; properties and permissions are
     * zero because the presenter only looks them up by UUID.
     */
    private static BluetoothGattService service(String uuid, String characteristic) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(characteristic), 0, 0));
        return service;
    }

    @Test
    public void presenterFindsCharacteristicsByServiceAndUuid() {
        RecordingService service = new RecordingService();
        BluetoothPresenterImpl presenter = new BluetoothPresenterImpl(null, null);
        presenter.setBluetoothService(service);
        // Before any services are known the presenter has nothing to look up, so asking for RMS
        // notifications must not reach the service.
        presenter.enableRMSNotifications();
        assertTrue(service.calls.isEmpty());

        presenter.setBluetoothGattServices(Arrays.asList(
                service(Constants.UUID_SERVICE_USER_DEFINED, Constants.UUID_RMS_CURRENT),
                service(Constants.UUID_BATTERY_SERVICE, Constants.UUID_BATTERY_LEVEL)));
        // A null list after a real one must not wipe the services already known, since the calls
        // that follow still find both characteristics.
        presenter.setBluetoothGattServices(null);
        presenter.enableRMSNotifications();
        presenter.disableBatteryNotifications();
        presenter.readBatteryLevel();
        // RMS notifications are enabled through the client characteristic config descriptor,
        // battery notifications are disabled through the same descriptor, and the battery read
        // targets the battery level UUID, in that order.
        assertEquals(Arrays.asList(
                Constants.UUID_RMS_CURRENT + " true " + Constants.UUID_CLIENT_CHARACTERISTIC_CONFIG,
                Constants.UUID_BATTERY_LEVEL + " false " + Constants.UUID_CLIENT_CHARACTERISTIC_CONFIG,
                "read " + Constants.UUID_BATTERY_LEVEL), service.calls);

        service.calls.clear();
        // A list holding only the battery service replaces the previous one, so every RMS request
        // then finds no characteristic and records nothing.
        presenter.setBluetoothGattServices(Collections.singletonList(
                service(Constants.UUID_BATTERY_SERVICE, Constants.UUID_BATTERY_LEVEL)));
        presenter.enableRMSNotifications();
        presenter.disableRMSNotifications();
        presenter.readRMSValue();
        assertTrue(service.calls.isEmpty());
    }
}
