package unnamed;

import java.io.Serializable;

/**
 * One configured label: its code, the company's text for it and the default text.
 */
public class ConfigEntry implements Serializable {

    /**
     * code is the key into the view map applyLabels gets; an empty text falls back to defaultText.
     */
    private String code;
    private String text;
    private String defaultText;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getDefaultText() {
        return defaultText;
    }
}
