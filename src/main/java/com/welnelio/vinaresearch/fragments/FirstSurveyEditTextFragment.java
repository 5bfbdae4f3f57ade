/*
 * Shows one free-text first-survey question, chooses the stored answer key, hint and keyboard from
 * the question ID, and checks what the user enters before saving it. newInstance puts the question
 * ID and text in static fields, so every instance shares them and the last call decides what the
 * next onCreateView shows. Each entry is checked locally by
 * FirstSurveyActivity.ValidateFirstSurveyAnswer as it is typed, and on the keyboard's Done action
 * it is also checked by the server in checkInputValid, whose reply decides whether the answer is
 * saved to DBFirstSurvey and the activity advances. For question 21 a passing reply starts
 * Firebase phone verification instead, and the number is saved only after a code signs in.
 * Question 24 skips the server: a dialog fills the field and a locally valid value is saved at
 * once.
 */
package com.welnelio.vinaresearch.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rilixtech.CountryCodePicker;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.database.DBFirstSurvey;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and phone-verification state belong to each instance, while the question identity and the
 * answer store are static and shared by all instances.
 */
public class FirstSurveyEditTextFragment extends Fragment {
    /**
     * All views are looked up in setContentData after inflation, so they are null before
     * onCreateView runs.
     */
    View view;
    TextInputLayout tilAnswer;
    /**
     * The confirm field starts hidden in setContentData and is shown only for question 22, the
     * password question.
     */
    TextInputLayout tilAnswerConfirm;
    TextView tvQuestion;
    EditText txtAnswer;
    EditText txtAnswerConfirm;
    /**
     * The skip link is found by setupLaterInfo, which must run before the question switch because
     * cases 21, 22 and the default case change its visibility.
     */
    TextView txtLaterInfo;

    /**
     * Static, so every instance reads and writes the same answer store, keyed by dataColumnKey.
     */
    private final static DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
    /**
     * Every navigation, button-state, message-banner and loading-dialog call in this class goes
     * through this one object.
     */
    private final FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
    /**
     * Holds the latest local validation result; each listener replaces it before reading getError
     * and getWarning.
     */
    FirstSurveyActivity.ValidateFirstSurveyAnswer validateInfo;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * These three statics are written by newInstance or by the question switch and read during
     * view setup, so a later newInstance call changes what any recreated view of this fragment
     * shows.
     */
    private static int currentQuestionID;
    private static String question;
    /**
     * Chosen by the question switch and used as the database key by both the restore step and
     * saveData.
     */
    private static String dataColumnKey;

    /**
     * Built only when the question is 21, so it stays null for every other question; otpCallBack
     * hands it to PhoneAuthOptions.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Null until onCodeSent stores the ID; the code dialog pairs it with the typed digits to build
     * a credential.
     */
    private String verificationIdString = null;
    /**
     * Filled from the signed-in Firebase user's number, with the dial code removed, and saved as
     * the answer.
     */
    private String verifiedPhoneNumber = "";
    /**
     * Looked up only in the question 21 case, so sendDigitConfirmCode and the code dialog rely on
     * that question being shown.
     */
    private CountryCodePicker countryCode;

    /**
     * Questions that show the skip link while their answer is empty: 21 for the phone number and
     * 22 for the password.
     */
    private final int[] canDoLaterQuestion = new int[]{
            21,
            22
    };


    /**
     * Stores the ID and text in the static fields and returns a fragment with no arguments bundle;
     * the values are read later, when the view is built.
     */
    public static FirstSurveyEditTextFragment newInstance(int questionID, String ques) {
        currentQuestionID = questionID;
        question = ques;
        return new FirstSurveyEditTextFragment();
    }

