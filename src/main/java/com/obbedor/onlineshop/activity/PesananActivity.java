/*
 * Shows the signed-in member's orders as an endless list. onCreate starts the first GetPesanan,
 * and the scroll listener starts each later one when the last row comes into view. requestPesanan
 * sends the member's saved credentials plus the current page; readPesanan appends the answer to
 * pesananItems and returns the page total. onPostExecute then raises page and refreshes the single
 * shared adapter. The loadingMore flag is set before a request and cleared after it, which stops
 * the scroll listener from starting a second request while one is running.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.PesananAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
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
 * The member's orders from get_pesanan, a page at a time as the list is scrolled; tapping one opens
 * its detail.
 */
public class PesananActivity extends AppCompatActivity {

    DataPref dataPref;
    ListView listView;
    TextView textViewEmpty;
    ProgressBar progressBarLoading;
    PesananAdapter pesananAdapter;
    /**
     * Only appended to and never cleared, so row positions in the list match indexes here, which
     * the click handler relies on.
     */
    ArrayList<PesananItem> pesananItems = new ArrayList<>();
    /**
     * page is the next page to ask for, starting at 1 and raised after each good answer. pages is
     * the server's page total and stays 0 until the first answer, so the scroll check page <=
     * pages blocks loads until then. With pages = 3, loads happen for pages 1, 2 and 3; page then
     * becomes 4 and scrolling stops fetching.
     */
    int page = 1, pages;
    /**
     * True from onPreExecute until onPostExecute of a GetPesanan. onScroll fires many times per
     * gesture, and this flag keeps it from starting duplicate requests for the same page.
     */
    boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_pesanan);
        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Pesanan Saya"));

        listView = (ListView) findViewById(R.id.listView);
        textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PesananActivity.this, PesananDetailActivity.class);
                // position indexes pesananItems directly, which holds because the adapter is built
                // over this same list.
                intent.putExtra("kodepesanan", pesananItems.get(position).getKodepesanan());
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads only when the last row is visible, the list is not empty, nothing is
                // loading and pages remain. Example: with 10 rows and rows 4 to 9 showing, 4 + 6 =
                // 10, so a fetch starts.
                if (!loadingMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && page <= pages) {
                    new GetPesanan().execute();
                }
            }
        });

        // The first page has to be started here: the scroll listener cannot start it while pages
        // is 0 and the list is empty.
        new GetPesanan().execute();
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

    /**
     * Reads one page of an order list answer into the items; returns the total page count, or -1
     * with the server's message when it refused.
     */
    public static int readPesanan(JSONObject json, ArrayList<PesananItem> items) throws JSONException {
        // Any success value other than 1 returns before items is touched, so a refused request
        // adds nothing; the caller reads the message field itself.
        if (json.getInt("success") != 1) return -1;
        JSONArray jsonArray = json.getJSONArray("pesanan");
        // Each entry needs all six string fields. A missing one throws JSONException partway
        // through, and the entries already read stay in items.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            PesananItem item = new PesananItem();
            item.setKodepesanan(jsonObject.getString("kodepesanan"));
            item.setNama(jsonObject.getString("nama"));
            item.setAlamat(jsonObject.getString("alamat"));
            item.setWaktu(jsonObject.getString("waktu"));
            item.setStatus(jsonObject.getString("status"));
            item.setColor(jsonObject.getString("color"));
            items.add(item);
        }
        // The page total is read after the entries, so an answer without pages throws after items
        // has already grown.
        return json.getInt("pages");
    }

    /**
     * Builds the POST form from the member's saved username, email and kode, plus p as the page
     * number, and waits for the reply. It is called on the GetPesanan background thread, and
     * onPostExecute shows the error toast when it returns null.
     */
    public static JSONObject requestPesanan(DataPref dataPref, int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", dataPref.getUsername());
        params.put("email", dataPref.getMemberEmail());
        params.put("kode", dataPref.getMemberKode());
        params.put("p", String.valueOf(page));
        return new JSONParser().makeHttpRequest("https://os.shop.example/api/client_api_v2/get_pesanan", "POST", params);
    }

    class GetPesanan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Reads page on the background thread; the loadingMore guard keeps page unchanged
            // until onPostExecute raises it.
            return requestPesanan(dataPref, page);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleared first so that after a null or refused answer a later scroll can retry the
            // same page, because page only rises on success.
            loadingMore = false;
            progressBarLoading.setVisibility(View.GONE);
            if (json == null) {
                new ShowToast(PesananActivity.this).ToastError();
                return;
            }
            try {
                int total = readPesanan(json, pesananItems);
                // On refusal the message is shown only when nothing has loaded yet, so a failing
                // later page leaves the earlier rows in place.
                if (total < 0) {
                    if (pesananItems.isEmpty()) {
                        textViewEmpty.setText(json.getString("message"));
                        textViewEmpty.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                pages = total;
                page++;
                // The adapter is created once, on the first good page. Later pages hand it the
                // same list and notify it, rather than replacing the adapter.
                if (pesananAdapter == null) {
                    pesananAdapter = new PesananAdapter(PesananActivity.this, pesananItems);
                    listView.setAdapter(pesananAdapter);
                } else {
                    pesananAdapter.setPesanan(pesananItems);
                    pesananAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
