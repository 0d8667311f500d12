/*
 * Lists exam papers from a JSON array, showing each entry's "name" with view and download buttons.
 * The adapter does not handle taps itself. Both buttons pass the tapped view and the row's JSON to
 * a listener registered through setClickListener, and the listener tells the two apart by the
 * view. That listener must be set before any button is tapped.
 */
package com.ru.olmaths.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ru.olmaths.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PapersAdapter extends RecyclerView.Adapter<PapersAdapter.ViewHolder> {

    /**
     * This is the Activity passed in by the caller; rows are inflated from the parent's own
     * context instead.
     */
    Activity context;
    private JSONArray papers;
    private PapersAdapter.OnItemClickListener mOnItemClickListener;
    public PapersAdapter(JSONArray papersJsonArray,Activity con){
        this.papers = papersJsonArray;
        this.context = con;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // With a null root, the row's root layout_ attributes are not applied; the list's layout
        // manager supplies default params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_paper,null);
        PapersAdapter.ViewHolder viewHolder = new PapersAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {

        try {
            final JSONObject obj = papers.getJSONObject(i);

            // A row missing either "paper" or "name" throws here and is left with no text and no
            // listeners.
            String paperName = obj.getString("paper");
            String subjectName = obj.getString("name");



            viewHolder.tvPaperName.setText(subjectName);

            viewHolder.tvPaperView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button itself is passed, so the listener can tell "view" from "download"
                    // by the view's id.
                    mOnItemClickListener.setOnItemClickListener(viewHolder.tvPaperView,obj);
                }
            });

            viewHolder.tvPaperDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same row object is passed as for the view button; only the view argument
                    // differs.
                    mOnItemClickListener.setOnItemClickListener(viewHolder.tvPaperDownload,obj);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The row count comes from the array at the time of the call.
        return papers.length();
    }

    /**
     * The stored listener is called on every later tap, and setting a new one replaces any earlier
     * listener.
     */
    public void setClickListener(final PapersAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }
    /**
     * Interface for onItemclick passing data.
     */
    public interface OnItemClickListener {
        /**
         * Receives the tapped button and the whole JSON object for its row.
         */
        void setOnItemClickListener(View view, JSONObject obj);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        CardView cardLayout;
        TextView tvPaperName,tvPaperView,tvPaperDownload;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvPaperName = itemView.findViewById(R.id.tvPaperName);
            tvPaperView = itemView.findViewById(R.id.tvPaperView);
            tvPaperDownload = itemView.findViewById(R.id.tvPaperDownload);
            cardLayout = itemView.findViewById(R.id.cardLayout);

        }
    }
}
