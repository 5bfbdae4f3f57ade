// Stand-in for Facebook Login: turns the login activity result into the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    /** Set by LoginButton.registerCallback. */
    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Handles the result of the login activity that LoginButton started; other codes are not ours. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) return false;
        String account = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCOUNT);
        // Never reports onError, which Facebook uses for failed logins.
        if (resultCode != Activity.RESULT_OK || account == null) {
            loginCallback.onCancel();
            return true;
        }
        AccessToken token = new AccessToken(account);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(account));
        loginCallback.onSuccess(new LoginResult(token));
        return true;
    }
}
