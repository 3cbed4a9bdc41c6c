/*
 * Reads and writes string and boolean values in one private preferences file; an absent key reads
 * as an empty string or as false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored preferences.
 */
public class Navigator {

    private final SharedPreferences preferences;

    public Navigator(Context context) {
        preferences = context.getSharedPreferences("swiftcloud", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a getString made right after already sees
        // the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
