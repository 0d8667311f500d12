/*
 * Shows the lessons from the server's /getLessons endpoint in a vertical list with dividers,
 * loading once in onCreate and again on every swipe-to-refresh. The lessonType read from the
 * launch intent picks the drawer item and the title, and it is passed with the JSON rows to
 * LessonsAdapter. Each load opens the shared progress dialog, and the response callback closes it.
 * AppRequestQueue calls the listener on failure too, so a failed request goes through the same
 * parsing and ends in a toast.
 */
package com.ru.olmaths;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.ru.olmaths.adapters.LessonsAdapter;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the lessons. lessonType 1, or no extra, opens a lesson's questions; 0 opens its theories.
 */
public class LessonActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private int lessonType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        AdMob.initializeBannerAds(this);

        // A missing extra keeps the default 1, so only an explicit 0 gives the theory mode.
        lessonType = getIntent().getIntExtra("lessonType", 1);
        // menu positions: 1 theories, 2 lessons
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutLessons, lessonType == 0 ? 1 : 2);
        getSupportActionBar().setTitle(lessonType == 0 ? R.string.theory : R.string.lessons);

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLessons();
                // The refresh spinner is cleared at once rather than when the response comes back;
                // the progress dialog opened by loadLessons is what shows the pending load.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplication()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        loadLessons();
    }

    private void loadLessons() {
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/getLessons";
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.GET, new HashMap<String, String>(), new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "getLessons " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    // The array starts empty, so a non-success status still sets an adapter with
                    // no rows and clears whatever an earlier load showed.
                    JSONArray array = new JSONArray();
                    if (obj.getString("status").equals("success")) {
                        array = obj.getJSONArray("data");
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                    recyclerView.setAdapter(new LessonsAdapter(array, lessonType));
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
