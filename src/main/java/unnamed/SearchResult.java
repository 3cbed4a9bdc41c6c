package unnamed;

import java.util.ArrayList;

/**
 * One page of a product search, with the total count of matches and an optional message to show.
 */
public class SearchResult {

    private ArrayList<Product> products;
    /**
     * The count of every match across all pages, as text; products holds only this page.
     */
    private String totalCount;
    /**
     * Title, message and buttonText make up the optional message; each is null when the reply
     * leaves it out.
     */
    private String title;
    private String message;
    private String buttonText;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getButtonText() {
        return buttonText;
    }
}
