package unnamed;

import java.io.Serializable;

/**
 * The signed-in (or temporary) user as ListUserDetails and CreateTempUser answer it.
 */
public class UserDetails implements Serializable {

    /**
     * All fields but email have no setter, so only the email can change after the reply is read.
     */
    private String id;
    private String email;
    private String adminFlag;
    private String displayMode;
    private String basketRedirectFlag;
    private String authToken;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** "Y" for a company administrator. */
    public String getAdminFlag() {
        return adminFlag;
    }

    /** How prices show: "Y", "N" or a text to show in their place. */
    public String getDisplayMode() {
        return displayMode;
    }

    /** "Y" to open the basket after a template line is added to it. */
    public String getBasketRedirectFlag() {
        return basketRedirectFlag;
    }

    public String getAuthToken() {
        return authToken;
    }
}
