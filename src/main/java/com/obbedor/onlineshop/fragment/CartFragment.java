/*
 * Shows the shopping cart stored in Cart as a list with a total footer, lets the user remove or
 * edit items, checks stock with the server, and routes checkout to either a shipping screen or the
 * order screen. getBarang is the single rebuild path: it re-reads the cart JSON, recomputes
 * subtotal and weight into fields, and resets the list, footer and empty-state layouts.
 * removeBarang rewrites the stored cart and then calls getBarang, and GetStock calls removeBarang
 * once for each item the server reports. The weight and subtotal fields set by the last getBarang
 * call are what both checkout paths send onward, directly or after GetVoucher confirms a voucher
 * code.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.fragment.app.Fragment;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.activity.PengirimanActivity;
import com.obbedor.onlineshop.activity.VoucherActivity;
import com.obbedor.onlineshop.adapter.KeranjangAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Cart;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be an Activity, because onAttach casts to it. When the cart becomes empty,
 * getBarang also casts the host to MainFragmentActivity.
 */
public class CartFragment extends Fragment {
    /**
     * Set in onAttach, before onCreateView runs. Every Intent, dialog, Toast and system-service
     * lookup here uses it as its Context.
     */
    private Activity mActivity;
    View v;
    ListView listViewKeranjang;
    LinearLayout layoutCartEmpty,layoutHeaderCart,layoutNavigasi, layoutVoucher,layoutInputVoucher,layoutSelectVoucher;
    Button buttonBelanja, buttonSelesai, buttonSelectVoucher;
    DataPref dataPref;
    Cart cart;
    // Voucher checks in a row that got no answer, so an unreachable server is not asked forever.
    int retries;
    /**
     * cartJsonMulti holds the last parsed copy of cart.getCartJsonMulti(): an object of groups,
     * each an object of item objects. It is reparsed on every getBarang and removeBarang call
     * rather than kept in sync.
     */
    JSONObject cartJson, cartJsonMulti;
    KeranjangAdapter keranjangAdapter;
    /**
     * Replaced with a fresh list on each non-empty getBarang call, so the adapter never sees items
     * from an earlier rebuild.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();
    CheckBox checkBoxVoucher;
    EditText editTextVoucher;
    /**
     * Read from editTextVoucher on checkout. GetVoucher reuses it when it starts another request.
     */
    String kodevoucher;

    /**
     * Inflated once and reused as the list footer, so getBarang must remove it before adding it
     * again.
     */
    View viewTotal;
    /**
     * Total grams, summed as qty times berat over all cart items by getBarang. A value of 0
     * decides between the shipping screen and the direct order screen.
     */
    int weight = 0;
    /**
     * Sum of harga times qty over all items, in the same units as harga. It is shown formatted in
     * the footer and passed as "harga" to PengirimanActivity.
     */
    int subtotal = 0;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The direct cast throws ClassCastException if the fragment is attached with a
        // non-Activity context.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_cart, container, false);
        dataPref = new DataPref(mActivity);
        cart =  new Cart(mActivity);
        listViewKeranjang = (ListView) v.findViewById(R.id.listViewKeranjang);

        layoutNavigasi = (LinearLayout) v.findViewById(R.id.layoutNavigasi);
        layoutVoucher = (LinearLayout) v.findViewById(R.id.layoutVoucher);
        layoutCartEmpty = (LinearLayout) v.findViewById(R.id.layoutCartEmpty);

        // The stored colour strings must be in a form Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        layoutCartEmpty.setBackgroundColor(Color.parseColor(dataPref.getBackgroundColor()));
        layoutCartEmpty.setVisibility(View.GONE);

        layoutHeaderCart = (LinearLayout) v.findViewById(R.id.layoutHeaderCart);
        layoutHeaderCart.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        // The cast only holds if layoutNavigasi's background in fragment_cart is a
        // GradientDrawable. Recolouring it keeps the layout's drawable shape and corners.
        GradientDrawable navigasiBackground = (GradientDrawable) layoutNavigasi.getBackground();
        navigasiBackground.setColor(Color.parseColor(dataPref.getColor()));

