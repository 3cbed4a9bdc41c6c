/*
 * Adapts a list of stock locations for a ListView, one row per location showing the location's
 * name and its free quantity. The list is kept by reference, not copied.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;

/**
 * StockCheckActivity's rows: a stock location and the quantity free there.
 */
public class StockListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FreeStockBean.Location> locations;

    public StockListAdapter(Context context, ArrayList<FreeStockBean.Location> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the row id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and both of its texts are overwritten, so row_stock is inflated
        // only when there is no view to recycle.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_stock, parent, false);
        ((TextView) row.findViewById(R.id.txtLocation)).setText(locations.get(position).getLocation());
        ((TextView) row.findViewById(R.id.txtQuantity)).setText(locations.get(position).getQuantity());
        return row;
    }
}
