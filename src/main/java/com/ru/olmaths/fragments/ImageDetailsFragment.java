/*
 * Shows a single image full screen inside a dialog. The caller passes the image address in the
 * imageUrl argument, and Glide loads it into the view with a loading placeholder, swapping in a
 * not-found image on failure. onStart stretches the window to fill its parent, and onResume hides
 * the note text when the device is in landscape.
 */
package com.ru.olmaths.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ru.olmaths.R;

public class ImageDetailsFragment extends DialogFragment {
    private ImageView imageView;
    private TextView tvNote;
    private View v;
    private String url="";
    private int tag = 1;
    private SimpleTarget target;

    public ImageDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applying the theme here, before the dialog is built, is what gives it the full-screen
        // style.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fullScreenFragment);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            // Runs once the dialog exists, so the size overrides the window's default wrap-content
            // layout; getDialog is null when the fragment is embedded rather than shown as a
            // dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_image_details, container, false);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fullScreenFragment);

        imageView = v.findViewById(R.id.image);
        tvNote = v.findViewById(R.id.tvNote);

        // The caller must set arguments, or getArguments returns null and this throws; a missing
        // tag reads as 0.
        final String imageUrl = getArguments().getString("imageUrl");
        tag = getArguments().getInt("tag");

        loadData(imageUrl);
        return v;
    }

    private void loadData(String imageUrl){
        Glide.with(v.getContext()).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.loading_image).error(R.drawable.image_not_found)).into(imageView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume, and it only ever hides the note, so in portrait its visibility
        // comes from the layout.
        int orientation = getResources().getConfiguration().orientation; // Can be Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT

        if(orientation== Configuration.ORIENTATION_LANDSCAPE) {
            tvNote.setVisibility(View.GONE);
        }
    }
}
