/*
 * Shows a paged chat thread for the member stored in DataPref, loads older messages as the list is
 * scrolled to the top, and sends new messages that can carry a product attachment. GetChat posts
 * the member's username, email and kode with a page number, reverses the returned batch and puts
 * it in front of the current list. SendChat posts the typed text and attachment, then appends the
 * message the server echoes back. Both tasks share chatItems, chatAdapter, page, refresh and
 * loadingMore, and only touch them in their UI-thread callbacks. A local "chat" broadcast for the
 * same username resets to page 1 and rebuilds the list.
 */
package com.obbedor.onlineshop.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.ChatAdapter;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.model.ChatItem;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ChatActivity extends AppCompatActivity {
    /**
     * Set true in GetChat.onPreExecute and false in onPostExecute; the scroll listener checks it
     * so scrolling never starts a second page request while one is running.
     */
    boolean loadingMore = false;
    /**
     * Next page to request, starting at 1; it advances only after a successful GetChat and is
     * reset to 1 by the chat broadcast.
     */
    int page = 1;
    /**
     * Total page count from the last successful response; it stays 0 until then, so the scroll
     * condition page <= pages cannot start a load before the first page arrives.
     */
    int pages;
    // Chat loads in a row that got no answer, so an unreachable server is not asked forever.
    int retries;

    DataPref dataPref;
    ChatAdapter chatAdapter;
    NotificationPref notificationPref;
    /**
     * Kept oldest first: GetChat puts each fetched page at the front, and SendChat appends at the
     * end; the adapter is always handed this same list, so a list position indexes it directly.
     */
    ArrayList<ChatItem> chatItems = new ArrayList<>();
    LinearLayout layoutLoading, layoutChatEmpty, layoutLampiran;
    ListView listViewChat;
    EditText editTextMessage;
    TextView textViewLampiran;
    ImageButton imageButtonSend;
    BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * message holds the input text for SendChat.doInBackground to read; idbarang and namabarang
     * hold the attachment and are empty strings when there is none.
     */
    String message = null, idbarang, namabarang, nama, chatId;
    /**
     * Scroll snapshot written by onScroll and read by onScrollStateChanged, which only receives
     * the state and must know where the list currently rests.
     */
    int currentScrollState;
    int currentVisibleItemCount;
    int currentFirstVisibleItem;
    int currentTotalItemCount;
    int firstVisibleItem;
    /**
     * Size of the last fetched batch; after it is put in front, the row that used to be first sits
     * at this index.
     */
    int chatCount = 0;
    /**
     * toHome comes from the "to_home" extra; refresh makes the next successful GetChat drop the
     * existing list instead of adding to it.
     */
    boolean toHome, refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font must be configured before setContentView inflates the layout, so
        // attachBaseContext's Calligraphy wrapper can apply it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());
        setContentView(R.layout.activity_chat);

        //inisialisasi shared preference
        dataPref = new DataPref(ChatActivity.this);
        notificationPref = new NotificationPref(ChatActivity.this);
        // Opening the chat clears the pending chat flag and resets the unread counter in
        // NotificationPref.
        notificationPref.setPrefChat(false);
        notificationPref.setPrefChatNumber(0);

        //inisialisasi action bar
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar customActionBar = new CustomActionBar(ChatActivity.this);
        getSupportActionBar().setTitle(customActionBar.setActionBar("Kirim Pesan"));

        // setStatusBarColor exists only from API 21, so older versions keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int toolbarColor = Color.parseColor(dataPref.getColor());
            int toolbarColorR = Color.red(toolbarColor);
            int toolbarColorB = Color.blue(toolbarColor);
            int toolbarColorG = Color.green(toolbarColor);
            // Each channel of the theme color is scaled by 0.7 and truncated to get a darker
            // status bar; for example #FF8000 gives 178.5, 89.6 and 0, which become rgb(178, 89,
            // 0).
            double red = toolbarColorR * 0.7;
            double blue = toolbarColorB * 0.7;
            double green = toolbarColorG * 0.7;
            int statusColor = Color.rgb((int) red, (int) green, (int) blue);
            Window window = ChatActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }

        //inistalisasi komponen
        listViewChat = (ListView) findViewById(R.id.listViewChatDetail);
        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutChatEmpty = (LinearLayout) findViewById(R.id.layoutChatEmpty);
        layoutChatEmpty.setVisibility(View.GONE);
        imageButtonSend = (ImageButton) findViewById(R.id.imageButtonSend);
        imageButtonSend.setColorFilter(Color.parseColor(dataPref.getColor()), PorterDuff.Mode.SRC_ATOP);
        editTextMessage = (EditText) findViewById(R.id.editTextMessage);

        layoutLampiran = (LinearLayout) findViewById(R.id.layoutLampiran);
        textViewLampiran = (TextView) findViewById(R.id.textViewLampiran);
        // The cast requires the layout to give this view a shape drawable background, otherwise it
        // throws ClassCastException; the shape is tinted with the theme color.
        GradientDrawable shapeLampiran = (GradientDrawable) textViewLampiran.getBackground();
        shapeLampiran.setColor(Color.parseColor(dataPref.getColor()));

        Intent intent = getIntent();
        toHome = intent.getBooleanExtra("to_home", false);

        //cek apakah dari fitur ask barang
        if (intent.getBooleanExtra("chat_attachment", false)) {
            idbarang = intent.getStringExtra("idbarang");
            namabarang = intent.getStringExtra("namabarang");

            layoutLampiran.setVisibility(View.VISIBLE);
            textViewLampiran.setText(namabarang);
        } else {
            idbarang = "";
            namabarang = "";

            layoutLampiran.setVisibility(View.GONE);
        }

        // Reacts only when the broadcast's username matches the stored one. It cancels that
        // OneSignal notification by its id, then reloads from page 1 with refresh set, so the list
        // is rebuilt from the first page.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //saat dapat notifikasi chat baru
                String username = intent.getStringExtra("username");
                int idpemberitahuan = intent.getIntExtra("idpemberitahuan", 0);
                if (username.equals(dataPref.getUsername())) {
                    OneSignal.cancelNotification(idpemberitahuan);
                    page = 1;
                    refresh = true;
                    new GetChat().execute(String.valueOf(page));
                    notificationPref.setPrefChat(false);
                }
            }
        };

        //set listener list chat
        listViewChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                currentScrollState = scrollState;

                //jika chat sudah ditampilkan dan posisi scroll paling atas
                if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE && currentFirstVisibleItem == 0
                        && !loadingMore && page <= pages) {
                    //ambil lebih banyak chat
                    new GetChat().execute(String.valueOf(page));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentFirstVisibleItem = firstVisibleItem;
                currentVisibleItemCount = visibleItemCount;
                currentTotalItemCount = totalItemCount;
            }
        });

        // Copies the pressed message's text; returning true consumes the long press so no click
        // follows.
        listViewChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int pos, long id) {
                ChatItem detail = chatItems.get(pos);
                String pesan = detail.getMessage();

                copyChat(pesan);

                return true;
            }
        });

        //ambil chat
        new GetChat().execute(String.valueOf(page));

        //listener button kirim
        imageButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message = editTextMessage.getText().toString();
                // Only the empty string and a single space are rejected; any other text, including
                // several spaces, is sent.
                if (!message.equals(null) && !message.equals("") && !message.equals(" ")) {
                    new SendChat().execute();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * From API 11 the content ClipboardManager stores a plain-text clip labelled "Pesan"; older
     * versions use the text clipboard. Either way a toast confirms the copy.
     */
    public void copyChat(String pesan) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Pesan", pesan);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(pesan);
        }

        Toast.makeText(getApplicationContext(), "Pesan disalin.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume() {
        // Listens for the "chat" action, also while paused. Any earlier registration is dropped
        // first, so resuming again leaves one; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("chat"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For Up, a chat opened with "to_home" starts LoginActivity before finishing; every menu
        // item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            if (toHome) {
                Intent intent = new Intent(ChatActivity.this, LoginActivity.class);
                startActivity(intent);
            }
            finish();
        }

        return true;
    }

    /**
     * Takes the page number as params[0] and returns the parsed response, or null if the request
     * threw.
     */
    class GetChat extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            loadingMore = true;
            layoutLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                //inisialisasi parameter
                HashMap<String, String> paramsDetail = new HashMap<String, String>();
                paramsDetail.put("username", dataPref.getUsername());
                paramsDetail.put("email", dataPref.getMemberEmail());
                paramsDetail.put("kode", dataPref.getMemberKode());
                // "p" carries the page number as a string.
                paramsDetail.put("p", params[0]);

                //memanggil get_chat dengan method POST dan membawa parameter
                return jsonParser.makeHttpRequest(
                        "https://shop.example/api/client_api_v2/get_chat", "POST",
                        paramsDetail);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            loadingMore = false;
            layoutLoading.setVisibility(View.GONE);
            // A null result, from an exception or a failed request, immediately starts another
            // GetChat for the same page, up to three tries in a row.
            if (json != null) {
                retries = 0;
                try {
                    //ambil status dan pesan
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    // Any value other than 1 shows the server's message and the empty-chat layout,
                    // and leaves page and the list unchanged.
                    if (success == 1) {
                        layoutChatEmpty.setVisibility(View.GONE);
                        pages = json.getInt("pages");
                        //jika refresh hapus chatitems
                        if (refresh) {
                            chatItems = new ArrayList<>();
                            chatAdapter = null;
                            listViewChat.setAdapter(null);
                        }

                        //buat chatItems yang baru
                        ArrayList<ChatItem> chatItemsNew = new ArrayList<>();
                        JSONArray arrayChat = json.getJSONArray("chat");
                        chatCount = arrayChat.length();
                        // Walks the batch backwards, so the server's order is reversed; a batch
                        // sent as [m5, m4, m3] becomes [m3, m4, m5].
                        for (int i = chatCount - 1; i >= 0; i--) {
                            JSONObject attr = arrayChat.getJSONObject(i);

                            ChatItem chatItem = new ChatItem();
                            chatItem.setMessage(attr.getString("message"));
                            chatItem.setTimeSent(attr.getString("time_sent"));
                            chatItem.setSender(attr.getString("sender"));
                            chatItem.setNamaBarang(attr.getString("namabarang"));
                            chatItem.setIdBarang(attr.getString("idbarang"));

                            chatItemsNew.add(chatItem);
                        }

                        //isi dengan chatitems lama
                        for (int i = 0; i < chatItems.size(); i++) {
                            ChatItem chatItem = new ChatItem();
                            chatItem.setMessage(chatItems.get(i).getMessage());
                            chatItem.setTimeSent(chatItems.get(i).getTimeSent());
                            chatItem.setSender(chatItems.get(i).getSender());
                            chatItem.setNamaBarang(chatItems.get(i).getNamaBarang());
                            chatItem.setIdBarang(chatItems.get(i).getIdBarang());

                            chatItemsNew.add(chatItem);
                        }

                        chatItems = chatItemsNew;

                        //isi listview chat
                        if (chatAdapter == null) {
                            chatAdapter = new ChatAdapter(ChatActivity.this, chatItemsNew);
                            listViewChat.setAdapter(chatAdapter);
                            listViewChat.setSelection(chatAdapter.getCount() - 1);
                        } else {
                            chatAdapter.setChatDetil(chatItemsNew);
                            chatAdapter.notifyDataSetChanged();
                            // Selecting index chatCount puts the row that was first before this
                            // load back at the top, so the view does not jump; with 20 new rows,
                            // the old first row is now at 20.
                            listViewChat.setSelection(chatCount);
                        }
                        // Only a successful load moves to the next page and clears refresh, so a
                        // failed refresh keeps its flag for the next try.
                        page++;
                        refresh = false;
                    } else {
                        Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
                        layoutChatEmpty.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (++retries < 3) {
                new GetChat().execute(String.valueOf(page));
            } else {
                retries = 0;
                new ShowToast(ChatActivity.this).ToastError();
            }
        }
    }

    /**
     * Sends the current message and attachment; input and button stay disabled while the request
     * runs, so no second send can start.
     */
    class SendChat extends AsyncTask<String, String, JSONObject> {
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            editTextMessage.setEnabled(false);
            imageButtonSend.setEnabled(false);

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                //inisialisasi parameter
                HashMap<String, String> paramsSend = new HashMap<String, String>();
                paramsSend.put("username", dataPref.getUsername());
                paramsSend.put("email", dataPref.getMemberEmail());
                paramsSend.put("kode", dataPref.getMemberKode());
                paramsSend.put("message", message);
                paramsSend.put("idbarang", idbarang);
                // The product name is posted under the key "nama", taken from namabarang.
                paramsSend.put("nama", namabarang);

                //memanggil send_chat dengan method POST dan membawa parameter
                return jsonParser.makeHttpRequest(
                        "https://shop.example/api/client_api_v2/send_chat", "POST",
                        paramsSend);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Input is re-enabled on every outcome; a null response leaves the typed text and
            // attachment in place.
            editTextMessage.setEnabled(true);
            imageButtonSend.setEnabled(true);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    // On success the field and attachment are cleared, so an attachment goes out
                    // with one message only.
                    if (success == 1) {
                        layoutChatEmpty.setVisibility(View.GONE);
                        editTextMessage.setText("");
                        idbarang = "";
                        namabarang = "";
                        layoutLampiran.setVisibility(View.GONE);
                        JSONObject detailResponse = json.getJSONObject("chat");

                        ChatItem chatItem = new ChatItem();
                        chatItem.setMessage(detailResponse.getString("message"));
                        chatItem.setTimeSent(detailResponse.getString("time_sent"));
                        chatItem.setSender(detailResponse.getString("sender"));
                        chatItem.setNamaBarang(detailResponse.getString("namabarang"));
                        chatItem.setIdBarang(detailResponse.getString("idbarang"));
                        // Inserting at size() appends, keeping the echoed message at the newest
                        // end.
                        int posisi = chatItems.size();
                        chatItems.add(posisi, chatItem);

                        // The adapter is still null when no GetChat has succeeded yet, so the
                        // first sent message creates it.
                        if (chatAdapter == null) {
                            chatAdapter = new ChatAdapter(ChatActivity.this, chatItems);
                            listViewChat.setAdapter(chatAdapter);
                        } else {
                            chatAdapter.setChatDetil(chatItems);
                            chatAdapter.notifyDataSetChanged();
                        }

                        // Always scrolls to the newest row so the sent message is visible.
                        listViewChat.setSelection(chatAdapter.getCount() - 1);
                    } else {
                        Toast.makeText(ChatActivity.this, message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
