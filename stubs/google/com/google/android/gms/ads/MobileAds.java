/*
 * Stand-in for the Google Mobile Ads SDK (not served to this build; an ad service is not rebuilt).
 * Holds only what the app calls; nothing is fetched or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
