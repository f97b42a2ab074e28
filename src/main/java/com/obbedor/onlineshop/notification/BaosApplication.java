/*
 * Runs once at app start to set up process-wide state: it keeps the application context in a
 * static field for code that has no Context of its own, starts OneSignal with the app's open and
 * receive handlers, and passes the registration id to DataPref as the member token once OneSignal
 * reports it.
 */
package com.obbedor.onlineshop.notification;

import android.app.Application;
import android.content.Context;

import com.obbedor.onlineshop.app.DataPref;
import com.onesignal.OneSignal;

public class BaosApplication extends Application {
    /**
     * This is set in onCreate, so getContext returns null before that has run.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    DataPref dataPref;

    @Override
    public void onCreate(){
        super.onCreate();

        context = getApplicationContext();

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new BaosNotificationOpenedHandler())
                .setNotificationReceivedHandler(new BaosNotificationReceivedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .init();

        dataPref = new DataPref(context);
        // get onesignal registration id
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                if (registrationId != null) {
                    dataPref.setMemberToken(registrationId);
                }
            }
        });
    }
}