    /**
     * Inflates the layout and wires every view and listener; all of this runs again each time the
     * view is recreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.first_survey_edit_text, container, false);
        setContentData();
        return view;
    }

    private void setContentData() {
        // Closes any loading dialog left open before this page was built.
        hideDialog();
        tilAnswer = view.findViewById(R.id.til_first_survey_text_answer);
        tilAnswerConfirm = view.findViewById(R.id.til_first_survey_text_answer_confirm);
        txtAnswer = view.findViewById(R.id.first_survey_text_answer);
        txtAnswerConfirm = view.findViewById(R.id.first_survey_text_answer_confirm);
        // Hidden by default so that only the password case, which shows it again, has a second
        // field.
        tilAnswerConfirm.setVisibility(View.GONE);

        tvQuestion = view.findViewById(R.id.first_survey_text_question);
        tvQuestion.setText(question);

        setupLaterInfo();

        // Each case sets the database key and hint, and some also set the keyboard; for example,
        // ID 15 uses the key "numberCar" with a number keyboard. An unlisted ID hides the skip
        // link and leaves dataColumnKey as it was.
        switch (currentQuestionID) {
            case 4:
                dataColumnKey = "detailAddress";
                tilAnswer.setHint(requireContext().getString(R.string.address));
                break;
            case 14:
                dataColumnKey = "timeUseInternet";
                tilAnswer.setHint(requireContext().getString(R.string.title_time_use_internet));
                break;
            case 15:
                dataColumnKey = "numberCar";
                tilAnswer.setHint(requireContext().getString(R.string.title_number_car));
                txtAnswer.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 16:
                dataColumnKey = "numberBike";
                tilAnswer.setHint(requireContext().getString(R.string.title_number_motor));
                txtAnswer.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 17:
                dataColumnKey = "numberComputer";
                tilAnswer.setHint(requireContext().getString(R.string.title_number_computer));
                txtAnswer.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 18:
                dataColumnKey = "smartPhone";
                tilAnswer.setHint(requireContext().getString(R.string.title_smartphone));
                break;
            case 19:
                dataColumnKey = "usernames";
                tilAnswer.setHint(requireContext().getString(R.string.title_username));
                break;
            case 20:
                dataColumnKey = "Fullnames";
                tilAnswer.setHint(requireContext().getString(R.string.title_fullName));
                txtAnswer.setRawInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case 21:
                // Fetches the user's profile; on success, if the isHavePhoneNumber preference is
                // true, the page is skipped in the direction of the last move: "back" goes to the
                // previous question, while "next" or "none" goes forward.
                MyApplication.getMeApiInfo(getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (MyApplication.readFromPreferences("isHavePhoneNumber", false)) {
                            if (FirstSurveyActivity.action == "next" || FirstSurveyActivity.action == "none") {
                                FirstSurveyActivity.action = "none";
                                firstSurveyActivity.moveToNextQuestion();
                            } else if (FirstSurveyActivity.action == "back") {
                                FirstSurveyActivity.action = "none";
                                firstSurveyActivity.moveToPrevQuestion();
                            }
                        }
                    }

                    // A failed profile request is ignored, so the page stays up for manual entry.
                    @Override
                    public void onError(VolleyError error) {
                    }
                });
                // The picker supplies the dial code that is added to the number before sending it
                // and when showing it in the code dialog.
                countryCode = view.findViewById(R.id.countryCode);
                dataColumnKey = "cellPhoneNumber";
                txtLaterInfo.setVisibility(View.VISIBLE);
                tilAnswer.setHint(requireContext().getString(R.string.title_phoneNumber));
                // setCompoundDrawables draws a drawable at the bounds it already has, so the flag
                // is given a 60 by 60 pixel box first.
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.ensign);
                drawable.setBounds(0, 0, 60, 60);
                txtAnswer.setCompoundDrawables(drawable, null, null, null);
                // setInputType runs after setRawInputType and replaces its value, so the field
                // ends up with a plain number keyboard.
                txtAnswer.setRawInputType(InputType.TYPE_TEXT_VARIATION_PHONETIC);
                txtAnswer.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 22:
                // Same skip logic as question 21, driven by the isHavePassword preference instead.
                MyApplication.getMeApiInfo(getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (MyApplication.readFromPreferences("isHavePassword", false)) {
                            if (FirstSurveyActivity.action == "next" || FirstSurveyActivity.action == "none") {
                                FirstSurveyActivity.action = "none";
                                firstSurveyActivity.moveToNextQuestion();
                            } else if (FirstSurveyActivity.action == "back") {
                                FirstSurveyActivity.action = "none";
                                firstSurveyActivity.moveToPrevQuestion();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
                // The stored password is removed each time this page is built, so the restore step
                // finds nothing and both fields start empty.
                dbFirstSurveyData.removeAnswer("password");
                dataColumnKey = "password";
                txtLaterInfo.setVisibility(View.VISIBLE);
                tilAnswerConfirm.setVisibility(View.VISIBLE);
                // The class and variation flags are combined so that both fields mask what is
                // typed.
                txtAnswer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                txtAnswerConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                tilAnswer.setHint(requireContext().getString(R.string.title_password));
                tilAnswerConfirm.setHint(requireContext().getString(R.string.title_retype_new_password));
                break;
            case 24:
                dataColumnKey = "birthday";
                tilAnswer.setHint(requireContext().getString(R.string.title_birthday));
                break;
            default:
                txtLaterInfo.setVisibility(View.GONE);
        }

        // The restore runs before any listener is added below, so setText here does not trigger
        // validation or saving. Button 2 is enabled only when a non-empty stored answer exists.
        try {
            // Restore a previously saved answer
            String answer = dbFirstSurveyData.getValueDataString(dataColumnKey);
            if (answer != null && !answer.equals("")) {
                txtAnswer.setText(answer);
                firstSurveyActivity.setVisibilityForButton(2, true);
            } else {
                firstSurveyActivity.setVisibilityForButton(2, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if (currentQuestionID == 21) {
            // Verification can finish in three ways: onCodeSent opens the code dialog,
            // onVerificationCompleted signs in directly, and onVerificationFailed shows the error
            // under the field.
            verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                @Override
                public void onVerificationCompleted(PhoneAuthCredential credential) {
                    // This callback will be invoked in two situations:
                    // 1 - Instant verification. In some cases the phone number can be instantly
                    //     verified without needing to send or enter a verification code.
                    // 2 - Auto-retrieval. On some devices Google Play services can automatically
                    //     detect the incoming verification SMS and perform verification without
                    //     user action.
                    Log.d("PhonrCheck", "onVerificationCompleted:" + credential);
                    // The credential signs in as a typed code does.
                    signInWithPhoneAuthCredential(credential);
                }

                @Override
                public void onVerificationFailed(FirebaseException e) {
                    // This callback is invoked in an invalid request for verification is made,
                    // for instance if the the phone number format is not valid.
                    Log.w("PhonrCheck", "onVerificationFailed :" + e.getMessage());
                    // The Firebase message is shown as the field error, for example when the
                    // number format is rejected.
                    tilAnswer.setError(e.getMessage());

                }

                @Override
                public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                    Log.d("PhonrCheck", "onCodeSent:" + verificationId);
                    // Hides the loading dialog before the code entry dialog opens. verificationId
                    // is kept so the code dialog can build the credential from it.
                    hideDialog();

                    // Stored before the dialog opens, because the dialog's input handler reads it
                    // to build the credential.
                    verificationIdString = verificationId;
                    openConfirmDigitCodeDialog(null);
                }
            };
        }

        // On Done, the confirm field first requires both entries to match, then runs local
        // validation, and only then sends the password to the server check. Returning false leaves
        // the keyboard's default Done handling in place.
        if (currentQuestionID == 22) {
            //Khi Enter được click thì tự động lấy dữ liệu mật khẩu từ EditText và kiểm tra mật khẩu có hợp lệ ko?
            txtAnswerConfirm.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tilAnswerConfirm.setError(null);
                    firstSurveyActivity.setVisibilityForButton(2, false);
                    //check match password
                    if (!txtAnswer.getText().toString().equals(txtAnswerConfirm.getText().toString())) {
                        firstSurveyActivity.showInformMessage("M\u1eadt kh\u1ea9u kh\u00f4ng kh\u1edbp, vui l\u00f2ng ki\u1ec3m tra l\u1ea1i!", true);
                        // A single-space error turns the field red without showing text under it,
                        // while the message itself appears in the activity's banner.
                        tilAnswer.setError(" ");
                    } else {
                        validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID,
                                txtAnswer.getText().toString())
                                .validateData();

                        if (validateInfo.getError() != null) {
                            firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                            tilAnswer.setError(" ");
                        } else {
                            firstSurveyActivity.hideInformMessage();
                            tilAnswer.setError(null);
                            // Only the first field's text is sent; at this point it equals the
                            // confirm field.
                            checkInputValid(currentQuestionID, String.valueOf(txtAnswer.getText()));
                        }
                    }
                }
                return false;
            });
        }

        if (currentQuestionID == 24) {
            // Turning off focus in touch mode stops the keyboard from opening, so a tap reaches
            // the click listener and opens the dialog.
            txtAnswer.setFocusableInTouchMode(false);
            txtAnswer.setOnClickListener(v -> {
                tilAnswer.setError(null);
                Utils.birthdayBuilder(getActivity(), txtAnswer, 16, 75).show();
            });


            //Sử dụng khi đã nhập xong dữ liệu để kích hoạt
            txtAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    tilAnswer.setError(null);
                    if (currentQuestionID != 21) {
                        firstSurveyActivity.setVisibilityForButton(2, false);
                    }
                    firstSurveyActivity.setVisibilityForButton(2, false);

                    validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID,
                            String.valueOf(txtAnswer.getText()))
                            .validateData();

                    if (validateInfo.getError() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                        tilAnswer.setError(" ");
                    } else if (validateInfo.getWarning() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getWarning(), false);
                        tilAnswer.setError(null);
                    } else {
                        saveData(String.valueOf(txtAnswer.getText()));
                        firstSurveyActivity.setVisibilityForButton(2, true);
                        firstSurveyActivity.hideInformMessage();
                        tilAnswer.setError(null);
                    }
                }
            });
        } else {
            //Khi Enter được click thì tự động lấy dữ liệu từ EditText và kiểm tra dữ liệu có hợp lệ ko?
            txtAnswer.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tilAnswer.setError(null);
                    firstSurveyActivity.setVisibilityForButton(2, false);

                    validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID,
                            txtAnswer.getText().toString())
                            .validateData();

                    if (validateInfo.getError() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                        tilAnswer.setError(" ");
                    } else {
                        firstSurveyActivity.hideInformMessage();
                        tilAnswer.setError(null);
                        checkInputValid(currentQuestionID, String.valueOf(txtAnswer.getText()));
                    }
                }
                return false;
            });


            //Sử dụng khi đã nhập xong dữ liệu để kích hoạt
            txtAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    tilAnswer.setError(null);
                    firstSurveyActivity.setVisibilityForButton(2, false);

                    validateInfo = new FirstSurveyActivity.ValidateFirstSurveyAnswer(getContext(), currentQuestionID, editable.toString()).validateData();

                    if (validateInfo.getError() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getError(), true);
                        tilAnswer.setError(" ");
                    } else if (validateInfo.getWarning() != null) {
                        firstSurveyActivity.showInformMessage(validateInfo.getWarning(), false);
                        tilAnswer.setError(null);
                    } else {
                        firstSurveyActivity.hideInformMessage();
                        tilAnswer.setError(null);
                    }
                }
            });
        }


        // Show later-info only while the answer is empty
        if (ArrayUtils.contains(canDoLaterQuestion, currentQuestionID)) {
            if (txtAnswer.getText().toString().length() == 0) {
                txtLaterInfo.setVisibility(View.VISIBLE);
            } else {
                txtLaterInfo.setVisibility(View.GONE);
            }

            txtAnswer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() == 0) {
                        txtLaterInfo.setVisibility(View.VISIBLE);
                    } else {
                        txtLaterInfo.setVisibility(View.GONE);
                    }
                }
            });
        }
    }


    /**
     * The skip link saves an empty answer only when the field is empty, then always moves forward;
     * text that was typed but not validated is left unsaved.
     */
    private void setupLaterInfo() {
        txtLaterInfo = view.findViewById(R.id.laterInfo);
        txtLaterInfo.setOnClickListener(view -> {
            if (String.valueOf(txtAnswer.getText()).isEmpty()) {
                saveData(String.valueOf(txtAnswer.getText()));
            }
            firstSurveyActivity.moveToNextQuestion();
        });
    }


