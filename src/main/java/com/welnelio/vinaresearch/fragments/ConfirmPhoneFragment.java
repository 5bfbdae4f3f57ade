/*
 * Finishes a registration that arrived with an email, a social id and a source by collecting
 * phone, email and password, verifying the phone by Firebase SMS, then posting the form to the
 * server. Submit or the keyboard's Done validates the inputs, and then either calls confirmPhone
 * straight away, when the typed number matches verifiedPhoneNumber, or requests a code. The
 * verification callbacks open a six-digit code dialog, and the typed code, or a credential the
 * device obtains itself, signs in to Firebase; success records the number and calls confirmPhone.
 * verificationIdString and verifiedPhoneNumber carry state between these steps, and the callbacks
 * exist only after onCreateView has run.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rilixtech.CountryCodePicker;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.LoadingDialog;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmPhoneFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate, so the three values survive
     * fragment recreation.
     */
    private static final String ARG_UID = "uid";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_SRC = "fromSrc";

    /**
     * Starts as the argument value; each time checkInputsNotNull sees a non-empty email field it
     * is overwritten with the trimmed typed text, and that is what confirmPhone sends.
     */
    private String email;
    private String uid;
    private String fromSrc;

    TextView btnSubmit;
    private EditText txtEmail, txtTel, txtPass, txtRetypePass;
    private TextInputLayout tilEmail, tilTel, tilPass, tilRetypePass;
    private TextView error;
    private LoadingDialog loadingDialog;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Set by onCodeSent and null until the first code is sent; every resend replaces it, so the
     * dialog's credential is always built from the latest id.
     */
    private String verificationIdString = null;
    /**
     * Empty means no number has been verified yet; otherwise it holds the Firebase-verified number
     * without its dial code. It is compared with the raw phone field text, so resubmitting the
     * same number after a server-side error skips a second SMS.
     */
    private String verifiedPhoneNumber = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    private CountryCodePicker countryCode;
    public ConfirmPhoneFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with the three strings stored in its arguments rather than passed to a
     * constructor, so Android can rebuild it later.
     */
    public static ConfirmPhoneFragment newInstance(String email, String uid, String fromSrc) {
        ConfirmPhoneFragment fragment = new ConfirmPhoneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        args.putString(ARG_UID, uid);
        args.putString(ARG_SRC, fromSrc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        // Without arguments, email, uid and fromSrc stay null, and confirmPhone puts them into its
        // request unchanged.
        if (getArguments() != null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
            email = getArguments().getString(ARG_EMAIL);
            uid = getArguments().getString(ARG_UID);
            fromSrc = getArguments().getString(ARG_SRC);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_phone, container, false);
        txtEmail = view.findViewById(R.id.txt_confirm_email);
        txtTel = view.findViewById(R.id.txt_confirm_tel);
        txtPass = view.findViewById(R.id.txt_confirm_pass);
        txtRetypePass = view.findViewById(R.id.txt_confirm_retype_pass);

        // A known email cannot be edited
        if (email != null && !email.equals("")){
            txtEmail.setText(email);
            txtEmail.setEnabled(false);
        }
        countryCode = view.findViewById(R.id.countryCode);
        Utils.showCCP(txtTel, countryCode);
        tilEmail = view.findViewById(R.id.til_confirm_email);
        tilTel = view.findViewById(R.id.til_confirm_tel);
        tilPass = view.findViewById(R.id.til_confirm_pass);
        // The fields keep whatever setEventForPassword returns, so that returned view is the one
        // read by validation and confirmPhone.
        txtPass = Utils.setEventForPassword(txtPass);
        txtRetypePass = Utils.setEventForPassword(txtRetypePass);
        tilRetypePass = view.findViewById(R.id.til_confirm_retype_pass);
        error = view.findViewById(R.id.confirm_phone_error);

        btnSubmit = view.findViewById(R.id.submit_confirm_phone);
        // One loading dialog is shared: it is shown before each Firebase or server call and hidden
        // in that call's result callbacks.
        loadingDialog = new LoadingDialog(getActivity());
        // Must run after every field, layout and btnSubmit above is assigned, because the
        // listeners it attaches read them.
        setEventForInputs();


        // This same object is handed to Firebase by otpCallBack on the first send and on each
        // resend.
        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // The loading dialog is closed and the device's credential signs in as a typed code
            // would, without waiting for the code dialog.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                loadingDialog.hideDialog();
                Log.d("PhonrCheck", "onVerificationCompleted");
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                loadingDialog.hideDialog();
                // The Firebase message appears under the phone field, so the user can correct the
                // number and submit again.
                tilTel.setError(e.getMessage());
                Log.w("PhonrCheck", "onVerificationFailed :" + e.getMessage());
            }

            @Override
            public void onCodeSent(@NonNull String verificationId,
                                   @NonNull PhoneAuthProvider.ForceResendingToken token) {
                // Save verification ID so we can use it later
                Log.d("PhonrCheck", "onCodeSent");
                loadingDialog.hideDialog();
                verificationIdString = verificationId;
                // A null argument makes the dialog show the normal prompt with the phone number
                // instead of an error text.
                openConfirmDigitCodeDialog(null);
            }
        };
        return view;
    }

    public PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallBack(){
        return verificationCallbacks;
    }

    /**
     * Signs in with the credential, from the code dialog or from the device's own verification.
     * On success the verified number is remembered, then the server call runs. On failure the code
     * dialog reopens with the error in red so the user can retry or resend.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        loadingDialog.hideDialog();
                        if (task.isSuccessful()) {
                            // Sign in success, remember the verified number and confirm it
                            Log.d("PhonrCheck", "signInWithCredential:success");
                            // Firebase reports the number with its dial code; stripping it makes
                            // it comparable with the typed field in the submit handlers.
                            String phoneVerified = task.getResult().getUser().getPhoneNumber();
                            verifiedPhoneNumber = Utils.removeDialCodePhoneNumber(phoneVerified);
                            confirmPhone();
                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w("PhonrCheck", "signInWithCredential:failure", task.getException());
                            Log.d("PhonrCheck", task.getException().toString());
                            // Reopening with the message replaces the prompt with red error text;
                            // Done and Resend keep working, so the user can retype or request a
                            // new code.
                            openConfirmDigitCodeDialog(task.getException().getMessage());
                        }
                    }
                });
    }

    /**
     * Returns true once a request has been handed to Firebase, not when the SMS arrives. An empty
     * or blank number only shows a snackbar. Results arrive through verificationCallbacks.
     */
    private boolean sendDigitConfirmCode(String tel) {
        boolean isSuccessfull = false;
        // A null, empty or whitespace-only number never reaches Firebase and leaves the result
        // false.
        if (tel != null && !tel.trim().isEmpty()) {
            // The picker's selected country code is added so Firebase receives the full
            // international number.
            tel = Utils.addDialCodePhoneNumber(tel, countryCode.getSelectedCountryCode());
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // The SMS language follows the app; when that yields an empty language code,
            // Vietnamese is set as the fallback.
            auth.useAppLanguage();
            if(auth.getLanguageCode().isEmpty()){
                auth.setLanguageCode("vi");
            }
            PhoneAuthOptions options =
                    PhoneAuthOptions.newBuilder(auth)
                            .setPhoneNumber(tel)       // Phone number to verify
                            .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                            .setActivity(requireActivity())                 // Activity (for callback binding)
                            .setCallbacks(otpCallBack()) // OnVerificationStateChangedCallbacks
                            .build();
            PhoneAuthProvider.verifyPhoneNumber(options);
            // True only means the request was handed off; success or failure later arrives in
            // onCodeSent, onVerificationCompleted or onVerificationFailed.
            isSuccessfull = true;
        } else {
            String message = getString(R.string.message_enter_tel);
            Snackbar snackbar = Utils.createSnackBar(getActivity().getWindow().getDecorView().getRootView(),
                    message);
            snackbar.show();
        }
        return isSuccessfull;
    }

    /**
     * Builds a new dialog on each call. Done turns the input into a credential, and Resend
     * requests a fresh code from the current phone text, whose onCodeSent opens a new dialog.
     * additionalContent decides between an error text and the normal prompt.
     */
    public void openConfirmDigitCodeDialog(String additionalContent){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .positiveText(R.string.title_done)
                .negativeText(R.string.title_resend)
                .inputRangeRes(6, 6, R.color.blueDark)
                .negativeColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .positiveColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getResources().getString(R.string.message_digits_example), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        loadingDialog.showDialog();
                        // The credential is built from the saved verification id and the six digits typed.
                        signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationIdString, String.valueOf(input)));
                    }

                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        loadingDialog.showDialog();
                        // The field is read again at this point, so a number edited since the
                        // first send is the one that receives the new code.
                        String tel = txtTel.getText().toString();
                        sendDigitConfirmCode(tel);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        if(additionalContent != null) {
            builder.content(additionalContent);
            builder.contentColorRes(R.color.error_color);
        } else {
            String message = getString(R.string.title_digit_message);
            // The %s placeholder in the prompt becomes the full number with dial code, the same
            // form that was sent to Firebase.
            message = message.replace("%s", (Utils.addDialCodePhoneNumber(txtTel.getText().toString(), countryCode.getSelectedCountryCode())));

            SpannableString ss = new SpannableString(message);
            String text = getString(R.string.title_not_receive_sms);
            // The prompt string is expected to contain this sub-string; its position in the
            // formatted message sets where the 80 percent size span starts and ends.
            int startIndex = message.indexOf(text);
            int endIndex = (startIndex + text.length());
            RelativeSizeSpan smallerSizeSpan = new RelativeSizeSpan(0.8f); //80%

            ss.setSpan(smallerSizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            text = getString(R.string.title_send_report_sms);
            // The same position lookup places the clickable report link over the report text
            // inside the prompt.
            startIndex = message.indexOf(text);
            endIndex = (startIndex + text.length());
            // Tapping the report text sends the country code and raw number to the server. The
            // server's message is shown as a toast, or on failure the unexpected-error text.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    HashMap<String, String> params = new HashMap<>();
                    // The report sends the picker code and the raw typed number as two separate
                    // values, not the combined international form.
                    params.put("countryCode", countryCode.getSelectedCountryCode());
                    params.put("phoneNumber", String.valueOf(txtTel.getText()));
                    Requestor.post("https://survey-app.example/public/api/register/not-get-sms",
                            params, getContext(), new JsonRequestCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    try {
                                        String message = data.getString("message");
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Toast.makeText(getActivity(), R.string.error_unexpected, Toast.LENGTH_SHORT).show();
                                }
                            });
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The primary-light color and underline make the report text look like a link
                    // within the plain prompt.
                    super.updateDrawState(ds);
                    ds.setColor(Utils.getColor(getContext(), R.color.colorPrimaryLight));
                    ds.setUnderlineText(true);
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.content(ss);

        }
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        // A screen event is logged on every resume, so returning to this fragment counts again.
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Confirm phone screen");
    }

    private void setEventForInputs() {
        // Clears old errors and validates first; only a complete, matching form leads to the
        // server call or a new SMS.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearErrors();
                if (checkInputsNotNull()) {
                    String tel = txtTel.getText().toString();
                    if(verifiedPhoneNumber.equals(tel)){
                        confirmPhone();
                    } else {
                        // Cleared before sending so an old verification cannot be reused for a
                        // different number while the new one is pending or fails.
                        verifiedPhoneNumber = "";
                        sendDigitConfirmCode(tel);
                    }
                }
            }
        });

        // Each focus listener clears only its own field's error and the shared error line, and
        // only when focus leaves the field.
        txtTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    tilTel.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    tilPass.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtRetypePass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    tilRetypePass.setError(null);
                    error.setVisibility(View.INVISIBLE);
                }
            }
        });

        txtRetypePass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                clearErrors();
                // Runs on the Enter key or the IME Done action; returning false leaves the event
                // unconsumed, so the editor's default handling still happens.
                if (checkInputsNotNull() && ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)) {
                    String tel = txtTel.getText().toString();
                    if(verifiedPhoneNumber.equals(tel)){
                        confirmPhone();
                    } else {
                        verifiedPhoneNumber = "";
                        sendDigitConfirmCode(tel);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks every field instead of stopping at the first problem, so all errors show together.
     * The mismatch check needs both passwords non-empty: "abc" with an empty retype only flags the
     * retype field, while "abc" and "abd" show the shared mismatch line.
     */
    private boolean checkInputsNotNull() {
        boolean isOk = true;
        String email = txtEmail.getText().toString().trim();
        String tel = txtTel.getText().toString().trim();
        String pass = txtPass.getText().toString().trim(), retypePass = txtRetypePass.getText().toString().trim();
        if (email.equals("")) {
            isOk = false;
            tilEmail.setError(getString(R.string.message_enter_email));
        } else {
            // Validation also stores the trimmed email on the fragment, which confirmPhone later
            // sends.
            this.email = email;
        }
        if (tel.equals("")) {
            isOk = false;
            tilTel.setError(getString(R.string.message_enter_tel));
        }
        if (pass.equals("")) {
            isOk = false;
            tilPass.setError(getString(R.string.message_enter_password));
        }
        if(retypePass.equals("")){
            isOk = false;
            tilRetypePass.setError(getString(R.string.message_enter_password));
        }
        if(!pass.equals(retypePass) && !retypePass.equals("") && !pass.equals("")){
            isOk = false;
            error.setText(R.string.message_pass_not_match);
            error.setVisibility(View.VISIBLE);
        }
        return isOk;
    }

    /**
     * Resets the phone and password field errors and hides the shared error line before a new
     * validation pass.
     */
    private void clearErrors() {
        tilTel.setError(null);
        tilPass.setError(null);
        tilRetypePass.setError(null);
        error.setVisibility(View.INVISIBLE);
        Utils.hideError(error);
    }

    /**
     * Posts the form to the confirm-phone endpoint. The password is sent as typed, untrimmed,
     * while validation compared trimmed text. It is called from the submit handlers and after a
     * successful Firebase sign-in.
     */
    private void confirmPhone() {
        HashMap<String, String> params = new HashMap<>();
        // The dial code is removed so the server gets the number in the same form that
        // verifiedPhoneNumber holds.
        params.put("tel", Utils.removeDialCodePhoneNumber(txtTel.getText().toString()));
        params.put("password", String.valueOf(txtPass.getText()));
        params.put("email", email);
        params.put("socialId", uid);
        params.put("fromSrc", fromSrc);
        loadingDialog.showDialog();
        Requestor.post("https://survey-app.example/public/api/register/confirm-phone", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                loadingDialog.hideDialog();
                try {
                    // The reply is read in order: an error flag that is true shows the server
                    // message, otherwise a true logined flag completes the login; a reply with
                    // neither only closes the loading dialog.
                    if (Utils.contains(data, "error") && data.getBoolean("error") == true) {
                        String message = data.getString("message");
                        error.setText(message);
                        error.setVisibility(View.VISIBLE);
                        if(mFirebaseAnalytics == null)
                            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
                        Utils.GATracker(mFirebaseAnalytics, "Signup", "Confirm phone");

                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.METHOD, fromSrc);
                        params.putString("success", (String.valueOf(true)));
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
                    } else if (Utils.contains(data, "logined") && data.getBoolean("logined") == true) {
                        // The user name, registration service and home page follow only when
                        // saveToken reports success; otherwise the screen stays as it is.
                        boolean isLogined = Utils.saveToken(data);
                        if (isLogined) {
                            String name = data.getString("UserName");
                            Utils.setUserName(name);
                            Utils.startRegistrationService(getActivity());
                            Utils.startHomePage(getActivity());
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is recorded in Crashlytics and logged as a failed sign-up,
                    // and the loading dialog has already been hidden above.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.METHOD, fromSrc);
                    params.putString("success", (String.valueOf(false)));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
                }
            }

            // A network or HTTP failure closes the loading dialog, shows the shared error line and
            // logs a failed sign-up.
            @Override
            public void onError(VolleyError error) {
                loadingDialog.hideDialog();
                Utils.setError(ConfirmPhoneFragment.this.error, getString(R.string.error_unexpected));

                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.METHOD, fromSrc);
                params.putString("success", (String.valueOf(false)));
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params);
            }
        });
    }
}
