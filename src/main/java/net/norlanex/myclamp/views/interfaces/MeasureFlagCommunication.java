package net.norlanex.myclamp.views.interfaces;

/**
 * Flag to know when to save or cancel the measure
 * when the user go to any fragment screen
 */
public interface MeasureFlagCommunication {
    /**
     * True means nothing is unsaved; MainActivity then navigates without asking first.
     */
    boolean isMeasureFlag();

    void setMeasureFlag(boolean saveFlag);
}
