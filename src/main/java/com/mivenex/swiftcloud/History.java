package com.mivenex.swiftcloud;

/**
 * The user's orders by date (OrderHistory); a row opens HistoryDetail.
 */
public class History extends InvoiceHistory {

    /**
     * The invoice history screen, with OrderHistory as both its module and its task tag.
     */
    public History() {
        super("OrderHistory", "Order history");
    }
}
