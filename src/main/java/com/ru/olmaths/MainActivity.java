/*
 * Builds the home screen: a banner ad, the daily-questions button, an optional dialog for a pushed
 * message, the rate-us dialog, and an advertisement ViewPager filled from /getAdvertisements.
 * onCreate wires the views first, then opens any dialogs called for by the launch intent and by
 * the static HelperMethods switch, and starts the network load last. The response callback closes
 * the progress dialog, then either sets an AdsSlideAdapter over the data array or shows a toast.
 * The rate-us prompt depends on whatever value the static switch holds when this screen is
 * created.
 */
package com.ru.olmaths;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.ru.olmaths.adapters.AdsSlideAdapter;
import com.ru.olmaths.fragments.MessageDialogFragment;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Home screen: the advertisement slider, the entry to today's questions, a pushed message
 * (requestId 3) and the rate-us prompt when the server enables it.
 */
public class MainActivity extends BaseActivity {

    private ViewPager adsPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AdMob.initializeBannerAds(this);
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutMain, 0);
        getSupportActionBar().setTitle(R.string.app_name);

        adsPager = findViewById(R.id.adsPager);

        findViewById(R.id.btnDailyQuestions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, QuestionsListActivity.class);
                intent.putExtra("tag", 2);
                startActivity(intent);
            }
        });

        // requestId 3 is a message pushed to the users, shown once the app opens.
        if (getIntent().getIntExtra("requestId", 0) == 3) {
            MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", getIntent().getStringExtra("title"));
            // getStringExtra gives null for a missing extra, so the dialog may receive null title
            // or message.
            bundle.putString("message", getIntent().getStringExtra("message"));
            messageDialogFragment.setArguments(bundle);
            messageDialogFragment.show(getFragmentManager(), "messageDialogFragment");
        }

        // Only the exact value 1 shows the prompt, and the check runs on every onCreate, so a
        // recreated activity asks again.
        if (HelperMethods.isEnableRateUsMessage == 1) {
            showRateUsMessage();
        }

        loadAds();
    }

    private void showRateUsMessage() {
        new AlertDialog.Builder(this)
                .setTitle("Rate Us")
                .setMessage("Do you like OL Maths? Please rate us on the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openRatingApp();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void loadAds() {
        // The dialog is cancelable, so the user may dismiss it while the request runs;
        // hideProgressDialog in the callback then finds it already hidden and just clears the
        // reference.
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/getAdvertisements";
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.GET, new HashMap<String, String>(), new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "getAdvertisements " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("status").equals("success")) {
                        // The pager is given an adapter only on success, and only one load runs
                        // per onCreate.
                        adsPager.setAdapter(new AdsSlideAdapter(MainActivity.this, obj.getJSONArray("data")));
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Covers a body that is not JSON, including the "" that a failed request with
                    // no response body delivers.
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
