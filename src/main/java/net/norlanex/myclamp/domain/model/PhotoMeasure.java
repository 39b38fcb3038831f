package net.norlanex.myclamp.domain.model;

/**
 * A clamp reading with the photo of the meter, the value read from it, their difference and
 * whether that difference flags a fraud.
 */
public class PhotoMeasure extends Measure {

    private String photoUri;
    private String manualMeasure;
    private String differenceMeasure;
    private boolean red;

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getManualMeasure() {
        return manualMeasure;
    }

    public void setManualMeasure(String manualMeasure) {
        this.manualMeasure = manualMeasure;
    }

    public String getDifferenceMeasure() {
        return differenceMeasure;
    }

    public void setDifferenceMeasure(String differenceMeasure) {
        this.differenceMeasure = differenceMeasure;
    }

    public boolean isRed() {
        return red;
    }

    public void setRed(boolean red) {
        this.red = red;
    }
}
