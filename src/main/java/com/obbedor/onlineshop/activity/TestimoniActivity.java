/*
 * Lists the store's testimonials as an endless list: each GetTestimoni fetches one page and
 * appends it to testimoniItems. onCreate starts the first request. After that, the scroll listener
 * starts the next one when the last row is visible, as long as no request is running and page has
 * not passed the server's page count. Each testimonial is held in a PesananItem with the reviewer
 * name, review text and time, status, rating and reply. The single TestimoniAdapter is refreshed
 * in place for later pages.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.TestimoniAdapter;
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
 * The store's testimonials from get_testimoni, a page at a time as the list is scrolled.
 */
public class TestimoniActivity extends AppCompatActivity {

    DataPref dataPref;
    ListView listView;
    TextView textViewEmpty;
    ProgressBar progressBarLoading;
    TestimoniAdapter testimoniAdapter;
    /**
     * Only appended to and never cleared, so the adapter shows the earlier pages plus each new
     * one.
     */
    ArrayList<PesananItem> testimoniItems = new ArrayList<>();
    /**
     * page is the next page to request, starting at 1. pages stays 0 until the first success,
     * which keeps the scroll check false before then. With pages = 2, requests go out for pages 1
     * and 2; page then reaches 3 and scrolling fetches nothing more.
     */
    int page = 1, pages;
    /**
     * Set in onPreExecute and cleared in onPostExecute, so the repeated onScroll calls during one
     * request do not start more requests.
     */
    boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_testimoni);
        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Testimoni"));

        listView = (ListView) findViewById(R.id.listView);
        textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows, first visible 14 and 6 visible, 14 + 6 = 20, so the next
                // page is requested if the other conditions hold.
                if (!loadingMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && page <= pages) {
                    new GetTestimoni().execute();
                }
            }
        });

        new GetTestimoni().execute();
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

    class GetTestimoni extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", dataPref.getUsername());
            // Only the username and page number are sent; unlike the order list, no member email
            // or kode goes with it.
            params.put("p", String.valueOf(page));
            return new JSONParser().makeHttpRequest("https://storefront.example/api/client_api_v2/get_testimoni", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleared before the answer is checked, so after a null or refused answer a later
            // scroll can retry the same page, because page only rises on success.
            loadingMore = false;
            progressBarLoading.setVisibility(View.GONE);
            if (json == null) {
                new ShowToast(TestimoniActivity.this).ToastError();
                return;
            }
            try {
                // A refusal shows its message only while the list is still empty. On a later page
                // the message is dropped and the loaded rows stay.
                if (json.getInt("success") != 1) {
                    if (testimoniItems.isEmpty()) {
                        textViewEmpty.setText(json.getString("message"));
                        textViewEmpty.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                JSONArray jsonArray = json.getJSONArray("testimoni");
                // Each entry must have all six fields. A missing one throws JSONException after
                // the earlier entries were added, and page and pages are left unchanged.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PesananItem item = new PesananItem();
                    item.setNama(jsonObject.getString("nama"));
                    item.setReview(jsonObject.getString("review"));
                    item.setReview_waktu(jsonObject.getString("review_waktu"));
                    item.setStatus(jsonObject.getString("status"));
                    item.setRating(jsonObject.getString("rating"));
                    item.setReview_reply(jsonObject.getString("review_reply"));
                    testimoniItems.add(item);
                }
                // pages is re-read from every good answer, so a changed total from the server
                // applies to the next scroll check.
                pages = json.getInt("pages");
                page++;
                // The adapter is built on the first good page. Later pages pass the same list and
                // notify the adapter instead of setting a new one.
                if (testimoniAdapter == null) {
                    testimoniAdapter = new TestimoniAdapter(TestimoniActivity.this, testimoniItems);
                    listView.setAdapter(testimoniAdapter);
                } else {
                    testimoniAdapter.setTestimoni(testimoniItems);
                    testimoniAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
