/*
 * Lists a member's questions or answers, chosen by the constructor tag: 1 means questions and any
 * other value means answers. Each row shows the text as HTML, the update time, and a review note
 * when the item is inactive. For answers, it also shows the like and unlike counts and a button
 * that opens the answer. Every row has a button to open its question and a remove button. Remove
 * asks for confirmation, then posts a delete request; on success the entry is dropped from the
 * backing array and the list is redrawn. The Activity hosts the dialogs and progress indicator,
 * while the Context from onCreateViewHolder starts screens and shows toasts.
 */
package com.ru.olmaths.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.ru.olmaths.QuestionActivity;
import com.ru.olmaths.R;
import com.ru.olmaths.ViewAnswerActivity;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDataListAdapter extends RecyclerView.Adapter<MyDataListAdapter.ViewHolder> {

    private JSONArray answerJsonArray;
    Context context;
    /**
     * This tag picks the text key, which widgets are visible, which id key is used, and which
     * delete endpoint is called.
     */
    int tag = 1;
    /**
     * AlertDialog.Builder and the progress dialog need an Activity, not just any Context.
     */
    Activity activity;
    /**
     * Sent as the memberId field of every delete request.
     */
    int userId=0;
    public MyDataListAdapter(JSONArray answerJsonArray,int t,Activity act,int uId){
        this.answerJsonArray = answerJsonArray;
        this.tag = t;
        this.activity = act;
        this.userId = uId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_my_data,null);
        ViewHolder viewHolder = new ViewHolder(v);
        context = viewGroup.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        try {
            final JSONObject obj = answerJsonArray.getJSONObject(i);
            String data = "";
            if(this.tag==1) {
                data = obj.getString("question");
            }else{
                data = obj.getString("answer");
            }
            // Every space becomes a non-breaking entity, so HTML parsing keeps runs of spaces. For
            // example, "a  b" keeps both spaces, but the text can no longer wrap at a space.
            data = data.replace(" ", "&nbsp;");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.tvData.setText(Html.fromHtml(data,Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.tvData.setText(Html.fromHtml(data));
            }
            // The "updated_at" value is shown as the raw string from the JSON.
            viewHolder.tvDate.setText(obj.getString("updated_at"));

            // Status 0 means inactive, and the review note then shows in the error colour. Any
            // other status hides the note, so its "Active" text and grey colour are set but not
            // seen.
            if(obj.getInt("status")==0){
                viewHolder.tvReview.setText("Inactive "+obj.getString("review"));
                viewHolder.tvReview.setTextColor(ContextCompat.getColor(context, R.color.errorColor));
                viewHolder.tvReview.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tvReview.setText("Active "+obj.getString("review"));
                viewHolder.tvReview.setTextColor(ContextCompat.getColor(context, R.color.grey));
                viewHolder.tvReview.setVisibility(View.GONE);
            }

            // Question rows hide the like/unlike panel and the answer button. Answer rows show
            // both and fill in the counts; a missing or null count shows as 0.
            if(this.tag==1) {
                viewHolder.layout.setVisibility(View.GONE);
                viewHolder.tvBtnAnswer.setVisibility(View.GONE);
            }else{
                viewHolder.layout.setVisibility(View.VISIBLE);
                viewHolder.tvBtnAnswer.setVisibility(View.VISIBLE);
                int likes =0;
                if(!obj.isNull("likes")){
                    likes = obj.getInt("likes");
                }
                viewHolder.tvTrueCount.setText(String.valueOf(likes));

                int unLikes =0;
                if(!obj.isNull("unLikes")){
                    unLikes = obj.getInt("unLikes");
                }
                viewHolder.tvFalseCount.setText(String.valueOf(unLikes));

                if(this.tag==1) {
                    viewHolder.tvBtnAnswer.setVisibility(View.GONE);
                }else{
                    viewHolder.tvBtnAnswer.setVisibility(View.VISIBLE);
                }

            }


            // Listeners are set on every row; in question mode the answer button is hidden, so it
            // cannot be tapped.
            viewHolder.tvBtnAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, ViewAnswerActivity.class);
                        intent.putExtra("dataObj",obj.toString());
                        // The id comes from this row's "answerId" key, and the full row JSON
                        // travels alongside it in dataObj.
                        intent.putExtra("answerId",obj.getInt("answerId"));
                        context.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.tvBtnQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, QuestionActivity.class);
                        // The value 3 is passed to QuestionActivity along with the question id,
                        // the lesson name and the whole row JSON.
                        intent.putExtra("tag",3);
                        intent.putExtra("id",obj.getInt("questionId"));
                        intent.putExtra("lessonName",obj.getString("lesson"));
                        intent.putExtra("dataObj",obj.toString());
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.tvBtnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The delete starts only from the positive button; "No" just closes the
                    // dialog.
                    new AlertDialog.Builder(activity)
                            .setTitle("Remove Question")
                            .setMessage("Do you want to remove this question?")
                            .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        // Question rows are deleted by "questionId" and answer
                                        // rows by "answerId". The position i captured at bind time
                                        // is passed along; after a successful delete,
                                        // notifyDataSetChanged rebinds every row, so these
                                        // captured positions are refreshed.
                                        if(tag==1) {
                                            removeQuestion(obj.getInt("questionId"),i);
                                        }else{
                                            removeQuestion(obj.getInt("answerId"),i);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })

                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();

                }
            });



        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the progress dialog, sends the POST through the shared request queue, and handles the
     * string response in the callback.
     */
    private void removeQuestion(int qId, final int pos){
        AppProgressDialog.showProgressDialog(activity, this.context.getString(R.string.loading), true);

        Map<String, String> map = new HashMap<>();
        map.put("memberId", String.valueOf(this.userId));

        // The answer endpoint is the default. For example, tag 1 with qId 42 switches to
        // "/deleteMyQuestion" and posts memberId, answerId "42" and questionId "42". Any other tag
        // posts only memberId and answerId "42".
        String url = HelperMethods.serverUrl+"/deleteMyAnswer";
        map.put("answerId", String.valueOf(qId));

        if(tag==1) {
            url = HelperMethods.serverUrl + "/deleteMyQuestion";
            map.put("questionId", String.valueOf(qId));
        }

        AppRequestQueue.volleyStringRequst(this.context, url, Request.Method.POST,map, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {

                // The progress dialog is hidden first, so it closes whatever the response
                // contains.
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd","deleteMyQuestion "+response);
                try {
                    JSONObject resObj = new JSONObject(response);
                    // Only a top-level "status" equal to "success" counts as success; any other
                    // value, or a body that is not JSON, ends in the generic error toast.
                    if(resObj.getString("status").equals("success")){
                        Toast.makeText(context, "Successfully deleted question", Toast.LENGTH_SHORT).show();

                        // JSONArray.remove was added in API 19, so older devices leave the screen
                        // instead of editing the list. On newer devices every row redraws, and
                        // entries after pos move up by one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            answerJsonArray.remove(pos);
                            notifyDataSetChanged();
                        }else{
                            activity.onBackPressed();
                        }

                    }else {
                        Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return answerJsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvData,tvDate,tvReview,tvTrueCount,tvFalseCount,tvBtnAnswer, tvBtnQuestion;
        RelativeLayout mainLayout;
        LinearLayout layout;
        TextView tvBtnRemove;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvData = itemView.findViewById(R.id.tvData);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvReview = itemView.findViewById(R.id.tvReview);
            tvTrueCount = itemView.findViewById(R.id.tvTrueCount);
            tvFalseCount = itemView.findViewById(R.id.tvFalseCount);
            tvBtnAnswer = itemView.findViewById(R.id.tvBtnAnswer);
            tvBtnQuestion = itemView.findViewById(R.id.tvBtnQuestion);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            layout = itemView.findViewById(R.id.layout);
            tvBtnRemove = itemView.findViewById(R.id.tvBtnRemove);
        }
    }
}
