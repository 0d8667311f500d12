/*
 * Shows the signed-in user's own questions (tag 1) or answers (tag 2), ten per page, fetched from
 * the server with a POST that carries a skip offset and the member id. Every page change goes
 * through loadData, which stores pageNo, updates the page field and button colours, and rebuilds
 * the list adapter from the reply. Page changes come from the next and back buttons, a "loadPage"
 * message to respond, a swipe refresh, or onResume through initPage. Each reply's count resets
 * totalQuiz and pageCount, which bound the buttons and are handed to the page picker. initPage
 * must run before any reply arrives, because it looks up the total-pages label that the reply
 * callback writes to.
 */
package com.ru.olmaths;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ru.olmaths.adapters.MyDataListAdapter;
import com.ru.olmaths.fragments.FragmentCommunication;
import com.ru.olmaths.fragments.NumberFragment;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDataListActivity extends BaseActivity implements FragmentCommunication {

    private int pageNo = 1;
    private User user;
    private int skip;
    /**
     * Chooses what is listed: 1 gives the questions text and endpoint. Any other value gives the
     * answers text, but only 2 switches to the answers endpoint.
     */
    private int tag = 1;
    /**
     * Item count taken from the last successful reply; it stays 0 until one arrives.
     */
    private int totalQuiz;

    private JSONArray array;
    private RecyclerView recyclerView;
    private MyDataListAdapter myDataListAdapter;
    private TextView emptyText;
    private TextView tvTotalPages;
    private TextView backBtn, nextBtn;
    private EditText etPageNo;

    /**
     * Number of ten-item pages. It bounds the next button and is passed to the page picker.
     */
    private int pageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_data_list);
        AdMob.initializeBannerAds(this);
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutMyDetailsList, 2);
        getSupportActionBar().setTitle(R.string.profile);

        // Falls back to the questions view when the launching intent has no "tag" extra.
        tag = getIntent().getExtras().getInt("tag", 1);
        user = new User().getDetails(getApplicationContext());
        // totalQuiz is still 0 here, so this gives ((0 - 1) / 10) + 1 = 0 + 1 = 1, since Java
        // integer division truncates -1/10 toward zero; one page is assumed until the server
        // reports a count.
        pageCount = ((totalQuiz - 1) / 10) + 1;

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplication());
        recyclerView.setLayoutManager(linearLayoutManager);

        emptyText = findViewById(R.id.emptyText);
        if (tag == 1) {
            emptyText.setText("Add your questions here");
        } else {
            emptyText.setText("Add your answers here");
        }

        etPageNo = findViewById(R.id.etPage);
        // The starting page is whatever number the page field holds when the layout is inflated.
        pageNo = Integer.parseInt(etPageNo.getText().toString());

        //Next page and back page
        nextBtn = findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is reread on each click so the step starts from the page on screen,
                // which loadData keeps equal to pageNo.
                pageNo = Integer.parseInt(etPageNo.getText().toString());
                // Stops at the last page: with pageCount 3, page 3 returns here while page 2 loads
                // page 3.
                if (pageNo >= pageCount) return;
                loadData(pageNo + 1);
            }
        });

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNo = Integer.parseInt(etPageNo.getText().toString());
                // Stops at page 1, so back never requests page 0 or a negative skip.
                if (pageNo <= 1) return;
                loadData(pageNo - 1);
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the current page. The swipe spinner is cleared at once because loadData
                // shows its own progress dialog.
                initPage();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Tapping the page field opens a number picker with the current page and the page count;
        // respond handles the "loadPage" message that carries a chosen page.
        etPageNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberFragment numberFragment = new NumberFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("currentPageNo", pageNo);
                bundle.putInt("totalPageNo", pageCount);
                numberFragment.setArguments(bundle);
                numberFragment.show(getFragmentManager(), "numberFragment");
            }
        });

        //Add question button
        final FloatingActionButton fabAddQuestion = findViewById(R.id.fabAddQuestion);
        if (tag == 1) {
            fabAddQuestion.setEnabled(true);
            fabAddQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read again on each click, so a sign-in made after this screen
                    // opened is seen here.
                    User user = new User().getDetails(getApplicationContext());
                    // Adding is allowed only while the flag equals 1; users without an email are
                    // sent to sign in first.
                    if (HelperMethods.isEnableAddQuiz == 1) {
                        if (user.getEmail() != null) {
                            Intent intent = new Intent(getApplicationContext(), QuestionAddActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), SignInActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        disableQuestionAddMsg();
                    }

                }
            });
        } else {
            // The answers view has no add action, so the button is hidden.
            fabAddQuestion.hide();
        }
    }

    //Disable question add msg
    void disableQuestionAddMsg() {
        new AlertDialog.Builder(this)
                .setTitle("Sorry")
                .setMessage("Currently we disabled question add feature. It will release future with new version")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Greys next on the last page and back on the first; with a single page both are grey. It is
     * called before the request using the old pageCount and again after the reply sets a new one.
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

    private void loadData(int pageN) {
        pageNo = pageN;
        etPageNo.setText(String.valueOf(pageN));
        nextBackBtnColor();
        // Cleared before the request so a non-success reply shows an empty list rather than the
        // previous page.
        array = new JSONArray();
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String loadQuizApi = HelperMethods.serverUrl + "/loadMyQuestions";
        Map<String, String> params = new HashMap<>(); //Used for sending multiple parameter to server
        // Ten items per page: page 3 skips (3 - 1) * 10 = 20 items, which matches the pageCount
        // formula.
        params.put("skip", String.valueOf((pageN - 1) * 10));
        params.put("memberId", String.valueOf(user.getUserId()));

        if (tag == 2) {
            loadQuizApi = HelperMethods.serverUrl + "/loadMyAnswers";
        }

        AppRequestQueue.volleyStringRequst(getApplicationContext(), loadQuizApi, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "loadMyData " + response);
                try {
                    JSONObject safeJSONObject = new JSONObject(response);
                    String status = safeJSONObject.getString("status");

                    if (status.equals("success")) {
                        showEmptyLayout(false);
                        array = safeJSONObject.getJSONArray("data");
                        totalQuiz = safeJSONObject.getInt("count");
                        // A count of 25 gives ((25 - 1) / 10) + 1 = 3 pages; a count of 20 gives
                        // 2.
                        pageCount = ((totalQuiz - 1) / 10) + 1;
                        tvTotalPages.setText(" / " + pageCount);
                        nextBackBtnColor();
                        // A success with no items, such as a page past the end, still shows the
                        // empty layout and a toast.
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

                    // The adapter is rebuilt on every parsed reply, so a non-success reply clears
                    // the list with the reset empty array.
                    myDataListAdapter = new MyDataListAdapter(array, tag, MyDataListActivity.this, user.getUserId());
                    recyclerView.setAdapter(myDataListAdapter);
                } catch (Exception e) {
                    // A reply that fails to parse, or lacks the status, data or count key, leaves
                    // the adapter untouched and only shows a toast.
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initPage() {
        // The label is looked up here rather than in onCreate, and reply callbacks write to it, so
        // this must run before the first reply. onResume ensures this because it follows onCreate.
        tvTotalPages = findViewById(R.id.tvTotalPages);

        // The two branches differ only in the title; both reload the current pageNo.
        if (tag == 1) {
            tvTotalPages.setText(" / " + pageCount);
            getSupportActionBar().setTitle(getString(R.string.my_questions));
            loadData(pageNo);
        } else {
            tvTotalPages.setText(" / " + pageCount);
            getSupportActionBar().setTitle(getString(R.string.my_answers));
            loadData(pageNo);
        }
    }

    @Override
    public void respond(String string, JSONObject data) {
        // Other message keys are ignored. If pageNum is missing, the exception is only logged and
        // no page is loaded.
        if (string.equals("loadPage")) {
            try {
                pageNo = data.getInt("pageNum");
                loadData(pageNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showEmptyLayout(boolean val) {
        RelativeLayout myView = findViewById(R.id.emptyLayout);
        if (val) {
            myView.setVisibility(View.VISIBLE);
        } else {
            myView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the screen comes back, for example from
        // QuestionAddActivity, so the current page is refetched each time.
        initPage();
    }
}
