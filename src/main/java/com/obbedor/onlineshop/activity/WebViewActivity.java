/*
 * Shows one web page, taken from the "url" intent extra, in a WebView with an action bar in the
 * store colour from DataPref. Every navigation request goes to MenuAction.setAction, and its
 * boolean answer decides whether the WebView loads the link itself, so setWebView() is called
 * before any page loads. When a page finishes, the loading bar is hidden and the page title goes
 * into the action bar. Back steps through the WebView history before it closes the screen.
 */
package com.obbedor.onlineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.CustomActionBar;
import com.obbedor.onlineshop.helper.MenuAction;
import com.obbedor.onlineshop.helper.WebApp;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The in-app browser for the "url" extra. Links go through MenuAction with setWebView(), so store
 * links open the app's own screens and other pages stay in this WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    DataPref dataPref;
    WebView webView;
    ProgressBar progressBarLoading;
    MenuAction menuAction;
    CustomActionBar customActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the app-wide default font before setContentView inflates the layout, so the
        // inflated views can pick up the fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_default))
                .setFontAttrId(R.attr.fontPath)
                .build());

        setContentView(R.layout.activity_web_view);
        dataPref = new DataPref(this);
        customActionBar = new CustomActionBar(this);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(dataPref.getColor())));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title starts empty and is replaced by the page's own title once a page finishes
        // loading.
        getSupportActionBar().setTitle(customActionBar.setActionBar(""));

        menuAction = new MenuAction(this);
        menuAction.setWebView();

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.addJavascriptInterface(new WebApp(this), "Android");
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView does not save downloads itself; the download URL goes to whichever
                // app answers ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Both overloads send the URL through the same MenuAction: the String one is called by
            // older platforms and the request one by newer ones. Returning true stops the WebView
            // from loading the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return menuAction.setAction(Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return menuAction.setAction(request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing in this class shows the bar again, so only the first page load displays
                // it.
                progressBarLoading.setVisibility(View.GONE);
                getSupportActionBar().setTitle(customActionBar.setActionBar(view.getTitle()));
            }
        });

        // With no "url" extra the screen still opens, with a blank WebView.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so any menu item counts as handled here, whether or not it
        // is the up button.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first; the activity closes only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
