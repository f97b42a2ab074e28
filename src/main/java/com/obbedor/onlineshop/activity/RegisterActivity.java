/*
 * Member registration form that validates input and posts it to the store's register API. onCreate
 * colors the screen from the stored brand color, hides the action bar, and pre-fills name and
 * email from the launching intent. It also stores the "to" extra, which picks the screen shown
 * after sign-up. The register button copies the fields into the activity's text fields and checks
 * them in a fixed order. Only when all checks pass does it start the Register task. Register reads
 * those same fields in the background, then saves the returned member data to DataPref and opens
 * the next screen as a fresh task.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.Config;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.helper.JSONParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity {

    DataPref dataPref;
    LinearLayout layoutBackgroundCover;
    LinearLayout layoutButtonDaftar;
    EditText editTextNama;
    EditText editTextEmail;
    EditText editTextTelepon;
    EditText editTextAlamat;
    EditText editTextPassword1;
    EditText editTextPassword2;
    Button buttonRegister;

    /**
     * Destination code read from the launching intent; 2 sends the user to KeranjangActivity after
     * sign-up, and any other value, including the default 0, to MainFragmentActivity.
     */
    int to = 0;
    String textNama = "", textEmail = "", textTelepon = "", textAlamat = "", textPassword1 = "", textPassword2 = "";
    Design design;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_register);

        dataPref = new DataPref(this);
        design = new Design();

        layoutButtonDaftar = (LinearLayout) findViewById(R.id.layoutButtonDaftar);
        // Recolors the button's own background, so the layout must give this view a
        // GradientDrawable background or the cast fails.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButtonDaftar.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Pendaftaran");

        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pendaftaran"));
        // The title is still set, but the bar is hidden, so the gradient cover fills the top of
        // the screen.
        getSupportActionBar().hide();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int mainColor = Color.parseColor(dataPref.getColor());
            int r = Color.red(mainColor);
            int g = Color.green(mainColor);
            int b = Color.blue(mainColor);
            double factor = 0.7;
            r *= factor;
            g *= factor;
            b *= factor;

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(r, g, b));
        }

        Intent intent = getIntent();
        to = intent.getIntExtra("to", 0);

        layoutBackgroundCover = (LinearLayout) findViewById(R.id.layoutBackgroundCover);

        int firstColor = Color.parseColor(dataPref.getColor());
        // The gradient runs from the brand color at the top-left to a lightened form of it at the
        // bottom-right.
        int secondColor = design.lightenColor(Color.parseColor(dataPref.getColor()));

        int colors[] = new int[]{
                firstColor,
                secondColor
        };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        // setBackground exists only from Jelly Bean on; older devices use the earlier
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutBackgroundCover.setBackgroundDrawable(gd);
        } else {
            layoutBackgroundCover.setBackground(gd);
        }

        editTextNama = (EditText) findViewById(R.id.editTextNama);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);

        // These extras may be absent; setText then shows an empty field, and onClick later reads
        // the fields again anyway.
        textNama = intent.getStringExtra("nama");
        textEmail = intent.getStringExtra("email");
        editTextNama.setText(textNama);
        editTextEmail.setText(textEmail);

        editTextTelepon = (EditText) findViewById(R.id.editTextTelepon);
        editTextAlamat = (EditText) findViewById(R.id.editTextAlamat);
        editTextPassword1 = (EditText) findViewById(R.id.editTextPassword1);
        editTextPassword2 = (EditText) findViewById(R.id.editTextPassword2);

        buttonRegister = (Button) findViewById(R.id.buttonRegister);

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the shared fields from the form on every press; Register reads them
                // later, so they must hold the values that passed the checks.
                textNama = editTextNama.getText().toString();
                textEmail = editTextEmail.getText().toString();
                textAlamat = editTextAlamat.getText().toString();
                textTelepon = editTextTelepon.getText().toString();
                textPassword1 = editTextPassword1.getText().toString();
                textPassword2 = editTextPassword2.getText().toString();

                // Checks are nested, so only the first failing field gets an error and each passed
                // field has its error cleared. Lengths must be at least 4 for the name, 10 for the
                // address, 9 for the phone and 4 for the password. Example: a 4-character name
                // passes but a 3-character one does not.
                if (textNama.length() > 3){
                    editTextNama.setError(null);

                    if (textAlamat.length() > 9){
                        editTextAlamat.setError(null);

                        if (isValidEmail(textEmail)){
                            editTextEmail.setError(null);

                            if (textTelepon.length() > 8){
                                editTextTelepon.setError(null);

                                if (textPassword1.length() > 3){
                                    editTextPassword1.setError(null);
                                    editTextPassword2.setError(null);

                                    if(textPassword1.equals(textPassword2)){
                                        editTextPassword2.setError(null);
                                        // Hides the keyboard before the progress dialog appears.
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                        Register register = new Register();
                                        register.execute();
                                    }else{
                                        editTextPassword2.setError("Password tidak sama");
                                    }

                                }else{
                                    editTextPassword1.setError("Password terlalu singkat");
                                }
                            }else{
                                editTextTelepon.setError("Nomor telepon tidak valid");
                            }
                        }else{
                            editTextEmail.setError("Email tidak valid");
                        }
                    }else{
                        editTextAlamat.setError("Masukkan alamat yang valid");
                    }
                }else{
                    editTextNama.setError("Tulis nama lengkap");
                }
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Null or empty input returns false; anything else must fully match the platform's email
     * address pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Posts the registration in the background and handles the JSON reply on the UI thread. The
     * dialog cannot be cancelled, so the form stays blocked until the request ends.
     */
    class Register extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setMessage("Proses pendaftaran");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // Any exception, or a null reply from makeHttpRequest, leads to a null result, so
            // onPostExecute only dismisses the dialog.
            JSONObject json = null;
            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", textEmail);
                params.put("password", textPassword1);
                params.put("telepon", textTelepon);
                params.put("alamat", textAlamat);
                params.put("nama", textNama);
                // Sends the app version along with the form values and the store username from
                // DataPref.
                params.put("versi", Config.NEW_VERSION);

                String url = "https://os.shop-builder.example/api/client_api_v2/member_register";
                json = jsonParser.makeHttpRequest(url, "POST", params);
                if (json != null) {
                    return json;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (json != null) {
                try {
                    // Missing keys throw JSONException, which is only logged; the dialog is
                    // already dismissed, so the user stays on the form.
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if (success == 1) {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();

                        String nama = json.getString("nama");
                        String kode = json.getString("kode");
                        String email = json.getString("email");
                        String telepon = json.getString("telepon");

                        // Saves the member returned by the server, not the typed values, so the
                        // stored name, email and phone match the server's record.
                        dataPref.setMember(email, nama, kode, telepon, true);

                        Intent intent = new Intent(RegisterActivity.this, MainFragmentActivity.class);
                        if (to == 2) {
                            intent = new Intent(RegisterActivity.this, KeranjangActivity.class);
                        }
                        // NEW_TASK together with CLEAR_TASK clears the whole back stack, so Back
                        // from the next screen cannot return to the form.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else {
                        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

}
