/*
 * Lists the theory entries of one lesson as fetched from the server. onCreate reads the lesson id
 * and name from the launching intent, sets up the ad banner, action bar title and list, and then
 * calls loadData. loadData also runs again on each pull to refresh. It posts the lesson id and,
 * when the reply arrives, attaches a fresh TheoryAdapter built from the returned array together
 * with the lesson name.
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
import com.ru.olmaths.adapters.TheoryAdapter;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TheoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TheoryAdapter theoryAdapter;
    /**
     * Holds the rows handed to the adapter; loadData replaces it with an empty array before each
     * request.
     */
    private JSONArray array;
    private int lessonId = 0;
    private String lessonName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory);

        // load ad banner
        AdMob.initializeBannerAds(this);

      // actionbar style
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutTheory, 0);

         // getExtras() must be non-null, so the launching intent has to carry extras; a missing
         // lessonId falls back to 0, which is still sent to the server.
         lessonId = this.getIntent().getExtras().getInt("lessonId", 0);
         lessonName = this.getIntent().getExtras().getString("lessonName", "");
      // actionbar load title
        getSupportActionBar().setTitle(getString(R.string.theory)+" - "+lessonName);


        // pull to refresh layout
        final SwipeRefreshLayout swipeRefreshLayout =  findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // load data again
                        loadData();
                        // The swipe spinner is cleared at once, not when the reply arrives; the
                        // progress dialog shown by loadData covers the wait.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        recyclerView = findViewById(R.id.recyclerView);
        //use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplication());
        recyclerView.setLayoutManager(layoutManager);

        //add dividers between ListRow
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        // get data from server
        loadData();
    }

    private void loadData(){
        // Reset first so that a reply without status "success" gives the adapter an empty list and
        // clears the rows of an earlier load.
        array = new JSONArray();

        // show progress dialog
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/getTheories";
        Map<String, String> params = new HashMap<>();
        params.put("lessonId", String.valueOf(lessonId));
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                // stop progress dialog
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "response " + response);
                try{
                    // If the reply is not valid JSON or lacks "status" or "data", the catch below
                    // shows an error and the adapter from any earlier load stays in place.
                    JSONObject obj = new JSONObject(response);
                    if(obj.getString("status").equals("success")) {
                        array = obj.getJSONArray("data");
                    }else{
                        // show error message
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }

                    // call adapter to make list view
                    theoryAdapter = new TheoryAdapter(array, lessonName);
                    // A new adapter is attached on each load rather than updating the old one.
                    recyclerView.setAdapter(theoryAdapter);
                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
