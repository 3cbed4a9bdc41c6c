package com.mivenex.swiftcloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.mivenex.profast.R;

import java.util.ArrayList;

import unnamed.BasketResponse;
import unnamed.DialogCallback;
import unnamed.FieldBinder;
import unnamed.MessageBuilder;
import unnamed.MessageDialog;
import unnamed.Navigator;
import unnamed.UserDetails;

/**
 * Signs a user in. A UserLogin status of OK loads the user's details and opens MainMenu; any other
 * status with a message shows a dialog tagged "UserLogin" whose buttons route as Splash's do. A
 * sign-in that reaches MainMenu keeps the "email", "password" and "rememberMe" preferences Splash
 * signs in with, and drops the temporary user.
 */
public class Login extends StartScreen implements DialogCallback {

    /** The layout shown and the module that signs in; TempUserRegisterLogin gives its own. */
    protected int layout = R.layout.login;
    /**
     * Both the sign-in module and its task tag. A subclass may replace it, as it may replace the
     * layout.
     */
    protected String module = "UserLogin";
    private Navigator prefs;
    /**
     * Status of the last sign-in answer. The dialog buttons route on it, so it is set before any
     * dialog shows.
     */
    private String loginStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(layout);
        prefs = new Navigator(this);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // Both fields must be filled before anything is sent.
                if (filled(R.id.edtEmail, "Enter your email") && filled(R.id.edtPassword, "Enter your password")) {
                    send(module, MessageBuilder.buildUserLogin(text(R.id.edtEmail), FieldBinder.encodePassword(text(R.id.edtPassword))));
                }
                break;
            default:
                break;
        }
    }

    /** Loads the user's details; their answer opens MainMenu. */
    private void loadUser() {
        // Uses the user id the sign-in answer has already set.
        send("ListUserDetails", MessageBuilder.buildListUserDetails(SwiftCloudApplication.getInstance().getCurrentUserId()));
    }

    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        progressDialog.dismiss();
        // The details answer is handled first. Any other tag is the sign-in answer.
        if (tag.equals("ListUserDetails")) {
            UserDetails userDetails = (UserDetails) result;
            SwiftCloudApplication.getInstance().setUserDetails(userDetails);
            // Only "Y", in any letter case, makes the user an admin.
            SwiftCloudApplication.getInstance().setAdmin(userDetails.getAdminFlag().equalsIgnoreCase("Y"));
            boolean rememberMe = ((CheckBox) findViewById(R.id.chkRememberMe)).isChecked();
            prefs.putString("email", text(R.id.edtEmail));
            // Without remember-me the password is blanked but the email is still kept.
            prefs.putString("password", rememberMe ? text(R.id.edtPassword) : "");
            prefs.putBoolean("rememberMe", rememberMe);
            // A signed-in user is no longer the install's temporary user.
            prefs.putString("TEMPUSERID", null);
            SwiftCloudApplication.getInstance().userEmail = text(R.id.edtEmail);
            open(new Intent(this, MainMenu.class));
            return;
        }
        BasketResponse loginResult = (BasketResponse) result;
        loginStatus = loginResult.getStatus();
        // A refused sign-in carries no user, and leaves the current one in place.
        if (!TextUtils.isEmpty(loginResult.getUserId()))
            SwiftCloudApplication.getInstance().setUserId(loginResult.getUserId());
        // OK goes straight on to the details. Other statuses wait for a dialog button, and a
        // status with no message shows nothing.
        if (loginStatus.equalsIgnoreCase("OK")) {
            loadUser();
        } else if (!TextUtils.isEmpty(loginResult.getMessage())) {
            new MessageDialog(this, loginResult.getTitle(), loginResult.getMessage(),
                    loginResult.getPositiveButton(), loginResult.getNegativeButton(), "UserLogin");
        }
    }

    @Override
    public void onPositiveClick(String tag, String message) {
        // UserPasswordReset opens ChangePassword. NoCompany opens CompanySetup. OFFERS and
        // PendingCompany carry on signing in.
        if (loginStatus.equalsIgnoreCase("UserPasswordReset")) {
            open(new Intent(this, ChangePassword.class));
        } else if (loginStatus.equalsIgnoreCase("NoCompany")) {
            // Setup mode 2 goes with CompanySetup and 1 with CompanySearch. Each is set before its
            // screen opens.
            SwiftCloudApplication.companySetupMode = 2;
            open(new Intent(this, CompanySetup.class));
        } else if (loginStatus.equalsIgnoreCase("OFFERS") || loginStatus.equalsIgnoreCase("PendingCompany")) {
            loadUser();
        }
    }

    @Override
    public void onNegativeClick(String tag, String message) {
        // Only NoCompany gives the negative button an action.
        if (loginStatus.equalsIgnoreCase("NoCompany")) {
            SwiftCloudApplication.companySetupMode = 1;
            open(new Intent(this, CompanySearch.class));
        }
    }
}
