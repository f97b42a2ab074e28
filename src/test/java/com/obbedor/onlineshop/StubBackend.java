package com.obbedor.onlineshop;

import java.nio.file.Path;

import shopstub.ShopBackend;

/**
 * Starts the stub shop backend once per test JVM, on 127.0.0.1:443 as the app's hosts expect.
 */
public final class StubBackend {

    public static synchronized void start() throws Exception {
        // A system property, not a static field: each Robolectric sandbox loads this class anew.
        if (System.getProperty("shopstub.running") != null) return;
        ShopBackend.start(Path.of(System.getProperty("shopstub.seed")), Path.of(System.getProperty("shopstub.keystore")), 443);
        System.setProperty("shopstub.running", "1");
    }
}
