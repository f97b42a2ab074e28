/*
 * Covers the product screen: adding variations to the cart, marking favourites, and opening a
 * product from a store link inside a WebView. openFromHome finds a tile by product name in the
 * home grid, taps it and returns the product screen once its cart button is enabled. The tests
 * then check Cart and DataPref contents, started intents and the favourite grids. Results from a
 * product screen are handed back to its caller with receiveResult so the caller reloads.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.FavoritActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /** Taps the home tab's all-products tile with the given name and opens the product screen. */
    static BarangActivity openFromHome(MainFragmentActivity home, String nama) throws Exception {
        GridView grid = home.findViewById(R.id.gridViewAllProducts);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int position = 0;
        // Steps through the tiles by name; the name must be in the grid, or getItem is asked for a
        // position past the last tile.
        while (!((com.obbedor.onlineshop.model.BarangItem) grid.getAdapter().getItem(position)).getNama().equals(nama)) {
            position++;
        }
        clickItem(grid, position);
        BarangActivity barang = (BarangActivity) follow(home);
        // The test treats the enabled cart button as the sign that the product has loaded and the
        // screen takes input.
        waitFor(() -> barang.findViewById(R.id.buttonKeranjang).isEnabled());
        return barang;
    }

    @Test
    public void addingAVariationToTheCartGroupsItUnderItsOrigin() throws Exception {
        BarangActivity barang = openFromHome(startApp(), "Kaos Polos Hitam");
        ((Spinner) barang.findViewById(R.id.spinnerVariasi)).setSelection(1);
        ((EditText) barang.findViewById(R.id.editTextQty)).setText("2");
        barang.findViewById(R.id.buttonKeranjang).performClick();
        // A second variation added on the same screen joins the first.
        ((Spinner) barang.findViewById(R.id.spinnerVariasi)).setSelection(2);
        ((EditText) barang.findViewById(R.id.editTextQty)).setText("1");
        barang.findViewById(R.id.buttonKeranjang).performClick();

        Cart cart = new Cart(barang);
        // Two variations of one product give two cart lines, both placed in one origin group.
        assertEquals(2, cart.getJumlahBarang());
        // The first variation added sits under origin key "5" and line key "11v2", and keeps its
        // size in the name as "(M)", its quantity 2 and the origin city.
        JSONObject line = new JSONObject(cart.getCartJsonMulti()).getJSONObject("5").getJSONObject("11v2");
        assertEquals("Kaos Polos Hitam (M)", line.getString("nama"));
        assertEquals("2", line.getString("qty"));
        assertEquals("Jakarta Pusat", line.getString("kota"));
        // Adding to the cart sets RESULT_OK for the screen that opened the product.
        assertEquals(Activity.RESULT_OK, shadowOf(barang).getResultCode());
    }

    @Test
    public void favouritingAProductPutsItOnTheFavouritesTab() throws Exception {
        MainFragmentActivity home = startApp();
        BarangActivity barang = openFromHome(home, "Topi Baseball");
        Button favorit = barang.findViewById(R.id.buttonFavorit);
        favorit.performClick();
        // The button text flips to "Hapus Favorit", and the product's id 14 becomes a key in the
        // favourites JSON.
        assertEquals("Hapus Favorit", favorit.getText().toString());
        assertTrue(new JSONObject(new DataPref(barang).getFavorit()).has("14"));

        ((com.aurelhubert.ahbottomnavigation.AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        // Bottom navigation item 1 is the favourites tab, which must list Topi Baseball but not
        // the unfavourited Kaos Polos Hitam.
        waitFor(() -> screen(home).contains("Topi Baseball") && !screen(home).contains("Kaos Polos Hitam"));
    }

    @Test
    public void aStoreLinkInAWebPageOpensTheProduct() throws Exception {
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "https://storefront.example/data/hubungi/?idtoko=tokodemo");
        WebViewActivity web = launch(WebViewActivity.class, intent);
        WebView webView = web.findViewById(R.id.webView);
        assertEquals("https://storefront.example/data/hubungi/?idtoko=tokodemo", shadowOf(webView).getLastLoadedUrl());

        // A store product link is taken over by the client: it returns true and starts the product
        // screen with id 13 taken from the path.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://tokodemo.example/p-13-kemeja-flanel");
        assertTrue(handled);
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(BarangActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13", next.getStringExtra("idbarang"));
        // Other pages stay in this WebView.
        assertTrue(!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/lain"));
    }

    @Test
    public void unfavouritingAnOpenedProductReloadsBothFavouriteLists() throws Exception {
        StubBackend.start();
        // Favourites 14 and 11 are stored before the app starts, so the favourites tab opens with
        // two tiles.
        new DataPref(RuntimeEnvironment.getApplication()).setFavorit("{\"14\":{\"idbarang\":\"14\"},\"11\":{\"idbarang\":\"11\"}}");
        MainFragmentActivity home = startApp();
        tab(home, 1);
        GridView grid = home.findViewById(R.id.gridViewBarang);
        waitFor(() -> CatalogueTest.names(grid).size() == 2);
        int topi = CatalogueTest.names(grid).indexOf("Topi Baseball");
        clickItem(grid, topi);
        BarangActivity barang = (BarangActivity) follow(home);
        waitFor(() -> barang.findViewById(R.id.buttonKeranjang).isEnabled());
        barang.findViewById(R.id.buttonFavorit).performClick();
        // The product screen's result is passed to home by hand, and home then reloads its
        // favourites without Topi Baseball.
        shadowOf(home).receiveResult(barang.getIntent(), shadowOf(barang).getResultCode(), null);
        waitFor(() -> CatalogueTest.names(grid).equals(java.util.Arrays.asList("Kaos Polos Hitam")));

        FavoritActivity favorit = launch(FavoritActivity.class, new Intent(RuntimeEnvironment.getApplication(), FavoritActivity.class));
        GridView list = favorit.findViewById(R.id.gridViewBarang);
        waitFor(() -> CatalogueTest.names(list).equals(java.util.Arrays.asList("Kaos Polos Hitam")));
        clickItem(list, 0);
        BarangActivity kaos = (BarangActivity) follow(favorit);
        waitFor(() -> kaos.findViewById(R.id.buttonKeranjang).isEnabled());
        kaos.findViewById(R.id.buttonFavorit).performClick();
        // Removing the last favourite leaves the stored JSON as an empty object, not null or an
        // empty string.
        assertEquals("{}", new DataPref(kaos).getFavorit());
        shadowOf(favorit).receiveResult(kaos.getIntent(), shadowOf(kaos).getResultCode(), null);
        // Tapping the old row before the reload answers opens nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(favorit).getNextStartedActivity());
        settle();
        assertEquals(java.util.Collections.emptyList(), CatalogueTest.names(list));

        // A refresh that finds favourites again brings the tab's grid back from the empty view.
        DataPref prefs = new DataPref(RuntimeEnvironment.getApplication());
        // Id 99 brings back no product here, so the tab shows its empty-favourites view.
        prefs.setFavorit("{\"99\":{\"idbarang\":\"99\"}}");
        pullToRefresh(home.findViewById(R.id.swipeRefreshLayoutGridViewBarang));
        waitFor(() -> home.findViewById(R.id.layoutFavoriteEmpty).getVisibility() == View.VISIBLE);
        // Id 14 again gives one product, and the grid comes back in place of the empty view.
        prefs.setFavorit("{\"14\":{\"idbarang\":\"14\"}}");
        pullToRefresh(home.findViewById(R.id.swipeRefreshLayoutGridViewBarang));
        waitFor(() -> CatalogueTest.names(grid).equals(java.util.Arrays.asList("Topi Baseball")));
        assertEquals(View.VISIBLE, grid.getVisibility());
    }
}
