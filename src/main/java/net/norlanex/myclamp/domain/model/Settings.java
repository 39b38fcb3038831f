package net.norlanex.myclamp.domain.model;

/**
 * The user's settings: the name printed on reports and the e-mail they are sent to.
 */
public class Settings {

    private String username = "";
    private String email = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
