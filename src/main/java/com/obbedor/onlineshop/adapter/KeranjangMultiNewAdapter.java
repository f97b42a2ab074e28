/*
 * Binds a flat cart list of BarangItem rows, where a row flagged as total also shows the group
 * total and, when it carries shipping, a spinner of shipping options. Each position is its own
 * view type, so a recycled row view returns only to the position that created it; that is why the
 * place name, weight label and parsed option list are set only when a row is inflated. On each
 * bind a total shipping row gets a new SpinnerShipmentAdapter, a listener that passes the choice
 * to the hosting OrderActivity through updateShipment, and the choice remembered in its holder.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.ShipmentItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeranjangMultiNewAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * The constructor stores the caller's list itself rather than a copy.
     */
    private ArrayList<BarangItem> data_barang = new ArrayList<BarangItem>();
    KeranjangMultiViewHolder keranjangMultiViewHolder;
    Rupiah rupiah;

    public KeranjangMultiNewAdapter(Activity activity, ArrayList<BarangItem> barangItems) {
        this.activity = activity;
        this.data_barang = barangItems;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rupiah = new Rupiah();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per row, matching getItemViewType returning the position.
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return data_barang.size();
    }

    @Override
    public Object getItem(int position) {
        return data_barang.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final BarangItem barangItem = data_barang.get(position);

        // A fresh holder is made each call, but on the recycled path it is replaced by the one in
        // the view's tag, which belongs to this same position.
        keranjangMultiViewHolder = new KeranjangMultiViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_keranjang_multi, null);

            keranjangMultiViewHolder.textViewNama = (TextView) convertView.findViewById(R.id.textViewNama);
            keranjangMultiViewHolder.textViewHarga = (TextView) convertView.findViewById(R.id.textViewHarga);
            keranjangMultiViewHolder.textViewSubtotal = (TextView) convertView.findViewById(R.id.textViewSubtotal);
            keranjangMultiViewHolder.imageViewGambar = (ImageView) convertView.findViewById(R.id.imageViewGambar);
            keranjangMultiViewHolder.layoutButton = (LinearLayout) convertView.findViewById(R.id.layoutButton);
            keranjangMultiViewHolder.layoutTotal = (LinearLayout) convertView.findViewById(R.id.layoutTotal);
            keranjangMultiViewHolder.layoutShipment = (LinearLayout) convertView.findViewById(R.id.layoutShipment);

            keranjangMultiViewHolder.textViewNamaPengiriman = (TextView) convertView.findViewById(R.id.textViewNamaPengiriman);
            // getKota must not return null. A non-empty value is shown, "delivery" and "e" in any
            // letter case are blanked, and an empty value is blanked and gets the light
            // background.
            String k = barangItem.getKota();
            
            if (!k.equals("")) {
                keranjangMultiViewHolder.textViewNamaPengiriman.setText(k);
            }
            if(k.toLowerCase().equals("delivery")){
                keranjangMultiViewHolder.textViewNamaPengiriman.setText("");
            }
            if(k.toLowerCase().equals("e")){
                keranjangMultiViewHolder.textViewNamaPengiriman.setText("");
            }
            if(k.toLowerCase().equals("")){
                keranjangMultiViewHolder.textViewNamaPengiriman.setText("");
                convertView.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorLight));
            }


            keranjangMultiViewHolder.textViewShipmentName = (TextView) convertView.findViewById(R.id.textViewShipmentName);
            // For example, a beratTotal of "2000" gives "Ongkir (2000 gram)".
            keranjangMultiViewHolder.textViewShipmentName.setText("Ongkir ("+barangItem.getBeratTotal()+" gram)");
            keranjangMultiViewHolder.textViewBiayaKirim = (TextView) convertView.findViewById(R.id.textViewBiayaKirim);

            keranjangMultiViewHolder.textViewNamaPengiriman.setText(barangItem.getKota());
            keranjangMultiViewHolder.textViewNama.setText(barangItem.getNama());
            keranjangMultiViewHolder.textViewHarga.setText(rupiah.toRupiah(barangItem.getHarga()) + " x " + barangItem.getQty());
            // The subtotal comes from getHargaTotal as given, not from price times quantity.
            keranjangMultiViewHolder.textViewSubtotal.setText(rupiah.toRupiah(barangItem.getHargaTotal()));
            // Edit and delete buttons are always hidden in this list.
            keranjangMultiViewHolder.layoutButton.setVisibility(View.GONE);

            // A new row starts at the placeholder option, index 0.
            keranjangMultiViewHolder.selectedShipmentPosition = 0;
            // The spinner is looked up and the options parsed only for shipping rows; for other
            // rows spinnerShipment stays null, and the bind code below touches it only when
            // isPengiriman is true.
            if (barangItem.isPengiriman()) {
                keranjangMultiViewHolder.spinnerShipment = (Spinner) convertView.findViewById(R.id.spinnerShipment);
                keranjangMultiViewHolder.shipmentItems = getShipmentItem(barangItem.getShipment());
            }

            convertView.setTag(keranjangMultiViewHolder);
        } else {
            keranjangMultiViewHolder = (KeranjangMultiViewHolder) convertView.getTag();
        }

        Picasso.with(activity)
                .load("https://images.shop.example/gambar/" + barangItem.getGambar())
                .resize(100, 100)
                .centerCrop()
                .into(keranjangMultiViewHolder.imageViewGambar);

        if (barangItem.isTotal()) {
            keranjangMultiViewHolder.layoutTotal.setVisibility(View.VISIBLE);
            if (barangItem.isPengiriman()) {
                keranjangMultiViewHolder.layoutShipment.setVisibility(View.VISIBLE);
                // A new spinner adapter is set on every bind, so the remembered choice is restored
                // with setSelection below.
                keranjangMultiViewHolder.spinnerShipmentAdapter = new SpinnerShipmentAdapter(activity, keranjangMultiViewHolder.shipmentItems);
                keranjangMultiViewHolder.spinnerShipment.setAdapter(keranjangMultiViewHolder.spinnerShipmentAdapter);

                // The listener keeps this row's holder, because the keranjangMultiViewHolder field
                // is reassigned by every later getView call.
                final KeranjangMultiViewHolder capturedHolder = keranjangMultiViewHolder;
                keranjangMultiViewHolder.spinnerShipment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int posisi, long id) {
                        // Every selection, position 0 included with price "0", is passed to
                        // OrderActivity.updateShipment with this row's id and total weight; the
                        // host activity must be an OrderActivity.
                        if(posisi != 0){
                            // Only non-placeholder choices are stored, so picking index 0 after
                            // option 2 leaves 2 remembered for the next rebind.
                            capturedHolder.selectedShipmentPosition = posisi;
                            capturedHolder.textViewBiayaKirim.setText(rupiah.toRupiah(capturedHolder.shipmentItems.get(posisi).getShipment_price()));
                        }
                        else{
                            // The placeholder shows the fixed not-chosen text instead of a price.
                            capturedHolder.textViewBiayaKirim.setText("Belum dipilih");
                        }

                        ((OrderActivity) activity).updateShipment(barangItem.getIdpengiriman(), capturedHolder.shipmentItems.get(posisi).getShipment_price(), capturedHolder.shipmentItems.get(posisi).getShipment_name(), barangItem.getBeratTotal());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Restores the last stored choice, 0 when none has been made.
                keranjangMultiViewHolder.spinnerShipment.setSelection(keranjangMultiViewHolder.selectedShipmentPosition);

            }
        } else {
            keranjangMultiViewHolder.layoutTotal.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Same parsing as the expandable cart adapter: a placeholder priced "0" at index 0, then one
     * entry per JSON element; on JSONException, an empty list if the text is not an array,
     * otherwise the placeholder plus entries parsed before the failure.
     */
    public ArrayList<ShipmentItem> getShipmentItem(String json) {
        ArrayList<ShipmentItem> shipmentItems = new ArrayList<ShipmentItem>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            ShipmentItem shipmentItem = new ShipmentItem();
            shipmentItem.setShipment_name("- Pilih Pengiriman -");
            shipmentItem.setShipment_description("0");
            shipmentItem.setShipment_price("0");

            shipmentItems.add(shipmentItem);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                shipmentItem = new ShipmentItem();
                shipmentItem.setShipment_name(jsonObject.getString("shipment_name"));
                shipmentItem.setShipment_description(jsonObject.getString("shipment_description"));
                shipmentItem.setShipment_price(jsonObject.getString("shipment_price"));

                shipmentItems.add(shipmentItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shipmentItems;
    }

    /**
     * Row holder kept in the view's tag; selectedShipmentPosition lives as long as that row view
     * and carries the choice across rebinds.
     */
    public static class KeranjangMultiViewHolder {
        ImageView imageViewGambar;
        ImageButton imageButtonEdit, imageButtonDelete;
        TextView textViewNama, textViewHarga, textViewSubtotal, textViewNamaPengiriman, textViewShipment, textViewShipmentName, textViewBiayaKirim;
        LinearLayout layoutButton, layoutTotal, layoutShipment;
        Spinner spinnerShipment;

        SpinnerShipmentAdapter spinnerShipmentAdapter = null;
        ArrayList<ShipmentItem> shipmentItems = null;
        int selectedShipmentPosition;
        boolean isSet = false;
    }
}
