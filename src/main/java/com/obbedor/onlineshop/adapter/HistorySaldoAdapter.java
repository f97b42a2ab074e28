/*
 * Lists balance history entries, held as PesananItem, using the order row layout list_pesanan.
 * Each row shows the name, time and status, with the address line hidden and the status color
 * chosen from the payment flag. getView reads from the list set in the constructor or later
 * through setHistorySaldo.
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

public class HistorySaldoAdapter extends BaseAdapter {
	 
    private Activity activity;
    private ArrayList<PesananItem> data_pesanan = new ArrayList<PesananItem>();
    private LayoutInflater inflater = null;
 
    public HistorySaldoAdapter(Activity a, ArrayList<PesananItem> b) {
        activity = a;
        data_pesanan = b;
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
    
    /**
     * Swaps the backing list, and getCount and getView use the new one from then on. This method
     * does not refresh the view.
     */
    public void setHistorySaldo(ArrayList<PesananItem> historySaldo) {
    	this.data_pesanan = historySaldo;
    }
 
    public View getView(int position, View v, ViewGroup parent) {
        if(v == null) {
	        v = inflater.inflate(R.layout.list_pesanan, null);
        }
         
        TextView textViewNama = (TextView) v.findViewById(R.id.textViewNama);
        TextView textViewAlamat = (TextView) v.findViewById(R.id.textViewAlamat);
        TextView textViewWaktu = (TextView) v.findViewById(R.id.textViewWaktu);
        TextView textViewStatus = (TextView) v.findViewById(R.id.textViewStatus);
        LinearLayout layoutStatus = (LinearLayout) v.findViewById(R.id.layoutStatus);
        
        PesananItem historyItem = data_pesanan.get(position);
        
        String nama = historyItem.getNama();
        String waktu = historyItem.getWaktu();
        String status = historyItem.getStatus();
        
        textViewNama.setText(nama);
        // The shared order layout has an address line that balance entries do not fill, so it is
        // hidden on every row.
        textViewAlamat.setVisibility(View.GONE);
        textViewWaktu.setText(waktu);
        textViewStatus.setText(status);
        // A payment flag of "1" colors the status red (#d8190f). Any other value colors it green
        // (#0ed826), and the color is set on every call, so a recycled row never keeps the
        // previous color.
        if (historyItem.getPembayaran().equals("1"))  {
        	textViewStatus.setTextColor(Color.parseColor("#d8190f"));
        }
        else {
        	textViewStatus.setTextColor(Color.parseColor("#0ed826"));
        }
         
        return v;
    }
}
