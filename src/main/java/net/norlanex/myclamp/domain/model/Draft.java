/*
 * Holds a work sheet saved for later: the name and date it was saved under, its RecordCard fields
 * and its list of readings. The object can be serialized as a whole only because RecordCard and
 * Measure also implement Serializable and the List assigned is a serializable implementation.
 */
package net.norlanex.myclamp.domain.model;

import java.io.Serializable;
import java.util.List;

/**
 * A work sheet saved under a name to be finished later.
 */
public class Draft implements Serializable {

    private String name;
    private String date;
    private RecordCard recordCard;
    private List<Measure> measureList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public RecordCard getRecordCard() {
        return recordCard;
    }

    public void setRecordCard(RecordCard recordCard) {
        this.recordCard = recordCard;
    }

    public List<Measure> getMeasureList() {
        return measureList;
    }

    public void setMeasureList(List<Measure> measureList) {
        this.measureList = measureList;
    }
}
