/*
 * Checks the order detail, order status and driver-location screens against orders the stub
 * backend holds. Tests edit those orders in place to move them through payment, shipping and
 * delivery. detail opens an order by code and returns once the code is on screen, ship marks an
 * order and each of its lines as sent, and markers reads the current map markers through the map's
 * async callback. The tests then work buttons, WebView clients and the main looper's clock and
 * check the intents, URLs and marker positions that result.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obbedor.onlineshop.activity.CekStatusActivity;
import com.obbedor.onlineshop.activity.PesananDetailActivity;
import com.obbedor.onlineshop.activity.StatusLokasiActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.app.DataPref;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class OrderDetailTest {

    /**
     * Opens the detail screen for one order, passing the code as the "kodepesanan" extra, and
     * returns once that code is shown and pending work has settled.
     */
    static PesananDetailActivity detail(String kode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PesananDetailActivity.class);
        intent.putExtra("kodepesanan", kode);
        PesananDetailActivity detail = launch(PesananDetailActivity.class, intent);
        waitFor(() -> screen(detail).contains(kode));
        settle();
        return detail;
    }

    /** The store ships the order: every line gets its tracking number. */
    static void ship(String kode) throws Exception {
        JSONObject order = StubBackend.order(kode);
        // Status "2" with title "Dikirim" is what the shipped detail screen is expected to show.
        order.put("status", "2").put("status_title", "Dikirim");
        JSONArray items = order.getJSONArray("pesanan_item");
        // Each line gets the same status and tracking number, which the tracking page later
        // reports as "Resi: JNE123".
        for (int i = 0; i < items.length(); i++) items.getJSONObject(i).put("status", "2").put("resi", "JNE123");
    }

    @Test
    public void unpaidOrderShowsItsItemsAndPaymentAndAShippedOneItsTracking() throws Exception {
        StubBackend.start();
        String kode = placeOrder(loggedInMember());
        startApp();
        PesananDetailActivity unpaid = detail(kode);
        String screen = screen(unpaid);
        // The screen text is the assertion message, so a failure shows what was on screen; it must
        // hold the unpaid status, the item and the address together.
        assertTrue(screen, screen.contains("Menunggu pembayaran") && screen.contains("Topi Baseball") && screen.contains("Jl. Melati 5"));
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.layoutPembayaran).getVisibility());
        // An unpaid order shows the payment block, whose WebView loads the store's payment data
        // page.
        assertTrue(shadowOf((WebView) unpaid.findViewById(R.id.webViewPembayaran)).getLastLoadedUrl().contains("/data/pembayaran/?idtoko=tokodemo"));

        ship(kode);
        // A new detail screen is opened because the first one loaded the order before ship changed
        // it.
        PesananDetailActivity shipped = detail(kode);
        assertTrue(screen(shipped), screen(shipped).contains("Dikirim"));
        shipped.findViewById(R.id.buttonResi).performClick();
        Intent tracking = shadowOf(shipped).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), tracking.getComponent().getClassName());
        // The tracking button goes to the WebView screen with the order code and p=5 in the URL's
        // query.
        assertTrue(tracking.getStringExtra("url").contains("/cekresi/app?") && tracking.getStringExtra("url").contains("kode=" + kode + "&p=5"));
        // The page shows that origin's shipment.
        String page = new String(new java.net.URL(tracking.getStringExtra("url")).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("Resi: JNE123") && page.contains("Kurir: JNE REG") && page.contains("Status: Dikirim"));
    }

    @Test
    public void ratingAShippedOrderListsItAmongTheTestimonials() throws Exception {
        StubBackend.start();
        String kode = placeOrder(loggedInMember());
        startApp();
        ship(kode);
        PesananDetailActivity detail = detail(kode);
        ((RadioButton) detail.findViewById(R.id.radioButtonLike)).setChecked(true);
        ((EditText) detail.findViewById(R.id.editTextTestimoni)).setText("Topinya pas dan rapi " + kode);
        // Confirming with a like and a text sends the rating; the thank-you toast shows it was
        // accepted.
        detail.findViewById(R.id.buttonKonfirmasi).performClick();
        waitFor(() -> "Terima kasih atas penilaian anda".equals(ShadowToast.getTextOfLatestToast()));

        TestimoniActivity testimoni = launch(TestimoniActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestimoniActivity.class));
        // The testimonial text includes the order code, so it can be told apart from other
        // testimonials in the list.
        waitFor(() -> screen(testimoni).contains("Topinya pas dan rapi " + kode));
    }

    @Test
    public void statusNewsInTheNotificationsOpensTheOrderStatusPage() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        String kode = placeOrder(email);
        // A proof file goes up first through the app's Uploader to the confirmation endpoint. The
        // query carries the member's email and code, and the file is named after the order code,
        // so the order counts as having proof.
        File proof = File.createTempFile("bukti", ".jpg");
        Files.write(proof.toPath(), new byte[]{1, 2, 3});
        DataPref dataPref = new DataPref(RuntimeEnvironment.getApplication());
        new com.obbedor.onlineshop.helper.Uploader().uploadFile(proof.getPath(), "https://os.appvendor.example/api/client_api_v2/upload_confirmation?e="
                + email + "&k=" + dataPref.getMemberKode() + "&i=tokodemo", kode + ".jpg");
        com.obbedor.onlineshop.activity.MainFragmentActivity home = startApp();
        Activity pemberitahuan = clickAndFollow(home, R.id.imageButtonPemberitahuan);
        // The notice for this order reads "Status" followed by its code, and tapping the first row
        // opens the status page.
        waitFor(() -> screen(pemberitahuan).contains("Status " + kode));
        clickItem((ListView) pemberitahuan.findViewById(R.id.listView), 0);
        CekStatusActivity status = (CekStatusActivity) follow(pemberitahuan);
        // The proof is in, so the order offers printing but no second confirmation.
        assertEquals(View.VISIBLE, status.findViewById(R.id.imageButtonPrint).getVisibility());
        assertEquals(View.GONE, status.findViewById(R.id.buttonKonfirmasiPembayaran).getVisibility());
        String url = shadowOf((WebView) status.findViewById(R.id.webViewStatus)).getLastLoadedUrl();
        // The status page loads the status2 API page for this order code.
        assertTrue(url, url.contains("/api/client_api_v2/status2?kode=" + kode));

        // A missing picture leaves the page showing; a failed page is hidden until the next load.
        WebView web = status.findViewById(R.id.webViewStatus);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // request(false) stands for the missing picture case and must leave the WebView shown,
        // while request(true) must hide it.
        client.onReceivedError(web, request(false), null);
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, request(true), null);
        assertEquals(View.GONE, web.getVisibility());
        // After the pull to refresh, the test calls onPageStarted itself with the last loaded URL,
        // and that start shows the WebView again.
        pullToRefresh(status.findViewById(R.id.swipeRefreshLayoutWebViewStatus));
        client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    /**
     * Reads the markers on the activity's map fragment. The result goes into a one-element array
     * because the anonymous callback cannot assign a local variable. settle gives the callback its
     * chance to run, and if it has not run the method returns null.
     */
    static List<Marker> markers(Activity activity) {
        final List<Marker>[] found = new List[1];
        ((SupportMapFragment) ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        found[0] = googleMap.getMarkers();
                    }
                });
        settle();
        return found[0];
    }

    @Test
    public void theDriversMarkerFollowsTheServerUntilDelivery() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        // Fine location permission is granted before any map screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        String kode = placeDeliveryOrder(email);
        // The order's location notice opens the map too.
        Activity notices = clickAndFollow(startApp(), R.id.imageButtonPemberitahuan);
        waitFor(() -> screen(notices).contains("Lacak " + kode));
        clickItem((ListView) notices.findViewById(R.id.listView), 0);
        StatusLokasiActivity fromNotice = (StatusLokasiActivity) follow(notices);
        // The screen is ready once it shows the on-the-way text and two markers: index 0 is read
        // below as the recipient and index 1 as the driver.
        waitFor(() -> screen(fromNotice).contains("Kurir dalam perjalanan") && markers(fromNotice).size() == 2);
        // The recipient's marker stands where the order goes.
        LatLng recipient = markers(fromNotice).get(0).getPosition();
        // The recipient's position is compared to within 0.0001 in each coordinate.
        assertEquals(-6.23, recipient.latitude, 0.0001);
        assertEquals(106.816666, recipient.longitude, 0.0001);
        PesananDetailActivity detail = detail(kode);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutMap).getVisibility());
        StatusLokasiActivity lokasi = (StatusLokasiActivity) clickAndFollow(detail, R.id.buttonMap);
        waitFor(() -> markers(lokasi).size() == 2);
        // The driver's first position is kept to compare against after the next poll.
        LatLng first = markers(lokasi).get(1).getPosition();
        // The screen asks again every ten seconds; each answer moves the driver on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> markers(lokasi).get(1).getPosition().latitude < first.latitude);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty more seconds of polling reach the answer that reports the order delivered.
        waitFor(() -> screen(lokasi).contains("Pesanan telah sampai"));
        // The marker glides to each new point over three seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(-6.23, markers(lokasi).get(1).getPosition().latitude, 0.0001);
    }
}
