package unnamed;

import android.graphics.Typeface;

/**
 * The typeface the screens draw their text in. No font file ships, so it is the system default.
 */
public class FontManager {

    private static FontManager instance;

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public Typeface getTypeface() {
        // The instance holds no state; every call returns the same system default typeface.
        return Typeface.DEFAULT;
    }
}
