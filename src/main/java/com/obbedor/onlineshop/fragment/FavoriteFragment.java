/*
 * Shows the user's favourite products in a paged grid loaded from a remote API, with swipe to
 * refresh. onCreateView colours the layout from DataPref, then either shows the empty view or
 * starts the first GetBarang page and wires the click and scroll listeners. Each GetBarang task
 * posts the username, the stored favourites string and a page number, then parses the JSON reply
 * into BarangItem objects appended to barangItems, which the adapter displays. The scroll listener
 * and the task share page, pages, loadingMore and noProduct to decide when the next page may be
 * requested. A refresh, or a RESULT_OK return from the detail screen, resets page to 1 and
 * replaces both the list and the adapter.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment {
    /**
     * Set in onAttach and used as the Context for DataPref, the inflater, intents and the adapter,
     * so onCreateView relies on onAttach having run first.
     */
    private Activity mActivity;

    View rootView;
    LinearLayout layoutLoading, layoutFavoriteEmpty, layoutHeaderFavorite;
    GridView gridViewBarang;
    SwipeRefreshLayout swipeRefreshLayoutGridViewBarang;

    View footerView;
    BarangAdapter barangAdapter;
    /**
     * Holds every item loaded so far across pages. A reset assigns a new list instead of clearing
     * this one, which lets a running GetBarang see by reference that its page belongs to a list
     * that has been replaced.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    /**
     * page is the next page to request: it starts at 1 and is advanced after each successful
     * reply. pages is the total from the last reply and stays 0 until one arrives, so the scroll
     * listener's page <= pages check blocks extra loads before the first answer.
     */
    int pages, page = 1, lastPosition;
    /**
     * loadingMore is true from onPreExecute until a current task's onPostExecute. noProduct is set
     * when the server answers with a success value other than 1, and it stops the scroll listener
     * from asking for more pages.
     */
    boolean loadingMore = false, noProduct = false;
    DataPref dataPref;

    public FavoriteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        dataPref = new DataPref(mActivity);

        footerView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_footer_list, null, false);

        gridViewBarang = (GridView) rootView.findViewById(R.id.gridViewBarang);
        layoutLoading = (LinearLayout) rootView.findViewById(R.id.layoutLoading);
        layoutFavoriteEmpty = (LinearLayout) rootView.findViewById(R.id.layoutFavoriteEmpty);
        layoutFavoriteEmpty.setVisibility(View.GONE);
        layoutHeaderFavorite = (LinearLayout) rootView.findViewById(R.id.layoutHeaderFavorite);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // DataPref must return a valid colour such as a #RRGGBB value; the same holds for the
        // background colour below.
        layoutHeaderFavorite.setBackgroundColor(Color.parseColor(dataPref.getColor()));
        swipeRefreshLayoutGridViewBarang = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutGridViewBarang);

        RelativeLayout layoutBackground = (RelativeLayout) rootView.findViewById(R.id.layoutBackground);
        layoutBackground.setBackgroundColor(Color.parseColor(dataPref.getBackgroundColor()));

        // This listener is set before the empty check, so a pull still sends a request even when
        // the grid started in its empty state.
        swipeRefreshLayoutGridViewBarang.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The old list is replaced rather than cleared, so a task already in flight keeps
                // the old list and drops its page. Nulling the adapter makes the next successful
                // page build a fresh one; until then the grid keeps showing the old adapter.
                barangItems = new ArrayList<>();
                barangAdapter = null;
                page = 1;
                new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
            }
        });

        // The stored favourites string "{}" selects the empty view. No request is sent and no
        // click or scroll listener is attached in that case.
        if (dataPref.getFavorit().equals("{}")) {
            layoutFavoriteEmpty.setVisibility(View.VISIBLE);
            gridViewBarang.setVisibility(View.GONE);
        } else {
            layoutFavoriteEmpty.setVisibility(View.GONE);
            gridViewBarang.setVisibility(View.VISIBLE);
            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));

            // Copies every field of the tapped item into extras for BarangActivity. The activity
            // is started with request code 104 so that onActivityResult can reload the favourites
            // when it returns RESULT_OK.
            gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // During a pull to refresh the grid still shows the old favourites while
                    // barangItems is already the new, shorter list.
                    if (i >= barangItems.size()) return;
                    Intent iBarang = new Intent(mActivity, BarangActivity.class);
                    iBarang.putExtra("idbarang", barangItems.get(i).getIdbarang());
                    iBarang.putExtra("nama", barangItems.get(i).getNama());
                    iBarang.putExtra("harga", barangItems.get(i).getHarga());
                    iBarang.putExtra("jumlah", barangItems.get(i).getJumlah());
                    iBarang.putExtra("berat", barangItems.get(i).getBerat());
                    iBarang.putExtra("deskripsi", barangItems.get(i).getDeskripsi());
                    iBarang.putExtra("gambar", barangItems.get(i).getGambar());
                    iBarang.putExtra("gambar2", barangItems.get(i).getGambar2());
                    iBarang.putExtra("gambar3", barangItems.get(i).getGambar3());
                    iBarang.putExtra("gambar4", barangItems.get(i).getGambar4());
                    iBarang.putExtra("gambar5", barangItems.get(i).getGambar5());
                    iBarang.putExtra("harga_lama", barangItems.get(i).getHarga_lama());
                    iBarang.putExtra("harga_grosir1", barangItems.get(i).getHargaGrosir1());
                    iBarang.putExtra("harga_grosir2", barangItems.get(i).getHargaGrosir2());
                    iBarang.putExtra("harga_grosir3", barangItems.get(i).getHargaGrosir3());
                    iBarang.putExtra("harga_grosir4", barangItems.get(i).getHargaGrosir4());
                    iBarang.putExtra("harga_grosir5", barangItems.get(i).getHargaGrosir5());
                    iBarang.putExtra("harga_grosir1_minimal", barangItems.get(i).getHargaGrosir1Minimal());
                    iBarang.putExtra("harga_grosir2_minimal", barangItems.get(i).getHargaGrosir2Minimal());
                    iBarang.putExtra("harga_grosir3_minimal", barangItems.get(i).getHargaGrosir3Minimal());
                    iBarang.putExtra("harga_grosir4_minimal", barangItems.get(i).getHargaGrosir4Minimal());
                    iBarang.putExtra("harga_grosir5_minimal", barangItems.get(i).getHargaGrosir5Minimal());
                    iBarang.putExtra("link_bukalapak", barangItems.get(i).getLink_bukalapak());
                    iBarang.putExtra("link_tokopedia", barangItems.get(i).getLink_tokopedia());
                    iBarang.putExtra("link_shopee", barangItems.get(i).getLink_shopee());
                    iBarang.putExtra("url", barangItems.get(i).getUrl());
                    iBarang.putExtra("variasi1_nama", barangItems.get(i).getVariasi1_nama());
                    iBarang.putExtra("variasi1_jumlah", barangItems.get(i).getVariasi1_jumlah());
                    iBarang.putExtra("variasi2_nama", barangItems.get(i).getVariasi2_nama());
                    iBarang.putExtra("variasi2_jumlah", barangItems.get(i).getVariasi2_jumlah());
                    iBarang.putExtra("variasi3_nama", barangItems.get(i).getVariasi3_nama());
                    iBarang.putExtra("variasi3_jumlah", barangItems.get(i).getVariasi3_jumlah());
                    iBarang.putExtra("variasi4_nama", barangItems.get(i).getVariasi4_nama());
                    iBarang.putExtra("variasi4_jumlah", barangItems.get(i).getVariasi4_jumlah());
                    iBarang.putExtra("variasi5_nama", barangItems.get(i).getVariasi5_nama());
                    iBarang.putExtra("variasi5_jumlah", barangItems.get(i).getVariasi5_jumlah());
                    iBarang.putExtra("variasi6_nama", barangItems.get(i).getVariasi6_nama());
                    iBarang.putExtra("variasi6_jumlah", barangItems.get(i).getVariasi6_jumlah());
                    iBarang.putExtra("variasi7_nama", barangItems.get(i).getVariasi7_nama());
                    iBarang.putExtra("variasi7_jumlah", barangItems.get(i).getVariasi7_jumlah());
                    iBarang.putExtra("variasi8_nama", barangItems.get(i).getVariasi8_nama());
                    iBarang.putExtra("variasi8_jumlah", barangItems.get(i).getVariasi8_jumlah());
                    iBarang.putExtra("variasi9_nama", barangItems.get(i).getVariasi9_nama());
                    iBarang.putExtra("variasi9_jumlah", barangItems.get(i).getVariasi9_jumlah());
                    iBarang.putExtra("variasi10_nama", barangItems.get(i).getVariasi10_nama());
                    iBarang.putExtra("variasi10_jumlah", barangItems.get(i).getVariasi10_jumlah());
                    iBarang.putExtra("diskon", barangItems.get(i).getDiskon());
                    iBarang.putExtra("statistik", barangItems.get(i).getStatistik());
                    iBarang.putExtra("dilihat", barangItems.get(i).getDilihat());
                    iBarang.putExtra("terjual", barangItems.get(i).getTerjual());
                    iBarang.putExtra("preorder", barangItems.get(i).getPreorder());
                    startActivityForResult(iBarang, 104);
                }
            });

            // AKTIFKAN LIST VIEW SAMPAI BAWAH
            gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // lastInScreen equals totalItemCount only when the last item is on screen. For
                    // example, first 8, visible 4 and total 12 give 12 == 12.
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // onScroll fires many times while scrolling. loadingMore is set in
                    // onPreExecute, which runs synchronously inside execute on the UI thread, so
                    // the same page is not requested twice.
                    if (!noProduct && (lastInScreen == totalItemCount && !loadingMore)) {
                        // With pages 3, pages 1 to 3 are requested. After the third success page
                        // becomes 4, and no further request is made.
                        if (page <= pages) {
                            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
                        }
                    }
                }
            });


        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same reset as a pull to refresh, applied only to the detail screen's request code and a
        // RESULT_OK result.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            page = 1;
            barangItems = new ArrayList<>();
            barangAdapter = null;
            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
        }
    }

    /**
     * An AsyncTask instance can run only once, so every page load creates a new GetBarang. args[0]
     * is the username and args[1] is the page number as a string.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        // The list this page is for; a refresh replaces barangItems.
        ArrayList<BarangItem> list = barangItems;

        protected void onPreExecute() {
            // Set on the UI thread before any background work starts, which closes the window in
            // which the scroll listener could start a second task.
            loadingMore = true;
            // The spinner may already be showing because of the user's pull; otherwise it is
            // turned on for scroll and programmatic loads.
            if (!swipeRefreshLayoutGridViewBarang.isRefreshing()) {
                swipeRefreshLayoutGridViewBarang.setRefreshing(true);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Any exception from building or sending the request is caught and becomes a null
            // result. onPostExecute then only clears loadingMore and stops the spinner.
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);
                // The whole stored favourites string is sent, so the server chooses the items;
                // nothing in this class filters the reply.
                params.put("idbarang", dataPref.getFavorit());
                params.put("p", args[1]);
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://shop-api.example/api/client_api_v2/get_favorites", "POST", params);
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

        /**
         * Runs on the UI thread, so it may touch views and the shared fields without locking.
         */
        protected void onPostExecute(JSONObject json) {
            // A page for a list that has since been replaced is dropped; the refresh is still
            // running.
            if (list != barangItems) return;
            // Cleared only by a current task. A dropped stale task leaves loadingMore true, which
            // stays set until the refresh task that replaced its list finishes.
            loadingMore = false;
            if (swipeRefreshLayoutGridViewBarang.isRefreshing()) {
                swipeRefreshLayoutGridViewBarang.setRefreshing(false);
            }

            if (json != null) {
                try {
                    // getInt and getString throw JSONException when a key is missing. The catch at
                    // the end logs it and leaves the grid and page unchanged.
                    int success = json.getInt("success");
                    // The message value is discarded, but the call still throws when the key is
                    // absent, so a reply without it is handled like any other parse failure.
                    json.getString("message");
                    if (success == 1) {
                        noProduct = false;
                        // An earlier empty answer may have swapped the grid for the empty view.
                        gridViewBarang.setVisibility(View.VISIBLE);
                        layoutFavoriteEmpty.setVisibility(View.GONE);
                        BarangItem item;
                        // Refreshed on every success, so the upper limit for scroll loading
                        // follows the server's latest count.
                        pages = json.getInt("pages");

                        JSONArray results = json.getJSONArray("barang");
                        // A missing field in any item throws and ends the loop through the catch
                        // below. Items parsed before it remain in barangItems, while the adapter
                        // is not notified and page is not advanced.
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject jsonItem = results.getJSONObject(i);
                            item = new BarangItem();
                            item.setIdbarang(jsonItem.getString("idbarang"));
                            item.setNama(jsonItem.getString("nama"));
                            item.setHarga(jsonItem.getString("harga"));
                            item.setJumlah(jsonItem.getString("jumlah"));
                            item.setBerat(jsonItem.getString("berat"));
                            item.setDeskripsi(jsonItem.getString("deskripsi"));
                            item.setGambar(jsonItem.getString("gambar"));
                            item.setGambar2(jsonItem.getString("gambar2"));
                            item.setGambar3(jsonItem.getString("gambar3"));
                            item.setGambar4(jsonItem.getString("gambar4"));
                            item.setGambar5(jsonItem.getString("gambar5"));
                            item.setHarga_lama(jsonItem.getString("harga_lama"));
                            item.setHargaGrosir1(jsonItem.getString("harga_grosir1"));
                            item.setHargaGrosir2(jsonItem.getString("harga_grosir2"));
                            item.setHargaGrosir3(jsonItem.getString("harga_grosir3"));
                            item.setHargaGrosir4(jsonItem.getString("harga_grosir4"));
                            item.setHargaGrosir5(jsonItem.getString("harga_grosir5"));
                            item.setHargaGrosir1Minimal(jsonItem.getString("harga_grosir1_minimal"));
                            item.setHargaGrosir2Minimal(jsonItem.getString("harga_grosir2_minimal"));
                            item.setHargaGrosir3Minimal(jsonItem.getString("harga_grosir3_minimal"));
                            item.setHargaGrosir4Minimal(jsonItem.getString("harga_grosir4_minimal"));
                            item.setHargaGrosir5Minimal(jsonItem.getString("harga_grosir5_minimal"));
                            item.setLink_bukalapak(jsonItem.getString("link_bukalapak"));
                            item.setLink_tokopedia(jsonItem.getString("link_tokopedia"));
                            item.setLink_shopee(jsonItem.getString("link_shopee"));
                            item.setUrl(jsonItem.getString("url"));
                            item.setVariasi1_jumlah(jsonItem.getString("variasi1_jumlah"));
                            item.setVariasi1_nama(jsonItem.getString("variasi1_nama"));
                            item.setVariasi2_jumlah(jsonItem.getString("variasi2_jumlah"));
                            item.setVariasi2_nama(jsonItem.getString("variasi2_nama"));
                            item.setVariasi3_jumlah(jsonItem.getString("variasi3_jumlah"));
                            item.setVariasi3_nama(jsonItem.getString("variasi3_nama"));
                            item.setVariasi4_jumlah(jsonItem.getString("variasi4_jumlah"));
                            item.setVariasi4_nama(jsonItem.getString("variasi4_nama"));
                            item.setVariasi5_jumlah(jsonItem.getString("variasi5_jumlah"));
                            item.setVariasi5_nama(jsonItem.getString("variasi5_nama"));
                            item.setVariasi6_jumlah(jsonItem.getString("variasi6_jumlah"));
                            item.setVariasi6_nama(jsonItem.getString("variasi6_nama"));
                            item.setVariasi7_jumlah(jsonItem.getString("variasi7_jumlah"));
                            item.setVariasi7_nama(jsonItem.getString("variasi7_nama"));
                            item.setVariasi8_jumlah(jsonItem.getString("variasi8_jumlah"));
                            item.setVariasi8_nama(jsonItem.getString("variasi8_nama"));
                            item.setVariasi9_jumlah(jsonItem.getString("variasi9_jumlah"));
                            item.setVariasi9_nama(jsonItem.getString("variasi9_nama"));
                            item.setVariasi10_jumlah(jsonItem.getString("variasi10_jumlah"));
                            item.setVariasi10_nama(jsonItem.getString("variasi10_nama"));
                            item.setDiskon(jsonItem.getString("diskon"));
                            item.setDilihat(jsonItem.getString("dilihat"));
                            item.setTerjual(jsonItem.getString("terjual"));
                            item.setStatistik(jsonItem.getString("statistik"));
                            item.setPreorder(jsonItem.getString("preorder"));

                            // barangItems is the same object as list here, because the guard above
                            // already returned for replaced lists.
                            barangItems.add(item);
                        }

                        // A null adapter means this is the first page or the first page after a
                        // reset, so a new BarangAdapter is built over the current list. Otherwise
                        // the existing adapter is pointed at the list and notified. For example,
                        // 10 new items on page 2 after 10 shown grow the grid to 20.
                        if (barangAdapter == null) {
                            gridViewBarang.setAdapter(null);
                            barangAdapter = new BarangAdapter(mActivity, barangItems, 0);
                            gridViewBarang.setAdapter(barangAdapter);
                        } else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // Advanced only after a successful parse, so the next scroll load asks for
                        // the following page.
                        page++;
                    } else {
                        // A success value other than 1 on any page, including a later one, clears
                        // the grid and shows the empty view. noProduct then blocks scroll loading
                        // until a later success resets it.
                        gridViewBarang.setAdapter(null);
                        noProduct = true;
                        gridViewBarang.setVisibility(View.GONE);
                        layoutFavoriteEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        // API 24 and above need the mode argument, and FROM_HTML_MODE_LEGACY keeps the older
        // behaviour. Earlier versions only have the single-argument form, whose deprecation
        // warning is suppressed above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,
                    Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
