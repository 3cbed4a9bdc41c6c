/*
 * Fetches all the user's suppliers on each resume and shows those whose status matches the
 * spinner. onResume posts ListSuppliers, and onSuccess stores the full list and calls showState
 * for the current spinner position; onItemSelected does the same when the spinner changes.
 * showState keeps the filtered suppliers in shown, so onItemClick can index them by row, store the
 * chosen one in the application object and open the detail screen for that position. A receiver
 * registered in onCreate and removed in onDestroy closes the screen when the menu opens.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.MessageBuilder;
import unnamed.RejectedSupplierAdapter;
import unnamed.ServiceTask;
import unnamed.StringSpinnerAdapter;
import unnamed.SupplierDetails;

/**
 * The user's suppliers, from one ListSuppliers request: the spinner picks the pending, rejected or
 * you-may-know ones, and a row opens that supplier's detail screen.
 */
public class SupplierList extends Activity implements ApiResponseListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /** The supplier status each spinner entry shows, and the screen a supplier in it opens. */
    private static final String[] STATES = {"P", "R", "Y"};
    /**
     * Indexed in parallel with STATES and the spinner labels: position 0 is pending, 1 rejected
     * and 2 you may know. Changing one of the three means changing all three.
     */
    private static final Class<?>[] DETAILS = {PendingSuppliersDetail.class, RejectedSupplierDetail.class, YouMayKnowSupplierDetail.class};

    private Spinner stateSpinner;
    private ListView supplierList;
    /**
     * The full list from the last answer, which showState filters without another request.
     */
    private ArrayList<SupplierDetails> suppliers = new ArrayList<SupplierDetails>();
    /**
     * The current adapter's rows in order, so a clicked position maps straight to its supplier.
     */
    private ArrayList<SupplierDetails> shown = new ArrayList<SupplierDetails>();

    /** Closes this screen when MainMenu opens, as the detail screens it opens close. */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supplier_list);
        stateSpinner = (Spinner) findViewById(R.id.spnSupplierState);
        supplierList = (ListView) findViewById(R.id.lstSuppliers);
        stateSpinner.setAdapter(new StringSpinnerAdapter(this, R.layout.custom_row_spinner,
                new ArrayList<String>(Arrays.asList("Pending", "Rejected", "You may know"))));
        stateSpinner.setOnItemSelectedListener(this);
        supplierList.setOnItemClickListener(this);
        // The matching unregister in onDestroy must stay, or the registered receiver outlives the
        // activity.
        registerReceiver(finishReceiver, new IntentFilter("com.swiftcloud.menu"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    /** Loads the suppliers again each time, as a detail screen may have changed a link. */
    @Override
    protected void onResume() {
        super.onResume();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("p_module", "ListSuppliers"));
        parameters.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        parameters.add(new BasicNameValuePair("p_msg", MessageBuilder.buildSupplierList()));
        new ServiceTask(this, parameters, "ListSuppliers").execute();
    }

    /** Lists the suppliers whose status is the one at that spinner position. */
    private void showState(int position) {
        shown = new ArrayList<SupplierDetails>();
        ArrayList<String> names = new ArrayList<String>();
        for (SupplierDetails supplier : suppliers) {
            // Comparing from the constant side means a supplier with a null status does not throw;
            // it just never matches.
            if (STATES[position].equals(supplier.getStatus())) {
                shown.add(supplier);
                names.add(supplier.getCompanyName());
            }
        }
        // Rejected suppliers get RejectedSupplierAdapter over the supplier objects, while the
        // other states get a plain list of names.
        if ("R".equals(STATES[position])) {
            supplierList.setAdapter(new RejectedSupplierAdapter(this, shown));
        } else {
            supplierList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        }
    }

    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        // A null list leaves the previous suppliers and display unchanged.
        if (list != null) {
            suppliers = (ArrayList<SupplierDetails>) list;
            // The spinner can fire onItemSelected for position 0 before any data arrives, which
            // shows an empty list. This call redraws it with the data just received.
            showState(stateSpinner.getSelectedItemPosition());
        }
    }

    @Override
    public void onError(String tag, Exception e) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        showState(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses shown, not suppliers, because positions refer to the filtered rows.
        SwiftCloudApplication.getInstance().setSelectedSupplier(shown.get(position));
        // The spinner position, not the supplier, picks the screen, so position 1 opens
        // RejectedSupplierDetail.
        startActivity(new Intent(this, DETAILS[stateSpinner.getSelectedItemPosition()]));
    }
}
