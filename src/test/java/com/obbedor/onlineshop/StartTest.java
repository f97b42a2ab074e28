/*
 * Robolectric tests of the main screens: home-tab contents, the info and cart menu items, the
 * banner slider, the update check, store links opened through MainActivity and the bottom tabs.
 * Every test begins with startApp(), which brings up MainFragmentActivity against the stub
 * backend. A test that changes a store setting in the shared seed resets it in finally, because
 * the seed lasts for the whole JVM. Screens that startApp does not reach are launched from the
 * intent the previous screen started, so each step checks both the routing and the screen it leads
 * to.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.daimajia.slider.library.SliderLayout;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.fragment.HomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeTabShowsTheStoresProductsAndCategories() throws Exception {
        MainFragmentActivity home = startApp();
        String screen = screen(home);
        // The screen text is passed as the assertion message, so a failure shows what was visible.
        assertTrue(screen, screen.contains("Kaos Polos Hitam") && screen.contains("Rp 50.000"));
        assertTrue(screen, screen.contains("Pakaian") && screen.contains("Aksesoris"));
        // The frame holds HomeFragment after start, which is the tab the other tests assume.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
        // The action bar title comes from the store's name, not a fixed string.
        assertEquals("Toko Demo", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void infoMenuFollowsThePremiumCheckAndOpensInfo() throws Exception {
        JSONObject store = StubBackend.store();
        // With premium on, the info item is hidden; the seed is reset to false before the second
        // start below.
        store.put("premium", true);
        try {
            MainFragmentActivity premium = startApp();
            assertFalse(shadowOf(premium).getOptionsMenu().findItem(R.id.action_info).isVisible());
        } finally {
            store.put("premium", false);
        }
        MainFragmentActivity home = startApp();
        Menu menu = shadowOf(home).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_info).isVisible());
        // The handler is called directly with a menu item that carries only the id, which is all
        // it checks to start InfoActivity.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_info));
        Intent next = shadowOf(home).getNextStartedActivity();
        InfoActivity info = launch(InfoActivity.class, next);
        // InfoActivity shows version 4.68 with build 155, the number the update test compares
        // against.
        assertTrue(screen(info), screen(info).contains("Versi 4.68 (155)"));
    }

    @Test
    public void cartIconFollowsTheCart() throws Exception {
        MainFragmentActivity home = startApp();
        // getCreatedFromResId identifies the icon's drawable resource; with an empty cart it is
        // ic_shopping_cart.
        assertEquals(R.drawable.ic_shopping_cart, shadowOf(shadowOf(home).getOptionsMenu().findItem(R.id.action_cart).getIcon()).getCreatedFromResId());
        BarangActivity barang = ProductTest.openFromHome(home, "Topi Baseball");
        barang.findViewById(R.id.buttonKeranjang).performClick();
        // Hands BarangActivity's result code back to the home screen as onActivityResult would,
        // which makes home switch the icon to ic_shopping_cart_on.
        shadowOf(home).receiveResult(barang.getIntent(), shadowOf(barang).getResultCode(), null);
        settle();
        assertEquals(R.drawable.ic_shopping_cart_on, shadowOf(shadowOf(home).getOptionsMenu().findItem(R.id.action_cart).getIcon()).getCreatedFromResId());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_cart));
        Intent cart = shadowOf(home).getNextStartedActivity();
        assertEquals(KeranjangActivity.class.getName(), cart.getComponent().getClassName());

        // A line edited from the cart screen shows its new quantity and total when the cart comes back.
        ActivityController<KeranjangActivity> cartScreen = Robolectric.buildActivity(KeranjangActivity.class, cart).setup();
        ListView list = cartScreen.get().findViewById(R.id.listViewKeranjang);
        // Waits until the list has more than one row before using its first one.
        waitFor(() -> list.getChildCount() > 1);
        // The first row's edit button opens BarangActivity for that cart line.
        list.getChildAt(0).findViewById(R.id.imageButtonEdit).performClick();
        BarangActivity edit = (BarangActivity) follow(cartScreen.get());
        // The add button is enabled only once the product has loaded, so the quantity is typed
        // after that.
        waitFor(() -> edit.findViewById(R.id.buttonKeranjang).isEnabled());
        ((EditText) edit.findViewById(R.id.editTextQty)).setText("3");
        edit.findViewById(R.id.buttonKeranjang).performClick();
        // The stop and restart cycle brings the cart screen back to the front, where it rebuilds
        // its rows from the edited cart.
        cartScreen.pause().stop().restart().resume();
        waitFor(() -> screen(cartScreen.get()).contains("Rp 35.000 x 3"));
        // Three items at Rp 35.000 each give the line total Rp 105.000.
        assertTrue(screen(cartScreen.get()).contains("Rp 105.000"));

        // A member's voucher check with the server out of reach is tried a few times, then told.
        loggedInMember();
        ((EditText) cartScreen.get().findViewById(R.id.editTextVoucher)).setText("HEMAT10");
        whileUnreachable("get_voucher", () -> cartScreen.get().findViewById(R.id.buttonSelesai).performClick());
    }

    @Test
    public void bannerOpensItsPromoPage() throws Exception {
        MainFragmentActivity home = startApp();
        SliderLayout slider = home.findViewById(R.id.sliderBanner);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Moves at most three slides forward looking for the store's own banner; if it is not
        // found, the current slide is clicked and the bannerId check below fails.
        for (int i = 0; i < 3 && !slider.getCurrentSlider().getUrl().contains("/banner/tokodemo.jpg"); i++) {
            slider.moveNextPosition(false);
        }
        slider.getCurrentSlider().getView().performClick();
        Intent promo = shadowOf(home).getNextStartedActivity();
        // bannerId defaults to 0 when absent, so 1 proves the clicked slide carried its id.
        assertEquals(1, promo.getIntExtra("bannerId", 0));
        PromoActivity page = launch(PromoActivity.class, promo);
        // PromoActivity loads the banner page with both the store id and the banner id in its
        // query.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webViewPromo)).getLastLoadedUrl().contains("/data/banner/?idtoko=tokodemo&banner=1"));
    }

    @Test
    public void updateCheckOffersAnUpdateOnlyWhenTheServerHasANewerVersion() throws Exception {
        MainFragmentActivity home = startApp();
        // Tab index 4 is the account tab, which holds the update button.
        tab(home, 4);
        home.findViewById(R.id.buttonAccountPerbaruiAplikasi).performClick();
        // The seed's latest_version, 156, is above the app's build 155, so the dialog is offered.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Versi baru aplikasi tersedia. Perbarui sekarang?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        JSONObject store = StubBackend.store();
        // At 155 the server version equals the app's build, so no dialog appears and a toast
        // reports the app is current; finally puts 156 back.
        store.put("latest_version", 155);
        try {
            dialog.dismiss();
            home.findViewById(R.id.buttonAccountPerbaruiAplikasi).performClick();
            waitFor(() -> "Aplikasi sudah versi terbaru".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            store.put("latest_version", 156);
        }
    }

    @Test
    public void storeLinkOpensTheProductOrTheDrawerHome() throws Exception {
        startApp();
        // A product path on one store host makes MainActivity start BarangActivity with idbarang
        // "11", as a string, and finish itself.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tokodemo.store-one.example/produk-11"));
        link.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity product = launch(MainActivity.class, link);
        Intent barang = shadowOf(product).getNextStartedActivity();
        assertEquals(BarangActivity.class.getName(), barang.getComponent().getClassName());
        assertEquals("11", barang.getStringExtra("idbarang"));
        assertTrue(product.isFinishing());

        // The root path on another store host keeps MainActivity open as the drawer home, with
        // products loaded.
        Intent home = new Intent(Intent.ACTION_VIEW, Uri.parse("https://tokodemo.store-two.example/"));
        home.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = launch(MainActivity.class, home);
        waitFor(() -> screen(main).contains("Kaos Polos Hitam"));
        assertFalse(main.isFinishing());
        // The drawer's Tentang item starts TentangActivity.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.action_tentang));
        assertEquals(TentangActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowOneFragmentEachAndOrdersSendGuestsToLogin() throws Exception {
        MainFragmentActivity home = startApp();
        AHBottomNavigation tabs = home.findViewById(R.id.bottom_navigation);
        // After each switch to tabs 1, 4 and 0 the manager holds exactly one fragment, so old tabs
        // are replaced, not stacked.
        for (int tab : new int[]{1, 4, 0}) {
            tabs.setCurrentItem(tab);
            settle();
            assertEquals(1, home.getSupportFragmentManager().getFragments().size());
        }
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
        // Back on Beranda, the new view loads all products again.
        GridView grid = home.findViewById(R.id.gridViewAllProducts);
        // The home grid's adapter fills again after coming back to tab 0.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Tab 3 holds orders; for a guest it starts LoginActivity instead of showing a fragment.
        tabs.setCurrentItem(3);
        assertEquals("com.obbedor.onlineshop.activity.LoginActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
