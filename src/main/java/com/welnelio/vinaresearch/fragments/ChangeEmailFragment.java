/*
 * Lets the user change their email in two rounds against the send-email-otp endpoint. The first
 * tap sends the new email and password. When the reply sets requestOTP, the code field appears,
 * the email and password fields lock and the button is relabelled, so the next tap sends all three
 * values. A reply with isChangeRequestSuccess closes the screen, and any non-empty message is
 * shown as a snackbar; the action bar's save button posts separately to the basic-information
 * endpoint.
 */
package com.welnelio.vinaresearch.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.Url;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.network.Connection;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeEmailFragment extends Fragment {
    TextView btn_submit;
    Dialog builder;
    private MaterialDialog dialog;
    View mainView;
    TextInputLayout til_email, til_password, til_email_otp;
    EditText txt_email, txt_password, txt_email_otp;
    HashMap<String, String> params;
    String val_email = "", val_password = "", val_email_otp = "", o_email = "", o_password = "", o_email_otp = "";
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    private final String verificationIdString = null;
    private String verifiedPhoneNumber = "";

    public ChangeEmailFragment() {
        params = new HashMap<>();
    }

    public static ChangeEmailFragment newInstance() {
        return (new ChangeEmailFragment());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_change_email, container, false);
        loadView();
        new CustomActionBar(mainView, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                // The save action posts with null params and leaves the screen only on success. An
                // error shows the no-connection toast and the screen stays open.
                Requestor.post(Url.URL_BASIC_INFO, null, getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The screen is already gone if the fragment was detached before the reply.
                        if (getActivity() == null) return;
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (getContext() != null) {
                            L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                        }
                    }
                });
            }
        }).setTitle(getString(R.string.title_change_email_title));


        return mainView;
    }

    private void loadView() {
        txt_email = (EditText) mainView.findViewById(R.id.info_new_email);
        txt_password = (EditText) mainView.findViewById(R.id.info_confirm_password);
        txt_email_otp = (EditText) mainView.findViewById(R.id.info_new_email_otp);
        til_email = (TextInputLayout) mainView.findViewById(R.id.til_info_new_email);
        til_password = (TextInputLayout) mainView.findViewById((R.id.til_info_confirm_password));
        til_email_otp = (TextInputLayout) mainView.findViewById(R.id.til_new_email_otp);
        // Hidden until a reply sets requestOTP; the reply handler reveals it.
        til_email_otp.setVisibility(View.GONE);

        btn_submit = (TextView) mainView.findViewById(R.id.submit);
        btn_submit.setText(getResources().getString(R.string.title_get_verify_code));



        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, nothing is read or sent; only the no-connection toast shows.
                if (Connection.isNetworkAvailable()) {
                    val_email = txt_email.getText().toString();
                    val_password = txt_password.getText().toString();
                    // On the first round the code field is hidden and still empty, so it is left
                    // out of the request below.
                    val_email_otp = txt_email_otp.getText().toString();
                    sendOTPEmail(val_email, val_password, val_email_otp);
                } else {
                    if (getContext() != null) {
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    }
                }
            }
        });


    }

    private boolean sendOTPEmail(String email, String password, String emailOtp){
        // A fresh map is built on each call and hides the params field, so only the current inputs
        // are sent.
        HashMap<String, String> params = new HashMap<>();
        // Empty inputs are omitted rather than sent as empty strings; a first round with email and
        // password filled sends just those two keys.
        if (!email.isEmpty()) {
            params.put("newEmail", email);
        }
        if (!password.isEmpty()) {
            params.put("verifingPassword", password);
        }
        if (!emailOtp.isEmpty()) {
            params.put("verifyCodeEmail", emailOtp);
        }
        Requestor.post(Url.URL_SEND_EMAIL_OTP, params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                boolean error = false, success = false, requestOTP = false, isChangeRequestSuccess;
                String message = "";
                // The reply can arrive after the fragment is detached; the handler then does
                // nothing.
                if (getActivity() == null) return;
                try {
                    Utils.hideKeyBoard(getActivity());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                try {
                    // Each flag is read only when its key is present, otherwise it keeps its false
                    // or empty default.
                    if (Utils.contains(response, "error")) {
                        error = response.getBoolean("error");
                    }
                    if (Utils.contains(response, "success")) {
                        success = response.getBoolean("success");
                    }
                    if (Utils.contains(response, "message") && !response.getString("message").isEmpty()) {
                        message = response.getString("message");
                    }
                    // Only a present, true requestOTP changes the form. The disabled fields keep
                    // their text, so the second tap resends email and password together with the
                    // code.
                    if (Utils.contains(response, "requestOTP") && response.getBoolean("requestOTP")) {
                        requestOTP = response.getBoolean("requestOTP");
                        if (requestOTP) {
                            btn_submit.setText(getResources().getString(R.string.title_confirm_verify_code));
                            til_email_otp.setVisibility(View.VISIBLE);
                            txt_email.setEnabled(false);
                            txt_password.setEnabled(false);
                        }
                    }
                    if (!message.isEmpty()) {
                        Utils.createSnackBar(getActivity(), message).show();
                    }
                    // The snackbar above is shown before this pops the screen, so a success
                    // message is still displayed.
                    if (Utils.contains(response, "isChangeRequestSuccess") && response.getBoolean("isChangeRequestSuccess")) {
                        isChangeRequestSuccess = response.getBoolean("isChangeRequestSuccess");
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    // A JSON failure is logged and recorded; any form changes made before the
                    // failing key stay in place.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (getContext() != null) {
                    L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                }
            }
        });
        // Always true; the server's answer arrives later, in the callbacks above.
        return true;
    }
}
