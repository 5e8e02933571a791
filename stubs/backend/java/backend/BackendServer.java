/*
 * Stand-in for the app's registration server, which can't be had here (JDK HttpServer + org.json).
 * It answers the app's /cmp/ws/... calls with the {RESULT, MESSAGE, DATA} envelope, keeps accounts,
 * registrations, points, redemptions and store ratings in memory, seeded from stubs/backend/seed.json,
 * and serves stubs/backend/uploads/ and the proof photos it received. Run: BackendServer [port]
 * (127.0.0.1:18080); tests: ensureRunning(port). System property backend.dir overrides stubs/backend.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendServer {
    private static HttpServer running;
    private static final Map<String, String> broken = new java.util.concurrent.ConcurrentHashMap<>();

    private final Path dir;
    private final JSONObject seed;
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> stores = new LinkedHashMap<>();
    private final List<JSONObject> ratings, pending = new ArrayList<>(), confirmed = new ArrayList<>(), redemptions = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private int nextId = 1000;
    private String host;

    public BackendServer(Path dir) throws IOException, JSONException {
        this.dir = dir;
        seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
        for (JSONObject u : list(seed.getJSONArray("users"))) users.put(u.getInt("id"), u);
        for (JSONObject s : list(seed.getJSONArray("stores"))) stores.put(s.getInt("id"), s);
        ratings = list(seed.getJSONArray("ratings"));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/cmp");
    }

    /** Starts the server once per JVM, from a daemon thread so it lets the JVM end; a port already held is left as is. */
    public static synchronized void ensureRunning(int port) throws Exception {
        if (running != null) return;
        Exception[] failure = new Exception[1];
        Thread starter = new Thread(() -> {
            try {
                start(port);
            } catch (BindException e) {
                // another copy (e.g. from a second class loader) already listens there
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) throw failure[0];
    }

    /** Stops the server that ensureRunning started, for tests of what the app does when it can't reach the server. */
    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    /** For tests of how the app takes a faulty server: the next call to /cmp/ws/{call} answers this body as is (HTTP 200). */
    public static void answerNextOnce(String call, String body) {
        broken.put(call, body);
    }

    private static void start(int port) throws IOException, JSONException {
        BackendServer backend = new BackendServer(Paths.get(System.getProperty("backend.dir", "stubs/backend")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        running = server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), h = ex.getRequestHeaders().getFirst("Host");
            host = "http://" + (h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort());
            byte[] body = null;
            String type = "application/json; charset=utf-8";
            String fault = path.startsWith("/cmp/ws/") ? broken.remove(path.substring(8)) : null;
            if (fault != null) {
                body = fault.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/cmp/ws/")) {
                JSONObject answer = api(path.substring(8), parseForm(ex));
                if (answer != null) body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=utf-8";
                body = file(path, name);
            }
            if (body == null) {
                type = "text/plain";
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(type.equals("text/plain") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : all.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Images, the terms page, and the pages that promo links and voucher links open. */
    private byte[] file(String path, String name) throws IOException, JSONException {
        if (path.equals("/cmp/terms")) return page("Terms and Conditions", "Points are earned by registering purchases from "
                + "listed stores, are credited once a registration is confirmed, and may be redeemed for merchant rewards. "
                + "Redeemed rewards cannot be returned or converted to cash.");
        if (path.startsWith("/cmp/promo/")) {
            JSONObject p = find(seed.getJSONArray("promos"), "id", name);
            return p == null ? null : page(p.getString("title"), p.getString("mechanics"));
        }
        if (path.startsWith("/cmp/voucher/")) {
            for (JSONObject r : redemptions)
                if (r.getString("order_id").equals(name)) return page("Voucher " + name, r.getString("name") + " "
                        + r.getString("denomination_name") + " x " + r.getInt("quantity") + ", redeemed " + r.getString("date_created"));
        }
        if (path.startsWith("/cmp/uploads/registration/")) return photos.get(name);
        String folder = path.startsWith("/cmp/uploads/promos/") ? "promos" : path.startsWith("/cmp/uploads/merchants/") ? "merchants"
                : path.startsWith("/agm/uploads/dealers/") ? "dealers" : null;
        Path file = folder == null || name.isEmpty() || name.contains("..") ? null : dir.resolve("uploads").resolve(folder).resolve(name);
        return file != null && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
    }

    private static byte[] page(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private JSONObject api(String call, Map<String, String> f) throws JSONException {
        JSONObject u = users.get(toInt(f.get("user_id")));
        switch (call) {
            case "ln": return login(f);
            case "cia": return createAccount(f, "client-i");
            case "cca": return createAccount(f, "client-c");
            // The app takes any answer with a MESSAGE for a sent mail: a refusal carries none.
            case "fp": return byEmail(f.get("email")) != null ? ok("A reset e-mail has been sent to your address", new JSONObject())
                    : new JSONObject().put("RESULT", "FAILED");
            case "cities": return ok("", seed.getJSONArray("cities"));
            case "pcat": return ok("", seed.getJSONArray("categories"));
            case "stores": return ok("", pick(stores.values(), "id", "dealer", "outlet"));
            case "cmodels": return ok("", pick(list(seed.getJSONArray("consumables")), "id", "model"));
            case "hmodel": return hardware(f);
            case "rwrds": return merchants();
            case "rwrd_dtls": return merchantRewards(f);
            case "get_promos": return promos();
            case "sd": return searchStores(f);
            case "gns": return nearbyStores(f);
            case "store": return storeDetails(f);
            case "gsr": return storeRatings(f);
            default:
                if (!List.of("gui", "uip", "ucp", "cp", "pending_reg", "rprod", "dreg", "submit_reg", "th", "pn", "rdm_rwrds", "usr_rwrds", "rd").contains(call))
                    return null;
        }
        if (u == null) return fail("Please log in again");
        switch (call) {
            case "gui": return userInfo(u);
            case "uip": return updateProfile(u, f, false);
            case "ucp": return updateProfile(u, f, true);
            case "cp": return changePassword(u, f);
            case "pending_reg": return ok("", pendingOf(u.getInt("id")));
            case "rprod": return register(u.getInt("id"), f);
            case "dreg": return deleteRegistration(u.getInt("id"), f);
            case "submit_reg": return submit(u);
            case "th": return history(u.getInt("id"), f);
            case "pn": return ok("", new JSONObject().put("balance", String.valueOf(balance(u))).put("earned", String.valueOf(u.getInt("earned")))
                    .put("redeemed", String.valueOf(u.getInt("redeemed"))).put("last_update_date", u.optString("last_update", today())));
            case "rdm_rwrds": return redeem(u, f);
            case "usr_rwrds": return redeemed(u.getInt("id"));
            default: return rate(u, f);
        }
    }

    private JSONObject login(Map<String, String> f) throws JSONException {
        JSONObject u = byEmail(f.get("n"));
        if (u == null || !u.getString("password").equals(f.get("d"))) return fail("Wrong username or password");
        String birth = u.optString("birth_date", "");
        int age = birth.matches("\\d{4}-.*") ? Integer.parseInt(today().substring(0, 4)) - Integer.parseInt(birth.substring(0, 4)) : -1;
        return ok("Welcome " + u.getString("first_name"), new JSONObject().put("id", u.getInt("id")).put("user_type", u.getString("user_type"))
                .put("first_name", u.getString("first_name")).put("last_name", u.getString("last_name")).put("email", u.getString("email"))
                .put("gender", u.optString("gender", "")).put("location", u.getInt("city"))
                .put("age_group", age < 0 ? "unknown" : age / 10 * 10 + "s"));
    }

    private JSONObject createAccount(Map<String, String> f, String type) throws JSONException {
        JSONArray errors = new JSONArray();
        boolean corporate = type.equals("client-c");
        for (String k : corporate ? new String[]{"first_name", "last_name", "email", "mobile_no", "city", "company", "industry", "password"}
                : new String[]{"first_name", "last_name", "email", "mobile_no", "city", "gender", "password"})
            if (v(f, k).isEmpty()) errors.put(k.replace('_', ' ') + " is required");
        String email = v(f, "email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("The e-mail address is not valid");
        if (byEmail(email) != null) errors.put("The e-mail address " + email + " is already registered");
        if (!v(f, "city").isEmpty() && city(f) == null) errors.put("Unknown city");
        if (corporate && (decode(f.get("company_id")) == null || decode(f.get("business_permit")) == null))
            errors.put("Photos of the company ID and the business permit are required");
        if (errors.length() > 0) return fail("Sign up failed", errors);
        JSONObject u = new JSONObject().put("id", nextId++).put("email", email).put("password", f.get("password")).put("user_type", type)
                .put("gender", v(f, "gender")).put("address1", "").put("earned", 0).put("redeemed", 0);
        setProfile(u, f, corporate);
        users.put(u.getInt("id"), u);
        return ok("Your account has been created. You may now log in with " + email, new JSONArray());
    }

    private void setProfile(JSONObject u, Map<String, String> f, boolean corporate) throws JSONException {
        for (String k : new String[]{"first_name", "last_name", "mobile_no", "email"}) u.put(k, v(f, k));
        u.put("city", toInt(f.get("city")));
        if (corporate) u.put("company", v(f, "company")).put("occupation", v(f, "industry"));
    }

    private JSONObject userInfo(JSONObject u) throws JSONException {
        JSONObject d = new JSONObject();
        for (String k : new String[]{"first_name", "last_name", "email", "mobile_no", "gender", "user_type", "company", "occupation"})
            d.put(k, u.optString(k, ""));
        d.put("birth_date", u.optString("birth_date", "").isEmpty() ? JSONObject.NULL : u.getString("birth_date"));
        return ok("", d.put("address", new JSONObject().put("city", u.getInt("city")).put("address1", u.optString("address1", ""))));
    }

    private JSONObject updateProfile(JSONObject u, Map<String, String> f, boolean corporate) throws JSONException {
        for (String k : new String[]{"first_name", "last_name", "email", "mobile_no", "city"})
            if (v(f, k).isEmpty()) return fail(k.replace('_', ' ') + " is required");
        JSONObject other = byEmail(f.get("email"));
        if (other != null && other != u) return fail("The e-mail address is already used by another account");
        if (city(f) == null) return fail("Unknown city");
        String birthday = v(f, "birth_dateYYYY-MM-dd");
        if (!birthday.isEmpty() && !birthday.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("The birthday must read YYYY-MM-DD");
        for (String k : new String[]{"company_id", "business_permit"})
            if (f.containsKey(k) && decode(f.get(k)) == null) return fail("The photo could not be read");
        setProfile(u, f, corporate);
        if (f.containsKey("address")) u.put("address1", f.get("address"));
        if (!corporate) u.put("gender", v(f, "gender")).put("birth_date", birthday);
        return ok("Profile saved", new JSONObject());
    }

    private JSONObject changePassword(JSONObject u, Map<String, String> f) throws JSONException {
        if (!u.getString("password").equals(f.get("oldPass"))) return fail("The current password is wrong");
        if (v(f, "newPass").isEmpty()) return fail("Please enter a new password");
        if (!f.get("newPass").equals(f.get("confNewPass"))) return fail("The new passwords do not match");
        u.put("password", f.get("newPass"));
        return ok("Your password has been changed", new JSONObject());
    }

    /** The given keys of each record. */
    private static JSONArray pick(Iterable<JSONObject> records, String... keys) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : records) a.put(new JSONObject(r, keys));
        return a;
    }

    private JSONObject hardware(Map<String, String> f) throws JSONException {
        JSONObject m = modelBySerial(v(f, "barcode"));
        return m == null ? fail("Serial number " + v(f, "barcode") + " is not recognised")
                : ok("", new JSONObject().put("id", m.getInt("id")).put("model", m.getString("model")).put("category", m.getString("category")));
    }

    private JSONObject register(int userId, Map<String, String> f) throws JSONException {
        String serial = v(f, "barcode");
        JSONObject model;
        if (f.containsKey("barcode")) {   // hardware (one to three serials); consumables send no barcode
            model = modelBySerial(serial);
            if (model == null) return fail("Serial number " + serial + " is not recognised");
            if ((f.containsKey("barcode2") && v(f, "barcode2").isEmpty()) || (f.containsKey("barcode3") && v(f, "barcode3").isEmpty()))
                return fail("Please enter every serial number");
            List<JSONObject> all = new ArrayList<>(pending);
            all.addAll(confirmed);
            for (JSONObject r : all)
                if (serial.equalsIgnoreCase(r.getString("serial")))
                    return r.getInt("user_id") == userId && pending.contains(r) ? ok("Already in your queue", pendingOf(userId))
                            : fail("Serial number " + serial + " is already registered");
        } else {
            model = find(seed.getJSONArray("consumables"), "id", v(f, "model"));
            if (model == null) return fail("Please choose the product model");
        }
        int dealer = toInt(f.get("dealer_id"));
        String other = v(f, "other_dealer"), date = v(f, "purchase_date_YYYY-MM-dd");
        if (dealer == 0 ? other.isEmpty() : !stores.containsKey(dealer)) return fail("Please choose the store where you bought the product");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}") || date.compareTo(today()) > 0) return fail("Please enter a valid purchase date");
        if (v(f, "amount_paid").isEmpty()) return fail("Please enter the amount paid");
        byte[] proof = decode(f.get("proof_of_purchase"));
        if (proof == null) return fail("Please attach a photo of the proof of purchase");
        List<JSONObject> mine = pendingList(userId);
        for (JSONObject r : mine)   // Volley's retry of the same post
            if (r.getInt("form_hash") == f.hashCode()) return ok("Already in your queue", pendingOf(userId));
        if (mine.size() >= 6) return fail("You already have 6 pending items. Please submit them first");
        int id = nextId++, months = model.optInt("warranty_months", 0);
        photos.put("r" + id + ".jpg", proof);
        JSONObject s = stores.get(dealer);
        pending.add(new JSONObject().put("id", id).put("user_id", userId).put("form_hash", f.hashCode()).put("qr_code", v(f, "qr_code"))
                .put("model", model.getString("model")).put("brand_name", model.getString("model")).put("category", model.getString("category"))
                .put("serial", serial).put("dealer", dealer).put("other_dealer", other).put("purchase_date", date)
                .put("store", s == null ? other : s.getString("dealer") + " - " + s.getString("outlet")).put("proof_of_purchase", "r" + id + ".jpg")
                .put("points_earned", model.getInt("points")).put("plus_warranty_months", months == 0 ? "none" : months + " months"));
        return ok("Your product has been added to the queue", pendingOf(userId));
    }

    private JSONObject deleteRegistration(int userId, Map<String, String> f) throws JSONException {
        int regId = toInt(f.get("product_reg_id"));
        return pending.removeIf(r -> r.optInt("id") == regId && r.optInt("user_id") == userId)
                ? ok("The item has been removed", pendingOf(userId)) : fail("That item is not in your queue");
    }

    private JSONObject submit(JSONObject u) throws JSONException {
        List<JSONObject> items = pendingList(u.getInt("id"));
        if (items.isEmpty()) return fail("You have no pending items to submit");
        int previous = balance(u), total = 0, warranties = 0;
        boolean qrValid = true;
        for (JSONObject r : items) {
            pending.remove(r);
            confirmed.add(r.put("date_created", today()));
            total += r.getInt("points_earned");
            warranties += r.getString("plus_warranty_months").equals("none") ? 0 : 1;
            qrValid &= r.getString("qr_code").matches("\\d{2,}");
        }
        u.put("earned", u.getInt("earned") + total).put("last_update", today());
        return ok("Registration confirmed", new JSONObject().put("total_points", total).put("previous_balance", previous)
                .put("new_balance", balance(u)).put("products_registered", pick(items, "brand_name", "points_earned", "plus_warranty_months", "dealer"))
                .put("qr_valid", qrValid ? "valid" : "invalid").put("warranty_count", warranties));
    }

    private JSONObject history(int userId, Map<String, String> f) throws JSONException {
        String from = f.getOrDefault("from_YYYY-MM-dd", "0"), to = f.getOrDefault("to_YYYY-MM-dd", "9");
        JSONArray a = new JSONArray();
        for (int i = confirmed.size() - 1; i >= 0; i--) {
            JSONObject r = confirmed.get(i);
            String d = r.getString("date_created");
            if (r.getInt("user_id") == userId && d.compareTo(from) >= 0 && d.compareTo(to) <= 0)
                a.put(new JSONObject(r, new String[]{"date_created", "model", "category", "other_dealer", "points_earned", "plus_warranty_months"})
                        .put("dealer", r.getInt("dealer") == 0 ? JSONObject.NULL : r.getString("store")));
        }
        return ok("", a);
    }

    private JSONObject merchants() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject m : list(seed.getJSONArray("merchants")))
            a.put(new JSONObject().put("merchant_id", m.getInt("merchant_id")).put("name", m.getString("name"))
                    .put("tagline", m.getString("tagline")).put("category", m.getString("category")).put("logo_url", logo(m)));
        return ok("", a);
    }

    private JSONObject merchantRewards(Map<String, String> f) throws JSONException {
        JSONObject m = find(seed.getJSONArray("merchants"), "merchant_id", v(f, "merchant_id"));
        if (m == null) return fail("Unknown merchant");
        JSONArray a = new JSONArray();
        for (JSONObject d : list(m.getJSONArray("denominations"))) a.put(new JSONObject(d.toString()).put("logo_url", logo(m)));
        return ok("", new JSONObject().put("merchant_id", m.getInt("merchant_id")).put("name", m.getString("name"))
                .put("fine_print", m.getString("fine_print")).put("denominations", a));
    }

    private JSONObject redeem(JSONObject u, Map<String, String> f) throws JSONException {
        JSONObject m = find(seed.getJSONArray("merchants"), "merchant_id", v(f, "merchant_id"));
        JSONObject d = m == null ? null : find(m.getJSONArray("denominations"), "denomination_id", v(f, "denomination_id"));
        int qty = toInt(f.get("qty"));
        if (d == null || qty < 1) return fail("That reward is not available");
        int cost = d.getInt("price") * qty;   // the seed's price; the app posts it as "1000.0"
        if (cost > balance(u)) return fail("Not enough points: this reward costs " + cost + " points and your balance is " + balance(u));
        String order = "ORD" + nextId++;
        redemptions.add(new JSONObject().put("user_id", u.getInt("id")).put("order_id", order).put("name", m.getString("name"))
                .put("denomination_name", d.getString("name")).put("price", d.getInt("price")).put("value", d.getInt("value"))
                .put("quantity", qty).put("denomination_logo_url", logo(m)).put("date_created", today()));
        u.put("redeemed", u.getInt("redeemed") + cost).put("last_update", today());
        return ok("Your reward has been redeemed", new JSONObject().put("order_id", order).put("balance", balance(u)));
    }

    private JSONObject redeemed(int userId) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = redemptions.size() - 1; i >= 0; i--) {
            JSONObject r = redemptions.get(i);
            if (r.getInt("user_id") == userId) a.put(new JSONObject(r.toString()).put("urls", host + "/cmp/voucher/" + r.getString("order_id")));
        }
        return ok("", a);
    }

    private JSONObject promos() throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : list(seed.getJSONArray("promos")))
            a.put(new JSONObject(p.toString()).put("url", p.getString("url").isEmpty() ? "" : host + p.getString("url")));
        return ok("", a);
    }

    private JSONObject searchStores(Map<String, String> f) throws JSONException {
        int cityCode = toInt(f.get("city_cd")), category = toInt(f.get("category_id"));
        JSONArray a = new JSONArray();
        for (JSONObject s : stores.values())
            if ((cityCode <= 0 || s.getInt("city") == cityCode) && (category <= 0 || codes(s).contains(category))) a.put(storeRow(s, 0));
        return ok(a.length() == 0 ? "No stores found" : "", a);
    }

    private JSONObject nearbyStores(Map<String, String> f) throws JSONException {
        double lat, lon;
        try {
            lat = Math.toRadians(Double.parseDouble(f.get("latitude")));
            lon = Math.toRadians(Double.parseDouble(f.get("longitude")));
        } catch (RuntimeException e) {
            return fail("Your position is unknown");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : stores.values()) {   // great-circle distance, stores within 50 km
            double lat2 = Math.toRadians(s.getDouble("latitude")), lon2 = Math.toRadians(s.getDouble("longitude"));
            double h = Math.pow(Math.sin((lat2 - lat) / 2), 2) + Math.cos(lat) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon) / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(h));
            if (km <= 50) rows.add(storeRow(s, Math.max(0.01, Math.round(km * 100) / 100.0)));
        }
        rows.sort((x, y) -> Double.compare(x.optDouble("distancekm"), y.optDouble("distancekm")));
        return ok(rows.isEmpty() ? "No stores within 50 km" : "", new JSONArray(rows));
    }

    private JSONObject storeDetails(Map<String, String> f) throws JSONException {
        JSONObject s = stores.get(toInt(f.get("dealer_id")));
        if (s == null) return fail("Unknown store");
        JSONArray products = new JSONArray();
        for (int code : codes(s))
            products.put(new JSONObject().put("category", find(seed.getJSONArray("categories"), "category_code", "" + code).getString("category_name")));
        return ok("", storeRow(s, 0).put("products", products).put("rating_count", ratingsOf(s.getInt("id")).size()));
    }

    private JSONObject storeRatings(Map<String, String> f) throws JSONException {
        int id = toInt(f.get("dealer_id"));
        if (!stores.containsKey(id)) return fail("Unknown store");
        List<JSONObject> rs = ratingsOf(id);
        Collections.reverse(rs);
        return ok("", pick(rs, "name", "date_created", "comment", "rating"));
    }

    private JSONObject rate(JSONObject u, Map<String, String> f) throws JSONException {
        int id = toInt(f.get("store_id")), userId = u.getInt("id");
        double rating = toDouble(f.get("rating"));
        if (!stores.containsKey(id)) return fail("Unknown store");
        if (rating < 0.5 || rating > 5) return fail("Please give the store one to five stars");
        ratings.removeIf(r -> r.optInt("store_id") == id && r.optInt("user_id") == userId);   // one rating per member and store
        ratings.add(new JSONObject().put("store_id", id).put("user_id", userId).put("rating", rating).put("comment", v(f, "comments"))
                .put("name", u.getString("first_name") + " " + u.getString("last_name").charAt(0) + ".").put("date_created", today()));
        return ok("Thank you for rating the store", new JSONObject().put("ave_rating", average(id)).put("rating_count", ratingsOf(id).size()));
    }

    private JSONObject storeRow(JSONObject s, double km) throws JSONException {
        JSONObject row = new JSONObject(s.toString());
        row.remove("categories");
        return row.put("ave_rating", average(s.getInt("id"))).put("distancekm", km);
    }

    private static List<Integer> codes(JSONObject store) throws JSONException {
        List<Integer> l = new ArrayList<>();
        JSONArray a = store.getJSONArray("categories");
        for (int i = 0; i < a.length(); i++) l.add(a.getInt(i));
        return l;
    }

    private List<JSONObject> ratingsOf(int storeId) {
        List<JSONObject> rs = new ArrayList<>();
        for (JSONObject r : ratings) if (r.optInt("store_id") == storeId) rs.add(r);
        return rs;
    }

    private double average(int storeId) {
        List<JSONObject> rs = ratingsOf(storeId);
        double sum = 0;
        for (JSONObject r : rs) sum += r.optDouble("rating");
        return rs.isEmpty() ? 0 : Math.round(sum / rs.size() * 10) / 10.0;
    }

    private JSONObject modelBySerial(String serial) throws JSONException {
        for (JSONObject m : list(seed.getJSONArray("hardware")))
            if (!serial.isEmpty() && serial.toUpperCase(Locale.US).startsWith(m.getString("prefix"))) return m;
        return null;
    }

    private List<JSONObject> pendingList(int userId) {
        List<JSONObject> rs = new ArrayList<>();
        for (JSONObject r : pending) if (r.optInt("user_id") == userId) rs.add(r);
        return rs;
    }

    private JSONArray pendingOf(int userId) throws JSONException {
        return pick(pendingList(userId), "id", "store", "dealer", "brand_name", "purchase_date", "proof_of_purchase", "points_earned",
                "plus_warranty_months");
    }

    private static int balance(JSONObject u) throws JSONException {
        return u.getInt("earned") - u.getInt("redeemed");
    }

    private String logo(JSONObject merchant) throws JSONException {
        return host + "/cmp/uploads/merchants/" + merchant.getString("logo");
    }

    private JSONObject byEmail(String email) throws JSONException {
        for (JSONObject u : users.values()) if (u.getString("email").equalsIgnoreCase(String.valueOf(email).trim())) return u;
        return null;
    }

    private JSONObject city(Map<String, String> f) throws JSONException {
        return find(seed.getJSONArray("cities"), "city_code", v(f, "city"));
    }

    private static JSONObject find(JSONArray a, String key, String value) throws JSONException {
        for (JSONObject o : list(a)) if (String.valueOf(o.get(key)).equals(value)) return o;
        return null;
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    /** Base64 as the app sends it (line breaks every 76 characters), or null when absent or unreadable. */
    private static byte[] decode(String b64) {
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(b64.trim());
            return bytes.length == 0 ? null : bytes;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String v(Map<String, String> f, String key) {
        return f.getOrDefault(key, "").trim();
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static int toInt(String s) {
        return (int) toDouble(s);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static JSONObject ok(String message, Object data) throws JSONException {
        return new JSONObject().put("RESULT", "SUCCESS").put("MESSAGE", message).put("DATA", data);
    }

    private static JSONObject fail(String message, JSONArray... errors) throws JSONException {
        return new JSONObject().put("RESULT", "FAILED").put("MESSAGE", message).put("DATA", errors.length > 0 ? errors[0] : new JSONArray());
    }
}
