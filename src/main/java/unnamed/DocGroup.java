/*
 * Gathers the documents of one category under a name and sort order, all settable, for
 * DocLibraryAdapter, which shows the name as a group header and the items as its rows.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The media library's documents of one category.
 */
public class DocGroup {

    private String name;
    private String sortOrder;
    private ArrayList<DocItem> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Must not be null once the adapter holds the group, because getChildrenCount calls size() on
     * it.
     */
    public ArrayList<DocItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<DocItem> items) {
        this.items = items;
    }
}
