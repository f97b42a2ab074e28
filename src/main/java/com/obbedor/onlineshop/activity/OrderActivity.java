/*
 * Runs the checkout screen: it shows the cart grouped by shipment, works out item, shipping,
 * discount and order totals, and posts the order. A logged-in user arrives with address, courier,
 * voucher and dropship data in the launching intent; otherwise the screen hands over to login. The
 * cart's nested JSON in cartJsonMulti is the shared state. Shipping prices and option lists are
 * written into its items, and getBarang renders them into the ListView. updateShipmentPrice,
 * updateDiskon and updateTotal then recompute the totals into the footer views that getBarang
 * inflates, so getBarang must have run before them. SendOrder posts a snapshot of that JSON, and
 * GetData loads the member balance that the pay-from-balance option checks.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.KeranjangAdapter;
import com.obbedor.onlineshop.adapter.KeranjangMultiNewAdapter;
import com.obbedor.onlineshop.app.Config;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KeranjangItem;
import com.obbedor.onlineshop.model.ShipmentItem;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OrderActivity extends AppCompatActivity {

    DataPref dataPref;
    Rupiah rupiah;
    ShowToast showToast;
    Cart cart;
    ListView listViewKeranjang;
    KeranjangAdapter keranjangAdapter;
    JSONObject cartJson;

    /**
     * Outer keys each map to an object of item objects. Each item carries idbarang, variasi_id,
     * idpengiriman, kota, nama, harga, gambar, berat and qty. The methods here add ongkir_price,
     * ongkir_name, berat_total and pengiriman. updateShipment, setShipment and updateShipmentOther
     * replace the whole object instead of editing it in place.
     */
    JSONObject cartJsonMulti = new JSONObject();
    /**
     * Request body that loadShipment builds: one entry per outer cart key with that group's
     * weight.
     */
    JSONArray ongkirJson;
    /**
     * Rows handed to the list adapter; getBarang replaces the list on each render.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    ArrayList<KeranjangItem> keranjangItems = new ArrayList<>();

    /**
     * barang_total is the sum of harga times qty, ongkir_total the summed shipping, and diskon the
     * voucher amount. order_total is the first two minus diskon, and the balance check on the
     * process button compares against it.
     */
    int barang_total, ongkir_total, order_total, diskon = 0, totalbayar = 0;

    /**
     * Current footer (totals) and header (address) of the list, kept so the next render can detach
     * them first.
     */
    View viewTotal, viewAlamat;

    /**
     * These views are looked up in the latest footer that getBarang inflated, so they are null
     * until getBarang has run once.
     */
    LinearLayout layoutDiskon, layoutPengiriman, layoutShipment, layoutButton, layoutSaldo;

    TextView textViewTotal, textViewBerat, textViewDiskon, textViewNamaDiskon,
        textViewSaldo;

    TextView textViewShipment, textViewShipmentName;

    /**
     * Except for saldo, which GetData fills, and jenisdiskon, which updateDiskon writes, these
     * hold the launching intent's extras. Any extra that was not sent stays null.
     */
    String ongkir_name, ongkir_price, nama, alamat, telepon, kodepos, kecamatan, kota, provinsi, destination,
        kurir, weight, keterangan, data, dropship, dropship_nama, dropship_keterangan,
        idvoucher, jenisvoucher, besarvoucher, jenisdiskon = "", keteranganvoucher,
        latitude, longitude, lokasi, jarak, saldo, minimalvoucher, maksimalvoucher, ongkir;

    Button buttonProcess;

    /**
     * 1 when the order is paid from the member balance. SendOrder reads it both for the request
     * and to choose the screen that follows a successful order.
     */
    int useSaldo = 0;

    CheckBox checkBoxSaldo;

    /**
     * Set by updateDiskon only when a voucher's minimum is met; it decides whether the discount
     * row is shown.
     */
    boolean isDiskon = false;


    /**
     * Wraps the base context so the Calligraphy library can apply the configured font to views
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Styles the bars and then reads the intent extras. Delivery or "e" shipping gets one price
     * from the intent; other shipping asks the server for per-group options. It also starts the
     * balance fetch and wires the process button. A user who is not logged in is sent to login
     * instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the app-wide default font path that the wrapped context applies when the layout is
        // inflated on the next line.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_order);

        dataPref = new DataPref(OrderActivity.this);

        showToast = new ShowToast(OrderActivity.this);

        // The theme colour comes from preferences as a colour string. Color.parseColor throws
        // IllegalArgumentException if it is not a recognised format.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pesanan");

        CustomActionBar customActionBar = new CustomActionBar(OrderActivity.this);
        // Replaces the plain title set just above with the styled text that CustomActionBar
        // returns.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pesanan"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int color = Color.parseColor(dataPref.getColor());
            int r = Color.red(color);
            int b = Color.blue(color);
            int g = Color.green(color);

            // Each channel is scaled to 70% and truncated by the compound assignment. For example,
            // #FF8040 gives r 255→178, g 128→89 and b 64→44, a darker shade for the status bar.
            double darker = 0.7;
            r *= darker;
            g *= darker;
            b *= darker;

            int statusbar = Color.rgb(r, g, b);
            Window window = OrderActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusbar);
        }

        // The cast requires the layout's background to be a shape drawable; only its fill colour
        // is changed.
        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);
        ((GradientDrawable) layoutButton.getBackground())
                .setColor(Color.parseColor(dataPref.getColor()));

        layoutSaldo = (LinearLayout) findViewById(R.id.layoutSaldo);
        textViewSaldo = (TextView) findViewById(R.id.textViewSaldo);
        // Index 0 is the left compound drawable; it is tinted with the theme colour and set back
        // as the only drawable. This assumes the layout defines one.
        Drawable[] drawableSaldo = textViewSaldo.getCompoundDrawables();
        drawableSaldo[0].setColorFilter(Color.parseColor(dataPref.getColor()), PorterDuff.Mode.SRC_ATOP);
        textViewSaldo.setCompoundDrawables(drawableSaldo[0], null, null, null);
        textViewSaldo.setTextColor(Color.parseColor(dataPref.getColor()));
        checkBoxSaldo = (CheckBox) findViewById(R.id.checkBoxSaldo);

        if (dataPref.isLoggedIn()) {

            // getStringExtra returns null for any extra that was not sent. Later calls such as
            // ongkir_name.toLowerCase() and dropship.equals assume these are present.
            Intent intent = getIntent();
            ongkir_name = intent.getStringExtra("ongkir_name");
            ongkir_price = intent.getStringExtra("ongkir_price");
            nama = intent.getStringExtra("nama");
            telepon = intent.getStringExtra("telepon");
            alamat = intent.getStringExtra("alamat");
            kodepos = intent.getStringExtra("kodepos");
            kecamatan = intent.getStringExtra("kecamatan");
            kota = intent.getStringExtra("kota");
            provinsi = intent.getStringExtra("provinsi");
            destination = intent.getStringExtra("destination");
            kurir = intent.getStringExtra("kurir");
            weight = intent.getStringExtra("weight");
            keterangan = intent.getStringExtra("keterangan");
            idvoucher = intent.getStringExtra("idvoucher");
            jenisvoucher = intent.getStringExtra("jenisvoucher");
            besarvoucher = intent.getStringExtra("besarvoucher");
            minimalvoucher = intent.getStringExtra("minimal");
            maksimalvoucher = intent.getStringExtra("maksimal");
            dropship = intent.getStringExtra("dropship");
            dropship_nama = intent.getStringExtra("dropship_nama");
            dropship_keterangan = intent.getStringExtra("dropship_keterangan");
            latitude = intent.getStringExtra("latitude");
            longitude = intent.getStringExtra("longitude");
            lokasi = intent.getStringExtra("lokasi");
            jarak = intent.getStringExtra("jarak");

            rupiah = new Rupiah();

            cart = new Cart(OrderActivity.this);

            // cartJsonMulti is only parsed when the cart has items. With an empty cart it stays
            // an empty object, which an order sent from it carries as an empty cart.
            if (cart.getJumlahBarang() > 0) {
                try {
                    cartJsonMulti = new JSONObject(cart.getCartJsonMulti());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            listViewKeranjang = (ListView) findViewById(R.id.listViewKeranjang);
            // Delivery and "e" use a single price from the intent for every item, so the list can
            // be drawn at once. Other couriers need prices per shipment group, which arrive
            // asynchronously through GetShipment.
            if (ongkir_name.toLowerCase().equals("delivery")
                    || ongkir_name.toLowerCase().equals("e")) {
                getBarang();
                // An empty cart has no lines to price; getBarang has said so.
                if (cart.getJumlahBarang() > 0) updateShipmentOther();
            } else {
                // agregasi pengiriman sebelum ditampilkan
                loadShipment();
            }
            // The balance row appears only when the balance feature is enabled in preferences.
            // Unchecking the box when it is hidden keeps the button on the normal payment path.
            if (dataPref.getSaldo() == 1) {
                new GetData().execute();
                layoutSaldo.setVisibility(View.VISIBLE);
            } else {
                layoutSaldo.setVisibility(View.GONE);
                checkBoxSaldo.setChecked(false);
            }

            buttonProcess = (Button) findViewById(R.id.buttonProcess);
            // Orders go out only once every group has a shipping choice. With the balance box
            // ticked, the loaded balance must cover order_total; for example, saldo "200000"
            // covers 160000. data is a snapshot of cartJsonMulti taken at tap time.
            buttonProcess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShipmentSelected()) {
                        if (checkBoxSaldo.isChecked()) {
                            // saldo is filled in only after GetData succeeds. Until then it is
                            // null and counts as not enough.
                            if (saldo != null && Integer.valueOf(saldo) >= order_total) {
                                useSaldo = 1;
                                data = cartJsonMulti.toString();
                                new SendOrder().execute();
                            } else {
                                Snackbar.make(layoutButton, "Saldo tidak mencukupi", Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            }
                        } else {
                            data = cartJsonMulti.toString();
                            // Set before the task starts, which reads it in the background.
                            useSaldo = 0;
                            new SendOrder().execute();
                        }
                    } else {
                        showToast.Toast("Pilih pengiriman terlebih dahulu");
                    }
                }
            });

        } else {

            // "to"=2 is passed to the login screen; finishing here keeps this screen off the back
            // stack.
            Intent intent = new Intent(OrderActivity.this, LoginActivity.class);
            intent.putExtra("to", 2);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;

    }

    /**
     * Turns cartJsonMulti into list rows and recomputes barang_total from scratch. It then
     * re-creates the footer and header, fills the address and shipping labels, calls updateTotal,
     * and sets a new adapter. setShipment calls it again after each change. A JSONException from a
     * missing item field ends the render part-way.
     */
    public void getBarang() {
        try {
            if (cart.getJumlahBarang() > 0) {
                // Totals and lists start empty so repeated renders do not add up.
                barang_total = 0;
                keranjangItems = new ArrayList<>();
                barangItems = new ArrayList<>();

                Iterator iterator = cartJsonMulti.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    JSONObject j = cartJsonMulti.getJSONObject(key);
                    Iterator iterator2 = j.keys();

                    // Per-group state: last is reset to "" for each outer key, so the first item
                    // of every group is flagged to show a total.
                    String idPengiriman = "0";
                    int beratTotal = 0;
                    int groupStart = barangItems.size();
                    String last = "";
                    String shipment = "";
                    String kota = "";

                    while (iterator2.hasNext()) {

                        String key2 = (String) iterator2.next();
                        JSONObject j2 = j.getJSONObject(key2);

                        BarangItem barangItem = new BarangItem();
                        barangItem.setIdbarang(j2.getString("idbarang"));
                        barangItem.setIdvariasi(j2.getString("variasi_id"));
                        barangItem.setIdpengiriman(j2.getString("idpengiriman"));
                        barangItem.setKota(j2.getString("kota"));
                        barangItem.setNama(j2.getString("nama"));
                        barangItem.setHarga(j2.getString("harga"));
                        barangItem.setGambar(j2.getString("gambar"));
                        barangItem.setBerat(j2.getString("berat"));
                        barangItem.setQty(j2.getString("qty"));
                        barangItem.setEditable(false);

                        barangItem.setBeratTotal("0");

                        // Only courier shipping gives a row the destination and the option list
                        // that setShipment stored under "pengiriman".
                        if (ongkir_name.toLowerCase().equals("delivery")
                                || ongkir_name.toLowerCase().equals("e")) {
                            barangItem.setPengiriman(false);
                        } else {
                            barangItem.setPengiriman(true);
                            barangItem.setSubdistrict(destination);
                            shipment = j2.getString("pengiriman");
                            barangItem.setShipment(shipment);
                        }

                        // total hanya ditampilkan pada barang pertama tiap pengiriman
                        if (!last.equals(j2.getString("idpengiriman"))) {
                            barangItem.setTotal(true);
                        } else {
                            barangItem.setTotal(false);
                        }

                        // For idpengiriman values A, A, B in one group, the flags come out true,
                        // false, true.
                        last = j2.getString("idpengiriman");
                        // Running weight in grams: berat 250 with qty 2 adds 500.
                        beratTotal += Integer.parseInt(j2.getString("berat")) * Integer.parseInt(j2.getString("qty"));
                        idPengiriman = j2.getString("idpengiriman");
                        kota = j2.getString("kota");

                        // harga
                        int hargaTotal = Integer.parseInt(j2.getString("harga")) * Integer.parseInt(j2.getString("qty"));
                        barangItem.setHargaTotal(String.valueOf(hargaTotal));


                        // kalkulasi berat
                        barangItem.setBeratTotal(String.valueOf(beratTotal));

                        barang_total += hargaTotal;

                        barangItems.add(barangItem);
                    }

                    // keranjangItem is built but never added to keranjangItems or shown. The
                    // adapter only gets barangItems.
                    // Every line of the group carries the group's whole weight, not the running sum.
                    for (int i = groupStart; i < barangItems.size(); i++) barangItems.get(i).setBeratTotal(String.valueOf(beratTotal));

                    KeranjangItem keranjangItem = new KeranjangItem();
                    keranjangItem.setIdpengiriman(idPengiriman);
                    keranjangItem.setSubdistrict(destination);
                    keranjangItem.setKota(kota);
                    keranjangItem.setBeratTotal("" + beratTotal);
                    keranjangItem.setBarangItems(barangItems);
                    if (ongkir_name.toLowerCase().equals("delivery")
                            || ongkir_name.toLowerCase().equals("e")) {
                        keranjangItem.setTotal(false);
                    } else {
                        keranjangItem.setShipment(shipment);
                        keranjangItem.setTotal(true);
                    }
                }

                // The footer and header are inflated again on every call. Each call also adds
                // another footer, and possibly another header, to the same ListView.
                // Rebuilt once per shipment group, so the previous header and footer go first.
                if (viewTotal != null) listViewKeranjang.removeFooterView(viewTotal);
                if (viewAlamat != null) listViewKeranjang.removeHeaderView(viewAlamat);
                // New views are inflated after the old ones are detached, so each render leaves
                // one header and one footer at most.
                viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);
                viewAlamat = getLayoutInflater().inflate(R.layout.layout_alamat_pengiriman, null);

                layoutShipment = (LinearLayout) viewTotal.findViewById(R.id.layoutShipment);
                layoutDiskon = (LinearLayout) viewTotal.findViewById(R.id.layoutDiskon);
                layoutPengiriman = (LinearLayout) viewTotal.findViewById(R.id.layoutPengiriman);

                textViewTotal = (TextView) viewTotal.findViewById(R.id.textViewTotal);
                textViewShipment = (TextView) viewTotal.findViewById(R.id.textViewShipment);
                textViewBerat = (TextView) viewTotal.findViewById(R.id.textViewBerat);
                textViewDiskon = (TextView) viewTotal.findViewById(R.id.textViewDiskon);
                textViewNamaDiskon = (TextView) viewTotal.findViewById(R.id.textViewNamaDiskon);

                // alamat
                TextView textViewNama = (TextView) viewAlamat.findViewById(R.id.textViewNama);
                TextView textViewAlamat = (TextView) viewAlamat.findViewById(R.id.textViewAlamat);
                TextView textViewKeterangan = (TextView) viewAlamat.findViewById(R.id.textViewKeterangan);
                LinearLayout layoutDropship = (LinearLayout) viewAlamat.findViewById(R.id.layoutDropship);
                TextView textViewDropshipNama = (TextView) viewAlamat.findViewById(R.id.textViewDropshipNama);
                TextView textViewDropshipKeterangan = (TextView) viewAlamat.findViewById(R.id.textViewDropshipKeterangan);

                // For delivery, the address is phone plus the picked location, and the footer
                // shows the intent's weight and price. For other couriers, it is the full postal
                // address and the weight label is hidden here.
                String alamatCompile = "";
                if (kurir.toLowerCase().equals("delivery")) {
                    alamatCompile = telepon + "\n" + lokasi;
                    textViewBerat.setText("Berat " + weight + " gram");
                    textViewShipment.setText(rupiah.toRupiah(ongkir_price));
                } else {
                    alamatCompile = telepon + "\n" + alamat + "\n" + kecamatan + ", " + kota + ", " + provinsi + "\n" + kodepos;
                    textViewBerat.setVisibility(View.GONE);
                }

                textViewNama.setText(nama);
                textViewAlamat.setText(alamatCompile);
                textViewKeterangan.setText(keterangan);
                // The dropship block stays at its layout default unless dropship is exactly "1".
                if (dropship.equals("1")) {
                    layoutDropship.setVisibility(View.VISIBLE);
                    textViewDropshipNama.setText(dropship_nama);
                    textViewDropshipKeterangan.setText(dropship_keterangan);
                }

                // The shipment label is rebound after the address block; updateShipmentPrice
                // writes into whichever footer was inflated last.
                textViewShipment = (TextView) viewTotal.findViewById(R.id.textViewShipment);
                textViewShipmentName = (TextView) viewTotal.findViewById(R.id.textViewShipmentName);
                TextView textViewKodePembayaran = (TextView) viewTotal.findViewById(R.id.textViewKodePembayaran);

                if (dataPref.getKodePembayaran() == 1) textViewKodePembayaran.setVisibility(View.VISIBLE);
                else textViewKodePembayaran.setVisibility(View.GONE);

                // Delivery shows the distance with the name; for example, ongkir_name "Delivery"
                // and jarak "3" give "Delivery (3 km)".
                String ongkirName = ongkir_name;
                if (ongkir_name.toLowerCase().equals("delivery")) ongkirName = ongkir_name + " (" + jarak + " km)";
                if (ongkir_name.toLowerCase().equals("delivery")) {
                    textViewShipmentName.setText(ongkirName);
                    textViewShipmentName.setVisibility(View.VISIBLE);
                } else {
                    textViewShipmentName.setVisibility(View.GONE);
                }

                // update diskon dan total
                updateTotal();

                // viewTotal di paling bawah
                listViewKeranjang.addFooterView(viewTotal);

                // alamat dan berat hanya tampil jika jenis 0 dan berat bukan 0, viewAlamat di paling atas
                if (dataPref.getJenis() == 0 && !weight.equals("0")) {
                    textViewBerat.setVisibility(View.VISIBLE);
                    layoutShipment.setVisibility(View.VISIBLE);
                    listViewKeranjang.addHeaderView(viewAlamat);
                } else {
                    textViewBerat.setVisibility(View.GONE);
                    layoutShipment.setVisibility(View.GONE);
                }

                // A new adapter is created on every render; the list shows barangItems only.
                KeranjangMultiNewAdapter keranjangMultiNewAdapter = new KeranjangMultiNewAdapter(OrderActivity.this, barangItems);
                listViewKeranjang.setAdapter(keranjangMultiNewAdapter);

            } else {
                Toast.makeText(OrderActivity.this, "KOSONG", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores one shipping choice (price, name, total weight) on every item whose idpengiriman
     * equals the given id. It clears that item's option list and recomputes the shipping total and
     * order total.
     */
    public void updateShipment(String idPengiriman, String ongkirPrice, String ongkirName, String beratTotal) {

        try {
            JSONObject jsonObject = new JSONObject();
            Iterator iterator = cartJsonMulti.keys();
            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                JSONObject j = cartJsonMulti.getJSONObject(id);
                JSONObject jj = new JSONObject();
                Iterator iterator2 = j.keys();
                while (iterator2.hasNext()) {
                    String id2 = (String) iterator2.next();
                    JSONObject j2 = j.getJSONObject(id2);
                    // Object.equals only matches when the stored idpengiriman is a String with the
                    // same text as the argument.
                    if (j2.get("idpengiriman").equals(idPengiriman)) {
                        j2.put("ongkir_price", ongkirPrice);
                        j2.put("ongkir_name", ongkirName);
                        j2.put("berat_total", beratTotal);
                        j2.put("pengiriman", "");
                    }
                    jj.put(id2, j2);
                }
                jsonObject.put(id, jj);
            }
            cartJsonMulti = jsonObject;
            updateShipmentPrice();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // hitung total ongkir dari keranjang multi
    public void updateShipmentPrice() {
        // Within each outer key, the loop overwrites price, so only the last item's ongkir_price
        // counts once per group. If any item lacks ongkir_price, the exception stops here before
        // the label and totals change.
        try {
            Iterator iterator = cartJsonMulti.keys();
            ongkir_total = 0;
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                JSONObject j = cartJsonMulti.getJSONObject(key);
                Iterator iterator2 = j.keys();
                int price = 0;
                while (iterator2.hasNext()) {
                    String key2 = (String) iterator2.next();
                    JSONObject j2 = j.getJSONObject(key2);
                    price = Integer.parseInt(j2.getString("ongkir_price"));
                }
                // For example, groups priced 15000 and 9000 give ongkir_total 24000.
                ongkir_total += price;
            }
            // Relies on textViewShipment from the footer that getBarang inflated; before the first
            // render it is null.
            textViewShipment.setText(rupiah.toRupiah("" + ongkir_total));
            updateTotal();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes diskon from the intent's voucher against the current barang_total and
     * ongkir_total. Type "1" is a percentage, "2" a fixed amount and "3" free shipping. Each type
     * applies only when barang_total reaches minimalvoucher, and a maksimalvoucher other than "0"
     * caps types 1 and 3. If the minimum is not met, diskon stays 0.
     */
    public void updateDiskon() {
        // check apakah ada diskon
        diskon = 0;
        if (!idvoucher.equals("") && !idvoucher.equals(" ") && !idvoucher.equals(null)) {
            // For example, besarvoucher "10", barang_total 150000, minimal "100000" and maksimal
            // "10000" give 15000, which is capped to 10000.
            if (jenisvoucher.equals("1")) {
                // cek minimal bayaran utk voucher persen
                if (barang_total >= Integer.parseInt(minimalvoucher)) {
                    jenisdiskon = "Diskon " + besarvoucher + "%";
                    // Integer division truncates, so 10% of 155555 is 15555.
                    diskon = barang_total * Integer.parseInt(besarvoucher) / 100;

                    if (!maksimalvoucher.equals("0")) {
                        jenisdiskon += " maksimal " + rupiah.toRupiah(maksimalvoucher);
                        if (diskon > Integer.parseInt(maksimalvoucher)) {
                            diskon = Integer.parseInt(maksimalvoucher);
                        }
                    }
                    isDiskon = true;
                } else {
                    isDiskon = false;
                }
            } else if (jenisvoucher.equals("2")) {
                // cek minimal bayaran utk voucher nominal
                if (barang_total >= Integer.parseInt(minimalvoucher)) {
                    jenisdiskon = "Diskon " + rupiah.toRupiah(String.valueOf(Integer.parseInt(besarvoucher)));
                    diskon = Integer.parseInt(besarvoucher);
                    isDiskon = true;
                } else {
                    isDiskon = false;
                }
            } else if (jenisvoucher.equals("3")) {
                if (barang_total >= Integer.parseInt(minimalvoucher)) {
                    // voucher gratis ongkir
                    jenisdiskon = "Diskon gratis ongkir";
                    // Free shipping discounts whatever ongkir_total is at the time, so it changes
                    // whenever shipping prices are recomputed.
                    diskon = ongkir_total;
                    if (!maksimalvoucher.equals("0")) {
                        jenisdiskon += " (maksimal " + rupiah.toRupiah(maksimalvoucher) + ")";
                        if (diskon > Integer.parseInt(maksimalvoucher)) {
                            diskon = Integer.parseInt(maksimalvoucher);
                        }
                    }
                    isDiskon = true;
                } else {
                    isDiskon = false;
                }
            }
        }
        // The row is only ever made visible here. A freshly inflated footer starts from the
        // layout's own visibility for it.
        if (isDiskon) {
            layoutDiskon.setVisibility(View.VISIBLE);
            textViewNamaDiskon.setText(jenisdiskon);
            textViewDiskon.setText("Rp -" + rupiah.toRibuan("" + diskon));
        }
    }

    /**
     * For example, 150000 items plus 20000 shipping minus 10000 discount shows 160000.
     */
    public void updateTotal() {
        updateDiskon();
        order_total = barang_total + ongkir_total - diskon;
        textViewTotal.setText(rupiah.toRupiah("" + order_total));
    }

    /**
     * Delivery and "e" always count as selected. For other couriers, any item with no
     * ongkir_price, or still holding the "- Pilih Pengiriman -" placeholder name, makes it false.
     * A JSONException stops the scan and returns what was found so far.
     */
    public boolean isShipmentSelected() {
        boolean status = true;
        if (!(ongkir_name.toLowerCase().equals("delivery") || ongkir_name.toLowerCase().equals("e"))) {
            try {
                Iterator iterator = cartJsonMulti.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    JSONObject j = cartJsonMulti.getJSONObject(key);
                    Iterator iterator2 = j.keys();
                    while (iterator2.hasNext()) {
                        String key2 = (String) iterator2.next();
                        JSONObject j2 = j.getJSONObject(key2);
                        if (j2.isNull("ongkir_price") || j2.getString("ongkir_name").equals("- Pilih Pengiriman -")) {
                            status = false;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Posts the order and moves on to the result screen. The field values it sends are read on a
     * background thread, so they must be set before execute().
     */
    class SendOrder extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        /**
         * The non-cancelable dialog blocks further taps until the request returns.
         */
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(OrderActivity.this);
            progressDialog.setMessage("Memproses pesanan.");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("data", data);
                params.put("nama", nama);
                params.put("telepon", telepon);
                params.put("alamat", alamat);
                params.put("provinsi", provinsi);
                params.put("kota", kota);
                params.put("kecamatan", kecamatan);
                params.put("kodepos", kodepos);
                params.put("destination", destination);
                params.put("keterangan", keterangan);
                params.put("weight", weight);
                params.put("kurir", kurir);
                // The shipping total sent is the recomputed ongkir_total, not the intent's
                // ongkir_price.
                params.put("ongkir", String.valueOf(ongkir_total));
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                params.put("lokasi", lokasi);
                params.put("jarak", jarak);
                params.put("idvoucher", idvoucher);
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("dropship", dropship);
                params.put("dropship_nama", dropship_nama);
                params.put("dropship_keterangan", dropship_keterangan);
                // Sent as "1" or "0", which the server reads as whether to charge the balance.
                params.put("saldo", String.valueOf(useSaldo));

                JSONObject jsonObject = jsonParser.makeHttpRequest("https://shop.example/api/client_api_v2/submit_order_v2", "POST", params);
                if (jsonObject != null) {
                    return jsonObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A network or parse failure returns null, which onPostExecute reports with the retry
            // toast.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (jsonObject != null) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    if (success == 1) {

                        // Only a success response empties the stored cart and saves the returned
                        // order code.
                        cart.setCartJson(null);
                        cart.setCartJsonMulti(null);
                        String messagepesanan = jsonObject.getString("messagepesanan");
                        String kodepesanan = jsonObject.getString("kodepesanan");
                        // This local totalbayar hides the field of the same name, and the field is
                        // left unchanged. kurir, by contrast, is overwritten with the server's
                        // value.
                        String totalbayar = jsonObject.getString("totalbayar");
                        kurir = jsonObject.getString("kurir");

                        dataPref.setKode(kodepesanan);

                        Intent intent;
                        // An order paid from balance goes straight to the order detail screen;
                        // otherwise the finish screen shows the payment message.
                        if (useSaldo == 1) {
                            intent = new Intent(OrderActivity.this, PesananDetailActivity.class);
                            intent.putExtra("pesanan", true);
                        } else {
                            intent = new Intent(OrderActivity.this, FinishActivity.class);
                        }
                        intent.putExtra("messagepesanan", messagepesanan);
                        intent.putExtra("kodepesanan", kodepesanan);
                        intent.putExtra("message", "");
                        intent.putExtra("totalbayar", totalbayar);
                        intent.putExtra("kurir", kurir);
                        // NEW_TASK together with CLEAR_TASK clears the existing task, so this
                        // screen and the cart screens are gone and Back cannot reopen them.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } else {
                        Toast.makeText(OrderActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(OrderActivity.this, "Tap tombol PROSES PESANAN kembali", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Attaches a group's shipping option list, as JSON array text from GetShipment, to every item
     * with that idpengiriman. It then re-renders through getBarang, which runs even if the rewrite
     * failed.
     */
    public void setShipment(String idPengiriman, String pengiriman) {
        try {
            JSONObject jsonObject = new JSONObject();
            Iterator iterator = cartJsonMulti.keys();
            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                JSONObject j = cartJsonMulti.getJSONObject(id);
                JSONObject jj = new JSONObject();
                Iterator iterator2 = j.keys();
                while (iterator2.hasNext()) {
                    String id2 = (String) iterator2.next();
                    JSONObject j2 = j.getJSONObject(id2);
                    if (j2.get("idpengiriman").equals(idPengiriman)) {
                        j2.put("pengiriman", pengiriman);
                    }
                    jj.put(id2, j2);
                }
                jsonObject.put(id, jj);
            }
            cartJsonMulti = jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getBarang();
    }

    // agregasi pengiriman sebelum menampilkan view keranjang
    public void loadShipment() {
        try {
            if (cart.getJumlahBarang() > 0) {
                ongkirJson = new JSONArray();
                Iterator iterator = cartJsonMulti.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    JSONObject j = cartJsonMulti.getJSONObject(key);

                    Iterator iterator2 = j.keys();

                    // Group weight is the sum of berat times qty; for example, 250 × 2 + 500 × 1
                    // gives 1000. This local hides the weight field.
                    int weight = 0;
                    while (iterator2.hasNext()) {
                        String key2 = (String) iterator2.next();
                        JSONObject j2 = j.getJSONObject(key2);
                        weight += (Integer.parseInt(j2.getString("berat")) * Integer.parseInt(j2.getString("qty")));
                    }

                    JSONObject jsonObject = new JSONObject();
                    // The outer cart key is sent as the group's idpengiriman; the server's reply
                    // is keyed the same way and fed to setShipment.
                    jsonObject.put("idpengiriman", key);
                    jsonObject.put("weight", weight);
                    jsonObject.put("subdistrict_id", destination);
                    ongkirJson.put(jsonObject);
                }
                // The list is not drawn until this request succeeds; on failure it stays empty and
                // an error toast appears.
                new GetShipment(ongkirJson.toString()).execute();
            } else {
                Toast.makeText(OrderActivity.this, "KOSONG", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // isi ongkir dari data intent ke semua barang
    public void updateShipmentOther() {
        try {
            JSONObject jsonObject = new JSONObject();
            Iterator iterator = cartJsonMulti.keys();
            while (iterator.hasNext()) {
                String id = (String) iterator.next();
                JSONObject j = cartJsonMulti.getJSONObject(id);
                JSONObject jj = new JSONObject();
                Iterator iterator2 = j.keys();
                while (iterator2.hasNext()) {
                    String id2 = (String) iterator2.next();
                    JSONObject j2 = j.getJSONObject(id2);
                    j2.put("ongkir_price", ongkir_price);
                    j2.put("ongkir_name", ongkir_name);
                    // Every item gets the intent's total weight as berat_total, not a per-group
                    // weight.
                    j2.put("berat_total", weight);
                    j2.put("pengiriman", "");
                    jj.put(id2, j2);
                }
                jsonObject.put(id, jj);
            }
            cartJsonMulti = jsonObject;
            // updateShipmentPrice counts the price once per outer key. With two groups and
            // ongkir_price "15000", ongkir_total becomes 30000.
            updateShipmentPrice();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches shipping options for the weights loadShipment built and applies them group by group
     * through setShipment.
     */
    class GetShipment extends AsyncTask<String, String, JSONObject> {
        View v;
        JSONParser jParser = new JSONParser();
        int success = 0;
        ArrayList<ShipmentItem> shipmentItems;
        ProgressDialog progressDialog;
        String pengiriman;

        protected GetShipment(String pengiriman) {
            this.pengiriman = pengiriman;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(OrderActivity.this);
            progressDialog.setMessage("Memuat ongkir.");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            try {

                HashMap<String, String> params = new HashMap<String, String>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());
                params.put("versi", Config.NEW_VERSION);
                params.put("pengiriman", pengiriman);
                // Sent with the app version from Config and order_version "2" alongside the member
                // credentials.
                params.put("order_version", "2");

                JSONObject jsonObject = jParser.makeHttpRequest("https://shop.example/api/client_api_v2/get_shipment_v2", "POST", params);
                if (jsonObject != null) return jsonObject;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (jsonObject != null) {

                try {

                    success = jsonObject.getInt("success");

                    if (success == 1) {

                        shipmentItems = new ArrayList<>();

                        // The "shipment" object maps each group key to an array of options. A
                        // response with success other than 1 leaves the list undrawn without any
                        // message.
                        JSONObject shipment = jsonObject.getJSONObject("shipment");
                        // setShipment calls getBarang on every group, so the list is rebuilt once
                        // per key; getBarang removes the header and footer it added before.
                        Iterator iterator = shipment.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            JSONArray j = shipment.getJSONArray(key);
                            setShipment(key, j.toString());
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
     * Loads the member balance into saldo and the balance label. The button's balance check stays
     * closed until this succeeds at least once.
     */
    class GetData extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            textViewSaldo.setText("Memuat saldo");
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {

                HashMap<String, String> params = new HashMap<>();
                params.put("username", dataPref.getUsername());
                params.put("email", dataPref.getMemberEmail());
                params.put("kode", dataPref.getMemberKode());

                JSONObject jsonObject = jsonParser.makeHttpRequest("https://shop.example/api/client_api_v2/member_get_data", "POST", params);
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

            if (jsonObject != null) {

                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    if (success == 1) {
                        // Kept as the server's string; the button parses it with Integer.valueOf,
                        // so a non-integer value throws there.
                        saldo = jsonObject.getString("saldo");
                        Rupiah rupiah = new Rupiah();
                        textViewSaldo.setText(rupiah.toRupiah(saldo));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Refreshes the balance each time the screen returns to the front, even when the balance row
     * is hidden. Right after onCreate, this means a second request.
     */
    @Override
    public void onResume() {
        super.onResume();
        new GetData().execute();
    }
}
