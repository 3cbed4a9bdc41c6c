/*
 * Requests the lines of one order or invoice, lists them, and keeps a basket count in the header
 * current. onCreate builds the title from the extras and sends the module with the order number.
 * onSuccess gives the lines to OrderHistoryDetailAdapter with this screen as its
 * ReorderPromptProvider, and the adapter reports basket changes back through onBasketChanged.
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
import unnamed.OrderHistoryDetailAdapter;
import unnamed.OrderLine;
import unnamed.ReorderPromptProvider;
import unnamed.ServiceTask;

/**
 * The lines of one invoice (InvoiceHistoryDetail; extras "orderNO", "price", "orderDate") through
 * OrderHistoryDetailAdapter, with the basket count a line added to the basket changes.
 * HistoryDetail is the same screen over an order.
 */
public class InvoiceHistoryDetail extends Activity implements ApiResponseListener, ReorderPromptProvider {

    /**
     * Fixed per instance, as in InvoiceHistory; it picks both the request module and its tag.
     */
    private final String module;

    public InvoiceHistoryDetail() {
        this("InvoiceHistoryDetail");
    }

    protected InvoiceHistoryDetail(String module) {
        this.module = module;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_history);
        findViewById(R.id.relHeader).setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
        // The same number both titles the screen and goes into the request message.
        String orderNo = getIntent().getStringExtra("orderNO");
        ((TextView) findViewById(R.id.txtHistoryTitle)).setText(orderNo + "  " + getIntent().getStringExtra("orderDate") + "  " + getIntent().getStringExtra("price"));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p_module", module));
        params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        // buildOrderMessage serves both modules; only p_module tells an order from an invoice.
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildOrderMessage(orderNo)));
        new ServiceTask(this, params, module).execute();
    }

    /**
     * The adapter gets this activity twice, as its context and as its callback target.
     */
    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        ((ListView) findViewById(R.id.lstHistory)).setAdapter(new OrderHistoryDetailAdapter(this, (ArrayList<OrderLine>) list, this));
    }

    @Override
    public void onError(String tag, Exception e) {
    }

    /**
     * Reads the count from the application object, so it shows whatever value the add that
     * triggered it left there.
     */
    @Override
    public void onBasketChanged() {
        ((TextView) findViewById(R.id.txtBasket)).setText("Basket: " + SwiftCloudApplication.getInstance().getBasketCount());
    }

    /** History lines have no favourites. */
    @Override
    public void onFavouriteResult(String sku) {
    }

    /** Shows the invoice's document. */
    public void openPdf(String invoiceNumber) {
        startActivity(new Intent(this, ProductTechSheetViewer.class).putExtra("url", getString(R.string.document_url, invoiceNumber)));
    }
}
