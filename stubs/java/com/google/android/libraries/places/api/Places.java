// Stand-in for the Places SDK, whose place search is Google's server. Only the members this app
// calls; it searches nothing.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static String apiKey;

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static void createClient(Context context) {
        if (apiKey == null) throw new IllegalStateException("Places must be initialized first.");
    }
}
