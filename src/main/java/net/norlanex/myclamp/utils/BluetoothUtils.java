/*
 * Turns raw BLE characteristic bytes into display strings and builds the intent filter for
 * BluetoothLeService broadcasts. formatCharacteristic picks the conversion by characteristic UUID.
 * RMS current and battery level are read as little-endian unsigned bytes via byteArrayToInt and
 * printed with two decimals. Any other characteristic is decoded as text.
 */
package net.norlanex.myclamp.utils;

import android.content.IntentFilter;
import android.util.Log;

import java.util.Locale;

import net.norlanex.myclamp.service.BluetoothLeService;

import static net.norlanex.myclamp.utils.Constants.STRING_FORMAT_2F;
import static net.norlanex.myclamp.utils.Constants.UUID_BATTERY_LEVEL;
import static net.norlanex.myclamp.utils.Constants.UUID_RMS_CURRENT;

public class BluetoothUtils {

    private static final String TAG = "BluetoothUtils";

    /**
     * A receiver registered with this filter hears connection, disconnection, service discovery
     * and data broadcasts, and no other action.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * Example: bytes {0x2C, 0x01} give 300, which is divided by 10 and formatted in the default
     * locale as 30.00 or 30,00.
     */
    public static String convertHexaToNumericRMSString(byte[] hexa) {
        double d = getDoubleFromHexadecimal(hexa);
        Log.d(TAG, "d: " + d);
        Log.d(TAG, String.format(Locale.getDefault(), STRING_FORMAT_2F, d/10));
        return String.format(Locale.getDefault(), STRING_FORMAT_2F, d/10);
    }

    public static String convertHexaToNumericString(byte[] hexa) {
        double d = getDoubleFromHexadecimal(hexa);
        Log.d(TAG, "d: " + d);
        Log.d(TAG, String.format(Locale.getDefault(), STRING_FORMAT_2F, d));
        return String.format(Locale.getDefault(), STRING_FORMAT_2F, d);
    }

    private static double getDoubleFromHexadecimal(byte[] hexa) {
        return byteArrayToInt(hexa);
    }

    // Little-endian: the first byte is the least significant one
    public static double byteArrayToInt(byte[] b) {
        int value = 0;
        int i = 0;
        int shift = 0;
        for (byte aB : b) {
            i = aB;
            // Masking with 0xFF stops sign extension, so byte -1 adds 255, not -1; an empty array
            // returns 0.
            i = (i & 0xFF) << shift;
            value = value | i;
            shift += 8;
        }
        return value;
    }

    public static String convertHexaToString(byte[] hexa) {
        return new String(hexa);
    }

    /**
     * uuid must be non-null, and the match is exact, case included.
     */
    public static String formatCharacteristic(String uuid, byte[] value) {
        if (uuid.equals(UUID_RMS_CURRENT)) {
            return convertHexaToNumericRMSString(value);
        } else if (uuid.equals(UUID_BATTERY_LEVEL)) {
            return convertHexaToNumericString(value);
        } else {
            return convertHexaToString(value);
        }
    }
}
