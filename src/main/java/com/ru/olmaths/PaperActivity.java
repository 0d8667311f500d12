/*
 * Lists exam papers fetched from the server with a GET and lets each row either open the paper's
 * URL in an external viewer or download it as a PDF. Tapping a row stores the paper's URL and name
 * in fields. On Android 6 and later, a missing storage permission routes the flow through a
 * request, and onRequestPermissionsResult then starts the download from those same fields.
 * DownloadFile streams the file on a background thread into an "OL Maths" folder on external
 * storage, and reports progress through a single notification that ends as complete or failed. An
 * interstitial ad is requested on creation and shown as soon as it loads.
 */
package com.ru.olmaths;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ru.olmaths.adapters.PapersAdapter;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.NotificationUtils;
import com.ru.olmaths.helpers.VolleyResponseListner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperActivity extends BaseActivity implements PapersAdapter.OnItemClickListener {

    private JSONArray array;
    private RecyclerView recyclerView;
    private PapersAdapter papersAdapter;
    private InterstitialAd mInterstitialAd;
    /**
     * Hold the last tapped paper so the download can start from onRequestPermissionsResult after
     * the user grants storage access.
     */
    private String url = "", name = "";
    /**
     * The single permission that is checked, requested and reported on before a download on
     * Android 6 and later.
     */
    String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper);
        AdMob.initializeBannerAds(this);
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutPapers, 5);
        getSupportActionBar().setTitle(R.string.papers);

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refetches the list. The spinner is cleared at once because loadPapers shows its
                // own progress dialog.
                loadPapers();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        recyclerView = findViewById(R.id.papersRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplication());
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        //interstitial ad
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.admob_addUnit_Interstitial));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());

            // The ad is shown from onAdLoaded, so it appears only once loading finishes and never
            // if loading fails.
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        loadPapers();
    }

    private void loadPapers() {
        AdMob.initializeBannerAds(this);
        // Reset first so a non-success reply builds an empty list instead of keeping the previous
        // one.
        array = new JSONArray();
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String papersApi = HelperMethods.serverUrl + "/getExamPapers";
        Map<String, String> params = new HashMap<>(); //Used for sending multiple parameter to server

        AppRequestQueue.volleyStringRequst(getApplicationContext(), papersApi, Request.Method.GET, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {
                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "response " + response);
                try {
                    JSONObject safeJSONObject = new JSONObject(response);
                    String status = safeJSONObject.getString("status");
                    if (status.equals("success")) {
                        array = safeJSONObject.getJSONArray("data");
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                    // Each reply gets a new adapter, so the click listener is attached again every
                    // time.
                    papersAdapter = new PapersAdapter(array, PaperActivity.this);
                    recyclerView.setAdapter(papersAdapter);
                    papersAdapter.setClickListener(PaperActivity.this);
                } catch (Exception e) {
                    // A reply that fails to parse or has no status leaves the current list and
                    // only shows a toast.
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reports whether the storage permission is currently granted.
     */
    private boolean checkIfAlreadyHavePermission() {
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true; //Permission is granted
        } else {
            return false; //Permission is not granted
        }
    }

    private void requestForSpecificPermission() {
        // This code must equal the 101 checked in onRequestPermissionsResult, or the result falls
        // through to the superclass.
        int REQUEST_CODE = 101;
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE); //request for permission
    }

    /**
     * On Android, shouldShowRequestPermissionRationale is true after an earlier denial when the
     * system may still prompt, and false once it will not prompt again.
     */
    private boolean showRequestPermissionWindow() {
        if (shouldShowRequestPermissionRationale(permission)) {
            return true;
        }
        return false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        int requestCodeAllPermission = 101;
        if (requestCode == requestCodeAllPermission) {
            // When grantResults is empty, the else branch below still starts the download with the
            // stored url and name.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownloadFile().execute(url, name);

                } else {
                    // Permission denied
                    String msg = "";
                    // False after a denial means the system will not prompt again, so the dialog
                    // adds a pointer to Settings.
                    if (!showRequestPermissionWindow()) {
                        msg = "Go to Settings and Grant the permission to use this Application.";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Required Permission").setMessage("Please enable all permissions\n" + msg)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes asks again when the system still allows a prompt;
                                    // otherwise it opens this app's details page in Settings.
                                    if (showRequestPermissionWindow()) {
                                        requestForSpecificPermission();
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        // These flags start Settings as its own task and keep it
                                        // out of the back stack and the recents list.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(intent);
                                        Toast.makeText(getApplicationContext(), "Go to permission tab and enable all permissions", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setCancelable(false);
                    builder.show();
                }
            } else {
                new DownloadFile().execute(url, name);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }


    @Override
    public void setOnItemClickListener(View view, JSONObject data) {
        try {
            // The paper field is a path appended to siteUrl; the name field becomes the saved
            // file's base name.
            url = HelperMethods.siteUrl + data.getString("paper");
            name = data.getString("name");
            // The same listener serves two views in a row, and the clicked view's id picks the
            // action.
            if (view.getId() == R.id.tvPaperDownload) {
                //Start download
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!checkIfAlreadyHavePermission()) {
                        requestForSpecificPermission();
                    } else {
                        new DownloadFile().execute(url, name);
                    }
                } else {
                    new DownloadFile().execute(url, name);
                }
                // This toast appears whether the download started or a permission prompt was shown
                // instead.
                Toast.makeText(getApplicationContext(), "download", Toast.LENGTH_SHORT).show();
            } else if (view.getId() == R.id.tvPaperView) {
                try {
                    // The paper's URL is handed to whatever app handles ACTION_VIEW; without one,
                    // the catch below shows a toast.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No PDF Viewer Installed", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the URL and the paper name as its two parameters. It returns the URL on success or
     * null on any failure, and onPostExecute uses that value to pick the final notification.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String> {

        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The builder below uses the "olmaths" channel id, and the channel helper is called
            // first.
            NotificationUtils.createChannel(PaperActivity.this);
            mBuilder = new NotificationCompat.Builder(PaperActivity.this, "olmaths");
            mBuilder.setContentTitle("Paper Download")
                    .setContentText("Download in progress")
                    .setSmallIcon(R.drawable.app_icon);
            Toast.makeText(getApplicationContext(), "Downloading paper...", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url = null;
            String outputString = null;
            try {
                final String imageUrl = params[0];
                outputString = imageUrl;
                url = new URL(imageUrl);
                // The paper name becomes the file name with ".pdf" appended, so a name "Paper A"
                // saves as "Paper A.pdf".
                String fileName = params[1] + ".pdf";
                try {
                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                    File folder = new File(extStorageDirectory, "OL Maths");
                    // The result of mkdir is not checked, so an existing folder is simply reused.
                    folder.mkdir();
                    File file = new File(folder, fileName);
                    String folderPath = folder.getCanonicalPath() + File.separator;
                    // Canonical paths resolve ".." and separators. A name such as "../x" resolves
                    // outside the folder, fails this prefix test and ends as a failed download.
                    if (!file.getCanonicalPath().startsWith(folderPath)) {
                        throw new IOException("Invalid paper file name: " + fileName);
                    }
                    // An existing file with the same name is kept and then overwritten, because
                    // FileOutputStream truncates it.
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = connection.getInputStream();
                    FileOutputStream fos = new FileOutputStream(file);
                    int totalSize = connection.getContentLength();

                    // The length is -1 when the server sends none, so the buffer has a fixed size.
                    byte[] buffer = new byte[1024];
                    long total = 0;
                    int len1 = 0;
                    while ((len1 = inputStream.read(buffer)) != -1) {
                        total += len1; //total = total + len1
                        if (totalSize > 0) {
                            // total is a long, so total * 100 does not overflow for large files.
                            // For example, 512000 of 1024000 bytes gives 50.
                            publishProgress((int) ((total * 100) / totalSize));
                        }
                        fos.write(buffer, 0, len1);
                    }
                    inputStream.close();
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    outputString = null;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Thrown by new URL when the paper address cannot be parsed.
                outputString = null;
            }
            // The source URL is returned, not the saved file path, so the notification's tap
            // action opens the remote address.
            return outputString;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Called on the UI thread. Reusing notification id 0 updates one notification in place
            // with a 0 to 100 bar.
            mBuilder.setProgress(100, values[0], false);
            mNotifyManager.notify(0, mBuilder.build());
        }

        @Override
        protected void onPostExecute(String result) {
            // Title and text are chosen by whether doInBackground returned a URL or null.
            mBuilder.setContentTitle(result != null ? "Paper Download complete" : "Paper Download failed")
                    .setContentText(result != null ? "Path : Storage/OL Maths" : getString(R.string.something_wrong))
                    .setSmallIcon(R.drawable.app_icon);
            if (result != null) {
                Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(PaperActivity.this.getApplicationContext());
                // The parent stack is added so that back navigation from the opened view follows
                // the app's declared parents.
                stackBuilder.addNextIntentWithParentStack(myintent);
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
                //Add the pending intent to the notification builder
                mBuilder.setContentIntent(resultPendingIntent);
            }
            // A zero maximum removes the progress bar, and the same id 0 replaces the in-progress
            // notification with the final one.
            mBuilder.setProgress(0, 0, false);
            mNotifyManager.notify(0, mBuilder.build());
        }
    }
}
