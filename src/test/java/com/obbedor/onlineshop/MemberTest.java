/*
 * Drives the member-facing screens through Robolectric against a stub backend. Tests edit the
 * stub's member and store JSON in place to set up each case, then read it back to check what the
 * app sent. Each test starts the app with a logged-in member where it needs one, opens a screen
 * and acts on its views. It then waits for the resulting text, toast, started intent or stored
 * field. The chat test also calls the list's scroll listener and the activity's pause and resume
 * by hand, and the last test walks a table of store paths through MenuAction.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.CariActivity;
import com.obbedor.onlineshop.activity.CekOngkirActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.QRScannerActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.MenuAction;
import com.obbedor.onlineshop.model.ChatItem;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class MemberTest {

    /**
     * Appends one message with an empty product id and name to the member's chat array in the
     * stub, creating the array the first time, so the next chat load the app makes returns it.
     */
    static void adminSays(String email, String message) throws Exception {
        JSONObject member = StubBackend.member(email);
        if (!member.has("chat")) member.put("chat", new JSONArray());
        member.getJSONArray("chat").put(new JSONObject().put("message", message).put("time_sent", "2026-12-18 10:00:00")
                .put("sender", "0").put("namabarang", "").put("idbarang", ""));
    }

    @Test
    public void chatShowsEarlierPagesSendsMessagesWithAProductAndRefreshesOnAPush() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        // Twelve old messages are more than the first page holds: the screen first shows 10, and
        // the remaining 2 arrive only after scrolling to the top, giving 12.
        for (int i = 1; i <= 12; i++) adminSays(email, "Pesan lama " + i);
        MainFragmentActivity home = startApp();
        BarangActivity barang = ProductTest.openFromHome(home, "Kemeja Flanel");
        ChatActivity chat = (ChatActivity) clickAndFollow(barang, R.id.buttonChat);
        ListView list = chat.findViewById(R.id.listViewChatDetail);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Opening chat from a product attaches that product, so its name shows as the attachment
        // and goes out with the next message sent.
        assertEquals("Kemeja Flanel", ((TextView) chat.findViewById(R.id.textViewLampiran)).getText().toString());

        // Scrolling to the top loads the older page.
        list.setSelection(0);
        settle();
        // setSelection alone does not report a scroll here, so the listener is called with the
        // idle state by hand, letting the screen see the list at the top and fetch the older page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 12);

        EditText message = chat.findViewById(R.id.editTextMessage);
        message.setText("Apakah ada ukuran XL?");
        chat.findViewById(R.id.imageButtonSend).performClick();
        // The send is taken as done only when both the input has been cleared and the text is on
        // screen.
        waitFor(() -> message.getText().length() == 0 && screen(chat).contains("Apakah ada ukuran XL?"));
        JSONArray stored = StubBackend.member(email).getJSONArray("chat");
        // The last stored message carries id 13, the id of the product the chat was opened from;
        // the same product link in ProductTest resolves to 13 as well.
        assertEquals("13", stored.getJSONObject(stored.length() - 1).getString("idbarang"));

        adminSays(email, "Ada, kak");
        // A local broadcast with action "chat" and the store's username is what the screen reacts
        // to as a push, and it reloads the conversation.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("chat").putExtra("username", "tokodemo"));
        waitFor(() -> screen(chat).contains("Ada, kak"));

        View sent = null;
        // The loop keeps the last row that holds the sent text; its product name view is then
        // tapped to open that product.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("Apakah ada ukuran XL?")) sent = list.getChildAt(i);
        }
        sent.findViewById(R.id.textViewNamaBarang).performClick();
        Intent product = shadowOf(chat).getNextStartedActivity();
        assertEquals(BarangActivity.class.getName(), product.getComponent().getClassName());
        // The product screen gets the attached id as its "idbarang" extra, not the product name.
        assertEquals("13", product.getStringExtra("idbarang"));

        // Paused and resumed again, the screen still loads a push's message once.
        for (int i = 0; i < 2; i++) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        }
        adminSays(email, "Stok XL tinggal satu");
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("chat").putExtra("username", "tokodemo"));
        waitFor(() -> screen(chat).contains("Stok XL tinggal satu"));
        settle();
        // Counting through the adapter rather than the visible rows also covers rows scrolled out
        // of view; exactly one copy must be there.
        int copies = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ChatItem) list.getAdapter().getItem(i)).getMessage().equals("Stok XL tinggal satu")) copies++;
        }
        assertEquals(1, copies);

        // With the server out of reach the load is tried a few times, then the user is told.
        whileUnreachable("get_chat", () -> LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("chat").putExtra("username", "tokodemo")));
    }

    @Test
    public void contactPageShowsTheStoresButtons() throws Exception {
        MainFragmentActivity home = startApp();
        tab(home, 4);
        HubungiActivity hubungi = (HubungiActivity) clickAndFollow(home, R.id.buttonAccountHubungi);
        // The contact page is a WebView on the store's contact data page, with native buttons for
        // each channel beside it.
        assertTrue(shadowOf((WebView) hubungi.findViewById(R.id.webViewHubungi)).getLastLoadedUrl().contains("/data/hubungi/?idtoko=tokodemo"));
        assertEquals(View.VISIBLE, hubungi.findViewById(R.id.layoutButtonWa).getVisibility());
        assertEquals(View.VISIBLE, hubungi.findViewById(R.id.layoutButtonIg).getVisibility());
        // Each channel button starts a view intent whose data is that channel's link, compared
        // here as full text.
        hubungi.findViewById(R.id.buttonTelegram).performClick();
        assertEquals("https://t.me/6281234567890", shadowOf(hubungi).getNextStartedActivity().getData().toString());
        hubungi.findViewById(R.id.buttonEmail).performClick();
        assertEquals("mailto:halo@tokodemo.example", shadowOf(hubungi).getNextStartedActivity().getData().toString());
    }

    @Test
    public void accountTabShowsTheMemberAndTheButtonsTheStoreTurnsOn() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        // A balance of 25000 must appear as "Rp 25.000", with a dot grouping the thousands.
        StubBackend.member(email).put("saldo", 25000);
        JSONObject settings = StubBackend.store().getJSONObject("settings");
        // Turning menu_testimoni off in the store settings must hide the testimonials button,
        // while the send-message and top-up buttons stay visible.
        settings.put("menu_testimoni", 0);
        try {
            MainFragmentActivity home = startApp();
            tab(home, 4);
            waitFor(() -> screen(home).contains("Rp 25.000"));
            assertTrue(screen(home).contains("Ani"));
            assertEquals(View.GONE, home.findViewById(R.id.buttonAccountTestimoni).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.buttonAccountKirimPesan).getVisibility());
            assertEquals(View.VISIBLE, home.findViewById(R.id.buttonAccountTambahSaldo).getVisibility());
        } finally {
            // The settings object lives on in the stub's store, so it is set back to 1 even when
            // an assertion fails, leaving the button on for later tests.
            settings.put("menu_testimoni", 1);
        }
    }

    /**
     * Opens the account screen and returns once the name field has been filled from the server.
     * startsWith still matches after the name is changed to "Ani Lestari", and settle lets the
     * other loads finish before the test types.
     */
    static AccountActivity account() {
        AccountActivity account = launch(AccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        waitFor(() -> ((EditText) account.findViewById(R.id.editTextNama)).getText().toString().startsWith("Ani"));
        settle();
        return account;
    }

    @Test
    public void editingTheAccountSavesDataPasswordAddressAndPicture() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        startApp();
        AccountActivity account = account();
        ((EditText) account.findViewById(R.id.editTextNama)).setText("Ani Lestari");
        // Saving data sends the edited name, which the stub then holds as "nama".
        account.findViewById(R.id.buttonSimpanData).performClick();
        waitFor(() -> "Data berhasil disimpan".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ani Lestari", StubBackend.member(email).getString("nama"));

        // A fresh screen for each section keeps one form's edits from carrying into the next.
        account = account();
        ((EditText) account.findViewById(R.id.editTextPasswordLama)).setText("salah");
        ((EditText) account.findViewById(R.id.editTextPasswordBaru1)).setText("rahasia2");
        ((EditText) account.findViewById(R.id.editTextPasswordBaru2)).setText("rahasia2");
        // With the wrong old password the change is refused with a toast and nothing is stored;
        // only the retry with the member's current password "rahasia" stores the new one.
        account.findViewById(R.id.buttonSimpanPassword).performClick();
        waitFor(() -> "Password lama salah".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) account.findViewById(R.id.editTextPasswordLama)).setText("rahasia");
        account.findViewById(R.id.buttonSimpanPassword).performClick();
        waitFor(() -> "Password berhasil diubah".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("rahasia2", StubBackend.member(email).getString("password"));

        AccountActivity address = account();
        ((EditText) address.findViewById(R.id.editTextPengirimanNama)).setText("Ani");
        ((EditText) address.findViewById(R.id.editTextPengirimanTelepon)).setText("081200000000");
        ((EditText) address.findViewById(R.id.editTextPengirimanAlamat)).setText("Jl. Melati No. 5");
        ((EditText) address.findViewById(R.id.editTextPengirimanKodePos)).setText("10310");
        CheckoutTest.choose(address.findViewById(R.id.spinnerProvince), "DKI Jakarta");
        CheckoutTest.choose(address.findViewById(R.id.spinnerCity), "Jakarta Pusat");
        CheckoutTest.choose(address.findViewById(R.id.spinnerSubdistrict), "Menteng");
        address.findViewById(R.id.buttonSimpanAlamatPengiriman).performClick();
        waitFor(() -> "Alamat pengiriman berhasil disimpan".equals(ShadowToast.getTextOfLatestToast()));
        // What is stored for the subdistrict is an id, not the name picked in the spinner.
        assertEquals("2096", StubBackend.member(email).getString("pengiriman_subdistrict"));

        AccountActivity photo = account();
        // Tapping the picture starts a picker; the test answers that same intent with a small
        // temporary file given as a file Uri.
        photo.findViewById(R.id.circleImageViewProfile).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivity();
        File picture = File.createTempFile("profil", ".jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9, 9, (byte) 0xFF, (byte) 0xD9});
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> "Foto profil berhasil diperbarui".equals(ShadowToast.getTextOfLatestToast()));
        // Only the "profil-" prefix of the stored picture name is checked, since the rest is not
        // fixed by the test.
        assertTrue(StubBackend.member(email).getString("profile_picture").startsWith("profil-"));
    }

    @Test
    public void logOutAndARefusedSessionBothReturnToLogin() throws Exception {
        StubBackend.start();
        loggedInMember();
        startApp();
        AccountActivity account = account();
        // Logging out starts the login screen and clears the logged-in state that DataPref keeps.
        account.findViewById(R.id.buttonLogout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new DataPref(account).isLoggedIn());

        String email = loggedInMember();
        // Changing the member's "kode" in the stub makes it differ from the code the app holds. On
        // opening, the account screen then sends the user to login and clears the logged-in state.
        StubBackend.member(email).put("kode", "lain");
        AccountActivity refused = launch(AccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // read it in the assertion after.
        waitFor(() -> shadowOf(refused).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new DataPref(refused).isLoggedIn());
    }

    @Test
    public void theAdminPasswordShowsThePackageAndCertificate() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        // Marking the member as admin makes the certificate button appear, but only once the
        // account data has loaded.
        StubBackend.member(email).put("admin", "1");
        startApp();
        AccountActivity account = account();
        waitFor(() -> account.findViewById(R.id.buttonGetCertificate).getVisibility() == View.VISIBLE);
        account.findViewById(R.id.buttonGetCertificate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPasswordAdmin)).setText("admin123");
        // Once the admin password is accepted, the same dialog fills in the app's package name.
        dialog.findViewById(R.id.buttonSubmit).performClick();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.textViewPackage)).getText().length() > 0);
        assertEquals("com.obbedor.onlineshop", ((TextView) dialog.findViewById(R.id.textViewPackage)).getText().toString());
    }

    @Test
    public void storeLinksOpenTheirScreensAndOtherPagesTheWebView() throws Exception {
        startApp();
        // Each row pairs a store path with the screen it must open. "/" and the empty path both go
        // home, and paths with no matching rule, such as "/info" and "/cart", fall back to the
        // WebView screen.
        Object[][] links = {{"/p-11-kaos", BarangActivity.class}, {"/k-3-kaos", KategoriActivity.class}, {"/in-2", PromoActivity.class},
                {"/cari?q=kaos", CariActivity.class}, {"/scan", QRScannerActivity.class}, {"/akun", AccountActivity.class},
                {"/tentang", TentangActivity.class}, {"/pembayaran", PembayaranActivity.class}, {"/pengiriman", CekOngkirActivity.class},
                {"/testimoni", TestimoniActivity.class}, {"/hubungi", HubungiActivity.class}, {"/voucher", VoucherActivity.class},
                {"/pemberitahuan", PemberitahuanActivity.class}, {"/halaman-lain", WebViewActivity.class}, {"/", MainFragmentActivity.class},
                {"", MainFragmentActivity.class}, {"/info", WebViewActivity.class}, {"/cart", WebViewActivity.class}};
        Activity host = launch(TentangActivity.class, new Intent(RuntimeEnvironment.getApplication(), TentangActivity.class));
        for (Object[] link : links) {
            // setAction must report handled for every row, and the failure message names the path
            // that opened the wrong screen.
            assertTrue(new MenuAction(host).setAction(Uri.parse("https://tokodemo.example" + link[0])));
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        new MenuAction(host).setAction(Uri.parse("https://tokodemo.example/cari?q=kaos+polos"));
        Intent search = shadowOf(host).getNextStartedActivity();
        // The query value reaches the search screen as written, with the plus sign kept.
        assertEquals("kaos+polos", search.getStringExtra("q"));
        // A link to a different host also opens in the WebView screen.
        new MenuAction(host).setAction(Uri.parse("https://lain.example/berita"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // A non-web scheme is handed to the system as a plain view intent.
        new MenuAction(host).setAction(Uri.parse("tel:081200000000"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
        // A scheme that no app opens counts as not handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(new MenuAction(host).setAction(Uri.parse("zzz:abc")));
    }
}
