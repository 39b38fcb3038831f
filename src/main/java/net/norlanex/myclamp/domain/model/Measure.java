package net.norlanex.myclamp.domain.model;

import java.io.Serializable;

/**
 * One reading of the clamp as shown ("12.30 A") and the time it was taken.
 */
public class Measure implements Serializable {

    private String measure;
    private String date;

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
