/*
 * Robolectric tests walk the account screens against the stub backend. Each test seeds its data
 * first, through API calls and the stored session, then starts the app, moves to a tab or button,
 * and waits for screen text or a started intent. Seeding comes before startApp so the home screen
 * sees the member and orders on its first load. Network work runs on real threads, so loaded text
 * is always read through waitFor. Each email carries a nanosecond stamp, so every test gets its
 * own member and orders.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ListView;

import com.obbedor.onlineshop.activity.DeviceListActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.PesananDetailActivity;
import com.obbedor.onlineshop.activity.PrintActivity;
import com.obbedor.onlineshop.app.NotificationPref;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void myOrdersTabListsTheOrderAndOpensItsDetail() throws Exception {
        // startApp starts the stub too, but the backend must already answer here because the order
        // is placed before the app is launched.
        StubBackend.start();
        String kode = placeOrder(loggedInMember());
        MainFragmentActivity home = startApp();
        // Position 3 of the bottom navigation is the tab this test expects to list the member's
        // orders.
        tab(home, 3);
        waitFor(() -> screen(home).contains(kode));
        // A fresh member has only this one order, so row 0 is it; clickItem first waits for the
        // adapter to hold that row.
        clickItem((ListView) home.findViewById(R.id.listView), 0);
        // The shadow records the detail intent instead of launching it, so its target and extra
        // can be checked directly.
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(PesananDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(kode, detail.getStringExtra("kodepesanan"));
    }

    @Test
    public void vouchersListShowsTheValidVouchers() throws Exception {
        StubBackend.start();
        loggedInMember();
        MainFragmentActivity home = startApp();
        tab(home, 4);
        Activity vouchers = clickAndFollow(home, R.id.buttonAccountVoucher);
        waitFor(() -> screen(vouchers).contains("HEMAT10"));
        assertTrue(screen(vouchers).contains("POTONG15"));
        // The list must leave this code out while it shows the other two.
        assertFalse(screen(vouchers).contains("LAMA2020"));
    }

    @Test
    public void testimonialsListShowsARatedOrder() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        placeOrder(email);
        // placeOrder runs again inside this call, so a second order is placed and that one is
        // rated; the member code comes from the session that loggedInMember stored.
        String idpesanan = api("get_pesanan_detail", "email", email, "kode", new com.obbedor.onlineshop.app.DataPref(RuntimeEnvironment.getApplication()).getMemberKode(),
                "kodepesanan", placeOrder(email)).getJSONObject("pesanan").getString("idpesanan");
        // The order id in the review makes the text unique, so the later wait matches only this
        // review.
        api("submit_testimoni", "email", email, "kode", new com.obbedor.onlineshop.app.DataPref(RuntimeEnvironment.getApplication()).getMemberKode(),
                "idpesanan", idpesanan, "rating", "1", "review", "Topinya bagus " + idpesanan);
        MainFragmentActivity home = startApp();
        tab(home, 4);
        Activity testimoni = clickAndFollow(home, R.id.buttonAccountTestimoni);
        waitFor(() -> screen(testimoni).contains("Topinya bagus " + idpesanan));
    }

    @Test
    public void aboutShowsTheStoreDescription() throws Exception {
        MainFragmentActivity home = startApp();
        tab(home, 4);
        Activity tentang = clickAndFollow(home, R.id.buttonAccountTentang);
        // The whole screen text is the failure message, so a mismatch shows what was rendered.
        assertTrue(screen(tentang), screen(tentang).contains("Toko Demo menjual pakaian dan aksesoris."));
    }

    @Test
    public void notificationsListOpensTheOrderAndClearsTheFlag() throws Exception {
        StubBackend.start();
        String kode = placeOrder(loggedInMember());
        // The flag is raised before launch so the test can see that opening the notification list
        // lowers it.
        new NotificationPref(RuntimeEnvironment.getApplication()).setPrefNotification(true);
        MainFragmentActivity home = startApp();
        Activity pemberitahuan = clickAndFollow(home, R.id.imageButtonPemberitahuan);
        waitFor(() -> screen(pemberitahuan).contains("Pesanan " + kode));
        assertFalse(new NotificationPref(pemberitahuan).getPrefNotification());
        clickItem((ListView) pemberitahuan.findViewById(R.id.listView), 0);
        Intent detail = shadowOf(pemberitahuan).getNextStartedActivity();
        assertEquals(PesananDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(kode, detail.getStringExtra("kodepesanan"));
    }

    @Test
    public void topUpShowsThePaymentCodeAndTheBalanceHistoryListsIt() throws Exception {
        StubBackend.start();
        loggedInMember();
        MainFragmentActivity home = startApp();
        tab(home, 4);
        Activity topUp = clickAndFollow(home, R.id.buttonAccountTambahSaldo);
        ((EditText) topUp.findViewById(R.id.editTextTotal)).setText("50000");
        topUp.findViewById(R.id.buttonTopUp).performClick();
        // The payment code starts with TOP; the history entry checked next names the same prefix.
        waitFor(() -> screen(topUp).contains("Kode pembayaran: TOP"));

        // home still shows the account tab, so its history button can be clicked without switching
        // tabs again.
        Activity history = clickAndFollow(home, R.id.buttonAccountRiwayatSaldo);
        waitFor(() -> screen(history).contains("Top up TOP"));
        assertTrue(screen(history).contains("+50000"));
    }

    @Test
    public void receiptIsPrintedToTheChosenBluetoothPrinter() throws Exception {
        StubBackend.start();
        String kode = placeOrder(loggedInMember());
        startApp();
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer Kasir");
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(printer);
        // With this one bonded printer, row 0 of the device list is the printer.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrintActivity.class);
        intent.putExtra("kodepesanan", kode);
        PrintActivity print = launch(PrintActivity.class, intent);
        waitFor(() -> print.findViewById(R.id.buttonPrint).isEnabled());
        print.findViewById(R.id.buttonPrint).performClick();
        // The printer list opens only once the user allows Bluetooth.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(print).getNextStartedActivity().getAction());
        // Robolectric answers no permission dialog, so the test grants what was asked and calls
        // the result callback itself; the two grant codes match the two permissions the test
        // expects to be requested.
        String[] asked = shadowOf(print).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        print.onRequestPermissionsResult(shadowOf(print).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(print).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), pick.getComponent().getClassName());
        DeviceListActivity devices = launch(DeviceListActivity.class, pick);
        clickItem((ListView) devices.findViewById(R.id.listViewPairedDevices), 0);
        // Handing the device list's result code and intent back to the print screen plays the part
        // of onActivityResult.
        shadowOf(print).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());

        waitFor(() -> screen(print).contains("Struk terkirim ke printer"));
        // The shadow hands every caller the same socket, so this is the one the app wrote to.
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        // available() on the sink counts every byte written so far, so one read takes the whole
        // receipt.
        byte[] bytes = new byte[sent.available()];
        sent.read(bytes);
        String text = new String(bytes, "UTF-8");
        assertTrue(text, text.contains(kode) && text.contains("Topi Baseball x1"));

        // With no paired device the list's only row is a notice, which picks nothing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        // The same pick intent is reused; only the bonded set has changed.
        DeviceListActivity none = launch(DeviceListActivity.class, pick);
        clickItem((ListView) none.findViewById(R.id.listViewPairedDevices), 0);
        // isFinishing staying false shows the click did not close the list.
        assertFalse(none.isFinishing());
    }
}
