/*
 * Builds the home tab inside its host activity: onCreateView resets the paging state, binds the
 * views and click handlers, then starts background requests for premium status, store settings,
 * categories and, for a logged-in member, a session check. Each request is an AsyncTask that posts
 * through post() and updates views in onPostExecute on the main thread. GetStore saves the
 * settings to DataPref and, by their flags, shows the welcome page and banners and starts the
 * featured, best-seller and paged all-products loads. GetBarang and the grid's scroll listener
 * share page, pages, loadingMore and noProduct so that page requests run one at a time.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.CariActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.EVoucherActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.adapter.MainKategoriAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.ExpandableHeightGridView;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KategoriItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Beranda tab: the home content of MainActivity in fragment form, without the drawer. It saves
 * the store settings from get_store, runs the premium check for the Info menu, and shows the
 * banners, categories, featured and best-seller strips, the paged all-products grid, search, the
 * e-voucher buttons, the notification and chat buttons and the welcome page.
 */
public class HomeFragment extends Fragment {
    /**
     * Set in onAttach, before onCreateView runs, and used as the context for every helper, intent,
     * toast and action-bar lookup in this fragment.
     */
    private Activity mActivity;

    View rootView;
    DataPref dataPref;
    NotificationPref notificationPref;
    ShowToast showToast;
    Cart cart;

    SliderLayout sliderLayout;
    WebView webViewWelcome;
    GridView gridViewKategori, gridViewFeaturedProduct, gridViewBestSellerProduct;
    ExpandableHeightGridView gridViewAllProducts;
    LinearLayout layoutKategori, layoutFeaturedProduct, layoutBestSellerProduct, layoutProducts, layoutEvoucher;
    LinearLayout layoutLoadingKategori, layoutLoadingFeaturedProduct, layoutLoadingBestSellerProduct, layoutLoadingAllProducts;
    TextView textViewNotificationBadge, textViewChatBadge;

    /**
     * Cleared and refilled by GetKategori. The category click handler indexes it by grid position,
     * so it must stay the same list the category adapter was built on.
     */
    ArrayList<KategoriItem> kategoriItems = new ArrayList<>();
    /**
     * Each strip list is handed to its GetProdukStrip task, which clears and refills it in place
     * before it builds a new adapter over it.
     */
    ArrayList<BarangItem> barangItemsPilihan = new ArrayList<>();
    ArrayList<BarangItem> barangItemsTerlaris = new ArrayList<>();
    /**
     * Collects every loaded page of all products. onCreateView swaps in a new list at the same
     * time as it nulls barangAdapter, so a new view never shows the old view's products.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    BarangAdapter barangAdapter;

    /**
     * page is the next page of all products to request; pages is the total the server reported.
     */
    int page = 1, pages;
    /**
     * loadingMore is true while a GetBarang request is running, and it stops the scroll listener
     * from starting a second one. noProduct becomes true once the server answers a page with a
     * failure, and it stops all later page loads for this view.
     */
    boolean loadingMore = false, noProduct = false;
    /**
     * Read in onCreateOptionsMenu to show or hide the Info item. GetStatus sets it to false before
     * its request and to the server's answer afterwards.
     */
    boolean infoEnable = true;
    /**
     * Pixel widths of one product cell and one category cell. A strip's grid width is its item
     * count times one of these; for example, 5 categories at 80 px make a 400 px wide grid.
     */
    int PRODUCT_LAYOUT_WIDTH, CATEGORY_LAYOUT_WIDTH;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity handles action_cart and action_info; this fragment inflates the menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // A new view (after a tab switch) loads all products again from page 1 into a new grid.
        page = 1;
        // With pages at 0, the scroll listener's test page <= pages is 1 <= 0 and fails until the
        // first GetBarang answer sets the real total, so scrolling cannot start a second request
        // before page 1 arrives.
        pages = 0;
        noProduct = false;
        barangItems = new ArrayList<>();
        // A null adapter makes the first GetBarang answer attach a new adapter to this view's new
        // grid, instead of updating the adapter of a grid that is no longer shown.
        barangAdapter = null;
        dataPref = new DataPref(mActivity);
        notificationPref = new NotificationPref(mActivity);
        showToast = new ShowToast(mActivity);
        cart = new Cart(mActivity);

        PRODUCT_LAYOUT_WIDTH = (int) getResources().getDimension(R.dimen.product_layout_width);
        CATEGORY_LAYOUT_WIDTH = (int) getResources().getDimension(R.dimen.category_layout_width);

