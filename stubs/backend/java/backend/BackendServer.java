/*
 * Replacement for the app's backend server (AppConstants.BASE_URL), which is not here. A small
 * HTTP and HTTPS server on the JDK's com.sun.net.httpserver that answers every call the app's jobs
 * make, by its path whatever host the request names, working on the recipes, chefs and shows of its
 * data file data.json and on the users, favourites, subscriptions and comments that the calls make.
 * Image paths get a placeholder picture, placeholder.png. The app reaches it through the JVM's
 * proxy settings (http.proxyHost/Port and https.proxyHost/Port, both this port): a CONNECT request
 * opens a tunnel to the HTTPS server, whose certificate for backend.example is in backend.p12 (see
 * sslContext), and any other request goes on to the HTTP server, which serves only the pictures.
 *
 * Start: mvn -q compile exec:java [-Dexec.args=PORT] (port 8080 by default).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Loads chefs, shows and recipes from data.json into id-keyed maps, starts loopback HTTP and HTTPS
 * servers on free ports, and has an acceptor thread on the front socket relay each connection to
 * one of them. handle merges query and POST form fields into one map, refuses API calls that did
 * not come over HTTPS, and under the instance lock hands the path segments and auth_token header
 * to route. Users, tokens, favourites, subscriptions and comments exist only in memory. Recipe,
 * chef and show answers are deep copies, with counts, subscribers and comments computed on each
 * request.
 */
public final class BackendServer {

    private static final Gson GSON = new Gson();

    private static final char[] KEYSTORE_PASSWORD = "backend".toCharArray();

    private final HttpServer server;
    private final HttpsServer secureServer;
    private final ServerSocket front;
    private final Map<String, JsonObject> recipes = new LinkedHashMap<>();
    private final Map<String, JsonObject> chefs = new LinkedHashMap<>();
    private final Map<String, JsonObject> shows = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final byte[] placeholder;
    private int nextId = 1;

    /** A user of the backend: its profile fields and what it favourited and subscribed to. */
    private static final class User {
        final JsonObject profile = new JsonObject();
        final Set<String> favRecipes = new LinkedHashSet<>();
        final Set<String> subscribedChefs = new LinkedHashSet<>();
        final Set<String> subscribedShows = new LinkedHashSet<>();
    }

    /** A request that ends in a "failed" answer. */
    private static final class Failure extends Exception {
        final int status;
        final String name;

        Failure(int status, String name, String message) {
            super(message);
            this.status = status;
            this.name = name;
        }
    }

