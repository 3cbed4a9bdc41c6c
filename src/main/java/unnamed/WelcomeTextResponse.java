package unnamed;

import java.io.Serializable;

/**
 * GetAppWelcomeText's answer: the title and HTML WelcomeText shows.
 */
public class WelcomeTextResponse implements Serializable {

    private String title;
    /**
     * Markup, to be rendered as HTML rather than shown as plain text.
     */
    private String html;

    public String getTitle() {
        return title;
    }

    public String getHtml() {
        return html;
    }
}
