/*
 * Runs on IntentService's worker thread, one queued intent at a time. It reads the ResultReceiver
 * and the address text from the extras, asks the platform Geocoder for up to MAX_RESULTS matches,
 * and answers through the receiver. No match, a null list and an IOException all end in
 * FAILURE_RESULT with a message. Success carries the first match's coordinates and the whole list.
 */
package net.norlanex.myclamp.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.utils.Constants;

/**
 * Geocodes the typed address and answers the ResultReceiver with the first match's coordinates
 * and all matches, or with a failure message.
 */
public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "FetchAddressService";
    private static final int MAX_RESULTS = 5;

    public FetchAddressIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(Constants.RECEIVER);
        String address = intent.getStringExtra(Constants.ADDRESS_DATA_EXTRA);
        List<Address> addresses = null;
        try {
            // This is a blocking lookup, which is acceptable here because onHandleIntent runs off
            // the main thread.
            addresses = new Geocoder(this).getFromLocationName(address, MAX_RESULTS);
        } catch (IOException e) {
            // After an IOException, addresses stays null and falls into the failure branch below.
            Log.e(TAG, "Geocoder failed for " + address, e);
        }
        Bundle bundle = new Bundle();
        if (addresses == null || addresses.isEmpty()) {
            bundle.putString(Constants.RESULT_DATA_KEY, getString(R.string.no_address_found));
            receiver.send(Constants.FAILURE_RESULT, bundle);
        } else {
            Address first = addresses.get(0);
            // For example, a first match at 40.4, -3.7 is sent as {40.4, -3.7}, with latitude at
            // index 0 and longitude at index 1.
            bundle.putDoubleArray(Constants.RESULT_LOCATION_KEY, new double[]{first.getLatitude(), first.getLongitude()});
            // The list is copied into an ArrayList because putParcelableArrayList takes one;
            // Address is Parcelable.
            bundle.putParcelableArrayList(Constants.RESULT_ADDRESESS_KEY, new ArrayList<>(addresses));
            receiver.send(Constants.SUCCESS_RESULT_COORDINATES, bundle);
        }
    }
}
