/*
 * Part of the web service stand-in (see ServiceStub): the modules of the ordering screens (Basket,
 * OrderApproval, PaymentScreen, DeliveryCollection, the order and invoice histories and the
 * product dialog). Their data is the "ordering" part of seed.json: the suppliers with their delivery
 * dates and, for one that takes cards, its gateway fields; the catalogue of products by supplier;
 * each user's basket lines; the delivery addresses, the delivery/collection defaults, the
 * addresses by postcode, the postcode areas delivered to, the orders and the invoices.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class OrderModules {

    /** The service's dates, e.g. "04 January 2027". */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.UK);

    static void register(ServiceStub s) {
        // Each supplier with lines in the user's basket: its checkout, priced from those lines, and
        // for one that takes cards the gateway's crypt and order for that amount.
        s.on("CheckoutSummary", r -> {
            JsonArray checkouts = new JsonArray();
            for (JsonElement element : area(r).getAsJsonArray("suppliers")) {
                JsonObject checkout = element.getAsJsonObject().deepCopy();
                String supplierId = checkout.get("supplierId").getAsString();
                double total = 0;
                int lines = 0;
                for (JsonElement line : basket(r)) {
                    JsonObject product = product(r, line.getAsJsonObject().get("productId").getAsString());
                    if (product.get("supplierId").getAsString().equals(supplierId)) {
                        total += line.getAsJsonObject().get("quantity").getAsInt() * product.get("price").getAsDouble();
                        lines++;
                    }
                }
                if (lines == 0) {
                    continue;
                }
                checkout.addProperty("price", money(total));
                checkout.addProperty("quantity", String.valueOf(lines));
                if (checkout.has("crypt")) {
                    String amount = String.format(Locale.UK, "%.2f", total);
                    checkout.addProperty("crypt", checkout.get("crypt").getAsString().replace("{amount}", amount));
                    checkout.getAsJsonObject("cloudOrder").addProperty("totalCost", amount);
                    checkout.getAsJsonObject("cloudOrder").addProperty("vatCost", String.format(Locale.UK, "%.2f", total / 6));
                }
                checkouts.add(checkout);
            }
            JsonObject reply = reply("Ok", "Basket", null);
            reply.add("suppliers", checkouts);
            return reply;
        });
        // The supplier's delivery mode and its available dates, first and last as the range. The
        // supplier becomes the one whose order the user's next approval sends.
        s.on("DeliveryDates", r -> {
            JsonObject supplier = supplier(r);
            if (supplier == null) {
                return reply("Fail", "Delivery dates", "This supplier is not in your basket.");
            }
            area(r).getAsJsonObject("approving").add(r.userId, supplier.get("supplierId"));
            JsonObject reply = reply("Ok", "Delivery dates", null);
            JsonArray dates = supplier.getAsJsonArray("availableDates");
            reply.add("deliveryMode", supplier.get("deliveryMode"));
            reply.add("rangeFlag", supplier.get("rangeFlag"));
            reply.add("availableDates", dates);
            JsonArray range = new JsonArray();
            range.add(dates.get(0));
            range.add(dates.get(dates.size() - 1));
            reply.add("dateRange", range);
            return reply;
        });
        s.on("ListDeliveryAddresses", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement address : area(r).getAsJsonArray("deliveryAddresses")) {
                if (address.getAsJsonObject().get("accountId").getAsString().equals(r.str("accountId"))) {
                    found.add(address);
                }
            }
            return found;
        });
        // The supplier's delivery date becomes the one sent, when it is one of its delivery days.
        s.on("UpdateSupplierBasket", r -> {
            JsonObject supplier = supplier(r);
            String date = r.str("deliveryDate");
            if (supplier == null || !supplier.getAsJsonArray("availableDates").contains(new JsonPrimitive(date))) {
                return reply("Fail", "Delivery date", "'" + date + "' is not a delivery day of this supplier.");
            }
            supplier.addProperty("deliveryDate", date);
            return reply("Ok", "Delivery date", null);
        });
        // The order of the supplier whose delivery the user last opened leaves the basket; with none
        // opened, the PO covers every order of the basket that is not paid by card.
        s.on("SubmitPOAuth", r -> {
            if (r.str("poNumber").isEmpty() || r.str("notes").isEmpty()) {
                return reply("Fail", "Order approval", "A PO number and notes are needed.");
            }
            JsonObject order = r.msg.deepCopy();
            order.addProperty("userId", r.userId);
            area(r).getAsJsonArray("poOrders").add(order);
            JsonElement approving = area(r).getAsJsonObject("approving").remove(r.userId);
            for (JsonElement supplier : area(r).getAsJsonArray("suppliers")) {
                JsonObject each = supplier.getAsJsonObject();
                if (approving == null ? !each.has("crypt") : each.get("supplierId").equals(approving)) {
                    checkOut(r, each.get("supplierId").getAsString());
                }
            }
            return reply("Ok", "Order approval", "Order sent for approval with PO number " + r.str("poNumber") + ".");
        });
        // A paid order is recorded with its gateway transaction and its supplier (the one with the
        // order's ref) leaves the basket; the reply is not a resubmit request.
        s.on("InsertIntoCloudOrder", r -> {
            JsonObject reply = reply("Fail", "Payment", "The payment has no transaction number.");
            if (!r.str("txNo").isEmpty()) {
                area(r).getAsJsonArray("cloudOrders").add(r.msg);
                for (JsonElement supplier : area(r).getAsJsonArray("suppliers")) {
                    if (supplier.getAsJsonObject().get("orderRef").getAsString().equals(r.str("ref"))) {
                        checkOut(r, supplier.getAsJsonObject().get("supplierId").getAsString());
                    }
                }
                reply = reply("Ok", "Payment", "Order " + r.str("ref") + " is placed, paid by transaction " + r.str("txNo") + ".");
            }
            reply.addProperty("responseType", "CloudOrder");
            return reply;
        });
        s.on("GetDcDefaults", r -> area(r).get("dcDefaults"));
        // Delivery (psi true) saves the address as the default; collection (psi false) makes collection the default.
        s.on("SubmitDeliveryCollection", r -> {
            JsonObject defaults = area(r).getAsJsonObject("dcDefaults");
            if (!r.msg.get("psi").getAsBoolean()) {
                defaults.addProperty("defaultType", "C");
                return reply("Ok", "Collection", "Your orders will wait for collection.");
            }
            if (r.str("address1").isEmpty() || r.str("city").isEmpty() || r.str("state").isEmpty() || r.str("postCode").isEmpty()) {
                return reply("Fail", "Delivery", "Please complete the address.");
            }
            defaults.addProperty("addressLine1", r.str("address1"));
            defaults.addProperty("addressLine2", r.str("address2"));
            defaults.addProperty("town", r.str("city"));
            defaults.addProperty("county", r.str("state"));
            defaults.addProperty("postcode", r.str("postCode"));
            defaults.addProperty("defaultType", "D");
            return reply("Ok", "Delivery", "Delivery address saved.");
        });
        // The addresses at the postcode (spaces and letter case aside) whose first line holds the building; none is null.
        s.on("PostCodeSearch", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement element : area(r).getAsJsonArray("addresses")) {
                JsonObject address = element.getAsJsonObject();
                if (compact(address.get("postcode").getAsString()).equals(compact(r.str("postcode")))
                        && address.get("addressLine1").getAsString().toLowerCase().contains(r.str("building").toLowerCase())) {
                    found.add(address);
                }
            }
            return found.size() == 0 ? null : found;
        });
        // Delivered to when the postcode's outward code (all but the last three characters) is served.
        s.on("PostCodeChecker", r -> {
            String postcode = compact(r.str("postcode"));
            JsonObject reply = new JsonObject();
            if (postcode.length() < 5) {
                reply.addProperty("errorMessage", "Please enter a full postcode.");
            } else if (area(r).getAsJsonArray("servedAreas").contains(new JsonPrimitive(postcode.substring(0, postcode.length() - 3)))) {
                reply.addProperty("resultMessage", "We deliver to " + r.str("postcode") + ".");
            } else {
                reply.addProperty("errorMessage", "Sorry, we do not deliver to " + r.str("postcode") + " yet.");
            }
            return reply;
        });
        s.on("OrderHistory", r -> summaries(area(r).getAsJsonArray("orders")));
        s.on("InvoiceHistory", r -> summaries(area(r).getAsJsonArray("invoices")));
        s.on("OrderHistoryDetail", r -> lines(order(r)));
        s.on("InvoiceHistoryDetail", r -> lines(order(r)));
        // Every line of the order or invoice that is a product of the catalogue goes into the basket again.
        s.on("AddOrderHistoryToBasket", r -> {
            JsonObject order = order(r);
            if (order == null) {
                return reply("Fail", "Reorder", "Order " + r.str("orderNo") + " was not found.");
            }
            int lines = 0;
            for (JsonElement line : order.getAsJsonArray("lines")) {
                if (addToBasket(r, line.getAsJsonObject().get("productId").getAsString(), line.getAsJsonObject().get("quantity").getAsString())) {
                    lines++;
                }
            }
            JsonObject reply = reply("Ok", "Reorder", lines + " line(s) of " + r.str("orderNo") + " added to your basket.");
            reply.addProperty("basketCount", basketCount(r));
            return reply;
        });
        s.on("AddProductToBasket", r -> {
            if (!r.str("quantity").matches("[1-9][0-9]*")) {
                return reply("Fail", "Basket", "Please enter a quantity of 1 or more.");
            }
            if (!addToBasket(r, r.str("productId"), r.str("quantity"))) {
                return reply("Fail", "Basket", r.str("sku") + " can not be ordered.");
            }
            JsonObject reply = reply("Ok", "Basket", r.str("quantity") + " x " + r.str("sku") + " added to your basket.");
            reply.addProperty("basketCount", basketCount(r));
            return reply;
        });
    }

    private static JsonObject area(ServiceStub.Request r) {
        return r.data.getAsJsonObject("ordering");
    }

    /** The basket's supplier with the request's supplierId, or null. */
    private static JsonObject supplier(ServiceStub.Request r) {
        for (JsonElement supplier : area(r).getAsJsonArray("suppliers")) {
            if (supplier.getAsJsonObject().get("supplierId").getAsString().equals(r.str("supplierId"))) {
                return supplier.getAsJsonObject();
            }
        }
        return null;
    }

    /** The order or invoice with the request's orderNo, or null. */
    private static JsonObject order(ServiceStub.Request r) {
        for (String list : new String[] {"orders", "invoices"}) {
            for (JsonElement order : area(r).getAsJsonArray(list)) {
                if (order.getAsJsonObject().get("orderNo").getAsString().equals(r.str("orderNo"))) {
                    return order.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The orders newest first, each with its line count and value. */
    private static JsonArray summaries(JsonArray orders) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement order : orders) {
            sorted.add(order.getAsJsonObject());
        }
        sorted.sort(Comparator.comparing((JsonObject order) -> LocalDate.parse(order.get("orderDate").getAsString(), DATE)).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject order : sorted) {
            JsonObject summary = new JsonObject();
            for (String key : new String[] {"orderNo", "orderDate", "status", "poNumber"}) {
                summary.add(key, order.get(key));
            }
            double value = 0;
            for (JsonElement line : order.getAsJsonArray("lines")) {
                value += amount(line.getAsJsonObject());
            }
            summary.addProperty("itemCount", String.valueOf(order.getAsJsonArray("lines").size()));
            summary.addProperty("price", money(value));
            list.add(summary);
        }
        return list;
    }

    /** The order's lines, each with the order's purchaser, PO number and address, and its amount. */
    private static JsonArray lines(JsonObject order) {
        JsonArray lines = new JsonArray();
        for (JsonElement element : order == null ? new JsonArray() : order.getAsJsonArray("lines")) {
            JsonObject line = element.getAsJsonObject().deepCopy();
            for (String key : new String[] {"purchaser", "poNumber", "address1", "address2", "city", "country", "phone"}) {
                line.add(key, order.get(key));
            }
            line.addProperty("amount", money(amount(line)));
            lines.add(line);
        }
        return lines;
    }

    private static double amount(JsonObject line) {
        return line.get("quantity").getAsInt() * line.get("price").getAsDouble();
    }

    private static String money(double value) {
        return String.format(Locale.UK, "\u00a3%.2f", value);
    }

    /** The lines of the user's basket, each a product id and a quantity; a new user's is empty. */
    private static JsonArray basket(ServiceStub.Request r) {
        JsonObject baskets = area(r).getAsJsonObject("baskets");
        if (!baskets.has(r.userId)) {
            baskets.add(r.userId, new JsonArray());
        }
        return baskets.getAsJsonArray(r.userId);
    }

    /** The catalogue's product with that id, or null. */
    private static JsonObject product(ServiceStub.Request r, String productId) {
        for (JsonElement product : area(r).getAsJsonArray("catalogue")) {
            if (product.getAsJsonObject().get("productId").getAsString().equals(productId)) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    /** Puts a line of the product into the user's basket; false for a product not in the catalogue. */
    static boolean addToBasket(ServiceStub.Request r, String productId, String quantity) {
        if (product(r, productId) == null) {
            return false;
        }
        JsonObject line = new JsonObject();
        line.addProperty("productId", productId);
        line.addProperty("quantity", quantity);
        basket(r).add(line);
        return true;
    }

    /** The user's basket count as the badge shows it: its lines. */
    static String basketCount(ServiceStub.Request r) {
        return String.valueOf(basket(r).size());
    }

    /** Takes the supplier's lines out of the user's basket. */
    private static void checkOut(ServiceStub.Request r, String supplierId) {
        JsonArray basket = basket(r);
        for (int i = basket.size() - 1; i >= 0; i--) {
            if (product(r, basket.get(i).getAsJsonObject().get("productId").getAsString()).get("supplierId").getAsString().equals(supplierId)) {
                basket.remove(i);
            }
        }
    }

    private static String compact(String postcode) {
        return postcode.replace(" ", "").toUpperCase(Locale.UK);
    }

    /** A status reply with the dialog's title, message and an OK button. */
    private static JsonObject reply(String status, String title, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("title", title);
        reply.addProperty("message", message);
        reply.addProperty("positiveButton", "OK");
        return reply;
    }
}
