/*
 * Bridge whose showToast method, marked @JavascriptInterface, lets page JavaScript show a long
 * toast through ShowToast.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebApp {
    Context mContext;
    ShowToast showToast;

    public WebApp(Context c) {
        mContext = c;
        showToast = new ShowToast(mContext);
    }

    @JavascriptInterface
    public void showToast(String toast) {
        showToast.Toast(toast);
    }

}
