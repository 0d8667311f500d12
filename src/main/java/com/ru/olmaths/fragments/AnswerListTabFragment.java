/*
 * Shows the answers posted for one question and lets a signed-in user add one. onCreateView loads
 * a banner ad and parses the "dataObj" argument for the question id and whether an answer is
 * already done. It then fetches the answers, and the same fetch runs again on swipe-to-refresh.
 * loadAnswers posts the id to the server's getAnswers endpoint. On a "success" status it replaces
 * the list adapter with one built from the returned "data" array, and it shows an empty-state
 * layout when that array is empty or the status is anything else.
 */
package com.ru.olmaths.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ru.olmaths.AnswerAddActivity;
import com.ru.olmaths.R;
import com.ru.olmaths.SignInActivity;
import com.ru.olmaths.adapters.AnswersAdapter;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerListTabFragment extends Fragment {


    private View v;
    private FragmentCommunication comm;
    /**
     * Stays 0 if "dataObj" cannot be parsed; in that case no initial load runs, but a later
     * refresh would request answers for id 0.
     */
    private int questionId = 0;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private JSONArray arr;
    private AnswersAdapter answersAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_answer_list_tab, container, false);

        MobileAds.initialize(v.getContext(),v.getContext().getString(R.string.admob_id));
        AdView mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        Bundle args = getArguments();
        // The caller must supply arguments; a missing or malformed value makes the parse below
        // throw, which skips the first load and the add-button setup.
        String dataObject = args.getString("dataObj","");

        // Must be assigned before loadAnswers runs, since the request shows it immediately.
        progressBar = v.findViewById(R.id.progressBar);

        ((TextView)v.findViewById(R.id.emptyText)).setText("Add your answers here");

        try {
            JSONObject questionObj = new JSONObject(dataObject);
            questionId = questionObj.getInt("id");
            int isAnswerDone = questionObj.getInt("isAnswerDone");

            // Called before recyclerView is assigned below; recyclerView is only used inside the
            // response callback, not during this call.
            loadAnswers();

            FloatingActionButton fabAddAnswer = v.findViewById(R.id.fabAddAnswer);
            // An isAnswerDone of 1 hides the add button; any other value shows it.
            if (isAnswerDone == 1) {
                fabAddAnswer.hide();
            } else {
                fabAddAnswer.show();
            }


            fabAddAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Read at each tap; a stored email other than null is treated as signed in, so
                    // the user goes to AnswerAddActivity, otherwise to SignInActivity.
                    User user = new User().getDetails(v.getContext());

                    Log.d("ddddddd", "name " + user.getName());


                    if (user.getEmail() != null) {
                        Intent intent = new Intent(v.getContext(), AnswerAddActivity.class);
                        intent.putExtra("questionId", questionId);
                        startActivity(intent);
                    } else {
                        //Not logged in
                        Intent intent = new Intent(v.getContext(), SignInActivity.class);
                        startActivity(intent);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView = v.findViewById(R.id.answerRecycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);


        final SwipeRefreshLayout refreshLayout = v.findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAnswers();
                // The swipe spinner is cleared at once; progressBar shows progress for the reload
                // instead.
                refreshLayout.setRefreshing(false);
            }
        });

        return v;
    }

    private void loadAnswers(){
        progressBar.setVisibility(View.VISIBLE);
        String url = HelperMethods.serverUrl + "/getAnswers";
        Map<String,String> params = new HashMap<>();
        // The id is sent as its decimal string with the POST request, e.g. 42 becomes "42".
        params.put("questionId",String.valueOf(questionId));

        AppRequestQueue.volleyStringRequst(v.getContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {

                Log.d("dddddddddd","getAnswers "+response);

                progressBar.setVisibility(View.GONE);

                // Any failure, including a body that is not JSON or a missing "status" or "data",
                // lands in the catch and shows a generic toast while the previous list stays.
                try {

                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");

                    if (status.equals("success")) {
                        arr = obj.getJSONArray("data");
                        if (arr.length() == 0) {
                            showEmptyLayout(true);
                        } else {
                            showEmptyLayout(false);
                        }

                        // A new adapter is created for each response, so a refresh replaces the
                        // whole list instead of appending to it.
                        answersAdapter = new AnswersAdapter(arr);
                        recyclerView.setAdapter(answersAdapter);

                    } else {
                        //No Answers Found
                        showEmptyLayout(true);
                    }

                } catch (Exception e) {
                    Toast.makeText(v.getContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looked up on each call rather than cached; true makes the empty-state layout visible, false
     * hides it.
     */
    private void showEmptyLayout(boolean show){
        RelativeLayout emptyLayout = v.findViewById(R.id.emptyLayout);
        if(show){
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

}
