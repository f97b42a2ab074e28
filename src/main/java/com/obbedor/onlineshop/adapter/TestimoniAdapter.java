/*
 * Supplies one list_testimoni row per PesananItem showing reviewer name, review text, review time
 * and status. Each row also shows a like or dislike icon chosen from the rating string, and a
 * reply block that appears only when a reply exists. Views are looked up on every getView call.
 * setTestimoni swaps the backing list.
 */
package com.obbedor.onlineshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;

public class TestimoniAdapter extends BaseAdapter {
    private ArrayList<PesananItem> data_pesanan = new ArrayList<>();

    private Activity activity;

    private LayoutInflater inflater=null;

    public TestimoniAdapter(Activity a, ArrayList<PesananItem> bt) {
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
            view = inflater.inflate(R.layout.list_testimoni, null);
        }

        TextView textViewNama = (TextView) view.findViewById(R.id.textViewNama);
        TextView textViewReview = (TextView) view.findViewById(R.id.textViewReview);
        TextView textViewWaktu = (TextView) view.findViewById(R.id.textViewWaktu);
        TextView textViewStatus = (TextView) view.findViewById(R.id.textViewStatus);
        ImageView imageViewRating = (ImageView) view.findViewById(R.id.imageViewRating);
        LinearLayout layoutReviewReply = (LinearLayout) view.findViewById(R.id.layoutReviewReply);
        TextView textViewReviewReply = (TextView) view.findViewById(R.id.textViewReviewReply);

        PesananItem pesananItem = data_pesanan.get(position);

        textViewNama.setText(pesananItem.getNama());
        textViewReview.setText(pesananItem.getReview());
        textViewWaktu.setText(pesananItem.getReview_waktu());
        textViewStatus.setText(pesananItem.getStatus());
        // The rating must be non-null, since equals is called on it directly.
        String rating = pesananItem.getRating();
        // Rating "1" shows the like drawable and "2" the dislike drawable; any other value leaves
        // the image view as it was.
        if (rating.equals("1")) {
            imageViewRating.setImageResource(R.drawable.like);
        }
        else if (rating.equals("2")) {
            imageViewRating.setImageResource(R.drawable.dislike);
        }

        // An empty reply or the literal text "null" counts as no reply. The text is cleared and
        // the block hidden, and the other branch sets VISIBLE, so a recycled row never keeps the
        // previous item's reply state.
        if (pesananItem.getReview_reply().equals("") || pesananItem.getReview_reply().equals("null")) {
            textViewReviewReply.setText("");
            layoutReviewReply.setVisibility(View.GONE);
        }
        else {
            textViewReviewReply.setText(pesananItem.getReview_reply());
            layoutReviewReply.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Replaces only the reference; the list redraws with it after notifyDataSetChanged is called,
     * which this method does not do.
     */
    public void setTestimoni(ArrayList<PesananItem> data_pesanan) {
        this.data_pesanan = data_pesanan;
    }
}
