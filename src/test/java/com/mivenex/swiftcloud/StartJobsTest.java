/*
 * Drives the start screens (Splash, Login, WelcomeText, the temporary-user sign-in and the account
 * screens) through Robolectric. Each test edits the scheme area and the stub's handlers, then
 * checks the screen started next, the dialog message shown and the ordered modules requested.
 * Helpers chain a fresh start, a followed intent and typed fields into a sign-in. Changes made
 * through scheme() or stub.on before start() shape what Splash does on that run. App state such as
 * a remembered sign-in or the temporary user carries into later starts within the same test.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivenex.profast.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import unnamed.Navigator;

/**
 * The jobs of the start area, each run from the screen a user starts from against the stand-in,
 * then the branches and error paths they rest on.
 */
public class StartJobsTest extends AppHarness {

    /** Starts the app: Splash loads the scheme, the version check fails, and a second on it moves. */
    private Splash start() throws InterruptedException {
        // Splash is opened without an intent. The one-second idle lets its delayed move run, and
        // settle runs after that, before the caller reads started().
        Splash splash = open(Splash.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        return splash;
    }

    /** Opens the screen the activity started last. */
    private Activity follow(Activity from) throws Exception {
        // A screen that started nothing makes next null, and the getComponent call then throws, so
        // this is used only where a start is expected.
        Intent next = started(from);
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    private static String screen(Intent intent) {
        // getShortClassName can still carry the package, so the prefix is removed to compare bare
        // names such as Login or MainMenu.
        return intent.getComponent().getShortClassName().replace("com.mivenex.swiftcloud.", "");
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(Activity screen, int id) throws InterruptedException {
        // performClick calls the listener directly; settle runs right after it, so the work the
        // click set off is done before the caller checks the outcome.
        screen.findViewById(id).performClick();
        settle();
    }

    /** From a fresh start, signs in on Login. */
    private Login login(String email, String password, boolean remember) throws Exception {
        // Each call starts from Splash again, so a second login in one test opens a new Login
        // screen after a new scheme request.
        Login login = (Login) follow(start());
        type(login, R.id.edtEmail, email);
        type(login, R.id.edtPassword, password);
        ((CheckBox) login.findViewById(R.id.chkRememberMe)).setChecked(remember);
        click(login, R.id.btnLogin);
        return login;
    }

    private static String error(Activity screen, int id) {
        // getError is null on a field with no error, so this throws unless the screen marked that
        // field.
        return ((EditText) screen.findViewById(id)).getError().toString();
    }

    private JsonObject scheme() {
        // The returned object is changed in place by the tests, and later starts see those
        // changes, as the defaultUserId and welcomeFlag tests rely on.
        return area("start").getAsJsonObject("scheme");
    }

    // the jobs

    @Test
    public void freshInstallTakesTheSchemeAndGoesOnToLogin() throws Exception {
        Splash splash = open(Splash.class, null);
        // This is checked before the looper idles, so the colour is already set when the screen is
        // created, and at that point no screen has been started yet.
        assertEquals(Color.parseColor(scheme().get("splashColor").getAsString()),
                ((ColorDrawable) splash.findViewById(R.id.relMain).getBackground()).getColor());
        assertNull(started(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = started(splash);
        assertEquals("Login", screen(next));
        // The default passed is true, so the assertion holds only if Splash put newVersion as
        // false in the intent.
        assertFalse(next.getBooleanExtra("newVersion", true));
        // A fresh install requests only the scheme; no sign-in or user lookup happens before
        // Login.
        assertEquals(Arrays.asList("GetDefaultScheme"), modules());
    }

    @Test
    public void loginWithTheSeededUserReachesMainMenu() throws Exception {
        Login login = login("jo.baker@example.com", "Orders123", false);
        assertEquals("MainMenu", screen(started(login)));
        // Once MainMenu is started, app.getUserProfile() holds the email that was signed in with.
        assertEquals("jo.baker@example.com", app.getUserProfile().getEmail());
        assertEquals(Arrays.asList("GetDefaultScheme", "UserLogin", "ListUserDetails"), modules());
    }

    @Test
    public void loginRefusesAWrongPassword() throws Exception {
        Login login = login("jo.baker@example.com", "wrong", false);
        // A refused sign-in shows its message, starts nothing and requests no user details.
        assertEquals("The email or password is incorrect.", message());
        assertNull(started(login));
        assertEquals(Arrays.asList("GetDefaultScheme", "UserLogin"), modules());
    }

    @Test
    public void rememberMeSignsInByItselfAtTheNextStart() throws Exception {
        login("jo.baker@example.com", "Orders123", true);
        // Clearing the recorded requests makes modules() list only the next start's requests,
        // where UserLogin comes second, right after GetDefaultScheme, with nothing typed.
        stub.requests.clear();
        assertEquals("MainMenu", screen(started(start())));
        assertEquals("UserLogin", modules().get(1));
        assertEquals("U100", app.getCurrentUserId());
    }

    /** Continue goes on as the install's temporary user, also after a refused sign-in; a sign-in from the link stays that user at the next Continue. */
    @Test
    public void welcomeSchemeShowsTheWelcomeTextThenContinuesOrSignsIn() throws Exception {
        // A default user plus welcomeFlag Y makes Splash open WelcomeText instead of Login.
        scheme().addProperty("defaultUserId", "G1");
        scheme().addProperty("welcomeFlag", "Y");
        WelcomeText welcome = (WelcomeText) follow(start());
        assertEquals("Welcome to SwiftCloud", ((TextView) welcome.findViewById(R.id.txtWelcomeText)).getText().toString());
        WebView page = welcome.findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("<a href=app://login>"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://login");
        TempUserRegisterLogin refused = (TempUserRegisterLogin) follow(welcome);
        type(refused, R.id.edtEmail, "jo.baker@example.com");
        type(refused, R.id.edtPassword, "wrong");
        click(refused, R.id.btnLogin);
        assertEquals("The email or password is incorrect.", message());
        // Finishing the refused screen leaves WelcomeText to be used again, and its Continue is
        // pressed next.
        refused.finish();

        click(welcome, R.id.btnContinue);
        assertEquals("MainMenu", screen(started(welcome)));
        // GetAppWelcomeText came while opening WelcomeText, and the refused TempUserRegisterLogin
        // comes before Continue's three requests.
        assertEquals(Arrays.asList("GetDefaultScheme", "GetAppWelcomeText", "TempUserRegisterLogin", "ListUserDetails",
                "DisplayDefaultCompany", "CreateTempUser"), modules());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://offers.html");
        assertNull(started(welcome));
        assertEquals("app://offers.html", shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://login");
        TempUserRegisterLogin signIn = (TempUserRegisterLogin) follow(welcome);
        type(signIn, R.id.edtEmail, "jo.baker@example.com");
        type(signIn, R.id.edtPassword, "Orders123");
        click(signIn, R.id.btnLogin);
        assertEquals("MainMenu", screen(started(signIn)));
        assertEquals("jo.baker@example.com", app.getUserProfile().getEmail());

        // After a sign-in through the link, Continue keeps that user: the current id stays U100
        // and no temporary user is created.
        click(welcome, R.id.btnContinue);
        assertEquals("MainMenu", screen(started(welcome)));
        assertEquals("U100", app.getCurrentUserId());
    }

    /** The statuses go where Splash's dialog handlers send them, here from Login's dialog. */
    @Test
    public void loginStatusesLeadWhereSplashsDialogSendsThem() throws Exception {
        // Each seeded account has its own status, and the button pressed on Login's dialog decides
        // the screen, as these three pairs show.
        assertEquals("ChangePassword", answer("reset@example.com", AlertDialog.BUTTON_POSITIVE));
        assertEquals("CompanySearch", answer("nocompany@example.com", AlertDialog.BUTTON_NEGATIVE));
        assertEquals("MainMenu", answer("pending@example.com", AlertDialog.BUTTON_POSITIVE));
    }

    /** A company set up from the no-company dialog waits for approval, as the next sign-in says. */
    @Test
    public void companySetUpFromLoginWaitsForApprovalAtTheNextSignIn() throws Exception {
        Login login = login("nocompany@example.com", "Orders123", false);
        // The positive button on the no-company dialog opens CompanySetup, while the negative one
        // leads to CompanySearch, as the test above shows.
        press(AlertDialog.BUTTON_POSITIVE);
        CompanySetup setup = (CompanySetup) follow(login);
        type(setup, R.id.edtCompanyName, "Dale Bakery");
        click(setup, R.id.btnSetUp);
        assertEquals("Dale Bakery is set up and waits for approval.", message());
        // The second login starts from a fresh Splash, and the same account now gets the waiting
        // message, so the setup was kept between sign-ins.
        login("nocompany@example.com", "Orders123", false);
        assertEquals("Dale Bakery is waiting for approval.", message());
    }

    private String answer(String email, int button) throws Exception {
        // Signs in without remember me, presses the given button on the dialog, and returns the
        // bare name of the screen Login started.
        Login login = login(email, "Orders123", false);
        press(button);
        return screen(started(login));
    }

    @Test
    public void mainMenuOpensEachScreenThatNeedsNoContext() throws Exception {
        MainMenu menu = (MainMenu) follow(login("jo.baker@example.com", "Orders123", false));
        // No settle follows these clicks, because each button starts its screen at once;
        // started(menu) is read after each click.
        menu.findViewById(R.id.btnMediaLibrary).performClick();
        assertEquals("MediaLibrary", screen(started(menu)));
        menu.findViewById(R.id.btnChangePassword).performClick();
        assertEquals("ChangePassword", screen(started(menu)));
    }

    @Test
    public void accountScreensSendTheirRequestAndShowTheAnswer() throws Exception {
        // signIn is used instead of the Login screen, so modules() holds only the three account
        // requests asserted at the end.
        signIn("U100");
        ChangePassword change = open(ChangePassword.class, null);
        type(change, R.id.edtOldPassword, "Orders123");
        type(change, R.id.edtNewPassword, "Baskets9");
        click(change, R.id.btnChangePassword);
        assertEquals("Your password has been changed.", message());

        CompanySearch search = open(CompanySearch.class, null);
        type(search, R.id.edtCompanyName, "ac");
        click(search, R.id.btnSearch);
        ListView companies = search.findViewById(R.id.listCompanies);
        // The search for ac gives two entries, and the second is checked by name; the search for
        // zz matches none and shows txtNoCompanies instead.
        assertEquals(2, companies.getCount());
        assertEquals("Acorn Hotels", companies.getItemAtPosition(1));
        type(search, R.id.edtCompanyName, "zz");
        click(search, R.id.btnSearch);
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtNoCompanies).getVisibility());
        assertEquals(Arrays.asList("ChangePassword", "CompanySearch", "CompanySearch"), modules());
    }

    @Test
    public void accountScreensMarkAnEmptyFieldAndSendNothing() throws Exception {
        signIn("U100");
        ChangePassword change = open(ChangePassword.class, null);
        type(change, R.id.edtOldPassword, "Orders123");
        click(change, R.id.btnChangePassword);
        // Each screen marks the first empty field and sends nothing, which the empty modules() at
        // the end confirms.
        assertEquals("Enter your new password", error(change, R.id.edtNewPassword));
        CompanySetup setup = open(CompanySetup.class, null);
        click(setup, R.id.btnSetUp);
        assertEquals("Enter the company name", error(setup, R.id.edtCompanyName));
        // The two fields are checked on their own: first the email is empty with a password given,
        // then the email is given and the password cleared.
        TempUserRegisterLogin register = open(TempUserRegisterLogin.class, null);
        type(register, R.id.edtPassword, "Secret1");
        click(register, R.id.btnLogin);
        assertEquals("Enter your email", error(register, R.id.edtEmail));
        type(register, R.id.edtEmail, "sam@example.com");
        type(register, R.id.edtPassword, "");
        click(register, R.id.btnLogin);
        assertEquals("Enter your password", error(register, R.id.edtPassword));
        assertTrue(modules().isEmpty());
    }

    // the branches and error paths

    /** A remembered sign-in whose answer is OFFERS shows Splash's own dialog, which opens MainMenu. */
    @Test
    public void rememberedOffersShowSplashsDialog() throws Exception {
        // With remember me on, the next start signs in by itself and gets the OFFERS answer.
        Login login = login("offers@example.com", "Orders123", true);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("MainMenu", screen(started(login)));
        // This time the dialog belongs to Splash, which starts nothing until its positive button
        // is pressed.
        Splash splash = start();
        assertNull(started(splash));
        assertEquals("New offers are waiting for you.", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("MainMenu", screen(started(splash)));
    }

    /** A scheme's default user gets one temporary user an install; a scheme without one drops it. */
    @Test
    public void defaultUserGetsOneTempUserPerInstall() throws Exception {
        scheme().addProperty("defaultUserId", "G1");
        assertEquals("MainMenu", screen(started(start())));
        // With a default user and no remembered sign-in, Splash looks up the user and the default
        // company, then creates a temporary user, before MainMenu.
        assertEquals(Arrays.asList("GetDefaultScheme", "ListUserDetails", "DisplayDefaultCompany",
                "CreateTempUser"), modules());
        String tempUser = app.getCurrentUserId();

        // On the second start CreateTempUser is absent and the current id is unchanged, so the
        // install keeps its temporary user.
        stub.requests.clear();
        assertEquals("MainMenu", screen(started(start())));
        assertEquals(Arrays.asList("GetDefaultScheme", "ListUserDetails", "DisplayDefaultCompany"), modules());
        assertEquals(tempUser, app.getCurrentUserId());

        // Remember me with no remembered sign-in goes on as the temporary user.
        new Navigator(app).putBoolean("rememberMe", true);
        assertEquals("MainMenu", screen(started(start())));
        assertEquals(tempUser, app.getCurrentUserId());

        // An empty defaultUserId sends the start to Login and leaves TEMPUSERID empty in the
        // Navigator's store.
        scheme().addProperty("defaultUserId", "");
        assertEquals("Login", screen(started(start())));
        assertEquals("", new Navigator(app).getString("TEMPUSERID"));
    }

    /** A start request that fails goes on to Login, as does one that brings no user; without the scheme the user is told. */
    @Test
    public void failedStartRequestsGoOnToLoginOrTellTheUser() throws Exception {
        assertEquals("MainMenu", screen(started(login("jo.baker@example.com", "Orders123", true))));
        // With UserLogin given a null handler, the remembered sign-in ends at Login instead of
        // MainMenu, and loading() is false afterward.
        stub.on("UserLogin", null);
        assertEquals("Login", screen(started(start())));
        assertFalse(loading());

        new Navigator(app).putBoolean("rememberMe", false);
        scheme().addProperty("defaultUserId", "G1");
        // A DisplayDefaultCompany handler that returns null still reaches MainMenu, while a null
        // handler ends at Login; for ListUserDetails both lead to Login.
        stub.on("DisplayDefaultCompany", request -> null);
        assertEquals("MainMenu", screen(started(start())));
        stub.on("DisplayDefaultCompany", null);
        assertEquals("Login", screen(started(start())));
        stub.on("ListUserDetails", request -> null);
        assertEquals("Login", screen(started(start())));
        stub.on("ListUserDetails", null);
        assertEquals("Login", screen(started(start())));
        // With welcomeFlag on, a null GetAppWelcomeText handler also ends at Login rather than
        // WelcomeText.
        scheme().addProperty("welcomeFlag", "Y");
        stub.on("GetAppWelcomeText", null);
        assertEquals("Login", screen(started(start())));

        // Only when the scheme request fails does Splash stay put and show the no-internet
        // message.
        stub.on("GetDefaultScheme", null);
        Splash splash = start();
        assertNull(started(splash));
        assertEquals(splash.getString(R.string.no_internet_message), message());
    }

    /** Continue goes on without a default company, and takes its progress down when the user's details fail or are missing. */
    @Test
    public void welcomeContinueGoesOnWithoutACompanyAndStopsWithoutAUser() throws Exception {
        scheme().addProperty("defaultUserId", "G1");
        scheme().addProperty("welcomeFlag", "Y");
        WelcomeText welcome = (WelcomeText) follow(start());
        // Continue still reaches MainMenu when the default company handler returns null.
        stub.on("DisplayDefaultCompany", request -> null);
        click(welcome, R.id.btnContinue);
        assertEquals("MainMenu", screen(started(welcome)));
        // Without usable user details, Continue starts nothing and loading() is false again
        // afterward, both for a handler returning null and for a null handler.
        stub.on("ListUserDetails", request -> null);
        click(welcome, R.id.btnContinue);
        assertFalse(loading());
        stub.on("ListUserDetails", null);
        click(welcome, R.id.btnContinue);
        assertFalse(loading());
        assertNull(started(welcome));
    }

    @Test
    public void splashWithoutItsColourTakesThePrimaryColour() throws Exception {
        // An empty splashColor makes the background fall back to primaryColor.
        scheme().addProperty("splashColor", "");
        Splash splash = open(Splash.class, null);
        assertEquals(Color.parseColor(scheme().get("primaryColor").getAsString()),
                ((ColorDrawable) splash.findViewById(R.id.relMain).getBackground()).getColor());
    }

    @Test
    public void unreachableServiceLeavesLoginReadyToRetry() throws Exception {
        Login login = (Login) follow(start());
        // After stub.stop() the login below gets no answer from the service.
        stub.stop();
        type(login, R.id.edtEmail, "jo.baker@example.com");
        type(login, R.id.edtPassword, "Orders123");
        click(login, R.id.btnLogin);
        // The latest dialog is no longer showing and Login has started nothing, so the user can
        // press the button again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started(login));
    }
}
