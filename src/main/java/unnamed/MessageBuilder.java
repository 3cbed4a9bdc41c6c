/*
 * Turns request fields into the JSON text of the p_msg parameter. Each public builder passes
 * alternating names and values to json, which puts them into one JSONObject and returns its string
 * form; builders without arguments give an empty object. Lists go through Gson, so their elements
 * become JSON values, and null values are written out rather than dropped. The class keeps no
 * state between calls.
 */
package unnamed;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Builds p_msg, the JSON object each request carries: one named field per argument.
 */
public class MessageBuilder {

    /**
     * Reads the arguments as name, value pairs: index 0 is a name, index 1 its value, and so on.
     * An odd count makes namesAndValues[i + 1] run past the end and throw, and a name that is not
     * a String fails the cast.
     */
    private static String json(Object... namesAndValues) {
        JSONObject message = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                Object value = namesAndValues[i + 1];
                // Gson writes a Collection out and it is parsed back into a JSONArray, so a list
                // holding "a" and "b" lands in the message as ["a","b"]; other values are put as
                // they are.
                if (value instanceof Collection) {
                    value = new JSONArray(new Gson().toJson(value));
                }
                // JSONObject.put removes the key when the value is null, so null is swapped for
                // JSONObject.NULL to keep the field: json("userId", null) gives {"userId":null}.
                message.put((String) namesAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (JSONException e) {
            // JSONException is a checked exception; rethrowing it unchecked lets every builder
            // return a plain String with no throws clause.
            throw new IllegalArgumentException(e);
        }
        return message.toString();
    }

    public static String buildDefaultScheme() {
        // With no pairs the loop never runs and the result is {}; every other no-argument builder
        // returns the same text.
        return json();
    }

    public static String buildUserLogin(String email, String password) {
        // email and password are put as given; neither is trimmed or checked here.
        return json("email", email, "password", password);
    }

    public static String buildListUserDetails(String userId) {
        return json("userId", userId);
    }

    public static String buildDefaultCompany() {
        return json();
    }

    public static String buildCreateTempUser(String userId) {
        return json("userId", userId);
    }

    public static String buildWelcomeText() {
        return json();
    }

    public static String buildBasketCount() {
        return json();
    }

    public static String buildDocLibraryMessage() {
        return json();
    }

    public static String buildTechSheetMessage(String email, String fileName) {
        return json("email", email, "fileName", fileName);
    }

    /**
     * Fifteen fields for a product search. filters and categoryList go through Gson, so each
     * element is written with Gson's field naming, and a null list becomes JSON null.
     */
    public static String build(String searchQuery, String supplierId, String category, String subCategory, String subCategory2, String subCategory3, String priceRange, String brand, String page, String pageSize, String companyId, String accountRef, String basketSupplierId, ArrayList<?> filters, ArrayList<String> categoryList) {
        return json("searchQuery", searchQuery, "supplierId", supplierId, "category", category, "subCategory", subCategory, "subCategory2", subCategory2, "subCategory3", subCategory3, "priceRange", priceRange, "brand", brand, "page", page, "pageSize", pageSize, "companyId", companyId, "accountRef", accountRef, "basketSupplierId", basketSupplierId, "filters", filters, "categoryList", categoryList);
    }

    public static String buildDeliveryDates(String accountId, String supplierId) {
        return json("accountId", accountId, "supplierId", supplierId);
    }

    /**
     * Sends the same two keys as buildDeliveryDates, so the message alone does not tell the two
     * requests apart.
     */
    public static String buildListDeliveryAddresses(String accountId, String supplierId) {
        return json("accountId", accountId, "supplierId", supplierId);
    }

    public static String buildUpdateSupplierBasket(String supplierId, String actionKey, String deliveryKey, String price, String quantity, String postageKey, String voucherCode, String productPromotionCode, String productCode, String deliveryDate, String supportingOrderCategories, String hiddenPrices, String orderRef, String deliveryAddress, String deliveryAddressCode, String note, String lineNo, String voucherType, String giftMessage, String giftWrap) {
        // Every basket field is sent as text, so price and quantity must already be formatted
        // strings; empty ones are still sent, and null ones go out as JSON null.
        return json("supplierId", supplierId, "actionKey", actionKey, "deliveryKey", deliveryKey, "price", price, "quantity", quantity, "postageKey", postageKey, "voucherCode", voucherCode, "productPromotionCode", productPromotionCode, "productCode", productCode, "deliveryDate", deliveryDate, "supportingOrderCategories", supportingOrderCategories, "hiddenPrices", hiddenPrices, "orderRef", orderRef, "deliveryAddress", deliveryAddress, "deliveryAddressCode", deliveryAddressCode, "note", note, "lineNo", lineNo, "voucherType", voucherType, "giftMessage", giftMessage, "giftWrap", giftWrap);
    }

    public static String buildCheckoutSummary() {
        return json();
    }

    public static String buildSubmitPoAuth(String poNumber, String notes) {
        return json("poNumber", poNumber, "notes", notes);
    }

    public static String buildCloudOrderMessage(String ref, String vendor, String totalCost, String currency, String vatCost, String postCost, String name, String address, String txNo) {
        return json("ref", ref, "vendor", vendor, "totalCost", totalCost, "currency", currency, "vatCost", vatCost, "postCost", postCost, "name", name, "address", address, "txNo", txNo);
    }

    public static String buildPostcodeChecker(String postcode) {
        return json("postcode", postcode);
    }

    public static String buildDeliveryCollection(String address1, String address2, String city, String state, String postCode, boolean isDelivery) {
        // isDelivery is sent under the key psi as a JSON boolean, not as the string "true".
        return json("address1", address1, "address2", address2, "city", city, "state", state, "postCode", postCode, "psi", isDelivery);
    }

    public static String buildDcDefaults() {
        return json();
    }

    public static String buildPostcodeSearch(String postcode, String building) {
        return json("postcode", postcode, "building", building);
    }

    public static String buildOrderMessage(String orderNo) {
        return json("orderNo", orderNo);
    }

    public static String buildUserMessage(String userId) {
        return json("userId", userId);
    }

    public static String buildMeetingNotesMessage(String userId, String statusId, String notes) {
        return json("userId", userId, "statusId", statusId, "notes", notes);
    }

    public static String buildResendMessage(String linkId, String supplierId, String status) {
        return json("linkId", linkId, "supplierId", supplierId, "status", status);
    }

    public static String buildConnectWithSupplierMessage(String campaignId, String supplierId, String accCode) {
        return json("campaignId", campaignId, "supplierId", supplierId, "accCode", accCode);
    }

    public static String buildDeleteLinkMessage(String linkId, String supplierId) {
        return json("linkId", linkId, "supplierId", supplierId);
    }

    public static String buildTemplateList(ArrayList<String> categoryNames) {
        // The names become a JSON array of strings, for example ["Paper","Ink"].
        return json("categoryNames", categoryNames);
    }

    public static String buildTemplateDetails(String templateId, ArrayList<String> categoryNames) {
        // Lists are handled the same way as in buildTemplateList, with the template id added.
        return json("templateId", templateId, "categoryNames", categoryNames);
    }

    public static String buildDeleteFromTemplate(String templateId) {
        return json("templateId", templateId);
    }

    public static String buildTemplateBasketAdd(ArrayList<String> basketIds) {
        // basketIds become a JSON array; an empty list gives [] and null gives null.
        return json("basketIds", basketIds);
    }

    public static String buildListSellingUnits(String categoryCode, String subCategoryCode) {
        return json("categoryCode", categoryCode, "subCategoryCode", subCategoryCode);
    }

    /**
     * Leaves the note key out entirely, whereas the four-argument form sends it even when the note
     * is null.
     */
    public static String buildMessage(String templateId, String quantity, String templateCode) {
        return json("templateId", templateId, "quantity", quantity, "templateCode", templateCode);
    }

    public static String buildMessage(String templateId, String quantity, String templateCode, String note) {
        return json("templateId", templateId, "quantity", quantity, "templateCode", templateCode, "note", note);
    }

    public static String buildChangePassword(String oldPassword, String newPassword) {
        return json("oldPassword", oldPassword, "newPassword", newPassword);
    }

    public static String buildCompanySetup(String companyName, String address, String postcode) {
        return json("companyName", companyName, "address", address, "postcode", postcode);
    }

    public static String buildCompanySearch(String companyName) {
        return json("companyName", companyName);
    }

    /** GetFreeStock and GetTechSheets: the product's sku. */
    public static String buildSkuMessage(String sku) {
        return json("sku", sku);
    }

    /** OrderHistory and InvoiceHistory: the user, p_usr_id, is all they need. */
    public static String buildHistory() {
        return json();
    }

    /**
     * quantity is the user's raw text from ProductDialog and goes out unchanged.
     */
    public static String buildAddProductToBasket(String productId, String sku, String quantity, String unit) {
        return json("productId", productId, "sku", sku, "quantity", quantity, "unit", unit);
    }

    /** ListSuppliers: the user, p_usr_id, is all it needs. */
    public static String buildSupplierList() {
        return json();
    }
}
