package com.mivenex.swiftcloud;

import com.mivenex.profast.R;

/**
 * Lets a temporary user sign in, or register with a new email: Login with its own layout and
 * module, so a sign-in loads the user's details and goes on to MainMenu as that user.
 */
public class TempUserRegisterLogin extends Login {

    /**
     * Only the layout and module differ from Login; everything else is inherited.
     */
    public TempUserRegisterLogin() {
        layout = R.layout.temp_user_register_login;
        module = "TempUserRegisterLogin";
    }
}
