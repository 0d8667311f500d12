/*
 * Handles Firebase Cloud Messaging. A new token is stored under "regId" in "ah_firebase", posted
 * to addNotificationTokenNew with a device description and the stored member id, then broadcast
 * locally as "registrationComplete". An incoming message needs both a notification part and a data
 * payload. Its integer "requestId" is read from the data, and only while the app is in the
 * foreground is a notification shown through NotificationUtils. Tapping that notification opens
 * MainActivity with the request id, title and body.
 */
package com.ru.olmaths.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ru.olmaths.MainActivity;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.NotificationUtils;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Replaced by a new instance on each showNotificationMessage call.
     */
    private NotificationUtils notificationUtils;


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("ddddddddddddd", "onNewToken received");
        storeRegIdInPref(s);
        sendRegistrationToServer(s);

        // Notify the UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", s);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        // These defaults let the request still go out if reading the package info throws.
        int sdkVer = 0;
        String appVer = "0";

        try {
            sdkVer = Build.VERSION.SDK_INT;
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVer = pInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String url = HelperMethods.serverUrl + "/addNotificationTokenNew";

        Map<String, String> params = new HashMap<>();
        // Joins SDK level and version name with " / ", so SDK 30 gives "30 / " followed by
        // versionName.
        params.put("device_id", String.valueOf(sdkVer) + " / " + appVer);
        params.put("gcm_key", token);

        // getDetails gives a User with a null email when no user row exists, which selects the "0"
        // member id below.
        User user = new User();
        user = user.getDetails(getApplicationContext());
        if(user.getEmail()!=null){
            params.put("memberId",String.valueOf(user.getUserId()));
        }else{
            params.put("memberId","0");
        }

        // The reply is only logged; nothing is retried on failure.
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                Log.d("dddddddddddd", "response " + response);
            }
        });
    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // Same preferences file and key as MyFirebaseInstanceIDService, so this overwrites its
        // saved token.
        editor.commit();
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("dddddddddddd", "onMessageReceived ");
        // Both checks must pass, so a data-only or notification-only message is ignored here.
        if (message.getNotification()!=null && message.getData().size() > 0) {
            String notificationTitle = message.getNotification().getTitle();
            String notificationBody = message.getNotification().getBody();
            try {
                Log.d("dddddddddddd", "remote msg " + message.getData().toString());

                Map<String, String> data = message.getData();

                // JSONObject converts the string map, and getInt also parses numeric strings, so
                // "42" gives 42. A missing or non-numeric requestId throws JSONException, which is
                // caught, and no notification is shown.
                JSONObject reader = new JSONObject(data);

                int requestId = reader.getInt("requestId");

                Log.d("dddddddddddd", "requestId11111 " + requestId);

                handleNotification(notificationTitle,notificationBody,requestId);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void handleNotification(String notificationTitle, String notificationBody, int requestId) {
        // Only shown while the app is in the foreground.
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // The extras pass the request id, title and body to MainActivity when the notification
            // is opened.
            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            resultIntent.putExtra("requestId",requestId);
            resultIntent.putExtra("title",notificationTitle);
            resultIntent.putExtra("message",notificationBody);

            showNotificationMessage(getApplicationContext(), notificationTitle, notificationBody, "", resultIntent);

        }
    }

    /**
     * A fresh NotificationUtils is built for each call, and the timeStamp argument is not passed
     * on to it.
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        notificationUtils = new NotificationUtils(context);
        notificationUtils.showNotificationMessage(title, message,  intent);
    }

}
