package com.obbedor.onlineshop.helper;

import android.content.Context;

/**
 * Gives the title text an activity puts in its action bar; a missing title is shown as empty.
 */
public class CustomActionBar {

    Context context;

    public CustomActionBar(Context context) {
        this.context = context;
    }

    public String setActionBar(String title) {
        return title == null ? "" : title;
    }
}
