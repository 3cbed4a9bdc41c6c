/*
 * Binds a list of OrderLine items to rows that show the product, SKU, quantity, amount and PO
 * number, plus a delivery block when the line has one. It also handles taps on each row. getView
 * builds or reuses a row through an OrderDetailHolder kept as the view's tag, fills it from the
 * line at that position, and stamps the position on the clickable views; the click listeners read
 * that tag back to find their line. A tap on the product image opens the product details screen. A
 * tap on the reorder area either shows a not-available notice or opens a ProductDialog, which
 * callers can then fetch through getDialog. Custom labels from the application's label config are
 * applied on every bind and can replace the not-available message.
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
import com.mivenex.swiftcloud.InvoiceHistoryDetail;
import com.mivenex.swiftcloud.ProductDetails;
import com.mivenex.swiftcloud.SwiftCloudApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderHistoryDetailAdapter extends BaseAdapter implements MessageListener
{
	private Activity activity;
	/**
	 * Same object as this, so the anonymous reorder listener can pass the adapter to ProductDialog
	 * as its message listener.
	 */
	private MessageListener self;
	private ArrayList<OrderLine> items;
	private LayoutInflater inflater;
	private ReorderPromptProvider callback;
	/**
	 * Holder of the row bound most recently; each getView call overwrites it, so it only describes
	 * the current row during that call.
	 */
	private OrderDetailHolder holder;
	private AppSettings settings;
	private LoadingDialog progress;
	private ProductDialog dialog;
	/**
	 * Maps label codes to the label views of the row being bound. getView re-puts the same four
	 * keys on every call, so between calls the entries point at the last bound row.
	 */
	private HashMap<String, View> viewsByCode = new HashMap<String, View>();
	/**
	 * Message for the not-available notice. It starts as the string resource and is replaced
	 * during getView by the text of label code 1045 when custom labels are on.
	 */
	private String notAvailableText = "";
	
	/**
	 * Reads the settings and the default not-available text once, here, rather than on every bind.
	 */
	public OrderHistoryDetailAdapter(Activity activity, ArrayList<OrderLine> items, ReorderPromptProvider callback)
	{
		this.activity = activity;
		this.items = items;
		this.callback = callback;
		inflater = LayoutInflater.from(activity);
		progress = new LoadingDialog(activity);
		settings = SwiftCloudApplication.getInstance().settings;
		self = this;
		notAvailableText = activity.getResources().getString(R.string.product_not_available);
	}

	/**
	 * Returns the ProductDialog opened by the latest reorder tap, or null before any such tap.
	 */
	public ProductDialog getDialog() 
	{
		return dialog;
	}

	/**
	 * Listener callback; no message changes the adapter's state or rows.
	 */
	@Override
	public void onMessage(String message) 
	{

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
		// The position doubles as the id, so ids follow the list order rather than the line.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		// A null view means there is no row to recycle: inflate one, look up every child once into
		// a holder, and set fonts and icon colours, which a recycled row already carries.
		if(view == null)
    	{
    		view = inflater.inflate(R.layout.custom_row_order_history_detail_new, parent, false);
    		
    		holder = new OrderDetailHolder();
    		holder.purchaserName = (TextView) view.findViewById(R.id.txtPurchaser);
    		holder.productName = (TextView) view.findViewById(R.id.txtProductName);
    		holder.sku = (TextView) view.findViewById(R.id.txtSKU);
    		holder.skuValue = (TextView) view.findViewById(R.id.txtSKUValue);
    		holder.quantity = (TextView) view.findViewById(R.id.txtQuantity);
    		holder.quantityValue = (TextView) view.findViewById(R.id.txtQuantityValue);
    		holder.amount = (TextView) view.findViewById(R.id.txtAmount);
    		holder.amountValue = (TextView) view.findViewById(R.id.txtAmountValue);
    		holder.poNo = (TextView) view.findViewById(R.id.txtPONo);
    		holder.poNoValue = (TextView) view.findViewById(R.id.txtPONoValue);
    		holder.plusLayout = (RelativeLayout) view.findViewById(R.id.relPlus);
    		holder.addressLayout = (RelativeLayout) view.findViewById(R.id.relAddress);
    		holder.companyLogo = (ImageView) view.findViewById(R.id.imgCompanyLogo);
    		holder.addressIcon = (ImageView) view.findViewById(R.id.imgAddress);
    		holder.plusIcon = (ImageView) view.findViewById(R.id.imgPlus);
    		holder.pdfButton = (ImageView) view.findViewById(R.id.btnPDF);
    		
    		//delivery header
    		holder.deliveryInfoLayout = (LinearLayout)view.findViewById(R.id.llDeliveryInformation);
    		holder.deliveryTitle = (TextView)view.findViewById(R.id.txtDeliveryTitle);
    		holder.invoiceTitle = (TextView)view.findViewById(R.id.txtInvoiceTitle);
    		holder.invoiceNumber = (TextView)view.findViewById(R.id.txtInvoiceNumber);
    		holder.deliveryNoTitle = (TextView)view.findViewById(R.id.txtDeliveryNoTitle);
    		holder.deliveryNumber = (TextView)view.findViewById(R.id.txtDeliveryNumber);
    		holder.carrierTitle = (TextView)view.findViewById(R.id.txtCarrierTitle);
    		holder.carrierName = (TextView)view.findViewById(R.id.txtCarrierName);
    		holder.trackingCodeTitle = (TextView)view.findViewById(R.id.txtTrackingCodeTitle);
    		holder.trackingCode = (TextView)view.findViewById(R.id.txtTrackingCode);
    		holder.deliveryStatusTitle = (TextView)view.findViewById(R.id.txtDeliveryStatusTitle);
    		holder.deliveryStatus = (TextView)view.findViewById(R.id.txtDeliveryStatus);
    		holder.deliveryDateTitle = (TextView)view.findViewById(R.id.txtDeliveryDateTitle);
    		holder.deliveryDateValue = (TextView)view.findViewById(R.id.txtDeliveryDateValue);
    		holder.deliveryQtyTitle = (TextView)view.findViewById(R.id.txtDeliveryQtyTitle);
    		holder.deliveryQtyValue = (TextView)view.findViewById(R.id.txtDeliveryQtyValue);
    	
    		
    		holder.purchaserName.setTypeface(FontManager.getInstance().getTypeface());
    		holder.productName.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
    		holder.sku.setTypeface(FontManager.getInstance().getTypeface());
    		holder.skuValue.setTypeface(FontManager.getInstance().getTypeface());
    		holder.quantity.setTypeface(FontManager.getInstance().getTypeface());
    		holder.quantityValue.setTypeface(FontManager.getInstance().getTypeface());
    		holder.amount.setTypeface(FontManager.getInstance().getTypeface());
    		holder.amountValue.setTypeface(FontManager.getInstance().getTypeface());
    		holder.poNo.setTypeface(FontManager.getInstance().getTypeface());
    		holder.poNoValue.setTypeface(FontManager.getInstance().getTypeface());
    		
    		//delivery header
    		holder.deliveryTitle.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
    		holder.invoiceTitle.setTypeface(FontManager.getInstance().getTypeface());
    		holder.invoiceNumber.setTypeface(FontManager.getInstance().getTypeface());
    		holder.deliveryNoTitle.setTypeface(FontManager.getInstance().getTypeface());
    		holder.deliveryNumber.setTypeface(FontManager.getInstance().getTypeface());
    		holder.carrierTitle.setTypeface(FontManager.getInstance().getTypeface());
    		holder.carrierName.setTypeface(FontManager.getInstance().getTypeface());
    		holder.trackingCodeTitle.setTypeface(FontManager.getInstance().getTypeface());
    		holder.trackingCode.setTypeface(FontManager.getInstance().getTypeface());
    		holder.deliveryStatusTitle.setTypeface(FontManager.getInstance().getTypeface());
    		holder.deliveryStatus.setTypeface(FontManager.getInstance().getTypeface());
    		holder.deliveryDateTitle.setTypeface(FontManager.getInstance().getTypeface());
    		holder.deliveryDateValue.setTypeface(FontManager.getInstance().getTypeface());
    		holder.deliveryQtyTitle.setTypeface(FontManager.getInstance().getTypeface());
    		holder.deliveryQtyValue.setTypeface(FontManager.getInstance().getTypeface());
    		
    		// getThemeColor must return a string Color.parseColor accepts, such as "#RRGGBB", or
    		// this throws IllegalArgumentException.
    		holder.addressIcon.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
    		holder.plusIcon.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
    		
    		// Storing the holder as the tag lets a recycled row skip all the findViewById lookups.
    		view.setTag(holder);
    	}
    	else
    	{
    		holder = (OrderDetailHolder) view.getTag();
    	}
		
		// Re-pointed on every bind so the codes refer to this row's label views when custom labels
		// are applied at the end of getView.
		viewsByCode.put("503", holder.sku);
		viewsByCode.put("562", holder.quantity);
		viewsByCode.put("505", holder.amount);
		viewsByCode.put("555", holder.poNo);
		
		// The DELIVERY check ignores case, so a SKU of "delivery" also hides the quantity. Both
		// branches set visibility because a recycled row may carry the other state.
		OrderLine line = items.get(position);
		
		//hide Quantity for DELIVERY line
		if(line.getSku().equalsIgnoreCase("DELIVERY"))
		{
			holder.quantity.setVisibility(View.GONE);
			holder.quantityValue.setVisibility(View.GONE);
		}
		else
		{
			holder.quantity.setVisibility(View.VISIBLE);
			holder.quantityValue.setVisibility(View.VISIBLE);
		}
		
		holder.purchaserName.setText(line.getPurchaser());
		// Product names may contain HTML markup, which Html.fromHtml turns into styled text.
		holder.productName.setText(Html.fromHtml(line.getProductName()));
		holder.sku.setText(settings.getSkuLabel());
		holder.skuValue.setText(line.getSku());
		holder.quantity.setText("Quantity");
		holder.quantityValue.setText(line.getQuantity());
		holder.amount.setText("Amount");
		// The display mode decides the amount: "Y" shows the line amount, "N" hides both label and
		// value, and any other value, for example "POA", is shown in place of the amount.
		if(SwiftCloudApplication.getInstance().getUserProfile().getDisplayMode().equalsIgnoreCase("Y"))
		{
			holder.amountValue.setVisibility(View.VISIBLE);
			holder.amount.setVisibility(View.VISIBLE);
			holder.amountValue.setText(line.getAmount());
		}
		else if(SwiftCloudApplication.getInstance().getUserProfile().getDisplayMode().equalsIgnoreCase("N"))
		{
			holder.amountValue.setVisibility(View.GONE);
			holder.amount.setVisibility(View.GONE);
		}
		else
		{
			holder.amountValue.setVisibility(View.VISIBLE);
			holder.amount.setVisibility(View.VISIBLE);
			holder.amountValue.setText(SwiftCloudApplication.getInstance().getUserProfile().getDisplayMode());
		}
		
		// The PDF button keeps a position tag but is made invisible on every row here.
		holder.pdfButton.setTag(position);
		holder.pdfButton.setVisibility(View.INVISIBLE);
		
		// Each clickable view gets the current position as its tag, overwriting whatever a
		// recycled row held, so the listeners resolve the line now shown.
		holder.addressLayout.setTag(position);
		holder.addressLayout.setOnClickListener(addressClickListener);
		
		holder.plusLayout.setTag(position);
		holder.plusLayout.setOnClickListener(plusClickListener);
		
		holder.companyLogo.setTag(position);
		holder.companyLogo.setOnClickListener(productClickListener);
		
		if(line.getAddress1().equalsIgnoreCase("") && line.getAddress2().equalsIgnoreCase("") && line.getCity().equalsIgnoreCase("") && line.getCountry().equalsIgnoreCase("") && line.getPhone().equalsIgnoreCase(""))
		{
		}
		
		// The address area is set invisible for every line, whatever the address fields hold.
		holder.addressLayout.setVisibility(View.INVISIBLE);
		
		// The logo is only loaded when a URL is present; otherwise a recycled row drops the
		// previous row's image and any load still under way for it.
		if(line.getImageUrl() != null && !line.getImageUrl().equalsIgnoreCase(""))
		{
			// Every logo load uses the application's shared display options and loading listener.
			ImageLoader.getInstance().displayImage(line.getImageUrl(), holder.companyLogo, SwiftCloudApplication.getInstance().getImageOptions(), SwiftCloudApplication.getInstance().getImageListener());
		}
		else
		{
			ImageLoader.getInstance().cancelDisplayTask(holder.companyLogo);
			holder.companyLogo.setImageDrawable(null);
		}
		
		// TextUtils.isEmpty treats null and "" alike, so either one hides the PO label and value.
		if(TextUtils.isEmpty(line.getPoNumber()))
		{
			holder.poNo.setVisibility(View.GONE);
			holder.poNoValue.setVisibility(View.GONE);
		}
		else
		{
			holder.poNo.setVisibility(View.VISIBLE);
			holder.poNoValue.setVisibility(View.VISIBLE);
			holder.poNoValue.setText(line.getPoNumber());
		}
		
		// Reorder shows unless the line hides it with "Y", so a recycled row that hid it shows it
		// again.
		holder.plusLayout.setVisibility(View.VISIBLE);
		// Null or empty flags are skipped before the case-insensitive "Y" check, and "Y" is the
		// only value that hides the reorder area.
		if(!TextUtils.isEmpty(line.getHideReorder()))
		{
			if(line.getHideReorder().equalsIgnoreCase("Y"))
			{
				holder.plusLayout.setVisibility(View.GONE);
			}
		}
		
		// The delivery block shows only for lines that carry delivery info; hiding it otherwise
		// keeps a recycled row from showing another line's delivery.
		if(line.getDeliveryInfo() != null)
		{
			holder.deliveryInfoLayout.setVisibility(View.VISIBLE);
			
			holder.deliveryTitle.setText(line.getDeliveryInfo().getTitle());
			holder.invoiceNumber.setText(line.getDeliveryInfo().getInvoiceNumber());
			holder.deliveryNumber.setText(line.getDeliveryInfo().getDeliveryNumber());
			holder.carrierName.setText(line.getDeliveryInfo().getCarrierName());
			holder.trackingCode.setText(line.getDeliveryInfo().getTrackingCode());
			// The delivery status may contain HTML and is rendered as styled text.
			holder.deliveryStatus.setText(Html.fromHtml(line.getDeliveryInfo().getDeliveryStatus()));
			holder.deliveryDateValue.setText(line.getDeliveryInfo().getDeliveryDate());
			holder.deliveryQtyValue.setText(line.getDeliveryInfo().getDeliveryQty());
		}
		else
		{
			holder.deliveryInfoLayout.setVisibility(View.GONE);
		}
		
		// Custom labels apply only when the settings flag is "Y" in any case and the label list is
		// not null.
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()))
		{
			if(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y"))
			{
				if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null)
				{
					FieldBinder.applyLabels(viewsByCode, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
					
					// Scans the whole label list for code 1045. Each match with non-empty text
					// replaces the message, so the last such match wins, and the new text stays in
					// use for later taps and binds.
					for(int i = 0; i < SwiftCloudApplication.getInstance().getLabelConfig().getLabels().size(); i++)
					{
						if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("1045"))
						{
							if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()))
								notAvailableText = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
						}
					}
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Opens the PDF for the line's invoice number, but only when the host activity is an
	 * InvoiceHistoryDetail; for any other host the tap does nothing.
	 */
	View.OnClickListener invoiceClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int position = Integer.parseInt(v.getTag().toString());
			
			if(activity instanceof InvoiceHistoryDetail)
				((InvoiceHistoryDetail)activity).openPdf(items.get(position).getInvoiceNumber());
		}
	};
	
	/**
	 * Joins the non-empty address parts, adding a <br/> after each part except the phone, then
	 * turns the HTML into plain text for a message dialog. Example: address1 "A", city "B" and
	 * phone "C" give "A<br/>B<br/>C", which is shown as three lines.
	 */
	private View.OnClickListener addressClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// The tag holds the Integer position set in getView; toString plus parseInt turns it
			// back into a list index.
			int position = Integer.parseInt(v.getTag().toString());		
			
			String aggregateAddress = "";
			OrderLine line = items.get(position);
			
			String address1 = "";
			String address2 = "";
			String city = "";
			String country = "";
			String phone = "";
			
			//aggregate address
			if(!line.getAddress1().equalsIgnoreCase(""))
				address1 = line.getAddress1() + "<br/>";
			
			if(!line.getAddress2().equalsIgnoreCase(""))
				address2 = line.getAddress2() + "<br/>";
			
			if(!line.getCity().equalsIgnoreCase(""))
				city = line.getCity() + "<br/>";
			
			if(!line.getCountry().equalsIgnoreCase(""))
				country = line.getCountry() + "<br/>";
			
			if(!line.getPhone().equalsIgnoreCase(""))
				phone = line.getPhone();
			
			aggregateAddress = address1 + address2 + city + country + phone;		
			
			new MessageDialog(activity, "", Html.fromHtml(aggregateAddress).toString(), "Ok", "", "");
		}
	};
	
	/**
	 * Only lines with a non-empty image URL open the product details screen, passing the extras
	 * "name", "sku" and "id"; lines without an image ignore the tap.
	 */
	View.OnClickListener productClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int position = Integer.parseInt(v.getTag().toString());
			
			String url = items.get(position).getImageUrl();
			
			if(url != null && !url.equalsIgnoreCase(""))
			{
				activity.startActivity(new Intent(activity, ProductDetails.class).putExtra("name", items.get(position).getProductName()).putExtra("sku", items.get(position).getSku()).putExtra("id", items.get(position).getProductId()));
				// The slide animation is set right after startActivity so it applies to this
				// transition.
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		}
	};
	
	/**
	 * A line whose availability reads "Not Available" in any case gets the notice with the current
	 * notAvailableText. Any other line opens a ProductDialog for its SKU, product id, price and
	 * unit, wired to the reorder callback and to this adapter as listener.
	 */
	private View.OnClickListener plusClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			int position = Integer.parseInt(v.getTag().toString());
			
			if(items.get(position).getAvailability().equalsIgnoreCase("Not Available"))
			{
				new NotAvailableDialog(activity, notAvailableText);
			}
			else
			{			
				if(items.get(position) != null)
	    		{
	    			// Kept in the field so that getDialog can hand the open dialog to the host.
	    			dialog = new ProductDialog(activity, items.get(position).getSku(), items.get(position).getProductId(), items.get(position).getPrice(), items.get(position).getUnit(), callback, self, true);
	    			dialog.show();
	    		}
			}
		}
	};
	
	/**
	 * Cached child views of one row, stored as that row's tag so recycling avoids repeated
	 * lookups.
	 */
	static class OrderDetailHolder
	{
		TextView purchaserName;
		TextView productName;
		TextView sku;
		TextView skuValue;
		TextView quantity;
		TextView quantityValue;
		TextView amount;
		TextView amountValue;
		TextView poNo;
		TextView poNoValue;
		RelativeLayout plusLayout;
		RelativeLayout addressLayout;
		ImageView companyLogo;
		ImageView addressIcon;
		ImageView plusIcon;
		ImageView pdfButton;
		
		//delivery header
		LinearLayout deliveryInfoLayout;
		TextView deliveryTitle;
		TextView invoiceTitle;
		TextView invoiceNumber;
		TextView deliveryNoTitle;
		TextView deliveryNumber;
		TextView carrierTitle;
		TextView carrierName;
		TextView trackingCodeTitle;
		TextView trackingCode;
		TextView deliveryStatusTitle;
		TextView deliveryStatus;
		TextView deliveryDateTitle;
		TextView deliveryDateValue;
		TextView deliveryQtyTitle;
		TextView deliveryQtyValue;
	}
}
