/*
 * Shows an update prompt whose behaviour depends on the updateRequired flag and the optional
 * message passed in by the launching screen. The update button opens the app's store page. The
 * cancel button either continues to LessonActivity or, when an update is required, just closes the
 * screen.
 */
package com.ru.olmaths;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        final TextView updateBtn = findViewById(R.id.updateBtn);
        TextView cancelBtn = findViewById(R.id.cancelBtn);
        TextView alertMsg = findViewById(R.id.alertMsg);

        // get update from last screen
        int updateRequired = getIntent().getExtras().getInt("updateRequired");
        String message = getIntent().getExtras().getString("message", "");

        // change text
        if(updateRequired == 1){
            // Only the value 1 relabels the button, but any non-zero value makes cancel close the
            // screen.
            cancelBtn.setText("Exit");
        }

        // set alert message
        if(message != null && message.length() > 0){
            alertMsg.setVisibility(View.VISIBLE);
            alertMsg.setText(message);
        }

        // update app button click
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = UpdateActivity.this.getPackageName();
                try {
                    // The package name serves as the store id; if no app handles the market:
                    // scheme, ActivityNotFoundException falls back to the web page in a browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + link)));
                }
            }
        });

        // not now button click
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(updateRequired == 0){
                    // For an optional update, LessonActivity is started with requestId 0 and empty
                    // title and message, and this screen is finished so back does not return to
                    // it.
                    Intent intent = new Intent(UpdateActivity.this, LessonActivity.class);
                    intent.putExtra("requestId", 0);
                    intent.putExtra("title", "");
                    intent.putExtra("message", "");
                    startActivity(intent);
                    finish();
                }else{
                    finish();
                }
            }
        });
    }
}
