/*
 * Holds the shared string keys, formats, patterns, request codes and BLE UUIDs used across the
 * app, so the sender and receiver of a bundle, preference, intent or characteristic use the same
 * literal.
 */
package net.norlanex.myclamp.utils;

public class Constants {

    public static final String NET_NORLANEX_MY_CLAMP = "net.norlanex.myclamp.";
    public static final String ARGUMENT_TITLE = "argumentTitle";
    public static final String ARGUMENT_MESSAGE = "message";
    public static final String CONFIRMATION_TAG = "CONFIRMATION";
    /**
     * Accepts one to three digits, optionally followed by a comma and one or two digits: 12,5 and
     * 230 match, while 1234 and 12.5 do not.
     */
    public static final String PICTURE_MEASURE_PATTERN = "[0-9]{1,3}(,[0-9]{1,2})?";
    public static final String DMY_HMS_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public static final String YMD_HMS_PATTERN = "yyyyMMdd_HHmmss";
    public static final String STRING_FORMAT_SS = "%s%s";
    public static final String MESSAGE_TYPE = "message/rfc822";
    public static final String STRING_FORMAT_A = "%s A";
    /**
     * Includes the leading space, matching the output of STRING_FORMAT_A, so
     * FormatNumberUtils.measureStringToDouble can strip it from a string like 12,50 A.
     */
    public static final String AMPERE = " A";
    public static final String STRING_FORMAT_2F = "%.2f";
    /**
     * The doubled percent sign prints a literal %, so 12.345 becomes 12.35 % in a dot-decimal
     * locale.
     */
    public static final String STRING_FORMAT_2FPERC = "%.2f %%";
    public static final String APPLICATION_PDF = "application/pdf";
    /**
     * This is a system property name, not the separator itself, so its value must be looked up.
     */
    public static final String LINE_SEPARATOR = "line.separator";
    public static final String COMMA_SPACE = ", ";
    public static final String RESULT_ADDRESESS_KEY = "resultAddresessKey";
    public static final String RESULT_LOCATION_KEY = "resultLocationKey";
    public static final String ARG_LIST_ADDRESSES = "listAddresses";

    public static final String IMG = "IMG_";
    public static final String JPG = ".jpg";
    public static final String PICTURES = "Pictures";
    public static final String MY_CLAMP = "MyClamp";

    /**
     * The request codes are distinct, so a permission result can be matched to the request that
     * asked for it.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 97;
    public static final int PERMISSION_REQUEST_LOCATION_DEVICES = 98;
    public static final int PERMISSION_REQUEST_REQUEST_CAMERA = 99;
    public static final int PERMISSION_REQUEST_REQUEST_BLUETOOTH = 100;

    public static final String PREF_SAVE_SETTINGS = "saveSettingsSharedPref";
    public static final String PREF_NEVER_SHOW_AGAIN = "prefNeverShowAgain";
    public static final String BUNDLE_SAVE_SETTINGS = "SaveSettingsBundle";
    public static final String DRAFT_NAME_TAG = "DRAFT_NAME";

    /**
     * The result codes are distinct, so whoever receives a result can tell the three outcomes
     * apart.
     */
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;
    public static final int SUCCESS_RESULT_COORDINATES = 2;

    /**
     * These four keys share this prefix, which differs from NET_NORLANEX_MY_CLAMP.
     */
    public static final String PACKAGE_NAME = "com.google.android.gms.location.sample.locationaddress";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String ADDRESS_DATA_EXTRA = PACKAGE_NAME + ".ADDRESS_DATA_EXTRA";

    public static final String UUID_SERVICE_USER_DEFINED = "43495220-2045-6c65-6374-726963697479";
    public static final String UUID_RMS_CURRENT = "43495220-2052-4d53-2043-757272656e74";

    /**
     * These three follow the Bluetooth base UUID form and differ only in their leading 16-bit
     * part.
     */
    public static final String UUID_BATTERY_SERVICE = "0000180f-0000-1000-8000-00805f9b34fb";
    public static final String UUID_BATTERY_LEVEL = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String UUID_CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";


    public static final String WORK_SHEET_ADDRESS = "workSheetAdsress";
    public static final String CONFIRMATION_DIALOG_RECYCLER_VIEW = "confirmationDialogRecyclerView";

    public static final String SETTINGS_FRAGMENT_TAG = "settingsFragmentTAG";
    public static final String DRAFT_LIST_FRAGMENT_TAG = "draftListFragmentTAG";
    public static final String REPORT_LIST_FRAGMENT_TAG = "reportListFragmentTAG";
    public static final String MEASURE_VIEW_FRAGMENT_TAG = "measureViewFragmentTag";
}
