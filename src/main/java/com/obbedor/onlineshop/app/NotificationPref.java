/*
 * Keeps two notification and chat switches and an int counter in a private SharedPreferences file
 * of their own. Each setter stages one value on the editor opened in the constructor and commits
 * it synchronously, and the getters return false or 0 when nothing was stored.
 */
package com.obbedor.onlineshop.app;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPref {
    // Shared Preferences
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "bmsntfctnv1";

    String prefNotification = "prefNotif";
    String prefChat = "prefChat";
    String prefChatNumber = "prefChatNumber";

    public NotificationPref(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Takes a boxed Boolean. Passing null throws NullPointerException when it is unboxed for
     * putBoolean.
     */
    public void setPrefNotification(Boolean value) {
        editor.putBoolean(prefNotification, value);
        editor.commit();
    }

    public boolean getPrefNotification() {
        return pref.getBoolean(prefNotification, false);
    }

    public void setPrefChat(Boolean value) {
        editor.putBoolean(prefChat, value);
        editor.commit();
    }

    public boolean getPrefChat() {
        return pref.getBoolean(prefChat, false);
    }

    public void setPrefChatNumber(int value) {
        editor.putInt(prefChatNumber, value);
        editor.commit();
    }

    public int getPrefChatNumber() {
        return pref.getInt(prefChatNumber, 0);
    }
}
