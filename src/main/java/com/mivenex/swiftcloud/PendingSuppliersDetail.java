/*
 * Shows the details of a supplier whose link is still pending and lets the user resend the link
 * request or delete the link. initViews takes the selected supplier and the user id from
 * SwiftCloudApplication, fills the labelled fields and registers a receiver that closes the screen
 * on a "com.swiftcloud.menu" broadcast. Buttons reach click, which opens a delete confirmation or
 * sends a Resend request through ServiceTask. The activity implements both listener interfaces.
 * onSuccess turns Resend and DeleteSupplierLink replies into dialogs. onPositiveClick tells
 * dialogs apart by their message text and either sends the delete request or closes the screen.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.BackgroundLoader;
import unnamed.BasketResponse;
import unnamed.DialogCallback;
import unnamed.FontManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.LoadingDialog;
import unnamed.MessageBuilder;
import unnamed.MessageDialog;
import unnamed.FieldBinder;
import unnamed.ServiceTask;
import unnamed.SupplierDetails;

public class PendingSuppliersDetail extends Activity implements ApiResponseListener, DialogCallback {

	private Activity activity;
	private LoadingDialog loadingDialog;

	/**
	 * Captured once in initViews and sent as p_usr_id with every request from this screen.
	 */
	private String userId;

	private ImageView profileImage;

	private TextView pendingText;
	private TextView companyNameText;
	private TextView addressText;
	private TextView companyNoText;
	private TextView vatNoText;
	private TextView websiteText;
	private TextView telephoneText;
	private TextView accountRefText;
	private TextView dateText;
	private TextView basketCountText;

	private Button deleteAccountButton;
	private Button resendButton;

	private RelativeLayout backButtonLayout;
	private RelativeLayout headerLayout;
	private RelativeLayout basketCountLayout;

	/**
	 * Source of the link and supplier ids for both requests; when it is null, resend and delete do
	 * nothing.
	 */
	private SupplierDetails supplier;

	private IntentFilter filter = new IntentFilter();
	/**
	 * Registered in initViews, so a broadcast with the "com.swiftcloud.menu" action closes this
	 * screen; the null check covers a call before activity is set.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (activity != null)
					activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * activity is set first because onResume and onDestroy use it as the flag that this method
	 * ran. The receiver is registered here, before the views are bound.
	 */
	private void initViews() {
		activity = this;
		userId = SwiftCloudApplication.getInstance().getCurrentUserId();
		supplier = SwiftCloudApplication.getInstance().getSelectedSupplier();

		loadingDialog = new LoadingDialog(activity);
		filter.addAction("com.swiftcloud.menu");
		registerReceiver(finishReceiver, filter);
		pendingText = (TextView) findViewById(R.id.txtPending);
		companyNameText = (TextView) findViewById(R.id.txtCompanyName);
		addressText = (TextView) findViewById(R.id.txtCompanyAddress);
		companyNoText = (TextView) findViewById(R.id.txtCompanyNo);
		telephoneText = (TextView) findViewById(R.id.txtTelephone);
		vatNoText = (TextView) findViewById(R.id.txtVATNo);
		websiteText = (TextView) findViewById(R.id.txtWebsite);
		accountRefText = (TextView) findViewById(R.id.txtAccountRef);
		dateText = (TextView) findViewById(R.id.txtDate);
		basketCountText = (TextView) findViewById(R.id.txtBasket);

		profileImage = (ImageView) findViewById(R.id.imgCompanyProfile);

		deleteAccountButton = (Button) findViewById(R.id.btnDeleteAccount);
		resendButton = (Button) findViewById(R.id.btnResend);

		backButtonLayout = (RelativeLayout) findViewById(R.id.relBackButton);
		basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
		headerLayout = (RelativeLayout) findViewById(R.id.relHeader);

		pendingText.setTypeface(FontManager.getInstance().getTypeface());
		companyNameText.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
		addressText.setTypeface(FontManager.getInstance().getTypeface());
		companyNoText.setTypeface(FontManager.getInstance().getTypeface());
		telephoneText.setTypeface(FontManager.getInstance().getTypeface());
		vatNoText.setTypeface(FontManager.getInstance().getTypeface());
		websiteText.setTypeface(FontManager.getInstance().getTypeface());
		accountRefText.setTypeface(FontManager.getInstance().getTypeface());
		dateText.setTypeface(FontManager.getInstance().getTypeface());
		basketCountText.setTypeface(FontManager.getInstance().getTypeface());

		deleteAccountButton.setTypeface(FontManager.getInstance().getTypeface());
		resendButton.setTypeface(FontManager.getInstance().getTypeface());

		headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
		
		// With no selected supplier, the text fields keep their layout defaults and the back
		// button is not resized, though the basket button still is.
		if (supplier != null) {
			companyNameText.setText(supplier.getCompanyName());

			String address = "";
			if (!supplier.getAddressLine1().equalsIgnoreCase("")) {
				address += supplier.getAddressLine1() + "\n";
			}
			if (!supplier.getAddressLine2().equalsIgnoreCase("")) {
				address += supplier.getAddressLine2() + "\n";
			}
			if (!supplier.getAddressLine3().equalsIgnoreCase("")) {
				address += supplier.getAddressLine3() + "\n";
			}
			if (!supplier.getAddressLine4().equalsIgnoreCase("")) {
				address += supplier.getAddressLine4();
			}

			addressText.setText(address);

			String logoPath = supplier.getLogoUrl();

			// Only a non-empty logo address is loaded; otherwise the image view keeps whatever the
			// layout gives it.
			if (logoPath != null && !logoPath.equalsIgnoreCase("")) {
				ImageLoader.getInstance().displayImage(logoPath, profileImage, SwiftCloudApplication.getInstance().getImageOptions(),
						SwiftCloudApplication.getInstance().getImageListener());
			}

			// The bold labels are padded with non-breaking spaces so the values roughly line up.
			// The value is appended inside the same HTML string, so any markup in it is parsed
			// too.
			companyNoText.setText(Html.fromHtml("<b>Company&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b>" + supplier.getCompanyNo()));
			vatNoText.setText(Html.fromHtml("<b>VAT No&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b>" + supplier.getVatNo()));
			accountRefText.setText(Html.fromHtml("<b>Account Ref&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b>" + supplier.getAccountRef()));
			dateText.setText(Html.fromHtml("<b>Date&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b>" + supplier.getDate()));
			websiteText.setText(Html.fromHtml("<b>Web Site&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b>" + supplier.getWebsite()));
			telephoneText.setText(Html.fromHtml("<b>Telephone&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</b>" + supplier.getTelephone()));

			sizeLayoutToSquare(backButtonLayout);
			
		}

		sizeLayoutToSquare(basketCountLayout);
		
		new Thread(new BackgroundLoader(activity)).start();
	}

	/**
	 * Sets both sides of a header button cell to the application's header height; the parent must
	 * be a RelativeLayout or the cast throws.
	 */
	private void sizeLayoutToSquare(RelativeLayout layout) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
		params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
		layout.setLayoutParams(params);
	}

	/**
	 * A null or "0" count hides the badge; any other value is shown as it is. Bad badgeColor text
	 * or a background that is not a GradientDrawable is caught and leaves the default tint.
	 */
	private void updateBasketCount() {

		// set basket product count
		String countString = SwiftCloudApplication.getInstance().getBasketCount();

		if (countString == null || countString.equalsIgnoreCase("0")) {
			basketCountText.setVisibility(View.GONE);
		} else {
			basketCountText.setVisibility(View.VISIBLE);
			basketCountText.setText(countString);
			try {
				if (SwiftCloudApplication.getInstance().badgeColor != null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().badgeColor)) {
					int badgeColor = Color.parseColor(SwiftCloudApplication.getInstance().badgeColor);
					GradientDrawable drawable = (GradientDrawable) basketCountText.getBackground();
					drawable.setColor(badgeColor);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Offline, only an information dialog appears. Online, the confirmation dialog's message is
	 * the delete_link_to_supplier text, which onPositiveClick matches to send the delete request.
	 */
	private void confirmDelete() {
		if (!FieldBinder.isNetworkAvailable(activity))
			new MessageDialog(activity, getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_message),
					getResources().getString(android.R.string.ok), "", "");
		else
			new MessageDialog(activity, getResources().getString(R.string.are_you_sure), getResources().getString(R.string.delete_link_to_supplier), "Ok", "Cancel",
					"DELETE CONFIRMATION");
	}

	/**
	 * The loading dialog is shown only when a request is actually sent; with no supplier, the
	 * button press does nothing.
	 */
	private void resendLink() {
		if (supplier != null) {
			showLoading();
			String pmodule = "Resend";
			String pmsg = MessageBuilder.buildResendMessage(supplier.getLinkId(), supplier.getSupplierId(), "P");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("p_module", pmodule));
			nameValuePairs.add(new BasicNameValuePair("p_usr_id", userId));
			nameValuePairs.add(new BasicNameValuePair("p_msg", pmsg));

			// The module name "Resend" is also the response type that onSuccess matches for the
			// reply.
			new ServiceTask(activity, nameValuePairs, pmodule).execute();
		}
	}

	private void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing())
			loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	@Override
	public void onError(String responseType, Exception error) {
		// Every failure, whatever the error, is reported as the no-internet message.
		hideLoading();
		new MessageDialog(activity, getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_message),
				getResources().getString(android.R.string.ok), "", "");
	}

	@Override
	public void onSuccess(String responseType, Object result, ArrayList<?> results) {
		hideLoading();
		if (responseType.equals("DeleteSupplierLink") && result != null) {
			BasketResponse response = (BasketResponse) result;
			new MessageDialog(activity, response.getTitle(), response.getMessage(), response.getPositiveButton(), response.getNegativeButton(), responseType);
		} else if (responseType.equals("Resend") && result != null) {
			BasketResponse response = (BasketResponse) result;
			new MessageDialog(activity, response.getTitle(), response.getMessage(), response.getPositiveButton(), response.getNegativeButton(), responseType);
		}
	}

	@Override
	public void onPositiveClick(String tag, String message) {
		if (message.equals(getResources().getString(R.string.delete_link_to_supplier))) {
			if (supplier != null) {
				showLoading();
				String pmodule = "DeleteSupplierLink";
				String pmsg = MessageBuilder.buildDeleteLinkMessage(supplier.getLinkId(), supplier.getSupplierId());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("p_module", pmodule));
				nameValuePairs.add(new BasicNameValuePair("p_usr_id", userId));
				nameValuePairs.add(new BasicNameValuePair("p_msg", pmsg));

				// The module name becomes the response type that onSuccess checks for
				// "DeleteSupplierLink".
				new ServiceTask(activity, nameValuePairs, pmodule).execute();
			}
		} else if (message.equalsIgnoreCase("You have deleted the link with your supplier") || message.equalsIgnoreCase("Request to link to your supplier has been sent"))
			onBackPressed();
	}

	@Override
	public void onNegativeClick(String tag, String message) {
	}

	/**
	 * The back button goes back one screen. The basket button opens Basket with a slide-in
	 * animation.
	 */
	public void click(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.relBackButton:
			onBackPressed();
			break;
		case R.id.relBasketCount:
			SwiftCloudApplication.getInstance().setBasketFlag(false);
			startActivity(new Intent(activity, Basket.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);

			break;

		case R.id.btnDeleteAccount:
			confirmDelete();
			break;

		case R.id.btnResend:
			resendLink();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide animation of the one used when opening the basket.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.pending_suppliers_detail);

		// When isReady is false, initViews does not run: no views are bound and no receiver is
		// registered, which the onResume and onDestroy guards rely on.
		if (FieldBinder.isReady(this)) {
			initViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// the receiver is only registered once initViews has run
		if (activity != null)
			unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the badge is only bound once initViews has run
		if (activity != null)
			updateBasketCount();
	}

}
