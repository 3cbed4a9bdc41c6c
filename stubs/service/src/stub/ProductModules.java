/*
 * Part of the web service stand-in (see ServiceStub): the product search with its filters, free
 * stock, tech sheets and the media library. Each answer is computed from the request and the
 * "products" part of the data.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ProductModules {

    static void register(ServiceStub s) {
        // "Y" when the catalogue has filters with options.
        s.on("CountFilters", r -> {
            int count = 0;
            for (JsonElement filter : area(r).getAsJsonArray("filters")) {
                count += filter.getAsJsonObject().getAsJsonArray("options").isEmpty() ? 0 : 1;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("filtersAvailable", count > 0 ? "Y" : "N");
            return reply;
        });
        // Each filter, offering only the options held by a product the query finds.
        s.on("DisplayFilters", r -> {
            JsonArray reply = new JsonArray();
            for (JsonElement element : area(r).getAsJsonArray("filters")) {
                String name = element.getAsJsonObject().get("name").getAsString();
                JsonArray options = new JsonArray();
                for (JsonElement option : element.getAsJsonObject().getAsJsonArray("options")) {
                    for (JsonElement item : area(r).getAsJsonArray("items")) {
                        if (matches(item.getAsJsonObject(), r.str("searchQuery")) && option.equals(item.getAsJsonObject().getAsJsonObject("attributes").get(name))) {
                            options.add(option);
                            break;
                        }
                    }
                }
                JsonObject filter = new JsonObject();
                filter.addProperty("name", name);
                filter.add("options", options);
                reply.add(filter);
            }
            return reply;
        });
        // One page of the products the query and the picked filter values find, sorted by company
        // then name; a search that finds more than refineAbove carries a message on every page.
        s.on("SearchProducts", r -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement item : area(r).getAsJsonArray("items")) {
                if (matches(item.getAsJsonObject(), r.str("searchQuery")) && passesFilters(item.getAsJsonObject(), r.msg.get("filters"))) {
                    found.add(item.getAsJsonObject());
                }
            }
            found.sort(Comparator.comparing((JsonObject p) -> p.get("companyName").getAsString(), String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(p -> p.get("name").getAsString(), String.CASE_INSENSITIVE_ORDER));
            int size = Integer.parseInt(r.str("pageSize"));
            int from = Math.min((Integer.parseInt(r.str("page")) - 1) * size, found.size());
            JsonArray page = new JsonArray();
            found.subList(from, Math.min(from + size, found.size())).forEach(page::add);
            JsonObject reply = new JsonObject();
            reply.add("products", page);
            reply.addProperty("totalCount", String.valueOf(found.size()));
            if (found.size() > area(r).get("refineAbove").getAsInt()) {
                reply.addProperty("title", "Search");
                reply.addProperty("message", found.size() + " products match. Use the filters to narrow the search.");
                reply.addProperty("buttonText", "OK");
            }
            return reply;
        });
        s.on("GetFreeStock", r -> {
            JsonArray stock = bySku(r).getAsJsonArray("stock");
            int total = 0;
            for (JsonElement line : stock) {
                total += line.getAsJsonObject().get("quantity").getAsInt();
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("message", total > 0 ? total + " free in " + stock.size() + " location(s)" : "No free stock");
            reply.add("stockList", stock);
            return reply;
        });
        // A sku the catalogue does not hold has no tech sheets.
        s.on("GetTechSheets", r -> {
            JsonObject product = bySku(r);
            return product == null || !product.has("techSheets") ? new JsonArray() : product.getAsJsonArray("techSheets");
        });
        // Refuses an invalid address; otherwise keeps the sent mail in sentEmails.
        s.on("EmailTechSheet", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("title", "Tech sheet");
            if (!r.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                reply.addProperty("status", "ERROR");
                reply.addProperty("message", "Invalid email address: " + r.str("email"));
                return reply;
            }
            area(r).getAsJsonArray("sentEmails").add(r.msg);
            reply.addProperty("status", "OK");
            reply.addProperty("message", r.str("fileName") + " sent to " + r.str("email"));
            return reply;
        });
        // The documents in sort order.
        s.on("DisplayDocLibrary", r -> {
            List<JsonElement> documents = new ArrayList<>(area(r).getAsJsonArray("documents").asList());
            documents.sort(Comparator.comparingInt(d -> d.getAsJsonObject().get("sortOrder").getAsInt()));
            JsonArray reply = new JsonArray();
            documents.forEach(reply::add);
            return reply;
        });
    }

    private static JsonObject area(ServiceStub.Request r) {
        return r.data.getAsJsonObject("products");
    }

    /** The product of the request's sku, or null. */
    private static JsonObject bySku(ServiceStub.Request r) {
        for (JsonElement item : area(r).getAsJsonArray("items")) {
            if (item.getAsJsonObject().get("sku").getAsString().equals(r.str("sku"))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The query is found in the name or the sku, ignoring case; an empty query finds all. */
    private static boolean matches(JsonObject product, String query) {
        String q = query.toLowerCase();
        return product.get("name").getAsString().toLowerCase().contains(q) || product.get("sku").getAsString().toLowerCase().contains(q);
    }

    /** Each filter with picked values holds the product's value for it. */
    private static boolean passesFilters(JsonObject product, JsonElement filters) {
        if (filters == null || !filters.isJsonArray()) {
            return true;
        }
        for (JsonElement filter : filters.getAsJsonArray()) {
            JsonElement picked = filter.getAsJsonObject().get("selectedValues");
            if (picked != null && picked.isJsonArray() && !picked.getAsJsonArray().isEmpty()
                    && !picked.getAsJsonArray().contains(product.getAsJsonObject("attributes").get(filter.getAsJsonObject().get("name").getAsString()))) {
                return false;
            }
        }
        return true;
    }
}
