/*
 * Shows exam questions ten per page, filtered by a lesson picked in a spinner. loadLessons fetches
 * the lesson list, fills the spinner with an "All Questions" entry first, and then requests page 1
 * through loadQuestions. loadQuestions posts the lesson id and an offset, then rebuilds the list
 * adapter and the page count from the response. The next and back buttons, the spinner,
 * pull-to-refresh and the page-number dialog all come back to loadQuestions, sharing pageNo,
 * pageCount and lessonId. Callers show a progress dialog, and the matching response handler hides
 * it.
 */
package com.ru.olmaths;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.ru.olmaths.adapters.QuestionsListAdapter;
import com.ru.olmaths.fragments.FragmentCommunication;
import com.ru.olmaths.fragments.NumberFragment;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.StringWithInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamQuestionActivity extends BaseActivity implements FragmentCommunication{

    /**
     * Sent to the server with each questions request. It starts at 0, the id given to the "All
     * Questions" spinner entry.
     */
    private int lessonId = 0;
    private int totalQuiz = 0;
    /**
     * One-based page number. Page n asks the server to skip (n - 1) * 10 questions.
     */
    private int pageNo = 1;
    private int tag = 1;
    /**
     * Derived from the count in each successful questions response. It stays 1 until the first one
     * arrives.
     */
    private int pageCount = 1;
    private String lessonName = "All Quiz";

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EditText etPageNo;
    private TextView tvTotalPages;
    private TextView nextBtn;
    private TextView backBtn;
    /**
     * Questions of the current page, handed to the list adapter. It is reset before each request.
     */
    private JSONArray array;
    private JSONArray lessonArray;
    private QuestionsListAdapter questionsListAdapter;
    private Spinner lessonSpinner;
    /**
     * Stops spinner selection reports from loading questions while lessons are still being
     * fetched.
     */
    private boolean lessonLoad = false;
    private int skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_question);

        AdMob.initializeBannerAds(this);
        // The about-app layout id makes the base class show an up arrow and hide the save and
        // remove menu items. It also checks the drawer item at position 4.
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutAboutApp, 4);

        getSupportActionBar().setTitle(lessonName);

        recyclerView = findViewById(R.id.questionsRecyclerView);
        layoutManager = new LinearLayoutManager(getApplication());
        recyclerView.setLayoutManager(layoutManager);

        etPageNo = findViewById(R.id.etPage);
        nextBtn = findViewById(R.id.nextBtn);
        backBtn = findViewById(R.id.backBtn);
        lessonSpinner = findViewById(R.id.lessonSpinner);
        tvTotalPages = findViewById(R.id.tvTotalPages);

        // The first page number comes from the text the layout puts in the page field. loadLessons
        // later overwrites it with 1 through loadQuestions(1).
        pageNo = Integer.parseInt(etPageNo.getText().toString());

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pageNo = Integer.parseInt(etPageNo.getText().toString());
                // The field text is parsed again, in case a load has changed it. On page 3 of 3,
                // for example, the tap does nothing and shows no dialog.
                if(pageNo >= pageCount) return;

                AppProgressDialog.showProgressDialog(ExamQuestionActivity.this, getString(R.string.loading), true);
                loadQuestions(pageNo + 1);
            }
        });



        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pageNo = Integer.parseInt(etPageNo.getText().toString());
                // On page 1 the back tap is ignored. Otherwise the previous page is requested.
                if(pageNo <= 1) return;

                AppProgressDialog.showProgressDialog(ExamQuestionActivity.this, getString(R.string.loading), true);
                loadQuestions(pageNo - 1);
            }
        });

        lessonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // setAdapter in loadLessons makes the spinner report its first item. lessonLoad
                // stays false until a questions response is parsed or the lessons request fails,
                // so that report does not start a second load of page 1.
                if(lessonLoad){
                    // A different lesson has its own page range, so loading restarts at page 1
                    // with the new lesson's id and name.
                    pageNo = 1;
                    AppProgressDialog.showProgressDialog(ExamQuestionActivity.this,getString(R.string.loading),true);
                    StringWithInt selectedLesson = (StringWithInt) lessonSpinner.getSelectedItem();
                    lessonId = selectedLesson.getId();
                    lessonName = selectedLesson.toString();
                    loadQuestions(pageNo);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refreshQuestions);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Fetches the lessons again, which resets the spinner to "All Questions" and loads
                // page 1. The swipe indicator is stopped at once because the progress dialog shows
                // the loading instead.
                lessonLoad = false;
                loadLessons();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        etPageNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog receives the current page and the total so it can offer a page. A
                // picked page comes back through respond.
                NumberFragment dialogFragment = new NumberFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("currentPageNo", pageNo);
                bundle.putInt("totalPageNo", pageCount);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getFragmentManager(),"numberFragment");
            }
        });
        // Starts the chain: lessons first, then page 1 of the questions, once the lessons response
        // has set lessonId.
        loadLessons();
    }

    /**
     * Updates the total-pages label and the title, then reloads pageNo. It shows no progress
     * dialog itself, while loadQuestions hides one.
     */
    private void initPage(){
        tvTotalPages.setText(" / " + pageCount);
        getSupportActionBar().setTitle(lessonName);

        loadQuestions(pageNo);
    }

    private void loadLessons(){

        // Cleared before the request, so a failed response leaves no earlier lessons in this
        // field.
        lessonArray = new JSONArray();

        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/getExamLessons";


        // The lessons request is a GET with an empty parameter map.
        HashMap<String, String> requestBody = new HashMap<>();

        //call volley request
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.GET, requestBody, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String result) {

                Log.d("dddddddddd", "response " + result);
                try{
                    JSONObject object = new JSONObject(result);

                    // A missing "status" or "data" key throws JSONException, which the catch below
                    // handles like a failure.
                    if(object.getString("status").equals("success")){
                        lessonArray = object.getJSONArray("data");

                        ArrayList<StringWithInt> lessonArrayList = new ArrayList<>();

                        // Id 0 is placed first, so a freshly set adapter always selects this
                        // entry.
                        StringWithInt all = new StringWithInt(0, "All Questions");
                        lessonArrayList.add(all);
                        for(int i = 0; i < lessonArray.length(); i++){
                            JSONObject obj = lessonArray.getJSONObject(i);
                            // Each lesson object must have an int "id" and a string "lesson". A
                            // lesson missing either aborts the whole list through the catch.
                            StringWithInt item = new StringWithInt(obj.getInt("id"), obj.getString("lesson"));
                            lessonArrayList.add(item);
                        }

                        ArrayAdapter<StringWithInt> lessonAdapter = new ArrayAdapter<StringWithInt>(getApplicationContext(), R.layout.display_spinner, lessonArrayList);
                        lessonSpinner.setAdapter(lessonAdapter);

                        // Right after setAdapter the selection is the first item, so lessonId
                        // becomes 0 and the title becomes "All Questions".
                        StringWithInt selectedLesson = (StringWithInt) lessonSpinner.getSelectedItem();
                        lessonId = selectedLesson.getId();
                        lessonName = selectedLesson.toString();

                        // The progress dialog shown in loadLessons stays up until this request's
                        // response hides it. The two failure branches below hide it themselves,
                        // and let the spinner load again, because no questions request follows.
                        loadQuestions(1);
                    }
                    else{
                        lessonLoad = true;
                        AppProgressDialog.hideProgressDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e){
                    lessonLoad = true;
                    AppProgressDialog.hideProgressDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Requests one page of questions for the current lessonId. It updates the page field and the
     * button colours before sending, so they show the requested page even while the response is
     * pending.
     */
    private void loadQuestions(final int pageNum){

        pageNo = pageNum;
        etPageNo.setText(String.valueOf(pageNo));
        nextBackBtnColor();

        // Reset, so a response whose status is not "success" gives the adapter an empty list and
        // not the previous page.
        array = new JSONArray();

        String url = HelperMethods.serverUrl + "/getExamQuestions";

        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("lessonId", String.valueOf(lessonId));
        // Page 1 skips 0 questions, and page 3 skips 20, matching the ten-per-page count used for
        // pageCount.
        requestBody.put("skip", String.valueOf((pageNum - 1) * 10));

        //call volley request
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.POST, requestBody, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String result) {

                // Hidden before parsing, so the dialog closes even when the response turns out to
                // be unreadable.
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "response " + result);
                try{
                    JSONObject object = new JSONObject(result);

                    if(object.getString("status").equals("success")){

                        showEmptyLayout(false);

                        array = object.getJSONArray("data");
                        // "count" is the total for the lesson, not for this page. It appears in
                        // the title and drives pageCount.
                        totalQuiz = object.getInt("count");

                        getSupportActionBar().setTitle(lessonName + " - " + totalQuiz);
                        // A count of 25 gives 3 pages, a count of 20 gives 2 and a count of 0
                        // gives 1 page.
                        pageCount = ((totalQuiz - 1) / 10) + 1;
                        tvTotalPages.setText(" / " + pageCount);
                        // Called again because pageCount has only now changed. A single page greys
                        // both buttons.
                        nextBackBtnColor();

                        // A success response with an empty data array still shows the empty layout
                        // and a no-data message.
                        if(array.length() == 0){
                            showEmptyLayout(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            showEmptyLayout(false);
                        }
                    }
                    else{
                        showEmptyLayout(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }

                    // Both the success and the non-success branches end here, so the spinner
                    // reacts to selections from now on and the list is rebuilt from array.
                    lessonLoad = true;
                    questionsListAdapter = new QuestionsListAdapter(array, lessonName, tag);
                    recyclerView.setAdapter(questionsListAdapter);
                }
                catch (Exception e){
                    // Invalid JSON or a missing field ends up here. The adapter and lessonLoad
                    // stay unchanged, so the previous list remains on screen.
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Next turns grey only when pageNo equals pageCount, and back only on page 1. Both use the
     * button colour otherwise.
     */
    private void nextBackBtnColor(){
        if(pageNo == pageCount)
            nextBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        else
            nextBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.btnColor));
        if(pageNo == 1)
            backBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        else
            backBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.btnColor));
    }

    @Override
    public void respond(String action, JSONObject dataObject) {
        // Handles page picks reported through FragmentCommunication. Any action other than
        // "loadPage" is ignored, and a missing "pageNum" is only logged, with no load started.
        if(action.equals("loadPage")){
            try{
                pageNo = dataObject.getInt("pageNum");
                AppProgressDialog.showProgressDialog(ExamQuestionActivity.this, getString(R.string.loading), true);
                loadQuestions(pageNo);
            }
            catch (JSONException je){
                je.printStackTrace();
            }
        }
    }

    private void showEmptyLayout(boolean isShow){

        // The empty layout is looked up again on every call, not kept in a field.
        RelativeLayout emptyLayout = findViewById(R.id.emptyLayout);

        if(isShow)
            emptyLayout.setVisibility(View.VISIBLE);
        else
            emptyLayout.setVisibility(View.GONE);

    }
}
