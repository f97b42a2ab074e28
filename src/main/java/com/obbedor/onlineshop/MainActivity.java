/*
 * Builds the shop's home screen. On start it reads the store id from an app asset and checks
 * connectivity. It then starts several AsyncTask requests whose onPostExecute callbacks fill the
 * drawer header, banner slider, welcome WebView, category row and product grids. GetStore's
 * response decides which sections appear and starts the featured, best-seller and paged
 * all-products loads, while GetKategori fills the categories alongside it. Shared fields carry
 * state between these callbacks: the item lists that click listeners index into, the page counters
 * and loadingMore flag behind the infinite scroll, and infoEnable, which onCreateOptionsMenu reads
 * whenever the menu is invalidated.
 */
package com.obbedor.onlineshop;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obbedor.onlineshop.activity.AccountActivity;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.CariActivity;
import com.obbedor.onlineshop.activity.CekOngkirActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.EVoucherActivity;
import com.obbedor.onlineshop.activity.FavoritActivity;
import com.obbedor.onlineshop.activity.HubungiActivity;
import com.obbedor.onlineshop.activity.InfoActivity;
import com.obbedor.onlineshop.activity.KategoriActivity;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.KonfirmasiActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PembayaranActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PesananActivity;
import com.obbedor.onlineshop.activity.PromoActivity;
import com.obbedor.onlineshop.activity.TentangActivity;
import com.obbedor.onlineshop.activity.TestimoniActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.adapter.KategoriAdapter;
import com.obbedor.onlineshop.adapter.MainKategoriAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.ConnectionDetector;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.helper.ExpandableHeightGridView;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KategoriItem;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the drawer's item listener, so every drawer menu tap arrives in
 * onNavigationItemSelected. Login state from DataPref decides which drawer items show and where
 * guarded buttons lead. Request code 101 is shared by the screens whose return may change the
 * cart, so onActivityResult can refresh the cart icon.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Persistent store for the store id, theme color, member session and the store settings that
     * GetStore copies in. The tasks and click handlers here read it instead of keeping their own
     * copies.
     */
    DataPref dataPref;
    /**
     * Used for the shared connection-error toast when a request comes back with no JSON at all.
     */
    ShowToast showToast;

    NavigationView navigationView;

    ListView listView;
    /**
     * Banner carousel. It stays hidden until GetStore's response enables the first banner, and it
     * is then filled with one slide per enabled banner.
     */
    SliderLayout sliderLayout;

    Button buttonPulsa,buttonData,buttonListrik,buttonLainnya;
    Button buttonAllProducts;

    /**
     * Sideways-scrolling product strips. Each gets one column per product and a width of columns ×
     * PRODUCT_LAYOUT_WIDTH, so the items sit in a single row instead of wrapping.
     */
    GridView gridViewFeaturedProduct, gridViewLatestProduct, gridViewBestSellerProduct;
    /**
     * The paged all-products grid. Its scroll listener, installed by GetStore, requests further
     * pages as the user reaches the end.
     */
    ExpandableHeightGridView gridViewAllProducts;
    /**
     * One adapter per grid. barangAdapter is made once on the first page and reused for later
     * pages; the other three are rebuilt each time their task succeeds.
     */
    BarangAdapter barangAdapter, barangAdapterPilihan, barangAdapterTerbaru, barangAdapterTerlaris;

    ImageButton imageButtonSearch;
    LinearLayout layoutFeaturedProduct, layoutLatestProduct, layoutBestSellerProduct, layoutAllProducts, layoutProducts;
    LinearLayout layoutFeaturedProductBackground, layoutBestSellerProductBackground, layoutAllProductsBackground;
    LinearLayout layoutLoadingFeaturedProduct, layoutLoadingLatestProduct, layoutLoadingBestSellerProduct, layoutLoadingAllProducts;
    LinearLayout layoutHeader, layoutSearch, layoutEvoucher;
    RelativeLayout layoutBackground;
    TextView textViewSearch;
    CircleImageView circleImageViewProfile;
    TextView textViewNama, textViewSaldo;
    View bannerView;
    WebView webViewWelcome;

    View viewHeader;

    /**
     * Section flags from GetStore, kept as the server's strings. A section turns on for the text
     * "1"; the featured and best-seller sections also need a category id other than "0".
     */
    String kategori_pilihan;
    String kategori_pilihan_idkategori;
    String kategori_terlaris, kategori_terlaris_idkategori;
    /**
     * When "1", GetStore shows the all-products section, loads its first page and installs the
     * paging listener.
     */
    String kategori_terbaru;

    /**
     * Store id read by getUsername from the asset file. It is also compared with the host of an
     * incoming link in onCreate.
     */
    String username;
    /**
     * Value from GetStore appended as a query string to each banner image URL. A new value gives a
     * new URL, so the slider fetches the current images instead of reusing a cached copy.
     */
    String banner_updated;

    CustomActionBar customActionBar;

    KategoriAdapter kategoriAdapter;

    ListView listViewKategori;
    LinearLayout layoutKategori, layoutListKategori, layoutLoadingKategori;
    /**
     * Filled by GetKategori and shared by the drawer list adapter and the category grid adapter.
     * Both click listeners index into this list by position.
     */
    ArrayList<KategoriItem> kategoriItems = new ArrayList<>();
    GridView gridViewKategori;
    MainKategoriAdapter mainKategoriAdapter;

    /**
     * Next page of all products to request. It starts at 1 and grows only after a page is parsed
     * successfully, so a failed request retries the same page on the next scroll.
     */
    int page = 1;
    /**
     * Total page count from the latest all-products response. It is 0 until the first response
     * arrives, so the scroll check page <= pages (1 <= 0) cannot start a second load before then.
     */
    int pages;
    /**
     * Set to 1 by GetStatus when the premium check gets no response. Its onPostExecute then shows
     * the connection toast.
     */
    int error = 0;
    /**
     * True while a category or product request is in flight, and the scroll listener starts no new
     * page while it is set. GetKategori and GetBarang both set it in onPreExecute and clear it in
     * onPostExecute.
     */
    boolean loadingMore = false;

    /**
     * Decides whether the info menu item is visible. GetStatus writes it, then invalidates the
     * menu so that onCreateOptionsMenu applies the new value.
     */
    boolean infoEnable = true;
    boolean loaded = false;

    /**
     * Created in onCreateOptionsMenu and read again in onOptionsItemSelected. The cart check on a
     * menu tap therefore relies on the menu having been built first.
     */
    Cart cart;
    int NumColumns = 5;
    /**
     * Pixel sizes read from dimension resources. The horizontal grids multiply them by their item
     * count to get their total width.
     */
    int PRODUCT_LAYOUT_WIDTH, PRODUCT_LAYOUT_HEIGHT;
    int CATEGORY_LAYOUT_WIDTH;

    /**
     * Backing lists for the four product grids. Each grid's click listener reads the item at the
     * tapped position from its matching list, so a list and its adapter must stay the same object.
     */
    ArrayList<BarangItem> barangItemsPilihan = new ArrayList<>();
    ArrayList<BarangItem> barangItemsTerbaru = new ArrayList<>();
    ArrayList<BarangItem> barangItemsTerlaris = new ArrayList<>();
    ArrayList<BarangItem> barangItems = new ArrayList<>();

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * after launch always shows the hint.
     */
    private long mBackPressed;
    /**
     * Window in milliseconds within which a second back press leaves the screen.
     */
    private static final int TIME_INTERVAL = 2000;

    int jumlah_barang_semua;

    ConnectionDetector connectionDetector;

    /**
     * Request code under which onCreate asks for storage and location together.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private static final int REQUEST_FINE_LOCATION = 111;

    /**
     * Sent to the server as "versi" by the member check and the version check.
     */
    int versionCode = 155;
    String versionName = "4.68";

    /**
     * Set when an all-products request reports failure. It stops the scroll listener from asking
     * for more pages until a later successful page clears it.
     */
    boolean noProduct = false;
    int lastPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is registered before the layout is inflated; attachBaseContext has
        // already wrapped the context, so the inflater applies it to the views created by
        // setContentView.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_main);

        dataPref = new DataPref(this);
        showToast = new ShowToast(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);

        viewHeader = navigationView.getHeaderView(0);
        layoutHeader = (LinearLayout) viewHeader.findViewById(R.id.layoutHeader);
        // dataPref.getColor() must be a string Color.parseColor accepts, such as "#RRGGBB".
        // Otherwise this call and every later parseColor call throws IllegalArgumentException, and
        // onCreate fails.
        layoutHeader.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        layoutSearch = (LinearLayout) findViewById(R.id.layoutSearch);
        layoutSearch.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        layoutFeaturedProductBackground = (LinearLayout) findViewById(R.id.layoutFeaturedProductBackground);
        layoutBestSellerProductBackground = (LinearLayout) findViewById(R.id.layoutBestSellerProductBackground);
        layoutAllProductsBackground = (LinearLayout) findViewById(R.id.layoutAllProductsBackground);

        layoutProducts = (LinearLayout) findViewById(R.id.layoutProducts);
        // Hidden until GetStore confirms that the all-products section is enabled.
        layoutProducts.setVisibility(View.GONE);

        Design design = new Design();
        // Two left-to-right gradients run from the theme color to the lighter shade that
        // Design.lightenColor returns for it.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {
                Color.parseColor(dataPref.getColor()), design.lightenColor(Color.parseColor(dataPref.getColor()))
        });

        GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,new int[] {
                Color.parseColor(dataPref.getColor()), design.lightenColor(Color.parseColor(dataPref.getColor()))
        });

        textViewNama = (TextView) viewHeader.findViewById(R.id.textViewNama);
        textViewSaldo = (TextView) viewHeader.findViewById(R.id.textViewSaldo);
        circleImageViewProfile = (CircleImageView) viewHeader.findViewById(R.id.circleImageViewProfile);

        layoutListKategori = (LinearLayout) viewHeader.findViewById(R.id.layoutListKategori);
        // The drawer's category list stays hidden until the category response or the store
        // settings turn it on.
        layoutListKategori.setVisibility(View.GONE);
        listViewKategori = (ListView) viewHeader.findViewById(R.id.listViewKategori);

        // Guests see a sign-in label and no balance. Members see their stored name, while the
        // balance text stays blank until GetData fills it.
        if(!dataPref.isLoggedIn()) {
            textViewNama.setText("Masuk");
            textViewSaldo.setVisibility(View.INVISIBLE);
        } else {
            textViewNama.setText(dataPref.getMemberNama());
            textViewSaldo.setText("");
        }

        // Each of the four header parts (the header itself, the name, the balance and the picture)
        // calls openProfile, so a tap anywhere in the header behaves the same.
        layoutHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });

        textViewNama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });
        textViewSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });
        circleImageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openProfile();
            }
        });

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        // Zero elevation removes the shadow between the action bar and the search strip below it,
        // which both take the theme color.
        getSupportActionBar().setElevation(0);

        customActionBar = new CustomActionBar(this);
        // The title stays empty until GetStore supplies the store name.
        getSupportActionBar().setTitle("");

        PRODUCT_LAYOUT_WIDTH = (int) getResources().getDimension(R.dimen.product_layout_width);
        PRODUCT_LAYOUT_HEIGHT = (int) getResources().getDimension(R.dimen.product_layout_height);
        CATEGORY_LAYOUT_WIDTH = (int) getResources().getDimension(R.dimen.category_layout_width);

        // On Android 5.0 and later the status bar gets a darker shade of the theme color. Each
        // channel is scaled by 0.7, and the compound assignment truncates to int: for #3366CC, red
        // 51 becomes 35, green 102 becomes 71 and blue 204 becomes 142.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(dataPref.getColor());

            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);

            double factor = 0.7;
            red *= factor;
            green *= factor;
            blue *= factor;

            int colorDark = Color.rgb(red, green, blue);
            Window window = this.getWindow();
            // The window must draw the system bar backgrounds, or the status bar color set next is
            // not shown.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorDark);
        }

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's menu icon to the drawer. syncState makes the icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Notifications open without any login check, unlike chat and the e-voucher buttons.
        ImageButton imageButtonPemberitahuan = (ImageButton) findViewById(R.id.imageButtonPemberitahuan);
        imageButtonPemberitahuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PemberitahuanActivity.class);
                startActivity(intent);
            }
        });


        // Chat needs a member session, so guests go to the login screen with "to" set to 1.
        ImageButton imageButtonChat = (ImageButton) findViewById(R.id.imageButtonChat);
        imageButtonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dataPref.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("to", 1);
                    startActivity(intent);
                }
            }
        });

        sliderLayout = (SliderLayout) findViewById(R.id.sliderBanner);
        sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
        // Stays hidden until GetStore adds slides and finds the first banner enabled.
        sliderLayout.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The banner is sized as a 16:9 frame across the full screen width, in integer math. A
        // 1080 px wide screen gives 1080 × 9 / 16 = 607 px, with 607.5 truncated.
        int screenWidth_px = displayMetrics.widthPixels;
        int bannerWidth_px = (((screenWidth_px) * 9 / 16));
        sliderLayout.getLayoutParams().height = bannerWidth_px;

        layoutFeaturedProduct = (LinearLayout) findViewById(R.id.layoutFeaturedProduct);
        layoutLatestProduct = (LinearLayout) findViewById(R.id.layoutLatestProduct);
        layoutLatestProduct.setVisibility(View.GONE);
        layoutBestSellerProduct = (LinearLayout) findViewById(R.id.layoutBestSellerProduct);
        layoutAllProducts = (LinearLayout) findViewById(R.id.layoutAllProducts);

        // The cast requires the section's background to be a shape drawable. Recoloring it tints
        // the section header with the theme color without replacing the shape.
        GradientDrawable bg = (GradientDrawable) layoutAllProducts.getBackground();
        bg.setColor(Color.parseColor(dataPref.getColor()));

        webViewWelcome = (WebView) findViewById(R.id.webViewWelcome);

        layoutEvoucher = (LinearLayout) findViewById(R.id.layoutEVoucher);

        layoutKategori = (LinearLayout) findViewById(R.id.layoutKategori);

        // Member-only drawer items are switched from the stored login state. GetStore may later
        // hide the payment-confirmation item again, depending on the store's settings.
        if(dataPref.isLoggedIn()) {
            navigationView.getMenu().findItem(R.id.action_login).setVisible(false);
            navigationView.getMenu().findItem(R.id.action_akun).setVisible(true);
            navigationView.getMenu().findItem(R.id.action_konfirmasi).setVisible(true);
            navigationView.getMenu().findItem(R.id.action_pesanan).setVisible(true);
            navigationView.getMenu().findItem(R.id.action_chat).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.action_login).setVisible(true);
            navigationView.getMenu().findItem(R.id.action_akun).setVisible(false);
            navigationView.getMenu().findItem(R.id.action_konfirmasi).setVisible(false);
            navigationView.getMenu().findItem(R.id.action_pesanan).setVisible(false);
            navigationView.getMenu().findItem(R.id.action_chat).setVisible(false);
        }

        // The strips and the category grid scroll sideways, so their horizontal scrollbars are
        // turned off below.
        gridViewFeaturedProduct = (GridView) findViewById(R.id.gridViewFeaturedProduct);
        gridViewLatestProduct = (GridView) findViewById(R.id.gridViewLatestProduct);
        gridViewBestSellerProduct = (GridView) findViewById(R.id.gridViewBestSellerProduct);
        gridViewKategori = (GridView) findViewById(R.id.gridViewKategori);
        gridViewAllProducts = (ExpandableHeightGridView) findViewById(R.id.gridViewAllProducts);
        gridViewAllProducts.setExpanded(true);

        gridViewFeaturedProduct.setHorizontalScrollBarEnabled(false);
        gridViewLatestProduct.setHorizontalScrollBarEnabled(false);
        gridViewBestSellerProduct.setHorizontalScrollBarEnabled(false);
        gridViewKategori.setHorizontalScrollBarEnabled(false);

        // Loading indicators for each section. Each task shows its indicator in onPreExecute and
        // hides it at the start of onPostExecute, so the indicator clears even when the response
        // is null.
        layoutLoadingFeaturedProduct = (LinearLayout) findViewById(R.id.layoutLoadingFeaturedProduct);
        layoutLoadingLatestProduct = (LinearLayout) findViewById(R.id.layoutLoadingLatestProduct);
        layoutLoadingBestSellerProduct = (LinearLayout) findViewById(R.id.layoutLoadingBestSellerProduct);
        layoutLoadingAllProducts = (LinearLayout) findViewById(R.id.layoutLoadingAllProducts);
        layoutLoadingKategori = (LinearLayout) findViewById(R.id.layoutLoadingKategori);

        buttonPulsa = (Button) findViewById(R.id.buttonPulsa);
        buttonData = (Button) findViewById(R.id.buttonData);
        buttonListrik = (Button) findViewById(R.id.buttonListrik);
        buttonLainnya = (Button) findViewById(R.id.buttonLainnya);

        buttonAllProducts = (Button) findViewById(R.id.buttonAllProducts);
        // Opens the catalogue with category id "0", which the catalogue screen receives as the
        // all-products choice. Request code 101 lets a RESULT_OK return refresh the cart icon
        // through onActivityResult.
        buttonAllProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, KategoriActivity.class);
                intent.putExtra("idkategori", "0");
                intent.putExtra("nama", "Semua Produk");
                startActivityForResult(intent, 101);
            }
        });
        // The four e-voucher buttons open the same screen with kategori 1 to 4, one value per
        // button. Guests are sent to the login screen with "to" = 1 instead.
        buttonPulsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, EVoucherActivity.class);
                    intent.putExtra("kategori", 1);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("to", 1);
                    startActivity(intent);
                }
            }
        });
        buttonData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, EVoucherActivity.class);
                    intent.putExtra("kategori", 2);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("to", 1);
                    startActivity(intent);
                }
            }
        });
        buttonListrik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, EVoucherActivity.class);
                    intent.putExtra("kategori", 3);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("to", 1);
                    startActivity(intent);
                }
            }
        });
        buttonLainnya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dataPref.isLoggedIn()) {
                    Intent intent = new Intent(MainActivity.this, EVoucherActivity.class);
                    intent.putExtra("kategori", 4);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    intent.putExtra("to", 1);
                    startActivity(intent);
                }
            }
        });

        // Both permissions are checked first, so that one request can cover whichever of them is
        // missing.
        boolean write;
        boolean fineLocation;

        int resultWrite = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (resultWrite == PackageManager.PERMISSION_GRANTED) {
            write = true;
        } else {
            write = false;
        }

        int resultFineLocation = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (resultFineLocation == PackageManager.PERMISSION_GRANTED) {
            fineLocation = true;
        } else {
            fineLocation = false;
        }

        String[] permission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Both permissions are requested together under REQUEST_WRITE_STORAGE when either is
        // missing, including one that is already granted. The results come back in the order of
        // this array, and onRequestPermissionsResult relies on that order.
        if(!write || !fineLocation) {
            ActivityCompat.requestPermissions(MainActivity.this, permission, REQUEST_WRITE_STORAGE);
        }

        connectionDetector = new ConnectionDetector(this);
        // When offline, the activity shows a dialog that cannot be dismissed by tapping outside,
        // and its OK button closes the screen. In that case none of the loading tasks, the search
        // handler or the grid click handlers are set up.
        if(!connectionDetector.isConnectingToInternet()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Error");
            alertDialog.setMessage("Tidak ada koneksi internet.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            alertDialog.show();

        } else {

            // Must run before the tasks below, because each of them sends dataPref.getUsername(),
            // and that value is written here from the asset file.
            getUsername();

            // GetStatus and GetStore start in parallel. GetStore's callback starts the product
            // loads, so the order in which the sections fill in is not fixed.
            new GetStatus().execute(dataPref.getUsername());
            new GetStore().execute(dataPref.getUsername());

            // Only a signed-in member is checked against the server. A rejected session is
            // cleared, and the app moves to the login screen.
            if(dataPref.isLoggedIn()) {
                new CheckMember().execute();
            }

            // Looked up only in the online branch, where its click handler is also set.
            textViewSearch = (TextView) findViewById(R.id.textViewSearch);

            // Categories load alongside the store settings. GetKategori sends only its first
            // argument, so the page value passed here does not change the request.
            new GetKategori().execute(dataPref.getUsername(), String.valueOf(page));

            // Search opens with request code 101, so a cart change made from there refreshes the
            // cart icon on return.
            textViewSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, CariActivity.class);
                    startActivityForResult(intent, 101);
                }
            });

            // Passes every field of the tapped featured product as extras, so the detail screen
            // has the full record without fetching it again. The position indexes
            // barangItemsPilihan, the list that the featured adapter was built on.
            gridViewFeaturedProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MainActivity.this, BarangActivity.class);

                    intent.putExtra("idbarang", barangItemsPilihan.get(position).getIdbarang());
                    intent.putExtra("nama", barangItemsPilihan.get(position).getNama());
                    intent.putExtra("harga", barangItemsPilihan.get(position).getHarga());
                    intent.putExtra("jumlah", barangItemsPilihan.get(position).getJumlah());
                    intent.putExtra("berat", barangItemsPilihan.get(position).getBerat());
                    intent.putExtra("deskripsi", barangItemsPilihan.get(position).getDeskripsi());
                    intent.putExtra("gambar", barangItemsPilihan.get(position).getGambar());
                    intent.putExtra("gambar2", barangItemsPilihan.get(position).getGambar2());
                    intent.putExtra("gambar3", barangItemsPilihan.get(position).getGambar3());
                    intent.putExtra("gambar4", barangItemsPilihan.get(position).getGambar4());
                    intent.putExtra("gambar5", barangItemsPilihan.get(position).getGambar5());
                    intent.putExtra("harga_lama", barangItemsPilihan.get(position).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItemsPilihan.get(position).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItemsPilihan.get(position).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItemsPilihan.get(position).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItemsPilihan.get(position).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItemsPilihan.get(position).getHargaGrosir5());
                    intent.putExtra("harga_grosir1_minimal", barangItemsPilihan.get(position).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItemsPilihan.get(position).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItemsPilihan.get(position).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItemsPilihan.get(position).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItemsPilihan.get(position).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItemsPilihan.get(position).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItemsPilihan.get(position).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItemsPilihan.get(position).getLink_shopee());
                    intent.putExtra("url", barangItemsPilihan.get(position).getUrl());
                    intent.putExtra("variasi1_nama", barangItemsPilihan.get(position).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItemsPilihan.get(position).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItemsPilihan.get(position).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItemsPilihan.get(position).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItemsPilihan.get(position).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItemsPilihan.get(position).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItemsPilihan.get(position).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItemsPilihan.get(position).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItemsPilihan.get(position).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItemsPilihan.get(position).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItemsPilihan.get(position).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItemsPilihan.get(position).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItemsPilihan.get(position).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItemsPilihan.get(position).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItemsPilihan.get(position).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItemsPilihan.get(position).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItemsPilihan.get(position).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItemsPilihan.get(position).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItemsPilihan.get(position).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItemsPilihan.get(position).getVariasi10_jumlah());

                    startActivityForResult(intent, 101);

                }
            });

            // Same set of extras as the featured grid, here read from barangItemsTerlaris for the
            // best-seller strip.
            gridViewBestSellerProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MainActivity.this, BarangActivity.class);

                    intent.putExtra("idbarang", barangItemsTerlaris.get(position).getIdbarang());
                    intent.putExtra("nama", barangItemsTerlaris.get(position).getNama());
                    intent.putExtra("harga", barangItemsTerlaris.get(position).getHarga());
                    intent.putExtra("jumlah", barangItemsTerlaris.get(position).getJumlah());
                    intent.putExtra("berat", barangItemsTerlaris.get(position).getBerat());
                    intent.putExtra("deskripsi", barangItemsTerlaris.get(position).getDeskripsi());
                    intent.putExtra("gambar", barangItemsTerlaris.get(position).getGambar());
                    intent.putExtra("gambar2", barangItemsTerlaris.get(position).getGambar2());
                    intent.putExtra("gambar3", barangItemsTerlaris.get(position).getGambar3());
                    intent.putExtra("gambar4", barangItemsTerlaris.get(position).getGambar4());
                    intent.putExtra("gambar5", barangItemsTerlaris.get(position).getGambar5());
                    intent.putExtra("harga_lama", barangItemsTerlaris.get(position).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItemsTerlaris.get(position).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItemsTerlaris.get(position).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItemsTerlaris.get(position).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItemsTerlaris.get(position).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItemsTerlaris.get(position).getHargaGrosir5());
                    intent.putExtra("harga_grosir1_minimal", barangItemsTerlaris.get(position).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItemsTerlaris.get(position).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItemsTerlaris.get(position).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItemsTerlaris.get(position).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItemsTerlaris.get(position).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItemsTerlaris.get(position).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItemsTerlaris.get(position).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItemsTerlaris.get(position).getLink_shopee());
                    intent.putExtra("url", barangItemsTerlaris.get(position).getUrl());
                    intent.putExtra("variasi1_nama", barangItemsTerlaris.get(position).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItemsTerlaris.get(position).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItemsTerlaris.get(position).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItemsTerlaris.get(position).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItemsTerlaris.get(position).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItemsTerlaris.get(position).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItemsTerlaris.get(position).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItemsTerlaris.get(position).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItemsTerlaris.get(position).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItemsTerlaris.get(position).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItemsTerlaris.get(position).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItemsTerlaris.get(position).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItemsTerlaris.get(position).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItemsTerlaris.get(position).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItemsTerlaris.get(position).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItemsTerlaris.get(position).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItemsTerlaris.get(position).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItemsTerlaris.get(position).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItemsTerlaris.get(position).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItemsTerlaris.get(position).getVariasi10_jumlah());

                    startActivityForResult(intent, 101);

                }
            });

            // Reads from barangItemsTerbaru, which GetProdukTerbaru fills. The extras match the
            // other grids key for key, so the detail screen handles all four sources alike.
            gridViewLatestProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MainActivity.this, BarangActivity.class);

                    intent.putExtra("idbarang", barangItemsTerbaru.get(position).getIdbarang());
                    intent.putExtra("nama", barangItemsTerbaru.get(position).getNama());
                    intent.putExtra("harga", barangItemsTerbaru.get(position).getHarga());
                    intent.putExtra("jumlah", barangItemsTerbaru.get(position).getJumlah());
                    intent.putExtra("berat", barangItemsTerbaru.get(position).getBerat());
                    intent.putExtra("deskripsi", barangItemsTerbaru.get(position).getDeskripsi());
                    intent.putExtra("gambar", barangItemsTerbaru.get(position).getGambar());
                    intent.putExtra("gambar2", barangItemsTerbaru.get(position).getGambar2());
                    intent.putExtra("gambar3", barangItemsTerbaru.get(position).getGambar3());
                    intent.putExtra("gambar4", barangItemsTerbaru.get(position).getGambar4());
                    intent.putExtra("gambar5", barangItemsTerbaru.get(position).getGambar5());
                    intent.putExtra("harga_lama", barangItemsTerbaru.get(position).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItemsTerbaru.get(position).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItemsTerbaru.get(position).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItemsTerbaru.get(position).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItemsTerbaru.get(position).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItemsTerbaru.get(position).getHargaGrosir5());
                    intent.putExtra("harga_grosir1_minimal", barangItemsTerbaru.get(position).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItemsTerbaru.get(position).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItemsTerbaru.get(position).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItemsTerbaru.get(position).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItemsTerbaru.get(position).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItemsTerbaru.get(position).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItemsTerbaru.get(position).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItemsTerbaru.get(position).getLink_shopee());
                    intent.putExtra("url", barangItemsTerbaru.get(position).getUrl());
                    intent.putExtra("variasi1_nama", barangItemsTerbaru.get(position).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItemsTerbaru.get(position).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItemsTerbaru.get(position).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItemsTerbaru.get(position).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItemsTerbaru.get(position).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItemsTerbaru.get(position).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItemsTerbaru.get(position).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItemsTerbaru.get(position).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItemsTerbaru.get(position).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItemsTerbaru.get(position).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItemsTerbaru.get(position).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItemsTerbaru.get(position).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItemsTerbaru.get(position).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItemsTerbaru.get(position).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItemsTerbaru.get(position).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItemsTerbaru.get(position).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItemsTerbaru.get(position).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItemsTerbaru.get(position).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItemsTerbaru.get(position).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItemsTerbaru.get(position).getVariasi10_jumlah());

                    startActivityForResult(intent, 101);

                }
            });

            // Indexes barangItems, which grows as each page is appended at the end. A position
            // therefore stays valid after later pages load.
            gridViewAllProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(MainActivity.this, BarangActivity.class);

                    intent.putExtra("idbarang", barangItems.get(position).getIdbarang());
                    intent.putExtra("nama", barangItems.get(position).getNama());
                    intent.putExtra("harga", barangItems.get(position).getHarga());
                    intent.putExtra("jumlah", barangItems.get(position).getJumlah());
                    intent.putExtra("berat", barangItems.get(position).getBerat());
                    intent.putExtra("deskripsi", barangItems.get(position).getDeskripsi());
                    intent.putExtra("gambar", barangItems.get(position).getGambar());
                    intent.putExtra("gambar2", barangItems.get(position).getGambar2());
                    intent.putExtra("gambar3", barangItems.get(position).getGambar3());
                    intent.putExtra("gambar4", barangItems.get(position).getGambar4());
                    intent.putExtra("gambar5", barangItems.get(position).getGambar5());
                    intent.putExtra("harga_lama", barangItems.get(position).getHarga_lama());
                    intent.putExtra("harga_grosir1", barangItems.get(position).getHargaGrosir1());
                    intent.putExtra("harga_grosir2", barangItems.get(position).getHargaGrosir2());
                    intent.putExtra("harga_grosir3", barangItems.get(position).getHargaGrosir3());
                    intent.putExtra("harga_grosir4", barangItems.get(position).getHargaGrosir4());
                    intent.putExtra("harga_grosir5", barangItems.get(position).getHargaGrosir5());
                    intent.putExtra("harga_grosir1_minimal", barangItems.get(position).getHargaGrosir1Minimal());
                    intent.putExtra("harga_grosir2_minimal", barangItems.get(position).getHargaGrosir2Minimal());
                    intent.putExtra("harga_grosir3_minimal", barangItems.get(position).getHargaGrosir3Minimal());
                    intent.putExtra("harga_grosir4_minimal", barangItems.get(position).getHargaGrosir4Minimal());
                    intent.putExtra("harga_grosir5_minimal", barangItems.get(position).getHargaGrosir5Minimal());
                    intent.putExtra("link_bukalapak", barangItems.get(position).getLink_bukalapak());
                    intent.putExtra("link_tokopedia", barangItems.get(position).getLink_tokopedia());
                    intent.putExtra("link_shopee", barangItems.get(position).getLink_shopee());
                    intent.putExtra("url", barangItems.get(position).getUrl());
                    intent.putExtra("variasi1_nama", barangItems.get(position).getVariasi1_nama());
                    intent.putExtra("variasi1_jumlah", barangItems.get(position).getVariasi1_jumlah());
                    intent.putExtra("variasi2_nama", barangItems.get(position).getVariasi2_nama());
                    intent.putExtra("variasi2_jumlah", barangItems.get(position).getVariasi2_jumlah());
                    intent.putExtra("variasi3_nama", barangItems.get(position).getVariasi3_nama());
                    intent.putExtra("variasi3_jumlah", barangItems.get(position).getVariasi3_jumlah());
                    intent.putExtra("variasi4_nama", barangItems.get(position).getVariasi4_nama());
                    intent.putExtra("variasi4_jumlah", barangItems.get(position).getVariasi4_jumlah());
                    intent.putExtra("variasi5_nama", barangItems.get(position).getVariasi5_nama());
                    intent.putExtra("variasi5_jumlah", barangItems.get(position).getVariasi5_jumlah());
                    intent.putExtra("variasi6_nama", barangItems.get(position).getVariasi6_nama());
                    intent.putExtra("variasi6_jumlah", barangItems.get(position).getVariasi6_jumlah());
                    intent.putExtra("variasi7_nama", barangItems.get(position).getVariasi7_nama());
                    intent.putExtra("variasi7_jumlah", barangItems.get(position).getVariasi7_jumlah());
                    intent.putExtra("variasi8_nama", barangItems.get(position).getVariasi8_nama());
                    intent.putExtra("variasi8_jumlah", barangItems.get(position).getVariasi8_jumlah());
                    intent.putExtra("variasi9_nama", barangItems.get(position).getVariasi9_nama());
                    intent.putExtra("variasi9_jumlah", barangItems.get(position).getVariasi9_jumlah());
                    intent.putExtra("variasi10_nama", barangItems.get(position).getVariasi10_nama());
                    intent.putExtra("variasi10_jumlah", barangItems.get(position).getVariasi10_jumlah());

                    startActivityForResult(intent, 101);

                }
            });

        }

        Uri data = getIntent().getData();
        // A link with no path segments is ignored, and the home screen stays.
        if (data != null && !data.getPathSegments().isEmpty()) {
            String host = data.getHost();
            String path = data.getPathSegments().get(0);

            // Store links carry the product id after the first '-' of the path
            if(host.equals(username + ".store-one.example") || host.equals(username + ".store-two.example")) {
                // For a first segment "kaos-1024", the split gives ["kaos","1024"] and the product
                // screen opens with "1024". For "a-12-b" the id is "12". A segment with no '-'
                // yields "", and no product screen opens.
                String[] splited = path.split("-");
                String kode_barang = splited.length > 1 ? splited[1] : "";
                if(!kode_barang.equals("")) {
                    Intent intent = new Intent(this, BarangActivity.class);
                    intent.putExtra("idbarang", kode_barang);
                    startActivity(intent);
                    // The home screen finishes, so going back from the product screen does not
                    // return here.
                    finish();
                }
            }
        }

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // A placeholder; each branch that starts a screen replaces it with an intent for that
        // screen.
        Intent intent = new Intent();

        if (id == R.id.action_login) {
            intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("to", 1);
            startActivity(intent);
        } else if (id == R.id.action_akun) {
            intent = new Intent(MainActivity.this, AccountActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_chat) {
            intent = new Intent(MainActivity.this, ChatActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_pesanan) {
            intent = new Intent(MainActivity.this, PesananActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_favorit) {
            intent = new Intent(MainActivity.this, FavoritActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_pengiriman) {
            intent = new Intent(MainActivity.this, CekOngkirActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_pembayaran) {
            intent = new Intent(MainActivity.this, PembayaranActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_konfirmasi) {
            intent = new Intent(MainActivity.this, KonfirmasiActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_notifikasi) {
            intent = new Intent(MainActivity.this, PemberitahuanActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_tentang) {
            intent = new Intent(MainActivity.this, TentangActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_testimoni) {
            intent = new Intent(MainActivity.this, TestimoniActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_hubungi) {
            intent = new Intent(MainActivity.this, HubungiActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_upgrade) {
            // Starts the version check, which shows a progress dialog and then either an update
            // prompt or the server's message.
            new CheckVersi().execute();
        }
        return false;
    }

    /**
     * Reads the whole "un" asset into a buffer sized by available(). It stores the text both in
     * the username field and in DataPref, where the network tasks read it. An IOException is only
     * logged, and both values stay as they were.
     */
    public void getUsername()
    {
        try {
            InputStream is = getAssets().open("un");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            username = new String(buffer);
            dataPref.setUsername(username);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the "co" asset into DataPref's color setting, in the same way getUsername copies the
     * store id. That setting feeds every Color.parseColor call in onCreate.
     */
    public void getColor()
    {
        try {
            InputStream is = getAssets().open("co");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            dataPref.setColor(new String(buffer));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_cart, menu);

        MenuItem actionCart = menu.findItem(R.id.action_cart);
        // A fresh Cart is made on each rebuild and kept in the field for onOptionsItemSelected.
        cart = new Cart(this);

        // A null cart JSON and an empty "{}" object both count as an empty cart, which gets the
        // plain icon.
        if(cart.getCartJson() == null || cart.getCartJson().equals("{}")) {
            actionCart.setIcon(R.drawable.ic_shopping_cart);
        } else {
            actionCart.setIcon(R.drawable.ic_shopping_cart_on);
        }

        // infoEnable is false from GetStatus's onPreExecute until its result sets the final value.
        if (infoEnable) {
            menu.findItem(R.id.action_info).setVisible(true);
        } else {
            menu.findItem(R.id.action_info).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            // Uses the same emptiness test as onCreateOptionsMenu. An empty cart gets a toast
            // instead of the cart screen.
            if(cart.getCartJson() == null || cart.getCartJson().equals("{}")) {
                Toast.makeText(this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, KeranjangActivity.class);
                startActivity(intent);
            }
            return true;
        } else if (id == R.id.action_info) {
            Intent intent = new Intent(this, InfoActivity.class);
            startActivity(intent);
            return true;
        }

        return true;
    }

    private int mod(int x, int y) {
        int quotient = x / y;
        return quotient + (x - y * quotient);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                // An empty grantResults, which Android delivers when the request is interrupted,
                // counts as denied, and the toast is shown.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MainActivity.this, "Mohon izinkan aplikasi untuk mengakses penyimpanan data.", Toast.LENGTH_LONG).show();
                }
            case REQUEST_FINE_LOCATION:
                if (!(grantResults.length > 0 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MainActivity.this, "Mohon izinkan aplikasi untuk mengakses lokasi.", Toast.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101){
            if(resultCode == RESULT_OK){
                supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Checks the stored member session with the server. doInBackground posts the store id, email,
     * token and app version, and returns the JSON, or null after any exception; onPostExecute does
     * nothing for null.
     */
    class CheckMember extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> paramsRegister = new HashMap<String, String>();
                paramsRegister.put("username", dataPref.getUsername());
                paramsRegister.put("email", dataPref.getMemberEmail());
                paramsRegister.put("token", dataPref.getMemberToken());
                paramsRegister.put("versi", String.valueOf(versionCode));

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/member_check",
                        "POST", paramsRegister);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {

            if(json != null) {
                try {

                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // On success only the profile picture is applied: it is resized to 100×100 and
                    // center-cropped, with a default placeholder shown while it loads.
                    if (success == 1) {

                        String profile_picture = json.getString("profile_picture");
                        String saldo = json.getString("saldo");

                        Picasso.with(MainActivity.this)
                                .load(profile_picture)
                                .resize(100, 100)
                                .placeholder(R.drawable.default_profile)
                                .centerCrop()
                                .noFade()
                                .into(circleImageViewProfile);

                    } else {
                        // A rejected session is wiped from DataPref, and the login screen starts
                        // in a new cleared task, so back cannot lead into the old member screens.
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();

                        dataPref.setMember(null, null, null, null, false);

                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    // A missing key in the response ends processing here without any visible
                    // change.
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * Runs when the drawer's upgrade item is tapped. It shows a blocking progress dialog and posts
     * the store id and versionCode. It then either offers the returned link in a Yes/No dialog or
     * shows the server's message in a toast.
     */
    class CheckVersi extends AsyncTask<String, String, JSONObject> {

        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Mengambil data.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> paramsRegister = new HashMap<String, String>();
                paramsRegister.put("username", dataPref.getUsername());
                paramsRegister.put("versi", String.valueOf(versionCode));

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/check_version",
                        "POST", paramsRegister);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {

            // The dialog is dismissed before any result handling, so a null response also clears
            // it.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(json != null) {

                try {

                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {

                        String link = json.getString("link");

                        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Pembaruan Aplikasi");
                        alertDialog.setMessage(message);
                        // Yes hands the link to the system with ACTION_VIEW, which lets the system
                        // choose the app that opens it. No only closes the dialog.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(link));
                                startActivity(i);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    } else {
                        // Any success value other than 1 shows the server's message as sent.
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * Started from onResume for signed-in members. It refreshes the drawer header's name,
     * formatted balance and picture. It posts the email and the member code, not the token that
     * CheckMember sends.
     */
    class GetData extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                HashMap<String, String> paramsRegister = new HashMap<String, String>();
                paramsRegister.put("username", dataPref.getUsername());
                paramsRegister.put("email", dataPref.getMemberEmail());
                paramsRegister.put("kode", dataPref.getMemberKode());

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/member_get_data",
                        "POST", paramsRegister);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {
            if(json != null) {

                try {

                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {

                        String nama = json.getString("nama");
                        textViewNama.setText(nama);
                        String saldo = json.getString("saldo");
                        Rupiah rupiah = new Rupiah();
                        // The raw balance string is formatted by Rupiah for display. Whether
                        // textViewSaldo is visible is decided separately, by GetStore.
                        textViewSaldo.setText(rupiah.toRupiah(saldo));
                        String profile_picture = json.getString("profile_picture");

                        Picasso
                                .with(MainActivity.this)
                                .load(profile_picture)
                                .resize(100, 100)
                                .centerCrop()
                                .noFade()
                                .into(circleImageViewProfile);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * Decides whether the info menu item appears. The item is hidden first; the background step
     * then sets infoEnable from the premium check, and onPostExecute invalidates the menu so
     * onCreateOptionsMenu shows the result.
     */
    class GetStatus extends AsyncTask<String, String, String> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The item stays hidden in both the field and DataPref until the check completes.
            infoEnable = false;
            dataPref.setInfo(false);
            supportInvalidateOptionsMenu();
        }

        @Override
        protected String doInBackground(final String... args) {

            HashMap<String, String> paramsPremium = new HashMap<String, String>();
            paramsPremium.put("username", args[0]);

            final JSONObject jsonPremium = jsonParser.makeHttpRequest(
                    "https://api.storeapp.example/api/client_api_v2/check_premium",
                    "POST", paramsPremium);

            if (jsonPremium != null) {

                try {

                    //Cek Premium
                    final int successPremium = jsonPremium.getInt("success");
                    final int activePremium = jsonPremium.getInt("active");

                    // The outcomes are: success 1 with active 1 hides the item; success 1 with any
                    // other active value, or any other success value, shows it. A JSONException,
                    // such as a missing "active" key, leaves infoEnable false as set in
                    // onPreExecute.
                    if (successPremium == 1) {

                        if (activePremium == 1) {
                            infoEnable = false;
                            dataPref.setInfo(false);

                        } else {
                            infoEnable = true;
                            dataPref.setInfo(true);

                        }
                    } else {
                        infoEnable = true;
                        dataPref.setInfo(true);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // No response hides the item. DataPref keeps the false written in onPreExecute,
                // and error is set so the UI thread shows a toast.
                infoEnable = false;
                error = 1;
            }

            // The String result is not used; the outcome travels through infoEnable and error,
            // which onPostExecute reads on the UI thread.
            return null;

        }

        @Override
        protected void onPostExecute(String file_url) {

            if(error == 1) {
                Toast.makeText(MainActivity.this, "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
            if (infoEnable) {

            }
            supportInvalidateOptionsMenu();

        }

    }

    /**
     * Loads the store profile and settings. onPostExecute copies them into DataPref and sets the
     * title, drawer items and section visibility. It also prepares the welcome WebView and banner
     * slides, and starts the product tasks for each enabled section. A null response, or a success
     * value other than 1, closes the activity after a toast.
     */
    class GetStore extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> paramRegister = new HashMap<String, String>();
                paramRegister.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/get_store",
                        "POST", paramRegister);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            int success;
            // Each getString or getInt below throws JSONException on a missing key. The catch only
            // logs it, so everything after the first missing key is skipped, including section
            // setup and product loading.
            if(json != null) {
                try {

                    success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {

                        dataPref.setNamaToko(json.getString("namatoko"));
                        dataPref.setTentang(json.getString("tentang"));
                        dataPref.setSms(json.getString("sms"));
                        dataPref.setBbm(json.getString("bbm"));
                        dataPref.setWa(json.getString("wa"));
                        dataPref.setLine(json.getString("line"));
                        dataPref.setPembayaran(json.getString("pembayaran"));
                        dataPref.setBanner(json.getInt("banner"));
                        dataPref.setBannerDesc(json.getString("banner_description"));
                        // pembayaran_kode and dropship arrive as strings and are parsed to int.
                        // Integer.parseInt throws NumberFormatException on non-numeric text, and
                        // the JSONException handler does not catch that exception.
                        dataPref.setKodePembayaran(Integer.parseInt(json.getString("pembayaran_kode")));
                        dataPref.setDropship(Integer.parseInt(json.getString("dropship")));
                        dataPref.setLokasiLat(json.getString("lokasi_lat"));
                        dataPref.setLokasiLon(json.getString("lokasi_lon"));
                        dataPref.setPengiriman(json.getInt("pengiriman"));
                        dataPref.setDelivery(json.getInt("delivery"));
                        dataPref.setSaldo(json.getInt("saldo"));
                        dataPref.setJenis(json.getInt("jenis"));
                        dataPref.setWebsite(json.getString("website"));

                        // The balance shows only when the store setting saldo is 1 and a member is
                        // signed in.
                        if(dataPref.getSaldo() == 1 && dataPref.isLoggedIn()) {
                            textViewSaldo.setVisibility(View.VISIBLE);
                        } else {
                            textViewSaldo.setVisibility(View.INVISIBLE);
                        }

                        String namaToko = dataPref.getNamaToko();

                        // The action bar title is built by CustomActionBar from the store name
                        // just saved.
                        getSupportActionBar().setTitle(customActionBar.setActionBar(namaToko));

                        int menuPengiriman = json.getInt("menu_pengiriman");
                        int menuPembayaran = json.getInt("menu_pembayaran");
                        int menuKategori = json.getInt("menu_kategori");
                        int menuKategoriList = json.getInt("menu_kategori_list");
                        int menuKonfirmasi = json.getInt("menu_konfirmasi");
                        int menuEvoucher = json.getInt("evoucher");

                        banner_updated = json.getString("banner_updated");

                        // Each drawer flag hides its item when it is 0 and shows it for any other
                        // value.
                        if(menuPengiriman == 0) {
                            navigationView.getMenu().findItem(R.id.action_pengiriman).setVisible(false);
                        } else {
                            navigationView.getMenu().findItem(R.id.action_pengiriman).setVisible(true);
                        }

                        if(menuPembayaran == 0) {
                            navigationView.getMenu().findItem(R.id.action_pembayaran).setVisible(false);
                        } else {
                            navigationView.getMenu().findItem(R.id.action_pembayaran).setVisible(true);
                        }

                        if(menuKonfirmasi == 0) {
                            navigationView.getMenu().findItem(R.id.action_konfirmasi).setVisible(false);
                        } else {
                            // Payment confirmation is shown only for members, even when the store
                            // enables it. For guests, the hidden state set in onCreate stays.
                            if(dataPref.isLoggedIn()) {
                                navigationView.getMenu().findItem(R.id.action_konfirmasi).setVisible(true);
                            }
                        }

                        // GetKategori also sets these two layouts from its own response, so
                        // whichever task finishes last decides their final visibility.
                        if(menuKategori == 0) {
                            layoutKategori.setVisibility(View.GONE);
                        } else {
                            layoutKategori.setVisibility(View.VISIBLE);
                        }

                        if(menuKategoriList == 0) {
                            layoutListKategori.setVisibility(View.GONE);
                        } else {
                            layoutListKategori.setVisibility(View.VISIBLE);
                        }

                        if(menuEvoucher == 1) {
                            layoutEvoucher.setVisibility(View.VISIBLE);
                        } else {
                            layoutEvoucher.setVisibility(View.GONE);
                        }

                        kategori_pilihan = json.getString("kategori_pilihan");
                        kategori_pilihan_idkategori = json.getString("kategori_pilihan_idkategori");
                        kategori_terlaris = json.getString("kategori_terlaris");
                        kategori_terlaris_idkategori = json.getString("kategori_terlaris_idkategori");
                        kategori_terbaru = json.getString("kategori_terbaru");

                        int welcome_message = json.getInt("welcome_message");
                        // When the welcome flag is 1, the WebView loads a page for this store,
                        // with JavaScript, geolocation and script-opened windows enabled.
                        if(welcome_message == 1) {

                            webViewWelcome.setVisibility(View.VISIBLE);

                            webViewWelcome.getSettings().setJavaScriptEnabled(true);
                            webViewWelcome.getSettings().setGeolocationEnabled(true);
                            webViewWelcome.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

                            // A JavaScript confirm() becomes a native dialog. Returning true tells
                            // the WebView that the answer will come later through result.confirm()
                            // or result.cancel().
                            webViewWelcome.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                                    new AlertDialog.Builder(view.getContext())

                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(android.R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            result.confirm();
                                                        }
                                                    })
                                            .setNegativeButton(android.R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            result.cancel();
                                                        }
                                                    })
                                            .show();
                                    return true;

                                }
                            });

                            webViewWelcome.setHorizontalScrollBarEnabled(false);
                            webViewWelcome.setVerticalScrollBarEnabled(false);

                            webViewWelcome.setDownloadListener(new DownloadListener() {

                                public void onDownloadStart(String url, String userAgent,
                                                            String contentDisposition, String mimetype,
                                                            long contentLength) {

                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);

                                }
                            });
                            webViewWelcome.setWebViewClient(new WebViewClient() {
                                // The view is hidden while a page loads and shown again when it
                                // finishes, so a half-rendered page is not displayed.
                                // onReceivedError hides it and shows a toast.
                                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                                    webViewWelcome.setVisibility(View.GONE);
                                }

                                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                                    Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();

                                    webViewWelcome.setVisibility(View.GONE);

                                }

                                public void onPageFinished(WebView view, String url) {

                                    webViewWelcome.setVisibility(View.VISIBLE);

                                }

                                // Both overloads send the URL to setAction, so links are handled
                                // the same way through either callback the WebView uses.
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return setAction(Uri.parse(url));
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return setAction(request.getUrl());
                                }

                                // Links tapped in the welcome page leave it: http and https links
                                // open in WebViewActivity, and other schemes go to the system
                                // through ACTION_VIEW. Returning true keeps the welcome WebView on
                                // its own page.
                                private boolean setAction(Uri parse) {
                                    String url = parse.toString();
                                    if(url.startsWith("http://") || url.startsWith("https://")) {
                                        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                                        intent.putExtra("url", url);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    }
                                    return true;
                                }
                            });

                            // A WebView holds a single download listener, so this one is in effect
                            // when the page loads. It hands downloads to the system with
                            // ACTION_VIEW instead of downloading inside the WebView.
                            webViewWelcome.setDownloadListener(new DownloadListener() {

                                public void onDownloadStart(String url, String userAgent,
                                                            String contentDisposition, String mimetype,
                                                            long contentLength) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            });

                            // Clearing the cache, disk files included, makes the welcome page load
                            // fresh content.
                            webViewWelcome.clearCache(true);

                            // The page is chosen by the store id, which is sent as the idtoko
                            // query parameter.
                            String url = "https://api.storeapp.example/data/welcome/?idtoko=" + dataPref.getUsername();
                            webViewWelcome.loadUrl(url);

                        } else {
                            webViewWelcome.setVisibility(View.GONE);
                        }
                        // Auto-cycling is paused while the slides are added. It restarts below
                        // only when the first banner is enabled.
                        sliderLayout.stopAutoCycle();

                        // Each enabled banner adds one slide. Its image URL is the store id plus a
                        // suffix (none, _2 or _3), with banner_updated as the query, and a tap
                        // opens PromoActivity with bannerId 1, 2 or 3.
                        if(json.getInt("banner") == 1) {
                            DefaultSliderView defaultSliderView = new DefaultSliderView(MainActivity.this);
                            defaultSliderView
                                    .image("https://api.storeapp.example/gambar/banner/"+ dataPref.getUsername()+".jpg"+"?"+banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderLayout.addSlider(defaultSliderView);
                            defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent intent = new Intent(MainActivity.this, PromoActivity.class);
                                    intent.putExtra("bannerId", 1);
                                    startActivity(intent);
                                }
                            });

                        }

                        if(json.getInt("banner2") == 1) {
                            DefaultSliderView defaultSliderView = new DefaultSliderView(MainActivity.this);
                            defaultSliderView
                                    .image("https://api.storeapp.example/gambar/banner/"+ dataPref.getUsername()+"_2.jpg"+"?"+banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderLayout.addSlider(defaultSliderView);
                            defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent intent = new Intent(MainActivity.this, PromoActivity.class);
                                    intent.putExtra("bannerId", 2);
                                    startActivity(intent);
                                }
                            });
                        }
                        if(json.getInt("banner3") == 1) {
                            DefaultSliderView defaultSliderView = new DefaultSliderView(MainActivity.this);
                            defaultSliderView
                                    .image("https://api.storeapp.example/gambar/banner/"+ dataPref.getUsername()+"_3.jpg"+"?"+banner_updated)
                                    .setScaleType(BaseSliderView.ScaleType.Fit);
                            sliderLayout.addSlider(defaultSliderView);
                            defaultSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    Intent intent = new Intent(MainActivity.this, PromoActivity.class);
                                    intent.putExtra("bannerId", 3);
                                    startActivity(intent);
                                }
                            });
                        }
                        if((json.getInt("banner2") == 1) || (json.getInt("banner3") == 1)) {
                        } else {
                            sliderLayout.stopAutoCycle();
                        }

                        // The slider is shown only when banner is 1. If banner is off, it stays
                        // hidden even if banner2 or banner3 added slides. setDuration receives 30
                        // × 2 = 60, and cycling restarts from the first slide.
                        if(json.getInt("banner") == 1) {
                            sliderLayout.setVisibility(View.VISIBLE);
                            sliderLayout.setDuration(30 * 2);
                            sliderLayout.setCurrentPosition(0);
                            sliderLayout.startAutoCycle();
                        } else {
                            sliderLayout.setVisibility(View.GONE);
                        }

                        // The featured and best-seller strips load only when their flag is "1" and
                        // a category other than "0" is assigned; otherwise their section is
                        // hidden.
                        if(kategori_pilihan.equals("1") && !kategori_pilihan_idkategori.equals("0")) {
                            new GetProdukPilihan().execute(dataPref.getUsername());
                            layoutFeaturedProduct.setVisibility(View.VISIBLE);
                        } else {
                            layoutFeaturedProduct.setVisibility(View.GONE);
                        }

                        if(kategori_terlaris.equals("1") && !kategori_terlaris_idkategori.equals("0")) {
                            new GetProdukTerlaris().execute(dataPref.getUsername());
                            layoutBestSellerProduct.setVisibility(View.VISIBLE);
                        } else {
                            layoutBestSellerProduct.setVisibility(View.GONE);
                        }

                        // Enabling the all-products section loads page 1 right away and installs
                        // the paging listener for later pages.
                        if(kategori_terbaru.equals("1")) {
                            layoutProducts.setVisibility(View.VISIBLE);
                            new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));

                            gridViewAllProducts.setOnScrollListener(new AbsListView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(AbsListView view, int scrollState) {

                                }

                                @Override
                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                    if(!noProduct) {
                                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                                            if (!loadingMore) {
                                                if (page <= pages) {
                                                    new GetBarang().execute(dataPref.getUsername(), String.valueOf(page));
                                                }
                                            }
                                        }
                                    }
                                }
                            });


                        } else {
                            layoutProducts.setVisibility(View.GONE);
                        }

                    } else {
                        // A success value other than 1 shows the server's message and closes the
                        // home screen.
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null response closes the activity after the shared connection-error toast.
                showToast.ToastError();
                finish();
            }

        }

    }

    /**
     * Fetches the store's categories and appends them to kategoriItems. It then binds them to the
     * drawer list, the horizontal category grid, or both, according to the two menu flags in its
     * own response.
     */
    class GetKategori extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shares loadingMore with GetBarang, so the all-products scroll listener also waits
            // while the categories load.
            loadingMore = true;
            layoutLoadingKategori.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/get_categories",
                        "POST", params);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {

            // The shared flag and the indicator are cleared before the response is checked, so a
            // failed request does not block later paging.
            loadingMore = false;
            layoutLoadingKategori.setVisibility(View.GONE);

            if(json != null) {
                try {

                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        JSONArray jsonArray = json.getJSONArray("kategori");

                        // Items are appended to the existing kategoriItems; the list is not
                        // cleared here.
                        for(int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            KategoriItem item = new KategoriItem();
                            item.setIdkategori(jsonObject.getString("idkategori"));
                            item.setNama(jsonObject.getString("nama"));
                            item.setGambar(jsonObject.getString("gambar"));

                            kategoriItems.add(item);

                        }

                        // An empty array hides the category row, but the menu_kategori check below
                        // can show it again.
                        if (jsonArray.length() < 1) {
                            layoutKategori.setVisibility(View.GONE);
                        } else {
                            layoutKategori.setVisibility(View.VISIBLE);
                        }

                        int menuKategori = json.getInt("menu_kategori");
                        int menuKategoriList = json.getInt("menu_kategori_list");

                        // The adapter is created even when the drawer list is off. It is attached
                        // to the list only when menu_kategori_list is not 0.
                        kategoriAdapter = new KategoriAdapter(MainActivity.this, kategoriItems);

                        if(menuKategoriList != 0) {

                            listViewKategori.setAdapter(kategoriAdapter);

                            // The list sits inside the drawer header, so it is sized to the total
                            // height of its rows instead of scrolling on its own.
                            setListViewHeightBasedOnChildren(listViewKategori);

                            layoutListKategori.setVisibility(View.VISIBLE);

                            listViewKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                // A tap opens the catalogue for that category with its id and
                                // name. Request code 101 lets a cart change refresh the icon on
                                // return.
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(MainActivity.this, KategoriActivity.class);
                                    intent.putExtra("idkategori", kategoriItems.get(position).getIdkategori());
                                    intent.putExtra("nama", kategoriItems.get(position).getNama());
                                    startActivityForResult(intent, 101);
                                }
                            });
                        }

                        if(menuKategori != 0) {
                            layoutKategori.setVisibility(View.VISIBLE);

                            // The grid gets one column per category so it lays out as a single
                            // horizontal row. For example, 6 categories × a 200 px cell gives a
                            // 1200 px grid width.
                            int numColumns = jsonArray.length();
                            gridViewKategori.setNumColumns(numColumns);
                            int width = numColumns * CATEGORY_LAYOUT_WIDTH;
                            ViewGroup.LayoutParams params = gridViewKategori.getLayoutParams();
                            params.width = width;
                            mainKategoriAdapter = new MainKategoriAdapter(MainActivity.this, kategoriItems);
                            gridViewKategori.setAdapter(mainKategoriAdapter);

                            // Same behavior as the drawer list, indexed into the same
                            // kategoriItems.
                            gridViewKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(MainActivity.this, KategoriActivity.class);
                                    intent.putExtra("idkategori", kategoriItems.get(position).getIdkategori());
                                    intent.putExtra("nama", kategoriItems.get(position).getNama());
                                    startActivityForResult(intent, 101);
                                }
                            });

                        } else {
                            layoutKategori.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            } else {
                showToast.ToastError();
            }

        }

    }

    /**
     * Loads one page of all products, with the page number as the second argument. On success it
     * appends the items to barangItems, updates pages and advances page by one.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The indicator shows at the bottom of the grid while a page loads, and loadingMore
            // blocks overlapping requests from the scroll listener.
            loadingMore = true;
            layoutLoadingAllProducts.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);
                params.put("p", args[1]);

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/get_all_products",
                        "POST", params);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {

            loadingMore = false;
            layoutLoadingAllProducts.setVisibility(View.GONE);

            if(json != null) {
                try {

                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {

                        // A successful page clears noProduct, so scrolling can request further
                        // pages again.
                        noProduct = false;

                        // pages is refreshed from every response, so a change in the total is
                        // picked up at the next scroll check.
                        pages = json.getInt("pages");

                        JSONArray jsonArray = json.getJSONArray("barang");

                        // Each field is copied by key. A missing key throws JSONException and
                        // stops the loop: items already added stay in barangItems, but the adapter
                        // is not notified and page does not advance.
                        for(int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            BarangItem item = new BarangItem();
                            item.setIdbarang(jsonObject.getString("idbarang"));
                            item.setNama(jsonObject.getString("nama"));
                            item.setHarga(jsonObject.getString("harga"));

                            item.setHargaGrosir1(jsonObject.getString("harga_grosir1"));
                            item.setHargaGrosir2(jsonObject.getString("harga_grosir2"));
                            item.setHargaGrosir3(jsonObject.getString("harga_grosir3"));
                            item.setHargaGrosir4(jsonObject.getString("harga_grosir4"));
                            item.setHargaGrosir5(jsonObject.getString("harga_grosir5"));

                            item.setHargaGrosir1Minimal(jsonObject.getString("harga_grosir1_minimal"));
                            item.setHargaGrosir2Minimal(jsonObject.getString("harga_grosir2_minimal"));
                            item.setHargaGrosir3Minimal(jsonObject.getString("harga_grosir3_minimal"));
                            item.setHargaGrosir4Minimal(jsonObject.getString("harga_grosir4_minimal"));
                            item.setHargaGrosir5Minimal(jsonObject.getString("harga_grosir5_minimal"));

                            item.setJumlah(jsonObject.getString("jumlah"));
                            item.setBerat(jsonObject.getString("berat"));
                            item.setDeskripsi(jsonObject.getString("deskripsi"));
                            item.setGambar(jsonObject.getString("gambar"));
                            item.setGambar2(jsonObject.getString("gambar2"));
                            item.setGambar3(jsonObject.getString("gambar3"));
                            item.setGambar4(jsonObject.getString("gambar4"));
                            item.setGambar5(jsonObject.getString("gambar5"));
                            item.setHarga_lama(jsonObject.getString("harga_lama"));
                            item.setLink_bukalapak(jsonObject.getString("link_bukalapak"));
                            item.setLink_tokopedia(jsonObject.getString("link_tokopedia"));
                            item.setLink_shopee(jsonObject.getString("link_shopee"));
                            item.setUrl(jsonObject.getString("url"));
                            item.setVariasi1_jumlah(jsonObject.getString("variasi1_jumlah"));
                            item.setVariasi1_nama(jsonObject.getString("variasi1_nama"));
                            item.setVariasi2_jumlah(jsonObject.getString("variasi2_jumlah"));
                            item.setVariasi2_nama(jsonObject.getString("variasi2_nama"));
                            item.setVariasi3_jumlah(jsonObject.getString("variasi3_jumlah"));
                            item.setVariasi3_nama(jsonObject.getString("variasi3_nama"));
                            item.setVariasi4_jumlah(jsonObject.getString("variasi4_jumlah"));
                            item.setVariasi4_nama(jsonObject.getString("variasi4_nama"));
                            item.setVariasi5_jumlah(jsonObject.getString("variasi5_jumlah"));
                            item.setVariasi5_nama(jsonObject.getString("variasi5_nama"));
                            item.setVariasi6_jumlah(jsonObject.getString("variasi6_jumlah"));
                            item.setVariasi6_nama(jsonObject.getString("variasi6_nama"));
                            item.setVariasi7_jumlah(jsonObject.getString("variasi7_jumlah"));
                            item.setVariasi7_nama(jsonObject.getString("variasi7_nama"));
                            item.setVariasi8_jumlah(jsonObject.getString("variasi8_jumlah"));
                            item.setVariasi8_nama(jsonObject.getString("variasi8_nama"));
                            item.setVariasi9_jumlah(jsonObject.getString("variasi9_jumlah"));
                            item.setVariasi9_nama(jsonObject.getString("variasi9_nama"));
                            item.setVariasi10_jumlah(jsonObject.getString("variasi10_jumlah"));
                            item.setVariasi10_nama(jsonObject.getString("variasi10_nama"));

                            barangItems.add(item);

                        }

                        // The adapter is made on the first page. Later pages pass the same grown
                        // list and notify the adapter, so the rows already shown stay in place.
                        if(barangAdapter == null) {

                            barangAdapter = new BarangAdapter(MainActivity.this, barangItems, 0);
                            gridViewAllProducts.setAdapter(barangAdapter);

                        } else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // page advances only here, after a successful parse. Null responses,
                        // failure responses and JSON errors leave it unchanged.
                        page++;

                    } else {
                        // A failure response sets noProduct, which stops the scroll listener from
                        // requesting more pages, and shows the server's message.
                        noProduct = true;
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                showToast.ToastError();
            }

        }

    }

    /**
     * Loads the featured products into a fresh list. It then builds a one-row grid whose column
     * count comes from the response's jumlah_barang.
     */
    class GetProdukPilihan extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new list replaces the old one before the request, so items from an earlier load
            // are not kept.
            barangItemsPilihan = new ArrayList<>();
            layoutLoadingFeaturedProduct.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/get_featured_products",
                        "POST", params);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {

            // Hidden before the null check, so the indicator clears on every outcome.
            layoutLoadingFeaturedProduct.setVisibility(View.GONE);
            if(json != null) {
                try {

                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        JSONArray jsonArray = json.getJSONArray("barang");

                        for(int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            BarangItem item = new BarangItem();

                            item.setIdbarang(jsonObject.getString("idbarang"));
                            item.setNama(jsonObject.getString("nama"));
                            item.setHarga(jsonObject.getString("harga"));
                            item.setJumlah(jsonObject.getString("jumlah"));
                            item.setBerat(jsonObject.getString("berat"));
                            item.setDeskripsi(jsonObject.getString("deskripsi"));
                            item.setGambar(jsonObject.getString("gambar"));
                            item.setGambar2(jsonObject.getString("gambar2"));
                            item.setGambar3(jsonObject.getString("gambar3"));
                            item.setGambar4(jsonObject.getString("gambar4"));
                            item.setGambar5(jsonObject.getString("gambar5"));
                            item.setHarga_lama(jsonObject.getString("harga_lama"));
                            item.setHargaGrosir1(jsonObject.getString("harga_grosir1"));
                            item.setHargaGrosir2(jsonObject.getString("harga_grosir2"));
                            item.setHargaGrosir3(jsonObject.getString("harga_grosir3"));
                            item.setHargaGrosir4(jsonObject.getString("harga_grosir4"));
                            item.setHargaGrosir5(jsonObject.getString("harga_grosir5"));
                            item.setHargaGrosir1Minimal(jsonObject.getString("harga_grosir1_minimal"));
                            item.setHargaGrosir2Minimal(jsonObject.getString("harga_grosir2_minimal"));
                            item.setHargaGrosir3Minimal(jsonObject.getString("harga_grosir3_minimal"));
                            item.setHargaGrosir4Minimal(jsonObject.getString("harga_grosir4_minimal"));
                            item.setHargaGrosir5Minimal(jsonObject.getString("harga_grosir5_minimal"));
                            item.setLink_bukalapak(jsonObject.getString("link_bukalapak"));
                            item.setLink_tokopedia(jsonObject.getString("link_tokopedia"));
                            item.setLink_shopee(jsonObject.getString("link_shopee"));
                            item.setUrl(jsonObject.getString("url"));
                            item.setVariasi1_jumlah(jsonObject.getString("variasi1_jumlah"));
                            item.setVariasi1_nama(jsonObject.getString("variasi1_nama"));
                            item.setVariasi2_jumlah(jsonObject.getString("variasi2_jumlah"));
                            item.setVariasi2_nama(jsonObject.getString("variasi2_nama"));
                            item.setVariasi3_jumlah(jsonObject.getString("variasi3_jumlah"));
                            item.setVariasi3_nama(jsonObject.getString("variasi3_nama"));
                            item.setVariasi4_jumlah(jsonObject.getString("variasi4_jumlah"));
                            item.setVariasi4_nama(jsonObject.getString("variasi4_nama"));
                            item.setVariasi5_jumlah(jsonObject.getString("variasi5_jumlah"));
                            item.setVariasi5_nama(jsonObject.getString("variasi5_nama"));
                            item.setVariasi6_jumlah(jsonObject.getString("variasi6_jumlah"));
                            item.setVariasi6_nama(jsonObject.getString("variasi6_nama"));
                            item.setVariasi7_jumlah(jsonObject.getString("variasi7_jumlah"));
                            item.setVariasi7_nama(jsonObject.getString("variasi7_nama"));
                            item.setVariasi8_jumlah(jsonObject.getString("variasi8_jumlah"));
                            item.setVariasi8_nama(jsonObject.getString("variasi8_nama"));
                            item.setVariasi9_jumlah(jsonObject.getString("variasi9_jumlah"));
                            item.setVariasi9_nama(jsonObject.getString("variasi9_nama"));
                            item.setVariasi10_jumlah(jsonObject.getString("variasi10_jumlah"));
                            item.setVariasi10_nama(jsonObject.getString("variasi10_nama"));

                            barangItemsPilihan.add(item);

                        }

                        // The width is jumlah_barang × PRODUCT_LAYOUT_WIDTH, so the single row
                        // scrolls sideways: 8 products with a 150 px cell give a 1200 px grid. The
                        // column count comes from jumlah_barang, not from the parsed array length.
                        int numColumns = json.getInt("jumlah_barang");
                        gridViewFeaturedProduct.setNumColumns(numColumns);
                        int width = numColumns * PRODUCT_LAYOUT_WIDTH;
                        ViewGroup.LayoutParams params = gridViewFeaturedProduct.getLayoutParams();
                        params.width = width;
                        // A new adapter is bound to the new list, keeping the grid and its click
                        // listener on the same list object.
                        barangAdapterPilihan = new BarangAdapter(MainActivity.this, barangItemsPilihan, 0);
                        gridViewFeaturedProduct.setAdapter(barangAdapterPilihan);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                showToast.ToastError();
            }

        }

    }

    /**
     * Same flow as the featured task, for the best-seller strip: it fills barangItemsTerlaris and
     * gridViewBestSellerProduct. A failure response changes nothing on screen.
     */
    class GetProdukTerlaris extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {

            // This task does not call super.onPreExecute. AsyncTask's own onPreExecute is empty,
            // so it still behaves like the other strips.
            barangItemsTerlaris = new ArrayList<>();
            layoutLoadingBestSellerProduct.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/get_best_seller_products",
                        "POST", params);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {

            layoutLoadingBestSellerProduct.setVisibility(View.GONE);

            if(json != null) {
                try {

                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        JSONArray jsonArray = json.getJSONArray("barang");

                        for(int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            BarangItem item = new BarangItem();
                            item.setIdbarang(jsonObject.getString("idbarang"));
                            item.setNama(jsonObject.getString("nama"));
                            item.setHarga(jsonObject.getString("harga"));
                            item.setJumlah(jsonObject.getString("jumlah"));
                            item.setBerat(jsonObject.getString("berat"));
                            item.setDeskripsi(jsonObject.getString("deskripsi"));
                            item.setGambar(jsonObject.getString("gambar"));
                            item.setGambar2(jsonObject.getString("gambar2"));
                            item.setGambar3(jsonObject.getString("gambar3"));
                            item.setGambar4(jsonObject.getString("gambar4"));
                            item.setGambar5(jsonObject.getString("gambar5"));
                            item.setHarga_lama(jsonObject.getString("harga_lama"));
                            item.setHargaGrosir1(jsonObject.getString("harga_grosir1"));
                            item.setHargaGrosir2(jsonObject.getString("harga_grosir2"));
                            item.setHargaGrosir3(jsonObject.getString("harga_grosir3"));
                            item.setHargaGrosir4(jsonObject.getString("harga_grosir4"));
                            item.setHargaGrosir5(jsonObject.getString("harga_grosir5"));
                            item.setHargaGrosir1Minimal(jsonObject.getString("harga_grosir1_minimal"));
                            item.setHargaGrosir2Minimal(jsonObject.getString("harga_grosir2_minimal"));
                            item.setHargaGrosir3Minimal(jsonObject.getString("harga_grosir3_minimal"));
                            item.setHargaGrosir4Minimal(jsonObject.getString("harga_grosir4_minimal"));
                            item.setHargaGrosir5Minimal(jsonObject.getString("harga_grosir5_minimal"));
                            item.setLink_bukalapak(jsonObject.getString("link_bukalapak"));
                            item.setLink_tokopedia(jsonObject.getString("link_tokopedia"));
                            item.setLink_shopee(jsonObject.getString("link_shopee"));
                            item.setUrl(jsonObject.getString("url"));
                            item.setVariasi1_jumlah(jsonObject.getString("variasi1_jumlah"));
                            item.setVariasi1_nama(jsonObject.getString("variasi1_nama"));
                            item.setVariasi2_jumlah(jsonObject.getString("variasi2_jumlah"));
                            item.setVariasi2_nama(jsonObject.getString("variasi2_nama"));
                            item.setVariasi3_jumlah(jsonObject.getString("variasi3_jumlah"));
                            item.setVariasi3_nama(jsonObject.getString("variasi3_nama"));
                            item.setVariasi4_jumlah(jsonObject.getString("variasi4_jumlah"));
                            item.setVariasi4_nama(jsonObject.getString("variasi4_nama"));
                            item.setVariasi5_jumlah(jsonObject.getString("variasi5_jumlah"));
                            item.setVariasi5_nama(jsonObject.getString("variasi5_nama"));
                            item.setVariasi6_jumlah(jsonObject.getString("variasi6_jumlah"));
                            item.setVariasi6_nama(jsonObject.getString("variasi6_nama"));
                            item.setVariasi7_jumlah(jsonObject.getString("variasi7_jumlah"));
                            item.setVariasi7_nama(jsonObject.getString("variasi7_nama"));
                            item.setVariasi8_jumlah(jsonObject.getString("variasi8_jumlah"));
                            item.setVariasi8_nama(jsonObject.getString("variasi8_nama"));
                            item.setVariasi9_jumlah(jsonObject.getString("variasi9_jumlah"));
                            item.setVariasi9_nama(jsonObject.getString("variasi9_nama"));
                            item.setVariasi10_jumlah(jsonObject.getString("variasi10_jumlah"));
                            item.setVariasi10_nama(jsonObject.getString("variasi10_nama"));

                            barangItemsTerlaris.add(item);

                        }

                        // One column per reported product: for example, 5 products × 150 px give a
                        // 750 px wide row.
                        int numColumns = json.getInt("jumlah_barang");
                        gridViewBestSellerProduct.setNumColumns(numColumns);
                        int width = numColumns * PRODUCT_LAYOUT_WIDTH;
                        ViewGroup.LayoutParams params = gridViewBestSellerProduct.getLayoutParams();
                        params.width = width;
                        barangAdapterTerlaris = new BarangAdapter(MainActivity.this, barangItemsTerlaris, 0);
                        gridViewBestSellerProduct.setAdapter(barangAdapterTerlaris);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                showToast.ToastError();
            }

        }

    }

    /**
     * Same flow for the latest-products strip: it fills barangItemsTerbaru and
     * gridViewLatestProduct. Unlike the other two strips, a failure response shows the server's
     * message.
     */
    class GetProdukTerbaru extends AsyncTask<String, String, JSONObject> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            barangItemsTerbaru = new ArrayList<>();
            layoutLoadingLatestProduct.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", args[0]);

                JSONObject json = jsonParser.makeHttpRequest("https://api.storeapp.example/api/client_api_v2/get_latest_products",
                        "POST", params);

                if (json != null) {

                    return json;

                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;
        }

        protected void onPostExecute(JSONObject json) {

            layoutLoadingLatestProduct.setVisibility(View.GONE);

            if(json != null) {
                try {

                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        JSONArray jsonArray = json.getJSONArray("barang");

                        for(int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            BarangItem item = new BarangItem();
                            item.setIdbarang(jsonObject.getString("idbarang"));
                            item.setNama(jsonObject.getString("nama"));
                            item.setHarga(jsonObject.getString("harga"));
                            item.setJumlah(jsonObject.getString("jumlah"));
                            item.setBerat(jsonObject.getString("berat"));
                            item.setDeskripsi(jsonObject.getString("deskripsi"));
                            item.setGambar(jsonObject.getString("gambar"));
                            item.setGambar2(jsonObject.getString("gambar2"));
                            item.setGambar3(jsonObject.getString("gambar3"));
                            item.setGambar4(jsonObject.getString("gambar4"));
                            item.setGambar5(jsonObject.getString("gambar5"));
                            item.setHarga_lama(jsonObject.getString("harga_lama"));
                            item.setHargaGrosir1(jsonObject.getString("harga_grosir1"));
                            item.setHargaGrosir2(jsonObject.getString("harga_grosir2"));
                            item.setHargaGrosir3(jsonObject.getString("harga_grosir3"));
                            item.setHargaGrosir4(jsonObject.getString("harga_grosir4"));
                            item.setHargaGrosir5(jsonObject.getString("harga_grosir5"));
                            item.setHargaGrosir1Minimal(jsonObject.getString("harga_grosir1_minimal"));
                            item.setHargaGrosir2Minimal(jsonObject.getString("harga_grosir2_minimal"));
                            item.setHargaGrosir3Minimal(jsonObject.getString("harga_grosir3_minimal"));
                            item.setHargaGrosir4Minimal(jsonObject.getString("harga_grosir4_minimal"));
                            item.setHargaGrosir5Minimal(jsonObject.getString("harga_grosir5_minimal"));
                            item.setLink_bukalapak(jsonObject.getString("link_bukalapak"));
                            item.setLink_tokopedia(jsonObject.getString("link_tokopedia"));
                            item.setLink_shopee(jsonObject.getString("link_shopee"));
                            item.setUrl(jsonObject.getString("url"));
                            item.setVariasi1_jumlah(jsonObject.getString("variasi1_jumlah"));
                            item.setVariasi1_nama(jsonObject.getString("variasi1_nama"));
                            item.setVariasi2_jumlah(jsonObject.getString("variasi2_jumlah"));
                            item.setVariasi2_nama(jsonObject.getString("variasi2_nama"));
                            item.setVariasi3_jumlah(jsonObject.getString("variasi3_jumlah"));
                            item.setVariasi3_nama(jsonObject.getString("variasi3_nama"));
                            item.setVariasi4_jumlah(jsonObject.getString("variasi4_jumlah"));
                            item.setVariasi4_nama(jsonObject.getString("variasi4_nama"));
                            item.setVariasi5_jumlah(jsonObject.getString("variasi5_jumlah"));
                            item.setVariasi5_nama(jsonObject.getString("variasi5_nama"));
                            item.setVariasi6_jumlah(jsonObject.getString("variasi6_jumlah"));
                            item.setVariasi6_nama(jsonObject.getString("variasi6_nama"));
                            item.setVariasi7_jumlah(jsonObject.getString("variasi7_jumlah"));
                            item.setVariasi7_nama(jsonObject.getString("variasi7_nama"));
                            item.setVariasi8_jumlah(jsonObject.getString("variasi8_jumlah"));
                            item.setVariasi8_nama(jsonObject.getString("variasi8_nama"));
                            item.setVariasi9_jumlah(jsonObject.getString("variasi9_jumlah"));
                            item.setVariasi9_nama(jsonObject.getString("variasi9_nama"));
                            item.setVariasi10_jumlah(jsonObject.getString("variasi10_jumlah"));
                            item.setVariasi10_nama(jsonObject.getString("variasi10_nama"));

                            barangItemsTerbaru.add(item);

                        }

                        // Sized like the other strips: column count times the product cell width.
                        int numColumns = json.getInt("jumlah_barang");
                        gridViewLatestProduct.setNumColumns(numColumns);
                        int width = numColumns * PRODUCT_LAYOUT_WIDTH;
                        ViewGroup.LayoutParams params = gridViewLatestProduct.getLayoutParams();
                        params.width = width;
                        barangAdapterTerbaru = new BarangAdapter(MainActivity.this, barangItemsTerbaru, 0);
                        gridViewLatestProduct.setAdapter(barangAdapterTerbaru);
                    } else {
                        Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                showToast.ToastError();
            }

        }

    }

    /**
     * Members go to their account screen, and guests go to the login screen with "to" = 1. The
     * header, name, balance and picture all call this method.
     */
    public void openProfile()
    {
        Intent intent;
        if(dataPref.isLoggedIn()) {
            intent = new Intent(MainActivity.this, AccountActivity.class);
        } else {
            intent = new Intent(MainActivity.this, LoginActivity.class);
            intent.putExtra("to", 1);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(dataPref.isLoggedIn()) {
            new GetData().execute();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {

            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                super.onBackPressed();
                return;
            } else {
                // With a null listener, the Snackbar's action button is not displayed, so only the
                // message appears.
                Snackbar.make(drawer, "Tekan kembali sekali lagi untuk keluar", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                mBackPressed = System.currentTimeMillis();
            }

        }

    }

    /**
     * Sizes a list to show all its rows at once by measuring each row. Rows are measured with an
     * unspecified height, and the summed heights plus dividers become the list height: four 48 px
     * rows with 1 px dividers give 4 × 48 + 3 × 1 = 195 px. Returns without change when no adapter
     * is set.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // The width spec takes the list's current width in UNSPECIFIED mode, so rows are measured
        // without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row view back as the convert view lets an adapter that recycles
            // views reuse one view for all the measurements.
            view = listAdapter.getView(i, view, listView);
            // The first row gets explicit layout params, since a freshly inflated row that is not
            // yet attached may have none before measure() runs.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows, so their count is one less than the number of rows.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Setting the params again triggers a new layout pass with the computed height.
        listView.setLayoutParams(params);
    }
}
