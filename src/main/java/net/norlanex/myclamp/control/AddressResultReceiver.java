package net.norlanex.myclamp.control;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;

import net.norlanex.myclamp.views.interfaces.AddressResultReceiverListener;

/**
 * Relays address lookup results to the listener. When a handler is given, results arrive on that
 * handler's thread.
 */
public class AddressResultReceiver extends ResultReceiver {
    private final AddressResultReceiverListener listener;

    public AddressResultReceiver(Handler handler, AddressResultReceiverListener onGetAddressListener) {
        super(handler);
        this.listener = onGetAddressListener;
    }


    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Read before branching because both success codes use it. Key strings must match the ones
        // the sender puts in the bundle.
        String addressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
        // 0: single address resolved, 2: list of candidate addresses for a position
        if (resultCode == 0) {
            Location location = resultData.getParcelable("resultLocationKey");
            listener.getAddress(addressOutput, location);

        } else if(resultCode == 2){
            double[] positionLatAndLong = resultData.getDoubleArray("resultLocationKey");
            ArrayList<Address> addresses = resultData.getParcelableArrayList("resultAddresessKey");
            listener.getAddress(positionLatAndLong, addresses);
        } else {
            // Any result code other than 0 or 2 is reported as an error.
            listener.errorReceivingAddress();
        }

    }


}
