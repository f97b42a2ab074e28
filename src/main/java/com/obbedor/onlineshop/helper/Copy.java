/*
 * Puts the given string on the system clipboard as plain text labelled "text", then shows a short
 * toast reading "Disalin".
 */
package com.obbedor.onlineshop.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Copies text to the clipboard and says so.
 */
public class Copy {

    Context context;

    public Copy(Context context) {
        this.context = context;
    }

    public void copyData(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "Disalin", Toast.LENGTH_SHORT).show();
    }
}
