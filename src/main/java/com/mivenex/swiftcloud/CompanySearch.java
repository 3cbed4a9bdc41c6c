/*
 * Posts the typed name as a CompanySearch request and fills the list with each match's company
 * name. Unlike the base screen, the answer is shown as a list rather than a dialog, and the empty
 * view stands in when no names come back.
 */
package com.mivenex.swiftcloud;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivenex.profast.R;

import java.util.ArrayList;

import unnamed.CompanyDetails;
import unnamed.MessageBuilder;

/**
 * Finds companies by name and lists them, or says that none matched.
 */
public class CompanySearch extends StartScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.company_search);
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnSearch:
                // The name is not checked for emptiness, so an empty search is sent as it is.
                send("CompanySearch", MessageBuilder.buildCompanySearch(text(R.id.edtCompanyName)));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        // onSuccess is fully overridden, so StartScreen's answer dialog is not shown and the
        // dismiss has to be done here.
        progressDialog.dismiss();
        ArrayList<String> names = new ArrayList<>();
        for (Object company : list) {
            names.add(((CompanyDetails) company).getCompanyName());
        }
        ListView companyList = (ListView) findViewById(R.id.listCompanies);
        companyList.setEmptyView(findViewById(R.id.txtNoCompanies));
        companyList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
