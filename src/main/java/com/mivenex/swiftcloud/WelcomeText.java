package com.mivenex.swiftcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ServiceTask;
import unnamed.ApiResponseListener;
import unnamed.CompanyDetails;
import unnamed.TempUserResponse;
import unnamed.UserDetails;
import unnamed.WelcomeTextResponse;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.Navigator;
import unnamed.MessageBuilder;

public class WelcomeText extends Activity {

    private TextView welcomeText;
    private WebView webView;
    private Button continueButton;
    private RelativeLayout headerLayout, homeButtonLayout;
    private ProgressBar progressBar;
    /**
     * Read from the "welcometext" intent extra in onCreate. When it is null, no page is loaded and
     * the title stays empty.
     */
    private WelcomeTextResponse welcomeTextData;
    private Activity activity;
    private LoadingDialog progressDialog;
    private Navigator prefs;

    /**
     * Both start as empty strings, so they are non-null before onCreate replaces them from
     * welcomeTextData.
     */
    private String title = "", html = "";

    /**
     * Does nothing before onCreate creates the dialog, or when the dialog is already up. Callers
     * in the chain and in the page callbacks may therefore call it repeatedly.
     */
    private void showProgress() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Makes the view square, with both sides set to the application's header height. The cast
     * requires the view's parent to be a RelativeLayout; otherwise it throws ClassCastException.
     */
    private void resizeLayout(RelativeLayout view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
        params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
        view.setLayoutParams(params);
    }

    private void hideProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * First step of the Continue chain. The progress dialog shown here stays up across
     * loadDefaultCompany, which is the step that hides it, unless this step fails or brings no
     * user.
     */
    private void loadUserDetails() {

        showProgress();
        List<NameValuePair> params = new ArrayList<>();

        // The p_module value is also passed to ServiceTask as its third argument.
        params.add(new BasicNameValuePair("p_module",
                "ListUserDetails"));
        params.add(new BasicNameValuePair("p_msg",
                MessageBuilder.buildListUserDetails(SwiftCloudApplication.getInstance().getCurrentUserId())));

        new ServiceTask(this, params, "ListUserDetails", new ApiResponseListener() {

            @Override
            public void onError(String tag, Exception exception) {
                hideProgress();
            }

            @Override
            public void onSuccess(String tag, Object response, ArrayList<?> arrayList) {

                // A null reply ends the chain here. The dialog must be hidden now, because only
                // loadDefaultCompany or createTempUser would otherwise close it.
                if (response == null) {
                    hideProgress();
                    return;
                }

                UserDetails userDetails = (UserDetails) response;
                SwiftCloudApplication.getInstance().setUserDetails(userDetails);
                // The admin flag is true only for "Y" in any letter case; any other value gives
                // false.
                SwiftCloudApplication.getInstance().setAdmin(userDetails.getAdminFlag().equalsIgnoreCase("Y"));
                // The dialog is left up on purpose; the next step takes over hiding it.
                loadDefaultCompany();
            }
        }).execute();
    }

    /**
     * Second step of the Continue chain. It does not call showProgress, because the dialog from
     * loadUserDetails is still showing.
     */
    private void loadDefaultCompany() {

        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("p_module",
                "DisplayDefaultCompany"));
        params.add(new BasicNameValuePair("p_usr_id",
                SwiftCloudApplication.getInstance().getCurrentUserId()));
        params.add(new BasicNameValuePair("p_msg",
                MessageBuilder.buildDefaultCompany()));

