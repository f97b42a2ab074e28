/*
 * Product search screen: the user types a query or picks one from the stored history. The query is
 * posted, with an optional price filter and sort order, to a search endpoint, and the results
 * appear in a grid that loads more pages as the user scrolls. Every new search, filter change or
 * sort change resets page to 1, drops the item list and adapter, and starts a GetBarang task. That
 * task appends the returned items, creates or refreshes the adapter and advances page. The scroll
 * listener and the task share loadingMore, noProduct, page and pages, and these decide when
 * another page is fetched. Search history is kept in DataPref as one JSON object string, which
 * addSearchHistory writes and setSearchHistory reads back newest first.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.BarangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.model.BarangItem;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CariActivity extends AppCompatActivity {

    View footerView;
    GridView gridViewBarang;
    /**
     * Adapter bound to the grid. It is set to null whenever the list is replaced, so the next
     * successful GetBarang binds a new adapter instead of refreshing the old one.
     */
    BarangAdapter barangAdapter;
    /**
     * Results from all loaded pages so far. GetBarang appends to whichever list this field holds
     * when it finishes, and the grid click handler indexes it by position.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<BarangItem>();
    LinearLayout layoutLoading;
    /**
     * Number of the next page to request. It starts at 1, is reset to 1 on each new search,
     * filter, sort or refresh, and is incremented only after a successful response.
     */
    int page = 1;
    /**
     * True from a GetBarang's onPreExecute until its onPostExecute, so repeated scroll callbacks
     * at the bottom of the grid do not start a second request.
     */
    boolean loadingMore = false;
    /**
     * isFilter and isSort decide whether the min/max and s parameters are added to the request.
     */
    boolean isFilter = false;
    boolean isSort = false;
    /**
     * Sort code 0 to 5 chosen from the sort menu and sent as the s parameter.
     */
    int sort = 0;
    /**
     * Set when the server answers with a success value other than 1. While it is true, the scroll
     * listener never fetches more pages.
     */
    boolean noProduct = false;
    int lastPosition;
    /**
     * q is the query as typed and sent to the server. nospaceq is the same text with spaces
     * removed, used only to test that a non-blank query has been searched.
     */
    String q = "";
    String nospaceq = "";
    EditText editTextQuery;
    /**
     * 0 shows two columns and 1 shows one column; the value is also handed to every BarangAdapter
     * created here.
     */
    int viewType = 0;
    DataPref dataPref;
    LinearLayout layoutSearchHistory;
    ListView listViewSearchHistory;
    ArrayList<String> listSearchHistory;
    SwipeRefreshLayout swipeRefreshLayoutGridViewBarang;
    ImageButton imageButtonQR,imageButtonBack;
    ImageButton buttonFilter,buttonView;
    Button buttonSort,buttonHapusPencarian;
    String sortText;
    /**
     * Price bounds as typed in the filter dialog, kept as strings and sent only while isFilter is
     * true.
     */
    String min,max;
    /**
     * Total page count from the last successful response. It is 0 until then, so page 1 <= 0 fails
     * and the scroll listener cannot fetch before a search has succeeded.
     */
    int pages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the default font from a string resource before the layout is inflated.
        // attachBaseContext wraps the context so the inflated views pick it up.
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.font_default))
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );

        setContentView(R.layout.activity_cari);

        // DataPref supplies the theme colors, the username sent with each request and the stored
        // search history.
        dataPref = new DataPref(this);
        //warna action bar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));

        getSupportActionBar().setElevation(0);

        //ikon back
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Set the status bar color to a darker shade of the action bar color
            int actionBarColor = Color.parseColor(dataPref.getColor());
            int red = Color.red(actionBarColor);
            int blue = Color.blue(actionBarColor);
            int green = Color.green(actionBarColor);
            // Each color channel is scaled to 70 percent and truncated, giving a darker shade of
            // the configured color. For example, a channel of 200 becomes 140 and 101 becomes 70.
            double factor = 0.7;
            red = (int) (red * factor);
            blue = (int) (blue * factor);
            green = (int) (green * factor);

            Window window = getWindow();
            // This flag is needed for setStatusBarColor to take effect on API 21 and later.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(red, green , blue));
        }
        CustomActionBar customActionBar = new CustomActionBar(this);

        getSupportActionBar().setTitle(customActionBar.setActionBar("Pencarian"));

        // The action bar is configured but then hidden. The layout's own back button and query
        // field stand in for it.
        getSupportActionBar().hide();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.layout_footer_list, null, false);

        gridViewBarang = (GridView)findViewById(R.id.gridViewBarang);
        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);

        editTextQuery = (EditText)findViewById(R.id.editTextQuery);
        layoutSearchHistory = (LinearLayout)findViewById(R.id.layoutSearchHistory);
        listViewSearchHistory = (ListView)findViewById(R.id.listViewSearchHistory);

        listViewSearchHistory.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view,int position, long id) {
                // Puts the history entry into the query field so that cari reads it from there,
                // exactly as it reads typed text.
                editTextQuery.setText(listSearchHistory.get(position));

                cari();
            }
        });

        swipeRefreshLayoutGridViewBarang = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayoutGridViewBarang);

        // Result area background comes from the stored background color, separate from the bar
        // color.
        swipeRefreshLayoutGridViewBarang.setBackgroundColor(Color.parseColor(dataPref.getBackgroundColor()));

        imageButtonQR = (ImageButton)findViewById(R.id.imageButtonQR);
        imageButtonBack = (ImageButton)findViewById(R.id.imageButtonBack);

        imageButtonQR.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the QR scanner screen on top of this one; this screen stays on the back
                // stack.
                Intent intent = new Intent(CariActivity.this, QRScannerActivity.class);
                startActivity(intent);

            }
        });

        imageButtonBack.setOnClickListener ( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);

                finish();

            }
        });

        setSearchHistory();

        Intent intent = getIntent();
        // When the caller sets the boolean extra data, it must also supply a q extra. Plus signs
        // in q are turned into spaces, and the search runs at once. Otherwise the keyboard is
        // offered so the user can type.
        boolean getIntent = intent.getBooleanExtra("data",false);

        if(getIntent){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);

            q = intent.getStringExtra("q");
            q = q.replaceAll("\\+"," ");
            editTextQuery.setText(q);

            cari();

        } else {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editTextQuery, InputMethodManager.SHOW_IMPLICIT);
        }

        editTextQuery.setOnTouchListener( new View.OnTouchListener () {
            public boolean onTouch(View v, MotionEvent event) {
                // cari makes the field unfocusable to keep the keyboard away after a search, and
                // touching the field makes it focusable again. Returning false lets the EditText
                // still handle the touch itself.
                editTextQuery.setFocusableInTouchMode(true);

                return false; // pass on to other listeners.
            }
        });

        editTextQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int action, KeyEvent event) {
                // Only the keyboard's search action triggers a search; other editor actions return
                // false and keep their default handling.
                if(action == EditorInfo.IME_ACTION_SEARCH){

                    cari();

                    return true;
                }

                return false;
            }
        });

        //set on click
        buttonHapusPencarian = (Button) findViewById(R.id.buttonHapusPencarian);
        buttonFilter = (ImageButton) findViewById(R.id.buttonFilter);

        buttonSort = (Button) findViewById(R.id.buttonSort);
        buttonView = (ImageButton) findViewById(R.id.buttonView);

        buttonFilter.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(CariActivity.this);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogLayout = inflater.inflate(R.layout.layout_filter, null);
                builder.setView(dialogLayout);
                // The dialog is created before the button listeners so they can dismiss it.
                final AlertDialog dialog = builder.create();

                final EditText editTextMin = (EditText)dialogLayout.findViewById(R.id.editTextMin);
                final EditText editTextMax = (EditText)dialogLayout.findViewById(R.id.editTextMax);
                LinearLayout layoutButtonApply = (LinearLayout)dialogLayout.findViewById(R.id.layoutButtonApply);

                layoutButtonApply.setBackgroundColor(Color.parseColor(dataPref.getColor()));

                Button buttonClear = (Button)dialogLayout.findViewById(R.id.buttonClear);
                Button buttonApply = (Button)dialogLayout.findViewById(R.id.buttonApply);

                // Prefills the dialog with the current bounds. These are null until the filter has
                // been applied or cleared once.
                editTextMin.setText(min);
                editTextMax.setText(max);

                buttonClear.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing turns the filter off, removes the button tint and restarts from
                        // page 1. A request is sent only if a non-blank query has already been
                        // searched.
                        dialog.dismiss();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        isFilter = false;
                        max = "";
                        min = "";
                        buttonFilter.setColorFilter(null);
                        page = 1;

                        // Emptying the grid at once keeps old results from showing while page 1 of
                        // the new request loads.
                        gridViewBarang.setAdapter(null);
                        barangItems = new ArrayList<BarangItem>();
                        barangAdapter = null;

                        if (nospaceq.length() > 0) {
                            new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
                        }
                    }
                });

                buttonApply.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        min = editTextMin.getText().toString();
                        max = editTextMax.getText().toString();

                        // Nothing happens, and the dialog stays open, unless both bounds are
                        // filled in. Max must then be strictly greater than min, so min 5000 with
                        // max 5000 only shows the error toast.
                        if (!min.equals(null) && !max.equals(null) && !min.equals("") && !max.equals("")) {
                            if (new BigInteger(max).compareTo(new BigInteger(min)) > 0) {
                                isFilter = true;
                                // The black tint on the filter button marks the filter as active;
                                // Clear removes it again.
                                buttonFilter.setColorFilter(ContextCompat.getColor(CariActivity.this, R.color.colorBlack));
                                page = 1;

                                gridViewBarang.setAdapter(null);
                                barangItems = new ArrayList<BarangItem>();
                                barangAdapter = null;

                                if (nospaceq.length() > 0) {
                                    new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
                                }

                                dialog.dismiss();
                            } else {
                                Toast.makeText(CariActivity.this, "Harga maksimal harus lebih besar dari harga minimal!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                dialog.show();

            }
        });

        buttonSort.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the sort button and filled from the sort menu resource.
                PopupMenu popupMenu = new PopupMenu(CariActivity.this, buttonSort);
                popupMenu.getMenuInflater().inflate(R.menu.menu_sort, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each menu entry maps to a code from 0 to 5 and a label. An unmatched
                        // item leaves the previous code and label unchanged, but sorting is still
                        // marked active and the results reload.
                        switch (menuItem.getItemId()) {
                            case R.id.action_terbaru:
                                sort = 0;
                                sortText = "Terbaru";
                                break;
                            case R.id.action_termurah:
                                sort = 1;
                                sortText = "Termurah";
                                break;
                            case R.id.action_termahal:
                                sort = 2;
                                sortText = "Termahal";
                                break;
                            case R.id.action_terlaris:
                                sort = 3;
                                sortText = "Terlaris";
                                break;
                            case R.id.action_alfabet_az:
                                sort = 4;
                                sortText = "Alfabet A-Z";
                                break;
                            case R.id.action_alfabet_za:
                                sort = 5;
                                sortText = "Alfabet Z-A";
                                break;
                            default:
                                break;
                        }

                        isSort = true;
                        buttonSort.setText(fromHtml(sortText));
                        page = 1;

                        // This is the same reset as a new search: clear the grid, list and
                        // adapter, then request page 1 if a query exists.
                        gridViewBarang.setAdapter(null);
                        barangItems = new ArrayList<BarangItem>();
                        barangAdapter = null;

                        if (nospaceq.length() > 0) {
                            new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
                        }

                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        buttonView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between two columns (viewType 0) and one column (viewType 1). The
                // adapter is rebuilt over the same barangItems list, so results already loaded are
                // kept and no request is made.
                if (viewType == 0) {
                    viewType = 1;

                    barangAdapter = new BarangAdapter(CariActivity.this, barangItems, viewType);
                    gridViewBarang.setAdapter(barangAdapter);
                    gridViewBarang.setNumColumns(1);

                    buttonView.setImageResource(R.drawable.ic_grid_black);
                } else if (viewType == 1) {
                    viewType = 0;

                    barangAdapter = new BarangAdapter(CariActivity.this, barangItems, viewType);
                    gridViewBarang.setAdapter(barangAdapter);
                    gridViewBarang.setNumColumns(2);

                    buttonView.setImageResource(R.drawable.ic_list_black);
                }
            }
        });

        buttonHapusPencarian.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the stored history and redraws the panel, which setSearchHistory hides
                // when nothing is stored.
                dataPref.setPencarian(null);

                setSearchHistory();
            }
        });

        gridViewBarang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view,int position, long id) {
                // During a pull to refresh the grid still shows the old results while barangItems
                // is already the new, shorter list.
                if (position >= barangItems.size()) return;
                Intent intent = new Intent(CariActivity.this, BarangActivity.class);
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
                intent.putExtra("diskon", barangItems.get(position).getDiskon());
                intent.putExtra("statistik", barangItems.get(position).getStatistik());
                intent.putExtra("dilihat", barangItems.get(position).getDilihat());
                intent.putExtra("terjual", barangItems.get(position).getTerjual());
                intent.putExtra("preorder", barangItems.get(position).getPreorder());

                // Request code 101 is matched in onActivityResult.
                startActivityForResult(intent,101);
            }
        });
        //fungsi yang akan dijalankan saat scroll sampai akhir listview
        gridViewBarang.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (!noProduct) { //ketika ada produk

                    // More is fetched when the last item is visible, no request is in flight and
                    // page has not passed pages. For example, with pages 3, loads of pages 1, 2
                    // and 3 leave page at 4, so scrolling to the end requests nothing more.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount) && !loadingMore) {

                        if (page <= pages) {
                            new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
                        }
                    }
                }
            }
        });

        swipeRefreshLayoutGridViewBarang.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull to refresh reloads page 1 with the current query and filter.
                        // Because barangAdapter is null, the old adapter stays on the grid until
                        // the new results bind a fresh one.
                        page = 1;

                        barangItems = new ArrayList<BarangItem>();
                        barangAdapter = null;

                        new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));
                    }
                }
        );
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what makes the default font set in onCreate apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from the product screen rebuilds the menu and is passed on to whatever
        // started this activity.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                supportInvalidateOptionsMenu();
                setResult(RESULT_OK);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item hides the keyboard and closes the screen. Every item is reported as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);

                finish();
            default:
                break;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Html.fromHtml(String) is deprecated from API 24, so there the flag version with legacy
        // mode is used. Older versions only have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Runs a new search from the field's text. It hides the keyboard and locks the field. If the
     * text is not blank, it resets paging and the result list, starts GetBarang for page 1,
     * records the query in history and hides the history panel. A blank or all-space query does
     * nothing more.
     */
    public void cari() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextQuery.getWindowToken(), 0);

        editTextQuery.setFocusable(false);

        q = editTextQuery.getText().toString();
        // Only spaces are stripped for the blank test. The request and the history use q
        // unchanged, so "  shoe " is sent with its spaces.
        nospaceq = q.replace(" ", "");

        if (nospaceq.length() > 0) {
            page = 1;

            gridViewBarang.setAdapter(null);
            barangItems = new ArrayList<BarangItem>();
            barangAdapter = null;

            //mendapatkan data barang
            new GetBarang().execute(dataPref.getUsername(), q, String.valueOf(page));

            addSearchHistory(q);

            layoutSearchHistory.setVisibility(View.GONE);
        }
    }

    /**
     * History is one JSON object whose keys are the queries themselves, each mapping to {"q":
     * query}. Rebuilding it without the current query and then adding that query last moves a
     * repeated query to the end instead of duplicating it. For example, stored a, b, c plus a
     * search for b gives a, c, b.
     */
    public void addSearchHistory ( String q ) {
        JSONObject jsonObjectArray = null;

        JSONObject jsonObjectNew = new JSONObject();
        try {
            jsonObjectNew.put("q", q);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            if (dataPref.getPencarian() == null) {
                jsonObjectArray = new JSONObject();
            } else {
                // The stored string is parsed as a JSON object, so history is rebuilt from it on
                // each call rather than held in memory.
                jsonObjectArray = new JSONObject(dataPref.getPencarian());
            }

            JSONObject newItem = new JSONObject();

            Iterator<String> keys = jsonObjectArray.keys();

            // copy the history without the current query, then append it as the newest entry
            while (keys.hasNext()) {
                JSONObject objectItem = jsonObjectArray.getJSONObject(keys.next());

                if (objectItem.getString("q").equals(q)) {
                    continue;
                }
                newItem.put(objectItem.getString("q"), objectItem);
            }

            // Android's org.json keeps keys in insertion order, so this entry is serialized last;
            // setSearchHistory relies on that order.
            newItem.put(q, jsonObjectNew);
            jsonObjectArray = newItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dataPref.setPencarian(jsonObjectArray.toString());
    }

    /**
     * Reads the stored object, collects each entry's q in key order and reverses the list so the
     * most recent search is on top. For example, stored a, c, b is shown as b, c, a. The panel is
     * shown only when at least one entry exists.
     */
    public void setSearchHistory() {
        try {
            if (dataPref.getPencarian() != null) {
                JSONObject jsonObjectArray = new JSONObject(dataPref.getPencarian());

                //putting into array adapter
                Iterator<String> historyKeys = jsonObjectArray.keys();
                listSearchHistory = new ArrayList<String>();

                while (historyKeys.hasNext()) {
                    JSONObject item = jsonObjectArray.getJSONObject(historyKeys.next());
                    String itemValue = item.getString("q");

                    listSearchHistory.add(itemValue);
                }

                Collections.reverse(listSearchHistory);

                if (!listSearchHistory.isEmpty()) {
                    ArrayAdapter historyAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, listSearchHistory);
                    listViewSearchHistory.setAdapter(historyAdapter);

                    layoutSearchHistory.setVisibility(View.VISIBLE);
                } else {
                    layoutSearchHistory.setVisibility(View.GONE);
                }
            } else {
                layoutSearchHistory.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of search results. execute takes the username, query and page number as
     * strings, in that order. onPreExecute and onPostExecute run on the main thread and bracket
     * the request with loadingMore and the refresh spinner.
     */
    class GetBarang extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        // The list this page is for; a new search, sort, filter or refresh replaces barangItems.
        ArrayList<BarangItem> list = barangItems;

        @Override
        protected void onPreExecute() {
            //Mencegah reload data lagi saat loadingmore masih true
            loadingMore = true;

            // Skips setRefreshing when the spinner is already showing, as after a pull to refresh.
            if (!swipeRefreshLayoutGridViewBarang.isRefreshing())
                swipeRefreshLayoutGridViewBarang.setRefreshing(true);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                //create request parameter
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("username", args[0]);
                parameters.put("q", args[1]);
                parameters.put("p", args[2]);

                // Filter and sort fields are read while the request is built, so the request uses
                // whatever values are set at that moment.
                if (isFilter) {
                    parameters.put("min", min);
                    parameters.put("max", max);
                }

                // Each sort code from 0 to 5 is sent as the same digit in s. Any other value sends
                // no s.
                if (isSort) {
                    if (sort == 0){
                        parameters.put("s", "0");
                    }
                    if (sort == 1){
                        parameters.put("s", "1");
                    }
                    if (sort == 2){
                        parameters.put("s", "2");
                    }
                    if (sort == 3){
                        parameters.put("s", "3");
                    }
                    if (sort == 4){
                        parameters.put("s", "4");
                    }
                    if (sort == 5){
                        parameters.put("s", "5");
                    }
                }

                JSONObject json = jsonParser.makeHttpRequest("https://api.shop.example/api/client_api_v2/search", "POST",
                        parameters);

                // A null reply or any exception yields null. For null, onPostExecute only clears
                // loadingMore and stops the spinner.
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

        @Override
        protected void onPostExecute(JSONObject json) {
            // A page for a list that has since been replaced is dropped; the newer request is
            // still running.
            if (list != barangItems) return;
            //Mengembalikan default loadingmore to false
            loadingMore = false;

            if (swipeRefreshLayoutGridViewBarang.isRefreshing())
                swipeRefreshLayoutGridViewBarang.setRefreshing(false);

            if (json != null) {
                try {
                    // getInt and getString throw JSONException when the key is missing. The catch
                    // then ends processing, leaving page unchanged.
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    if (success == 1) {
                        //set ketika ada barang
                        noProduct = false;

                        //mendapatkan jumlah page
                        pages = json.getInt("pages");

                        JSONArray barangArray = json.getJSONArray("barang");

                        // getString throws when any listed key is missing from an item. Items
                        // before that one have already been appended, but the adapter is not
                        // updated and page does not advance.
                        for (int i = 0; i < barangArray.length(); i++) {
                            JSONObject barangObject = barangArray.getJSONObject(i);
                            BarangItem barangListItem = new BarangItem();

                            barangListItem.setIdbarang(barangObject.getString("idbarang"));
                            barangListItem.setNama(barangObject.getString("nama"));
                            barangListItem.setHarga(barangObject.getString("harga"));
                            barangListItem.setJumlah(barangObject.getString("jumlah"));
                            barangListItem.setBerat(barangObject.getString("berat"));
                            barangListItem.setDeskripsi(barangObject.getString("deskripsi"));
                            barangListItem.setGambar(barangObject.getString("gambar"));
                            barangListItem.setGambar2(barangObject.getString("gambar2"));
                            barangListItem.setGambar3(barangObject.getString("gambar3"));
                            barangListItem.setGambar4(barangObject.getString("gambar4"));
                            barangListItem.setGambar5(barangObject.getString("gambar5"));
                            barangListItem.setHarga_lama(barangObject.getString("harga_lama"));
                            barangListItem.setHargaGrosir1(barangObject.getString("harga_grosir1"));
                            barangListItem.setHargaGrosir2(barangObject.getString("harga_grosir2"));
                            barangListItem.setHargaGrosir3(barangObject.getString("harga_grosir3"));
                            barangListItem.setHargaGrosir4(barangObject.getString("harga_grosir4"));
                            barangListItem.setHargaGrosir5(barangObject.getString("harga_grosir5"));
                            barangListItem.setHargaGrosir1Minimal(barangObject.getString("harga_grosir1_minimal"));
                            barangListItem.setHargaGrosir2Minimal(barangObject.getString("harga_grosir2_minimal"));
                            barangListItem.setHargaGrosir3Minimal(barangObject.getString("harga_grosir3_minimal"));
                            barangListItem.setHargaGrosir4Minimal(barangObject.getString("harga_grosir4_minimal"));
                            barangListItem.setHargaGrosir5Minimal(barangObject.getString("harga_grosir5_minimal"));
                            barangListItem.setLink_bukalapak(barangObject.getString("link_bukalapak"));
                            barangListItem.setLink_tokopedia(barangObject.getString("link_tokopedia"));
                            barangListItem.setLink_shopee(barangObject.getString("link_shopee"));
                            barangListItem.setUrl(barangObject.getString("url"));
                            barangListItem.setVariasi1_jumlah(barangObject.getString("variasi1_jumlah"));
                            barangListItem.setVariasi1_nama(barangObject.getString("variasi1_nama"));
                            barangListItem.setVariasi2_jumlah(barangObject.getString("variasi2_jumlah"));
                            barangListItem.setVariasi2_nama(barangObject.getString("variasi2_nama"));
                            barangListItem.setVariasi3_jumlah(barangObject.getString("variasi3_jumlah"));
                            barangListItem.setVariasi3_nama(barangObject.getString("variasi3_nama"));
                            barangListItem.setVariasi4_jumlah(barangObject.getString("variasi4_jumlah"));
                            barangListItem.setVariasi4_nama(barangObject.getString("variasi4_nama"));
                            barangListItem.setVariasi5_jumlah(barangObject.getString("variasi5_jumlah"));
                            barangListItem.setVariasi5_nama(barangObject.getString("variasi5_nama"));
                            barangListItem.setVariasi6_jumlah(barangObject.getString("variasi6_jumlah"));
                            barangListItem.setVariasi6_nama(barangObject.getString("variasi6_nama"));
                            barangListItem.setVariasi7_jumlah(barangObject.getString("variasi7_jumlah"));
                            barangListItem.setVariasi7_nama(barangObject.getString("variasi7_nama"));
                            barangListItem.setVariasi8_jumlah(barangObject.getString("variasi8_jumlah"));
                            barangListItem.setVariasi8_nama(barangObject.getString("variasi8_nama"));
                            barangListItem.setVariasi9_jumlah(barangObject.getString("variasi9_jumlah"));
                            barangListItem.setVariasi9_nama(barangObject.getString("variasi9_nama"));
                            barangListItem.setVariasi10_jumlah(barangObject.getString("variasi10_jumlah"));
                            barangListItem.setVariasi10_nama(barangObject.getString("variasi10_nama"));
                            barangListItem.setDiskon(barangObject.getString("diskon"));
                            barangListItem.setDilihat(barangObject.getString("dilihat"));
                            barangListItem.setTerjual(barangObject.getString("terjual"));
                            barangListItem.setStatistik(barangObject.getString("statistik"));
                            barangListItem.setPreorder(barangObject.getString("preorder"));

                            barangItems.add(barangListItem);
                        }

                        // A null adapter means the list was just replaced, so a new adapter is
                        // bound to the grid. Otherwise the existing adapter is given the grown
                        // list and redraws.
                        if (barangAdapter == null) {
                            barangAdapter = new BarangAdapter(CariActivity.this, barangItems, viewType);
                            gridViewBarang.setAdapter(barangAdapter);
                        } else {
                            barangAdapter.setProduct(barangItems);
                            barangAdapter.notifyDataSetChanged();
                        }

                        // Advanced only after a successful page, so a failed request is retried
                        // for the same page on the next scroll to the end.
                        page++;
                    } else {
                        //set bahwa tidak ada barang
                        noProduct = true;

                        Toast.makeText(CariActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
