/*
 * Shows one question from the JSON string in the dataObj argument: up to two images, the question
 * text as HTML, and the name of the member who added it. A banner ad is also loaded when the view
 * is created. Image paths in the JSON get HelperMethods.siteUrl prefixed, and the resulting
 * addresses are kept in url1 and url2, so tapping an image opens ImageDetailsFragment on that
 * address. An absent or empty dataObj leaves the layout as inflated, and a parse error stops
 * filling at the field that failed.
 */
package com.ru.olmaths.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ru.olmaths.R;
import com.ru.olmaths.helpers.HelperMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTabFragment extends Fragment {
    private View v;
    private ImageView ivQuestionImage, ivQuestionImage2;
    String url1="",url2="";
    private TextView tvQuestion, tvNote, tvAddedBy;

    public QuestionTabFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_question_tab, container, false);

        // Initialises the Mobile Ads SDK with the app id from resources each time the view is
        // created, before the banner request is made.
        MobileAds.initialize(v.getContext(), v.getContext().getString(R.string.admob_id));

        AdView mAdView = v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Defaults to an empty string, which skips setData entirely.
        String dataObj = getArguments().getString("dataObj", "");

        ivQuestionImage = v.findViewById(R.id.ivQuestionImage);
        ivQuestionImage2 = v.findViewById(R.id.ivQuestionImage2);
        tvQuestion = v.findViewById(R.id.tvQuestion);
        tvNote = v.findViewById(R.id.tvNote);
        tvAddedBy = v.findViewById(R.id.tvAddedBy);

        if (dataObj != null && !dataObj.equals("")) {
            setData(dataObj);
        }

        return v;
    }

    private void setData(final String dataObj) {
        try {
            final JSONObject obj = new JSONObject(dataObj);
            final String siteUrl = HelperMethods.siteUrl;
            // getString throws JSONException if either image key is missing, which aborts the
            // whole fill including the question text; a JSON null comes back as the text "null",
            // hence that comparison below.
            final String image1 = obj.getString("questionImage");
            final String image2 = obj.getString("questionImage2");

            if (image1 != null && !image1.equals("") && !image1.equals("null")) {
                url1 = siteUrl + obj.getString("questionImage");
                Glide.with(v.getContext()).load(url1).apply(new RequestOptions().placeholder(R.drawable.loading_image).error(R.drawable.image_not_found)).into(ivQuestionImage);
                // The note is only ever made visible here, so it appears when at least one image
                // is present.
                tvNote.setVisibility(View.VISIBLE);
            } else {
                ivQuestionImage.setVisibility(View.GONE);
            }

            if (image2 != null && !image2.equals("") && !image2.equals("null")) {
                url2 = siteUrl + obj.getString("questionImage2");
                Glide.with(v.getContext()).load(url2).apply(new RequestOptions().placeholder(R.drawable.loading_image).error(R.drawable.image_not_found)).into(ivQuestionImage2);
                tvNote.setVisibility(View.VISIBLE);
            } else {
                ivQuestionImage2.setVisibility(View.GONE);
            }

            ivQuestionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Activity comes from the root view's context because the click parameter
                    // v shadows the field; the framework FragmentManager matches
                    // ImageDetailsFragment's android.app.DialogFragment base.
                    FragmentManager fm = ((Activity) QuestionTabFragment.this.v.getContext()).getFragmentManager();
                    ImageDetailsFragment imageDetailsFragment = new ImageDetailsFragment();
                    Bundle args = new Bundle();
                    // Only imageUrl is passed, so ImageDetailsFragment reads its tag argument as
                    // 0.
                    args.putString("imageUrl", url1);
                    imageDetailsFragment.setArguments(args);
                    imageDetailsFragment.show(fm, "functionDetailsFragment");
                }
            });

            ivQuestionImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = ((Activity) QuestionTabFragment.this.v.getContext()).getFragmentManager();
                    ImageDetailsFragment imageDetailsFragment = new ImageDetailsFragment();
                    Bundle args = new Bundle();
                    args.putString("imageUrl", url2);
                    imageDetailsFragment.setArguments(args);
                    imageDetailsFragment.show(fm, "functionDetailsFragment");
                }
            });

            // FROM_HTML_MODE_LEGACY gives API 24 and later the same parsing as the one-argument
            // form used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvQuestion.setText(Html.fromHtml(obj.getString("question"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                tvQuestion.setText(Html.fromHtml(obj.getString("question")));
            }

            // A missing memberName throws here, after the images and question text have already
            // been set.
            String addedBy = obj.getString("memberName");
            tvAddedBy.setText("Question added by : "+ addedBy);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
