/*
 * Holds one card-payment order as read-only strings, amounts included; being Serializable, it can
 * be put into an Intent or Bundle.
 */
package unnamed;

import java.io.Serializable;

/**
 * The order a card payment places (InsertIntoCloudOrder), as the checkout carries it.
 */
public class CloudOrderBean implements Serializable {

    private String ref;
    private String vendor;
    /**
     * Costs are strings as received, so any arithmetic must parse them first.
     */
    private String totalCost;
    private String currency;
    private String vatCost;
    private String postCost;
    private String name;
    private String address;

    public String getRef() {
        return ref;
    }

    public String getVendor() {
        return vendor;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public String getCurrency() {
        return currency;
    }

    public String getVatCost() {
        return vatCost;
    }

    public String getPostCost() {
        return postCost;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
