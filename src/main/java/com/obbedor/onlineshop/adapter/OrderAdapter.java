/*
 * Supplies one row per BarangItem to a list, built from the list_keranjang layout, showing name,
 * price, subtotal and a 100x100 center-cropped image loaded through Picasso. A ViewHolder stored
 * as the row's tag keeps the looked-up child views, so a recycled row skips the findViewById
 * calls. Rows flagged as total with a shipping cost other than "0" also show a shipping block.
 * When such a row's status is "2", it also shows a tracking section: one button opens a
 * WebViewActivity and the other hands the tracking number to the hosting PesananDetailActivity to
 * copy.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.PesananDetailActivity;
import com.obbedor.onlineshop.activity.WebViewActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.model.BarangItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's own list reference, so later
     * changes the caller makes to it show up in getCount and getView.
     */
    private ArrayList<BarangItem> data_barang = new ArrayList<>();

    private Activity activity;

    private LayoutInflater inflater=null;

    public OrderAdapter(Activity a, ArrayList<BarangItem> bt) {
        this.activity = a;
        this.data_barang = bt;

        // Fetched once here and reused for every newly inflated row in getView.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data_barang.size();
    }

    public Object getItem(int position) {
        return data_barang.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row's place in the list rather than
        // the item itself.
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new DataPref is built on every call; it supplies the theme color string used for the
        // tracking button text.
        final DataPref pref = new DataPref(activity);
        // Only a null convertView gets a new row and holder. A recycled view brings its holder in
        // its tag and keeps whatever visibility the previous item left, which is why every branch
        // below sets visibility explicitly.
        if (view == null) {
            view = inflater.inflate(R.layout.list_keranjang, null);
            holder = new ViewHolder();
            holder.textViewNama = (TextView) view.findViewById(R.id.textViewNama);
            holder.textViewHarga = (TextView) view.findViewById(R.id.textViewHarga);
            holder.textViewSubtotal = (TextView) view.findViewById(R.id.textViewSubtotal);
            holder.imageViewGambar = (ImageView) view.findViewById(R.id.imageViewGambar);
            holder.layoutButton = (LinearLayout) view.findViewById(R.id.layoutButton);
            holder.layoutTotal = (LinearLayout) view.findViewById(R.id.layoutTotal);
            holder.layoutShipment = (LinearLayout) view.findViewById(R.id.layoutShipment);
            holder.layoutResi = (LinearLayout) view.findViewById(R.id.layoutResi);
            holder.textViewNamaPengiriman = (TextView) view.findViewById(R.id.textViewNamaPengiriman);
            holder.textViewShipmentName = (TextView) view.findViewById(R.id.textViewShipmentName);
            holder.textViewBiayaKirim = (TextView) view.findViewById(R.id.textViewBiayaKirim);
            holder.buttonResi = (Button) view.findViewById(R.id.buttonResi);
            holder.buttonSalinResi = (ImageButton) view.findViewById(R.id.imageButtonSalinResi);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        final BarangItem barangItem = data_barang.get(position);

        holder.textViewNama.setText(barangItem.getNama());
        holder.textViewHarga.setText(barangItem.getHarga());
        // The action buttons of the row layout are hidden for every row in this list.
        holder.layoutButton.setVisibility(View.GONE);
        holder.textViewSubtotal.setText(barangItem.getHargaTotal());
        Picasso.with(activity)
                .load("https://os.shop.example/gambar/" + barangItem.getGambar())
                .resize(100, 100)
                .centerCrop()
                .into(holder.imageViewGambar);
        // The shipping block needs isTotal true and a cost string other than "0"; a null getOngkir
        // would throw here because equals is called on it.
        if (barangItem.isTotal() && !barangItem.getOngkir().equals("0")) {
            holder.layoutTotal.setVisibility(View.VISIBLE);
            holder.textViewNamaPengiriman.setText(barangItem.getKota());
            // Courier names "delivery" or "e", compared in lower case, keep the city line but hide
            // the shipping-cost line.
            if (barangItem.getKurir().toLowerCase().equals("delivery") || barangItem.getKurir().toLowerCase().equals("e")) {
                holder.layoutShipment.setVisibility(View.GONE);
            }
            else {
                holder.textViewShipmentName.setText("Ongkir " + barangItem.getKurir());
                holder.textViewBiayaKirim.setText(barangItem.getOngkir());
                holder.layoutShipment.setVisibility(View.VISIBLE);

                // Tracking controls appear only when the status string is "2"; any other status
                // hides layoutResi.
                if (barangItem.getStatus().equals("2")) {
                    holder.layoutResi.setVisibility(View.VISIBLE);
                    holder.buttonResi.setText("Lacak Resi: " + barangItem.getResi());
                    // Color.parseColor throws IllegalArgumentException if the stored color string
                    // is not a parsable color.
                    holder.buttonResi.setTextColor(Color.parseColor(pref.getColor()));
                    holder.buttonResi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tracking URL is built at click time from the member email,
                            // member code and username held in DataPref plus this item's order
                            // code and shipment id, and passed as the "url" extra.
                            DataPref pref = new DataPref(activity);
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("url", "https://os.shop.example/cekresi/app?e=" + pref.getMemberEmail() + "&k=" + pref.getMemberKode() + "&i=" + pref.getUsername() + "&kode=" + barangItem.getKodepesanan() + "&p=" + barangItem.getIdpengiriman());
                            activity.startActivity(intent);
                        }
                    });


                    holder.buttonSalinResi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The cast requires the adapter to have been created with a
                            // PesananDetailActivity; with any other activity this click throws
                            // ClassCastException.
                            PesananDetailActivity pesananDetailActivity = (PesananDetailActivity) activity;
                            pesananDetailActivity.copyData(barangItem.getResi());
                        }
                    });

                }
                else {
                    holder.layoutResi.setVisibility(View.GONE);
                }
            }
        }
        else {
            holder.layoutTotal.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Child views looked up once per inflated row; getView reads them back through the row view's
     * tag.
     */
    public static class ViewHolder {
        TextView textViewNama;
        TextView textViewHarga;
        TextView textViewSubtotal;
        TextView textViewNamaPengiriman;
        TextView textViewShipmentName;
        TextView textViewBiayaKirim;
        Button buttonResi;
        ImageButton buttonSalinResi;
        ImageView imageViewGambar;

        LinearLayout layoutButton;
        LinearLayout layoutTotal;
        LinearLayout layoutShipment;
        LinearLayout layoutResi;
    }
}
