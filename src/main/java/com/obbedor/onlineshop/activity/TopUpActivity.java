/*
 * Handles a member's balance top-up. The current balance comes in the saldo extra and is shown
 * formatted as rupiah; the amount is typed into editTextTotal. SendTopUp posts both with the
 * member's saved credentials. The button is disabled while a request runs and re-enabled after any
 * outcome. A successful answer writes the server message, the transfer total and the payment code
 * into textViewHasil, and a refusal is toasted.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Balance top-up: shows the balance passed as "saldo", takes an amount, sends topup and shows the
 * server's answer, the amount to transfer and the payment code.
 */
public class TopUpActivity extends AppCompatActivity {

    DataPref dataPref;
    /**
     * Formats amount strings for display; used for the incoming balance and the server's transfer
     * total.
     */
    Rupiah rupiah = new Rupiah();
    EditText editTextTotal;
    TextView textViewHasil;
    Button buttonTopUp;
    /**
     * Kept from the intent so it can be both shown and sent with the request; getStringExtra gives
     * null if the caller left it out.
     */
    String saldo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_top_up);
        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Tambah Saldo"));

        saldo = getIntent().getStringExtra("saldo");
        ((TextView) findViewById(R.id.textViewSaldo)).setText("Saldo: " + rupiah.toRupiah(saldo));
        GradientDrawable bg = (GradientDrawable) findViewById(R.id.layoutButtonTopUp).getBackground();
        bg.setColor(Color.parseColor(dataPref.getColor()));

        editTextTotal = (EditText) findViewById(R.id.editTextTotal);
        textViewHasil = (TextView) findViewById(R.id.textViewHasil);
        buttonTopUp = (Button) findViewById(R.id.buttonTopUp);
        buttonTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so an entry of only spaces counts as empty. This code checks only for
                // empty text before sending.
                String total = editTextTotal.getText().toString().trim();
                if (total.isEmpty()) {
                    editTextTotal.setError("Masukkan jumlah top up");
                    return;
                }
                // The amount reaches the task as args[0], which is read on the background thread.
                new SendTopUp().execute(total);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    class SendTopUp extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Disabled so a second tap cannot send a duplicate top-up while this one is running.
            buttonTopUp.setEnabled(false);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", dataPref.getUsername());
            params.put("email", dataPref.getMemberEmail());
            params.put("kode", dataPref.getMemberKode());
            // jenis is always 1 from this screen.
            params.put("jenis", "1");
            params.put("total", args[0]);
            // The balance passed in from the caller is sent along with the amount.
            params.put("saldo", saldo);
            return new JSONParser().makeHttpRequest("https://os.shop.example/api/client_api_v2/topup", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Re-enabled before any check, so after a network error or a refusal the user can try
            // again.
            buttonTopUp.setEnabled(true);
            if (json == null) {
                new ShowToast(TopUpActivity.this).ToastError();
                return;
            }
            try {
                if (json.getInt("success") == 1) {
                    // Example: with totalbayar 50000 and kodepesanan present, the text is three
                    // lines: the message, then Total transfer with 50000 as formatted by Rupiah,
                    // then Kode pembayaran with the code. If any of the three keys is missing, the
                    // call throws and nothing is shown.
                    textViewHasil.setText(json.getString("message") + "\nTotal transfer: " + rupiah.toRupiah(json.getString("totalbayar"))
                            + "\nKode pembayaran: " + json.getString("kodepesanan"));
                } else {
                    Toast.makeText(TopUpActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed answer is only logged, and textViewHasil keeps its previous text.
                e.printStackTrace();
            }
        }
    }
}
