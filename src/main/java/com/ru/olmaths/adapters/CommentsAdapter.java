/*
 * Binds a JSON array of comments to list rows, showing each comment's text and the name of its
 * user; rows have no click handling.
 */
package com.ru.olmaths.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ru.olmaths.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {

    private JSONArray comments;
    Context context;
    public CommentsAdapter(JSONArray commentsJsonArray){
        this.comments = commentsJsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null root, the row's root layout_ attributes are not applied; the list's layout
        // manager supplies default params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_comment,null);
        ViewHolder viewHolder = new ViewHolder(v);
        context = viewGroup.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {

        try {
            final JSONObject obj = comments.getJSONObject(i);
            String comment = obj.getString("comment");
            // The text is set as plain text, so any markup in a comment appears exactly as typed.
            viewHolder.tvComment.setText(comment);

            // If "userName" is missing, the comment text is already set when getString throws, and
            // only the name is left unbound.
            viewHolder.tvUserName.setText(obj.getString("userName"));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes from the array at the time of the call.
        return comments.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvComment,tvUserName;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvComment = itemView.findViewById(R.id.tvComment);
            tvUserName = itemView.findViewById(R.id.tvUserName);

        }
    }
}
