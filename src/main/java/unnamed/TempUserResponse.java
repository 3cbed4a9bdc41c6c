package unnamed;

/**
 * CreateTempUser's answer: the temporary user made for this install.
 */
public class TempUserResponse {

    /**
     * Null when the reply has no user field.
     */
    private UserDetails user;

    public UserDetails getUser() {
        return user;
    }
}
