/*
 * Shows categories as image tiles: getView inflates layout_kategori, hides the name label and
 * loads the category image with Picasso. The list comes only from the constructor and there is no
 * setter. Different categories need either a new adapter or changes made to that same list object.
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

public class KategoriAdapter extends BaseAdapter {
	 
    private Activity activity;
    private ArrayList<KategoriItem> data_kategori = new ArrayList<>();
    private LayoutInflater inflater = null;
 
    public KategoriAdapter(Activity a, ArrayList<KategoriItem> b) {
        activity = a;
        data_kategori = b;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data_kategori.size();
    }
 
    public Object getItem(int position) {
        return data_kategori.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
 
    public View getView(int position, View v, ViewGroup parent) {
        if(v == null) {
	        v = inflater.inflate(R.layout.layout_kategori, null);
        }
        
        TextView textViewNama = (TextView) v.findViewById(R.id.textViewNama);
        ImageView imageViewGambar = (ImageView) v.findViewById(R.id.imageViewGambar);
        
        KategoriItem kategoriItem = data_kategori.get(position);
        
        // Only the picture identifies the category, so the name label stays hidden on every row,
        // including recycled ones.
        textViewNama.setVisibility(View.GONE);
        String gambar = kategoriItem.getGambar();
        // The file name is appended to a fixed base path. default_square shows until the image
        // loads, and the image is then resized and cropped to a 600 by 600 square.
        Picasso.with(activity)
		.load("https://os.shopbuilder.example/gambar/"+gambar)
		.placeholder(R.drawable.default_square)
		.resize(600,600)
		.centerCrop()
		.into(imageViewGambar);
         
        return v;
    }
}
