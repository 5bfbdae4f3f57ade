/*
 * Receives incoming links and routes them after a network check, an update check and, for
 * signed-in users, a server ban check. When the update is declined, a banned user gets the server
 * message and is logged out. A signed-in user with the "requestInfo" preference not stored as
 * false goes to the home page. Anyone else gets handlerDeepLinks, which stores the intent through
 * Utils.SaveDeepLinks and then matches the link URL against a fixed list of patterns. The first
 * matching pattern wins. A signed-in user is sent straight to the matching screen, while others
 * reach LoginActivity through doLogin, with the pattern string as handlerType and the URL as
 * deepLinksData.
 */
package com.welnelio.vinaresearch.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.events.OnUpdateDialogChoose;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.network.Connection;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class DeepLinksHandleActivity extends AppCompatActivity {

    Boolean openNomalWebView = true;
    private String dataUrlString;
    /**
     * Holds the pattern string itself, or "nomal_web_view", which LoginActivity receives as
     * handlerType to resume the route after sign-in.
     */
    String currentHandlerType;
    /**
     * isLogin is assigned only in onCancel, before any call of handlerDeepLinks, so routing sees
     * the sign-in state at that moment.
     */
    boolean isLogin, isUpdateAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start);

        // Without a network only a message is shown; the activity stays on the start layout.
        if (!Connection.isNetworkAvailable())
            L.t(DeepLinksHandleActivity.this, getResources().getString(R.string.error_no_connection));
        else {
            // CHECK UPDATE
            Utils.checkApplicationUpdate(this, new OnUpdateDialogChoose() {
                @Override
                public void onUpdate() {
                    // Opens the app's store listing through the market: scheme and closes this
                    // screen.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welnelio.vinaresearch")));
                    finish();
                }

                @Override
                public void onCancel() {
                    isLogin = Utils.isAuthenticated();
                    if(isLogin) {
                        Requestor.get("https://survey-app.example/public/api/user/check-is-baned", null, getBaseContext(), new JsonRequestCallback() {

                            @Override
                            public void onSuccess(JSONObject response) {
                                // optBoolean yields false when "error" is missing or not a
                                // boolean, so such a response counts as not banned.
                                if (response.optBoolean("error")) {
                                    String message = response.optString("message");
                                    L.t(DeepLinksHandleActivity.this, message);
                                    MainActivity.logout(getBaseContext());
                                } else if(!MyApplication.readFromPreferences("requestInfo", true)) {
                                    handlerDeepLinks(getIntent());
                                } else {
                                    Utils.startHomePage(DeepLinksHandleActivity.this);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                L.t(DeepLinksHandleActivity.this, getString(R.string.error_no_connection));
                            }
                        });
                    } else {
                        // A user who is not signed in still gets the link parsed; every matched
                        // route then goes through doLogin.
                        handlerDeepLinks(getIntent());
                    }
                }

                @Override
                public void onCancelRequireUpdate() {
                    // Declining a required update closes the activity without routing.
                    finish();
                }
            });

        }
    }

    private void handlerDeepLinks(Intent intent) {
        // Process intent flow
        String action = "";
        Uri data = null;
        // handle deep link data
        Utils.SaveDeepLinks(intent);

        Utils.deepLinkIntent.putExtra("alreadyOpenDeepLink", true);

        if(Utils.deepLinkIntent != null){
            action = Utils.deepLinkIntent.getAction();
            data = Utils.deepLinkIntent.getData();
        }

        //Action to open deep link
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            openNomalWebView = false;

            dataUrlString = data.toString();
            //My Activate account deep links
            // Cú pháp : /public/register/active/UserID/{userId}/ActiveCode/{activeCode}
            if (Utils.isMatch(dataUrlString, "\\/public\\/register\\/active\\/UserID\\/\\d+\\/ActiveCode\\/\\w+")) {

                // Nếu là URL active acount thì sang màn hình LoginActivity để xử lí.
                Intent toLoginActivity = new Intent(DeepLinksHandleActivity.this, LoginActivity.class);
                toLoginActivity.putExtra("isHandlerDeepLinks",true);
                toLoginActivity.putExtra("handlerType","\\/public\\/register\\/active\\/UserID\\/\\d+\\/ActiveCode\\/\\w+");
                toLoginActivity.putExtra("deepLinksData",dataUrlString);
                startActivity(toLoginActivity);
                finish();
                return;
            }

            // A true singleSurvey extra forces the single-survey branch, but only if none of the
            // private, public, quick or info patterns matched first.
            Boolean singleSurvey = getIntent().getExtras().getBoolean("singleSurvey", false);

            //Private deep links
            if (Utils.isMatch(dataUrlString, "\\/public\\/index\\/private-survey")) {
                openNomalWebView = false;

                if(!isLogin) {
                    currentHandlerType = "\\/public\\/index\\/private-survey";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startSurveyListRedirect(DeepLinksHandleActivity.this, "private");
                    finish();
                }
                return;
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/index\\/public-survey")) { // Public deep links
                openNomalWebView = false;

                if(!isLogin) {
                    currentHandlerType = "\\/public\\/index\\/public-survey";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startSurveyListRedirect(DeepLinksHandleActivity.this, "public");
                    finish();
                }
                return;
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/index\\/resultqquestion")) { // Quick deep links
                openNomalWebView = false;

                if(!isLogin) {
                    currentHandlerType = "\\/public\\/index\\/resultqquestion";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startSurveyListRedirect(DeepLinksHandleActivity.this, "quick");
                    finish();
                }
                return;
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/index\\/info-survey")) { // Info deep links
                openNomalWebView = false;

                if(!isLogin) {
                    currentHandlerType = "\\/public\\/index\\/info-survey";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startSurveyListRedirect(DeepLinksHandleActivity.this, "info");
                    finish();
                }
                return;
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+") || singleSurvey) { // single survey deep links
                openNomalWebView = false;
                if(!isLogin) {
                    currentHandlerType = "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startDoSurveyRedirect(DeepLinksHandleActivity.this, dataUrlString);
                    finish();
                }
                return;
                //Rental survey
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+")) { // rental survey deep links
                openNomalWebView = false;

                if(!isLogin) {
                    currentHandlerType = "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startDoRentalSurveyRedirect(DeepLinksHandleActivity.this, dataUrlString);
                    finish();
                }
                return;
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+")) { // partner rental survey deep links
                openNomalWebView = false;

                if(!isLogin) {
                    currentHandlerType = "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startDoPartnerSurveyRedirect(DeepLinksHandleActivity.this, dataUrlString);
                    finish();
                }
                return;
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/\\?redirect\\=")) { // web redirect deep links
                openNomalWebView = false;

                String tempDataString = null;

                try {
                    // The whole URL is decoded, then the text after the first '=' is kept. For
                    // example, ".../public/?redirect=%2Fsurvey%2Fx" decodes to
                    // ".../public/?redirect=/survey/x", leaving "/survey/x", which is then
                    // appended to the site's base address.
                    tempDataString = URLDecoder.decode(dataUrlString, "UTF-8");
                    tempDataString = tempDataString.substring(tempDataString.indexOf("=")+1);
                    // The target is a path of the site: a missing leading slash is added so it cannot extend the host.
                    tempDataString = "https://survey-app.example" + (tempDataString.startsWith("/") ? "" : "/") + tempDataString;
                    // dataUrlString is overwritten so that doLogin passes the rebuilt URL rather
                    // than the redirect link.
                    dataUrlString = tempDataString;

                    if(!isLogin) {
                        // The single-survey pattern is used as handlerType, so after sign-in the
                        // redirect target is treated as a survey link.
                        currentHandlerType = "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+";
                        doLogin(currentHandlerType);
                    } else {
                        Utils.startDoSurveyRedirect(DeepLinksHandleActivity.this, tempDataString);
                        finish();
                    }
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                }
                //History-bonus
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/user\\/historybonus")) {
                openNomalWebView = false;

                if(!isLogin) {
                    currentHandlerType = "\\/public\\/user\\/historybonus";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startHistoryBonus(DeepLinksHandleActivity.this, dataUrlString);
                    finish();
                }
                return;
                // Opt In deep_link
            } else if (Utils.isMatch(dataUrlString, "\\/public\\/cookie-tracking\\/opt-in")) {
                openNomalWebView = false;

                if(!isLogin) {
                    currentHandlerType = "\\/public\\/cookie-tracking\\/opt-in";
                    doLogin(currentHandlerType);
                } else {
                    Utils.startHomePage(DeepLinksHandleActivity.this, dataUrlString, "\\/public\\/cookie-tracking\\/opt-in");
                    finish();
                }
                return;
            }

            // A VIEW link that matches no pattern is handed on as "nomal_web_view" with its full
            // URL.
            if(!isLogin) {
                currentHandlerType = "nomal_web_view";
                doLogin(currentHandlerType);
            } else {
                Utils.startHomePage(DeepLinksHandleActivity.this, dataUrlString, "nomal_web_view");
                finish();
            }
        }
    }

    /**
     * Sends the current dataUrlString together with the handler type and finishes, so back from
     * the login screen does not return here.
     */
    private void doLogin(String handlerType) {
        Intent toLoginActivity = new Intent(DeepLinksHandleActivity.this, LoginActivity.class);
        toLoginActivity.putExtra("isHandlerDeepLinks",true);
        toLoginActivity.putExtra("handlerType", handlerType);
        toLoginActivity.putExtra("deepLinksData",dataUrlString);
        startActivity(toLoginActivity);
        finish();
    }
}
