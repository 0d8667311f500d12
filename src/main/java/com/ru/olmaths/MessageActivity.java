/*
 * Lets the signed-in member send a text to the server's /addMessage endpoint. The send button
 * checks that the text is not blank, then posts it as form fields with the member id read from the
 * local user record through User.getDetails. A success status clears the field. Any other status,
 * a failed request (delivered as the error body or "") or a body that cannot be parsed ends in the
 * same error toast.
 */
package com.ru.olmaths;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A signed-in member writes a message to the app's team.
 */
public class MessageActivity extends BaseActivity {

    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        AdMob.initializeBannerAds(this);
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutMessage, 9);
        getSupportActionBar().setTitle(R.string.message);

        etMessage = findViewById(R.id.etMessage);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    private void sendMessage() {
        String message = etMessage.getText().toString();
        // Whitespace-only text counts as empty; for example "   " trims to length 0. The error is
        // set on the field and no request is made.
        if (message.trim().length() == 0) {
            etMessage.setError("This field required");
            return;
        }
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/addMessage";
        Map<String, String> params = new HashMap<>();
        params.put("memberId", String.valueOf(new User().getDetails(getApplicationContext()).getUserId()));
        // The untrimmed text is sent, so leading and trailing spaces reach the server as typed.
        params.put("message", message);
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "addMessage " + response);
                try {
                    if (new JSONObject(response).getString("status").equals("success")) {
                        Toast.makeText(getApplicationContext(), "Your message was sent", Toast.LENGTH_SHORT).show();
                        // The field is cleared only on success; after a failure the text stays, so
                        // a retry needs no retyping.
                        etMessage.setText("");
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
