/*
 * Supplies spinner rows for a list of Integer values: getView and getDropDownView both delegate to
 * buildView, so the closed spinner and its drop-down list show identical rows from
 * custom_row_spinner in the FontManager typeface.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;

/*
* Adapts the spinner row layout for values stored in Integer lists.
* */
public class IntegerSpinnerAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater inflater;
    private ArrayList<Integer> items;

    public IntegerSpinnerAdapter(Context context, int textViewResourceId, ArrayList<Integer> objects) {

        super(context, textViewResourceId, objects);

        this.items = objects;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Position indexes items directly, so it must lie in 0..size-1 or get throws
     * IndexOutOfBoundsException.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {

        View row;

        // A new row is inflated on every call and convertView is not reused; passing false leaves
        // attaching the row to parent to the spinner.
        row = inflater.inflate(R.layout.custom_row_spinner, parent, false);

        TextView txt = (TextView) row.findViewById(R.id.txt);
        // Position 9 gets a "+" suffix, so a tenth value 10 reads "10+".
        txt.setText(position == 9 ? items.get(position) + "+" : items.get(position) + "");
        txt.setTypeface(FontManager.getInstance().getTypeface());

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){

        return buildView(position,convertView,parent);
    }

    @Override
    public View getView(int pos,View convertView, ViewGroup parent) {

        return buildView(pos,convertView,parent);
    }
}
