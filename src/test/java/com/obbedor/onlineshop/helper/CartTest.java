/*
 * Tests Cart's stored carts. The grouped cart is JSON keyed first by shipping origin id
 * (idpengiriman), then by a line key of the form idbarang, "v", variation id. The legacy cart is
 * one flat object of such lines. migrateCart moves legacy lines into groups.
 */
package com.obbedor.onlineshop.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private final Cart cart = new Cart(RuntimeEnvironment.getApplication());

    /**
     * Every field is a JSON string, and kota is derived from the origin id, so lines differ only
     * in the ids passed in.
     */
    private static String item(String idbarang, String variasi, String idpengiriman) {
        return "{\"idbarang\":\"" + idbarang + "\",\"variasi_id\":\"" + variasi + "\",\"idpengiriman\":\"" + idpengiriman
                + "\",\"kota\":\"Kota " + idpengiriman + "\",\"nama\":\"Barang\",\"harga\":\"1000\",\"gambar\":\"a.png\",\"berat\":\"100\",\"qty\":\"1\"}";
    }

    @Test
    public void countsLinesAndGroupsOfTheGroupedCart() {
        // Origin 7 holds two lines, 9 one and 11 none, giving 3 lines and 2 groups: an empty group
        // is not counted. The expected origin, "7", is the first key written.
        cart.setCartJsonMulti("{\"7\":{\"1v0\":" + item("1", "0", "7") + ",\"2v3\":" + item("2", "3", "7") + "},"
                + "\"9\":{\"4v0\":" + item("4", "0", "9") + "},\"11\":{}}");
        assertEquals(3, cart.getJumlahBarang());
        assertEquals(2, cart.getJumlahKeranjang());
        assertEquals("7", cart.getIdPengirimanDelivery());
    }

    @Test
    public void emptyOrUnreadableCartCountsNothing() {
        // null, an empty object and text that is not JSON all give 0, 0 and "0" without throwing.
        for (String stored : new String[]{null, "{}", "not json"}) {
            cart.setCartJsonMulti(stored);
            assertEquals(0, cart.getJumlahBarang());
            assertEquals(0, cart.getJumlahKeranjang());
            assertEquals("0", cart.getIdPengirimanDelivery());
        }
    }

    @Test
    public void migrationGroupsTheLegacyCartByOriginOnce() throws Exception {
        // Starts with no grouped cart, so the result comes only from the legacy lines.
        cart.setCartJsonMulti(null);
        cart.setCartJson("{\"1v0\":" + item("1", "0", "7") + ",\"4v2\":" + item("4", "2", "9") + "}");
        cart.migrateCart();

        // Migration clears the legacy cart after moving its lines.
        assertNull(cart.getCartJson());
        JSONObject grouped = new JSONObject(cart.getCartJsonMulti());
        assertEquals("1", grouped.getJSONObject("7").getJSONObject("1v0").getString("idbarang"));
        assertEquals("9", grouped.getJSONObject("9").getJSONObject("4v2").getString("idpengiriman"));

        // A second legacy cart migrated later is not merged: the count stays at the first
        // migration's 2, not 3.
        cart.setCartJson("{\"5v0\":" + item("5", "0", "7") + "}");
        cart.migrateCart();
        assertEquals(2, cart.getJumlahBarang());
    }
}
