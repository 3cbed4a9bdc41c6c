/*
 * Builds a URL-encoded form from the name/value pairs, POSTs it to the service URL in the app's
 * string resources, and turns the JSON reply into the bean that MODULES names for the request's
 * module. doInBackground never throws: any failure, including a status other than 200, is returned
 * as the Exception itself. onPostExecute then sends exceptions to onError and everything else to
 * onSuccess. A JSON array becomes an ArrayList of beans, and ProductSearchTask calls
 * doInBackground directly on its own thread and reads that return value.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mivenex.profast.R;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts one request to the web service as the form fields p_module, p_usr_id and p_msg, and hands
 * the JSON reply, turned into the bean for that module, to the listener. With no listener the
 * Context is the listener.
 */
public class ServiceTask extends AsyncTask<Void, Void, Object> {

    /** The bean each module answers with; a reply that is a JSON array is a list of them. */
    private static final Map<String, Class<?>> MODULES = new HashMap<>();

    static {
        // start
        MODULES.put("GetDefaultScheme", AppSettings.class);
        // BasketResponse is also the fallback bean for any module missing from this map.
        MODULES.put("UserLogin", BasketResponse.class);
        MODULES.put("GetBasketCount", BasketResponse.class);
        MODULES.put("ListUserDetails", UserDetails.class);
        MODULES.put("DisplayDefaultCompany", CompanyDetails.class);
        MODULES.put("CreateTempUser", TempUserResponse.class);
        MODULES.put("GetAppWelcomeText", WelcomeTextResponse.class);
        MODULES.put("CompanySearch", CompanyDetails.class);
        // products
        MODULES.put("CountFilters", FilterCountResponse.class);
        MODULES.put("DisplayFilters", FilterItem.class);
        // ProductSearchTask keeps the reply only if it is a SearchResult, so mapping this module
        // to another class makes its stored result null.
        MODULES.put("SearchProducts", SearchResult.class);
        MODULES.put("GetFreeStock", FreeStockBean.class);
        MODULES.put("GetTechSheets", TechSheet.class);
        MODULES.put("DisplayDocLibrary", DocItem.class);
        // ordering
        MODULES.put("CheckoutSummary", CheckoutSummaryResponse.class);
        MODULES.put("DeliveryDates", DeliveryDatesResponse.class);
        MODULES.put("ListDeliveryAddresses", DeliveryAddress.class);
        MODULES.put("UpdateSupplierBasket", SupplierCheckout.class);
        MODULES.put("GetDcDefaults", DefaultsResponse.class);
        MODULES.put("PostCodeSearch", AddressItem.class);
        MODULES.put("PostCodeChecker", PostcodeResponse.class);
        MODULES.put("OrderHistory", OrderSummary.class);
        MODULES.put("InvoiceHistory", OrderSummary.class);
        MODULES.put("OrderHistoryDetail", OrderLine.class);
        MODULES.put("InvoiceHistoryDetail", OrderLine.class);
        // templates
        MODULES.put("DisplayTemplateList", TemplateSummary.class);
        MODULES.put("DisplayTemplateDetails", TemplateItem.class);
        MODULES.put("ListSellingUnits", SpinnerItem.class);
        MODULES.put("ListSuppliers", SupplierDetails.class);
        MODULES.put("ListMeetingStatus", StatusItem.class);
        MODULES.put("DisplayMeetingNotesHist", MeetingNote.class);
    }

    private final Context context;
    private final List<NameValuePair> params;
    private final String tag;
    private final ApiResponseListener listener;

    public ServiceTask(Context context, List<NameValuePair> params, String tag) {
        // Casts the Context to the listener, so a non-null Context that does not implement
        // ApiResponseListener fails here with a ClassCastException.
        this(context, params, tag, (ApiResponseListener) context);
    }

    /**
     * The listener may be null. ProductSearchTask passes null and reads doInBackground's return
     * value instead.
     */
    public ServiceTask(Context context, List<NameValuePair> params, String tag, ApiResponseListener listener) {
        this.context = context;
        this.params = params;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            // The tag is the module unless a p_module pair overrides it. The listener always
            // receives the tag, never the overriding module.
            String module = tag;
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : params) {
                if ("p_module".equals(pair.getName())) {
                    module = pair.getValue();
                }
                // A pair with a null value is left out of the form, but a null p_module has
                // already set module to null. MODULES has no null key, so the lookup then falls
                // back to BasketResponse.
                if (pair.getValue() == null) {
                    continue;
                }
                // For example, p_module=SearchProducts, p_usr_id=null and p_msg={"a":1} give the
                // form p_module=SearchProducts&p_msg=%7B%22a%22%3A1%7D.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(pair.getName()).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.service_url)).openConnection();
            // If the connect (15 s) or read (30 s) timeout expires, the call throws, and the error
            // is returned like any other failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream completes the body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any other status, even another 2xx, becomes an Exception such as "SearchProducts
            // answered 500".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(module + " answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // The whole body is buffered before decoding, so a multi-byte UTF-8 character
                // split across two reads still decodes intact.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JsonElement reply = JsonParser.parseString(body.toString("UTF-8"));
            Class<?> type = MODULES.containsKey(module) ? MODULES.get(module) : BasketResponse.class;
            Gson gson = new Gson();
            // Every array element is converted with the same bean class.
            if (reply.isJsonArray()) {
                ArrayList<Object> list = new ArrayList<>();
                for (JsonElement item : reply.getAsJsonArray()) {
                    list.add(gson.fromJson(item, type));
                }
                return list;
            }
            // A literal JSON null reply yields null, which reaches onSuccess with a null list.
            return reply.isJsonNull() ? null : gson.fromJson(reply, type);
        } catch (Exception e) {
            // Only Exceptions are caught. An Error still propagates.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener == null) {
            return;
        }
        if (result instanceof Exception) {
            listener.onError(tag, (Exception) result);
        } else {
            // The list argument is the result itself when the reply was an array, and null
            // otherwise.
            listener.onSuccess(tag, result, result instanceof ArrayList ? (ArrayList<?>) result : null);
        }
    }
}
