/*
 * Shows the products of one category in a paged grid or list, with price filter, sort order, view
 * switch, pull-to-refresh and a row of subcategories above the items. Every load goes through the
 * inner GetBarang task, which posts the username, category id, page number and any filter or sort
 * values, then appends the returned products to barangItems. The page, pages, loadingMore and
 * noProduct fields are shared by the scroll listener and the task and decide when the next page is
 * fetched. Filter, sort and refresh reset page to 1, replace barangItems and null barangAdapter
 * before loading, so the next successful response builds a fresh adapter. Tapping a product passes
 * all its fields to BarangActivity and waits for its result.
 */
package com.obbedor.onlineshop.activity;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.adapter.MainKategoriAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.HeaderGridView;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KategoriItem;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KategoriActivity extends AppCompatActivity {
    /**
     * isFilter and isSort decide whether GetBarang adds the min/max and s parameters; noProduct
     * stops scroll paging after a response without success 1; loadingMore is true while a
     * GetBarang task is running, so the scroll listener does not start a second one.
     */
    boolean isFilter, isSort, noProduct, loadingMore;
    /**
     * page is the next page to request and starts at 1, pages is the page count from the last
     * response, sort is a code from 0 to 5 sent as s, and viewType is 0 for the two-column grid or
     * 1 for the one-column list.
     */
    int page, pages, sort, viewType, lastPosition;
    // Failed page requests in a row, so a server that stays unreachable is not asked forever.
    int retries;
    DataPref dataPref;
    /**
     * min and max hold the raw text of the filter dialog and are sent only while isFilter is true.
     */
    String idkategori, namakategori, sortText, min, max;
    /**
     * The same list object is handed to BarangAdapter; resets replace it with a new list, which is
     * why barangAdapter is also set to null at each reset so a new adapter is built around the new
     * list.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    BarangAdapter barangAdapter;
    HeaderGridView gridViewBarang;
    View footerView, viewSubkategori;
    LinearLayout layoutLoading;
    ImageButton buttonFilter, buttonView;
    Button buttonSort;
    Cart cart;
    TextView textViewCartBadge;
    CustomActionBar customActionBar;
    SwipeRefreshLayout swipeRefreshLayoutGridViewBarang;
    GridView gridViewKategori;
    ArrayList<KategoriItem> kategoriItems = new ArrayList<>();
    MainKategoriAdapter mainKategoriAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is set up before setContentView so the views inflated below get it;
        // attachBaseContext wraps the context that applies it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_kategori);

        // Start state: first page, no filter, no sort, two-column grid.
        page = 1;
        loadingMore = false;
        isFilter = false;
        isSort = false;
        sort=0;
        noProduct=false;
        viewType=0;

        dataPref = new DataPref(this);
        cart = new Cart(this);

        // dataPref.getColor() must be a string Color.parseColor accepts, such as #RRGGBB;
        // otherwise an IllegalArgumentException stops the screen from opening.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        // setStatusBarColor only exists from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(dataPref.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);

            // Darken the theme color for the status bar
            double factor = 0.7;
            // Each channel is scaled and truncated to int, for example red 200 becomes 140 and
            // blue 15 becomes 10.
            red *= factor;
            blue *= factor;
            green *= factor;

            // Color.rgb takes red, green, blue in that order, so the variables are passed in that
            // order here.
            int statusBarColor = Color.rgb(red,green, blue);
            Window window = getWindow();
            // The window must draw the system bar backgrounds itself, or the color set on the next
            // line has no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        }

        Intent intent = getIntent();
        // The caller passes the category id and name; the name is used as the title until a
        // response supplies one.
        idkategori = intent.getStringExtra("idkategori");
        namakategori = intent.getStringExtra("nama");
        getSupportActionBar().setTitle(namakategori);

        customActionBar = new CustomActionBar(KategoriActivity.this);
        getSupportActionBar().setTitle(customActionBar.setActionBar(namakategori));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.layout_footer_list, null, false);
        gridViewBarang = (HeaderGridView) findViewById(R.id.gridViewBarang);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        buttonFilter = (ImageButton) findViewById(R.id.buttonFilter);
        buttonView = (ImageButton) findViewById(R.id.buttonView);
        buttonSort = (Button) findViewById(R.id.buttonSort);
        swipeRefreshLayoutGridViewBarang = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutGridViewBarang);

        // The subcategory strip is a header of the product grid, so it scrolls with the products,
        // and it stays hidden until a response holds subcategories.
        viewSubkategori = getLayoutInflater().inflate(R.layout.layout_subkategori,null);
        gridViewKategori = (GridView) viewSubkategori.findViewById(R.id.gridViewKategori);
        gridViewKategori.setVisibility(View.GONE);
        // The false flag makes the header not selectable, so taps on it never reach the product
        // click listener below.
        gridViewBarang.addHeaderView(viewSubkategori, null, false);
        gridViewKategori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A subcategory opens a new instance of this same activity with the subcategory's
                // id and name, stacked on top of the current one.
                Intent intent = new Intent(KategoriActivity.this, KategoriActivity.class);
                intent.putExtra("idkategori", kategoriItems.get(position).getIdkategori());
                intent.putExtra("nama", kategoriItems.get(position).getNama());
                startActivity(intent);
            }
        });


        RelativeLayout layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
        layoutBackground.setBackgroundColor(Color.parseColor(dataPref.getBackgroundColor()));

        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog view is created again on every tap, and the fields are prefilled with
                // the last min and max values.
                final AlertDialog.Builder builder = new AlertDialog.Builder(KategoriActivity.this);
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.layout_filter, null);
                builder.setView(layout);
                final AlertDialog dialog = builder.create();

                final EditText editTextMin = (EditText) layout.findViewById(R.id.editTextMin);
                final EditText editTextMax = (EditText) layout.findViewById(R.id.editTextMax);
                LinearLayout layoutButtonApply = (LinearLayout) layout.findViewById(R.id.layoutButtonApply);
                layoutButtonApply.setBackgroundColor(Color.parseColor(dataPref.getColor()));
                Button buttonClear = (Button) layout.findViewById(R.id.buttonClear);
                Button buttonApply = (Button) layout.findViewById(R.id.buttonApply);

                editTextMin.setText(min);
                editTextMax.setText(max);

                buttonClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing drops the price filter but keeps any chosen sort, then reloads
                        // from page 1 with an empty list.
                        dialog.dismiss();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        buttonFilter.setColorFilter(null);
                        isFilter = false;
                        max = "";
                        min = "";
                        page = 1;
                        // Detaching the adapter first empties the grid at once instead of showing
                        // old products until the response arrives.
                        gridViewBarang.setAdapter(null);
                        barangItems = new ArrayList<>();
                        barangAdapter = null;
                        new GetBarang().execute(dataPref.getUsername(),idkategori,String.valueOf(page));
                    }
                });

                buttonApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        min = editTextMin.getText().toString();
                        max = editTextMax.getText().toString();

                        // The filter is applied only when both fields are filled; if either is
                        // empty nothing happens and the dialog stays open.
                        if (!min.equals(null) && !max.equals(null) && !min.equals("") && !max.equals("")) {
                            // Max must be strictly larger than min: min 5000 and max 10000 applies
                            // the filter, while min 10000 and max 10000 only shows the toast and
                            // keeps the dialog open.
                            if (new BigInteger(max).compareTo(new BigInteger(min)) > 0) {
                                // The black tint on the filter button marks an active filter; the
                                // clear button removes it.
                                buttonFilter.setColorFilter(ContextCompat.getColor(KategoriActivity.this, R.color.colorBlack));
                                isFilter = true;
                                page = 1;
                                gridViewBarang.setAdapter(null);
                                barangItems = new ArrayList<>();
                                barangAdapter = null;
                                new GetBarang().execute(dataPref.getUsername(),idkategori,String.valueOf(page));
                                dialog.dismiss();
                            } else {
                                Toast.makeText(KategoriActivity.this, "Harga maksimal harus lebih besar dari harga minimal!", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                });

                dialog.show();
            }
        });

        buttonSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(KategoriActivity.this, buttonSort);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_sort,popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each menu item maps to the sort code sent as s and to the button label,
                        // for example the action_termurah item gives code 1 and the label
                        // Termurah.
                        switch (item.getItemId()){
                            case R.id.action_terbaru:
                                sort=0;
                                sortText="Terbaru";
                                break;
                            case R.id.action_termurah:
                                sort=1;
                                sortText="Termurah";
                                break;
                            case R.id.action_termahal:
                                sort=2;
                                sortText="Termahal";
                                break;
                            case R.id.action_terlaris:
                                sort=3;
                                sortText="Terlaris";
                                break;
                            case R.id.action_alfabet_az:
                                sort=4;
                                sortText="Alfabet A-Z";
                                break;
                            case R.id.action_alfabet_za:
                                sort=5;
                                sortText="Alfabet Z-A";
                                break;
                        }
                        // Once any sort is chosen, isSort stays true for the life of the screen,
                        // so every later request carries s.
                        isSort = true;
                        buttonSort.setText(fromHtml(sortText));
                        page = 1;
                        gridViewBarang.setAdapter(null);
                        barangItems = new ArrayList<>();
                        barangAdapter = null;
                        new GetBarang().execute(dataPref.getUsername(),idkategori,String.valueOf(page));
                        return true;
                    }

                });

                popup.show();
            }
        });

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling keeps the loaded products: a new adapter gets the same barangItems list
                // with the new viewType, and the column count switches between 2 and 1.
                if(viewType==0){
                    viewType=1;
                    barangAdapter = new BarangAdapter(KategoriActivity.this, barangItems, viewType);
                    gridViewBarang.setAdapter(barangAdapter);
                    gridViewBarang.setNumColumns(1);
                    buttonView.setImageResource(R.drawable.ic_grid_black);
                } else if(viewType==1){
                    viewType=0;
                    barangAdapter = new BarangAdapter(KategoriActivity.this, barangItems, viewType);
                    gridViewBarang.setAdapter(barangAdapter);
                    gridViewBarang.setNumColumns(2);
                    buttonView.setImageResource(R.drawable.ic_list_black);
                }
            }
        });

        // First load of page 1 with no filter and no sort.
        new GetBarang().execute(dataPref.getUsername(),idkategori,String.valueOf(page));

        gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skip the header cells, which span one row of the grid
                int setPosition = 0;
                // In the two-column grid the header row takes positions 0 and 1, so position 2 is
                // barangItems index 0; in the one-column list only position 0 is the header, so
                // position 1 is index 0.
                if(viewType==0) setPosition=position-2;
                else setPosition=position-1;
                // A refresh keeps the old products on the grid while barangItems is already the
                // new, shorter list.
                if (setPosition >= barangItems.size()) return;
                // Every field of the product is copied into an extra so BarangActivity needs no
                // request of its own to show it.
                final Intent intent = new Intent(KategoriActivity.this, BarangActivity.class);
                intent.putExtra("idbarang", barangItems.get(setPosition).getIdbarang());
                intent.putExtra("nama", barangItems.get(setPosition).getNama());
                intent.putExtra("harga", barangItems.get(setPosition).getHarga());
                intent.putExtra("jumlah", barangItems.get(setPosition).getJumlah());
                intent.putExtra("berat", barangItems.get(setPosition).getBerat());
                intent.putExtra("deskripsi", barangItems.get(setPosition).getDeskripsi());
                intent.putExtra("gambar", barangItems.get(setPosition).getGambar());
                intent.putExtra("gambar2", barangItems.get(setPosition).getGambar2());
                intent.putExtra("gambar3", barangItems.get(setPosition).getGambar3());
                intent.putExtra("gambar4", barangItems.get(setPosition).getGambar4());
                intent.putExtra("gambar5", barangItems.get(setPosition).getGambar5());
                intent.putExtra("harga_lama", barangItems.get(setPosition).getHarga_lama());
                intent.putExtra("harga_grosir1", barangItems.get(setPosition).getHargaGrosir1());
                intent.putExtra("harga_grosir2", barangItems.get(setPosition).getHargaGrosir2());
                intent.putExtra("harga_grosir3", barangItems.get(setPosition).getHargaGrosir3());
                intent.putExtra("harga_grosir4", barangItems.get(setPosition).getHargaGrosir4());
                intent.putExtra("harga_grosir5", barangItems.get(setPosition).getHargaGrosir5());
                intent.putExtra("harga_grosir1_minimal", barangItems.get(setPosition).getHargaGrosir1Minimal());
                intent.putExtra("harga_grosir2_minimal", barangItems.get(setPosition).getHargaGrosir2Minimal());
                intent.putExtra("harga_grosir3_minimal", barangItems.get(setPosition).getHargaGrosir3Minimal());
                intent.putExtra("harga_grosir4_minimal", barangItems.get(setPosition).getHargaGrosir4Minimal());
                intent.putExtra("harga_grosir5_minimal", barangItems.get(setPosition).getHargaGrosir5Minimal());
                intent.putExtra("link_bukalapak", barangItems.get(setPosition).getLink_bukalapak());
                intent.putExtra("link_tokopedia", barangItems.get(setPosition).getLink_tokopedia());
                intent.putExtra("link_shopee", barangItems.get(setPosition).getLink_shopee());
                intent.putExtra("url", barangItems.get(setPosition).getUrl());
                intent.putExtra("variasi1_nama", barangItems.get(setPosition).getVariasi1_nama());
                intent.putExtra("variasi1_jumlah", barangItems.get(setPosition).getVariasi1_jumlah());
                intent.putExtra("variasi2_nama", barangItems.get(setPosition).getVariasi2_nama());
                intent.putExtra("variasi2_jumlah", barangItems.get(setPosition).getVariasi2_jumlah());
                intent.putExtra("variasi3_nama", barangItems.get(setPosition).getVariasi3_nama());
                intent.putExtra("variasi3_jumlah", barangItems.get(setPosition).getVariasi3_jumlah());
                intent.putExtra("variasi4_nama", barangItems.get(setPosition).getVariasi4_nama());
                intent.putExtra("variasi4_jumlah", barangItems.get(setPosition).getVariasi4_jumlah());
                intent.putExtra("variasi5_nama", barangItems.get(setPosition).getVariasi5_nama());
                intent.putExtra("variasi5_jumlah", barangItems.get(setPosition).getVariasi5_jumlah());
                intent.putExtra("variasi6_nama", barangItems.get(setPosition).getVariasi6_nama());
                intent.putExtra("variasi6_jumlah", barangItems.get(setPosition).getVariasi6_jumlah());
                intent.putExtra("variasi7_nama", barangItems.get(setPosition).getVariasi7_nama());
                intent.putExtra("variasi7_jumlah", barangItems.get(setPosition).getVariasi7_jumlah());
                intent.putExtra("variasi8_nama", barangItems.get(setPosition).getVariasi8_nama());
                intent.putExtra("variasi8_jumlah", barangItems.get(setPosition).getVariasi8_jumlah());
                intent.putExtra("variasi9_nama", barangItems.get(setPosition).getVariasi9_nama());
                intent.putExtra("variasi9_jumlah", barangItems.get(setPosition).getVariasi9_jumlah());
                intent.putExtra("variasi10_nama", barangItems.get(setPosition).getVariasi10_nama());
                intent.putExtra("variasi10_jumlah", barangItems.get(setPosition).getVariasi10_jumlah());
                intent.putExtra("diskon", barangItems.get(setPosition).getDiskon());
                intent.putExtra("statistik", barangItems.get(setPosition).getStatistik());
                intent.putExtra("dilihat", barangItems.get(setPosition).getDilihat());
                intent.putExtra("terjual", barangItems.get(setPosition).getTerjual());
                intent.putExtra("preorder", barangItems.get(setPosition).getPreorder());
                // Request code 101 is matched in onActivityResult to refresh the menu and pass
                // RESULT_OK on.
                startActivityForResult(intent, 101);
            }
        });

        gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!noProduct){
                // The next page is requested when the last row is visible and no task is running;
                // page<=pages stops paging after the final page, for example with pages 3 the load
                // that leaves page at 4 is the last one.
                if (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore) {
                    if(page<=pages){
                        new GetBarang().execute(dataPref.getUsername(),idkategori,String.valueOf(page));
                    }
                }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        swipeRefreshLayoutGridViewBarang.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh does not detach the adapter, so the old products stay visible until the
                // new page 1 arrives and a new adapter replaces them.
                page = 1;
                barangItems = new ArrayList<>();
                barangAdapter = null;
                new GetBarang().execute(dataPref.getUsername(),idkategori,String.valueOf(page));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart item uses a custom action view, so its badge text is found inside that view
        // rather than through the menu item.
        getMenuInflater().inflate(R.menu.menu_cart, menu);

        final MenuItem menuItemCart = menu.findItem(R.id.action_cart);

        View actionView = menuItemCart.getActionView();
        textViewCartBadge = (TextView) actionView.findViewById(R.id.textViewCartBadge);

        // A custom action view does not trigger the menu item's click by itself, so taps are
        // forwarded to onOptionsItemSelected.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItemCart);

            }
        });

        setBadge();
        // The first item of the inflated menu is shown only when dataPref.getInfo() returns true.
        if (dataPref.getInfo())

        {
            menu.getItem(0).setVisible(true);
        }

        else

        {
            menu.getItem(0).setVisible(false);
        }

        return true;
    }

    /**
     * Updates the cart badge from the current Cart count; it does nothing until
     * onCreateOptionsMenu has found the badge view.
     */
    private void setBadge() {

        if (textViewCartBadge != null) {
            if (cart == null) {
                cart = new Cart(KategoriActivity.this);
            }

            int count = cart.getJumlahBarang();

            if (count == 0) {
                if (textViewCartBadge.getVisibility() != View.GONE) {
                    textViewCartBadge.setVisibility(View.GONE);
                }
            } else {
                // The badge is capped at two digits, so a cart count of 150 shows 99, and a count
                // of 0 hides it.
                textViewCartBadge.setText(String.valueOf(Math.min(count, 99)));
                if (textViewCartBadge.getVisibility() != View.VISIBLE) {
                    textViewCartBadge.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including items not matched here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_cart:
                // The cart screen opens only when the cart holds at least one item; otherwise a
                // toast is shown.
                if(cart.getJumlahBarang()>0){
                    Intent intent = new Intent(KategoriActivity.this, KeranjangActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(KategoriActivity.this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_search:
                Intent intent = new Intent(KategoriActivity.this, CariActivity.class);
                startActivity(intent);
                break;
            case R.id.action_info:
                Intent intentUser = new Intent(KategoriActivity.this, InfoActivity.class);
                startActivity(intentUser);
                break;
        }
        return true;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Called on every return to this screen, so the badge reflects changes made in other
        // screens.
        setBadge();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the product screen started with code 101 are handled.
        if (requestCode == 101) {
            if(resultCode== RESULT_OK){
                // Rebuilding the options menu runs onCreateOptionsMenu again, which refreshes the
                // badge and the first item's visibility; RESULT_OK is also set on this screen so
                // its own caller sees the change.
                supportInvalidateOptionsMenu();
                setResult(RESULT_OK);
            }
        }
    }

    /**
     * Uses the two-argument Html.fromHtml from API 24 and the older one-argument form below it.
     */
    public static Spanned fromHtml(String htmlIn) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
                Html.fromHtml(htmlIn, Html.FROM_HTML_MODE_LEGACY) :
                Html.fromHtml(htmlIn);
    }

    /**
     * Loads one page of products for the current category and settings; the three string arguments
     * are username, category id and page number, in that order.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        // The list this page is for; a filter, sort or refresh replaces barangItems.
        ArrayList<BarangItem> list = barangItems;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so loadingMore is already true when the
            // next scroll event arrives.
            loadingMore = true;
            if(!swipeRefreshLayoutGridViewBarang.isRefreshing()){
                // Checking first avoids restarting the spinner when a pull-to-refresh already
                // shows it.
                swipeRefreshLayoutGridViewBarang.setRefreshing(true);
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username",args[0]);
                params.put("idkategori", args[1]);
                params.put("p", args[2]);
                // Filter and sort values are read from the activity fields when the task runs, not
                // when it was created.
                if(isFilter) {
                    params.put("min", min);
                    params.put("max", max);
                }
                if(isSort) {
                    // Only codes 0 to 5 produce an s value; any other code would send no sort at
                    // all.
                    if(sort==0) params.put("s","0");
                    if(sort==1) params.put("s","1");
                    if(sort==2) params.put("s","2");
                    if(sort==3) params.put("s","3");
                    if(sort==4) params.put("s","4");
                    if(sort==5) params.put("s","5");
                }

                // Any exception during the request is printed and leads to a null result, which
                // onPostExecute treats as a failed load.
                JSONObject json = jsonParser.makeHttpRequest("https://os.shopbackend.example/api/client_api_v2/get_products", "POST", params);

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
            // A page for a list that has since been replaced is dropped; the newer request is
            // still running.
            if (list != barangItems) return;
            // Cleared before anything else so a failed parse below still lets scrolling start a
            // new load.
            loadingMore = false;
            if(swipeRefreshLayoutGridViewBarang.isRefreshing()){
                swipeRefreshLayoutGridViewBarang.setRefreshing(false);
            }if (json != null) {
                retries = 0;
                try {
                    // A response without success or message throws JSONException, which is printed
                    // and leaves the list and page unchanged.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        // For category id 0 the title from the intent is kept; for all other ids
                        // the name sent by the server replaces it.
                        if(!idkategori.equals("0")){
                            namakategori = json.getString("kategori");
                            getSupportActionBar().setTitle(namakategori);
                            getSupportActionBar().setTitle(customActionBar.setActionBar(namakategori));
                        }

                        noProduct=false;

                        // pages is refreshed on every successful response and bounds the scroll
                        // paging.
                        pages = json.getInt("pages");

                        BarangItem barangItem = new BarangItem();
                        JSONArray barang = json.getJSONArray("barang");

                        // Every product field is read with getString, so a missing key throws and
                        // stops the whole page, and products already added in this loop stay in
                        // the list.
                        for (int i = 0; i < barang.length(); i++) {
                            JSONObject c = barang.getJSONObject(i);
                            barangItem = new BarangItem();
                            barangItem.setIdbarang(c.getString("idbarang"));
                            barangItem.setNama(c.getString("nama"));
                            barangItem.setHarga(c.getString("harga"));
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
                            barangItem.setJumlah(c.getString("jumlah"));
                            barangItem.setBerat(c.getString("berat"));
                            barangItem.setDeskripsi(c.getString("deskripsi"));
                            barangItem.setGambar(c.getString("gambar"));
                            barangItem.setGambar2(c.getString("gambar2"));
                            barangItem.setGambar3(c.getString("gambar3"));
                            barangItem.setGambar4(c.getString("gambar4"));
                            barangItem.setGambar5(c.getString("gambar5"));
                            barangItem.setHarga_lama(c.getString("harga_lama"));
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
                            barangItem.setDilihat(c.getString("dilihat"));
                            barangItem.setTerjual(c.getString("terjual"));
                            barangItem.setStatistik(c.getString("statistik"));
                            barangItem.setPreorder(c.getString("preorder"));
                            barangItems.add(barangItem);
                        }

                        // A null adapter means a reset or the first load, so a new adapter is
                        // built and attached; otherwise the grown list is passed in and the grid
                        // redrawn.
                        if(barangAdapter==null){
                            barangAdapter = new BarangAdapter(KategoriActivity.this, barangItems, viewType);
                            gridViewBarang.setAdapter(barangAdapter);
                        }else{
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // Subcategories are read only for real category ids, not all or 0, and
                        // only on the first page, since page has not yet been increased here.
                        if(!idkategori.equals("all")&&!idkategori.equals("0")) {
                            if (page ==1) {
                                kategoriItems = new ArrayList<>();

                                JSONArray kategori = json.getJSONArray("subkategori");
                                int sizeSubkategori=0;
                                for (int i = 0; i < kategori.length(); i++) {
                                    JSONObject c = kategori.getJSONObject(i);
                                    KategoriItem kategoriItem = new KategoriItem();
                                    kategoriItem.setIdkategori(c.getString("idkategori"));
                                    kategoriItem.setNama(c.getString("nama"));
                                    kategoriItem.setGambar(c.getString("gambar"));
                                    kategoriItems.add(kategoriItem);
                                    sizeSubkategori++;
                                }

                                if(sizeSubkategori>0){
                                    gridViewKategori.setVisibility(View.VISIBLE);

                                    // The strip is one row with one column per subcategory, so its
                                    // width is the count times the cell width, for example 4
                                    // subcategories with a 90 px cell give 360 px.
                                    int newWidth = sizeSubkategori * (int)getResources().getDimension(R.dimen.category_layout_width);

                                    android.view.ViewGroup.LayoutParams layoutParams = gridViewKategori.getLayoutParams();
                                    layoutParams.width = newWidth;

                                        mainKategoriAdapter = new MainKategoriAdapter(KategoriActivity.this, kategoriItems);
                                        gridViewKategori.setAdapter(mainKategoriAdapter);
                                        gridViewKategori.setNumColumns(sizeSubkategori);

                                }else{
                                    // With no subcategories the header stays hidden, so only the
                                    // products show.
                                    gridViewKategori.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Advanced only after a successful page, so a failed load asks for the
                        // same page again.
                        page = page + 1;
                    } else {
                        // A response without success 1 stops scroll paging until a reset clears
                        // noProduct through the next successful load.
                        noProduct=true;
                        Toast.makeText(KategoriActivity.this, message, Toast.LENGTH_LONG).show();
                        // Without filter or sort an empty result closes the screen, while with
                        // them the screen stays open so the user can change the settings.
                        if(!isFilter && !isSort) {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (++retries < 3) {
                // A null result starts the same request again at once with the current page, up
                // to three tries in a row; then the user is told and can pull to refresh.
                new GetBarang().execute(dataPref.getUsername(),idkategori,String.valueOf(page));
            } else {
                retries = 0;
                new ShowToast(KategoriActivity.this).ToastError();
            }
        }
    }
}
