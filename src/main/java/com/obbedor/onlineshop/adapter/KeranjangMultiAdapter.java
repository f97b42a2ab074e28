/*
 * Binds a cart shown as an expandable list: each KeranjangItem is a group header with an optional
 * shipping choice, and its BarangItem list supplies the child rows. getGroupView inflates a header
 * once per group, fills the per-group arrays mKeranjangItem, mShipmentItem and mTextViewShipment,
 * and wires a spinner whose choices are passed to the hosting OrderActivity through
 * updateShipment. getChildView binds each item's name, unit price, computed subtotal and image,
 * and routes its edit and delete buttons to a KeranjangActivity. Each group has its own header
 * view type, so a recycled header only returns to the group it was built for, which lets the
 * per-group state be set up just once.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.KeranjangActivity;
import com.obbedor.onlineshop.activity.OrderActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.BarangItem;
import com.obbedor.onlineshop.model.KeranjangItem;
import com.obbedor.onlineshop.model.ShipmentItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeranjangMultiAdapter extends BaseExpandableListAdapter {

    private Activity activity;
    private LayoutInflater inflater = null;
    /**
     * The constructor stores the caller's list itself rather than a copy, so the group count
     * follows later changes to that list.
     */
    private ArrayList<KeranjangItem> data_keranjang = new ArrayList<KeranjangItem>();
    private ArrayList<BarangItem> data_barang = new ArrayList<BarangItem>();
    KeranjangMultiViewHolder keranjangMultiViewHolder;
    KeranjangViewHolder keranjangViewHolder;
    DataPref dataPref;
    ShowToast showToast;
    ArrayList<KeranjangItem> keranjangItems;
    ArrayList<BarangItem> barangItems;
    Rupiah rupiah;
    /**
     * Grid of child markers indexed [group][child]: set to "0" when a child row is inflated and
     * "1" once it is bound, so both positions must stay below 1000.
     */
    String child[][];
    /**
     * These three arrays are indexed by groupPosition and sized to the group count at
     * construction, so the cart must not gain groups after the adapter is built.
     */
    KeranjangItem mKeranjangItem[];
    ArrayList<ShipmentItem> mShipmentItem[];
    TextView mTextViewShipment[];

    /**
     * Leaves activity, inflater and every array null, so an adapter built this way cannot produce
     * views.
     */
    public KeranjangMultiAdapter() {
    }

    public KeranjangMultiAdapter(Activity activity, ArrayList<KeranjangItem> data_keranjang) {
        this.activity = activity;
        this.data_keranjang = data_keranjang;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showToast = new ShowToast(activity);
        dataPref = new DataPref(activity);
        rupiah = new Rupiah();
        // Allocates a 1000 by 1000 grid of null references however small the cart is.
        int size = 1000;
        child = new String[size][size];
        mShipmentItem = new ArrayList[data_keranjang.size()];
        mTextViewShipment = new TextView[data_keranjang.size()];
        mKeranjangItem = new KeranjangItem[data_keranjang.size()];
    }

    @Override
    public int getGroupCount() {
        return data_keranjang.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data_keranjang.get(groupPosition).getBarangItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data_keranjang.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data_keranjang.get(groupPosition).getBarangItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are always 0; hasStableIds returning false tells the list not to rely on them.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    // One header type per group, so a header is only ever recycled for the group that set it up.
    @Override
    public int getGroupTypeCount() {
        // Math.max keeps at least one type for an empty cart; with 3 groups the types are 0, 1 and
        // 2, one per group.
        return Math.max(1, getGroupCount());
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh holder is made on every call, but on the recycled path it is replaced by the one
        // stored in the view's tag.
        keranjangViewHolder = new KeranjangViewHolder();
        KeranjangItem keranjangItem = (KeranjangItem) getGroup(groupPosition);
        final String idpengiriman = keranjangItem.getIdpengiriman();
        final String kota = keranjangItem.getSubdistrict();
        final String beratTotal = keranjangItem.getBeratTotal();
        final String shipment = keranjangItem.getShipment();
        boolean isTotal = keranjangItem.isTotal();

        // Per-group arrays and the spinner listener are set only when a header is first inflated;
        // one header type per group means a recycled header comes back to the same group.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_keranjang_multi_header, null);

            // The listener reads the group's id and weight from this array, because the shared
            // keranjangViewHolder field points at whichever header was bound last.
            mKeranjangItem[groupPosition] = keranjangItem;

            keranjangViewHolder.textViewNama = (TextView) convertView.findViewById(R.id.textViewNama);

            keranjangViewHolder.textViewShipment = (TextView) convertView.findViewById(R.id.textViewShipment);
            // The listener writes the chosen price through this array slot for the same reason, so
            // each header updates its own TextView.
            mTextViewShipment[groupPosition] = keranjangViewHolder.textViewShipment;

            keranjangViewHolder.textViewShipmentName = (TextView) convertView.findViewById(R.id.textViewShipmentName);

            keranjangViewHolder.layoutShipment = (LinearLayout) convertView.findViewById(R.id.layoutShipment);

            keranjangViewHolder.spinnerShipment = (Spinner) convertView.findViewById(R.id.spinnerShipment);

            if (isTotal) {
                // For example, a beratTotal of "1500" gives the label "Ongkir (1500 gram)"; it is
                // set only when the header is inflated.
                keranjangViewHolder.textViewShipmentName.setText("Ongkir ("+beratTotal+" gram)");

                // The shipment JSON is parsed once per header; index 0 of the result is always the
                // placeholder entry added by getShipmentItem.
                keranjangViewHolder.shipmentItems = getShipmentItem(shipment);
                //Pengiriman Adapter
                mShipmentItem[groupPosition] = keranjangViewHolder.shipmentItems;
                keranjangViewHolder.spinnerShipmentAdapter = new SpinnerShipmentAdapter(activity, mShipmentItem[groupPosition]);
                keranjangViewHolder.spinnerShipment.setAdapter(keranjangViewHolder.spinnerShipmentAdapter);
                keranjangViewHolder.spinnerShipment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                        // Position 0 is the placeholder and shows the fixed not-chosen text; any
                        // other position shows that option's price formatted by rupiah, e.g.
                        // position 2 shows mShipmentItem[group].get(2)'s price.
                        if(position != 0){
                            mTextViewShipment[groupPosition].setText(rupiah.toRupiah(mShipmentItem[groupPosition].get(position).getShipment_price()));
                        }
                        else{
                            mTextViewShipment[groupPosition].setText("Belum dipilih");
                        }
                        showToast.Toast("SELECTED "+mKeranjangItem[groupPosition].getIdpengiriman());
                        // Every selection, the placeholder with price "0" included, is passed to
                        // OrderActivity.updateShipment with the group's id and total weight; the
                        // host activity must be an OrderActivity or the cast fails when the
                        // spinner reports a choice, which a Spinner also does for its first
                        // selection after an adapter is set.
                        Log.e("UDATE SHIPMENT THIS ---", mKeranjangItem[groupPosition].getIdpengiriman()+" | "+mShipmentItem[groupPosition].get(position).getShipment_price()+" | "+mShipmentItem[groupPosition].get(position).getShipment_name());

                        ((OrderActivity) activity).updateShipment(mKeranjangItem[groupPosition].getIdpengiriman(), mShipmentItem[groupPosition].get(position).getShipment_price(), mShipmentItem[groupPosition].get(position).getShipment_name(), mKeranjangItem[groupPosition].getBeratTotal());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            } else {
                // Groups without a total get no spinner adapter; their shipping block is hidden
                // further down.
                keranjangViewHolder.spinnerShipmentAdapter = null;
            }

            convertView.setTag(keranjangViewHolder);
        } else {
            // Because the view type equals the group position, the holder in the tag belongs to
            // this same group.
            keranjangViewHolder = (KeranjangViewHolder) convertView.getTag();
        }

        // getKota must not return null. A non-empty value becomes the header text, except that
        // "delivery" and "e" in any letter case blank it; an empty value also blanks it and tints
        // the header.
        String k = keranjangItem.getKota();
        if (!k.equals("")) {
            keranjangViewHolder.textViewNama.setText(k);
        }
        if(k.toLowerCase().equals("delivery")){
            keranjangViewHolder.textViewNama.setText("");
        }
        if(k.toLowerCase().equals("e")){
            keranjangViewHolder.textViewNama.setText("");
        }
        if(k.toLowerCase().equals("")){
            keranjangViewHolder.textViewNama.setText("");
            // The tint is never cleared on a later bind, which relies on a header being reused
            // only for its own group.
            convertView.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorLight));
        }


        // Only total groups show the shipping block built during inflation.
        if (isTotal) {
            keranjangViewHolder.layoutShipment.setVisibility(View.VISIBLE);
        } else {
            keranjangViewHolder.layoutShipment.setVisibility(View.GONE);
        }

        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        // The parent must be an ExpandableListView; expanding on every draw keeps each drawn group
        // open, so a collapse is undone the next time its header is drawn.
        mExpandableListView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        keranjangMultiViewHolder = new KeranjangMultiViewHolder();
        BarangItem barangItem = (BarangItem) getChild(groupPosition, childPosition);
        final String idbarang = barangItem.getIdbarang();
        final String idvariasi = barangItem.getIdvariasi();
        final String nama = barangItem.getNama();
        boolean isTotal = barangItem.isTotal();

        if (convertView == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_keranjang, null);

            // Marks this grid cell as inflated but not yet bound; positions of 1000 or more throw
            // ArrayIndexOutOfBoundsException.
            child[groupPosition][childPosition] = "0";

            keranjangMultiViewHolder.textViewNama = (TextView) convertView.findViewById(R.id.textViewNama);
            keranjangMultiViewHolder.textViewHarga = (TextView) convertView.findViewById(R.id.textViewHarga);
            keranjangMultiViewHolder.textViewSubtotal = (TextView) convertView.findViewById(R.id.textViewSubtotal);
            keranjangMultiViewHolder.imageViewGambar = (ImageView) convertView.findViewById(R.id.imageViewGambar);
            keranjangMultiViewHolder.layoutButton = (LinearLayout) convertView.findViewById(R.id.layoutButton);
            keranjangMultiViewHolder.imageButtonEdit = (ImageButton) convertView.findViewById(R.id.imageButtonEdit);
            keranjangMultiViewHolder.imageButtonDelete = (ImageButton) convertView.findViewById(R.id.imageButtonDelete);
            keranjangMultiViewHolder.layoutTotal = (LinearLayout) convertView.findViewById(R.id.layoutTotal);

            convertView.setTag(keranjangMultiViewHolder);
        } else {
            keranjangMultiViewHolder = (KeranjangMultiViewHolder) convertView.getTag();
        }

        keranjangMultiViewHolder.textViewNama.setText(nama);
        String harga = barangItem.getHarga();
        String jumlah = barangItem.getQty();
        // The price line uses the raw values before the defaults below, so a missing price or
        // quantity reaches rupiah.toRupiah unchanged.
        keranjangMultiViewHolder.textViewHarga.setText(rupiah.toRupiah(harga) + " x " + barangItem.getQty());

        // Missing price or quantity becomes "0" so the subtotal parse below yields 0 instead of
        // failing on null or an empty string.
        if (harga == null || harga.equals("")) {
            harga = "0";
        }
        if (jumlah == null || jumlah.equals("")) {
            jumlah = "0";
        }

        // Edit and delete buttons appear only for editable items.
        if (barangItem.isEditable()) {
            keranjangMultiViewHolder.layoutButton.setVisibility(View.VISIBLE);
        } else {
            keranjangMultiViewHolder.layoutButton.setVisibility(View.GONE);
        }

        // Both listeners are set on every bind so a recycled row's buttons act on the current
        // item's ids; the host activity must be a KeranjangActivity when they are tapped.
        keranjangMultiViewHolder.imageButtonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((KeranjangActivity) activity).editBarang(idbarang, idvariasi);
            }
        });

        keranjangMultiViewHolder.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((KeranjangActivity) activity).removeBarangPopUp(idbarang, idvariasi, nama);
            }
        });

        // Example: harga "15000" and qty "2" give 30000. A value that is not a plain integer, such
        // as one with separators, throws NumberFormatException, and products above
        // Integer.MAX_VALUE wrap around.
        int subtotal = Integer.parseInt(harga) * Integer.parseInt(jumlah);
        keranjangMultiViewHolder.textViewSubtotal.setText(rupiah.toRupiah(String.valueOf(subtotal)));

        // The image file name from the item is appended to the fixed base URL and shown as a 100
        // by 100 pixel center crop.
        Picasso.with(activity)
                .load("https://images.shop.example/gambar/" + barangItem.getGambar())
                .resize(100, 100)
                .centerCrop()
                .into(keranjangMultiViewHolder.imageViewGambar);

        // The total block is shown only on items flagged as total.
        if (isTotal) {
            keranjangMultiViewHolder.layoutTotal.setVisibility(View.VISIBLE);
        } else {
            keranjangMultiViewHolder.layoutTotal.setVisibility(View.GONE);
        }

        // Marks this child as bound.
        child[groupPosition][childPosition] = "1";

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows cannot be selected; only their own buttons react to taps.
        return false;
    }

    /**
     * Parses a JSON array of objects with shipment_name, shipment_description and shipment_price,
     * preceded by a placeholder priced "0", so spinner index i maps to array element i - 1; a
     * two-element array gives three entries. On JSONException the list built so far is returned:
     * empty when the text is not an array, or the placeholder plus earlier entries when an element
     * lacks a key.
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
                // Logs the whole accumulated list after each element is added.
                Log.e("LIST SHIPMENT ---", shipmentItems.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return shipmentItems;
    }

    /**
     * Header holder; the shipment list and spinner adapter it keeps are filled only for total
     * groups.
     */
    public static class KeranjangViewHolder {
        Spinner spinnerShipment;
        LinearLayout layoutShipment;
        TextView textViewShipment, textViewShipmentName, textViewNama;

        SpinnerShipmentAdapter spinnerShipmentAdapter = null;
        ArrayList<ShipmentItem> shipmentItems = null;
    }

    /**
     * Child-row holder; getChildView leaves its shipment fields unset.
     */
    public static class KeranjangMultiViewHolder {
        ImageView imageViewGambar;
        ImageButton imageButtonEdit, imageButtonDelete;
        TextView textViewNama, textViewHarga, textViewSubtotal, textViewShipment, textViewShipmentName;
        LinearLayout layoutButton, layoutTotal;
        Spinner spinnerShipment;

        SpinnerShipmentAdapter spinnerShipmentAdapter = null;
        ArrayList<ShipmentItem> shipmentItems = null;
    }
}
