// Replacement of the store's backend for local runs and tests: a small HTTPS server that answers the
// app's API paths from the seed data in stubs/backend/seed.json and from what the app sends, kept in
// memory while it runs. Every backend host the app names resolves to 127.0.0.1 (stubs/hosts); the key
// is made at build time by keytool (target/stub-keystore.p12).
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopBackend {

    static final int PAGE_SIZE = 4;

    public final JSONObject seed;
    public final Map<String, JSONObject> members = new LinkedHashMap<>();
    public final List<JSONObject> orders = new ArrayList<>();
    /** API calls, by name, that fail as an unreachable server would; tests fill it. */
    public final Set<String> unreachable = ConcurrentHashMap.newKeySet();
    final Map<String, byte[]> pictures = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    HttpsServer server;

    public ShopBackend(JSONObject seed) {
        this.seed = seed;
    }

    public static void main(String[] args) throws Exception {
        ShopBackend backend = start(Path.of(System.getProperty("shopstub.seed", "stubs/backend/seed.json")),
                Path.of(System.getProperty("shopstub.keystore", "target/stub-keystore.p12")), 443);
        System.out.println("Shop backend listening on https://127.0.0.1:" + backend.server.getAddress().getPort());
    }

    public static ShopBackend start(Path seedFile, Path keystore, int port) throws Exception {
        ShopBackend backend = new ShopBackend(new JSONObject(Files.readString(seedFile)));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore.toFile())) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        backend.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(Executors.newFixedThreadPool(4));
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- transport

    void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Upload upload = type != null && type.startsWith("multipart/form-data") ? Upload.parse(type, body) : null;
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (unreachable.contains(name)) {
                exchange.sendResponseHeaders(503, -1);
                exchange.close();
                return;
            }
            byte[] out;
            String contentType = "application/json; charset=utf-8";
            synchronized (this) {
                if (path.startsWith("/gambar/") && pictures.containsKey(name)) {
                    out = pictures.get(name);
                    contentType = "image/jpeg";
                } else if (path.startsWith("/gambar/") || path.startsWith("/data/marker")) {
                    out = image(path.startsWith("/data/marker") ? param(params, "tipe") : path);
                    contentType = "image/png";
                } else if (path.startsWith("/qr/")) {
                    out = qr("https://productlink.example/produk/" + param(params, "produk") + "." + param(params, "id"));
                    contentType = "image/png";
                } else if (upload != null) {
                    out = upload(name, params, upload).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.contains("/api/client_api_v2/") && !name.equals("status2")) {
                    out = api(name, params).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    out = page(path, params).getBytes(StandardCharsets.UTF_8);
                    contentType = "text/html; charset=utf-8";
                }
            }
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    static String param(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("success", 1).put("message", message);
    }

    static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", 0).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- routing

    JSONObject api(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "get_province": return regions("provinces", null, null);
            case "get_city": return regions("cities", "province_id", param(p, "province"));
            case "get_subdistrict": return regions("subdistricts", "city_id", param(p, "city"));
        }
        JSONObject store = seed.getJSONObject("stores").optJSONObject(param(p, "username"));
        if (name.equals("check_store")) return checkStore(store);
        if (store == null) return fail("Toko tidak ditemukan");
        switch (name) {
            case "get_store": return getStore(store);
            case "check_premium": return ok("").put("active", store.getBoolean("premium") ? 1 : 0);
            case "check_version": return checkVersion(store, p);
            case "member_register": return register(store, p);
            case "member_login": return login(store, p);
            case "member_check": return memberCheck(store, p);
            case "get_categories": return categories(store);
            case "get_all_products": return page(products(store, null), p);
            case "get_featured_products": return strip(store, products(store, store.getJSONObject("settings").getString("kategori_pilihan_idkategori")));
            case "get_best_seller_products": return strip(store, sorted(products(store, store.getJSONObject("settings").getString("kategori_terlaris_idkategori")), "3"));
            case "get_latest_products": return strip(store, sorted(products(store, null), "0"));
            case "get_products": return getProducts(store, p);
            case "search": return search(store, p);
            case "get_product": return getProduct(store, p);
            case "get_favorites": return favorites(store, p);
            case "get_shipment_list": return ok("").put("pengiriman", origins(store));
            case "get_shipment_v2": return shipment(store, p);
            case "check_stock": return checkStock(store, p);
            case "get_voucher": return getVoucher(store, p);
            case "get_all_voucher": return allVouchers(store);
            case "get_testimoni": return testimonials(p);
            case "get_notification": if (param(p, "email").isEmpty()) return notifications(store, null);
        }
        JSONObject member = member(store, p);
        if (member == null) return fail("Sesi anda berakhir, silakan masuk kembali");
        switch (name) {
            case "member_get_data": return memberData(member);
            case "member_set_data": return setData(member, p);
            case "member_set_password": return setPassword(member, p);
            case "member_set_shipment": return setShipment(member, p);
            case "member_check_admin": return checkAdmin(store, p);
            case "check_shipment": return checkShipment(store, p);
            case "check_delivery": return checkDelivery(store, p);
            case "get_distance_v2": return distance(store, p);
            case "submit_order_v2": return submitOrder(store, member, p);
            case "get_pesanan": return orders(member, p);
            case "get_pesanan_detail": return orderDetail(member, p);
            case "submit_testimoni": return submitTestimoni(member, p);
            case "get_pesanan_location": return orderLocation(member, p);
            case "get_receipt": return receipt(store, member, p);
            case "get_chat": return chats(member, p);
            case "send_chat": return sendChat(member, p);
            case "get_notification": return notifications(store, member);
            case "topup": return topup(store, member, p);
            case "get_balance_history": return balanceHistory(member);
        }
        return fail("Layanan tidak dikenal: " + name);
    }

    // ---------------------------------------------------------------- store

    JSONObject checkStore(JSONObject store) throws JSONException {
        if (store == null) return fail("Toko tidak ditemukan").put("force_login", "0");
        if (!store.getBoolean("active")) return fail("Masa aktif toko telah berakhir").put("force_login", store.getString("force_login"));
        return ok("").put("force_login", store.getString("force_login")).put("color", store.getString("color")).put("bgcolor", store.getString("bgcolor"));
    }

    JSONObject getStore(JSONObject store) throws JSONException {
        JSONObject answer = ok("");
        JSONObject settings = store.getJSONObject("settings");
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            answer.put(key, settings.get(key));
        }
        return answer;
    }

    JSONObject checkVersion(JSONObject store, Map<String, String> p) throws JSONException {
        int sent;
        try {
            sent = Integer.parseInt(param(p, "versi"));
        } catch (NumberFormatException e) {
            sent = 0;
        }
        if (store.getInt("latest_version") > sent) {
            return ok("Versi baru aplikasi tersedia. Perbarui sekarang?").put("link", store.getString("update_link"));
        }
        return fail("Aplikasi sudah versi terbaru");
    }

    // ---------------------------------------------------------------- members

    JSONObject member(JSONObject store, Map<String, String> p) {
        JSONObject member = members.get(param(p, "username") + "/" + param(p, "email").replace(' ', '+'));
        if (member == null || !member.optString("kode").equals(param(p, "kode"))) return null;
        return member;
    }

    JSONObject register(JSONObject store, Map<String, String> p) throws JSONException {
        String key = param(p, "username") + "/" + param(p, "email");
        if (param(p, "email").isEmpty() || param(p, "password").isEmpty()) return fail("Data pendaftaran tidak lengkap");
        if (members.containsKey(key)) return fail("Email sudah terdaftar");
        JSONObject member = new JSONObject()
                .put("idmember", String.valueOf(members.size() + 1)).put("email", param(p, "email"))
                .put("password", param(p, "password")).put("nama", param(p, "nama")).put("telepon", param(p, "telepon"))
                .put("alamat", param(p, "alamat")).put("kode", Long.toHexString(random.nextLong()))
                .put("saldo", 0).put("token", "").put("profile_picture", "")
                .put("pengiriman_nama", "").put("pengiriman_alamat", "").put("pengiriman_telepon", "").put("pengiriman_kodepos", "")
                .put("pengiriman_province", "0").put("pengiriman_city", "0").put("pengiriman_subdistrict", "0");
        members.put(key, member);
        return ok("Pendaftaran berhasil").put("nama", member.getString("nama")).put("kode", member.getString("kode"))
                .put("email", member.getString("email")).put("telepon", member.getString("telepon"));
    }

    JSONObject login(JSONObject store, Map<String, String> p) throws JSONException {
        JSONObject member = members.get(param(p, "username") + "/" + param(p, "email"));
        if (member == null || !member.getString("password").equals(param(p, "password"))) return fail("Email atau password salah");
        JSONObject answer = ok("Selamat datang, " + member.getString("nama"));
        for (String key : new String[]{"nama", "kode", "email", "telepon", "pengiriman_nama", "pengiriman_alamat", "pengiriman_telepon",
                "pengiriman_kodepos", "pengiriman_province", "pengiriman_city", "pengiriman_subdistrict"}) {
            answer.put(key, member.getString(key));
        }
        return answer;
    }

    String pictureUrl(JSONObject member) throws JSONException {
        String picture = member.getString("profile_picture");
        return "https://images.shop.example/gambar/" + (picture.isEmpty() ? "default_profile.png" : picture);
    }

    JSONObject memberCheck(JSONObject store, Map<String, String> p) throws JSONException {
        JSONObject member = members.get(param(p, "username") + "/" + param(p, "email").replace(' ', '+'));
        if (member == null) return fail("Akun tidak ditemukan, silakan masuk kembali");
        if (!param(p, "token").isEmpty()) member.put("token", param(p, "token"));
        return ok("").put("profile_picture", pictureUrl(member)).put("saldo", String.valueOf(member.getInt("saldo")));
    }

    JSONObject memberData(JSONObject member) throws JSONException {
        JSONObject answer = ok("");
        for (String key : new String[]{"idmember", "email", "nama", "alamat", "telepon", "pengiriman_nama", "pengiriman_telepon",
                "pengiriman_alamat", "pengiriman_province", "pengiriman_city", "pengiriman_subdistrict", "pengiriman_kodepos"}) {
            answer.put(key, member.getString(key));
        }
        return answer.put("admin", member.optString("admin", "0")).put("saldo", String.valueOf(member.getInt("saldo"))).put("profile_picture", pictureUrl(member));
    }

    JSONObject identity(JSONObject answer, JSONObject member) throws JSONException {
        return answer.put("email", member.getString("email")).put("nama", member.getString("nama"))
                .put("telepon", member.getString("telepon")).put("kode", member.getString("kode"));
    }

    JSONObject setData(JSONObject member, Map<String, String> p) throws JSONException {
        member.put("nama", param(p, "nama")).put("telepon", param(p, "telepon")).put("alamat", param(p, "alamat"));
        return identity(ok("Data berhasil disimpan"), member);
    }

    JSONObject setPassword(JSONObject member, Map<String, String> p) throws JSONException {
        if (!member.getString("password").equals(param(p, "password_lama"))) return fail("Password lama salah");
        member.put("password", param(p, "password"));
        return identity(ok("Password berhasil diubah"), member);
    }

    JSONObject setShipment(JSONObject member, Map<String, String> p) throws JSONException {
        JSONObject answer = ok("Alamat pengiriman berhasil disimpan");
        for (String key : new String[]{"pengiriman_nama", "pengiriman_alamat", "pengiriman_telepon", "pengiriman_province",
                "pengiriman_city", "pengiriman_subdistrict", "pengiriman_kodepos"}) {
            String value = param(p, key);
            if (key.matches("pengiriman_(province|city|subdistrict)") && !value.matches("\\d+")) value = "0";
            member.put(key, value);
            answer.put(key, value);
        }
        return answer;
    }

    JSONObject checkAdmin(JSONObject store, Map<String, String> p) throws JSONException {
        if (!store.getString("admin_password").equals(param(p, "password"))) return fail("Password admin salah");
        return ok("").put("admin", "1");
    }

    // ---------------------------------------------------------------- catalogue

    JSONObject categories(JSONObject store) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject category : list(store.getJSONArray("categories"))) {
            if (category.getString("parent").equals("0")) list.put(categoryJson(category));
        }
        JSONObject settings = store.getJSONObject("settings");
        return ok("").put("kategori", list).put("menu_kategori", settings.getInt("menu_kategori"))
                .put("menu_kategori_list", settings.getInt("menu_kategori_list"));
    }

    static JSONObject categoryJson(JSONObject category) throws JSONException {
        return new JSONObject().put("idkategori", category.getString("idkategori")).put("nama", category.getString("nama"))
                .put("gambar", category.getString("gambar"));
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** The store's products in the category and its sub-categories (all for null or "0"), newest first. */
    List<JSONObject> products(JSONObject store, String idkategori) throws JSONException {
        List<String> ids = new ArrayList<>();
        if (idkategori != null && !idkategori.equals("0")) {
            ids.add(idkategori);
            for (JSONObject category : list(store.getJSONArray("categories"))) {
                if (category.getString("parent").equals(idkategori)) ids.add(category.getString("idkategori"));
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : list(store.getJSONArray("products"))) {
            if (ids.isEmpty() || ids.contains(product.getString("idkategori"))) found.add(product);
        }
        return sorted(found, "0");
    }

    static List<JSONObject> sorted(List<JSONObject> products, String sort) {
        Comparator<JSONObject> order;
        switch (sort) {
            case "1": order = Comparator.comparingInt(b -> b.optInt("harga")); break;
            case "2": order = Comparator.<JSONObject>comparingInt(b -> b.optInt("harga")).reversed(); break;
            case "3": order = Comparator.<JSONObject>comparingInt(b -> b.optInt("terjual")).reversed(); break;
            case "4": order = Comparator.comparing(b -> b.optString("nama").toLowerCase()); break;
            case "5": order = Comparator.<JSONObject, String>comparing(b -> b.optString("nama").toLowerCase()).reversed(); break;
            default: order = Comparator.<JSONObject, String>comparing(b -> b.optString("tanggal")).reversed();
        }
        List<JSONObject> copy = new ArrayList<>(products);
        copy.sort(order);
        return copy;
    }

    JSONObject productJson(JSONObject b, JSONObject store) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("idbarang", b.getString("idbarang")).put("nama", b.getString("nama"))
                .put("harga", String.valueOf(b.getInt("harga"))).put("harga_lama", String.valueOf(b.optInt("harga_lama")));
        JSONArray grosir = b.getJSONArray("grosir");
        for (int i = 1; i <= 5; i++) {
            JSONArray tier = grosir.optJSONArray(i - 1);
            json.put("harga_grosir" + i, tier == null ? "0" : String.valueOf(tier.getInt(0)));
            json.put("harga_grosir" + i + "_minimal", tier == null ? "0" : String.valueOf(tier.getInt(1)));
        }
        json.put("jumlah", String.valueOf(b.getInt("jumlah"))).put("berat", String.valueOf(b.getInt("berat")))
                .put("deskripsi", b.getString("deskripsi"));
        String image = "produk-" + b.getString("idbarang");
        json.put("gambar", image + ".png");
        for (int i = 2; i <= 5; i++) json.put("gambar" + i, i == 2 ? image + "-2.png" : "");
        String website = store.getJSONObject("settings").getString("website");
        json.put("link_bukalapak", "").put("link_tokopedia", "").put("link_shopee", "")
                .put("url", "https://" + website + "/p-" + b.getString("idbarang") + "-" + b.getString("nama").toLowerCase().replace(' ', '-'));
        JSONArray variasi = b.getJSONArray("variasi");
        for (int i = 1; i <= 10; i++) {
            JSONArray v = variasi.optJSONArray(i - 1);
            json.put("variasi" + i + "_nama", v == null ? "" : v.getString(0));
            json.put("variasi" + i + "_jumlah", v == null ? "" : String.valueOf(v.getInt(1)));
        }
        json.put("diskon", b.optString("diskon", "0")).put("preorder", b.optString("preorder", "0"))
                .put("dilihat", String.valueOf(b.getInt("dilihat"))).put("terjual", String.valueOf(b.getInt("terjual")))
                .put("statistik", "1");
        JSONObject origin = origin(store, b.getString("idpengiriman"));
        json.put("idpengiriman", origin.getString("idpengiriman")).put("kota", origin.getString("kota"));
        return json;
    }

    JSONObject page(List<JSONObject> products, Map<String, String> p) throws JSONException {
        int pageNo;
        try {
            pageNo = Math.max(1, Integer.parseInt(param(p, "p")));
        } catch (NumberFormatException e) {
            pageNo = 1;
        }
        int pages = Math.max(1, (products.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JSONArray barang = new JSONArray();
        JSONObject store = seed.getJSONObject("stores").getJSONObject(param(p, "username"));
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(products.size(), pageNo * PAGE_SIZE); i++) {
            barang.put(productJson(products.get(i), store));
        }
        if (products.isEmpty()) return fail("Produk tidak ditemukan").put("pages", 0).put("barang", barang);
        return ok("").put("pages", pages).put("barang", barang);
    }

    JSONObject strip(JSONObject store, List<JSONObject> products) throws JSONException {
        JSONArray barang = new JSONArray();
        for (int i = 0; i < Math.min(products.size(), 6); i++) barang.put(productJson(products.get(i), store));
        return ok("").put("barang", barang).put("jumlah_barang", barang.length());
    }

    List<JSONObject> filtered(List<JSONObject> products, Map<String, String> p) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : products) {
            int harga = b.optInt("harga");
            if (!param(p, "min").isEmpty() && harga < Long.parseLong(param(p, "min"))) continue;
            if (!param(p, "max").isEmpty() && harga > Long.parseLong(param(p, "max"))) continue;
            found.add(b);
        }
        return sorted(found, param(p, "s"));
    }

    JSONObject getProducts(JSONObject store, Map<String, String> p) throws JSONException {
        String idkategori = param(p, "idkategori");
        JSONObject answer = page(filtered(products(store, idkategori.equals("all") ? "0" : idkategori), p), p);
        JSONArray sub = new JSONArray();
        String nama = "Semua Produk";
        for (JSONObject category : list(store.getJSONArray("categories"))) {
            if (category.getString("idkategori").equals(idkategori)) nama = category.getString("nama");
            if (category.getString("parent").equals(idkategori) && !idkategori.equals("0")) sub.put(categoryJson(category));
        }
        return answer.put("kategori", nama).put("subkategori", sub);
    }

    JSONObject search(JSONObject store, Map<String, String> p) throws JSONException {
        String q = param(p, "q").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : products(store, null)) {
            if (b.getString("nama").toLowerCase().contains(q) || b.getString("deskripsi").toLowerCase().contains(q)) found.add(b);
        }
        return page(filtered(found, p), p);
    }

    JSONObject getProduct(JSONObject store, Map<String, String> p) throws JSONException {
        for (JSONObject b : list(store.getJSONArray("products"))) {
            if (b.getString("idbarang").equals(param(p, "idbarang"))) return ok("").put("barang", productJson(b, store));
        }
        return fail("Produk tidak ditemukan");
    }

    JSONObject favorites(JSONObject store, Map<String, String> p) throws JSONException {
        List<String> ids = new ArrayList<>();
        try {
            JSONObject favorit = new JSONObject(param(p, "idbarang"));
            for (Iterator<String> keys = favorit.keys(); keys.hasNext(); ) {
                String key = keys.next();
                ids.add(key);
                JSONObject value = favorit.optJSONObject(key);
                if (value != null && value.has("idbarang")) ids.add(value.getString("idbarang"));
            }
        } catch (JSONException e) {
            return fail("Daftar favorit tidak terbaca");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject b : products(store, null)) if (ids.contains(b.getString("idbarang"))) found.add(b);
        return page(found, p);
    }

    // ---------------------------------------------------------------- regions and shipping

    JSONObject regions(String table, String parentKey, String parent) throws JSONException {
        JSONArray results = new JSONArray();
        for (JSONObject row : list(seed.getJSONObject("regions").getJSONArray(table))) {
            if (parentKey != null && !row.getString(parentKey).equals(parent)) continue;
            JSONObject copy = new JSONObject(row.toString());
            copy.remove("zone");
            results.put(copy);
        }
        return new JSONObject().put("rajaongkir", new JSONObject().put("results", results));
    }

    JSONObject origin(JSONObject store, String idpengiriman) throws JSONException {
        for (JSONObject origin : list(store.getJSONArray("origins"))) {
            if (origin.getString("idpengiriman").equals(idpengiriman)) return origin;
        }
        return null;
    }

    JSONArray origins(JSONObject store) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject origin : list(store.getJSONArray("origins"))) {
            list.put(new JSONObject().put("idpengiriman", origin.getString("idpengiriman")).put("nama", origin.getString("nama"))
                    .put("alamat", origin.getString("alamat")));
        }
        return list;
    }

    int zone(String subdistrictId) throws JSONException {
        for (JSONObject row : list(seed.getJSONObject("regions").getJSONArray("subdistricts"))) {
            if (row.getString("subdistrict_id").equals(subdistrictId)) return row.getInt("zone");
        }
        return -1;
    }

    /** The couriers' services from the origin to the destination, priced per started kilogram. */
    JSONArray rates(JSONObject origin, String destination, int grams) throws JSONException {
        JSONArray options = new JSONArray();
        int destinationZone = zone(destination);
        if (origin == null || destinationZone < 0) return options;
        boolean sameZone = zone(origin.getString("subdistrict_id")) == destinationZone;
        int kilograms = Math.max(1, (grams + 999) / 1000);
        for (JSONObject courier : list(seed.getJSONArray("couriers"))) {
            int rate = courier.getInt(sameZone ? "rate_same_zone" : "rate_other_zone");
            options.put(new JSONObject().put("shipment_name", courier.getString("name"))
                    .put("shipment_description", courier.getString("description")).put("shipment_price", String.valueOf(rate * kilograms)));
        }
        return options;
    }

    JSONObject shipment(JSONObject store, Map<String, String> p) throws JSONException {
        if (param(p, "pengiriman").isEmpty()) {
            return ok("").put("shipment", rates(origin(store, store.getJSONArray("origins").getJSONObject(0).getString("idpengiriman")),
                    param(p, "subdistrict_id"), parseInt(param(p, "weight"))));
        }
        JSONObject shipment = new JSONObject();
        JSONArray groups = new JSONArray(param(p, "pengiriman"));
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            shipment.put(group.getString("idpengiriman"), rates(origin(store, group.getString("idpengiriman")),
                    group.getString("subdistrict_id"), parseInt(group.optString("weight"))));
        }
        return ok("").put("shipment", shipment);
    }

    static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    JSONObject checkShipment(JSONObject store, Map<String, String> p) throws JSONException {
        JSONObject origin = origin(store, param(p, "idpengiriman"));
        if (origin == null) return fail("Lokasi pengiriman tidak ditemukan");
        return ok("").put("pengiriman", origin.getInt("pengiriman")).put("delivery", origin.getInt("delivery"));
    }

    JSONObject checkDelivery(JSONObject store, Map<String, String> p) throws JSONException {
        JSONObject origin = origin(store, param(p, "idpengiriman"));
        if (origin == null || origin.getInt("delivery") != 1) return fail("Pengiriman kurir toko tidak tersedia dari lokasi ini");
        JSONObject delivery = store.getJSONObject("delivery");
        double lat = Double.parseDouble(origin.getString("lat")), lon = Double.parseDouble(origin.getString("lon"));
        double span = delivery.getDouble("max_km") / 111.0;
        return ok("").put("pengiriman", new JSONObject().put("use_place", delivery.getString("use_place"))
                .put("min_lat", String.valueOf(lat - span)).put("min_lon", String.valueOf(lon - span))
                .put("max_lat", String.valueOf(lat + span)).put("max_lon", String.valueOf(lon + span))
                .put("place_api_key", delivery.getString("place_api_key")));
    }

    static double kilometres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    JSONObject distance(JSONObject store, Map<String, String> p) throws JSONException {
        JSONObject origin = origin(store, param(p, "idpengiriman"));
        if (origin == null) return fail("Lokasi pengiriman tidak ditemukan");
        double lat, lon;
        try {
            lat = Double.parseDouble(param(p, "latitude"));
            lon = Double.parseDouble(param(p, "longitude"));
        } catch (NumberFormatException e) {
            return fail("Lokasi belum dipilih");
        }
        JSONObject delivery = store.getJSONObject("delivery");
        double km = kilometres(Double.parseDouble(origin.getString("lat")), Double.parseDouble(origin.getString("lon")), lat, lon);
        if (km > delivery.getDouble("max_km")) return fail("Lokasi di luar jangkauan pengiriman");
        int ongkir = (int) Math.ceil(km) * delivery.getInt("per_km");
        return ok("").put("data", new JSONObject().put("jarak", String.format(java.util.Locale.US, "%.1f", km))
                .put("ongkir", String.valueOf(ongkir))
                .put("alamat", String.format(java.util.Locale.US, "Titik %.5f, %.5f (%.1f km dari %s)", lat, lon, km, origin.getString("nama"))));
    }

    // ---------------------------------------------------------------- cart and vouchers

    JSONObject product(JSONObject store, String idbarang) throws JSONException {
        for (JSONObject b : list(store.getJSONArray("products"))) if (b.getString("idbarang").equals(idbarang)) return b;
        return null;
    }

    /** Stock of the product, or of its variation when variasi_id (1-based) names one. */
    static int stock(JSONObject b, String variasiId) throws JSONException {
        int index = parseInt(variasiId);
        JSONArray variasi = b.getJSONArray("variasi");
        if (index >= 1 && index <= variasi.length()) return variasi.getJSONArray(index - 1).getInt(1);
        return b.getInt("jumlah");
    }

    /** A pre-order product is sold past its stock. */
    static boolean preorder(JSONObject b) {
        return !b.optString("preorder", "0").equals("0");
    }

    JSONObject checkStock(JSONObject store, Map<String, String> p) throws JSONException {
        JSONObject cart;
        try {
            cart = new JSONObject(param(p, "data"));
        } catch (JSONException e) {
            return fail("Data keranjang tidak terbaca");
        }
        JSONArray removed = new JSONArray();
        List<String> names = new ArrayList<>();
        for (Iterator<String> groups = cart.keys(); groups.hasNext(); ) {
            JSONObject group = cart.getJSONObject(groups.next());
            for (Iterator<String> keys = group.keys(); keys.hasNext(); ) {
                JSONObject item = group.getJSONObject(keys.next());
                JSONObject b = product(store, item.optString("idbarang"));
                if (b == null || !preorder(b) && stock(b, item.optString("variasi_id")) < parseInt(item.optString("qty"))) {
                    removed.put(new JSONObject().put("idbarang", item.optString("idbarang")).put("variasi_id", item.optString("variasi_id")));
                    names.add(item.optString("nama"));
                }
            }
        }
        return ok("").put("barang", removed).put("updated", removed.length() > 0 ? "1" : "0")
                .put("updated_message", removed.length() > 0 ? "Stok tidak mencukupi, dihapus dari keranjang: " + String.join(", ", names) : "");
    }

    JSONObject voucher(JSONObject store, String kode) throws JSONException {
        for (JSONObject v : list(store.getJSONArray("vouchers"))) {
            if (v.getString("kodevoucher").equalsIgnoreCase(kode)) return v;
        }
        return null;
    }

    static boolean expired(JSONObject v) throws JSONException {
        return LocalDate.parse(v.getString("berlaku_sampai")).isBefore(LocalDate.now());
    }

    JSONObject getVoucher(JSONObject store, Map<String, String> p) throws JSONException {
        JSONObject v = voucher(store, param(p, "kodevoucher"));
        if (v == null) return fail("Kode voucher tidak ditemukan");
        if (expired(v)) return fail("Voucher sudah tidak berlaku");
        JSONObject answer = ok("Voucher dapat digunakan");
        for (String key : new String[]{"keterangan", "idvoucher", "jenisvoucher", "besarvoucher", "minimal", "maksimal"}) {
            answer.put(key, v.getString(key));
        }
        return answer;
    }

    JSONObject allVouchers(JSONObject store) throws JSONException {
        JSONArray list = new JSONArray();
        String[] names = {"", "Diskon", "Potongan Harga", "Gratis Ongkir"};
        for (JSONObject v : list(store.getJSONArray("vouchers"))) {
            if (expired(v)) continue;
            list.put(new JSONObject().put("kodevoucher", v.getString("kodevoucher")).put("keterangan", v.getString("keterangan"))
                    .put("jenisvoucher", names[parseInt(v.getString("jenisvoucher"))]).put("idvoucher", v.getString("idvoucher")));
        }
        return ok("").put("voucher", list);
    }

    // ---------------------------------------------------------------- orders

    static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    JSONObject orderOf(JSONObject member, String kodepesanan) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getString("kodepesanan").equals(kodepesanan) && order.getString("email").equals(member.getString("email"))) return order;
        }
        return null;
    }

    /** The price per unit for the quantity: the wholesale tier with the highest minimum it reaches, else the base price. */
    static int unitPrice(JSONObject b, int qty) throws JSONException {
        int price = b.getInt("harga"), best = 0;
        JSONArray grosir = b.getJSONArray("grosir");
        for (int i = 0; i < grosir.length(); i++) {
            int minimal = grosir.getJSONArray(i).getInt(1);
            if (qty >= minimal && minimal > best) {
                best = minimal;
                price = grosir.getJSONArray(i).getInt(0);
            }
        }
        return price;
    }

    static int discount(JSONObject v, int barangTotal, int ongkirTotal) throws JSONException {
        if (v == null || barangTotal < parseInt(v.getString("minimal"))) return 0;
        int besar = parseInt(v.getString("besarvoucher")), maksimal = parseInt(v.getString("maksimal"));
        int diskon;
        switch (v.getString("jenisvoucher")) {
            case "1": diskon = barangTotal * besar / 100; break;
            case "2": return besar;
            case "3": diskon = ongkirTotal; break;
            default: return 0;
        }
        return maksimal > 0 ? Math.min(diskon, maksimal) : diskon;
    }

    JSONObject submitOrder(JSONObject store, JSONObject member, Map<String, String> p) throws JSONException {
        JSONObject cart;
        try {
            cart = new JSONObject(param(p, "data"));
        } catch (JSONException e) {
            return fail("Data keranjang tidak terbaca");
        }
        String kurir = param(p, "kurir"), destination = param(p, "destination");
        int barangTotal = 0, ongkirTotal = 0, beratTotal = 0;
        JSONArray items = new JSONArray();
        Set<String> couriers = new LinkedHashSet<>();
        for (Iterator<String> groups = cart.keys(); groups.hasNext(); ) {
            String idpengiriman = groups.next();
            JSONObject group = cart.getJSONObject(idpengiriman);
            JSONObject origin = origin(store, idpengiriman);
            int groupWeight = 0;
            List<JSONObject> lines = new ArrayList<>();
            String ongkirName = "";
            for (Iterator<String> keys = group.keys(); keys.hasNext(); ) {
                JSONObject item = group.getJSONObject(keys.next());
                JSONObject b = product(store, item.optString("idbarang"));
                int qty = parseInt(item.optString("qty"));
                if (b == null || qty < 1 || !preorder(b) && stock(b, item.optString("variasi_id")) < qty) {
                    return fail("Stok " + item.optString("nama") + " tidak mencukupi");
                }
                groupWeight += b.getInt("berat") * qty;
                barangTotal += unitPrice(b, qty) * qty;
                ongkirName = item.optString("ongkir_name");
                lines.add(new JSONObject().put("b", b).put("qty", qty).put("variasi_id", item.optString("variasi_id"))
                        .put("nama", item.optString("nama", b.getString("nama"))));
            }
            int ongkir = 0;
            if (kurir.equals("Delivery")) {
                JSONObject d = distance(store, Map.of("idpengiriman", idpengiriman, "latitude", param(p, "latitude"), "longitude", param(p, "longitude")));
                if (d.getInt("success") != 1) return d;
                ongkir = parseInt(d.getJSONObject("data").getString("ongkir"));
            } else if (!kurir.equals("e") && groupWeight > 0) {
                JSONArray options = rates(origin, destination, groupWeight);
                boolean found = false;
                for (int i = 0; i < options.length(); i++) {
                    if (options.getJSONObject(i).getString("shipment_name").equals(ongkirName)) {
                        ongkir = parseInt(options.getJSONObject(i).getString("shipment_price"));
                        found = true;
                    }
                }
                if (!found) return fail("Pilih pengiriman untuk " + (origin == null ? idpengiriman : origin.getString("kota")));
            }
            ongkirTotal += ongkir;
            beratTotal += groupWeight;
            couriers.add(ongkirName);
            for (JSONObject line : lines) {
                JSONObject b = line.getJSONObject("b");
                int qty = line.getInt("qty");
                items.put(new JSONObject().put("status", "0").put("nama", line.getString("nama"))
                        .put("harga", String.valueOf(unitPrice(b, qty))).put("harga_total", String.valueOf(unitPrice(b, qty) * qty))
                        .put("qty", qty).put("idbarang", b.getString("idbarang")).put("variasi_id", line.getString("variasi_id"))
                        .put("gambar", "produk-" + b.getString("idbarang") + ".png").put("kota", origin == null ? "" : origin.getString("kota"))
                        .put("ongkir", String.valueOf(ongkir)).put("resi", "").put("kurir", kurir.isEmpty() ? ongkirName : kurir)
                        .put("idpengiriman", idpengiriman));
            }
        }
        if (items.length() == 0) return fail("Keranjang belanja kosong");
        JSONObject v = null;
        for (JSONObject candidate : list(store.getJSONArray("vouchers"))) {
            if (candidate.getString("idvoucher").equals(param(p, "idvoucher")) && !expired(candidate)) v = candidate;
        }
        int diskon = discount(v, barangTotal, ongkirTotal);
        int kodePembayaran = store.getJSONObject("settings").getString("pembayaran_kode").equals("1") ? 1 + orders.size() % 999 : 0;
        int total = Math.max(0, barangTotal + ongkirTotal - diskon) + kodePembayaran;
        boolean saldo = param(p, "saldo").equals("1");
        if (saldo) {
            total -= kodePembayaran;
            kodePembayaran = 0;
            if (member.getInt("saldo") < total) return fail("Saldo tidak mencukupi");
            member.put("saldo", member.getInt("saldo") - total);
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject b = product(store, item.getString("idbarang"));
            int index = parseInt(item.getString("variasi_id"));
            if (index >= 1 && index <= b.getJSONArray("variasi").length()) {
                JSONArray variation = b.getJSONArray("variasi").getJSONArray(index - 1);
                variation.put(1, Math.max(0, variation.getInt(1) - item.getInt("qty")));
            } else {
                b.put("jumlah", Math.max(0, b.getInt("jumlah") - item.getInt("qty")));
            }
            b.put("terjual", b.getInt("terjual") + item.getInt("qty"));
        }
        String kodepesanan = "INV" + (1000 + orders.size() + 1);
        for (int i = 0; i < items.length(); i++) items.getJSONObject(i).put("kodepesanan", kodepesanan);
        String orderKurir = kurir.isEmpty() ? String.join(", ", couriers) : kurir;
        JSONObject order = new JSONObject().put("idpesanan", String.valueOf(orders.size() + 1)).put("kodepesanan", kodepesanan)
                .put("email", member.getString("email")).put("pesanan", "").put("order_version", "2").put("waktu", now())
                .put("berat", beratTotal + " gram").put("kurir", orderKurir).put("ongkir", String.valueOf(ongkirTotal))
                .put("total", String.valueOf(total)).put("status", saldo ? "1" : "0").put("status_title", saldo ? "Pembayaran diterima" : "Menunggu pembayaran")
                .put("resi", "").put("keteranganseller", "").put("voucher", v == null ? "" : v.getString("kodevoucher"))
                .put("diskon", String.valueOf(diskon)).put("kodepembayaran", String.valueOf(kodePembayaran))
                .put("dropship", param(p, "dropship").equals("1") ? "1" : "0").put("dropship_nama", param(p, "dropship_nama"))
                .put("dropship_keterangan", param(p, "dropship_keterangan")).put("latitude", param(p, "latitude")).put("longitude", param(p, "longitude"))
                .put("jarak", param(p, "jarak")).put("lokasi", param(p, "lokasi")).put("saldo", saldo ? "1" : "0")
                .put("tipe", kurir.equals("e") ? "1" : "0").put("nama", param(p, "nama")).put("telepon", param(p, "telepon"))
                .put("alamat", kurir.equals("Delivery") ? param(p, "lokasi") : String.join(", ", param(p, "alamat"), param(p, "kecamatan"), param(p, "kota"), param(p, "provinsi"), param(p, "kodepos")))
                .put("keterangan", param(p, "keterangan")).put("rating", "").put("review", "").put("review_reply", "").put("review_waktu", "")
                .put("preorder", "0").put("print", "1").put("konfirmasi", saldo ? "0" : "1").put("pesanan_item", items)
                .put("driver_step", 0);
        orders.add(order);
        if (saldo) addHistory(member, "Pembayaran pesanan " + kodepesanan, total, "1");
        return ok("Pesanan berhasil dibuat").put("kodepesanan", kodepesanan).put("totalbayar", String.valueOf(total)).put("kurir", orderKurir)
                .put("messagepesanan", "Terima kasih. Pesanan " + kodepesanan + " telah kami terima" + (saldo ? " dan dibayar dengan saldo." : ", silakan lakukan pembayaran."));
    }

    JSONObject orders(JSONObject member, Map<String, String> p) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).getString("email").equals(member.getString("email"))) mine.add(orders.get(i));
        }
        if (mine.isEmpty()) return fail("Belum ada pesanan");
        int pageNo = Math.max(1, parseInt(param(p, "p"))), pages = (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(mine.size(), pageNo * PAGE_SIZE); i++) {
            JSONObject order = mine.get(i);
            list.put(new JSONObject().put("kodepesanan", order.getString("kodepesanan")).put("nama", order.getString("kodepesanan") + " - " + order.getString("nama"))
                    .put("alamat", order.getString("alamat")).put("waktu", order.getString("waktu")).put("status", order.getString("status_title"))
                    .put("color", order.getString("status").equals("0") ? "#F57C00" : "#388E3C"));
        }
        return ok("").put("pages", pages).put("pesanan", list);
    }

    JSONObject orderDetail(JSONObject member, Map<String, String> p) throws JSONException {
        JSONObject order = orderOf(member, param(p, "kodepesanan"));
        if (order == null) return fail("Pesanan tidak ditemukan");
        JSONObject copy = new JSONObject(order.toString());
        copy.remove("email");
        copy.remove("driver_step");
        return ok("").put("pesanan", copy);
    }

    JSONObject submitTestimoni(JSONObject member, Map<String, String> p) throws JSONException {
        for (JSONObject order : orders) {
            if (order.getString("idpesanan").equals(param(p, "idpesanan")) && order.getString("email").equals(member.getString("email"))) {
                if (!param(p, "rating").matches("[12]")) return fail("Pilih penilaian");
                order.put("rating", param(p, "rating")).put("review", param(p, "review")).put("review_waktu", now())
                        .put("status", "4").put("status_title", "Selesai").put("reviewer", member.getString("nama"));
                return ok("Terima kasih atas penilaian anda");
            }
        }
        return fail("Pesanan tidak ditemukan");
    }

    JSONObject testimonials(Map<String, String> p) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject order = orders.get(i);
            if (order.getString("rating").isEmpty()) continue;
            list.put(new JSONObject().put("nama", order.getString("reviewer")).put("review", order.getString("review"))
                    .put("review_waktu", order.getString("review_waktu")).put("status", order.getString("kodepesanan"))
                    .put("rating", order.getString("rating")).put("review_reply", order.getString("review_reply")));
        }
        if (list.length() == 0) return fail("Belum ada testimoni");
        return ok("").put("pages", 1).put("testimoni", list);
    }

    /** The driver starts at the order's origin and moves a quarter of the way on each call until delivered. */
    JSONObject orderLocation(JSONObject member, Map<String, String> p) throws JSONException {
        JSONObject order = orderOf(member, param(p, "kodepesanan"));
        if (order == null || !order.getString("kurir").equals("Delivery")) return fail("Lokasi pesanan tidak tersedia");
        JSONObject store = seed.getJSONObject("stores").getJSONObject(param(p, "username"));
        JSONObject origin = origin(store, order.getJSONArray("pesanan_item").getJSONObject(0).getString("idpengiriman"));
        int step = Math.min(4, order.getInt("driver_step") + 1);
        order.put("driver_step", step);
        double lat = Double.parseDouble(order.getString("latitude")), lon = Double.parseDouble(order.getString("longitude"));
        double oLat = Double.parseDouble(origin.getString("lat")), oLon = Double.parseDouble(origin.getString("lon"));
        double f = step / 4.0;
        return ok("").put("pesanan", new JSONObject().put("idpesanan", order.getString("idpesanan"))
                .put("status_title", step < 4 ? "Kurir dalam perjalanan" : "Pesanan telah sampai")
                .put("latitude", order.getString("latitude")).put("longitude", order.getString("longitude"))
                .put("driver_latitude", String.valueOf(oLat + (lat - oLat) * f)).put("driver_longitude", String.valueOf(oLon + (lon - oLon) * f))
                .put("update", step < 4 ? "1" : "0"));
    }

    JSONObject receipt(JSONObject store, JSONObject member, Map<String, String> p) throws JSONException {
        JSONObject order = orderOf(member, param(p, "kodepesanan"));
        if (order == null) return fail("Pesanan tidak ditemukan");
        StringBuilder text = new StringBuilder(store.getJSONObject("settings").getString("namatoko")).append("\n")
                .append(order.getString("kodepesanan")).append("  ").append(order.getString("waktu")).append("\n");
        JSONArray items = order.getJSONArray("pesanan_item");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            text.append(item.getString("nama")).append(" x").append(item.getInt("qty")).append("  ").append(item.getString("harga_total")).append("\n");
        }
        text.append("Ongkir  ").append(order.getString("ongkir")).append("\nDiskon  ").append(order.getString("diskon"))
                .append("\nTotal  ").append(order.getString("total")).append("\n");
        return ok("").put("receipt", text.toString());
    }

    // ---------------------------------------------------------------- chat, notifications, balance

    JSONObject chats(JSONObject member, Map<String, String> p) throws JSONException {
        JSONArray all = member.optJSONArray("chat");
        if (all == null || all.length() == 0) return fail("Belum ada percakapan");
        int pageNo = Math.max(1, parseInt(param(p, "p"))), pages = (all.length() + 9) / 10;
        JSONArray page = new JSONArray();
        for (int i = all.length() - 1 - (pageNo - 1) * 10; i >= 0 && i > all.length() - 1 - pageNo * 10; i--) page.put(all.get(i));
        return ok("").put("pages", pages).put("chat", page);
    }

    JSONObject sendChat(JSONObject member, Map<String, String> p) throws JSONException {
        if (param(p, "message").isEmpty()) return fail("Pesan kosong");
        JSONObject chat = new JSONObject().put("message", param(p, "message")).put("time_sent", now()).put("sender", "1")
                .put("namabarang", param(p, "nama")).put("idbarang", param(p, "idbarang"));
        if (member.optJSONArray("chat") == null) member.put("chat", new JSONArray());
        member.getJSONArray("chat").put(chat);
        return ok("Pesan terkirim").put("chat", chat);
    }

    /** The store-wide notices, and for a member also those of their orders, newest order first. */
    JSONObject notifications(JSONObject store, JSONObject member) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = orders.size() - 1; member != null && i >= 0; i--) {
            JSONObject order = orders.get(i);
            if (!order.getString("email").equals(member.getString("email"))) continue;
            if (order.has("info")) {
                // A status notice says what the order allows now: payment confirmation, printing.
                list.put(new JSONObject().put("idpemberitahuan", "info" + order.getString("idpesanan")).put("title", "Status " + order.getString("kodepesanan"))
                        .put("body", order.getString("info")).put("info", order.getString("waktu")).put("activity", "info")
                        .put("kodepesanan", order.getString("kodepesanan")).put("url", "")
                        .put("konfirmasi", order.getString("konfirmasi").equals("1")).put("print", order.getString("print").equals("1")));
            }
            if (order.getString("kurir").equals("Delivery")) {
                list.put(new JSONObject().put("idpemberitahuan", "lokasi" + order.getString("idpesanan")).put("title", "Lacak " + order.getString("kodepesanan"))
                        .put("body", "Lihat posisi kurir di peta").put("info", order.getString("waktu")).put("activity", "lokasi")
                        .put("kodepesanan", order.getString("kodepesanan")).put("url", "")
                        .put("latitude", order.getString("latitude")).put("longitude", order.getString("longitude")));
            }
            list.put(new JSONObject().put("idpemberitahuan", order.getString("idpesanan")).put("title", "Pesanan " + order.getString("kodepesanan"))
                    .put("body", order.getString("status_title")).put("info", order.getString("waktu")).put("activity", "proses")
                    .put("kodepesanan", order.getString("kodepesanan")).put("url", ""));
        }
        for (JSONObject notice : list(store.getJSONArray("notices"))) list.put(notice);
        if (list.length() == 0) return fail("Belum ada pemberitahuan");
        return ok("").put("pemberitahuan", list);
    }

    void addHistory(JSONObject member, String nama, int amount, String pembayaran) throws JSONException {
        if (member.optJSONArray("history") == null) member.put("history", new JSONArray());
        member.getJSONArray("history").put(new JSONObject().put("nama", nama).put("waktu", now())
                .put("status", (pembayaran.equals("1") ? "-" : "+") + amount).put("pembayaran", pembayaran));
    }

    JSONObject topup(JSONObject store, JSONObject member, Map<String, String> p) throws JSONException {
        int total = parseInt(param(p, "total"));
        if (total < 10000) return fail("Minimal top up Rp 10.000");
        int kodePembayaran = 1 + orders.size() % 999;
        String kodepesanan = "TOP" + (1000 + orders.size() + 1);
        orders.add(new JSONObject().put("idpesanan", String.valueOf(orders.size() + 1)).put("kodepesanan", kodepesanan)
                .put("email", member.getString("email")).put("tipe", "2").put("status", "0").put("status_title", "Menunggu pembayaran")
                .put("pesanan", "Top up saldo " + total).put("total", String.valueOf(total + kodePembayaran)).put("waktu", now())
                .put("nama", member.getString("nama")).put("alamat", "").put("rating", "").put("driver_step", 0).put("kurir", "e")
                .put("pesanan_item", new JSONArray()));
        addHistory(member, "Top up " + kodepesanan + " (menunggu pembayaran)", total, "0");
        return ok("Silakan transfer " + (total + kodePembayaran) + " dengan kode " + kodepesanan)
                .put("kodepesanan", kodepesanan).put("totalbayar", String.valueOf(total + kodePembayaran));
    }

    JSONObject balanceHistory(JSONObject member) throws JSONException {
        JSONArray history = member.optJSONArray("history");
        if (history == null || history.length() == 0) return fail("Belum ada riwayat saldo");
        return ok("").put("saldo", String.valueOf(member.getInt("saldo"))).put("history", history);
    }

    // ---------------------------------------------------------------- pages and images

    /** A small solid placeholder picture; its colour follows the name, so different pictures differ. */
    static byte[] image(String name) throws java.io.IOException {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (name.hashCode() & 0x7F7F7F);
        for (int y = 0; y < 120; y++) for (int x = 0; x < 120; x++) picture.setRGB(x, y, colour);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }

    String page(String path, Map<String, String> p) throws JSONException {
        String username = param(p, "idtoko").isEmpty() ? param(p, "i") : param(p, "idtoko");
        JSONObject store = seed.getJSONObject("stores").optJSONObject(username);
        if (path.contains("status2") || path.startsWith("/cekresi") || path.startsWith("/ekspor")) {
            for (JSONObject order : orders) {
                if (order.getString("kodepesanan").equals(param(p, "kode")) && order.getString("email").equals(param(p, "e").replace(' ', '+'))) {
                    // The tracking page of one origin ("p") shows that origin's shipment.
                    for (JSONObject line : list(order.getJSONArray("pesanan_item"))) {
                        if (path.startsWith("/cekresi") && line.getString("idpengiriman").equals(param(p, "p"))) {
                            return html("Resi " + order.getString("kodepesanan"), "<p>Dari: " + line.getString("kota") + "</p><p>Kurir: " + line.getString("kurir")
                                    + "</p><p>Resi: " + line.getString("resi") + "</p><p>Status: " + (line.getString("status").equals("2") ? "Dikirim" : order.getString("status_title")) + "</p>");
                        }
                    }
                    return html("Pesanan " + order.getString("kodepesanan"), "<p>Status: " + order.getString("status_title") + "</p><p>Total: "
                            + order.getString("total") + "</p><p>Resi: " + order.optString("resi") + "</p>");
                }
            }
            return html("Pesanan tidak ditemukan", "");
        }
        if (store == null) return html("Toko tidak ditemukan", "");
        JSONObject settings = store.getJSONObject("settings");
        String nama = param(p, "nama");
        if (path.startsWith("/data/banner")) return html("Promo " + param(p, "banner"), "<p>" + settings.getString("banner_description") + "</p>");
        if (path.startsWith("/data/hubungi")) return html("Hubungi " + settings.getString("namatoko"), "<p>WA " + settings.getString("wa") + ", SMS "
                + settings.getString("sms") + ", email " + settings.getString("contact_email") + "</p>");
        if (path.startsWith("/data/pembayaran")) return html("Pembayaran", (nama.isEmpty() ? "" : "<p>Halo " + nama + "</p>") + "<p>" + settings.getString("pembayaran") + "</p>");
        if (path.startsWith("/data/welcome")) return html("Selamat datang di " + settings.getString("namatoko"), "");
        if (path.startsWith("/data/tentang")) return html("Tentang " + settings.getString("namatoko"), "<p>" + settings.getString("tentang") + "</p>");
        if (path.startsWith("/reset")) return html("Reset Password", "<p>Masukkan email akun " + settings.getString("namatoko") + " anda.</p>");
        if (path.startsWith("/evoucher")) return html("E-Voucher " + path.substring(path.lastIndexOf('/') + 1), "<p>Produk e-voucher untuk " + param(p, "e") + "</p>");
        return html(settings.getString("namatoko"), "<p>" + path + "</p>");
    }

    // ---------------------------------------------------------------- uploads and QR

    /** The first file part of a multipart/form-data body. */
    static class Upload {
        String fileName;
        byte[] data;

        static Upload parse(String contentType, byte[] body) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) continue;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
                if (!m.find()) continue;
                Upload upload = new Upload();
                upload.fileName = m.group(1);
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                upload.data = content.getBytes(StandardCharsets.ISO_8859_1);
                return upload;
            }
            return null;
        }
    }

    JSONObject upload(String name, Map<String, String> p, Upload upload) throws JSONException {
        p.put("username", param(p, "i"));
        p.put("email", param(p, "e").replace(' ', '+'));
        p.put("kode", param(p, "k"));
        JSONObject store = seed.getJSONObject("stores").optJSONObject(param(p, "username"));
        JSONObject member = store == null ? null : member(store, p);
        if (member == null) return fail("Sesi anda berakhir, silakan masuk kembali");
        if (upload.data.length == 0) return fail("Gambar kosong");
        String base = upload.fileName.replaceAll("\\.[^.]*$", "");
        if (name.equals("update_profile_picture")) {
            String file = "profil-" + member.getString("idmember") + "-" + (pictures.size() + 1) + ".jpg";
            pictures.put(file, upload.data);
            member.put("profile_picture", file);
            return ok("Foto profil berhasil diperbarui");
        }
        if (name.equals("upload_confirmation")) {
            JSONObject order = orderOf(member, base);
            if (order == null) return fail("Pesanan " + base + " tidak ditemukan");
            pictures.put("konfirmasi-" + base + ".jpg", upload.data);
            order.put("konfirmasi", "0").put("status_title", "Menunggu verifikasi pembayaran")
                    .put("info", "Bukti pembayaran " + base + " diterima, menunggu verifikasi");
            return ok("Konfirmasi pembayaran " + base + " telah kami terima");
        }
        return fail("Layanan tidak dikenal: " + name);
    }

    static byte[] qr(String text) throws Exception {
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter()
                .encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) picture.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }
}
