/*
 * Shows the payment page for the current user inside a WebView, with the action bar and status bar
 * tinted from the saved theme colour. onCreate configures the WebView and attaches a chrome client
 * for confirm dialogs, a download listener, and a page client that drives the pull-to-refresh
 * spinner and routes links through MenuAction. It then loads the page built from the stored
 * username and member name. Pull-to-refresh reloads the same url field, and the WebView cache is
 * cleared each time the activity stops.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.ConnectionDetector;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.MenuAction;
import com.obbedor.onlineshop.helper.WebApp;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PembayaranActivity extends AppCompatActivity {

    DataPref dataPref;
    ConnectionDetector connectionDetector;
    MenuAction menuAction;
    LinearLayout layoutLoading;
    String url;
    SwipeRefreshLayout swipeRefreshLayoutWebViewPembayaran;
    WebView webViewPembayaran;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Custom font
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        setContentView(R.layout.activity_pembayaran);

        dataPref = new DataPref(this);
        menuAction = new MenuAction(this);
        connectionDetector = new ConnectionDetector(this);

        // Assumes the theme supplies an action bar, since getSupportActionBar() is used without a
        // null check.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));

        // Enabling action bar back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Pembayaran");

        CustomActionBar customActionBar = new CustomActionBar(this);

        // Replaces the plain title set just above with the text returned by CustomActionBar.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Pembayaran"));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Mengubah warna status bar
            int colorStatusBar = Color.parseColor(dataPref.getColor());
            int colorR = Color.red(colorStatusBar);
            int colorB = Color.blue(colorStatusBar);
            int colorG = Color.green(colorStatusBar);
            // Red, green and blue go to rgb in that order even though blue is read first; each is
            // scaled by 0.7 and truncated, so 200, 100, 50 become 140, 70, 35.
            int darkColor = Color.rgb((int) (colorR * 0.7), (int) (colorG * 0.7), (int) (colorB * 0.7));
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(darkColor);
        }

        // Static elements

        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        swipeRefreshLayoutWebViewPembayaran = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebViewPembayaran);
        webViewPembayaran = (WebView) findViewById(R.id.webViewPembayaran);

        // webview allow JavaScript
        webViewPembayaran.getSettings().setJavaScriptEnabled(true);

        // Page scripts can reach the WebApp object under the global name Android, which only works
        // with JavaScript enabled above.
        webViewPembayaran.addJavascriptInterface(new WebApp(this), "Android");

        webViewPembayaran.getSettings().setGeolocationEnabled(true);
        webViewPembayaran.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Memperbolehkan menampilkan kontrol zoom pada WebView
        webViewPembayaran.getSettings().setBuiltInZoomControls(true);

        // Jangan menampilkan kontrol zoom pada WebView
        webViewPembayaran.getSettings().setDisplayZoomControls(false);

        webViewPembayaran.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsConfirm(WebView webview, String url, String message,
                                       final JsResult result) {
                // A page's confirm() becomes a non-cancelable dialog, so it always gets an answer:
                // OK resolves it to true and Cancel to false. Returning true tells the WebView the
                // app shows the dialog itself.
                new AlertDialog.Builder(webview.getContext()).setMessage(message).setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).show();

                return true;
            }
        });

        // Tidak menampilkan scrollbar
        webViewPembayaran.setHorizontalScrollBarEnabled(false);
        webViewPembayaran.setVerticalScrollBarEnabled(false);

        // Allow download file from browser
        webViewPembayaran.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // The download URL is handed to any app that handles ACTION_VIEW rather than being
                // saved by the WebView.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        });

        webViewPembayaran.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Turns the spinner on for loads not started by a pull, so every page load shows
                // progress.
                if (!swipeRefreshLayoutWebViewPembayaran.isRefreshing()){
                    swipeRefreshLayoutWebViewPembayaran.setRefreshing(true);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23 and above a load error hides the WebView and stops the spinner; older
                // devices never call this overload.
                webViewPembayaran.setVisibility(View.GONE);
                if (swipeRefreshLayoutWebViewPembayaran.isRefreshing()){
                    swipeRefreshLayoutWebViewPembayaran.setRefreshing(false);
                }
            }

            public void onPageFinished(WebView view, String url) {
                // The spinner is stopped once loading ends, including loads started by a pull.
                connectionDetector.showWebView(view);
                if (swipeRefreshLayoutWebViewPembayaran.isRefreshing()){
                    swipeRefreshLayoutWebViewPembayaran.setRefreshing(false);
                }
            }

            // Handle link
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Used before API 24; a true result from menuAction.setAction keeps the WebView
                // from loading the link, and false lets it load.
                Uri uri=Uri.parse(url);
                return menuAction.setAction(uri);
            }


            @SuppressLint("NewApi")
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                // The API 24 and later counterpart, sending the request's URI through the same
                // handler.
                Uri uri= request.getUrl();
                return menuAction.setAction(uri);

            }

        });

        // A WebView holds one download listener, so this replaces the one set above with the same
        // ACTION_VIEW hand-off.
        webViewPembayaran.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

         // Uri.encode escapes both values so spaces or ampersands stay inside their parameter; a
         // name "A & B" is sent as A%20%26%20B. The result is kept in the url field for refresh.
         url = "https://os.shopmaker.example/data/pembayaran/?idtoko="+Uri.encode(dataPref.getUsername())+"&nama="+Uri.encode(dataPref.getMemberNama());
        webViewPembayaran.loadUrl(url);

        swipeRefreshLayoutWebViewPembayaran.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the address built in onCreate; onPageStarted finds the spinner already
                // on and leaves it.
                webViewPembayaran.loadUrl(url);
            }
        });



    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen;
        // true is returned for every item.
        if (id == android.R.id.home) {
            finish();
        }

        return true;
    }

    @Override
    protected void onStop() {
        // Passing true also clears the cache's disk files, so each stop drops cached page content.
        webViewPembayaran.clearCache(true);
        super.onStop();
    }
}
