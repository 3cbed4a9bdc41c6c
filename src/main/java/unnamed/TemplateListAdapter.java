/*
 * Lists template items with quantity, unit, stock, image and a check box, and sends quantity
 * changes to the server. The caller's list is the visible list and is filtered in place, while a
 * copy taken at construction holds the full set used to restore it. A quantity tap opens a picker
 * dialog; a confirmed value is sent at once, and the value 10 switches that row to an inline edit
 * box whose Done key sends the typed amount. Row listeners find their item through a position tag
 * set in getView and call into the hosting activity, which they cast to ReorderTemplates.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.mivenex.swiftcloud.ReorderTemplates;
import com.mivenex.swiftcloud.SwiftCloudApplication;
import com.mivenex.swiftcloud.common.MySpinner;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TemplateListAdapter extends BaseAdapter {
	private ArrayList<TemplateItem> items;
	private List<TemplateItem> allItems;
	/**
	 * Replaced on each bind of a row that has quantity options, so it holds the spinner adapter
	 * created last.
	 */
	private QuantitySpinnerAdapter quantitySpinnerAdapter;
	private LayoutInflater inflater;
	private Activity activity;
	private ViewHolder holder;
	/**
	 * Maps each upper-cased first letter to the last position with that letter, because put
	 * overwrites. For "Apple", "avocado" and "Bread" the result is A to 1 and B to 2.
	 */
	private HashMap<String,Integer> sectionIndex;
	/**
	 * The section letters in sorted order, built once in the constructor from the index keys.
	 */
	private String[] sections;
	private String selectedCode;
	private int clickedPosition;
	/**
	 * The row picked by the last quantity tap; the dialog's value-10 branch and the Done key of
	 * the inline editor both act on this row.
	 */
	private int editPosition;
	/**
	 * The dismiss listener reads this field rather than its dialog argument, so it always sees the
	 * dialog opened last.
	 */
	QuantityPickerDialog pickerDialog;
	/**
	 * Each getView overwrites the two entries with that row's views before the map is handed to
	 * FieldBinder.applyLabels.
	 */
	private HashMap<String, View> textViewsById = new HashMap<String, View>();

	public TemplateListAdapter(Activity activity, ArrayList<TemplateItem> items) {
		this.activity = activity;
		this.items = items;
		allItems = new ArrayList<TemplateItem>();
		// A separate copy, so filter can clear the visible list and still refill it from the full
		// set.
		allItems.addAll(this.items);
		inflater = LayoutInflater.from(activity);
		sectionIndex = new LinkedHashMap<String,Integer>();
		for (int i=0;i<items.size();i++){
        	// A name with no characters makes substring throw here, so every item needs a
        	// non-empty name.
        	sectionIndex.put(items.get(i).getName().substring(0, 1).toUpperCase(Locale.US), i);         	
        }
		Set<String> sectionSet = sectionIndex.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionSet);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);	    
	}
	
	private void showQuantityDialog(final int position){
		pickerDialog = new QuantityPickerDialog(activity);
		// The dialog is shown before the dismiss listener is attached; the listener acts only when
		// the dialog reports a confirmed choice.
		pickerDialog.show();
		pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(pickerDialog != null && pickerDialog.confirmed){
					if(pickerDialog.value != 10){
						// A picked value of 3 is sent as the string "3".
						updateQuantity(position, pickerDialog.value + "");
						// Fields are reset as soon as the request starts, without waiting for the
						// server's answer.
						FieldBinder.resetFields(activity);
					}else{
						// 10 switches the row to manual quantity entry
						items.get(editPosition).setEditing(true);
						notifyDataSetChanged();
					}					
				}				
			}
		});
	}
	
	/**
	 * Any exception from the reset is printed and swallowed, so a failure here does not stop the
	 * caller.
	 */
	private void refreshBasket(){
		try{
			FieldBinder.resetFields(activity);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public ArrayList<TemplateItem> getItems() {
		return items;
	}
	
/**
 * Sends the row's template id, the new quantity and the row's selected unit code as one message
 * under module UpdateTemplateQty. A loading dialog stays up until either callback runs. The local
 * quantity changes only when the reply is a response whose status matches "ok" ignoring case; any
 * exception while reading the reply is dropped and leaves the item as it was.
 */
public void updateQuantity(final int position, final String quantity){	
		
		final LoadingDialog dialog = new LoadingDialog(activity);
	
		if(items == null){
			return;
		}
		
		// The same index is read again when the answer arrives, so the result is stored on
		// whichever item holds that index at that moment.
		final String templateId = items.get(position).getTemplateId();
		final String templateCode = items.get(position).getSelectedCode();
		
		dialog.show();
		
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("p_module", "UpdateTemplateQty"));				
		params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
		params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildMessage(templateId, quantity, templateCode)));
										
		new ServiceTask(activity, params, "UpdateTemplateQty", new ApiResponseListener() {
			
			@Override
			public void onSuccess(String tag, Object result, ArrayList<?> list) {
				
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
				
				try{
					BasketResponse response = (BasketResponse) result;
					
					if(response != null && response.getStatus().equalsIgnoreCase("ok")){
						items.get(position).setQuantity(quantity);
						notifyDataSetChanged();
					}
				}catch(Exception e){
					
				}		
			}
			
			@Override
			public void onError(String tag, Exception error) {
				if(dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		}).execute();
	}
	
/**
 * Sends the row's new quantity and note, in the row's selected unit; both are stored locally once
 * the server answers "ok".
 */
public void updateQuantityAndNote(final int position, final String quantity, final String note){	
	
	final LoadingDialog dialog = new LoadingDialog(activity);

	if(items == null){
		// Returning here, before show, leaves no loading dialog on screen.
		return;
	}
	
	final String templateId = items.get(position).getTemplateId();
	final String templateCode = items.get(position).getSelectedCode();

	dialog.show();
	
	List<NameValuePair> params=new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("p_module", "UpdateTemplateQty"));				
	params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
	params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildMessage(templateId, quantity, templateCode, note)));
									
	new ServiceTask(activity, params, "UpdateTemplateQty", new ApiResponseListener() {
		
		@Override
		public void onSuccess(String tag, Object result, ArrayList<?> list) {
			
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
			
			try{
				BasketResponse response = (BasketResponse) result;
				
				if(response != null && response.getStatus().equalsIgnoreCase("ok")){
					items.get(position).setNote(note);
					// This path sets the edited quantity and the note, not the quantity that
					// getView shows in the row.
					items.get(position).setEditedQuantity(quantity);
					notifyDataSetChanged();
				}
			}catch(Exception e){
				
			}		
		}
		
		@Override
		public void onError(String tag, Exception error) {
			if(dialog != null && dialog.isShowing())
				dialog.dismiss();
		}
	}).execute();
}
	
	/**
	 * Lower-cases with the default locale and keeps items whose lower-cased name contains the
	 * query; an empty query restores every item. Because the visible list is the caller's own
	 * list, the caller sees the filtered contents too. For example, "MIL" becomes "mil" and keeps
	 * "Semi-Skimmed Milk".
	 */
	public void filter(String query) {
		
	    query = query.toLowerCase(Locale.getDefault());
	    items.clear();
	    if (query.length() == 0) {
	        items.addAll(allItems);
	    } else {
	        for (TemplateItem item : allItems) {
	            if (item.getName().toLowerCase(Locale.getDefault()).contains(query)) {
	                items.add(item);
	            }
	        }
	    }
	   
	    notifyDataSetChanged();
	}
	
	/**
	 * Only visible items are scanned, so checked items hidden by the current filter are left out.
	 */
	public ArrayList<String> getSelectedIds(){
		 ArrayList<String> selectedIds = new ArrayList<String>();
		 for(TemplateItem item : items){
			 if(item.isChecked()){
				 selectedIds.add(item.getTemplateId());
			 }
		 }
		 return selectedIds;
	}
	
	/**
	 * Returns ids of the visible items only, in their current order.
	 */
	public ArrayList<String> getAllIds(){
		 ArrayList<String> ids = new ArrayList<String>();
		 for(TemplateItem item : items){
			 ids.add(item.getTemplateId());
		 }
		 return ids;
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
		// The position serves as the id, so it changes whenever filter changes the visible list.
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// Font and plus-icon colour are set only when a row is inflated, since they do not depend
		// on the item. Color.parseColor throws if the theme colour string cannot be parsed.
		if (row == null) {
			row = inflater.inflate(R.layout.custom_row_templet_row, parent, false);
			holder = new ViewHolder();
			holder.rowLayout = (RelativeLayout) row.findViewById(R.id.relRow);
			holder.editLayout = (RelativeLayout) row.findViewById(R.id.relEditQuantity);
			holder.quantityEdit = (EditText) row.findViewById(R.id.edtEditQuantity);
			holder.editButton = (ImageButton) row.findViewById(R.id.ibtnEditQuantity);
			
			holder.logo = (ImageView) row.findViewById(R.id.imgProductLogo);
			holder.basketIcon = (ImageView) row.findViewById(R.id.imgBasketCount);
			holder.nameText = (TextView) row.findViewById(R.id.txtProductName);
			holder.skuText = (TextView) row.findViewById(R.id.txtSKUCode);
			holder.quantityText = (TextView) row.findViewById(R.id.txtQuantity);
			holder.featuresText = (TextView) row.findViewById(R.id.txtFeatures);
			holder.priceText = (TextView) row.findViewById(R.id.txtProductPrice);
			holder.unitsText = (TextView) row.findViewById(R.id.txtQuantityUnits);
			holder.stockText = (TextView) row.findViewById(R.id.txtFreeStock);
			holder.quantitySpinner = (MySpinner) row.findViewById(R.id.spnQuantity);
			holder.checkBox = (CheckBox) row.findViewById(R.id.chkTemplate);
			holder.imageTitle = (TextView) row.findViewById(R.id.txtimageTitle);
			holder.companyLogoContainer = (LinearLayout) row.findViewById(R.id.llCompanyLogoContainer);
			holder.plusIcon = (ImageView) row.findViewById(R.id.imgPlus);
			
			
			holder.nameText.setTypeface(FontManager.getInstance().getTypeface());
			holder.skuText.setTypeface(FontManager.getInstance().getTypeface());
			holder.quantityText.setTypeface(FontManager.getInstance().getTypeface());
			holder.unitsText.setTypeface(FontManager.getInstance().getTypeface());
			holder.stockText.setTypeface(FontManager.getInstance().getTypeface());
			holder.featuresText.setTypeface(FontManager.getInstance().getTypeface());
			holder.plusIcon.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
			
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		TemplateItem item = items.get(position);
		
		textViewsById.put("504", holder.stockText);
		textViewsById.put("506", holder.imageTitle);
		
		// The basket image is set again on each bind; INVISIBLE below keeps its space in the
		// layout, unlike GONE.
		holder.basketIcon.setImageResource(R.drawable.product_search_basket);
		
		if(item.getBasketCount() != null && !item.getBasketCount().equalsIgnoreCase("0")){
			holder.basketIcon.setVisibility(View.VISIBLE);
 		}else{
 			holder.basketIcon.setVisibility(View.INVISIBLE); 			
 		}
		
		// The name is parsed as HTML, so tags and entities in it are rendered rather than shown as
		// text.
		holder.nameText.setText(Html.fromHtml(item.getName()));
		holder.skuText.setText(item.getSku());	
		holder.quantityText.setText(item.getQuantity());
		holder.unitsText.setText(item.getUnits());
		
		// Only a flag equal to "Y", ignoring case, hides the stock line; its text is still filled
		// in below either way.
		if(SwiftCloudApplication.getInstance().settings.getHideStockFlag() != null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getHideStockFlag()) &&
			 SwiftCloudApplication.getInstance().settings.getHideStockFlag().equalsIgnoreCase("Y")){
			holder.stockText.setVisibility(View.GONE);
		}else{
			holder.stockText.setVisibility(View.VISIBLE);
		}
		holder.stockText.setText("Stock " + item.getStock());
		
		if(item.getFeatures() != null && !TextUtils.isEmpty(item.getFeatures())){
			holder.featuresText.setVisibility(View.VISIBLE);
			holder.featuresText.setText(item.getFeatures());
		}else{
			holder.featuresText.setVisibility(View.GONE);				
		}
		
		// The price view is hidden on every bind.
		holder.priceText.setVisibility(View.GONE);
		
		// With no image URL the logo is cleared, so a recycled row keeps no other item's image.
		if(item.getImageUrl() != null && !item.getImageUrl().equalsIgnoreCase("")){
			ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.logo, new ImageSize(
	    			SwiftCloudApplication.getInstance().getLogoWidth(), 
	    			SwiftCloudApplication.getInstance().getLogoHeight()));			
		} else {
			ImageLoader.getInstance().cancelDisplayTask(holder.logo);
			holder.logo.setImageDrawable(null);
		}

		if(item.getQuantityOptions() != null){
			// Each spinner adapter gets this adapter and the row position so it can act on the
			// right item. When an item has no options, the spinner keeps whatever adapter its
			// recycled row had.
			quantitySpinnerAdapter = new QuantitySpinnerAdapter(activity, R.layout.custom_row_cloudfinalize_spinner, item.getQuantityOptions(), holder.quantitySpinner, this, position);
			holder.quantitySpinner.setAdapter(quantitySpinnerAdapter);								
		}
		
		// In edit mode the box replaces the quantity text, takes focus and forces the soft
		// keyboard open. setOnEditorActionListener replaces any earlier listener, while
		// addTextChangedListener adds one more watcher on each bind.
		if(item.isEditing()){
			holder.editLayout.setVisibility(View.VISIBLE);
			holder.quantityText.setVisibility(View.GONE);
			holder.quantityEdit.requestFocus();
			holder.quantityEdit.setCursorVisible(true);
			holder.quantityEdit.setOnEditorActionListener(new QuantityEditorListener(holder.quantityEdit));
			InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.toggleSoftInputFromWindow(holder.quantityEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			holder.quantityEdit.addTextChangedListener(new QuantityTextWatcher(holder.quantityEdit, holder.editButton, position));
		}else{
			holder.editLayout.setVisibility(View.GONE);
			holder.quantityText.setVisibility(View.VISIBLE);
			// Clearing the box means a recycled row that enters edit mode later starts with no
			// leftover text.
			holder.quantityEdit.setText("");
		}
		
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getImageTitle())){
			holder.imageTitle.setVisibility(View.VISIBLE);
			holder.imageTitle.setText(SwiftCloudApplication.getInstance().settings.getImageTitle());
		}else{
			holder.imageTitle.setVisibility(View.GONE);
		}
		
		holder.logo.setTag(position);
		holder.logo.setOnClickListener(detailClickListener);	
		
		holder.companyLogoContainer.setTag(position);
		holder.companyLogoContainer.setOnClickListener(detailClickListener);
		
		// The long-click and click listeners both read the row position from the tag.
		holder.rowLayout.setTag(position);
		holder.rowLayout.setOnLongClickListener(rowLongClickListener);
		holder.rowLayout.setOnClickListener(toggleClickListener);
		
		holder.quantityText.setTag(position);
		holder.quantityText.setOnClickListener(quantityClickListener);
		
		holder.unitsText.setTag(position);
		// A new listener per bind ties the units text to this row's own spinner.
		holder.unitsText.setOnClickListener(new SpinnerClickListener(holder.quantitySpinner));
		
		holder.checkBox.setTag(position);
		holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
		
		holder.plusIcon.setTag(position);
		holder.plusIcon.setOnClickListener(plusClickListener);
		
		holder.editButton.setOnClickListener(new ClearTextClickListener(holder.quantityEdit));
		
		// The flag is cleared before the click so that the rebinds the click may cause do not
		// trigger it again.
		if(item.isPendingRefresh()){
			item.setPendingRefresh(false);
			holder.unitsText.performClick();
		}
		
		// This runs after the listener and tag are set, so when a recycled box changes state the
		// callback writes this item's own value back to it and asks for a redraw.
		holder.checkBox.setChecked(item.isChecked());
		
		// Labels apply only when the flag is "Y", ignoring case, and a label set exists.
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()) &&
		   SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y") &&
		   SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null){
			FieldBinder.applyLabels(textViewsById, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
		}		
		
		return row;
	}
	
	/**
	 * Empties the inline edit box; the text watcher then sees length 0 and hides the clear button.
	 */
	class ClearTextClickListener implements View.OnClickListener{

		EditText editText;
		
		ClearTextClickListener(EditText edtText){
			this.editText = edtText;
		}
		
		@Override
		public void onClick(View v) {
			this.editText.setText("");
		}
		
	}
	
	/**
	 * Flips the stored state and redraws, so the check box shows the new value on the next bind.
	 */
	View.OnClickListener toggleClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			
			boolean isChecked = !items.get(position).isChecked();
			
			items.get(position).setChecked(isChecked);
			notifyDataSetChanged();
		}
	};
	
	View.OnClickListener plusClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// The host activity must be ReorderTemplates, or the cast in this handler throws
			// ClassCastException.
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			
			((ReorderTemplates)activity).addProductToBasket(items.get(position).getTemplateId());
		}
	};
	
	/**
	 * Stores the row's template id and position on the activity before showing the delete dialog,
	 * so the dialog acts on this row.
	 */
	View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) 
		{
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			((ReorderTemplates)activity).templateId = items.get(position).getTemplateId();
			((ReorderTemplates)activity).selectedPosition = position;
			((ReorderTemplates)activity).showDeleteDialog();
			// Returning false leaves the long press unconsumed, so the framework may also deliver
			// the row's ordinary click.
			return false;
		}
	};
	
	View.OnClickListener quantityClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			int position = Integer.parseInt(String.valueOf(v.getTag()));
			// Records the tapped row before the dialog opens, because the dismiss handling and the
			// inline editor read editPosition later.
			clickedPosition = position;
			selectedCode = items.get(position).getSelectedCode();
			editPosition = position;
			showQuantityDialog(position);			
		}
	};
	
	/**
	 * Opens product details only when the item has an image URL. A URL starting with "http" (which
	 * also covers "https") is passed as it is; any other value is appended to the image base URL,
	 * so "img/p1.jpg" becomes the base URL followed by "img/p1.jpg".
	 */
	View.OnClickListener detailClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// Unlike the other handlers, toString is called on the tag directly, so a view without
			// a tag throws here.
			int position = Integer.parseInt(v.getTag().toString());
			String url = items.get(position).getImageUrl();
			
			if(url != null && !url.equalsIgnoreCase("")){
				Intent intent = new Intent(activity, com.mivenex.swiftcloud.ProductDetails.class);
				intent.putExtra("name", items.get(position).getName()); 
				intent.putExtra("sku", items.get(position).getSku());
				intent.putExtra("id", items.get(position).getId());
				intent.putExtra("url",  
						items.get(position).getImageUrl().startsWith("http") ?
						items.get(position).getImageUrl() : 
							SwiftCloudApplication.getInstance().getImageBaseUrl() + items.get(position).getImageUrl());
				
				activity.startActivity(intent);			
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		}
	};	
	
	/**
	 * Saves the new state on the item and redraws the list.
	 */
	CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = Integer.parseInt(String.valueOf(buttonView.getTag()));
			items.get(position).setChecked(isChecked);
			notifyDataSetChanged();
		}
	}; 
	
	/**
	 * On the Done action with non-blank text, stores the trimmed text on the activity, leaves edit
	 * mode, sends the amount for editPosition and resets the fields. Blank text and other actions
	 * leave the row in edit mode.
	 */
	class QuantityEditorListener implements TextView.OnEditorActionListener{

		private EditText editText;
		
		public QuantityEditorListener(EditText editText){
			this.editText = editText;
		}
		
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			
			if (actionId == EditorInfo.IME_ACTION_DONE) {   
				if(!editText.getText().toString().trim().equalsIgnoreCase("")){
					((ReorderTemplates)activity).templateName = editText.getText().toString().trim();
					items.get(editPosition).setEditing(false);
					notifyDataSetChanged();
					updateQuantity(editPosition, editText.getText().toString().trim());
					// The reset runs right after the request starts, not after the server answers.
					refreshBasket();
				}
			}
			
			// Returning false leaves the action unconsumed, so the editor's default handling of
			// Done still runs.
			return false;
		}

		
	}
	
	/**
	 * Shows the clear button while the box holds text, hides it when the box is empty, and clears
	 * any error on each change.
	 */
	class QuantityTextWatcher implements TextWatcher{
		
		private ImageButton clearButton;
		private EditText editText;
		private int rowPosition;
		
		public QuantityTextWatcher(EditText edtText, ImageButton editBtn, int rowPos){
			editText = edtText;
			clearButton = editBtn;
			rowPosition = rowPos;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
							
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {								
			if(editText != null && clearButton != null) {
				if(s.length()>0) {
					clearButton.setVisibility(View.VISIBLE);						
					
				} else {
					clearButton.setVisibility(View.GONE);						
				}

				editText.setError(null);		
			
			}	
		}	
	}
	
	/**
	 * Copies the row's quantity, template id, SKU and item id onto the activity. If a picker is
	 * already marked as requested for the item, it opens the row's spinner; otherwise it asks the
	 * activity for selling units.
	 */
	class SpinnerClickListener implements View.OnClickListener {
		
		private Spinner spinner;
		
		public SpinnerClickListener(Spinner spinner){
			this.spinner = spinner;
		}
		
	    @Override
	    public void onClick(View v) 
	    {	    	
	    	int position = Integer.parseInt(String.valueOf(v.getTag()));
	    	boolean isPickerRequested = items.get(position).isPickerRequested();
	    	((ReorderTemplates)activity).selectedPosition = position;
	    	((ReorderTemplates)activity).templateName = items.get(position).getQuantity();
	    	((ReorderTemplates)activity).templateId = items.get(position).getTemplateId();
	    	((ReorderTemplates)activity).categoryCode = items.get(position).getSku();
	    	((ReorderTemplates)activity).subCategoryCode = items.get(position).getId();
	    	if(isPickerRequested){
	    		spinner.performClick();
	    	}else{
	    		((ReorderTemplates)activity).requestSellingUnits();
	    	}
	    }
	}
	
	class ViewHolder {
		RelativeLayout rowLayout;
		RelativeLayout editLayout;
		EditText quantityEdit;
		ImageButton editButton;
		ImageView logo;
		ImageView basketIcon;
		TextView nameText;
		TextView skuText;
		TextView quantityText;
		TextView featuresText;
		TextView priceText;
		MySpinner quantitySpinner;
		TextView unitsText;
		TextView stockText;
		CheckBox checkBox;
		TextView imageTitle;
		LinearLayout companyLogoContainer;
		ImageView plusIcon;
	}

}
