/*
 * Collects static helpers used across the app: JSON and input checks, date parsing, dp and pixel
 * conversion, dial-code handling for phone numbers, launching screens with deep-link extras,
 * analytics and badge calls, resolving file URIs, and dialogs for app updates, required profile
 * updates and the policy page. Much of the state lives in shared preferences through
 * MyApplication, under keys such as Token, UserName, canceledVersion, current_version_app and
 * first_time_open_app, so a helper that writes a key and one that reads it are linked only by that
 * string. Three static fields hold process-wide state: the chosen deep-link intent, a back
 * callback handed to BasicInfoFragment, and a flag that keeps the required-update popup from
 * stacking. The network helpers post through Requestor or MyApplication, so their dialogs and
 * screen launches happen only once the response arrives, after the method has returned.
 */
package com.welnelio.vinaresearch.extras;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Browser;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.rilixtech.CountryCodePicker;
import com.welnelio.samsungbadger.Badge;
import com.welnelio.vinaresearch.BuildConfig;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.activities.PubPriSurveyActivity;
import com.welnelio.vinaresearch.events.OnUpdateDialogChoose;
import com.welnelio.vinaresearch.fragments.BasicInfoFragment;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Holds the intent SaveDeepLinks last chose; being static, it is shared by every caller for
     * the life of the process and stays set until something assigns it again.
     */
    public static Intent deepLinkIntent;
    /**
     * checkRequireUpdateInfo copies this into every BasicInfoFragment it opens, so it must be
     * assigned before that button is pressed or the fragment gets null.
     */
    public static CustomActionBar.BackCallback backCallback;
    /**
     * Request code passed to the Play services error dialog, so the activity's result callback can
     * tell this resolution apart from other results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * True while the required-update dialog from checkRequireUpdateInfo is on screen; later
     * responses check it so a second copy is not opened on top.
     */
    public static Boolean isRequirePopupShowing =false;
    /**
     * Next id that generateViewId hands out; starting at 1 keeps 0 and negative values out of the
     * sequence.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * A true result means the key exists and holds something other than JSON null; the value's
     * type is not checked, so a typed getter can still throw.
     */
    public static boolean contains(JSONObject json, String fieldName)
    {
        if(json == null) return  false;
        if(!json.has(fieldName))
            return false;
        if(json.isNull(fieldName))
            return false;
        return true;
    }
    /**
     * Linear scan that stops at the first match; an empty array gives false, and the array must be
     * non-null.
     */
    public static boolean contains(int[] array, int val) {
        for(int value : array) {
            if(value == val)
                return true;
        }
        return false;
    }

    /**
     * Double.parseDouble accepts more than plain digits, so "1e3", " 7 " (surrounding whitespace
     * is trimmed), "NaN" and "Infinity" all return true, while "" fails to parse and returns
     * false.
     */
    public static boolean isNumeric(String strNum) {
        if (strNum == null) {
            return false;
        }
        try {
            Double.parseDouble(strNum);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }
    public static int getColor(Context context, int id){
        // Uses the theme-aware overload, which resolves the colour against the context's current
        // theme and needs API level 23 or later.
        return context.getResources().getColor(id,context.getTheme());
    }
    public static Date StringToDate(String inputDate, String dateFormat) throws ParseException {
        // A null input returns null instead of throwing, and a null format falls back to
        // day/month/year; any other unparseable text throws ParseException to the caller.
        String format = dateFormat;
        if(inputDate == null){
            return null;
        }
        if(dateFormat == null) format = "dd/MM/yyyy";
        return new SimpleDateFormat(format).parse(inputDate);
    }
    public static int DpToPx(float dp){
        Context context = MyApplication.getAppContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10 dp at
        // density 2.75 gives 27.5, plus 0.5 is 28.0, cast to 28.
        int pixels = (int) (dp * density + 0.5f);
        return pixels;
    }
    public static float convertDpToPixel(float dp) {
        Context context = MyApplication.getAppContext();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over 160 (DENSITY_DEFAULT) with no rounding: at densityDpi 480 the
        // factor is 3.0, so 10 dp becomes 30.0 px.
        float px = dp
                * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * This method converts device specific pixels to density independent pixels.
     *
     * @param px      A value in px (pixels) unit. Which we need to convert into db
     * @return A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px) {
        Context context = MyApplication.getAppContext();
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at densityDpi 480, 30 px divides by 3.0 to give 10.0 dp.
        float dp = px
                / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }

    public static boolean isInteger(String s) {
        // parseInt allows an optional sign but no decimals or out-of-range values: "-12" is true,
        // "1.5" and "2147483648" are false, and null also ends in NumberFormatException and false.
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            e.printStackTrace();
            // Each false result also records the exception to Crashlytics, so checking free user
            // input this way adds one report per rejected value.
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    public static int generateViewId() {
            // Lock-free loop: read the current id, compute the next one, and store it only if no
            // other thread changed the counter meanwhile; on contention it retries with the fresh
            // value.
            for (;;) {
                final int result = sNextGeneratedId.get();
                int newValue = result + 1;
                // Keeps ids within 1..0x00FFFFFF, below the range of generated resource ids whose
                // top byte is nonzero; after 0x00FFFFFF is returned, the next call returns 1.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
         }
    }

    public static boolean isAuthenticated(){
        String token =  MyApplication.readFromPreferences("Token","");
        MyApplication.readFromPreferences("Token", "");
        // Only the shape of the stored token is checked: "a.b.c" splits into 3 parts and passes, a
        // missing token "" splits into one empty part and fails, and split drops trailing empty
        // parts, so "a.b." gives 2 and fails.
        String[] tokenName = token.split("\\.");
        if(tokenName.length !=3) return false;
        else return true;
    }
    public static boolean isValidEmail(String email){
        // TextUtils.isEmpty rejects null and "" before the regex runs; matches() requires the
        // whole string to fit the platform email pattern.
        if(!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            return true;
        }else {
            return false;
        }
    }

    public static boolean isValidDateLocalDate(String dateToValidate){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Only a ParseException gives false. parse(String) reads from the start and may stop
        // before the end, and the default formatter is lenient, so trailing extra text or a day
        // past the month's length still returns true.
        try {
            //if not valid, it will throw Exception
            sdf.parse(dateToValidate);

        } catch (ParseException e) {

            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }

        return true;

    }

    public static boolean saveToken(JSONObject response){
        JSONObject headers;
        try {
            // Expects the token nested as response.headers.Token; without a "headers" object it
            // returns false and the stored token is untouched.
            headers = response.getJSONObject("headers");

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        try {
            MyApplication.saveToPreferences("Token", headers.getString("Token"));
            // Reading the value back makes an empty token count as a failure; if "headers" has no
            // "Token", getString throws first and the old token stays.
            if (MyApplication.readFromPreferences("Token", "").equals("")) return  false;
            return true;

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;

    }
    public static void SaveDeepLinks(Intent intent){
        // A null intent fails here with NullPointerException.
        String intentAction = intent.getAction();
        Uri intentData = intent.getData();
        // The first intent seen is kept when nothing is stored, even if it is not a link; after
        // that only a VIEW intent carrying a data URI replaces it.
        if (deepLinkIntent == null) deepLinkIntent = intent;
        if (Intent.ACTION_VIEW.equals(intentAction) && intentData != null) {
            deepLinkIntent = intent;
        }
    }
    public static void startHomePage(final  Context context) {
            // MainActivity opens only after getMeApiInfo succeeds; on error nothing is launched
            // and nothing is shown, so the user stays on the current screen.
            MyApplication.getMeApiInfo(context, new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    Intent intent = new Intent(context, MainActivity.class);
                    // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK wipes
                    // the existing task so Back does not return to the screens that led here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
    }
    public static void startHomePage(Context context, Intent intentData) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Copies the "deepLinksData" extra, when present, into the new intent's data URI so
        // MainActivity receives the link as its data; without it a plain launch happens.
        String stringUri = intentData.getStringExtra("deepLinksData");
        if(stringUri!=null){
            Uri uri = Uri.parse(stringUri);
            if(uri!=null) intent.setData(uri);
        }
        context.startActivity(intent);
    }
    public static void startSurveyListRedirect(Context context, String surveyType) {
        // Opens the survey list marked with "isRedirect" and the given survey type; the same
        // clearing flags as startHomePage apply.
        Intent intent = new Intent(context, PubPriSurveyActivity.class);
        intent.putExtra("isRedirect",true);
        intent.putExtra("surveyType",surveyType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    public static void startDoSurveyRedirect(Context context, String dataLinkString) {
        Intent intent = new Intent(context, PubPriSurveyActivity.class);
        intent.putExtra("isHandlerDeepLinks",true);
        // Each survey redirect below sends the raw link plus a regex as "handlerType" naming the
        // link kind. In the Java literal "\\/" becomes \/, which matches "/", and "\\w+" becomes
        // \w+, one or more word characters for the id.
        intent.putExtra("handlerType","\\/public\\/survey\\/dosurvey\\/sid\\/\\w+");
        intent.putExtra("deepLinksData",dataLinkString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    public static void startDoRentalSurveyRedirect(Context context, String dataLinkString) {
        Intent intent = new Intent(context, PubPriSurveyActivity.class);
        intent.putExtra("isHandlerDeepLinks",true);
        intent.putExtra("handlerType","\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+");
        intent.putExtra("deepLinksData",dataLinkString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    public static void startDoPartnerSurveyRedirect(Context context, String dataLinkString) {
        Intent intent = new Intent(context, PubPriSurveyActivity.class);
        intent.putExtra("isHandlerDeepLinks",true);
        // The character class lets any run of letters, commas and hyphens follow
        // "accept-rental-survey-" before the /code/ segment.
        intent.putExtra("handlerType","\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+");
        intent.putExtra("deepLinksData",dataLinkString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    public static void startDoInfoSurveyRedirect(Context context, String dataLinkString) {
        Intent intent = new Intent(context, PubPriSurveyActivity.class);
        intent.putExtra("isHandlerDeepLinks",true);
        intent.putExtra("handlerType","\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+");
        intent.putExtra("deepLinksData",dataLinkString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    public static void startHistoryBonus(Context context, String dataLinkString) {
        Intent intent = new Intent(context, MainActivity.class);
        // Targets MainActivity and sets "isRedirect" rather than "isHandlerDeepLinks", so the
        // receiver has to check this key to handle it.
        intent.putExtra("isRedirect",true);
        intent.putExtra("handlerType","\\/public\\/user\\/historybonus");
        intent.putExtra("deepLinksData",dataLinkString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static void startHomePage(Context context, String dataLinkString,String handleType) {
        Intent intent = new Intent(context, MainActivity.class);
        // Same extras as the survey redirects, but the caller chooses the handlerType pattern.
        intent.putExtra("isHandlerDeepLinks",true);
        intent.putExtra("handlerType",handleType);
        intent.putExtra("deepLinksData",dataLinkString);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public static String addDialCodePhoneNumber(String phoneNumber,String dialCode){
        boolean vnFix = false;
        int length = phoneNumber.length();
        if(length > 8 && phoneNumber.startsWith("00000000")){
            dialCode = "84"; // fix lỗi việt nam
            vnFix = true;
        }
        if (phoneNumber==null||phoneNumber.isEmpty()) return "";
        // Drops the first character as a leading trunk digit and prepends the dial code:
        // "0912345678" with "84" gives "+84912345678"; a number already starting with '+' is
        // returned as is. With the eight-zero prefix the whole prefix goes instead: "00000000912"
        // gives "+84912".
        if(phoneNumber.charAt(0)!='+')
            return "+"+dialCode +(phoneNumber.substring(vnFix?8:1, phoneNumber.length()));
        else return phoneNumber;
    }

    public static boolean isJsonEmpty(JSONObject json){
        if(json == null) return true;
        // A null object counts as empty, so isJsonNotEmpty(null) is false.
        if(json.length() == 0) return true;
        return false;
    }

    public static boolean isJsonNotEmpty(JSONObject json){
        return !isJsonEmpty(json);
    }

    public static String removeDialCodePhoneNumber(String phoneNumber){
        char c = phoneNumber.charAt(0);
        boolean isVietNamCode = phoneNumber.startsWith("00000000"); // fix lỗi việt nam code +840
        int length = phoneNumber.length();
        // Index 3 skips the '+' and the next two characters, then a '0' is prepended:
        // "+84912345678" gives "0912345678"; eight leading zeros are stripped the same way,
        // "00000000912" giving "0912". An empty string throws at charAt(0).
        if(c=='+'){
            return "0"+(phoneNumber.substring(3, length));
        }
        else if(isVietNamCode){
            return "0"+(phoneNumber.substring(8, length));
        }
        else {
            return phoneNumber;
        }
    }

    public static void setError(TextView textView, String message) {
        textView.setText(message);
        // Text is set before the view is shown, so the old message never flashes.
        textView.setVisibility(View.VISIBLE);
    }

    public static void hideError(TextView textView) {
        // INVISIBLE keeps the view's space, so hiding an error does not shift the layout around
        // it.
        textView.setVisibility(View.INVISIBLE);
    }

    public static boolean isUserNameExisted() {
        String userName =  MyApplication.readFromPreferences("UserName", "");
        // The empty default stands for "no user name stored".
        if(userName.equals("")) return false;
        return true;
    }
    public static String getUserName() {
        String userName =  MyApplication.readFromPreferences("UserName", "");
        return  userName;
    }
    public static void setUserName(String userName) {
        MyApplication.saveToPreferences("UserName", userName);
    }
    public static void setDateUpdateInfo(String dateUpdateInfo) {
        // Stored as given; isRequireUpdateInfo later parses it as yyyy-MM-dd.
        MyApplication.saveToPreferences("DateReqUpdateInfo", dateUpdateInfo);
    }
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                // The context must be an AppCompatActivity, since it is cast here to host the
                // dialog; the caller gets false both when the dialog is shown and when the L.t
                // message is used, and decides what to do next.
                apiAvailability.getErrorDialog((AppCompatActivity)context, resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                L.t(context, "This device is not supported.");

            }
            return false;
        }
        return true;
    }
    public static void startRegistrationService(final Context context){
        // Once the server has accepted a token the flag is set and later calls return at once.
        boolean check = MyApplication.readFromPreferences("registrationComplete",false);
        if(check) return;
        // Fetching the token is asynchronous, so this method returns before any result; a failed
        // fetch, an empty token or a server error leaves the flag false and the next call tries
        // again.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();
                                if(token!=null && !token.isEmpty()){
                                    MyApplication.sendRegistrationToServer(context, token, new JsonRequestCallback() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            MyApplication.saveToPreferences("registrationComplete",true);
                                        }

                                        @Override
                                        public void onError(VolleyError error) {

                                        }
                                    });
                                }

                            }
                        });
            }
    public static void GATracker( FirebaseAnalytics GAtracker, String value, String name) {
        Bundle bundle = new Bundle();
        // The value parameter becomes the bundle key and name its value; all three helpers log
        // "select_content" and differ only in the key they fill.
        bundle.putString(value, name);
        GAtracker.logEvent("select_content", bundle);
    }

    public static void GATrackerCategory( FirebaseAnalytics GAtracker, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("item_category", value);
        GAtracker.logEvent("select_content", bundle);
    }

    public static void GATrackerScreenname(FirebaseAnalytics GAtracker, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", value);
        GAtracker.logEvent("select_content", bundle);
    }
    public static String getErrorMessageFromServer(JSONArray errors){
          String messageString = "";
          // Worked example: ["a","b"] builds "a\nb\n" and the trim below drops the final newline
          // to give "a\nb"; an empty array gives "", and an element that throws is skipped after
          // being recorded.
          for(int i = 0;i< errors.length();i++){
            try {
                messageString += (errors.get(i).toString()+"\n");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(jsonException);
            }
        }
        messageString = messageString.trim();
        return  messageString;
    }
    public static void hideKeyBoard(Activity activity){
        // The keyboard is closed through the focused view's window token; with no focused view
        // nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Dialog birthdayBuilder(Context context,
                                         final TextView txtBirthDay,
                                         final int maxAge,
                                         final int minAge){
        // Starts from the field's dd/MM/yyyy text when it parses, otherwise from the defaults
        // below; month index 0 is January, so the fallback is 1 January 1990.
        String birthday = txtBirthDay.getText().toString();

        Integer year = 1990;
        Integer month = 0;
        Integer day = 1;

        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(birthday));

            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);

        } catch (ParseException e) {
        }

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based like GregorianCalendar's, so the picked values
                // pass straight through and come back as dd/MM/yyyy text.
                String date =  new SimpleDateFormat("dd/MM/yyyy").format(new GregorianCalendar(year, month, dayOfMonth).getTime());
                txtBirthDay.setText(date);
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(context, listener, year, month, day);

        // maxAge sets the latest pickable date to today minus maxAge years and minAge sets the
        // earliest, so maxAge 18 with minAge 60 allows birthdays between 60 and 18 years back; 0
        // leaves that side open.
        if(maxAge != 0){
            Calendar calMax = Calendar.getInstance();
            calMax.setTime(new Date());
            calMax.add(Calendar.YEAR, -maxAge);
            dialog.getDatePicker().setMaxDate(calMax.getTimeInMillis());
        }
        if(minAge != 0){
            Calendar calMin = Calendar.getInstance();
            calMin.setTime(new Date());
            calMin.add(Calendar.YEAR, -minAge);
            dialog.getDatePicker().setMinDate(calMin.getTimeInMillis());
        }
        dialog.setCancelable(true);
        return dialog;
    }

    public static Dialog birthdayBuilder(Context context, final TextView txtBirthDay,int defaultYear, final int maxAge, final int minAge) {
        String birthday = txtBirthDay.getText().toString();

        // The caller picks the fallback year; an empty or unparseable field records a Crashlytics
        // exception each time this dialog is built.
        Integer year = defaultYear;
        Integer month = 0;
        Integer day = 1;

        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(birthday));

            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);

        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String date =  new SimpleDateFormat("dd/MM/yyyy").format(new GregorianCalendar(year, month, dayOfMonth).getTime());
                txtBirthDay.setText(date);
            }
        };

        DatePickerDialog dialog = new DatePickerDialog(context, listener, year, month, day);

        if(maxAge != 0){
            Calendar calMax = Calendar.getInstance();
            calMax.setTime(new Date());
            calMax.add(Calendar.YEAR, -maxAge);
            dialog.getDatePicker().setMaxDate(calMax.getTimeInMillis());
        }
        if(minAge != 0){
            Calendar calMin = Calendar.getInstance();
            calMin.setTime(new Date());
            calMin.add(Calendar.YEAR, -minAge);
            dialog.getDatePicker().setMinDate(calMin.getTimeInMillis());
        }
        dialog.setCancelable(true);
        return dialog;
    }
    public static void getEmailApp(Context context) {
        String[] TO = {context.getString(R.string.support_email)};
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to mail handlers; the recipient comes from
        // the support_email string resource and the body starts empty.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Trợ giúp / phản hồi từ ứng dụng SurveyHub ");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(emailIntent, "Send email via..."));

    }

    public static int pointToCash(int point){
        // Integer division drops the remainder: 25 points give 2, and cashToPoint(2) gives 20, so
        // a round trip can lose up to 9 points.
        return point/10;
    }
    public static int cashToPoint(int cash){
        // Exceeds the int range, and wraps, once cash passes about 214 million.
        return cash*10;
    }
    public static String implode(Integer[] ar, String delimiter) {
        String text = "";
        // [1,2,3] with ", " gives "1, 2, 3"; an empty array gives "", a null element appears as
        // "null", and a null array throws.
        if(ar.length > 0){
            StringBuilder sb = new StringBuilder();
            sb.append(ar[0]);
            for(int i =1; i< ar.length;i++){
                sb.append(delimiter);
                sb.append(ar[i]);
            }
            text = sb.toString();
        }
        return text;
    }
    public static Snackbar createSnackBar(Activity context, int  text){
        // Anchors to the activity's content root; a null activity returns null, so callers must
        // check before calling show().
        if(context != null){
            Snackbar snackbar = Snackbar.make(context.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            // The text is forced white whatever the theme, via the Material snackbar_text view.
            tv.setTextColor(Color.WHITE);
            return snackbar;
        }
        return  null;

    }
    public static Snackbar createSnackBar(Activity context, String  text){
        if(context != null){
            Snackbar snackbar = Snackbar.make(context.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            return snackbar;
        }
        return  null;

    }
    public static Snackbar createSnackBar(View context, int  text){
        if(context != null){
            Snackbar snackbar = Snackbar.make(context, text, Snackbar.LENGTH_LONG);
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            return snackbar;
        }
        return  null;

    }
    public static Snackbar createSnackBar(View context, String  text){
        // Unlike the other overloads, there is no null check here: the view must be non-null.
        Snackbar snackbar = Snackbar.make(context, text, Snackbar.LENGTH_LONG);
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        return snackbar;

    }

    public static boolean compareArrays(int[] array1, int[] array2){
        // Element-wise comparison; if either array is null the result is false, even when both
        // are, while two empty arrays are equal.
        if(array1 == null || array2 == null || array1.length!=array2.length) return false;
        for (int i = 0; i<array2.length; i++) {
            if (array2[i] != array1[i]){
                return false;
            }
        }
        return true;
    }

    public static boolean compareArrays(Integer[] array1, Integer[] array2){
        if(array1 == null || array2 == null || array1.length!=array2.length) return false;
        for (int i = 0; i<array2.length; i++) {
            // Objects.equals compares boxed values by value, not identity, and treats two nulls at
            // the same index as equal.
            if (!Objects.equals(array2[i], array1[i])){
                return false;
            }
        }
        return true;
    }

    public static Calendar stringToCalendar(String dateStr, String format) throws ParseException {
        // An empty string gives null; any other text must match the format or ParseException
        // reaches the caller, and the result uses the default time zone.
        if ("".equals(dateStr)){
            return null;
        }
        Date date;
        date = new SimpleDateFormat(format).parse(dateStr);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static void setBadge(Context context, int count){
        try {
            // The Badge path runs only where supported and is the only place the count is saved;
            // any failure is recorded and does not stop the ShortcutBadger call below, which runs
            // on every call.
            if(Badge.isBadgingSupported(context)){
                Badge.setBadge(context, count);
                MyApplication.saveToPreferences("numberOfNewSurvey",count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        ShortcutBadger.applyCount(context, count);
    }

    // resolves a content/file uri to a path on the device storage
    public static String getRealPathFromURI(Uri uri, Context context) {
        // Document URIs are told apart by provider authority; other URIs go by scheme further
        // down.
        boolean isDocument = DocumentsContract.isDocumentUri(context, uri);
        Uri contentUri = null;
        if (isDocument) {
            if (isExternalStorageDocument(uri)) {
                // An id such as "primary:Download/a.pdf" splits at ':' into the volume and the
                // relative path, giving the external storage directory plus "/Download/a.pdf";
                // other volumes fall through to return null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // Recent versions prefix the id: "raw:" comes before the file's path, other
                // prefixes before another provider's own id, which has no path here.
                if (id.startsWith("raw:")) return id.substring(4);
                // A numeric id is appended to the public downloads content URI and its _data
                // column is read.
                if (!TextUtils.isDigitsOnly(id)) return null;
                return getDataColumn(context,
                        ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)),
                        null, null);
            } else if (isMediaDocument(uri)) {
                // An id such as "image:57" picks the images table and queries the row with _id 57.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A plain content URI is queried for _data directly, a file URI already carries its
            // path, and any other scheme gives null.
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Returns the _data column of the first row, or null when the query yields no cursor or no
        // rows.
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no _data
            // column.
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            // Runs on every path, including exceptions, so the cursor is closed even when the
            // column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static void checkApplicationUpdate(final Context context, final OnUpdateDialogChoose onUpdateDialogChoose){
        HashMap<String, String> postData = new HashMap<String, String>();
        // The server compares this type and the build's version code to decide what to send back.
        postData.put("type", "1");
        // The same version code is used in the update check below and in isTheInitialLaunch.
        postData.put("version", String.valueOf(BuildConfig.VERSION_CODE));
        Requestor.post("https://surveyhub.example/public/api/mobile-version/check-require-version", postData, context, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int updateVersion = 0;
                    int isRequired = 0;
                    // A missing "version" stays 0, which falls into the no-update branch; a
                    // missing "required" stays 0, meaning optional.
                    if (contains(response, "version")) {
                        updateVersion = response.getInt("version");

                    }
                    if (contains(response, "required")) {
                        isRequired = response.getInt("required");
                    }
                    // VERSION_CODE is the version this build compares against. The dialog appears only when
                    // the server reports a higher version. An optional update the user already
                    // cancelled at that version or later is skipped, but a required one (required
                    // == 1) is always shown.
                    if(BuildConfig.VERSION_CODE < updateVersion){
                            // canceledVersion defaults to VERSION_CODE, so before any cancel, every newer
                            // server version counts as not yet cancelled.
                            int canceledVersion = MyApplication.readFromPreferences("canceledVersion", BuildConfig.VERSION_CODE);
                            // Worked example: build 50, server 52, required 0. Nothing cancelled
                            // yet reads as 50, below 52, so the dialog shows; after the user
                            // cancels, 52 is stored and the next check at 52 calls onCancel, while
                            // a server answer of 53 shows the dialog again.
                            if(canceledVersion >= updateVersion && isRequired !=1){
                                onUpdateDialogChoose.onCancel();
                            }
                            else  showUpdateDialog(context, isRequired,updateVersion, onUpdateDialogChoose );
                    }
                    else onUpdateDialogChoose.onCancel();
                }
                catch (Exception e){
                    // If parsing throws, the error is recorded and none of the callback's methods
                    // run, so a caller waiting on one does not continue.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Without an answer the app goes on as if no update were needed.
                onUpdateDialogChoose.onCancel();
            }
        });
    }
    // return true if lauch the first time after update version
    public static boolean isTheInitialLaunch(){
        // The default of 0 makes a fresh install, with nothing stored, count as an initial launch
        // too.
        int lastVersion = MyApplication.readFromPreferences("current_version_app", 0);

        // Returns true only on the first call after the stored version falls below VERSION_CODE. The stored
        // preferences are encrypted before the new version is written, so this migration runs once
        // per upgrade.
        if(lastVersion < BuildConfig.VERSION_CODE) {
            MyApplication.encryptSharePreferences();
            MyApplication.saveToPreferences("current_version_app", BuildConfig.VERSION_CODE);
            return true;
        }
        return  false;
    }

    private static void showUpdateDialog(final Context context, final int isRequired, final  int newestVersion,final OnUpdateDialogChoose onUpdateDialogChoose){
        // Only isRequired 0 and 1 get a message and a negative button; any other value yields a
        // dialog with just the update button, still cancelable and with no cancel listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        switch (isRequired){
            case 0:
                builder.setMessage(context.getResources().getString(R.string.update_message));
                builder.setNegativeButton(context.getResources().getString(R.string.cancel_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Storing the newest version is what lets checkApplicationUpdate skip this
                        // version later.
                        MyApplication.saveToPreferences("canceledVersion",newestVersion);
                        onUpdateDialogChoose.onCancel();
                        }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a tap outside only calls onCancel without storing the version,
                        // so the same prompt returns on the next check.
                        onUpdateDialogChoose.onCancel();
                    }
                });
                break;
            case 1:
                builder.setMessage(context.getResources().getString(R.string.force_update_message));
                // The required dialog cannot be dismissed by Back or an outside tap; its buttons
                // are the only way out.
                builder.setCancelable(false);
                builder.setNegativeButton(context.getResources().getString(R.string.cancel_close_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onUpdateDialogChoose.onCancelRequireUpdate();
                    }
                });
                break;
        }

        // Every variant reports the update choice through onUpdate.
        builder.setPositiveButton(context.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onUpdateDialogChoose.onUpdate();
            }
        });
        builder.create();
        builder.show();
    }

    public static Boolean isRequireUpdateInfo(){
        String dateReqUpdate = MyApplication.readFromPreferences("DateReqUpdateInfo","");
        if(dateReqUpdate==null) return false;
        // The stored yyyy-MM-dd value parses to midnight at the start of that day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = formatter.parse(dateReqUpdate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // True only when that midnight is not earlier than now, so a stored date of tomorrow
            // or later gives true and today's date gives false, since its midnight has passed; the
            // empty default fails to parse, is recorded, and gives false.
            return !(cal.compareTo(Calendar.getInstance()) <0);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }


    public static void checkRequireUpdateInfo(final Context context,final FragmentManager fragmentManager,
                                              final CustomActionBar.DoneCallback doneCallback,
                                              final JsonRequestCallback callback){
        MyApplication.checkDateRequireUpdateInfoStatic(context, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The date is saved whenever present, before any other branch, so
                // isRequireUpdateInfo sees it even when the popup is shown.
                if(contains(response,"DateReqUpdateInfo")){
                    try {
                        Utils.setDateUpdateInfo(response.getString("DateReqUpdateInfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                // A response containing "error" never reaches the caller's callback, whatever its
                // value; only responses without that key are passed on.
                if(contains(response,"error")){
                    try {
                        boolean isRequiredCheckError = response.getBoolean("error");
                        if(isRequiredCheckError == true){
                            // Prevents stacking a second copy while one is on screen.
                            if(Utils.isRequirePopupShowing==true) return;
                            String message =  response.getString("message");
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getResources().getString(R.string.app_name));
                            builder.setIcon(R.mipmap.ic_launcher);
                            builder.setMessage(message);
                            builder.setCancelable(false);
                            builder.setPositiveButton(context.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Replaces fragment_outer with a new BasicInfoFragment
                                    // carrying the static backCallback and the optional
                                    // doneCallback, and adds it to the back stack so Back returns
                                    // to the previous fragment; the fragment manager must still be
                                    // usable when the button is pressed.
                                    FragmentTransaction transaction;
                                    transaction = fragmentManager.beginTransaction();
                                    BasicInfoFragment fragment = new BasicInfoFragment();
                                    fragment.backCallback = Utils.backCallback;
                                    if(doneCallback!=null) fragment.doneCallback = doneCallback;
                                    transaction.replace(R.id.fragment_outer, fragment);
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                    if(dialog!=null) dialog.dismiss();
                                    // Cleared here so a later check can show the popup again.
                                    Utils.isRequirePopupShowing =false;

                                }
                            });
                            builder.create();
                            builder.show();
                            // Set after show(); since the dialog is not cancelable, the button
                            // handler is the only place it is cleared.
                            Utils.isRequirePopupShowing = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                else if(callback !=null){
                    callback.onSuccess(response);
                }
            }

            // Network errors are ignored: no dialog, no callback.
            @Override
            public void onError(VolleyError error) {

            }
        });

    }
    public static void checkShowingPolicy(final Context context){
        // The policy opens only while no first-open timestamp exists; that key is written only
        // when the user confirms the privacy-policy page in openShowingPolicy.
        String dateString = MyApplication.readFromPreferences("first_time_open_app","");
        if(!dateString.isEmpty()) return;
        String url = "https://surveyhub.example/public/news/index/secure-policy";
        openShowingPolicy(context, url);

    }
    public static void openShowingPolicy(final Context context, String url){
        // A null context is ignored; an unknown URL falls back to the privacy-policy title.
        if(context==null) return;
        int title;
        switch (url){
            case "https://surveyhub.example/public/news/index/secure-policy":
                title = R.string.title_privacy_policy;
                break;
            case "https://surveyhub.example/public/register/acceptrule":
                title = R.string.title_accept_rule;
                break;
            default:
                title = R.string.title_privacy_policy;
        }
        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        // Cookies are cleared before the page loads, so it opens without any earlier session.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().removeSessionCookies(null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be dismissed by Back or an outside tap; the positive button is the
        // only way to close it.
        builder.setCancelable(false);
        builder.setView(webView);
        builder.setTitle(title);

        builder.setPositiveButton(context.getResources().getString(R.string.title_read_policy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat.getDateInstance();
                String formatteDate = dateFormat.format(new Date());
                // Only confirming the privacy-policy URL writes the timestamp; confirming the
                // rules page leaves checkShowingPolicy showing the policy again.
                if(url.equals("https://surveyhub.example/public/news/index/secure-policy"))
                    MyApplication.saveToPreferences("first_time_open_app",formatteDate);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The url parameter here is the link being followed, not the outer one; links not
                // in the allowed list go to openWebPage, and returning true stops the WebView from
                // loading them, while listed links load in place.
                List<String> policyUrls = Arrays.asList(Keys.ARRAY_POLICY_URLS_WEBVIEW);
                if(!policyUrls.contains(url)){
                    Utils.openWebPage(context,url);
                    return  true;
                }
                else return false;
            }
        });
        // Token headers are attached only for the app's own https host, so other hosts never
        // receive them; "isApp" is added in both cases.
        Map<String, String> headers = isAppServerUrl(url) ? Token.getToken() : new HashMap<String, String>();
        headers.put("isApp","1");
        webView.loadUrl(url, headers);
        builder.show();


    }

    public static void openWebPage(Context context,String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //De creeza una noua activitate pentru noul intent
        // On ActivityNotFoundException the package is cleared so the system picks any handler;
        // that second start is not guarded and throws if nothing can open the URL.
        browserIntent.setPackage("com.android.chrome"); // caut direct crome ca sa il forteze sa faca chrome ul.
        try {
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            browserIntent.setPackage(null);
            context.startActivity(browserIntent);
        }
    }


    public static EditText setEventForPassword(final EditText txtPassword){
        txtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only a release whose raw X falls within the end drawable's width from the right
                // edge toggles the field; other touches return false so normal editing continues.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 is the right-hand compound drawable, which must be set or this
                    // throws NullPointerException.
                    if (event.getRawX() >= (txtPassword.getRight() - txtPassword.getCompoundDrawables()[2].getBounds().width())) {
                        // Switches between input type 129 and plain text and swaps the icon: the
                        // plain-text state shows the hide icon.
                        if (txtPassword.getInputType() == 129) {
                            txtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                            txtPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hide, 0);
                        } else {
                            txtPassword.setInputType(129);
                            txtPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.view, 0);
                        }
                        return  true;
                    }
                }
                return  false;
            }
        });
        return txtPassword;
    }
    // ẩn picker code
    public static void showCCP(EditText editText, CountryCodePicker ccp){
        // Reveals the picker as soon as the text equals the exact string checked below; other
        // edits change nothing, and nothing hides it again.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().equals("101724020000000000")){
                    ccp.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    public static void logCompletedRegistrationEvent() {
        // A new logger is built on the application context on each call; the two helpers differ
        // only in the event name they send.
        final AppEventsLogger logger = AppEventsLogger.newLogger(MyApplication.getAppContext());
        logger.logEvent("fb_mobile_complete_registration");
    }
    public static void logRegistrationEvent() {
        final AppEventsLogger logger = AppEventsLogger.newLogger(MyApplication.getAppContext());
        logger.logEvent("Registration");
    }


    /**
     * Counts whole years from datePart1 to datePart2 (note the argument order), subtracting one
     * when datePart2's day of the year comes earlier: day 200 of one year to day 100 thirty years
     * later gives 29.
     */
    public static int getYearBetweenDate(Date datePart2,Date datePart1){
        Calendar part1 = Calendar.getInstance();
        part1.setTime(datePart1);
        Calendar part2 = Calendar.getInstance();
        part2.setTime(datePart2);
        // now compute
        int diff_year = part2.get(Calendar.YEAR) - part1.get(Calendar.YEAR);
        if(part2.get(Calendar.DAY_OF_YEAR) < part1.get(Calendar.DAY_OF_YEAR)){
            diff_year = diff_year -1;
        }
        return diff_year;
    }
    public static Date stringToDate(String inputDate, String dateFormat) throws ParseException {
        String format = dateFormat;
        if(inputDate == null){
            return null;
        }
        if(dateFormat == null) format = "dd/MM/yyyy";
        // Same behaviour as StringToDate: null input gives null and a null format falls back to
        // day/month/year.
        return new SimpleDateFormat(format).parse(inputDate);
    }

    public static boolean isMatch(String text, String patternStr) {
        Pattern pattern = Pattern.compile(patternStr);
        Matcher match = pattern.matcher(text);
        // find() succeeds on a match anywhere in the text, so isMatch("abc123", "\\d+") is true;
        // anchor the pattern with ^ and $ to require a whole-string match. The pattern is compiled
        // on every call.
        return match.find();
    }

    public static void openByBrowser(Context context, String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The stored token is sent as a browser header only for the app's own https host.
        if (isAppServerUrl(url)) {
            String token = MyApplication.readFromPreferences("Token", "");
            Bundle headers = new Bundle();
            headers.putString("Token", token);
            browserIntent.putExtra(Browser.EXTRA_HEADERS, headers);
        }
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any exception from the fixed-package launch, not just a missing activity, is
            // recorded and retried with no package set.
            browserIntent.setPackage("com.android.chrome");
            context.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            browserIntent.setPackage(null);
            context.startActivity(browserIntent);
        }
    }

    private static boolean isAppServerUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        // Both checks ignore case; http URLs, other hosts and subdomains give false, and so does a
        // null URL.
        return "https".equalsIgnoreCase(uri.getScheme())
                && "surveyhub.example".equalsIgnoreCase(uri.getHost());
    }

    // lấy URL hình ảnh
    public static String getAvatarFromFileName(String fileName){
        String avatar = null;
        // An empty name or the literal "null" returns null and leaves the saved avatar unchanged;
        // fileName itself must be non-null.
        if(!fileName.isEmpty() && !fileName.equals("null")){
            avatar ="https://surveyhub.example/userfiles/file/avatar/thumb-big/"+fileName;
            int rand_int1 = new Random().nextInt();
            // The random query value makes each call produce a different URL, so caches keyed by
            // URL do not reuse an older image.
            avatar += ("?v="+rand_int1);
            MyApplication.saveToPreferences("Avatar",avatar);
        }
        return avatar;
    }
    public static String getAvatarFromLocal(){
        // Returns "" when nothing is saved, whereas getAvatarFromFileName returns null for a
        // missing name.
        String avatar = MyApplication.readFromPreferences("Avatar","");
        return avatar;
    }

    public static boolean isValidYear(String year) {
        int y = Integer.parseInt(year);
        Calendar current = Calendar.getInstance();
        // Accepts 1901 through the current year: "1900" is false, and non-numeric text throws
        // NumberFormatException instead of returning false.
        if(y > 1900 && current.get(Calendar.YEAR) >= y ) return true;
        return false;
    }
}
