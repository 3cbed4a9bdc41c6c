/*
 * Requests the user's history for one module and lists the returned summaries. The module and
 * title fixed at construction choose both the request and the header text. The no-argument
 * constructor gives invoices, and subclasses pass another pair. onCreate sends the request tagged
 * with the module, and onSuccess hands the returned list to OrderHistorySummaryAdapter.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.MessageBuilder;
import unnamed.OrderHistorySummaryAdapter;
import unnamed.OrderSummary;
import unnamed.ServiceTask;

/**
 * The user's invoices by date (InvoiceHistory) through OrderHistorySummaryAdapter. History is the
 * same screen over the orders.
 */
public class InvoiceHistory extends Activity implements ApiResponseListener {

    /**
     * Final and set in the constructor, so both are ready before onCreate runs.
     */
    private final String module, title;

    public InvoiceHistory() {
        // Android creates activities through a public no-argument constructor, which is why each
        // subclass declares one that calls the protected constructor.
        this("InvoiceHistory", "Invoice history");
    }

    protected InvoiceHistory(String module, String title) {
        this.module = module;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_history);
        findViewById(R.id.relHeader).setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
        ((TextView) findViewById(R.id.txtHistoryTitle)).setText(title);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p_module", module));
        params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildHistory()));
        new ServiceTask(this, params, module).execute();
    }

    /**
     * The rows come in the list argument, not in result, and are cast to OrderSummary items
     * without a check.
     */
    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        ((ListView) findViewById(R.id.lstHistory)).setAdapter(new OrderHistorySummaryAdapter(this, (ArrayList<OrderSummary>) list));
    }

    @Override
    public void onError(String tag, Exception e) {
    }

    /** Shows the order's or invoice's document. */
    public void openPdf(String orderNo) {
        // The address comes from the document_url string resource, with the number filled into its
        // format argument, and is opened in the tech sheet viewer.
        startActivity(new Intent(this, ProductTechSheetViewer.class).putExtra("url", getString(R.string.document_url, orderNo)));
    }
}
