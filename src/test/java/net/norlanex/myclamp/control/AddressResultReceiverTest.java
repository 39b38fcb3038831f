/*
 * Checks that AddressResultReceiver routes each result code to the matching listener method. The
 * listener records each call as a string in heard. The test sends one bundle per code through the
 * receiver and then compares the recorded order with the expected one.
 */
package net.norlanex.myclamp.control;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.views.interfaces.AddressResultReceiverListener;

@RunWith(RobolectricTestRunner.class)
public class AddressResultReceiverTest {

    private final List<String> heard = new ArrayList<>();

    /**
     * Each method records only the fields the test checks. getAddressListPosition is left empty,
     * so a call to it would not show in heard.
     */
    private final AddressResultReceiverListener listener = new AddressResultReceiverListener() {
        @Override
        public void getAddress(double[] coordinates, List<Address> locationList) {
            heard.add("coordinates " + coordinates[0] + " " + coordinates[1] + " of " + locationList.size());
        }

        @Override
        public void getAddress(String address, Location location) {
            heard.add("address " + address + " " + location.getProvider());
        }

        @Override
        public void getAddressListPosition(int position) {
        }

        @Override
        public void errorReceivingAddress() {
            heard.add("error");
        }
    };

    @Test
    public void eachResultCodeReachesItsCallback() {
        // With a null handler, ResultReceiver.send calls onReceiveResult at once on this thread.
        // Each send is therefore handled before the next line runs, and heard keeps the send
        // order.
        AddressResultReceiver receiver = new AddressResultReceiver(null, listener);
        Bundle found = new Bundle();
        found.putString(Constants.RESULT_DATA_KEY, "Gran Vía 1");
        found.putParcelable(Constants.RESULT_LOCATION_KEY, new Location("gps"));
        receiver.send(Constants.SUCCESS_RESULT, found);

        Bundle matches = new Bundle();
        // The two values are printed as the first and second coordinate. One address in the list
        // is enough to show a list size of 1 in the text.
        matches.putDoubleArray(Constants.RESULT_LOCATION_KEY, new double[]{40.5, -3.5});
        ArrayList<Address> addresses = new ArrayList<>();
        addresses.add(new Address(Locale.getDefault()));
        matches.putParcelableArrayList(Constants.RESULT_ADDRESESS_KEY, addresses);
        receiver.send(Constants.SUCCESS_RESULT_COORDINATES, matches);

        // An empty bundle is enough for the failure code, which passes no data to the listener.
        receiver.send(Constants.FAILURE_RESULT, new Bundle());
        assertEquals(List.of("address Gran Vía 1 gps", "coordinates 40.5 -3.5 of 1", "error"), heard);
    }
}
