/*
 * Loads the member's balance and its history once when the screen opens and shows them. GetHistory
 * posts the username with the member's email and kode. A successful reply sets the balance line
 * and turns each history entry into a PesananItem for HistorySaldoAdapter. No reply shows a
 * generic error toast, and an unsuccessful one shows the server's message in textViewEmpty.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.HistorySaldoAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The member's balance history from get_balance_history.
 */
public class HistorySaldoActivity extends AppCompatActivity {

    DataPref dataPref;
    ListView listView;
    TextView textViewEmpty, textViewSaldo;
    ProgressBar progressBarLoading;
    /**
     * Filled only by GetHistory, which runs once per onCreate, so entries are not added twice.
     */
    ArrayList<PesananItem> historyItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_history_saldo);
        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Riwayat Saldo"));

        listView = (ListView) findViewById(R.id.listView);
        textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
        textViewSaldo = (TextView) findViewById(R.id.textViewSaldo);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        new GetHistory().execute();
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
        // Consumes every menu item; only Up finishes.
        return true;
    }

    class GetHistory extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", dataPref.getUsername());
            params.put("email", dataPref.getMemberEmail());
            params.put("kode", dataPref.getMemberKode());
            return new JSONParser().makeHttpRequest("https://os.shop.example/api/client_api_v2/get_balance_history", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarLoading.setVisibility(View.GONE);
            // A null result means the request gave no JSON; the list stays empty and no balance is
            // shown.
            if (json == null) {
                new ShowToast(HistorySaldoActivity.this).ToastError();
                return;
            }
            try {
                // textViewEmpty appears only for an unsuccessful reply; a successful reply with an
                // empty history sets an empty list.
                if (json.getInt("success") != 1) {
                    textViewEmpty.setText(json.getString("message"));
                    textViewEmpty.setVisibility(View.VISIBLE);
                    return;
                }
                // saldo is read as a string and formatted by Rupiah before the rest of the reply
                // is parsed.
                textViewSaldo.setText("Saldo: " + new Rupiah().toRupiah(json.getString("saldo")));
                JSONArray jsonArray = json.getJSONArray("history");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry needs nama, waktu, status and pembayaran. A missing one throws,
                    // which skips setAdapter, so no row is shown even though the balance already
                    // is.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PesananItem item = new PesananItem();
                    item.setNama(jsonObject.getString("nama"));
                    item.setWaktu(jsonObject.getString("waktu"));
                    item.setStatus(jsonObject.getString("status"));
                    item.setPembayaran(jsonObject.getString("pembayaran"));
                    historyItems.add(item);
                }
                listView.setAdapter(new HistorySaldoAdapter(HistorySaldoActivity.this, historyItems));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
