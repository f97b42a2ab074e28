/*
 * Supplies one list_pesanan row per PesananItem, filling name, address, time and status text and
 * painting the status strip with the item's own color string. No holder is kept, so each getView
 * call looks up the four text views and the layout again. setPesanan swaps the backing list that
 * getCount and getView read.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;

public class PesananAdapter extends BaseAdapter {
    private ArrayList<PesananItem> data_pesanan = new ArrayList<>();

    private Activity activity;

    private LayoutInflater inflater=null;

    public PesananAdapter(Activity a, ArrayList<PesananItem> bt) {
        this.activity = a;
        this.data_pesanan = bt;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data_pesanan.size();
    }

    public Object getItem(int position) {
        return data_pesanan.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_pesanan, null);
        }

        TextView textViewNama = (TextView) view.findViewById(R.id.textViewNama);
        TextView textViewAlamat = (TextView) view.findViewById(R.id.textViewAlamat);
        TextView textViewWaktu = (TextView) view.findViewById(R.id.textViewWaktu);
        TextView textViewStatus = (TextView) view.findViewById(R.id.textViewStatus);

        LinearLayout layoutStatus = (LinearLayout) view.findViewById(R.id.layoutStatus);

        PesananItem pesananItem = data_pesanan.get(position);

        textViewNama.setText(pesananItem.getNama());
        textViewAlamat.setText(pesananItem.getAlamat());
        textViewWaktu.setText(pesananItem.getWaktu());
        textViewStatus.setText(pesananItem.getStatus());
        // The item's color must be a string Color.parseColor accepts, such as "#RRGGBB"; anything
        // else throws IllegalArgumentException while the row is drawn.
        layoutStatus.setBackgroundColor(Color.parseColor(pesananItem.getColor()));

        return view;
    }

    /**
     * Only the reference is replaced; the list shows the new data after notifyDataSetChanged is
     * called, which this method does not do.
     */
    public void setPesanan(ArrayList<PesananItem> data_pesanan) {
        this.data_pesanan = data_pesanan;

    }
}
