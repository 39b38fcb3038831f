/*
 * Plain pair of a display name and a device address, both null until set. Unlike the work-sheet
 * models, it is not Serializable.
 */
package net.norlanex.myclamp.domain.model;

/**
 * The clamp chosen in the scanner dialog.
 */
public class MyClampDevice {

    private String name;
    private String deviceAddress;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }
}
