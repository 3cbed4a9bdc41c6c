/*
 * Holds the four texts of a confirmation prompt: its title, its message and the labels of its two
 * buttons. The class itself never assigns them.
 */
package unnamed;

/**
 * The texts of the "reorder all" confirmation.
 */
public class ReorderPromptTexts {

    private String title;
    private String message;
    private String positiveText;
    private String negativeText;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeText() {
        return negativeText;
    }
}
