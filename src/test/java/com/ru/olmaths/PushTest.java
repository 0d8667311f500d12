/*
 * Tests of push handling. A new token, whether from onNewToken or from the instance-ID refresh, is
 * saved under regId in the "ah_firebase" preferences, uploaded with the member id, and broadcast
 * locally as "registrationComplete". Incoming messages become notifications only when their
 * requestId parses as a number. Each notification's pending intent must open MainActivity with its
 * own title, message and requestId.
 */
package com.ru.olmaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.ru.olmaths.services.MyFirebaseInstanceIDService;
import com.ru.olmaths.services.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Push messages (MyFirebaseMessagingService, MyFirebaseInstanceIDService, NotificationUtils). */
public class PushTest extends AppTestCase {

    @Test
    public void aNewTokenIsStoredSentAndBroadcast() throws Exception {
        signIn(1, "Nimal Perera", "nimal@example.com");
        // Collects the token extra of every local "registrationComplete" broadcast so the test can
        // count them at the end.
        List<String> broadcast = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add(intent.getStringExtra("token"));
            }
        }, new IntentFilter("registrationComplete"));

        // The preference is written before this call returns, so it is checked at once; the upload
        // to the server is awaited below.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", app.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        JSONArray tokens = server.data.getJSONArray("tokens");
        waitFor(() -> tokens.length() == 1);
        assertEquals("token-1", tokens.getJSONObject(0).getString("gcm_key"));
        // The server records the key as gcm_key and the member id as the string "1".
        assertEquals("1", tokens.getJSONObject(0).getString("memberId"));

        // The instance-ID refresh takes the current FirebaseInstanceId token down the same path.
        // That adds a second server row, overwrites regId and sends a second broadcast.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        waitFor(() -> tokens.length() == 2);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), tokens.getJSONObject(1).getString("gcm_key"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), app.getSharedPreferences("ah_firebase", 0).getString("regId", null));
        assertEquals(2, broadcast.size());
    }

    @Test
    public void eachMessageWithANumericRequestIdBecomesANotificationOpeningHomeWithItsOwnExtras() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message with no requestId, or with a non-numeric one such as "soon", produces no
        // notification.
        service.onMessageReceived(new RemoteMessage("Exam day", "Good luck", Collections.singletonMap("topic", "exam")));
        service.onMessageReceived(new RemoteMessage("Exam day", "Good luck", Collections.singletonMap("requestId", "soon")));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage("Seminar", "Saturday 9am", Collections.singletonMap("requestId", "3")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        service.onMessageReceived(new RemoteMessage("New answers", "Your question got 2 answers", Collections.singletonMap("requestId", "1")));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Two numeric messages give two notifications, so the second does not replace the first.
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            // Sending each content intent must start MainActivity with the extras of its own
            // notification. The requestId "3" arrives as int 3 for "Seminar" and "1" as 1; this
            // fails if the two pending intents ended up sharing extras.
            notification.contentIntent.send();
            Intent open = nextStarted();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            String title = notification.extras.getString(Notification.EXTRA_TITLE);
            assertEquals(title, open.getStringExtra("title"));
            assertEquals(title.equals("Seminar") ? 3 : 1, open.getIntExtra("requestId", 0));
            assertEquals(notification.extras.getString(Notification.EXTRA_TEXT), open.getStringExtra("message"));
        }
    }
}
