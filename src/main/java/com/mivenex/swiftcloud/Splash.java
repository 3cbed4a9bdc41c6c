/*
 * Runs the app's start-up screen and decides where the user goes next. onCreate clears the session
 * held in SwiftCloudApplication and requests the default scheme. The scheme reply in onSuccess
 * stores the colours, the logo and the default user, builds the splash layout and starts
 * VersionCheckTask. When that task finishes, it posts delayedNavigation. delayedNavigation picks
 * one of several routes: Login, a remembered sign-in, the welcome text, or the fetchUserDetails →
 * fetchDefaultCompany → createTempUser/routeLoggedInUser chain. The steps share the prefs store,
 * loginResult, loginStatus and newVersion, and each reads what an earlier reply left there.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivenex.profast.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;

import unnamed.ApiResponseListener;
import unnamed.AppSettings;
import unnamed.BasketResponse;
import unnamed.CompanyDetails;
import unnamed.DialogCallback;
import unnamed.FieldBinder;
import unnamed.LoadingDialog;
import unnamed.MessageBuilder;
import unnamed.MessageDialog;
import unnamed.Navigator;
import unnamed.ServiceTask;
import unnamed.TempUserResponse;
import unnamed.UserDetails;
import unnamed.WelcomeTextResponse;

public class Splash extends Activity implements ApiResponseListener, DialogCallback {


    /**
     * Key-value store read and written under the keys "TEMPUSERID", "TEMPUSEREMAIL", "rememberMe",
     * "email", "password" and "newUpdate"; created in onCreate before any request, since every
     * callback reads it.
     */
    private Navigator prefs;
    /**
     * Created in onCreate; shown by loginUser and dismissed in onError and in the UserLogin branch
     * of onSuccess.
     */
    private LoadingDialog progressDialog;
    /**
     * Milliseconds between the version check finishing and delayedNavigation running, as
     * postDelayed takes a delay in ms: 1000 is one second.
     */
    private static int SPLASH_TIME_OUT = 1000;

    private RelativeLayout mainLayout;
    private ImageView logoView;
    /**
     * Turned true only by VersionCheckTask, which finishes before delayedNavigation is posted, so
     * each Login intent built later carries the final value.
     */
    private boolean newVersion=false;

    /**
     * Stays null unless a remembered sign-in succeeded during this start; fetchDefaultCompany and
     * routeLoggedInUser read it.
     */
    private BasketResponse loginResult;
    /**
     * Copied from loginResult's status for the dialog callbacks; it starts empty, so none of their
     * status branches match before a sign-in.
     */
    private String loginStatus = "";

    /**
     * Created in VersionCheckTask.onPostExecute, which runs on the main thread, and used only to
     * post delayedNavigation.
     */
    private Handler handler;
    /**
     * Set in onCreate and cleared in onDestroy; delayedNavigation checks it so that a run posted
     * before the activity was destroyed does nothing.
     */
    private Context context;

    /**
     * Shows the dialog only when it is not already up, so repeated calls don't stack it.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** Goes on to Login, where the user can sign in again, as a start without a default user does. */
    private void showLogin() {
        // The newVersion extra passes the version check's result on to Login.
        startActivity(new Intent(Splash.this, Login.class)
                .putExtra("newVersion", newVersion));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Unlike the other requests, this one gets no listener; this class's own onSuccess and onError
     * hold the branches for the "UserLogin" tag.
     */
    private void loginUser(String email, String password) {

        showProgress();
        progressDialog.setTitle("Loading....");

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("p_module", "UserLogin"));
        // The password goes through FieldBinder.encodePassword before MessageBuilder wraps it with
        // the email.
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildUserLogin(email, FieldBinder.encodePassword(password))));
        new ServiceTask(context, params, "UserLogin").execute();
    }

    /**
     * First request of each start, and repeated after request code 0 is granted; its reply is
     * handled by the "GetDefaultScheme" branch of onSuccess, and any failure by the non-UserLogin
     * branch of onError.
     */
    private void fetchDefaultScheme() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("p_module", "GetDefaultScheme"));
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildDefaultScheme()));

        new ServiceTask(this, params, "GetDefaultScheme").execute();
    }

    /**
     * Asks for the current user id, which is either the scheme's default user or the id from the
     * sign-in. On a non-null reply it stores the details and the admin flag, then goes on to
     * fetchDefaultCompany; a null reply or an error leads to Login.
     */
    private void fetchUserDetails() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("p_module", "ListUserDetails"));
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildListUserDetails(SwiftCloudApplication.getInstance().getCurrentUserId())));

        new ServiceTask(this, params, "ListUserDetails", new ApiResponseListener() {
            @Override
            public void onSuccess(String tag, Object object, ArrayList<?> list) {
                if (object != null) {

                    UserDetails userDetails = (UserDetails) object;
                    SwiftCloudApplication.getInstance().setUserDetails(userDetails);
                    // The match ignores case, so "y" and "Y" both make the user an admin; any
                    // other value makes them a non-admin.
                    SwiftCloudApplication.getInstance().setAdmin(userDetails.getAdminFlag().equalsIgnoreCase("Y"));

                    fetchDefaultCompany();

                } else {
                    showLogin();
                }
            }

            @Override
            public void onError(String module, Exception error) {
                showLogin();
            }
        }).execute();
    }

    /**
     * Loads the default company for the current user, then chooses between a temporary user, the
     * signed-in route and the main menu.
     */
    private void fetchDefaultCompany() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("p_module", "DisplayDefaultCompany"));
        params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildDefaultCompany()));

        new ServiceTask(this, params, "DisplayDefaultCompany", new ApiResponseListener() {
            @Override
            public void onSuccess(String tag, Object object, ArrayList<?> list) {
                CompanyDetails companyDetails = (CompanyDetails) object;
                // Stored even when null, which replaces any company kept from before.
                SwiftCloudApplication.getInstance().setCompanyDetails(companyDetails);

                if (companyDetails != null) {
                    SwiftCloudApplication.getInstance().setCompanyId(companyDetails.getCompanyId());
                    // Name and code are filled in only when empty, so values already held by the
                    // application are kept.
                    if (TextUtils.isEmpty(SwiftCloudApplication.getInstance().getCompanyName())) {
                        SwiftCloudApplication.getInstance().setCompanyName(companyDetails.getCompanyName());
                    }

                    if (TextUtils.isEmpty(SwiftCloudApplication.getInstance().getCompanyCode())) {
                        SwiftCloudApplication.getInstance().setCompanyCode(companyDetails.getCompanyCode());
                    }
                }

                String userKey = prefs.getString("TEMPUSERID");
                boolean createTempKey = TextUtils.isEmpty(userKey);
                // Remember me counts only when the remembered sign-in ran at this start.
                boolean rememberMe = prefs.getBoolean("rememberMe") && loginResult != null;

                // Example: TEMPUSERID "abc" and no remembered sign-in give createTempKey false and
                // rememberMe false, so the saved temporary id and email are reused and MainMenu
                // opens. With no saved id, a new temporary user is created instead.
                if (createTempKey && !rememberMe) {
                    createTempUser();
                } else {
                    if (rememberMe) {
                        routeLoggedInUser();
                    } else {
                        SwiftCloudApplication.getInstance().setUserId(prefs.getString("TEMPUSERID"));
                        SwiftCloudApplication.getInstance().getUserProfile().setEmail(prefs.getString("TEMPUSEREMAIL"));
                        startActivity(new Intent(Splash.this, MainMenu.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            }

            @Override
            public void onError(String module, Exception error) {
                showLogin();
            }
        }).execute();
    }

    /**
     * Requests a temporary user for the current id. It saves the returned id and email to prefs
     * and the application when they are present, then opens MainMenu on any success, even a null
     * reply; an error goes to Login.
     */
    private void createTempUser() {

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("p_module", "CreateTempUser"));
        params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildCreateTempUser(SwiftCloudApplication.getInstance().getCurrentUserId())));

        new ServiceTask(Splash.this, params, "CreateTempUser",
                new ApiResponseListener() {
                    @Override
                    public void onSuccess(String tag, Object object, ArrayList<?> list) {
                        if (object != null) {
                            TempUserResponse temp = (TempUserResponse) object;

                            if (temp.getUser() != null
                                    && !TextUtils.isEmpty(temp.getUser().getId())) {
                                // Saving the id lets a later start take fetchDefaultCompany's
                                // reuse branch instead of creating another temporary user.
                                prefs.putString("TEMPUSERID", temp.getUser().getId());
                                SwiftCloudApplication.getInstance().setUserId(temp.getUser().getId());
                            }
                            if (temp.getUser() != null
                                    && !TextUtils.isEmpty(temp.getUser().getEmail())) {
                                prefs.putString("TEMPUSEREMAIL", temp.getUser().getEmail());
                                if (SwiftCloudApplication.getInstance().getUserProfile() != null) {
                                    SwiftCloudApplication.getInstance().getUserProfile().setEmail(temp.getUser().getEmail());
                                }
                            }
                            Log.e("userDetails", object.toString());
                        }
                        // Reached on every success, so MainMenu opens even when the reply or its
                        // user fields were empty.
                        startActivity(new Intent(Splash.this, MainMenu.class));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    @Override
                    public void onError(String tag, Exception e) {
                        showLogin();
                    }
                }).execute();
    }

    /**
     * Branches on the sign-in status. "OFFERS" either shows a dialog or opens MainMenu. Every
     * other status, named or not, creates a temporary user. With no loginResult nothing happens.
     */
    private void routeLoggedInUser() {
        FieldBinder.sessionFlag = false;
        if (loginResult != null) {
            if (loginResult.getStatus().equalsIgnoreCase("NoSupplier")
                    || loginResult.getStatus().equalsIgnoreCase("PendingCompany")) {
                createTempUser();
            } else if (loginResult.getStatus().equalsIgnoreCase("OFFERS")) {
                if (loginResult.getMessage() != null && !loginResult.getMessage().equalsIgnoreCase("")) {

                    // The tag "UserLogin" matches the branch that onPositiveClick checks, and
                    // there the stored "OFFERS" status opens MainMenu.
                    new MessageDialog(context, loginResult.getTitle(), loginResult.getMessage(),
                            loginResult.getPositiveButton(), loginResult.getNegativeButton(),
                            "UserLogin");
                } else {
                    SwiftCloudApplication.getInstance().settings.setOfferMessage("");
                    // Sends the same launch-screens broadcast as the screens opened from
                    // onPositiveClick and onNegativeClick, and uses the same request code 1.
                    Intent intent = new Intent().setAction("com.swiftcloud.launchscreens");
                    sendBroadcast(intent);
                    startActivityForResult(new Intent(context, MainMenu.class), 1);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            } else {
                createTempUser();
            }
        }
    }

    /**
     * Fetches the welcome text. A non-null reply opens WelcomeText with the response as the
     * "welcometext" extra; a null reply starts nothing, so the splash stays; an error goes to
     * Login. The try covers building and starting the request.
     */
    public void showWelcomeText() {
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("p_module", "GetAppWelcomeText"));
            params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
            params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildWelcomeText()));

            new ServiceTask(Splash.this, params, "GetAppWelcomeText", new ApiResponseListener() {
                @Override
                public void onSuccess(String tag, Object object, ArrayList<?> list) {
                    if (object != null) {
                        WelcomeTextResponse welcomeTextResponse = (WelcomeTextResponse) object;
                        Intent intent = new Intent(Splash.this, WelcomeText.class);
                        intent.putExtra("welcometext", welcomeTextResponse);
                        startActivity(intent);
                        // The only route in this class that finishes Splash; the others leave it
                        // on the back stack.
                        Splash.this.finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }

                @Override
                public void onError(String tag, Exception e) {
                    showLogin();
                }
            }).execute();

        } catch (Throwable ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Runs once after the version check. With no default user it goes to Login or to the
     * remembered sign-in. With a default user and welcome flag "Y" it tries the remembered sign-in
     * or else shows the welcome text. Otherwise it tries the remembered sign-in or else calls
     * fetchUserDetails. Example: no default user, no temporary id, rememberMe true, with both
     * email and password non-empty: loginUser runs.
     */
    private Runnable delayedNavigation = new Runnable() {

        @Override
        public void run() {

            if (context != null) {

                // The default user id comes from the scheme stored in onSuccess.
                if (TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getDefaultUserId())) {
                    String tempUserId = prefs.getString("TEMPUSERID");

                    if (TextUtils.isEmpty(tempUserId)) {

                        if (prefs != null && prefs.getBoolean("rememberMe")) {
                            String email = prefs.getString("email");
                            String password = prefs.getString("password");

                            if (email != null
                                    && password != null
                                    && !email.equalsIgnoreCase("")
                                    && !password.equalsIgnoreCase("")) {
                                loginUser(email, password);
                            } else {
                                startActivity(new Intent(Splash.this, Login.class)
                                        .putExtra("newVersion", newVersion));
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        } else {
                            startActivity(new Intent(Splash.this, Login.class)
                                    .putExtra("newVersion", newVersion));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    } else {
                        // A temporary id left from an earlier start is cleared when no default
                        // user exists, and the user is sent to Login.
                        prefs.putString("TEMPUSERID", null);
                        startActivity(new Intent(Splash.this, Login.class)
                                .putExtra("newVersion", newVersion));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }else{

                    // Inside this branch the default user id is already known to be non-empty, so
                    // the welcome flag alone decides.
                    if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getDefaultUserId())
                            && SwiftCloudApplication.getInstance().settings.getWelcomeFlag().equalsIgnoreCase("Y")) {
                        if (prefs != null && prefs.getBoolean("rememberMe")) {
                            String email = prefs.getString("email");
                            String password = prefs.getString("password");

                            if (email != null
                                    && password != null
                                    && !email.equalsIgnoreCase("")
                                    && !password.equalsIgnoreCase("")) {
                                loginUser(email, password);
                            } else {
                                showWelcomeText();
                            }
                        } else {
                            showWelcomeText();
                        }
                    }else{

                        // Without usable saved credentials, fetchUserDetails runs with the default
                        // user id that onSuccess set as the current user.
                        if ((prefs != null && prefs.getBoolean("rememberMe"))) {
                            String email = prefs.getString("email");
                            String password = prefs.getString("password");

                            if (email != null
                                    && password != null
                                    && !email.equalsIgnoreCase("")
                                    && !password.equalsIgnoreCase("")) {
                                loginUser(email, password);
                            } else {
                                fetchUserDetails();
                            }
                        } else {
                            fetchUserDetails();
                        }

                    }
                }
            }
        }
    };

    /** A failed sign-in goes on to Login; without the scheme no screen can show, so the user is told. */
    @Override
    public void onError(String tag, Exception e) {
        // Dismissed for every tag, including requests that never showed it.
        progressDialog.dismiss();
        if (tag.equalsIgnoreCase("UserLogin")) {
            showLogin();
        } else {
            // The dialog's tag is empty, so the "UserLogin" branches of the dialog callbacks never
            // match it.
            new MessageDialog(context, getString(R.string.no_internet_title), getString(R.string.no_internet_message), getString(R.string.button_ok), "", "");
        }
    }

    @Override
    public void onSuccess(String tag, Object object, ArrayList<?> list) {

        // This check uses exact equals, while the other tag checks here ignore case.
        if (tag.equals("GetDefaultScheme")) {

            if (object != null) {

                AppSettings settings = (AppSettings) object;
                // With a null reply no settings are replaced, and the lines below read whatever
                // settings the application already held.
                SwiftCloudApplication.getInstance().settings = settings;
                SwiftCloudApplication.getInstance().primaryColor = settings.getPrimaryColor();

                SwiftCloudApplication.getInstance().logoUrl = settings.getLogoUrl();
                SwiftCloudApplication.getInstance().secondaryColor = settings.getSecondaryColor();
                SwiftCloudApplication.getInstance().tertiaryColor = settings.getTertiaryColor();
                SwiftCloudApplication.getInstance().quaternaryColor = settings.getQuaternaryColor();
                SwiftCloudApplication.getInstance().schemeStyle = settings.getSchemeStyle();

                // The default user becomes the current user id, which fetchUserDetails sends
                // later.
                if (!TextUtils.isEmpty(settings.getDefaultUserId())) {
                    SwiftCloudApplication.getInstance().setUserId(settings.getDefaultUserId());
                }
            }

            // The layout is set only once the scheme is known, so its colours and logo apply from
            // the first frame.
            setContentView(R.layout.splash);
            mainLayout = (RelativeLayout) findViewById(R.id.relMain);
            logoView = (ImageView) findViewById(R.id.imgSplashLogo);

            // Falls back to the primary colour when the splash colour is null or empty. Example:
            // splash "" and primary "#1E88E5" give a background parsed from "#1E88E5".
            String backgroundColour = SwiftCloudApplication.getInstance().settings.getSplashColor();
            if (backgroundColour == null) {
                backgroundColour = SwiftCloudApplication.getInstance().settings.getPrimaryColor();
            }

            if (backgroundColour.equalsIgnoreCase("")) {
                backgroundColour = SwiftCloudApplication.getInstance().settings.getPrimaryColor();
            }
            mainLayout.setBackgroundColor(Color.parseColor(backgroundColour));

            // An empty URL shows the bundled splash_logo; the inner check repeats the outer one,
            // so any other URL is loaded by ImageLoader.
            if (TextUtils.isEmpty(SwiftCloudApplication.getInstance().logoUrl)) {
                logoView.setBackgroundResource(R.drawable.splash_logo);
            } else {
                if (SwiftCloudApplication.getInstance().logoUrl != null
                        && !SwiftCloudApplication.getInstance().logoUrl.equalsIgnoreCase("")) {
                    ImageLoader.getInstance().displayImage(SwiftCloudApplication.getInstance().logoUrl, logoView,
                            SwiftCloudApplication.getInstance().getImageOptions(), SwiftCloudApplication.getInstance().getImageListener());
                }

            }

            // Navigation waits for this task's store request, which has a 30000 ms timeout, plus
            // SPLASH_TIME_OUT.
            new VersionCheckTask().execute();

        } else {
            if (tag.equalsIgnoreCase("UserLogin")) {
                progressDialog.dismiss();
                // The result is kept for fetchDefaultCompany and routeLoggedInUser, and its status
                // for the dialog callbacks.
                loginResult = (BasketResponse) object;
                loginStatus = loginResult.getStatus();

                // The id from the sign-in replaces the default user id before fetchUserDetails
                // sends it.
                SwiftCloudApplication.getInstance().setUserId(loginResult.getUserId());

                SwiftCloudApplication.getInstance().userEmail = prefs.getString("email");

                fetchUserDetails();

            }
        }
    }

    /**
     * Acts only for a non-null message and the tag "UserLogin". By status: "UserPasswordReset"
     * opens ChangePassword, "NoCompany" opens CompanySetup in mode 2, and "OFFERS" or
     * "PendingCompany" open MainMenu. Any other status does nothing.
     */
    @Override
    public void onPositiveClick(String tag, String message) {
        if (message != null) {
            if (tag.equalsIgnoreCase("UserLogin")) {

                if (loginStatus.equalsIgnoreCase("UserPasswordReset")) {
                    Intent intent = new Intent().setAction("com.swiftcloud.launchscreens");
                    sendBroadcast(intent);
                    startActivityForResult(new Intent(context, ChangePassword.class), 1);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (loginStatus.equalsIgnoreCase("NoCompany")) {
                    // The positive choice sets mode 2, and the negative choice in onNegativeClick
                    // sets mode 1 before CompanySearch.
                    SwiftCloudApplication.companySetupMode = 2;
                    Intent intent = new Intent().setAction("com.swiftcloud.launchscreens");
                    sendBroadcast(intent);
                    startActivityForResult(new Intent(context, CompanySetup.class), 1);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (loginStatus.equalsIgnoreCase("OFFERS")) {
                    Intent intent = new Intent().setAction("com.swiftcloud.launchscreens");
                    sendBroadcast(intent);
                    startActivityForResult(new Intent(context, MainMenu.class), 1);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (loginStatus.equalsIgnoreCase("PendingCompany")) {
                    Intent intent = new Intent().setAction("com.swiftcloud.launchscreens");
                    sendBroadcast(intent);
                    startActivityForResult(new Intent(context, MainMenu.class), 1);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        }
    }

    /**
     * Only the "NoCompany" status acts here; for every other status the user stays on the splash.
     */
    @Override
    public void onNegativeClick(String tag, String message) {
        if (tag.equalsIgnoreCase("UserLogin")) {

            if (loginStatus.equalsIgnoreCase("NoCompany")) {
                SwiftCloudApplication.companySetupMode = 1;
                Intent intent = new Intent().setAction("com.swiftcloud.launchscreens");
                sendBroadcast(intent);
                startActivityForResult(new Intent(context, CompanySearch.class), 1);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first, because delayedNavigation and the dialogs use it.
        context = this;

        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Clears the user, company and id from any earlier session, so nothing from it carries
        // into this start; the id becomes "" rather than null.
        SwiftCloudApplication.getInstance().setUserDetails(null);

        SwiftCloudApplication.getInstance().setCompanyDetails(null);

        SwiftCloudApplication.getInstance().setUserId("");

        // The header height is the intrinsic height of header_blue, shared through the
        // application; StockCheckActivity uses it to size its home button square.
        Drawable drawable = getResources().getDrawable(R.drawable.header_blue);
        int headerHeight = drawable.getIntrinsicHeight();
        SwiftCloudApplication.getInstance().setHeaderHeight(headerHeight);

        // Both must exist before fetchDefaultScheme, because its reply and later callbacks use
        // them.
        prefs = new Navigator(this);
        progressDialog = new LoadingDialog(context);

        fetchDefaultScheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
    }

    /**
     * Reads the installed versionName and the softwareVersion text from the app's store page.
     * doInBackground returns null on success or the caught exception. onPostExecute always ends by
     * posting delayedNavigation.
     */
    class VersionCheckTask extends AsyncTask<Void, String, Exception> {
        private String installedVersion;
        private String storeVersion;
        private PackageInfo packageInfo;

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                packageInfo = Splash.this.getPackageManager()
                        .getPackageInfo(getPackageName(), 0);

                // Any failure is caught and returned, whether a network error, the timeout or a
                // missing div; when first() finds no div it returns null, and ownText then throws.
                storeVersion = Jsoup
                        .connect("https://play.google.com/store/apps/details?id="
                                + packageInfo.packageName + "&hl=en").timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com").get()
                        .select("div[itemprop=softwareVersion]").first().ownText();

                installedVersion = String.valueOf(packageInfo.versionName);
                return null;
            } catch (Exception e) {
                return e;

            }
        }

        protected void onPostExecute(Exception exp) {
            super.onPostExecute(exp);

            // After an error the comparison is skipped, but navigation is still scheduled below.
            if (exp == null) {
                if (!storeVersion.equalsIgnoreCase(installedVersion)) {

                    if (prefs.getBoolean("newUpdate")) {
                        try {
                            // Example: store "2.1", installed "2.0" and newUpdate true give 2.1 >
                            // 2.0, so newVersion becomes true. A version that doesn't parse
                            // throws, the exception is swallowed, and newVersion stays false.
                            Double storeVersionNumber = Double.parseDouble(storeVersion);
                            Double installedVersionNumber = Double
                                    .parseDouble(installedVersion);

                            FieldBinder.log(storeVersionNumber + " - "
                                    + installedVersionNumber);

                            if (storeVersionNumber > installedVersionNumber) {
                                newVersion = true;
                            }

                        } catch (Exception ex) {

                        }

                    }

                }
            }

            handler = new Handler();

            handler.postDelayed(delayedNavigation, SPLASH_TIME_OUT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Handles request code 0 only; it counts as granted only when exactly one result came back
        // and it is PERMISSION_GRANTED, and then the scheme is requested again.
        if (requestCode == 0) {
            Log.i("Splash", "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("Splash", "SDCard permission has now been granted. Showing preview.");

                new MessageDialog(context, getString(R.string.permission_title), getString(R.string.sdcard_permission_granted), getString(R.string.button_ok), "", "");

                fetchDefaultScheme();

            } else {
                Log.i("Splash", "SDCard permission was NOT granted.");

                new MessageDialog(context, getString(R.string.permission_title), getString(R.string.sdcard_permission_refused), getString(R.string.button_ok), "", "");

            }


        }
    }
}
