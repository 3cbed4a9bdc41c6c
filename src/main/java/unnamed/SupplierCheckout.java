/*
 * A bean with getters only, which Gson fills from an UpdateSupplierBasket reply because
 * ServiceTask maps that module to this class. It extends BasketResponse, so the fields of that
 * class are read from the same JSON object.
 */
package unnamed;

/**
 * One supplier's part of the basket, as CheckoutSummary lists it (UpdateSupplierBasket
 * answers its status in the same form). A supplier paid by card carries the gateway's fields.
 */
public class SupplierCheckout extends BasketResponse {

    private String supplierId;
    private String supplierName;
    private String accountId;
    /**
     * Price and quantity are kept as the service's text, not as numbers. A caller that parses them
     * must handle a value that is absent or not numeric.
     */
    private String price;
    private String quantity;
    private String deliveryType;
    private String optionCode;
    private String deliveryDate;
    private String actionKey;
    private String deliveryKey;
    private String postageKey;
    private String voucherCode;
    private String productPromotionCode;
    private String supportingOrderCategories;
    private String hiddenPrices;
    private String orderRef;
    private String deliveryAddressCode;
    private String vendorName;
    /**
     * encKey through apiUrl carry the payment gateway's data. Gson leaves any field the reply
     * omits at null.
     */
    private String encKey;
    private String crypt;
    private String txType;
    private String apiUrl;
    /**
     * Gson builds this nested object from the same reply. It is null when the reply has no such
     * object.
     */
    private CloudOrderBean cloudOrder;

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getPrice() {
        return price;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getOptionCode() {
        return optionCode;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getActionKey() {
        return actionKey;
    }

    public String getDeliveryKey() {
        return deliveryKey;
    }

    public String getPostageKey() {
        return postageKey;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public String getProductPromotionCode() {
        return productPromotionCode;
    }

    public String getSupportingOrderCategories() {
        return supportingOrderCategories;
    }

    public String getHiddenPrices() {
        return hiddenPrices;
    }

    public String getOrderRef() {
        return orderRef;
    }

    public String getDeliveryAddressCode() {
        return deliveryAddressCode;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getEncKey() {
        return encKey;
    }

    public String getCrypt() {
        return crypt;
    }

    public String getTxType() {
        return txType;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public CloudOrderBean getCloudOrder() {
        return cloudOrder;
    }
}
