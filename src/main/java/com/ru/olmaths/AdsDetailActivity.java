/*
 * Shows the details of one ad, passed in as a JSON string in the "objData" intent extra: an HTML
 * description, an image, an email, a phone number and a web address. onCreate parses the extra,
 * binds the views and wires the web and contact buttons, then calls loadData. loadData fills the
 * views and stores contactNo and webUrl in fields, and the button handlers read those fields when
 * clicked. Each optional part is hidden when its value is absent.
 */
package com.ru.olmaths;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ru.olmaths.fragments.ImageDetailsFragment;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.HelperMethods;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsDetailActivity extends BaseActivity {

    TextView tvDescription,tvContactNo,tvEmail,tvWebUrl;
    ImageView ivImage;
    Button btnEmail,btnContact,btnWeb;
    JSONObject obj;
    LinearLayout webLayout,contactLayout,emailLayout;
    /**
     * These start empty and are filled by loadData, so a click before loading, or after loadData
     * failed, works with empty strings.
     */
    String email="",contactNo="",webUrl="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_detail);

        AdMob.initializeBannerAds(this);

        actionBarStyle(getApplicationContext(),R.id.drawerLayoutAdsDetail,0);
        getSupportActionBar().setTitle(getString(R.string.app_name));


        String objString=getIntent().getStringExtra("objData");
        try
        {
            obj=new JSONObject(objString);
        }
        catch (JSONException e)
        {
            // An unparsable extra falls back to an empty object, which makes loadData's first
            // getString throw, so every view keeps its layout default.
            obj=new JSONObject();
            e.printStackTrace();
        }

        tvDescription=findViewById(R.id.tvDescription);
        tvEmail=findViewById(R.id.tvEmail);
        tvContactNo=findViewById(R.id.tvContactNo);
        tvWebUrl=findViewById(R.id.tvWebUrl);

        btnWeb=findViewById(R.id.btnWeb);
        btnContact=findViewById(R.id.btnContact);

        ivImage=findViewById(R.id.ivImage);
        webLayout=findViewById(R.id.webLayout);
        contactLayout=findViewById(R.id.contactLayout);
        emailLayout=findViewById(R.id.emailLayout);

        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    if (!webUrl.startsWith("http://") && !webUrl.startsWith("https://"))
                        webUrl = "http://" + webUrl;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(webUrl));
                    startActivity(browserIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialNumber(contactNo);
            }
        });

        loadData();
    }

    private void loadData()
    {
        try {
            // All five keys are read before any view is touched, so one missing key throws and
            // leaves the whole display as laid out.
            String description=obj.getString("description");
            contactNo=obj.getString("contactNo");
            email=obj.getString("email");
            webUrl=obj.getString("url");
            String img=obj.getString("image");


            //setting Data
            if(description==null || description.equals("null")) {
                tvDescription.setVisibility(View.GONE);
            }
            else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tvDescription.setText(Html.fromHtml(obj.getString("description"), Html.FROM_HTML_MODE_LEGACY));
                else
                    tvDescription.setText(Html.fromHtml(obj.getString("description")));
            }

            if(img==null || img.equals("null") || img.equals("")) {
                ivImage.setVisibility(View.GONE);
            }
            else {
                // The image value is a path relative to siteUrl, and the finished URL is final so
                // the click handler below can capture it.
                final String finalImage=HelperMethods.siteUrl+img;
                Glide
                        .with(getApplicationContext())
                        .load(finalImage)
                        .apply(new RequestOptions().placeholder(R.drawable.loading_image).error(R.drawable.image_not_found))
                        .into(ivImage);
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ImageDetailsFragment fragment = new ImageDetailsFragment();
                        Bundle b=new Bundle();
                        b.putString("imageUrl",finalImage);
                        fragment.setArguments(b);
                        // Tapping the image opens a full view in a dialog fragment, with the
                        // complete URL passed as the "imageUrl" argument.
                        fragment.show(getFragmentManager(), "functionDetailsFragment");

                    }
                });
            }

            // Email, contact and web each hide their whole row when the value is null, the text
            // "null" or empty, so no empty label is left on screen.
            if(email==null || email.equals("null") || email.equals("")) {
                emailLayout.setVisibility(View.GONE);
            }
            else {
                tvEmail.setText(email);
            }

            if(contactNo==null || contactNo.equals("null") || contactNo.equals("")) {
                contactLayout.setVisibility(View.GONE);
            }
            else {
                tvContactNo.setText(contactNo);
            }

            if(webUrl==null || webUrl.equals("null") || webUrl.equals("")) {
                webLayout.setVisibility(View.GONE);
            }
            else {
                tvWebUrl.setText(webUrl);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * ACTION_DIAL opens the dialer with the number filled in but doesn't place the call, so no
     * call permission is needed.
     */
    private void dialNumber(String number){
        Uri uri = Uri.parse("tel:" + number);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
    }
}
