package net.norlanex.myclamp.views.interfaces;

import android.location.Address;
import android.location.Location;

import java.util.List;

/**
 * Callbacks for address lookups: coordinates to addresses, an address to a location, selection and
 * errors.
 */
public interface AddressResultReceiverListener {
    //Get address
    void getAddress(double[] coordinates, List<Address> locationList);
    //Get address Location
    void getAddress(String address, Location location);
    //Get position of the address selected
    void getAddressListPosition(int position);
    //Handle error when receiving the address
    void errorReceivingAddress();
}
