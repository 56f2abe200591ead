// Stand-in for the app's list backend (not the real one), written only from the app's callers:
// server/*Task.java (endpoints and form parameters), messages/*.java (reply shapes) and
// gcm/GCMNotificationIntentService.java (push contents). It keeps shared lists in memory, listens on
// 127.0.0.1 only and queues pushes per device token instead of sending them; a host in the same JVM
// takes them with takePushes(token).
package listserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ListServer {

    /** A device, known by its gcm_reg_id. */
    private static class User {
        int id;
        String name = "user";
    }

    private static final String[] PUSHED_PARAMS = {"gcm_action", "gcm_action_details", "gcm_old_name",
            "gcm_new_name", "gcm_sender", "gcm_time", "gcm_category", "random_id"};

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, SharedList> lists = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private int lastServerId;
    private HttpServer server;

    /** Starts listening on 127.0.0.1; port 0 picks a free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The value for HttpRequest.listUrl: any path ending in an endpoint name is served. */
    public String listUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ShoppingList/SList/";
    }

    /** Removes and returns the pushes queued for a device token, each the data map {"m": json}. */
    public synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> taken = pushes.remove(token);
        return taken != null ? taken : new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        ListServer s = new ListServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.listUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int status = 200;
        String reply;
        try {
            reply = handle(path.substring(path.lastIndexOf('/') + 1), p);
            if (reply == null) { status = 404; reply = "{}"; }
        } catch (RuntimeException e) {
            status = 500;
            reply = "{\"status\":\"failed\"}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private synchronized String handle(String endpoint, Map<String, String> p) {
        String token = p.getOrDefault("gcm_reg_id", "");
        SharedList list = lists.get(p.getOrDefault("random_server_id", "").toUpperCase());
        switch (endpoint) {
            case "share_list": {
                List<SharedList.Item> items = gson.fromJson(p.get("shopping_list"), SharedList.Items.class).items;
                String code;
                do code = newCode(); while (lists.containsKey(code));
                SharedList l = new SharedList(code, p.getOrDefault("name", ""), p.getOrDefault("random_id", ""),
                        ++lastServerId, items);
                l.seen.put(token, SharedList.copy(items));
                user(token);
                lists.put(code, l);
                return reply("status", "success", "random_id", code);
            }
            case "participate_list": {
                if (list == null) return reply("status", "failed", "message", "There is no shared list with this code.");
                if (!list.seen.containsKey(token)) {
                    User u = user(token);
                    JsonObject m = new JsonObject();
                    m.addProperty("gcm_action", "NEW_PARTICIPANT");
                    m.addProperty("random_server_id", list.code);
                    m.addProperty("list_name", list.name);
                    m.addProperty("user_id", u.id);
                    m.addProperty("user_name", u.name);
                    for (String t : list.seen.keySet()) queue(t, m);
                }
                list.seen.put(token, SharedList.copy(list.items));
                SharedList.Items body = new SharedList.Items();
                body.items = list.items;
                return reply("status", "success", "message", "", "shoppinglist", gson.toJson(body),
                        "rand_name", list.randName, "list_name", list.name, "server_id", list.serverId,
                        "server_random", list.code, "participate_names", String.join(", ", names(list)));
            }
            case "enterList":
            case "exitList": {
                if (list == null || !list.seen.containsKey(token)) return changes("LIST_DONT_EXISTS", new ArrayList<>(), 0);
                List<SharedList.Item> had = list.seen.get(token);
                if (endpoint.equals("exitList")) {
                    had = gson.fromJson(p.get("shopping_list"), SharedList.Items.class).items;
                    list.mergeDeviceChanges(list.seen.get(token), had);
                } else if (p.containsKey("username")) {
                    user(token).name = p.get("username");
                }
                List<SharedList.Change> diff = SharedList.diff(had, list.items);
                list.seen.put(token, SharedList.copy(list.items));
                return changes("", diff, list.seen.size());
            }
            case "participating_checkout":
                if (list != null) list.seen.remove(token);
                return reply("status", "success");
            case "getParticipants": {
                SharedList l = lists.get(p.getOrDefault("random_id", "").toUpperCase());
                return reply("status", "success", "friends", l != null ? names(l) : Collections.emptyList());
            }
            case "setUsername":
                user(token).name = p.getOrDefault("username", "user");
                return reply("status", "success");
            case "gcmAction":
            case "notifyParticipants":
            case "gcmActionToUser":
                if (list == null) return reply("status", "failed");
                action(list, token, p, endpoint.equals("gcmActionToUser") ? Integer.valueOf(p.get("user_id")) : null);
                return reply("status", "success");
            default:
                return null;
        }
    }

    /**
     * Applies an item action to the stored list and to what the sender has, and queues the push
     * for the receivers: the list's other participants, or only the one with the given user id.
     * A receiver counts as having the change only once it enters or exits the list, as the server
     * can't tell whether a push arrived.
     */
    private void action(SharedList list, String sender, Map<String, String> p, Integer toUserId) {
        String items = p.getOrDefault("gcm_items", "");
        JsonArray gcmItems = items.isEmpty() ? null : gson.fromJson(items, JsonArray.class);
        User from = user(sender);
        JsonObject m = new JsonObject();
        for (String key : PUSHED_PARAMS) if (p.containsKey(key)) m.addProperty(key, p.get(key));
        if (gcmItems != null) m.add("gcm_items", gcmItems);
        if (p.containsKey("gcm_message")) m.addProperty("data", p.get("gcm_message"));
        m.addProperty("random_server_id", list.code);
        m.addProperty("list_name", list.name);
        m.addProperty("user_id", from.id);
        m.addProperty("user_name", from.name);

        SharedList.apply(list.items, p, gcmItems);
        if (list.seen.containsKey(sender)) SharedList.apply(list.seen.get(sender), p, gcmItems);
        for (String t : list.seen.keySet()) {
            if (!t.equals(sender) && (toUserId == null || user(t).id == toUserId)) queue(t, m);
        }
    }

    private void queue(String token, JsonObject m) {
        Map<String, String> data = new HashMap<>();
        data.put("m", m.toString());
        pushes.computeIfAbsent(token, k -> new ArrayList<>()).add(data);
    }

    private User user(String token) {
        return users.computeIfAbsent(token, k -> {
            User u = new User();
            u.id = users.size() + 1;
            return u;
        });
    }

    private List<String> names(SharedList list) {
        List<String> names = new ArrayList<>();
        for (String t : list.seen.keySet()) names.add(user(t).name);
        return names;
    }

    private String changes(String message, List<SharedList.Change> diff, int participants) {
        return reply("status", "success", "message", message, "is_changed", !diff.isEmpty(),
                "num_of_part", participants, "changes", diff);
    }

    private String newCode() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private String reply(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return gson.toJson(m);
    }
}
