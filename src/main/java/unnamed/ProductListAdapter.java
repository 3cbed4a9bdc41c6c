package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.mivenex.swiftcloud.ProductDetails;
import com.mivenex.swiftcloud.StockCheckActivity;
import com.mivenex.swiftcloud.SwiftCloudApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * The product search's rows: image, name, sku and company. A row opens ProductDetails; its stock
 * control fetches the product's free stock and opens StockCheckActivity for result 223. The
 * adapter is also its own options helper: it keeps the options picked for the products.
 */
public class ProductListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Product> products;
    /**
     * Starts empty, and is null only if setSelectedOptions is given null.
     */
    private ArrayList<SelectedOption> selectedOptions = new ArrayList<SelectedOption>();

    /** The mode and the listener are the caller's; these rows neither change nor add to the basket. */
    public ProductListAdapter(Activity activity, ArrayList<Product> products, String mode, ReorderPromptProvider listener) {
        this.activity = activity;
        this.products = products;
    }

    /** The adapter's own list: rows added to it show after notifyDataSetChanged. */
    public ArrayList<Product> getProducts() {
        return products;
    }

    public void clear() {
        // Empties the list in place, so the caller's list and getProducts() both become empty.
        products.clear();
        notifyDataSetChanged();
    }

    public ProductListAdapter getOptionsHelper() {
        // Returns itself, because the selected options are held in this adapter.
        return this;
    }

    public ArrayList<SelectedOption> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(ArrayList<SelectedOption> selectedOptions) {
        // Swaps the reference; the old list is left unchanged.
        this.selectedOptions = selectedOptions;
        notifyDataSetChanged();
    }

    /** Redraws the rows, so the product's row shows its favourite state again. */
    public void refreshFavourite(String sku) {
        // The sku is not used: every visible row is redrawn.
        notifyDataSetChanged();
    }

    /** Redraws the rows, so the product's image loads again. */
    public void updateProductImage(String sku) {
        // The sku is not used: every visible row is redrawn and its image requested again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever products are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.row_product, parent, false);
        Product product = products.get(position);
        ((TextView) row.findViewById(R.id.txtProductName)).setText(product.getName());
        ((TextView) row.findViewById(R.id.txtProductSku)).setText(product.getSku());
        ((TextView) row.findViewById(R.id.txtProductCompany)).setText(product.getCompanyName());
        ImageLoader.getInstance().displayImage(imageUrl(product), (ImageView) row.findViewById(R.id.imgProduct),
                SwiftCloudApplication.getInstance().getImageOptions(), SwiftCloudApplication.getInstance().getImageListener());
        // The row position goes in the tag so the shared listeners can find the product. It is set
        // on every bind because rows are recycled.
        row.setTag(position);
        row.setOnClickListener(rowClickListener);
        View stockButton = row.findViewById(R.id.btnStock);
        stockButton.setTag(position);
        stockButton.setOnClickListener(stockClickListener);
        return row;
    }

    /** An image url that is not absolute lies under the image base url. */
    private String imageUrl(Product product) {
        // A null imageUrl throws here. The "http" check also matches "https". A relative path such
        // as "img/a.png" becomes the base url followed by "img/a.png".
        return product.getImageUrl().startsWith("http") ? product.getImageUrl() : SwiftCloudApplication.getInstance().getImageBaseUrl() + product.getImageUrl();
    }

    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is read at click time, so a recycled row opens the product it shows now.
            Product product = products.get((Integer) v.getTag());
            activity.startActivity(new Intent(activity, ProductDetails.class).putExtra("name", product.getName())
                    .putExtra("sku", product.getSku()).putExtra("id", product.getId()).putExtra("url", imageUrl(product)));
            // The new screen slides in from the right while this one leaves to the left. The stock
            // screen uses the same pair.
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    };

    View.OnClickListener stockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is fixed at the click, and the answer opens whatever product sits at
            // that position when it arrives.
            final int position = (Integer) v.getTag();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("p_module", "GetFreeStock"));
            nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
            // Only the sku is sent, inside p_msg.
            nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildSkuMessage(products.get(position).getSku())));
            new ServiceTask(activity, nameValuePairs, "GetFreeStock", new ApiResponseListener() {
                @Override
                public void onSuccess(String tag, Object result, ArrayList<?> list) {
                    // Product and FreeStockBean travel as Serializable extras. The cast holds only
                    // if ServiceTask returns a FreeStockBean for GetFreeStock. itemPosition goes
                    // along too, and 223 is the request code the result comes back under.
                    activity.startActivityForResult(new Intent(activity, StockCheckActivity.class)
                            .putExtra("productbean", products.get(position))
                            .putExtra("freeStockListbean", (FreeStockBean) result)
                            .putExtra("itemPosition", position), 223);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

                @Override
                public void onError(String tag, Exception e) {
                    // The row stays as it is; there is no stock to show.
                }
            }).execute();
        }
    };
}
