/*
 * Robolectric tests of the sign-in and register screens against the stub backend. They drive the
 * screens through their views, then check field errors, toasts, the next started activity and the
 * member state kept in DataPref. The backend and its store seed last for the whole JVM, so a test
 * that changes a store setting puts it back in a finally block, and emails carry System.nanoTime()
 * to stay unique. openLogin leaves the store check free to route the guest. loginForm instead
 * opens the form in login mode straight away.
 */
package com.obbedor.onlineshop;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.RegisterActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.app.DataPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Calls settle() before returning, so callers can assert on the toast or routing that the
     * store check produced without waiting themselves.
     */
    static LoginActivity openLogin() throws Exception {
        StubBackend.start();
        LoginActivity login = launch(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        settle();
        return login;
    }

    /**
     * Casts the view to EditText, so an id that names another kind of view throws
     * ClassCastException.
     */
    static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void aStoreThatIsNoLongerActiveShowsTheMessageAndCloses() throws Exception {
        // store() returns the live seed object, so put() changes what the backend answers until it
        // is reset; the finally block restores active so later tests in the JVM see an open store
        // even when an assertion fails.
        JSONObject store = StubBackend.store();
        store.put("active", false);
        try {
            LoginActivity login = openLogin();
            assertEquals("Masa aktif toko telah berakhir", ShadowToast.getTextOfLatestToast());
            // The screen both shows the toast and finishes itself, rather than staying on the
            // form.
            assertTrue(login.isFinishing());
        } finally {
            store.put("active", true);
        }
        // Without an answer from the check the screen closes too, with the connection notice.
        whileUnreachable("check_store", () -> assertTrue(openLogin().isFinishing()));
    }

    @Test
    public void forcedLoginKeepsAGuestOnTheFormWithoutSkip() throws Exception {
        JSONObject store = StubBackend.store();
        // The setting is stored as the string "1" and is reset to "0", the value under which
        // guests are passed straight on (see aGuestContinuesToTheHomeTabWithoutLoggingIn).
        store.put("force_login", "1");
        try {
            LoginActivity login = openLogin();
            assertEquals(View.VISIBLE, login.findViewById(R.id.layoutLogin).getVisibility());
            assertEquals(View.GONE, login.findViewById(R.id.buttonSkip).getVisibility());
            // With login forced, no other activity is started, unlike the force_login 0 case,
            // which starts MainFragmentActivity.
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            store.put("force_login", "0");
        }
    }

    /** A guest sent to log in (to=1) gets the form at once, here in login mode. */
    static LoginActivity loginForm() throws Exception {
        StubBackend.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("to", 1);
        LoginActivity login = launch(LoginActivity.class, intent);
        // The toggle switches the form into login mode, which is the mode where buttonLogin and
        // buttonResetPassword are used below.
        login.findViewById(R.id.buttonToggleLogin).performClick();
        return login;
    }

    @Test
    public void loginChecksTheFormThenSignsTheMemberIn() throws Exception {
        LoginActivity login = loginForm();
        // The email is unique per run because the backend keeps members for the whole JVM, so a
        // fixed address would already be registered on a second run.
        String email = "masuk" + System.nanoTime() + "@mail.example";
        // The member is created through the API rather than the register screen, so this test only
        // exercises login.
        api("member_register", "email", email, "password", "rahasia", "nama", "Budi", "telepon", "081211112222", "alamat", "Jl. Mawar 1, Bandung");
        // The server keeps no regions for this member's address.
        StubBackend.member(email).put("pengiriman_province", JSONObject.NULL).put("pengiriman_city", JSONObject.NULL)
                .put("pengiriman_subdistrict", JSONObject.NULL);

        // "budi@" has nothing after the at sign, so validation rejects it on the email field
        // before any request is sent.
        type(login, R.id.editTextEmail, "budi@");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Mohon tuliskan email dengan benar", ((EditText) login.findViewById(R.id.editTextEmail)).getError().toString());

        // A valid email with an empty password moves the error to the password field.
        type(login, R.id.editTextEmail, email);
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals("Mohon tuliskan password", ((EditText) login.findViewById(R.id.editTextPassword)).getError().toString());

        // A wrong password passes local checks and reaches the server, whose refusal appears as a
        // toast and leaves DataPref logged out.
        type(login, R.id.editTextPassword, "salah");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> "Email atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!new DataPref(login).isLoggedIn());

        // The correct password succeeds even though the stored address regions were nulled above,
        // and DataPref takes the registered name "Budi".
        type(login, R.id.editTextPassword, "rahasia");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        DataPref dataPref = new DataPref(login);
        assertTrue(dataPref.isLoggedIn());
        assertEquals("Budi", dataPref.getMemberNama());
    }

    @Test
    public void aGuestContinuesToTheHomeTabWithoutLoggingIn() throws Exception {
        // With force_login 0 the store check skips the form for a guest, as Skip does.
        LoginActivity login = openLogin();
        // getNextStartedActivity consumes the intent, so each test reads it once.
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(!new DataPref(login).isLoggedIn());
    }

    @Test
    public void registerChecksTheFieldsThenSignsTheMemberIn() throws Exception {
        LoginActivity login = loginForm();
        // clickAndFollow returns the RegisterActivity started by the Daftar button.
        RegisterActivity register = (RegisterActivity) clickAndFollow(login, R.id.buttonDaftar);
        String email = "daftar" + System.nanoTime() + "@mail.example";
        ((EditText) register.findViewById(R.id.editTextNama)).setText("Citra");
        ((EditText) register.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) register.findViewById(R.id.editTextTelepon)).setText("081233334444");
        ((EditText) register.findViewById(R.id.editTextAlamat)).setText("Jl. Kenanga 3, Bogor");
        ((EditText) register.findViewById(R.id.editTextPassword1)).setText("rahasia");
        ((EditText) register.findViewById(R.id.editTextPassword2)).setText("rahasiA");
        // The passwords differ only in the case of the last letter, so the match check is
        // case-sensitive: the error lands on the second password field and no activity starts.
        register.findViewById(R.id.buttonRegister).performClick();
        assertTrue(((EditText) register.findViewById(R.id.editTextPassword2)).getError() != null);
        assertNull(shadowOf(register).peekNextStartedActivity());

        ((EditText) register.findViewById(R.id.editTextPassword2)).setText("rahasia");
        // With matching passwords, registration signs the member in: MainFragmentActivity starts,
        // DataPref holds the new email and a success toast shows.
        register.findViewById(R.id.buttonRegister).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, new DataPref(register).getMemberEmail());
        assertEquals("Pendaftaran berhasil", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPasswordOpensTheStoresResetPage() throws Exception {
        LoginActivity login = loginForm();
        login.findViewById(R.id.buttonResetPassword).performClick();
        // The reset button opens WebViewActivity rather than an in-app form, passing the page in
        // the "url" extra with the store id tokodemo as its i parameter.
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://reset-portal.example/reset/?i=tokodemo", web.getStringExtra("url"));
    }
}
