/*
 * Account settings screen: it loads the signed-in member's profile from the shop server and lets
 * the member edit personal data, password, profile photo and a default shipping address, storing
 * confirmed results in DataPref and PengirimanPref. Each network call is an inner AsyncTask whose
 * doInBackground sends the request and whose onPostExecute updates views on the main thread.
 * Member requests carry the cached username, email and kode. onCreate starts GetData, whose
 * success stores the saved province, city and subdistrict ids and starts GetProvince. Selection
 * events then cascade through GetCity and GetSubdistrict. GetData, SendData and SendShipment treat
 * a success value other than 1 as a lost session: they clear the login and restart LoginActivity.
 */
package com.obbedor.onlineshop.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.Config;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.PengirimanPref;
import com.obbedor.onlineshop.helper.Certificate;
import com.obbedor.onlineshop.helper.Constants;
import com.obbedor.onlineshop.helper.Copy;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.RealPathUtil;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.Uploader;
import com.obbedor.onlineshop.model.CityItem;
import com.obbedor.onlineshop.model.ProvinceItem;
import com.obbedor.onlineshop.model.SubdistrictItem;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity keeps every view reference, the three location lists and the selection state as
 * plain fields that the inner tasks read and write directly. Every task is therefore tied to this
 * instance and its views.
 */
public class AccountActivity extends AppCompatActivity {
    /**
     * Source of the session credentials sent with member requests, of the theme color string, and
     * of the saldo and jenis feature flags read in onCreate.
     */
    DataPref dataPref;
    /**
     * Local copy of the default shipping address. In this class it is written when SendShipment
     * succeeds and cleared on logout.
     */
    PengirimanPref pengirimanPref;

    LinearLayout
            layoutSimpanData,
            layoutSimpanPassword,
            layoutSaldo,
            layoutPengiriman,
            layoutSimpanAlamatPengiriman;

    EditText
            editTextEmail,
            editTextNama,
            editTextAlamat,
            editTextTelepon,
            editTextPasswordLama,
            editTextPasswordBaru1,
            editTextPasswordBaru2,
            editTextPengirimanNama,
            editTextPengirimanAlamat,
            editTextPengirimanTelepon,
            editTextPengirimanKodePos;

    Spinner
            spinnerCity,
            spinnerProvince,
            spinnerSubdistrict;

    Button
            buttonSimpanData,
            buttonSimpanPassword,
            buttonSimpanAlamatPengiriman,
            buttonLogout,
            buttonTopUp,
            buttonHistory,
            buttonSetNotification,
            buttonGetCertificate;

    CircleImageView circleImageViewProfile;

    /**
     * Filesystem path of the photo picked in onActivityResult, resolved by RealPathUtil.
     * UpdateProfile reads it on its background thread.
     */
    String selectedImage;
    /**
     * Member id taken from the GetData reply; null until that reply succeeds.
     */
    String idMember;
    /**
     * Raw balance string from GetData. It is shown formatted in textViewSaldo and passed
     * unformatted to TopUpActivity; it is null before GetData succeeds.
     */
    String saldo;

    ProgressBar
            progressBarProvince,
            progressBarCity,
            progressBarSubdistrict;

    /**
     * Each list holds a placeholder with id "0" at index 0, followed by the server results, so
     * spinner position i maps to list index i. A finished task replaces the whole list rather than
     * clearing it.
     */
    ArrayList<ProvinceItem> provinceItems = new ArrayList<>();
    ArrayList<CityItem> cityItems = new ArrayList<>();
    ArrayList<SubdistrictItem> subdistrictItems = new ArrayList<>();

    /**
     * The *Position fields mirror the current spinner selections and index into the matching
     * lists. The prev* fields hold the saved address ids from GetData and are used to preselect
     * each spinner. A prev id of 0 matches the placeholder, so an account with no saved address
     * lands on the placeholder rows.
     */
    int
            provincePosition = 0,
            cityPosition = 0,
            subdistrictPosition = 0,
            prevProvince = 0,
            prevCity = 0,
            prevSubdistrict = 0;

    /**
     * False until the first GetSubdistrict finishes parsing. While it is false, each location task
     * restores its prev* id. After that, reloads caused by the user leave each new adapter at its
     * default position instead of jumping back to the saved address.
     */
    boolean newSelection = false;

    TextView textViewSaldo;

    /**
     * Supplies the two strings that CheckAdmin writes into the certificate dialog.
     */
    Certificate certificate;

