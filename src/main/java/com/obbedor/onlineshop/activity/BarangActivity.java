/*
 * Shows one product and turns the buyer's choice into a line of the grouped cart. onCreate fills
 * barang from the intent extras and renders it at once. GetBarang then posts the id and, on
 * success, replaces barang with the server's product, renders again, restores a re-opened cart
 * line and only then enables the cart button. showBarang rebuilds variasiIndex, which
 * selectedVariasi, stok and showCartLine rely on, so it must run before them. The link and chat
 * buttons read barang when tapped, so they see whatever GetBarang last stored.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The product screen. It shows the product from the extras the lists pass and loads it with
 * get_product, which also gives the product's shipment origin (idpengiriman, kota) that a cart line
 * needs. The buyer picks a variation and a quantity and adds the line to the cart; opened from the
 * cart with variasi_id, it re-opens that line and saves the change. It also toggles the product in
 * the favourites and opens its QR code, a chat about it, and its marketplace and web links. The
 * result is RESULT_OK once the cart or the favourites changed.
 */
public class BarangActivity extends AppCompatActivity {

    DataPref dataPref;
    Cart cart;
    Rupiah rupiah = new Rupiah();
    ShowToast showToast;

    SliderLayout sliderGambar;
    ProgressBar progressBarLoading;
    TextView textViewNama, textViewHarga, textViewHargaLama, textViewDiskon, textViewGrosir, textViewStok, textViewDeskripsi;
    Spinner spinnerVariasi;
    EditText editTextQty;
    Button buttonKeranjang, buttonFavorit, buttonChat, buttonQR;

    /**
     * The product id from the idbarang extra; it is sent to get_product and forms both the cart
     * line key and the favourites key.
     */
    String idbarang;
    /** The cart line this screen re-opens ("<idbarang>v<variasi_id>"), or null when adding. */
    String editKey;
    /** The product as the lists or get_product describe it; every value is a string. */
    JSONObject barang = new JSONObject();
    /** Indexes 1..10 of the variations that have a name, in spinner order. */
    ArrayList<Integer> variasiIndex = new ArrayList<>();

