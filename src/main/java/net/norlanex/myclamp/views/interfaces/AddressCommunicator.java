package net.norlanex.myclamp.views.interfaces;

import android.location.Address;

import java.util.List;

/**
 * Interface to get the address list from the fragment currently displayed
 * in the app.
 */
public interface AddressCommunicator {
    /**
     * Returns the addresses held by the fragment that is currently displayed.
     */
    List<Address> getListAddress();
}
