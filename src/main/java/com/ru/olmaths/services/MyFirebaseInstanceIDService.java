/*
 * Handles a refreshed Firebase instance-id token. It reads the current token and saves it as
 * "regId" in the private "ah_firebase" preferences. It then posts the token to the server's
 * addNotificationToken endpoint and sends the local "registrationComplete" broadcast with the
 * token as an extra. MyFirebaseMessagingService writes the same preferences file and key, so the
 * last token received by either service is kept.
 */
package com.ru.olmaths.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Log.d("ddddddddddddd", "onTokenRefresh ");
        // The token is passed on without a check to storage, the server request and the broadcast.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("ddddddddddddd", "refreshedToken received");
        storeRegIdInPref(refreshedToken);
        sendRegistrationToServer(refreshedToken);

        // Notify the UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        // LocalBroadcastManager delivers only inside this app process, to receivers registered for
        // this action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the FCM token to the app's server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        String url = HelperMethods.serverUrl + "/addNotificationToken";

        Map<String, String> params = new HashMap<>();
        // The device id is a fixed "0" here, while the messaging service sends the SDK level and
        // app version.
        params.put("device_id", "0");
        params.put("gcm_key", token);

        // The callback only logs the reply; the token is not stored or retried based on it.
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
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }
}
