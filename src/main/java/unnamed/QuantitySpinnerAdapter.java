package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The selling units of one template row, in the row's spinner. Picking another unit makes it the
 * row's unit and sends the row's quantity in it (UpdateTemplateQty).
 */
public class QuantitySpinnerAdapter extends TextSpinnerAdapter {

    /**
     * Reorders the given units list in place, so the caller's list changes too.
     */
    public QuantitySpinnerAdapter(Context context, int textViewResourceId, final ArrayList<SpinnerItem> units, Spinner spinner,
                                  final TemplateListAdapter listAdapter, final int position) {
        super(context, textViewResourceId, units);
        final TemplateItem item = listAdapter.getItems().get(position);
        // The row's own unit goes first, as a spinner given an adapter starts on the first entry.
        for (int i = 0; i < units.size(); i++) {
            // With no unit matching the row's code, the order stays as given and the spinner
            // starts on the first unit.
            if (units.get(i).getId().equals(item.getSelectedCode())) {
                Collections.swap(units, 0, i);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // The spinner also reports its first selection; when the row's own unit is first,
                // that report sends nothing.
                if (!units.get(index).getId().equals(item.getSelectedCode())) {
                    item.setSelectedCode(units.get(index).getId());
                    item.setUnits(units.get(index).getText());
                    // The quantity stays as it was; only its unit changes.
                    listAdapter.updateQuantity(position, item.getQuantity());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
