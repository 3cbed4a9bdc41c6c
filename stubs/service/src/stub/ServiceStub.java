/*
 * Stand-in for the app's web service: a small HTTP server on this machine. It takes the form
 * fields p_module, p_usr_id and p_msg that ServiceTask posts, keeps its data in memory, seeded from
 * seed.json, and computes each module's JSON answer from the request and that data.
 */
package stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceStub {

    /** One module of the service. */
    public interface Module {
        JsonElement answer(Request request);
    }

    /** One posted request, with the service's data. */
    public static class Request {
        public String module;
        public String userId;
        public JsonObject msg;
        public JsonObject data;

        /** The p_msg field named, or "" when it is missing or null. */
        public String str(String name) {
            JsonElement value = msg.get(name);
            return value == null || value.isJsonNull() ? "" : value.getAsString();
        }
    }

    private final Map<String, Module> modules = new HashMap<>();
    /** Every request taken, in order. */
    public final List<Request> requests = new ArrayList<>();
    private final HttpServer server;
    /** The data every module reads and changes; a new stand-in starts from the seed again. */
    public final JsonObject data;

    public ServiceStub(int port) throws Exception {
        data = JsonParser.parseReader(new InputStreamReader(
                ServiceStub.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        StartModules.register(this);
        ProductModules.register(this);
        OrderModules.register(this);
        TemplateModules.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            byte[] reply;
            int code = 200;
            Module module = modules.get(form.get("p_module"));
            if (module == null) {
                code = 404;
                reply = ("no module " + form.get("p_module")).getBytes(StandardCharsets.UTF_8);
            } else {
                Request request = new Request();
                request.module = form.get("p_module");
                request.userId = form.getOrDefault("p_usr_id", "");
                String msg = form.get("p_msg");
                request.msg = msg == null || msg.isEmpty() ? new JsonObject() : JsonParser.parseString(msg).getAsJsonObject();
                request.data = data;
                JsonElement answer;
                synchronized (this) {
                    requests.add(request);
                    answer = module.answer(request);
                }
                reply = String.valueOf(answer == null ? JsonNull.INSTANCE : answer).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public void on(String module, Module answer) {
        modules.put(module, answer);
    }

    public void stop() {
        server.stop(0);
    }
}
