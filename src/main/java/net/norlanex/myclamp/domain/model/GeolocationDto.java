/*
 * Plain holder for one geocoded address, split into the full text and its province, municipality
 * and road parts. Every field stays null until it is set. Unlike the work-sheet models, it is not
 * Serializable, so it cannot travel as a Serializable extra.
 */
package net.norlanex.myclamp.domain.model;

/**
 * The parts of a geocoded address.
 */
public class GeolocationDto {

    private String fullAddress;
    private String province;
    private String municipality;
    private String road;

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getMunicipality() {
        return municipality;
    }

    public void setMunicipality(String municipality) {
        this.municipality = municipality;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }
}
