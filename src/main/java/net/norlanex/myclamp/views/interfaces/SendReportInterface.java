package net.norlanex.myclamp.views.interfaces;

/**
 * Interface to communicate with the reports list the click
 * on Send in a report's menu.
 */
public interface SendReportInterface {

    /**
     * position is the list row of the report to send.
     */
    public void sendReport(int position);
}
