/*
 * Lists theory entries from a JSON array, showing each element's "title". Tapping a row opens
 * TheoryDetailsActivity with that element serialized as "dataObj", plus the lesson name. The
 * Context used to start the activity is captured in onCreateViewHolder, so binding depends on a
 * holder having been created first.
 */
package com.ru.olmaths.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ru.olmaths.R;
import com.ru.olmaths.TheoryDetailsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TheoryAdapter  extends RecyclerView.Adapter<TheoryAdapter.ViewHolder> {

    Context context;
    private JSONArray theoryArray;
    /**
     * Forwarded unchanged as the "lessonName" extra for every row.
     */
    String lessonName;

    public TheoryAdapter(JSONArray theoryArray, String lessonName) {
        this.theoryArray = theoryArray;
        this.lessonName = lessonName;
    }

    @NonNull
    @Override
    public TheoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.display_theory,null,false);

        TheoryAdapter.ViewHolder viewHolder  = new TheoryAdapter.ViewHolder(view);
        context = viewGroup.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull TheoryAdapter.ViewHolder viewHolder, int i) {
        // If an element lacks "title" or is not an object, the exception is only printed and no
        // click listener is set for that row.
        try {
            final JSONObject obj = theoryArray.getJSONObject(i);
            viewHolder.tvTheory.setText(obj.getString("title"));

            viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TheoryDetailsActivity.class);
                    // No single field is extracted; the details screen receives the whole element
                    // as a JSON string.
                    intent.putExtra("dataObj",obj.toString());
                    intent.putExtra("lessonName",lessonName);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Zero elements gives an empty list with no rows bound.
        return theoryArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout layout;
        TextView tvTheory;
        public ViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.layout);
            tvTheory = view.findViewById(R.id.tvTheory);

        }
    }
}
