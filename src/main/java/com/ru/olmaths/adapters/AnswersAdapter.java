/*
 * Binds a JSON array of answers to list rows. Each row renders the answer text as HTML, names the
 * member who added it, shows the like and unlike counts, and opens the answer screen on tap. The
 * Context for that launch is captured from the parent in onCreateViewHolder, so it is set before
 * any row is bound or clicked. If a row's JSON lacks a key that is read, binding stops at that
 * point, because the exception is only printed.
 */
package com.ru.olmaths.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ru.olmaths.R;
import com.ru.olmaths.ViewAnswerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.ViewHolder> {

    private JSONArray answerJsonArray;
    /**
     * This is overwritten with the parent's context each time a holder is created; click listeners
     * read it when they fire.
     */
    Context context;
    public AnswersAdapter(JSONArray answerJsonArray){
        this.answerJsonArray = answerJsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null root, the layout's root layout_ attributes are not applied; the list's
        // layout manager supplies default params instead.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_answer,null);
        ViewHolder viewHolder = new ViewHolder(v);
        context = viewGroup.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        try {
            final JSONObject obj = answerJsonArray.getJSONObject(i);
            String answer = obj.getString("answer");
            // Html.fromHtml collapses runs of spaces. A non-breaking entity after each first space
            // keeps them, so "x  = 1" still shows two spaces, while single spaces still wrap.
            answer = answer.replace("  ", " &nbsp;");
            // FROM_HTML_MODE_LEGACY needs API 24 or later; older devices use the single-argument
            // form, which parses in the same legacy way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.tvAnswer.setText(Html.fromHtml(answer,Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.tvAnswer.setText(Html.fromHtml(answer));
            }

            viewHolder.tvUserName.setText("Added by -: "+obj.getString("memberName"));

            int likes =0;
            // isNull is true both for a missing key and for a JSON null, so either case shows as
            // 0.
            if(!obj.isNull("likes")){
                likes = obj.getInt("likes");
            }
            viewHolder.tvTrueCount.setText(String.valueOf(likes));

            int unLikes =0;
            if(!obj.isNull("unLikes")){
                unLikes = obj.getInt("unLikes");
            }
            viewHolder.tvFalseCount.setText(String.valueOf(unLikes));

            // The listener captures this row's obj and is replaced on every bind, so a recycled
            // holder always opens the answer it currently shows.
            viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, ViewAnswerActivity.class);
                        intent.putExtra("dataObj",obj.toString());
                        // The id goes both inside dataObj and as its own int extra. If "id" is
                        // missing, the catch below runs before startActivity, so no screen opens.
                        intent.putExtra("answerId",obj.getInt("id"));
                        context.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return answerJsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvAnswer,tvUserName,tvTrueCount,tvFalseCount;
        RelativeLayout mainLayout;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvAnswer = itemView.findViewById(R.id.tvAnswer);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvTrueCount = itemView.findViewById(R.id.tvTrueCount);
            tvFalseCount = itemView.findViewById(R.id.tvFalseCount);
            mainLayout = itemView.findViewById(R.id.mainLayout);

        }
    }
}
