/*
 * Part of the web service stand-in (see ServiceStub): the modules of the start screens (Splash,
 * Login, WelcomeText, MainMenu and the account screens). Their data is the "start" part of
 * seed.json: the scheme, the welcome text, the users and the companies. The basket count is the
 * ordering modules' (OrderModules).
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class StartModules {

    static void register(ServiceStub s) {
        s.on("GetDefaultScheme", r -> start(r).get("scheme"));
        s.on("GetAppWelcomeText", r -> start(r).get("welcome"));
        s.on("GetBasketCount", r -> {
            JsonObject reply = reply("OK", null);
            reply.addProperty("basketCount", OrderModules.basketCount(r));
            return reply;
        });
        // The reply carries the user's status from the data, with the texts of its dialog.
        s.on("UserLogin", r -> {
            JsonObject user = user(r, "email", r.str("email"));
            if (!signsIn(user, r.str("password"))) {
                return refused();
            }
            JsonObject reply = new JsonObject();
            for (String key : new String[] {"status", "title", "message", "positiveButton", "negativeButton"}) {
                reply.add(key, user.get(key));
            }
            reply.add("userId", user.get("id"));
            return reply;
        });
        s.on("ListUserDetails", r -> {
            JsonObject user = user(r, "id", r.str("userId"));
            if (user == null) {
                return null;
            }
            JsonObject details = user.deepCopy();
            details.remove("password");
            return details;
        });
        // The user's company, or the first one for a user without a company.
        s.on("DisplayDefaultCompany", r -> {
            JsonObject user = user(r, "id", r.userId);
            JsonArray companies = start(r).getAsJsonArray("companies");
            for (JsonElement company : companies) {
                if (user != null && company.getAsJsonObject().get("companyId").equals(user.get("companyId"))) {
                    return company;
                }
            }
            return companies.get(0);
        });
        // A temporary user for a guest, one asking as the scheme's default user; none for anyone else.
        s.on("CreateTempUser", r -> {
            JsonObject reply = new JsonObject();
            if (r.userId.equals(start(r).getAsJsonObject("scheme").get("defaultUserId").getAsString())) {
                JsonObject user = newUser(r, "T");
                user.remove("password");
                user.addProperty("email", user.get("id").getAsString().toLowerCase() + "@guest.swiftcloud");
                reply.add("user", user);
            }
            return reply;
        });
        s.on("ChangePassword", r -> {
            JsonObject user = user(r, "id", r.userId);
            if (!signsIn(user, r.str("oldPassword"))) {
                return reply("Error", "The old password is incorrect.");
            }
            user.addProperty("password", decode(r.str("newPassword")));
            user.addProperty("status", "OK");
            return reply("OK", "Your password has been changed.");
        });
        // A new company, which becomes the user's; the user's company then waits for approval.
        s.on("CompanySetup", r -> {
            JsonArray companies = start(r).getAsJsonArray("companies");
            JsonObject company = new JsonObject();
            company.addProperty("companyId", "C" + (companies.size() + 1));
            company.add("companyCode", company.get("companyId"));
            company.addProperty("companyName", r.str("companyName"));
            company.addProperty("address", r.str("address"));
            company.addProperty("postcode", r.str("postcode"));
            companies.add(company);
            JsonObject user = user(r, "id", r.userId);
            if (user != null) {
                user.add("companyId", company.get("companyId"));
                user.addProperty("status", "PendingCompany");
                user.addProperty("title", "Awaiting approval");
                user.addProperty("message", r.str("companyName") + " is waiting for approval.");
                user.addProperty("positiveButton", "Continue");
                user.remove("negativeButton");
            }
            return reply("OK", r.str("companyName") + " is set up and waits for approval.");
        });
        s.on("CompanySearch", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement company : start(r).getAsJsonArray("companies")) {
                if (company.getAsJsonObject().get("companyName").getAsString().toLowerCase().contains(r.str("companyName").toLowerCase())) {
                    found.add(company);
                }
            }
            return found;
        });
        // A known email signs in; a new one registers a user with that email and password.
        s.on("TempUserRegisterLogin", r -> {
            JsonObject user = user(r, "email", r.str("email"));
            boolean register = user == null;
            if (register) {
                user = newUser(r, "U");
                user.addProperty("email", r.str("email"));
                user.addProperty("password", decode(r.str("password")));
            } else if (!signsIn(user, r.str("password"))) {
                return refused();
            }
            JsonObject reply = reply("OK", (register ? "Registered as " : "Signed in as ") + r.str("email"));
            reply.add("userId", user.get("id"));
            return reply;
        });
    }

    private static JsonObject start(ServiceStub.Request r) {
        return r.data.getAsJsonObject("start");
    }

    /** The user whose field holds the value, in any letter case, or null. */
    private static JsonObject user(ServiceStub.Request r, String field, String value) {
        for (JsonElement user : start(r).getAsJsonArray("users")) {
            JsonElement held = user.getAsJsonObject().get(field);
            if (held != null && held.getAsString().equalsIgnoreCase(value)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new user with an id of the prefix and a number, and the flags and company of the user asking. */
    private static JsonObject newUser(ServiceStub.Request r, String prefix) {
        JsonArray users = start(r).getAsJsonArray("users");
        JsonObject asking = user(r, "id", r.userId);
        JsonObject user = asking == null ? new JsonObject() : asking.deepCopy();
        user.addProperty("id", prefix + (users.size() + 1));
        users.add(user);
        return user;
    }

    /** Whether the password, encoded as FieldBinder.encodePassword does (Base64 of UTF-8), is the user's. */
    private static boolean signsIn(JsonObject user, String encoded) {
        return user != null && user.has("password")
                && Base64.getEncoder().encodeToString(user.get("password").getAsString().getBytes(StandardCharsets.UTF_8)).equals(encoded);
    }

    private static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }

    /** A refused sign-in, with the texts of its dialog. */
    private static JsonObject refused() {
        JsonObject reply = reply("Error", "The email or password is incorrect.");
        reply.addProperty("title", "Sign in");
        reply.addProperty("positiveButton", "OK");
        return reply;
    }

    private static JsonObject reply(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }
}
