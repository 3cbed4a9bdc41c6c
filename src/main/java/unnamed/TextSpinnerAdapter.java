/*
 * Shows the text of each SpinnerItem in the app font, using one row layout for both the closed
 * spinner and its drop-down list.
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

public class TextSpinnerAdapter extends ArrayAdapter<SpinnerItem>
{
	private Context context;
	private ArrayList<SpinnerItem> items;
	private LayoutInflater inflater;
	
	public TextSpinnerAdapter(Context context, int textViewResourceId, ArrayList<SpinnerItem> items)
	{
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Inflates a fresh row on every call without reusing convertView, then sets the item's text
	 * and the app typeface; getView and getDropDownView both return this row.
	 */
	public View buildRow(int position, View convertView, ViewGroup parent)
	{
		View row = inflater.inflate(R.layout.custom_row_spinner, parent, false);
		TextView text = (TextView) row.findViewById(R.id.txt);
		text.setText(items.get(position).getText());
		text.setTypeface(FontManager.getInstance().getTypeface());
				
		return row;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return buildRow(position, convertView, parent);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return buildRow(position, convertView, parent);
	}
}
