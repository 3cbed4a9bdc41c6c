/*
 * Feeds a list view one row_filter row per FilterItem, with the filter's name and its selected
 * text. The adapter holds the caller's list by reference; setFilters swaps in another list and
 * redraws, and getView reuses a recycled row when one is offered.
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
 * The filter panel's rows: a filter's name and the values picked for it.
 */
public class FilterListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's own list, so changes made to it in place show only after
     * notifyDataSetChanged, and a null list makes getCount throw.
     */
    private ArrayList<FilterItem> filters;

    public FilterListAdapter(Context context, ArrayList<FilterItem> filters) {
        this.context = context;
        this.filters = filters;
    }

    public void setFilters(ArrayList<FilterItem> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its item once setFilters
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_filter, parent, false);
        ((TextView) row.findViewById(R.id.txtFilterName)).setText(filters.get(position).getName());
        ((TextView) row.findViewById(R.id.txtFilterSelected)).setText(filters.get(position).getSelectedText());
        return row;
    }
}
