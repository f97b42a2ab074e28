/*
 * Fetches all of the store's vouchers in one request and shows them in one of two modes, chosen by
 * the voucher_select extra. In select mode the rows use VoucherSelectAdapter, and tapping a row
 * returns its code to the caller and closes the screen. Otherwise VoucherAdapter is used and no
 * row click handler is set here. When no vouchers come back, whether because the server refused or
 * the list was empty, a message is shown instead of the list.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.VoucherAdapter;
import com.obbedor.onlineshop.adapter.VoucherSelectAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.VoucherItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The store's vouchers from get_all_voucher. Opened with voucher_select (from the cart, request
 * code 105) a tapped voucher's code goes back as "kodevoucher" with RESULT_OK; otherwise each
 * voucher's button copies its code.
 */
public class VoucherActivity extends AppCompatActivity {

    DataPref dataPref;
    ListView listView;
    TextView textViewEmpty;
    ProgressBar progressBarLoading;
    /**
     * Filled once by GetVoucher. Row positions map directly to indexes here, which the select
     * handler depends on.
     */
    ArrayList<VoucherItem> voucherItems = new ArrayList<>();
    /**
     * False when the extra is absent, which gives the plain browsing mode.
     */
    boolean voucherSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_voucher);
        dataPref = new DataPref(this);
        voucherSelect = getIntent().getBooleanExtra("voucher_select", false);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar(voucherSelect ? "Pilih Voucher" : "Voucher"));

        listView = (ListView) findViewById(R.id.listView);
        textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        // Only select mode gets a click handler, so in browse mode this class does nothing when a
        // row is tapped.
        if (voucherSelect) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent data = new Intent();
                    // The code goes back under kodevoucher with RESULT_OK; backing out instead
                    // leaves the caller the default cancelled result.
                    data.putExtra("kodevoucher", voucherItems.get(position).getKodevoucher());
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        }

        new GetVoucher().execute();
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

    class GetVoucher extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            // Only the username is sent, with no member details and no page number; a single
            // request is made.
            params.put("username", dataPref.getUsername());
            return new JSONParser().makeHttpRequest("https://os.voucherhost.example/api/client_api_v2/get_all_voucher", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarLoading.setVisibility(View.GONE);
            if (json == null) {
                new ShowToast(VoucherActivity.this).ToastError();
                return;
            }
            try {
                if (json.getInt("success") == 1) {
                    // Entries are read only on success. Each needs kodevoucher, jenisvoucher and
                    // keterangan; a missing one throws, and the catch leaves the earlier entries
                    // in the list with no adapter set.
                    JSONArray jsonArray = json.getJSONArray("voucher");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        VoucherItem item = new VoucherItem();
                        item.setKodevoucher(jsonObject.getString("kodevoucher"));
                        item.setJenisvoucher(jsonObject.getString("jenisvoucher"));
                        item.setKeterangan(jsonObject.getString("keterangan"));
                        voucherItems.add(item);
                    }
                }
                // The result depends on emptiness: after a refusal the list is empty and the
                // server message is shown, while a success with no entries shows fixed text.
                // Example: success 1 with an empty voucher array shows Belum ada voucher.
                if (voucherItems.isEmpty()) {
                    textViewEmpty.setText(json.getInt("success") == 1 ? "Belum ada voucher" : json.getString("message"));
                    textViewEmpty.setVisibility(View.VISIBLE);
                } else if (voucherSelect) {
                    listView.setAdapter(new VoucherSelectAdapter(VoucherActivity.this, voucherItems));
                } else {
                    listView.setAdapter(new VoucherAdapter(VoucherActivity.this, voucherItems));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
