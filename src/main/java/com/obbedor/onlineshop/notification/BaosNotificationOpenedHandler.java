/*
 * Sends a tap on a OneSignal notification to a screen chosen by the payload's "activity" value. An
 * info push opens PemberitahuanActivity. Proses, lokasi and chat open order detail, order location
 * status or chat, but only when the payload email equals the stored member email. A url push goes
 * to MenuAction, with PemberitahuanActivity as the fallback, and anything else ends at
 * LoginActivity. Each launch goes through the application context with a fresh, cleared task, and
 * a tap whose payload has no additional data starts nothing.
 */
package com.obbedor.onlineshop.notification;

import android.content.Intent;
import android.net.Uri;

import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PesananDetailActivity;
import com.obbedor.onlineshop.activity.StatusLokasiActivity;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.helper.MenuAction;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class BaosNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    // This fires when a notification is opened by tapping on it.
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;

        if (data != null) {
            DataPref dataPref = new DataPref(BaosApplication.getContext());
            // This is null when the key is missing, so every branch checks it before equals, and a
            // null value falls through to the login screen.
            String activity = data.optString("activity", null);
            String email = data.optString("email", null);
            if (activity != null && activity.equals("info")) {
                Intent intent = new Intent(BaosApplication.getContext(), PemberitahuanActivity.class);
                // The application context is not an Activity, so NEW_TASK is needed to start from
                // it, and CLEAR_TASK drops any screens already in that task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("to_home", true);
                BaosApplication.getContext().startActivity(intent);
            } else if (activity != null && activity.equals("proses") && email != null && email.equals(dataPref.getMemberEmail())) {
                // kodepesanan is null when the key is absent and is passed on as it is.
                String kodepesanan = data.optString("kodepesanan", null);
                Intent intent = new Intent(BaosApplication.getContext(), PesananDetailActivity.class);
                intent.putExtra("kodepesanan", kodepesanan);
                intent.putExtra("pemberitahuan", true);
                intent.putExtra("to_home", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaosApplication.getContext().startActivity(intent);
            } else if (activity != null && activity.equals("lokasi") && email != null && email.equals(dataPref.getMemberEmail())) {
                String kodepesanan = data.optString("kodepesanan", null);
                Intent intent = new Intent(BaosApplication.getContext(), StatusLokasiActivity.class);
                intent.putExtra("kodepesanan", kodepesanan);
                intent.putExtra("pemberitahuan", true);
                intent.putExtra("to_home", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaosApplication.getContext().startActivity(intent);
            } else if (activity != null && activity.equals("chat") && email != null && email.equals(dataPref.getMemberEmail())) {
                Intent intent = new Intent(BaosApplication.getContext(), ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("to_home", true);
                BaosApplication.getContext().startActivity(intent);
            } else if (activity != null && activity.equals("url")) {
                // A payload with "activity" set to "url" but no "url" key gives an empty link,
                // which MenuAction cannot open, so the fallback below applies.
                String url = data.optString("url", "");
                Uri uri = Uri.parse(url);

                MenuAction menuAction = new MenuAction(BaosApplication.getContext());
                menuAction.setNewTask();
                // A false result from setAction sends the user to PemberitahuanActivity instead,
                // using the same flags as the info branch.
                if (!menuAction.setAction(uri)) {
                    Intent intent = new Intent(BaosApplication.getContext(), PemberitahuanActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("to_home", true);
                    BaosApplication.getContext().startActivity(intent);
                }
            } else {
                // This is reached for an unknown or missing activity, and for proses, lokasi or
                // chat with a missing or different email. Unlike the other branches, it sets no
                // to_home extra.
                Intent intent = new Intent(BaosApplication.getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaosApplication.getContext().startActivity(intent);
            }
        }
    }
}
