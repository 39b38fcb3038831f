/*
 * Serializable holder of the six text fields of a work sheet, kept inside a Draft. Every field is
 * a String and stays null until set. Nothing here checks the format or requiredness of any field.
 */
package net.norlanex.myclamp.domain.model;

import java.io.Serializable;

/**
 * The fields of a work sheet.
 */
public class RecordCard implements Serializable {

    private String CUPS;
    private String nSerie;
    private String workOrder;
    private String address;
    /**
     * Coordinates are held as text, so whatever format the caller writes is stored unchanged and
     * never parsed here.
     */
    private String coordinates;
    private String notes;

    public String getCUPS() {
        return CUPS;
    }

    public void setCUPS(String CUPS) {
        this.CUPS = CUPS;
    }

    public String getnSerie() {
        return nSerie;
    }

    public void setnSerie(String nSerie) {
        this.nSerie = nSerie;
    }

    public String getWorkOrder() {
        return workOrder;
    }

    public void setWorkOrder(String workOrder) {
        this.workOrder = workOrder;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
