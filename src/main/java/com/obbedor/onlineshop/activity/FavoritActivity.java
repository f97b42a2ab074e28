/*
 * Lists the user's favourite products in a grid, fetched page by page from a server API. Favourite
 * ids live in DataPref as one string; the exact value "{}" means none, and then nothing is fetched
 * and no grid listeners are set. Each GetBarang task posts the username, the favourite ids and a
 * page number, appends the returned products to barangItems, builds or refreshes the adapter and
 * advances page. Reaching the end of the grid starts the next page while loadingMore is false and
 * page does not exceed pages. A tap opens BarangActivity, and a RESULT_OK from it resets the list
 * and reloads from page 1.
 */
package com.obbedor.onlineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FavoritActivity extends AppCompatActivity {

    GridView gridViewBarang;
    LinearLayout layoutLoading;
    View footerView;
    /**
     * Products of all pages fetched so far, in server order. A reload swaps in a new list object
     * instead of clearing this one, and each GetBarang compares against that reference to drop
     * stale results.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it only advances after a successful response.
     */
    int page = 1;
    BarangAdapter barangAdapter;
    int lastPosition;
    /**
     * Total page count from the last successful response. It is 0 until then, so the scroll check
     * page <= pages (1 <= 0) cannot fire before the first page arrives.
     */
    int pages;
    /**
     * True from a task's onPreExecute until the current list's task posts, so repeated onScroll
     * callbacks at the bottom do not start duplicate requests.
     */
    boolean loadingMore = false;
    /**
     * Set when the server answers with a success value other than 1; scroll loading stays off
     * until a later success clears it.
     */
    boolean noProduct = false;
    /**
     * Source of the theme colour, username and favourite ids; assigned in onCreate before any task
     * can run.
     */
    DataPref dataPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView so the inflated layout picks up the default font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_favorit);

        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar uses a darker shade of the theme colour
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            // Each channel is scaled to 70% and truncated, e.g. green 200 becomes 140.
            red = (int) (red * 0.7);
            green = (int) (green * 0.7);
            blue = (int) (blue * 0.7);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(red,green,blue));
        }

        CustomActionBar customActionBar = new CustomActionBar(this);

        getSupportActionBar().setTitle(customActionBar.setActionBar("Favorit"));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView =  inflater.inflate(R.layout.layout_footer_list, null, false);

        gridViewBarang = (GridView)findViewById(R.id.gridViewBarang);
        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);

        // Only the exact string "{}" counts as no favourites; then no request is made and neither
        // listener below is attached, so the grid stays empty.
        if (dataPref.getFavorit().equals("{}")) {
            Toast.makeText(this, "Tidak ada produk favorit", Toast.LENGTH_LONG).show();
        } else {
            GetBarang getBarang = new GetBarang();
            // Arguments are username, then page as text, read as strings[0] and strings[1] in
            // doInBackground.
            getBarang.execute(dataPref.getUsername(), String.valueOf(page));

            gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // While a reload runs the grid still shows the old favourites and barangItems
                    // is already the new, shorter list.
                    if (position >= barangItems.size()) return;
                    // Every field of the tapped item is copied into extras under keys that match
                    // the JSON names parsed in GetBarang.
                    Intent i = new Intent(FavoritActivity.this, BarangActivity.class);
                    i.putExtra("idbarang", barangItems.get(position).getIdbarang());
                    i.putExtra("nama", barangItems.get(position).getNama());
                    i.putExtra("harga", barangItems.get(position).getHarga());
                    i.putExtra("jumlah", barangItems.get(position).getJumlah());
                    i.putExtra("berat", barangItems.get(position).getBerat());
                    i.putExtra("deskripsi", barangItems.get(position).getDeskripsi());
                    i.putExtra("gambar", barangItems.get(position).getGambar());
                    i.putExtra("gambar2", barangItems.get(position).getGambar2());
                    i.putExtra("gambar3", barangItems.get(position).getGambar3());
                    i.putExtra("gambar4", barangItems.get(position).getGambar4());
                    i.putExtra("gambar5", barangItems.get(position).getGambar5());
                    i.putExtra("harga_lama", barangItems.get(position).getHarga_lama());
                    i.putExtra("harga_grosir1", barangItems.get(position).getHargaGrosir1());
                    i.putExtra("harga_grosir2", barangItems.get(position).getHargaGrosir2());
                    i.putExtra("harga_grosir3", barangItems.get(position).getHargaGrosir3());
                    i.putExtra("harga_grosir4", barangItems.get(position).getHargaGrosir4());
                    i.putExtra("harga_grosir5", barangItems.get(position).getHargaGrosir5());
                    i.putExtra("harga_grosir1_minimal", barangItems.get(position).getHargaGrosir1Minimal());
                    i.putExtra("harga_grosir2_minimal", barangItems.get(position).getHargaGrosir2Minimal());
                    i.putExtra("harga_grosir3_minimal", barangItems.get(position).getHargaGrosir3Minimal());
                    i.putExtra("harga_grosir4_minimal", barangItems.get(position).getHargaGrosir4Minimal());
                    i.putExtra("harga_grosir5_minimal", barangItems.get(position).getHargaGrosir5Minimal());
                    i.putExtra("link_bukalapak", barangItems.get(position).getLink_bukalapak());
                    i.putExtra("link_tokopedia", barangItems.get(position).getLink_tokopedia());
                    i.putExtra("link_shopee", barangItems.get(position).getLink_shopee());
                    i.putExtra("url", barangItems.get(position).getUrl());

                    i.putExtra("variasi1_nama", barangItems.get(position).getVariasi1_nama());
                    i.putExtra("variasi1_jumlah", barangItems.get(position).getVariasi1_jumlah());
                    i.putExtra("variasi2_nama", barangItems.get(position).getVariasi2_nama());
                    i.putExtra("variasi2_jumlah", barangItems.get(position).getVariasi2_jumlah());
                    i.putExtra("variasi3_nama", barangItems.get(position).getVariasi3_nama());
                    i.putExtra("variasi3_jumlah", barangItems.get(position).getVariasi3_jumlah());
                    i.putExtra("variasi4_nama", barangItems.get(position).getVariasi4_nama());
                    i.putExtra("variasi4_jumlah", barangItems.get(position).getVariasi4_jumlah());
                    i.putExtra("variasi5_nama", barangItems.get(position).getVariasi5_nama());
                    i.putExtra("variasi5_jumlah", barangItems.get(position).getVariasi5_jumlah());
                    i.putExtra("variasi6_nama", barangItems.get(position).getVariasi6_nama());
                    i.putExtra("variasi6_jumlah", barangItems.get(position).getVariasi6_jumlah());
                    i.putExtra("variasi7_nama", barangItems.get(position).getVariasi7_nama());
                    i.putExtra("variasi7_jumlah", barangItems.get(position).getVariasi7_jumlah());
                    i.putExtra("variasi8_nama", barangItems.get(position).getVariasi8_nama());
                    i.putExtra("variasi8_jumlah", barangItems.get(position).getVariasi8_jumlah());
                    i.putExtra("variasi9_nama", barangItems.get(position).getVariasi9_nama());
                    i.putExtra("variasi9_jumlah", barangItems.get(position).getVariasi9_jumlah());
                    i.putExtra("variasi10_nama", barangItems.get(position).getVariasi10_nama());
                    i.putExtra("variasi10_jumlah", barangItems.get(position).getVariasi10_jumlah());
                    i.putExtra("diskon", barangItems.get(position).getDiskon());
                    // Request code 104 is matched in onActivityResult, where RESULT_OK reloads the
                    // favourites.
                    startActivityForResult(i, 104);
                }
            });

            gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Load the next page once the end of the grid is reached
                    if (!noProduct) {
                        // True when the last item is on screen, e.g. first visible 8 plus 4
                        // visible equals 12 items in total; onScroll fires many times there, which
                        // is why loadingMore is checked below.
                        if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                            if (!loadingMore) {
                                // Stops after the last page: with pages 3, page reaches 4 after
                                // the third load and no more requests start.
                                if (page <= pages) {
                                    GetBarang getBarang = new GetBarang();
                                    getBarang.execute(dataPref.getUsername(), String.valueOf(page));
                                }
                            }

                        }
                    }
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 104) {
            if (resultCode == Activity.RESULT_OK) {
                // Full reload: page restarts at 1, a new list object marks any task still running
                // for the old list as stale, and a null adapter makes the next success build a new
                // one.
                page = 1;
                barangItems = new ArrayList<>();
                barangAdapter = null;
                GetBarang getBarang = new GetBarang();
                getBarang.execute(dataPref.getUsername(), String.valueOf(page));
            }
        }
    }

    /**
     * Fetches one page of favourites off the main thread; execute takes username and page number
     * as strings, and the result is the server JSON or null.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();
        // The list this page is for; a reload replaces barangItems.
        ArrayList<BarangItem> list = barangItems;

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the request starts, so scroll events during it cannot
            // start another task.
            loadingMore = true;
            layoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            try {
                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("username", strings[0]);
                // The stored favourite id string is sent unchanged alongside the page number.
                hashMap.put("idbarang", dataPref.getFavorit());
                hashMap.put("p", strings[1]);

                JSONObject jsonObject = jsonParser.makeHttpRequest("https://os.appmaker.example/api/client_api_v2/get_favorites", "POST", hashMap);

                // Returns null for a null response or any exception, which onPostExecute treats as
                // no result.
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // A page for a list that has since been replaced is dropped; the reload is still
            // running.
            if (list != barangItems) return;
            loadingMore = false;
            layoutLoading.setVisibility(View.GONE);

            // On null, loadingMore is already cleared and page is unchanged, so the next scroll to
            // the end retries the same page; no message is shown.
            if (jsonObject != null) {
                try {
                    // getInt and getString throw JSONException for missing keys, which is caught
                    // below, so page is not advanced.
                    int berhasil = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    if (berhasil == 1) {
                        noProduct = false;

                        pages = jsonObject.getInt("pages");

                        BarangItem barangItem = new BarangItem();
                        JSONArray barang = jsonObject.getJSONArray("barang");
                        for (int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
                            // A fresh object per element, so no two grid entries share one
                            // BarangItem.
                            barangItem = new BarangItem();
                            barangItem.setIdbarang(c.getString("idbarang"));
                            barangItem.setNama(c.getString("nama"));
                            barangItem.setHarga(c.getString("harga"));
                            barangItem.setJumlah(c.getString("jumlah"));
                            barangItem.setBerat(c.getString("berat"));
                            barangItem.setDeskripsi(c.getString("deskripsi"));
                            barangItem.setGambar(c.getString("gambar"));
                            barangItem.setGambar2(c.getString("gambar2"));
                            barangItem.setGambar3(c.getString("gambar3"));
                            barangItem.setGambar4(c.getString("gambar4"));
                            barangItem.setGambar5(c.getString("gambar5"));
                            barangItem.setHarga_lama(c.getString("harga_lama"));
                            barangItem.setHargaGrosir1(c.getString("harga_grosir1"));
                            barangItem.setHargaGrosir2(c.getString("harga_grosir2"));
                            barangItem.setHargaGrosir3(c.getString("harga_grosir3"));
                            barangItem.setHargaGrosir4(c.getString("harga_grosir4"));
                            barangItem.setHargaGrosir5(c.getString("harga_grosir5"));
                            barangItem.setHargaGrosir1Minimal(c.getString("harga_grosir1_minimal"));
                            barangItem.setHargaGrosir2Minimal(c.getString("harga_grosir2_minimal"));
                            barangItem.setHargaGrosir3Minimal(c.getString("harga_grosir3_minimal"));
                            barangItem.setHargaGrosir4Minimal(c.getString("harga_grosir4_minimal"));
                            barangItem.setHargaGrosir5Minimal(c.getString("harga_grosir5_minimal"));
                            barangItem.setLink_bukalapak(c.getString("link_bukalapak"));
                            barangItem.setLink_tokopedia(c.getString("link_tokopedia"));
                            barangItem.setLink_shopee(c.getString("link_shopee"));
                            barangItem.setUrl(c.getString("url"));

                            barangItem.setVariasi1_jumlah(c.getString("variasi1_jumlah"));
                            barangItem.setVariasi1_nama(c.getString("variasi1_nama"));
                            barangItem.setVariasi2_jumlah(c.getString("variasi2_jumlah"));
                            barangItem.setVariasi2_nama(c.getString("variasi2_nama"));
                            barangItem.setVariasi3_jumlah(c.getString("variasi3_jumlah"));
                            barangItem.setVariasi3_nama(c.getString("variasi3_nama"));
                            barangItem.setVariasi4_jumlah(c.getString("variasi4_jumlah"));
                            barangItem.setVariasi4_nama(c.getString("variasi4_nama"));
                            barangItem.setVariasi5_jumlah(c.getString("variasi5_jumlah"));
                            barangItem.setVariasi5_nama(c.getString("variasi5_nama"));
                            barangItem.setVariasi6_jumlah(c.getString("variasi6_jumlah"));
                            barangItem.setVariasi6_nama(c.getString("variasi6_nama"));
                            barangItem.setVariasi7_jumlah(c.getString("variasi7_jumlah"));
                            barangItem.setVariasi7_nama(c.getString("variasi7_nama"));
                            barangItem.setVariasi8_jumlah(c.getString("variasi8_jumlah"));
                            barangItem.setVariasi8_nama(c.getString("variasi8_nama"));
                            barangItem.setVariasi9_jumlah(c.getString("variasi9_jumlah"));
                            barangItem.setVariasi9_nama(c.getString("variasi9_nama"));
                            barangItem.setVariasi10_jumlah(c.getString("variasi10_jumlah"));
                            barangItem.setVariasi10_nama(c.getString("variasi10_nama"));

                            barangItem.setDiskon(c.getString("diskon"));

                            // barangItems is the list this task was created for, as checked at the
                            // top of this method.
                            barangItems.add(barangItem);
                        }

                        if (barangAdapter == null) {
                            // First success after start or reload: the old adapter is detached and
                            // a new one is bound to the current list.
                            gridViewBarang.setAdapter(null);
                            barangAdapter = new BarangAdapter(FavoritActivity.this, barangItems, 0);
                            gridViewBarang.setAdapter(barangAdapter);
                        } else {
                            // Later pages hand the same, grown list to the adapter and notify it
                            // so the grid shows the appended items.
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // Advances only here, after a page has been parsed and shown.
                        page = page + 1;
                    } else {
                        // A failed answer clears the grid, disables scroll loading and shows the
                        // server's message.
                        gridViewBarang.setAdapter(null);
                        noProduct = true;
                        Toast.makeText(FavoritActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, but only Up finishes the activity.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    /**
     * Converts HTML into styled text, using the FROM_HTML_MODE_LEGACY overload on API 24 and later
     * and the single-argument call below that.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
