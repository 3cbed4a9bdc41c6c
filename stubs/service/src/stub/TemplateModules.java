/*
 * Part of the web service stand-in (see ServiceStub): the modules of the template, supplier and
 * meeting notes screens (ReorderTemplates, SupplierList and the supplier details,
 * MeetingNotesActivity). Their data is the "templates" part of seed.json: the templates and their
 * lines, each product's selling units, the suppliers with the account codes they know, and the
 * meeting statuses and notes.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

final class TemplateModules {

    static void register(ServiceStub s) {
        // The templates that still have lines.
        s.on("DisplayTemplateList", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement template : area(r).getAsJsonArray("templates")) {
                if (template.getAsJsonObject().getAsJsonArray("items").size() > 0) {
                    JsonObject summary = new JsonObject();
                    summary.add("id", template.getAsJsonObject().get("id"));
                    summary.add("name", template.getAsJsonObject().get("name"));
                    list.add(summary);
                }
            }
            return list;
        });
        s.on("DisplayTemplateDetails", r -> {
            for (JsonElement template : area(r).getAsJsonArray("templates")) {
                if (template.getAsJsonObject().get("id").getAsString().equals(r.str("templateId"))) {
                    return template.getAsJsonObject().get("items");
                }
            }
            return new JsonArray();
        });
        s.on("DeleteFromTemplate", r -> {
            for (JsonElement template : area(r).getAsJsonArray("templates")) {
                JsonArray items = template.getAsJsonObject().getAsJsonArray("items");
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getAsJsonObject().get("templateId").getAsString().equals(r.str("templateId"))) {
                        items.remove(i);
                        return reply("OK", "The item has been removed from your template");
                    }
                }
            }
            return reply("Error", "This item is no longer in your template");
        });
        // Each line found goes into the user's basket with its product and quantity, and is marked as in the basket.
        s.on("TemplateBasketAdd", r -> {
            int added = 0;
            JsonElement ids = r.msg.get("basketIds");
            for (JsonElement id : ids != null && ids.isJsonArray() ? ids.getAsJsonArray() : new JsonArray()) {
                JsonObject line = line(r, id.getAsString());
                if (line != null && OrderModules.addToBasket(r, line.get("id").getAsString(), line.get("quantity").getAsString())) {
                    line.addProperty("basketCount", String.valueOf(line.get("basketCount").getAsInt() + 1));
                    added++;
                }
            }
            if (added == 0) {
                return reply("Error", "Nothing was added to your basket");
            }
            return reply("OK", added + " item(s) added to your basket");
        });
        // A new quantity for a line, and its selling unit when a code is given.
        s.on("UpdateTemplateQty", r -> {
            JsonObject line = line(r, r.str("templateId"));
            if (line == null) {
                return reply("Error", "This item is no longer in your template");
            }
            if (!r.str("quantity").matches("0*[1-9][0-9]{0,5}")) {
                return reply("Error", "Please enter a quantity of 1 or more");
            }
            if (!r.str("templateCode").isEmpty()) {
                JsonObject unit = unit(r, line.get("id").getAsString(), r.str("templateCode"));
                if (unit == null) {
                    return reply("Error", "This product is not sold in that unit");
                }
                line.add("selectedCode", unit.get("id"));
                line.add("units", unit.get("name"));
            }
            line.addProperty("quantity", String.valueOf(Integer.parseInt(r.str("quantity"))));
            return reply("OK", "The quantity has been updated");
        });
        // The units the product (subCategoryCode, the line's product id) is sold in.
        s.on("ListSellingUnits", r -> {
            JsonElement units = area(r).getAsJsonObject("sellingUnits").get(r.str("subCategoryCode"));
            return units == null ? new JsonArray() : units;
        });
        s.on("ListSuppliers", r -> area(r).get("suppliers"));
        s.on("DeleteSupplierLink", r -> {
            JsonObject supplier = pendingLink(r);
            if (supplier == null) {
                return dialog("Error", "This link no longer exists");
            }
            supplier.addProperty("status", "Y");
            for (String key : new String[] {"linkId", "accountRef", "date"}) {
                supplier.addProperty(key, "");
            }
            return dialog("OK", "You have deleted the link with your supplier");
        });
        s.on("Resend", r -> {
            JsonObject supplier = pendingLink(r);
            if (supplier == null) {
                return dialog("Error", "This link no longer exists");
            }
            supplier.addProperty("date", LocalDate.now().toString());
            return dialog("OK", "Request to link to your supplier has been sent");
        });
        // An account code the supplier knows, and no link uses yet, asks that supplier for a link.
        s.on("ConnectWithSupplier1", r -> {
            JsonObject supplier = supplier(r, r.str("supplierId"));
            JsonArray codes = area(r).getAsJsonObject("accountCodes").getAsJsonArray(r.str("supplierId"));
            if (supplier == null || codes == null || !codes.contains(new JsonPrimitive(r.str("accCode")))) {
                return dialog("Error", "Unknown customer account code");
            }
            for (JsonElement other : area(r).getAsJsonArray("suppliers")) {
                if (other.getAsJsonObject().get("accountRef").getAsString().equals(r.str("accCode"))) {
                    return dialog("Error", "This account code is already in use");
                }
            }
            supplier.addProperty("status", "P");
            supplier.addProperty("linkId", "K" + supplier.get("supplierId").getAsString());
            supplier.addProperty("accountRef", r.str("accCode"));
            supplier.addProperty("date", LocalDate.now().toString());
            return dialog("Authenticate", "Your request has been sent to " + supplier.get("companyName").getAsString() + " to authenticate");
        });
        s.on("ListMeetingStatus", r -> area(r).get("meetingStatuses"));
        s.on("DisplayMeetingNotesHist", r -> area(r).get("meetingNotes"));
        // A note with a known status and some text goes first in the history.
        s.on("UpdateMeetingNotes", r -> {
            JsonObject status = null;
            for (JsonElement each : area(r).getAsJsonArray("meetingStatuses")) {
                if (each.getAsJsonObject().get("id").getAsString().equals(r.str("statusId"))) {
                    status = each.getAsJsonObject();
                }
            }
            if (status == null || r.str("notes").trim().isEmpty()) {
                return reply("Error", status == null ? "Please select a status" : "Please enter meeting notes");
            }
            JsonObject note = new JsonObject();
            note.addProperty("date", LocalDate.now().toString());
            note.add("status", status.get("name"));
            note.addProperty("notes", r.str("notes"));
            JsonArray notes = new JsonArray();
            notes.add(note);
            notes.addAll(area(r).getAsJsonArray("meetingNotes"));
            area(r).add("meetingNotes", notes);
            return reply("OK", "Your meeting notes have been saved");
        });
    }

    private static JsonObject area(ServiceStub.Request r) {
        return r.data.getAsJsonObject("templates");
    }

    /** The template line with that id, in any template, or null. */
    private static JsonObject line(ServiceStub.Request r, String lineId) {
        for (JsonElement template : area(r).getAsJsonArray("templates")) {
            for (JsonElement item : template.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("templateId").getAsString().equals(lineId)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The product's selling unit with that code, or null. */
    private static JsonObject unit(ServiceStub.Request r, String productId, String code) {
        JsonElement units = area(r).getAsJsonObject("sellingUnits").get(productId);
        for (JsonElement unit : units == null ? new JsonArray() : units.getAsJsonArray()) {
            if (unit.getAsJsonObject().get("id").getAsString().equals(code)) {
                return unit.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject supplier(ServiceStub.Request r, String supplierId) {
        for (JsonElement supplier : area(r).getAsJsonArray("suppliers")) {
            if (supplier.getAsJsonObject().get("supplierId").getAsString().equals(supplierId)) {
                return supplier.getAsJsonObject();
            }
        }
        return null;
    }

    /** The supplier of the request, when the request's link to it is still pending; else null. */
    private static JsonObject pendingLink(ServiceStub.Request r) {
        JsonObject supplier = supplier(r, r.str("supplierId"));
        return supplier != null && supplier.get("status").getAsString().equals("P")
                && supplier.get("linkId").getAsString().equals(r.str("linkId")) ? supplier : null;
    }

    private static JsonObject reply(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /** A reply the screen shows as a dialog: with its title and button. */
    private static JsonObject dialog(String status, String message) {
        JsonObject reply = reply(status, message);
        reply.addProperty("title", "Suppliers");
        reply.addProperty("positiveButton", "OK");
        return reply;
    }
}
