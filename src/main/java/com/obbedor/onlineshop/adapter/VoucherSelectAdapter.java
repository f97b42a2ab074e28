/*
 * Renders the same layout_voucher_list card and color gradient as VoucherAdapter, but shows the
 * voucher code as plain text and hides the copy button. The gradient is built from the DataPref
 * color string and Design's lightened shade of it. No click listener is attached to any view in
 * the row.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.Design;
import com.obbedor.onlineshop.model.VoucherItem;

import java.util.ArrayList;

public class VoucherSelectAdapter extends BaseAdapter {
    private ArrayList<VoucherItem> data_voucher = new ArrayList<>();

    private Activity activity;

    private LayoutInflater inflater=null;

    public VoucherSelectAdapter(Activity a, ArrayList<VoucherItem> bt) {
        this.activity = a;
        this.data_voucher = bt;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data_voucher.size();
    }

    public Object getItem(int position) {
        return data_voucher.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.layout_voucher_list, null);
        }

        VoucherItem voucherItem = data_voucher.get(position);
        DataPref pref = new DataPref(activity);
        Design design = new Design();

        LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
        // The gradient runs from the top-left to the bottom-right, from the stored color to its
        // lightened form. An unparsable color string throws IllegalArgumentException.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] {Color.parseColor(pref.getColor()), design.lightenColor(Color.parseColor(pref.getColor()))});
        // View.setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutBackground.setBackgroundDrawable(gradientDrawable);
        } else {
            layoutBackground.setBackground(gradientDrawable);
        }

        TextView textViewJudul = (TextView) view.findViewById(R.id.textViewJudul);
        TextView textViewKeterangan = (TextView) view.findViewById(R.id.textViewKeterangan);
        TextView textViewKodeVoucher = (TextView) view.findViewById(R.id.textViewKodeVoucher);
        Button buttonKodeVoucher = (Button) view.findViewById(R.id.buttonKodeVoucher);

        textViewJudul.setText(voucherItem.getJenisvoucher());
        textViewKeterangan.setText(voucherItem.getKeterangan());
        // Both views get explicit visibility on every call, so even a recycled row always shows
        // the code as text and never the button.
        textViewKodeVoucher.setText(voucherItem.getKodevoucher());
        textViewKodeVoucher.setVisibility(View.VISIBLE);
        buttonKodeVoucher.setVisibility(View.GONE);

        return view;
    }
}
