/*
 * Shows one order-like record fetched from a remote API and lets the member rate it. onCreate
 * binds views from an inflated header layout (viewDetailPesanan) and footer layout (viewTotal),
 * colours the bars from the DataPref colour and reads the "kodepesanan" extra before starting
 * GetPesananDetail. That task posts the member credentials and the key, then its onPostExecute
 * uses the string flags "tipe", "status", "kurir", "konfirmasi" and others to choose which hidden
 * sections to reveal, fills the footer and lists the BarangItem rows through OrderAdapter.
 * enableTestimoni and SubmitTestimoni share the fields idpesanan, rating_value, review_value and
 * review_reply, so a rating can only be sent after the detail load has filled them.
 */
package com.obbedor.onlineshop.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.adapter.OrderAdapter;
import com.obbedor.onlineshop.app.Config;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.ConnectionDetector;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.JSONParser;
import com.obbedor.onlineshop.helper.MenuAction;
import com.obbedor.onlineshop.helper.PicassoMarker;
import com.obbedor.onlineshop.helper.ShowToast;
import com.obbedor.onlineshop.helper.WebApp;
import com.obbedor.onlineshop.model.BarangItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity whose visible content is built almost entirely after the network response arrives;
 * until then every optional section stays hidden.
 */
public class PesananDetailActivity extends AppCompatActivity {

    /**
     * Checking either button only changes the label in textViewRateStatus; the value sent to the
     * server is read from their checked state at submit time.
     */
    RadioButton radioButtonLike, radioButtonDislike;
    EditText editTextTestimoni;
    /**
     * Most of these layouts live inside viewDetailPesanan, not the activity layout, so they must
     * be looked up on that view; layoutButton is the exception and comes from the activity layout.
     */
    LinearLayout layoutButtonKonfirmasi, layoutPenerima, layoutPengirim, layoutPesananSaldo, layoutTestimoni, layoutReviewReply, layoutTestimoniButton, layoutOrderStatus, layoutMap, layoutPembayaran, layoutReceipt, layoutSellerNote, layoutButton;
    Button buttonKonfirmasi, buttonKonfirmasiPembayaran, buttonReceipt;
    TextView textViewOrderCode, textViewOrderStatus, textViewOrderPreorder, textViewOrderSellerNote, textViewOrderTime, textViewNama, textViewPesananSaldo, textViewDropshipNama, textViewDropshipKeterangan, textViewTelepon, textViewAlamat, textViewKeterangan, textViewRateStatus, textViewReviewReply, textViewTestimoniDescription, textViewDataPesanan;
    ImageButton imageButtonHubungi, imageButtonChat, imageButtonPrint, imageButtonReceiptCopy;
    DataPref dataPref;
    ConnectionDetector connectionDetector;
    WebView webViewPembayaran;

    /**
     * idpesanan and review_reply are assigned in GetPesananDetail.onPostExecute; rating_value and
     * review_value are assigned in the submit click handler just before SubmitTestimoni runs and
     * reads them.
     */
    String kodepesanan, idpesanan, rating_value, review_reply, review_value;

    ListView listViewPesananDetail;
    OrderAdapter orderAdapter;
    MenuAction menuAction;
    /**
     * Filled with one BarangItem per entry of the response's "pesanan_item" array and then handed
     * to OrderAdapter.
     */
    ArrayList<BarangItem> barangItems = new ArrayList<>();

    ShowToast showToast;
    /**
     * Inflated without a parent because they become the ListView header and footer only after a
     * successful load.
     */
    View viewDetailPesanan, viewTotal;

    /**
     * Map fragment from the activity layout; setMap draws on it only for "delivery" and "instore"
     * couriers.
     */
    SupportMapFragment map;

    /**
     * Set from the "to_home" extra; when true, the Up button starts LoginActivity before
     * finishing.
     */
    boolean toHome  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font path from resources before setContentView, so text inflated
        // afterwards through the wrapped context from attachBaseContext picks it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_pesanan_detail);

        dataPref = new DataPref(this);
        showToast = new ShowToast(this);
        menuAction = new MenuAction(this);
        connectionDetector = new ConnectionDetector(this);

        listViewPesananDetail = (ListView) findViewById(R.id.listViewPesananDetail);
        // Both layouts are inflated here so that the views inside them can be found and hidden
        // now, long before they are attached to the list.
        viewDetailPesanan = getLayoutInflater().inflate(R.layout.layout_pesanan_detail, null);
        viewTotal = getLayoutInflater().inflate(R.layout.layout_total, null);

        layoutButton = (LinearLayout) findViewById(R.id.layoutButton);

