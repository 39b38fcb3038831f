package net.norlanex.myclamp.domain.model;

/**
 * A created PDF report: its file name, date and path.
 */
public class Report extends Draft {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
