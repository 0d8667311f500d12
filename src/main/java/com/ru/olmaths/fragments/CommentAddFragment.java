/*
 * Dialog that collects a display name and comment text for a question and posts them to the
 * server. The host activity must implement FragmentCommunication, because onActivityCreated casts
 * it. A successful post hands the returned comment array to the host under the action
 * "loadComments" before the dialog closes. The name field is prefilled from the stored user when
 * one is signed in, and both fields must be non-empty before anything is sent.
 */
package com.ru.olmaths.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.ru.olmaths.R;
import com.ru.olmaths.helpers.AppProgressDialog;
import com.ru.olmaths.helpers.AppRequestQueue;
import com.ru.olmaths.helpers.HelperMethods;
import com.ru.olmaths.helpers.VolleyResponseListner;
import com.ru.olmaths.models.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentAddFragment extends DialogFragment {

    private View v;
    private EditText etUsername, etFeedback;
    private User user;
    private String username = "", feedback = "";
    private FragmentCommunication comm;
    private int questionId;
    private int tag;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A host that does not implement the interface fails here with ClassCastException.
        comm = (FragmentCommunication) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_comment_add, container, false);
        // Requested before the dialog's content is shown, since window features can only be
        // requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Bundle bundle = getArguments();
        // Arguments are required; a missing "questionId" key reads as 0.
        questionId = bundle.getInt("questionId");


        etUsername = v.findViewById(R.id.etUsername);
        etFeedback = v.findViewById(R.id.etFeedback);

        // Kept in a field because submitFeedback sends its user id as "memberId".
        user = new User().getDetails(v.getContext());
        if (user.getEmail() != null) {
            etUsername.setText(user.getName());
        }

        Button button = v.findViewById(R.id.btnSubmitFeedback);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into fields because submitFeedback reads them rather than taking
                // parameters. Validation returns at the first empty field, so at most one error is
                // shown per tap.
                username = etUsername.getText().toString();
                feedback = etFeedback.getText().toString();
                if (username.length() == 0) {
                    etUsername.setError("Required this field");
                    return;
                }
                if (feedback.length() == 0) {
                    etFeedback.setError("Required this field");
                    return;
                }
                submitFeedback();
            }
        });

        return v;
    }


    private void submitFeedback() {

        // Hidden first thing in the response callback, whatever the outcome.
        AppProgressDialog.showProgressDialog(v.getContext(), getString(R.string.loading), true);

        String url = HelperMethods.serverUrl + "/addCommentsNew";

        Map<String, String> params = new HashMap<>();
        params.put("userName", username);
        params.put("comment", feedback);
        params.put("questionId", String.valueOf(questionId));
        // Comes from the stored user even when the name field was edited by hand.
        params.put("memberId", String.valueOf(user.getUserId()));

        AppRequestQueue.volleyStringRequst(v.getContext(), url, Request.Method.POST, params, new VolleyResponseListner() {
            @Override
            public void onVolleyResponse(String response) {

                AppProgressDialog.hideProgressDialog();
                Log.d("dddddddddd", "insertFeedback " + response);
                try {
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");

                    if (status.equals("success")) {
                        JSONArray arr = obj.getJSONArray("data");

                        // The returned array is wrapped under a "data" key in a fresh object
                        // because respond takes a JSONObject.
                        JSONObject jobj = new JSONObject();
                        jobj.put("data", arr);
                        // The host is notified before dismiss, and the toast follows both.
                        comm.respond("loadComments", jobj);
                        dismiss();
                        Toast.makeText(v.getContext(), "Successfully save your comment", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(v.getContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
