package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivenex.profast.R;

import java.util.ArrayList;

/**
 * Offers the quantities 1 to 10; a tap picks one and closes the dialog. 10 reads "10+" and means
 * the quantity is to be typed.
 */
public class QuantityPickerDialog extends Dialog {

    /** Whether a quantity was picked, and which. */
    public boolean confirmed;
    /**
     * Stays 0 until a row is tapped; read it only when confirmed is true, since closing the dialog
     * otherwise leaves confirmed false.
     */
    public int value;

    public QuantityPickerDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final ArrayList<Integer> values = new ArrayList<Integer>();
        for (int i = 1; i <= 10; i++) {
            values.add(i);
        }
        ListView list = new ListView(context);
        list.setAdapter(new IntegerSpinnerAdapter(context, R.layout.custom_row_spinner, values));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows this same list, so a position maps straight to its value: the
                // third row gives 3.
                value = values.get(position);
                confirmed = true;
                dismiss();
            }
        });
        setContentView(list);
    }
}
