/*
 * Start screen that prepares the security provider, shows the version name, and then, only when
 * online, runs the app update check. Each choice routes the user: update opens Google Play,
 * declining a required update closes the screen, and a plain cancel sends a signed-in user through
 * a server ban check to the home page, or any other user to login. onStart plays a fade-in on the
 * greeting each time the screen becomes visible.
 */
package com.welnelio.vinaresearch.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.BuildConfig;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.events.OnUpdateDialogChoose;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.network.Connection;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import org.json.JSONObject;

public class InitialActivity extends AppCompatActivity {

    Intent intent;
    LinearLayout greetingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        try{
            // Asks Google Play services to update the security provider; either failure is only
            // logged, and startup goes on.
            ProviderInstaller.installIfNeeded(getApplicationContext());

        }catch(GooglePlayServicesRepairableException e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // Show version number..
        TextView tv = findViewById(R.id.tv_version_name_info);
        tv.setText(BuildConfig.VERSION_NAME);

        // Check Internet connection.
        if (!Connection.isNetworkAvailable()) {
            // Offline, the screen only shows a message and returns, so no update check or routing
            // happens and the user stays here.
            L.t(this, getString(R.string.error_no_connection));
            return;
        }
        Utils.checkApplicationUpdate(this, new OnUpdateDialogChoose() {
            @Override
            public void onUpdate() {
                // Open google play.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.welnelio.vinaresearch")));
                // The screen closes right after the store is opened.
                finish();
            }

            @Override
            public void onCancel() {
                if( Utils.isAuthenticated() ) {


                    // Asks the server whether the signed-in user is banned. On an error the
                    // no-connection message shows, as when offline, and the user stays on this screen.
                    Requestor.get("https://survey-panel.example/public/api/user/check-is-baned", null, getBaseContext(), new JsonRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // An error flag in the reply shows the server's message and logs the
                            // user out. Otherwise the badge count is cleared at once and the home
                            // page opens 2000 ms later, leaving the start screen visible for two
                            // seconds.
                            if (response.optBoolean("error")) {
                                String msg = response.optString("message");
                                L.t(InitialActivity.this, msg);
                                MainActivity.logout(getBaseContext());
                            } else {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        Utils.startHomePage(InitialActivity.this);
                                    }
                                }, 2000);
                                Utils.setBadge(getApplicationContext(), 0);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            L.t(InitialActivity.this, getString(R.string.error_no_connection));
                        }
                    });
                } else {
                    // A user who is not signed in goes straight to login, and this screen closes
                    // so Back does not return to it.
                    intent = new Intent(InitialActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }

            @Override
            public void onCancelRequireUpdate() {
                // Declining a required update just closes the screen.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up here rather than in onCreate; setContentView has already run, and the
        // animation replays on each onStart.
        greetingMessage = findViewById(R.id.greeting_message);
        final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_slide_up);
        greetingMessage.startAnimation(anim);

    }

}
