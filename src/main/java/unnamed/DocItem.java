package unnamed;

/**
 * One document of the media library.
 */
public class DocItem {

    /**
     * name is the row text; path is appended to the image base url when the document is opened.
     */
    private String name;
    private String category;
    private String sortOrder;
    private String path;

    public String getName() {
        return name;
    }

    /** Empty for an uncategorised document. */
    public String getCategory() {
        return category;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /** Where the document lies, under the image base url. */
    public String getPath() {
        return path;
    }
}
