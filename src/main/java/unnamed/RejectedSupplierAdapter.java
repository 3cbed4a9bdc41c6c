/*
 * Shows supplier records as list rows with the company name, a joined address and a logo,
 * recycling inflated rows through a holder kept in each row's tag. A tap on a row stores that
 * supplier on the application object and opens the rejected-supplier detail screen with a slide
 * animation. The adapter reads the caller's list directly, so changes the caller makes to it
 * appear after notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.mivenex.swiftcloud.SwiftCloudApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;

public class RejectedSupplierAdapter extends BaseAdapter{
	
	private ArrayList<SupplierDetails> items;	
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Reassigned on every getView call, so between calls it refers only to the holder of the row
	 * bound last.
	 */
	private ViewHolder holder;
	
	public RejectedSupplierAdapter(Activity activity, ArrayList<SupplierDetails> items) {
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(activity);  
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot rather than a supplier and shifts
		// when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// A null row means there is no recycled view, so child lookups and font setup happen once
		// here and are cached in the holder.
		if (row == null) {
			row = inflater.inflate(R.layout.custom_row_rejected_suppliers, parent, false);
			holder = new ViewHolder();
			holder.rowLayout = (RelativeLayout) row.findViewById(R.id.relComanyRow);
			holder.logo = (ImageView) row.findViewById(R.id.imgCompanyProfile);
			holder.nameText = (TextView) row.findViewById(R.id.txtRejectedSupplierName);
			holder.descriptionText = (TextView) row.findViewById(R.id.txtRejectedSupplierDescription);
			
			holder.nameText.setTypeface(FontManager.getInstance().getTypeface());
			holder.descriptionText.setTypeface(FontManager.getInstance().getTypeface());
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		SupplierDetails supplier = items.get(position);
		
		// Non-empty lines are joined with line breaks, and the text shown ends with no break. Each
		// line must be non-null, or equalsIgnoreCase throws.
		String address = "";
		
		if(!supplier.getAddressLine1().equalsIgnoreCase("")){
			address = supplier.getAddressLine1() + "\n";			
		}
		
		if(!supplier.getAddressLine2().equalsIgnoreCase("")){
			address = address + supplier.getAddressLine2() + "\n";			
		}
		
		if(!supplier.getAddressLine3().equalsIgnoreCase("")){
			address = address + supplier.getAddressLine3() + "\n";			
		}
		
		if(!supplier.getAddressLine4().equalsIgnoreCase("")){
			address = address + supplier.getAddressLine4();			
		}
		
		holder.nameText.setText(supplier.getCompanyName());
		// For lines "12 High St", "", "Leeds" and "" the text builds to "12 High St\nLeeds\n", and
		// trim drops the last break to give "12 High St\nLeeds".
		holder.descriptionText.setText(address.trim());
		
		// With no logo URL the image is cleared, so a recycled row shows no other supplier's logo.
		if(supplier.getLogoUrl() != null && !supplier.getLogoUrl().equalsIgnoreCase("")){
			ImageLoader.getInstance().displayImage(supplier.getLogoUrl(), holder.logo, new ImageSize(
	    			SwiftCloudApplication.getInstance().getLogoWidth(), 
	    			SwiftCloudApplication.getInstance().getLogoHeight()));			
		} else {
			// Cancelling first stops a load still pending from this view's previous item from
			// landing after the clear.
			ImageLoader.getInstance().cancelDisplayTask(holder.logo);
			holder.logo.setImageDrawable(null);
		}

		// The position tag is what rowClickListener reads.
		holder.rowLayout.setTag(position);
		holder.rowLayout.setOnClickListener(rowClickListener);
		
		return row;
	}
	
	View.OnClickListener rowClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{	
			// The tag is the boxed Integer set in getView, so it goes through a string and back to
			// an int.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			
			((SwiftCloudApplication)activity.getApplication()).setSelectedSupplier(items.get(position));
			
			// The intent carries no extras; the supplier reaches the next screen only through the
			// application object set just above.
			Intent intent = new Intent(activity, com.mivenex.swiftcloud.RejectedSupplierDetail.class);
			activity.startActivity(intent);			
			activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	};
	
	class ViewHolder {
		RelativeLayout rowLayout;
		ImageView logo;
		TextView nameText;
		TextView descriptionText;		
	}
}
