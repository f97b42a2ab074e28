/*
 * Robolectric tests for checkout: the shipping form, the order screen with shipping per origin,
 * voucher discounts, balance payment and the placed order. choose, position and groupSpinners pick
 * spinner rows by label after late loads, retrying when a reload drops the choice. orderIntent
 * builds the extras the shipping form would hand the order screen, so orderWithVoucher can open
 * that screen directly for each voucher and balance case. Every test uses StubBackend with a
 * logged-in member and a filled cart, and asserts totals as formatted rupiah text along with the
 * intents the screens start.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.obbedor.onlineshop.activity.FinishActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.activity.PesananDetailActivity;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.model.ShipmentItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

/**
 * The taller screen keeps every group header of the order list laid out, which groupSpinners needs
 * since it walks only the list's current children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CheckoutTest {

    /** Selects the spinner row whose text contains the label, once the rows have loaded. */
    static void choose(Spinner spinner, String label) {
        // A list reloaded by a late answer can drop the choice; the user then picks it again.
        for (int attempt = 0; attempt < 3; attempt++) {
            // Waits until some row contains the label, then selects it; the check after settling
            // catches a reload that reset the choice.
            waitFor(() -> position(spinner, label) >= 0);
            spinner.setSelection(position(spinner, label));
            settle();
            if (spinner.getSelectedItemPosition() == position(spinner, label)) return;
        }
        // If the choice has not held after three attempts, the test fails and names the label.
        throw new AssertionError(label + " did not stay selected");
    }

    /**
     * Returns the index of the first row whose text contains the label, or -1 when none does or
     * there is no adapter; the substring match lets JNE REG find any row whose name includes it.
     */
    static int position(Spinner spinner, String label) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Shipment rows are matched on their shipment name, any other row on its string form.
            String text = item instanceof ShipmentItem ? ((ShipmentItem) item).getShipment_name() : String.valueOf(item);
            if (text.contains(label)) return i;
        }
        return -1;
    }

    /** From the cart tab to the shipping form. */
    static PengirimanActivity checkoutFromCart() throws Exception {
        MainFragmentActivity home = startApp();
        tab(home, 2);
        // The shipping form is taken from the intent the finish button started.
        home.findViewById(R.id.buttonSelesai).performClick();
        settle();
        return (PengirimanActivity) follow(home);
    }

    /** The shipment spinners of the order screen's group headers, in list order. */
    static List<Spinner> groupSpinners(ListView list) {
        List<Spinner> spinners = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows whose shipment layout is missing or not visible, or which hold no spinner, are
            // skipped.
            View header = row.findViewById(R.id.layoutShipment);
            if (header != null && header.getVisibility() == View.VISIBLE && row.findViewById(R.id.spinnerShipment) != null) {
                spinners.add(row.findViewById(R.id.spinnerShipment));
            }
        }
        return spinners;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void courierCheckoutFromTwoOriginsPlacesTheOrderAndEmptiesTheCart() throws Exception {
        StubBackend.start();
        loggedInMember();
        // Three lines that fall into two origin groups, as the two group headers checked below
        // show.
        putInCart("14", 0, 2);
        putInCart("11", 2, 1);
        putInCart("13", 1, 1);
        // The member's saved shipping address, as a login stores it.
        new PengirimanPref(org.robolectric.RuntimeEnvironment.getApplication()).setPengiriman("Ani", "081200000000", "Jl. Melati No. 5",
                "10310", 6, 152, 2096, "", "");
        // The form restores the saved address text and province; city and district are then chosen
        // by hand.
        PengirimanActivity form = checkoutFromCart();
        // This is the courier path: delivery fields are hidden and the dropship fields shown.
        assertEquals(View.GONE, form.findViewById(R.id.layoutDelivery).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutDropship).getVisibility());
        assertEquals("Jl. Melati No. 5", ((EditText) form.findViewById(R.id.editTextAlamat)).getText().toString());
        Spinner province = form.findViewById(R.id.spinnerProvince);
        waitFor(() -> province.getSelectedItem() != null && province.getSelectedItem().toString().equals("DKI Jakarta"));
        choose(form.findViewById(R.id.spinnerCity), "Jakarta Pusat");
        choose(form.findViewById(R.id.spinnerKecamatan), "Menteng");
        // A late answer for the restored address can reset the lists; the user picks again.
        choose(form.findViewById(R.id.spinnerCity), "Jakarta Pusat");
        choose(form.findViewById(R.id.spinnerKecamatan), "Menteng");
        form.findViewById(R.id.buttonNext).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        // 2096 is the last number stored with the address, passed on as the destination.
        assertEquals("2096", next.getStringExtra("destination"));
        assertEquals("Menteng", next.getStringExtra("kecamatan"));

        OrderActivity order = launch(OrderActivity.class, next);
        ListView list = order.findViewById(R.id.listViewKeranjang);
        // Two visible group headers mean two origin groups; the list also carries one header view
        // and one footer view.
        waitFor(() -> groupSpinners(list).size() == 2);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1, list.getFooterViewsCount());
        String screen = screen(order);
        // Each origin is weighed on its own, 400 and 350 gram, which the placed order later shows
        // as 750 gram in all.
        assertTrue(screen, screen.contains("Ongkir (400 gram)") && screen.contains("Ongkir (350 gram)"));

        // The same courier is picked in each group.
        for (Spinner spinner : groupSpinners(list)) choose(spinner, "JNE REG");
        assertEquals("Rp 27.000", text(order, R.id.textViewShipment));
        // Goods come to 267.000 minus 27.000 of shipping, which is 240.000.
        assertEquals("Rp 267.000", text(order, R.id.textViewTotal));

        order.findViewById(R.id.buttonProcess).performClick();
        // The finish screen is started only after a wait, so the test polls for it.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent finish = shadowOf(order).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(finish.getStringExtra("kodepesanan").startsWith("INV"));
        // Placing the order empties the cart.
        assertEquals(0, new Cart(order).getJumlahBarang());
        // Opened again for delivery once the cart is empty, the order screen says so.
        launch(OrderActivity.class, orderIntent("", "0", "0", "0", "0").putExtra("ongkir_name", "Delivery"));
        // The delivery case reuses the courier extras with ongkir_name replaced, and the empty
        // cart is reported by a toast.
        assertEquals("KOSONG", ShadowToast.getTextOfLatestToast());
        // The order keeps each line's variation and each origin's courier.
        String detail = screen(OrderDetailTest.detail(finish.getStringExtra("kodepesanan")));
        assertTrue(detail, detail.contains("Kaos Polos Hitam (M)") && detail.contains("JNE REG (750 gram)"));
    }

    /** The order screen as the shipping form opens it for one cap sent by JNE REG to Menteng. */
    static OrderActivity orderWithVoucher(String idvoucher, String jenis, String besar, String minimal, String maksimal) throws Exception {
        // Starts the order screen straight from a built intent and picks JNE REG in its single
        // group.
        OrderActivity order = launch(OrderActivity.class, orderIntent(idvoucher, jenis, besar, minimal, maksimal));
        ListView list = order.findViewById(R.id.listViewKeranjang);
        waitFor(() -> groupSpinners(list).size() == 1);
        choose(groupSpinners(list).get(0), "JNE REG");
        return order;
    }

    /** What the shipping form hands the order screen for a courier order to Menteng, with a voucher. */
    static Intent orderIntent(String idvoucher, String jenis, String besar, String minimal, String maksimal) {
        // All extras are strings, so weight 300 and the voucher values go in as text; ongkir_name
        // stays empty for a courier order.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OrderActivity.class);
        String[][] extras = {{"ongkir_name", ""}, {"ongkir_price", "0"}, {"nama", "Ani"}, {"telepon", "081200000000"},
                {"alamat", "Jl. Melati No. 5"}, {"kodepos", "10310"}, {"keterangan", ""}, {"kecamatan", "Menteng"}, {"kota", "Jakarta Pusat"},
                {"provinsi", "DKI Jakarta"}, {"destination", "2096"}, {"weight", "300"}, {"kurir", ""}, {"ongkir", "0"}, {"latitude", ""},
                {"longitude", ""}, {"jarak", ""}, {"lokasi", ""}, {"idvoucher", idvoucher}, {"jenisvoucher", jenis}, {"besarvoucher", besar},
                {"minimal", minimal}, {"maksimal", maksimal}, {"dropship", "0"}, {"dropship_nama", ""}, {"dropship_keterangan", ""}};
        for (String[] extra : extras) intent.putExtra(extra[0], extra[1]);
        return intent;
    }

    @Test
    public void voucherDiscountsFollowTheirTypeMinimumAndCap() throws Exception {
        StubBackend.start();
        loggedInMember();
        startApp();
        putInCart("14", 0, 3);
        // 3 caps: 105.000 of goods, 9.000 of shipping.
        String[][] cases = {
                {"1", "1", "10", "50000", "20000", "Diskon 10% maksimal Rp 20.000", "Rp -10.500", "Rp 103.500"},
                {"1", "1", "30", "50000", "20000", "Diskon 30% maksimal Rp 20.000", "Rp -20.000", "Rp 94.000"},
                {"2", "2", "15000", "100000", "0", "Diskon Rp 15.000", "Rp -15.000", "Rp 99.000"},
                {"3", "3", "0", "75000", "5000", "Diskon gratis ongkir (maksimal Rp 5.000)", "Rp -5.000", "Rp 109.000"},
                {"2", "2", "15000", "200000", "0", null, null, "Rp 114.000"}};
        // Columns are voucher id, type, amount, minimum, cap, expected label, discount and total.
        // In case one, 10% of 105.000 is 10.500, under the cap, so the total is 105.000 + 9.000 −
        // 10.500 = 103.500.
        for (String[] c : cases) {
            // In case two, 30% is 31.500, cut to the 20.000 cap, giving 94.000; case three takes a
            // flat 15.000 because 105.000 reaches the 100.000 minimum, giving 99.000.
            OrderActivity order = orderWithVoucher(c[0], c[1], c[2], c[3], c[4]);
            // Case four caps free shipping at 5.000 of the 9.000, giving 109.000; case five needs
            // 200.000, so no discount row shows and the total stays 114.000.
            if (c[5] != null) {
                assertEquals(c[5], text(order, R.id.textViewNamaDiskon));
                assertEquals(c[6], text(order, R.id.textViewDiskon));
            } else {
                assertEquals(View.GONE, order.findViewById(R.id.layoutDiskon).getVisibility());
            }
            assertEquals(c[7], text(order, R.id.textViewTotal));
        }
    }

    @Test
    public void payingWithTheBalanceNeedsEnoughOfItAndOpensTheOrder() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        startApp();
        putInCart("14", 0, 1);
        // With the member's starting balance, ticking balance payment must block the order, so
        // nothing starts.
        OrderActivity poor = orderWithVoucher("", "0", "0", "0", "0");
        ((CheckBox) poor.findViewById(R.id.checkBoxSaldo)).setChecked(true);
        poor.findViewById(R.id.buttonProcess).performClick();
        assertEquals(null, shadowOf(poor).getNextStartedActivity());
        // A balance that could not be loaded counts as not enough.
        StubBackend.unreachable().add("member_get_data");
        // The finally block makes the balance endpoint reachable again even if an assertion fails,
        // so the later order in this test can load the balance.
        try {
            OrderActivity unknown = orderWithVoucher("", "0", "0", "0", "0");
            ((CheckBox) unknown.findViewById(R.id.checkBoxSaldo)).setChecked(true);
            unknown.findViewById(R.id.buttonProcess).performClick();
            assertEquals(null, shadowOf(unknown).getNextStartedActivity());
        } finally {
            StubBackend.unreachable().remove("member_get_data");
        }

        // Raising the stored balance to 100000 lets the next order be paid from it.
        StubBackend.member(email).put("saldo", 100000);
        OrderActivity order = orderWithVoucher("", "0", "0", "0", "0");
        // The box is ticked only once the balance has loaded and is shown.
        waitFor(() -> text(order, R.id.textViewSaldo).contains("100.000"));
        ((CheckBox) order.findViewById(R.id.checkBoxSaldo)).setChecked(true);
        order.findViewById(R.id.buttonProcess).performClick();
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent detail = shadowOf(order).getNextStartedActivity();
        assertEquals(PesananDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 44.000 was taken from the 100.000 balance.
        assertEquals(56000, StubBackend.member(email).getInt("saldo"));
    }
}
