/*
 * Holds one order or invoice row of a history list as text: its number, date, item count, price,
 * status and PO number, plus four caption fields for those values.
 */
package unnamed;

/**
 * One order or invoice of the history lists, with the captions the service may set for it.
 */
public class OrderSummary {

    private String orderNo;
    private String orderDate;
    private String itemCount;
    /**
     * Price and item count are strings and are shown as received.
     */
    private String price;
    private String status;
    private String poNumber;
    /**
     * A caption may be null when the service sets none, so a display has to supply its own text.
     */
    private String orderNoLabel;
    private String itemsLabel;
    private String valueLabel;
    private String poLabel;

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getItemCount() {
        return itemCount;
    }

    public String getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public String getOrderNoLabel() {
        return orderNoLabel;
    }

    public String getItemsLabel() {
        return itemsLabel;
    }

    public String getValueLabel() {
        return valueLabel;
    }

    public String getPoLabel() {
        return poLabel;
    }
}