    /**
     * Extras copied one-to-one into barang when the lists open the screen; the wholesale tiers
     * (1..5) and variations (1..10) are copied by the loops in onCreate. idpengiriman and kota are
     * not among them, so those only arrive with get_product.
     */
    static final String[] KEYS = {"idbarang", "nama", "harga", "jumlah", "berat", "deskripsi", "gambar", "gambar2", "gambar3",
            "gambar4", "gambar5", "harga_lama", "link_bukalapak", "link_tokopedia", "link_shopee", "url", "diskon", "preorder"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the default font before the layout is inflated; the CalligraphyContextWrapper from
        // attachBaseContext applies it to the views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_barang);
        dataPref = new DataPref(this);
        cart = new Cart(this);
        showToast = new ShowToast(this);

        // The action bar, the cart button's background and the price all take the stored store
        // colour, which parseColor reads as a colour string such as "#RRGGBB".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Produk"));

        sliderGambar = (SliderLayout) findViewById(R.id.sliderGambar);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        textViewNama = (TextView) findViewById(R.id.textViewNama);
        textViewHarga = (TextView) findViewById(R.id.textViewHarga);
        textViewHargaLama = (TextView) findViewById(R.id.textViewHargaLama);
        textViewDiskon = (TextView) findViewById(R.id.textViewDiskon);
        textViewGrosir = (TextView) findViewById(R.id.textViewGrosir);
        textViewStok = (TextView) findViewById(R.id.textViewStok);
        textViewDeskripsi = (TextView) findViewById(R.id.textViewDeskripsi);
        spinnerVariasi = (Spinner) findViewById(R.id.spinnerVariasi);
        editTextQty = (EditText) findViewById(R.id.editTextQty);
        buttonKeranjang = (Button) findViewById(R.id.buttonKeranjang);
        buttonFavorit = (Button) findViewById(R.id.buttonFavorit);
        buttonChat = (Button) findViewById(R.id.buttonChat);
        buttonQR = (Button) findViewById(R.id.buttonQR);

        // The cast needs the layout's background to be a shape drawable; only its fill colour is
        // changed, so its shape stays.
        GradientDrawable bg = (GradientDrawable) ((LinearLayout) findViewById(R.id.layoutButtonKeranjang)).getBackground();
        bg.setColor(Color.parseColor(dataPref.getColor()));
        textViewHarga.setTextColor(Color.parseColor(dataPref.getColor()));
        // Adds strike-through to the old price while keeping the paint flags already set.
        textViewHargaLama.setPaintFlags(textViewHargaLama.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Intent intent = getIntent();
        idbarang = intent.getStringExtra("idbarang");
        // A variasi_id extra switches to edit mode: idbarang "12" with variasi_id "3" gives
        // editKey "12v3", the key addToCart removes before writing, and the button reads as a
        // save.
        String variasiId = intent.getStringExtra("variasi_id");
        if (variasiId != null) {
            editKey = idbarang + "v" + variasiId;
            buttonKeranjang.setText("Simpan Perubahan");
        }

        // The lists pass every field; a store link, QR code, chat or cart line passes only the id.
        if (intent.getStringExtra("nama") != null) {
            try {
                // A missing extra comes back null, and org.json's put with a null value leaves the
                // key out, so optString later reads it as empty.
                for (String key : KEYS) barang.put(key, intent.getStringExtra(key));
                for (int i = 1; i <= 5; i++) {
                    barang.put("harga_grosir" + i, intent.getStringExtra("harga_grosir" + i));
                    barang.put("harga_grosir" + i + "_minimal", intent.getStringExtra("harga_grosir" + i + "_minimal"));
                }
                for (int i = 1; i <= 10; i++) {
                    barang.put("variasi" + i + "_nama", intent.getStringExtra("variasi" + i + "_nama"));
                    barang.put("variasi" + i + "_jumlah", intent.getStringExtra("variasi" + i + "_jumlah"));
                }
                // Renders the passed data right away; GetBarang renders again when the server
                // replies.
                showBarang();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Stays disabled until GetBarang succeeds: addToCart reads idpengiriman and kota with
        // getString, and only the server's product carries them, so a click on extras-only data
        // would end in a JSONException.
        buttonKeranjang.setEnabled(false);

        buttonKeranjang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCart();
            }
        });
        buttonFavorit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorit();
            }
        });
        buttonQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentQR = new Intent(BarangActivity.this, ShowQRActivity.class);
                intentQR.putExtra("idbarang", idbarang);
                startActivity(intentQR);
            }
        });
        buttonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentChat;
                // A guest is sent to LoginActivity instead of the chat; a member's chat gets the
                // product's id and name to attach.
                if (dataPref.isLoggedIn()) {
                    intentChat = new Intent(BarangActivity.this, ChatActivity.class);
                    intentChat.putExtra("chat_attachment", true);
                    intentChat.putExtra("idbarang", idbarang);
                    intentChat.putExtra("namabarang", barang.optString("nama"));
                } else {
                    intentChat = new Intent(BarangActivity.this, LoginActivity.class);
                    intentChat.putExtra("to", 1);
                }
                startActivity(intentChat);
            }
        });
        // Each link button is wired once here and reads its key from barang at tap time;
        // showBarang shows a button only when its value starts with "http".
        setLinkButton(R.id.buttonWebsite, "url");
        setLinkButton(R.id.buttonBukalapak, "link_bukalapak");
        setLinkButton(R.id.buttonTokopedia, "link_tokopedia");
        setLinkButton(R.id.buttonShopee, "link_shopee");
        // The favourite label depends only on stored favourites, so it is set before the network
        // call.
        showFavorit();

        new GetBarang().execute(idbarang);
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
        // Returns true for every item, so no menu item reaches the default handling; only Up
        // finishes.
        return true;
    }

    private void setLinkButton(int id, final String key) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(barang.optString(key))));
            }
        });
    }

    /**
     * Parses a trimmed whole number, so " 12 " gives 12. Any failure (null, text such as "habis",
     * a value past the int range) gives 0, which callers treat as absent or out of stock.
     */
    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The unit price for the quantity: the base price, or the wholesale tier whose minimum the
     * quantity reaches (the highest such minimum wins).
     */
    static int harga(JSONObject barang, int qty) {
        // Example: harga 100000, tier 1 is 95000 from 5, tier 2 is 90000 from 10. qty 12 passes
        // both, and tier 2's minimum of 10 beats 5, so the price is 90000; qty 7 gives 95000; qty
        // 3 keeps 100000. Tiers with a zero or unreadable minimum or price are ignored, and their
        // order does not matter.
        int harga = toInt(barang.optString("harga"));
        int best = 0;
        for (int i = 1; i <= 5; i++) {
            int minimal = toInt(barang.optString("harga_grosir" + i + "_minimal"));
            int tier = toInt(barang.optString("harga_grosir" + i));
            if (minimal > 0 && tier > 0 && qty >= minimal && minimal > best) {
                best = minimal;
                harga = tier;
            }
        }
        return harga;
    }

    /** The selected variation's index 1..10, or 0 when the product has none. */
    int selectedVariasi() {
        // Without named variations the spinner is hidden and the line uses variation 0, the
        // product's own stock. Otherwise the spinner position maps through variasiIndex: named
        // variations 2 and 5 give [2, 5], so position 1 means 5. showBarang must have filled both
        // from the same data.
        if (variasiIndex.isEmpty()) return 0;
        return variasiIndex.get(spinnerVariasi.getSelectedItemPosition());
    }

    int stok(int variasi) {
        // Variation 0 reads the product's jumlah, and any other reads its own variasiN_jumlah;
        // unreadable text counts as 0 stock.
        return toInt(barang.optString(variasi == 0 ? "jumlah" : "variasi" + variasi + "_jumlah"));
    }

    void showBarang() {
        textViewNama.setText(barang.optString("nama"));
        textViewHarga.setText(rupiah.toRupiah(barang.optString("harga")));
        String hargaLama = barang.optString("harga_lama", "0");
        // The old price and the discount are blanked when "0" or empty (the discount also when
        // "null"), which keeps the strike-through and the badge empty; diskon "15" shows "-15%".
        textViewHargaLama.setText(hargaLama.equals("0") || hargaLama.isEmpty() ? "" : rupiah.toRupiah(hargaLama));
        String diskon = barang.optString("diskon", "0");
        textViewDiskon.setText(diskon.equals("0") || diskon.isEmpty() || diskon.equals("null") ? "" : "-" + diskon + "%");

        // Tiers with a minimum above 0 are listed in index order under one heading, e.g. "Harga
        // grosir:" then a line "Beli 5 atau lebih: " with the formatted price. With no such tier
        // the view is hidden.
        StringBuilder grosir = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            int minimal = toInt(barang.optString("harga_grosir" + i + "_minimal"));
            if (minimal > 0) {
                grosir.append(grosir.length() == 0 ? "Harga grosir:" : "").append("\n").append("Beli ").append(minimal)
                        .append(" atau lebih: ").append(rupiah.toRupiah(barang.optString("harga_grosir" + i)));
            }
        }
        textViewGrosir.setText(grosir.toString());
        textViewGrosir.setVisibility(grosir.length() == 0 ? View.GONE : View.VISIBLE);
        textViewDeskripsi.setText(barang.optString("deskripsi"));

        // Cleared because showBarang runs once for the extras and again for the server data, and
        // the spinner positions must line up with variasiIndex. A variation counts only when its
        // name is neither empty nor "null", and its label shows its stock, e.g. "Merah (stok 3)".
        variasiIndex.clear();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            String nama = barang.optString("variasi" + i + "_nama");
            if (!nama.isEmpty() && !nama.equals("null")) {
                variasiIndex.add(i);
                names.add(nama + " (stok " + barang.optString("variasi" + i + "_jumlah") + ")");
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVariasi.setAdapter(adapter);
        spinnerVariasi.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);

        String jumlah = barang.optString("jumlah");
        // Out of stock is decided only for products without variations, when jumlah is "0" or
        // "habis" in any case; a preorder value other than "0" then shows Pre-order. With
        // variations the product's jumlah is shown as it is.
        boolean habis = variasiIndex.isEmpty() && (jumlah.equals("0") || jumlah.equalsIgnoreCase("habis"));
        boolean preorder = !barang.optString("preorder", "0").equals("0");
        textViewStok.setText(habis ? (preorder ? "Pre-order" : "Stok habis") : "Stok: " + jumlah);

        // Every picture the product has (gambar to gambar5), one slide each.
        sliderGambar.removeAllSliders();
        for (String key : new String[]{"gambar", "gambar2", "gambar3", "gambar4", "gambar5"}) {
            String gambar = barang.optString(key);
            if (gambar.isEmpty() || gambar.equals("null")) continue;
            sliderGambar.addSlider(new DefaultSliderView(this).image("https://images.shop.example/gambar/" + gambar)
                    .empty(R.drawable.no_image).setScaleType(BaseSliderView.ScaleType.CenterInside));
        }
        findViewById(R.id.buttonWebsite).setVisibility(barang.optString("url").startsWith("http") ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonBukalapak).setVisibility(barang.optString("link_bukalapak").startsWith("http") ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonTokopedia).setVisibility(barang.optString("link_tokopedia").startsWith("http") ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonShopee).setVisibility(barang.optString("link_shopee").startsWith("http") ? View.VISIBLE : View.GONE);
    }

    /**
     * Selects the variation and quantity of the cart line being re-opened.
     */
    void showCartLine() throws JSONException {
        // Looks the line up in every origin group by editKey; if it is gone, the screen keeps its
        // defaults.
        JSONObject line = findCartLine(new JSONObject(cart.getCartJsonMulti()), editKey);
        if (line == null) return;
        int variasi = toInt(line.optString("variasi_id"));
        // A variation that no longer has a name gives -1 and leaves the spinner on its first
        // entry; the quantity is restored either way.
        int position = variasiIndex.indexOf(variasi);
        if (position >= 0) spinnerVariasi.setSelection(position);
        editTextQty.setText(line.optString("qty"));
    }

    static JSONObject findCartLine(JSONObject cartMulti, String key) throws JSONException {
        // The grouped cart maps each origin id to an object of lines keyed
        // "<idbarang>v<variasi_id>". The first group holding the key wins, null means no group has
        // it, and a group value that is not an object throws.
        for (Iterator<String> groups = cartMulti.keys(); groups.hasNext(); ) {
            JSONObject group = cartMulti.getJSONObject(groups.next());
            if (group.has(key)) return group.getJSONObject(key);
        }
        return null;
    }

    /**
     * Puts the line in the grouped cart under its origin and "<idbarang>v<variasi_id>", adding the
     * quantity to a line already there; a re-opened line is replaced instead.
     */
    void addToCart() {
        // Empty or non-numeric input parses to 0 and is rejected like 0.
        int qty = toInt(editTextQty.getText().toString());
        if (qty < 1) {
            editTextQty.setError("Jumlah minimal 1");
            return;
        }
        int variasi = selectedVariasi();
        try {
            JSONObject cartMulti = new JSONObject(cart.getCartJsonMulti());
            // Editing removes the old line from every group first, so changing the variation or
            // the origin leaves no copy behind. Nothing is stored until setCartJsonMulti, so an
            // early return below leaves the saved cart as it was.
            if (editKey != null) {
                for (Iterator<String> groups = cartMulti.keys(); groups.hasNext(); ) {
                    cartMulti.getJSONObject(groups.next()).remove(editKey);
                }
            }
            String idpengiriman = barang.getString("idpengiriman");
            // A product without variations gets variation 0, e.g. "12v0".
            String key = idbarang + "v" + variasi;
            JSONObject group = cartMulti.optJSONObject(idpengiriman);
            if (group == null) {
                group = new JSONObject();
                cartMulti.put(idpengiriman, group);
            }
            JSONObject existing = group.optJSONObject(key);
            // Adding to a line already there merges the quantities: 2 in the cart plus 3 entered
            // gives 5, which is then checked against stock and priced. An edited line takes the
            // entered quantity as it is.
            if (existing != null && editKey == null) qty += toInt(existing.optString("qty"));
            // The stock check is skipped when preorder is anything but "0"; with stock 4 and qty 5
            // the shortage toast shows and nothing is stored.
            if (qty > stok(variasi) && barang.optString("preorder", "0").equals("0")) {
                Toast.makeText(this, "Stok tidak mencukupi (tersedia " + stok(variasi) + ")", Toast.LENGTH_LONG).show();
                return;
            }
            String nama = barang.getString("nama");
            String variasiNama = variasi == 0 ? "" : barang.optString("variasi" + variasi + "_nama");
            // Every value is stored as a string. The unit price comes from harga for the whole
            // quantity, so a merge can move the line into a wholesale tier, and the display name
            // adds the variation in parentheses.
            JSONObject line = new JSONObject()
                    .put("idbarang", idbarang)
                    .put("variasi_id", String.valueOf(variasi))
                    .put("variasi_nama", variasiNama)
                    .put("idpengiriman", idpengiriman)
                    .put("kota", barang.getString("kota"))
                    .put("nama", variasi == 0 ? nama : nama + " (" + variasiNama + ")")
                    .put("harga", String.valueOf(harga(barang, qty)))
                    .put("gambar", barang.getString("gambar"))
                    .put("berat", barang.getString("berat"))
                    .put("qty", String.valueOf(qty));
            group.put(key, line);
            // Groups emptied by re-opening a line on another origin are dropped.
            ArrayList<String> empty = new ArrayList<>();
            // Empty groups are collected first and removed after the loop, so the object is not
            // changed while its keys are iterated.
            for (Iterator<String> groups = cartMulti.keys(); groups.hasNext(); ) {
                String g = groups.next();
                if (cartMulti.getJSONObject(g).length() == 0) empty.add(g);
            }
            for (String g : empty) cartMulti.remove(g);
            cart.setCartJsonMulti(cartMulti.toString());
            // Later saves on this screen replace the line just written: editing "12v2" to
            // variation 3 stores "12v3" and makes that the key to remove next time.
            if (editKey != null) editKey = key;
            // Tells the opener that the cart changed; the same toast shows for an edit.
            setResult(RESULT_OK);
            Toast.makeText(this, "Produk ditambahkan ke keranjang", Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    boolean isFavorit() {
        try {
            // Favourites are one JSON object keyed by idbarang; stored text that does not parse
            // counts as not favourite.
            return new JSONObject(dataPref.getFavorit()).has(idbarang);
        } catch (JSONException e) {
            return false;
        }
    }

    void showFavorit() {
        buttonFavorit.setText(isFavorit() ? "Hapus Favorit" : "Favorit");
    }

    /**
     * Adds the product to, or removes it from, the favourites object that get_favorites is sent,
     * keyed by idbarang.
     */
    void toggleFavorit() {
        try {
            // If the stored text does not parse, the exception skips the save, the result and the
            // relabel.
            JSONObject favorit = new JSONObject(dataPref.getFavorit());
            if (favorit.has(idbarang)) {
                favorit.remove(idbarang);
            } else {
                // Each entry keeps the id and the product name known at that moment.
                favorit.put(idbarang, new JSONObject().put("idbarang", idbarang).put("nama", barang.optString("nama")));
            }
            dataPref.setFavorit(favorit.toString());
            // The result tells the opener that the favourites changed, and the label is refreshed
            // from the saved state.
            setResult(RESULT_OK);
            showFavorit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class GetBarang extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Sends the username and the product id passed to execute.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", dataPref.getUsername());
            params.put("idbarang", args[0]);
            return new JSONParser().makeHttpRequest("https://shop-backend.example/api/client_api_v2/get_product", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarLoading.setVisibility(View.GONE);
            // With no reply an error toast shows, the cart button stays disabled and the extras'
            // data stays on screen.
            if (json == null) {
                showToast.ToastError();
                return;
            }
            try {
                // An unsuccessful reply shows the server's message and closes the screen.
                if (json.getInt("success") != 1) {
                    Toast.makeText(BarangActivity.this, json.getString("message"), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                // The server's product replaces barang wholesale, adding idpengiriman and kota.
                // showBarang must run before showCartLine so that variasiIndex matches the
                // spinner.
                barang = json.getJSONObject("barang");
                showBarang();
                if (editKey != null) showCartLine();
                buttonKeranjang.setEnabled(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