        new ServiceTask(this, params, "DisplayDefaultCompany", new ApiResponseListener() {
            @Override
            public void onError(String tag, Exception exception) {
                hideProgress();
            }

            @Override
            public void onSuccess(String tag, Object response, ArrayList<?> arrayList) {
                // Casting null yields null, so a missing company reaches setCompanyDetails as
                // null. The null check below then skips only the id, name and code updates.
                CompanyDetails info = (CompanyDetails) response;
                SwiftCloudApplication.getInstance().setCompanyDetails(info);
                // Name and code are filled only when empty, so values already set in the
                // application are kept over the server's defaults. No company leaves them as
                // they are.
                if (info != null) {
                    SwiftCloudApplication.getInstance().setCompanyId(info.getCompanyId());
                    if (TextUtils.isEmpty(SwiftCloudApplication.getInstance().getCompanyName()))
                        SwiftCloudApplication.getInstance().setCompanyName(info.getCompanyName());
                    if (TextUtils.isEmpty(SwiftCloudApplication.getInstance().getCompanyCode()))
                        SwiftCloudApplication.getInstance().setCompanyCode(info.getCompanyCode());
                }

                String tempUserId = prefs.getString("TEMPUSERID");
                boolean rememberMe = prefs.getBoolean("rememberMe");

                // Equivalent to rememberMe || tempUserId empty. With rememberMe on, a new temp
                // user is always created. With it off, a stored TEMPUSERID is reused, and one is
                // created only when none is stored.
                if ((TextUtils.isEmpty(tempUserId) && !rememberMe) || rememberMe) {
                    createTempUser();
                } else {
                    // On the reuse path no further server call follows, so the dialog is closed
                    // here before navigating.
                    hideProgress();
                    SwiftCloudApplication.getInstance().setUserId(prefs.getString("TEMPUSERID"));
                    SwiftCloudApplication.getInstance().getUserProfile().setEmail(prefs.getString("TEMPUSEREMAIL"));
                    startActivity(new Intent(WelcomeText.this, MainMenu.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        }).execute();
    }

    /**
     * Third step, reached when rememberMe is on or no TEMPUSERID is stored. showProgress is a
     * no-op if the dialog is still up from the chain. activity is the same object as this, set in
     * onCreate.
     */
    private void createTempUser() {

        showProgress();
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair("p_module",
                "CreateTempUser"));
        params.add(new BasicNameValuePair("p_usr_id",
                SwiftCloudApplication.getInstance().getCurrentUserId()));
        params.add(new BasicNameValuePair("p_msg",
                MessageBuilder.buildCreateTempUser(SwiftCloudApplication.getInstance().getCurrentUserId())));

        new ServiceTask(activity, params, "CreateTempUser", new ApiResponseListener() {

            @Override
            public void onError(String tag, Exception exception) {
                hideProgress();
            }

            @Override
            public void onSuccess(String tag, Object response, ArrayList<?> arrayList) {
                // Hidden first, so the dialog comes down whether or not the reply carries a usable
                // user.
                hideProgress();
                if (response != null) {

                    TempUserResponse tempUser = (TempUserResponse) response;

                    // Id and email are stored separately, each only when non-empty. A reply with
                    // only an id keeps the previously stored TEMPUSEREMAIL, and the reverse also
                    // holds.
                    if (tempUser.getUser() != null && !TextUtils.isEmpty(tempUser.getUser().getId())) {
                        prefs.putString("TEMPUSERID", tempUser.getUser().getId());
                        SwiftCloudApplication.getInstance().setUserId(tempUser.getUser().getId());
                    }

                    if (tempUser.getUser() != null && !TextUtils.isEmpty(tempUser.getUser().getEmail())) {
                        prefs.putString("TEMPUSEREMAIL", tempUser.getUser().getEmail());

                        if (SwiftCloudApplication.getInstance().getUserProfile() != null)
                            SwiftCloudApplication.getInstance().getUserProfile().setEmail(tempUser.getUser().getEmail());

                    }

                    Log.e("userDetails", response.toString());

                }
                // MainMenu opens even for a null reply or a reply without a user. In this step
                // only onError stops the navigation.
                startActivity(new Intent(activity, MainMenu.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_getappwelcometext);

        // activity, progressDialog and prefs are all set before the Continue listener exists, so
        // the chain never sees them null.
        activity = this;
        progressDialog = new LoadingDialog(activity);
        prefs = new Navigator(activity);


        welcomeText = (TextView) findViewById(R.id.txtWelcomeText);
        webView = (WebView) findViewById(R.id.webView);
        continueButton = (Button) findViewById(R.id.btnContinue);

        headerLayout = (RelativeLayout) findViewById(R.id.relHeader);
        homeButtonLayout = (RelativeLayout) findViewById(R.id.relHomeButton);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        welcomeText.setTypeface(FontManager.getInstance().getTypeface());

        // Color.parseColor throws IllegalArgumentException if the application's theme colour
        // string cannot be parsed.
        headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
        resizeLayout(homeButtonLayout);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUserDetails();
            }
        });

        webView.setWebViewClient(new WelcomeWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // All settings are applied before loadData at the end of onCreate, so the first page load
        // already uses them.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setTextZoom(80);
        webView.getSettings().setDefaultFontSize(20);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setGeolocationEnabled(false);
        webView.getSettings().setNeedInitialFocus(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // setMixedContentMode exists only from API 21 (Lollipop), hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        welcomeTextData = (WelcomeTextResponse) getIntent().getSerializableExtra("welcometext");

        // Without the extra, nothing is loaded and the WebView stays blank.
        if (welcomeTextData != null) {
            title = welcomeTextData.getTitle();
            welcomeText.setText(title);
            html = welcomeTextData.getHtml();
            // Prefix links with app://, inside any quote, so shouldOverrideUrlLoading can route them
            html = html.replaceAll("href=([\"']?)", "href=$1app://");
            webView.loadData(html, "text/html; charset=utf-8", null);
        }
    }

    /**
     * Ties page loading to the shared dialog and to the inline progress bar, and routes link
     * clicks.
     */
    class WelcomeWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.d("onLoadResource", "onLoadResource: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides both indicators that onPageStarted turned on.
            hideProgress();
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
            progressBar.setVisibility(View.VISIBLE);
            Log.e("onPageStarted", "url->" + url);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeText.this);

            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }
            handler.cancel();

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("shouldOverrideUrlLoadin", "url->" + url);
            if (!TextUtils.isEmpty(url) && url.startsWith("app://")) {
                if (url.toLowerCase().contains("login")) {
                    Intent intent = new Intent(WelcomeText.this,
                            TempUserRegisterLogin.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }
    }

    /**
     * Passes the WebView's 0–100 load progress straight to progressBar.
     */
    class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }
    }

}
