package com.mivenex.swiftcloud;

/**
 * The lines of one order (OrderHistoryDetail).
 */
public class HistoryDetail extends InvoiceHistoryDetail {

    /**
     * The invoice detail screen, over the OrderHistoryDetail module.
     */
    public HistoryDetail() {
        super("OrderHistoryDetail");
    }
}
