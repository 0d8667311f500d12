/*
 * Shows a title-less dialog with Cancel and Send controls, where Send hands a fixed number and
 * message body to whatever app handles an sms: view intent, so the user finishes and sends the
 * text. The other methods deal with the SEND_SMS runtime permission. A result for request code 101
 * retries the send when granted. Otherwise it shows an alert that either asks again or opens this
 * app's settings page, depending on whether the system would still show a rationale. The inflated
 * root view kept in v supplies the Context for the checks, the alert and the toast, so those paths
 * need onCreateView to have run first.
 */
package com.ru.olmaths.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ru.olmaths.R;

public class IdeamartDialogFragment extends DialogFragment {
    private View v;
    private FragmentCommunication comm;
    /**
     * The single runtime permission that every check, rationale query and request in this class
     * refers to.
     */
    String permission = Manifest.permission.SEND_SMS;

    public IdeamartDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_ideamart_dialog, container, false);
        // Removes the dialog's title bar; window features must be requested before content is
        // attached to the window, which DialogFragment does only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final TextView tvCancel = v.findViewById(R.id.tvCancel);
        final Button btnSend = v.findViewById(R.id.btnSend);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Same fixed recipient and body as the retry after a granted permission, so a
               // change here belongs in both places.
               sendSMS("77100","REG OLMATHS");
            }
        });

        return v;
    }

    /**
     * Builds an ACTION_VIEW intent on an sms: URI with the text in the sms_body extra, so it only
     * opens a messaging app pre-filled and nothing leaves without the user; startActivity throws
     * ActivityNotFoundException when no installed app handles sms: URIs.
     */
    public void sendSMS(String phonenumber,String message)
    {
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:" + phonenumber));
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    private boolean checkIfAlreadyHavePermission() {
        int result = ContextCompat.checkSelfPermission(v.getContext(), permission);
        return (result == PackageManager.PERMISSION_GRANTED);
    }

    private void requestForSpecificPermission() {
        // Uses request code 101, the same code matched by the case in onRequestPermissionsResult
        // below.
        ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, 101);
    }

    /**
     * True only when the system reports that a rationale should be shown; it is false both before
     * the first request and after the user has chosen not to be asked again.
     */
    private boolean showRequestPermissionWindow() {
        boolean show = false;
        if (shouldShowRequestPermissionRationale(permission)) {
            show = true;
        } else {
            show = false;
        }
        return show;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // An empty grantResults array means the request was interrupted, and it is treated
                // the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendSMS("77100","REG OLMATHS");
                } else {
                    String message = "";
                    // Without a rationale the user can no longer be asked in the app, so the extra
                    // line sends them to Settings instead.
                    if (!showRequestPermissionWindow()) {
                        message = "Go to Settings and Grant the permission to use this Application.";
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(v.getContext());
                    alertDialogBuilder.setTitle("Required Permission");
                    alertDialogBuilder.setMessage("Please enable all permissions\n" + message);
                    alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Re-checked when Yes is pressed: if a rationale is available it asks
                            // again, otherwise it closes this dialog and opens the app's details
                            // page in system settings, where the permission can be switched on by
                            // hand.
                            if (showRequestPermissionWindow()) {
                                requestForSpecificPermission();
                            } else {
                                dismiss();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + v.getContext().getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                                Toast.makeText(v.getContext(), "Go to permission tab and enable all permissions", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    // Not cancelable, so the user must pick Yes or No; showing is skipped while
                    // the activity is finishing, because attaching a dialog to a finishing
                    // activity can fail.
                    alertDialogBuilder.setCancelable(false);
                    if (!(getActivity().isFinishing())) {
                        alertDialogBuilder.show();
                    }
                }
            }
            break;
            default: {
                // Any other request code falls through to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
