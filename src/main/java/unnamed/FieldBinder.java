package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * The helpers the screens share: the network check, the configured labels, the e-mail check,
 * the keyboard and downloads.
 */
public class FieldBinder {

    /** Cleared once a remembered user has been signed in. */
    public static boolean sessionFlag = true;

    /** A screen binds its views only while the device is online. */
    public static boolean isReady(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or no active network, counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Gives each view whose label code is configured the configured text, or the default text
     * when none is set; a field takes it as its hint.
     */
    public static void applyLabels(Map<String, ? extends View> views, ArrayList<?> labels) {
        for (Object label : labels) {
            ConfigEntry entry = (ConfigEntry) label;
            // A code with no view in the map gives null, which matches neither branch and is
            // skipped.
            View view = views.get(entry.getCode());
            String text = TextUtils.isEmpty(entry.getText()) ? entry.getDefaultText() : entry.getText();
            // EditText is tested first because it is itself a TextView; swapping the tests would
            // set its text instead of its hint.
            if (view instanceof EditText) {
                ((EditText) view).setHint(text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /** The password as the service takes it. */
    public static String encodePassword(String password) {
        // Plain Base64 of the UTF-8 bytes, with no line breaks: "abc" becomes "YWJj".
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static boolean isValidEmail(String email) {
        // A null or empty address is rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(activity, focus);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of any view in the window works, and flag 0 hides the keyboard
        // unconditionally.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void log(String message) {
        Log.d("SwiftCloud", message);
    }

    /** Reloads the basket count after the basket changed. */
    public static void resetFields(Activity activity) {
        // Each call starts a new thread; BackgroundLoader starts the request back on the UI
        // thread.
        new Thread(new BackgroundLoader(activity)).start();
    }

    /** Starts a download into the public Downloads folder; returns the DownloadManager id. */
    public static long downloadFile(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id identifies this download for queries and for its completion broadcast.
        return manager.enqueue(request);
    }
}
