/*
 * Shows a web-hosted voucher page for one category inside a WebView, themed with the shop colour
 * kept in DataPref. The integer extra "kategori" picks both the action bar title and the page
 * path. The user's name, email and member code from DataPref are appended as query parameters
 * before loading. While pages load, the WebView client toggles a loading overlay; JavaScript
 * confirm prompts become native dialogs, and downloads are handed to another app through a view
 * intent.
 */
package com.obbedor.onlineshop.activity;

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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EVoucherActivity extends AppCompatActivity {

    WebView webViewEVoucher;
    LinearLayout layoutLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font must be registered before setContentView inflates the layout; the
        // wrapper set in attachBaseContext applies it to views as they are inflated.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_evoucher);

        CustomActionBar customActionBar = new CustomActionBar(this);
        // A missing extra falls back to 1, so a bare intent opens the first category; any value
        // outside 1 to 3 gets the generic title here and the base path below.
        int kategori_voucher = getIntent().getIntExtra("kategori", 1);

        if (kategori_voucher==1) {
            getSupportActionBar().setTitle(customActionBar.setActionBar("Pulsa"));
        } else if (kategori_voucher==2) {
            getSupportActionBar().setTitle(customActionBar.setActionBar("Paket Data"));
        } else if (kategori_voucher==3) {
            getSupportActionBar().setTitle(customActionBar.setActionBar("Listrik"));
        } else {
            getSupportActionBar().setTitle(customActionBar.setActionBar("E-Voucher"));
        }

        DataPref df = new DataPref(this);

        // Color.parseColor throws IllegalArgumentException unless the stored value is a colour
        // string such as "#3366CC".
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(df.getColor())));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar uses a darker shade of the theme colour
            int color = Color.parseColor(df.getColor());
            int red = Color.red(color);
            int blue = Color.blue(color);
            int green = Color.green(color);
            // Each channel keeps 70% and the int cast truncates it, e.g. #3366CC gives red 51 to
            // 35, green 102 to 71 and blue 204 to 142, i.e. #23478E.
            red = (int) (red * 0.7);
            green = (int) (green * 0.7);
            blue = (int) (blue * 0.7);
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws the system bar backgrounds
            // itself, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(red,green,blue));
        }

        layoutLoading = (LinearLayout)findViewById(R.id.layoutLoading);
        webViewEVoucher = (WebView)findViewById(R.id.webViewEVoucher);

        webViewEVoucher.getSettings().setJavaScriptEnabled(true);
        webViewEVoucher.getSettings().setGeolocationEnabled(true);
        webViewEVoucher.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewEVoucher.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Returning true tells the WebView the app owns this prompt; the page's confirm()
                // stays blocked until result.confirm or result.cancel runs, and the dialog is not
                // cancelable, so one of its two buttons always resolves it.
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .show();
                return true;
            }
        });
        webViewEVoucher.setHorizontalScrollBarEnabled(false);
        webViewEVoucher.setVerticalScrollBarEnabled(false);
        webViewEVoucher.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The file is not saved here: its URL is opened through ACTION_VIEW in whatever
                // app handles it, and userAgent, mimetype and size are ignored.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webViewEVoucher.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each new navigation, so the overlay reappears on every page change and
                // is hidden again in onPageFinished.
                layoutLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page counts; a missing image or script does not.
                if (!request.isForMainFrame()) return;
                Toast.makeText(getApplicationContext(), "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
                layoutLoading.setVisibility(View.GONE);
                // The WebView itself is hidden too, and nothing in this class shows it again, so
                // after a main-frame failure the screen stays empty until the activity is
                // reopened.
                webViewEVoucher.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                layoutLoading.setVisibility(View.GONE);
            }
        });

        // Base path used when kategori is not 1, 2 or 3.
        String url = "https://os.voucherhost.example/evoucher/";
        if (kategori_voucher==1) {
            url = "https://os.voucherhost.example/evoucher/pulsa";
        } else if (kategori_voucher==2) {
            url = "https://os.voucherhost.example/evoucher/data";
        } else if (kategori_voucher==3) {
            url = "https://os.voucherhost.example/evoucher/lisrik";
        }

        // Uri.encode percent-escapes each value so reserved characters cannot split the query,
        // e.g. username "a b&c" is sent as i=a%20b%26c.
        url = url + "?i=" + Uri.encode(df.getUsername()) + "&e=" + Uri.encode(df.getMemberEmail()) + "&k=" + Uri.encode(df.getMemberKode());

        // clearCache(true) also removes disk-cached files, so the page and its resources are
        // fetched fresh on each open.
        webViewEVoucher.clearCache(true);
        webViewEVoucher.loadUrl(url);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, but only Up finishes the activity.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }
}
