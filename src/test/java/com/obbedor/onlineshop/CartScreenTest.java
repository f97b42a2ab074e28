/*
 * Robolectric tests for the cart tab, run against StubBackend with products put into the cart
 * through putInCart before the app starts. Each test starts the stub, fills the cart and opens the
 * cart tab through cartTab. It then acts on views by id and checks dialogs, toasts, the cart count
 * and the intents the screen starts. latestAlert and message read the stock, delete and voucher
 * dialogs. Started activities are read from the shadow's queue rather than run, except the voucher
 * picker, which is launched and whose result is handed back by hand.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.helper.Cart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen qualifier gives the cart list room to lay out every row, which the tests need
 * because getChildAt only reaches rows that are laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class CartScreenTest {

    /**
     * Polls until the most recent dialog is an AlertDialog that is showing, so a dialog from an
     * earlier step, or one not yet shown, is never returned.
     */
    static AlertDialog latestAlert() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the body text from the platform's standard message view inside an AlertDialog.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The cart tab with its lines loaded and the stock check answered. */
    static MainFragmentActivity cartTab() throws Exception {
        MainFragmentActivity home = startApp();
        // Tab index 2 is the cart tab; the checkout tests open the same index before finishing the
        // cart.
        tab(home, 2);
        return home;
    }

    @Test
    public void cartShowsItsLinesAndTotalAndTheStockCheckRemovesWhatRanOut() throws Exception {
        StubBackend.start();
        // Four lines go in, and the stock check should remove only the one that ran out, leaving
        // three.
        putInCart("11", 2, 2);
        putInCart("14", 0, 1);
        putInCart("16", 0, 7);
        // A pre-order product stays though it has no stock.
        putInCart("15", 0, 1);
        MainFragmentActivity home = cartTab();
        // The stock check reports each removed product in an info dialog, which is dismissed
        // before the list is read.
        AlertDialog info = latestAlert();
        assertEquals("Stok tidak mencukupi, dihapus dari keranjang: Jam Tangan Kayu", message(info));
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String screen = screen(home);
        assertTrue(screen, screen.contains("Kaos Polos Hitam (M)") && screen.contains("Topi Baseball") && screen.contains("Tas Selempang"));
        assertFalse(screen, screen.contains("Jam Tangan Kayu"));
        // The total and weight shown cover only the three remaining lines.
        assertTrue(screen, screen.contains("Rp 285.000") && screen.contains("Berat 1000 gram"));
        // Three lines remain of the four put in.
        assertEquals(3, new Cart(home).getJumlahBarang());
    }

    @Test
    public void removingALineAsksFirstAndEditingOneOpensTheProductWithItsVariation() throws Exception {
        StubBackend.start();
        putInCart("11", 2, 2);
        putInCart("14", 0, 1);
        MainFragmentActivity home = cartTab();
        ListView list = home.findViewById(R.id.listViewKeranjang);
        // Both rows must be laid out before their buttons can be reached through getChildAt.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);

        // Editing opens the product screen instead of changing the line in place, passing the
        // product id and the variation the line was added with, here 2.
        list.getChildAt(0).findViewById(R.id.imageButtonEdit).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(BarangActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("11", edit.getStringExtra("idbarang"));
        assertEquals("2", edit.getStringExtra("variasi_id"));

        // Deleting is not immediate: a confirmation naming the product appears first, and only its
        // positive button removes the line.
        list.getChildAt(1).findViewById(R.id.imageButtonDelete).performClick();
        AlertDialog confirm = latestAlert();
        assertTrue(message(confirm).contains("Topi Baseball"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, new Cart(home).getJumlahBarang());
        assertFalse(screen(home).contains("Topi Baseball"));
    }

    @Test
    public void aVoucherCodeIsCheckedBeforeCheckout() throws Exception {
        StubBackend.start();
        loggedInMember();
        putInCart("14", 0, 2);
        MainFragmentActivity home = cartTab();
        ((CheckBox) home.findViewById(R.id.checkBoxVoucher)).setChecked(true);
        EditText code = home.findViewById(R.id.editTextVoucher);

        // An unknown code gives a toast and starts no checkout.
        code.setText("SALAH");
        home.findViewById(R.id.buttonSelesai).performClick();
        waitFor(() -> "Kode voucher tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // With the server out of reach the check is tried a few times, then the user is told.
        whileUnreachable("get_voucher", () -> home.findViewById(R.id.buttonSelesai).performClick());

        // A valid code shows its terms in a dialog; confirming starts checkout with the voucher
        // type, cap and goods price as extras.
        code.setText("HEMAT10");
        home.findViewById(R.id.buttonSelesai).performClick();
        AlertDialog voucher = latestAlert();
        assertTrue(message(voucher).contains("Diskon 10% maksimal Rp 20.000"));
        voucher.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(PengirimanActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("1", checkout.getStringExtra("jenisvoucher"));
        assertEquals("20000", checkout.getStringExtra("maksimal"));
        // 70000 is two caps at 35.000 each, the unit price the checkout tests also use.
        assertEquals(70000, checkout.getIntExtra("harga", 0));
    }

    @Test
    public void pickingAVoucherFillsInItsCode() throws Exception {
        StubBackend.start();
        loggedInMember();
        putInCart("14", 0, 1);
        MainFragmentActivity home = cartTab();
        // Choosing a voucher starts the voucher list in select mode, flagged by the voucher_select
        // extra.
        home.findViewById(R.id.buttonSelectVoucher).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("voucher_select", false));
        // The started intent is only queued, so the picker is launched from it separately.
        VoucherActivity vouchers = launch(VoucherActivity.class, pick);
        ListView list = vouchers.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Tapping the second of the three vouchers must finish the picker with RESULT_OK.
        clickItem(list, 1);
        assertTrue(vouchers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vouchers).getResultCode());
        // The two activities were launched apart, so the picker's result intent is handed to the
        // cart screen by hand, as onActivityResult would receive it.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(vouchers).getResultIntent());
        assertEquals("POTONG15", ((EditText) home.findViewById(R.id.editTextVoucher)).getText().toString());
    }
}
