/*
 * Shows the shopping cart that Cart keeps as nested JSON, lists its items above a footer with the
 * price total and weight, lets the user remove or edit items, and starts checkout. onCreate builds
 * the screen, calls getBarang to rebuild the list from the stored cart, then runs GetStock when
 * the cart has items; every item the server reports goes through removeBarang, which rewrites the
 * stored cart and calls getBarang again. The finish button reads the weight and subtotal fields
 * left by the last getBarang run. It either opens the shipping or order screen at once, or first
 * checks a voucher code with GetVoucher. The code may be typed or picked in VoucherActivity under
 * request code 105.
 */
package com.obbedor.onlineshop.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.KeranjangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KeranjangItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class KeranjangActivity extends AppCompatActivity {

    ListView listViewKeranjang;
    LinearLayout layoutNavigasi, layoutVoucher, layoutInputVoucher, layoutSelectVoucher;
    Button buttonBelanja, buttonSelesai, buttonSelectVoucher;
    DataPref dataPref;
    View viewTotal;
    // Voucher checks in a row that got no answer, so an unreachable server is not asked forever.
    int retries;
    KeranjangAdapter keranjangAdapter;

    /**
     * Replaced with a new list on every getBarang run that finds items, then handed to
     * KeranjangAdapter; an empty cart leaves the previous list in place.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    ArrayList<KeranjangItem> keranjangItems = new ArrayList<>();
    Cart cart;
    /**
     * cartJsonMulti holds the last parsed cart: each outer key maps to a group object, and each
     * group maps item keys to item objects with idbarang, variasi_id, idpengiriman, harga, qty,
     * berat and display fields.
     */
    JSONObject cartJson, cartJsonMulti;

    EditText editTextVoucher;
    CheckBox checkBoxVoucher;

    /**
     * Set from the voucher field when the finish button is pressed, and passed to GetVoucher as
     * its second parameter.
     */
    String kodevoucher;

    /**
     * weight (grams) and subtotal are reset and summed by getBarang, and are read later by the
     * finish button and the voucher dialog, so they only reflect the cart as of the last rebuild.
     */
    int weight = 0;
    int subtotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font config is set before setContentView so the views inflated here get the default
        // font through the wrapped context from attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_keranjang);

        dataPref = new DataPref(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Keranjang Belanja");
        CustomActionBar customActionBar = new CustomActionBar(this);
        // This second setTitle replaces the plain title set just above with the text that
        // CustomActionBar returns.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Keranjang Belanja"));

        // setStatusBarColor only exists from Lollipop on, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = Color.parseColor(dataPref.getColor());

            int r = Color.red(color);
            int b = Color.blue(color);
            int g = Color.green(color);

            // Each channel is scaled to 70% and the compound assignment truncates back to int,
            // e.g. 255 becomes 178 (178.5 cut down) and 200 becomes 140, giving a darker shade of
            // the theme color.
            r *= 0.70;
            g *= 0.70;
            b *= 0.70;

            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(r, g, b));
        }

        cart = new Cart(this);

        listViewKeranjang = (ListView) findViewById(R.id.listViewKeranjang);

        layoutNavigasi = (LinearLayout) findViewById(R.id.layoutNavigasi);
        layoutVoucher = (LinearLayout) findViewById(R.id.layoutVoucher);
        ((GradientDrawable)layoutNavigasi.getBackground()).setColor(Color.parseColor(dataPref.getColor()));
        // Inflated once and reused: getBarang removes and re-adds this same footer view on every
        // rebuild, so it never appears twice.
        viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);

        editTextVoucher = (EditText) findViewById(R.id.editTextVoucher);
        checkBoxVoucher = (CheckBox) findViewById(R.id.checkBoxVoucher);
        layoutInputVoucher = findViewById(R.id.layoutInputVoucher);
        layoutSelectVoucher = findViewById(R.id.layoutSelectVoucher);
        buttonSelectVoucher = findViewById(R.id.buttonSelectVoucher);
        buttonSelectVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KeranjangActivity.this, VoucherActivity.class);
                intent.putExtra("voucher_select", true);
                // Request code 105 is matched in onActivityResult, which copies the chosen code
                // into the voucher field.
                startActivityForResult(intent, 105);
            }
        });

        // Checking the box shows the voucher field and opens the keyboard on it; unchecking hides
        // it and clears its text, so the finish button then treats the order as having no voucher.
        checkBoxVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editTextVoucher.setVisibility(View.VISIBLE);
                    layoutInputVoucher.setVisibility(View.VISIBLE);
                    editTextVoucher.setFocusableInTouchMode(true);
                    editTextVoucher.requestFocus();
                    InputMethodManager inputMethodManager=
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editTextVoucher, 0);
                }
                else {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);
                    editTextVoucher.setVisibility(View.GONE);
                    layoutInputVoucher.setVisibility(View.GONE);
                    editTextVoucher.setText("");
                }
            }
        });

        // The list is drawn from local data first, and the stock check only runs when items
        // remain; if the cart is empty, getBarang has already called finish.
        getBarang();
        if (cart.getJumlahBarang() > 0) {
            new GetStock().execute();
        }

        buttonBelanja = (Button) findViewById(R.id.buttonBelanja);
        buttonSelesai = (Button) findViewById(R.id.buttonSelesai);
        buttonSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // With an empty cart the button does nothing.
                if (cart.getJumlahBarang() > 0) {
                    if (dataPref.isLoggedIn()) {
                        // The field is read whether it is visible or not, so a code put there by
                        // VoucherActivity counts even while the checkbox is unchecked.
                        kodevoucher = editTextVoucher.getText().toString();
                        if (kodevoucher.equals("") || kodevoucher.equals(" ") || kodevoucher.equals(null)) {
                            // With jenis 0 and a positive weight, the shipping screen gets weight
                            // and subtotal as ints plus zeroed voucher values.
                            if (dataPref.getJenis() == 0 && weight > 0) {
                                Intent intent = new Intent(KeranjangActivity.this, PengirimanActivity.class);
                                intent.putExtra("berat", weight);
                                intent.putExtra("harga", subtotal);
                                intent.putExtra("idvoucher", "");
                                intent.putExtra("jenisvoucher", "0");
                                intent.putExtra("besarvoucher", "0");
                                intent.putExtra("minimal", "0");
                                startActivity(intent);
                            }
                            else if (dataPref.getJenis() == 0 && weight == 0 || dataPref.getJenis() == 1) {
                                // Goes straight to the order screen with fixed shipping values,
                                // zero shipping cost and the member's stored name and phone,
                                // skipping the shipping screen.
                                Intent intent = new Intent(KeranjangActivity.this, OrderActivity.class);
                                intent.putExtra("ongkir_name", "e");
                                intent.putExtra("ongkir_price", "0");
                                intent.putExtra("nama", dataPref.getMemberNama());
                                intent.putExtra("telepon", dataPref.getMemberTelepon());
                                intent.putExtra("alamat", "e");
                                intent.putExtra("kodepos", "e");
                                intent.putExtra("keterangan", "");
                                intent.putExtra("kecamatan", "e");
                                intent.putExtra("kota", "e");
                                intent.putExtra("provinsi", "e");
                                intent.putExtra("destination", "e");
                                intent.putExtra("weight", String.valueOf(weight));
                                intent.putExtra("kurir", "e");
                                intent.putExtra("ongkir", "0");
                                intent.putExtra("latitude", "");
                                intent.putExtra("longitude", "");
                                intent.putExtra("jarak", "");
                                intent.putExtra("lokasi", "");
                                intent.putExtra("idvoucher", "");
                                intent.putExtra("jenisvoucher", "0");
                                intent.putExtra("besarvoucher", "0");
                                intent.putExtra("minimal", "0");
                                intent.putExtra("dropship", "0");
                                intent.putExtra("dropship_nama", "");
                                intent.putExtra("dropship_keterangan", "");
                                startActivity(intent);
                            }
                        }
                        else {
                            // With a code entered, navigation is left to the confirmation dialog
                            // that GetVoucher shows on a successful reply.
                            new GetVoucher().execute(dataPref.getUsername(), kodevoucher);
                        }
                    }
                    else {
                        // Users who are not logged in are sent to LoginActivity with extra "to"
                        // set to 2, and the cart stays as it is.
                        Intent intent = new Intent(KeranjangActivity.this, LoginActivity.class);
                        intent.putExtra("to", 2);
                        startActivity(intent);
                    }
                }
            }
        });

        buttonBelanja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK empties the current task, so
                // MainFragmentActivity becomes its only activity and this screen is destroyed.
                Intent intent = new Intent(KeranjangActivity.this, MainFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the product screen (editBarang): the lines and totals are rebuilt from the cart.
        getBarang();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Rebuilds the list and totals from the stored cart. Removing the footer and adapter first and
     * zeroing the sums lets this run any number of times without duplicate footers or growing
     * totals. An empty cart closes the screen with RESULT_OK.
     */
    public void getBarang() {
        listViewKeranjang.removeFooterView(viewTotal);
        listViewKeranjang.setAdapter(null);
        subtotal = 0;
        weight = 0;
        try {
            if (cart.getJumlahBarang() > 0) {
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());
                barangItems = new ArrayList<>();
                Iterator<?> ks = cartJsonMulti.keys();
                while (ks.hasNext()) {
                    String k = (String) ks.next();
                    JSONObject datamulti = cartJsonMulti.getJSONObject(k);
                    Iterator<?> ksi = datamulti.keys();
                    // lastIdpengiriman holds the previous item's idpengiriman and is reset for each group,
                    // so the first item of every group, and every item whose idpengiriman differs
                    // from the one before it, is flagged with setTotal(true). Example:
                    // idpengiriman A, A, B gives true, false, true.
                    String lastIdpengiriman = "";
                    while (ksi.hasNext()) {
                        String ki = (String) ksi.next();
                        JSONObject datamultis = datamulti.getJSONObject(ki);
                        BarangItem barangItem = new BarangItem();
                        barangItem.setIdbarang(datamultis.getString("idbarang"));
                        barangItem.setIdvariasi(datamultis.getString("variasi_id"));
                        barangItem.setIdpengiriman(datamultis.getString("idpengiriman"));
                        barangItem.setKota(datamultis.getString("kota"));
                        barangItem.setNama(datamultis.getString("nama"));
                        barangItem.setHarga(datamultis.getString("harga"));
                        barangItem.setGambar(datamultis.getString("gambar"));
                        barangItem.setBerat(datamultis.getString("berat"));
                        barangItem.setQty(datamultis.getString("qty"));
                        barangItem.setEditable(true);
                        if (!lastIdpengiriman.equals(datamultis.getString("idpengiriman"))) {
                            barangItem.setTotal(true);
                        }
                        else {
                            barangItem.setTotal(false);
                        }
                        lastIdpengiriman = datamultis.getString("idpengiriman");
                        barangItems.add(barangItem);
                        // Example: harga "15000" with qty "2" adds 30000 to subtotal, and berat
                        // "250" with qty "2" adds 500 grams. A value that is not a number throws
                        // NumberFormatException, which the JSONException catch below does not
                        // handle.
                        subtotal += (Integer.parseInt(datamultis.getString("harga")) * Integer.parseInt(datamultis.getString("qty")));
                        weight += Integer.parseInt(datamultis.getString("qty")) * Integer.parseInt(datamultis.getString("berat"));
                    }
                }
                Rupiah rupiah = new Rupiah();
                LinearLayout layoutShipment = viewTotal.findViewById(R.id.layoutShipment);
                TextView textViewTotal = (TextView) viewTotal.findViewById(R.id.textViewTotal);
                TextView textViewBerat = (TextView) viewTotal.findViewById(R.id.textViewBerat);
                TextView textViewShipment = viewTotal.findViewById(R.id.textViewShipment);
                // The shipment row in the footer is always hidden on this screen.
                textViewShipment.setVisibility(View.GONE);
                layoutShipment.setVisibility(View.GONE);
                textViewBerat.setText("Berat " + weight + " gram");
                // The weight line shows only for jenis 0 with a nonzero weight; the check below
                // hides it again whenever weight is 0.
                if (dataPref.getJenis() == 0) {
                    textViewBerat.setVisibility(View.VISIBLE);
                }
                else {
                    textViewBerat.setVisibility(View.GONE);
                }
                if (weight == 0) {
                    textViewBerat.setVisibility(View.GONE);
                }
                textViewTotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));
                // The footer is added before setAdapter and marked not selectable, so taps on it
                // are ignored by the list.
                listViewKeranjang.addFooterView(viewTotal, null, false);
                keranjangAdapter = new KeranjangAdapter(this, barangItems, 1);
                listViewKeranjang.setAdapter(keranjangAdapter);
            }
            else {
                // An empty cart reports RESULT_OK to the caller and closes the screen after a
                // toast.
                listViewKeranjang.setAdapter(null);
                Toast.makeText(this, "Keranjang belanja kosong", Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Item dialog: delete removes the item from the cart and refreshes the list in place, while
     * edit opens BarangActivity for the item and closes this screen.
     */
    public void showPopUp(String idbarang, String idvariasi, String nama, String variasi, String gambar) {
        AlertDialog.Builder dialog=new AlertDialog.Builder(KeranjangActivity.this);
        View dialogView = ((LayoutInflater) KeranjangActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_edit_keranjang, null);
        dialog.setView(dialogView);
        final AlertDialog alertDialog = dialog.create();

        TextView textViewNama = (TextView) dialogView.findViewById(R.id.textViewNama);
        TextView textViewHarga = (TextView) dialogView.findViewById(R.id.textViewHarga);
        Button buttonHapus = (Button) dialogView.findViewById(R.id.buttonHapus);
        Button buttonEdit = (Button) dialogView.findViewById(R.id.buttonEdit);
        ImageView imageViewGambar = (ImageView) dialogView.findViewById(R.id.imageViewGambar);

        buttonHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeBarang runs before dismiss, so the list is already rebuilt, or the
                // activity finishing, when the dialog closes.
                removeBarang(idbarang, idvariasi);
                alertDialog.dismiss();
            }
        });
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(KeranjangActivity.this, BarangActivity.class);
                intent.putExtra("idbarang", idbarang);
                intent.putExtra("variasi_id", idvariasi);
                startActivity(intent);
                finish();
            }
        });

        textViewNama.setText(nama);
        alertDialog.show();
    }

    /**
     * Opens the product screen for the given item and variation while leaving this activity on the
     * back stack.
     */
    public void editBarang (String idbarang, String idvariasi) {
        Intent intent = new Intent(KeranjangActivity.this, BarangActivity.class);
        intent.putExtra("idbarang", idbarang);
        intent.putExtra("variasi_id", idvariasi);
        startActivity(intent);
    }

    /**
     * Asks for confirmation first; only "Ya" calls removeBarang, and "Tidak" or cancelling leaves
     * the cart unchanged.
     */
    public void removeBarangPopUp (final String idbarang, final String idvariasi, String nama) {
        final AlertDialog alertDialog = new AlertDialog.Builder(KeranjangActivity.this).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Hapus Produk");
        alertDialog.setMessage("Apakah kamu yakin akan menghapus "+nama+" dari keranjang belanja?");
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        removeBarang(idbarang, idvariasi);
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Copies the stored cart into a new object, leaving out every item whose idbarang and
     * variasi_id both match, in all groups. It then saves it, rebuilds the list and marks the
     * result as RESULT_OK. Does nothing when the cart is already empty.
     */
    public void removeBarang(String idbarang, String idvariasi) {
        try {
            if (cart.getJumlahBarang() > 0) {
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());
                JSONObject cartJsonMultiNew = new JSONObject();
                Iterator<?> ks = cartJsonMulti.keys();
                while (ks.hasNext()) {
                    String k = (String) ks.next();
                    Log.e("KEY MULTI: ", k);
                    JSONObject cartJsonNew = new JSONObject();
                    JSONObject datamulti = cartJsonMulti.getJSONObject(k);
                    Iterator<?> ksi = datamulti.keys();
                    while (ksi.hasNext()) {
                        String ki = (String) ksi.next();
                        Log.e("KEY ITEM: ", ki);
                        JSONObject datamultis = datamulti.getJSONObject(ki);
                        if (datamultis.getString("idbarang").equals(idbarang) && datamultis.getString("variasi_id").equals(idvariasi)) {
                            Log.e("ITEM DELETE: ", datamultis.getString("idbarang")+"v"+datamultis.getString("variasi_id"));
                        }
                        else {
                            // Kept items are re-keyed as idbarang + "v" + variasi_id, e.g. "12v3";
                            // two items in one group that produce the same key collapse into the
                            // last one.
                            cartJsonNew.put(datamultis.getString("idbarang")+"v"+datamultis.getString("variasi_id"), datamultis);
                            Log.e("ITEM PUT: ",datamultis.getString("idbarang")+"v"+datamultis.getString("variasi_id"));
                        }
                        Log.e("ITEM: ", datamultis.getString("idbarang")+":"+datamultis.getString("idbarang").equals(idbarang)+" -- "+datamultis.getString("variasi_id").equals(idvariasi)+":"+datamultis.getString("variasi_id"));
                    }
                    // A group left with no items is dropped, so the outer object never holds empty
                    // groups.
                    if (cartJsonNew.length() > 0) {
                        cartJsonMultiNew.put(k, cartJsonNew);
                    }
                }
                // The cart is saved before getBarang reads it back; if this removal emptied it,
                // getBarang closes the screen.
                cart.setCartJsonMulti(cartJsonMultiNew.toString());
                getBarang();
                setResult(RESULT_OK);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a message from the stock check. The "Mengerti" button only dismisses it, which does
     * not fire the cancel listener, so the screen stays open. Cancelling with Back fires onCancel
     * and closes the screen. A tap outside does neither because of
     * setCanceledOnTouchOutside(false).
     */
    public void showDialogStock(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(KeranjangActivity.this).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Informasi");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                "Mengerti", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Home finishes the activity; every other item is also reported as handled by returning true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fills the voucher field with the code chosen in VoucherActivity and puts the cursor at
        // its end; other results and codes leave the field as it is.
        if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                editTextVoucher.setText(data.getStringExtra("kodevoucher"));
                editTextVoucher.setSelection(editTextVoucher.getText().length());
            }
        }
    }

    /**
     * Sends the cart to the server's stock check and removes from the local cart every item the
     * reply lists, behind a progress dialog the user cannot cancel.
     */
    class GetStock extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;
        /**
         * Each task instance creates its own JSONParser, and a new task is created for each run.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KeranjangActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Memuat keranjang");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> userInfo = new HashMap<String, String>();
                // The whole stored cart JSON is sent as the "data" field along with the username
                // and order_version "2".
                userInfo.put("username", dataPref.getUsername());
                userInfo.put("data", cart.getCartJsonMulti());
                userInfo.put("order_version", "2");

                JSONObject json = jsonParser.makeHttpRequest(
                        "https://os.store-backend.example/api/client_api_v2/check_stock", "POST", userInfo);
                // A null reply or any exception during the request both end as null, which
                // onPostExecute reports as no connection.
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
            if( progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
            if (json != null) {
                try {
                    // "message" is read before the success check, so a reply without it throws
                    // JSONException and nothing below runs.
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if (success == 1) {
                        JSONArray barang = json.getJSONArray("barang");
                        // Each listed item is removed one at a time; every call rewrites the
                        // stored cart and rebuilds the list, and the screen closes if the cart
                        // becomes empty.
                        for (int i=0; i<barang.length(); i++) {
                            JSONObject detailbarang = barang.getJSONObject(i);
                            removeBarang(detailbarang.getString("idbarang"), detailbarang.getString("variasi_id"));
                        }
                        // "updated" is read after all removals, so a reply missing it still
                        // removes the listed items but shows no dialog.
                        String updated = json.getString("updated");
                        if (updated.equals("1")) {
                            showDialogStock(json.getString("updated_message"));
                        }
                    }
                    else {
                        Toast.makeText(KeranjangActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(KeranjangActivity.this, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks a voucher code with the server. On success it asks the user to confirm and then opens
     * the shipping or order screen with the voucher values; on failure it shows the server's
     * message.
     */
    class GetVoucher extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(KeranjangActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Validasi voucher.");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                HashMap<String, String> userInfo = new HashMap<String, String>();
                // params[0] is the username and params[1] the voucher code, in the order the
                // finish button passes them.
                userInfo.put("username", params[0]);
                userInfo.put("kodevoucher", params[1]);

                JSONObject json = jsonParser.makeHttpRequest(
                        "https://os.store-backend.example/api/client_api_v2/get_voucher", "POST", userInfo);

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
            if( progressDialog.isShowing() ){
                progressDialog.dismiss();
            }
            if (json != null) {
                retries = 0;
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    if (success == 1) {
                        // Every voucher field is read with getString, so one missing key throws
                        // JSONException and no dialog appears.
                        String keterangan = json.getString("keterangan");
                        final String idvoucher = json.getString("idvoucher");
                        final String jenisvoucher = json.getString("jenisvoucher");
                        final String besarvoucher = json.getString("besarvoucher");
                        final String minimalvoucher = json.getString("minimal");
                        final String maksimalvoucher = json.getString("maksimal");

                        final AlertDialog alertDialog = new AlertDialog.Builder(KeranjangActivity.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Voucher");
                        alertDialog.setMessage("Anda akan menggunakan voucher : \n"+keterangan);
                        // "Oke" uses the same routing rule as the finish button, with weight and
                        // subtotal as left by the last getBarang, but passes the server's voucher
                        // values, including "maksimal", instead of zeros.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                "Oke", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        if (dataPref.getJenis() == 0 && weight > 0) {
                                            Intent intent = new Intent(KeranjangActivity.this, PengirimanActivity.class);
                                            intent.putExtra("berat", weight);
                                            intent.putExtra("harga", subtotal);
                                            intent.putExtra("idvoucher", idvoucher);
                                            intent.putExtra("jenisvoucher", jenisvoucher);
                                            intent.putExtra("besarvoucher", besarvoucher);
                                            intent.putExtra("minimal", minimalvoucher);
                                            intent.putExtra("maksimal", maksimalvoucher);
                                            startActivity(intent);
                                        }
                                        else if (dataPref.getJenis() == 0 && weight == 0 || dataPref.getJenis() == 1) {
                                            Intent intent = new Intent(KeranjangActivity.this, OrderActivity.class);
                                            intent.putExtra("ongkir_name", "e");
                                            intent.putExtra("ongkir_price", "0");
                                            intent.putExtra("nama", dataPref.getMemberNama());
                                            intent.putExtra("telepon", dataPref.getMemberTelepon());
                                            intent.putExtra("alamat", "e");
                                            intent.putExtra("kodepos", "e");
                                            intent.putExtra("keterangan", "");
                                            intent.putExtra("kecamatan", "e");
                                            intent.putExtra("kota", "e");
                                            intent.putExtra("provinsi", "e");
                                            intent.putExtra("destination", "e");
                                            intent.putExtra("weight", String.valueOf(weight));
                                            intent.putExtra("kurir", "e");
                                            intent.putExtra("ongkir", "0");
                                            intent.putExtra("latitude", "");
                                            intent.putExtra("longitude", "");
                                            intent.putExtra("jarak", "");
                                            intent.putExtra("lokasi", "");
                                            intent.putExtra("idvoucher", idvoucher);
                                            intent.putExtra("jenisvoucher", jenisvoucher);
                                            intent.putExtra("besarvoucher", besarvoucher);
                                            intent.putExtra("minimal", minimalvoucher);
                                            intent.putExtra("maksimal", maksimalvoucher);
                                            intent.putExtra("dropship", "0");
                                            intent.putExtra("dropship_nama", "");
                                            intent.putExtra("dropship_keterangan", "");
                                            startActivity(intent);
                                        }
                                    }
                                });
                        // "Batal" only closes the dialog; the typed code stays in the field for
                        // another try.
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                "Batal", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                    else {
                        Toast.makeText(KeranjangActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (++retries < 3) {
                new GetVoucher().execute(dataPref.getUsername(), kodevoucher);
            } else {
                retries = 0;
                new ShowToast(KeranjangActivity.this).ToastError();
            }
        }
    }
}