        rootView.findViewById(R.id.layoutSearch).setBackgroundColor(Color.parseColor(dataPref.getColor()));
        LinearLayout layoutAllProducts = (LinearLayout) rootView.findViewById(R.id.layoutAllProducts);
        // The cast requires the all-products header background to be a GradientDrawable. Only its
        // fill colour is changed, to the store colour.
        GradientDrawable bg = (GradientDrawable) layoutAllProducts.getBackground();
        bg.setColor(Color.parseColor(dataPref.getColor()));

        ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
            // Zero elevation removes the shadow under the action bar, which now has the same
            // colour as the search bar.
            actionBar.setElevation(0);
        }

        layoutKategori = (LinearLayout) rootView.findViewById(R.id.layoutKategori);
        layoutFeaturedProduct = (LinearLayout) rootView.findViewById(R.id.layoutFeaturedProduct);
        layoutBestSellerProduct = (LinearLayout) rootView.findViewById(R.id.layoutBestSellerProduct);
        layoutProducts = (LinearLayout) rootView.findViewById(R.id.layoutProducts);
        // These sections start hidden and are shown only by the task whose settings turn them on.
        // Nothing in this fragment makes the latest-products section or its loader visible.
        layoutProducts.setVisibility(View.GONE);
        rootView.findViewById(R.id.layoutLatestProduct).setVisibility(View.GONE);
        layoutEvoucher = (LinearLayout) rootView.findViewById(R.id.layoutEVoucher);
        layoutLoadingKategori = (LinearLayout) rootView.findViewById(R.id.layoutLoadingKategori);
        layoutLoadingFeaturedProduct = (LinearLayout) rootView.findViewById(R.id.layoutLoadingFeaturedProduct);
        layoutLoadingBestSellerProduct = (LinearLayout) rootView.findViewById(R.id.layoutLoadingBestSellerProduct);
        layoutLoadingAllProducts = (LinearLayout) rootView.findViewById(R.id.layoutLoadingAllProducts);
        rootView.findViewById(R.id.layoutLoadingLatestProduct).setVisibility(View.GONE);
        webViewWelcome = (WebView) rootView.findViewById(R.id.webViewWelcome);
        // Stays hidden until showWelcome's client reports that a page has finished loading.
        webViewWelcome.setVisibility(View.GONE);

        gridViewKategori = (GridView) rootView.findViewById(R.id.gridViewKategori);
        gridViewFeaturedProduct = (GridView) rootView.findViewById(R.id.gridViewFeaturedProduct);
        gridViewBestSellerProduct = (GridView) rootView.findViewById(R.id.gridViewBestSellerProduct);
        gridViewAllProducts = (ExpandableHeightGridView) rootView.findViewById(R.id.gridViewAllProducts);
        gridViewAllProducts.setExpanded(true);

        sliderLayout = (SliderLayout) rootView.findViewById(R.id.sliderBanner);
        sliderLayout.setCustomIndicator((PagerIndicator) rootView.findViewById(R.id.custom_indicator));
        // Hidden until showBanners finds the first banner turned on.
        sliderLayout.setVisibility(View.GONE);
        // The slider height below is the screen width times 9 / 16 in integer pixels; for example,
        // 1080 px wide gives 9720 / 16 = 607 px, with the fraction dropped.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 16:9, as on MainActivity.
        sliderLayout.getLayoutParams().height = displayMetrics.widthPixels * 9 / 16;

        rootView.findViewById(R.id.textViewSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 101 routes the search screen's result to onActivityResult, where an
                // OK result refreshes the cart icon.
                startActivityForResult(new Intent(mActivity, CariActivity.class), 101);
            }
        });

        ((Button) rootView.findViewById(R.id.buttonAllProducts)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, KategoriActivity.class);
                // The category screen gets id "0" and the all-products title when it is opened
                // from this button, rather than from a real category.
                intent.putExtra("idkategori", "0");
                intent.putExtra("nama", "Semua Produk");
                startActivityForResult(intent, 101);
            }
        });

        // The second argument becomes the e-voucher screen's "kategori" extra; each of the four
        // buttons passes its own number, from 1 to 4.
        setEVoucherButton(R.id.buttonPulsa, 1);
        setEVoucherButton(R.id.buttonData, 2);
        setEVoucherButton(R.id.buttonListrik, 3);
        setEVoucherButton(R.id.buttonLainnya, 4);

        textViewNotificationBadge = (TextView) rootView.findViewById(R.id.textViewNotificationBadge);
        textViewChatBadge = (TextView) rootView.findViewById(R.id.textViewChatBadge);
        ((ImageButton) rootView.findViewById(R.id.imageButtonPemberitahuan)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, PemberitahuanActivity.class));
            }
        });
        ((ImageButton) rootView.findViewById(R.id.imageButtonChat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat needs a login. Guests go to the login screen with "to" = 1, the same extra
                // the e-voucher buttons send.
                if (dataPref.isLoggedIn()) {
                    startActivity(new Intent(mActivity, ChatActivity.class));
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    intent.putExtra("to", 1);
                    startActivity(intent);
                }
            }
        });

        // One listener serves all three product grids. It reads the product from the tapped grid's
        // own adapter, so each position is matched against that grid's own list.
        AdapterView.OnItemClickListener openProduct = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openBarang((BarangItem) parent.getAdapter().getItem(position));
            }
        };
        gridViewFeaturedProduct.setOnItemClickListener(openProduct);
        gridViewBestSellerProduct.setOnItemClickListener(openProduct);
        gridViewAllProducts.setOnItemClickListener(openProduct);

        // execute() places these tasks on AsyncTask's default serial executor, so the requests run
        // one after another in this order. The tasks GetStore starts queue behind them.
        new GetStatus().execute(dataPref.getUsername());
        new GetStore().execute(dataPref.getUsername());
        new GetKategori().execute(dataPref.getUsername());
        if (dataPref.isLoggedIn()) {
            new CheckMember().execute();
        }
        return rootView;
    }

    /**
     * Looks the button up in rootView, so it must run after the layout is inflated. The category
     * number is final so that the click handler can capture it.
     */
    private void setEVoucherButton(int id, final int kategori) {
        ((Button) rootView.findViewById(id)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // E-voucher screens need a login. Guests are sent to login with "to" = 1 instead.
                Intent intent;
                if (dataPref.isLoggedIn()) {
                    intent = new Intent(mActivity, EVoucherActivity.class);
                    intent.putExtra("kategori", kategori);
                } else {
                    intent = new Intent(mActivity, LoginActivity.class);
                    intent.putExtra("to", 1);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badges are rebuilt on every resume, so changes made while another screen was open
        // show up on return.
        textViewNotificationBadge.setVisibility(notificationPref.getPrefNotification() ? View.VISIBLE : View.GONE);
        int chat = notificationPref.getPrefChatNumber();
        if (notificationPref.getPrefChat() && chat > 0) {
            // Capped so the badge shows at most two digits; for example, 150 unread chats show as
            // "99".
            textViewChatBadge.setText(String.valueOf(Math.min(chat, 99)));
            textViewChatBadge.setVisibility(View.VISIBLE);
        } else {
            textViewChatBadge.setVisibility(View.GONE);
        }
        // Rebuilds the options menu, which re-runs onCreateOptionsMenu so that the cart icon and
        // the Info item reflect the current state.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main_cart, menu);
        MenuItem actionCart = menu.findItem(R.id.action_cart);
        // The cart icon switches to its "on" drawable when the cart holds at least one item.
        actionCart.setIcon(cart.getJumlahBarang() > 0 ? R.drawable.ic_shopping_cart_on : R.drawable.ic_shopping_cart);
        // The Info item is hidden whenever infoEnable is false, which includes the whole time
        // GetStatus's request is running.
        menu.findItem(R.id.action_info).setVisible(infoEnable);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A product screen reports RESULT_OK when the cart changed, so the cart icon is rebuilt.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Opens the product screen with the product's fields as extras, for request code 101.
     */
    void openBarang(BarangItem item) {
        Intent intent = new Intent(mActivity, BarangActivity.class);
        intent.putExtra("idbarang", item.getIdbarang());
        intent.putExtra("nama", item.getNama());
        intent.putExtra("harga", item.getHarga());
        intent.putExtra("jumlah", item.getJumlah());
        intent.putExtra("berat", item.getBerat());
        intent.putExtra("deskripsi", item.getDeskripsi());
        intent.putExtra("gambar", item.getGambar());
        intent.putExtra("gambar2", item.getGambar2());
        intent.putExtra("gambar3", item.getGambar3());
        intent.putExtra("gambar4", item.getGambar4());
        intent.putExtra("gambar5", item.getGambar5());
        intent.putExtra("harga_lama", item.getHarga_lama());
        intent.putExtra("harga_grosir1", item.getHargaGrosir1());
        intent.putExtra("harga_grosir2", item.getHargaGrosir2());
        intent.putExtra("harga_grosir3", item.getHargaGrosir3());
        intent.putExtra("harga_grosir4", item.getHargaGrosir4());
        intent.putExtra("harga_grosir5", item.getHargaGrosir5());
        intent.putExtra("harga_grosir1_minimal", item.getHargaGrosir1Minimal());
        intent.putExtra("harga_grosir2_minimal", item.getHargaGrosir2Minimal());
        intent.putExtra("harga_grosir3_minimal", item.getHargaGrosir3Minimal());
        intent.putExtra("harga_grosir4_minimal", item.getHargaGrosir4Minimal());
        intent.putExtra("harga_grosir5_minimal", item.getHargaGrosir5Minimal());
        intent.putExtra("link_bukalapak", item.getLink_bukalapak());
        intent.putExtra("link_tokopedia", item.getLink_tokopedia());
        intent.putExtra("link_shopee", item.getLink_shopee());
        intent.putExtra("url", item.getUrl());
        // The ten variation name and count pairs sit in a ten-row table so the loop can write keys
        // variasi1_nama through variasi10_jumlah; for example, i = 0 gives "variasi1_nama" and
        // "variasi1_jumlah".
        String[][] variasi = {
                {item.getVariasi1_nama(), item.getVariasi1_jumlah()}, {item.getVariasi2_nama(), item.getVariasi2_jumlah()},
                {item.getVariasi3_nama(), item.getVariasi3_jumlah()}, {item.getVariasi4_nama(), item.getVariasi4_jumlah()},
                {item.getVariasi5_nama(), item.getVariasi5_jumlah()}, {item.getVariasi6_nama(), item.getVariasi6_jumlah()},
                {item.getVariasi7_nama(), item.getVariasi7_jumlah()}, {item.getVariasi8_nama(), item.getVariasi8_jumlah()},
                {item.getVariasi9_nama(), item.getVariasi9_jumlah()}, {item.getVariasi10_nama(), item.getVariasi10_jumlah()}};
        for (int i = 0; i < variasi.length; i++) {
            intent.putExtra("variasi" + (i + 1) + "_nama", variasi[i][0]);
            intent.putExtra("variasi" + (i + 1) + "_jumlah", variasi[i][1]);
        }
        intent.putExtra("diskon", item.getDiskon());
        intent.putExtra("statistik", item.getStatistik());
        intent.putExtra("dilihat", item.getDilihat());
        intent.putExtra("terjual", item.getTerjual());
        intent.putExtra("preorder", item.getPreorder());
        startActivityForResult(intent, 101);
    }

    /**
     * One product of a "barang" array, with every key the product lists send.
     */
    static BarangItem toBarangItem(JSONObject json) throws JSONException {
        BarangItem item = new BarangItem();
        // getString throws JSONException for any missing required key, so one incomplete product
        // ends the caller's loop in its catch block. Products added before it stay in the list,
        // but the caller's adapter update (and, in GetBarang, page++) is skipped.
        item.setIdbarang(json.getString("idbarang"));
        item.setNama(json.getString("nama"));
        item.setHarga(json.getString("harga"));
        item.setHarga_lama(json.getString("harga_lama"));
        item.setHargaGrosir1(json.getString("harga_grosir1"));
        item.setHargaGrosir2(json.getString("harga_grosir2"));
        item.setHargaGrosir3(json.getString("harga_grosir3"));
        item.setHargaGrosir4(json.getString("harga_grosir4"));
        item.setHargaGrosir5(json.getString("harga_grosir5"));
        item.setHargaGrosir1Minimal(json.getString("harga_grosir1_minimal"));
        item.setHargaGrosir2Minimal(json.getString("harga_grosir2_minimal"));
        item.setHargaGrosir3Minimal(json.getString("harga_grosir3_minimal"));
        item.setHargaGrosir4Minimal(json.getString("harga_grosir4_minimal"));
        item.setHargaGrosir5Minimal(json.getString("harga_grosir5_minimal"));
        item.setJumlah(json.getString("jumlah"));
        item.setBerat(json.getString("berat"));
        item.setDeskripsi(json.getString("deskripsi"));
        item.setGambar(json.getString("gambar"));
        item.setGambar2(json.getString("gambar2"));
        item.setGambar3(json.getString("gambar3"));
        item.setGambar4(json.getString("gambar4"));
        item.setGambar5(json.getString("gambar5"));
        item.setLink_bukalapak(json.getString("link_bukalapak"));
        item.setLink_tokopedia(json.getString("link_tokopedia"));
        item.setLink_shopee(json.getString("link_shopee"));
        item.setUrl(json.getString("url"));
        item.setVariasi1_nama(json.getString("variasi1_nama"));
        item.setVariasi1_jumlah(json.getString("variasi1_jumlah"));
        item.setVariasi2_nama(json.getString("variasi2_nama"));
        item.setVariasi2_jumlah(json.getString("variasi2_jumlah"));
        item.setVariasi3_nama(json.getString("variasi3_nama"));
        item.setVariasi3_jumlah(json.getString("variasi3_jumlah"));
        item.setVariasi4_nama(json.getString("variasi4_nama"));
        item.setVariasi4_jumlah(json.getString("variasi4_jumlah"));
        item.setVariasi5_nama(json.getString("variasi5_nama"));
        item.setVariasi5_jumlah(json.getString("variasi5_jumlah"));
        item.setVariasi6_nama(json.getString("variasi6_nama"));
        item.setVariasi6_jumlah(json.getString("variasi6_jumlah"));
        item.setVariasi7_nama(json.getString("variasi7_nama"));
        item.setVariasi7_jumlah(json.getString("variasi7_jumlah"));
        item.setVariasi8_nama(json.getString("variasi8_nama"));
        item.setVariasi8_jumlah(json.getString("variasi8_jumlah"));
        item.setVariasi9_nama(json.getString("variasi9_nama"));
        item.setVariasi9_jumlah(json.getString("variasi9_jumlah"));
        item.setVariasi10_nama(json.getString("variasi10_nama"));
        item.setVariasi10_jumlah(json.getString("variasi10_jumlah"));
        // These keys are optional. diskon and preorder default to "0", and optString without a
        // default gives an empty string for the three statistics.
        item.setDiskon(json.optString("diskon", "0"));
        item.setPreorder(json.optString("preorder", "0"));
        item.setDilihat(json.optString("dilihat"));
        item.setTerjual(json.optString("terjual"));
        item.setStatistik(json.optString("statistik"));
        return item;
    }

    /**
     * Posts one request with the store username (and any extra pairs) and returns the answer, or
     * null when the server could not be reached.
     */
    static JSONObject post(String path, String username, String... pairs) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        // Reads the pairs two at a time, as key then value; for example, ("p", "2") adds p=2. An
        // odd trailing key with no value is dropped, and a pair whose key is "username" replaces
        // the store username.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        // The parsed answer is returned directly, so every caller runs this from doInBackground,
        // off the main thread.
        return new JSONParser().makeHttpRequest("https://api.storeapp.example/api/client_api_v2/" + path, "POST", params);
    }

    /**
     * The premium check: the Info menu shows only while the store is not premium.
     */
    class GetStatus extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Info is hidden, and saved as hidden, before the request. It therefore stays hidden
            // when the server cannot be reached or the answer lacks a key.
            infoEnable = false;
            dataPref.setInfo(false);
            mActivity.invalidateOptionsMenu();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return post("check_premium", args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                showToast.ToastError();
                return;
            }
            try {
                // Both "active" and "success" must be present, or the catch leaves Info hidden.
                // For example, success 1 and active 1 give false (hidden), success 1 and active 0
                // give true, and success 0 gives true.
                int active = json.getInt("active");
                infoEnable = !(json.getInt("success") == 1 && active == 1);
                dataPref.setInfo(infoEnable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after a parse failure as well, so the menu always matches the final infoEnable
            // value.
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Loads the store settings, saves every one of them and shows the sections they turn on.
     */
    class GetStore extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {
            return post("get_store", args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json == null) {
                showToast.ToastError();
                return;
            }
            try {
                // A failure answer shows the server's message and changes nothing else, so every
                // section stays as onCreateView left it.
                if (json.getInt("success") != 1) {
                    Toast.makeText(mActivity, json.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                dataPref.setNamaToko(json.getString("namatoko"));
                dataPref.setTentang(json.getString("tentang"));
                dataPref.setSms(json.getString("sms"));
                dataPref.setBbm(json.getString("bbm"));
                dataPref.setWa(json.getString("wa"));
                dataPref.setLine(json.getString("line"));
                dataPref.setPembayaran(json.getString("pembayaran"));
                dataPref.setBanner(json.getInt("banner"));
                dataPref.setBannerDesc(json.getString("banner_description"));
                // These two values arrive as strings and are converted with Integer.parseInt
                // before they are saved.
                dataPref.setKodePembayaran(Integer.parseInt(json.getString("pembayaran_kode")));
                dataPref.setDropship(Integer.parseInt(json.getString("dropship")));
                dataPref.setLokasiLat(json.getString("lokasi_lat"));
                dataPref.setLokasiLon(json.getString("lokasi_lon"));
                dataPref.setPengiriman(json.getInt("pengiriman"));
                dataPref.setDelivery(json.getInt("delivery"));
                dataPref.setSaldo(json.getInt("saldo"));
                dataPref.setJenis(json.getInt("jenis"));
                dataPref.setWebsite(json.getString("website"));
                // When a key is absent, the payment, shipping and confirmation menus default to on
                // (1), and chat and testimonials default to off (0).
                dataPref.setMenuPembayaran(json.optInt("menu_pembayaran", 1));
                dataPref.setMenuPengiriman(json.optInt("menu_pengiriman", 1));
                dataPref.setMenuKonfirmasi(json.optInt("menu_konfirmasi", 1));
                dataPref.setMenuChat(json.optInt("menu_chat", 0));
                dataPref.setMenuTestimoni(json.optInt("menu_testimoni", 0));
                // The display title falls back to the store name. The fallback getString is
                // evaluated first, but namatoko has already been read above.
                dataPref.setJudulToko(json.optString("judultoko", json.getString("namatoko")));
                dataPref.setContactEmail(json.optString("contact_email", ""));
                dataPref.setTelegram(json.optString("telegram", ""));
                dataPref.setFacebook(json.optString("facebook", ""));
                dataPref.setInstagram(json.optString("instagram", ""));

                ActionBar actionBar = ((AppCompatActivity) mActivity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(new CustomActionBar(mActivity).setActionBar(dataPref.getNamaToko()));
                }

                // GetKategori also sets this section's visibility. Whichever task finishes last
                // decides it, and GetKategori also hides the section when the list is empty.
                layoutKategori.setVisibility(json.getInt("menu_kategori") == 0 ? View.GONE : View.VISIBLE);
                layoutEvoucher.setVisibility(json.getInt("evoucher") == 1 ? View.VISIBLE : View.GONE);

                // The welcome page is loaded only when welcome_message is 1; otherwise its WebView
                // stays hidden.
                if (json.getInt("welcome_message") == 1) {
                    showWelcome();
                }
                showBanners(json);

                // The flag is compared as the string "1", and the strip loads only when a featured
                // category id other than "0" is also set. For example, "1" with id "0" hides the
                // strip.
                if (json.getString("kategori_pilihan").equals("1") && !json.getString("kategori_pilihan_idkategori").equals("0")) {
                    layoutFeaturedProduct.setVisibility(View.VISIBLE);
                    new GetProdukStrip("get_featured_products", gridViewFeaturedProduct, layoutLoadingFeaturedProduct, barangItemsPilihan).execute(dataPref.getUsername());
                } else {
                    layoutFeaturedProduct.setVisibility(View.GONE);
                }
                if (json.getString("kategori_terlaris").equals("1") && !json.getString("kategori_terlaris_idkategori").equals("0")) {
                    layoutBestSellerProduct.setVisibility(View.VISIBLE);
                    new GetProdukStrip("get_best_seller_products", gridViewBestSellerProduct, layoutLoadingBestSellerProduct, barangItemsTerlaris).execute(dataPref.getUsername());
                } else {
                    layoutBestSellerProduct.setVisibility(View.GONE);
                }
                if (json.getString("kategori_terbaru").equals("1")) {
                    layoutProducts.setVisibility(View.VISIBLE);
                    // The first page request uses page, which onCreateView reset to 1.
                    new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
                    gridViewAllProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // The next page starts only when the last item is visible, no request
                            // is running, the server has not failed, and page has not passed the
                            // total. For example, with pages = 3 and three pages loaded, page is 4
                            // and 4 <= 3 fails, so no fourth request is made.
                            if (!noProduct && !loadingMore && firstVisibleItem + visibleItemCount == totalItemCount && page <= pages) {
                                new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
                            }
                        }
                    });
                } else {
                    layoutProducts.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the slider from the three banner flags. Each of banner, banner2 and banner3 equal
     * to 1 adds one slide, whose image name is the store username plus "", "_2" or "_3".
     * banner_updated is appended as a query string, so a new value gives the image a new URL.
     */
    void showBanners(JSONObject json) throws JSONException {
        String bannerUpdated = json.getString("banner_updated");
        String[] suffix = {"", "_2", "_3"};
        String[] key = {"banner", "banner2", "banner3"};
        // Removes earlier slides so that calling this again does not add them twice.
        sliderLayout.removeAllSliders();
        for (int i = 0; i < 3; i++) {
            if (json.optInt(key[i]) != 1) continue;
            // The 1-based banner number goes into a final local so each click handler sends its
            // own number to PromoActivity; for example, the third banner sends 3.
            final int bannerId = i + 1;
            DefaultSliderView defaultSliderView = new DefaultSliderView(mActivity);
            defaultSliderView
                    .image("https://api.storeapp.example/gambar/banner/" + dataPref.getUsername() + suffix[i] + ".jpg?" + bannerUpdated)
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    Intent intent = new Intent(mActivity, PromoActivity.class);
                    intent.putExtra("bannerId", bannerId);
                    startActivity(intent);
                }
            });
            sliderLayout.addSlider(defaultSliderView);
        }
        // As on MainActivity, banner 1 decides whether the slider shows at all.
        if (json.getInt("banner") == 1) {
            sliderLayout.setVisibility(View.VISIBLE);
            // After a rebuild, the slider starts again from the first slide.
            sliderLayout.setCurrentPosition(0);
        } else {
            sliderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the store's welcome page into the hidden WebView, which becomes visible when a page
     * finishes loading. Links tapped inside it never navigate the embedded view.
     */
    void showWelcome() {
        webViewWelcome.getSettings().setJavaScriptEnabled(true);
        webViewWelcome.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webViewWelcome.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Links open in the app's web page screen, other schemes in the system.
                String url = request.getUrl().toString();
                Intent intent;
                // For example, an https link opens WebViewActivity with that URL as its "url"
                // extra, while a tel: or mailto: link goes to ACTION_VIEW for the system to
                // handle.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("url", url);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                startActivity(intent);
                // Returning true keeps the welcome WebView on its own page after every link tap.
                return true;
            }
        });
        webViewWelcome.loadUrl("https://api.storeapp.example/data/welcome/?idtoko=" + dataPref.getUsername());
    }

    /**
     * Loads the store's categories into one horizontal row, with a column for each category. The
     * section is hidden when the answer's menu_kategori flag is 0 or the list comes back empty.
     */
    class GetKategori extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            layoutLoadingKategori.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return post("get_categories", args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            layoutLoadingKategori.setVisibility(View.GONE);
            if (json == null) {
                showToast.ToastError();
                return;
            }
            try {
                if (json.getInt("success") != 1) return;
                JSONArray jsonArray = json.getJSONArray("kategori");
                // The list is cleared before it is refilled, so a repeated load replaces the
                // categories instead of adding to them.
                kategoriItems.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    KategoriItem item = new KategoriItem();
                    item.setIdkategori(jsonObject.getString("idkategori"));
                    item.setNama(jsonObject.getString("nama"));
                    item.setGambar(jsonObject.getString("gambar"));
                    kategoriItems.add(item);
                }
                // The categories answer carries its own menu_kategori flag, checked here because
                // this task can finish after GetStore has already shown the section.
                if (json.getInt("menu_kategori") == 0 || kategoriItems.isEmpty()) {
                    layoutKategori.setVisibility(View.GONE);
                    return;
                }
                layoutKategori.setVisibility(View.VISIBLE);
                // One column per category keeps every category on a single row; for example, 6
                // categories give 6 columns and a grid 6 * CATEGORY_LAYOUT_WIDTH px wide.
                gridViewKategori.setNumColumns(kategoriItems.size());
                gridViewKategori.getLayoutParams().width = kategoriItems.size() * CATEGORY_LAYOUT_WIDTH;
                gridViewKategori.setAdapter(new MainKategoriAdapter(mActivity, kategoriItems));
                gridViewKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(mActivity, KategoriActivity.class);
                        // The position indexes kategoriItems directly, which matches because the
                        // adapter was built over this same list.
                        intent.putExtra("idkategori", kategoriItems.get(position).getIdkategori());
                        intent.putExtra("nama", kategoriItems.get(position).getNama());
                        startActivityForResult(intent, 101);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One horizontal strip of products (featured or best seller): one grid column a product.
     */
    class GetProdukStrip extends AsyncTask<String, String, JSONObject> {
        /**
         * The API path posted for this strip, chosen by GetStore.
         */
        final String path;
        final GridView gridView;
        final LinearLayout layoutLoading;
        /**
         * The list this strip owns. It is cleared and refilled on each successful answer.
         */
        final ArrayList<BarangItem> items;

        GetProdukStrip(String path, GridView gridView, LinearLayout layoutLoading, ArrayList<BarangItem> items) {
            this.path = path;
            this.gridView = gridView;
            this.layoutLoading = layoutLoading;
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            layoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return post(path, args[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            layoutLoading.setVisibility(View.GONE);
            if (json == null) {
                showToast.ToastError();
                return;
            }
            try {
                if (json.getInt("success") != 1) return;
                JSONArray jsonArray = json.getJSONArray("barang");
                // Cleared first so that a repeated load does not duplicate products.
                items.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add(toBarangItem(jsonArray.getJSONObject(i)));
                }
                // The column count and grid width come from the server's jumlah_barang, not from
                // the array length; for example, 8 gives 8 columns and a grid 8 *
                // PRODUCT_LAYOUT_WIDTH px wide.
                int numColumns = json.getInt("jumlah_barang");
                gridView.setNumColumns(numColumns);
                gridView.getLayoutParams().width = numColumns * PRODUCT_LAYOUT_WIDTH;
                gridView.setAdapter(new BarangAdapter(mActivity, items, 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One page of all products, appended to the grid.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the request starts, so the scroll listener, also on
            // the main thread, sees it before its next check.
            loadingMore = true;
            layoutLoadingAllProducts.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // args[0] is the store username, and args[1] is the page number as a string, sent
            // under the key "p".
            return post("get_all_products", args[0], "p", args[1]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleared before any return. When the answer is missing, page has not advanced, so the
            // next scroll to the end retries the same page.
            loadingMore = false;
            layoutLoadingAllProducts.setVisibility(View.GONE);
            if (json == null) {
                showToast.ToastError();
                return;
            }
            try {
                if (json.getInt("success") != 1) {
                    // Setting noProduct stops every later scroll-triggered load in this view.
                    noProduct = true;
                    Toast.makeText(mActivity, json.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The total is updated from each answer, so the scroll check always uses the
                // latest count.
                pages = json.getInt("pages");
                JSONArray jsonArray = json.getJSONArray("barang");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Products are appended to the shared list, so pages add up; for example, two
                    // pages of 20 leave 40 products in the grid.
                    barangItems.add(toBarangItem(jsonArray.getJSONObject(i)));
                }
                // The first page of a view creates and attaches the adapter. Later pages hand it
                // the same list and notify it, so the grid keeps its place.
                if (barangAdapter == null) {
                    barangAdapter = new BarangAdapter(mActivity, barangItems, 0);
                    gridViewAllProducts.setAdapter(barangAdapter);
                } else {
                    barangAdapter.setProduct(barangItems);
                    barangAdapter.notifyDataSetChanged();
                }
                // page advances only after a page has parsed; for example, once page 1 loads, the
                // next scroll request asks for page 2.
                page++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks that the member's session is still valid and hands the server the push token. A
     * refusal logs the member out and goes to the login screen, as MainActivity does.
     */
    class CheckMember extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... args) {
            // Sends the store username, the saved member email and token, and a fixed "versi"
            // value as the extra pairs.
            return post("member_check", dataPref.getUsername(), "email", dataPref.getMemberEmail(),
                    "token", dataPref.getMemberToken(), "versi", "155");
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A missing answer is ignored without a message, so a network failure never logs the
            // member out.
            if (json == null) return;
            try {
                if (json.getInt("success") != 1) {
                    Toast.makeText(mActivity, json.getString("message"), Toast.LENGTH_LONG).show();
                    // Clears the saved member data before going to login, so the app no longer
                    // counts the member as logged in.
                    dataPref.setMember(null, null, null, null, false);
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the existing task, so Back from the login
                    // screen cannot return to this home screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    mActivity.finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
