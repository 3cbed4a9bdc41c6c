/*
 * Shows the supplier that SupplierList stored in the application object before opening this
 * screen. The address joins the non-empty lines, each followed by a newline, and the other fields
 * are set as labelled text.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.mivenex.profast.R;

import unnamed.SupplierDetails;

/**
 * Shows the rejected supplier chosen on the supplier list.
 */
public class RejectedSupplierDetail extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rejected_supplier_detail);
        SupplierDetails supplier = SwiftCloudApplication.getInstance().getSelectedSupplier();
        // With no stored supplier, the views keep their layout text.
        if (supplier != null) {
            String address = "";
            for (String line : new String[] {supplier.getAddressLine1(), supplier.getAddressLine2(), supplier.getAddressLine3(), supplier.getAddressLine4()}) {
                if (!TextUtils.isEmpty(line)) {
                    address += line + "\n";
                }
            }
            ((TextView) findViewById(R.id.txtCompanyName)).setText(supplier.getCompanyName());
            ((TextView) findViewById(R.id.txtCompanyAddress)).setText(address);
            ((TextView) findViewById(R.id.txtSupplierDetails)).setText("Company: " + supplier.getCompanyNo()
                    + "\nVAT No: " + supplier.getVatNo() + "\nTelephone: " + supplier.getTelephone() + "\nWeb Site: " + supplier.getWebsite());
        }
    }
}
