/*
 * Shows one answer passed as a JSON string extra, with up to two images, HTML answer text and its
 * true and false vote counts, and lets a signed-in user vote. setData fills the views and seeds
 * the likes and unLikes fields. A tap on either vote button checks the stored user: a guest is
 * sent to SignInActivity, and otherwise addTrueFalse is called. addTrueFalse posts the member id,
 * vote and answerId, and on success hands the server's tag and oldOption to updateTrueFalse, which
 * adjusts the shown counts without reloading.
 */
package com.ru.olmaths;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ru.olmaths.fragments.ImageDetailsFragment;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewAnswerActivity extends BaseActivity {

    private ImageView ivAnsImg1, ivAnsImg2;
    private TextView tvAnswer, tvTrueCount, tvFalseCount;
    private LinearLayout trueLayout, falseLayout, trueFalseLayout;
    String url1="", url2="";
    User user;
    /**
     * Read with getIntExtra, default 0; it comes from the intent, not from dataObj.
     */
    private int answerId = 0;
    /**
     * Local copies of the counts; setData sets them from the JSON and updateTrueFalse changes them
     * after each vote.
     */
    private int likes = 0;
    private int unLikes = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_answer);

        // load ad banner
        AdMob.initializeBannerAds(this);

        // actionbar style
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutViewAnswer, 2);
        // actionbar load title
        getSupportActionBar().setTitle(getString(R.string.answer));

        String dataObj = this.getIntent().getExtras().getString("dataObj", "");
        answerId = this.getIntent().getIntExtra("answerId", 0);

        ivAnsImg1 = findViewById(R.id.ivAnsImg1);
        ivAnsImg2 = findViewById(R.id.ivAnsImg2);
        tvAnswer = findViewById(R.id.tvAnswer);
        tvTrueCount = findViewById(R.id.tvTrueCount);
        tvFalseCount = findViewById(R.id.tvFalseCount);

        trueLayout = findViewById(R.id.trueLayout);
        falseLayout = findViewById(R.id.falseLayout);
        trueFalseLayout = findViewById(R.id.trueFalseLayout);

        // Read here and again on each tap, so a sign-in made after this screen opened takes effect.
        user = new User().getDetails(getApplicationContext());

        // true/false button click
        falseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user = new User().getDetails(getApplicationContext());
                // A null email is taken to mean no one is signed in.
                if(user.getEmail() != null){
                    // 0 is sent as the false vote and 1 as the true vote.
                    addTrueFalse(0);
                }else{
                    Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                    startActivity(intent);
                }
            }
        });
        trueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user = new User().getDetails(getApplicationContext());
                if(user.getEmail() != null){
                    addTrueFalse(1);
                }else{
                    Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                    startActivity(intent);
                }
            }
        });

        // set details view data
        if(dataObj != null && !dataObj.equals("")){
            setData(dataObj);
        }else{
            // Without answer data the vote buttons are hidden, so no vote can be posted for the
            // default answerId.
            trueFalseLayout.setVisibility(View.GONE);
        }
    }

    private void setData(String dataObj) {
        try {
            JSONObject obj = new JSONObject(dataObj);

            // first image
            if (obj.getString("image") != null && !obj.getString("image").equals("") && !obj.getString("image").equals("null")) {
                url1 = HelperMethods.siteUrl + obj.getString("image");
                Glide.with(getApplicationContext()).load(url1)
                        .apply(new RequestOptions()
                        .placeholder(R.drawable.loading_image)
                        .error(R.drawable.image_not_found))
                        .into(ivAnsImg1);
            }else{
                ivAnsImg1.setVisibility(View.GONE);
            }

            // second image
            if (obj.getString("image2") != null && !obj.getString("image2").equals("") && !obj.getString("image2").equals("null")) {
                url2 = HelperMethods.siteUrl + obj.getString("image2");
                Glide.with(getApplicationContext()).load(url2)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.loading_image)
                                .error(R.drawable.image_not_found))
                        .into(ivAnsImg2);
            }else{
                ivAnsImg2.setVisibility(View.GONE);
            }

            // full screen image
            ivAnsImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDetailsFragment dialog = new ImageDetailsFragment();
                    Bundle b = new Bundle();
                    b.putString("imageUrl", url1);
                    dialog.setArguments(b);
                    dialog.show(getFragmentManager(), "functionDetailsFragment");
                }
            });
            ivAnsImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDetailsFragment dialog = new ImageDetailsFragment();
                    Bundle b = new Bundle();
                    b.putString("imageUrl", url2);
                    dialog.setArguments(b);
                    dialog.show(getFragmentManager(), "functionDetailsFragment");
                }
            });

            // keep runs of spaces and render the answer as html
            String answer = obj.getString("answer").replace("  ", " &nbsp;");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvAnswer.setText(Html.fromHtml(answer, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvAnswer.setText(Html.fromHtml(answer));
            }

            likes = 0;
            // isNull is true both for a missing key and a JSON null, so either case shows 0.
            if(!obj.isNull("likes")){
                likes = obj.getInt("likes");
            }
            tvTrueCount.setText(String.valueOf(likes));

            unLikes = 0;
            if(!obj.isNull("unLikes")){
                unLikes = obj.getInt("unLikes");
            }
            tvFalseCount.setText(String.valueOf(unLikes));

        }catch (JSONException e){e.printStackTrace();}
    }


    //=================== set true/false ====================//
    private void addTrueFalse(final int likeStatus){
        // show progress dialog
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/addLike";
        Map<String, String> params = new HashMap<>();
        // user was refreshed by the tap that led here, so the id belongs to whoever is signed in
        // at that moment.
        params.put("memberId", String.valueOf(user.getUserId()));
        params.put("likeStatus", String.valueOf(likeStatus));
        params.put("answerId", String.valueOf(answerId));
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                // stop progress dialog
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "addLike " + response);
                try{
                    JSONObject obj = new JSONObject(response);
                    if(obj.getString("status").equals("success")) {
                        // tag and oldOption must be integers; if either is missing or not a number
                        // the catch shows the generic error and the counts stay unchanged.
                        int tag = obj.getInt("tag");
                        int oldOption = obj.getInt("oldOption");

                        // update count
                        updateTrueFalse(tag, oldOption, likeStatus);

                        // The toast text comes from the server's message field.
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }else{
                        // show error message
                        Toast.makeText(getApplicationContext(), R.string.something_wrong, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // update true/false count
    private void updateTrueFalse(int tag, int oldOption, int likeStatus){
        // tag 1 counts as a first vote, so only the chosen count goes up; any other tag counts as
        // a change to an earlier vote.
        if(tag == 1){
            // add data
            if(likeStatus == 1){
                likes += 1;
                tvTrueCount.setText(String.valueOf(likes));
            }else{
                unLikes += 1;
                tvFalseCount.setText(String.valueOf(unLikes));
            }
        }else{
            // update data
            if(likeStatus != oldOption){
                if(likeStatus == 1){
                    likes += 1;
                    tvTrueCount.setText(String.valueOf(likes));
                    unLikes -= 1;
                    tvFalseCount.setText(String.valueOf(unLikes));
                }else{
                    likes -= 1;
                    tvTrueCount.setText(String.valueOf(likes));
                    unLikes += 1;
                    tvFalseCount.setText(String.valueOf(unLikes));
                }
            }
        }
    }
}
