/*
 * Shows the signed-in user's stored name, email and picture, and lets them open their own
 * questions or answers, or sign out. onCreate reads the stored User once and fills the views from
 * it, then wires three buttons. The two list buttons open the same MyDataListActivity and differ
 * only in the "tag" extra they pass. Logout signs out through a Google sign-in client, and only
 * after that task completes clears the stored user, shows a toast and opens LessonActivity.
 */
package com.ru.olmaths;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.models.User;

import de.hdodenhof.circleimageview.CircleImageView;

/*
*   This class is responsible for showing user profile details like Name , email etc.*/
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first, before the layout is set and actionBarStyle and the banner
        // ads look up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        AdMob.initializeBannerAds(this);

        //***** ToolBar Creation and other action bar related work *****//
        actionBarStyle(getApplicationContext(), R.id.drawerLayoutProfile, 2);
        getSupportActionBar().setTitle(R.string.profile);

        //******** Get stored user details ************//
        User userClass = new User();
        // The details are read once here, so the screen shows what was stored when it opened and
        // does not refresh while it stays open.
        User details = userClass.getDetails(getApplicationContext());
        TextView name = findViewById(R.id.tvName);
        TextView tvEmail = findViewById(R.id.tvEmail);
        name.setText(details.getName());
        tvEmail.setText(details.getEmail());
        Button btnMyQuestions = findViewById(R.id.btnMyQuestions);
        btnMyQuestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //**** Load My Question Activity *******//
                Intent intent = new Intent(getApplicationContext(), MyDataListActivity.class);
                // Tag 1 tells MyDataListActivity to list the user's questions; the answers button
                // below sends 2 for the same screen.
                intent.putExtra("tag", 1);
                startActivity(intent);
            }
        });
        Button btnMyAnswers = findViewById(R.id.btnMyAnswers);
        btnMyAnswers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //**** Load My Answer Activity *******//
                Intent intent = new Intent(getApplicationContext(), MyDataListActivity.class);
                intent.putExtra("tag", 2);
                startActivity(intent);
            }
        });
        CircleImageView ivImage = findViewById(R.id.ivImage);
        // Glide loads the stored image address asynchronously: the loading drawable shows while it
        // loads, and the not-found drawable shows if the load fails.
        Glide.with(getApplicationContext()).load(details.getImage())
                .apply(new RequestOptions().placeholder(R.drawable.loading_image).error(R.drawable.image_not_found))

                .into(ivImage);

        Button btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

    }

    //*******Logout user and remove stored details ********//
    private void signOut() {
        // The client is built on the spot with default sign-in plus email, and signOut is called
        // on it.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        User user = new User();
                        // The stored details are removed only after the Google sign-out has
                        // finished, not before.
                        user.remove(getApplicationContext());
                        Toast.makeText(getApplicationContext() , "Successfully logout" , Toast.LENGTH_SHORT).show();
                        //******** Load LessonActivity **********//
                        Intent intent = new Intent(getApplicationContext() , LessonActivity.class);
                        startActivity(intent);
                    }
                });
    }
}
