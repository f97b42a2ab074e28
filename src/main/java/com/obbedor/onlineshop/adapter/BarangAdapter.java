/*
 * Feeds a list or grid of products: each row shows the name, the price in the shop's configured
 * color, a struck-through old price, a discount badge, a preorder label, a stock-out label and an
 * image loaded from the network. The constructor fixes the row layout through viewType. getView
 * reads the item at its position from the list passed to the constructor. Flag fields arrive as
 * strings, and most checks compare them with the string "0".
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BarangAdapter extends BaseAdapter {
	 
    private Activity activity;
    private ArrayList<BarangItem> data_barang = new ArrayList<BarangItem>();
    private LayoutInflater inflater = null;
    ArrayList<BarangItem> barangItems;
    /**
     * Selects the row layout. A value of 0 inflates list_barang and 1 inflates list_barang_single.
     */
    private int viewType = 0;
 
    public BarangAdapter(Activity a, ArrayList<BarangItem> b, int viewType) {
        activity = a;
        data_barang = b;
        this.viewType = viewType;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount() {
        return data_barang.size();
    }
 
    public Object getItem(int position) {
        return data_barang.get(position);
    }
 
    public long getItemId(int position) {
        return position;
    }
    
    public void setProduct(ArrayList<BarangItem> barangItems) {
    	this.barangItems = barangItems;
    }
 
    /**
     * Inflates a layout only when no recycled view is given. A recycled view is refilled on each
     * call, and every optional label's visibility is set again, so a previous row's badges do not
     * carry over.
     */
    public View getView(int position, View v, ViewGroup parent) {
        if(v == null) {
        	if (viewType == 0) {
        		v = inflater.inflate(R.layout.list_barang, null);
        	}
        	else if (viewType == 1){
		        v = inflater.inflate(R.layout.list_barang_single, null);
        	}
        }
        
        Rupiah rupiah = new Rupiah();
        DataPref pref = new DataPref(activity.getApplicationContext());
        TextView textViewNama = (TextView) v.findViewById(R.id.textViewNama);
        TextView textViewHarga = (TextView) v.findViewById(R.id.textViewHarga);
        // The color string from DataPref goes through Color.parseColor, which throws
        // IllegalArgumentException for a string it cannot parse.
        textViewHarga.setTextColor(Color.parseColor(pref.getColor()));
        TextView textViewHargaLama = (TextView) v.findViewById(R.id.textViewHargaLama);
        // OR-ing in the strike-through flag keeps the existing paint flags. It changes nothing
        // when a recycled view already has the flag.
        textViewHargaLama.setPaintFlags(textViewHargaLama.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ImageView imageViewGambar = (ImageView) v.findViewById(R.id.imageViewGambar);
        
        BarangItem barangItem = data_barang.get(position);
        
        String nama = barangItem.getNama();
        textViewNama.setText(nama);
        textViewHarga.setText(rupiah.toRupiah(barangItem.getHarga()));
        // An old price of "0" means there is none. The label is emptied and made INVISIBLE, so it
        // still keeps its space in the row, unlike the badges below that use GONE.
        if (!barangItem.getHarga_lama().equals("0")) {
	        textViewHargaLama.setText(rupiah.toRupiah(barangItem.getHarga_lama()));
	        textViewHargaLama.setVisibility(View.VISIBLE);
        }
        else {
        	textViewHargaLama.setText("");
        	textViewHargaLama.setVisibility(View.INVISIBLE);
        }
        String gambar = barangItem.getGambar();
        // Picasso appends the file name to a fixed base path, shows no_image until the image
        // arrives, then resizes and crops it to 300 by 300.
        Picasso.with(activity)
		.load("https://os.shopbuilder.example/gambar/"+gambar)
		.placeholder(R.drawable.no_image)
		.resize(300, 300)
		.centerCrop()
		.into(imageViewGambar);
 
        TextView textViewDiskon = (TextView) v.findViewById(R.id.textViewDiskon);
        if (!barangItem.getDiskon().equals("0")) {
        	// A discount of "15" is shown as "-15%".
        	textViewDiskon.setText("-"+barangItem.getDiskon()+"%");
        	textViewDiskon.setVisibility(View.VISIBLE);
        }
        else {
        	textViewDiskon.setVisibility(View.GONE);
        }
        
        TextView textViewPreorder = (TextView) v.findViewById(R.id.textViewPreorder);
        if (!barangItem.getPreorder().equals("0")) {
        	textViewPreorder.setVisibility(View.VISIBLE);
        }
        else {
        	textViewPreorder.setVisibility(View.GONE);
        }
        TextView textViewStokHabis = (TextView) v.findViewById(R.id.textViewStokHabis);
        // Stock counts as gone when the count is "0" or the text is habis in any letter case, for
        // example "HABIS".
        if (barangItem.getJumlah().equals("0") || barangItem.getJumlah().toLowerCase().equals("habis")) {
        	textViewStokHabis.setVisibility(View.VISIBLE);
        }
        else {
        	textViewStokHabis.setVisibility(View.GONE);
        }
         
        return v;
    }
}
