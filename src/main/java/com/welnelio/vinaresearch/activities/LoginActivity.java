/*
 * Runs the sign-in screen. Email and password, Facebook, Google, LINE and Apple sign-in each send
 * credentials or a token to the portal's login endpoints, and every reply is handled the same way.
 * A phoneblock reply opens a phone dialog that verifies the number by Firebase SMS and then posts
 * it with a confirm token. A logged-in reply saves the token, calls finishRegisterStatic, then
 * opens the home page or a pending deep link. A signup reply shows the registration form in a
 * full-screen WebView. Deep-link extras read in onCreate decide where a login lands, and shared
 * fields carry the progress dialog, picked country code and SMS verification id across callbacks.
 */
package com.welnelio.vinaresearch.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.rilixtech.CountryCodePicker;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.Keys;
import com.welnelio.vinaresearch.extras.Url;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.fragments.ActiveMemberFragment;
import com.welnelio.vinaresearch.fragments.ConfirmPhoneFragment;
import com.welnelio.vinaresearch.fragments.WebViewFragment;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.network.Connection;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.LoginRequest;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Progress dialog shared by every login path. showDialog builds a new one each call and
     * overwrites this field, so hideDialog can only dismiss the most recent one; calls must stay
     * paired. The SMS callbacks also hide it before opening their own dialogs. It is null until
     * the first showDialog call.
     */
    private MaterialDialog dialog;

    /**
     * Email and password fields. normalLogin reads both. checkInputsNotNull trims them before
     * testing for blank. A social login that reports an existing email fills username with that
     * email and empties password.
     */
    private EditText username, password;
    /**
     * Wrappers that show per-field errors. checkInputsNotNull sets messages on them; clearErrors
     * and the focus listeners reset them to null.
     */
    private TextInputLayout til_email, til_password;
    /**
     * error is the general message line that setError fills and makes visible; clearErrors and the
     * focus listeners hide it again. forgotPassword opens the password-reset page.
     */
    private TextView error, forgotPassword;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Filled from the country picker only when the not-received-SMS link in the digit dialog is
     * tapped, then sent with that report. It stays empty until then.
     */
    public String countryCodeStr = "";
    /**
     * Request code that onActivityResult matches to route the Google sign-in result. LINE uses 2,
     * and any other code is handed to the Facebook callback manager, so these two must not clash
     * with codes the Facebook SDK uses.
     */
    private static final int GOOGLE_REQUEST_CODE = 1;
    private static final int LINE_REQUEST_CODE = 2;
    /**
     * Double-back-to-exit flag. It is true only during the 2000 ms window after a first back press
     * with no fragment on the back stack.
     */
    private boolean firstBack = false;
    /**
     * Set by handlerDeepLinks for every handler type except account activation. After
     * finishRegisterStatic answers, each login path checks it to choose doDeepLinksAction over the
     * plain home page.
     */
    private boolean isOpenDeepLinks = false;
    /**
     * Copied from the launching intent's isHandlerDeepLinks extra. When the extra is missing it
     * defaults to false, and deep links are then ignored.
     */
    private boolean isHandlerDeepLinks = false;
    /**
     * Raw link payload from the intent's deepLinksData extra. The activation case parses it, and
     * doDeepLinksAction passes it on to the Utils redirect helpers.
     */
    private String deepLinksData;

    /**
     * Firebase auth instance. onCreate signs it out. The Apple button fetches it again before
     * using it, and phone sign-in uses FirebaseAuth.getInstance directly.
     */
    private FirebaseAuth mAuth;

    /**
     * Country picker inside the phone dialog. It is assigned only in openConfirmPhone, and
     * sendDigitConfirmCode and the not-received-SMS link read it, so both depend on that dialog
     * having been opened first.
     */
    private CountryCodePicker ccp;

    // ================== FB variables =======================
    private CallbackManager mCallbackManager;
    /**
     * Current Facebook access token. Both the token tracker and the login callback write it, and
     * loginFBSuccess reads it.
     */
    AccessToken accessToken;
    /**
     * Tracker that stores the first token change into accessToken and then stops itself.
     */
    private AccessTokenTracker tracker;
    /**
     * Made only when Profile.getCurrentProfile is still null right after a Facebook login. It
     * waits for the first profile change, then stops.
     */
    private ProfileTracker profileTracker;
    /**
     * Facebook profile read right after login. When it is null, the profile tracker path runs
     * instead.
     */
    Profile profileFb;
    // ================== End FB variables ===================

    // ================== GG variables =======================
    private static final String TAG = "GoogleActivity";
    /**
     * Intent from mGoogleSignInClient, rebuilt on each tap of the Google button and started with
     * GOOGLE_REQUEST_CODE.
     */
    private Intent signInIntent;
    /**
     * Custom view whose click starts the Google account picker. No Google LoginButton widget is
     * used.
     */
    private TextView googleSignInButton;
    /**
     * Google sign-in client built in loginWithGG. loginGGSuccess signs it out as soon as it has
     * read the account's token and email.
     */
    private GoogleSignInClient mGoogleSignInClient;
    // ================== End GG variables ===================

    // ================== OTP variables =======================
    private String verificationIdString = null;
    // ================== End OTP variables ===================


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of anything else. The login paths later write the
        // token, user name, isValidatedEmail and userid back through saveToPreferences and the
        // Utils helpers.
        MyApplication.clearFromPreferences();
        super.onCreate(savedInstanceState);

        // Analytics instance shared by all login paths, used for the "login" events, the GATracker
        // calls and setUserId.
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // Starts with no Firebase user, so phone verification and the Apple provider flow begin
        // signed out. The Apple button signs out again just before it starts.
        mAuth.signOut();

        // Must come before every findViewById below and before handlerDeepLinks. An activation
        // link puts ActiveMemberFragment into frame_signup, which has to exist by then.
        setContentView(R.layout.activity_login);

        // Created before loginWithFB registers the LoginButton callback on it. onActivityResult
        // forwards every request code other than 1 and 2 here, and that is how Facebook results
        // arrive.
        mCallbackManager = CallbackManager.Factory.create();

        // ============= Get input =============
        error = findViewById(R.id.error);
        forgotPassword = findViewById(R.id.forgotPassword);
        username = findViewById(R.id.txt_email);
        password = findViewById(R.id.txt_password);
        // The EditText returned by Utils.setEventForPassword replaces the field reference, so the
        // focus and editor listeners in setEventsForNormalLogin attach to the returned view.
        password = Utils.setEventForPassword(password);

        til_email = findViewById(R.id.til_email);
        til_password = findViewById(R.id.til_password);
        // ============= Get input =============

        isHandlerDeepLinks = getIntent().getBooleanExtra("isHandlerDeepLinks", false);
        // Deep-link extras are read only when the launcher set isHandlerDeepLinks. Otherwise
        // isOpenDeepLinks stays false and every successful login opens the home page.
        if (isHandlerDeepLinks) {
            handlerDeepLinks(getIntent());
        }

        // ============= Facebook login =============
        startFBTracker();
        // The tracker starts before the button callback is registered, so a token change from
        // either path lands in accessToken.
        loginWithFB(LoginActivity.this);
        // ============= End Facebook login =============

        // ============= Google login =============
        loginWithGG(LoginActivity.this);
        // ============= End Google login =============

        // ============= Line login =============
        loginWithLine(LoginActivity.this);
        // ============= End Line login =============

        // ============= Apple login =============
        loginWithApple(LoginActivity.this);
        // ============= End Apple login =============

        // ============= Normal login =============
        openSignUp();
        // setEventsForNormalLogin uses username, password, til_email, til_password and error, so
        // it must run after the findViewById calls above.
        setEventsForNormalLogin();
        // Attaches the reset-page click handler. openForgotPassword looks the forgotPassword view
        // up again itself.
        openForgotPassword();
        // ============= End Normal login =============

        Utils.checkShowingPolicy(this);
    }

    /**
     * Stores the deep-link payload and marks it to be opened after login, except for account
     * activation, which runs at once. The payload waits in deepLinksData and isOpenDeepLinks until
     * a login path reaches doDeepLinksAction.
     */
    private void handlerDeepLinks(Intent deeplinksIntent) {
        String handlerType = deeplinksIntent.getStringExtra("handlerType");
        // A missing handlerType becomes "" because a Java switch on a null String throws
        // NullPointerException. "" matches no case and falls to default.
        handlerType = handlerType == null ? "" : handlerType;

        // Each case compares the extra to a literal text by equals, so the backslashes and \w+ are
        // plain characters here, not regex syntax. The launcher must send exactly one of these
        // strings for a specific case to match.
        switch (handlerType) {
            case "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+":
                deepLinksData = deeplinksIntent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;

            case "\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+":
                deepLinksData = deeplinksIntent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;

            case "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+":
                deepLinksData = deeplinksIntent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;

            case "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+":
                deepLinksData = deeplinksIntent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;

            case "\\/public\\/user\\/historybonus":
                deepLinksData = deeplinksIntent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;
            // Activation is the only case that leaves isOpenDeepLinks false. The account is
            // activated right away through activeAccount, and login then goes to the home page as
            // usual.
            case "\\/public\\/register\\/active\\/UserID\\/\\d+\\/ActiveCode\\/\\w+":
                deepLinksData = deeplinksIntent.getStringExtra("deepLinksData");

                // Pulls the id and code from anywhere in the payload. For a payload ending in
                // "register/active/UserID/42/ActiveCode/ab12", find() matches
                // "UserID/42/ActiveCode/ab12".
                Pattern pattern = Pattern.compile("UserID\\/\\d+\\/ActiveCode\\/\\w+");
                // deepLinksData must not be null here, because Pattern.matcher throws
                // NullPointerException on null input.
                Matcher matcher = pattern.matcher(deepLinksData);

                // When nothing matches, nothing happens: no activation, and no deep link is
                // queued.
                if (matcher.find()) {
                    String activation = matcher.group();
                    // Splitting "UserID/42/ActiveCode/ab12" on "/" gives
                    // ["UserID","42","ActiveCode","ab12"]. Index 1 is the user id "42" and index 3
                    // is the code "ab12".
                    String[] activationArray = activation.split("/");
                    String userId = activationArray[1];
                    String activeCode = activationArray[3];
                    activeAccount(userId, activeCode);
                }
                break;

            case "\\/public\\/cookie-tracking\\/opt-in":
                deepLinksData = deeplinksIntent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;

            // Any other handler type, including the empty string from a missing extra, is still
            // queued. doDeepLinksAction then acts only on the types it lists.
            default:
                deepLinksData = deeplinksIntent.getStringExtra("deepLinksData");
                isOpenDeepLinks = true;
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // GoogleSignIn reads the picked account from the result intent.
                // getResult(ApiException.class) throws when sign-in failed, which sends control to
                // the catch below.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        // Hands the account to loginGGSuccess, which sends its ID token to the
                        // portal. That token is present only because loginWithGG called
                        // requestIdToken.
                        loginGGSuccess(LoginActivity.this, account);
                    }
                } catch (ApiException e) {
                    // A failed Google sign-in is printed and recorded in Crashlytics. The user
                    // sees no message, and the status code is only printed.
                    e.printStackTrace();

                    FirebaseCrashlytics.getInstance().recordException(e);

                    // The ApiException status code indicates the detailed failure reason.
                    System.out.println("signInResult:failed code=" + e.getStatusCode());
                }
            }
        }
        else if (requestCode == LINE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The LINE SDK turns the returned intent into a result. Its response code selects
                // success, cancel or any other failure.
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {

                    case SUCCESS:
                        // Login successful
                        String accessToken = result.getLineCredential().getAccessToken().getTokenString();

                        // On SUCCESS the ID token is present because loginWithLine asked for the
                        // OPENID_CONNECT scope. The raw JWT, the email claim and the subject are
                        // read from it.
                        LineIdToken token = result.getLineIdToken();

                        String idToken = token.getRawString();
                        String lineRefEmail = token.getEmail();
                        // The token's subject is the LINE user id and is sent as refLineUID.
                        // loginLINESuccess forwards only accessToken and idToken from this map,
                        // though.
                        String lineRefUID = token.getSubject();

                        HashMap<String, String> params = new HashMap<>();
                        params.put("accessToken", accessToken);
                        params.put("idToken", idToken);
                        params.put("refLineUID", lineRefUID);
                        // The email claim can be missing, for example when the user does not grant
                        // OC_EMAIL, so null becomes "" before it goes into the map.
                        params.put("refEmail", lineRefEmail == null ? "" : lineRefEmail);

                        loginLINESuccess(LoginActivity.this, params);

                        break;

                    // A user cancel is only logged. No analytics event is sent and the screen
                    // stays as it was.
                    case CANCEL:
                        // Login canceled by user
                        Log.e("ERROR", "LINE Login Canceled by user.");
                        break;

                    // Every other response code logs the SDK's error data and leaves the screen
                    // unchanged.
                    default:
                        // Login canceled due to other error
                        Log.e("ERROR", "Login FAILED!");
                        Log.e("ERROR", result.getErrorData().toString());
                }
            }
        }
        else {
            // Every other request code goes to the Facebook callback manager, which passes it to
            // the FacebookCallback registered in loginWithFB.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);

            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back first pops any fragment on the back stack: the signup, activation and contact fragments
     * are all added with addToBackStack. Only on an empty stack does the double-press exit apply.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Example: a press at t=0 shows the "press again" toast and sets firstBack. A second
            // press before t=2000 ms exits. After 2000 ms the posted runnable clears the flag, and
            // the next press shows the toast again.
            if (!firstBack) {
                L.t(this, getResources().getString(R.string.message_back_again_exit));
                firstBack = true;
                // The Handler is created on the main thread, so the reset runs on the UI thread
                // after a 2000 ms delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstBack = false;
                    }
                }, 2000);
            } else {
                // Brings up the launcher's home screen, then finishes this activity and ends the
                // whole process with System.exit(0).
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                System.exit(0);
            }

        }
    }

    // ========================= Start Facebook Login ======================================
    private void startFBTracker() {
        // The tracker keeps only the first token change and then stops tracking, so later token
        // refreshes do not overwrite accessToken through this path.
        tracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
                tracker.stopTracking();
            }
        };
        tracker.startTracking();
    }

    /**
     * Opens the phone dialog shown for a phoneblock reply. The entered number is sent for SMS
     * verification, and the confirm token is kept for the final confirm-new-phone post.
     * errorMessage, when not null, replaces the default blocked-phone text, for example the
     * Firebase message after a failed verification.
     */
    public void openConfirmPhone(String errorMessage, String token) {
        // This local dialog shadows the progress-dialog field. Inside the click listener below,
        // dialog means this phone dialog, not the progress one.
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .customView(R.layout.custom_confirm_phone, true)
                .positiveText(R.string.title_choose)
                .positiveColor(Utils.getColor(this, R.color.colorPrimary))
                .build();

        TextView message = dialog.getCustomView().findViewById(R.id.confirm_phone_content);

        // Every call stores the picker from the newly built dialog. sendDigitConfirmCode and the
        // not-received-SMS link read ccp, so they use the country picked in the most recent phone
        // dialog.
        ccp = dialog.getCustomView().findViewById(R.id.countryCode);
        EditText txtTel = dialog.getCustomView().findViewById(R.id.txt_tel);

        // Utils.showCCP links the number field to the picker.
        Utils.showCCP(txtTel, ccp);

        String status = getResources().getString(R.string.message_blocked_phone);
        message.setText(status);

        // A null errorMessage keeps the default blocked-phone text. onVerificationFailed passes
        // e.getMessage(), so an exception without a message also shows the default text.
        if (errorMessage != null) {
            message.setText(errorMessage);
        }

        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the number straight from the custom view and prefixes the picker's dial
                // code through Utils.addDialCodePhoneNumber. sendDigitConfirmCode later calls that
                // helper again on the value it receives.
                String tel = ((EditText) dialog.getCustomView().findViewById(R.id.txt_tel)).getText().toString();
                tel = Utils.addDialCodePhoneNumber(tel, ccp.getSelectedCountryCode());

                // The progress dialog is shown only when a verification request was started. For
                // blank input, sendDigitConfirmCode has already shown a snackbar and returned
                // false.
                boolean result = sendDigitConfirmCode(tel, token);
                if (result) {
                    showDialog();
                }

                // The phone dialog is hidden whether or not a request was started. A failed
                // verification later builds a new one through openConfirmPhone.
                if (dialog != null) {
                    dialog.hide();
                }
            }
        });

        dialog.show();
    }

    /**
     * Starts Firebase SMS verification for the given number and returns true once the request is
     * made. The real outcome arrives later through the otpCallBack callbacks. The phone dialog
     * must already have set ccp.
     */
    private boolean sendDigitConfirmCode(String input, String confirmToken) {
        // Example: input "   " trims to empty, so the snackbar asks for a number, the progress
        // dialog is hidden if one exists, and false is returned without contacting Firebase.
        if (input == null || input.trim().isEmpty()) {
            String message = getString(R.string.message_enter_tel);
            Utils.createSnackBar(getWindow().getDecorView().getRootView(), message).show();

            if (dialog != null) {
                dialog.hide();
            }

            return false;
        }

        // The dial code from the picker is applied to the input before it goes to Firebase, which
        // expects the number with its country code.
        String tel = Utils.addDialCodePhoneNumber(input, ccp.getSelectedCountryCode());

        FirebaseAuth auth = FirebaseAuth.getInstance();

        // The SMS text follows the device language. If that yields an empty language code, "vi" is
        // set as the fallback.
        auth.useAppLanguage();

        if (auth.getLanguageCode().isEmpty()) {
            auth.setLanguageCode("vi");
        }

        // Firebase waits up to 60 seconds for automatic retrieval of the code. The activity is
        // bound so the callbacks follow its lifecycle.
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(tel)       // Phone number to verify
                .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                .setActivity(this)                 // Activity (for callback binding)
                .setCallbacks(otpCallBack(input, confirmToken))          // OnVerificationStateChangedCallbacks
                .build();

        // The call returns at once. The verified credential, the failure or the sent code arrives
        // later in one of the three callbacks.
        PhoneAuthProvider.verifyPhoneNumber(options);
        return true;
    }

    /**
     * Builds the callbacks for one verification request. tel and token are captured so every
     * outcome can continue the same confirm flow. In these callbacks dialog means the
     * progress-dialog field.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks otpCallBack(String tel, String token) {
        return new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                Log.d("PhonrCheck", "onVerificationCompleted:" + credential);

                // The device's credential signs in as a typed code does.
                if (dialog != null) {
                    // Automatic verification skips the digit dialog. The progress dialog is
                    // hidden, and the credential goes straight into the same sign-in as a typed
                    // code.
                    dialog.hide();
                }
                signInWithPhoneAuthCredential(credential, tel, token);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                e.printStackTrace();

                FirebaseCrashlytics.getInstance().recordException(e);

                if (dialog != null) {
                    dialog.hide();
                }
                // A failed request reopens the phone dialog with Firebase's message, so the user
                // can correct the number. The same confirm token is kept.
                openConfirmPhone(e.getMessage(), token);
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w("PhonrCheck", "onVerificationFailed :" + e.getMessage());
            }

            @Override
            public void onCodeSent(@NonNull String verificationId,
                                   @NonNull PhoneAuthProvider.ForceResendingToken resendingToken) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d("PhonrCheck", "onCodeSent:" + verificationId);

                // The progress dialog shown by the phone or resend button is hidden before the
                // digit dialog opens.
                if (dialog != null) {
                    dialog.hide();
                }

                // Save verification ID so we can use it later
                verificationIdString = verificationId;
                // The verification id stored just above is what the digit dialog's input callback
                // combines with the typed code. If several requests were sent, only the latest id
                // is kept.
                openConfirmDigitCodeDialog(null, tel, token);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }

    /**
     * Signs in with the credential, from the digit dialog or the device's own verification, then
     * reports the verified number to the server with the confirm token. A failed sign-in reopens
     * the digit dialog with the error text.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential, String tel, String confirmToken) {
        // Firebase checks the credential. The listener is bound to this activity so the result
        // comes back on its UI thread.
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Log.d("PhonrCheck", "signInWithCredential:success");

                            // ================ Call API ===============
                            String phone = task.getResult().getUser().getPhoneNumber();
                            // Firebase returns the verified number with its dial code.
                            // Utils.removeDialCodePhoneNumber strips it before the portal call.
                            phone = Utils.removeDialCodePhoneNumber(phone);

                            HashMap<String, String> params = new HashMap<>();
                            params.put("phoneNumber", phone);
                            params.put("confirmToken", confirmToken);

                            // Posts the verified number and the confirm token from the phoneblock
                            // reply. A success reply here uses the same fields as a normal login
                            // reply.
                            Requestor.post("https://research-portal.example/public/api/user/confirm-new-phone", params,
                                    getBaseContext(), new JsonRequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {

                                            try {
                                                // An error reply hides the progress dialog and shows
                                                // the server message in a snackbar.
                                                if (Utils.contains(response, "error") && response.getBoolean("error")) {
                                                    hideDialog();

                                                    String message = response.getString("message");
                                                    Utils.createSnackBar(getWindow().getDecorView().getRootView(), message).show();

                                                    // When the server reports the number as already in
                                                    // use, the contact page opens after 3000 ms, giving
                                                    // the snackbar time to be read.
                                                    if (Utils.contains(response, "isExistedPhoneNumber") && response.getBoolean("isExistedPhoneNumber")) {
                                                        new Handler().postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                openContactPage();
                                                            }
                                                        }, 3000);
                                                    }
                                                } else {
                                                    // ============= If user is logined then save token in to Shared preferences  =============
                                                    boolean isLogined = response.getBoolean("logined");
                                                    // getString and getBoolean throw JSONException when
                                                    // a key is missing. The catch below then records it
                                                    // and shows the generic snackbar.
                                                    String userName = response.getString("UserName");
                                                    String dateReqUpdateInfo = response.getString("DateReqUpdateInfo");

                                                    // save validate email
                                                    boolean isValidatedEmail = response.getBoolean("isValidatedEmail");
                                                    // isValidatedEmail is saved whether or not logined
                                                    // is true.
                                                    MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);

                                                    if (isLogined) {
                                                        // Utils.saveToken decides if the session token could
                                                        // be kept. When it returns false, the login stops
                                                        // with the our-fault message.
                                                        boolean hasSuccess = Utils.saveToken(response);

                                                        if (!hasSuccess) {
                                                            hideDialog();
                                                            setError(getString(R.string.message_our_fault));
                                                        } else {
                                                            Utils.setUserName(userName);
                                                            Utils.setDateUpdateInfo(dateReqUpdateInfo);

                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("method", "Normal");
                                                            bundle.putString("success", String.valueOf(true));
                                                            mFirebaseAnalytics.logEvent("login", bundle);

                                                            Utils.GATracker(mFirebaseAnalytics, "Login", "Normal");


                                                            // finishRegisterStatic reports back before
                                                            // navigation. Its reply decides where the user goes
                                                            // next, and its error only dismisses the progress
                                                            // dialog.
                                                            MyApplication.finishRegisterStatic(getBaseContext(), new JsonRequestCallback() {
                                                                @Override
                                                                public void onSuccess(JSONObject response) {
                                                                    hideDialog();

                                                                    try {
                                                                        // requestInfo true always opens the home page, even
                                                                        // when a deep link is waiting. Otherwise a waiting
                                                                        // deep link wins over the home page.
                                                                        if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo")) {

                                                                            Utils.startHomePage(LoginActivity.this);

                                                                        } else {
                                                                            if (isOpenDeepLinks) {
                                                                                doDeepLinksAction(LoginActivity.this, deepLinksData);
                                                                            } else {
                                                                                Utils.startHomePage(LoginActivity.this);
                                                                            }
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();

                                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                                    }

                                                                }

                                                                @Override
                                                                public void onError(VolleyError error) {
                                                                    hideDialog();
                                                                }
                                                            });

                                                            // Runs right after finishRegisterStatic is started
                                                            // and does not wait for its callback. It uses the
                                                            // login reply, not the finish reply.
                                                            setFirebaseAnalyticsUserID(response);
                                                        }
                                                    }
                                                    // ============= If user is logined then save token in to Shared preferences  =============
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                                FirebaseCrashlytics.getInstance().recordException(e);

                                                // Malformed or incomplete JSON in a success reply
                                                // gets a fixed English snackbar. The Crashlytics
                                                // record holds the detail.
                                                String message = "Something wrong, please try later";
                                                Utils.createSnackBar(getWindow().getDecorView().getRootView(), message).show();
                                            }
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            hideDialog();
                                            String message = "Something wrong, please try later";
                                            Utils.createSnackBar(getWindow().getDecorView().getRootView(), message).show();
                                        }

                                    });
                            // ================ End Call API ===============
                        } else {

                            // Sign in failed, display a message
                            Log.w("PhonrCheck", "signInWithCredential:failure", task.getException());
                            // On failure, for example a wrong code, the exception text is logged
                            // and then shown in a new digit dialog.
                            Log.d("PhonrCheck", task.getException().toString());

                            if (dialog != null) {
                                dialog.hide();
                            }

                            // The digit dialog reopens in its error form with Firebase's message
                            // in place of the normal text, keeping the same tel and confirm token.
                            openConfirmDigitCodeDialog(task.getException().getMessage(), tel, confirmToken);
                        }
                    }
                });
    }

    /**
     * Shows the 6-digit code dialog. With a null exceptionMessage it explains where the code went,
     * shrinks the not-received-SMS text and adds a clickable report link. With an error it shows
     * that message in red. Done signs in with the typed code, and resend starts a new verification
     * for the same number.
     */
    public void openConfirmDigitCodeDialog(String exceptionMessage, String tel, String confirmToken) {

        // inputRangeRes(6, 6) accepts exactly six characters, and the number input type limits the
        // keyboard to digits.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .iconRes(R.mipmap.ic_launcher)
                .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                .positiveText(R.string.title_done)
                .negativeText(R.string.title_resend)
                .inputRangeRes(6, 6, R.color.blueDark)
                .negativeColor(Utils.getColor(this, R.color.colorPrimary))
                .positiveColor(Utils.getColor(this, R.color.colorPrimary))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(getResources().getString(R.string.message_digits_example), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The credential pairs the typed code with verificationIdString from the
                        // latest onCodeSent. The progress dialog stays up until the sign-in result
                        // hides it.
                        showDialog();

                        // The SMS code is checked against the last stored verification id.
                        signInWithPhoneAuthCredential(PhoneAuthProvider.getCredential(verificationIdString, String.valueOf(input)), tel, confirmToken);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Resend shows the progress dialog and asks Firebase for a new code for
                        // the same tel. A new onCodeSent replaces the stored verification id and
                        // opens a fresh digit dialog.
                        showDialog();

                        sendDigitConfirmCode(tel, confirmToken);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                    }
                });

        // Error form: the Firebase message is shown in the error colour. No spans or report link
        // are added.
        if (exceptionMessage != null) {
            builder.content(exceptionMessage);

            builder.contentColorRes(R.color.error_color);
        } else {
            // Every "%s" in the resource text is replaced with the number exactly as it was passed
            // in, not with a printf formatter.
            String fullContent = getString(R.string.title_digit_message).replace("%s", tel);
            SpannableString spannableString = new SpannableString(fullContent);

            String subString = getString(R.string.title_not_receive_sms);
            // Both resource strings must appear inside the formatted text. If one does not,
            // indexOf gives -1, and setSpan rejects a negative start with an exception.
            int startIndex = fullContent.indexOf(subString);
            int endIndex = startIndex + subString.length();

            // Shrinks the not-received-SMS part to 80% of normal size. For example, a substring
            // found at index 40 with length 12 is scaled over the range 40 to 52.
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
            // The same flag is used for both spans.
            spannableString.setSpan(relativeSizeSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            subString = getString(R.string.title_send_report_sms);
            startIndex = fullContent.indexOf(subString);
            endIndex = startIndex + subString.length();

            // The report-link span posts the number and the picked country code to the not-get-sms
            // endpoint and shows the server's message in a toast. Network errors are ignored.
            ClickableSpan myClickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    HashMap<String, String> params = new HashMap<>();

                    // The country code is taken from ccp at tap time, so it follows the picker of
                    // the last phone dialog.
                    countryCodeStr = ccp.getSelectedCountryCode();

                    params.put("countryCode", countryCodeStr);
                    params.put("phoneNumber", tel);

                    Requestor.post("https://research-portal.example/public/api/register/not-get-sms", params, getBaseContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                String message = response.getString("message");

                                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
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
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The report link is drawn in the light primary colour and underlined, on top
                    // of the default link style applied by super.
                    ds.setColor(Utils.getColor(LoginActivity.this, R.color.colorPrimaryLight));
                    ds.setUnderlineText(true);
                }
            };

            // The clickable span covers the report substring's indices, found the same way as the
            // size span above.
            spannableString.setSpan(myClickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.content(spannableString);
        }


        builder.show();

    }
    // ========================= End Facebook Login ======================================

    // ========================= Start Normal Login ======================================
    private void normalLogin(Context context) {
        // Sends the raw text of both fields to LoginRequest.normalLogin. The reply is parsed here
        // and goes down the phoneblock, error or logged-in branch.
        LoginRequest.normalLogin(username.getText().toString(), password.getText().toString(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // The progress dialog from the submit or editor action is dismissed as soon as any
                // reply arrives, before parsing.
                hideDialog();
                try {
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String message = response.getString("message");

                        // The message "phoneblock" is a marker rather than display text. It opens
                        // the phone dialog with the reply's confirmToken instead of showing an
                        // error.
                        if (message.equals("phoneblock")) {
                            String confirmToken = response.getString("confirmToken");
                            openConfirmPhone(null, confirmToken);
                        } else {
                            setError(message);
                        }

                    } else {
                        // ============= If user is logined then save token in to Shared preferences  =============
                        boolean isLogined = response.getBoolean("logined");
                        // UserName, DateReqUpdateInfo and isValidatedEmail are required here. A
                        // missing one throws and ends up in the catch, which logs a failed login.
                        String userName = response.getString("UserName");
                        String dateReqUpdateInfo = response.getString("DateReqUpdateInfo");

                        // save validate email
                        boolean isValidatedEmail = response.getBoolean("isValidatedEmail");
                        MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);

                        if (isLogined) {
                            // Utils.saveToken decides if the reply's token could be stored. Only
                            // when it returns true are the user name and update date saved and
                            // analytics logged.
                            boolean hasSuccess = Utils.saveToken(response);

                            if (!hasSuccess) {
                                hideDialog();
                                setError(getString(R.string.message_our_fault));
                            } else {
                                Utils.setUserName(userName);
                                Utils.setDateUpdateInfo(dateReqUpdateInfo);

                                Bundle bundle = new Bundle();
                                bundle.putString("method", "Normal");
                                bundle.putString("success", String.valueOf(true));
                                mFirebaseAnalytics.logEvent("login", bundle);

                                Utils.GATracker(mFirebaseAnalytics, "Login", "Normal");

                                // Navigation waits for finishRegisterStatic. requestInfo true goes
                                // home; otherwise a waiting deep link is opened, else home.
                                MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                        hideDialog();
                                        try {
                                            if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo")) {
                                                Utils.startHomePage(context);
                                            } else {
                                                if (isOpenDeepLinks) {
                                                    doDeepLinksAction(context, deepLinksData);
                                                } else {
                                                    Utils.startHomePage(context);
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            FirebaseCrashlytics.getInstance().recordException(e);
                                        }

                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        hideDialog();
                                    }
                                });

                                // Uses the login reply's userid. It is started in the same pass as
                                // finishRegisterStatic and does not wait for it.
                                setFirebaseAnalyticsUserID(response);
                            }
                        }
                        // ============= If user is logined then save token in to Shared preferences  =============
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    FirebaseCrashlytics.getInstance().recordException(e);

                    // Any JSON failure also logs out the Facebook login manager and logs a failed
                    // "login" event with method Normal.
                    LoginManager.getInstance().logOut();

                    Bundle bundle = new Bundle();
                    bundle.putString("method", "Normal");
                    bundle.putString("success", String.valueOf(false));
                    mFirebaseAnalytics.logEvent("login", bundle);
                    hideDialog();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error dismisses the progress dialog without any message to the user.
                LoginManager.getInstance().logOut();
                hideDialog();
            }
        });
    }

    /**
     * Opens the screen for the queued deep link. The handler type is read from the activity's
     * current intent, and the deepLinksData argument goes to the matching Utils redirect. It shows
     * the progress dialog first.
     */
    private void doDeepLinksAction(Context context, String deepLinksData) {
        showDialog();

        Intent deeplinksIntent = getIntent();
        String handlerType = deeplinksIntent.getStringExtra("handlerType");

        // The type comes again from getIntent(), not from handlerDeepLinks, so both must see the
        // same intent. Types without a case here, such as the activation string or an unknown
        // value, open nothing.
        switch (handlerType) {

            // "nomal_web_view" must match the launcher's extra exactly as spelled. It opens the
            // home page with the payload to show in a web view.
            case "nomal_web_view":
                Utils.startHomePage(context, deepLinksData, "nomal_web_view");
                break;

            // The survey-list cases pass a fixed list name to startSurveyListRedirect: public,
            // private, info or quick.
            case "\\/public\\/index\\/public-survey":
                Utils.startSurveyListRedirect(this, "public");
                break;

            case "\\/public\\/index\\/private-survey":
                Utils.startSurveyListRedirect(this, "private");
                break;

            case "\\/public\\/index\\/info-survey":
                Utils.startSurveyListRedirect(this, "info");
                break;

            // The survey and rental-survey cases pass the raw payload to their own redirect
            // helpers, which read the survey id or code from it.
            case "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+":
                Utils.startDoSurveyRedirect(context, deepLinksData);
                break;

            case "\\/public\\/index\\/resultqquestion":
                Utils.startSurveyListRedirect(this, "quick");
                break;

            case "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+":
                Utils.startDoPartnerSurveyRedirect(context, deepLinksData);
                break;

            case "\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+":
                Utils.startDoInfoSurveyRedirect(context, deepLinksData);
                break;

            case "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+":
                Utils.startDoRentalSurveyRedirect(context, deepLinksData);
                break;

            case "\\/public\\/user\\/historybonus":
                Utils.startHistoryBonus(this, deepLinksData);
                break;

            // The cookie opt-in link opens the home page with the payload and this same literal as
            // the type.
            case "\\/public\\/cookie-tracking\\/opt-in":
                Utils.startHomePage(this, deepLinksData, "\\/public\\/cookie-tracking\\/opt-in");
                break;
        }
    }
    // ========================= End Normal Login ======================================

    // ========================= Facebook login function ======================================
    private void loginWithFB(Context context) {
        // The read permissions come from Keys.FB_PERMISSION and are applied to the SDK LoginButton
        // below.
        List<String> permissions = Keys.FB_PERMISSION();

        LoginButton fbLoginButton = findViewById(R.id.login_fb);
        TextView submitButton = findViewById(R.id.btn_fb_submit);

        // The SDK button is restyled: 16 sp text, Facebook blue background and no built-in icon.
        fbLoginButton.setTextSize(16);
        int color = Utils.getColor(this, R.color.com_facebook_blue);
        fbLoginButton.setBackgroundColor(color);
        fbLoginButton.setReadPermissions(permissions);
        fbLoginButton.setCompoundDrawables(null, null, null, null);

        // The custom button first logs out any earlier Facebook session, then clicks the SDK
        // LoginButton, so each tap starts a new login.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logOut();
                fbLoginButton.performClick();
            }
        });

        // The callback is registered on mCallbackManager, which receives the result through
        // onActivityResult.
        fbLoginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            // Always null. It is passed as loginFBSuccess's email argument.
            final String FB_EMAIL = null;

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The new token is stored in the shared field before the profile check, because
                // the tracker path below reads that field later.
                accessToken = loginResult.getAccessToken();
                profileFb = Profile.getCurrentProfile();

                // The profile can still be null right after login. If it is present, the portal
                // login runs at once.
                if (profileFb != null) {
                    loginFBSuccess(context, accessToken, profileFb, FB_EMAIL);
                } else {
                    // With no profile yet, the first profile change runs the portal login and
                    // stops the tracker, so it runs only once.
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            loginFBSuccess(context, accessToken, currentProfile, FB_EMAIL);
                            profileTracker.stopTracking();
                        }
                    };

                    profileTracker.startTracking();
                }
            }

            // Cancel and error both log out the SDK session and log a failed "login" event with
            // method FB. Neither shows anything to the user.
            @Override
            public void onCancel() {
                LoginManager.getInstance().logOut();

                Bundle bundle = new Bundle();
                bundle.putString("method", "FB");
                bundle.putString("success", String.valueOf(false));
                mFirebaseAnalytics.logEvent("login", bundle);
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();

                FirebaseCrashlytics.getInstance().recordException(error);

                LoginManager.getInstance().logOut();

                Bundle bundle = new Bundle();
                bundle.putString("method", "FB");
                bundle.putString("success", String.valueOf(false));
                mFirebaseAnalytics.logEvent("login", bundle);
            }
        });
    }

    /**
     * Sends the Facebook token to the portal's social login. A phoneblock reply opens the phone
     * dialog; an existing email pre-fills the form; a logged-in reply saves the session and
     * navigates; a signup reply opens the registration WebView. A null token or profile returns
     * without a request.
     */
    private void loginFBSuccess(Context context, AccessToken token, Profile profile, String email) {
        if (token == null || profile == null) {
            return;
        }

        String fbToken = token.getToken();

        HashMap<String, String> params = new HashMap<>();

        // Only the access token is sent. The profile is used only for the null check above.
        params.put("accessToken", fbToken);
        LoginRequest.loginSocial(params, "facebook", new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Same error handling as normalLogin: phoneblock opens the phone dialog with
                    // the reply's confirmToken, and any other message goes to setError.
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String message = response.getString("message");

                        if (message.equals("phoneblock")) {
                            String confirmToken = response.getString("confirmToken");
                            openConfirmPhone(null, confirmToken);
                        } else {
                            setError(message);
                        }
                    } else {
                        // ============= If user is logined then save token in to Shared preferences  =============
                        boolean isLogined = Utils.contains(response, "logined") && response.getBoolean("logined");
                        // Every optional key is guarded by Utils.contains, so a missing key gives
                        // false, null or "" instead of throwing.
                        boolean isSignup = Utils.contains(response, "signup") && response.getBoolean("signup");
                        String message = Utils.contains(response, "message") ? response.getString("message") : null;
                        boolean isEmailExisted = Utils.contains(response, "emailExisted") && response.getBoolean("emailExisted");
                        String refEmail = Utils.contains(response, "refEmail") ? response.getString("refEmail") : "";
                        // confirmPhoneLink is a path the portal returns, added after the portal's
                        // public base address. It is "" when the key is missing.
                        String confirmPhoneLink = Utils.contains(response, "confirmPhoneLink") ? "https://research-portal.example/public/" + response.getString("confirmPhoneLink") : "";

                        // The account's email is already registered. The email field gets
                        // refEmail, the password is cleared, and the server message is shown so
                        // the user can log in normally.
                        if (isEmailExisted) {
                            username.setText(refEmail);
                            password.setText("");
                            setError(message);
                        } else {

                            if (isLogined) {
                                boolean hasSuccess = Utils.saveToken(response);

                                // If the token cannot be stored, the Facebook session is logged
                                // out and the our-fault message is shown.
                                if (!hasSuccess) {
                                    LoginManager.getInstance().logOut();
                                    setError(getString(R.string.message_our_fault));
                                } else {
                                    // UserName and isValidatedEmail are read only after the token
                                    // is saved. A missing key throws here, and the outer catch
                                    // only records it.
                                    String userName = response.getString("UserName");
                                    Utils.setUserName(userName);

                                    boolean isValidatedEmail = response.getBoolean("isValidatedEmail");
                                    MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);

                                    Utils.GATracker(mFirebaseAnalytics, "Login", "FB");

                                    // Navigation uses the same rule as normalLogin: requestInfo
                                    // goes home, else the queued deep link, else home. Errors from
                                    // this call are ignored.
                                    MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo")) {
                                                    Utils.startHomePage(context);
                                                } else {
                                                    if (isOpenDeepLinks) {
                                                        doDeepLinksAction(context, deepLinksData);
                                                    } else {
                                                        Utils.startHomePage(context);
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }

                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                        }
                                    });

                                    setFirebaseAnalyticsUserID(response);
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("method", "fb");
                                bundle.putString("success", String.valueOf(true));
                                mFirebaseAnalytics.logEvent("login", bundle);
                            } else if (isSignup) {
                                // A new account: the signup is counted, then the portal's
                                // registration form opens in a full-screen WebView dialog.
                                Utils.GATracker(mFirebaseAnalytics, "Signup", "fb");
                                //check nếu chưa tồn tại
                                // hiển thị form đăng ký
                                WebView webView = new WebView(LoginActivity.this);
                                // JavaScript must be enabled, because the thanks page is read back
                                // through an injected script and console messages.
                                WebSettings webSettings = webView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setSupportMultipleWindows(true);
                                // All stored and session cookies are removed first, so the form
                                // loads with no cookie state from earlier WebView pages.
                                CookieManager.getInstance().removeAllCookies(null);

                                CookieManager.getInstance().removeSessionCookies(null);

                                Dialog webDialog = new Dialog(LoginActivity.this);

                                webDialog.setCancelable(true);
                                webDialog.setContentView(webView);
                                webDialog.setTitle(R.string.title_signup);
                                webDialog.show();
                                // The size is set after show(). That gives the already-shown
                                // window full width and height instead of the dialog's default
                                // wrap size.
                                webDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                // This plain client is replaced by the custom client set after
                                // loadUrl, so only the overrides below handle navigation.
                                webView.setWebViewClient(new WebViewClient());

                                HashMap<String, String> header = new HashMap<>();

                                // The headers tell the portal the request comes from the Android
                                // app and Facebook, and carry the Facebook token so the form can
                                // be tied to that account.
                                header.put("fromMobileApp", "Android");
                                header.put("fromSrc", "fb");
                                header.put("accessToken", fbToken);

                                webView.loadUrl(confirmPhoneLink, header);
                                // The custom client does three things: it sends policy links to
                                // the in-app policy screen, reloads the thanks page with an app
                                // header, and reads the thanks page's result when loading
                                // finishes.
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        String url = request.getUrl().toString();

                                        // Exact matches against Keys.ARRAY_POLICY_URLS_WEBVIEW
                                        // open the policy screen. Returning true stops the WebView
                                        // from loading the URL itself.
                                        if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                                            Utils.openShowingPolicy(LoginActivity.this, url);

                                            return true;
                                        }

                                        // A link starting with the register thanks path means
                                        // registration finished. After a toast, the page is
                                        // reloaded with the requestAppToken header.
                                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")
                                                || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();


                                            HashMap<String, String> header = new HashMap<>();
                                            header.put("requestAppToken", "Android");
                                            view.loadUrl(url, header);

                                            // Returning false also lets the WebView continue its
                                            // own navigation to the same URL.
                                            return false;
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        // When the thanks page finishes, a script logs the inner
                                        // HTML of the page's first pre element to the console, and
                                        // the view is hidden.
                                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/") || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            // The page's JSON, held in a pre element, comes back
                                            // through onConsoleMessage below. That is how the
                                            // registration token reaches native code.
                                            view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                                            view.setVisibility(View.GONE);
                                        } else {
                                            super.onPageFinished(view, url);
                                        }
                                    }
                                });
                                // Enable chrome manager for console logging
                                webView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                        // Each console message is tried as JSON. Empty messages
                                        // are skipped, and text that is not JSON is logged and
                                        // ignored by the catch.
                                        String message = consoleMessage.message();
                                        if (!message.isEmpty()) {
                                            try {
                                                JSONObject data = new JSONObject(message);
                                                // A parsed message marks initial registration as
                                                // done and stores its Token value under the "Token"
                                                // preference key.
                                                MyApplication.saveToPreferences("init_registration_done", true);
                                                MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");

                                                // A JSON object without Token throws here. The catch
                                                // then logs it as malformed, and nothing opens.
                                                String token = data.getString("Token");
                                                MyApplication.saveToPreferences("Token", token);

                                                // Opens InitialActivity and finishes this screen,
                                                // which ends the signup dialog with it.
                                                Intent intent = new Intent(context, InitialActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } catch (Throwable tx) {
                                                Log.e("My App", "Could not parse malformed JSON: \"" + message + "\"");
                                            }
                                        }
                                        // Returning true marks every console message as handled,
                                        // so the WebView does not log it itself.
                                        return true;
                                    }
                                });

                            }
                        }
                        // ============= If user is logined then save token in to Shared preferences  =============
                    }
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
    // ========================= End Facebook login function ======================================

    // ========================= Google login function ======================================
    private void loginWithGG(Context context) {
        // The Google button is a plain TextView. Its click starts the SDK sign-in activity.
        googleSignInButton = findViewById(R.id.btn_gg_submit);
        // requestIdToken with the web client id is what makes account.getIdToken() non-null in
        // loginGGSuccess. requestEmail fills getEmail().
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sign-in intent is built on each tap. The result comes back to
                // onActivityResult under GOOGLE_REQUEST_CODE.
                signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, GOOGLE_REQUEST_CODE);
            }
        });
    }

    /**
     * Sends the Google ID token to the portal's social login. The reply is handled like the
     * Facebook one; only the provider labels and headers differ. A missing token or email returns
     * before any request is made.
     */
    private void loginGGSuccess(Context context, GoogleSignInAccount account) {
        String ggEmail = account.getEmail();
        String ggToken = account.getIdToken();

        HashMap<String, String> params = new HashMap<>();

        params.put("accessToken", ggToken);
        // userOS is sent as the fixed value "1" along with the token.
        params.put("userOS", "1");
        // The Google client is signed out before the null check. That happens even when the method
        // then returns early, and the picker appears again on the next tap.
        mGoogleSignInClient.signOut();

        if (ggToken == null || ggEmail == null) {
            return;
        }

        // "Google" is the provider label passed to LoginRequest.loginSocial. The reply branches
        // match loginFBSuccess.
        LoginRequest.loginSocial(params, "Google", new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String message = response.getString("message");

                        if (message.equals("phoneblock")) {
                            String confirmToken = response.getString("confirmToken");
                            openConfirmPhone(null, confirmToken);
                        } else {
                            setError(message);
                        }
                    } else {
                        // ============= If user is logined then save token in to Shared preferences  =============
                        boolean isLogined = Utils.contains(response, "logined") && response.getBoolean("logined");
                        boolean isSignup = Utils.contains(response, "signup") && response.getBoolean("signup");
                        String message = Utils.contains(response, "message") ? response.getString("message") : null;
                        boolean isEmailExisted = Utils.contains(response, "emailExisted") && response.getBoolean("emailExisted");
                        String refEmail = Utils.contains(response, "refEmail") ? response.getString("refEmail") : "";
                        String confirmPhoneLink = Utils.contains(response, "confirmPhoneLink") ? "https://research-portal.example/public/" + response.getString("confirmPhoneLink") : "";

                        if (isEmailExisted) {
                            username.setText(refEmail);
                            password.setText("");
                            setError(message);
                        } else {

                            if (isLogined) {
                                boolean hasSuccess = Utils.saveToken(response);

                                if (!hasSuccess) {
                                    // A failed token save also logs out the Facebook login
                                    // manager. That call is shared by every social path.
                                    LoginManager.getInstance().logOut();
                                    setError(getString(R.string.message_our_fault));
                                } else {
                                    String userName = response.getString("UserName");
                                    Utils.setUserName(userName);

                                    boolean isValidatedEmail = response.getBoolean("isValidatedEmail");
                                    MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);

                                    Utils.GATracker(mFirebaseAnalytics, "Login", "gg");

                                    MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo")) {
                                                    Utils.startHomePage(context);
                                                } else {
                                                    if (isOpenDeepLinks) {
                                                        doDeepLinksAction(context, deepLinksData);
                                                    } else {
                                                        Utils.startHomePage(context);
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                                FirebaseCrashlytics.getInstance().recordException(e);
                                            }

                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                        }
                                    });
                                    setFirebaseAnalyticsUserID(response);
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("method", "gg");
                                bundle.putString("success", String.valueOf(true));
                                mFirebaseAnalytics.logEvent("login", bundle);
                            } else if (isSignup) {
                                // Google signup opens the same registration WebView as Facebook.
                                // Unlike Facebook, no cookies are cleared before loading.
                                Utils.GATracker(mFirebaseAnalytics, "Signup", "gg");
                                //check nếu chưa tồn tại
                                // hiển thị form đăng ký
                                WebView webView = new WebView(LoginActivity.this);

                                WebSettings webSettings = webView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setSupportMultipleWindows(true);

                                Dialog webDialog = new Dialog(LoginActivity.this);

                                webDialog.setCancelable(true);
                                webDialog.setContentView(webView);
                                webDialog.setTitle(R.string.title_signup);
                                webDialog.show();
                                webDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                webView.setWebViewClient(new WebViewClient());

                                HashMap<String, String> header = new HashMap<>();

                                header.put("fromMobileApp", "Android");
                                // fromSrc "gg" and the Google ID token in the headers let the
                                // portal link the form to the Google account.
                                header.put("fromSrc", "gg");
                                header.put("accessToken", ggToken);

                                webView.loadUrl(confirmPhoneLink, header);
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        String url = request.getUrl().toString();

                                        if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                                            Utils.openShowingPolicy(LoginActivity.this, url);

                                            return true;
                                        }

                                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")
                                                || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();


                                            HashMap<String, String> header = new HashMap<>();
                                            header.put("requestAppToken", "Android");
                                            view.loadUrl(url, header);

                                            return false;
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/") || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            // After the thanks page the script logs the JSON from
                                            // its pre element. In this Google path the view stays
                                            // visible.
                                            view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                                        } else {
                                            super.onPageFinished(view, url);
                                        }
                                    }
                                });
                                // Enable chrome manager for console logging
                                webView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                        String message = consoleMessage.message();
                                        if (!message.isEmpty()) {
                                            try {
                                                JSONObject data = new JSONObject(message);
                                                MyApplication.saveToPreferences("init_registration_done", true);
                                                MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");

                                                String token = data.getString("Token");
                                                MyApplication.saveToPreferences("Token", token);

                                                Intent intent = new Intent(context, InitialActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } catch (Throwable tx) {
                                                Log.e("My App", "Could not parse malformed JSON: \"" + message + "\"");
                                            }
                                        }
                                        return true;
                                    }
                                });

                            }
                        }
                        // ============= If user is logined then save token in to Shared preferences  =============
                    }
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
    // ========================= End google login function ======================================

    // ========================= Line login function ======================================
    private void loginWithLine(Context context) {
        // The LINE button builds the SDK login intent on click. Exceptions from the SDK are
        // printed, recorded and logged, and nothing is shown to the user.
        TextView submitButton = findViewById(R.id.btn_line_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // PROFILE, OPENID_CONNECT and OC_EMAIL are requested. OPENID_CONNECT makes the
                    // ID token available and OC_EMAIL allows the email claim that onActivityResult
                    // reads.
                    LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE, Scope.OPENID_CONNECT, Scope.OC_EMAIL))
                            .build();
                    Intent loginIntent = LineLoginApi.getLoginIntent(v.getContext(), "YOUR_LINE_CHANNEL_ID", params);
                    // The LINE result comes back under LINE_REQUEST_CODE, and onActivityResult
                    // builds the map that loginLINESuccess receives.
                    startActivityForResult(loginIntent, LINE_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();

                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("ERROR", e.toString());
                }
            }
        });
    }

    /**
     * Sends the LINE access token, ID token and userOS "1" to the portal's social login, with the
     * same reply branches as the other providers. A null access token returns before any request.
     */
    private void loginLINESuccess(Context context, HashMap<String, String> lineParams) {
        String lineToken = lineParams.get("accessToken");
        String lineIdToken = lineParams.get("idToken");

        HashMap<String, String> params = new HashMap<>();

        params.put("accessToken", lineToken);
        params.put("idToken", lineIdToken);
        params.put("userOS", "1");

        if (lineToken == null) {
            return;
        }

        // "Line" is the provider label. Here the success "login" event is logged only after
        // finishRegisterStatic answers, not right after saving the token.
        LoginRequest.loginSocial(params, "Line", new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String message = response.getString("message");

                        if (message.equals("phoneblock")) {
                            String confirmToken = response.getString("confirmToken");
                            openConfirmPhone(null, confirmToken);
                        } else {
                            setError(message);
                        }
                    } else {
                        // ============= If user is logined then save token in to Shared preferences  =============
                        boolean isLogined = Utils.contains(response, "logined") && response.getBoolean("logined");
                        boolean isSignup = Utils.contains(response, "signup") && response.getBoolean("signup");
                        String message = Utils.contains(response, "message") ? response.getString("message") : null;
                        boolean isEmailExisted = Utils.contains(response, "emailExisted") && response.getBoolean("emailExisted");
                        String refEmail = Utils.contains(response, "refEmail") ? response.getString("refEmail") : "";
                        String confirmPhoneLink = Utils.contains(response, "confirmPhoneLink") ? "https://research-portal.example/public/" + response.getString("confirmPhoneLink") : "";

                        if (isEmailExisted) {
                            username.setText(refEmail);
                            password.setText("");
                            setError(message);
                        } else {

                            if (isLogined) {
                                boolean hasSuccess = Utils.saveToken(response);

                                if (!hasSuccess) {
                                    LoginManager.getInstance().logOut();
                                    setError(getString(R.string.message_our_fault));
                                } else {
                                    String userName = response.getString("UserName");
                                    Utils.setUserName(userName);

                                    boolean isValidatedEmail = response.getBoolean("isValidatedEmail");
                                    MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);

                                    Utils.GATracker(mFirebaseAnalytics, "Login", "line");

                                    MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo")) {
                                                    Utils.startHomePage(context);
                                                } else {
                                                    if (isOpenDeepLinks) {
                                                        doDeepLinksAction(context, deepLinksData);
                                                    } else {
                                                        Utils.startHomePage(context);
                                                    }
                                                }

                                                // The success event is logged after navigation
                                                // starts. A JSON failure or a network error from
                                                // finishRegisterStatic logs a failed event instead.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("method", "Line");
                                                bundle.putString("success", String.valueOf(true));
                                                mFirebaseAnalytics.logEvent("login", bundle);
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                                FirebaseCrashlytics.getInstance().recordException(e);

                                                Bundle bundle = new Bundle();
                                                bundle.putString("method", "line");
                                                bundle.putString("success", String.valueOf(false));
                                                mFirebaseAnalytics.logEvent("login", bundle);
                                            }

                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("method", "Line");
                                            bundle.putString("success", String.valueOf(false));
                                            mFirebaseAnalytics.logEvent("login", bundle);
                                        }
                                    });
                                    setFirebaseAnalyticsUserID(response);
                                }
                            } else if (isSignup) {
                                // LINE signup opens the same registration WebView. The headers
                                // carry both LINE tokens so the portal can read the user from
                                // either.
                                Utils.GATracker(mFirebaseAnalytics, "Signup", "line");
                                //check nếu chưa tồn tại
                                // hiển thị form đăng ký
                                WebView webView = new WebView(LoginActivity.this);

                                WebSettings webSettings = webView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setSupportMultipleWindows(true);

                                Dialog webDialog = new Dialog(LoginActivity.this);

                                webDialog.setCancelable(true);
                                webDialog.setContentView(webView);
                                webDialog.setTitle(R.string.title_signup);
                                webDialog.show();
                                webDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                webView.setWebViewClient(new WebViewClient());

                                HashMap<String, String> header = new HashMap<>();

                                header.put("fromMobileApp", "Android");
                                header.put("fromSrc", "line");
                                header.put("accessToken", lineToken);
                                header.put("idToken", lineIdToken);

                                webView.loadUrl(confirmPhoneLink, header);
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        String url = request.getUrl().toString();

                                        if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                                            Utils.openShowingPolicy(LoginActivity.this, url);

                                            return true;
                                        }

                                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")
                                                || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();


                                            HashMap<String, String> header = new HashMap<>();
                                            header.put("requestAppToken", "Android");
                                            view.loadUrl(url, header);

                                            return false;
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/") || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            // The thanks page is read back the same way, and the
                                            // view is hidden after the script runs.
                                            view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                                            view.setVisibility(View.GONE);
                                        } else {
                                            super.onPageFinished(view, url);
                                        }
                                    }
                                });
                                // Enable chrome manager for console logging
                                webView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                        String message = consoleMessage.message();
                                        if (!message.isEmpty()) {
                                            try {
                                                JSONObject data = new JSONObject(message);
                                                MyApplication.saveToPreferences("init_registration_done", true);
                                                MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");

                                                String token = data.getString("Token");
                                                MyApplication.saveToPreferences("Token", token);

                                                Intent intent = new Intent(context, InitialActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } catch (Throwable tx) {
                                                Log.e("My App", "Could not parse malformed JSON: \"" + message + "\"");
                                            }
                                        }
                                        return true;
                                    }
                                });

                            }
                        }
                        // ============= If user is logined then save token in to Shared preferences  =============
                    }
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
    // ========================= End Line login function ======================================

    // ========================= Apple login function ======================================
    private void loginWithApple(Context context) {
        // Apple sign-in goes through Firebase's OAuth provider "apple.com". The portal receives a
        // Firebase ID token, not a token from Apple itself.
        TextView submitButton = findViewById(R.id.btn_apple_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create and launch sign-in intent
                    OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");

                    // Email and name are requested from Apple through an anonymous ArrayList
                    // subclass that fills the list in its initializer.
                    provider.setScopes(new ArrayList<String>() {{
                        add("email");
                        add("name");
                    }});

                    mAuth = FirebaseAuth.getInstance();
                    // If a provider sign-in from an earlier flow is still pending, its result is
                    // only logged, and no new sign-in starts on this tap.
                    Task<AuthResult> pending = mAuth.getPendingAuthResult();
                    if (pending != null) {
                        pending.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {
                                        Log.d(TAG, "checkPending:onSuccess:" + authResult);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.w(TAG, "checkPending:onFailure", e);
                                    }
                                });
                    } else {
                        Log.d(TAG, "pending: null");
                        // Firebase is signed out before the provider flow, so the sign-in opens in
                        // a browser activity with no current user.
                        FirebaseAuth.getInstance().signOut();
                        // context is always LoginActivity.this here, so the cast to Activity
                        // holds. The provider flow needs an activity to launch from.
                        mAuth.startActivityForSignInWithProvider((Activity) context, provider.build())
                                .addOnSuccessListener(
                                        new OnSuccessListener<AuthResult>() {
                                            @Override
                                            public void onSuccess(AuthResult authResult) {
                                                Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
                                                authResult.getUser();
                                                // Sign-in successful!

                                                FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                                    // getIdToken(true) forces a fresh Firebase ID token.
                                                    // Only a successful fetch continues to the portal
                                                    // login; a failed fetch is silent.
                                                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                        if (task.isSuccessful()) {
                                                            String idToken = task.getResult().getToken();

                                                            HashMap<String, String> params = new HashMap<>();
                                                            params.put("idToken", idToken);
                                                            // The map carries only idToken, and
                                                            // loginAppleSuccess sends it unchanged to the
                                                            // portal.
                                                            loginAppleSuccess(context, params);
                                                        }
                                                    }
                                                });
                                            }
                                        })
                                .addOnFailureListener(
                                        new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Log.w(TAG, "activitySignIn:onFailure", e);
                                            }
                                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    FirebaseCrashlytics.getInstance().recordException(e);

                    Log.e("ERROR", e.toString());
                }
            }
        });
    }

    /**
     * Sends the Firebase ID token from Apple sign-in to the portal's social login. Reply handling
     * matches the other providers, with "Apple" as the provider label and analytics method.
     */
    private void loginAppleSuccess(Context context, HashMap<String, String> appleParams) {
        String appleIdToken = appleParams.get("idToken");

        if (appleParams == null) {
            return;
        }

        // The incoming map is sent as the request parameters as is, so idToken is its only field.
        LoginRequest.loginSocial(appleParams, "apple", new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (Utils.contains(response, "error") && response.getBoolean("error")) {
                        String message = response.getString("message");

                        if (message.equals("phoneblock")) {
                            String confirmToken = response.getString("confirmToken");
                            openConfirmPhone(null, confirmToken);
                        } else {
                            setError(message);
                        }
                    } else {
                        // ============= If user is logined then save token in to Shared preferences  =============
                        boolean isLogined = Utils.contains(response, "logined") && response.getBoolean("logined");
                        boolean isSignup = Utils.contains(response, "signup") && response.getBoolean("signup");
                        String message = Utils.contains(response, "message") ? response.getString("message") : null;
                        boolean isEmailExisted = Utils.contains(response, "emailExisted") && response.getBoolean("emailExisted");
                        String refEmail = Utils.contains(response, "refEmail") ? response.getString("refEmail") : "";
                        String confirmPhoneLink = Utils.contains(response, "confirmPhoneLink") ? "https://research-portal.example/public/" + response.getString("confirmPhoneLink") : "";

                        if (isEmailExisted) {
                            username.setText(refEmail);
                            password.setText("");
                            setError(message);
                        } else {

                            if (isLogined) {
                                boolean hasSuccess = Utils.saveToken(response);

                                if (!hasSuccess) {
                                    LoginManager.getInstance().logOut();
                                    setError(getString(R.string.message_our_fault));
                                } else {
                                    String userName = response.getString("UserName");
                                    Utils.setUserName(userName);

                                    boolean isValidatedEmail = response.getBoolean("isValidatedEmail");
                                    MyApplication.saveToPreferences("isValidatedEmail", isValidatedEmail);

                                    Utils.GATracker(mFirebaseAnalytics, "Login", "Apple");

                                    MyApplication.finishRegisterStatic(context, new JsonRequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                if (Utils.contains(response, "requestInfo") && response.getBoolean("requestInfo")) {
                                                    Utils.startHomePage(context);
                                                } else {
                                                    if (isOpenDeepLinks) {
                                                        doDeepLinksAction(context, deepLinksData);
                                                    } else {
                                                        Utils.startHomePage(context);
                                                    }
                                                }

                                                // As with LINE, the success event is logged only
                                                // after finishRegisterStatic's reply has been
                                                // handled.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("method", "Apple");
                                                bundle.putString("success", String.valueOf(true));
                                                mFirebaseAnalytics.logEvent("login", bundle);
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                                FirebaseCrashlytics.getInstance().recordException(e);

                                                Bundle bundle = new Bundle();
                                                bundle.putString("method", "Apple");
                                                bundle.putString("success", String.valueOf(false));
                                                mFirebaseAnalytics.logEvent("login", bundle);
                                            }

                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("method", "Apple");
                                            bundle.putString("success", String.valueOf(false));
                                            mFirebaseAnalytics.logEvent("login", bundle);
                                        }
                                    });
                                    setFirebaseAnalyticsUserID(response);
                                }
                            } else if (isSignup) {
                                Utils.GATracker(mFirebaseAnalytics, "Signup", "Apple");
                                //check nếu chưa tồn tại
                                // hiển thị form đăng ký
                                WebView webView = new WebView(LoginActivity.this);

                                WebSettings webSettings = webView.getSettings();
                                webSettings.setJavaScriptEnabled(true);
                                webSettings.setSupportMultipleWindows(true);

                                Dialog webDialog = new Dialog(LoginActivity.this);

                                webDialog.setCancelable(true);
                                webDialog.setContentView(webView);
                                webDialog.setTitle(R.string.title_signup);
                                webDialog.show();
                                webDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                webView.setWebViewClient(new WebViewClient());

                                HashMap<String, String> header = new HashMap<>();

                                header.put("fromMobileApp", "Android");
                                header.put("fromSrc", "Apple");
                                // The header named accessToken carries the Firebase ID token,
                                // because that is the only token this flow has.
                                header.put("accessToken", appleIdToken);

                                webView.loadUrl(confirmPhoneLink, header);
                                webView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                        String url = request.getUrl().toString();

                                        if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                                            Utils.openShowingPolicy(LoginActivity.this, url);

                                            return true;
                                        }

                                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")
                                                || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();


                                            HashMap<String, String> header = new HashMap<>();
                                            header.put("requestAppToken", "Android");
                                            view.loadUrl(url, header);

                                            return false;
                                        }
                                        return false;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/") || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                                            String message = getString(R.string.message_register_successfully_please_login);
                                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                                            view.setVisibility(View.GONE);
                                        } else {
                                            super.onPageFinished(view, url);
                                        }
                                    }
                                });
                                // Enable chrome manager for console logging
                                webView.setWebChromeClient(new WebChromeClient() {
                                    @Override
                                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                                        String message = consoleMessage.message();
                                        if (!message.isEmpty()) {
                                            try {
                                                JSONObject data = new JSONObject(message);
                                                MyApplication.saveToPreferences("init_registration_done", true);
                                                MyApplication.saveToPreferences("appsflyerInitRegister", "facebook");

                                                String token = data.getString("Token");
                                                MyApplication.saveToPreferences("Token", token);

                                                Intent intent = new Intent(context, InitialActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } catch (Throwable tx) {
                                                Log.e("My App", "Could not parse malformed JSON: \"" + message + "\"");
                                            }
                                        }
                                        return true;
                                    }
                                });

                            }
                        }
                        // ============= If user is logined then save token in to Shared preferences  =============
                    }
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
    // ========================= End Apple login function ======================================

    private void setError(String message) {
        // Shows the message under the form. clearErrors or a field losing focus hides it again.
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    /**
     * The reset link opens the portal's forgot-password page in a full-screen WebView dialog.
     * Everything there is handled by the web page.
     */
    private void openForgotPassword() {
        forgotPassword = findViewById(R.id.forgotPassword);

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebView webView = new WebView(LoginActivity.this);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportMultipleWindows(true);

                Dialog webDialog = new Dialog(LoginActivity.this);

                webDialog.setCancelable(true);
                webDialog.setContentView(webView);
                webDialog.setTitle(R.string.title_forgot_pass);
                webDialog.show();
                // As in the signup dialogs, the layout is set after show() so the window fills the
                // screen.
                webDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl("https://research-portal.example/public/register/forgetpassword");
            }
        });
    }

    /**
     * Gives the signup button a handler that opens the portal's registration form in a WebView
     * dialog. The thanks page is read back and the view hidden, as in the social signup dialogs,
     * but no console handler is attached here.
     */
    private void openSignUp() {
        TextView signUpButton = findViewById(R.id.btn_signup);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebView webView = new WebView(LoginActivity.this);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setSupportMultipleWindows(true);

                // Stored and session cookies are cleared before the form loads, so no earlier web
                // session carries into registration.
                CookieManager.getInstance().removeAllCookies(null);

                CookieManager.getInstance().removeSessionCookies(null);

                Dialog webDialog = new Dialog(LoginActivity.this);

                webDialog.setCancelable(true);
                webDialog.setContentView(webView);
                webDialog.setTitle(R.string.title_signup);
                webDialog.show();
                webDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                webView.setWebViewClient(new WebViewClient());

                HashMap<String, String> header = new HashMap<>();
                // Only fromMobileApp is sent. No provider or token header is included, unlike the
                // social signup dialogs.
                header.put("fromMobileApp", "Android");

                webView.loadUrl("https://research-portal.example/public/index/register-popup", header);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        String url = request.getUrl().toString();

                        if (Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW).contains(url)) {
                            Utils.openShowingPolicy(LoginActivity.this, url);

                            return true;
                        }

                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")
                                || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                            String message = getString(R.string.message_register_successfully_please_login);
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();


                            HashMap<String, String> header = new HashMap<>();
                            header.put("requestAppToken", "Android");
                            view.loadUrl(url, header);

                            return false;
                        }
                        return false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/") || Url.subString(url, "https://research-portal.example/public/register/thanks/UserID/")) {
                            String message = getString(R.string.message_register_successfully_please_login);
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                            view.loadUrl("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);");
                            view.setVisibility(View.GONE);
                        } else {
                            super.onPageFinished(view, url);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sets the analytics user id and saves the reply's userid under "userid". A missing key throws
     * JSONException, which is recorded, and neither value is set.
     */
    private void setFirebaseAnalyticsUserID(JSONObject response) {
        try {
            String userId = response.getString("userid");

            if (userId != null) {
                mFirebaseAnalytics.setUserId(userId);
                MyApplication.saveToPreferences("userid", userId);
            }

        } catch (JSONException e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void setEventsForNormalLogin() {
        TextView submitButton = findViewById(R.id.submit);
        TextView signUpButton = findViewById(R.id.btn_signup);
        // When a field loses focus, its own error and the general error line are cleared, so old
        // messages do not stay while the user edits.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    til_email.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });

        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    til_password.setError(null);
                    error.setVisibility(View.GONE);
                }
            }
        });

        // The listeners capture this activity as the context for normalLogin and the toasts.
        Context context = this;
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                clearErrors();

                // With a key event, login starts only for Enter and only when both fields are
                // filled. When the keyboard's Done action arrives with no event, the condition is
                // true without checking the fields.
                if ((event != null && checkInputsNotNull() && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    showDialog();

                    normalLogin(context);
                }
                // Returning false leaves the editor action to the system as well, for example so
                // the keyboard can close.
                return false;
            }
        });

        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                clearErrors();

                if ((event != null && checkInputsNotNull() && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    showDialog();

                    normalLogin(context);
                }
                return false;
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network, only a toast is shown. Errors are not cleared and no request is
                // sent.
                if (!Connection.isNetworkAvailable()) {
                    L.t(context, getString(R.string.error_no_connection));
                    return;
                }

                clearErrors();

                // Login starts only when checkInputsNotNull passes. Its field errors are shown
                // otherwise, and no progress dialog is opened.
                if (checkInputsNotNull()) {
                    showDialog();

                    normalLogin(context);
                }
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ConfirmPhoneFragment in frame_signup on the back stack, so the first back
                // press pops it instead of starting the exit check.
                ConfirmPhoneFragment signupFragment = new ConfirmPhoneFragment();
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .addToBackStack(null)
                        .replace(R.id.frame_signup, signupFragment)
                        .commit();
            }
        });
    }

    /**
     * Returns true only when both trimmed fields are non-empty. Both are always checked, so two
     * blank fields show both errors at once.
     */
    private boolean checkInputsNotNull() {
        String email = username.getText().toString().trim();
        String pass = password.getText().toString().trim();
        boolean result = true;

        // Example: email "  " and password "x" trims to "" and "x". Only the email error is set,
        // and false is returned.
        if (email.equals("")) {
            result = false;
            String message = getString(R.string.message_enter_email);
            til_email.setError(message);
        }
        if (pass.equals("")) {
            result = false;
            String message = getString(R.string.message_enter_password);
            til_password.setError(message);
        }
        return result;
    }

    /**
     * Resets both field errors and hides the general error line before a new attempt.
     */
    private void clearErrors() {
        til_email.setError(null);
        til_password.setError(null);
        error.setVisibility(View.GONE);
    }

    /**
     * Dismisses the most recent progress dialog unless the activity is already destroyed, since a
     * late network callback may arrive after the screen has closed.
     */
    private void hideDialog() {
        if (!isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Shows an indeterminate progress dialog that the user cannot cancel. Only hideDialog or the
     * phone callbacks close it, and each call replaces the field.
     */
    private void showDialog() {
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.title_login)
                .progress(true, 0)
                .cancelable(false)
                .content(R.string.message_please_wait)
                .show();
    }

    /**
     * Activates the account from the link's user id and code. The result is shown as a toast; on
     * success the activation fragment opens in frame_signup on the back stack. Network errors are
     * ignored.
     */
    private void activeAccount(String userID, String activeCode) {
        String ACTIVE_ACCOUNT_URL = "https://research-portal.example/public/api/register/active/UserID/%s/ActiveCode/%s";
        // Each %s is filled in order, so "42" and "ab12" give a URL ending
        // "/UserID/42/ActiveCode/ab12".
        String url = String.format(ACTIVE_ACCOUNT_URL, userID, activeCode);
        Context activity = this;

        Requestor.get(url, null, this, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optBoolean returns false when error is missing, so a reply without that key
                // counts as success.
                boolean isError = response.optBoolean("error");
                if (isError) {
                    String message = response.optString("message");
                    L.t(activity, message);
                } else {
                    String title = getString(R.string.title_activated);
                    L.t(activity, title);

                    ActiveMemberFragment activeFragment = new ActiveMemberFragment();
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                            .addToBackStack(null)
                            .replace(R.id.frame_signup, activeFragment)
                            .commit();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Shows the portal's contact page in a WebViewFragment in frame_signup, on the back stack so
     * back returns to the login form.
     */
    public void openContactPage() {
        String url = "https://research-portal.example/public/news/index/contact";
        WebViewFragment webViewfragment = WebViewFragment.newInstance(url);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                .addToBackStack(null)
                .replace(R.id.frame_signup, webViewfragment)
                .commit();
    }
    // ========================= End login function ======================================
}
