/*
 * Shows categories as rows of name and image, reusing a recycled row view when the list offers
 * one.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.KategoriItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainKategoriAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater=null;
    private ArrayList<KategoriItem> data_kategori = new ArrayList<>();

    /**
     * Stores the caller's list itself, so later changes to it show through getCount.
     */
    public MainKategoriAdapter(Activity activity, ArrayList<KategoriItem> data_kategori) {
        this.activity = activity;
        this.data_kategori = data_kategori;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data_kategori.size();
    }

    @Override
    public Object getItem(int position) {
        return data_kategori.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi=convertView;
        // A row is inflated only when no recycled view is offered; the text and image views are
        // looked up again on every bind since no holder is kept.
        if(convertView==null){
            vi = inflater.inflate(R.layout.layout_kategori, null);
        }

        TextView textViewNama = (TextView)vi.findViewById(R.id.textViewNama);
        ImageView imageViewGambar = (ImageView)vi.findViewById(R.id.imageViewGambar);

        KategoriItem kategoriItem = data_kategori.get(position);

        textViewNama.setText(kategoriItem.getNama());

        // The blank placeholder shows while the image loads, and the result is center-cropped to
        // 300 by 170 pixels.
        Picasso.with(activity).load("https://images.shop.example/gambar/"+kategoriItem.getGambar()).placeholder(R.drawable.blank_300x170).resize(300,170).centerCrop().into(imageViewGambar);

        return vi;
    }
}
