package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to communicate with the Activity the action of the click
 * on Create Report, Save draft or to cancel the report.
 */
public interface SendReportInterface {

    /**
     * The int i tells which of the three report actions was chosen.
     */
    public void sendReport(int i);
}
