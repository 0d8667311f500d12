/*
 * Page-number picker: ten digit buttons build a number in tvNumber, Clear resets it to 0, and OK
 * sends a value between 1 and totalPageNo to the host activity, then closes. The value goes out as
 * {"pageNum": n} under the action "loadPage". The host activity must implement
 * FragmentCommunication, because onActivityCreated casts it to that type. Every key press parses
 * the displayed text, so that text is the only state and must always hold an integer.
 */
package com.ru.olmaths.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.olmaths.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberFragment extends DialogFragment implements View.OnClickListener {
    private View v;
    private FragmentCommunication comm;
    private TextView tvClose, tvNumber, tvError;
    private Button num0, num1, num2, num3, num4, num5, num6, num7, num8, num9;
    private int questionId,tag;
    private EditText etUsername, etFeedback;
    private String username = "", feedback = "";
    int currentPageNo = 1,totalPageNo=1;

    public NumberFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement FragmentCommunication;
        // comm must be set before OK is pressed.
        comm = (FragmentCommunication) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_number, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        questionId = getArguments().getInt("questionId");

        num0 = v.findViewById(R.id.num0);
        // All ten digit buttons share this fragment's onClick, which reads the digit from the
        // button's own label.
        num0.setOnClickListener(this);
        num1 = v.findViewById(R.id.num1);
        num1.setOnClickListener(this);
        num2 = v.findViewById(R.id.num2);
        num2.setOnClickListener(this);
        num3 = v.findViewById(R.id.num3);
        num3.setOnClickListener(this);
        num4 = v.findViewById(R.id.num4);
        num4.setOnClickListener(this);
        num5 = v.findViewById(R.id.num5);
        num5.setOnClickListener(this);
        num6 = v.findViewById(R.id.num6);
        num6.setOnClickListener(this);
        num7 = v.findViewById(R.id.num7);
        num7.setOnClickListener(this);
        num8 = v.findViewById(R.id.num8);
        num8.setOnClickListener(this);
        num9 = v.findViewById(R.id.num9);
        num9.setOnClickListener(this);

        tvNumber = v.findViewById(R.id.tvNumber);
        tvError = v.findViewById(R.id.tvError);
        currentPageNo = getArguments().getInt("currentPageNo");
        // Missing arguments read as 0, and with totalPageNo at 0 OK rejects every entry, since 0
        // fails the first test and anything larger fails the second.
        totalPageNo = getArguments().getInt("totalPageNo");

        Button btnOk = v.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts only 1 to totalPageNo. parseInt throws on empty or non-numeric text; the
                // keys stop adding digits before the number passes 2147483647.
                if(Integer.parseInt(tvNumber.getText().toString())==0){
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Please enter valid page no");
                } else if(Integer.parseInt(tvNumber.getText().toString())>totalPageNo){
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Please enter valid page no");
                } else {
                    tvError.setVisibility(View.GONE);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("pageNum", Integer.parseInt(tvNumber.getText().toString()));
                        // Dismissing only after respond returns keeps the dialog open if building
                        // the JSON payload throws.
                        comm.respond("loadPage", obj);
                        dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Button btnClear = v.findViewById(R.id.btnClear);

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to 0 rather than to empty text, so the next key press parses cleanly and
                // replaces it.
                tvNumber.setText("0");
            }
        });

        tvClose = v.findViewById(R.id.tvClose);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onClick(View v) {
        int number = Integer.parseInt(tvNumber.getText().toString());
        // Looks the button up again by id in this.v, the inflated root, because the parameter v
        // shadows the field; the label must parse as a single digit.
        int clickedNumber = Integer.parseInt(((Button)this.v.findViewById(v.getId())).getText().toString());

        // Replace the leading zero, otherwise append, e.g. "12" then 3 gives "123", while the
        // result still fits in an int.
        if(number == 0){
            tvNumber.setText(""+clickedNumber);
        } else if (number < Integer.MAX_VALUE / 10) {
            tvNumber.setText(""+number+clickedNumber);
        }

    }
}
