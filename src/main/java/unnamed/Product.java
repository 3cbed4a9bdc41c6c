package unnamed;

import java.io.Serializable;

/**
 * One product of a search page. Products sort by company name, then by name, the order the
 * service pages them in.
 */
public class Product implements Serializable, Comparable<Product> {

    private String id;
    private String sku;
    private String name;
    private String companyName;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int compareTo(Product other) {
        // A null companyName or name on either side throws NullPointerException.
        int byCompany = companyName.compareToIgnoreCase(other.companyName);
        // Case is ignored, so "acme" and "ACME" tie and the names decide.
        return byCompany != 0 ? byCompany : name.compareToIgnoreCase(other.name);
    }
}
