package com.obbedor.onlineshop;

import java.nio.file.Path;
import java.util.Set;

import org.json.JSONObject;

import shopstub.ShopBackend;

/**
 * Starts the stub shop backend once per test JVM, on 127.0.0.1:443 as the app's hosts expect.
 */
public final class StubBackend {

    private static ShopBackend backend;

    public static synchronized void start() throws Exception {
        // A system property, not only the static field: each Robolectric sandbox loads this class
        // anew, and the port can be bound once.
        if (System.getProperty("shopstub.running") != null) return;
        backend = ShopBackend.start(Path.of(System.getProperty("shopstub.seed")), Path.of(System.getProperty("shopstub.keystore")), 443);
        System.setProperty("shopstub.running", "1");
    }

    /** The running backend's store seed, for tests that change a store setting. */
    public static JSONObject store() throws Exception {
        start();
        if (backend == null) throw new IllegalStateException("the backend was started in another sandbox");
        return backend.seed.getJSONObject("stores").getJSONObject("tokodemo");
    }

    /** The backend's record of an order, for tests that move it on as the store would. */
    public static JSONObject order(String kodepesanan) throws Exception {
        store();
        for (JSONObject order : backend.orders) if (order.getString("kodepesanan").equals(kodepesanan)) return order;
        return null;
    }

    /** Makes an API call fail as an unreachable server would, until the test gives it back. */
    public static Set<String> unreachable() throws Exception {
        store();
        return backend.unreachable;
    }

    /** The backend's record of a member, for tests that give one a balance. */
    public static JSONObject member(String email) throws Exception {
        store();
        return backend.members.get("tokodemo/" + email);
    }
}
