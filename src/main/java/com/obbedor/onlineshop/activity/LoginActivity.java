/*
 * Drives the shop's sign-in screen. It loads a username and a theme color from app assets into
 * DataPref and tints the screen with that color. It then either asks the store server whether this
 * client may continue, or shows the form directly. The CheckStore task posts the username and app
 * version; from the reply it opens MainFragmentActivity, reveals the form, or closes the screen.
 * One form serves two modes switched by toggleLogin: registration hands name and email to
 * RegisterActivity, while login runs the Login task, which saves member and shipping data and
 * restarts the task at the main or cart screen.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.Config;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.helper.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity {

    EditText editTextEmail, editTextPassword, editTextNama;
    RelativeLayout layoutBackground, layoutLoading;
    LinearLayout layoutLogin, layoutEmail, layoutNama, layoutPassword, layoutBackgroundCover, layoutButtonlogin;
    Button buttonDaftar, buttonLogin, buttonToggleLogin, buttonSkip, buttonResetPassword;
    TextView textViewLoginTitle;

    /**
     * Copied from the launching intent's "to" extra, 0 when absent; a nonzero value shows the form
     * at once with Skip hidden, 2 makes a successful login land on KeranjangActivity, and the
     * value is forwarded to RegisterActivity.
     */
    int to = 0;

    DataPref dataPref;

    Design design;

    /**
     * Written on the UI thread just before Login starts and read by its doInBackground, so they
     * carry the typed credentials across threads.
     */
    String textEmail = "", textPassword = "";

    /**
     * True while the login form is showing, false while the registration form is showing;
     * toggleLogin flips it, and the main button's click handler picks its branch from it.
     */
    boolean register = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView so that views inflated from the
        // layout go through the Calligraphy-wrapped context set up in attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_login);

        dataPref = new DataPref(LoginActivity.this);

        design = new Design();

        // Runs first because the reset-password URL, CheckStore and Login all read the username
        // from DataPref.
        getUsername();

        // The asset color is loaded only until CheckStore marks the color as saved; after that the
        // server's value stays in DataPref and every parseColor below reads it.
        if (!dataPref.isColorSaved())
            getColor();

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int red = Color.red(Color.parseColor(dataPref.getColor()));
            final int blue = Color.blue(Color.parseColor(dataPref.getColor()));
            final int green = Color.green(Color.parseColor(dataPref.getColor()));

            // Each channel is scaled to 70% and truncated for the status bar, e.g. red 200, green
            // 100, blue 51 becomes 140, 70, 35.
            int darkerRed = (int) (red * 0.7);
            int darkerBlue = (int) (blue * 0.7);
            int darkerGreen = (int) (green * 0.7);
            int darkerColor = Color.rgb(darkerRed, darkerGreen, darkerBlue);

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkerColor);
        }

        Intent intent = getIntent();
        to = intent.getIntExtra("to", 0);

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        editTextNama = (EditText) findViewById(R.id.editTextNama);

        layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
        layoutLogin = (LinearLayout) findViewById(R.id.layoutLogin);
        layoutEmail = (LinearLayout) findViewById(R.id.layoutEmail);
        layoutNama = (LinearLayout) findViewById(R.id.layoutNama);
        layoutPassword = (LinearLayout) findViewById(R.id.layoutPassword);
        layoutButtonlogin = (LinearLayout) findViewById(R.id.layoutButtonLogin);

        // The cast requires the layout's button container to have a GradientDrawable background;
        // its fill is then set to the theme color.
        GradientDrawable buttonLoginBackground = (GradientDrawable) layoutButtonlogin.getBackground();
        buttonLoginBackground.setColor(Color.parseColor(dataPref.getColor()));

        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
        layoutBackgroundCover = (LinearLayout) findViewById(R.id.layoutBackgroundCover);
        textViewLoginTitle = (TextView) findViewById(R.id.textViewLoginTitle);

        // Diagonal gradient from the theme color at top-left to Design's lightened version of it
        // at bottom-right, shared by the form and the loading overlay.
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{
                        Color.parseColor(dataPref.getColor()),
                        design.lightenColor(Color.parseColor(dataPref.getColor())),
                });

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutLogin.setBackgroundDrawable(gradient);
            layoutLoading.setBackgroundDrawable(gradient);
        } else {
            layoutLogin.setBackground(gradient);
            layoutLoading.setBackground(gradient);
        }

        buttonDaftar = (Button) findViewById(R.id.buttonDaftar);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);

        buttonSkip = (Button) findViewById(R.id.buttonSkip);
        // Skipping leaves without signing in; finish removes this screen so Back does not return
        // to it.
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, MainFragmentActivity.class));
                finish();
            }
        });

        buttonResetPassword = (Button) findViewById(R.id.buttonResetPassword);
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), WebViewActivity.class);

                // The stored username is appended unencoded as the i query parameter of the page
                // opened in WebViewActivity.
                String url = "https://reset-portal.example/reset/?i=" + dataPref.getUsername();
                intent.putExtra("url", url);

                startActivity(intent);
            }
        });

        buttonToggleLogin = (Button) findViewById(R.id.buttonToggleLogin);
        buttonToggleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLogin();
            }
        });

        // Opens registration with empty fields, passing "to" along so the destination after
        // sign-up is kept.
        buttonDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("to", to);
                startActivity(intent);
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration mode only checks that both fields are non-empty and hands them to
                // RegisterActivity; no server call is made here.
                if (!register) {
                    String email = editTextEmail.getText().toString();
                    String nama = editTextNama.getText().toString();

                    if (nama.length() > 0) {
                        editTextNama.setError(null);

                        if (email.length() > 0) {
                            editTextEmail.setError(null);

                            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);

                            intent.putExtra("email", email);
                            intent.putExtra("nama", nama);
                            intent.putExtra("to", to);

                            startActivity(intent);
                        } else {
                            editTextEmail.setError("Mohon tuliskan email");
                        }
                    } else {
                        editTextNama.setError("Mohon tuliskan nama");
                    }
                } else {
                    textEmail = editTextEmail.getText().toString();
                    textPassword = editTextPassword.getText().toString();

                    if (textEmail.length() > 5 && isValidEmail(textEmail)) {
                        editTextEmail.setError(null);

                        if (textPassword.length() > 0) {
                            // The keyboard is hidden before the progress dialog appears so it does
                            // not cover the dialog.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            editTextPassword.setError(null);

                            new Login().execute();
                        } else {
                            editTextPassword.setError("Mohon tuliskan password");
                        }
                    } else {
                        editTextEmail.setError("Mohon tuliskan email dengan benar");
                    }
                }
            }
        });

        // A stored session goes straight to the store check, which forwards to the main screen;
        // without one, a nonzero "to" means the user was sent here to sign in, so the form is
        // shown immediately and Skip is hidden.
        if (dataPref.isLoggedIn() && !dataPref.getMemberEmail().equals(null) && !dataPref.getMemberNama().equals(null) && !dataPref.getMemberKode().equals(null)) {
            new CheckStore().execute();
        } else {

            if (to != 0) {
                buttonSkip.setVisibility(View.GONE);
                layoutLogin.setVisibility(View.VISIBLE);
                layoutLoading.setVisibility(View.GONE);
            } else {
                new CheckStore().execute();
            }
        }

        // register starts true, so this call switches the screen to the registration form before
        // it is first shown.
        toggleLogin();
    }

    /**
     * Asks the server whether this store client may run and how it is themed; while it runs only
     * the loading overlay is visible.
     */
    class CheckStore extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            layoutLoading.setVisibility(View.VISIBLE);
            layoutLogin.setVisibility(View.GONE);
            buttonSkip.setVisibility(View.GONE);
        }

        /**
         * Returns the parsed reply, or null when the request throws or yields nothing;
         * onPostExecute treats null as no connection.
         */
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<>();

                params.put("username", dataPref.getUsername());
                params.put("versi", Config.NEW_VERSION);

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeservice.example/api/client_api_v2/check_store", "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    // force_login arrives as a string and is parsed to an int; 1 means an
                    // anonymous user must sign in before continuing.
                    int forceLogin = Integer.parseInt(json.getString("force_login"));

                    if (success == 1) {
                        // For a user without a session, force_login 1 reveals the form; any other
                        // value goes on to the main screen as a guest. A signed-in user always
                        // goes on to the main screen.
                        if (!dataPref.isLoggedIn() || dataPref.getMemberEmail().equals(null) || dataPref.getMemberNama().equals(null) || dataPref.getMemberKode().equals(null)) {

                            layoutLoading.setVisibility(View.GONE);

                            if (forceLogin == 1) {
                                layoutLogin.setVisibility(View.VISIBLE);
                                buttonSkip.setVisibility(View.GONE);
                            } else {
                                buttonSkip.setVisibility(View.VISIBLE);
                                startActivity(new Intent(LoginActivity.this, MainFragmentActivity.class));
                                finish();
                            }

                        } else {
                            startActivity(new Intent(LoginActivity.this, MainFragmentActivity.class));
                            finish();
                        }

                        // The color reply is stored after navigation has already been started;
                        // finish does not stop this method, so the values are still saved and take
                        // effect the next time a screen reads DataPref.
                        String color = json.getString("color");
                        String bgColor = json.getString("bgcolor");

                        // "0" means the server has no color for the store, in which case the color
                        // bundled in the assets is stored instead.
                        if (!color.equals("0")) {
                            dataPref.setColor(color);
                        } else {
                            getColor();
                        }

                        dataPref.setBackgroundColor(bgColor);
                        // Marks the color as settled so onCreate stops reloading it from the
                        // assets.
                        dataPref.setColorSaved(true);

                    } else {
                        // A refused check shows the server's message and closes the screen, so the
                        // app cannot be used past this point.
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without the fields is no answer either.
                    finish();
                }
            } else {
                // Without the store's answer the screen cannot go on, so it closes like a failed
                // check.
                Toast.makeText(LoginActivity.this, "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                finish();
            }

        }

    }

    /**
     * Swaps titles, button labels and which of the password, reset and name rows are visible, then
     * flips register; the email row stays visible in both modes.
     */
    private void toggleLogin() {
        if (register) {
            textViewLoginTitle.setText(R.string.title_register);
            buttonLogin.setText(R.string.button_register);
            layoutPassword.setVisibility(View.GONE);
            buttonResetPassword.setVisibility(View.GONE);
            layoutNama.setVisibility(View.VISIBLE);
            buttonToggleLogin.setText(R.string.button_login_text);
            register = false;
        } else {
            textViewLoginTitle.setText(R.string.title_login);
            buttonLogin.setText(R.string.button_login);
            layoutPassword.setVisibility(View.VISIBLE);
            buttonResetPassword.setVisibility(View.VISIBLE);
            layoutNama.setVisibility(View.GONE);
            buttonToggleLogin.setText(R.string.button_register_text);
            register = true;
        }
    }

    /**
     * Posts the typed email and password with the username and app version, and on success stores
     * the member and their shipping address before leaving this screen.
     */
    class Login extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the form cannot be resubmitted while a request is
            // running.
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Memproses data");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<>();

                params.put("username", dataPref.getUsername());
                params.put("email", textEmail);
                params.put("password", textPassword);
                params.put("versi", Config.NEW_VERSION);

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeservice.example/api/client_api_v2/member_login", "POST", params);

                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {
            // The dialog is dismissed before the reply is inspected so that every outcome,
            // including a parse error, leaves the screen usable.
            if (pDialog.isShowing()) pDialog.dismiss();

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        String nama = json.getString("nama");
                        String kode = json.getString("kode");
                        String email = json.getString("email");
                        String telepon = json.getString("telepon");

                        // The last argument records the member as logged in, which onCreate checks
                        // on the next launch.
                        dataPref.setMember(email, nama, kode, telepon, true);

                        String pengirimanNama = json.getString("pengiriman_nama");
                        String pengirimanAlamat = json.getString("pengiriman_alamat");
                        String pengirimanTelepon = json.getString("pengiriman_telepon");
                        String pengirimanKodepos = json.getString("pengiriman_kodepos");

                        PengirimanPref pengirimanPref = new PengirimanPref(LoginActivity.this);

                        pengirimanPref.setNama(pengirimanNama);
                        pengirimanPref.setAlamat(pengirimanAlamat);
                        pengirimanPref.setTelepon(pengirimanTelepon);
                        pengirimanPref.setKodepos(pengirimanKodepos);
                        // Province, city and subdistrict are numeric strings; a member without a
                        // saved address may have null there, which is kept as 0, no region.
                        pengirimanPref.setProvinsi(json.optInt("pengiriman_province"));
                        pengirimanPref.setKota(json.optInt("pengiriman_city"));
                        pengirimanPref.setKecamatan(json.optInt("pengiriman_subdistrict"));

                        Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);

                        // Login requested from the cart goes back to the cart
                        if (to == 2)
                            intent = new Intent(LoginActivity.this, KeranjangActivity.class);

                        // NEW_TASK with CLEAR_TASK starts a fresh task with only the target
                        // screen, so this screen and anything beneath it are removed without
                        // calling finish.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else {
                        // A refused login keeps the user on the form with the server's message so
                        // they can correct and retry.
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A reply missing any expected field is only logged, leaving the user on the
                    // form with no message.
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Wraps the base context so Calligraphy applies the configured font to the views of this
     * activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Empty or null input is rejected before the platform's EMAIL_ADDRESS pattern is applied to
     * the whole text.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Reads the whole asset "co" as text and stores it as the theme color; on an IOException it
     * only logs and leaves the stored color unchanged.
     */
    public void getColor() {
        try {

            AssetManager am = this.getAssets();

            InputStream is = am.open("co");

            // The buffer is sized from available() and filled by a single read call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // Decoded with the platform default charset; the raw text is stored as read, so it
            // must be a string Color.parseColor accepts.
            String color = new String(buffer);

            dataPref.setColor(color);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole asset "un" as text and stores it as the username sent with every server
     * request from this screen; on an IOException it only logs.
     */
    public void getUsername() {
        try {

            AssetManager am = this.getAssets();

            InputStream is = am.open("un");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            String username = new String(buffer);

            dataPref.setUsername(username);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
