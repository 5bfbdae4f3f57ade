/*
 * Lets a user view their profile and submit changes to it for review. The profile is fetched when
 * the view is built. Any value already awaiting review is shown in place of the stored one, and
 * its field is locked. On submit the form is read into the val_ fields. A non-empty phone number
 * is first checked with the server, then verified through Firebase phone auth with a six-digit
 * code dialog, and only a successful sign-in goes on to submit; an empty phone number goes
 * straight there. submit builds params from the fields that differ from their baselines, checks
 * the birthday and posts them, and server field errors come back onto the matching input layouts.
 */
package com.welnelio.vinaresearch.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rilixtech.CountryCodePicker;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.extras.Validate;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.network.Connection;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewChangeInformation extends Fragment {

    public static ReviewChangeInformation newInstance() {
        return new ReviewChangeInformation();
    }
    View mainView;
    EditText txt_cellphonenumber, txt_email, txt_birthday, txt_fullname;
    RadioGroup grp_gender;
    TextInputLayout til_email, til_cellphonenumber, til_gender, til_fullname, til_birthday;
    Dialog birthdayDialog;

    /**
     * val_ hold the form as read on the last submit click, and o_ hold what the profile request
     * returned. An empty val_ string means nothing is sent for that field.
     */
    String val_email = "", val_cellphonenumber = "", val_fullname = "", val_gender = "", val_birthday = "",
            o_email = "", o_cellphonenumber = "", o_fullname = "", o_birthday = "";
    /**
     * Gender integer as the profile request returned it.
     */
    int o_gender;
    /**
     * Request body for submit-review-information: filled by checkValidInput and read by
     * submitReview, so checkValidInput has to run first.
     */
    HashMap<String, String> params = new HashMap<>();
    private CountryCodePicker countryCode;
    /**
     * Spinner made by showDialog; it stays null until a code is entered or resend is tapped, which
     * is why every hide is guarded.
     */
    private MaterialDialog dialog;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Set by onCodeSent and paired with the typed code when the code dialog builds its credential.
     */
    private String verificationIdString = null;
    TextView btn_submit;
    /**
     * Signed-in phone number without its dial code; cleared when the server rejects the phone
     * number.
     */
    private String verifiedPhoneNumber = "";
    /**
     * Pending review values from the profile; a non-empty string means a change to that field is
     * already waiting.
     */
    String is_fullname_inreview,is_gender_inreview,is_birthday_inreview;
    TextView msg_fullname_inreview,msg_gender_inreview,msg_birthday_inreview;
    /**
     * Values the form shows: the pending value when one exists, otherwise the stored one.
     * checkValidInput compares name, gender and birthday against these, so a pending value left as
     * shown is not sent again.
     */
    int viewGender;
    String viewFullname,viewBirthday;

    public ReviewChangeInformation() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_review_change_information, container, false);
        // loadView must run after mainView is inflated, since it looks up every view in it and
        // starts the profile request.
        loadView();

        // The action bar's save posts to change-information with no parameters and, on success,
        // pops this fragment at once; a failed request leaves the screen as it is.
        new CustomActionBar(mainView, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());

                Requestor.post("https://api.example/public/api/user/change-information", null, getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {

                        getActivity().getSupportFragmentManager().popBackStackImmediate();

                    }

                    @Override
                    public void onError(VolleyError result) {

                    }
                });

            }
        }).setTitle(getString(R.string.title_review_info));
        return mainView;
    }

    /**
     * Binds the views, starts the profile load, and wires the submit button, the birthday picker,
     * the country picker and the phone verification callbacks. The callbacks are created here, so
     * otpCallBack returns null until this has run.
     */
    private void loadView() {
        this.txt_email = mainView.findViewById(R.id.info_email);
        this.txt_cellphonenumber = mainView.findViewById(R.id.info_cellphonenumber);
        this.txt_fullname = mainView.findViewById(R.id.info_fullname);
        this.grp_gender = mainView.findViewById(R.id.info_gender);
        this.txt_birthday = mainView.findViewById(R.id.info_birthday);
        this.btn_submit = mainView.findViewById(R.id.submit);

        this.til_email = mainView.findViewById(R.id.til_info_email);
        this.til_cellphonenumber = mainView.findViewById(R.id.til_info_cellphonenumber);
        this.til_fullname = mainView.findViewById(R.id.til_info_fullname);
        this.til_birthday = mainView.findViewById(R.id.til_info_birthday);

        this.msg_fullname_inreview = mainView.findViewById(R.id.message_fullname_inreview);
        this.msg_gender_inreview   = mainView.findViewById(R.id.message_gender_inreview);
        this.msg_birthday_inreview = mainView.findViewById(R.id.message_birthday_inreview);

        // The request is asynchronous; its callback fills the fields bound above and checks
        // isAdded in case the reply arrives late.
        getUserDetails();

        TextView txtnote = mainView.findViewById(R.id.note_change_info);
        // Turns the note into HTML, wrapping each occurrence of the literal prefix in an orange
        // font tag; the rest of the note text is parsed as HTML too.
        txtnote.setText(Html.fromHtml(txtnote.getText().toString().replaceAll("Lưu ý:", "<font color='#f47b20'>Lưu ý:</font>")));

        this.btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, a toast is shown and nothing is read or sent.
                if (!Connection.isNetworkAvailable()) {
                    if (getContext() != null)
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    return;
                }
                {

                    val_email = txt_email.getText().toString();
                    // telphone holds the same text as val_cellphonenumber. It is a local so the
                    // request callback below gets the number as it was at click time.
                    String telphone = String.valueOf(txt_cellphonenumber.getText());
                    val_cellphonenumber = txt_cellphonenumber.getText().toString();
                    val_fullname = txt_fullname.getText().toString();
                    // Maps the checked button to the API gender code, male 0 and female 1. With
                    // none checked, val_gender keeps what it held before, the empty string on a
                    // first submit.
                    switch (grp_gender.getCheckedRadioButtonId()) {
                        case R.id.gender_male:
                            val_gender = "0";
                            break;
                        case R.id.gender_female:
                            val_gender = "1";
                            break;
                        default:
                            break;
                    }
                    val_birthday = txt_birthday.getText().toString();

                    // The existence check sends the number with its dial code removed. An error
                    // flag in the reply puts its message on the phone field and stops there; any
                    // other reply sends the SMS code. A failed request does nothing and leaves the
                    // form as it is.
                    if (!val_cellphonenumber.isEmpty()) {
                        Requestor.get("https://api.example/public/api/register/check-existed-phone" + "?phone=" + Utils.removeDialCodePhoneNumber(val_cellphonenumber), null, getContext(), new JsonRequestCallback() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                try {
                                    if (Utils.contains(result, "error") && result.getBoolean("error")) {
                                        if (dialog != null) {
                                            dialog.hide();
                                        }
                                        String msg = result.getString("message");
                                        til_cellphonenumber.setError(msg);
                                    } else {
                                        // Success here does not submit; submit runs only after the
                                        // code sign-in succeeds.
                                        sendDigitConfirmCode(telphone);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            }

                            @Override
                            public void onError(VolleyError result) {

                            }
                        });
                    } else {
                        submit();
                    }

                }

            }
        });

        // The picker opens when the field gains focus, not on each click. A field disabled for a
        // pending review cannot take focus, so its date cannot be picked.
        txt_birthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    birthdayDialog = Utils.birthdayBuilder(getActivity(), txt_birthday, 16, 75);

                    birthdayDialog.show();
                }

            }
        });
        {
            // Ties the phone field to the country picker, whose selected code is later used to add
            // the dial code before verification.
            this.countryCode = mainView.findViewById(R.id.countryCode);
            Utils.showCCP(this.txt_cellphonenumber, countryCode);

            // Callbacks for Firebase phone verification. onCodeSent stores the verification id
            // that the typed code's credential needs, then asks for the code. Automatic
            // completion signs in with the credential it brings, as a typed code does.
            this.verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    // The user may have left this screen while the number was being verified.
                    if (getActivity() == null)
                        return;
                    if (dialog != null) {
                        dialog.hide();
                    }
                    Log.d("PhonrCheck", "onVerificationCompleted:" + credential);
                    signInWithPhoneAuthCredential(credential);
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (dialog != null) {
                        dialog.hide();
                    }

                    // The Firebase message is shown as is on the phone field. Unlike the other two
                    // callbacks, this one has no activity check.
                    til_cellphonenumber.setError(e.getMessage());

                    Log.w("PhonrCheck", "onVerificationFailed :" + e.getMessage());
                }

                @Override
                public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                    Log.d("PhonrCheck", "onCodeSent:" + verificationId);
                    if (getActivity() == null)
                        return;
                    // Save verification ID so we can use it later
                    if (dialog != null) {
                        dialog.hide();
                    }
                    verificationIdString = verificationId;
                    // Passing null asks for the normal prompt with the number and the SMS links
                    // rather than an error text.
                    openConfirmDigitCodeDialog(null);
                }

            };
        }
    }

    /**
     * Loads the profile and fills the form. The server sends birthdays as yyyy-MM-dd and the form
     * shows dd/MM/yyyy, so for example 1990-05-17 becomes 17/05/1990.
     */
    private void getUserDetails() {
        MyApplication.getMeApiInfo(getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (!ReviewChangeInformation.this.isAdded()) {
                    return;
                }
                String inputPattern = "yyyy-MM-dd";
                String outputPattern = "dd/MM/yyyy";

                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

                try {
                    o_fullname = result.getString("FullName");
                    o_email = result.getString("Email");
                    // Reset first so that a profile without a phone shows an empty field, not a
                    // number from an earlier load.
                    o_cellphonenumber = "";
                    boolean isHavePhoneNumber = result.getBoolean("isHavePhoneNumber");
                    result.getBoolean("isLightUser");
                    result.getBoolean("isInitialUser");
                    if (isHavePhoneNumber) {
                        o_cellphonenumber = result.getString("CellPhoneNumber");
                    }
                    o_gender = result.getInt("Gender");
                    o_birthday = result.getString("Birthday");

                    is_fullname_inreview = result.getString("requestChangeInformation_FullName");
                    is_gender_inreview   = result.getString("requestChangeInformation_Gender");
                    is_birthday_inreview = result.getString("requestChangeInformation_Birthday");

                    // The view values start as the stored ones and are replaced below by any
                    // pending ones.
                    viewFullname = o_fullname;
                    viewGender   = o_gender;
                    viewBirthday = o_birthday;
                    if (!is_fullname_inreview.equals("")) {
                        msg_fullname_inreview.setVisibility(View.VISIBLE);
                        txt_fullname.setEnabled(false);
                        viewFullname = is_fullname_inreview;
                    }
                    if (!is_gender_inreview.equals("")) {
                        msg_gender_inreview.setVisibility(View.VISIBLE);
                        // Disabling the RadioGroup itself does not disable its buttons, so each
                        // child is disabled in turn.
                        for (int i = 0; i < grp_gender.getChildCount(); i++) {
                            grp_gender.getChildAt(i).setEnabled(false);
                        }
                        // The pending gender has to be an integer string here.
                        viewGender = Integer.parseInt(is_gender_inreview);
                    }
                    if (!is_birthday_inreview.equals("")) {
                        msg_birthday_inreview.setVisibility(View.VISIBLE);
                        txt_birthday.setEnabled(false);
                        viewBirthday = is_birthday_inreview;
                    }
                    // Any gender other than 1 checks the male button, so both 0 and 2 show as
                    // male.
                    int viewGenderSelectedId = R.id.gender_male;
                    if (viewGender == 1) {
                        viewGenderSelectedId = R.id.gender_female;
                    }
                    // Parsing comes before every setText, so a birthday that fails to parse, or a
                    // missing JSON key above, leaves all the fields unfilled.
                    Date _date = inputFormat.parse(viewBirthday);
                    viewBirthday = outputFormat.format(_date);
                    txt_fullname.setText(viewFullname);
                    txt_email.setText(o_email);
                    txt_cellphonenumber.setText(o_cellphonenumber);
                    grp_gender.check(viewGenderSelectedId);
                    txt_birthday.setText(viewBirthday);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if (dialog != null)
                    dialog.hide();
            }

            @Override
            public void onError(VolleyError result) {
                if (dialog != null)
                    dialog.hide();
            }
        });
    }

    /**
     * Returns the callbacks built in loadView; null until the view has been created.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallBack() {
        return verificationCallbacks;
    }

    /**
     * Replaces dialog with a new spinner that cannot be cancelled; the verification and submit
     * callbacks hide it.
     */
    private void showDialog() {
        dialog = new MaterialDialog.Builder(ReviewChangeInformation.this.getActivity())
                .title(R.string.title_checking_phone)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.message_please_wait)
                .show();
    }

    /**
     * Signs in with a credential: one built from the stored verification id and the typed code, or
     * one that automatic verification brings. On success the number is locked and the form is
     * submitted. An invalid code reopens the code dialog showing the error. Other failures show
     * their message on the phone field.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The listener is bound to the activity, so it is dropped if that activity stops before
        // the task completes.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success
                    Log.d("PhonrCheck", "signInWithCredential:success");
                    if (dialog != null) {
                        dialog.hide();
                    }
                    AuthResult authResult = task.getResult();
                    // The number is taken from the signed-in Firebase user, not from the field,
                    // and kept without its dial code.
                    String phoneNumber = authResult.getUser().getPhoneNumber();
                    verifiedPhoneNumber = Utils.removeDialCodePhoneNumber(phoneNumber);
                    // Locking the field keeps the verified number and the submitted one the same;
                    // a server error on the phone unlocks it again.
                    txt_cellphonenumber.setEnabled(false);
                    // submit reads the val_ fields set by the click that started verification.
                    submit();
                } else {
                    Log.w("PhonrCheck", "signInWithCredential:failure", task.getException());
                    if (dialog != null) {
                        dialog.hide();
                    }
                    // A wrong code reopens the dialog with the error, so the user can type the
                    // code again against the same verification id.
                    if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                        Log.d("PhonrCheck", task.getException().toString());
                        openConfirmDigitCodeDialog(task.getException().getMessage());
                    } else {
                        til_cellphonenumber.setError(task.getException().getMessage());
                    }

                }
            }
        });
    }

    /**
     * Shows the code prompt, a numeric input that accepts exactly six digits. Done signs in with
     * the stored verification id and the code. Resend sends a new code to the number now in the
     * field, and cancelling does nothing. With an errorMessage, the body is that text in the error
     * colour; with null, it is the prompt built below.
     */
    public void openConfirmDigitCodeDialog(String errorMessage) {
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
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        showDialog();
                        String digitCode = String.valueOf(input);
                        signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationIdString, digitCode));
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showDialog();
                        String phoneNumber = txt_cellphonenumber.getText().toString();
                        sendDigitConfirmCode(phoneNumber);
                    }
                }).cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        if (errorMessage != null) {
            builder.content(errorMessage);
            builder.contentColorRes(R.color.error_color);
        } else {
            // The %s in the message resource is replaced by the field's number with the picker's
            // dial code added.
            String messageText = getString(R.string.title_digit_message).replace("%s", Utils.addDialCodePhoneNumber(txt_cellphonenumber.getText().toString(), countryCode.getSelectedCountryCode()));
            SpannableString ss = new SpannableString(messageText);

            String notReceiveTextString = getString(R.string.title_not_receive_sms);
            // Both the not-received and send-report strings must occur in the message: indexOf
            // gives -1 otherwise, and setSpan rejects a negative start.
            int notReceiveStart = messageText.indexOf(notReceiveTextString);
            int notReceiveEnd = notReceiveStart + notReceiveTextString.length();
            // The not-received sentence is drawn at 80% of the normal text size.
            ss.setSpan(new RelativeSizeSpan(0.8f), notReceiveStart, notReceiveEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            String sendReportString = getString(R.string.title_send_report_sms);
            int sendReportStart = messageText.indexOf(sendReportString);
            int sendReportEnd = sendReportStart + sendReportString.length();

            // Tapping the send-report text tells the server no SMS arrived, sending the picker's
            // code and the raw field text, then toasts the message from the reply.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("countryCode", countryCode.getSelectedCountryCode());
                    params.put("phoneNumber", String.valueOf(txt_cellphonenumber.getText()));
                    Requestor.post("https://api.example/public/api/register/not-get-sms", params, getContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                String message = result.getString("message");
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }

                        @Override
                        public void onError(VolleyError result) {

                        }
                    });
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in the light primary colour, underlined.
                    ds.setColor(Utils.getColor(getContext(), R.color.colorPrimaryLight));
                    ds.setUnderlineText(true);
                }
            };
            ss.setSpan(clickableSpan, sendReportStart, sendReportEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.content(ss);
        }
        builder.show();
    }

    /**
     * Starts Firebase phone verification for the number with the picker's dial code added, and the
     * outcome arrives through verificationCallbacks. A null or blank number shows a snackbar and
     * returns false without contacting Firebase; otherwise it returns true once the request is
     * started.
     */
    private boolean sendDigitConfirmCode(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            String messageText = getString(R.string.message_enter_tel);
            Utils.createSnackBar(getActivity().getWindow().getDecorView().getRootView(), messageText).show();
            return false;
        }
        phoneNumber = Utils.addDialCodePhoneNumber(phoneNumber, countryCode.getSelectedCountryCode());

        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        // Uses the app language for the SMS and falls back to a fixed language code when that
        // gives an empty one.
        firebaseAuth.useAppLanguage();

        if (firebaseAuth.getLanguageCode().isEmpty()) {
            firebaseAuth.setLanguageCode("id");
        }

        // Automatic retrieval stops after 60 seconds. requireActivity throws if the fragment is no
        // longer attached.
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(firebaseAuth)
                .setPhoneNumber(phoneNumber)       // Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                .setActivity(requireActivity())                 // Activity (for callback binding)
                .setCallbacks(otpCallBack())          // OnVerificationStateChangedCallbacks
                .build());

        return true;
    }

    /**
     * Puts each field that is non-empty and differs from its baseline into params, and returns
     * true when the birthday fails a check. Email and phone are compared with the stored values;
     * name, gender and birthday are compared with the view values. For example, with viewGender 1
     * and the female button checked, val_gender "1" equals "1", so gender is left out.
     */
    private boolean checkValidInput() {
        boolean hasError = false;

        // params is a field: entries put on an earlier submit are cleared, so that a field put
        // back since then is not sent.
        params.clear();
        if (!this.val_email.equals("") && !this.val_email.equals(o_email)) {
            params.put("email", val_email);
        }

        if (!this.val_cellphonenumber.equals("") && !this.val_cellphonenumber.equals(o_cellphonenumber)) {
            // The phone number is read from the field again and sent without its dial code.
            val_cellphonenumber = Utils.removeDialCodePhoneNumber(String.valueOf(txt_cellphonenumber.getText()));
            params.put("cellPhoneNumber", val_cellphonenumber);
        }

        if (!this.val_fullname.equals("") && !this.val_fullname.equals(viewFullname)) {
            // The key Fullnames matches the key that submitReview reads back from error replies.
            params.put("Fullnames", val_fullname);
        }

        if (!this.val_gender.equals("") && !this.val_gender.equals(String.valueOf(viewGender))) {
            params.put("gender", val_gender);
        }

        // The birthday is compared in display form, since viewBirthday was converted to dd/MM/yyyy
        // on load.
        if (!this.val_birthday.equals("") && !this.val_birthday.equals(viewBirthday)) {
            try {
                if (!Validate.isValidBirthday(Utils.stringToDate(val_birthday, null))) {
                    til_birthday.setError(getString(R.string.error_birthday_invalid));
                    hasError = true;
                }

                // Both checks can fail; the age message is set last, so it is the one shown.
                if (!Validate.compareMinAge(new Date(), Utils.stringToDate(val_birthday, null), 16)) {
                    til_birthday.setError(getString(R.string.error_birthday_old_invalid));
                    hasError = true;
                }

                if (!hasError) {
                    params.put("birthday", this.val_birthday);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);

                til_birthday.setError(getString(R.string.error_birthday_invalid));
            }
        }
        return hasError;
    }

    /**
     * Clears earlier field errors, then sends the changed fields. Email or full name must be
     * non-empty; with both empty, a snackbar is shown and nothing is sent. A failed check stops
     * before any request.
     */
    private void submit() {
        til_email.setError(null);
        til_cellphonenumber.setError(null);
        til_fullname.setError(null);
        til_birthday.setError(null);

        if (this.val_email.equals("") && this.val_fullname.equals("")) {
            Utils.createSnackBar(mainView, R.string.message_updated_review_input_error).show();
            return;
        } else {
            if (checkValidInput())
                return;
            submitReview();
        }
    }

    /**
     * Posts params for review; when params is empty, the unchanged-profile snackbar is shown
     * instead. A reply with success closes the screen. A reply with error carries a JSON object as
     * a string in message, whose keys match the params names, and each entry is shown on its
     * field.
     */
    private void submitReview() {

        if (params.isEmpty()) {
            if (dialog != null) {
                dialog.hide();
            }

            Utils.createSnackBar(mainView, R.string.error_not_change_update_profile).show();
            return;
        }
        Requestor.post("https://api.example/public/api/user/submit-review-information", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The user may have left this screen while the request was in flight.
                if (getActivity() == null)
                    return;
                if (dialog != null)
                    dialog.hide();

                if (Utils.contains(result, "success")) {
                    Utils.createSnackBar(mainView, R.string.message_updated_review).show();
                    // Unlike the action bar's save, this pop is queued instead of run at once.
                    ReviewChangeInformation.this.getActivity().getSupportFragmentManager().popBackStack();
                } else if (Utils.contains(result, "error")) {
                    try {
                        JSONObject mess = new JSONObject(result.getString("message"));

                        if (Utils.contains(mess, "email")) {
                            til_email.setError(mess.getString("email"));
                        }

                        if (Utils.contains(mess, "cellPhoneNumber")) {
                            til_cellphonenumber.setError(mess.getString("cellPhoneNumber"));
                            // A rejected phone clears the verified number and unlocks the field,
                            // so another number can be entered and verified.
                            verifiedPhoneNumber = "";
                            txt_cellphonenumber.setEnabled(true);
                        }

                        if (Utils.contains(mess, "Fullnames")) {
                            til_fullname.setError(mess.getString("Fullnames"));
                        }

                        if (Utils.contains(mess, "birthday")) {
                            til_birthday.setError(mess.getString("birthday"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                if (dialog != null) {
                    dialog.hide();
                }

                // A failed request only hides the spinner and shows a general snackbar;
                // checkValidInput clears and rebuilds params on the next submit.
                Utils.createSnackBar(mainView, R.string.error_cannot_update_profile).show();
            }
        });
    }
}
