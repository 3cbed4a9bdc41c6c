/*
 * Adds the basket's per-supplier lines to the status and dialog texts that BasketResponse carries.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The basket by supplier (CheckoutSummary).
 */
public class CheckoutSummaryResponse extends BasketResponse {

    private ArrayList<SupplierCheckout> suppliers;

    public ArrayList<SupplierCheckout> getSuppliers() {
        return suppliers;
    }
}
