/*
 * Receives results posted back through an Android ResultReceiver and delivers them on the handler
 * given at construction. The result code decides which bundle keys are read and which listener
 * callback runs. Any code other than the two success codes becomes an error callback.
 */
package net.norlanex.myclamp.control;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;

import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.views.interfaces.AddressResultReceiverListener;

public class AddressResultReceiver extends ResultReceiver {
    private final AddressResultReceiverListener listener;

    public AddressResultReceiver(Handler handler, AddressResultReceiverListener onGetAddressListener) {
        super(handler);
        this.listener = onGetAddressListener;
    }


    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // This value is read for every result code, but only the single-address branch passes it
        // on.
        String addressOutput = resultData.getString(Constants.RESULT_DATA_KEY);
        // SUCCESS_RESULT: single address resolved, SUCCESS_RESULT_COORDINATES: list of candidate
        // addresses for a position
        if (resultCode == Constants.SUCCESS_RESULT) {
            Location location = resultData.getParcelable(Constants.RESULT_LOCATION_KEY);
            listener.getAddress(addressOutput, location);

        } else if(resultCode == Constants.SUCCESS_RESULT_COORDINATES){
            // The location key holds a Location for single-address results and a
            // latitude/longitude double array here, so the sender has to use the matching type for
            // each code.
            double[] positionLatAndLong = resultData.getDoubleArray(Constants.RESULT_LOCATION_KEY);
            ArrayList<Address> addresses = resultData.getParcelableArrayList(Constants.RESULT_ADDRESESS_KEY);
            listener.getAddress(positionLatAndLong, addresses);
        } else {
            // Any other result code is reported as an error.
            listener.errorReceivingAddress();
        }

    }


}
