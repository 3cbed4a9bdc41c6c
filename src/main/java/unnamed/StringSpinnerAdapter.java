/*
 * Supplies spinner rows for a list of String values, routing both getView and getDropDownView
 * through buildView so the selected item and the drop-down entries share the custom_row_spinner
 * layout.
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
* Adapts the spinner row layout for values stored in string list.
* */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private ArrayList<String> items;

    public StringSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {

        super(context, textViewResourceId, objects);

        this.items = objects;

        inflater = LayoutInflater.from(context);
    }

    public View buildView(int position, View convertView, ViewGroup parent) {

        View row;

        // A fresh row is inflated for each call rather than recycling convertView; false keeps the
        // spinner in charge of attaching it to parent.
        row = inflater.inflate(R.layout.custom_row_spinner, parent, false);

        TextView txt = (TextView) row.findViewById(R.id.txt);
        // Unlike the Integer adapter, no typeface or suffix is applied, so the text is shown
        // exactly as stored.
        txt.setText(items.get(position));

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
