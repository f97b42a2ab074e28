/*
 * Shows each VoucherItem as a card from layout_voucher_list with a diagonal gradient built from
 * the app color in DataPref and a lighter shade of it from Design. The voucher code is placed on a
 * button. Tapping the button copies the code to the system clipboard and shows a Snackbar
 * confirming the copy. The separate code text view in the layout is hidden in this adapter.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class VoucherAdapter extends BaseAdapter {
    private ArrayList<VoucherItem> data_voucher = new ArrayList<>();

    private Activity activity;

    private LayoutInflater inflater=null;

    public VoucherAdapter(Activity a, ArrayList<VoucherItem> bt) {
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

        final VoucherItem voucherItem = data_voucher.get(position);
        // DataPref and Design are created anew on every getView call.
        DataPref pref = new DataPref(activity);
        Design design = new Design();

        LinearLayout layoutBackground = (LinearLayout) view.findViewById(R.id.layoutBackground);
        // The gradient runs from the top-left to the bottom-right, from the stored color to its
        // lightened form. The color string is parsed twice, and an unparsable value throws
        // IllegalArgumentException.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[] {Color.parseColor(pref.getColor()), design.lightenColor(Color.parseColor(pref.getColor()))});
        // View.setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            layoutBackground.setBackgroundDrawable(gradientDrawable);
        } else {
            layoutBackground.setBackground(gradientDrawable);
        }

        // Declared final so the click listener can use it as the Snackbar's anchor view.
        final TextView textViewJudul = (TextView) view.findViewById(R.id.textViewJudul);
        TextView textViewKeterangan = (TextView) view.findViewById(R.id.textViewKeterangan);
        TextView textViewKodeVoucher = (TextView) view.findViewById(R.id.textViewKodeVoucher);
        Button buttonKodeVoucher = (Button) view.findViewById(R.id.buttonKodeVoucher);

        textViewJudul.setText(voucherItem.getJenisvoucher());
        textViewKeterangan.setText(voucherItem.getKeterangan());
        textViewKodeVoucher.setVisibility(View.GONE);
        buttonKodeVoucher.setText(voucherItem.getKodevoucher());

        // A new listener replaces the old one on each getView call, so a recycled button always
        // copies the code of the item it currently shows.
        buttonKodeVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String kodevoucher = voucherItem.getKodevoucher();
                // From Honeycomb on, the code is stored as plain-text ClipData labelled "Kode
                // voucher"; earlier versions use the text-only android.text.ClipboardManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Kode voucher", kodevoucher);
                    clipboard.setPrimaryClip(clip);
                }
                else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(kodevoucher);
                }
                // The "Action" entry has a null listener.
                Snackbar.make(textViewJudul, "Kode voucher disalin", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });

        return view;
    }
}