    private BackendServer(int port) throws IOException {
        JsonObject data;
        try (InputStream in = resource("data.json")) {
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        for (String kind : new String[]{"chefs", "shows", "recipes"}) {
            for (JsonElement e : data.getAsJsonArray(kind)) {
                JsonObject o = e.getAsJsonObject();
                table(kind).put(o.get("_id").getAsString(), o);
            }
        }
        try (InputStream in = resource("placeholder.png")) {
            placeholder = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        secureServer.createContext("/", this::handle);
        secureServer.start();
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "backend-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The certificate for backend.example and its key (backend.p12), as key and as trust: the
     * HTTPS server uses it, and a client that uses it trusts the stand-in.
     */
    public static SSLContext sslContext() throws IOException {
        try (InputStream in = resource("backend.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEYSTORE_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread relay = new Thread(() -> relay(client), "backend-relay");
                relay.setDaemon(true);
                relay.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A CONNECT request is tunnelled to the HTTPS server; any other goes on to the HTTP server. */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            byte[] head = readLine(in);
            // The head is read byte by byte instead of through a buffered reader, so no bytes past
            // it are consumed before the same stream is handed to copy.
            boolean connect = new String(head, StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            if (connect) {
                // The rest of the CONNECT request's head, up to its blank line.
                byte[] line;
                do {
                    line = readLine(in);
                } while (line.length > 0 && !new String(line, StandardCharsets.ISO_8859_1).trim().isEmpty());
            }
            int target = connect ? secureServer.getAddress().getPort() : server.getAddress().getPort();
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), target)) {
                if (connect) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    s.getOutputStream().write(head);
                }
                Thread up = new Thread(() -> copy(in, s), "backend-relay");
                up.setDaemon(true);
                up.start();
                copy(s.getInputStream(), c);
            }
        } catch (IOException ignored) {
            // the client or server went away
        }
    }

    /** One line of a request's head with its line end; empty at the end of the stream. */
    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            line.write(b);
            if (b == '\n') {
                break;
            }
        }
        return line.toByteArray();
    }

    private static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() throws IOException {
        front.close();
        server.stop(0);
        secureServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on 127.0.0.1:" + backend.getPort());
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Missing resource " + name);
        }
        return in;
    }

    private Map<String, JsonObject> table(String kind) {
        return kind.equals("chefs") ? chefs : kind.equals("shows") ? shows : recipes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Image paths are answered before the HTTPS check, so the plain HTTP server behind
        // non-CONNECT requests can serve them; any .jpg under /recipes/ counts as an image too.
        if (path.startsWith("/images/") || path.startsWith("/recipes/") && path.endsWith(".jpg")) {
            send(exchange, 200, "image/png", placeholder);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            // Body fields replace query fields that have the same name.
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            JsonElement result;
            if (!(exchange instanceof HttpsExchange)) {
                throw new Failure(403, "TransportError", "The API answers over HTTPS only");
            }
            synchronized (this) {
                result = route(path.substring(1).split("/"), params,
                        exchange.getRequestHeaders().getFirst("auth_token"));
            }
            answer.addProperty("response", "success");
            answer.add("result", result);
        } catch (Failure failure) {
            status = failure.status;
            JsonObject error = new JsonObject();
            error.addProperty("name", failure.name);
            error.addProperty("message", failure.getMessage());
            answer.addProperty("response", "failed");
            answer.add("error", error);
        }
        send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JsonElement route(String[] p, Map<String, String> params, String token) throws Failure {
        if (p.length == 2 && p[0].equals("users") && p[1].equals("create")) {
            return createUser(params);
        }
        // Only users/create works without a token; a request with no auth_token header looks up
        // null, matches no user and gets 401.
        User me = usersByToken.get(token);
        if (me == null) {
            throw new Failure(401, "AuthError", "Please sign in again: the auth token is not valid");
        }
        String first = p[0];
        if (first.equals("recipesfind") && p.length == 1) {
            String term = params.getOrDefault("term", "").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject r : recipes.values()) {
                if (r.get("title").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
                    found.add(recipe(r));
                }
            }
            return page(found, params);
        }
        if (first.equals("recipes")) {
            if (p.length == 1) {
                JsonObject criteria = GSON.fromJson(params.getOrDefault("criteria", "{}"), JsonObject.class);
                String category = criteria != null && criteria.has("category") ? criteria.get("category").getAsString() : null;
                return page(recipesWhere("category", category), params);
            }
            if (p.length == 2) {
                return recipe(find(recipes, p[1], "Recipe"));
            }
            if (p.length == 3 && (p[1].equals("chef") || p[1].equals("show"))) {
                find(p[1].equals("chef") ? chefs : shows, p[2], p[1].equals("chef") ? "Chef" : "Show");
                return page(recipesWhere(p[1], p[2]), params);
            }
            if (p.length == 3 && p[1].equals("comments")) {
                return comment(me, p[2], params);
            }
        }
        if ((first.equals("chefs") || first.equals("shows")) && p.length <= 2) {
            boolean chef = first.equals("chefs");
            if (p.length == 1) {
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject o : (chef ? chefs : shows).values()) {
                    all.add(chef ? chef(o) : show(o));
                }
                return page(all, params);
            }
            JsonObject o = find(chef ? chefs : shows, p[1], chef ? "Chef" : "Show");
            JsonObject detail = chef ? chef(o) : show(o);
            JsonArray list = new JsonArray();
            for (JsonObject r : recipesWhere(chef ? "chef" : "show", p[1])) {
                list.add(r);
            }
            detail.add("recipes", list);
            return detail;
        }
        // A second segment that is a known user id means a profile read; any other second segment
        // is taken as a favourite or subscribe action name.
        if (first.equals("users") && p.length == 2) {
            if (users.containsKey(p[1])) {
                return readUser(me, p[1], null);
            }
            return changeUser(me, p[1], params);
        }
        if (first.equals("users") && p.length == 3) {
            return readUser(me, p[2], p[1]);
        }
        throw new Failure(404, "NotFound", "No such call: /" + String.join("/", p));
    }

    private JsonObject createUser(Map<String, String> params) throws Failure {
        String fbUserId = params.get("fb_userid");
        if (fbUserId == null || fbUserId.isEmpty()) {
            throw new Failure(400, "ValidationError", "fb_userid is required");
        }
        User user = null;
        for (User u : users.values()) {
            if (u.profile.get("fb_userid").getAsString().equals(fbUserId)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            String id = "u" + (nextId++);
            user.profile.addProperty("_id", id);
            users.put(id, user);
        } else {
            // Signing in again with the same fb_userid keeps the user id but drops the old token,
            // so only the newest token is accepted.
            usersByToken.remove(user.profile.get("auth_token").getAsString());
        }
        for (String field : new String[]{"name", "gender", "reg_id", "session_id", "fb_userid", "email", "image"}) {
            user.profile.addProperty(field, params.getOrDefault(field, ""));
        }
        String token = UUID.randomUUID().toString();
        user.profile.addProperty("auth_token", token);
        usersByToken.put(token, user);
        return user.profile.deepCopy();
    }

    private User ownUser(User me, String userId) throws Failure {
        User user = users.get(userId);
        if (user == null) {
            throw new Failure(404, "NotFound", "User not found: " + userId);
        }
        if (user != me) {
            throw new Failure(403, "AuthError", "The auth token does not belong to user " + userId);
        }
        return user;
    }

    /** users/:id and the favourites and subscribed lists of users/<list>/:id. */
    private JsonObject readUser(User me, String userId, String list) throws Failure {
        User user = ownUser(me, userId);
        if (list == null) {
            JsonObject out = user.profile.deepCopy();
            out.add("fav_recipes", GSON.toJsonTree(user.favRecipes));
            out.add("subscribed_chefs", GSON.toJsonTree(user.subscribedChefs));
            out.add("subscribed_shows", GSON.toJsonTree(user.subscribedShows));
            return out;
        }
        JsonArray items = new JsonArray();
        String key;
        if (list.equals("favrioutrecipes")) {
            key = "fav_recipes";
            for (String id : user.favRecipes) {
                items.add(recipe(recipes.get(id)));
            }
        } else if (list.equals("subscribedchefs")) {
            key = "subscribed_chefs";
            for (String id : user.subscribedChefs) {
                items.add(chef(chefs.get(id)));
            }
        } else if (list.equals("subscribedshows")) {
            key = "subscribed_shows";
            for (String id : user.subscribedShows) {
                items.add(show(shows.get(id)));
            }
        } else {
            throw new Failure(404, "NotFound", "No such list: " + list);
        }
        JsonObject out = new JsonObject();
        out.addProperty("_id", userId);
        out.add(key, items);
        return out;
    }

    /** The favourite and subscribe calls. */
    private JsonObject changeUser(User me, String action, Map<String, String> params) throws Failure {
        User user = ownUser(me, params.get("user_id"));
        Set<String> set;
        String id;
        boolean add;
        switch (action) {
            case "addfavrioutrecipe":
            case "removefavrioutrecipe":
                id = find(recipes, params.get("recipe_id"), "Recipe").get("_id").getAsString();
                set = user.favRecipes;
                add = action.startsWith("add");
                break;
            case "subscribechef":
            case "unsubscribechef":
                id = find(chefs, params.get("chef_id"), "Chef").get("_id").getAsString();
                set = user.subscribedChefs;
                add = action.startsWith("subscribe");
                break;
            case "subscribeshow":
            case "unsubscribeshow":
                id = find(shows, params.get("show_id"), "Show").get("_id").getAsString();
                set = user.subscribedShows;
                add = action.startsWith("subscribe");
                break;
            default:
                throw new Failure(404, "NotFound", "No such call: /users/" + action);
        }
        // set.add and set.remove report whether the set changed, so repeating an add or removing
        // an id that is absent ends in 409.
        if (add ? !set.add(id) : !set.remove(id)) {
            throw new Failure(409, "StateError", add ? "Already done: " + id : "Nothing to undo for " + id);
        }
        return readUser(me, params.get("user_id"), null);
    }

    /** recipes/comments/add and recipes/comments/remove. */
    private JsonObject comment(User me, String action, Map<String, String> params) throws Failure {
        String recipeId = find(recipes, params.get("recipe_id"), "Recipe").get("_id").getAsString();
        List<JsonObject> list = comments.computeIfAbsent(recipeId, k -> new ArrayList<>());
        if (action.equals("add")) {
            String text = params.getOrDefault("text", "").trim();
            if (text.isEmpty()) {
                throw new Failure(400, "ValidationError", "A comment needs some text");
            }
            if (!me.profile.get("_id").getAsString().equals(params.get("posted_by"))) {
                throw new Failure(403, "AuthError", "Comments are posted by the signed-in user only");
            }
            JsonObject c = new JsonObject();
            c.addProperty("_id", "c" + (nextId++));
            c.addProperty("posted_by", params.get("posted_by"));
            c.addProperty("text", text);
            c.addProperty("posted_at", System.currentTimeMillis());
            list.add(c);
        } else if (action.equals("remove")) {
            JsonObject found = null;
            for (JsonObject c : list) {
                if (c.get("_id").getAsString().equals(params.get("comment_id"))) {
                    found = c;
                }
            }
            if (found == null) {
                throw new Failure(404, "NotFound", "Comment not found: " + params.get("comment_id"));
            }
            if (!found.get("posted_by").getAsString().equals(me.profile.get("_id").getAsString())) {
                throw new Failure(403, "AuthError", "Only its author can remove a comment");
            }
            list.remove(found);
        } else {
            throw new Failure(404, "NotFound", "No such call: /recipes/comments/" + action);
        }
        JsonObject out = new JsonObject();
        out.addProperty("_id", recipeId);
        out.add("comments", comments(recipeId));
        return out;
    }

    private static JsonObject find(Map<String, JsonObject> table, String id, String what) throws Failure {
        JsonObject o = id == null ? null : table.get(id);
        if (o == null) {
            throw new Failure(404, "NotFound", what + " not found: " + id);
        }
        return o;
    }

    private List<JsonObject> recipesWhere(String field, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : recipes.values()) {
            if (value == null || r.get(field).getAsString().equals(value)) {
                list.add(recipe(r));
            }
        }
        return list;
    }

    private JsonArray subscribers(String id, boolean chef) {
        JsonArray list = new JsonArray();
        for (User u : users.values()) {
            if ((chef ? u.subscribedChefs : u.subscribedShows).contains(id)) {
                list.add(u.profile.get("_id").getAsString());
            }
        }
        return list;
    }

    private JsonObject recipe(JsonObject r) {
        JsonObject out = r.deepCopy();
        String id = r.get("_id").getAsString();
        // The data file's count plus one for each in-memory user who favourited the recipe: 5 in
        // data.json and two such users give 7.
        int favourites = r.get("favorites_count").getAsInt();
        for (User u : users.values()) {
            favourites += u.favRecipes.contains(id) ? 1 : 0;
        }
        out.addProperty("favorites_count", favourites);
        out.add("chef", chef(chefs.get(r.get("chef").getAsString())));
        out.add("show", show(shows.get(r.get("show").getAsString())));
        out.add("comments", comments(id));
        return out;
    }

    private JsonArray comments(String recipeId) {
        JsonArray list = new JsonArray();
        for (JsonObject c : comments.getOrDefault(recipeId, new ArrayList<>())) {
            JsonObject out = c.deepCopy();
            JsonObject poster = new JsonObject();
            JsonObject profile = users.get(c.get("posted_by").getAsString()).profile;
            for (String field : new String[]{"_id", "name", "image"}) {
                poster.add(field, profile.get(field));
            }
            out.add("posted_by", poster);
            list.add(out);
        }
        return list;
    }

    private JsonObject chef(JsonObject c) {
        return withCounts(c.deepCopy(), c.get("_id").getAsString(), true);
    }

    private JsonObject show(JsonObject s) {
        JsonObject out = withCounts(s.deepCopy(), s.get("_id").getAsString(), false);
        out.addProperty("chefname", chefs.get(s.get("chef").getAsString()).get("name").getAsString());
        return out;
    }

    private JsonObject withCounts(JsonObject out, String id, boolean chef) {
        int count = 0;
        for (JsonObject r : recipes.values()) {
            count += r.get(chef ? "chef" : "show").getAsString().equals(id) ? 1 : 0;
        }
        JsonArray subscribers = subscribers(id, chef);
        out.addProperty("recipes_count", count);
        out.addProperty("subscribers_count", subscribers.size());
        out.add("subscribers", subscribers);
        return out;
    }

    /** One page of a list: results with current, next, prev, last, pages and count. */
    private static JsonObject page(List<JsonObject> all, Map<String, String> params) throws Failure {
        int page;
        int perPage;
        try {
            page = Integer.parseInt(params.getOrDefault("page", "1"));
            perPage = Integer.parseInt(params.getOrDefault("perpage", "10"));
        } catch (NumberFormatException e) {
            throw new Failure(400, "ValidationError", "page and perpage must be numbers");
        }
        if (page < 1 || perPage < 1) {
            throw new Failure(400, "ValidationError", "page and perpage start at 1");
        }
        // Ceiling division with a floor of one page: 23 items at perpage 10 give 3 pages, and 0
        // items give 1; a page past the last returns empty results.
        int pages = Math.max(1, (all.size() + perPage - 1) / perPage);
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            results.add(all.get(i));
        }
        JsonArray pageNumbers = new JsonArray();
        for (int i = 1; i <= pages; i++) {
            pageNumbers.add(i);
        }
        JsonObject out = new JsonObject();
        out.add("results", results);
        out.addProperty("current", page);
        out.addProperty("next", page < pages ? Integer.valueOf(page + 1) : null);
        out.addProperty("prev", page > 1 ? Integer.valueOf(page - 1) : null);
        out.addProperty("last", pages);
        out.add("pages", pageNumbers);
        out.addProperty("count", all.size());
        return out;
    }
}
