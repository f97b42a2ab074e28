/*
 * Renders each ShipmentItem as one line of text in layout_spinner_small for a spinner. The line
 * joins the shipment name, a rupiah-formatted price and a description in parentheses. Only getView
 * is overridden, so BaseAdapter's default dropdown view draws through this same method.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.helper.Rupiah;
import com.obbedor.onlineshop.model.ShipmentItem;

import java.util.ArrayList;

public class SpinnerShipmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity parentActivity;
    private ArrayList<ShipmentItem> myList;

    public SpinnerShipmentAdapter(Activity parentActivity , ArrayList<ShipmentItem> myList) {
        this.parentActivity = parentActivity;
        this.myList = myList;

        inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public Object getItem(int i) {
        return myList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(R.layout.layout_spinner_small, null);
        }
        TextView text = (TextView) v.findViewById(R.id.textView);

        Rupiah rp = new Rupiah();
        ShipmentItem shipmentItem = myList.get(position);
        String shipmentName = "";
        String price = "";
        String description = "";
        // The price is appended only when its string is not "0". For name "X", price "15000" and
        // description "Y", the line is "X - " plus Rupiah's formatting of "15000", followed by "
        // (Y)".
        if (!shipmentItem.getShipment_price().equals("0")) {
            price = " - " + rp.toRupiah(shipmentItem.getShipment_price());
        }
        // A null or empty description adds nothing, so the line ends after the price.
        if (shipmentItem.getShipment_description() != null && !shipmentItem.getShipment_description().equals("")) {
            description = " (" + shipmentItem.getShipment_description() + ")";
        }
        // The placeholder "- Pilih Pengiriman -", or any item whose description is the string "0",
        // shows the bare name without price or description.
        if (shipmentItem.getShipment_name().equals("- Pilih Pengiriman -") || "0".equals(shipmentItem.getShipment_description())) {
            shipmentName = shipmentItem.getShipment_name();
        }
        else {
            shipmentName = shipmentItem.getShipment_name() + price + description;
        }
        text.setText(shipmentName);


        return v;
    }
}
