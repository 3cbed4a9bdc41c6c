package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivenex.profast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stub.ServiceStub;
import unnamed.AppSettings;
import unnamed.LoadingDialog;
import unnamed.UserDetails;

/**
 * Runs each test against a fresh service stand-in on the port of the app's service URL. Requests
 * run on the calling thread, so settle() lets a chain of them finish.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected ServiceStub stub;
    protected SwiftCloudApplication app;

    @Before
    public void startStub() throws Exception {
        app = SwiftCloudApplication.getInstance();
        stub = new ServiceStub(Uri.parse(app.getString(R.string.service_url)).getPort());
        // Every AsyncTask executes inline, so a request finishes inside execute() and only its
        // onPostExecute waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    /** Runs what the main looper and the app's threads have posted until the app is at rest. */
    protected void settle() throws InterruptedException {
        // At most 20 rounds of 10 ms, about 200 ms; a chain that needs more rounds than that is
        // still running when this returns.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives other threads, such as a product search, time to post their results
            // to the main looper.
            Thread.sleep(10);
        }
    }

    /** The seed's scheme, as a signed-in session sees it, with the given user and, as Login sets them, the user's details. */
    protected void signIn(String userId) {
        app.settings = new Gson().fromJson(area("start").get("scheme"), AppSettings.class);
        app.setHeaderHeight(48);
        app.setUserId(userId);
        // When no seeded user has that id, the user details are left unchanged.
        for (JsonElement user : area("start").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(userId)) {
                app.setUserDetails(new Gson().fromJson(user, UserDetails.class));
            }
        }
    }

    protected JsonObject area(String name) {
        return stub.data.getAsJsonObject(name);
    }

    /** The modules posted so far, in order. */
    protected List<String> modules() {
        List<String> names = new ArrayList<>();
        for (ServiceStub.Request request : new ArrayList<>(stub.requests)) {
            names.add(request.module);
        }
        return names;
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The screen the activity started last, or null. */
    protected Intent started(Activity activity) {
        // Removes the intent it returns, so calling again does not give the same screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the screen with MainMenu's button, as the user does. */
    protected <T extends Activity> T fromMenu(int button, Class<T> screen) throws Exception {
        MainMenu menu = open(MainMenu.class, null);
        menu.findViewById(button).performClick();
        Intent intent = started(menu);
        // Fails when the button opens any other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Whether a loading dialog is showing. */
    protected static boolean loading() {
        // Dialogs stay in the shown list after closing, so isShowing picks out the ones still
        // open.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing());
    }

    /** The latest alert's message. */
    protected static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses the latest alert's button and lets the app act on it. */
    protected void press(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    /** The rows of the Basket screen, each a supplier's name and price. */
    protected static List<String> rows(Basket basket) {
        ListView suppliers = basket.findViewById(R.id.lstSuppliers);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < suppliers.getCount(); i++) {
            // Keeps a row's first line only: "Supplier\n12.50" gives "Supplier".
            rows.add(suppliers.getItemAtPosition(i).toString().split("\n")[0]);
        }
        return rows;
    }

    /** The values of that p_msg field in each request of the module, in order; a list as its JSON. */
    protected List<String> sent(String module, String field) {
        List<String> values = new ArrayList<>();
        for (ServiceStub.Request request : new ArrayList<>(stub.requests)) {
            if (request.module.equals(module)) {
                // A request whose p_msg lacks the field throws here; a list such as ["a","b"] is
                // added as that JSON text.
                JsonElement value = request.msg.get(field);
                values.add(value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return values;
    }
}
