/*
 * Shows the app's about text, fetched from the server as HTML, in a single text view. onCreate
 * sets up the layout, banner ads and action bar, then calls loadDetails once, and every
 * swipe-to-refresh calls it again. loadDetails shows a progress dialog and sends a GET request.
 * The listener parses the JSON reply and either renders the HTML or shows a "Please Refresh"
 * placeholder with a toast.
 */
package com.ru.olmaths;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutAppActivity extends BaseActivity {
    private TextView descriptionTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        AdMob.initializeBannerAds(this);

        actionBarStyle(getApplicationContext(),R.id.drawerLayoutAboutApp,2);
        getSupportActionBar().setTitle("About Application");

        descriptionTv=findViewById(R.id.description);
        // The first load runs before the refresh listener is attached, so the screen fills without
        // any user gesture.
        loadDetails();
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.refreshAboutApp);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

            @Override
            public void onRefresh() {
                loadDetails();
                // The swipe spinner is cleared right after loadDetails is called, without waiting
                // for the reply, so the progress dialog is the only sign that the load is still
                // running.
                swipeRefreshLayout.setRefreshing(false);

            }
        });

    }


    private void loadDetails()
    {
        AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
        String url=HelperMethods.serverUrl+"/getAboutAppDetails";
        HashMap<String, String> params= new HashMap<String, String>();
        // The params map stays empty because the request is a plain GET, and the result arrives
        // only through the listener below.
        AppRequestQueue.volleyStringRequst(getApplicationContext(),url, Request.Method.GET, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String result) {
                Log.d("dddddddddd","response "+result);
                try {
                    JSONObject jsonObject=new JSONObject(result);

                    // Only an exact "success" status renders text; any other value, such as
                    // "error", takes the placeholder branch.
                    if(jsonObject.getString("status").equals("success"))
                    {
                        JSONArray jArray=jsonObject.getJSONArray("data");
                        // Only the first element of "data" is used, and an empty array throws here
                        // and falls into the catch.
                        JSONObject obj=jArray.getJSONObject(0);

                        // From Android N on, the overload with mode flags is used, and older
                        // versions fall back to the single-argument call.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            descriptionTv.setText(Html.fromHtml(obj.getString("app_details"), Html.FROM_HTML_MODE_COMPACT));
                        else
                            descriptionTv.setText(Html.fromHtml(obj.getString("app_details")));
                    }
                    else
                    {
                        descriptionTv.setText("Please Refresh");
                        Toast.makeText(getApplicationContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                    AppProgressDialog.hideProgressDialog();
                } catch (Exception e) {
                    descriptionTv.setText("Please Refresh");
                    AppProgressDialog.hideProgressDialog();
                    Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
