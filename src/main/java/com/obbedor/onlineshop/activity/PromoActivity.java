/*
 * Shows a store banner page inside a WebView and keeps link navigation close to that page.
 * onCreate colors the action bar and status bar from the stored brand color and sets up the
 * WebView. It then installs handlers for JavaScript confirm dialogs, downloads and page events.
 * Last, it loads a banner URL built from the store username, the bannerId extra and the encoded
 * member name. That URL is kept in the url field so pull-to-refresh can reload it and isPromoPage
 * can compare hosts against it. A tapped link goes first to menuAction.setAction, which closes the
 * screen when it returns true; links that are not https or point to another host go to
 * openExternal.
 */
package com.obbedor.onlineshop.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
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

public class PromoActivity extends AppCompatActivity {

    DataPref dataPref;
    MenuAction menuAction;
    CustomActionBar customActionBar;
    SwipeRefreshLayout swipeRefreshLayoutWebViewPromo;
    WebView webViewPromo;
    String url;
    ConnectionDetector connectionDetector;
    LinearLayout layoutLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the app-wide default font before setContentView inflates the layout, so the
        // inflated views pick it up through the wrapped context from attachBaseContext.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_promo);

        dataPref = new DataPref(this);
        menuAction = new MenuAction(this);
        menuAction.setWebView();
        connectionDetector = new ConnectionDetector(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Info");

        customActionBar = new CustomActionBar(this);
        // The custom title replaces the plain "Info" title set just above; onPageFinished later
        // swaps it for the page's own title.
        getSupportActionBar().setTitle(customActionBar.setActionBar("Loading..."));

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int mainColor = Color.parseColor(dataPref.getColor());
            int r = Color.red(mainColor);
            int g = Color.green(mainColor);
            int b = Color.blue(mainColor);
            double factor = 0.7;
            // Compound assignment casts back to int, so each channel is scaled to 70% and
            // truncated: 200 becomes 140, and 255 becomes 178 rather than 178.5.
            r *= factor;
            g *= factor;
            b *= factor;

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(r, g, b));
        }

        layoutLoading = (LinearLayout) findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.GONE);

        swipeRefreshLayoutWebViewPromo = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayoutWebViewPromo);
        webViewPromo = (WebView) findViewById(R.id.webViewPromo);
        webViewPromo.getSettings().setJavaScriptEnabled(true);
        // Exposes a WebApp instance to page scripts as the global object "Android"; this needs the
        // JavaScript enabled on the line above.
        webViewPromo.addJavascriptInterface(new WebApp(PromoActivity.this), "Android");
        webViewPromo.getSettings().setGeolocationEnabled(true);
        webViewPromo.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webViewPromo.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message).setCancelable(false)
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
                // Returning true tells the WebView that this dialog handles the JsResult, so it
                // does not show its own prompt.
                return true;
            }
        });

        webViewPromo.setHorizontalScrollBarEnabled(false);
        webViewPromo.setVerticalScrollBarEnabled(false);

        webViewPromo.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Hands each download URL to whatever app handles ACTION_VIEW instead of saving it
                // inside the WebView.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        webViewPromo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the refresh spinner for every page load, including ones not started by a
                // pull gesture; the check avoids restarting a spinner that a pull already showed.
                if (!swipeRefreshLayoutWebViewPromo.isRefreshing()) {
                    swipeRefreshLayoutWebViewPromo.setRefreshing(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (swipeRefreshLayoutWebViewPromo.isRefreshing()) {
                    swipeRefreshLayoutWebViewPromo.setRefreshing(false);
                }
                webViewPromo.setVisibility(View.GONE);
                getSupportActionBar().setTitle(customActionBar.setActionBar(view.getTitle()));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Stops the spinner whether the load was started by a pull or by onPageStarted.
                if (swipeRefreshLayoutWebViewPromo.isRefreshing()) {
                    swipeRefreshLayoutWebViewPromo.setRefreshing(false);
                }
                getSupportActionBar().setTitle(customActionBar.setActionBar(view.getTitle()));
                // Runs after the title update, on every finished load, including a reload after an
                // error hid the WebView.
                connectionDetector.showWebView(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri data = Uri.parse(url);
                boolean hasAction = menuAction.setAction(data);
                if (hasAction) {
                    finish();
                    return true;
                }
                if (!isPromoPage(data)) {
                    openExternal(data);
                    return true;
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri data = request.getUrl();
                boolean hasAction = menuAction.setAction(data);
                if (hasAction) {
                    finish();
                    return true;
                }
                if (!isPromoPage(data)) {
                    openExternal(data);
                    return true;
                }
                return false;
            }
        });

        webViewPromo.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        // Uses banner 1 when the launching intent has no bannerId extra.
        int bannerId = getIntent().getIntExtra("bannerId", 1);
        // Encodes the member name so spaces and reserved characters cannot split the query string.
        String memberNama = Uri.encode(dataPref.getMemberNama());
        url = "https://os.shop-builder.example/data/banner/?idtoko="+dataPref.getUsername()+"&banner="+bannerId+"&nama="+memberNama;
        webViewPromo.loadUrl(url);

        swipeRefreshLayoutWebViewPromo.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        // Reloads the URL built in onCreate, not the page currently shown, so a
                        // pull always returns to the banner.
                        webViewPromo.loadUrl(url);
                    }
                }
        );

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private boolean isPromoPage(Uri data) {
        if (data == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && "https".equalsIgnoreCase(data.getScheme())
                && host.equalsIgnoreCase(data.getHost());
    }

    /**
     * Opens the link in another app. When no app can handle it, the exception is only logged and
     * the user stays on the current page.
     */
    private void openExternal(Uri data) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, data));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu selection is passed on to the default handling;
        // only Up actually closes the screen.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    protected void onStop() {
        // Clears the WebView cache, including disk files, every time the screen stops, so the next
        // visit fetches the banner again.
        webViewPromo.clearCache(true);
        super.onStop();
    }
}
