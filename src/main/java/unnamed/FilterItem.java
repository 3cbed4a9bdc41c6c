package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A search filter: its name, the options it offers, and the values the user picked with the text
 * that shows them.
 */
public class FilterItem implements Serializable {

    private String name;
    private ArrayList<String> options;
    /**
     * Kept alongside selectedText, which is the text the filter row shows for these values.
     */
    private ArrayList<String> selectedValues;
    private String selectedText;

    public String getName() {
        return name;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public ArrayList<String> getSelectedValues() {
        return selectedValues;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through.
     */
    public void setSelectedValues(ArrayList<String> selectedValues) {
        this.selectedValues = selectedValues;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }
}
