/*
 * Shows one theory entry whose JSON arrives as a string extra: up to two images, a title and an
 * HTML description. A tap on an image opens it full screen in ImageDetailsFragment. onCreate binds
 * the views and passes the JSON to setData, then counts screen opens in the "AppDetails"
 * preferences and calls loadAd on every seventh open. loadAd creates an interstitial and shows it
 * as soon as it finishes loading. The image URLs are kept in url1 and url2 so the click listeners
 * can read them later.
 */
package com.ru.olmaths;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ru.olmaths.fragments.ImageDetailsFragment;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.HelperMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class TheoryDetailsActivity extends BaseActivity {

    ImageView ivImage1, ivImage2;
    TextView tvNote, tvTitle, tvDescription;
    /**
     * Full image URLs built in setData; each stays null when its image is absent, in which case
     * its view is hidden and cannot be tapped.
     */
    String url1, url2;
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theory_details);

        // load ad banner
        AdMob.initializeBannerAds(this);

        // actionbar style
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutTheoryDetails, 1);

        // An empty or missing dataObj skips setData, leaving the views as the layout defines them.
        String dataObj = this.getIntent().getExtras().getString("dataObj", "");
        String lessonName = this.getIntent().getExtras().getString("lessonName", "");
        // actionbar load title
        getSupportActionBar().setTitle(getString(R.string.theory)+" - "+lessonName);

        ivImage1 = findViewById(R.id.ivImage1);
        ivImage2 = findViewById(R.id.ivImage2);
        tvTitle = findViewById(R.id.tvTitle);
        tvNote = findViewById(R.id.tvNote);
        tvDescription = findViewById(R.id.tvDescription);

        // set details view data
        if(dataObj != null && !dataObj.equals("")){
            setData(dataObj);
        }

        try{
            SharedPreferences mPrefs = getSharedPreferences("AppDetails", MODE_PRIVATE);
            // Trace from a fresh install: opens one to six raise the stored count from 0 to 6; the
            // seventh open sees 6 > 5, loads the ad and stores 0, so the cycle repeats every seven
            // opens.
            int theoryScreenOpenCount = mPrefs.getInt("theoryScreenOpenCount", 0);

            // show an interstitial ad once the screen was opened more than 5 times, then reset the counter
            if(theoryScreenOpenCount > 5){
                // Interstitial Ads
                loadAd();
                theoryScreenOpenCount = 0;
            }else{
                theoryScreenOpenCount = theoryScreenOpenCount + 1;
            }
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("theoryScreenOpenCount", theoryScreenOpenCount);
            // apply() writes the new count in the background; the count is read and written only
            // in this block.
            editor.apply();
        }catch (Exception ex){ex.printStackTrace();}
    }

    // Advertisement of Interstitial Ad
    private void loadAd(){
        try{
            mInterstitialAd  = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_addUnit_Interstitial));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            // The ad is shown from the onAdLoaded callback, so nothing appears if loading fails.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void setData(String dataObj) {
        try {
            JSONObject obj = new JSONObject(dataObj);

            // getString throws when a key is absent, and the catch at the end then skips all later
            // steps, leaving the listeners, title and description unset. A JSON null comes back as
            // the text "null", hence the checks below.
            String image1 = obj.getString("image1");
            String image2 = obj.getString("image2");

            // first image
            if (image1 != null && !image1.equals("") && !image1.equals("null")) {
                // The stored image path is relative, so siteUrl is prepended to form the address
                // Glide loads, with placeholder and error drawables while loading or on failure.
                url1 = HelperMethods.siteUrl + image1;
                Glide.with(getApplicationContext()).load(url1)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.loading_image)
                                .error(R.drawable.image_not_found))
                        .into(ivImage1);
                // The note is made visible when either image is present.
                tvNote.setVisibility(View.VISIBLE);
            }else{
                ivImage1.setVisibility(View.GONE);
            }

            // second image
            if (image2 != null && !image2.equals("") && !image2.equals("null")) {
                url2 = HelperMethods.siteUrl + image2;
                Glide.with(getApplicationContext()).load(url2)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.loading_image)
                                .error(R.drawable.image_not_found))
                        .into(ivImage2);
                tvNote.setVisibility(View.VISIBLE);
            }else{
                ivImage2.setVisibility(View.GONE);
            }

            // full screen images
            ivImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDetailsFragment dialog = new ImageDetailsFragment();
                    Bundle b = new Bundle();
                    b.putString("imageUrl", url1);
                    dialog.setArguments(b);
                    // Both images open the same dialog class with the same tag; only the imageUrl
                    // argument differs.
                    dialog.show(getFragmentManager(), "functionDetailsFragment");
                }
            });
            ivImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDetailsFragment dialog = new ImageDetailsFragment();
                    Bundle b = new Bundle();
                    b.putString("imageUrl", url2);
                    dialog.setArguments(b);
                    dialog.show(getFragmentManager(), "functionDetailsFragment");
                }
            });

            // title
            tvTitle.setText(obj.getString("title"));

            // description
            String description = obj.getString("description");
            // Only the text "null" hides the description; an empty string keeps the view visible
            // with no text.
            if(description != null && !description.equals("null")){
                // FROM_HTML_MODE_LEGACY exists from API 24 (N); older devices use the one-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tvDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    tvDescription.setText(Html.fromHtml(description));
                }
            }else{
                tvDescription.setVisibility(View.GONE);
            }

        }catch (JSONException e){e.printStackTrace();}
    }
}
