/*
 * Shows a remote document inside a WebView through the Google Docs viewer, with a themed header, a
 * basket badge, and buttons to email or share the sheet. onCreate binds views only when
 * FieldBinder.isReady passes. setUpViews then reads the "url" and "fromMedia" extras, registers
 * two broadcast receivers and loads the page. The share button queues downloads whose ids are kept
 * in downloadIds, and downloadReceiver opens a send chooser once that list empties. The email
 * dialog posts a request through ServiceTask, whose result arrives in onSuccess or onError. The
 * activity field tells onResume and onDestroy whether setup ran.
 */
package com.mivenex.swiftcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ServiceTask;
import unnamed.ApiResponseListener;
import unnamed.TechSheet;
import unnamed.BasketResponse;
import unnamed.MessageDialog;
import unnamed.DialogCallback;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.FieldBinder;
import unnamed.MessageBuilder;

@SuppressLint("SetJavaScriptEnabled")
public class ProductTechSheetViewer extends Activity implements ApiResponseListener
{
	/**
	 * Set only in setUpViews; it stays null when setup was skipped, and onResume and onDestroy
	 * test it for that.
	 */
	private Activity activity;
	private WebView webView;
	private LoadingDialog loadingDialog;
	/**
	 * Document address from the "url" extra, used unchanged for the viewer link, the download file
	 * name and the emailed file name.
	 */
	private String url = "";
	private LayoutInflater inflater;
	
	private TextView basketCountText;
	private TextView techSheetText;
	private ImageView shareButton,techSheetImage;
	private RelativeLayout homeButton;
	private RelativeLayout basketCountLayout;
	private RelativeLayout headerLayout;
	/**
	 * When true, the share button is shown; otherwise it is gone.
	 */
	private boolean fromMedia = false;
	private ProgressBar progressBar;
	/**
	 * Holds one id per share tap, as returned by FieldBinder.downloadFile; downloadReceiver
	 * removes each id as its download completes.
	 */
	private ArrayList<Long> downloadIds = new ArrayList<Long>();
	/**
	 * Views keyed by configurator label code for FieldBinder.applyLabels; the "674" and "675"
	 * entries are replaced by new dialog views each time the email dialog opens.
	 */
	private HashMap<String,View> viewsById = new HashMap<String, View>();

	/**
	 * Closes this screen when a "com.swiftcloud.menu" broadcast arrives; setUpViews registers it
	 * and onDestroy unregisters it.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (activity != null) {
					activity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.product_tech_sheet_viewr);
		// Offline no views are bound and no receiver is registered; onResume and onDestroy then
		// leave them alone.
		if (FieldBinder.isReady(this)) {
			setUpViews();
		}
	}

	/**
	 * Resize given layout as a square, using the configured button size for height and width.
	 *
	 * @param layoutToResize layout to resize
	 */
	private void resizeSquare(RelativeLayout layoutToResize) {
		// The cast assumes this layout's parent is a RelativeLayout; giving height and width the
		// same header height makes the button a square as tall as the header bar.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutToResize.getLayoutParams();
		params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
		params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
		layoutToResize.setLayoutParams(params);
	}

