/*
 * Shows one product from its intent extras and lists its tech sheets, with a way to e-mail one.
 * onCreate sets the name, sku and optional image, then requests GetTechSheets for the sku.
 * onSuccess builds a TechSheetAdapter with this activity as its TechSheetSender, and the adapter
 * calls send to mail a sheet. The EmailTechSheet answer returns through the same onSuccess and is
 * shown in a dialog.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResponseListener;
import unnamed.BasketResponse;
import unnamed.MessageBuilder;
import unnamed.MessageDialog;
import unnamed.ServiceTask;
import unnamed.TechSheet;
import unnamed.TechSheetAdapter;
import unnamed.TechSheetSender;

/**
 * A product's name, sku and image (the extras "name", "sku" and "url") and its tech sheets, listed
 * by TechSheetAdapter: a sheet opens in ProductTechSheetViewer, or is e-mailed with EmailTechSheet.
 */
public class ProductDetails extends Activity implements ApiResponseListener, TechSheetSender {

    private ListView techSheetList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_details);
        ((TextView) findViewById(R.id.txtProductName)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.txtProductSku)).setText(getIntent().getStringExtra("sku"));
        // Without a url the image view keeps its layout default.
        if (getIntent().getStringExtra("url") != null) {
            ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), (ImageView) findViewById(R.id.imgProduct),
                    SwiftCloudApplication.getInstance().getImageOptions(), SwiftCloudApplication.getInstance().getImageListener());
        }
        techSheetList = (ListView) findViewById(R.id.listTechSheets);
        // The empty view shows until an adapter with items is set, so a product with no sheets
        // shows the no-sheets text.
        techSheetList.setEmptyView(findViewById(R.id.txtNoTechSheets));
        request("GetTechSheets", MessageBuilder.buildSkuMessage(getIntent().getStringExtra("sku")));
    }

    /**
     * Tags the task with its module so onSuccess can tell the two answers apart.
     */
    private void request(String module, String message) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("p_module", module));
        nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        nameValuePairs.add(new BasicNameValuePair("p_msg", message));
        new ServiceTask(this, nameValuePairs, module).execute();
    }

    /** The file name is the last part of the sheet's path. */
    @Override
    public void send(TechSheet techSheet) {
        // Takes the text after the last slash, so "/sheets/a/spec.pdf" gives "spec.pdf". A path
        // with no slash gives lastIndexOf -1, which keeps the whole path.
        techSheet.setFileName(techSheet.getPath().substring(techSheet.getPath().lastIndexOf("/") + 1));
        request("EmailTechSheet", MessageBuilder.buildTechSheetMessage(techSheet.getEmail(), techSheet.getFileName()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        // Any tag other than GetTechSheets is the e-mail answer. A null result shows nothing.
        if (tag.equals("GetTechSheets")) {
            techSheetList.setAdapter(new TechSheetAdapter(this, (ArrayList<TechSheet>) list, SwiftCloudApplication.getInstance().getImageBaseUrl(), this));
        } else if (result != null) {
            BasketResponse response = (BasketResponse) result;
            new MessageDialog(this, response.getTitle(), response.getMessage(), getString(R.string.button_ok), "", tag, null);
        }
    }

    @Override
    public void onError(String tag, Exception e) {
    }
}
