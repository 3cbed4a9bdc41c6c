/*
 * Loads the user's checkout summary grouped by supplier, lists one row per supplier, and routes a
 * tapped row either to approval or to card payment. onCreate binds the list and calls loadSummary,
 * and the ServiceTask answer arrives in onSuccess, which replaces suppliers and rebuilds the rows.
 * onItemClick indexes that same list by row position, so rows and suppliers must stay in step.
 * onActivityResult reloads the summary when a child screen reports success.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.CheckoutSummaryResponse;
import unnamed.MessageBuilder;
import unnamed.MessageDialog;
import unnamed.ServiceTask;
import unnamed.SupplierCheckout;

/**
 * The basket by supplier (CheckoutSummary). A supplier opens OrderApproval, or PaymentScreen when
 * its checkout carries the card gateway's fields; the summary reloads after an approved order, and a
 * payment the gateway refused (result 3) is told to the user.
 */
public class Basket extends Activity implements ApiResponseListener, AdapterView.OnItemClickListener {

    private ListView supplierList;
    /**
     * Starts empty rather than null. Each summary replaces it wholesale, and its order is the row
     * order that onItemClick indexes by position.
     */
    private ArrayList<SupplierCheckout> suppliers = new ArrayList<SupplierCheckout>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basket);
        findViewById(R.id.relHeader).setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
        supplierList = (ListView) findViewById(R.id.lstSuppliers);
        supplierList.setOnItemClickListener(this);
        loadSummary();
    }

    /**
     * Posts the CheckoutSummary module for the current user, tagged "CheckoutSummary", so the
     * answer comes back to onSuccess. Called on create and again after a child screen returns
     * RESULT_OK.
     */
    private void loadSummary() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p_module", "CheckoutSummary"));
        params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildCheckoutSummary()));
        new ServiceTask(this, params, "CheckoutSummary").execute();
    }

    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        // The result is cast to CheckoutSummaryResponse without checking the tag, since this
        // screen sends only the one request.
        suppliers = ((CheckoutSummaryResponse) result).getSuppliers();
        ArrayList<String> rows = new ArrayList<String>();
        for (SupplierCheckout checkout : suppliers) {
            // Each row is the name and price on one line, then the delivery date on the next; a
            // price of 12.50 gives "<name>  12.50" followed by "Delivery <date>".
            rows.add(checkout.getSupplierName() + "  " + checkout.getPrice() + "\nDelivery " + checkout.getDeliveryDate());
        }
        supplierList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onError(String tag, Exception e) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SupplierCheckout checkout = suppliers.get(position);
        Intent intent;
        // An empty or null vendor name means the checkout has no card gateway fields, so it goes
        // to OrderApproval with the whole checkout and its index. Otherwise the gateway fields and
        // the cloud order go to PaymentScreen.
        if (TextUtils.isEmpty(checkout.getVendorName())) {
            intent = new Intent(this, OrderApproval.class).putExtra("checkoutbean", checkout).putExtra("supplierindex", position);
        } else {
            intent = new Intent(this, PaymentScreen.class).putExtra("VENDOR_NAME", checkout.getVendorName())
                    .putExtra("ENC_KEY", checkout.getEncKey()).putExtra("CRYPT", checkout.getCrypt())
                    .putExtra("TxType", checkout.getTxType()).putExtra("API_URL", checkout.getApiUrl())
                    .putExtra("insertIntoCloudbean", checkout.getCloudOrder());
        }
        // Both screens use request code 1, and onActivityResult checks only the result code.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from either child reloads the summary, and result 3 shows the refusal dialog.
        // Any other code, such as the RESULT_CANCELED of a back press, does nothing.
        if (resultCode == RESULT_OK) {
            loadSummary();
        } else if (resultCode == 3) {
            new MessageDialog(this, null, getString(R.string.payment_not_taken), getString(R.string.button_ok), "", "", null);
        }
    }
}
