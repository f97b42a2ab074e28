/*
 * Shows one order's status page inside a WebView, coloured with the stored theme colour, with
 * buttons to call, chat, confirm payment or print. onCreate binds the views and reads flags from
 * the launching Intent to decide which buttons appear. It then calls getStatus, which loads the
 * page for the order code along with the member's email and code taken from DataPref. The
 * WebViewClient links the swipe-refresh spinner to page loading, hides the WebView when the main
 * page fails, and sends link clicks to MenuAction. Pulling down reloads the same order code, and
 * onStop clears the WebView cache.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.MenuAction;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CekStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            // The default font is registered before setContentView inflates the layout, and
            // attachBaseContext wraps the context, so Calligraphy applies this font to the
            // inflated views.
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                    .setDefaultFontPath(getString(R.string.font_default))
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
        }

        setContentView(R.layout.activity_cek_status);
        // Load preferences
        dataPref = new DataPref(this);
        menuAction = new MenuAction(this);

        // Setup Action Bar
        ActionBar actionBar = getSupportActionBar();
        // Color.parseColor throws IllegalArgumentException if the stored string is not a valid
        // colour, and getSupportActionBar returns null if the theme provides no action bar.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CustomActionBar customActionBar = new CustomActionBar(this);
        // The visible title is whatever CustomActionBar.setActionBar returns for the fixed label.
        String namaaplikasicustom = customActionBar.setActionBar("Detail Pesanan");
        getSupportActionBar().setTitle(namaaplikasicustom);

        // Memberi warna pada status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int warnastatusbar = Color.parseColor(dataPref.getColor());
            int r = Color.red(warnastatusbar);
            int b = Color.blue(warnastatusbar);
            int g = Color.green(warnastatusbar);
            // Each channel is scaled to 70% and truncated, giving a darker status bar. For
            // example, #3366CC (51, 102, 204) becomes (35, 71, 142).
            int colorbaru = Color.rgb((int) (r * 0.7), (int) (g * 0.7), (int) (b * 0.7));
            Window window = getWindow();
            // setStatusBarColor takes effect only while the window draws its own system bar
            // backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorbaru);
        }

        username = dataPref.getUsername();
        website = dataPref.getWebsite();
        buttonKonfirmasiPembayaran = findViewById(R.id.buttonKonfirmasiPembayaran);
        layoutLoading = findViewById(R.id.layoutLoading);
        // The loading layout starts hidden; the swipe-refresh spinner shows load progress instead.
        layoutLoading.setVisibility(View.GONE);
        layoutButton = findViewById(R.id.layoutButton);
        layoutButton.setBackgroundColor(Color.parseColor(dataPref.getColor()));

        webViewStatus = findViewById(R.id.webViewStatus);
        swipeRefreshLayoutWebViewStatus = findViewById(R.id.swipeRefreshLayoutWebViewStatus);
        imageButtonHubungi = findViewById(R.id.imageButtonHubungi);
        imageButtonChat = findViewById(R.id.imageButtonChat);
        imageButtonPrint = findViewById(R.id.imageButtonPrint);
        // A getMenuChat value of 0 hides the chat button, and any other value shows it.
        if (dataPref.getMenuChat() == 0) {
            imageButtonChat.setVisibility(View.GONE);
        } else {
            imageButtonChat.setVisibility(View.VISIBLE);
        }
        imageButtonHubungi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CekStatusActivity.this, HubungiActivity.class);
                startActivity(i);
            }
        });
        imageButtonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CekStatusActivity.this, ChatActivity.class);
                startActivity(i);
            }
        });
        imageButtonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrintPopUp();
            }
        });
        Intent intent = getIntent();
        // When opened with the "pemberitahuan" extra, nothing loads if the order code is null or
        // empty. Otherwise getStatus runs with whatever code the Intent carries, without that
        // check.
        if (intent.getBooleanExtra("pemberitahuan", false)) {
            kodepesanan = intent.getStringExtra("kodepesanan");
            if (kodepesanan != null && !kodepesanan.equals("")) {
                getStatus(kodepesanan);
            }
        } else {
            kodepesanan = intent.getStringExtra("kodepesanan");
            getStatus(kodepesanan);
        }
        // Both the "konfirmasi" and "print" extras default to false, so these buttons stay hidden
        // unless the caller asks for them.
        if (!intent.getBooleanExtra("konfirmasi", false)) {
            buttonKonfirmasiPembayaran.setVisibility(View.GONE);
        } else {
            buttonKonfirmasiPembayaran.setVisibility(View.VISIBLE);
        }
        if (!intent.getBooleanExtra("print", false)) {
            imageButtonPrint.setVisibility(View.GONE);
        } else {
            imageButtonPrint.setVisibility(View.VISIBLE);
        }
        // onBackPressed reads this flag to decide whether to open MainFragmentActivity before
        // closing.
        fromPesanan = intent.getBooleanExtra("pesanan", false);
        buttonKonfirmasiPembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // kodepesanan is read when the button is clicked, and it is sent together with the
                // fromStatus flag.
                Intent i = new Intent(CekStatusActivity.this, KonfirmasiActivity.class);
                i.putExtra("fromStatus", true);
                i.putExtra("kodepesanan", kodepesanan);
                startActivity(i);
            }
        });
        // JavaScript is enabled here, and its confirm() dialogs are answered by the chrome client
        // set below.
        webViewStatus.getSettings().setJavaScriptEnabled(true);
        webViewStatus.getSettings().setGeolocationEnabled(true);
        webViewStatus.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewStatus.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                {
                    // The dialog cannot be cancelled, so it closes only through OK or Cancel. Each
                    // of those settles the JsResult that the page's script is waiting on.
                    new AlertDialog.Builder(view.getContext())
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                            .show();
                }
                // Returning true tells the WebView that this dialog is handled here, so it shows
                // none of its own.
                return true;
            }
        });
        webViewStatus.setHorizontalScrollBarEnabled(false);
        webViewStatus.setVerticalScrollBarEnabled(false);
        webViewStatus.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                {
                    // A download is not handled inside the WebView; its URL is passed as an
                    // ACTION_VIEW intent to whichever app can open it.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });
        webViewStatus.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The check avoids resetting the spinner when a pull gesture has already started
                // it.
                if (!swipeRefreshLayoutWebViewStatus.isRefreshing()) {
                    swipeRefreshLayoutWebViewStatus.setRefreshing(true);
                }
                // Shown again after an earlier failed load.
                webViewStatus.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On a load error the WebView is hidden and the spinner stopped, so a failed page
                // is not left showing. A missing image or script is no failed page.
                if (!request.isForMainFrame()) return;
                webViewStatus.setVisibility(View.GONE);
                Toast.makeText(CekStatusActivity.this, "Tidak dapat terhubung ke server.", Toast.LENGTH_LONG).show();
                // The spinner is stopped here because onPageFinished may not be the only callback
                // left to stop it after a failure.
                if (swipeRefreshLayoutWebViewStatus.isRefreshing()) {
                    swipeRefreshLayoutWebViewStatus.setRefreshing(false);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (swipeRefreshLayoutWebViewStatus.isRefreshing()) {
                    swipeRefreshLayoutWebViewStatus.setRefreshing(false);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // MenuAction.setAction decides the outcome. If it returns true, the WebView skips
                // the URL; if it returns false, the WebView loads the URL itself.
                Uri uri = Uri.parse(url);
                return menuAction.setAction(uri);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer WebView versions call this request-based overload. It returns the same
                // result as the string-based one above.
                Uri uri = request.getUrl();
                return menuAction.setAction(uri);
            }
        });
        swipeRefreshLayoutWebViewStatus.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the code saved in onCreate. onPageStarted keeps the spinner
                // running, and either onPageFinished or a main-frame error stops it.
                getStatus(kodepesanan);
            }
        });
    }

    /**
     * Offers two print choices from layout_print_option, and each choice closes the dialog once it
     * has started its activity. The PDF choice opens an export page in an outside app, passing the
     * order code and the member's email and code as query parameters. The receipt choice opens
     * PrintActivity with the order code.
     */
    public void showPrintPopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is null because the AlertDialog supplies the parent view when setView attaches
        // the layout.
        final View dialogView = inflater.inflate(R.layout.layout_print_option, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        final Button buttonPrintPDF = dialogView.findViewById(R.id.buttonPrintPDF);
        final Button buttonPrintStruk = dialogView.findViewById(R.id.buttonPrintStruk);
        buttonPrintPDF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://export.example/ekspor/pesanan?kode=" + kodepesanan + "&e=" + dataPref.getMemberEmail() + "&k=" + dataPref.getMemberKode()));
                startActivity(i);
                dialog.dismiss();
            }
        });
        buttonPrintStruk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CekStatusActivity.this, PrintActivity.class);
                i.putExtra("kodepesanan", kodepesanan);
                startActivity(i);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured fonts while views are
        // inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * These fields are shared by onCreate, its listeners and the methods below. kodepesanan is set
     * once in onCreate, then read again on each refresh, payment confirmation and print.
     */
    boolean fromPesanan = false;
    DataPref dataPref;
    MenuAction menuAction;
    AlertDialog alertDialog;
    LinearLayout layoutButton, layoutLoading;
    Button buttonKonfirmasiPembayaran;
    WebView webViewStatus;
    SwipeRefreshLayout swipeRefreshLayoutWebViewStatus;
    String kode, kodepesanan, username, website;
    TextView textViewStatus, textViewResi;
    ImageButton imageButtonHubungi, imageButtonChat, imageButtonPrint;

    public void getStatus(String kodePesanan) {
        // Each value passes through Uri.encode, so a character like & stays inside its own
        // parameter; for example, "ab&c" is sent as "ab%26c". Results arrive asynchronously
        // through the WebViewClient callbacks set in onCreate.
        webViewStatus.loadUrl("https://api.example/api/client_api_v2/status2?kode=" + Uri.encode(kodePesanan) + "&e=" + Uri.encode(dataPref.getMemberEmail()) + "&k=" + Uri.encode(dataPref.getMemberKode()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home (up) arrow closes the screen. Every item is reported as handled because
        // the method returns true for all of them.
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with the "pesanan" flag, Back first starts
        // MainFragmentActivity and then closes this screen. Otherwise finish simply returns to the
        // previous screen on the back stack.
        if(fromPesanan){
            Intent i = new Intent(CekStatusActivity.this, MainFragmentActivity.class);
            startActivity(i);
        }
        finish();
    }

    @Override
    protected void onStop() {
        // Passing true also deletes cached files on disk, so the next status load is fetched from
        // the server.
        webViewStatus.clearCache(true);
        super.onStop();
    }

}