	/**
	 * Shows the loading dialog and posts the EmailTechSheet module with the current user id and a
	 * message built from recipient and file name; onSuccess matches the same "EmailTechSheet" tag
	 * to show the reply.
	 */
	private void sendTechSheetEmail(TechSheet techSheet) {
		showProgress();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("p_module", "EmailTechSheet"));
		nameValuePairs.add(new BasicNameValuePair("p_usr_id",SwiftCloudApplication.getInstance().getCurrentUserId()));
		nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildTechSheetMessage(techSheet.getEmail(), techSheet.getFileName())));
		new ServiceTask(activity, nameValuePairs, "EmailTechSheet").execute();
	}

	private void showProgress() {
		// Checking isShowing lets page loads and the email request call this repeatedly without
		// showing the dialog twice.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void hideProgress() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void updateBasketBadge() {
		String basketCount = SwiftCloudApplication.getInstance().getBasketCount();
		// A null or "0" count hides the badge; any other string is shown as it is.
		if (null != basketCount && !basketCount.equalsIgnoreCase("0")) {
			basketCountText.setVisibility(View.VISIBLE);
			basketCountText.setText(basketCount);
			//Setting background color for basket count
			try {
				// A colour string that parseColor rejects, or a background that is not a
				// GradientDrawable, throws here; the catch leaves the badge's default background.
				if(SwiftCloudApplication.getInstance().badgeColor!=null&&!TextUtils.isEmpty(SwiftCloudApplication.getInstance().badgeColor))
				((GradientDrawable) basketCountText.getBackground()).setColor(Color.parseColor(SwiftCloudApplication.getInstance().badgeColor));
			}catch(Throwable t){
				t.printStackTrace();
			}

		} else {
			basketCountText.setVisibility(View.GONE);
		}
	}
	/**
	 * Must run at most once per instance, since it registers both receivers that onDestroy
	 * unregisters a single time.
	 */
	public void setUpViews() {

		activity = this;
		inflater = LayoutInflater.from(activity);
		loadingDialog = new LoadingDialog(activity);
		url = getIntent().getStringExtra("url");
		fromMedia = getIntent().getBooleanExtra("fromMedia",false);
		registerReceiver(downloadReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		registerReceiver(finishReceiver, new IntentFilter("com.swiftcloud.menu"));

		webView = (WebView)findViewById(R.id.webView);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		// Starts at 1 of 100; TechSheetChromeClient then sets the WebView's own percentage.
		progressBar.setMax(100);
		progressBar.setProgress(1);

		basketCountText = (TextView) findViewById(R.id.txtBasket);
		techSheetText=(TextView)findViewById(R.id.txtTechSheet);


		headerLayout = (RelativeLayout)findViewById(R.id.relHeader);
		basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
		homeButton = (RelativeLayout) findViewById(R.id.relHomeButton);
		shareButton =(ImageView) findViewById(R.id.ivShare);
		techSheetImage=(ImageView)findViewById(R.id.imgTechSheet);

		techSheetText.setTypeface(FontManager.getInstance().getTypeface());

		headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
		// The view is registered before applyLabels runs, so it receives its
		// configured value.
		viewsById.put("673", techSheetText);
		//Apply values from configurator if available
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag())
				&& SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y")
				&& SwiftCloudApplication.getInstance().getLabelConfig().getLabels() !=null ) {
			//Apply values from cofigurator table.
			FieldBinder.applyLabels(viewsById, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
		}
		resizeSquare(homeButton);
		resizeSquare(basketCountLayout);
		if(fromMedia)
			shareButton.setVisibility(View.VISIBLE);
		else
			shareButton.setVisibility(View.GONE);

		// Lollipop and later show the document in this WebView; older versions open the viewer
		// link in another app and finish this screen, though the listeners below are still
		// attached.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// When offline, only the no-internet message is shown and the WebView stays empty.
			if (FieldBinder.isNetworkAvailable(activity)) {
				showProgress();
				webView.setWebViewClient(new TechSheetWebViewClient());
				webView.setWebChromeClient(new TechSheetChromeClient());
				 webView.getSettings().setLoadsImagesAutomatically(true);
				 webView.getSettings().setJavaScriptEnabled(true);
				 // Enable plugins
				 webView.getSettings().setPluginState(WebSettings.PluginState.ON);webView.getSettings().setDomStorageEnabled(true);

				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				
				webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
				
			} else {
				new MessageDialog(
						activity,
						activity.getResources().getString(
								R.string.no_internet_title),
						getResources().getString(
								R.string.no_internet_message), activity
								.getResources().getString(android.R.string.ok),
						"", "");
			}
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://docs.google.com/gview?embedded=true&url=" + url));
			startActivity(intent);
			finish();
		}
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The name passed starts at the last "/" and keeps it: ".../a/sheet.pdf" gives
				// "/sheet.pdf". downloadReceiver rebuilds the same name to find the saved file.
				long downloadId = FieldBinder.downloadFile(activity,url,url.substring(url.lastIndexOf("/")));
				downloadIds.add(downloadId);

			}
		});
		techSheetImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
					View dialogView = inflater.inflate(R.layout.send_techsheet_dialog, null);
					alertDialogBuilder.setView(dialogView);
					final EditText emailField = (EditText) dialogView.findViewById(R.id.edtEmailTechSheet);
					final TextView emailLabel = (TextView) dialogView.findViewById(R.id.txtEmailTechSheet);

					//prefill the user's email.
					emailField.setText(SwiftCloudApplication.getInstance().getUserProfile().getEmail());
					String okBtnText = activity.getString(R.string.button_ok);
					String cancelBtnText = activity.getString(R.string.cancel);
					// Registered before applyLabels runs so the configured texts reach the
					// dialog's label and field.
					viewsById.put("674",emailLabel);
					viewsById.put("675",emailField);
					//Apply values from configurator if available
					if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag())
							&& SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y")
							&& SwiftCloudApplication.getInstance().getLabelConfig().getLabels() !=null ) {
						//Apply values from cofigurator table.
						FieldBinder.applyLabels(viewsById, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
						// Scans every label; a non-empty text under code "623" replaces the OK
						// text and under "624" the Cancel text, and a later duplicate code wins.
						for(int i=0;i<SwiftCloudApplication.getInstance().getLabelConfig().getLabels().size();i++){
							if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("623")
									&& !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()))
								okBtnText = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
							if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("624")
									&& !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()))
								cancelBtnText = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
						}
					}

					// The buttons are created without listeners; the OK handler is attached in
					// onShow instead, so a tap with an invalid address leaves the dialog open
					// rather than auto-dismissing it.
					alertDialogBuilder.setPositiveButton(okBtnText, null);
					alertDialogBuilder.setNegativeButton(cancelBtnText, null);

					final AlertDialog dialog = alertDialogBuilder.create();


					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(final DialogInterface dialogInterface) {
							Button okButton = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
							okButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (FieldBinder.isValidEmail(emailField.getText()
											.toString())) {

										TechSheet techSheet = new TechSheet();
										techSheet.setEmail(emailField.getText()
												.toString());
										techSheet.setUrl(url);
										techSheet.setFileName(url.split("/")[url.split("/").length - 1]);
										sendTechSheetEmail(techSheet);
										FieldBinder.hideKeyboard(activity, emailField);
										// Reached only for a valid address; an invalid one sets
										// the error on the field and keeps the dialog open.
										dialog.cancel();
									} else {
										emailField.setError(activity
												.getString(R.string.enter_email));
									}
								}
							});



						}
					});
					dialog.show();
				}catch (Throwable t){
					t.printStackTrace();
				}
			}
		});



	}

	/**
	 * Receives DownloadManager completion broadcasts; a missing id extra becomes -1.
	 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			 // downloadId is a primitive long, so this resolves to remove(Object) on the boxed
			 // value, not remove by index. An unknown id removes nothing, so with an already empty
			 // list any completion broadcast reaches the chooser.
			 downloadIds.remove(downloadId);
			if (downloadIds.isEmpty()) {
				Log.e("INSIDE", "" + downloadId);
				// the downloaded file in the public downloads folder
				File downloadedFile = new File(Environment.getExternalStorageDirectory()+ File.separator+ Environment.DIRECTORY_DOWNLOADS,
						url.substring(url.lastIndexOf("/")));
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				// The file is exposed through a FileProvider URI under the configured authority,
				// and the flags grant the chosen app access to it; the type is always PDF.
				Uri contentUri = FileProvider.getUriForFile(activity, getString(R.string.file_provider_authority), downloadedFile);
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				share.putExtra(Intent.EXTRA_STREAM, contentUri);
				share.setType("application/pdf");
				startActivity(Intent.createChooser(share, getResources()
						.getText(R.string.send_to)));
			}
		}
	};

	@Override
	public void onError(String tag, Exception ex) {
		// Only the loading dialog is dismissed; no message is shown.
		hideProgress();

	}

	@Override
	public void onSuccess(String tag, Object response,
			ArrayList<?> arrayList) {

		hideProgress();
		// Only the EmailTechSheet reply is handled. It is cast to BasketResponse and its title and
		// message are shown with empty callbacks, and a null response shows nothing.
		if (tag.equalsIgnoreCase("EmailTechSheet")) {
			if (response != null) {
				BasketResponse emailResponse = (BasketResponse) response;

				new MessageDialog(activity, emailResponse.getTitle(),
						emailResponse.getMessage(), "Ok", "", null,
						new DialogCallback() {

							@Override
							public void onNegativeClick(String tag, String message) {

							}

							@Override
							public void onPositiveClick(String tag, String message) {

							}
						});

			}
		}
	}

	public void click(View view) {
		// The basket badge clears the basket flag and opens Basket with a slide animation; the
		// home and back views both behave like the back key.
		switch (view.getId()) {

			
			case R.id.relBasketCount :
				SwiftCloudApplication.getInstance().setBasketFlag(false);
				startActivity(new Intent(activity, Basket.class));
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
				break;
		
			case R.id.relHomeButton:
			case R.id.relBack:
					onBackPressed();
				break;
				
			default :
				break;
		}
	}
	
	
	/**
	 * Keeps navigation inside the WebView and shows the loading dialog and progress bar from the
	 * start to the finish of each page.
	 */
	class TechSheetWebViewClient extends WebViewClient 
	   {

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress();
			progressBar.setVisibility(View.GONE);
		}



		   @Override
		   public void onPageStarted(WebView view, String url, Bitmap favicon) {
				   super.onPageStarted(view, url, favicon);
						showProgress();
						progressBar.setVisibility(View.VISIBLE);
						Log.e("MyBrowserMyBrowser","url->"+url);
		   }
		   
		 
		  @Override
		   public boolean shouldOverrideUrlLoading(WebView view, String url) {
		   // Loading the link here and returning true keeps it in this WebView instead of handing
		   // it to another app.
		   view.loadUrl(url);
		   Log.e("MyBrowserMyBrowser","url->"+url);
		   return true;
		 }
	   }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the forward slide used when opening Basket.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	class TechSheetChromeClient extends WebChromeClient
	   {
		   @Override
		public void onProgressChanged(WebView view, int newProgress) {
			   super.onProgressChanged(view, newProgress);
			   // newProgress runs from 0 to 100, matching the bar's maximum set in setUpViews.
			   progressBar.setProgress(newProgress);
		   }	
	    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// setUpViews sets activity and registers both receivers.
		if(activity != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that was never
			// registered, which the guard above prevents.
			unregisterReceiver(downloadReceiver);
			unregisterReceiver(finishReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(activity != null)
			updateBasketBadge();
	}
}
