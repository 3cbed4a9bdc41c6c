/*
 * Once both fields are filled, sends the old and new passwords, each encoded by FieldBinder, as
 * the ChangePassword module, and StartScreen shows the answer. On an OK status it also overwrites
 * the stored password, but only when rememberMe is set.
 */
package com.mivenex.swiftcloud;

import android.os.Bundle;
import android.view.View;

import com.mivenex.profast.R;

import java.util.ArrayList;

import unnamed.BasketResponse;
import unnamed.FieldBinder;
import unnamed.MessageBuilder;
import unnamed.Navigator;

/**
 * Changes the current user's password and shows the answer. A remembered password is replaced, so
 * Splash signs in with the new one.
 */
public class ChangePassword extends StartScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.change_password);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnChangePassword:
                // The && short-circuits, so an empty old password shows its error and the new
                // field is not checked until the old one is filled.
                if (filled(R.id.edtOldPassword, "Enter your old password") && filled(R.id.edtNewPassword, "Enter your new password")) {
                    send("ChangePassword", MessageBuilder.buildChangePassword(FieldBinder.encodePassword(text(R.id.edtOldPassword)),
                            FieldBinder.encodePassword(text(R.id.edtNewPassword))));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        // The superclass dismisses the loading dialog and shows the answer before the stored
        // password is touched.
        super.onSuccess(tag, result, list);
        Navigator prefs = new Navigator(this);
        if (((BasketResponse) result).getStatus().equalsIgnoreCase("OK") && prefs.getBoolean("rememberMe")) {
            // Stores the plain text of the new field, not the encoded form that was sent.
            prefs.putString("password", text(R.id.edtNewPassword));
        }
    }
}