    /**
     * Posts the question ID and value to the server and acts on the JSON reply; the returned value
     * is always true and says nothing about the outcome.
     */
    private boolean checkInputValid(int questionID, String dataValue) {
        showDialog();

        HashMap<String, String> params = new HashMap<>();
        String inputData;

        // For the phone question the value is passed through Utils.removeDialCodePhoneNumber
        // before sending.
        if (questionID == 21) {
            inputData = Utils.removeDialCodePhoneNumber(dataValue);
        } else {
            inputData = dataValue;
        }

        params.put("dataId", String.valueOf(questionID));
        params.put("dataValue", inputData);

        // The error flag is checked before the warning flag, so a reply with both counts as an
        // error. A key missing from the reply is treated as false through Utils.contains.
        Requestor.post("https://survey.example/public/api/user/check-valid-first-survey-input", params, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                hideDialog();
                try {
                    if (Utils.contains(result,"error") && result.getBoolean("error")) {
                        // Error
                        String info = result.getString("message");
                        firstSurveyActivity.showInformMessage(info, true);
                        //Set Error on edittextView
                        setError(" ");
                    } else if (Utils.contains(result,"warning") && result.getBoolean("warning")) {
                        // Warning
                        String info = result.getString("message");
                        // A warning still saves the answer and enables button 2 but stays on this
                        // page, so the user decides whether to move on.
                        firstSurveyActivity.showInformMessage(info, false);
                        firstSurveyActivity.setVisibilityForButton(2, true);
                        saveData(String.valueOf(txtAnswer.getText()));
                    } else if (questionID == 21) {
                        // Send verification code for the phone number
                        hideDialog();
                        CountryCodePicker ccp = view.findViewById(R.id.countryCode);
                        Utils.showCCP(txtAnswer, ccp);
                        // Send verification code
                        String answerPhone = txtAnswer.getText().toString();
                        String phoneNumber = String.valueOf(txtAnswer.getText());
                        // An empty phone number skips verification, is saved as empty, and the
                        // survey advances.
                        if (!answerPhone.equals("")) {
                            sendDigitConfirmCode(phoneNumber);
                        } else {
                            saveData(String.valueOf(txtAnswer.getText()));
                            firstSurveyActivity.setVisibilityForButton(2, true);
                            firstSurveyActivity.moveToNextQuestion();
                        }
                    } else {
                        // Plain success: save, enable button 2 and advance.
                        saveData(String.valueOf(txtAnswer.getText()));
                        firstSurveyActivity.setVisibilityForButton(2, true);
                        firstSurveyActivity.moveToNextQuestion();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure only closes the loading dialog; no message is shown and
                // nothing is saved.
                hideDialog();
            }
        });

        return true;
    }


