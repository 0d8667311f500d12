package com.ru.olmaths.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * App-wide settings and small checks. serverUrl and siteUrl point at the app's backend; the
 * stand-in in stubs/backend listens on this machine, and the tests point both at their own port.
 */
public class HelperMethods {

    public static String serverUrl = "http://127.0.0.1:8080/api";
    /**
     * Image and paper paths from the server are joined onto this without a separator.
     */
    public static String siteUrl = "http://127.0.0.1:8080/";

    public static boolean isDebuggable = false;

    // Switches sent by /checkServer; 1 enables.
    public static int isEnableDailyQuiz = 0;
    public static int isEnableRateUsMessage = 0;
    public static int isEnableAddQuiz = 0;

    public static boolean checkNetConn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }
}
