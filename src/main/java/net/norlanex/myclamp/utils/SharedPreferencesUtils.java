/*
 * Persists app state in the default SharedPreferences under fixed keys. The paired device and the
 * settings are stored as Gson JSON, and the never-show-again flag as a boolean. The draft and
 * report lists are stored as Java-serialized objects encoded in Base64 through objectToString and
 * stringToObject. Writes use apply, so the in-memory value is visible at once while the disk write
 * happens in the background. Readers fall back to null, defaults or empty lists when a key is
 * absent.
 */
package net.norlanex.myclamp.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.domain.model.MyClampDevice;
import net.norlanex.myclamp.domain.model.Settings;

import static net.norlanex.myclamp.utils.Constants.PREF_NEVER_SHOW_AGAIN;
import static net.norlanex.myclamp.utils.Constants.PREF_SAVE_SETTINGS;

public class SharedPreferencesUtils {

    /**
     * These keys are private, so only this class reads or writes them.
     */
    private static final String PREF_MY_CLAMP_DEVICE = "prefMyClampDevice";
    private static final String PREF_DRAFT_LIST = "prefDraftList";
    private static final String PREF_REPORT_LIST = "prefReportList";

    private static void storeData(Context context, String key, String data) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(key, data)
                .apply();
    }

    private static String getStoredData(Context context, String key) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(key, null);
    }

    public static void storeDeviceData(Context context, MyClampDevice device) {
        storeData(context, PREF_MY_CLAMP_DEVICE, new Gson().toJson(device));
    }

    /**
     * Returns null when no device is stored, since the stored string is then null and Gson returns
     * null for it.
     */
    public static MyClampDevice getMyClampDeviceData(Context context) {
        return new Gson().fromJson(getStoredData(context, PREF_MY_CLAMP_DEVICE), MyClampDevice.class);
    }

    /**
     * On the first call no settings key exists, so a default Settings is created and saved, and
     * later calls read that value back.
     */
    public static Settings getStoredSettingsPreferences(Context context) {

        Settings settings;

        if (PreferenceManager.getDefaultSharedPreferences(context).contains(PREF_SAVE_SETTINGS)) {
            String jsonSettings = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SAVE_SETTINGS, null);
            Log.i("saveSettingsSharedPref", "Received JSON: " + jsonSettings);

            settings = new Gson().fromJson(jsonSettings, Settings.class);
        } else {
            settings = new Settings();
            setStoredSettingsPreferences(context, settings);
        }
        return settings;
    }

    public static void setStoredSettingsPreferences(Context context, Settings settings) {
        String jsonSettings = new Gson().toJson(settings);
        Log.i("saveSettingsSharedPref", "Saved JSON: " + jsonSettings);

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(PREF_SAVE_SETTINGS, jsonSettings).apply();
    }

    public static void storeNeverShowAgainBoolean(Context context, boolean neverShowAgain) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_NEVER_SHOW_AGAIN, neverShowAgain).apply();
    }

    /**
     * The flag reads as false until storeNeverShowAgainBoolean writes it.
     */
    public static boolean getNeverShowAgainBoolean(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_NEVER_SHOW_AGAIN, false);
    }

    /**
     * Returns an empty list when the key is absent or deserialization fails; the cast to
     * List<Draft> is unchecked.
     */
    public static List<Draft> getDraftList(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).contains(PREF_DRAFT_LIST)) {
            String jsonDraft = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_DRAFT_LIST, null);
            try {
                return (List<Draft>) stringToObject(jsonDraft);
            } catch (ClassNotFoundException | IOException e) {
                e.printStackTrace();
            }
        }

        return new ArrayList<>();
    }

    /**
     * The list must be Serializable, like ArrayList, or the cast throws. Elements that can't be
     * serialized raise an IOException, which is caught and leaves the old value stored.
     */
    public static void storeDraftList(Context context, List<Draft> draft) {
        try {
            storeData(context, PREF_DRAFT_LIST, objectToString((Serializable) draft));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Serializes the object and encodes the bytes as Base64
    private static String objectToString(Serializable list) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(list);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();

        // Base64.DEFAULT adds line breaks, which the decoder in stringToObject accepts.
        ByteArrayOutputStream base64ByteStream = new ByteArrayOutputStream();
        Base64OutputStream base64OutputStream = new Base64OutputStream(base64ByteStream, Base64.DEFAULT);
        base64OutputStream.write(bytes);
        // Closing the Base64 stream flushes the final block and padding; reading the bytes before
        // this would cut the output short.
        base64OutputStream.close();
        base64ByteStream.close();

        return new String(base64ByteStream.toByteArray());
    }

    private static Object stringToObject(String string) throws ClassNotFoundException, IOException {
        // Base64 text is ASCII, so the default charset in getBytes reproduces the encoded bytes.
        InputStream stream = new ByteArrayInputStream(string.getBytes());
        Base64InputStream base64InputStream = new Base64InputStream(stream, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(base64InputStream);
        Object object = ois.readObject();
        ois.close();
        return object;
    }

    private static void eraseStoredData(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(key)
                .apply();
    }

    /**
     * After this call, getMyClampDeviceData returns null.
     */
    public static void eraseDeviceData(Context context) {
        eraseStoredData(context, PREF_MY_CLAMP_DEVICE);
    }

    /**
     * Reports reuse the Draft type and the same Base64 serialized format as drafts, under their
     * own key; absent or unreadable data gives an empty list.
     */
    public static List<Draft> getReportList(Context context) {
        List<Draft> reportList = new ArrayList<>();
        String jsonReport = getStoredData(context, PREF_REPORT_LIST);

        try {
            if (jsonReport == null) {
                return reportList;
            }
            reportList = (List<Draft>) stringToObject(jsonReport);
            // A stored null list is turned into an empty one, so callers never receive null.
            if (reportList == null) {
                reportList = new ArrayList<>();
            }
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        }

        return reportList;
    }

    /**
     * Uses the same encoding as storeDraftList; on IOException nothing is written.
     */
    public static void storeReportList(Context context, List<Draft> draft) {
        try {
            String jsonReportList = objectToString((Serializable) draft);

            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(PREF_REPORT_LIST, jsonReportList).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
