/*
 * Lets a user pick a payment-proof image and upload it with an order code. onCreate themes the
 * bars and fills the code field from DataPref, or from the "kodepesanan" extra when "fromStatus"
 * is true. The pick button opens an image chooser, and onActivityResult stores the resolved file
 * path in selectedImage, sets imageChanged and shows a 100x100 preview. The send button requires a
 * code longer than three characters and a picked image, then runs SendKonfirmasi, which uploads
 * through Uploader and reads "success" and "message" from the JSON reply. A success value of 1
 * closes the screen.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.RealPathUtil;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.helper.Uploader;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KonfirmasiActivity extends AppCompatActivity {
    DataPref dataPref;
    Button buttonPilih,buttonSend;
    EditText editTextKode;
    ImageView imageViewBukti;
    /**
     * selectedImage holds a file path rather than a Uri, and kode is captured when send is pressed
     * so the background upload uses that value.
     */
    String selectedImage,kode;
    Boolean imageChanged = false;
    LinearLayout layoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_konfirmasi);

        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();

            StrictMode.setThreadPolicy(policy);

        }

        dataPref = new DataPref(this);
        getSupportActionBar().setTitle("Konfirmasi Pembayaran");
        CustomActionBar customActionBar = new CustomActionBar(this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Konfirmasi Pembayaran"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);

            // Status bar uses a darker shade of the theme color
            int newColor = Color.rgb((int)(0.7 * red),(int)(0.7 * green),(int)(0.7 * blue));

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(newColor);
        }

        layoutButton = (LinearLayout)findViewById(R.id.layoutButton);
        buttonPilih = (Button)findViewById(R.id.buttonPilih);
        buttonSend = (Button)findViewById(R.id.buttonSend);
        editTextKode = (EditText)findViewById(R.id.editTextKodePemesanan);
        imageViewBukti = (ImageView)findViewById(R.id.imageViewBukti);

        GradientDrawable gradientDrawable = (GradientDrawable) layoutButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        editTextKode.setText(dataPref.getKode());

        Intent intent = getIntent();
        // When the intent comes with fromStatus true, its order code overwrites the one prefilled
        // from DataPref.
        boolean fromStatus = intent.getBooleanExtra("fromStatus", false);
        if(fromStatus){
            String kodepesanan = intent.getStringExtra("kodepesanan");
            editTextKode.setText(kodepesanan);
        }

        buttonPilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Intent intPilih = new Intent(Intent.ACTION_PICK);
                intPilih.setType("image/*");
                // Request code 0 is the one onActivityResult matches to accept the picked image.
                startActivityForResult(Intent.createChooser(intPilih, "Pilih gambar bukti pembayaran"), 0);
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                kode = editTextKode.getText().toString();
                // The code must have at least four characters: "ABC" is rejected and "ABCD"
                // passes.
                if (kode.length() > 3) {
                    editTextKode.setError(null);
                    if (imageChanged) {
                        new SendKonfirmasi().execute();
                    } else {
                        Toast.makeText(KonfirmasiActivity.this, "Pilih bukti pembayaran terlebih dahulu.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    editTextKode.setError("Masukkan kode pemesanan");
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a null result or another request code leaves the previous selection
        // and imageChanged as they were.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    Uri selectedImageUri = data.getData();
                    // RealPathUtil resolves the content Uri to a file path for the uploader, while
                    // Picasso loads the Uri directly for the preview.
                    String selectedImagePath = RealPathUtil.getRealPath(KonfirmasiActivity.this, selectedImageUri);
                    int targetWidth = 100;
                    int maxHeight = 100;
                    // resize plus centerCrop fills the 100x100 box and trims the longer side
                    // instead of distorting the image.
                    Picasso.with(KonfirmasiActivity.this).load(data.getData())
                            .resize(targetWidth, maxHeight)
                            .centerCrop()
                            .into(imageViewBukti);
                     selectedImage = selectedImagePath;
                    imageChanged = true;
                }
                }
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Reads the activity's selectedImage, kode and dataPref fields. It shows a blocking progress
     * dialog during the upload and turns the server reply into a toast.
     */
    class SendKonfirmasi extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;
        
        
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KonfirmasiActivity.this);
            progressDialog.setMessage("Mengirim konfirmasi.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Any exception leaves this null, which onPostExecute reports with the generic error
            // toast.
            JSONObject uploadImage = null;
            try {
                Uploader up = new Uploader();

                // The member email, member code and store id are encoded so characters like "@" or
                // "&" keep the query string intact.
                String urlKonfirmasi = "https://os.appvendor.example/api/client_api_v2/upload_confirmation" +
                        "?e=" + Uri.encode(dataPref.getMemberEmail()) +
                        "&k=" + Uri.encode(dataPref.getMemberKode()) +
                        "&i=" + Uri.encode(dataPref.getUsername());

                // The remote file is named after the order code whatever the picked image's
                // format, so "INV1234" uploads as "INV1234.jpg".
                uploadImage = up.uploadFile(selectedImage, urlKonfirmasi, (kode + ".jpg"));
                return uploadImage;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uploadImage;
        }

        @Override
        protected void onPostExecute(JSONObject jsonData) {
            // The dialog is dismissed before the reply is handled, so it closes on both the
            // success and failure paths.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (jsonData != null) {
                // JSON Parsing
                try {
                    int success;
                    String message;
                    success = jsonData.getInt("success");
                    message = jsonData.getString("message");

                    // Any success value other than 0 or 1 shows nothing and keeps the screen open.
                    // A reply missing either key throws JSONException, which is only printed, with
                    // no toast.
                    if (success == 1) {
                        Toast.makeText(KonfirmasiActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    } else if (success == 0) {
                        Toast.makeText(KonfirmasiActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                new ShowToast(KonfirmasiActivity.this).ToastError();
            }
        }
    }
}
