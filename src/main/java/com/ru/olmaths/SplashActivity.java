/*
 * Startup screen that checks the server before opening the app. When the network is up, it queries
 * /checkServer. On success it stores three feature flags in HelperMethods static fields and
 * compares the server's android_version with the installed version, opening UpdateActivity when
 * the server's is higher and MainActivity otherwise. A "maintain" status shows a message with a
 * retry button, and any other result or parse error opens UpdateActivity with updateRequired 1.
 * Notification extras requestId, title and message from the launching intent are forwarded to
 * MainActivity.
 */
package com.ru.olmaths;

import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.ru.olmaths.fragments.MessageDialogFragment;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private Button retryBtn;
    private TextView maintainTxt;
    private ProgressBar progressBar;
    /**
     * Stays 0 when the intent carries no usable id.
     */
    private int requestId=0;
    private String message="", title="";
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        retryBtn = findViewById(R.id.retryBtn);
        maintainTxt = findViewById(R.id.maintainTxt);
        progressBar = findViewById(R.id.progressBar);

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        TextView copyWrite = findViewById(R.id.copyWrite);
        // The year comes from the device clock.
        copyWrite.setText(thisYear + " © All Rights Reserved. Sample Studio");

        try {
            String id=getIntent().getStringExtra("requestId");
            title=getIntent().getStringExtra("title");
            message=getIntent().getStringExtra("message");
            // Null, the text "null" and empty ids are skipped. A non-numeric id throws inside
            // parseInt, is caught below, and requestId stays 0.
            if (id!=null && !id.equals("null") && !id.equals("")){
                requestId=Integer.parseInt(id);
                if (!HelperMethods.checkNetConn(getApplicationContext())) {
                    // Offline, checkServer never reaches MainActivity, so a requestId 3
                    // notification's title and message are shown here in a dialog.
                    if (requestId==3){
                        MessageDialogFragment messageDialogFragment=new MessageDialogFragment();
                        Bundle bundle=new Bundle();
                        bundle.putString("title",title);
                        bundle.putString("message",message);
                        messageDialogFragment.setArguments(bundle);
                        messageDialogFragment.show(getFragmentManager(),"messageDialogFragment");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkServer();
            }
        });

        try {
            // Bitwise test of the manifest's debuggable flag. The static isDebuggable is set
            // before checkServer runs.
            if ((getPackageManager().getApplicationInfo(getPackageName(), 0).flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
                // debug
                HelperMethods.isDebuggable = true;
                Log.d("ddddddddd", "debug");

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        checkServer();
    }

    private void showNetworkScreen() {
        // The buttons open the Wi-Fi or data roaming settings. Nothing re-checks on return, so the
        // user must press retry.
        new AlertDialog.Builder(this).setTitle("Internet connection problem").setMessage("Please connect the internet")
                .setPositiveButton("Wifi", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                })

                .setNegativeButton("Data", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }

                })
                .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    private void checkServer() {
        // Cleared on each call so a retry does not keep an old maintenance message.
        maintainTxt.setVisibility(View.GONE);
        if (HelperMethods.checkNetConn(getApplicationContext())) {
            retryBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            String url = HelperMethods.serverUrl + "/checkServer";
            Log.d("ddddddddddddd", "url " + url);
            HashMap<String, String> param = new HashMap<>();

            AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.GET, param, new VolleyResponseListner() {
                @Override
                public void onVolleyResponse(String responseString) {
                    try {
                        Log.d("dddddddddd", "response " + responseString);
                        JSONObject jsonObject = new JSONObject(responseString);
                        String status = jsonObject.getString("status");

                        if (status.equals("success")) {

                            JSONArray dataObj = jsonObject.getJSONArray("data");
                            // Only the first element of "data" is read.
                            JSONObject obj = dataObj.getJSONObject(0);
                            HelperMethods.isEnableDailyQuiz = obj.getInt("isEnableDailyQuiz");
                            HelperMethods.isEnableRateUsMessage = obj.getInt("isEnableRateUsMessage");
                            HelperMethods.isEnableAddQuiz = obj.getInt("isEnableAddQuiz");

                            double androidVersion = obj.getDouble("android_version");
                            // Versions are compared as doubles: a server value of 1.3 against an
                            // app version of "1.2" opens the update screen, while equal values
                            // continue. A version string that does not parse throws and reaches
                            // the catch below.
                            if (androidVersion > Double.parseDouble(HelperMethods.getAppVersion(getApplicationContext()))) {
                                int updateRequired = obj.getInt("update_required");
                                String msg = obj.getString("message");
                                openUpdateAppScreen(updateRequired, msg);
                            } else {
                                openNextScreen();
                            }
                        } else if (status.equals("maintain")) {
                            maintainTxt.setVisibility(View.VISIBLE);
                            retryBtn.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            maintainTxt.setText(R.string.server_maintain_msg);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                            // Any status other than success or maintain is treated as an update
                            // that is required, with an empty message.
                            openUpdateAppScreen(1, "");
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        openUpdateAppScreen(1, "");
                    }
                }
            });

        } else {
            retryBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            showNetworkScreen();
        }

    }

    private void openNextScreen() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // The int requestId and the original title and message are forwarded unchanged.
        intent.putExtra("requestId",requestId);
        intent.putExtra("title",title);
        intent.putExtra("message",message);
        startActivity(intent);
        // finish removes the splash from the back stack.
        finish();
    }

    private void openUpdateAppScreen(int updateRequired, String message) {
        Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
        intent.putExtra("updateRequired", updateRequired);
        intent.putExtra("message", message);
        startActivity(intent);
        // The splash is finished here too, so going back from the update screen does not return to
        // it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
