/*
 * Requires a company name, then sends the name, address and postcode as the CompanySetup module.
 * The base screen dismisses the loader and shows the service's answer in a dialog.
 */
package com.mivenex.swiftcloud;

import android.os.Bundle;
import android.view.View;

import com.mivenex.profast.R;

import unnamed.MessageBuilder;

/**
 * Sets up the user's company from its details and shows the answer.
 */
public class CompanySetup extends StartScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.company_setup);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnSetUp:
                if (filled(R.id.edtCompanyName, "Enter the company name")) {
                    // Address and postcode may be empty; only the name is checked.
                    send("CompanySetup", MessageBuilder.buildCompanySetup(text(R.id.edtCompanyName), text(R.id.edtAddress), text(R.id.edtPostcode)));
                }
                break;
            default:
                break;
        }
    }
}
