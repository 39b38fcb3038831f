package net.norlanex.myclamp.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

import javax.inject.Singleton;

import net.norlanex.myclamp.domain.model.GeolocationDto;

@Singleton
public class GeolocationUtils {

    public static List<Address> getAddresses(Context context, Double lat, Double lon) throws IOException {
        Geocoder geocoder = new Geocoder(context);
        // At most one result is requested; the call throws IOException when the geocoding service
        // cannot be reached.
        return geocoder.getFromLocation(lat, lon, 1);
    }

    public static Address getAddressFromLatLon(Context context, Double lat, Double lon) throws IOException {
        List<Address> addresses = getAddresses(context, lat, lon);
        if (addresses != null && !addresses.isEmpty()) {
            return addresses.get(0);
        }
        // A null or empty list means no address is known for this place, as when the geocoder
        // can't be reached.
        throw new IOException("No address found");
    }

    public static GeolocationDto getGeoLocationDto(Address address) {
        GeolocationDto geolocationDto = new GeolocationDto();
        geolocationDto.setFullAddress(address.getAddressLine(0));
        // Province comes from the sub-admin area, municipality from the locality.
        geolocationDto.setProvince(address.getSubAdminArea());
        geolocationDto.setMunicipality(address.getLocality());
        geolocationDto.setRoad(address.getThoroughfare());

        return geolocationDto;
    }

    /**
     * Returns the GPS location if present, otherwise the network location.
     *
     * @return the preferred location, or null if both are null
     */
    public static Location getBetterLocation(Location gpsLocation, Location networkLocation) {
        return gpsLocation != null ? gpsLocation : networkLocation;
    }
}
