/*
 * Lists lessons from a JSON array in one of two modes chosen by the constructor tag. With tag 1,
 * each row shows the lesson's quiz count and opens its question list; any other value hides the
 * count and opens the theory page instead. Both kinds of launch pass the lesson id and name. The
 * quiz count lives in a field shared by all rows, so each bind and each click recomputes it from
 * that row's own JSON before using it.
 */
package com.ru.olmaths.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ru.olmaths.QuestionsListActivity;
import com.ru.olmaths.R;
import com.ru.olmaths.TheoryActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonsAdapter extends RecyclerView.Adapter<LessonsAdapter.ViewHolder> {

    private JSONArray lessons;
    Context context;
    /**
     * Scratch value shared across rows; it holds the count of whichever row was bound or clicked
     * last.
     */
    int totalQuiz = 0;
    /**
     * 1 selects quiz mode; any other value selects theory mode. The same mode applies to every
     * row.
     */
    int lessonType = 1;
    public LessonsAdapter(JSONArray lessonsJsonArray,int tag){
        this.lessons = lessonsJsonArray;
        this.lessonType = tag;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_lesson,null);
        ViewHolder viewHolder = new ViewHolder(v);
        context = viewGroup.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        try {
            final JSONObject obj = lessons.getJSONObject(i);
            viewHolder.tvLesson.setText(obj.getString("lesson"));

            totalQuiz = 0;
            // The count is reset to 0 and hidden before the mode check, so in theory mode it stays
            // hidden with text 0.
            viewHolder.tvQuizCount.setVisibility(View.GONE);
            if(lessonType== 1) {
                // A missing or null "totalQuiz" leaves the count at 0, which shows as "0".
                if (!obj.isNull("totalQuiz")) {
                    totalQuiz = obj.getInt("totalQuiz");
                }
                viewHolder.tvQuizCount.setVisibility(View.VISIBLE);
            }

            viewHolder.tvQuizCount.setText(String.valueOf(totalQuiz));

            viewHolder.lessonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if(lessonType== 1) {
                            // The count is recomputed here because the shared field holds the last
                            // bound row's value. For example, binding row 0 (5 quizzes) and then
                            // row 1 (8) leaves 8, so without this a tap on row 0 would send 8.
                            totalQuiz = 0;
                            if (!obj.isNull("totalQuiz")) {
                                totalQuiz = obj.getInt("totalQuiz");
                            }
                            Intent intent = new Intent(context, QuestionsListActivity.class);
                            intent.putExtra("lessonId", obj.getInt("id"));
                            intent.putExtra("lessonName", obj.getString("lesson"));
                            intent.putExtra("totalQuiz", totalQuiz);
                            context.startActivity(intent);
                        }else{
                            Intent intent = new Intent(context, TheoryActivity.class);
                            intent.putExtra("lessonId", obj.getInt("id"));
                            intent.putExtra("lessonName", obj.getString("lesson"));
                            context.startActivity(intent);
                        }

                    } catch (JSONException e) {
                        // If the id or name is missing, the user sees an error toast and no screen
                        // opens.
                        Toast.makeText(context, R.string.something_wrong, Toast.LENGTH_SHORT).show();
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
        return lessons.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout lessonLayout;
        TextView tvLesson,tvQuizCount;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            lessonLayout = itemView.findViewById(R.id.lessonLayout);
            tvLesson = itemView.findViewById(R.id.tvLesson);
            tvQuizCount = itemView.findViewById(R.id.tvQuizCount);


        }
    }
}
