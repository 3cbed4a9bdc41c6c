/*
 * Holds one line of an order or invoice as read-only text fields, plus a nested DeliveryInfo for
 * its delivery. There is no constructor or setter, so each field keeps the value the object was
 * created with, and any field may be null. Quantities, amounts and prices are strings, so callers
 * must parse them before doing arithmetic.
 */
package unnamed;

/**
 * One line of an order or invoice (OrderHistoryDetail, InvoiceHistoryDetail), with its delivery
 * when the line has been delivered.
 */
public class OrderLine {

    private String sku;
    private String productId;
    private String productName;
    private String purchaser;
    /**
     * quantity, amount and price stay as text; no number format or currency is enforced here.
     */
    private String quantity;
    private String amount;
    private String price;
    private String unit;
    private String poNumber;
    /**
     * This is the line's own invoice number; DeliveryInfo carries a separate one.
     */
    private String invoiceNumber;
    private String imageUrl;
    private String availability;
    /**
     * A flag kept as text, so any test on it is a string comparison.
     */
    private String hideReorder;
    /**
     * These address and phone fields belong to the line itself, apart from deliveryInfo.
     */
    private String address1;
    private String address2;
    private String city;
    private String country;
    private String phone;
    /**
     * May be null, so readers should check it before calling its getters.
     */
    private DeliveryInfo deliveryInfo;

    public String getSku() {
        return sku;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getPurchaser() {
        return purchaser;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getAmount() {
        return amount;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAvailability() {
        return availability;
    }

    public String getHideReorder() {
        return hideReorder;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    /** The delivery of a line: its invoice, carrier, tracking code, status, date and quantity. */
    public static class DeliveryInfo {

        /**
         * As in the outer class, every field is text with no setter; deliveryQty is kept apart
         * from the line's quantity.
         */
        private String title;
        private String invoiceNumber;
        private String deliveryNumber;
        private String carrierName;
        private String trackingCode;
        private String deliveryStatus;
        private String deliveryDate;
        private String deliveryQty;

        public String getTitle() {
            return title;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public String getDeliveryNumber() {
            return deliveryNumber;
        }

        public String getCarrierName() {
            return carrierName;
        }

        public String getTrackingCode() {
            return trackingCode;
        }

        public String getDeliveryStatus() {
            return deliveryStatus;
        }

        public String getDeliveryDate() {
            return deliveryDate;
        }

        public String getDeliveryQty() {
            return deliveryQty;
        }
    }
}
