/*
 * Shows the details of the supplier held as the application's selected supplier, and lets the user
 * send an account code to connect with it. Setup runs in initViews only when
 * FieldBinder.isReady(this) is true. The activity field it sets also marks that setup ran, and
 * onDestroy and onResume both test it. The connect request uses the tag "ConnectWithSupplier1";
 * onSuccess handles replies with that tag by storing the status and showing a MessageDialog, and
 * onPositiveClick later reads that status. A broadcast with action "com.swiftcloud.menu" finishes
 * the screen once setup has registered the receiver.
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
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.ServiceTask;
import unnamed.ApiResponseListener;
import unnamed.BackgroundLoader;
import unnamed.SupplierDetails;
import unnamed.BasketResponse;
import unnamed.MessageDialog;
import unnamed.DialogCallback;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.FieldBinder;
import unnamed.MessageBuilder;

public class YouMayKnowSupplierDetail extends Activity implements ApiResponseListener, DialogCallback {
    private TextView youMayKnowTitle, companyNameView, companyAddressView, companyNumberView,
            vatNumberView, sicTypeView, websiteView, telephoneView, supplierDetailView, basketCountView;

    private Button connectButton;
    private RelativeLayout backButtonLayout, basketCountLayout, headerLayout;
    private Activity activity;
    private EditText accountCodeInput;
    private ImageButton accountNumberButton;
    private SupplierDetails supplierInfo;
    private String userId, authToken, campaignId;
    private LoadingDialog progressDialog;
    /**
     * Starts empty so that onPositiveClick can call equalsIgnoreCase on it before any reply has
     * arrived.
     */
    private String responseStatus = "";
    private ImageView companyLogo;
    /**
     * Pair each input with its clear button by index. The text watcher scans these arrays to find
     * which pair changed.
     */
    private EditText[] accountCodeInputs = new EditText[1];
    private ImageButton[] accountNumberButtons = new ImageButton[1];

    private IntentFilter intentFilter = new IntentFilter();

    private TextWatcher accountCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            for (int index = 0; index < accountCodeInputs.length; index++) {

                // s is the text being edited, so equal hash codes pick the input that owns it. The
                // first match ends the loop, and with one entry only index 0 is checked.
                if (s.hashCode() == accountCodeInputs[index].getText().hashCode()) {
                    updateClearButton(accountCodeInputs[index], accountNumberButtons[index], s);
                    break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * Receiver for finish activity
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null activity means initViews never ran.
                if (activity != null) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs only when FieldBinder.isReady allows it. It registers the finish receiver, binds the
     * views, and fills them from the selected supplier.
     */
    private void initViews() {

        activity = this;
        progressDialog = new LoadingDialog(activity);
        // Registered here and unregistered in onDestroy only when activity is set. The two calls
        // stay paired as long as both use that same marker.
        intentFilter.addAction("com.swiftcloud.menu");
        registerReceiver(finishReceiver, intentFilter);

        // May be null when the extra is absent; it is passed unchecked into the connect message.
        campaignId = getIntent().getStringExtra("campID");

        youMayKnowTitle = (TextView) findViewById(R.id.txtYouMayKnow);
        companyNameView = (TextView) findViewById(R.id.txtCompanyName);
        companyAddressView = (TextView) findViewById(R.id.txtCompanyAddress);
        companyNumberView = (TextView) findViewById(R.id.txtCompanyNo);
        sicTypeView = (TextView) findViewById(R.id.txtSICType);
        telephoneView = (TextView) findViewById(R.id.txtTelephone);
        vatNumberView = (TextView) findViewById(R.id.txtVATNo);
        websiteView = (TextView) findViewById(R.id.txtWebsite);
        supplierDetailView = (TextView) findViewById(R.id.txtSupplierDetail);
        basketCountView = (TextView) findViewById(R.id.txtBasket);

        connectButton = (Button) findViewById(R.id.btnConnectWithSupplier);

        companyLogo = (ImageView) findViewById(R.id.imgCompanyProfile);

        accountCodeInput = (EditText) findViewById(R.id.edtAccountCode);
        accountNumberButton = (ImageButton) findViewById(R.id.ibtnAccountNumber);

        backButtonLayout = (RelativeLayout) findViewById(R.id.relBackButton);
        basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
        headerLayout = (RelativeLayout) findViewById(R.id.relHeader);

        youMayKnowTitle.setTypeface(FontManager.getInstance().getTypeface());
        companyNameView.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
        companyAddressView.setTypeface(FontManager.getInstance().getTypeface());
        companyNumberView.setTypeface(FontManager.getInstance().getTypeface());
        sicTypeView.setTypeface(FontManager.getInstance().getTypeface());
        telephoneView.setTypeface(FontManager.getInstance().getTypeface());
        vatNumberView.setTypeface(FontManager.getInstance().getTypeface());
        websiteView.setTypeface(FontManager.getInstance().getTypeface());
        supplierDetailView.setTypeface(FontManager.getInstance().getTypeface());
        connectButton.setTypeface(FontManager.getInstance().getTypeface());
        accountCodeInput.setTypeface(FontManager.getInstance().getTypeface());
        basketCountView.setTypeface(FontManager.getInstance().getTypeface());

        headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication
                .getInstance().getThemeColor()));

        connectButton.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));

        // The arrays are filled before the watcher is attached, so the watcher's loop never reads
        // a null entry.
        accountCodeInputs[0] = accountCodeInput;
        accountNumberButtons[0] = accountNumberButton;

        accountCodeInput.addTextChangedListener(accountCodeWatcher);

        userId = SwiftCloudApplication.getInstance().getCurrentUserId();
        supplierInfo = SwiftCloudApplication.getInstance().getSelectedSupplier();

        // Without a user profile, authToken stays null, and connectWithSupplier then shows the
        // authentication message instead of sending.
        if (SwiftCloudApplication.getInstance().getUserProfile() != null)
            authToken = SwiftCloudApplication.getInstance().getUserProfile().getAuthToken();

        if (supplierInfo != null) {

            companyNameView.setText(supplierInfo.getCompanyName());

            String address = "";

            if (!supplierInfo.getAddressLine1().equalsIgnoreCase(""))
                address = supplierInfo.getAddressLine1() + "\n";
            if (!supplierInfo.getAddressLine2().equalsIgnoreCase(""))
                address = address + supplierInfo.getAddressLine2() + "\n";
            if (!supplierInfo.getAddressLine3().equalsIgnoreCase(""))
                address = address + supplierInfo.getAddressLine3() + "\n";
            if (!supplierInfo.getAddressLine4().equalsIgnoreCase(""))
                address = address + supplierInfo.getAddressLine4();

            companyAddressView.setText(address);

            String logoPath = supplierInfo.getLogoUrl();

            // The image loader is called only for a non-empty path; otherwise the view keeps what
            // the layout gives it.
            if (logoPath != null && !logoPath.equalsIgnoreCase("")) {
                ImageLoader.getInstance().displayImage(logoPath, companyLogo,
                        SwiftCloudApplication.getInstance().getImageOptions(),
                        SwiftCloudApplication.getInstance().getImageListener());
            }

            // The number of &nbsp; after each bold label differs (9, 12, 10, 10, 8) so the values
            // line up despite labels of different length.
            companyNumberView.setText(Html.fromHtml("<b>Company"
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                    + "</b>" + supplierInfo.getCompanyNo()));

            vatNumberView.setText(Html.fromHtml("<b>VAT No"
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                    + "</b>" + supplierInfo.getVatNo()));

            sicTypeView.setText(Html.fromHtml("<b>SIC Type"
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                    + "</b>" + supplierInfo.getSicType()));

            websiteView.setText(Html.fromHtml("<b>Web Site"
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                    + "</b>" + supplierInfo.getWebsite()));

            telephoneView.setText(Html.fromHtml("<b>Telephone"
                    + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
                    + "</b>" + supplierInfo.getTelephone()));
        }

        // Both header buttons become squares sized to the header height.
        resizeLayout(backButtonLayout);
        resizeLayout(basketCountLayout);

        new Thread(new BackgroundLoader(activity)).start();
    }

    /**
     * Shows the clear button only while the text is non-empty. It also removes the error set by
     * connectWithSupplier's empty-code check as soon as the text changes.
     */
    private void updateClearButton(EditText editText, ImageButton clearButton, CharSequence s) {

        if ((editText != null) && (clearButton != null)) {

            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            editText.setError(null);
        }
    }

    private void resizeLayout(RelativeLayout view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
        params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
        view.setLayoutParams(params);
    }

    /**
     * Hides the badge when the count is null or "0"; any other string, such as "3", is shown as
     * is. The badge colour is applied only when badgeColor is non-empty. The Throwable catch
     * covers a background that is not a GradientDrawable and a colour that cannot be parsed.
     */
    private void updateBasketCount() {

        String count = SwiftCloudApplication.getInstance().getBasketCount();

        if (count != null && !count.equalsIgnoreCase("0")) {
            basketCountView.setVisibility(View.VISIBLE);
            basketCountView.setText(count);

            try {

                if (SwiftCloudApplication.getInstance().badgeColor != null
                        && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().badgeColor)) {
                    GradientDrawable bgShape = (GradientDrawable) basketCountView.getBackground();
                    bgShape.setColor(Color.parseColor(SwiftCloudApplication.getInstance().badgeColor));
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }

        } else {
            basketCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in a fixed order, and each null test comes before the matching equals call, so
     * neither equals call meets null. Any missing supplier, user id or token gives the same
     * authentication message. The code is trimmed first, so an input of only spaces counts as
     * empty and marks the field with an error.
     */
    private void connectWithSupplier() {

        String accCode = accountCodeInput.getText().toString().trim();

        if (supplierInfo == null) {
            new MessageDialog(
                    activity,
                    "Authentification Issue",
                    "Please login again to getting started",
                    "Ok",
                    "",
                    "");

        } else if (userId == null) {
            new MessageDialog(
                    activity,
                    "Authentification Issue",
                    "Please login again to getting started",
                    "Ok",
                    "",
                    "");

        } else if (userId.equals("")) {
            new MessageDialog(
                    activity,
                    "Authentification Issue",
                    "Please login again to getting started",
                    "Ok",
                    "",
                    "");

        } else if (authToken == null) {
            new MessageDialog(
                    activity,
                    "Authentification Issue",
                    "Please login again to getting started",
                    "Ok",
                    "",
                    "");

        } else if (authToken.equals("")) {
            new MessageDialog(
                    activity,
                    "Authentification Issue",
                    "Please login again to getting started",
                    "Ok",
                    "",
                    "");

        } else if (accCode.equalsIgnoreCase("")) {
            accountCodeInput.setError(getResources().getString(R.string.enter_number_code));
            accountCodeInput.requestFocus();

        } else {

            showProgress();
            // The text is set after show, on the dialog that is already visible.
            progressDialog.setLoadingText("Connecting....");

            List<NameValuePair> params = new ArrayList<>();

            // This module name matches the tag that onSuccess compares against.
            params.add(new BasicNameValuePair("p_module",
                    "ConnectWithSupplier1"));
            params.add(new BasicNameValuePair("p_usr_id", userId));
            params.add(new BasicNameValuePair("p_msg", MessageBuilder
                    .buildConnectWithSupplierMessage(campaignId, supplierInfo.getSupplierId(), accCode)));

            // No listener argument is passed here. The reply is handled in onSuccess
            // below, matched by the "ConnectWithSupplier1" tag.
            new ServiceTask(
                    activity,
                    params,
                    "ConnectWithSupplier1")
                    .execute();
        }
    }

    private void showProgress() {

        if (progressDialog != null) {

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {

        if (progressDialog != null) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Every failure, whatever its tag, hides the dialog and shows the no-internet message.
     */
    @Override
    public void onError(String tag, Exception exception) {
        hideProgress();
        new MessageDialog(activity, getResources().getString(R.string.no_internet_title), getResources().getString(R.string.no_internet_message),
                getResources().getString(android.R.string.ok), "", "");
    }

    @Override
    public void onSuccess(String tag, Object response, ArrayList<?> arrayList) {
        hideProgress();

        // Replies with other tags only hide the dialog.
        if (tag.equalsIgnoreCase("ConnectWithSupplier1")) {

            // A null reply shows nothing; the dialog is simply closed.
            if (response != null) {

                BasketResponse connectResponse = (BasketResponse) response;
                // Kept so onPositiveClick can decide what the dialog's button does.
                responseStatus = connectResponse.getStatus();

                new MessageDialog(
                        activity,
                        connectResponse.getTitle(),
                        connectResponse.getMessage(),
                        connectResponse.getPositiveButton(),
                        connectResponse.getNegativeButton(),
                        tag);
            }
        }
    }

    @Override
    public void onPositiveClick(String tag, String message) {
        // A status of "Authenticate", in any letter case, makes the positive button leave this
        // screen.
        if (responseStatus.equalsIgnoreCase("Authenticate")) {
            onBackPressed();
        } else {
            if (message.equalsIgnoreCase("This account code is already in use")) {

            } else if (message.equalsIgnoreCase("Unknown customer account code")) {

            }
        }
    }

    @Override
    public void onNegativeClick(String tag, String message) {

    }

    /**
     * Dispatches by view id. Clearing the account field fires the text watcher, which then hides
     * the clear button.
     */
    public void click(View view) {

        switch (view.getId()) {

            case R.id.relBackButton:
                onBackPressed();
                break;
            case R.id.relBasketCount:
                SwiftCloudApplication.getInstance().setBasketFlag(false);
                Intent intent = new Intent(activity, Basket.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            case R.id.btnConnectWithSupplier:
                connectWithSupplier();
                break;
            case R.id.ibtnAccountNumber:
                accountCodeInput.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.you_may_know_supplier_detail);

        // When isReady is false, initViews is skipped. activity then stays null, so onResume and
        // onDestroy skip their work and no views are bound.
        if (FieldBinder.isReady(this)) {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews, which sets activity.
        if (activity != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume means the badge shows the current count after returning from
        // Basket. Without initViews there is no badge.
        if (activity != null) {
            updateBasketCount();
        }
    }
}
