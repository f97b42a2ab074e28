package com.obbedor.onlineshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.JSONParser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the stub backend, waiting for the app's network tasks, and reading what a
 * screen shows.
 */
public final class AppTestSupport {

    /** Idles the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets running tasks finish: idles until nothing new arrives for a while. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every visible text on the screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    public static String screen(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }

    /** The app's start: the launcher activity, then the home screen it goes on to, settled. */
    public static MainFragmentActivity startApp() throws Exception {
        StubBackend.start();
        LoginActivity login = launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainFragmentActivity home = (MainFragmentActivity) follow(login);
        settle();
        return home;
    }

    /** A call to the stub backend, as test set-up. */
    public static JSONObject api(String path, String... pairs) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", "tokodemo");
        for (int i = 0; i + 1 < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        return new JSONParser().makeHttpRequest("https://shop-backend.example/api/client_api_v2/" + path, "POST", params);
    }

    /** Registers a new member with the backend and stores the session the way a login does. */
    public static String loggedInMember() throws Exception {
        String email = "member" + System.nanoTime() + "@mail.example";
        JSONObject member = api("member_register", "email", email, "password", "rahasia", "nama", "Ani", "telepon", "081200000000",
                "alamat", "Jl. Melati 5, Jakarta");
        new DataPref(RuntimeEnvironment.getApplication()).setMember(email, "Ani", member.getString("kode"), "081200000000", true);
        return email;
    }

    /** Places an order for the logged-in member with the backend (one cap, JNE REG to Menteng); returns its code. */
    public static String placeOrder(String email) throws Exception {
        DataPref dataPref = new DataPref(RuntimeEnvironment.getApplication());
        String data = "{\"5\":{\"14v0\":{\"idbarang\":\"14\",\"variasi_id\":\"0\",\"idpengiriman\":\"5\",\"kota\":\"Jakarta Pusat\","
                + "\"nama\":\"Topi Baseball\",\"harga\":\"35000\",\"gambar\":\"produk-14.png\",\"berat\":\"100\",\"qty\":\"1\","
                + "\"ongkir_name\":\"JNE REG\",\"ongkir_price\":\"9000\",\"pengiriman\":\"\"}}}";
        JSONObject order = api("submit_order_v2", "email", email, "kode", dataPref.getMemberKode(), "data", data, "nama", "Ani",
                "telepon", "081200000000", "alamat", "Jl. Melati 5", "kodepos", "10310", "kecamatan", "Menteng", "kota", "Jakarta Pusat",
                "provinsi", "DKI Jakarta", "destination", "2096", "kurir", "", "saldo", "0", "dropship", "0");
        return order.getString("kodepesanan");
    }

    /** Puts a line in the cart the way the product screen does, from the product the backend gives. */
    public static void putInCart(String idbarang, int variasi, int qty) throws Exception {
        JSONObject barang = api("get_product", "idbarang", idbarang).getJSONObject("barang");
        Cart cart = new Cart(RuntimeEnvironment.getApplication());
        JSONObject cartMulti = new JSONObject(cart.getCartJsonMulti());
        String idpengiriman = barang.getString("idpengiriman");
        if (!cartMulti.has(idpengiriman)) cartMulti.put(idpengiriman, new JSONObject());
        String nama = barang.getString("nama") + (variasi == 0 ? "" : " (" + barang.getString("variasi" + variasi + "_nama") + ")");
        cartMulti.getJSONObject(idpengiriman).put(idbarang + "v" + variasi, new JSONObject().put("idbarang", idbarang)
                .put("variasi_id", String.valueOf(variasi)).put("idpengiriman", idpengiriman).put("kota", barang.getString("kota"))
                .put("nama", nama).put("harga", barang.getString("harga")).put("gambar", barang.getString("gambar"))
                .put("berat", barang.getString("berat")).put("qty", String.valueOf(qty)));
        cart.setCartJsonMulti(cartMulti.toString());
    }

    /** Places an order for the logged-in member for delivery by the store's own courier; returns its code. */
    public static String placeDeliveryOrder(String email) throws Exception {
        String kode = new DataPref(RuntimeEnvironment.getApplication()).getMemberKode();
        String data = "{\"5\":{\"14v0\":{\"idbarang\":\"14\",\"variasi_id\":\"0\",\"idpengiriman\":\"5\",\"kota\":\"Jakarta Pusat\","
                + "\"nama\":\"Topi Baseball\",\"harga\":\"35000\",\"gambar\":\"produk-14.png\",\"berat\":\"100\",\"qty\":\"1\","
                + "\"ongkir_name\":\"Delivery\",\"ongkir_price\":\"10000\",\"pengiriman\":\"\"}}}";
        return api("submit_order_v2", "email", email, "kode", kode, "data", data, "nama", "Ani", "telepon", "081200000000",
                "alamat", "Delivery", "kodepos", "Delivery", "kecamatan", "Delivery", "kota", "Delivery", "provinsi", "Delivery",
                "destination", "0", "kurir", "Delivery", "latitude", "-6.23", "longitude", "106.816666", "jarak", "3.3",
                "lokasi", "Titik tujuan", "saldo", "0", "dropship", "0").getString("kodepesanan");
    }

    /** Switches the home screen to a bottom tab and lets it load. */
    public static void tab(MainFragmentActivity home, int position) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(position);
        settle();
    }

    /** Clicks a button on the screen and opens the activity it starts. */
    public static Activity clickAndFollow(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return follow(activity);
    }

    /** Clicks the item at the position of an adapter view, as a tap on it does. */
    public static void clickItem(AdapterView<?> list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Tells a list's scroll listener that its last row is in sight, as a scroll to the end does. */
    public static void scrollToEnd(AbsListView list) throws Exception {
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        int count = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) listener.get(list)).onScroll(list, 0, count, count);
    }

    /** Starts a pull to refresh: the layout calls its listener, as the gesture makes it. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A test step that may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Does a step while one API call fails as an unreachable server would; the app must then say so. */
    public static void whileUnreachable(String call, Step step) throws Exception {
        StubBackend.unreachable().add(call);
        try {
            step.run();
            waitFor(() -> "Tidak dapat terhubung ke server. Coba lagi nanti.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubBackend.unreachable().remove(call);
        }
    }

    /** A web view's request for a page (main frame) or for a part of one, such as a picture. */
    public static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://shop.example/gambar/x.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** Starts the activity an intent names, as the system would. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, launched. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }
}
