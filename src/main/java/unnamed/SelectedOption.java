package unnamed;

import java.io.Serializable;

/**
 * A product option (such as a size) and the value picked for it.
 */
public class SelectedOption implements Serializable {

    /**
     * The option, such as a size; value holds what was picked for it.
     */
    private String name;
    private String value;
    private boolean selected;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
