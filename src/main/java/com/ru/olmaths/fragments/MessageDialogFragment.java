/*
 * Shows a title-less dialog with a title, a message and an OK button that closes it. Both texts
 * come from the title and message arguments. When the message is missing or empty, both are
 * replaced by the open_title and open_message string resources, so a caller passing only a title
 * still gets the default pair.
 */
package com.ru.olmaths.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ru.olmaths.R;

public class MessageDialogFragment extends DialogFragment {
    private View v;
    private FragmentCommunication comm;

    public MessageDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_message_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        String title=getArguments().getString("title","");
        String message=getArguments().getString("message","");

        // Only the message is tested, so an empty title with a real message is shown as it is.
        if(message.equals("")){
            title = getString(R.string.open_title);
            message = getString(R.string.open_message);
        }

        final TextView tvTitle = v.findViewById(R.id.tvTitle);
        final TextView tvMsg = v.findViewById(R.id.tvMsg);

        tvTitle.setText(title);
        tvMsg.setText(message);

        final TextView btnOk = v.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