    // Tạo code callback sau khi tạo mã xác nhận số điện thoại
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallBack() {
        // Returns null unless the page was built for question 21.
        return verificationCallbacks;
    }

    // Xác minh mã OTP mới có đúng không
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // On success, the number is taken from the signed-in Firebase user rather than from the
        // field, saved, and the survey advances. On failure, the code dialog reopens with the
        // exception message so the user can retry.
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(requireActivity(), task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d("PhonrCheck", "signInWithCredential:success");
                        hideDialog();

                        // requireNonNull throws if the successful result carries no user, so the
                        // steps below always have one.
                        FirebaseUser user = Objects.requireNonNull(task.getResult().getUser());
                        verifiedPhoneNumber = Utils.removeDialCodePhoneNumber(user.getPhoneNumber());

                        saveData(verifiedPhoneNumber);
                        firstSurveyActivity.setVisibilityForButton(2, true);
                        firstSurveyActivity.moveToNextQuestion();
                        hideDialog();
                    } else {
                        // Sign in failed, display a message and update the UI
                        Log.w("PhonrCheck", "signInWithCredential:failure", task.getException());
                        Log.d("PhonrCheck",Objects.requireNonNull(task.getException()).toString());
                        hideDialog();
                        openConfirmDigitCodeDialog(task.getException().getMessage());
                    }
                });
    }

    /**
     * Returns false and shows a snackbar when the number is blank. Otherwise it starts
     * verification and returns true, which only means the request was made; the outcome arrives
     * through the callbacks.
     */
    private boolean sendDigitConfirmCode(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.trim().isEmpty()) {
            String phoneCodeNumber = Utils.addDialCodePhoneNumber(phoneNumber, countryCode.getSelectedCountryCode());
            FirebaseAuth auth = FirebaseAuth.getInstance();
            // useAppLanguage sets the SMS language from the app's locale, and if that leaves an
            // empty code, "id" is set instead.
            auth.useAppLanguage();

            if (auth.getLanguageCode().isEmpty()) {
                auth.setLanguageCode("id");
            }

            // The picker's dial code is added to the number, and the 60-second timeout is how long
            // Firebase waits to retrieve the code on its own.
            PhoneAuthOptions options =
                    PhoneAuthOptions.newBuilder(auth)
                            .setPhoneNumber(phoneCodeNumber)       // Phone number to verify
                            .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                            .setActivity(requireActivity())      // Activity (for callback binding)
                            .setCallbacks(otpCallBack())          // OnVerificationStateChangedCallbacks
                            .build();
            // Runs asynchronously; the result comes back through verificationCallbacks, and the
            // resend button calls this method again.
            PhoneAuthProvider.verifyPhoneNumber(options);
        } else {
            String message = getString(R.string.message_enter_tel);
            Utils.createSnackBar(requireActivity().getWindow().getDecorView().getRootView(), message).show();
            hideDialog();
            return false;
        }
        return true;
    }

    /**
     * With a null error, the content explains where the code was sent and offers a report link.
     * With an error, the content shows that message in the error color instead. The entry is
     * limited to exactly six characters.
     */
    public void openConfirmDigitCodeDialog(String error) {
        MaterialDialog.Builder confirmDigitCodeDialog = new MaterialDialog.Builder(requireActivity())
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .positiveText(R.string.title_done)
                .negativeText(R.string.title_resend)
                .inputRangeRes(6, 6, R.color.blueDark)
                .negativeColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .positiveColor(Utils.getColor(getActivity(), R.color.colorPrimary))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getResources().getString(R.string.message_digits_example), null, (dialog, input) -> {
                    showDialog();
                    // A typed code goes through the same sign-in path as an automatically
                    // retrieved one.
                    signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationIdString, String.valueOf(input)));
                })
                .onNegative((dialog, which) -> {
                    // Resending shows the loading dialog again; onCodeSent hides it once a new
                    // code is on its way.
                    showDialog();
                    // Resend code
                    sendDigitConfirmCode(txtAnswer.getText().toString());
                })
                .cancelListener(dialog -> {
                    // Cancelling the dialog only closes the loading dialog; the user stays on the
                    // phone page.
                    hideDialog();
                });

        if (error != null) {
            confirmDigitCodeDialog.content(error);
            confirmDigitCodeDialog.contentColorRes(R.color.error_color);
        } else {
            // The %s placeholder is replaced with the full number including its dial code, which
            // is the form verification was started with.
            String msg = getString(R.string.title_digit_message).replace("%s",
                    Utils.addDialCodePhoneNumber(txtAnswer.getText().toString(), countryCode.getSelectedCountryCode()));
            SpannableString notReceiveMessage = new SpannableString(msg);

            //sets font size for a subtitle
            String notReceiveText = getString(R.string.title_not_receive_sms);
            // This expects msg to contain the searched string, since indexOf returns -1 otherwise
            // and that would give setSpan an invalid start.
            int start = msg.indexOf(notReceiveText);
            int end = start + notReceiveText.length();
            // Shrinks that sub-line to 80 percent of the normal text size.
            notReceiveMessage.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //sets click action for 'send report SMS issue' subtitle
            String sendReportSMSIssue = getString(R.string.title_send_report_sms);
            start = msg.indexOf(sendReportSMSIssue);
            end = start + sendReportSMSIssue.length();

            // Tapping the report text posts the selected dial code and the raw field text to the
            // server, then toasts the message from the server's reply; a failed request is
            // ignored.
            notReceiveMessage.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Send to server
                    HashMap<String, String> params = new HashMap<>();
                    params.put("countryCode", countryCode.getSelectedCountryCode());
                    params.put("phoneNumber", String.valueOf(txtAnswer.getText()));

                    Requestor.post("https://survey.example/public/api/register/not-get-sms", params, getContext(), new JsonRequestCallback() {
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
                        public void onError(VolleyError error) {

                        }
                    });
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    // The link is drawn in the light primary color and underlined so it looks
                    // tappable.
                    textPaint.setColor(Utils.getColor(getContext(), R.color.colorPrimaryLight));
                    textPaint.setUnderlineText(true);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            confirmDigitCodeDialog.content(notReceiveMessage);
        }

        confirmDigitCodeDialog.show();
    }


    /**
     * Callers pass a single space to mark the field red without any visible text.
     */
    public void setError(String errorMessage) {
        tilAnswer.setError(errorMessage);
    }


    /**
     * Both dialog helpers delegate to the shared activity object, which owns the loading dialog.
     */
    private void showDialog() {
        firstSurveyActivity.showDialog(getActivity());
    }

    private void hideDialog() {
        firstSurveyActivity.hideDialog();
    }


    /**
     * Writes under whichever key the most recent setContentData chose, because dataColumnKey is
     * static.
     */
    public void saveData(String value) {
        dbFirstSurveyData.insert(dataColumnKey, value);
    }
}
