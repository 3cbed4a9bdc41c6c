package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.mivenex.swiftcloud.SwiftCloudApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the service for one page of products (SearchProducts) on the thread that runs it, then on
 * the UI thread keeps the page, or null when the request failed, as the app's search result and
 * broadcasts "com.swiftcloud.productsearch".
 */
public class ProductSearchTask implements Runnable {

    private final Activity activity;
    private final String userId;
    private final String message;

    /**
     * The p_msg text is built once here, from every search field, so running the task again
     * repeats the same page request.
     */
    public ProductSearchTask(Activity activity, String userId, String page, String pageSize, String searchQuery,
                             String supplierId, String category, String subCategory, String subCategory2,
                             String subCategory3, String priceRange, String brand, String companyId, String accountRef,
                             String basketSupplierId, ArrayList<FilterItem> filters, ArrayList<String> categoryList) {
        this.activity = activity;
        this.userId = userId;
        this.message = MessageBuilder.build(searchQuery, supplierId, category, subCategory, subCategory2, subCategory3,
                priceRange, brand, page, pageSize, companyId, accountRef, basketSupplierId, filters, categoryList);
    }

    @Override
    public void run() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("p_module", "SearchProducts"));
        nameValuePairs.add(new BasicNameValuePair("p_usr_id", userId));
        nameValuePairs.add(new BasicNameValuePair("p_msg", message));
        // The request runs here, on this thread, rather than as a task of its own.
        final Object reply = new ServiceTask(activity, nameValuePairs, "SearchProducts", null).doInBackground();
        // The result is stored before the broadcast, so a receiver always reads this page rather
        // than the one before.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Anything but a SearchResult is kept as null: an Exception, a null reply, or a
                // list when the reply was an array.
                SwiftCloudApplication.getInstance().setSearchResult(reply instanceof SearchResult ? (SearchResult) reply : null);
                activity.sendBroadcast(new Intent("com.swiftcloud.productsearch"));
            }
        });
    }
}
