package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

/**
 * Tells whether the device has a connected network, and shows a web view only while it has one.
 */
public class ConnectionDetector {

    Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) return false;
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showWebView(WebView webView) {
        webView.setVisibility(isConnectingToInternet() ? View.VISIBLE : View.GONE);
    }
}