    /**
     * Sets up theme colors, view lookups, visibility from DataPref flags, click handlers and the
     * spinner listeners. GetData is started before the spinner listeners are attached. Its
     * onPostExecute is posted to the main thread and can only run after onCreate returns, so the
     * listeners exist by the time the cascade begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is configured before setContentView, so inflation through the context
        // wrapped in attachBaseContext picks it up.
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_default))
                        .setFontAttrId(R.attr.fontPath)
                        .build());

        setContentView(R.layout.activity_account);

        dataPref = new DataPref(this);
        pengirimanPref = new PengirimanPref(this);
        certificate = new Certificate(this);

        // dataPref.getColor() must be a string that Color.parseColor accepts, such as "#RRGGBB";
        // an unparsable value throws IllegalArgumentException here. The same string tints several
        // views below.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar c = new CustomActionBar(this);
        getSupportActionBar().setTitle(c.setActionBar("Pengaturan Akun"));

        // setStatusBarColor exists only from API 21, hence the version guard. Older devices keep
        // the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // status bar uses a darker shade of the theme color
            int col = Color.parseColor(dataPref.getColor());
            int red = Color.red(col);
            int blue = Color.blue(col);
            int green = Color.green(col);
            // Each channel is scaled to 70% and truncated by the int cast. For example, 0xFF8040
            // gives red 255*0.7=178.5→178, green 128*0.7=89.6→89 and blue 64*0.7=44.8→44.
            // Color.rgb then sets the alpha to fully opaque.
            red=(int)(red*0.7);
            green=(int)(green*0.7);
            blue=(int)(blue*0.7);
            int darkCol = Color.rgb(red, green, blue);

            Window w = getWindow();
            // This flag must be set for the window to draw the status bar background, otherwise
            // setStatusBarColor has no visible effect.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(darkCol);
        }

        // The backgrounds of these save layouts must be shape drawables, because the casts to
        // GradientDrawable throw ClassCastException otherwise. setColor then paints them with the
        // theme color at runtime.
        layoutSimpanData = (LinearLayout) findViewById(R.id.layoutSimpanData);
        layoutSimpanPassword = (LinearLayout) findViewById(R.id.layoutSimpanPassword);
        ((GradientDrawable) layoutSimpanData.getBackground()).setColor(Color.parseColor(dataPref.getColor()));
        ((GradientDrawable) layoutSimpanPassword.getBackground()).setColor(Color.parseColor(dataPref.getColor()));

        layoutSaldo = (LinearLayout) findViewById(R.id.layoutSaldo);
        layoutPengiriman = (LinearLayout) findViewById(R.id.layoutPengiriman);
        // Gets the same GradientDrawable tint as the other two save layouts, so its background has
        // the same requirement.
        layoutSimpanAlamatPengiriman = (LinearLayout) findViewById(R.id.layoutSimpanAlamatPengiriman);
        ((GradientDrawable) layoutSimpanAlamatPengiriman.getBackground()).setColor(Color.parseColor(dataPref.getColor()));

        circleImageViewProfile = (CircleImageView) findViewById(R.id.circleImageViewProfile);
        // Hides the keyboard, then opens a chooser over apps that can pick an image. Request code
        // 0 is the value onActivityResult matches to preview and upload the photo.
        circleImageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                Intent pickPhoto = new Intent(Intent.ACTION_PICK);
                pickPhoto.setType("image/*");
                startActivityForResult(Intent.createChooser(pickPhoto,"Pilih foto profil"), 0);
            }
        });

        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextNama = (EditText) findViewById(R.id.editTextNama);
        editTextAlamat = (EditText) findViewById(R.id.editTextAlamat);
        editTextTelepon = (EditText) findViewById(R.id.editTextTelepon);
        editTextPasswordLama = (EditText) findViewById(R.id.editTextPasswordLama);
        editTextPasswordBaru1 = (EditText) findViewById(R.id.editTextPasswordBaru1);
        editTextPasswordBaru2 = (EditText) findViewById(R.id.editTextPasswordBaru2);
        editTextPengirimanNama = (EditText) findViewById(R.id.editTextPengirimanNama);
        editTextPengirimanAlamat = (EditText) findViewById(R.id.editTextPengirimanAlamat);
        editTextPengirimanTelepon = (EditText) findViewById(R.id.editTextPengirimanTelepon);
        editTextPengirimanKodePos = (EditText) findViewById(R.id.editTextPengirimanKodePos);

        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        spinnerProvince = (Spinner) findViewById(R.id.spinnerProvince);
        spinnerSubdistrict = (Spinner) findViewById(R.id.spinnerSubdistrict);

        // Prefilled from cached DataPref values so the fields are not blank while GetData runs.
        // The address field stays empty until GetData fills it, and GetData overwrites all of them
        // on success.
        editTextEmail.setText(dataPref.getMemberEmail());
        editTextNama.setText(dataPref.getMemberNama());
        editTextTelepon.setText(dataPref.getMemberTelepon());

        buttonSimpanData = (Button) findViewById(R.id.buttonSimpanData);
        buttonSimpanPassword = (Button) findViewById(R.id.buttonSimpanPassword);
        buttonLogout = (Button) findViewById(R.id.buttonLogout);
        buttonTopUp = (Button) findViewById(R.id.buttonTopUp);
        buttonHistory = (Button) findViewById(R.id.buttonHistory);
        buttonSimpanAlamatPengiriman = (Button) findViewById(R.id.buttonSimpanAlamatPengiriman);
        buttonSetNotification = (Button) findViewById(R.id.buttonSetNotification);
        // Hidden by default. The loop at the end of onCreate makes it visible only when one of the
        // power-manager intents resolves.
        buttonSetNotification.setVisibility(View.GONE);

        buttonGetCertificate = (Button) findViewById(R.id.buttonGetCertificate);
        // Stays hidden unless the GetData reply carries admin "1".
        buttonGetCertificate.setVisibility(View.GONE);

        progressBarProvince = (ProgressBar) findViewById(R.id.progressBarProvince);
        progressBarCity = (ProgressBar) findViewById(R.id.progressBarCity);
        progressBarSubdistrict = (ProgressBar) findViewById(R.id.progressBarSubdistrict);

        textViewSaldo = (TextView) findViewById(R.id.textViewSaldo);
        // getCompoundDrawables returns left, top, right and bottom, so drawables[0] is the left
        // drawable, which the layout must define. setCompoundDrawables reuses that drawable's
        // existing bounds and sets the other three slots to null.
        Drawable[] drawables = textViewSaldo.getCompoundDrawables();
        drawables[0].setColorFilter(Color.parseColor(dataPref.getColor()), PorterDuff.Mode.SRC_ATOP);
        textViewSaldo.setCompoundDrawables(drawables[0], null, null, null);
        textViewSaldo.setTextColor(Color.parseColor(dataPref.getColor()));

        // A getSaldo() value of 1 enables the balance section. The top-up listener reads the saldo
        // field at click time, so it passes whatever GetData last stored, or null before GetData
        // has succeeded.
        if (dataPref.getSaldo() == 1) {
            // saldo enabled
            layoutSaldo.setVisibility(View.VISIBLE);
            buttonTopUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AccountActivity.this, TopUpActivity.class);
                    intent.putExtra("saldo", saldo);
                    startActivity(intent);
                }
            });

        } else {
            // saldo disabled
            layoutSaldo.setVisibility(View.GONE);

        }

        // A getJenis() value of 1 hides the shipping-address section. The location requests still
        // run after GetData, because nothing here stops them.
        if (dataPref.getJenis() == 1) {
            layoutPengiriman.setVisibility(View.GONE);

        } else {
            layoutPengiriman.setVisibility(View.VISIBLE);

        }

        // Starts the load chain. Only this task's successful onPostExecute starts GetProvince, so
        // every location spinner depends on this request succeeding.
        new GetData().execute();

        // Position 0 is the placeholder with id "0"; selecting it clears both dependent spinners
        // instead of requesting cities. Any real province starts GetCity, and the city spinner
        // keeps its old adapter until that task replaces it.
        spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                provincePosition = position;
                if (!provinceItems.get(position).getProvince_id().equals("0")) {
                    new GetCity().execute(provinceItems.get(position).getProvince_id());
                } else {
                    spinnerCity.setAdapter(null);
                    spinnerSubdistrict.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern one level down: a real city loads its subdistricts, and the placeholder
        // clears the subdistrict spinner.
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cityPosition = position;
                if (!cityItems.get(position).getCity_id().equals("0")) {
                    new GetSubdistrict().execute(cityItems.get(position).getCity_id());
                } else {
                    spinnerSubdistrict.setAdapter(null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the index is recorded here. The subdistrict id is read from subdistrictItems at
        // save time.
        spinnerSubdistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                subdistrictPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Validation is nested, so only the first failing field in the order name, address, phone
        // gets an error, and each passing field has its error cleared. The minimum lengths are 3,
        // 10 and 9 characters; a 10-character phone number passes because 10 > 8.
        buttonSimpanData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nama = editTextNama.getText().toString();
                String alamat = editTextAlamat.getText().toString();
                String telepon = editTextTelepon.getText().toString();
                if (nama.length() > 2) {
                    editTextNama.setError(null);

                    if (alamat.length() > 9) {
                        editTextAlamat.setError(null);

                        if (telepon.length() > 8) {
                            editTextTelepon.setError(null);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            // The argument order nama, telepon, alamat must match args[0], args[1]
                            // and args[2] in SendData.doInBackground.
                            new SendData().execute(
                                    nama,
                                    telepon,
                                    alamat
                            );
                        } else {
                            editTextTelepon.setError("Nomor telepon tidak valid");
                        }

                    } else {
                        editTextAlamat.setError("Tulis alamat lengkap");
                    }

                } else {
                    editTextNama.setError("Tulis nama lengkap");
                }
            }
        });

        // The new password needs at least 5 characters and both entries must be equal under
        // String.equals. The old password only has to be non-empty. Checks run in field order, and
        // only the first failing field gets an error.
        buttonSimpanPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password_lama = editTextPasswordLama.getText().toString();
                String password_baru1 = editTextPasswordBaru1.getText().toString();
                String password_baru2 = editTextPasswordBaru2.getText().toString();
                if (password_lama.length() > 0) {
                    editTextPasswordLama.setError(null);

                    if (password_baru1.length() > 4) {
                        editTextPasswordBaru1.setError(null);

                        if (password_baru1.equals(password_baru2)) {
                            editTextPasswordBaru2.setError(null);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // The new password goes first and the old one second, matching args[0]
                            // and args[1] in SendPassword.doInBackground.
                            new SendPassword().execute(password_baru1, password_lama);

                        } else {
                            editTextPasswordBaru2.setError("Password tidak sama");
                        }

                    } else {
                        editTextPasswordBaru1.setError("Password minimal 5 karakter");
                    }

                } else {
                    editTextPasswordLama.setError("Password lama harus diisi");
                }
            }
        });

        buttonSimpanAlamatPengiriman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every condition must hold: the name is neither "" nor " ", and the phone,
                // address and postcode are longer than 6, 10 and 3 characters. None of the three
                // selected ids may be the placeholder "0". The get calls use the stored positions,
                // so each list must already hold an entry at its index.
                if (
                        !editTextPengirimanNama.getText().toString().equals("") &&
                                !editTextPengirimanNama.getText().toString().equals(" ") &&
                                editTextPengirimanTelepon.getText().toString().length() > 6 &&
                                editTextPengirimanAlamat.getText().toString().length() > 10 &&
                                editTextPengirimanKodePos.getText().toString().length() > 3 &&
                                !provinceItems.get(provincePosition).getProvince_id().equals("0") &&
                                !cityItems.get(cityPosition).getCity_id().equals("0") &&
                                !subdistrictItems.get(subdistrictPosition).getSubdistrict_id().equals("0")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Seven arguments, in the order name, address, phone, province, city,
                    // subdistrict, postcode. SendShipment maps args[0] to args[6] in this order,
                    // which differs from the order of the checks above.
                    new SendShipment().execute(
                            editTextPengirimanNama.getText().toString(),
                            editTextPengirimanAlamat.getText().toString(),
                            editTextPengirimanTelepon.getText().toString(),
                            provinceItems.get(provincePosition).getProvince_id(),
                            cityItems.get(cityPosition).getCity_id(),
                            subdistrictItems.get(subdistrictPosition).getSubdistrict_id(),
                            editTextPengirimanKodePos.getText().toString()
                    );

                } else {
                    Toast.makeText(getApplicationContext(), "Mohon lengkapi alamat dengan data yang valid", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Clears both the member session and the saved shipping address, then starts
        // LoginActivity. NEW_TASK together with CLEAR_TASK removes the existing task, this
        // activity included, so Back cannot return here.
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataPref.setMember(null,null,null,null,false);
                pengirimanPref.setPengiriman(
                        null,
                        null,
                        null,
                        null,
                        0,
                        0,
                        0,
                        null,
                        null
                );
                Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        buttonHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountActivity.this, HistorySaldoActivity.class);
                startActivity(intent);
            }
        });

        // Each intent that resolves makes the button visible and replaces its listener, so when
        // several resolve, the last one in Constants.POWERMANAGER_INTENTS is the one launched. The
        // loop variable is final so the anonymous listener can capture it.
        for (final Intent intent : Constants.POWERMANAGER_INTENTS)
            if (isCallable(getApplicationContext(), intent)) {
                buttonSetNotification.setVisibility(View.VISIBLE);
                buttonSetNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(intent);
                    }
                });
            }
    }

    /**
     * Returns true when at least one activity matches the intent under MATCH_DEFAULT_ONLY. The
     * notification button only launches intents that passed this check, which keeps startActivity
     * from throwing ActivityNotFoundException.
     */
    private static boolean isCallable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Wraps the base context so Calligraphy can apply the configured fonts to views inflated by
     * this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * The Up arrow finishes the activity instead of navigating to a declared parent. Returning
     * true for every item reports all menu selections as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            finish();
        }
        return true;
    }

    /**
     * Loads the province list and, while newSelection is false, restores the saved province.
     * setProgress disables the save-address button from onPreExecute until onPostExecute.
     */
    class GetProvince extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarProvince.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();

                // Sent as a POST with an empty parameter map; no session fields are included.
                String url = "https://os.shop.example/api/client_api_v2/get_province";
                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The progress bar is hidden and the save button re-enabled before parsing, so they
            // are reset even if parsing throws.
            progressBarProvince.setVisibility(View.INVISIBLE);
            setProgress(false);

            if (result != null) {
                try {
                    // The list is rebuilt on each load, and the placeholder added first keeps
                    // index 0 for id "0".
                    provinceItems = new ArrayList<>();

                    // The list is expected under rajaongkir.results. A missing key throws
                    // JSONException, which is only logged and ends the parse at that point.
                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");

                    ProvinceItem x = new ProvinceItem();
                    x.setProvince_id("0");
                    x.setProvince("- Pilih Provinsi -");
                    provinceItems.add(x);

                    JSONArray dataArray = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject object = dataArray.getJSONObject(i);
                        ProvinceItem item = new ProvinceItem();

                        item.setProvince_id(object.getString("province_id"));
                        item.setProvince(object.getString("province"));

                        provinceItems.add(item);

                    }

                    List<String> spin = new ArrayList<>();

                    // Finds the row whose numeric id equals prevProvince. For example,
                    // prevProvince 0 matches the placeholder at index 0, and prevProvince 5
                    // matches the row with province_id "5". Without a match the index stays 0, and
                    // every id must be numeric for parseInt.
                    int tempProvince = 0;
                    for (int i = 0; i < provinceItems.size(); i++) {
                        spin.add(provinceItems.get(i).getProvince());
                        if (Integer.parseInt(provinceItems.get(i).getProvince_id()) == prevProvince)
                            tempProvince = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AccountActivity.this, android.R.layout.simple_spinner_item, spin);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerProvince.setAdapter(dataAdapter);
                    // The selection event reaches the province listener, which starts GetCity for
                    // the restored province and continues the cascade.
                    if (!newSelection)
                        spinnerProvince.setSelection(tempProvince);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result starts a new GetProvince right away. This repeats until a non-null
                // response arrives, and each attempt disables the save button again.
                new GetProvince().execute();
            }
        }
    }

    /**
     * Loads the cities of the province id passed as args[0], sent as the "province" parameter of a
     * GET request. It also toggles setProgress around the request.
     */
    class GetCity extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarCity.setVisibility(View.VISIBLE);
            setProgress(true);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("province", args[0]);

                String url = "https://os.shop.example/api/client_api_v2/get_city";
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressBarCity.setVisibility(View.INVISIBLE);
            setProgress(false);

            if (result != null) {
                try {
                    cityItems = new ArrayList<>();


                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");

                    // The placeholder occupies index 0, matching the city listener's check for id
                    // "0".
                    CityItem x = new CityItem();
                    x.setCity_id("0");
                    x.setCity_name("- Pilih Kota/Kabupaten -");
                    cityItems.add(x);

                    JSONArray dataArray = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject object = dataArray.getJSONObject(i);
                        CityItem item = new CityItem();

                        item.setCity_id(object.getString("city_id"));
                        item.setCity_name(object.getString("city_name"));
                        item.setType(object.getString("type"));

                        cityItems.add(item);

                    }

                    List<String> spin = new ArrayList<>();

                    // Real cities show their type in parentheses: name "X" with type "T" is
                    // displayed as "X (T)", while the placeholder is shown bare. tempCity is
                    // chosen the same way as tempProvince, against prevCity.
                    int tempCity = 0;
                    for (int i = 0; i < cityItems.size(); i++) {
                        if (cityItems.get(i).getCity_id().equals("0"))
                            spin.add(cityItems.get(i).getCity_name());
                        else
                            spin.add(cityItems.get(i).getCity_name() + " (" + cityItems.get(i).getType() + ")");
                        if (Integer.parseInt(cityItems.get(i).getCity_id()) == prevCity)
                            tempCity = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AccountActivity.this, android.R.layout.simple_spinner_item, spin);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerCity.setAdapter(dataAdapter);
                    // Once newSelection is true, the new adapter stays at its default first
                    // position. A province change by the user therefore lands on the placeholder
                    // city.
                    if (!newSelection)
                        spinnerCity.setSelection(tempCity);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The retry uses the province at the current provincePosition, which can differ
                // from the one first requested if the selection changed in the meantime.
                new GetCity().execute(provinceItems.get(provincePosition).getProvince_id());
            }
        }
    }

    /**
     * Last step of the cascade. Unlike the two tasks above, it does not call setProgress, and a
     * null result is not retried.
     */
    class GetSubdistrict extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressBarSubdistrict.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                // The city id travels as the "city" parameter of a GET request.
                params.put("city", args[0]);

                String url = "https://os.shop.example/api/client_api_v2/get_subdistrict";
                JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);

                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressBarSubdistrict.setVisibility(View.INVISIBLE);

            if (result != null) {
                try {
                    subdistrictItems = new ArrayList<>();

                    JSONObject rajaongkir = result.getJSONObject("rajaongkir");

                    SubdistrictItem x = new SubdistrictItem();
                    x.setSubdistrict_id("0");
                    x.setSubdistrict_name("- Pilih Kecamatan -");
                    subdistrictItems.add(x);

                    JSONArray dataArray = rajaongkir.getJSONArray("results");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject object = dataArray.getJSONObject(i);
                        SubdistrictItem item = new SubdistrictItem();

                        item.setSubdistrict_id(object.getString("subdistrict_id"));
                        item.setSubdistrict_name(object.getString("subdistrict_name"));
                        item.setType(object.getString("type"));

                        subdistrictItems.add(item);

                    }

                    List<String> spin = new ArrayList<>();

                    // The same index search as the other levels: the row whose numeric id equals
                    // prevSubdistrict is chosen, and the index falls back to 0 otherwise.
                    int tempSubdistrict = 0;
                    for (int i = 0; i < subdistrictItems.size(); i++) {
                        spin.add(subdistrictItems.get(i).getSubdistrict_name());
                        if (Integer.parseInt(subdistrictItems.get(i).getSubdistrict_id()) == prevSubdistrict)
                            tempSubdistrict = i;
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(AccountActivity.this, android.R.layout.simple_spinner_item, spin);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubdistrict.setAdapter(dataAdapter);
                    if (!newSelection)
                        spinnerSubdistrict.setSelection(tempSubdistrict);
                    // Set only after the last level has been restored, which ends the one-time
                    // restore for all three spinners. If this task gets no result or its parse
                    // throws, restore stays active for the next load.
                    newSelection = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only on request code 0 with RESULT_OK and a non-null Intent, so a cancelled pick does
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The upload needs a filesystem path, while the preview below loads straight
                    // from the content Uri.
                    String path = RealPathUtil.getRealPath(this, data.getData());

                    // The preview is applied before the upload runs and stays in place whatever
                    // the server answers.
                    Picasso.with(this)
                            .load(data.getData())
                            .resize(100, 100)
                            .centerCrop()
                            .noFade()
                            .into(circleImageViewProfile);
                    selectedImage = path;

                    new UpdateProfile().execute();
                }
            }
        }
    }

    /**
     * Uploads the picked file through Uploader and shows a non-cancelable dialog meanwhile. The
     * member is identified by the e, i and k query parameters, each passed through Uri.encode so
     * that characters such as @ or & do not split the query.
     */
    class UpdateProfile extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AccountActivity.this);
            progressDialog.setMessage("Menyimpan gambar.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                Uploader uploader = new Uploader();
                // The file name sent is idMember followed by ".jpg", whatever format was picked.
                return uploader.uploadFile(selectedImage,
                        "https://os.shop.example/api/client_api_v2/update_profile_picture?e=" + Uri.encode(dataPref.getMemberEmail()) + "&i=" + Uri.encode(dataPref.getUsername()) + "&k=" + Uri.encode(dataPref.getMemberKode()),
                        idMember + ".jpg");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");

                    // A success of 1 or 0 shows the server message. Any other value, a
                    // JSONException or a null result ends without a toast.
                    if (success == 1) {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                    } else if (success == 0) {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passing true disables the save-address button and false re-enables it. It overloads
     * Activity.setProgress(int) by parameter type rather than overriding it.
     */
    public void setProgress(boolean a) {
        buttonSimpanAlamatPengiriman.setEnabled(!a);
    }

    /**
     * Saves name, phone and address. The dialog blocks input until onPostExecute dismisses it.
     */
    class SendData extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AccountActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                // The three session fields identify the member, and versi sends Config.NEW_VERSION
                // with every member request in this class.
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("nama", args[0]);
                params.put("telepon", args[1]);
                params.put("alamat", args[2]);
                params.put("versi", Config.NEW_VERSION);

                String url = "https://os.shop.example/api/client_api_v2/member_set_data";
                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");

                    // On success the reply's email, name, kode and phone replace the cached
                    // session, including kode, before the screen closes.
                    if (success == 1) {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();

                        String email = result.getString("email");
                        String nama = result.getString("nama");
                        String telepon = result.getString("telepon");
                        String kode = result.getString("kode");

                        dataPref.setMember(email, nama, kode, telepon, true);

                        finish();
                    } else {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                        dataPref.setMember(null, null, null, null, false);
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AccountActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Changes the password. Unlike SendData, a reply with success other than 1 only shows the
     * message and keeps the screen open with its entered values.
     */
    class SendPassword extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AccountActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("password", args[0]);
                params.put("password_lama", args[1]);
                params.put("versi", Config.NEW_VERSION);

                String url = "https://os.shop.example/api/client_api_v2/member_set_password";
                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");

                    if (success == 1) {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();

                        String email = result.getString("email");
                        String nama = result.getString("nama");
                        String telepon = result.getString("telepon");
                        String kode = result.getString("kode");
                        // The kode returned here replaces the cached one, and later requests send
                        // the new value.
                        dataPref.setMember(email, nama, kode, telepon, true);

                        finish();
                    } else {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AccountActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Saves the default shipping address. On success it copies the server's echoed values, not the
     * typed ones, into PengirimanPref.
     */
    class SendShipment extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AccountActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("pengiriman_nama", args[0]);
                params.put("pengiriman_alamat", args[1]);
                params.put("pengiriman_telepon", args[2]);
                params.put("pengiriman_province", args[3]);
                params.put("pengiriman_city", args[4]);
                params.put("pengiriman_subdistrict", args[5]);
                params.put("pengiriman_kodepos", args[6]);
                params.put("versi", Config.NEW_VERSION);

                String url = "https://os.shop.example/api/client_api_v2/member_set_shipment";
                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");

                    if (success == 1) {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();

                        String pengiriman_nama = result.getString("pengiriman_nama");
                        String pengiriman_alamat = result.getString("pengiriman_alamat");
                        String pengiriman_telepon = result.getString("pengiriman_telepon");
                        String pengiriman_kodepos = result.getString("pengiriman_kodepos");
                        String pengiriman_province = result.getString("pengiriman_province");
                        String pengiriman_city = result.getString("pengiriman_city");
                        String pengiriman_subdistrict = result.getString("pengiriman_subdistrict");

                        pengirimanPref.setNama(pengiriman_nama);
                        pengirimanPref.setAlamat(pengiriman_alamat);
                        pengirimanPref.setTelepon(pengiriman_telepon);
                        pengirimanPref.setKodepos(pengiriman_kodepos);
                        // The three location ids arrive as strings and are stored as ints, so they
                        // must be numeric strings for parseInt.
                        pengirimanPref.setProvinsi(Integer.parseInt(pengiriman_province));
                        pengirimanPref.setKota(Integer.parseInt(pengiriman_city));
                        pengirimanPref.setKecamatan(Integer.parseInt(pengiriman_subdistrict));

                        finish();
                    } else {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                        dataPref.setMember(null, null, null, null, false);
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AccountActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks an admin password with the server. When the account is admin, it writes the package
     * name and certificate fingerprint into the two TextViews from the dialog, which are handed in
     * through the constructor because they are not activity fields.
     */
    class CheckAdmin extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        TextView textViewCertificate, textViewPackage;
        String password;

        protected CheckAdmin(String password, TextView textViewCertificate, TextView textViewPackage) {
            this.password = password;
            this.textViewCertificate = textViewCertificate;
            this.textViewPackage = textViewPackage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AccountActivity.this);
            progressDialog.setMessage("Memproses data.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("password", password);
                params.put("versi", Config.NEW_VERSION);

                String url = "https://os.shop.example/api/client_api_v2/member_check_admin";
                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");

                    // A success of 1 with an admin value other than "1" leaves both TextViews
                    // unchanged and shows nothing.
                    if (success == 1) {
                        String admin = result.getString("admin");
                        if (admin.equals("1")) {
                            textViewPackage.setText(certificate.getPackageName());
                            textViewCertificate.setText(certificate.getCertificateSHA1Fingerprint());
                        }
                    } else {
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(AccountActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Builds and shows the admin dialog. Submit ignores passwords of 5 characters or fewer, and a
     * longer one starts CheckAdmin, which fills the two TextViews. Tapping either TextView copies
     * its current text through Copy.
     */
    public void showPopUpCertificate() {
        final AlertDialog.Builder builderPopUp = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = inflater.inflate(R.layout.layout_get_certificate, null);
        builderPopUp.setView(dialogLayout);
        final AlertDialog dlg = builderPopUp.create();

        TextView textViewCertificate = (TextView) dialogLayout.findViewById(R.id.textViewCertificate);
        TextView textViewPackage = (TextView) dialogLayout.findViewById(R.id.textViewPackage);
        Button buttonSubmit = (Button) dialogLayout.findViewById(R.id.buttonSubmit);
        buttonSubmit.setTextColor(Color.parseColor(dataPref.getColor()));

        final EditText editTextPasswordAdmin = (EditText) dialogLayout.findViewById(R.id.editTextPasswordAdmin);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editTextPasswordAdmin.getText().toString().length() > 5) {
                    // The TextViews are effectively final locals, which lets the anonymous
                    // listener capture them and pass them on to CheckAdmin.
                    new CheckAdmin(editTextPasswordAdmin.getText().toString(), textViewCertificate, textViewPackage).execute();
                }
            }
        });

        Copy copy = new Copy(this);

        textViewCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy.copyData(textViewCertificate.getText().toString());
            }
        });

        textViewPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copy.copyData(textViewPackage.getText().toString());
            }
        });

        dlg.show();
    }

    /**
     * Fetches the member's profile, shipping address, admin flag, photo URL, member id and
     * balance. Its success branch is the only place that sets the prev* ids and starts
     * GetProvince.
     */
    class GetData extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(AccountActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("versi", Config.NEW_VERSION);

                String url = "https://os.shop.example/api/client_api_v2/member_get_data";
                JSONObject json = jsonParser.makeHttpRequest(url, "POST", params);

                if (json != null) {
                    return json;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");

                    if (success == 1) {
                        // The email comes from the cached session, not from the reply.
                        String email = dataPref.getMemberEmail();
                        String nama = result.getString("nama");
                        String alamat = result.getString("alamat");
                        String telepon = result.getString("telepon");
                        String pengiriman_nama = result.getString("pengiriman_nama");
                        String pengiriman_telepon = result.getString("pengiriman_telepon");
                        String pengiriman_alamat = result.getString("pengiriman_alamat");
                        String pengiriman_province = result.getString("pengiriman_province");
                        String pengiriman_city = result.getString("pengiriman_city");
                        String pengiriman_subdistrict = result.getString("pengiriman_subdistrict");
                        String pengiriman_kodepos = result.getString("pengiriman_kodepos");

                        // An admin value of "1" reveals the certificate button; otherwise it stays
                        // hidden as set in onCreate.
                        String admin = result.getString("admin");
                        if (admin.equals("1")) {
                            buttonGetCertificate.setVisibility(View.VISIBLE);
                            buttonGetCertificate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showPopUpCertificate();
                                }
                            });
                        }

                        editTextEmail.setText(email);
                        editTextNama.setText(nama);
                        editTextTelepon.setText(telepon);
                        editTextAlamat.setText(alamat);
                        // Only the name is written back to DataPref. Phone and address from the
                        // reply update the fields alone.
                        dataPref.setMemberNama(nama);

                        editTextPengirimanNama.setText(pengiriman_nama);
                        editTextPengirimanAlamat.setText(pengiriman_alamat);
                        editTextPengirimanTelepon.setText(pengiriman_telepon);
                        editTextPengirimanKodePos.setText(pengiriman_kodepos);
                        // The prev* ids must be set before GetProvince starts, because its
                        // onPostExecute and those of the tasks after it compare list ids against
                        // these values. For example, a reply with pengiriman_province "0" restores
                        // the placeholder.
                        prevProvince = Integer.parseInt(pengiriman_province);
                        prevCity = Integer.parseInt(pengiriman_city);
                        prevSubdistrict = Integer.parseInt(pengiriman_subdistrict);
                        new GetProvince().execute();

                        // idMember names the uploaded photo file in UpdateProfile, so a photo
                        // upload depends on this response having loaded first.
                        idMember = result.getString("idmember");
                        String profile_picture = result.getString("profile_picture");
                        // The placeholder drawable shows while the image loads. Resizing and
                        // center-cropping to 100x100 matches the local preview in
                        // onActivityResult.
                        Picasso.with(AccountActivity.this)
                                .load(profile_picture)
                                .placeholder(R.drawable.default_profile)
                                .resize(100, 100)
                                .centerCrop()
                                .noFade()
                                .into(circleImageViewProfile);

                        saldo = result.getString("saldo");

                        Rupiah rupiah = new Rupiah();
                        // Rupiah formats the raw balance for display only. The unformatted value
                        // stays in saldo for TopUpActivity.
                        textViewSaldo.setText(rupiah.toRupiah(saldo));

                    } else {
                        // A success other than 1 clears the session and sends the member back to
                        // LoginActivity, as in SendData.
                        Toast.makeText(AccountActivity.this, message, Toast.LENGTH_LONG).show();
                        dataPref.setMember(null, null, null, null, false);
                        Intent intent = new Intent(AccountActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no reply the screen closes. GetProvince is started only from the success
                // branch, so the location spinners would otherwise stay empty.
                Toast.makeText(AccountActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
