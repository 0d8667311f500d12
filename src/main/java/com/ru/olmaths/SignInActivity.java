/*
 * Signs the user in with a Google account, requesting the email, and registers that account with
 * the server's /addMember endpoint. The button starts the Google sign-in intent with request code
 * 111. onActivityResult passes the result to handleSignInResult, which unwraps the account and
 * passes it to updateUI. When the server accepts the account, a User holding the returned
 * memberId, name, email and photo is stored locally and the activity closes.
 */
package com.ru.olmaths;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ru.olmaths.helpers.AdMob;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignInActivity extends BaseActivity{

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        AdMob.initializeBannerAds(this);
        this.actionBarStyle(getApplicationContext(), R.id.drawerLayoutSignIn,2);
        getSupportActionBar().setTitle("Sign In");

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        SignInButton signInButton=findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The request code 111 must match the check in onActivityResult, or the result is
                // ignored.
                startActivityForResult(signInIntent,111);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == 111) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. That case is
            // only logged, so the user stays on this screen with no message.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
        }
    }

    private void updateUI(final GoogleSignInAccount account) {
        // A null account sends nothing to the server and leaves the screen unchanged.
        if (account!=null) {
            AppProgressDialog.showProgressDialog(this, getString(R.string.loading), true);
            String url = HelperMethods.serverUrl + "/addMember";

            Map<String, String> params = new HashMap<>();
            params.put("name", account.getDisplayName());
            params.put("email", account.getEmail());
            // String.valueOf turns a missing photo Uri into the text "null", and that text is what
            // gets sent and stored.
            params.put("image", String.valueOf(account.getPhotoUrl()));

            AppRequestQueue.volleyStringRequst(getApplicationContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
                @Override
                public void onVolleyResponse(String responseString) {
                    AppProgressDialog.hideProgressDialog();
                    Log.d("dddddddddd", "addMember " + responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.getString("status").equals("success")) {

                            User user=new User();
                            // The server-issued memberId becomes the user id that
                            // QuestionsListActivity sends as "memberId" for tag 3.
                            user.setUserId(jsonObject.getInt("memberId"));
                            user.setName(account.getDisplayName());
                            user.setEmail(account.getEmail());
                            user.setImage(String.valueOf(account.getPhotoUrl()));

                            user.insert(getApplicationContext());
                            Toast.makeText(getApplicationContext(), "Successfully sign in", Toast.LENGTH_SHORT).show();
                            // Closing returns to the screen that opened sign-in, and the stored
                            // user is now in place.
                            finish();

                        } else {
                            // A non-success status stores nothing, so the user can try again.
                            Toast.makeText(getApplicationContext(), "Sorry can not sign in this user. Please contact us", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
