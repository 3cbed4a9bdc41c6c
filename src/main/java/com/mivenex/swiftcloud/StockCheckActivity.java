/*
 * Shows the free-stock details for one product passed in by the caller: the Product under
 * "productbean", the FreeStockBean under "freeStockListbean", and the list position under
 * "itemPosition". onCreate sets the layout and calls initViews only when the network is up.
 * initViews registers the menu receiver, styles the views with the shared font and theme colour,
 * fills in the product fields and image, and binds the stock list. A "com.swiftcloud.menu"
 * broadcast closes the screen. On back, the position is returned as RESULT_OK only after
 * setDataChanged(true).
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;

import unnamed.ApiResponseListener;
import unnamed.DialogCallback;
import unnamed.FieldBinder;
import unnamed.FontManager;
import unnamed.FreeStockBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.Product;
import unnamed.StockListAdapter;

public class StockCheckActivity extends Activity implements ApiResponseListener, DialogCallback {

    /**
     * showProgress and hideProgress do nothing while this is null, which is the case whenever
     * initViews has not run.
     */
    private LoadingDialog progressDialog;
    private RelativeLayout homeLayout;
    private RelativeLayout headerLayout;
    private ImageView companyLogo;
    private TextView freeStockTitle;
    private TextView productName;
    private TextView supplierName;
    private ListView stockList;
    private View separator;
    private TextView skuLabel;
    private TextView skuValue;
    private TextView messageView;
    private Product product;
    private FreeStockBean freeStockBean;
    /**
     * Read from the intent, -1 when absent, and sent back unchanged by onBackPressed.
     */
    private int itemPosition;
    /**
     * Changed only through setDataChanged, which nothing in this class calls.
     */
    private boolean dataChanged = false;

    // Broadcast receivers
    private IntentFilter intentFilter = new IntentFilter();

    private BroadcastReceiver menuReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The filter also admits "com.swiftcloud.search", but only the menu action closes the
            // screen; the action is matched ignoring case.
            if (intent.getAction().equalsIgnoreCase("com.swiftcloud.menu")) {
                try {
                    StockCheckActivity.this.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Makes the layout square, with width and height both set to the header height the application
     * holds. The cast throws ClassCastException if the layout's parent isn't a RelativeLayout.
     */
    private void applyLayoutSize(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
        params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
        layout.setLayoutParams(params);
    }

    private void initViews() {

        progressDialog = new LoadingDialog(StockCheckActivity.this);

        // Broadcast receivers
        intentFilter.addAction("com.swiftcloud.menu");
        intentFilter.addAction("com.swiftcloud.search");

        // Registered only here; onDestroy unregisters it only when progressDialog is set, and both
        // happen in this method.
        registerReceiver(menuReceiver, intentFilter);

        homeLayout = (RelativeLayout) findViewById(R.id.relHome);
        headerLayout = findViewById(R.id.relHeader);

        freeStockTitle = findViewById(R.id.txtFreeStockTitle);
        companyLogo = (ImageView) findViewById(R.id.imgCompanyLogo);
        productName = (TextView) findViewById(R.id.txtProductName);
        supplierName = (TextView) findViewById(R.id.txtSupplierName);
        skuLabel = (TextView) findViewById(R.id.txtSKU);
        skuValue = (TextView) findViewById(R.id.txtSKUValue);
        messageView = (TextView) findViewById(R.id.txtMessage);
        separator = findViewById(R.id.freeStock_separator);
        stockList = (ListView) findViewById(R.id.lstFreeStock);

        // Every label uses the shared typeface; the message alone is italic.
        freeStockTitle.setTypeface(FontManager.getInstance().getTypeface());
        productName.setTypeface(FontManager.getInstance().getTypeface());
        supplierName.setTypeface(FontManager.getInstance().getTypeface());
        skuLabel.setTypeface(FontManager.getInstance().getTypeface());
        skuValue.setTypeface(FontManager.getInstance().getTypeface());
        messageView.setTypeface(FontManager.getInstance().getTypeface(), Typeface.ITALIC);

        // Color.parseColor throws IllegalArgumentException when the theme colour is not a colour
        // string it can parse.
        headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));

        separator.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));

        applyLayoutSize(homeLayout);

        // Both extras are dereferenced just below, so the caller must supply them or initViews
        // throws.
        product = (Product) getIntent().getSerializableExtra("productbean");
        freeStockBean = (FreeStockBean) getIntent().getSerializableExtra("freeStockListbean");
        itemPosition = getIntent().getIntExtra("itemPosition", -1);

        productName.setText(product.getName());
        skuLabel.setText(SwiftCloudApplication.getInstance().settings.getSkuLabel());
        skuValue.setText(product.getSku());
        messageView.setText(freeStockBean.getMessage());

        // A URL starting with "http" (https included) is used as is; any other is appended to the
        // image base URL, e.g. "img/p1.png" becomes base + "img/p1.png".
        if (product.getImageUrl().startsWith("http")) {
            ImageLoader.getInstance().displayImage(product.getImageUrl(),
                    companyLogo, SwiftCloudApplication.getInstance().getImageOptions(), SwiftCloudApplication.getInstance().getImageListener());
        } else {
            ImageLoader.getInstance()
                    .displayImage(SwiftCloudApplication.getInstance().getImageBaseUrl() + product.getImageUrl(),
                            companyLogo, SwiftCloudApplication.getInstance().getImageOptions(), SwiftCloudApplication.getInstance().getImageListener());
        }

        // The list shows the rows of freeStockBean's stock list through StockListAdapter.
        StockListAdapter stockAdapter = new StockListAdapter(this, freeStockBean.getStockList());
        stockList.setAdapter(stockAdapter);
    }

    public void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * This and the other three callbacks have empty bodies; the screen starts no requests and
     * shows no dialogs.
     */
    @Override
    public void onError(String module, Exception error) {

    }

    @Override
    public void onSuccess(String tag, Object object, ArrayList<?> list) {

    }

    @Override
    public void onPositiveClick(String tag, String button) {

    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onNegativeClick(String tag, String button) {

    }


    /**
     * Only the relHome view reacts, and it behaves like the back key.
     */
    public void click(View view) {

        int id = view.getId();
        if (id == R.id.relHome) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Without dataChanged no result is set, so the caller receives the Activity default,
        // RESULT_CANCELED.
        if (dataChanged) {
            // Reusing the launching intent returns the caller's own extras along with the
            // position.
            Intent intent = getIntent();

            intent.putExtra("itemPosition", itemPosition);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
        // The reverse of the forward transition, so the screen slides back out the way it came in.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // layout for the activity
        setContentView(R.layout.stock_check_activity);

        // When offline the views stay empty and no receiver is registered.
        if (FieldBinder.isNetworkAvailable(StockCheckActivity.this)) {
            initViews();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // initViews sets progressDialog and registers the receiver; offline it did not run.
        if (progressDialog != null) {
            unregisterReceiver(menuReceiver);
        }
    }

}
