/*
 * Fetches the member's notifications once, lists them and routes a tap to a screen. The tapped
 * row's position indexes pemberitahuanItems, which GetPemberitahuan fills in the same order as the
 * list rows, and open picks the target from the item's activity field. The unread flag is cleared
 * and the to_home extra read in onCreate, before the fetch, so both happen whatever the request
 * returns.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.MenuAction;
import com.obbedor.onlineshop.helper.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The notifications from get_notification. Tapping one opens what it points to, the way
 * BaosNotificationOpenedHandler routes the same kinds: an order, the chat, a delivery map or a
 * link; an order's status news opens its status page. Opening this screen clears the
 * unread-notification flag. Opened from a push (to_home), Up
 * goes to LoginActivity, as ChatActivity does.
 */
public class PemberitahuanActivity extends AppCompatActivity {

    DataPref dataPref;
    ListView listView;
    TextView textViewEmpty;
    ProgressBar progressBarLoading;
    /**
     * Parallel to the list rows: row i shows item i, so both must be appended together.
     */
    ArrayList<JSONObject> pemberitahuanItems = new ArrayList<>();
    /**
     * Read once from the to_home extra; it decides whether Up also starts LoginActivity.
     */
    boolean toHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_pemberitahuan);
        dataPref = new DataPref(this);
        toHome = getIntent().getBooleanExtra("to_home", false);
        // Cleared as soon as the screen opens, even if the fetch then fails.
        new NotificationPref(this).setPrefNotification(false);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(new CustomActionBar(this).setActionBar("Pemberitahuan"));

        listView = (ListView) findViewById(R.id.listView);
        textViewEmpty = (TextView) findViewById(R.id.textViewEmpty);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(pemberitahuanItems.get(position));
            }
        });

        new GetPemberitahuan().execute();
    }

    /**
     * Kinds are matched exactly. "proses" opens the order's detail, "lokasi" its delivery map,
     * "info" with an order code its status page and "chat" the chat, while "url" goes through
     * MenuAction itself and starts no intent here. Any other kind, an "info" without kodepesanan
     * or an empty url does nothing.
     */
    void open(JSONObject item) {
        String activity = item.optString("activity");
        Intent intent = null;
        if (activity.equals("proses")) {
            intent = new Intent(this, PesananDetailActivity.class);
            intent.putExtra("kodepesanan", item.optString("kodepesanan"));
        } else if (activity.equals("lokasi")) {
            intent = new Intent(this, StatusLokasiActivity.class);
            intent.putExtra("kodepesanan", item.optString("kodepesanan"));
            // Coordinates are passed only when latitude is present; longitude is then taken as it
            // is, even if empty.
            if (!item.optString("latitude").isEmpty()) {
                intent.putExtra("latitude", item.optString("latitude"));
                intent.putExtra("longitude", item.optString("longitude"));
            }
        } else if (activity.equals("info") && !item.optString("kodepesanan").isEmpty()) {
            // An order's status news opens its status page, which reads it is from a notification.
            intent = new Intent(this, CekStatusActivity.class);
            intent.putExtra("kodepesanan", item.optString("kodepesanan"));
            intent.putExtra("pemberitahuan", true);
            // optBoolean gives false for a missing or unreadable value, so absent flags reach
            // CekStatusActivity as false.
            intent.putExtra("konfirmasi", item.optBoolean("konfirmasi"));
            intent.putExtra("print", item.optBoolean("print"));
        } else if (activity.equals("chat")) {
            intent = new Intent(this, ChatActivity.class);
        } else if (activity.equals("url") && !item.optString("url").isEmpty()) {
            new MenuAction(this).setAction(Uri.parse(item.optString("url")));
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (toHome) {
                startActivity(new Intent(PemberitahuanActivity.this, LoginActivity.class));
            }
            finish();
        }
        // Every menu item is consumed.
        return true;
    }

    class GetPemberitahuan extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Identifies the member by username, email and kode, the same three values
            // HistorySaldoActivity sends.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", dataPref.getUsername());
            params.put("email", dataPref.getMemberEmail());
            params.put("kode", dataPref.getMemberKode());
            return new JSONParser().makeHttpRequest("https://os.shop.example/api/client_api_v2/get_notification", "POST", params);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            progressBarLoading.setVisibility(View.GONE);
            // With no JSON, a generic error toast shows and the list stays empty.
            if (json == null) {
                new ShowToast(PemberitahuanActivity.this).ToastError();
                return;
            }
            try {
                if (json.getInt("success") != 1) {
                    textViewEmpty.setText(json.getString("message"));
                    textViewEmpty.setVisibility(View.VISIBLE);
                    return;
                }
                // Each row shows title, body and info on three lines in the platform's simple list
                // item. An item missing any of them throws, and because setAdapter is then skipped
                // no row is shown, though the items read so far stay in pemberitahuanItems.
                JSONArray jsonArray = json.getJSONArray("pemberitahuan");
                ArrayList<String> rows = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    pemberitahuanItems.add(item);
                    rows.add(item.getString("title") + "\n" + item.getString("body") + "\n" + item.getString("info"));
                }
                listView.setAdapter(new ArrayAdapter<>(PemberitahuanActivity.this, android.R.layout.simple_list_item_1, rows));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
