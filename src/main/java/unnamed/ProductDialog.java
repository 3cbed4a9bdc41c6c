package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adds a quantity of one product to the basket (AddProductToBasket). On success the app's basket
 * count is updated, the provider is told the basket changed, the listener gets the service's
 * message and the dialog closes; otherwise the message shows on the quantity.
 */
public class ProductDialog extends Dialog implements View.OnClickListener, ApiResponseListener {

    private final Activity activity;
    private final String sku, productId, unit;
    private final ReorderPromptProvider provider;
    private final MessageListener listener;
    private final EditText quantityEdit;

    /** reorder: the product is ordered again from a past order, and the title says so. */
    public ProductDialog(Activity activity, String sku, String productId, String price, String unit,
                         ReorderPromptProvider provider, MessageListener listener, boolean reorder) {
        super(activity);
        this.activity = activity;
        this.sku = sku;
        this.productId = productId;
        this.unit = unit;
        this.provider = provider;
        this.listener = listener;
        setTitle((reorder ? "Reorder " : "Add ") + sku);
        setContentView(R.layout.dialog_product);
        ((TextView) findViewById(R.id.txtProductPrice)).setText(price + " / " + unit);
        quantityEdit = (EditText) findViewById(R.id.edtQuantity);
        findViewById(R.id.btnAddToBasket).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p_module", "AddProductToBasket"));
        params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        // The quantity goes exactly as typed, with no check here. An empty or non-numeric entry is
        // left to the service, and its message comes back through onSuccess.
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildAddProductToBasket(productId, sku, quantityEdit.getText().toString(), unit)));
        // This dialog is its own listener, so the answer arrives at onSuccess or onError below.
        new ServiceTask(activity, params, "AddProductToBasket", this).execute();
    }

    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        // The cast holds only if ServiceTask hands AddProductToBasket back as a BasketResponse.
        BasketResponse response = (BasketResponse) result;
        // Any status except "Ok", compared ignoring case, keeps the dialog open and shows the
        // message on the quantity field.
        if (!"Ok".equalsIgnoreCase(response.getStatus())) {
            quantityEdit.setError(response.getMessage());
            return;
        }
        // The count is stored before the provider hears of the change. The dialog closes only
        // after the listener has the message.
        SwiftCloudApplication.getInstance().setBasketCount(response.getBasketCount());
        provider.onBasketChanged();
        listener.onMessage(response.getMessage());
        dismiss();
    }

    @Override
    public void onError(String tag, Exception e) {
        // A failed request also leaves the dialog open, so the user can try again.
        quantityEdit.setError(e.getMessage());
    }
}
