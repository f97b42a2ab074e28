/*
 * Tests push handling. Pushes are built in the payload form OneSignal hands over, passed to the
 * app's extender service by calling onHandleWork through reflection, and then counted in the
 * shadow NotificationManager. Tapping a push is simulated by passing an open result to the app's
 * opened handler and reading the activity it starts from the application's shadow. The member
 * state in DataPref is switched between member and guest inside tests, because the outcome of both
 * paths depends on it.
 */
package com.obbedor.onlineshop.notification;

import static com.obbedor.onlineshop.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obbedor.onlineshop.R;
import com.obbedor.onlineshop.StubBackend;
import com.obbedor.onlineshop.activity.BarangActivity;
import com.obbedor.onlineshop.activity.ChatActivity;
import com.obbedor.onlineshop.activity.LoginActivity;
import com.obbedor.onlineshop.activity.PemberitahuanActivity;
import com.obbedor.onlineshop.activity.PesananDetailActivity;
import com.obbedor.onlineshop.activity.StatusLokasiActivity;
import com.obbedor.onlineshop.app.NotificationPref;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Key-value pairs are read two at a time, and a trailing odd key is dropped by the loop bound.
     * org.json's put with a null value removes the key, so data(null, ...) builds a push with no
     * "activity" kind.
     */
    static JSONObject data(String activity, String email, String... pairs) throws Exception {
        JSONObject data = new JSONObject().put("username", "tokodemo").put("activity", activity)
                .put("title", "Toko Demo").put("body", "Kabar untuk anda");
        if (email != null) data.put("email", email);
        for (int i = 0; i + 1 < pairs.length; i += 2) data.put(pairs[i], pairs[i + 1]);
        return data;
    }

    /** Hands a push, in the form OneSignal delivers it, to the app's extender service. */
    static void receive(JSONObject data) throws Exception {
        // The random id differs on every call, so two pushes with the same data still carry
        // distinct ids.
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", data);
        // custom is stored as a JSON string, not a nested object, matching the payload form this
        // builds.
        JSONObject payload = new JSONObject().put("custom", custom.toString()).put("title", data.getString("title")).put("alert", data.getString("body"));
        // The timestamp is in seconds.
        Intent work = new Intent().putExtra("json_payload", payload.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000);
        BaosNotificationExtenderService service = Robolectric.buildService(BaosNotificationExtenderService.class).create().get();
        // onHandleWork is not public, so it is made accessible and invoked directly on a created
        // service.
        Method handle = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, work);
        settle();
    }

    /**
     * Counts notifications currently posted, so cancelAll() resets it.
     */
    static int shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    @Test
    public void aChatPushIsShownCountedAndBroadcastAndAGuestStillGetsAnInfoPush() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        startApp();
        List<Intent> broadcasts = new ArrayList<>();
        // Records every local broadcast with action "chat", to count how many the chat pushes
        // send.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("chat"));

        // Two chat pushes for the signed-in member set the chat flag, bring the counter to 2, send
        // two broadcasts and post two notifications.
        receive(data("chat", email));
        receive(data("chat", email));
        NotificationPref pref = new NotificationPref(RuntimeEnvironment.getApplication());
        assertTrue(pref.getPrefChat());
        assertEquals(2, pref.getPrefChatNumber());
        assertEquals(2, broadcasts.size());
        assertEquals(2, shown());

        // Clearing the member makes the app a guest; an info push for some other email is still
        // posted and sets the notification flag, making 3.
        new com.obbedor.onlineshop.app.DataPref(RuntimeEnvironment.getApplication()).setMember(null, null, null, null, false);
        receive(data("info", "seseorang@mail.example"));
        assertTrue(pref.getPrefNotification());
        assertEquals(3, shown());

        // A push without a kind is still shown in the store's style, to a guest as to the member it
        // names, and is no chat.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the notifications lets the count below cover only the two pushes without a
        // kind.
        manager.cancelAll();
        receive(data(null, "seseorang@mail.example"));
        // The member is signed back in under the email the second kindless push names.
        new com.obbedor.onlineshop.app.DataPref(RuntimeEnvironment.getApplication()).setMember(email, "Ani", "k", "081200000000", true);
        receive(data(null, email));
        assertEquals(2, shown());
        for (Notification one : shadowOf(manager).getAllNotifications()) assertEquals(R.drawable.ic_notification, one.getSmallIcon().getResId());
        // The chat counter stays at 2, so pushes without a kind are not counted as chats.
        assertEquals(2, pref.getPrefChatNumber());
    }

    /**
     * The result carries only additionalData and the Opened action type, which is enough for the
     * handler to choose a screen; the started intent is read from the application's shadow.
     */
    static Intent open(JSONObject data) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = data;
        result.action = new OSNotificationAction();
        result.action.type = OSNotificationAction.ActionType.Opened;
        new BaosNotificationOpenedHandler().notificationOpened(result);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tappingAPushOpensTheScreenForItsKind() throws Exception {
        StubBackend.start();
        String email = loggedInMember();
        // The tracking screen launched below runs with fine location already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
        // Drops the intents started by startApp(), so each open() reads only what the handler
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        assertEquals(PemberitahuanActivity.class.getName(), open(data("info", null)).getComponent().getClassName());
        Intent proses = open(data("proses", email, "kodepesanan", "INV1"));
        assertEquals(PesananDetailActivity.class.getName(), proses.getComponent().getClassName());
        assertEquals("INV1", proses.getStringExtra("kodepesanan"));
        assertEquals(ChatActivity.class.getName(), open(data("chat", email)).getComponent().getClassName());
        // For the url kind, the product id 12 is taken from the link's path and passed as the
        // idbarang extra.
        Intent url = open(data("url", null, "url", "https://tokodemo.example/p-12-kaos"));
        assertEquals(BarangActivity.class.getName(), url.getComponent().getClassName());
        assertEquals("12", url.getStringExtra("idbarang"));

        // A delivery order's push opens its tracking map, which places itself from the server.
        String kode = placeDeliveryOrder(email);
        Intent lokasi = open(data("lokasi", email, "kodepesanan", kode));
        assertEquals(StatusLokasiActivity.class.getName(), lokasi.getComponent().getClassName());
        StatusLokasiActivity map = launch(StatusLokasiActivity.class, lokasi);
        // The map screen shows the courier status it fetched for the order code.
        waitFor(() -> screen(map).contains("Kurir dalam perjalanan"));

        // A push for an order reaches a guest as the way back into the app.
        new com.obbedor.onlineshop.app.DataPref(RuntimeEnvironment.getApplication()).setMember(null, null, null, null, false);
        // A guest tapping an order push is sent to LoginActivity instead of the order detail.
        assertEquals(LoginActivity.class.getName(), open(data("proses", email, "kodepesanan", kode)).getComponent().getClassName());
    }
}
