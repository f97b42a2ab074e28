package com.obbedor.onlineshop.notification;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

/**
 * Fires when a push arrives. BaosNotificationExtenderService already shows it, sets the unread
 * flags and sends the "chat" broadcast, so this only logs the payload's data.
 */
public class BaosNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        if (notification != null && notification.payload != null && notification.payload.additionalData != null) {
            Log.d("BaosNotification", "received " + notification.payload.additionalData);
        }
    }
}
