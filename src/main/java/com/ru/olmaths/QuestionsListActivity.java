/*
 * Shows a scrolling list of questions whose source is picked by the integer "tag" extra. Tags 1
 * and 3 page through server results ten at a time: 1 fetches a lesson's questions and 3 fetches
 * the signed-in member's own. Tag 0 shows questions stored on the device, and tag 2 fetches the
 * day's questions. Every loader replaces the shared array field and builds a new
 * QuestionsListAdapter over it. The current page lives both in pageNo and in the etPageNo text;
 * NumberFragment sends a chosen page back through respond, and swipe-to-refresh reruns initPage to
 * reload the current mode.
 */
package com.ru.olmaths;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ru.olmaths.models.Question;
import com.ru.olmaths.models.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsListActivity extends BaseActivity implements FragmentCommunication {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private QuestionsListAdapter questionsListAdapter;
    /**
     * Holds the questions of the last load. Every loader overwrites it before a new adapter is
     * built over it.
     */
    private JSONArray array;
    /**
     * Sent as "lessonId" for tag 1. A value of 0 also makes loadQuestions take the page count from
     * the server's "count".
     */
    private int lessonId;
    private String lessonName = "";
    /**
     * Starts from the intent. loadQuestions overwrites it with the server's "count" on every
     * successful paged load.
     */
    private int totalQuiz, skip;
    /**
     * One-based page number. loadQuestions keeps it equal to the number shown in etPageNo.
     */
    private int pageNo = 1;
    private EditText etPageNo;
    private TextView nextBtn, backBtn,tvTotalPages;
    /**
     * Mode selector: 0 means saved questions, 1 a lesson, 2 the daily questions and 3 the member's
     * own. For any other value initPage loads nothing.
     */
    private int tag = 1;
    private User user;
    private int pageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions_list);
        AdMob.initializeBannerAds(this);
        this.actionBarStyle(getApplicationContext(), R.id.drawerLayoutQuestionsList,3);

        // Missing extras fall back to lesson 1, tag 1 and zero questions.
        lessonId = getIntent().getExtras().getInt("lessonId", 1);
        lessonName = getIntent().getExtras().getString("lessonName", "");
        totalQuiz = getIntent().getExtras().getInt("totalQuiz", 0);
        tag = getIntent().getExtras().getInt("tag", 1);
        // The stored user is only read for tag 3, where its id is sent as "memberId".
        user=new User().getDetails(getApplicationContext());

        RelativeLayout dailyLayout=findViewById(R.id.dailyLayout);
        RelativeLayout allLayout=findViewById(R.id.allLayout);
        if (tag==2){
            dailyLayout.setVisibility(View.VISIBLE);
            allLayout.setVisibility(View.GONE);
        }else{
            dailyLayout.setVisibility(View.GONE);
            allLayout.setVisibility(View.VISIBLE);
        }

        // Pages hold 10 questions, so 25 questions give 3 pages, 20 give 2 and 0 give 1. There is
        // always at least one page.
        pageCount = ((totalQuiz - 1) / 10) + 1;

        recyclerView = findViewById(R.id.questionsRecyclerView);
        layoutManager = new LinearLayoutManager(getApplication());
        recyclerView.setLayoutManager(layoutManager);
        etPageNo = findViewById(R.id.etPage);
        // The starting page comes from the layout's initial etPage text, so that text must parse
        // as an integer.
        pageNo = Integer.parseInt(etPageNo.getText().toString());
        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is read from the text field, not the field. With pageCount 3, a text of
                // "3" does nothing and "2" loads page 3.
                pageNo = Integer.parseInt(etPageNo.getText().toString());
                if (pageNo >= pageCount) {
                    return;
                }
                loadQuestions(pageNo + 1);
            }
        });

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = Integer.parseInt(etPageNo.getText().toString());
                // Page 1 is the lower bound, so Back does nothing there.
                if (pageNo <= 1) {
                    return;
                }
                loadQuestions(pageNo - 1);
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refreshQuestions);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // initPage only starts the requests, so the spinner is cleared at once rather than
                // when the response arrives. Paged modes reload the current pageNo.
                initPage();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        etPageNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current and total page counts, and its choice comes back
                // through respond with type "loadPage".
                NumberFragment numberFragment = new NumberFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("currentPageNo", pageNo);
                bundle.putInt("totalPageNo", pageCount);
                numberFragment.setArguments(bundle);
                numberFragment.show(getFragmentManager(), "numberFragment");
            }
        });

        initPage();
    }

    private void initPage() {

        LinearLayout linearLayout=findViewById(R.id.totalLayout);
        tvTotalPages=findViewById(R.id.tvTotalPages);

        // Paged modes show " / pageCount" beside the page box. Saved mode hides the paging row
        // (totalLayout) because it has no pages.
        if (tag == 1 || tag == 3) {
            tvTotalPages.setText(" / "+pageCount);
            getSupportActionBar().setTitle(lessonName);
            loadQuestions(pageNo);
        } else if (tag == 0) {
            getSupportActionBar().setTitle(R.string.save_questions);
            linearLayout.setVisibility(View.GONE);
            loadSavedQuestions();
        }else if (tag == 2) {
            Date currentTime = Calendar.getInstance().getTime();
            // The date uses the device's default locale and clock, so it is only a label for the
            // daily list.
            String date = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
            TextView tvDate=findViewById(R.id.tvDate);
            tvDate.setText(date);
            getSupportActionBar().setTitle(R.string.daily_questions);
            loadDailyQuestions();
        }
    }

    private void loadDailyQuestions() {
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/loadDailyQuestions";

        HashMap<String, String> param = new HashMap<>();

        // A GET with no parameters, which returns the day's list as a whole.
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.GET, param, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String responseString) {

                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "response " + responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equals("success")) {
                        showEmptyLayout(false);
                        array = jsonObject.getJSONArray("data");
                        if (array.length() == 0) {
                            showEmptyLayout(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        } else {
                            showEmptyLayout(false);
                        }
                    } else {
                        showEmptyLayout(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                    AppProgressDialog.hideProgressDialog();
                    // The adapter is rebuilt after both the success and the failure status, using
                    // whatever array holds at that point.
                    questionsListAdapter = new QuestionsListAdapter(array, lessonName,tag);
                    recyclerView.setAdapter(questionsListAdapter);
                } catch (Exception e) {
                    AppProgressDialog.hideProgressDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadSavedQuestions() {
        Question question = new Question();
        // Read from device storage, so no progress dialog or network request is used.
        array = question.loadQuestions(getApplicationContext());

        if (array.length() == 0) {
            showEmptyLayout(true);
            Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        } else {
            showEmptyLayout(false);
        }
        questionsListAdapter = new QuestionsListAdapter(array, lessonName, tag);
        recyclerView.setAdapter(questionsListAdapter);

    }



    /**
     * Greys Next on the last page and Back on the first. It must run after pageNo or pageCount
     * changes, which is why loadQuestions calls it twice.
     */
    private void nextBackBtnColor() {
        if (pageNo == pageCount) {
            nextBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        } else {
            nextBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.btnColor));
        }

        if (pageNo == 1) {
            backBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey));
        } else {
            backBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.btnColor));
        }
    }

    private void loadQuestions(int pageNo) {
        // The page field and its text are updated before the request is sent, so the box shows the
        // target page even if loading fails.
        this.pageNo = pageNo;
        etPageNo.setText(String.valueOf(pageNo));
        nextBackBtnColor();

        // Resetting to an empty array means a non-success response shows an empty list instead of
        // the previous page.
        array = new JSONArray();
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url = HelperMethods.serverUrl + "/loadQuestions";

        Map<String, String> params = new HashMap<>();
        // Ten per page: page 3 sends skip 20.
        params.put("skip", String.valueOf((pageNo - 1) * 10));
        // Tag 3 switches to the member endpoint and sends the user's id in place of lessonId.
        if (tag==3){
            url = HelperMethods.serverUrl + "/loadMyQuestions";
            params.put("memberId", String.valueOf(user.getUserId()));
        }else{
            params.put("lessonId", String.valueOf(lessonId));
        }

        Log.d("dddddddddd", "loadQuestions " + params);
        AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String responseString) {

                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "loadQuestions " + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getString("status").equals("success")) {
                        showEmptyLayout(false);
                        array = jsonObject.getJSONArray("data");
                        // pageCount is only recomputed from the server count when lessonId is 0 or
                        // for the member's own questions (tag 3). Other lessons keep the page count
                        // derived from the intent's totalQuiz.
                        totalQuiz = jsonObject.getInt("count");
                        if (lessonId == 0 || tag == 3) {
                            // The title shows the server's total, for example "Algebra - 25", and
                            // 25 gives pageCount 3.
                            getSupportActionBar().setTitle(lessonName + " - " + totalQuiz);
                            pageCount = ((totalQuiz - 1) / 10) + 1;
                            tvTotalPages.setText(" / "+pageCount);
                            nextBackBtnColor();
                        }
                        if (array.length() == 0) {
                            showEmptyLayout(true);
                            Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        } else {
                            showEmptyLayout(false);
                        }
                    } else {
                        showEmptyLayout(true);
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                    questionsListAdapter = new QuestionsListAdapter(array, lessonName, tag);
                    recyclerView.setAdapter(questionsListAdapter);
                } catch (Exception e) {
                    // The progress dialog was already hidden above, and the previous adapter stays
                    // in place.
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public void respond(String responseType, JSONObject jsonObject) {
        // Only "loadPage" is handled. A missing "pageNum" is logged and no page is loaded.
        if (responseType.equals("loadPage")) {
            try {
                pageNo = jsonObject.getInt("pageNum");
                loadQuestions(pageNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles the "no data" view: true shows it and false removes it from the layout.
     */
    private void showEmptyLayout(boolean boolValue) {
        RelativeLayout relativeLayout = findViewById(R.id.emptyLayout);
        if (boolValue) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

    }

}
