package com.mivenex.swiftcloud;

import android.os.Bundle;
import android.view.View;

import com.mivenex.profast.R;

import java.util.ArrayList;

import unnamed.BasketResponse;
import unnamed.FieldBinder;
import unnamed.MessageBuilder;

/**
 * Lets a temporary user sign in, or register with a new email, and shows the answer. Signed in,
 * the app goes on as that user.
 */
public class TempUserRegisterLogin extends StartScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.temp_user_register_login);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                send("TempUserRegisterLogin", MessageBuilder.buildUserLogin(text(R.id.edtEmail), FieldBinder.encodePassword(text(R.id.edtPassword))));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        super.onSuccess(tag, result, list);
        BasketResponse answer = (BasketResponse) result;
        if (answer.getStatus().equalsIgnoreCase("OK")) {
            SwiftCloudApplication.getInstance().setUserId(answer.getUserId());
        }
    }
}