        // Every optional section starts as GONE; onPostExecute turns on only the ones that the
        // response calls for, so a failed or rejected load leaves them hidden.
        layoutOrderStatus = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutOrderStatus);
        layoutOrderStatus.setVisibility(View.GONE);
        layoutPembayaran = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutPembayaran);
        layoutPembayaran.setVisibility(View.GONE);
        layoutPenerima = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutPenerima);
        layoutPenerima.setVisibility(View.GONE);
        layoutPengirim = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutPengirim);
        layoutPengirim.setVisibility(View.GONE);
        layoutPesananSaldo = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutPesananSaldo);
        layoutPesananSaldo.setVisibility(View.GONE);
        layoutTestimoni = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutTestimoni);
        layoutTestimoni.setVisibility(View.GONE);
        layoutTestimoniButton = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutTestimoniButton);
        layoutTestimoniButton.setVisibility(View.GONE);
        layoutSellerNote = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutSellerNote);
        layoutSellerNote.setVisibility(View.GONE);
        layoutReceipt = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutReceipt);
        layoutReceipt.setVisibility(View.GONE);
        layoutReviewReply = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutReviewReply);
        layoutReviewReply.setVisibility(View.GONE);

        layoutButtonKonfirmasi = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutButtonKonfirmasi);
        // The cast assumes the layout gives this view a shape background; any other drawable type
        // throws ClassCastException, and Color.parseColor throws IllegalArgumentException if the
        // stored colour string cannot be parsed.
        GradientDrawable gradientDrawable = (GradientDrawable) layoutButtonKonfirmasi.getBackground();
        gradientDrawable.setColor(Color.parseColor(dataPref.getColor()));

        layoutMap = (LinearLayout) viewDetailPesanan.findViewById(R.id.layoutMap);
        layoutMap.setVisibility(View.GONE);

        radioButtonLike = (RadioButton) viewDetailPesanan.findViewById(R.id.radioButtonLike);
        radioButtonDislike = (RadioButton) viewDetailPesanan.findViewById(R.id.radioButtonDislike);

        textViewRateStatus = (TextView) viewDetailPesanan.findViewById(R.id.textViewRateStatus);

        textViewOrderStatus = (TextView) viewDetailPesanan.findViewById(R.id.textViewOrderStatus);
        textViewOrderCode = (TextView) viewDetailPesanan.findViewById(R.id.textViewOrderCode);
        textViewOrderTime = (TextView) viewDetailPesanan.findViewById(R.id.textViewOrderTime);
        textViewOrderPreorder = (TextView) viewDetailPesanan.findViewById(R.id.textViewOrderPreOrder);
        textViewOrderSellerNote = (TextView) viewDetailPesanan.findViewById(R.id.textViewOrderSellerNote);
        textViewPesananSaldo = (TextView) viewDetailPesanan.findViewById(R.id.textViewPesananSaldo);
        textViewDropshipNama = (TextView) viewDetailPesanan.findViewById(R.id.textViewDropshipNama);
        textViewDropshipKeterangan = (TextView) viewDetailPesanan.findViewById(R.id.textViewDropshipKeterangan);
        textViewNama = (TextView) viewDetailPesanan.findViewById(R.id.textViewNama);
        textViewTelepon = (TextView) viewDetailPesanan.findViewById(R.id.textViewTelepon);
        textViewAlamat = (TextView) viewDetailPesanan.findViewById(R.id.textViewAlamat);
        textViewKeterangan = (TextView) viewDetailPesanan.findViewById(R.id.textViewKeterangan);
        textViewTestimoniDescription = (TextView) viewDetailPesanan.findViewById(R.id.textViewTestimoniDescription);
        textViewDataPesanan = (TextView) viewDetailPesanan.findViewById(R.id.textViewDataPesanan);
        textViewDataPesanan.setVisibility(View.GONE);
        textViewReviewReply = (TextView) viewDetailPesanan.findViewById(R.id.textViewReviewReply);

        buttonReceipt = (Button) viewDetailPesanan.findViewById(R.id.buttonReceipt);
        buttonKonfirmasi = (Button) viewDetailPesanan.findViewById(R.id.buttonKonfirmasi);
        // Found on the activity layout rather than the header; its visibility is decided at the
        // end of a successful load from the "konfirmasi" flag.
        buttonKonfirmasiPembayaran = (Button) findViewById(R.id.buttonKonfirmasiPembayaran);
        // The click reads kodepesanan when pressed, so it always forwards the key taken from the
        // launching intent, with "fromStatus" set to true.
        buttonKonfirmasiPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PesananDetailActivity.this, KonfirmasiActivity.class);
                intent.putExtra("kodepesanan", kodepesanan);
                intent.putExtra("fromStatus", true);
                startActivity(intent);
            }
        });
        imageButtonReceiptCopy = (ImageButton) viewDetailPesanan.findViewById(R.id.imageButtonReceiptCopy);


        map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        editTextTestimoni = (EditText) viewDetailPesanan.findViewById(R.id.editTextTestimoni);

        webViewPembayaran = (WebView) viewDetailPesanan.findViewById(R.id.webViewPembayaran);

        imageButtonHubungi = (ImageButton) findViewById(R.id.imageButtonHubungi);
        imageButtonChat = (ImageButton) findViewById(R.id.imageButtonChat);
        imageButtonPrint = (ImageButton) findViewById(R.id.imageButtonPrint);

        // A stored value of 0 hides the chat shortcut; any other value shows it.
        if(dataPref.getMenuChat() == 0){
            imageButtonChat.setVisibility(View.GONE);
        }else{
            imageButtonChat.setVisibility(View.VISIBLE);
        }

        imageButtonHubungi.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent kontakIntent = new Intent(PesananDetailActivity.this, HubungiActivity.class);
                startActivity(kontakIntent);
            }
        });
        imageButtonChat.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent chatIntent = new Intent(PesananDetailActivity.this, ChatActivity.class);
                startActivity(chatIntent);
            }
        });
        imageButtonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrintPopUp();
            }
        });

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Detail Pesanan");

        CustomActionBar customActionBar = new CustomActionBar(this);
        // Replaces the plain title with whatever CustomActionBar returns for the same text.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Detail Pesanan"));

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int colorPrimary = Color.parseColor(dataPref.getColor());

            int red = Color.red(colorPrimary);
            int blue = Color.blue(colorPrimary);
            int green = Color.green(colorPrimary);

            // Each channel is scaled by 0.7 and truncated to give a darker shade; for example
            // #3F51B5 gives red 63 to 44, green 81 to 56 and blue 181 to 126.
            int color = Color.rgb((int)(red * 0.7), (int)(green * 0.7), (int)(blue * 0.7));

            Window window = getWindow();
            // Without this flag the window does not draw the status bar background, and the colour
            // set on the next line would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        layoutButton.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        Intent intentPesanan = getIntent();
        // Both extras are read before the task starts, because doInBackground sends kodepesanan; a
        // missing extra leaves it null.
        kodepesanan = intentPesanan.getStringExtra("kodepesanan");
        toHome = intentPesanan.getBooleanExtra("to_home", false);

        // Runs the network request off the main thread; all view filling happens afterwards in
        // onPostExecute.
        new GetPesananDetail().execute();

        // Only updates the label; the two buttons are expected to be grouped in the layout so that
        // checking one clears the other.
        radioButtonLike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    textViewRateStatus.setText("Suka!");
                }
            }
        });

        radioButtonDislike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    textViewRateStatus.setText("Kecewa!");
                }
            }
        });

    }

    /**
     * Loads the record and builds the screen; it expects a JSON object with "success", "message"
     * and, on success, a "pesanan" object.
     */
    class GetPesananDetail extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot interact with the half-built screen; it is
            // dismissed at the start of onPostExecute whatever the outcome.
            progressDialog = new ProgressDialog(PesananDetailActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            try {
                // Member identity from DataPref plus the requested key form the POST body; "versi"
                // is a fixed value sent on every request.
                HashMap<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("username", dataPref.getUsername());
                hashMap.put("email", dataPref.getMemberEmail());
                hashMap.put("kode", dataPref.getMemberKode());
                hashMap.put("versi", Config.NEW_VERSION);
                hashMap.put("kodepesanan", kodepesanan);

                // Any exception in the request or parsing is printed and turns into a null result,
                // which onPostExecute handles by finishing the activity.
                JSONObject json = jsonParser.makeHttpRequest(
                        "https://storefront.example/api/client_api_v2/get_pesanan_detail", "POST", hashMap);
                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed before any branch, so the dialog never outlives the task, even if a
            // JSONException stops the parsing later.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(json != null) {
                int success;
                String message;
                try {
                    // getInt and getString throw JSONException when a key is missing; the catch
                    // below only prints it, leaving the screen with no header, footer or items.
                    success = json.getInt("success");
                    message = json.getString("message");
                    // Any success value other than 1 is treated as an invalid session: the stored
                    // member data is cleared and LoginActivity is started in a new, cleared task.
                    if (success == 1) {
                        //ambil data pesanan
                        JSONObject pesananObject = json.getJSONObject("pesanan");
                        idpesanan = pesananObject.getString("idpesanan");
                        String pesanan = pesananObject.getString("pesanan");
                        String orderVersion = pesananObject.getString("order_version");
                        String waktu = pesananObject.getString("waktu");
                        String berat = pesananObject.getString("berat");
                        String kurir = pesananObject.getString("kurir");
                        String ongkir = pesananObject.getString("ongkir");
                        final String total = pesananObject.getString("total");
                        String status = pesananObject.getString("status");
                        String status_title = pesananObject.getString("status_title");
                        final String resi = pesananObject.getString("resi");
                        final String keteranganseller = pesananObject.getString("keteranganseller");
                        String voucher = pesananObject.getString("voucher");
                        String diskon = pesananObject.getString("diskon");
                        String kodePembayaran = pesananObject.getString("kodepembayaran");
                        String dropship = pesananObject.getString("dropship");
                        String dropship_nama = pesananObject.getString("dropship_nama");
                        String dropship_keterangan = pesananObject.getString("dropship_keterangan");
                        final String latitude = pesananObject.getString("latitude");
                        final String longitude = pesananObject.getString("longitude");
                        String jarak = pesananObject.getString("jarak");
                        final String lokasi = pesananObject.getString("lokasi");
                        String saldo = pesananObject.getString("saldo");
                        String tipe = pesananObject.getString("tipe");
                        String nama = pesananObject.getString("nama");
                        String telepon = pesananObject.getString("telepon");
                        String alamat = pesananObject.getString("alamat");
                        String keterangan = pesananObject.getString("keterangan");
                        String rating = pesananObject.getString("rating");
                        String review = pesananObject.getString("review");
                        review_reply = pesananObject.getString("review_reply");
                        String preorder = pesananObject.getString("preorder");
                        String print = pesananObject.getString("print");
                        String konfirmasi = pesananObject.getString("konfirmasi");

                        textViewOrderCode.setText(kodepesanan);
                        // Tapping the code copies it through copyData.
                        textViewOrderCode.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                copyData(kodepesanan);
                            }
                        });
                        textViewOrderTime.setText(waktu);
                        textViewOrderStatus.setText(status_title);
                        textViewOrderStatus.setTextColor(Color.parseColor(dataPref.getColor()));

                        // The seller note and its container show only for a non-empty note;
                        // otherwise layoutSellerNote stays GONE from onCreate.
                        if(keteranganseller.length() > 0){
                            textViewOrderSellerNote.setText(keteranganseller);
                            textViewOrderSellerNote.setVisibility(View.VISIBLE);
                            textViewOrderSellerNote.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    copyData(keteranganseller);
                                }
                            });
                            layoutSellerNote.setVisibility(View.VISIBLE);
                        }else{
                            textViewOrderSellerNote.setVisibility(View.GONE);
                        }

                        // "0" means there is no preorder text; any other value is shown as
                        // received.
                        if(!preorder.equals("0")){
                            textViewOrderPreorder.setText(preorder);
                            textViewOrderPreorder.setVisibility(View.VISIBLE);
                        }else{
                            textViewOrderPreorder.setVisibility(View.GONE);
                        }

                        // The receipt row needs all three: status "2", tipe "0" and a berat other
                        // than "0"; an order with orderVersion "2" passes this check but still
                        // keeps the row hidden.
                        if(status.equals("2") && tipe.equals("0") && !berat.equals("0")){
                            //tipe delivery dan dikirim lewat jasa kurir
                            if(!orderVersion.equals("2")) {
                                layoutReceipt.setVisibility(View.VISIBLE);
                                imageButtonReceiptCopy.setColorFilter(Color.parseColor(dataPref.getColor()), PorterDuff.Mode.SRC_ATOP);
                                buttonReceipt.setTextColor(Color.parseColor(dataPref.getColor()));
                                // For the "cod" courier (any letter case) the receipt value is
                                // shown alone, with no tracking action and no copy button.
                                if (kurir.toLowerCase().equals("cod")) {
                                    buttonReceipt.setText(resi.toUpperCase());
                                    imageButtonReceiptCopy.setVisibility(View.GONE);
                                } else {
                                    buttonReceipt.setText("Lacak Resi: " + resi.toUpperCase());
                                    // Other couriers get a tracking button that opens
                                    // WebViewActivity on a URL built from the member email, kode,
                                    // username and kodepesanan.
                                    buttonReceipt.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(PesananDetailActivity.this, WebViewActivity.class);
                                            intent.putExtra("url", "https://storefront.example/cekresi/app?e=" + dataPref.getMemberEmail() + "&k=" + dataPref.getMemberKode() + "&i=" + dataPref.getUsername() + "&kode=" + kodepesanan);
                                            startActivity(intent);
                                        }
                                    });

                                    imageButtonReceiptCopy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            copyData(resi);
                                        }
                                    });
                                }
                            }
                        }else{
                            layoutReceipt.setVisibility(View.GONE);
                        }

                        // For tipe "2" or "3" only the plain "pesanan" text is shown; recipient,
                        // sender and rating sections are hidden.
                        if(tipe.equals("2") || tipe.equals("3")){
                            layoutPesananSaldo.setVisibility(View.VISIBLE);
                            layoutPenerima.setVisibility(View.GONE);
                            layoutPengirim.setVisibility(View.GONE);
                            layoutTestimoni.setVisibility(View.GONE);

                            textViewPesananSaldo.setText(pesanan);
                        }else if(tipe.equals("0")) {
                            //jika dikirim barang
                            textViewNama.setText(nama);
                            textViewTelepon.setText(telepon);
                            textViewAlamat.setText(alamat);
                            textViewKeterangan.setText(keterangan);

                            if (keterangan.length() < 1) {
                                textViewKeterangan.setVisibility(View.GONE);
                            }

                            // Only "delivery" and "instore" couriers get the map; one listener
                            // object is shared by the button and the whole map layout.
                            if(kurir.toLowerCase().equals("delivery") || kurir.toLowerCase().equals("instore")) {
                                setMap(latitude, longitude);

                                Button buttonMap = (Button) viewDetailPesanan.findViewById(R.id.buttonMap);
                                // By default a tap opens StatusLokasiActivity with the key and the
                                // raw latitude and longitude strings.
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(PesananDetailActivity.this, StatusLokasiActivity.class);
                                        intent.putExtra("kodepesanan", kodepesanan);
                                        intent.putExtra("latitude", latitude);
                                        intent.putExtra("longitude", longitude);
                                        startActivity(intent);
                                    }
                                };
                                // For "instore" the listener is replaced before being attached, so
                                // a tap instead opens the "lokasi" value as a URI with
                                // ACTION_VIEW, and the address line is hidden.
                                if(kurir.toLowerCase().equals("instore")){
                                    buttonMap.setText("Petunjuk Arah ke Toko");
                                    listener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lokasi));
                                            startActivity(intent);
                                        }
                                    };
                                }
                                buttonMap.setOnClickListener(listener);
                                layoutMap.setOnClickListener(listener);
                                layoutMap.setVisibility(View.VISIBLE);

                                if(kurir.toLowerCase().equals("instore")){
                                    textViewAlamat.setVisibility(View.GONE);
                                }
                            }

                            layoutPenerima.setVisibility(View.VISIBLE);
                            layoutPesananSaldo.setVisibility(View.GONE);

                            // For tipe "0", rating is editable at status "2" and read-only at
                            // status "4"; any other status hides it.
                            if (status.equals("2")) {
                                layoutTestimoni.setVisibility(View.VISIBLE);
                                enableTestimoni(true, rating, review);
                            } else if (status.equals("4")) {
                                layoutTestimoni.setVisibility(View.VISIBLE);
                                enableTestimoni(false, rating, review);
                            } else {
                                layoutTestimoni.setVisibility(View.GONE);
                            }

                            // The sender block appears only when dropship is "1".
                            if (dropship.equals("1")) {
                                textViewDropshipNama.setText(dropship_nama);
                                textViewDropshipKeterangan.setText(dropship_keterangan);
                                layoutPengirim.setVisibility(View.VISIBLE);
                            } else {
                                layoutPengirim.setVisibility(View.GONE);
                            }
                        }else if(tipe.equals("1")){
                            layoutPenerima.setVisibility(View.GONE);
                            layoutPengirim.setVisibility(View.GONE);
                            layoutPesananSaldo.setVisibility(View.GONE);
                            if (status.equals("1")) {
                                layoutTestimoni.setVisibility(View.VISIBLE);
                                enableTestimoni(true, rating, review);
                            } else if (status.equals("4")) {
                                layoutTestimoni.setVisibility(View.VISIBLE);
                                enableTestimoni(false, rating, review);
                            } else {
                                layoutTestimoni.setVisibility(View.GONE);
                            }
                        }else{
                            layoutPesananSaldo.setVisibility(View.GONE);
                        }

                        // The payment section is considered only when status and saldo are both
                        // "0"; the total is copyable, and the payment web page loads only when
                        // konfirmasi is "1".
                        if (status.equals("0") && saldo.equals("0")) {
                            TextView textViewTotalBayar = (TextView) viewDetailPesanan.findViewById(R.id.textViewTotalBayar);
                            textViewTotalBayar.setText(total);
                            textViewTotalBayar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    copyData(total);
                                }
                            });
                            if (konfirmasi.equals("1")) {
                                setWebView();
                                webViewPembayaran.setVisibility(View.VISIBLE);
                                layoutPembayaran.setVisibility(View.VISIBLE);
                            } else {
                                webViewPembayaran.setVisibility(View.GONE);
                                layoutPembayaran.setVisibility(View.GONE);
                            }
                        } else {
                            layoutPembayaran.setVisibility(View.GONE);
                        }

                        layoutOrderStatus.setVisibility(View.VISIBLE);

                        // Header and footer are added before setAdapter at the end of this block;
                        // on older platform versions ListView throws if they are added after the
                        // adapter is set.
                        listViewPesananDetail.addHeaderView(viewDetailPesanan);

                        LinearLayout layoutShipment = (LinearLayout) viewTotal.findViewById(R.id.layoutShipment);
                        TextView textViewShipmentName = (TextView) viewTotal.findViewById(R.id.textViewShipmentName);
                        TextView textViewShipment = (TextView) viewTotal.findViewById(R.id.textViewShipment);

                        // For tipe "0" the shipment row reads kurir and berat, e.g. kurir
                        // "delivery" and berat "500" give "delivery (500)"; "instore" replaces the
                        // courier name with a fixed label.
                        if(tipe.equals("0")) {
                            textViewShipmentName.setText(kurir + " (" + berat + ")");
                            if(kurir.toLowerCase().equals("instore")){
                                textViewShipmentName.setText("Ambil di Toko (" + berat + ")");
                            }
                            textViewShipment.setText(ongkir);
                            layoutShipment.setVisibility(View.VISIBLE);
                        }else{
                            layoutShipment.setVisibility(View.GONE);
                        }

                        LinearLayout layoutDiskon = (LinearLayout) viewTotal.findViewById(R.id.layoutDiskon);
                        TextView textViewNamaDiskon = (TextView) viewTotal.findViewById(R.id.textViewNamaDiskon);
                        TextView textViewDiskon = (TextView) viewTotal.findViewById(R.id.textViewDiskon);

                        // A diskon of "0" hides the discount row; otherwise the voucher name and
                        // amount are shown.
                        if(!diskon.equals("0")){
                            textViewNamaDiskon.setText(voucher);
                            textViewDiskon.setText(diskon);
                            layoutDiskon.setVisibility(View.VISIBLE);
                        }else{
                            layoutDiskon.setVisibility(View.GONE);
                        }

                        LinearLayout layoutKodePembayaran = (LinearLayout) viewTotal.findViewById(R.id.layoutKodePembayaran);
                        TextView textViewPembayaranKode = (TextView) viewTotal.findViewById(R.id.textViewPembayaranKode);

                        // The payment code row follows the same rule: "0" means there is no code.
                        if(!kodePembayaran.equals("0")){
                            textViewPembayaranKode.setText(kodePembayaran);
                            layoutKodePembayaran.setVisibility(View.VISIBLE);
                        }else{
                            layoutKodePembayaran.setVisibility(View.GONE);
                        }

                        TextView textViewTotal = (TextView) viewTotal.findViewById(R.id.textViewTotal);
                        textViewTotal.setText(total);

                        // The footer with the totals is attached only for tipe "0" or "1"; for
                        // other types the total is still set but never shown.
                        if(tipe.equals("0") || tipe.equals("1")) {
                            listViewPesananDetail.addFooterView(viewTotal);
                            textViewDataPesanan.setVisibility(View.VISIBLE);
                        }else{
                            textViewDataPesanan.setVisibility(View.GONE);
                        }

                        JSONArray pesananItemArray = pesananObject.getJSONArray("pesanan_item");
                        BarangItem item;
                        String idpengirimanFlag = "";
                        // Builds one BarangItem per array entry in server order; every item is
                        // tagged with the same idpesanan from the parent object.
                        for(int i = 0; i < pesananItemArray.length(); i++){
                            JSONObject pesananItemObject = pesananItemArray.getJSONObject(i);
                            item = new BarangItem();

                            item.setStatus(pesananItemObject.getString("status"));
                            item.setNama(pesananItemObject.getString("nama"));
                            item.setHarga(pesananItemObject.getString("harga"));
                            item.setHargaTotal(pesananItemObject.getString("harga_total"));
                            item.setGambar(pesananItemObject.getString("gambar"));
                            item.setKota(pesananItemObject.getString("kota"));
                            item.setOngkir(pesananItemObject.getString("ongkir"));
                            item.setResi(pesananItemObject.getString("resi"));
                            item.setKurir(pesananItemObject.getString("kurir"));
                            item.setKodepesanan(pesananItemObject.getString("kodepesanan"));
                            item.setIdpengiriman(pesananItemObject.getString("idpengiriman"));
                            // setTotal(true) marks the first item of each run of equal
                            // idpengiriman values, compared only with the previous item, so ids A,
                            // A, B, A give true, false, true, true.
                            if(!idpengirimanFlag.equals(pesananItemObject.getString("idpengiriman"))){
                                item.setTotal(true);
                                idpengirimanFlag = pesananItemObject.getString("idpengiriman");
                            }else{
                                item.setTotal(false);
                            }
                            item.setIdpesanan(idpesanan);

                            barangItems.add(item);
                        }

                        // The adapter is created only after the loop, so it receives the complete
                        // list.
                        orderAdapter = new OrderAdapter(PesananDetailActivity.this, barangItems);
                        listViewPesananDetail.setAdapter(orderAdapter);

                        // The print button and the payment-confirmation button are shown only when
                        // their flags are exactly "1".
                        imageButtonPrint.setVisibility(print.equals("1") ? View.VISIBLE : View.GONE);
                        buttonKonfirmasiPembayaran.setVisibility(konfirmasi.equals("1") ? View.VISIBLE : View.GONE);
                    }else{
                        Toast.makeText(PesananDetailActivity.this, message, Toast.LENGTH_LONG).show();
                        dataPref.setMember(null, null, null, null, false);
                        Intent loginIntent = new Intent(PesananDetailActivity.this, LoginActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(loginIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                Toast.makeText(PesananDetailActivity.this, "Gagal terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();

                finish();
            }
        }
    }

    /**
     * Copies text to the clipboard with the API available on the device and always confirms with a
     * short toast; it is used for the code, seller note, receipt and total.
     */
    public void copyData(String data){
        // The content ClipboardManager with ClipData exists only from API 11; older devices use
        // the text ClipboardManager's setText.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText ("Pesanan", data);
            clipboard.setPrimaryClip(clip);
        }else{
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(data);
        }

        Toast.makeText(PesananDetailActivity.this, "Disalin", Toast.LENGTH_SHORT).show();
    }

    /**
     * With enable true the rating form becomes editable and its submit handler is attached; with
     * false it shows the saved rating and review read-only and reads the review_reply field, which
     * must already be set.
     */
    private void enableTestimoni(boolean enable, String rating, String review){
        if(enable) {
            layoutTestimoniButton.setVisibility(View.VISIBLE);
            textViewTestimoniDescription.setVisibility(View.VISIBLE);
            // The editable path does not prefill the review, so the member always starts with the
            // text from the layout.
            editTextTestimoni.setEnabled(true);
            editTextTestimoni.setLines(3);
            buttonKonfirmasi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard first so that any toast or the progress dialog is
                    // not covered.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // A rating must be picked before the text is checked; the review must be
                    // longer than 2 characters, so "ab" is rejected and "abc" is sent.
                    if (!radioButtonLike.isChecked() && !radioButtonDislike.isChecked()){
                        showToast.Toast("Pilih penilaian terlebih dahulu, tap pada ikon jempol");
                    }else if(editTextTestimoni.getText().toString().length() > 2){
                        //submit testimoni
                        if(radioButtonLike.isChecked()){
                            // rating_value is "1" for like and "2" for dislike; SubmitTestimoni
                            // sends it together with review_value and idpesanan.
                            rating_value = "1";
                        }else if(radioButtonDislike.isChecked()){
                            rating_value = "2";
                        }
                        review_value = editTextTestimoni.getText().toString();
                        new SubmitTestimoni().execute();
                    }else{
                        showToast.Toast("Mohon tuliskan testimoni dengan benar");
                    }
                }
            });
        }else{
            layoutTestimoniButton.setVisibility(View.GONE);
            textViewTestimoniDescription.setVisibility(View.GONE);
            // The read-only field is given a white background and dark text so the disabled
            // EditText still reads as normal content.
            editTextTestimoni.setBackgroundColor(Color.parseColor("#ffffff"));
            editTextTestimoni.setTextColor(getResources().getColor(R.color.colorDark));
            editTextTestimoni.setEnabled(false);
            editTextTestimoni.setText(review);

            radioButtonLike.setEnabled(false);
            radioButtonDislike.setEnabled(false);
            // Only "1" checks like; any other rating, including an empty string, shows dislike.
            if(rating.equals("1")){
                radioButtonLike.setChecked(true);
                radioButtonDislike.setChecked(false);
            }else {
                radioButtonLike.setChecked(false);
                radioButtonDislike.setChecked(true);
            }

            // The reply appears only when it is neither empty nor the text "null", which is what a
            // JSON null becomes through getString.
            if(!review_reply.equals("") && !review_reply.equals("null")){
                textViewReviewReply.setText(review_reply);
                layoutReviewReply.setVisibility(View.VISIBLE);
            }else{
                layoutReviewReply.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws the location once the map is ready; the callback runs later on the main thread, so the
     * strings are captured as final.
     */
    private void setMap(final String lat, final String lon){
        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Double.valueOf throws NumberFormatException for non-numeric or empty coordinate
                // strings.
                double latitude = Double.valueOf(lat);
                double longitude = Double.valueOf(lon);

                LatLng latLng;

                // If neither fine nor coarse location permission is granted, only a toast is
                // shown: no marker is added and the camera is not moved.
                if (ActivityCompat.checkSelfPermission(PesananDetailActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PesananDetailActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showToast.Toast("Aplikasi tidak diberikan izin mengakses lokasi. Lakukan pengaturan untuk memberikan izin akses lokasi.");
                } else {
                    // The my-location layer is enabled but its button is hidden, so the camera
                    // stays centred on the record's coordinates.
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                    latLng = new LatLng(latitude, longitude);

                    // The marker starts with the default icon; PicassoMarker acts as the Picasso
                    // target that receives the loaded image, resized to marker_size, for this
                    // marker.
                    Marker marker = googleMap.addMarker(new MarkerOptions().position(latLng));
                    PicassoMarker picassoMarker = new PicassoMarker(marker);
                    Picasso.with(PesananDetailActivity.this)
                            .load("https://storefront.example/data/marker/?tipe=customer&idtoko=" + dataPref.getUsername())
                            .resizeDimen(R.dimen.marker_size, R.dimen.marker_size)
                            .into(picassoMarker);

                    // Centres the camera on the same coordinates at zoom level 15.
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(15).build()));
                }
            }
        });
    }

    /**
     * Sets up the payment web view and loads it; it is called only from the payment branch of
     * GetPesananDetail.onPostExecute, when konfirmasi is "1".
     */
    private void setWebView(){
        webViewPembayaran.getSettings().setJavaScriptEnabled(true);
        // Pages in this view can call the methods of WebApp through the JavaScript name "Android".
        webViewPembayaran.addJavascriptInterface(new WebApp(this), "Android");
        webViewPembayaran.getSettings().setGeolocationEnabled(true);
        webViewPembayaran.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webViewPembayaran.getSettings().setBuiltInZoomControls(true);
        webViewPembayaran.getSettings().setDisplayZoomControls(false);
        webViewPembayaran.setHorizontalScrollBarEnabled(false);
        webViewPembayaran.setVerticalScrollBarEnabled(false);

        // Downloads are not handled in the view; the download URL is passed to another app through
        // ACTION_VIEW.
        webViewPembayaran.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // Set WebViewClient
        webViewPembayaran.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page is passed to ConnectionDetector.showWebView.
                connectionDetector.showWebView(view);

                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page hides the view; a missing image or script does not.
                if (!request.isForMainFrame()) return;
                webViewPembayaran.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                Uri uri = Uri.parse(url);
                return menuAction.setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                return menuAction.setAction(uri);
            }
        });

        // The page URL carries the username and the member name as query values.
        webViewPembayaran.loadUrl("https://storefront.example/data/pembayaran/?idtoko="+dataPref.getUsername()+"&nama="+dataPref.getMemberNama());
    }

    /**
     * Offers two print options in a custom dialog; each button starts its target and then
     * dismisses the dialog.
     */
    public void showPrintPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.layout_print_option, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        Button buttonPrintPDF = (Button) dialogView.findViewById(R.id.buttonPrintPDF);
        Button buttonPrintStruk = (Button) dialogView.findViewById(R.id.buttonPrintStruk);

        buttonPrintPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open browser
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The PDF option opens an external viewer on a URL built from kodepesanan and the
                // member email and kode.
                intent.setData(Uri.parse("https://printorder.example/ekspor/pesanan?kode="+kodepesanan+"&e="+dataPref.getMemberEmail()+"&k="+dataPref.getMemberKode()));
                startActivity(intent);

                dialog.dismiss();
            }
        });

        buttonPrintStruk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //print
                Intent intent = new Intent(PesananDetailActivity.this, PrintActivity.class);
                intent.putExtra("kodepesanan", kodepesanan);
                startActivity(intent);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the rating, review and idpesanan; it is started only from the submit handler set up in
     * enableTestimoni, after those fields are filled.
     */
    class SubmitTestimoni extends AsyncTask<String, String, JSONObject> {
        ProgressDialog progressDialog;
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PesananDetailActivity.this);
            progressDialog.setMessage("Mohon tunggu.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            // Blocks interaction while the rating is sent; dismissed first thing in onPostExecute.
            progressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("username", dataPref.getUsername());
                hashMap.put("email", dataPref.getMemberEmail());
                hashMap.put("kode", dataPref.getMemberKode());
                hashMap.put("idpesanan", idpesanan);
                hashMap.put("rating", rating_value);
                hashMap.put("review", review_value);

                JSONObject json = jsonParser.makeHttpRequest(
                        "https://storefront.example/api/client_api_v2/submit_testimoni", "POST", hashMap);
                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed request returns null, and onPostExecute shows a generic error and finishes
            // the activity.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(json != null) {
                int success;
                String message;
                try {
                    success = json.getInt("success");
                    message = json.getString("message");
                    // The server message is shown for every answer, whether or not the submission
                    // succeeded.
                    showToast.Toast(message);

                    // On success the screen reloads by starting a fresh instance with the same key
                    // and finishing this one; the "to_home" extra is not passed on, so the new
                    // instance's Up button only finishes.
                    if (success == 1) {
                        //reload
                        Intent intent = new Intent(PesananDetailActivity.this, PesananDetailActivity.class);
                        intent.putExtra("kodepesanan", kodepesanan);
                        startActivity(intent);

                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                // The generic error toast is followed by finish, so the member goes back to the
                // previous screen.
                showToast.ToastError();
                finish();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if (item.getItemId() == android.R.id.home){
            if(toHome) {
                Intent homeIntent = new Intent(PesananDetailActivity.this, LoginActivity.class);
                startActivity(homeIntent);
            }
            finish();
        }
        return true;
    }
}
