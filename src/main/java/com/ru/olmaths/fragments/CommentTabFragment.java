/*
 * Shows the comments for one question, with a banner ad, divider lines, swipe-to-refresh and an
 * add button. The question id comes from the "dataObj" argument. loadComments posts that id to
 * getComments and, on a "success" status, rebuilds the list from the "data" array, showing an
 * empty-state layout when that array is empty or the status differs. A signed-in user's request to
 * add a comment goes to the host activity through FragmentCommunication with the action
 * "openCommentAddFragment"; a user who is not signed in gets SignInActivity instead. loadComments
 * is public so other code can trigger a reload.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ru.olmaths.R;
import com.ru.olmaths.SignInActivity;
import com.ru.olmaths.adapters.CommentsAdapter;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentTabFragment extends Fragment {

    private View v;
    private FragmentCommunication comm;
    /**
     * Question id; remains 0 if the argument cannot be parsed.
     */
    private int id = 0;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private JSONArray arr;
    private CommentsAdapter commentsAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast in onCreate, so the host must implement FragmentCommunication or creation fails
        // with ClassCastException.
        comm = (FragmentCommunication) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.fragment_comment_tab, container, false);

        MobileAds.initialize(v.getContext(),v.getContext().getString(R.string.admob_id));
        AdView mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        progressBar = v.findViewById(R.id.progressBar);

        Bundle args = getArguments();
        // Missing or malformed data makes parsing throw, which skips the first load; the rest of
        // the view is still set up.
        String dataObject = args.getString("dataObj","");

        try {
            JSONObject questionObj = new JSONObject(dataObject);
            id = questionObj.getInt("id");
            // Runs before recyclerView is assigned below; recyclerView is only used inside the
            // response callback.
            loadComments();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView = v.findViewById(R.id.commentRecycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Draws a vertical divider between rows, matching the linear layout's orientation.
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(),DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);

        final SwipeRefreshLayout refreshLayout = v.findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
                // Clears the swipe spinner right away; progressBar covers the reload.
                refreshLayout.setRefreshing(false);
            }
        });


        FloatingActionButton fabAddComment = v.findViewById(R.id.fabAddComment);
        fabAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                User user = new User().getDetails(v.getContext());

                if (user.getEmail() != null) {
                    // The empty JSONObject carries no data; the action string alone tells the host
                    // what to do.
                    comm.respond("openCommentAddFragment", new JSONObject());
                } else {
                    Intent intent = new Intent(v.getContext(), SignInActivity.class);
                    startActivity(intent);
                }


            }
        });

        return v;
    }

    /**
     * Must only be called after onCreateView has run, since it uses progressBar and the inflated
     * view assigned there.
     */
    public void loadComments() {
        progressBar.setVisibility(View.VISIBLE);
        String url = HelperMethods.serverUrl + "/getComments";
        Map<String, String> params = new HashMap<>();
        params.put("questionId", String.valueOf(id));

        AppRequestQueue.volleyStringRequst(v.getContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                Log.d("dddddddddd", "getComments " + response);

                progressBar.setVisibility(View.GONE);

                // Bad JSON or a missing key falls to the catch, which shows a generic toast and
                // leaves the previous list in place.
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

                        // A fresh adapter per response replaces the whole list rather than merging
                        // into it.
                        commentsAdapter = new CommentsAdapter(arr);
                        recyclerView.setAdapter(commentsAdapter);

                    } else {
                        // Any status other than "success" is shown as an empty list.
                        showEmptyLayout(true);
                    }

                } catch (Exception e) {
                    Toast.makeText(v.getContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the empty-state layout when true and hides it otherwise; the layout is looked up on
     * each call.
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
