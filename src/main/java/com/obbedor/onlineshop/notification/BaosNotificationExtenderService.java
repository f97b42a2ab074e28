/*
 * Decides, for each incoming OneSignal push, whether and how it is shown, going by the payload's
 * additional data. A push whose username matches the stored one is drawn with the payload title
 * and body, the app icon and the stored color. When the email also matches the member email, a
 * chat push gets its own small icon, is broadcast locally and raises the stored chat count.
 * Returning true stops OneSignal from showing its own version, so pushes with no data or another
 * username are not shown at all.
 */
package com.obbedor.onlineshop.notification;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.app.DataPref;
import com.obbedor.onlineshop.app.NotificationPref;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONObject;

public class BaosNotificationExtenderService extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        JSONObject data = receivedResult.payload.additionalData;
        final DataPref dataPref = new DataPref(BaosApplication.getContext());
        NotificationPref notificationPref = new NotificationPref(BaosApplication.getContext());

        if (data != null) {
            String username = data.optString("username", null);
            // A payload without "activity" reads as "", which matches none of the kinds below.
            final String activity = data.optString("activity", "");
            String email = data.optString("email", null);

            // Both branches need a matching username, and this one also needs the payload email to
            // equal the stored member email. The null check keeps a missing email from reaching
            // equals.
            if (dataPref.getUsername().equals(username) && email != null && email.equals(dataPref.getMemberEmail())) {
                OverrideSettings overrideSettings = new OverrideSettings();
                // The extender runs inside displayNotification and reads data, activity and
                // dataPref captured from this call.
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        builder.setLargeIcon(BitmapFactory.decodeResource(BaosApplication.getContext().getResources(),R.drawable.ico));
                        builder.setContentTitle(data.optString("title", null));
                        builder.setContentText(data.optString("body", null));

                        if (activity.equals("chat")) {
                            builder.setSmallIcon(R.drawable.ic_notif_chat);
                        } else {
                            builder.setSmallIcon(R.drawable.ic_notification);
                        }

                        // Color.parseColor expects a string such as "#FF5722" and throws
                        // IllegalArgumentException on anything it cannot parse.
                        builder.setColor(Color.parseColor(dataPref.getColor()));

                        return builder;
                    }
                };

                // The Android id of the shown notification is sent as idpemberitahuan in the chat
                // broadcast, so receivers get the id of this exact notification.
                OSNotificationDisplayedResult result = displayNotification(overrideSettings);
                int androidNotificationId = result.androidNotificationId;

                if (activity.equals("chat")) {
                    // The broadcast stays inside this process under the action "chat". The count
                    // is read and then rewritten, so a stored 2 becomes 3.
                    Intent intent = new Intent("chat");
                    intent.putExtra("username", username);
                    intent.putExtra("idpemberitahuan", androidNotificationId);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    notificationPref.setPrefChat(true);
                    notificationPref.setPrefChatNumber(notificationPref.getPrefChatNumber() + 1);
                } else if (activity.equals("proses")) {}
                else if (activity.equals("info")) {
                    notificationPref.setPrefNotification(true);
                }
            } else if (dataPref.getUsername().equals(username)) {
                OverrideSettings overrideSettings = new OverrideSettings();
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        builder.setLargeIcon(BitmapFactory.decodeResource(BaosApplication.getContext().getResources(),R.drawable.ico));
                        builder.setContentTitle(data.optString("title", null));
                        builder.setContentText(data.optString("body", null));
                        builder.setSmallIcon(R.drawable.ic_notification);
                        builder.setColor(Color.parseColor(dataPref.getColor()));

                        return builder;
                    }
                };
                displayNotification(overrideSettings);
                if (activity.equals("info")) {
                    notificationPref.setPrefNotification(true);
                }
            }
        }
        return true;
    }
}
