/*
 * Robolectric tests cover what follows checkout and the account tab's shop pages: pricing a
 * delivery point on the map and returning it to the shipping form, the payment instruction screen
 * and its contact links, uploading payment proof, the payment methods page, the shipping cost
 * checker and the e-voucher web pages. Tests that need member data start the stub backend and seed
 * a member before launching; the rest rely on startApp starting it. pan moves the map camera as a
 * drag would, and finishScreen builds the intent the finish screen gets after an order.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static com.obbedor.onlineshop.CheckoutTest.choose;
import static com.obbedor.onlineshop.CheckoutTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.obbedor.onlineshop.activity.EVoucherActivity;
import com.obbedor.onlineshop.activity.FinishActivity;
import com.obbedor.onlineshop.activity.KonfirmasiActivity;
import com.obbedor.onlineshop.activity.LokasiActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.app.DataPref;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The config on the next line runs every test on a tall 400 by 1600 dp screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AfterCheckoutTest {

    @Test
    public void deliveryLocationIsPricedOnTheMapAndComesBackToCheckout() throws Exception {
        StubBackend.start();
        loggedInMember();
        // Location permission is granted up front so the map screen need not ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Product 14, no variant, quantity 2; the total asserted later counts both items.
        putInCart("14", 0, 2);
        PengirimanActivity form = CheckoutTest.checkoutFromCart();
        // The delivery fields are filled only once their layout is shown.
        waitFor(() -> form.findViewById(R.id.layoutDelivery).getVisibility() == android.view.View.VISIBLE);
        ((EditText) form.findViewById(R.id.editTextNama)).setText("Ani");
        ((EditText) form.findViewById(R.id.editTextTelepon)).setText("081200000000");
        ((CheckBox) form.findViewById(R.id.checkBoxDelivery)).setChecked(true);
        // clickAndFollow returns a plain Activity, so it is cast to reach the map fragment that
        // pan uses.
        LokasiActivity lokasi = (LokasiActivity) clickAndFollow(form, R.id.buttonLokasi);
        settle();

        // A price asked for one point that comes after the map has moved on is not shown.
        pan(lokasi, -6.21, 106.82);
        settle();
        // This asks for the first point's price; the pan right after makes that answer stale
        // before it can be shown.
        lokasi.findViewById(R.id.buttonPilihLokasi).performClick();
        pan(lokasi, -6.22, 106.81);
        settle();
        // layoutMenu staying GONE is how the test sees that the stale answer was dropped.
        assertEquals(View.GONE, lokasi.findViewById(R.id.layoutMenu).getVisibility());

        // The user pans the map to a point 3.3 km from the Jakarta warehouse and asks for its price.
        pan(lokasi, -6.23, 106.816666);
        settle();
        lokasi.findViewById(R.id.buttonPilihLokasi).performClick();
        // The title is awaited by its prefix only, since its distance is checked exactly on the
        // next line.
        waitFor(() -> text(lokasi, R.id.textViewBiayaKirimJudul).startsWith("Biaya Kirim ("));
        assertEquals("Biaya Kirim (3.3 km)", text(lokasi, R.id.textViewBiayaKirimJudul));
        assertEquals("Rp 10.000", text(lokasi, R.id.textViewBiayaKirim));
        // The total is cart plus fee: 80.000 less the 10.000 fee leaves 70.000 for the two items.
        assertEquals("Rp 80.000", text(lokasi, R.id.textViewTotal));
        lokasi.findViewById(R.id.buttonPilih).performClick();
        // Picking the point sets RESULT_OK; the result intent then carries the point and fee back.
        assertEquals(Activity.RESULT_OK, shadowOf(lokasi).getResultCode());

        // The map screen's own intent stands for the one the form started, so the form's result
        // handling gets the point and fee.
        shadowOf(form).receiveResult(lokasi.getIntent(), Activity.RESULT_OK, shadowOf(lokasi).getResultIntent());
        form.findViewById(R.id.buttonNext).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), next.getComponent().getClassName());
        // The extras are raw strings: latitude as panned and the fee unformatted, unlike the Rp
        // text on screen.
        assertEquals("Delivery", next.getStringExtra("kurir"));
        assertEquals("-6.23", next.getStringExtra("latitude"));
        assertEquals("10000", next.getStringExtra("ongkir_price"));
    }

    /** Pans the screen's map to a point, as a drag that ends there does. */
    static void pan(LokasiActivity lokasi, double lat, double lng) {
        ((SupportMapFragment) lokasi.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap ->
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(lat, lng)).zoom(15).build())));
    }

    /**
     * Builds the intent the finish screen receives after an order, with the given code in the
     * message and a fixed total of 44001.
     */
    static FinishActivity finishScreen(String kode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinishActivity.class);
        intent.putExtra("messagepesanan", "Terima kasih. Pesanan " + kode + " telah kami terima, silakan lakukan pembayaran.");
        intent.putExtra("message", "Pesanan berhasil dibuat");
        intent.putExtra("kodepesanan", kode);
        intent.putExtra("totalbayar", "44001");
        intent.putExtra("kurir", "kurir");
        return launch(FinishActivity.class, intent);
    }

    @Test
    public void paymentInstructionsShowTheOrderAndTheStoresContacts() throws Exception {
        // startApp runs first so the stub backend and app state exist before the finish screen is
        // launched directly.
        startApp();
        FinishActivity finish = finishScreen("INV1001");
        String screen = screen(finish);
        // 44001 is shown as Rp 44.001, with a dot grouping the thousands.
        assertTrue(screen, screen.contains("INV1001") && screen.contains("Rp 44.001"));
        assertTrue(shadowOf((WebView) finish.findViewById(R.id.webViewPembayaran)).getLastLoadedUrl().contains("/data/pembayaran/?idtoko=tokodemo"));

        // Each contact button starts a view intent; getNextStartedActivity takes them off in the
        // order they were started.
        finish.findViewById(R.id.buttonTelegram).performClick();
        assertEquals("https://t.me/6281234567890", shadowOf(finish).getNextStartedActivity().getData().toString());
        finish.findViewById(R.id.buttonWA).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=6281234567890", shadowOf(finish).getNextStartedActivity().getData().toString());
        finish.findViewById(R.id.buttonSMS).performClick();
        assertEquals("sms:081234567890", shadowOf(finish).getNextStartedActivity().getData().toString());
        finish.findViewById(R.id.buttonKonfirmasi).performClick();
        assertEquals(KonfirmasiActivity.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentProofIsUploadedForTheOrder() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        String kode = placeOrder(email);
        // Storing the order code ahead makes the confirmation screen fill it in, as checked below.
        new DataPref(RuntimeEnvironment.getApplication()).setKode(kode);
        startApp();
        KonfirmasiActivity konfirmasi = launch(KonfirmasiActivity.class, new Intent(RuntimeEnvironment.getApplication(), KonfirmasiActivity.class));
        assertEquals(kode, ((EditText) konfirmasi.findViewById(R.id.editTextKodePemesanan)).getText().toString());

        konfirmasi.findViewById(R.id.buttonPilih).performClick();
        // The intent buttonPilih started is answered below with a file Uri instead of being
        // launched.
        Intent pick = shadowOf(konfirmasi).getNextStartedActivity();
        File proof = File.createTempFile("bukti", ".jpg");
        // A temp .jpg holding a few bytes is the chosen proof file.
        Files.write(proof.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        shadowOf(konfirmasi).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(proof)));
        // A failed upload tells the user and keeps the screen for another try.
        whileUnreachable("upload_confirmation", () -> konfirmasi.findViewById(R.id.buttonSend).performClick());
        assertFalse(konfirmasi.isFinishing());
        // With the call reachable again, the same send now goes through and closes the screen.
        konfirmasi.findViewById(R.id.buttonSend).performClick();
        waitFor(() -> konfirmasi.isFinishing());
        assertEquals("Konfirmasi pembayaran " + kode + " telah kami terima", ShadowToast.getTextOfLatestToast());
        // Asking the backend for the order's status confirms the upload was recorded, not just
        // toasted.
        assertEquals("Menunggu verifikasi pembayaran", api("get_pesanan_detail", "email", email, "kode",
                new DataPref(konfirmasi).getMemberKode(), "kodepesanan", kode).getJSONObject("pesanan").getString("status_title"));
    }

    @Test
    public void paymentMethodsPageOpensFromTheAccountTab() throws Exception {
        // This page needs no member, so no backend seeding precedes startApp.
        MainFragmentActivity home = startApp();
        tab(home, 4);
        Activity pembayaran = clickAndFollow(home, R.id.buttonAccountPembayaran);
        String url = shadowOf((WebView) pembayaran.findViewById(R.id.webViewPembayaran)).getLastLoadedUrl();
        assertTrue(url, url.contains("/data/pembayaran/?idtoko=tokodemo"));
    }

    @Test
    public void shippingCostCheckerPricesEachCourierFromTheChosenOrigin() throws Exception {
        MainFragmentActivity home = startApp();
        tab(home, 4);
        Activity ongkir = clickAndFollow(home, R.id.buttonAccountBiayaPengiriman);
        // The spinners are chosen in order, origin then province, city and subdistrict; only after
        // the last one is the courier list awaited.
        choose(ongkir.findViewById(R.id.spinnerPengiriman), "Gudang Jakarta");
        choose(ongkir.findViewById(R.id.spinnerProvinsi), "Jawa Barat");
        choose(ongkir.findViewById(R.id.spinnerKota), "Bandung");
        choose(ongkir.findViewById(R.id.spinnerKecamatan), "Coblong");
        ListView list = ongkir.findViewById(R.id.listViewOngkir);
        // Three couriers are expected for this origin and subdistrict.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Each row reads as courier name, price in Rp and delivery time, as in this first entry.
        assertEquals("JNE REG - Rp 18.000 (2-3 hari)", list.getAdapter().getItem(0).toString());
        // With the province placeholder picked again, another origin has no district to price.
        choose(ongkir.findViewById(R.id.spinnerProvinsi), "- Pilih Provinsi -");
        choose(ongkir.findViewById(R.id.spinnerPengiriman), "Gudang Bandung");
        // A null adapter means no price list was built.
        assertNull(list.getAdapter());
    }

    @Test
    public void eVoucherButtonsOpenTheirShopPages() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        MainFragmentActivity home = startApp();
        // buttons and pages are parallel: button i must open a URL containing pages[i].
        int[] buttons = {R.id.buttonPulsa, R.id.buttonData, R.id.buttonListrik, R.id.buttonLainnya};
        String[] pages = {"/evoucher/pulsa?", "/evoucher/data?", "/evoucher/lisrik?", "/evoucher/?"};
        for (int i = 0; i < buttons.length; i++) {
            EVoucherActivity evoucher = (EVoucherActivity) clickAndFollow(home, buttons[i]);
            String url = shadowOf((WebView) evoucher.findViewById(R.id.webViewEVoucher)).getLastLoadedUrl();
            // Every page URL must also name the store and carry the member's email, URI-encoded.
            assertTrue(url, url.contains(pages[i]) && url.contains("i=tokodemo") && url.contains(Uri.encode(email)));
        }
        // A missing picture on the page leaves it showing.
        EVoucherActivity evoucher = (EVoucherActivity) clickAndFollow(home, buttons[0]);
        WebView web = evoucher.findViewById(R.id.webViewEVoucher);
        // request(false) marks the failed request as a sub-resource, not the page itself; the
        // error argument is null.
        shadowOf(web).getWebViewClient().onReceivedError(web, request(false), null);
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
