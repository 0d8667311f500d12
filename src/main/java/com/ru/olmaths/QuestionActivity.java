/*
 * Shows one question in three tabs (question, answers, comments), and every tab gets the same JSON
 * string in dataObj. The intent extras give the question id, lesson name, dataObj and a tag. Tag 0
 * or 3 first fetches a fresh dataObj from the server and attaches the pager only when it arrives;
 * any other tag builds the pager at once from the intent's copy. The menu saves the question
 * locally or removes a saved one, chosen by tag. Fragments call respond to open the comment dialog
 * or reload comments. A counter kept in SharedPreferences decides when to show an interstitial ad.
 */
package com.ru.olmaths;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.ru.olmaths.fragments.AnswerListTabFragment;
import com.ru.olmaths.fragments.CommentAddFragment;
import com.ru.olmaths.fragments.CommentTabFragment;
import com.ru.olmaths.fragments.FragmentCommunication;
import com.ru.olmaths.fragments.QuestionTabFragment;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.Question;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity  implements FragmentCommunication {

    /**
     * id is the question id, used in the title, the server request and the comment dialog. tag
     * selects where dataObj comes from and which menu item shows.
     */
    private int id  , tag ;
    private ViewPager viewPager;
    /**
     * dataObj starts as the intent's JSON and is replaced by the server's "data" string after a
     * successful loadDetails.
     */
    private String dataObj  , lessonName;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Set only when the pager creates the third page, and null until then, so respond checks it
     * before use.
     */
    CommentTabFragment commentTabFragment;
    private InterstitialAd mInterstitialAd;
  @Override
    protected void onCreate(Bundle savedInstanceState) {
        //***** Enable content transitions ***//
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        //*** Superclass method call ******//
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        actionBarStyle(getApplicationContext() , R.id.drawerLayoutQuestion, 3);

            // The activity must be started with extras; if getExtras() returns null, these reads
            // throw and the screen cannot open.
            id = getIntent().getExtras().getInt("id");
            lessonName = getIntent().getExtras().getString("lessonName");
            dataObj = getIntent().getExtras().getString("dataObj");
            tag = getIntent().getExtras().getInt("tag");
        getSupportActionBar().setTitle(getString(R.string.question_screen_title)+" "+id);

            viewPager = findViewById(R.id.viewpager);

        // For tag 0 or 3 no adapter is set here. The tabs stay empty until the server replies, and
        // they stay empty if the reply is not a success.
        if(tag == 0 || tag == 3) {
            loadDetails();
        }
        else{
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);

            // Link the tabs with the view pager
            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);
        }


        try {
            SharedPreferences SP = getSharedPreferences("AppDetails", Context.MODE_PRIVATE);
            // The counter goes 0 to 5 across openings. On the sixth opening it reads 5, which is
            // over 4, so the ad is loaded and the counter is reset to 0. That gives one ad every
            // sixth opening.
            int count = SP.getInt("screenOpenCount", 0);

            // Show an interstitial ad every few screen openings and reset the counter
            if(count>4){
                loadAd();
                count = 0;
            }
            else{
                count++;
            }
            SharedPreferences.Editor ed = SP.edit();
            ed.putInt("screenOpenCount", count);
            ed.apply();
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }

    private void loadAd() {
        try {
            // A new ad object is built on every call and kept in the field so the listener can
            // show it.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_addUnit_Interstitial));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it loads. If it never loads, nothing is shown.
                    mInterstitialAd.show();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    //****** Load questions details from web server according to questionId ****//
    private void loadDetails() {
        // The dialog is hidden again in the response callback below.
        AppProgressDialog.showProgressDialog(this , getString(R.string.loading), true);

        // The server gets the question id as the POST parameter "questionId". It must answer with
        // JSON that has a "status" field and, on "success", a "data" string.
        String url = HelperMethods.serverUrl + "/getQuestionsByQuestionId";
        Map<String, String> params = new HashMap<>();
        params.put("questionId", String.valueOf(id));
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "getQuestionsByQuestionId " + response);

                try {
                    JSONObject eachData = new JSONObject(response);
                    if (eachData.getString("status").equals("success")) {
                        dataObj = eachData.getString("data");
                        // The adapter is built only after dataObj has been replaced, so every tab
                        // gets the server's copy and not the intent's.
                        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(adapter);
                        // Link the tabs with the view pager
                        tabLayout = findViewById(R.id.tabs);
                        tabLayout.setupWithViewPager(viewPager);

                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tag 0 gets Remove; every other tag, 3 included, gets Save.
        if(tag == 0){
            menu.findItem(R.id.menuRemove).setVisible(true);
        }
        else {
            menu.findItem(R.id.menuSave).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    //*** Save or remove the current question ******//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuSave) {
            try {
                Question qClass = new Question();
                // Saving needs "id" and "question" in dataObj. The lesson name comes from the
                // intent, not from the JSON.
                JSONObject eachData = new JSONObject(dataObj);
                qClass.setQuestionId(eachData.getInt("id"));
                qClass.setQuestion(eachData.getString("question"));
                qClass.setLessonName(lessonName);
                qClass.insertQuestions(getApplicationContext());
                Toast.makeText(getApplicationContext(), "Question successfully saved", Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Sorry can not saved this question", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else if(item.getItemId() == R.id.menuRemove){
            try {
                // loadDetails replaces dataObj with the server's copy, so "saveId" is read from the
                // dataObj passed in.
                JSONObject eachData = new JSONObject(getIntent().getExtras().getString("dataObj"));
                Question qClass = new Question();
                // Removal is keyed by "saveId", not by the question "id".
                qClass.removeQuestion(getApplicationContext() , eachData.getInt("saveId"));

            }catch (JSONException e){
                Toast.makeText(getApplicationContext(), "Sorry can not delete this question", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // The result of the base class is returned, so items not handled here are passed on to
        // BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    // Our ViewPagerAdapter class which extends FragmentPagerAdapter
    class ViewPagerAdapter extends FragmentPagerAdapter {

        // Constructor
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("dddddddddd", "pos " +position);
            switch (position) {
                case 0:
                    QuestionTabFragment questionFragment = new QuestionTabFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("dataObj", dataObj);
                    questionFragment.setArguments(bundle);
                    return questionFragment;

                case 1:
                    AnswerListTabFragment answerFragment = new AnswerListTabFragment();
                    bundle = new Bundle();
                    bundle.putString("dataObj", dataObj);
                    answerFragment.setArguments(bundle);
                    return answerFragment;

                case 2:
                    // The comments fragment is kept in the field so that respond can later ask it
                    // to reload.
                    commentTabFragment = new CommentTabFragment();
                    bundle = new Bundle();
                    bundle.putString("dataObj", dataObj);
                    commentTabFragment.setArguments(bundle);
                    return commentTabFragment;
            }
            // Any position outside 0–2 falls back to a question tab.
            QuestionTabFragment tabFragment = new QuestionTabFragment();
            Bundle bundle = new Bundle();
            bundle.putString("dataObj", dataObj);
            tabFragment.setArguments(bundle);
            return tabFragment;
        }


        @Override
        public int getCount() {
            return 3;
        }

        // This method return the titles for the Tabs in the Tab Layout
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.question);
                case 1:
                    return getString(R.string.answer);
                case 2:
                    return getString(R.string.comments);
            }
            // Positions outside 0–2 get no title.
            return null;
        }
    }

    @Override
    public void respond(String tag , JSONObject data) {
        if(tag.equals("openCommentAddFragment")){
            CommentAddFragment commentFragment = new CommentAddFragment();
            Bundle bundle = new Bundle();
            // The dialog gets only the question id, not dataObj.
            bundle.putInt("questionId", id);
            commentFragment.setArguments(bundle);
            commentFragment.show(getFragmentManager(), "feedbackAddFragment");
        }
        else if(tag.equals("loadComments")){
            if(commentTabFragment !=null){
                // Nothing happens if the comments tab has not been created yet.
                commentTabFragment.loadComments();
            }
        }
    }

}
