/*
 * Fills the shopping cart list with one row per BarangItem. Each row shows the name, unit price
 * times quantity, subtotal and image, and items flagged as total also show a delivery city and a
 * total block. The edit and delete buttons call back into the screen that owns the list, chosen by
 * the from value: either the cart fragment inside MainFragmentActivity or KeranjangActivity.
 * Because each position has its own view type, a row view is only recycled for the same position.
 * So the name, price and total block are written once when the view is inflated, and later calls
 * reuse the holder stored in the view's tag.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.MainFragmentActivity;
import com.obbedor.onlineshop.fragment.CartFragment;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.ShipmentItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class KeranjangAdapter extends BaseAdapter {
	
	/**
	 * Caches the row's child views. It is stored with setTag when a row is first inflated and read
	 * back with getTag when the row is reused, which skips repeated findViewById lookups.
	 */
	public static class KeranjangMultiViewHolder {
		TextView textViewNamaPengiriman, textViewNama, textViewHarga, textViewShipment, textViewSubtotal, textViewBiayaKirim, textViewShipmentName;
		ImageView imageViewGambar;
		LinearLayout layoutButton, layoutTotal, layoutShipment;
		ImageButton imageButtonEdit, imageButtonDelete;
		Spinner spinnerShipment;
		boolean isSet;
		SpinnerShipmentAdapter spinnerShipmentAdapter = null;
		ArrayList<ShipmentItem> shipmentItems = null;
		int selectedShipmentPosition;
	}
	
	private Activity activity;
    private ArrayList<BarangItem> data_barang = new ArrayList<BarangItem>();
    private LayoutInflater inflater = null;
    Rupiah rupiah = new Rupiah();
    /**
     * Tells the click handlers who owns the list: 0 means the CartFragment in MainFragmentActivity
     * and 1 means KeranjangActivity. With any other value, edit and delete do nothing.
     */
    int from = 0;
 
    public KeranjangAdapter(Activity a, ArrayList<BarangItem> b, int i) {
        activity = a;
        data_barang = b;
        from = i;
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
    
    // One view type per row, so a recycled view always belongs to the same position
    @Override
    public int getViewTypeCount() {
    	return getCount();
    }
    
    /**
     * Returning the position gives types from 0 to getCount()-1, the range that getViewTypeCount
     * allows.
     */
    @Override
    public int getItemViewType(int position) {
    	return position;
    }
    
    public View getView(final int position, View v, ViewGroup parent) {
    	final BarangItem barangItem = data_barang.get(position);
    	
    	// This fresh holder is kept only when a view is inflated. For a recycled view it is
    	// replaced by the holder from the tag.
    	KeranjangMultiViewHolder holder = new KeranjangMultiViewHolder();
    	
        if(v == null) {
	        v = inflater.inflate(R.layout.list_keranjang, null);
	        holder.textViewNamaPengiriman = (TextView) v.findViewById(R.id.textViewNamaPengiriman);
	        holder.textViewNama = (TextView) v.findViewById(R.id.textViewNama);
	        holder.textViewHarga = (TextView) v.findViewById(R.id.textViewHarga);
	        holder.textViewSubtotal = (TextView) v.findViewById(R.id.textViewSubtotal);
	        holder.imageViewGambar = (ImageView) v.findViewById(R.id.imageViewGambar);
	        holder.layoutButton = (LinearLayout) v.findViewById(R.id.layoutButton);
	        holder.layoutTotal = (LinearLayout) v.findViewById(R.id.layoutTotal);
	        holder.imageButtonEdit = (ImageButton) v.findViewById(R.id.imageButtonEdit);
	        holder.imageButtonDelete = (ImageButton) v.findViewById(R.id.imageButtonDelete);
	        
	        holder.textViewNama.setText(barangItem.getNama());
	        holder.textViewHarga.setText(rupiah.toRupiah(barangItem.getHarga())+" x "+barangItem.getQty());
	        // Rows flagged as total also show the delivery city and the total block. Other rows
	        // clear the city and hide the block.
	        if (barangItem.isTotal()) {
	        	holder.textViewNamaPengiriman.setText(barangItem.getKota());
	        	holder.layoutTotal.setVisibility(View.VISIBLE);
	        }
	        else {
	        	holder.textViewNamaPengiriman.setText("");
	        	holder.layoutTotal.setVisibility(View.GONE);
	        }
	        
	        v.setTag(holder);
        }
        else {
	        	holder = (KeranjangMultiViewHolder) v.getTag();
        }
        String harga = barangItem.getHarga();
        String jumlah = barangItem.getQty();
        // A missing or empty price or quantity counts as zero, so the subtotal below still parses.
        if (harga == null || harga.equals("")) {
        	harga = "0";
        }
        if (jumlah == null || jumlah.equals("")) {
        	jumlah = "0";
        }
        // Listeners are set again on every call, so the buttons always act on this position's
        // item. Non-editable rows only hide the button bar.
        if (barangItem.isEditable()) {
        	holder.layoutButton.setVisibility(View.VISIBLE);
        	holder.imageButtonEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (from == 0) {
						// When from is 0, the fragment in R.id.frame is cast to CartFragment, and
						// editBarang receives the product and variation ids.
						FragmentManager fragmentManager = ((MainFragmentActivity) activity).getSupportFragmentManager();
						final CartFragment fragment = (CartFragment) fragmentManager.findFragmentById(R.id.frame);
						fragment.editBarang(barangItem.getIdbarang(),barangItem.getIdvariasi());
					}
					else if (from == 1) {
						KeranjangActivity keranjangActivity = (KeranjangActivity) activity;
						keranjangActivity.editBarang(barangItem.getIdbarang(),barangItem.getIdvariasi());
					}
				}
			});
        	holder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (from == 0) {
						FragmentManager fragmentManager = ((MainFragmentActivity) activity).getSupportFragmentManager();
						final CartFragment fragment = (CartFragment) fragmentManager.findFragmentById(R.id.frame);
						fragment.removeBarangPopUp(barangItem.getIdbarang(),barangItem.getIdvariasi(),barangItem.getNama());
					}
					else if (from == 1) {
						KeranjangActivity keranjangActivity = (KeranjangActivity) activity;
						keranjangActivity.removeBarangPopUp(barangItem.getIdbarang(),barangItem.getIdvariasi(),barangItem.getNama());
					}
				}
			});
        }
        else {
        	holder.layoutButton.setVisibility(View.GONE);
        }
        
        // Both strings must be whole numbers, and the product is an int. A price of "15000" and a
        // quantity of "3" give 45000, which is passed as "45000" to toRupiah. A non-numeric value
        // throws NumberFormatException.
        int subtotal = Integer.parseInt(harga) * Integer.parseInt(jumlah);
        holder.textViewSubtotal.setText(rupiah.toRupiah(""+subtotal));
         
        String gambar = barangItem.getGambar();
        // No placeholder is set here, so the image view stays empty until the image arrives. The
        // image is then resized and cropped to 100 by 100.
        Picasso.with(activity)
		.load("https://os.shopbuilder.example/gambar/"+gambar)
		.resize(100, 100)
		.centerCrop()
		.into(holder.imageViewGambar);
        
        return v;
    }
}
