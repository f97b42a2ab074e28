/*
 * Shows long-duration toasts on the given context: either a caller's message or a fixed Indonesian
 * server-connection error.
 */
package com.obbedor.onlineshop.helper;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

    Context context;

    public ShowToast(Context context) {

        this.context = context;
    }

    public void Toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void ToastError() {
        Toast.makeText(context, "Tidak dapat terhubung ke server. Coba lagi nanti.", Toast.LENGTH_LONG).show();
    }

}
