/*
 * Shows a JSON array of question objects in a RecyclerView, one card per array element, and opens
 * QuestionActivity when a card is tapped. onCreateViewHolder inflates the card layout and records
 * the parent's Context. onBindViewHolder then uses that Context both for the title string and to
 * launch the activity. Each bound card reads its element's "id" and "question" fields. A tap
 * passes on the id, the whole element as a JSON string, and the lesson name and tag given to the
 * constructor.
 */
package com.ru.olmaths.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ru.olmaths.QuestionActivity;
import com.ru.olmaths.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsListAdapter extends RecyclerView.Adapter<QuestionsListAdapter.ViewHolder>{

    /**
     * Taken from the parent view group in onCreateViewHolder, so it is only set once a holder has
     * been created; binding and click handling rely on that order.
     */
    Context context;
    /**
     * Each element is expected to be a JSON object with at least "id" and "question" keys; the
     * item count is the array's length.
     */
    private JSONArray questions;

    private String lessonName;
    /**
     * Passed through unchanged as the "tag" extra of the QuestionActivity intent.
     */
    private int tag;

    public QuestionsListAdapter(JSONArray questions,String lessonName,int tag) {
        this.questions = questions;

        this.lessonName = lessonName;
        this.tag = tag;
    }


    @NonNull
    @Override
    public QuestionsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.display_question,null,false);

        ViewHolder viewHolder  = new ViewHolder(view);
        context = viewGroup.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // A missing key or an element that is not an object throws JSONException, which is only
        // printed. The card then keeps whatever text its recycled views already held.
        try {
            final JSONObject obj = questions.getJSONObject(i);
            // The title is the localized question-screen label, a space, then the id read as a
            // string, e.g. label + " 12".
            viewHolder.questionNo.setText(context.getString(R.string.question_screen_title) +" "+ obj.getString("id"));

            // From API 24 fromHtml takes a mode flag, and the legacy mode keeps the older parsing
            // behaviour; below that level the one-argument call is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.question.setText(Html.fromHtml(obj.getString("question"),Html.FROM_HTML_MODE_LEGACY));
            } else {
                viewHolder.question.setText(Html.fromHtml(obj.getString("question")));
            }

            // obj is final so the listener captures the element bound at this position; rebinding
            // a recycled holder replaces the listener.
            viewHolder.questionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context,QuestionActivity.class);
                        // getInt can still throw here if "id" is not numeric, which is why the
                        // click has its own catch showing a toast.
                        intent.putExtra("id",obj.getInt("id"));
                        intent.putExtra("lessonName",lessonName);
                        intent.putExtra("tag",tag);
                        // The full question object travels as a string, so the next screen parses
                        // it itself.
                        intent.putExtra("dataObj",obj.toString());
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        Toast.makeText(context,R.string.something_wrong,Toast.LENGTH_SHORT).show();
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
        return questions.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        CardView questionLayout;
        TextView question;
        TextView questionNo;
        TextView questionReview;

        public ViewHolder(View view) {
            super(view);

            questionLayout = view.findViewById(R.id.questionLayout);
            question = view.findViewById(R.id.question);
            questionNo = view.findViewById(R.id.questionNo);
            questionReview = view.findViewById(R.id.questionReview);
        }
    }

}
