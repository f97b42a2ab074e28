/*
 * Shows a paged list of orders in a ListView. onCreateView starts the first GetPesanan load. The
 * scroll listener starts each later load when the last row comes into view. Each onPostExecute
 * passes pesananItems to PesananActivity's static readPesanan and refreshes the adapter, while
 * requestPesanan does the fetching. page, pages and loadingMore are the state shared by the
 * listener and the task. Tapping a row opens PesananDetailActivity with that order's kodepesanan.
 */
package com.obbedor.onlineshop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.activity.PesananActivity;
import com.obbedor.onlineshop.activity.PesananDetailActivity;
import com.obbedor.onlineshop.adapter.PesananAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.PesananItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Pesanan tab: PesananActivity's order list in fragment form. Orders come from get_pesanan a
 * page at a time; tapping one opens its detail.
 */
public class OrderFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView, so the views and DataPref built there
     * always have the host activity.
     */
    private Activity mActivity;

    View rootView;
    DataPref dataPref;
    ListView listView;
    TextView textViewEmpty;
    ProgressBar progressBarLoading;
    PesananAdapter pesananAdapter;
    ArrayList<PesananItem> pesananItems = new ArrayList<>();
    /**
     * page is the next page to request, starting at 1. pages is the value readPesanan last
     * returned and stays 0 until a load succeeds, so scrolling can't start a load before then.
     */
    int page = 1, pages;
    /**
     * True while a load is in flight, so the scroll listener, which fires many times per scroll,
     * doesn't start another.
     */
    boolean loadingMore = false;

    public OrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        dataPref = new DataPref(mActivity);

        // Color.parseColor throws IllegalArgumentException if the stored colour string is not one
        // it can read.
        rootView.findViewById(R.id.textViewTitle).setBackgroundColor(Color.parseColor(dataPref.getColor()));
        listView = (ListView) rootView.findViewById(R.id.listView);
        textViewEmpty = (TextView) rootView.findViewById(R.id.textViewEmpty);
        progressBarLoading = (ProgressBar) rootView.findViewById(R.id.progressBarLoading);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, PesananDetailActivity.class);
                // position indexes pesananItems directly, the list the adapter was built over.
                intent.putExtra("kodepesanan", pesananItems.get(position).getKodepesanan());
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: the first response returns 3, so pages is 3 and page is 2. Scrolling
                // then loads pages 2 and 3, after which page is 4 and loading stops.
                if (!loadingMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount && page <= pages) {
                    new GetPesanan().execute();
                }
            }
        });

        new GetPesanan().execute();
        return rootView;
    }

    class GetPesanan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the main thread and reads page as the last onPostExecute left it.
            return PesananActivity.requestPesanan(dataPref, page);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Cleared before any early return, so after a failed load a scroll to the bottom can
            // try again.
            loadingMore = false;
            progressBarLoading.setVisibility(View.GONE);
            if (json == null) {
                new ShowToast(mActivity).ToastError();
                return;
            }
            try {
                int total = PesananActivity.readPesanan(json, pesananItems);
                // A negative result leaves page and pages unchanged, and the response's message is
                // shown only when no orders have loaded yet.
                if (total < 0) {
                    if (pesananItems.isEmpty()) {
                        textViewEmpty.setText(json.getString("message"));
                        textViewEmpty.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                pages = total;
                page++;
                // The first successful load creates the adapter; later ones hand it the same list
                // again and notify it.
                if (pesananAdapter == null) {
                    pesananAdapter = new PesananAdapter(mActivity, pesananItems);
                    listView.setAdapter(pesananAdapter);
                } else {
                    pesananAdapter.setPesanan(pesananItems);
                    pesananAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
