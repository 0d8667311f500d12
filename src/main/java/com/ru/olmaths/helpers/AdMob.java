package com.ru.olmaths.helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ru.olmaths.R;

public class AdMob {

    /**
     * Loads a banner into the screen's R.id.adView, so it runs after setContentView.
     */
    public static void initializeBannerAds(Activity activity) {
        MobileAds.initialize(activity, activity.getString(R.string.admob_id));
        AdView adView = activity.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
