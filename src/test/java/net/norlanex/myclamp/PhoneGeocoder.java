package net.norlanex.myclamp;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test shadow that plays the phone's geocoder: it answers every Geocoder the app creates with the
 * addresses set here, or fails with an IOException as when the service can't be reached.
 */
@Implements(Geocoder.class)
public class PhoneGeocoder {

    /** The addresses known; null when the phone has no geocoder backend. */
    public static List<Address> answer = new ArrayList<>();
    public static boolean unreachable;
    /** Fails only the lookups by coordinates, as when the network drops after a lookup by name. */
    public static boolean reverseUnreachable;

    public static Address address(String line, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** Called by each test before it starts: no address known, the service reachable. */
    public static void reset() {
        answer = new ArrayList<>();
        unreachable = false;
        reverseUnreachable = false;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (reverseUnreachable) {
            throw new IOException("Service not available");
        }
        return results(maxResults);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        return results(maxResults);
    }

    private static List<Address> results(int maxResults) throws IOException {
        if (unreachable) {
            throw new IOException("Service not available");
        }
        if (answer == null) {
            return null;
        }
        return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
    }
}
