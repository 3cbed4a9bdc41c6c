/*
 * Binds OrderSummary items to the rows of an order list and groups rows under a date header that
 * appears only where the date changes from the row above. getView reuses rows through an
 * OrderSummaryHolder kept as the view tag, fills labels and values, and tags the PDF button, the
 * row and the reorder area with the position so the three listeners can find their order. The host
 * activity decides where taps lead: a History host gets its own PDF handler and detail screen, and
 * any other host is treated as the invoice variant. A reorder tap asks for confirmation, using
 * texts from setReorderTexts or built-in defaults, then posts the order to the basket service and
 * shows the server's reply.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.mivenex.swiftcloud.History;
import com.mivenex.swiftcloud.HistoryDetail;
import com.mivenex.swiftcloud.InvoiceHistory;
import com.mivenex.swiftcloud.InvoiceHistoryDetail;
import com.mivenex.swiftcloud.SwiftCloudApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderHistorySummaryAdapter extends BaseAdapter 
{
	private Activity activity;
	private ArrayList<OrderSummary> items;
	private LayoutInflater inflater;
	/**
	 * Shown while the add-to-basket request runs, and hidden again on success or error.
	 */
	private LoadingDialog progress;
	private OrderSummaryHolder holder;
	/**
	 * Optional texts for the reorder confirmation; null selects the built-in English defaults.
	 */
	private ReorderPromptTexts reorderTexts;
	/**
	 * Label codes mapped to the label views of the row being bound, re-put on every getView call.
	 */
	private HashMap<String, View> viewsByCode = new HashMap<String, View>();
	
	public OrderHistorySummaryAdapter(Activity activity, ArrayList<OrderSummary> items)
	{
		this.activity = activity;
		this.items = items;
		inflater = LayoutInflater.from(activity);
		progress = new LoadingDialog(activity);
	}
	

	/**
	 * Returns the backing list itself, not a copy, so changes made through it appear once the list
	 * view refreshes.
	 */
	public ArrayList<OrderSummary> getItems() 
	{
		return items;
	}
	
	/**
	 * Can be called at any time; the texts are read when the reorder area is tapped, not when rows
	 * are bound.
	 */
	public void setReorderTexts(ReorderPromptTexts reorderTexts) 
	{
		this.reorderTexts = reorderTexts;
	}
	
	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		// Inflate and look up children only when there is no row to recycle; the label fonts set
		// here stay with the row when it is reused.
		if(view == null)
    	{
    		view = inflater.inflate(R.layout.custom_row_order_history_summary, parent, false);
    		
    		holder = new OrderSummaryHolder();
    		holder.dateHeader = (TextView) view.findViewById(R.id.txtDateHeader);
    		holder.orderNo = (TextView) view.findViewById(R.id.txtOrderNo);
    		holder.noOfItems = (TextView) view.findViewById(R.id.txtNoOfItems);
    		holder.orderValue = (TextView) view.findViewById(R.id.txtOrderValue);
    		holder.poNo = (TextView) view.findViewById(R.id.txtPONo);
    		holder.orderStatus = (TextView) view.findViewById(R.id.txtOrderStatus);
    		holder.orderNoValue = (TextView) view.findViewById(R.id.txtOrderNoValue);
    		holder.noOfItemsValue = (TextView) view.findViewById(R.id.txtNoOfItemsValue);
    		holder.orderValueValue = (TextView) view.findViewById(R.id.txtOrderValueValue);
    		holder.poNoValue = (TextView) view.findViewById(R.id.txtPONoValue);
    		holder.orderStatusValue = (TextView) view.findViewById(R.id.txtOrderStatusValue);
    		holder.pdfButton = (ImageView) view.findViewById(R.id.btnPDF);
    		holder.plusIcon = (ImageView) view.findViewById(R.id.imgPlus);
    		holder.rowLayout = (RelativeLayout) view.findViewById(R.id.relRow);
    		holder.plusLayout = (RelativeLayout) view.findViewById(R.id.relPlus);
    		
    		//hide Order Status
    		holder.statusLayout = (LinearLayout)view.findViewById(R.id.llOrderStatus);
    		
    		holder.dateHeader.setTypeface(FontManager.getInstance().getTypeface());
    		holder.orderNo.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
    		holder.noOfItems.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
    		holder.orderValue.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
    		holder.poNo.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
    		holder.orderStatus.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
    		holder.orderNoValue.setTypeface(FontManager.getInstance().getTypeface());
    		holder.noOfItemsValue.setTypeface(FontManager.getInstance().getTypeface());
    		holder.orderValueValue.setTypeface(FontManager.getInstance().getTypeface());
    		holder.poNoValue.setTypeface(FontManager.getInstance().getTypeface());
    		holder.orderStatusValue.setTypeface(FontManager.getInstance().getTypeface());
    		    		
    		view.setTag(holder);
    	}
    	else
    	{
    		holder = (OrderSummaryHolder) view.getTag();
    	}
		
		// These views are handed, with the configured labels, to FieldBinder.applyLabels at the
		// end of getView.
		viewsByCode.put("552", holder.orderNo);
		viewsByCode.put("553", holder.noOfItems);
		viewsByCode.put("554", holder.orderValue);
		viewsByCode.put("555", holder.poNo);
			
		// A label is set only when the item has one, so an empty label leaves whatever text the
		// view already holds, from the layout or from an order the recycled row showed before.
		if(!TextUtils.isEmpty(items.get(position).getOrderNoLabel()))
		holder.orderNo.setText(items.get(position).getOrderNoLabel());
		
		if(!TextUtils.isEmpty(items.get(position).getItemsLabel()))
		holder.noOfItems.setText(items.get(position).getItemsLabel());
		
		if(!TextUtils.isEmpty(items.get(position).getValueLabel()))
		holder.orderValue.setText(items.get(position).getValueLabel());
		
		if(!TextUtils.isEmpty(items.get(position).getPoLabel()))
		holder.poNo.setText(items.get(position).getPoLabel());
		
		holder.dateHeader.setText(items.get(position).getOrderDate());
		
		holder.orderNoValue.setText(items.get(position).getOrderNo());
		holder.noOfItemsValue.setText(items.get(position).getItemCount());
		
		// Same display-mode rule as the detail rows: "Y" shows the price, "N" hides the value, and
		// any other mode string is shown instead of the price. The label stays visible in every
		// case.
		if(SwiftCloudApplication.getInstance().getUserProfile().getDisplayMode().equalsIgnoreCase("Y"))
		{
			holder.orderValueValue.setVisibility(View.VISIBLE);
			holder.orderValueValue.setText(items.get(position).getPrice());
		}
		else if(SwiftCloudApplication.getInstance().getUserProfile().getDisplayMode().equalsIgnoreCase("N"))
		{
			holder.orderValueValue.setVisibility(View.GONE);
		}
		else
		{
			holder.orderValueValue.setVisibility(View.VISIBLE);
			holder.orderValueValue.setText(SwiftCloudApplication.getInstance().getUserProfile().getDisplayMode());
		}
		
		// Status text may contain HTML; with no status, the whole status block is hidden.
		if(TextUtils.isEmpty(items.get(position).getStatus()))
		{
			holder.statusLayout.setVisibility(View.GONE);
		}
		else
		{
			holder.statusLayout.setVisibility(View.VISIBLE);
			holder.orderStatusValue.setText(Html.fromHtml(items.get(position).getStatus()));
		}
		
		// The PO views show only for an order with a PO number, so a recycled row hides another
		// order's PO.
		if(!TextUtils.isEmpty(items.get(position).getPoNumber()))
		{
			holder.poNo.setVisibility(View.VISIBLE);
			holder.poNoValue.setVisibility(View.VISIBLE);
			holder.poNoValue.setText(items.get(position).getPoNumber());
		}
		else
		{
			holder.poNo.setVisibility(View.GONE);
			holder.poNoValue.setVisibility(View.GONE);
		}
		
		// Positions are re-tagged on every bind so the listeners of a recycled row act on the
		// order now shown.
		holder.pdfButton.setTag(position);
		holder.pdfButton.setOnClickListener(invoiceClickListener);
		
		holder.rowLayout.setTag(position);
		holder.rowLayout.setOnClickListener(detailClickListener);
		
		holder.plusLayout.setTag(position);
		holder.plusLayout.setOnClickListener(reorderClickListener);
		
		// The icon colour is parsed from settings.getIconColor() on every bind; a string
		// Color.parseColor cannot read makes it throw.
		holder.plusIcon.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().settings.getIconColor()));

		// The date header shows for the first row and wherever the order date differs, ignoring
		// case, from the row above. Example: dates D1, D1, D2 give show, hide, show. Any exception
		// here, such as one from a null date, is swallowed and leaves the header as the reused row
		// had it.
		try 
		{
			if(position == 0)
			{
				holder.dateHeader.setVisibility(View.VISIBLE);
			}
			else
			{
				String previous = ((OrderSummary)getItem(position - 1)).getOrderDate();
				
				if(((OrderSummary)getItem(position)).getOrderDate().equalsIgnoreCase(previous))
				{
					holder.dateHeader.setVisibility(View.GONE);
				}
				else
				{
					holder.dateHeader.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {}
		
		// Custom labels apply only when the settings flag is "Y" in any case and the label list is
		// not null.
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()))
		{
			if(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y"))
			{
				if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null)
				{
					FieldBinder.applyLabels(viewsByCode, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Opens the order's PDF through the host activity. A host that is not History is cast to
	 * InvoiceHistory, so only these two hosts can handle this tap.
	 */
	View.OnClickListener invoiceClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int position = Integer.parseInt(v.getTag().toString());
			
			if(activity instanceof History)
				((History)activity).openPdf(items.get(position).getOrderNo());
			else
				((InvoiceHistory)activity).openPdf(items.get(position).getOrderNo());
		}
	};
	
	/**
	 * Opens the matching detail screen with the extras "orderNO", "price" and "orderDate"; hosts
	 * other than History get InvoiceHistoryDetail.
	 */
	View.OnClickListener detailClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int position = Integer.parseInt(v.getTag().toString());
			
			String orderNo = items.get(position).getOrderNo();
			String price = items.get(position).getPrice();
			String orderDate = items.get(position).getOrderDate();
			
			if(activity instanceof History)
				activity.startActivity(new Intent(activity, HistoryDetail.class).putExtra("orderNO", orderNo).putExtra("price", price).putExtra("orderDate", orderDate));
			else
				activity.startActivity(new Intent(activity, InvoiceHistoryDetail.class).putExtra("orderNO", orderNo).putExtra("price", price).putExtra("orderDate", orderDate));

			activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
	};
	
	View.OnClickListener reorderClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int position = Integer.parseInt(v.getTag().toString());
			
			// Declared final so the dialog and service callbacks created below can read it.
			final String orderNo = items.get(position).getOrderNo();
			
			String title = "";
			String message;
			String positive;
			String negative;
					
			// Without configured texts, a fixed English title, question and Yes/No buttons are
			// used.
			if(reorderTexts == null)
			{
				title = "Order";
				message = "Do you wish to reorder ALL items order?";
				positive = "Yes";
				negative = "No";
			}
			else
			{
				title = reorderTexts.getTitle();
				message = reorderTexts.getMessage();
				positive = reorderTexts.getPositiveText();
				negative = reorderTexts.getNegativeText();
			}	
			
			new MessageDialog(activity, title, message, positive, negative, "", new DialogCallback() 
			{
				@Override
				public void onNegativeClick(String tag, String message) 
				{
					
				}
				
				@Override
				public void onPositiveClick(String tag, String message) 
				{
					// The progress dialog goes up before the request and comes down on both the
					// error path and the success path.
					progress.show();
			    	
		    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		            nameValuePairs.add(new BasicNameValuePair("p_module", "AddOrderHistoryToBasket"));
		            nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
		            // MessageBuilder wraps the order number into the p_msg parameter; p_module and
		            // the ServiceTask tag both name the AddOrderHistoryToBasket call.
		            nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildOrderMessage(orderNo)));
		            
		            new ServiceTask(activity, nameValuePairs, "AddOrderHistoryToBasket", new ApiResponseListener() 
		            {
		                @Override
		                public void onError(String tag, Exception error) 
		                {
		                	progress.hide();                	    	
		                }

		                @Override
		                public void onSuccess(String tag, Object response, ArrayList<?> list) 
		                {
		                	progress.hide();
		                	
		                	// A null response shows nothing. Otherwise the response is treated as
		                	// a BasketResponse, and its own title, message and button texts fill a
		                	// reply dialog whose button callbacks do nothing.
		                	if(response != null)
		                	{
		                		BasketResponse basketResponse = (BasketResponse)response;

		                		new MessageDialog(activity, basketResponse.getTitle(), basketResponse.getMessage(), basketResponse.getPositiveButton(), basketResponse.getNegativeButton(), "", new DialogCallback() 
		                		{
		    						@Override
		    						public void onNegativeClick(String tag, String message) 
		    						{
		    						}
		    						
		    						@Override
		    						public void onPositiveClick(String tag, String message) 
		    						{
		    						}
		    					});
		                	}
		                }
		            }).execute();
				}
			});
		}
	};
	
	/**
	 * Cached child views of one summary row, stored as the row's tag.
	 */
	static class OrderSummaryHolder
	{
		TextView dateHeader;
		TextView orderNo;
		TextView noOfItems;
		TextView orderValue;
		TextView poNo;
		TextView orderStatus;
		TextView orderNoValue;
		TextView noOfItemsValue;
		TextView orderValueValue;
		TextView poNoValue;
		TextView orderStatusValue;
		ImageView pdfButton;
		ImageView plusIcon;
		RelativeLayout rowLayout;
		RelativeLayout plusLayout;
		//hide Order Status
		LinearLayout statusLayout;
	}
}