        // Inflated with a null parent, because ListView.addFooterView supplies its own layout
        // params when the footer is attached.
        viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);

        //Voucher
        editTextVoucher = (EditText) v.findViewById(R.id.editTextVoucher);
        checkBoxVoucher = (CheckBox) v.findViewById(R.id.checkBoxVoucher);
        layoutInputVoucher = (LinearLayout) v.findViewById(R.id.layoutInputVoucher);
        layoutSelectVoucher = (LinearLayout) v.findViewById(R.id.layoutSelectVoucher);
        buttonSelectVoucher = (Button) v.findViewById(R.id.buttonSelectVoucher);

        buttonSelectVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,VoucherActivity.class);
                intent.putExtra("voucher_select",true);
                // Request code 105 is what onActivityResult checks to copy the chosen voucher code
                // into editTextVoucher.
                startActivityForResult(intent,105);
            }
        });

        checkBoxVoucher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box shows the input and opens the keyboard on it. Unchecking hides
                // it and clears the text, so a code typed earlier is not read at checkout.
                if (isChecked) {
                    editTextVoucher.setVisibility(View.VISIBLE);
                    layoutInputVoucher.setVisibility(View.VISIBLE);
                    editTextVoucher.setFocusableInTouchMode(true);
                    editTextVoucher.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextVoucher,0);
                } else {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(compoundButton.getWindowToken(), 0);
                    editTextVoucher.setVisibility(View.GONE);
                    layoutInputVoucher.setVisibility(View.GONE);
                    editTextVoucher.setText("");
                }
            }
        });


        // Builds the list now, even though onResume will run getBarang again. The stock check
        // below relies on cart.getJumlahBarang(), not on the list.
        getBarang();

        // The stock check runs only for a non-empty cart and only when the view is created, not on
        // every resume.
        if(cart.getJumlahBarang()>0){
            new GetStock().execute();
        }

        buttonBelanja = (Button) v.findViewById(R.id.buttonBelanja);

        buttonSelesai = (Button) v.findViewById(R.id.buttonSelesai);
        buttonSelesai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // An empty cart makes the button do nothing. No message is shown.
                if(cart.getJumlahBarang()>0){
                    if(dataPref.isLoggedIn()){
                        kodevoucher = editTextVoucher.getText().toString();
                        // A blank or single-space code means checkout without a voucher. Any other
                        // text, including other whitespace, is sent to the server for validation
                        // first.
                        if(kodevoucher.equals("") || kodevoucher.equals(" ") || kodevoucher.equals(null)){
                            // Routing depends on dataPref.getJenis() and the total weight. Jenis 0
                            // with weight above 0 goes to PengirimanActivity to pick shipping.
                            // Jenis 0 with zero weight, or jenis 1, goes straight to
                            // OrderActivity. Any other jenis value starts nothing.
                            if(dataPref.getJenis()==0 && weight>0){
                                Intent intent = new Intent(mActivity, PengirimanActivity.class);
                                intent.putExtra("berat",weight);
                                intent.putExtra("harga",subtotal);
                                intent.putExtra("idvoucher","");
                                intent.putExtra("jenisvoucher","0");
                                intent.putExtra("besarvoucher","0");
                                intent.putExtra("minimal","0");
                                startActivity(intent);
                            }else if((dataPref.getJenis()==0 && weight==0) || dataPref.getJenis()==1){
                                Intent intent = new Intent(mActivity, OrderActivity.class);
                                intent.putExtra("ongkir_name","e");
                                intent.putExtra("ongkir_price","0");
                                intent.putExtra("nama",dataPref.getMemberNama());
                                intent.putExtra("telepon",dataPref.getMemberTelepon());
                                intent.putExtra("alamat","e");
                                intent.putExtra("kodepos","e");
                                intent.putExtra("keterangan","");
                                intent.putExtra("kecamatan","e");
                                intent.putExtra("kota","e");
                                intent.putExtra("provinsi","e");
                                intent.putExtra("destination","e");
                                // Weight is sent as a String here, while PengirimanActivity
                                // receives it as an int under "berat".
                                intent.putExtra("weight",String.valueOf(weight));
                                intent.putExtra("kurir","e");
                                intent.putExtra("ongkir","0");
                                intent.putExtra("latitude","");
                                intent.putExtra("longitude","");
                                intent.putExtra("jarak","");
                                intent.putExtra("lokasi","");
                                intent.putExtra("idvoucher","");
                                intent.putExtra("jenisvoucher","0");
                                intent.putExtra("besarvoucher","0");
                                intent.putExtra("minimal","0");
                                intent.putExtra("dropship","0");
                                intent.putExtra("dropship_nama","");
                                intent.putExtra("dropship_keterangan","");
                                startActivity(intent);
                            }
                        }else{
                            // Checkout waits for the server's answer. GetVoucher's confirmation
                            // dialog starts the same two routes with the voucher fields filled in.
                            new GetVoucher().execute(dataPref.getUsername(),kodevoucher);
                        }
                    }else{
                        //Belum Login -> ke LoginActivity
                        Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                        // The "to" value 2 is passed through unchanged for LoginActivity to act
                        // on.
                        loginIntent.putExtra("to",2);
                        startActivity(loginIntent);
                    }
                }
            }
        });

        buttonBelanja.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity,MainFragmentActivity.class);
                // NEW_TASK combined with CLEAR_TASK clears the whole back stack, including this
                // cart, so MainFragmentActivity starts as the only activity in a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return v;
    }

    /**
     * Sends the whole cart to the check_stock endpoint and removes every item the server lists in
     * "barang". It shows a blocking progress dialog while the request runs.
     */
    class GetStock extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mActivity);
            // Not cancelable, so the user cannot touch the cart while items may still be removed
            // by onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Memuat keranjang");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }


        @Override
        protected JSONObject doInBackground(String... strings) {

            try {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("username", dataPref.getUsername());
                // The cart is sent as the raw JSON string stored by Cart, in the same nested group
                // and item form that getBarang parses.
                params.put("data", cart.getCartJsonMulti());
                // A fixed marker sent with the request for the server's use.
                params.put("order_version", "2");

                String urlAddress = "https://os.shop.example/api/client_api_v2/check_stock";

                JSONObject json = jsonParser.makeHttpRequest(urlAddress,"POST", params);

                // Any exception, including a network failure, also ends in null. onPostExecute
                // treats null as no connection.
                if(json!=null){
                    return json;
                }
                return null;

            }catch (Exception e) {
                e.printStackTrace();
                return null;

            }
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // onPostExecute runs on the UI thread, so the dialog can be dismissed and the cart
            // changed here directly.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

            }

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // Only success 1 is acted on. Any other value shows the server's message and
                    // leaves the cart unchanged.
                    if (success == 1) {
                        JSONArray barang = json.getJSONArray("barang");
                        for (int i = 0; i<barang.length();i++){
                            JSONObject jsonObject = barang.getJSONObject(i);
                            // Each call rewrites the stored cart and rebuilds the list, so N
                            // reported items trigger N rebuilds. An idbarang and variasi_id pair
                            // not present in the cart leaves it as it was.
                            removeBarang(jsonObject.getString("idbarang"),jsonObject.getString("variasi_id"));
                        }

                        // The "updated" flag is compared as a string. If the field is missing,
                        // getString throws JSONException, which is only printed, after the
                        // removals above have already happened.
                        if(json.getString("updated").equals("1")){
                            showDialogStock(json.getString("updated_message"));
                        }

                    }else{
                        Toast.makeText(mActivity,message,Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null result covers both a failed request and an exception in doInBackground.
                Toast.makeText(mActivity, "Tidak terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds the whole cart view from storage: it resets totals and the footer, walks every
     * group and item into barangItems, and then either attaches a new adapter or switches to the
     * empty layout. It is called from onCreateView, onResume and removeBarang, so it must be safe
     * to repeat.
     */
    public void getBarang(){
        // Removing the footer first stops the same footer view being added twice. Detaching the
        // adapter clears the old rows before the totals are reset.
        listViewKeranjang.removeFooterView(viewTotal);
        listViewKeranjang.setAdapter(null);
        // Totals are recomputed from scratch, so reset values are the only thing that stops
        // repeated calls from adding up across rebuilds.
        subtotal=0;
        weight=0;
        try {
            if(cart.getJumlahBarang()>0){

                // The stored string must be a JSON object of group objects. If any field read
                // below is missing, JSONException stops the rebuild partway, and it is only
                // printed.
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());

                layoutCartEmpty.setVisibility(View.GONE);
                layoutNavigasi.setVisibility(View.VISIBLE);
                layoutVoucher.setVisibility(View.VISIBLE);

                barangItems = new ArrayList<>();
                // Both levels are walked in the JSONObject's key order. That order decides the row
                // order and which rows get the total flag.
                for(Iterator<String> k = cartJsonMulti.keys(); k.hasNext();){
                    String keyMulti = k.next();
                    JSONObject js = cartJsonMulti.getJSONObject(keyMulti);
                    // Reset for each group, so the comparison below only looks at items within the
                    // same group.
                    String idpengiriman= "";
                    for(Iterator<String> l = js.keys(); l.hasNext();){
                        String key = l.next();

                        JSONObject data = js.getJSONObject(key);

                        BarangItem barangItem = new BarangItem();
                        barangItem.setIdbarang(data.getString("idbarang"));
                        barangItem.setIdvariasi(data.getString("variasi_id"));
                        barangItem.setIdpengiriman(data.getString("idpengiriman"));
                        barangItem.setKota(data.getString("kota"));
                        barangItem.setNama(data.getString("nama"));
                        barangItem.setHarga(data.getString("harga"));
                        barangItem.setGambar(data.getString("gambar"));
                        barangItem.setBerat(data.getString("berat"));
                        barangItem.setQty(data.getString("qty"));
                        barangItem.setEditable(true);

                        // An item is flagged as a group start when its idpengiriman differs from
                        // the previous item in the same group, so consecutive items with the same
                        // idpengiriman share one flag. For example, ids A, A, B give true, false,
                        // true.
                        if(!idpengiriman.equals(data.getString("idpengiriman"))){
                            barangItem.setTotal(true);
                        }else{
                            barangItem.setTotal(false);
                        }

                        idpengiriman = data.getString("idpengiriman");

                        barangItems.add(barangItem);

                        // harga and qty must be integer strings, or Integer.parseInt throws. For
                        // example, harga 15000 and qty 2 add 30000 to subtotal.
                        subtotal = subtotal+ Integer.parseInt(data.getString("harga"))*Integer.parseInt(data.getString("qty"));

                        // Weight is qty times per-unit berat. For example, qty 2 and berat 250 add
                        // 500 grams.
                        weight = weight + Integer.parseInt(data.getString("qty"))*Integer.parseInt(data.getString("berat"));
                    }

                }

                Rupiah rupiah = new Rupiah();

                LinearLayout layoutShipment = (LinearLayout) viewTotal.findViewById(R.id.layoutShipment);
                TextView textViewTotal = (TextView) viewTotal.findViewById(R.id.textViewTotal);
                TextView textViewBerat = (TextView) viewTotal.findViewById(R.id.textViewBerat);
                TextView textViewShipment = (TextView) viewTotal.findViewById(R.id.textViewShipment);

                textViewShipment.setVisibility(View.GONE);
                layoutShipment.setVisibility(View.GONE);


                textViewBerat.setText("Berat "+ weight+" gram");

                // The weight line appears only when jenis is 0 and the total weight is above 0.
                // The weight check below overrides the jenis check.
                if(dataPref.getJenis()==0){
                    textViewBerat.setVisibility(View.VISIBLE);
                }else{
                    textViewBerat.setVisibility(View.GONE);
                }

                if(weight==0){
                    textViewBerat.setVisibility(View.GONE);
                }

                textViewTotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));

                // Added as non-selectable with null data, and before setAdapter, so the footer
                // shows below the rows.
                listViewKeranjang.addFooterView(viewTotal,null,false);
                // The final 0 is passed unchanged to KeranjangAdapter.
                keranjangAdapter=new KeranjangAdapter(mActivity, barangItems,0);
                listViewKeranjang.setAdapter(keranjangAdapter);

            }else{
                //Tampilkan layout Cart Empty
                layoutCartEmpty.setVisibility(View.VISIBLE);
                // Hiding the voucher and navigation layouts leaves no checkout button while the
                // cart is empty.
                layoutVoucher.setVisibility(View.GONE);
                layoutNavigasi.setVisibility(View.GONE);
                //Update Notification cart
                MainFragmentActivity mainActivity = (MainFragmentActivity) mActivity;
                // Only reached when the cart is empty. It needs the host to be
                // MainFragmentActivity, or the cast throws ClassCastException.
                mainActivity.showCartNotification();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the product screen for one item, keyed by idbarang and variasi_id. It uses the
     * activity's startActivity, so any result goes to the activity rather than this fragment.
     */
    public void editBarang(String idbarang, String idvariasi){
        Intent intent = new Intent(mActivity, BarangActivity.class);
        intent.putExtra("idbarang",idbarang);
        intent.putExtra("variasi_id",idvariasi);
        mActivity.startActivity(intent);
    }

    /**
     * Builds a per-item dialog from layout_edit_keranjang. Delete removes the item through
     * removeBarang; edit opens BarangActivity for it. Only the name is filled into the dialog's
     * views.
     */
    public void showPopUp(final String idbarang, final String idvariasi, String nama, String harga, String gambar){
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View dialogView = inflater.inflate(R.layout.layout_edit_keranjang, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();


        TextView textViewNama = (TextView) dialogView.findViewById(R.id.textViewNama);
        TextView textViewHarga= (TextView) dialogView.findViewById(R.id.textViewHarga);

        Button buttonHapus = (Button) dialogView.findViewById(R.id.buttonHapus);
        Button buttonEdit = (Button) dialogView.findViewById(R.id.buttonEdit);

        ImageView imageViewGambar = (ImageView) dialogView.findViewById(R.id.imageViewGambar);

        buttonHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is removed, and the list rebuilt, before the dialog is dismissed.
                removeBarang(idbarang,idvariasi);
                dialog.dismiss();
            }
        });

        // The dialog is dismissed first, so it is not left open behind BarangActivity.
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mActivity, BarangActivity.class);
                intent.putExtra("idbarang",idbarang);
                intent.putExtra("variasi_id",idvariasi);
                startActivity(intent);
            }
        });

        textViewNama.setText(nama);

        dialog.show();
    }


    /**
     * Asks for confirmation before removing one item. Only the positive button changes the cart;
     * the negative button and cancelling just close the dialog.
     */
    public void removeBarangPopUp(final String idbarang, final String idvariasi, String nama){
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Hapus Produk");
        alertDialog.setMessage("Apakah kamu yakin akan menghapus "+ nama+" dari keranjang belanja?");
        // The handler dismisses the dialog before removeBarang rebuilds the list.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                        removeBarang(idbarang,idvariasi);
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Removes every entry whose idbarang and variasi_id both match, then stores the result and
     * rebuilds the view. It is also the path GetStock uses for out-of-stock items.
     */
    public void removeBarang(String idbarang, String idvariasi){
        try {
            if(cart.getJumlahBarang()>0){
                // Reparses from storage rather than trusting cartJsonMulti, so removals made
                // elsewhere since the last rebuild are kept.
                cartJsonMulti = new JSONObject(cart.getCartJsonMulti());

                // Built fresh rather than edited in place, so the key iterators over cartJsonMulti
                // are never changed while they run.
                JSONObject newCartJsonMulti = new JSONObject();

                //while keys
                for(Iterator<String> k = cartJsonMulti.keys(); k.hasNext();){
                    String keyMulti = k.next();

                    JSONObject newCartJson = new JSONObject();
                    JSONObject js = cartJsonMulti.getJSONObject(keyMulti);

                    //while keys
                    for(Iterator<String> l = js.keys(); l.hasNext();){
                        String key = l.next();
                        JSONObject data = js.getJSONObject(key);

                        // An item is kept unless both ids match, so removing one variation of a
                        // product leaves its other variations in the cart.
                        if(!data.getString("idbarang").equals(idbarang) || (!data.getString("variasi_id").equals(idvariasi))){
                            // Kept items are stored under idbarang + "v" + variasi_id, whatever
                            // their old key was. For example, idbarang 12 with variasi_id 3
                            // becomes "12v3".
                            newCartJson.put(data.getString("idbarang")+"v"+data.getString("variasi_id"),data);
                        }
                    }

                    // A group left with no items is dropped, so an emptied cart stores an empty
                    // object, and getBarang then shows the empty layout.
                    if(newCartJson.length()>0){
                        newCartJsonMulti.put(keyMulti,newCartJson);
                    }
                }

                // The rewritten cart is stored first so that getBarang reads the updated data.
                cart.setCartJsonMulti(newCartJsonMulti.toString());
                getBarang();
                // Sets the host activity's result to RESULT_OK, for whatever activity started it.
                mActivity.setResult(Activity.RESULT_OK);
            }else{
                // Reached when removal is asked for while the cart is already empty.
                Toast.makeText(mActivity,"KOSONG",Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows server text, such as GetStock's updated_message, in a dismissable dialog with one
     * acknowledge button.
     */
    public void showDialogStock(String content){
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setCancelable(true);
        alertDialog.setTitle("Informasi");
        alertDialog.setMessage(content);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Mengerti",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();

                    }
                });

        alertDialog.show();
    }

    //validasi voucher
    class GetVoucher extends AsyncTask<String, String, JSONObject> {
        /**
         * Takes the username and voucher code as parameters 0 and 1. It posts them to get_voucher,
         * and on success asks the user to confirm before continuing checkout with the voucher's
         * values.
         */
        JSONParser jsonParser = new JSONParser();
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Validasi voucher");
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            try {
                HashMap<String, String> params = new HashMap<String, String>();
                // The caller must pass at least two strings, or strings[1] throws and the request
                // is never sent.
                params.put("username", strings[0]);
                params.put("kodevoucher", strings[1]);

                String urlAddress = "https://os.shop.example/api/client_api_v2/get_voucher";

                JSONObject json = jsonParser.makeHttpRequest(urlAddress,"POST", params);

                if(json!=null){
                    return json;
                }
                return null;

            }catch (Exception e) {
                e.printStackTrace();
                return null;

            }

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();

            }

            if (json != null) {
                retries = 0;
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");

                    // Any other success value shows the server's message and checkout does not
                    // continue.
                    if (success == 1) {
                        final String keterangan = json.getString("keterangan");
                        final String jenisvoucher = json.getString("jenisvoucher");
                        final String besarvoucher = json.getString("besarvoucher");
                        final String idvoucher = json.getString("idvoucher");
                        final String minimalvoucher = json.getString("minimal");
                        final String maksimalvoucher = json.getString("maksimal");

                        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                        // Not cancelable, so the user has to choose Oke or Batal explicitly.
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Voucher");
                        alertDialog.setMessage("Anda akan menggunakan voucher : \n"+ keterangan);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Oke",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                        // Uses the same jenis and weight rule as the no-voucher
                                        // checkout, with weight and subtotal as left by the last
                                        // getBarang call.
                                        if(dataPref.getJenis()==0 && weight>0){
                                            Intent intent = new Intent(mActivity, PengirimanActivity.class);
                                            intent.putExtra("berat",weight);
                                            intent.putExtra("harga",subtotal);
                                            intent.putExtra("idvoucher",idvoucher);
                                            intent.putExtra("jenisvoucher",jenisvoucher);
                                            intent.putExtra("besarvoucher",besarvoucher);
                                            intent.putExtra("minimal",minimalvoucher);
                                            // Unlike the no-voucher path, the voucher's maksimal
                                            // value is also passed on.
                                            intent.putExtra("maksimal",maksimalvoucher);
                                            startActivity(intent);
                                        }else if((dataPref.getJenis()==0 && weight==0) || dataPref.getJenis()==1){
                                            Intent intent = new Intent(mActivity, OrderActivity.class);
                                            intent.putExtra("ongkir_name","e");
                                            intent.putExtra("ongkir_price","0");
                                            intent.putExtra("nama",dataPref.getMemberNama());
                                            intent.putExtra("telepon",dataPref.getMemberTelepon());
                                            intent.putExtra("alamat","e");
                                            intent.putExtra("kodepos","e");
                                            intent.putExtra("keterangan","");
                                            intent.putExtra("kecamatan","e");
                                            intent.putExtra("kota","e");
                                            intent.putExtra("provinsi","e");
                                            intent.putExtra("destination","e");
                                            intent.putExtra("weight",String.valueOf(weight));
                                            intent.putExtra("kurir","e");
                                            intent.putExtra("ongkir","0");
                                            intent.putExtra("latitude","");
                                            intent.putExtra("longitude","");
                                            intent.putExtra("jarak","");
                                            intent.putExtra("lokasi","");
                                            intent.putExtra("idvoucher",idvoucher);
                                            intent.putExtra("jenisvoucher",jenisvoucher);
                                            intent.putExtra("besarvoucher",besarvoucher);
                                            intent.putExtra("minimal",minimalvoucher);
                                            intent.putExtra("maksimal",maksimalvoucher);
                                            intent.putExtra("dropship","0");
                                            intent.putExtra("dropship_nama","");
                                            intent.putExtra("dropship_keterangan","");
                                            startActivity(intent);
                                        }
                                    }
                                });
                        // Cancelling only closes the dialog. The code stays in editTextVoucher for
                        // another attempt.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Batal",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        alertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    }else{
                        // Covers a rejected voucher code, using whatever message the server
                        // returns.
                        Toast.makeText(mActivity,message,Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (++retries < 3) {
                new GetVoucher().execute(dataPref.getUsername(),kodevoucher);
            } else {
                retries = 0;
                new ShowToast(mActivity).ToastError();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so changes made in BarangActivity or during checkout show when
        // the user returns.
        getBarang();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Matches the request code used by buttonSelectVoucher.
        if (requestCode == 105) { // memilih voucher
            if (resultCode == Activity.RESULT_OK) {
                // Only on RESULT_OK is data read. The chosen code is written into the field even
                // if the voucher checkbox is unchecked, and checkout reads the field either way.
                editTextVoucher.setText(data.getStringExtra("kodevoucher"));
                // Moves the cursor to the end of the inserted code.
                editTextVoucher.setSelection(editTextVoucher.getText().length());
            }
        }


    }
}
