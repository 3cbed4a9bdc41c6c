/*
 * Shows a payment gateway's registration page in a WebView and, when the gateway redirects to a
 * success page, records the order with the backend. initViews reads the vendor name, key, plain
 * crypt parameter, transaction type, optional gateway address and order bean from the launching
 * intent, then calls loadPaymentPage. loadPaymentPage encrypts the parameter and loads the built
 * URL. PaymentWebViewClient checks each finished page: a failure redirect closes the screen with
 * result code 3, and a success redirect passes its transaction number and the order fields to
 * submitOrder. submitOrder posts an InsertIntoCloudOrder request through ServiceTask and shows the
 * reply in a dialog whose positive button opens MainMenu or sends the order again.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.BasketResponse;
import unnamed.CloudOrderBean;
import unnamed.CryptUtil;
import unnamed.DialogCallback;
import unnamed.FieldBinder;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.MessageBuilder;
import unnamed.MessageDialog;
import unnamed.Navigator;
import unnamed.ServiceTask;

public class PaymentScreen extends Activity {

	private static final String logTag = "PaymentScreen";

	private Activity activity;
	private LoadingDialog loadingDialog;
	private Navigator navigator;
	private CloudOrderBean orderBean;

	/**
	 * Encrypts the outgoing crypt parameter in loadPaymentPage and decrypts the status part of
	 * redirect URLs in PaymentWebViewClient.
	 */
	public CryptUtil cryptUtil;
	private TextView basketCountText;
	private TextView paymentWebviewText;

	private ProgressBar progressBar;
	private RelativeLayout headerLayout;
	private RelativeLayout basketCountLayout;
	private RelativeLayout homeButtonLayout;

	private WebView webView;

	private String vendorName;
	/**
	 * The same key is used to encrypt the request and to decrypt redirect statuses, so one intent
	 * extra drives both directions.
	 */
	private String encKey;
	private String crypt;
	private String url = "";
	/**
	 * The "PAYMENT" default only lasts until initViews, which overwrites it with the "TxType"
	 * extra; that extra is null when the intent does not carry it.
	 */
	private String txType = "PAYMENT";
	/**
	 * Static, so an "API_URL" extra read in initViews replaces the address for every later
	 * buildPaymentUrl call in the process, not just for this screen.
	 */
	public static String gatewayUrl = "https://test.sagepay.com/gateway/service/vspform-register.vsp";

	String paymentUrl;

	/**
	 * Closes the screen when it receives a broadcast; the null check covers a broadcast arriving
	 * before initViews has set activity.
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
	 * Values are concatenated as given, with no encoding; for example gatewayUrl "G", txType
	 * "PAYMENT", vendor "v" and crypt "X1" give
	 * "G?VPSProtocol=3.00&TxType=PAYMENT&Vendor=v&Crypt=X1".
	 */
	public static String buildPaymentUrl(String crypt, String vendorName, String txType) {
		String url = gatewayUrl;
		url += "?VPSProtocol=3.00&";
		url += "TxType=" + txType + "&";
		url += "Vendor=" + vendorName + "&";
		url += "Crypt=" + crypt;
		return url;
	}

	/**
	 * Makes a header button cell square, with each side equal to the application's header height;
	 * the parent must be a RelativeLayout or the cast throws ClassCastException.
	 */
	private void sizeLayoutToSquare(RelativeLayout layout) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
		params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
		layout.setLayoutParams(params);
	}

	/**
	 * Any Throwable from encryption or WebView setup is printed and swallowed, leaving the page
	 * blank. When offline, only an OK dialog is shown and nothing is loaded.
	 */
	private void loadPaymentPage(String vendorName, String encKey, String cryptPara,String txType) {
		try {
			String crypt = cryptUtil.encrypt("UTF-8", encKey, cryptPara);

			paymentUrl = buildPaymentUrl(crypt, vendorName,txType);

			webView.getSettings().setJavaScriptEnabled(true);
			if (FieldBinder.isNetworkAvailable(activity)) {
				// The loading dialog stays up until onPageFinished, for the first page or a
				// redirect, hides it.
				showLoading();

				webView.setWebViewClient(new PaymentWebViewClient());
				webView.setWebChromeClient(new PaymentChromeClient());
				webView.getSettings().setLoadsImagesAutomatically(true);
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				Log.e("link", paymentUrl);
				webView.loadUrl(paymentUrl);
			} else
				new MessageDialog(activity, activity.getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_message),
						activity.getResources().getString(android.R.string.ok), "", "");
		} catch (Throwable t) {
			t.printStackTrace();

		}
	}

	/**
	 * Feeds WebView progress (0–100) to the bar, whose maximum initViews sets to 100.
	 */
	class PaymentChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			progressBar.setProgress(progress);
		}

	}

	class PaymentWebViewClient extends WebViewClient {

		/**
		 * Runs for every finished page, including each gateway redirect, so it hides the loading
		 * dialog and progress bar each time before checking the URL.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
			progressBar.setVisibility(View.GONE);
			Log.d(logTag, "onPageStarted: " + url);
			String encryptedStatus;
			// A failure URL must also contain "@". The part between the first and second "@" is
			// taken and prefixed with "@" again; for example "…/failure?r@ABC" yields "@ABC".
			if (url.contains("/failure") && url.contains("@")) {
				encryptedStatus = url.split("@")[1];
				encryptedStatus = "@" + encryptedStatus;
				if (!encryptedStatus.startsWith("@"))
					return;
				try {
					// The status is uppercased before decryption. If decrypt throws, the catch
					// skips setResult and finish, so the screen stays open on the failure page.
					String status = cryptUtil.decrypt("UTF-8", encKey, encryptedStatus.toUpperCase());
					Log.d(logTag, "onPageFinished:fail " + status);
					// Result code 3 tells the caller that the gateway reported a failure.
					setResult(3);
					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (url.contains("/success") && url.contains("@")) {
				Log.e("url1", url);
				String[] urlParts = url.split("\\?");
				String txNo = urlParts[urlParts.length - 1];

				Log.e("txno", txNo);
				String[] queryParts = txNo.split("&");
				txNo = queryParts[0];
				Log.e("txno", txNo);
				encryptedStatus = url.split("@")[1];
				encryptedStatus = "@" + encryptedStatus;
				if (!encryptedStatus.startsWith("@"))
					return;
				try {

					// The decrypted value is discarded; the order is only submitted when
					// decryption does not throw.
					cryptUtil.decrypt("UTF-8", encKey, encryptedStatus.toUpperCase());
					submitOrder(orderBean.getRef(), orderBean.getVendor(), orderBean.getTotalCost(),
							orderBean.getCurrency(), orderBean.getVatCost(), orderBean.getPostCost(), orderBean.getName(),
							orderBean.getAddress(), txNo);
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shows the bar again at the start of each navigation; onPageFinished hides it.
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * txNo is final because the dialog callback reuses it when it sends the order again. The
	 * loading dialog shown here is hidden in both the error and the success callback.
	 */
	private void submitOrder(String ref, String vendor, String totalCost, String currency, String vatCost, String postCost, String name, String address, final String txNo) {
		showLoading();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("p_module", "InsertIntoCloudOrder"));
		nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
		// All order fields and the transaction number are packed by MessageBuilder into the single
		// p_msg form value; p_module names the service operation.
		nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildCloudOrderMessage(ref, vendor, totalCost, currency, vatCost, postCost, name, address, txNo)));
		new ServiceTask(activity, nameValuePairs, "InsertIntoCloudOrder", new ApiResponseListener() {

			@Override
			public void onError(String responseType, Exception error) {
				// Any error is reported to the user as the no-internet message, whatever its
				// cause.
				hideLoading();
				new MessageDialog(activity, activity.getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_message),
						activity.getResources().getString(android.R.string.ok), "", "");
			}

			@Override
			public void onSuccess(final String responseType, Object result, ArrayList<?> results) {
				hideLoading();
				if (result != null) {
					// The listener expects the result object to be a BasketResponse; any other
					// type throws ClassCastException.
					final BasketResponse response = (BasketResponse) result;

					if (response != null) {
						if (response.getResponseType().equalsIgnoreCase("InsertIntoCloudOrder")) {

							// Both buttons come from the service reply; only the positive one
							// acts.
							new MessageDialog(activity, response.getTitle(), response.getMessage(), response.getPositiveButton(), response.getNegativeButton(), "", new DialogCallback() {

								@Override
								public void onPositiveClick(String tag, String message) {
									// A recorded order is not sent again; only one the service
									// did not take is.
									if (response.getStatus().equalsIgnoreCase("Ok")) {
										Intent intent = new Intent(activity, MainMenu.class);
										// With CLEAR_TOP, an existing MainMenu in the back stack
										// is brought forward and the activities above it,
										// including this one, are closed.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										return;
									}
									Log.e("SubmitOrderForSupplier", "SubmitOrderForSupplier clicked");
									Log.e("txno", "txno-->" + txNo);
									// Sends again with the same orderBean values and transaction
									// number, and shows a new reply dialog each time, so the user
									// can keep retrying until the status is Ok.
									submitOrder(orderBean.getRef(), orderBean.getVendor(),
											orderBean.getTotalCost(), orderBean.getCurrency(),
											orderBean.getVatCost(), orderBean.getPostCost(),
											orderBean.getName(), orderBean.getAddress(), txNo);
								}

								@Override
								public void onNegativeClick(String tag, String message) {

								}
							});
						} else {
							// For any other response type, "Ok" returns to MainMenu, "Fail" goes
							// back one screen, and any other status does nothing.
							new MessageDialog(activity, response.getTitle(), response.getMessage(), response.getPositiveButton(), response.getNegativeButton(), "", new DialogCallback() {

								@Override
								public void onPositiveClick(String tag, String message) {
									if (response.getStatus().equalsIgnoreCase("Ok")) {
										Intent intent = new Intent(activity, MainMenu.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									} else if (response.getStatus().equalsIgnoreCase("Fail")) {
										activity.onBackPressed();
									}
								}

								@Override
								public void onNegativeClick(String tag, String message) {

								}
							});
						}
					}
				}

			}
		}).execute();
	}

	/**
	 * loadingDialog is null until initViews runs, so both helpers check it; the isShowing checks
	 * make repeated calls harmless.
	 */
	private void showLoading() {
		if (loadingDialog != null && !loadingDialog.isShowing())
			loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * A null or "0" count hides the badge. Any other value, for example "3", is shown as it is and
	 * tinted with badgeColor. A colour string that parseColor rejects, or a background that is not
	 * a GradientDrawable, is caught and leaves the default badge colour.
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
	 * The order matters: activity and loadingDialog must exist before loadPaymentPage uses them,
	 * and gatewayUrl and orderBean must be read from the intent before the URL is built and a
	 * success redirect arrives.
	 */
	public void initViews() {
		activity = this;
		loadingDialog = new LoadingDialog(activity);
		navigator = new Navigator(activity);

		url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setMax(100);
		progressBar.setProgress(1);

		basketCountText = (TextView) findViewById(R.id.txtBasket);
		paymentWebviewText = (TextView) findViewById(R.id.txtPaymentWebview);

		headerLayout = (RelativeLayout) findViewById(R.id.relHeader);
		basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
		homeButtonLayout = (RelativeLayout) findViewById(R.id.relHomeButton);

		paymentWebviewText.setTypeface(FontManager.getInstance().getTypeface());

		headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));

		sizeLayoutToSquare(homeButtonLayout);
		sizeLayoutToSquare(basketCountLayout);

		vendorName = getIntent().getStringExtra("VENDOR_NAME");
		encKey = getIntent().getStringExtra("ENC_KEY");
		crypt = getIntent().getStringExtra("CRYPT");
		txType = getIntent().getStringExtra("TxType");
		// An empty or missing "API_URL" keeps the current gatewayUrl.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("API_URL")))
			gatewayUrl = getIntent().getStringExtra("API_URL");
		orderBean=(CloudOrderBean)getIntent().getSerializableExtra("insertIntoCloudbean");
		loadPaymentPage(vendorName, encKey, crypt, txType);

	}

	/**
	 * The back and home buttons both simply go back one screen.
	 */
	public void click(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.relBack:
			onBackPressed();
			break;
		case R.id.relBasketCount:
			SwiftCloudApplication.getInstance().setBasketFlag(false);
			startActivity(new Intent(activity, Basket.class));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);

			break;

		case R.id.relHomeButton:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-back animation, the reverse of the one used when opening the basket.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.payment_webview);

		// When isReady is false, initViews does not run, so the views and the activity field stay
		// null; the onResume guard depends on this.
		if (FieldBinder.isReady(this)) {
			initViews();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initViews sets activity and binds the badge; offline it did not run.
		if (activity != null)
			updateBasketCount();

	}
}
