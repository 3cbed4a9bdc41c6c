/*
 * Builds the GetBasketCount request on the thread it runs on, then creates and executes a
 * ServiceTask on the activity's UI thread and stores the answered count in SwiftCloudApplication.
 * FieldBinder.resetFields runs it on a new Thread.
 */
package unnamed;

import android.app.Activity;

import com.mivenex.swiftcloud.SwiftCloudApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the basket count the screens' badges show.
 */
public class BackgroundLoader implements Runnable {

    private final Activity activity;

    public BackgroundLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Final so the UI-thread Runnable below can capture it; the user id is read now, at the
        // moment the request is built.
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("p_module", "GetBasketCount"));
        params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildBasketCount()));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task is created and started on the activity's UI thread, not on the thread
                // running this loader.
                new ServiceTask(activity, params, "GetBasketCount", new ApiResponseListener() {
                    @Override
                    public void onSuccess(String tag, Object result, ArrayList<?> list) {
                        // A null result leaves the previous count in place, and onError does
                        // nothing, so a failed refresh keeps the old badge value; the cast expects
                        // the result to be a BasketResponse.
                        if (result != null) {
                            SwiftCloudApplication.getInstance().setBasketCount(((BasketResponse) result).getBasketCount());
                        }
                    }

                    @Override
                    public void onError(String tag, Exception e) {
                    }
                }).execute();
            }
        });
    }
}
