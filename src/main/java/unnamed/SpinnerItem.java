package unnamed;

/**
 * An entry of a spinner: the id the service knows it by and the name it shows.
 */
public class SpinnerItem {

    private String id;
    private String name;

    /**
     * The code sent to the service; the name is only shown.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The text the spinner shows: the name. */
    public String getText() {
        return name;
    }
}
