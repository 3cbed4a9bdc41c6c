/*
 * Shows postcode search results in a plain dialog and records which row was tapped.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the addresses a postcode search found; picking one sets selected and selectedIndex and
 * closes the dialog.
 */
public class AddressPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

    public boolean selected;
    public int selectedIndex;

    public AddressPickerDialog(Context context, ArrayList<AddressItem> addresses) {
        super(context);
        setTitle("Choose your address");
        ArrayList<String> lines = new ArrayList<String>();
        for (AddressItem address : addresses) {
            lines.add(address.getAddressLine1() + ", " + address.getTown() + " " + address.getPostcode());
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The caller reads these after the dialog closes; selected stays false if the dialog is
        // dismissed without a pick, and selectedIndex is then meaningless.
        selected = true;
        selectedIndex = position;
        dismiss();
    }
}
